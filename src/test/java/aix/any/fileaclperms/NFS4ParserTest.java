/*
 * Feeds aclget output in NFS4 format to NFS4Parser.parseSection: HEAD is a block of '*' lines that
 * the parser skips, and STOP ends the section. One test maps each kind of identity and both ACE
 * types to an ACLEntry. The other checks that each kind of malformed line, and EOF before STOP,
 * comes out as a CollectorException.
 */
package aix.any.fileaclperms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import any.common.CollectorException;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;

import org.junit.Test;

public class NFS4ParserTest {
    static ArrayList parse(String text) throws Exception {
        return NFS4Parser.parseSection("aclget", new BufferedReader(new StringReader(text)));
    }

    static final String HEAD = "*\n* ACL_type   NFS4\n*\n* Owner: root\n* Group: system\n*\n";
    /**
     * Only the start of the stop line is checked, so the "/f" after TMP_MAGIC_STOP is never read.
     */
    static final String STOP = FileACL.TMP_MAGIC_STOP + "/f\n";

    @Test
    public void eachACEGivesAnEntry() throws Exception {
        // OWNER@'s mask uses every letter of MASK_LETTERS but o, and GROUP@'s uses o, so between
        // them each letter passes the check. The alice line has a fourth token, inheritance flags,
        // which parseLine accepts and drops.
        ArrayList entries = parse(HEAD + "s:(OWNER@):     a       rwpRWxDaAdcCs\n"
                + "s:(GROUP@):     d       wpDAo\n" + "s:(EVERYONE@):  a       rRxadcs\n"
                + "u:alice:        a       rwx     fidi\n" + "g:staff:        d       w\n" + STOP);

        assertEquals(5, entries.size());
        ACLEntry owner = (ACLEntry) entries.get(0);
        // assertSame holds because parseLine stores the ACLEntry constant itself, not the name
        // read from the line.
        assertSame(ACLEntry.SPECIAL_OWNER, owner.getSpecial());
        assertEquals(FileACL.TYPE_PERMIT, owner.getPermissionType());
        assertEquals("rwpRWxDaAdcCs", owner.getRights());
        assertEquals(ACLEntry.FORMAT_NFS4, owner.getFormat());
        assertTrue(owner.isEnabled());
        assertSame(ACLEntry.SPECIAL_GROUP, ((ACLEntry) entries.get(1)).getSpecial());
        assertEquals(FileACL.TYPE_DENY, ((ACLEntry) entries.get(1)).getPermissionType());
        assertSame(ACLEntry.SPECIAL_EVERYONE, ((ACLEntry) entries.get(2)).getSpecial());
        ACLEntry user = (ACLEntry) entries.get(3);
        assertEquals("alice", user.getUserName());
        assertNull(user.getSpecial());
        assertEquals("rwx", user.getRights());
        ACLEntry group = (ACLEntry) entries.get(4);
        // A g: identity puts its one name into the groups list, and getGroups returns it as
        // "staff".
        assertEquals("staff", group.getGroups());
        assertNull(group.getUserName());
        assertEquals(FileACL.TYPE_DENY, group.getPermissionType());
    }

    @Test
    public void unreadableSectionsThrow() {
        // The cases are: the unknown prefix x:, a special name other than OWNER@, GROUP@ or
        // EVERYONE@, ACE type q, the letter z outside MASK_LETTERS, only two tokens, and EOF
        // before STOP. parseSection wraps each ACLParserException, and the EOF, in the exception
        // from FileACL.getUnexpectedOutputException.
        assertThrows(CollectorException.class, () -> parse(HEAD + "x:bob:  a  r\n" + STOP));
        assertThrows(CollectorException.class, () -> parse(HEAD + "s:(NOBODY@):  a  r\n" + STOP));
        assertThrows(CollectorException.class, () -> parse(HEAD + "u:bob:  q  r\n" + STOP));
        assertThrows(CollectorException.class, () -> parse(HEAD + "u:bob:  a  rz\n" + STOP));
        assertThrows(CollectorException.class, () -> parse(HEAD + "u:bob:  a\n" + STOP));
        assertThrows(CollectorException.class, () -> parse(HEAD + "u:bob:  a  r\n"));
    }
}
