package aix.any;

import aix.any.fileaclperms.FileACL;

import any.common.CollectorException;
import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import unix.any.FilePermsV1;

/**
 * This class is a Collector class that retrieves UNIX file permissions
 * and AIX ACL information for the specified files.
 */

public class FileACLPermsV1 extends CollectorV2 {
    private final String  COLLECTOR_NAME   = this.getClass().getName();
    private static final String EXECUTE_METHOD_NAME = "executeV2()";
    private static final int    RELEASE     = 2;
    private Logger log = new Logger(this);

    private static final String TABLENAME[] = { "AIX_FILE_ACL_PERMS_V1" };
    private static final String DESCRIPTION = "Description: Collects the UNIX file permissions and AIX ACL's for a specified list of files and directories on local and remote file systems.\n"
                                              + " Command: /bin/ls \n"
                                              + " Default Parameters:\n"
                                              + " Parameter Name: \n PERM Default Value: null \n"
                                              + " OWNER Default Value: null \n GROUP Default Value: null \n"
                                              + " SCAN_LOCAL Default Value: 1 (true) \n"
                                              + " SCAN_REMOTE Default Value: 1 (true)";
    
    // Indexes of the columns in the main table
    public static final int INDEX_FILE = 0;
    /**
     * Column positions must match the order of TABLE_DEFINITION; FileACL copies input columns 0
     * through INDEX_FILE_EXIST by position from the nested collector's rows.
     */
    public static final int INDEX_OWNER = 3;
    public static final int INDEX_GROUP = 4;
    public static final int INDEX_FILE_EXIST = 6;
    public static final int INDEX_ACL_EXIST = 7;
    public static final int INDEX_ACL_TYPE = 8;
    public static final int INDEX_ACL_PERM_TYPE = 9;
    public static final int INDEX_ACL_RIGHTS = 10;
    public static final int INDEX_ACL_USER = 11;
    public static final int INDEX_ACL_GROUPS = 12;
    public static final int INDEX_ACL_SPECIAL = 13;
    public static final int INDEX_ACL_ENABLED = 14;
    /**
     * Equals the number of columns in the main table; FileACL sizes rows without ACL entries by
     * this value, so it must change along with TABLE_DEFINITION.
     */
    public static final int TABLE_SIZE = 15;
    
    /**
     * One inner array per entry of TABLENAME, in the same order; getTables pairs them by index.
     */
    private static final CollectorTable.Column[][] TABLE_DEFINITION = {
        // Table definition of the main table
        {
            new CollectorTable.Column("FILE", Types.VARCHAR, 256, "not null"),
            new CollectorTable.Column("TEXT_PERMISSIONS", Types.VARCHAR, 16),
            new CollectorTable.Column("OCTAL_PERMISSIONS", Types.VARCHAR, 4),
            new CollectorTable.Column("OWNER", Types.VARCHAR, 32),
            new CollectorTable.Column("GROUP", Types.VARCHAR, 32),
            new CollectorTable.Column("FILE_SIZE", Types.BIGINT, 0),
            new CollectorTable.Column("FILE_EXIST", Types.SMALLINT, 0),
            new CollectorTable.Column("ACL_EXIST", Types.SMALLINT, 0),
            new CollectorTable.Column("ACL_TYPE", Types.VARCHAR, 8),
            new CollectorTable.Column("ACL_PERM_TYPE", Types.VARCHAR, 8),
            new CollectorTable.Column("ACL_RIGHTS", Types.VARCHAR, 16),
            new CollectorTable.Column("ACL_USER", Types.VARCHAR, 128),
            new CollectorTable.Column("ACL_GROUPS", Types.VARCHAR, 256),
            new CollectorTable.Column("ACL_SPECIAL", Types.VARCHAR, 10),
            new CollectorTable.Column("ACL_ENABLED", Types.SMALLINT, 0)
        }
    };
    /**
     * The nested collector supplies the per-file rows (name, permissions, owner, group, size,
     * existence) that this collector widens with ACL columns.
     */
    private FilePermsV1 filePermsCollector = new FilePermsV1();

    private static final String[] COMPATIBLE_OS = { "AIX" };

    /**
     * This method returns the Operating Systems this collector is compatible with.
     * 
     * @return String[] - an Array of Strings that describes the compatibility of the collector
     */
    public String[] getCompatibleOS() {
        return COMPATIBLE_OS;
    }

    /**
     * This method returns the Collector table definitions.
     * 
     * @return CollectorV2.CollectorTable [] - an Array of CollectorTable objects that describe
     *         the tables this collector will return data for.
     */
    public CollectorV2.CollectorTable[] getTables() {
        // Builds one CollectorTable per table name, with columns added in definition order so
        // column indexes line up with the INDEX_ constants.
        int numOfTables = TABLENAME.length;
        CollectorV2.CollectorTable[] tableArray = new CollectorV2.CollectorTable[numOfTables];
        for (int i = 0; i < numOfTables; i++) {
            tableArray[i] = new CollectorV2.CollectorTable(TABLENAME[i]);
            for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
                tableArray[i].addColumn(TABLE_DEFINITION[i][j]);
            }
        }
        return tableArray;
    }

    /**
     * Gets the collector's release number which is used for the collector's version information.
     * 
     * @return the release number
     */
    public int getReleaseNumber(){
        return RELEASE;
    }
    
    /**
     * Gets the collector's description.
     * 
     * @return a String containing the collector description.
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Gets all the parameters that this collector will accept. They are the
     * parameters of the nested collector.
     * 
     * @return a Vector of Strings identifying the names of the accepted parameters.
     */
    public Vector getParameters() {
        // The accepted parameter names are exactly those of the nested collector, because all
        // values are handed on to it unchanged.
        return filePermsCollector.getParameters();
    }
    /**
     * Collects every accepted parameter name with its current values, for passing to the nested
     * collector; returns null if no parameter list exists.
     */
    private Hashtable getAllParameters(){
        Vector parameters = getParameters();
        if (parameters == null) {
            return null;
        }
        Hashtable hashtable = new Hashtable();
        for (Iterator iter = parameters.iterator(); iter.hasNext(); ) {
            String name = (String) iter.next();
            hashtable.put(name, getParameterValues(name));
        }
        return hashtable;
    }


    
    /**
     * Runs the nested collector and expands each of its file rows into one row per ACL entry; its
     * error messages are returned as they are.
     */
    private Message[] internalExecute() throws Exception{
        // Eventhough we have a table definition, the results table of the nested collector has
        // only one record for each file and hence we need to create messages having more 
        // records on our own.
        CollectorTable[] tables = getTables();
        // setup buffers to store our result rows
        Vector[] resultColumnVectorArray = new Vector[TABLENAME.length];
        // The first row of each message is the header row of column names, which FileACL skips and
        // also uses to size new rows.
        Message[] resultMessageArray = new Message[TABLENAME.length];
    
        // setup the result messages:
        for (int i = 0; i < TABLENAME.length; i++) {
            // Creates the new Message with the defined TableName
            resultMessageArray[i] = new Message(TABLENAME[i]);
            // Create an vector of the defined columns from the CollectorTable
            resultColumnVectorArray[i] = tables[i].getColumns();
            String[] headerStringArray = new String[resultColumnVectorArray[i].size()];
            // Now convert the vector as a string array so it can be added as the first row of the
            // Message's vector
            for (int j = 0; j < resultColumnVectorArray[i].size(); j++) {
                headerStringArray[j] = ((CollectorTable.Column) resultColumnVectorArray[i].elementAt(j)).getName();
            }
            resultMessageArray[i].getDataVector().addElement(headerStringArray);
        }
    
        // Call the other collector and get its results
        log.info("Setting parameters for nested unix.any.FilePermsV1 collector");
        // Parameters must be set before executeV2, or the nested collector runs with its defaults.
        filePermsCollector.setParameters(getAllParameters());
        log.info("Running the nested unix.any.FilePermsV1 collector");
        Message[] returnMessageArray = filePermsCollector.executeV2();
        // Only the first returned message is inspected; its table name decides whether it holds
        // data or errors.
        Message returnedMessage = returnMessageArray[0];
        if (returnedMessage.getTable().equals("UNIX_FILE_PERMS_V1")) {
            log.info("The unix.any.FilePermsV1 collector has returned: " + 
                     returnedMessage.getDataVector().size() +
                     " rows in table: " + returnedMessage.getTable());
            // The other collector returned results as configured.
            new FileACL(log).fillData(returnedMessage.getDataVector(), resultMessageArray[0].getDataVector());
            // Only the main result table is filled; the nested table's rows are input and are
            // never returned.
            log.logResultMessages(resultMessageArray);
            
            return resultMessageArray;
        } else if (returnedMessage.getTable().equals("ERROR_LOG")) {
            // The other collector returned errors. Simply forward them up
            log.error("The nested collector has returned error");
            // Returns the nested messages rather than our own, so the callers see the original
            // error table.
            return returnMessageArray;
        } else {
            // The collector did NOT return error, but it did return unexpected table
            throw new Exception("Unsupported table returned by the nested unix.any.FilePermsV1 collector: " + 
                                returnedMessage.getTable());
        }
    }

    /**
     * Entry point; it never throws and turns every failure into error messages.
     */
    public Message[] executeV2() {
        log.setAppendToStdout(true);
        log.logCollectorEntryInformation();
        try {
            return internalExecute();
        } catch (CollectorException e) {
            // A CollectorException already carries its error details, so it is converted directly,
            // without a stack trace.
            return e.getErrorMessages(this);
        } catch (Exception e) {
            stackTrace(e, this, EXECUTE_METHOD_NAME);
            return CollectorException.createErrorMessagesFromException(this, e);
        }
    }
}
