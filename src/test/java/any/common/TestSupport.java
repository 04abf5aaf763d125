package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.assertEquals;

/**
 * Helpers of the tests: runs a collector as the host does, and makes files with a shell.
 */
public class TestSupport {
    /**
     * Hands the collector the NAME=value parameters and runs it.
     */
    public static Message[] run(CollectorV2 collector, String[] parameters) {
        Hashtable table = new Hashtable();
        for (int i = 0; i < parameters.length; i++) {
            // The name ends at the first '='. An argument without '=' makes substring throw.
            String name = parameters[i].substring(0, parameters[i].indexOf('='));
            // A name given more than once collects all its values in order, which the
            // duplicate-parameter tests rely on.
            if (!table.containsKey(name)) {
                table.put(name, new Vector());
            }
            ((Vector) table.get(name)).add(parameters[i].substring(name.length() + 1));
        }
        collector.setParameters(table);
        return collector.executeV2();
    }

    /**
     * The rows of message whose first column is file.
     */
    public static List rows(Message message, String file) {
        List rows = new ArrayList();
        for (Iterator iter = message.getDataVector().iterator(); iter.hasNext();) {
            Object[] row = (Object[]) iter.next();
            // The header row only matches a file literally named like its first column.
            if (file.equals(row[0])) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Asserts that the collector returned one ERROR_LOG message with this key.
     */
    public static void assertError(Message[] messages, String key) {
        assertEquals(1, messages.length);
        assertEquals("ERROR_LOG", messages[0].getTable());
        // Row 0 is the header, so the key sits in row 1.
        assertEquals(key, ((Object[]) messages[0].getDataVector().get(1))[0]);
    }

    public static void sh(String command) throws Exception {
        // inheritIO shows the shell's output in the test log. A nonzero exit fails with the
        // command as the message.
        Process process = new ProcessBuilder("/bin/sh", "-c", command).inheritIO().start();
        assertEquals(command, 0, process.waitFor());
    }

    public static String owner(Path path) throws IOException {
        return Files.getOwner(path).getName();
    }

    public static String group(Path path) throws IOException {
        // Reading PosixFileAttributes needs a POSIX file system.
        return Files.readAttributes(path, PosixFileAttributes.class).group().getName();
    }
}
