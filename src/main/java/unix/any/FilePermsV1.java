/*
 * Reads the FILES list and the filter parameters, expands wildcard entries, and adds one row per
 * file to a single table message whose first element is the column-name descriptor. executeV2
 * wraps internalExecute and turns any Exception into error messages. internalExecute first calls
 * parseParameters, which turns PERM, OWNER and GROUP into comma-joined strings and the three scan
 * flags into Booleans. It then walks FILES, skipping paths on remote mounts when SCAN_REMOTE is
 * off, and leaves attribute lookup to UnixFile. An ArrayList of already reported names, shared
 * with extendRecord, keeps overlapping entries from producing duplicate rows on the paths that
 * consult it.
 */
package unix.any;

import any.common.CollectorException;
import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import unix.utils.UnixFile;

/**
 * Collects the UNIX file permissions for a specified list of files and
 * directories on local and remote file systems.
 */
public class FilePermsV1 extends CollectorV2 {
    //// Constants ///////////////////////////////////////////////////////////////////

    private static final int RELEASE = 10;
    /**
     * TABLENAME and TABLE_DEFINITION are parallel arrays: index i of each describes one table.
     * Here there is one table with seven columns, so row index 6 is FILE_EXIST.
     */
    private static final String[] TABLENAME = { "UNIX_FILE_PERMS_V1" };
    /**
     * Returned verbatim by getDescription.
     */
    private static final String DESCRIPTION = "Description: Collects the UNIX file permissions "
            + "for a specified list of files and directories "
            + "on local and remote file systems.\n" + " Command: /bin/ls \n"
            + " Default Parameters:\n" + " Parameter Name: \n"
            + " PERM Default Value: null \n" + " OWNER Default Value: null \n"
            + " GROUP Default Value: null \n"
            + " SCAN_LOCAL Default Value: 1 (true) \n"
            + " SCAN_REMOTE Default Value: 1 (true)";
    /**
     * getParameters reports these names, and parseParameters and internalExecute read values by
     * these exact strings.
     */
    private static final String[] PARAMETERS = { "FILES", "PERM", "OWNER",
            "GROUP", "SCAN_LOCAL", "SCAN_REMOTE", "SCAN_LINKS" };
    /**
     * FILE_EXIST must stay the last column, because extendRecord appends the existence flag after
     * the last field of each UnixFile record. Rows line up with the descriptor only when those
     * records have one field fewer than this list.
     */
    private static final CollectorTable.Column[][] TABLE_DEFINITION = { {
            new CollectorTable.Column("FILE", Types.VARCHAR, 256, "not null"),
            new CollectorTable.Column("TEXT_PERMISSIONS", Types.VARCHAR, 16),
            new CollectorTable.Column("OCTAL_PERMISSIONS", Types.VARCHAR, 4),
            new CollectorTable.Column("OWNER", Types.VARCHAR, 32),
            new CollectorTable.Column("GROUP", Types.VARCHAR, 32),
            new CollectorTable.Column("FILE_SIZE", Types.BIGINT, 0),
            new CollectorTable.Column("FILE_EXIST", Types.SMALLINT, 0) } };
    private static final String[] COMPATIBLE_OS = { "LINUX", "AIX", "SUNOS",
            "HP-UX" };
    /**
     * FALSE and TRUE are wrapped in Short and stored in FILE_EXIST, which is a SMALLINT column.
     */
    private final static short FALSE = 0;
    private final static short TRUE = 1;
    /**
     * This is an instance field, so it holds the runtime class name, including that of any
     * subclass.
     */
    private final String COLLECTOR_NAME = getClass().getName();
    private final static String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
    private static final String EXECUTE_METHOD_NAME = "executeV2()";

    private Logger log = new Logger(this);

    public String[] getCompatibleOS() {
        return COMPATIBLE_OS;
    }

    /**
     * Builds fresh CollectorTable objects from the parallel arrays on every call. internalExecute
     * uses them to get the column list that sizes each row and the descriptor.
     */
    public CollectorTable[] getTables() {
        CollectorTable[] newTables = new CollectorTable[TABLENAME.length];

        for (int i = 0; i < TABLENAME.length; i++) {
            newTables[i] = new CollectorTable(TABLENAME[i]);

            for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
                newTables[i].addColumn(TABLE_DEFINITION[i][j]);
            }
        }
        return newTables;
    }

    public int getReleaseNumber() {
        return RELEASE;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Returns a new Vector on each call, filled from PARAMETERS in declaration order.
     */
    public Vector getParameters() {
        Vector parametersVector = new Vector();

        parametersVector.addAll(Arrays.asList(PARAMETERS));
        return parametersVector;
    }

    /**
     * Entry point for the framework. A CollectorException becomes its own error messages. Any
     * other Exception is traced first and then converted, so no Exception escapes to the caller.
     */
    public Message[] executeV2() {
        // Run setAppendToStdout(true) in the beginning of the execute method
        // to see all log messages in debugging mode.
        log.setAppendToStdout(true);

        // logCollectorEntryInformation should be the first call in
        // the execute() method after setAppendToStdout().
        log.logCollectorEntryInformation();

        // Call internal method that actually does the work
        try {
            return internalExecute();
        } catch (CollectorException e) {
            return e.getErrorMessages(this);
        } catch (Exception e) {
            stackTrace(e, this, EXECUTE_METHOD_NAME);
            return CollectorException.createErrorMessagesFromException(this, e);
        }
    }

    /**
     * Returns six slots. Slots 0 to 2 hold PERM, OWNER and GROUP joined with commas, or null when
     * no non-empty value was given. Slots 3 to 5 hold SCAN_LOCAL, SCAN_REMOTE and SCAN_LINKS as
     * Booleans.
     */
    private Object[] parseParameters() throws CollectorException {
        Object[] parsedParameters = new Object[6];

        Vector perm = getParameterValues("PERM");
        Vector owner = getParameterValues("OWNER");
        Vector group = getParameterValues("GROUP");
        Vector scan_local = getParameterValues("SCAN_LOCAL");
        Vector scan_remote = getParameterValues("SCAN_REMOTE");
        Vector scan_links = getParameterValues("SCAN_LINKS");

        StringBuffer sbPerm = new StringBuffer();
        StringBuffer sbOwner = new StringBuffer();
        StringBuffer sbGroup = new StringBuffer();

        // Each value is trimmed and separated by a comma. Values that are null or exactly "" are
        // skipped. For example, PERM values {" 755", "", "644 "} give "755,644".
        for (int i = 0; i < perm.size(); i++) {
            String element = (String) perm.elementAt(i);

            if ((element != null) && (!element.equals(""))) {
                if (sbPerm.length() != 0) {
                    sbPerm.append(',');
                }
                sbPerm.append(element.trim());
            }
        }
        for (int i = 0; i < owner.size(); i++) {
            String element = (String) owner.elementAt(i);

            if ((element != null) && (!element.equals(""))) {
                if (sbOwner.length() != 0) {
                    sbOwner.append(',');
                }
                sbOwner.append(element.trim());
            }
        }
        for (int i = 0; i < group.size(); i++) {
            String element = (String) group.elementAt(i);

            if ((element != null) && (!element.equals(""))) {
                if (sbGroup.length() != 0) {
                    sbGroup.append(',');
                }
                sbGroup.append(element.trim());
            }
        }
        // A slot stays null when nothing was collected, and that null reaches UnixFile unchanged
        // as the filter argument.
        if (sbPerm.length() != 0)
            parsedParameters[0] = sbPerm.toString();
        if (sbOwner.length() != 0)
            parsedParameters[1] = sbOwner.toString();
        if (sbGroup.length() != 0)
            parsedParameters[2] = sbGroup.toString();

        // These are the defaults used when a flag is not given: scan local true, scan remote true,
        // follow links false.
        parsedParameters[3] = new Boolean(true);
        parsedParameters[4] = new Boolean(true);
        parsedParameters[5] = new Boolean(false);
        // Blank entries are removed before the size check, so an empty value does not count as a
        // second value.
        removeNullEmptyValues(scan_local);

        // exit is called before the throw to close the trace that internalExecute opened with
        // entry before calling this method.
        if (scan_local.size() > 1) {
            exit(this, EXECUTE_METHOD_NAME);
            throw new CollectorException("HCVHC0010E", COMMON_MESSAGE_CATALOG,
                    "Parameter {0} cannot have more than one value.",
                    new Object[] { "SCAN_LOCAL" });
        }
        // Only "0" or "1", after trimming, are accepted. For example, " 0 " sets the flag to
        // false, while "true" raises HCVHC0009E.
        if (!scan_local.isEmpty()) {
            if (((String) scan_local.elementAt(0)).trim().equals("0"))
                parsedParameters[3] = new Boolean(false);
            else if (((String) scan_local.elementAt(0)).trim().equals("1"))
                parsedParameters[3] = new Boolean(true);
            else {
                exit(this, EXECUTE_METHOD_NAME);
                throw new CollectorException("HCVHC0009E",
                        COMMON_MESSAGE_CATALOG,
                        "Incorrect values for parameter {0} were specified.",
                        new Object[] { "SCAN_LOCAL" });
            }
        }
        // SCAN_REMOTE follows the same rules as SCAN_LOCAL: at most one non-blank value, and it
        // must be "0" or "1".
        removeNullEmptyValues(scan_remote);

        if (scan_remote.size() > 1) {
            exit(this, EXECUTE_METHOD_NAME);
            throw new CollectorException("HCVHC0010E", COMMON_MESSAGE_CATALOG,
                    "Parameter {0} cannot have more than one value.",
                    new Object[] { "SCAN_REMOTE" });
        }
        if (!scan_remote.isEmpty()) {
            if (((String) scan_remote.elementAt(0)).trim().equals("0"))
                parsedParameters[4] = new Boolean(false);
            else if (((String) scan_remote.elementAt(0)).trim().equals("1"))
                parsedParameters[4] = new Boolean(true);
            else {
                exit(this, EXECUTE_METHOD_NAME);
                throw new CollectorException("HCVHC0009E",
                        COMMON_MESSAGE_CATALOG,
                        "Incorrect values for parameter {0} were specified.",
                        new Object[] { "SCAN_REMOTE" });
            }
        }
        // SCAN_LINKS follows the same rules. Its value is passed only to the recursive attribute
        // lookup.
        removeNullEmptyValues(scan_links);

        if (scan_links.size() > 1) {
            exit(this, EXECUTE_METHOD_NAME);
            throw new CollectorException("HCVHC0010E", COMMON_MESSAGE_CATALOG,
                    "Parameter {0} cannot have more than one value.",
                    new Object[] { "SCAN_LINKS" });
        }
        if (!scan_links.isEmpty()) {
            if (((String) scan_links.elementAt(0)).trim().equals("0"))
                parsedParameters[5] = new Boolean(false);
            else if (((String) scan_links.elementAt(0)).trim().equals("1"))
                parsedParameters[5] = new Boolean(true);
            else {
                exit(this, EXECUTE_METHOD_NAME);
                throw new CollectorException("HCVHC0009E",
                        COMMON_MESSAGE_CATALOG,
                        "Incorrect values for parameter {0} were specified.",
                        new Object[] { "SCAN_LINKS" });
            }
        }
        // Setting SCAN_LOCAL and SCAN_REMOTE both to 0 is rejected with HCVHC0015E. Any other
        // combination is allowed.
        if (((Boolean) parsedParameters[3]).booleanValue() == false
                && ((Boolean) parsedParameters[4]).booleanValue() == false) {
            exit(this, EXECUTE_METHOD_NAME);
            throw new CollectorException(
                    "HCVHC0015E",
                    COMMON_MESSAGE_CATALOG,
                    "Both the {0} and {1} parameters have been set to 0 (false). At least one must be set to 1 (true).",
                    new Object[] { "SCAN_LOCAL", "SCAN_REMOTE" });
        }
        return parsedParameters;
    }

    /**
     * Method where the actual work occurs.
     * 
     * @return array of Message objects
     */

    private Message[] internalExecute() throws Exception {
        // Holds the names of files already reported. It is checked before most rows are added and
        // extended after them, so a file matched both by a pattern and by an explicit entry is
        // reported once.
        ArrayList alModifiedFile = new ArrayList();
        // Reassigned for every FILES entry, depending on whether that entry ends in a separator
        // followed by "*".
        boolean isRecursion = false;
        entry(this, EXECUTE_METHOD_NAME);

        // There is one Message per table, and each starts with a descriptor row of column names
        // built from getTables.
        Message[] returnMessages = new Message[TABLENAME.length];
        Vector[] columns = new Vector[TABLENAME.length];
        CollectorTable[] tables = getTables();

        for (int i = 0; i < TABLENAME.length; i++) {
            returnMessages[i] = new Message(TABLENAME[i]);
            columns[i] = tables[i].getColumns();

            // Add descriptor
            String[] descriptor = new String[columns[i].size()];

            for (int j = 0; j < columns[i].size(); j++)
                descriptor[j] = ((CollectorTable.Column) columns[i]
                        .elementAt(j)).getName();
            returnMessages[i].getDataVector().addElement(descriptor);
        }

        // parseParameters runs after entry, so the exit calls on its error paths close this
        // method's trace.
        Object[] parsedParameters = parseParameters();

        // This Vector is edited in place while it is being iterated. Blank entries are removed,
        // wildcard expansions are inserted, and entries for missing directories are removed.
        Vector files = getParameterValues("FILES");

        log.info("Start parameters parsing");

        String permText = (String) parsedParameters[0];
        String permOwner = (String) parsedParameters[1];
        String permGroup = (String) parsedParameters[2];
        boolean scanLocal = ((Boolean) parsedParameters[3]).booleanValue();
        boolean scanRemote = ((Boolean) parsedParameters[4]).booleanValue();
        boolean scanLinks = ((Boolean) parsedParameters[5]).booleanValue();

        log.info("End of parameters parsing");

        // Filter input parameters
        removeNullEmptyValues(files);

        // An empty FILES list, after blanks are removed, returns only the HCVHC0008E error message
        // and no table.
        if (!files.isEmpty()) {
            String[] mountedRemoteFileSystems = null;

            // scanRemote = true allows us to query all files, both local and remote,
            // so we don't have to check if a file is local or not.
            if (!scanRemote) {
                // The remote mount list is fetched once, and only when remote scanning is off. If
                // it comes back null, no entry is filtered as remote.
                mountedRemoteFileSystems = UnixFile
                        .getMountedRemoteFileSystems();
            }
            for (int i = 0; i < files.size(); i++) {
                String currentFile = (String) files.elementAt(i);

                // An entry lying on any remote mount is skipped without producing a row.
                if (!scanRemote && mountedRemoteFileSystems != null) {
                    boolean isFileOnRemoteFS = false;

                    for (int j = 0; j < mountedRemoteFileSystems.length; j++) {
                        // The remote check is made on the given path. A path counts as remote when
                        // it is a mount point or lies below one, for example "/mnt/nfs/x" under
                        // "/mnt/nfs".
                        if (UnixFile.isOnMount(currentFile,
                                mountedRemoteFileSystems[j].trim())) {
                            isFileOnRemoteFS = true;
                            break;
                        }
                    }
                    if (isFileOnRemoteFS) {
                        continue;
                    }
                }
                if (currentFile.endsWith(File.separatorChar + "*")) {
                    currentFile = currentFile.substring(0, currentFile
                            .lastIndexOf(File.separatorChar) + 1);
                    if (currentFile.equals(""))
                        currentFile = File.separator;
                    isRecursion = true;
                } else {
                    isRecursion = false;
                }
                // The index of the last separator, or -1 for a bare name such as "*.conf".
                int indFileSep = currentFile.lastIndexOf(File.separatorChar);

                if (currentFile.indexOf("*") != -1) {
                    File absPath = null;

                    if (currentFile.startsWith(File.separator))
                        absPath = new File(currentFile
                                .substring(0, indFileSep).equals("") ? File.separator
                                : currentFile.substring(0, indFileSep));
                    else if (indFileSep != -1)
                        absPath = new File(System.getProperty("user.dir")
                                + File.separator
                                + currentFile.substring(0, indFileSep));
                    else
                        absPath = new File(System.getProperty("user.dir"));

                    // When the directory is missing, the entry is removed and i is decremented so
                    // the element that shifts into slot i is not skipped. One FILE_EXIST=0 row is
                    // reported per missing directory path.
                    if (absPath.exists() == false) {
                        files.remove(i);
                        i--;
                        Object[] failureData = new Object[columns[0].size()];

                        if (!alModifiedFile.contains(absPath.getAbsolutePath())) {
                            failureData[0] = absPath.getAbsolutePath();
                            failureData[1] = null;
                            failureData[2] = null;
                            failureData[3] = null;
                            failureData[4] = null;
                            failureData[5] = null;
                            failureData[6] = new Short(FALSE);
                            returnMessages[0].getDataVector().addElement(
                                    failureData);
                            alModifiedFile.add(absPath.getAbsolutePath());
                        }
                        continue;
                    }
                    // The filter accepts every name for "*.*". A leading '*' matches by suffix, so
                    // "*.log" matches "app.log". A trailing '*' matches by the text before it, so
                    // "ab*" matches "abc". Any other pattern, such as "a*b", matches nothing.
                    final String fname = currentFile.substring(indFileSep + 1);
                    final int wildcardIndex = fname.indexOf("*");
                    String[] fileList = absPath.list(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            if (fname.equals("*.*"))
                                return true;
                            else if (fname.startsWith("*"))
                                return name.endsWith(fname.substring(1));
                            else if (fname.endsWith("*"))
                                return name
                                        .startsWith(fname.substring(0,
                                                wildcardIndex));
                            else
                                return false;
                        }
                    });
                    // Matches are inserted right after the pattern entry, so the loop visits them
                    // next as ordinary absolute paths and the pattern entry itself yields no row.
                    // A null or empty list falls through, and the pattern is then treated as a
                    // literal path below.
                    if (fileList != null && fileList.length > 0) {
                        if (files.capacity() < files.size() + fileList.length)
                            files.ensureCapacity(2 * (files.size() + fileList.length));
                        for (int j = 0; j < fileList.length; j++)
                            files.add(i + j + 1, absPath.getAbsolutePath()
                                    + File.separator + fileList[j]);
                        continue;
                    }
                }

                // Here currentFile is either a plain path or a directory stripped of its trailing
                // "*".
                File file = new File(currentFile);

                if (file.exists()) {
                    // In the non-recursive case one record is fetched and deduplicated on its
                    // first field, which is the file name, then extended with FILE_EXIST=1. A null
                    // record produces a row holding only FILE and FILE_EXIST=1, with the other
                    // columns null.
                    if (isRecursion == false) {
                        Object[] fileAttributes = UnixFile
                                .getAttributesWithSize(file, permText,
                                        permOwner, permGroup, scanLocal,
                                        scanRemote);

                        if (fileAttributes != null) {
                            if (!alModifiedFile
                                    .contains(fileAttributes[0])) {
                                returnMessages[0].getDataVector()
                                        .addElement(
                                                extendRecord(fileAttributes));
                                alModifiedFile
                                        .add(fileAttributes[0]);
                            }
                        } else {
                            if (!alModifiedFile.contains(currentFile)) {
                                Object[] failureData = new Object[columns[0].size()];

                                failureData[0] = currentFile;
                                failureData[6] = new Short(TRUE);
                                returnMessages[0].getDataVector().addElement(
                                        failureData);
                                alModifiedFile.add(currentFile);
                            }
                        }
                    } else {
                        // In the recursive case a Vector of records is fetched. extendRecord drops
                        // records whose name was already reported and appends FILE_EXIST=1 to the
                        // rest. A null or empty result produces the same bare row as above.
                        Vector attributesV = UnixFile
                                .getAttributesWithSizeRecursive(file, permText,
                                        permOwner, permGroup, scanLocal,
                                        scanRemote, scanLinks);

                        if ((attributesV != null) && (attributesV.size() > 0)) {
                            returnMessages[0].getDataVector().addAll(
                                    extendRecord(attributesV, alModifiedFile));
                        } else {
                            if (!alModifiedFile.contains(currentFile)) {
                                Object[] failureData = new Object[columns[0].size()];

                                failureData[0] = currentFile;
                                failureData[6] = new Short(TRUE);
                                returnMessages[0].getDataVector().addElement(
                                        failureData);
                                alModifiedFile.add(currentFile);
                            }
                        }
                    }
                } else {
                    // A path that does not exist gets a FILE_EXIST=0 row with every attribute
                    // column null.
                    Object[] failureData = new Object[columns[0].size()];

                    failureData[0] = currentFile;
                    failureData[1] = null;
                    failureData[2] = null;
                    failureData[3] = null;
                    failureData[4] = null;
                    failureData[5] = null;
                    failureData[6] = new Short(FALSE);
                    returnMessages[0].getDataVector().addElement(failureData);
                }
            } // end iteration through the files list
        } else {
            exit(this, EXECUTE_METHOD_NAME);
            return new Message[] { errorMessage("HCVHC0008E",
                    COMMON_MESSAGE_CATALOG,
                    "Required parameter {0} is missing.",
                    new Object[] { "FILES" }) };
        }
        // The trace is closed before the result messages are logged and returned.
        exit(this, EXECUTE_METHOD_NAME);
        log.logResultMessages(returnMessages);
        return returnMessages;
    }

    /**
     * Modify a vector of file attributes to add a field indicating that the
     * file exists. Files already present in alModifiedFile are skipped.
     * 
     * @param attributesV
     *            list of attributes representing a file in a vector.
     * @param alModifiedFile
     *            names of files already reported; extended with new ones.
     * @return Vector the extended records, including the column for file
     *         existence.
     */

    private Vector extendRecord(Vector attributesV, ArrayList alModifiedFile) {
        entry(this, "extendRecord(Vector)");

        // Only the width of the first record is read, and it is used for every record. The caller
        // ensures the Vector is non-empty, so elementAt(0) does not fail.
        Object[] oneRec = (Object[]) attributesV.elementAt(0);
        Vector returnV = new Vector();
        int recordLen = oneRec.length;

        for (int i = 0; i < attributesV.size(); i++) {
            Object[] currRec = (Object[]) attributesV.elementAt(i);

            // Each added name goes into alModifiedFile right away, so duplicates within the same
            // Vector are also dropped after their first occurrence.
            if (!alModifiedFile.contains(currRec[0])) {
                Object[] newRec = new Object[recordLen + 1];

                System.arraycopy(currRec, 0, newRec, 0, recordLen);
                newRec[recordLen] = new Short(TRUE);
                returnV.addElement(newRec);
                alModifiedFile.add(currRec[0]);
            }
        }
        exit(this, "extendRecord(Vector)");
        return returnV;
    }

    /**
     * Copies the record into an array one element longer and stores FILE_EXIST=1 in the last slot,
     * so a six-field record becomes seven. The caller performs the deduplication check.
     */
    private Object[] extendRecord(Object[] oneRec) {
        entry(this, "extendRecord(Object[])");
        int recordLen = oneRec.length;
        Object[] record = new Object[recordLen + 1];

        System.arraycopy(oneRec, 0, record, 0, recordLen);
        record[recordLen] = new Short(TRUE);
        exit(this, "extendRecord(Object[])");
        return record;
    }

    /**
     * Removes null and whitespace-only entries in place. i is decremented after each removal
     * because the following elements shift left. For example, {"a", " ", null, "b"} becomes {"a",
     * "b"}. Non-null elements must be Strings.
     */
    private void removeNullEmptyValues(Vector vect) {
        entry(this, "removeNullEmptyValues");
        for (int i = 0; i < vect.size(); i++)
            if ((vect.elementAt(i) == null)
                    || (((String) vect.elementAt(i)).trim().length() == 0)) {
                vect.remove(i);
                i--;
            }
        exit(this, "removeNullEmptyValues");
    }
}
