package unix.any;

import static any.common.TestSupport.assertError;
import static any.common.TestSupport.group;
import static any.common.TestSupport.owner;
import static any.common.TestSupport.rows;
import static any.common.TestSupport.run;
import static any.common.TestSupport.sh;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilePermsV1Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * makeFiles sets dir, owner and group before each test; owner and group are read from the
     * folder, and the files made in it are expected to carry the same ones.
     */
    private String dir;
    private String owner;
    private String group;

    @Before
    public void makeFiles() throws Exception {
        Path root = folder.getRoot().toPath().toRealPath();
        dir = root.toString();
        owner = owner(root);
        group = group(root);
        // a.conf gets five bytes, so its FILE_SIZE is 5; the other files are empty.
        Files.write(root.resolve("a.conf"), "hello".getBytes());
        // chmod 4755 sets the setuid bit on b.log, which must show as 4755 in the octal column.
        // c.log keeps the mode touch gives it, and the test expects 0644, which holds under a
        // umask of 022.
        sh("cd " + dir + " && mkdir sub && touch b.log c.log sub/d.txt"
                + " && chmod 640 a.conf && chmod 4755 b.log && chmod 600 sub/d.txt && chmod 750 sub");
    }

    @Test(timeout = 30000)
    public void reportsFilesWildcardsAndRecursiveScans() {
        // There are five FILES values: a file, a missing name, a wildcard over the two logs, a
        // folder's contents, and a wildcard that matches no folder.
        Message[] messages = run(new FilePermsV1(), new String[] { "FILES=" + dir + "/a.conf",
                "FILES=" + dir + "/missing", "FILES=" + dir + "/*.log", "FILES=" + dir + "/sub/*",
                "FILES=" + dir + "/no*/x/*" });

        assertEquals(1, messages.length);
        assertEquals("UNIX_FILE_PERMS_V1", messages[0].getTable());
        assertArrayEquals(new Object[] { "FILE", "TEXT_PERMISSIONS", "OCTAL_PERMISSIONS", "OWNER",
                "GROUP", "FILE_SIZE", "FILE_EXIST" }, (Object[]) messages[0].getDataVector().get(0));
        assertEquals(8, messages[0].getDataVector().size());
        // The text permissions carry an eleventh character, a space for a file without an ACL.
        assertArrayEquals(new Object[] { dir + "/a.conf", "-rw-r----- ", "0640", owner, group,
                new Long(5), new Short((short) 1) }, (Object[]) rows(messages[0], dir + "/a.conf").get(0));
        // A missing file has nulls in every column but FILE_EXIST, which is 0.
        assertArrayEquals(new Object[] { dir + "/missing", null, null, null, null, null,
                new Short((short) 0) }, (Object[]) rows(messages[0], dir + "/missing").get(0));
        assertEquals(new Short((short) 0), ((Object[]) rows(messages[0], dir + "/no*/x").get(0))[6]);
        assertEquals("4755", ((Object[]) rows(messages[0], dir + "/b.log").get(0))[2]);
        assertEquals("0644", ((Object[]) rows(messages[0], dir + "/c.log").get(0))[2]);
        assertEquals("drwxr-x--- ", ((Object[]) rows(messages[0], dir + "/sub").get(0))[1]);
        assertEquals("0600", ((Object[]) rows(messages[0], dir + "/sub/d.txt").get(0))[2]);
    }

    @Test
    public void wrongParametersComeBackAsErrors() {
        String file = "FILES=" + dir + "/a.conf";
        // Each call has a valid FILES value and breaks one rule: SCAN_LINKS out of range,
        // SCAN_LOCAL given twice, or both scans turned off. Each gives one ERROR_LOG message with
        // its own key.
        assertError(run(new FilePermsV1(), new String[] { file, "SCAN_LINKS=2" }), "HCVHC0009E");
        assertError(run(new FilePermsV1(), new String[] { file, "SCAN_LOCAL=1", "SCAN_LOCAL=1" }),
                "HCVHC0010E");
        assertError(run(new FilePermsV1(), new String[] { file, "SCAN_LOCAL=0", "SCAN_REMOTE=0" }),
                "HCVHC0015E");
        // A FILES value of one space counts as missing even with a well-formed PERM filter, and
        // the message text names the parameter.
        Message[] messages = run(new FilePermsV1(), new String[] { "FILES= ", "PERM=-rw-r-----?" });
        assertError(messages, "HCVHC0008E");
        assertEquals("Required parameter FILES is missing.",
                ((Object[]) messages[0].getDataVector().get(1))[1]);
    }

    @Test
    public void noLocalScanReportsOnlyTheNameOfALocalFile() {
        // The name is joined with File.separator here, which is "/" on Unix, so it equals the FILE
        // column.
        String file = dir + File.separator + "a.conf";
        Message[] messages = run(new FilePermsV1(), new String[] { "FILES=" + file, "SCAN_LOCAL=0" });

        // Only the header and one row come back: with SCAN_LOCAL=0 the local file keeps its name
        // and FILE_EXIST 1, but all its attributes are null.
        assertEquals(2, messages[0].getDataVector().size());
        assertArrayEquals(new Object[] { file, null, null, null, null, null, new Short((short) 1) },
                (Object[]) messages[0].getDataVector().get(1));
    }

    @Test
    public void aStalledMountCommandIsLeftAfterItsTimeLimit() throws Exception {
        // The fake mount sleeps 60 seconds; with bin first on PATH the child JVM finds it before
        // the system's mount.
        File bin = folder.newFolder("bin");
        sh("printf '#!/bin/sh\\nexec sleep 60\\n' > " + bin + "/mount && chmod +x " + bin + "/mount");
        File out = folder.newFile("out");
        // The collector runs through RunCollector in a new JVM, so a hang can be waited on with a
        // limit and killed. This needs the classes built in target/classes and the project root as
        // working directory.
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", "target/classes", "RunCollector", "unix.any.FilePermsV1",
                "FILES=" + dir + "/a.conf", "SCAN_REMOTE=0");
        builder.redirectErrorStream(true).redirectOutput(out);
        builder.environment().put("PATH", bin + ":" + System.getenv("PATH"));
        Process process = builder.start();
        try {
            // The child must end within 40 seconds, well before the 60-second sleep, and still
            // print the a.conf row.
            assertTrue(process.waitFor(40, TimeUnit.SECONDS));
            assertTrue(new String(Files.readAllBytes(out.toPath()))
                    .contains("[" + dir + "/a.conf, -rw-r----- "));
        } finally {
            // destroyForcibly ends the child even when the wait timed out, so a failed run leaves
            // no JVM behind.
            process.destroyForcibly();
        }
    }
}
