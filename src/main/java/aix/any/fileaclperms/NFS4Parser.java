package aix.any.fileaclperms;

import any.common.CollectorException;
import any.common.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Parses one file's aclget output in NFS4 format, section by section.
 */
public class NFS4Parser {
    private final static String MASK_LETTERS = "rwpRWxDaAdcCos";

    /**
     * One ACE a line: identity type and identity, the ACE type, the access mask and optional
     * inheritance flags, for example "u:alice:  a  rwx  fidi" or "s:(OWNER@):  d  wpDAo".
     */
    private static void parseLine(String line, ArrayList aclEntries) throws ACLParserException {
        // Tokens are split on runs of spaces and tabs, so "u:bob:  a  r" gives three tokens and
        // the column alignment of aclget output does not matter.
        String[] tokens = FileACL.splitString(line, " \t");
        // Three tokens are identity, ACE type and mask; a fourth is the optional inheritance
        // flags. Two or five tokens reject the whole line.
        if (tokens.length < 3 || tokens.length > 4) {
            throw new ACLParserException(line, "Expected identity, ACE type, mask and flags");
        }

        // The identity is "u:name:", "g:name:" or "s:(SPECIAL@):"
        String identity = tokens[0];
        // Length 4 is the shortest identity with a non-empty name, "u:x:". The check on the second
        // character keeps the type to a single letter.
        if (identity.length() < 4 || identity.charAt(1) != ':' || !identity.endsWith(":")) {
            throw new ACLParserException(line, "Expected u:user:, g:group: or s:(special):");
        }
        // For "u:alice:" this gives "alice", and for "s:(OWNER@):" it gives "(OWNER@)" with the
        // parentheses.
        String name        = identity.substring(2, identity.length() - 1);
        String userName    = null;
        String special     = null;
        ArrayList groups   = new ArrayList();

        if (identity.startsWith("u:")) {
            userName = name;
        } else if (identity.startsWith("g:")) {
            groups.add(name);
        } else if (identity.startsWith("s:")) {
            // The special entry holds the ACLEntry constant itself, not the parsed text, so
            // callers may compare it by identity.
            if (name.equals("(" + ACLEntry.SPECIAL_OWNER + ")")) {
                special = ACLEntry.SPECIAL_OWNER;
            } else if (name.equals("(" + ACLEntry.SPECIAL_GROUP + ")")) {
                special = ACLEntry.SPECIAL_GROUP;
            } else if (name.equals("(" + ACLEntry.SPECIAL_EVERYONE + ")")) {
                special = ACLEntry.SPECIAL_EVERYONE;
            } else {
                throw new ACLParserException(line, "Unknown special identity");
            }
        } else {
            throw new ACLParserException(line, "Expected u:user:, g:group: or s:(special): - got incorrect type specifier");
        }

        String type;
        if (tokens[1].equals("a")) {
            type = FileACL.TYPE_PERMIT;
        } else if (tokens[1].equals("d")) {
            type = FileACL.TYPE_DENY;
        } else {
            throw new ACLParserException(line, "Expected ACE type a or d");
        }

        // Each mask letter is checked alone. Order and repeats are not checked, so "rr" passes.
        String mask = tokens[2];
        for (int i = 0; i < mask.length(); i++) {
            if (MASK_LETTERS.indexOf(mask.charAt(i)) == -1) {
                throw new ACLParserException(line, "Unexpected letter in the access mask");
            }
        }

        // The inheritance flags have no column, so they are left out. An NFS4 ACL is always in
        // force, so every entry is enabled.
        aclEntries.add(new ACLEntry(ACLEntry.FORMAT_NFS4, userName, special, groups, mask, type, true));
    }

    /**
     * Reads up to and including the TMP_MAGIC_STOP line; EOF before it is an error. Lines starting
     * with '*' are skipped, and every other line must be an ACE.
     */
    public static ArrayList parseSection(String command, BufferedReader reader)
    throws CollectorException, IOException
    {
        ArrayList aclEntries = new ArrayList();

        while (true) {
            String line = reader.readLine();
            // EOF before the stop line discards all entries read so far. The section gives either
            // a complete list or an error.
            if (line == null) {
                Logger.getInstance().debug("Unexpected EOF");
                throw FileACL.getUnexpectedOutputException(command, "Unexpected EOF.");
            }
            // Trimming lets indented ACE lines, and a stop line with trailing blanks, match.
            line = line.trim();

            // This is a prefix match because the stop marker is followed by the file's path on the
            // same line. It is tested before '*' so the stop line is never taken for a comment.
            if (line.startsWith(FileACL.TMP_MAGIC_STOP)) {
                break;
            } else if (line.startsWith("*")) {
            // ignore
            } else {
                try {
                    parseLine(line, aclEntries);
                } catch (ACLParserException e) {
                    Logger.getInstance().debug("Error parsing line: " + line);
                    Logger.getInstance().debug("Thrown exception: " + e.getMessage());
                    // The first bad line ends the section. Its parser message becomes the text of
                    // the collector error.
                    throw FileACL.getUnexpectedOutputException(command, e.getMessage());
                }
            }
        }

        return aclEntries;
    }
}
