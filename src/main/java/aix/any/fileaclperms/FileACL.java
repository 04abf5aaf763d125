/*
 * Adds AIX ACL data to the per-file rows produced by the nested permissions collector. fillData
 * first has createTemporaryScript write a shell script that runs /usr/bin/aclget on each existing
 * file, bracketing every call with start and stop marker lines on both stdout and stderr.
 * runTemporaryScript then runs that script and returns a table of ACL entry lists keyed by file
 * name. Each stdout section is tried with AIXCParser and then NFS4Parser, while stderr may hold
 * only markers. The script is shared through the tmpScript field, so createTemporaryScript must
 * run before runTemporaryScript, and fillData deletes it at the end.
 */
package aix.any.fileaclperms;

import static aix.any.FileACLPermsV1.INDEX_ACL_ENABLED;
import static aix.any.FileACLPermsV1.INDEX_ACL_EXIST;
import static aix.any.FileACLPermsV1.INDEX_ACL_GROUPS;
import static aix.any.FileACLPermsV1.INDEX_ACL_PERM_TYPE;
import static aix.any.FileACLPermsV1.INDEX_ACL_RIGHTS;
import static aix.any.FileACLPermsV1.INDEX_ACL_SPECIAL;
import static aix.any.FileACLPermsV1.INDEX_ACL_TYPE;
import static aix.any.FileACLPermsV1.INDEX_ACL_USER;
import static aix.any.FileACLPermsV1.INDEX_FILE;
import static aix.any.FileACLPermsV1.INDEX_FILE_EXIST;
import static aix.any.FileACLPermsV1.INDEX_GROUP;
import static aix.any.FileACLPermsV1.INDEX_OWNER;
import static aix.any.FileACLPermsV1.TABLE_SIZE;

import any.common.CollectorException;
import any.common.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class FileACL {
    /**
     * Each marker is followed directly by the file name, e.g. "#PROCESSING:/etc/hosts"; the stdout
     * and stderr parsers both rely on these exact prefixes.
     */
    final static String TMP_MAGIC_START  = "#PROCESSING:";
    final static String TMP_MAGIC_STOP   = "#FINISHED PROCESSING:";
    /**
     * Keywords that open an AIXC extended-permission line; AIXCParser compares the type it
     * receives against these constants by reference.
     */
    final static String TYPE_PERMIT      = "permit";
    final static String TYPE_DENY        = "deny";
    final static String TYPE_SPECIFY     = "specify";
    private File tmpScript               = null;
    private Logger log                   = null;
    /**
     * Row count of the input table, header included, used only as the initial capacity of the
     * result table.
     */
    private int inputSize                = 0;

    public FileACL(Logger log) {
        this.log = log;
    }
    
    // Wraps the text in single quotes so the shell takes it literally
    private static String shellQuote(String text) {
        return "'" + text.replace("'", "'\\''") + "'";
    }
    
    /**
     * Writes one block of five shell lines for each input row whose FILE_EXIST is non-zero,
     * skipping the header row. Rows with a null or zero flag get no aclget call and so produce no
     * section.
     */
    private File createTemporaryScript(Vector resultSet)
    throws CollectorException
    {
        Iterator iterator;
        File tmpFile = null;
        try {
            tmpFile = File.createTempFile(this.getClass().getName(), null);
            BufferedWriter bufWriter = new BufferedWriter(new FileWriter(tmpFile));
            
            iterator = resultSet.iterator();
            
            // skip first row (header)
            if (iterator.hasNext()) {
                iterator.next();
            }

            // write the aclget call for every existing file
            while (iterator.hasNext()) {
                Object[] os       = (Object[])iterator.next();
                Short     existVal = (Short)os[INDEX_FILE_EXIST];

                if (existVal == null || existVal.intValue() == 0) {
                    continue;
                }
                String file       = (String)os[INDEX_FILE];
                
                // For /etc/hosts the block echoes '#PROCESSING:/etc/hosts' to stdout and stderr,
                // runs aclget, then echoes the matching #FINISHED PROCESSING: line to both
                // streams, so each stream can be split per file.
                bufWriter.write("echo " + shellQuote(TMP_MAGIC_START + file) + "  \n");
                bufWriter.write("echo " + shellQuote(TMP_MAGIC_START + file) + " >&2\n");
                bufWriter.write("/usr/bin/aclget " + shellQuote(file) + " \n");
                bufWriter.write("echo " + shellQuote(TMP_MAGIC_STOP + file) + " \n");
                bufWriter.write("echo " + shellQuote(TMP_MAGIC_STOP + file) + " >&2\n");
            }
            bufWriter.close();
            
            tmpScript = tmpFile;
            
            return tmpFile;
            
        } catch (IOException e) {
            log.error(e);            
            throw new CollectorException("Creating the temporary file failed");
        }
    }
    
    
    /**
     * Splits the captured stdout into per-file sections. Every non-blank line outside a section
     * must be a start marker with a non-empty name, and the lines after it, up to and including
     * the stop marker, form that section. NFS4Parser is tried only if AIXCParser throws; if both
     * fail, the error text of each is reported together. A file that appears twice keeps the
     * entries of its last section.
     */
    private Hashtable parseStdIn(String command, BufferedReader bufReader)
        throws IOException, CollectorException
    {
        String line;
        Hashtable result = new Hashtable(inputSize);
        
        while ((line = bufReader.readLine()) != null) {
            if (line.trim().length() == 0) continue;
            String fileName;
            
            if (!line.startsWith(TMP_MAGIC_START)) {
                throw getUnexpectedOutputException(command, line);
            } else {
                fileName = line.substring(TMP_MAGIC_START.length()).trim();
                if (fileName.length() < 1) {
                    log.error("Empty name of file");
                    throw getUnexpectedOutputException(command, line);
                }
            }
            
            StringBuffer sb = new StringBuffer();
            // The stop line is kept in the buffer because AIXCParser reads until it meets that
            // line.
            String nextLine;
            do {
                nextLine = bufReader.readLine();
                sb.append(nextLine);
                sb.append("\n");
            } while (!nextLine.startsWith(TMP_MAGIC_STOP));
            
            boolean success = false;
            String aixcError = null, nfs4Error = null;
            ArrayList aclEntries = null;
            
            log.debug("Parsing using AIXC parser");
            try {
                aclEntries = AIXCParser.parseSection(command, new BufferedReader(new StringReader(sb.toString())));
                success = true;
            } catch (Exception e) {
                log.debug("Parsing the results via AIXC parser failed. File: " + fileName); 
                aixcError = e.toString();
            }
            
            if (!success) {
                aclEntries  = null;
                log.debug("Parsing using NFS4 parser");
                try {
                    aclEntries = NFS4Parser.parseSection(command, new BufferedReader(new StringReader(sb.toString())));
                    success = true;
                } catch (Exception e) {
                    log.debug("Parsing the results via NFS4 parser failed. File: " + fileName);
                    nfs4Error = e.toString();
                }
            }
            
            if (!success) {
                throw getUnexpectedOutputException(command,"File: " + fileName + " - AIXC parsing failed: " + aixcError + ", NFS4 parsing failed: " + nfs4Error);
            } else {
                result.put(fileName, aclEntries);
            }
        }
        return result;
    }
    

    /**
     * stderr should only echo the markers; any other line, such as an aclget error message, fails
     * the run and names the file whose start marker came last, or null if none has come yet.
     */
    private void parseStdErr(String command, BufferedReader bufReader)
        throws IOException, CollectorException
    {
        String line;
        String fileName = null;
        
        while ((line = bufReader.readLine()) != null) {
            if (line.startsWith(TMP_MAGIC_START)) {
                fileName = line.substring(TMP_MAGIC_START.length()).trim();
                continue;
            }
            if (line.startsWith(TMP_MAGIC_STOP)) {
                continue;
            }
            throw getUnexpectedOutputException(command, "Unexpected line for file: " + fileName + ". Line: " + line);
        }
    }

    
    /**
     * Run the dynamically created temporary script
     * @return - result in form of Hashtable, where "key" is file name (String)
     *           and "value" is its ACL (ArrayList)
     * @throws CollectorException
     */
    private Hashtable runTemporaryScript()
        throws CollectorException 
    {
        BufferedReader stdout;
        // Given an environment array, exec passes the script only LC_ALL=C, so aclget prints its
        // keywords in the C locale that the parsers match.
        String[] envp = {"LC_ALL=C"};
        // The command string is built from the array with a trailing space, and is used for exec,
        // logging and error messages.
        String[] cmdarray = {"/bin/sh", tmpScript.getAbsolutePath()};
        String command = "";
        for (int i = 0; i < cmdarray.length; i++) {
            command = command + cmdarray[i] + " ";
        }
        
        Process p = null;
        try {
            Runtime rt = Runtime.getRuntime();
            log.info("Running command: " + command);
            p = rt.exec(command, envp);

            stdout = new BufferedReader(new InputStreamReader(p.getInputStream()));

            // Stdout is gathered by a thread of its own while stderr is checked here, so that
            // neither pipe can fill up and stop the script; the stdout sections are parsed after.
            final StringBuffer stdoutText = new StringBuffer();
            Thread stdoutReader = new Thread() {
                public void run() {
                    try {
                        String line;
                        while ((line = stdout.readLine()) != null) {
                            stdoutText.append(line).append('\n');
                        }
                    } catch (IOException e) {
                        log.error(e);
                    }
                }
            };
            stdoutReader.setDaemon(true);
            stdoutReader.start();
            // Runs on this thread until stderr closes; if it throws, join is skipped and the
            // finally block destroys the process. join then waits until stdout reaches end of
            // file, so stdoutText is complete before it is parsed.
            parseStdErr(command, new BufferedReader(new InputStreamReader(p.getErrorStream())));
            stdoutReader.join();

            return parseStdIn(command, new BufferedReader(new StringReader(stdoutText.toString())));
            
        } catch (CollectorException ce) {
            log.error(ce);
            throw ce;
        } catch (Exception e) {
            CollectorException newException =
                new CollectorException("HCVHC0012E",
                                        "An error occured attempting to run the {0} command",
                                        new String[] { command },
                                        e);
            log.error(e);
            log.error(newException);
            throw newException;
        } finally {
            // Releases the script's process and its three streams.
            if (p != null) {
                p.destroy();
            }
        }
    }
    
    /**
     * outputTable must already hold its header row, because each ACL row is sized from
     * outputTable.get(0); inputTable's first row is skipped as its header. Each file row becomes
     * one output row per ACL entry, e.g. a permit and a deny entry give two rows. A file with no
     * entries, or one that was not scanned, gets a single row with ACL_EXIST set to 0.
     */
    public void fillData(Vector inputTable, Vector outputTable) throws CollectorException {
     // Run the main script
        createTemporaryScript(inputTable);
        inputSize = inputTable.size();
        Hashtable resultFiles = runTemporaryScript();
        
        // Fill the data
        // And move rows from input table to output table
        Iterator iterator = inputTable.iterator();
        
        // skip first row (header)
        if (iterator.hasNext()) {
            iterator.next();
        }
        
        while (iterator.hasNext()) {
            Object[]  os    = (Object[])iterator.next();
            String    file  = (String)os[INDEX_FILE];
            ArrayList aclEntries = (ArrayList)resultFiles.get(file);
            
            if (aclEntries != null && aclEntries.size() > 0) {
                for (Iterator acliterator = aclEntries.iterator(); acliterator.hasNext();) {
                    ACLEntry aclEntry = (ACLEntry) acliterator.next();
                    
                    Object[] row = new Object[((Object [])outputTable.get(0)).length];
                    // Columns FILE through FILE_EXIST are copied unchanged from the input row.
                    for (int j = 0; j <= INDEX_FILE_EXIST; j++) {
                        row[j] = os[j];
                    }
                    row[INDEX_ACL_EXIST] = new Integer(1);
                    row[INDEX_ACL_RIGHTS] = aclEntry.getRights();
                    row[INDEX_ACL_PERM_TYPE] = aclEntry.getPermissionType();
                    row[INDEX_ACL_ENABLED] = aclEntry.getEnabledAsInteger();
                    
                    
                    String aclGroups = aclEntry.getGroups();
                    String aclUsers = aclEntry.getUserName();
                    String special = aclEntry.getSpecial();
                    
                    // Entries for the special GROUP@ or OWNER@ principals take the file's own
                    // group or owner from the input row; the match is by reference, so the special
                    // value must be the ACLEntry constant itself.
                    if (aclEntry.getSpecial() == ACLEntry.SPECIAL_GROUP) {
                        aclGroups = (String)os[INDEX_GROUP];
                    }
                    if (aclEntry.getSpecial() == ACLEntry.SPECIAL_OWNER) {
                        aclUsers = (String)os[INDEX_OWNER];
                    }
                    
                    row[INDEX_ACL_GROUPS] = aclGroups;
                    row[INDEX_ACL_USER] = aclUsers;
                    row[INDEX_ACL_SPECIAL] = special;
                    row[INDEX_ACL_TYPE] = aclEntry.getFormat();

                    outputTable.add(row);
                }
            } else {
                // no ACL entries -> report the file row with ACL_EXIST set to 0 and empty ACL columns
                Object[] row = new Object[TABLE_SIZE];
                for (int j = 0; j <= INDEX_FILE_EXIST; j++) {
                    row[j] = os[j];
                }
                row[INDEX_ACL_EXIST] = new Integer(0);
                
                outputTable.add(row);
            }
        }
        tmpScript.delete(); 
    }
    
    
    /**
     * Builds the HCVHC0018E exception used whenever the parsers or stream checks reject output,
     * with the command as {0} and the offending text as {1}.
     */
    public static CollectorException getUnexpectedOutputException(String command, String errorstring) {
        return new CollectorException("HCVHC0018E",
                "Unexpected output was returned by the {0}. The unexpected data was {1}",
                new String[] { command, errorstring });
    }    
    /**
     * Builds the HCVHC0014E exception, with the command as {0} and its error text as {1}.
     */
    public static CollectorException getErrorMessageException(String command, String errorstring) {
        return new CollectorException("HCVHC0014E",
                "The {0} executable file returned the following error message: {1}",
                new String[] { command, errorstring });
    }    

    /**
     * Every character of token acts as a delimiter and empty pieces are dropped, e.g. splitting
     * "u:a,,g:b" on "," gives ["u:a", "g:b"].
     */
    static String[] splitString(String str, String token) {
        StringTokenizer tokenizer = new StringTokenizer(str, token);
        ArrayList l = new ArrayList();
        while (tokenizer.hasMoreTokens()) {
            l.add(tokenizer.nextToken());
        }
        String ret[] = new String[l.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (String)l.get(i);
        }
        return ret;
    }
    
}
