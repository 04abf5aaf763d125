/*
 * Parses one aclget section in AIXC form into ACLEntry objects. parseSection reads lines until the
 * stop marker and tracks which heading it is under. It passes only lines under the extended
 * permissions heading to parseLine, which picks permit, deny or specify and hands the remainder to
 * parseRights. The enabled or disabled keyword is kept in a static flag and stamped on every entry
 * built after it; because the flag is static, it also carries over to later sections and later
 * calls. Lines it cannot place raise a CollectorException, after which FileACL tries the NFS4
 * parser.
 */
package aix.any.fileaclperms;

import any.common.CollectorException;
import any.common.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

public class AIXCParser {
    private final static int LEVEL_ATTRIBUTES    = 1;
    private final static int LEVEL_BASE_PERMS    = 2;
    private final static int LEVEL_EXT_PERMS     = 3;
    private static boolean   aclEnabled          = false;

    /**
     * Expects a three-character rights field followed by comma-separated u:user and g:group
     * specifiers. For example, "r-x u:alice,g:staff" gives rights "r-x", user alice and groups
     * [staff]. Blank tokens are skipped, one- or two-character tokens are rejected, and when
     * several u: tokens appear the last one wins. Text shorter than three characters throws
     * StringIndexOutOfBoundsException, not ACLParserException.
     */
    private static void parseRights(String line, String type, ArrayList aclEntries, boolean enabled) throws ACLParserException {
        String rights = line.trim();

        String permissions = rights.substring(0,3).trim();
        String rest        = rights.substring(3).trim();
        String[] tokens    = FileACL.splitString(rest, ",");
        String userName    = null;
        ArrayList groups   = new ArrayList();
        
        for (int i = 0; i < tokens.length; i++) {
            String s = tokens[i].trim();
            if (s.length() == 0) {
                continue;
            } else if (s.length() >= 3) {
                String value = s.substring(2).trim();
                if (value.length() == 0) {
                    throw new ACLParserException(line, "Expected g:group or u:user - got empty name");
                }
                
                if (s.startsWith("u:")) {
                    userName = value;
                } else if (s.startsWith("g:")) {
                    groups.add(value);
                } else {
                    throw new ACLParserException(line, "Expected g:group or u:user - got incorrect type specifier");
                }
            } else {
                throw new ACLParserException(line, "Expected g:group or u:user");
            }
        }
        
        ACLEntry entry = new ACLEntry(ACLEntry.FORMAT_AIXC, userName, null, groups, permissions, type, enabled);
        // The reference comparison works because parseLine always passes the FileACL constant. A
        // specify entry is stored as a permit of the listed rights plus a deny of the rest. perms
        // starts as the characters r, w, x, and each listed right overwrites its slot with '-', so
        // "r-x" yields the deny rights "-w-".
        if (type == FileACL.TYPE_SPECIFY) {
            // "specify" permits the listed rights and denies the remaining ones
            char perms[] = new char[] {114, 119, 120};
            for (int i = 0; i < permissions.length(); i++) {
                switch (permissions.charAt(i)) {
                case 'r':
                    perms[0] = 45;
                    break;
                case 'w':
                    perms[1] = 45;
                    break;
                case 'x':
                    perms[2] = 45;
                    break;
                }
            }
            
            String deny = "";
            for (int i = 0; i < 3; i++) {
                deny += perms[i];
            }
            
            ACLEntry permitAclEntry = new ACLEntry(ACLEntry.FORMAT_AIXC, userName, null, groups, permissions, FileACL.TYPE_PERMIT, enabled);
            ACLEntry denyAclEntry = new ACLEntry(ACLEntry.FORMAT_AIXC, userName, null, groups, deny, FileACL.TYPE_DENY, enabled);
            aclEntries.add(permitAclEntry);
            aclEntries.add(denyAclEntry);
        } else {
            aclEntries.add(entry);
        }
    }

    /**
     * Lines are matched by prefix only; enabled and disabled change the flag for the entries that
     * follow and produce no entry themselves.
     */
    private static void parseLine(String line, ArrayList aclEntries) throws ACLParserException {
        if (line.startsWith("enabled")) {
            aclEnabled = true;
        } else if (line.startsWith("disabled")) {
            aclEnabled = false;
            
        } else if (line.startsWith(FileACL.TYPE_PERMIT)) {
            String rights = line.substring(FileACL.TYPE_PERMIT.length()).trim();
            parseRights(rights, FileACL.TYPE_PERMIT, aclEntries, aclEnabled);
        } else if (line.startsWith(FileACL.TYPE_DENY)) {
            String rights = line.substring(FileACL.TYPE_DENY.length()).trim();
            parseRights(rights, FileACL.TYPE_DENY, aclEntries, aclEnabled);
        } else if (line.startsWith(FileACL.TYPE_SPECIFY)) {
            String rights = line.substring(FileACL.TYPE_SPECIFY.length()).trim();
            parseRights(rights, FileACL.TYPE_SPECIFY, aclEntries, aclEnabled);
        } else {
            throw new ACLParserException(line, "Unexpected type of ACL entry");
        }
    }

    /**
     * Reads up to and including the line that starts with the stop marker; reaching end of input
     * first is reported as unexpected output.
     */
    public static ArrayList parseSection(String command, BufferedReader reader)
    throws CollectorException, IOException
    {
        ArrayList aclEntries = new ArrayList();
        int level = 0;
        
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                Logger.getInstance().debug("Unexpected EOF");
                throw FileACL.getUnexpectedOutputException(command, "Unexpected EOF.");
            }
            line = line.trim();
            
            // Comment lines starting with * are skipped anywhere, the headings only switch the
            // level, and lines under base permissions are skipped.
            if (line.startsWith("*")) {
            // ignore
            } else if (line.startsWith("attributes")) {
                level = LEVEL_ATTRIBUTES;
            } else if (line.startsWith("base permissions")) {
                level = LEVEL_BASE_PERMS;
            } else if (line.startsWith("extended permissions")) {
                level = LEVEL_EXT_PERMS;
            } else if (line.startsWith(FileACL.TMP_MAGIC_STOP)) {
                // ignore
            } else if (level == LEVEL_BASE_PERMS) {
                // ignore
            } else if (level == LEVEL_EXT_PERMS) {
                try {
                    parseLine(line, aclEntries);
                } catch (ACLParserException e) {
                    Logger.getInstance().debug("Error parsing line: " + line);
                    Logger.getInstance().debug("Thrown exception: " + e.getMessage());
                    throw FileACL.getUnexpectedOutputException(command, e.getMessage());
                }
            }  
            
            else {
                // Anything else, such as a line before any heading or under the attributes
                // heading, ends parsing with an unexpected-output error.
                Logger.getInstance().debug("Error parsing line: " + line);
                throw FileACL.getUnexpectedOutputException(command, line);
            }
            // This check comes after the branches, so the stop line is consumed by its ignore
            // branch before the loop ends.
            if (line.startsWith(FileACL.TMP_MAGIC_STOP)) {
                break;
            }
        }
        
        return aclEntries;
    }
}
