/*
 * Feeds hand-written aclget output in AIXC format to AIXCParser.parseSection and checks the
 * ACLEntry list it returns. Each section starts with the header and base permissions in HEAD and
 * ends at a line starting with FileACL.TMP_MAGIC_STOP. The tests cover specify, deny and permit
 * lines, the enabled and disabled state, and lines that must be rejected.
 */
package aix.any.fileaclperms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import any.common.CollectorException;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;

import org.junit.Test;

public class AIXCParserTest {
    /**
     * The text is read through a BufferedReader the way command output would be; "aclget" is the
     * command name handed to the parser.
     */
    static ArrayList parse(String text) throws Exception {
        return AIXCParser.parseSection("aclget", new BufferedReader(new StringReader(text)));
    }

    /**
     * HEAD holds the '*' lines, the base permissions and the "extended permissions" heading; the
     * entries under test follow it.
     */
    static final String HEAD = "*\n* ACL_type   AIXC\n*\nattributes:\nbase permissions\n"
            + "    owner(root):  rw-\n    others:  r--\nextended permissions\n";

    @Test
    public void specifyGivesAPermitAndADenyOfTheComplement() throws Exception {
        // "specify r-x" yields two entries: a permit of r-x and a deny of its complement, -w-,
        // since only w is not granted.
        ArrayList entries = parse(HEAD + "    enabled\n    specify  r-x  u:alice\n"
                + FileACL.TMP_MAGIC_STOP + "/f\n");

        assertEquals(2, entries.size());
        ACLEntry permit = (ACLEntry) entries.get(0);
        ACLEntry deny = (ACLEntry) entries.get(1);
        assertEquals(FileACL.TYPE_PERMIT, permit.getPermissionType());
        assertEquals("r-x", permit.getRights());
        assertEquals(FileACL.TYPE_DENY, deny.getPermissionType());
        assertEquals("-w-", deny.getRights());
        assertEquals("alice", deny.getUserName());
        assertEquals(ACLEntry.FORMAT_AIXC, deny.getFormat());
        // The deny made from specify takes the same state as its permit, here enabled.
        assertTrue(deny.isEnabled());
    }

    @Test
    public void enabledAndDisabledSetTheState() throws Exception {
        // A state line applies to the entries that follow it up to the next state line. Two groups
        // on one line become one entry with the names joined by a space.
        ArrayList entries = parse(HEAD + "    disabled\n    deny  -w-  g:staff,g:adm\n"
                + "    enabled\n    permit  rw-  u:bob\n" + FileACL.TMP_MAGIC_STOP + "/f\n");

        ACLEntry deny = (ACLEntry) entries.get(0);
        assertFalse(deny.isEnabled());
        assertEquals("staff adm", deny.getGroups());
        assertNull(deny.getUserName());
        // getEnabledAsInteger gives 1 for an enabled entry.
        assertEquals(new Integer(1), ((ACLEntry) entries.get(1)).getEnabledAsInteger());
    }

    @Test
    public void unreadableSectionsThrow() {
        String stop = FileACL.TMP_MAGIC_STOP + "/f\n";
        // Each case breaks one rule: an empty user name, the unknown prefix x:, the unknown
        // keyword allow, a section without the header, and EOF before the stop line.
        assertThrows(CollectorException.class, () -> parse(HEAD + "permit rwx u:\n" + stop));
        assertThrows(CollectorException.class, () -> parse(HEAD + "permit rwx x:bob\n" + stop));
        assertThrows(CollectorException.class, () -> parse(HEAD + "allow rwx u:bob\n" + stop));
        assertThrows(CollectorException.class, () -> parse("owner(root): rw-\n" + stop));
        assertThrows(CollectorException.class, () -> parse(HEAD + "permit rwx u:bob\n"));
    }
}
