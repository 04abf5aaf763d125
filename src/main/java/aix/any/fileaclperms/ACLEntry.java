/*
 * Holds one parsed ACL entry as read-only values that FileACL.fillData copies into output columns.
 * The constructor flattens the group list into one string, and the format and special constants
 * are the values that the parsers and fillData compare against.
 */
package aix.any.fileaclperms;

import java.util.ArrayList;
import java.util.Iterator;

public class ACLEntry {
    private String userName;
    private String groups;
    private String rights;
    private String permissionType;
    private String special;
    private String format;
    private boolean enabled;
    /**
     * fillData stores the format in the ACL_TYPE column, so each row shows which parser produced
     * its entry.
     */
    final static String FORMAT_AIXC = "AIXC";
    final static String FORMAT_NFS4 = "NFS4";
    final static String SPECIAL_GROUP    = "GROUP@";
    final static String SPECIAL_OWNER    = "OWNER@";
    final static String SPECIAL_EVERYONE = "EVERYONE@";

    public ACLEntry(String format, String userName,
            String special, ArrayList groups,
            String rights, String permissionType, boolean enabled) {
        
        this.userName = userName;
        this.format   = format;
        
        // Groups are joined with single spaces in list order, e.g. [staff, audit] becomes "staff
        // audit"; a null or empty list leaves groups null rather than an empty string.
        String newGroups = null;
        if (groups != null && groups.size() > 0) {
            for (Iterator iter = groups.iterator(); iter.hasNext();) {
                String group = (String) iter.next();
                if (newGroups == null) {
                    newGroups = group;
                } else {
                    newGroups += " " + group;
                }
            }
        }

        this.special        = special;
        this.groups         = newGroups;
        this.rights         = rights;
        this.permissionType = permissionType;
        this.enabled        = enabled;

    }
    public String getSpecial() {
        return special;
    }
    public String getGroups() {
        return groups;
    }
    public String getUserName() {
        return userName;
    }
    public String getPermissionType() {
        return permissionType;
    }
    public String getRights() {
        return rights;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public String getFormat() {
        return format;
    }
    
    /**
     * Maps the flag to 1 or 0 for the SMALLINT ACL_ENABLED column.
     */
    public Integer getEnabledAsInteger() {
        if (enabled) {
            return new Integer(1);
        } else {
            return new Integer(0);
        }
    }
}
