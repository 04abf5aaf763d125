/*
 * Checks UnixFile against files that makeFiles builds with a shell before each test: a 3-byte file
 * with a hard link, a folder with one file, a symbolic link and a FIFO. The tests cover the
 * attributes of each file type, the octal form of permission strings with special bits, and the
 * mask, owner and group filters of getAttributes. They also cover the recursive listings with and
 * without excluded paths, including a path over 2000 characters long.
 */
package unix.utils;

import static any.common.TestSupport.group;
import static any.common.TestSupport.owner;
import static any.common.TestSupport.sh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.LocalizedException;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnixFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Path root;
    private String dir;

    @Before
    public void makeFiles() throws Exception {
        root = folder.getRoot().toPath().toRealPath();
        dir = root.toString();
        // The root ends up with five entries (file, hardlink, sub, link, fifo), and sub holds x.
        sh("cd " + dir + " && printf abc > file && chmod 640 file && ln file hardlink"
                + " && mkdir sub && touch sub/x && ln -s file link && mkfifo fifo");
    }

    @Test
    public void unixFileReadsTheAttributesOfEachFileType() throws Exception {
        UnixFile file = new UnixFile(dir + "/file");
        assertEquals(owner(root.resolve("file")), file.owner());
        assertEquals(group(root.resolve("file")), file.group());
        assertEquals(3, file.size());
        // The 2 counts the names file and hardlink.
        assertEquals(2, file.hardlinks());
        // permissions gives the ten-character form, without the eleventh ACL character of the
        // collectors' rows.
        assertEquals("-rw-r-----", file.permissions());
        assertEquals("0640", file.permissionsOctal());
        assertEquals(UnixFile.TYPE_FILE, file.filetype());

        assertEquals(UnixFile.TYPE_DIRECTORY, new UnixFile(dir + "/sub").filetype());
        // The link is reported as a symbolic link, not as the file it points to.
        assertEquals(UnixFile.TYPE_SYMLINK, new UnixFile(dir + "/link").filetype());
        assertEquals(UnixFile.TYPE_FIFO, new UnixFile(dir + "/fifo").filetype());
    }

    @Test
    public void octalPermsCountTheSpecialBits() throws Exception {
        // Special bits make the leading digit: s or S in the user place adds 4, s, S or l in the
        // group place 2, and t or T in the other place 1. So "rwsr-xr-t" gives 4+1=5 then 755, and
        // S, S, T give 7. A character past the tenth is ignored.
        assertEquals("5755", UnixFile.getOctalPerms("-rwsr-xr-t "));
        assertEquals("7644", UnixFile.getOctalPerms("-rwSr-Sr-T"));
        assertEquals("2644", UnixFile.getOctalPerms("-rw-r-lr--"));
        assertEquals("2755", UnixFile.getOctalPerms("drwxr-sr-x"));
        // These are rejected: only nine characters, t in the user place, and s in the other place.
        assertThrows(LocalizedException.class, () -> UnixFile.getOctalPerms("-rwxr-xr-"));
        assertThrows(LocalizedException.class, () -> UnixFile.getOctalPerms("-rwtr--r--"));
        assertThrows(LocalizedException.class, () -> UnixFile.getOctalPerms("-rw-r--r-s"));
    }

    @Test
    public void filtersMatchMasksOwnersAndGroups() throws Exception {
        File file = new File(dir, "file");
        String owner = owner(file.toPath());
        String group = group(file.toPath());

        // A mask has eleven characters, the ten of the mode plus the ACL place, and '?' matches
        // any one character. Here "??" covers the group's "r-".
        assertNotNull(UnixFile.getAttributes(file, "-rw-??----?", null, null, true, true));
        // The x in the user place does not match the file's rw-, so null comes back.
        assertNull(UnixFile.getAttributes(file, "-rwx??----?", null, null, true, true));
        // with a negated mask, the other masks are left aside
        assertNull(UnixFile.getAttributes(file, "!-rw-r-----?", null, null, true, true));
        // The file matches neither negated mask, so it is kept; commas separate masks.
        assertNotNull(UnixFile.getAttributes(file, "!drwxr-xr-x?,-rwxrwxrwx?", null, null, true, true));
        // "!" before an owner keeps only files of other owners, so this file is left out.
        assertNull(UnixFile.getAttributes(file, null, "!" + owner, null, true, true));
        // the three filters combine as OR
        assertNotNull(UnixFile.getAttributes(file, "-rwx??----?", owner, null, true, true));
        // A group match alone is enough; with all three filters failing, null comes back.
        assertNotNull(UnixFile.getAttributes(file, "-rwx??----?", "nobody-here", group, true, true));
        assertNull(UnixFile.getAttributes(file, "-rwx??----?", "nobody-here", "none-here", true, true));

        // A ten-character mask, or a first character that is not a file type, raises
        // LocalizedException.
        assertThrows(LocalizedException.class,
                () -> UnixFile.getAttributes(file, "-rw-r-----", null, null, true, true));
        assertThrows(LocalizedException.class,
                () -> UnixFile.getAttributes(file, "xrw-r-----?", null, null, true, true));
    }

    @Test
    public void recursiveListingLeavesOutExcludedPaths() throws Exception {
        // Excluding a path drops it and everything below it, so excluding the root leaves nothing.
        Vector excluded = new Vector();
        excluded.add(dir);
        assertEquals(0, UnixFile.getAttributesRecursiveExcept(root.toFile(), excluded, false).size());

        excluded.set(0, dir + "/sub");
        // Excluding sub drops it and sub/x, leaving the root, file, hardlink, link and fifo.
        List names = names(UnixFile.getAttributesRecursiveExcept(root.toFile(), excluded, false));
        assertEquals(5, names.size());
        assertTrue(names.contains(dir));
        assertTrue(names.contains(dir + "/link"));
        assertTrue(!names.contains(dir + "/sub") && !names.contains(dir + "/sub/x"));

        // Without exclusions all seven come back: the root, its five entries and sub/x.
        names = names(UnixFile.getAttributesRecursive(root.toFile(), false));
        assertEquals(7, names.size());
        assertTrue(names.contains(dir + "/sub/x"));

        // a path past the 2000-character ls batch goes out alone, and ls prints no "path:" line
        String deep = dir;
        // Eight names of 250 characters each make a path of over 2000 characters below dir.
        for (int i = 0; i < 8; i++) {
            deep += "/" + new String(new char[250]).replace('\0', 'a');
        }
        sh("mkdir -p " + deep + " && touch " + deep + "/f");
        names = names(UnixFile.getAttributesRecursive(root.toFile(), false));
        assertTrue(names.contains(deep + "/f"));
        // The absence of dir + "/f" checks that f is not reported under the wrong folder.
        assertTrue(!names.contains(dir + "/f"));
    }

    /**
     * Collects the FILENAME column of each row.
     */
    private static List names(Vector rows) {
        List names = new ArrayList();
        for (Iterator iter = rows.iterator(); iter.hasNext();) {
            names.add(((Object[]) iter.next())[UnixFile.FILENAME]);
        }
        return names;
    }
}
