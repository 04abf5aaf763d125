/*
 * Runs FileACLPermsV1 end to end on real files in a temporary folder and checks the
 * AIX_FILE_ACL_PERMS_V1 rows it returns. One test sets a POSIX ACL with setfacl and compares whole
 * rows for a file with and without an ACL. One scans a wildcard over a thousand files within a
 * time limit. One checks that a blank FILES value comes back as an error message. The shell steps
 * must exit with 0, so the tests need setfacl and a file system that keeps ACLs.
 */
package aix.any;

import static any.common.TestSupport.assertError;
import static any.common.TestSupport.group;
import static any.common.TestSupport.owner;
import static any.common.TestSupport.rows;
import static any.common.TestSupport.run;
import static any.common.TestSupport.sh;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.jac.Message;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileACLPermsV1Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reportsOneRowPerACLEntry() throws Exception {
        // toRealPath resolves any symbolic link in the temporary folder's path, so the expected
        // FILE values are built from the resolved name.
        Path root = folder.getRoot().toPath().toRealPath();
        String dir = root.toString();
        // chmod 640 gives both files the same base bits; setfacl then adds one user entry and one
        // group entry to acl only, so plain stays the file without an ACL.
        sh("cd " + dir + " && touch acl plain && chmod 640 acl plain"
                + " && setfacl -m u:daemon:rw-,g:adm:r-x acl");
        String owner = owner(root.resolve("acl"));
        String group = group(root.resolve("acl"));

        Message[] messages = run(new FileACLPermsV1(), new String[] { "FILES=" + dir + "/acl",
                "FILES=" + dir + "/plain" });

        // Both files land in one message: the header row, two ACL rows for acl and one row for
        // plain make the four rows.
        assertEquals(1, messages.length);
        assertEquals("AIX_FILE_ACL_PERMS_V1", messages[0].getTable());
        assertEquals(4, messages[0].getDataVector().size());
        // the group bits of a file with a POSIX ACL are its mask
        List acl = rows(messages[0], dir + "/acl");
        // Columns 0 to 7 hold the file's attributes and ACL flag on every ACL row; then come
        // format, type, rights, user, group, special and enabled. The trailing "+" and the 1 in
        // column 7 mark the ACL.
        assertArrayEquals(new Object[] { dir + "/acl", "-rw-rwx---+", "0670", owner, group,
                new Long(0), new Short((short) 1), new Integer(1), "AIXC", "permit", "rw-", "daemon",
                null, null, new Integer(1) }, (Object[]) acl.get(0));
        // Only columns 8 to 14 of the second row are compared, as the first eight repeat the
        // file's attributes.
        assertArrayEquals(new Object[] { "AIXC", "permit", "r-x", null, "adm", null, new Integer(1) },
                Arrays.copyOfRange((Object[]) acl.get(1), 8, 15));
        // A file without an ACL gets one row with nulls in every ACL column and 0 in column 7, and
        // its text permissions end in a space where acl has "+".
        assertArrayEquals(new Object[] { dir + "/plain", "-rw-r----- ", "0640", owner, group,
                new Long(0), new Short((short) 1), new Integer(0), null, null, null, null, null, null,
                null }, (Object[]) rows(messages[0], dir + "/plain").get(0));
    }

    @Test(timeout = 60000)
    public void reportsAFolderOfAThousandFiles() throws Exception {
        for (int i = 0; i < 1000; i++) {
            folder.newFile("f" + i);
        }
        String dir = folder.getRoot().toPath().toRealPath().toString();

        Message[] messages = run(new FileACLPermsV1(), new String[] { "FILES=" + dir + "/*" });

        // the header, the folder and its files
        assertEquals(1002, messages[0].getDataVector().size());
        // f999 is an empty new file without an ACL, so column 7 is 0.
        assertEquals(new Integer(0), ((Object[]) rows(messages[0], dir + File.separator + "f999").get(0))[7]);
    }

    @Test
    public void passesOnTheErrorsOfTheNestedCollector() {
        // A FILES value of one space yields a single ERROR_LOG message with key HCVHC0008E instead
        // of a data table.
        assertError(run(new FileACLPermsV1(), new String[] { "FILES= " }), "HCVHC0008E");
    }
}
