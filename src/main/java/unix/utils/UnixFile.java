package unix.utils;

import any.common.Logger;

import com.ibm.jac.LocalizedException;
import com.ibm.jac.utils.JL;
import com.ibm.log.Level;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  This class is a wrapper class for the File class. It can be used to obtain
 *  file attributes. Extra methods supplied in this class only work on
 *  UNIX or Linux based file systems. There is a requirement that the
 *  'ls' command is installed on the machine at /bin/ls.
 *  <br>
 *  This class implements UNIX specific fuctionality for getting file information.
 *  In particular, it can convert a textual rwx file permissions, e.g. drwxr-xr-x,
 *  to an octal value, e.g. 0755.
 *  <p>
 *  Note that File and UnixFile objects are constructed with pathnames.
 *  <p>
 *  For information on octal value of permissions, see "man chmod".
 *  <br> Messages are kept in unix/utils/unixFileMessages.properties.
 **/
public class UnixFile
{
    /**
     *  Unix shell location.
     **/
    private static final String UNIX_SHELL = "/bin/sh";

    /**
     * constant to add before Unix commands to force the language
     **/
    private static final String UNIX_LOCALE = "LANG=C";

	/**
	 * 	Full path to the ls command.
	 **/
	private static final String LS_LOCATION = "/bin/ls";

	/**
	 * 	Flags used in the ls command to get the file attributes.
	 **/
 	private static final String LS_FLAGS = "-ldA";

	/**
	 * 	Flags used in the ls command to get the file attributes.
	 **/
 	private static final String LS_FLAGS_FILES = "-la";

	/**
	 * 	Flag to add for AIX to indicate that it supports ACLs.
	 **/
 	private static final String LS_ACL_AIX_FLAG = "e";

    /**
     *  Unknown file type.
     **/
    public static final String TYPE_UNKNOWN = "unknown";

    /**
     *  Semaphore.
     **/
    public static final String TYPE_SEMAPHORE = "sem";

    /**
     *  Shared memory object.
     **/
    public static final String TYPE_SHARED_MEM = "shm";

    /**
     *  Named pipe (fifo).
     **/
    public static final String TYPE_FIFO = "pipe";

    /**
     *  Character special file.
     **/
    public static final String TYPE_CHAR = "char";

    /**
     *  Directory
     **/
    public static final String TYPE_DIRECTORY = "dir";

    /**
     *  Block special file.
     **/
    public static final String TYPE_BLOCK = "block";

    /**
     *  Regular file.
     **/
    public static final String TYPE_FILE = "file";

    /**
     *  Remote directory.
     **/
    public static final String TYPE_HP_NET = "hp/net";

    /**
     *  Symbolic link.
     **/
    public static final String TYPE_SYMLINK = "symlink";

    /**
     *  Socket.
     **/
    public static final String TYPE_SOCKET = "socket";

    /**
     *  Door.
     **/
    public static final String TYPE_DOOR = "door";

    /**
     *  Constant for Filename in the getAttributes file attributes array.
     **/
    public static final int FILENAME = 0;

    /**
     *  Constant for Permissions (text) in the getAttributes file attributes array.
     **/
    public static final int PERMISSIONS_TEXT = 1;

    /**
     *  Constant for Permissions (octal) in the getAttributes file attributes array.
     **/
    public static final int PERMISSIONS_OCTAL = 2;

    /**
     *  Constant for Owner in the getAttributes file attributes array.
     **/
    public static final int OWNER = 3;

    /**
     *  Constant for Group in the getAttributes file attributes array.
     **/
    public static final int GROUP = 4;

    /**
     *  Constant for Size in the getAttributes file attributes array.
     **/
    public static final int SIZE = 5;

    /**
     * Constant for whether a file is stored locally.
     **/
    private static final short LOCAL = 1;

    /**
     * Constant for whether a file is stored remotely, such as on a remote server.
     **/
    private static final short REMOTE = 2;

    private File file;

    private long mod_time=-1;
    private String text_perms = null;
    private String owner = null;
    private String group = null;
    private long size = -1;
    private int hardlinks = -1;
    private String filetype = null;
	private String pathname = null;

    /**
     * Cached mount points of the remote file systems
     **/
    private static Vector allRemoteFileSystems = null;

	private static long last_time_fs_checked = 0;

    /*
     *  30 minutes.
     */
	private static final long FS_CHECK_INTERVAL = 30 * 60 * 1000;

    /**
     *  Keep track of whether we had scanned this directory or not
     **/
	private static Hashtable scannedDirectories = new Hashtable();

	// the operating system name
	private static final String os_name =
		System.getProperty("os.name").toLowerCase();

    /**
     *  Logger for this class.
     **/
    private static Logger log = Logger.getInstance();



    /**
	 *  Construct a UnixFile object by a pathname to a file or directory.
	 *  For all methods involving the ls command, constructing a UnixFile
	 *  locks in the file attributes given in the 'ls' call made in this
	 *  constructor. Therefore, if the contents of a folder is changes this
	 *  object must be recreated or the information will be out of date. If
	 *  file attributes are changed, e.g. modified time or permissions, calling
	 *  the respective method will explicitly up date the file's attributes.
	 *	<p>
	 **/
	public UnixFile(String pathname)
	{
		// Attributes are read once here when the file exists. Later getters refresh only when
		// mtime changes.
		this.pathname = pathname;
        this.file = new File(pathname);

		if(this.file.exists())
			getAttributes();

        return;
    }



    /**
	 *  Check to see if a file or a directory exists.
	 *  This is equivalent to 'new File(&lt;pathname&gt;).exists()'.
	 **/
    public boolean exists()
    {
        return file.exists();
    }



    /**
	 *  Return the File object this UnixFile wraps.
	 **/
	public File getFile()
    {
        return file;
    }



    /**
	 *  Return a file/directory's owner.
	 **/
	public String owner()
    {
        this.refresh();
		return owner;
    }



    /**
	 *  Return the group name in which the file/directory is owned.
	 **/
    public String group()
    {
        this.refresh();
		return group;
    }



    /**
	 *  Return the size of file/directory in bytes.
	 *  The underlying filesystem dictates the how
	 *  the size of a directory is calculated. For
	 *  certain filesystems (AIX), the size is
	 *  zero; for others (Solaris, Linux) it is the
	 *  number of bytes the directory entries take.
	 **/
	public long size()
	{
		this.refresh();
		return size;
	}
	


    /**
	 *  Return the number of hard links to the file/directory.
	 **/
	public int hardlinks()
    {
        this.refresh();
		return hardlinks;
    }


	/**
	 *  Same as the java.io.File length method.
	 *
	 *  @return The size in bytes of this file.
	 *
	 *	@throws LocalizedException A SecurityManager denied read access to the file.
	 **/
	public long length() throws LocalizedException
	{
		try
		{
			return file.length();
		}
		catch (SecurityException se)
		{
			throw new LocalizedException("HCVUU0000E","unix.utils.unixFileMessages",
											"A SecurityManager has denied read access to the file {0}."
											,new Object[]{this.file.getAbsolutePath()});
		}
	}



	/**
	 *  Same as the java.io.File lastModified() method.
     *  
	 *  @return 	A long value representing the time the file was last modified, measured in milliseconds
	 *  			since the epoch (00:00:00 GMT, January 1, 1970), or 0L if the file does not exist or if
	 *  			an I/O error occurs.
	 *
	 *	@throws LocalizedException A SecurityManager denied read access to the file.
	 **/
	public long lastModified() throws LocalizedException
	{
		try
		{
			return file.lastModified();
		}
		catch (SecurityException se)
		{
			throw new LocalizedException("HCVUU0000E","unix.utils.unixFileMessages",
											"A SecurityManager has denied read access to the file {0}."
											,new Object[]{this.file.getAbsolutePath()});
		}
	}



    /**
	 *  Return the file/directory's permissions.
	 *  The permission string is formatted as seen
	 *  from running the "ls -l" command. For
	 *  example:
	 *	<pre>
	 *  	"-rw-r--r-- "
	 *	</pre>
	 *  The string can be broken out as:
	 *  <ul>
	 *     <li>Byte 0 is the file type:
	 *		<ul>
	 *     		<li>"-" - regular file (UnixFile.TYPE_FILE)
	 *			<li>"d" or "/" - directory (UnixFile.TYPE_DIRECTORY)
	 *     		<li>"l" or "@" - symbolic link (UnixFile.TYPE_SYMLINK)
	 *			<li>"p" or "|" - name pipe (FIFO) (UnixFile.TYPE_FIFO)
	 *			<li>"s" - semaphore (UnixFile.TYPE_SEMAPHORE)
	 *     		<li>"n" - remote directory/HP-UX (UnixFile.TYPE_HP_NET)
	 *			<li>"=" - socket (UnixFile.TYPE_SOCKET)
	 *			<li>"m" - shared memory object (UnixFile.TYPE_SHARED_MEM)
	 *			<li>"b" - block special file (UnixFile.TYPE_BLOCK)
	 *			<li>"D" or "&gt;" - door (UnixFile.TYPE_DOOR)
	 *			<li>"c" - character special file (UnixFile.TYPE_CHAR)
     *     </ul>
     *  <li>Bytes 1, 4, 7 - the read privileges:
     *  	<ul>
     *			<li>"r" - read.
     *			<li>"-" - no right to read.
     *		</ul>
	 *   <li>Bytes 2, 5, 8 - the write privileges:
	 *   	<ul>
	 *			<li>"w" - write.
     *			<li>"-" - no right to write.
	 *		</ul>
	 *   <li>Bytes 3, 6, 9 - the execute privileges:
	 *   	<ul>
     *			<li>"x" - execute
     *			<li>"t" - sticky bit option
     *			<li>"s" - setuid flag
     *			<li>"S" - setuid flag when executing permission is not set
     *			<li>"T" - sticky bit option when executing permission is not set
     *			<li>"-" - no permit to execute
     *		</ul>
     *</ul>
	 **/
 	public String permissions()
	{
		this.getAttributes();
		return text_perms;
	}



	/**
	 *  Return the file/directory's permission in octal.
	 *
	 *  @see #getOctalPerms
	 **/
	public String permissionsOctal() throws Exception
	{
		this.getAttributes();
		return getOctalPerms(text_perms);
	}



	/**
	 *  This method returns the file/directory type.
	 *  See UnixFile.TYPE_* fields for the possible types.
	 **/
	public String filetype()
	{
		this.refresh();
		this.getFileType();
		return filetype;
	}



	/**
	 *  Refresh the all of the file's attributes.
	 **/
	private void refresh()
	{
		try
		{
			// Attributes are reloaded only when the modification time differs from the one cached
			// by the last getAttributes. A change that leaves mtime unchanged, such as chown or
			// chmod, is not picked up here, so permissions() calls getAttributes directly.
			if(this.file.lastModified() != mod_time)
				getAttributes();
		}
		catch(Exception e)
		{
			//if a process fails we better just handle that gracefully
		}
		return;
	}



	/**
	 *  Quote a path so /bin/sh passes it to the command as a single word
	 *  without expanding anything in it.
	 **/
	private static String shellQuote(String path)
	{
		// Wraps the path in single quotes and turns each embedded quote into '\'' (close, escaped
		// quote, reopen), so "a'b" becomes 'a'\''b'. Both the single-file and the batched ls
		// commands build their text through this, because they run under "sh -c".
		return "'" + path.replace("'", "'\\''") + "'";
	}



	/**
	 *  Get the all the file attributes from
	 *	the ls command.
	 **/
	private void getAttributes()
	{
		Process process = null;
		BufferedReader reader = null;
		StringTokenizer mytokens;
        String theLine = new String();
		// mod_time keeps its old value if anything below throws. refresh will then retry on the
		// next call instead of treating the stale data as current.
		long this_mod_time = mod_time;

		try
		{

			if(file.exists()){
				String ls_flags = (UnixFile.LS_FLAGS + (isAIX() ? LS_ACL_AIX_FLAG : ""));
				String cmd[] = new String[3];
			    cmd[0] = UnixFile.UNIX_SHELL;
				cmd[1] = "-c";
				cmd[2] = UnixFile.UNIX_LOCALE + " " + LS_LOCATION + " " + ls_flags + " " + shellQuote(file.getAbsolutePath());
				process = Runtime.getRuntime().exec(cmd, null);
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

	            if((theLine = reader.readLine()) != null)
				{
					mytokens = new StringTokenizer(theLine);
					// Five tokens are consumed below, but only four are required. A line with
					// exactly four tokens fails on the fifth nextToken, and the catch below
					// swallows that.
					if(mytokens.countTokens() < 4)
						throw new LocalizedException("HCVHC0006E","com.ibm.jac.msg.CollectorMessages","An error occurred running the {0} command.", new Object[]{LS_LOCATION});
					text_perms = mytokens.nextToken();
					hardlinks = Integer.parseInt(mytokens.nextToken());
					owner = mytokens.nextToken();
					group = mytokens.nextToken();
					theLine = mytokens.nextToken();
					// A size token ending in ',' is a device major number, so size becomes -1. An
					// unsplit form such as "65,4" reaches Long.parseLong, fails, and is swallowed
					// by the catch.
					if(!theLine.endsWith(","))
	                	size = Long.parseLong(theLine);
					else
						size = -1;
				}

				process.waitFor();
			} else {
				text_perms = null;
				owner = null;
				group = null;
				hardlinks = -1;
				filetype = null;
				size = -1;
			}

			//at this point, no exceptions have been thrown; set new value for mod_time
			this_mod_time = file.lastModified();
		}
		catch(Exception e){}
		finally
		{

		  try
		  {
			 if(reader != null)
				reader.close();

			 if(process != null)
				process.destroy();
		  }
		  catch(Exception e){}
	    }

		mod_time = this_mod_time;

		return;
	}


	/**
	 *	Translates rwx permission strings from
	 *	'ls' command listing to octal value of
	 *	permissions.
	 *	<ul>
	 *		The octal permission value is in the form
	 *			<p><pre><code>SUGO</pre></code><p>
	 *		where:
	 *		<li> S - setuid(4), setgid(2), sticky bit(1)
	 *		<li> U - user permissions
	 *		<li> G - group permissions
	 *		<li> O - others permissions
	 *		<ul>
	 *			<li>setuid flag
	 *				<ul>
	 *					<li>"s" in the Owner to execute position
	 *					<li>add 4 to the numeric octal representation of the special bit
	 *					<li>"S" when owner doesn't have execute permission
	 *				</ul>
	 *			<li>setgid flag
	 *				<ul>
	 *					<li>"s" in the group to execute position
	 *					<li>add 2 to the numeric octal representation of the special bit
	 *					<li>"l" in the group position of the file attribute permissions string
	 *					<li>"S" when group's execute permission is not set
	 *				</ul>
	 *			<li>sticky bit
	 *				<ul>
	 *					<li>"t" added to the execute position in the Others position
	 *					<li>add 1 to the numeric octal representation of the special bit
	 *					<li>"T" when other users are not permitted to execute the file
	 *				</ul>
	 *		</ul>
	 *	</ul>
	 *
	 *  @see unix.utils.UnixFile#permissionsOctal
	 **/
	public static String getOctalPerms(String perms) throws LocalizedException
	{
		int priv_flags = 0;
		int user_perms = 0;
		int group_perms = 0;
		int others_perms = 0;
		String octal_perms = null;
		char temp;

		if(perms == null) {
			return octal_perms;
		}

		perms = perms.trim();

		// Only the first ten characters are read, so a trailing space or an ACL marker in position
		// 10 is allowed. An example: "-rwsr-xr-t " gives the special digit 4+1=5 and user 7, group
		// 5, others 5, producing "5755".
		if(perms.length() < 10)
			throw new LocalizedException("HCVUU0001E","unix.utils.unixFileMessages",
											"The permission string specified, [{0}], is not the correct length."
				,new Object[]{perms});

		// user

		temp = perms.charAt(1);
		if(temp == 'r') // read (4)
		{
			user_perms = user_perms + 4;
		}
		else if(temp != '-')
			throw new LocalizedException("HCVUU0003E","unix.utils.unixFileMessages",
											"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}]."
											,new Object[]{"owner","read",temp+""});

		temp = perms.charAt(2);
		if(temp == 'w') // write (2)
		{
			user_perms = user_perms + 2;
		}
		else if(temp != '-')
			throw new LocalizedException("HCVUU0003E","unix.utils.unixFileMessages",
											"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}]."
											,new Object[]{"owner","write",temp+""});

		temp = perms.charAt(3);
		switch(temp)
		{
			case 'x': // execute (1)
				user_perms = user_perms + 1;
				break;
			case '-': // executable not allowed
				break;
			// Lowercase 's' means setuid plus owner execute, so both the special digit and the
			// user digit are raised. Uppercase 'S' adds only to the special digit.
			case 's': // setuid
				priv_flags = priv_flags + 4;
				user_perms = user_perms + 1; // sets execute bit
				break;
			case 'S': // setuid when u has executable not allowed
				priv_flags = priv_flags + 4;
				break;
			default:
				{
					throw new LocalizedException("HCVUU0003E","unix.utils.unixFileMessages",
											"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}]."
											,new Object[]{"owner","execute",temp+""});
				}
		}


		// group

		temp = perms.charAt(4);
		if(temp == 'r') // read (4)
		{
			group_perms = group_perms + 4;
		}
		else if(temp != '-')
			throw new LocalizedException("HCVUU0003E","unix.utils.unixFileMessages",
											"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}]."
											,new Object[]{"group","read",temp+""});

		temp = perms.charAt(5);
		if(temp == 'w') // write (2)
		{
			group_perms = group_perms + 2;
		}
		else if(temp != '-')
			throw new LocalizedException("HCVUU0003E","unix.utils.unixFileMessages",
											"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}]."
											,new Object[]{"group","write",temp+""});

		temp = perms.charAt(6);
		switch(temp)
		{
			case 'x': // execute (1)
				group_perms = group_perms + 1;
				break;
			case '-': // executable not allowed
				break;
			case 's': // setgid
				priv_flags = priv_flags + 2;
				group_perms = group_perms + 1; // sets execute bit
				break;
			case 'S': // setgid when g has executable not allowed
				priv_flags = priv_flags + 2;
				break;
			// 'l' is the mandatory-locking mark. It is counted as setgid without group execute,
			// the same as 'S'.
			case 'l': // setgid flag on for non-executable file
				priv_flags = priv_flags + 2;
				break;
			default:
				{
					throw new LocalizedException("HCVUU0003E","unix.utils.unixFileMessages",
											"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}]."
											,new Object[]{"group","execute",temp+""});
				}
		}

		// others

		temp = perms.charAt(7);
		if(temp == 'r') // read (4)
		{
			others_perms = others_perms + 4;
		}
		else if(temp != '-')
			throw new LocalizedException("HCVUU0003E","unix.utils.unixFileMessages",
											"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}]."
											,new Object[]{"other","read",temp+""});

		temp = perms.charAt(8);
		if(temp == 'w') // write (2)
		{
			others_perms = others_perms + 2;
		}
		else if(temp != '-')
			throw new LocalizedException("HCVUU0003E","unix.utils.unixFileMessages",
											"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}]."
											,new Object[]{"other","write",temp+""});

		temp = perms.charAt(9);
		switch(temp)
		{
			case 'x': // execute (1)
				others_perms = others_perms + 1;
				break;
			case '-': // executable not allowed
				break;
			case 't': // sticky
				priv_flags = priv_flags + 1;
				others_perms = others_perms + 1; // sets execute bit
				break;
			case 'T': // set sticky when others have executable not allowed
				priv_flags = priv_flags + 1;
				break;
			default:
				{
					throw new LocalizedException("HCVUU0003E","unix.utils.unixFileMessages",
											"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}]."
											,new Object[]{"other","execute",temp+""});
				}
		}
		// The digits are concatenated without a leading zero, so "-rw-r--r--" gives "0644" and the
		// string is always four characters.
		octal_perms = String.valueOf(priv_flags)+
			String.valueOf(user_perms)+
			String.valueOf(group_perms)+
			String.valueOf(others_perms);

		return octal_perms;
	}



	/**
	 *  Check if a file matches user-supplied file attrbutes.
	 *
	 *  @param	attrs
	 *  @param	permsFilter —Users can specify permissions in three different ways as follows:
	 *			     <pre>
	 *				<ul>
	 *				<li>No permission criteria is supplied. Pass null as the value of permsFilter.
	 *				Undefined permission positions should be replaced with a '?' character. 
	 *				<li>Supply permissions to be included in the report by using a union filter.
	 *				Pass a comma delimited string as the value of permsFilter.
	 *				<li>Supply permissions to be excluded from the report by using an intersection filter.
	 *				Any '!' characters need to be placed at the beginning of the string passed in the permsFilter parameter.
	 *				Pass a comma delimited string as the value of permsFilter.
	 *				</ul>
	 * 	@param	ownerFilter —This can be null, which indicates no owner criteria, to differentiate files by file owner.
	 *          Otherwise, a single owner or a comma delimited string list of users.
     *
     * 	@param groupFilter —This can be null, which indicates no group criteria. Otherwise, supply a an individual group
     *          or a comma delimited string list to differentiate files by specific groups. (see details in OS doc on understanding groups and ownership)
	 *
	 **/
	private static boolean fileAttributeMatch(Object attrs[],
							String permsFilter, String ownerFilter, String groupFilter)throws LocalizedException{
		boolean anyMatched = false;
		String mask;

		// anyMatched is always false at this point. The permission, owner and group filters are
		// tried in turn, and the first one that matches short-circuits the rest, so the filters
		// combine as OR.
		if(anyMatched == false && permsFilter != null){

			Vector maskVector = new Vector();
			StringTokenizer stkns = new StringTokenizer(permsFilter, ",", false);
			boolean notClauseExists = false;
			// collect all the masks into a vector
			while(stkns.hasMoreTokens()){
				String tmpstr = stkns.nextToken().trim();
				if(tmpstr.startsWith("!")){
					mask = tmpstr.substring(1);
					notClauseExists = true;
				}else{
					mask = tmpstr;
				}
				// Masks must be eleven characters, the padded form. A ten-character "drwxr-xr-x"
				// is rejected, and "drwxr-xr-x?" is the accepted equivalent.
				if(mask.length() != 11)
					throw new LocalizedException("HCVUU0001E","unix.utils.unixFileMessages",
											"The permission string specified, [{0}], is not the correct length."
											,new Object[]{tmpstr});
				char ch = mask.charAt(0);
				String str = new String("-d/l@cbmsp|=nD>?");
				if(str.indexOf(ch)==-1)
					throw new LocalizedException("HCVUU0002E","unix.utils.unixFileMessages",
											"The value specified in the permission string for the file type, [{0}], is not valid."
											,new Object[]{ch+""});

				// user

				char temp = mask.charAt(1); // read
				if(temp != '-' && temp != 'r' && temp != '?')
					throw new LocalizedException("HCVUU0003E","unix.utils.unixFileMessages",
											"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}]."
											,new Object[]{"owner","read",temp+""});

				temp = mask.charAt(2); // write
				if(temp != '-' && temp != 'w' && temp != '?')
					throw new LocalizedException("HCVUU0003E","unix.utils.unixFileMessages",
											"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}]."
											,new Object[]{"owner","write",temp+""});

				temp = mask.charAt(3); // execute
				if(temp != '-' && temp != 'x' && temp != 's' && temp != 'S' && temp != '?')
					throw new LocalizedException("HCVUU0003E","unix.utils.unixFileMessages",
											"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}]."
											,new Object[]{"owner","execute",temp+""});


				// group
				temp = mask.charAt(4); // read
				if(temp != '-' && temp != 'r' && temp != '?')
					throw new LocalizedException("HCVUU0003E","unix.utils.unixFileMessages",
											"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}]."
											,new Object[]{"group","read",temp+""});

				temp = mask.charAt(5); // write
				if(temp != '-' && temp != 'w' && temp != '?')
					throw new LocalizedException("HCVUU0003E","unix.utils.unixFileMessages",
											"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}]."
											,new Object[]{"group","write",temp+""});

				temp = mask.charAt(6); // execute
				if(temp != '-' && temp != 'x' && temp != 's' && temp != 'S' && temp != '?' && temp != 'l')
					throw new LocalizedException("HCVUU0003E","unix.utils.unixFileMessages",
											"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}]."
											,new Object[]{"group","execute",temp+""});

				// others

				temp = mask.charAt(7); // read
				if(temp != '-' && temp != 'r' && temp != '?')
					throw new LocalizedException("HCVUU0003E","unix.utils.unixFileMessages",
											"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}]."
											,new Object[]{"other","read",temp+""});

				temp = mask.charAt(8); // write
				if(temp != '-' && temp != 'w' && temp != '?')
					throw new LocalizedException("HCVUU0003E","unix.utils.unixFileMessages",
											"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}]."
											,new Object[]{"other","write",temp+""});

				temp = mask.charAt(9); // execute
				if(temp != '-' && temp != 'x' && temp != 't' && temp != 'T'&& temp != '?')
					throw new LocalizedException("HCVUU0003E","unix.utils.unixFileMessages",
											"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}]."
											,new Object[]{"other","execute",temp+""});
				// tmpstr is stored, not mask, so any leading "!" is kept. The matching loop below
				// uses that "!" to tell negated masks apart.
				maskVector.add(tmpstr);
			}

			boolean matched = false;
			// iterate through the masks and compare with permissions
			int cnt = 0;
			while(cnt < maskVector.size()){
				String maskstr = (String)maskVector.elementAt(cnt);
				if(maskstr.startsWith("!")){
					maskstr = maskstr.substring(1);
				}else{
					// If any mask is negated, every positive mask is ignored. The result is
					// "matches none of the negated masks", for example "!-rwxrwxrwx?,drwxr-xr-x?"
					// behaves like "!-rwxrwxrwx?" alone.
					if(notClauseExists){
						cnt++;
						continue;
					}
				}
				int index = 0;
				while(index < maskstr.length()){
					// The index runs over the mask's eleven characters. attrs[PERMISSIONS_TEXT]
					// must therefore be at least eleven long, which the padding done by the
					// callers ensures.
					char ch = ((String)attrs[PERMISSIONS_TEXT]).charAt(index);
					if(ch != maskstr.charAt(index) && maskstr.charAt(index) != '?')
						break;
					++index;
				}
				if(index == maskstr.length()) {
					matched = true;
					break;
				}
				++cnt;
			}

			if(notClauseExists){
				matched = (matched) ? false : true;
			}
			anyMatched |= matched;
		}

		if(anyMatched == false && ownerFilter != null){
			Vector ownerVector = new Vector();
			StringTokenizer stkns = new StringTokenizer(ownerFilter, ",", false);
			boolean notClauseExists = false;
			// collect all the masks into a vector
			while(stkns.hasMoreTokens()){
				String tmpstr = stkns.nextToken().trim();
				// Only one "!" entry is needed to switch the owner filter into exclusion mode, in
				// the same way as the permission filter.
				if(!notClauseExists && tmpstr.startsWith("!")){
					notClauseExists = true;
				}
				ownerVector.add(tmpstr);
			}

			boolean matched = false;
			// iterate through the masks and compare with the owner
			int cnt = 0;
			while(cnt < ownerVector.size()){
				String maskstr = (String)ownerVector.elementAt(cnt);
				if(maskstr.startsWith("!")){
					maskstr = maskstr.substring(1);
				}else{
					if(notClauseExists){
						cnt++;
						continue;
					}
				}
				// Owner names are compared exactly, with the "!" removed and no case folding.
				if(attrs[OWNER].equals(maskstr)) {
					matched = true;
					break;
				}
				++cnt;
			}
			if(notClauseExists){
				matched = (matched) ? false : true;
			}
			anyMatched |= matched;
		}

		if(anyMatched == false && groupFilter != null){
			Vector groupVector = new Vector();
			StringTokenizer stkns = new StringTokenizer(groupFilter, ",", false);
			boolean notClauseExists = false;
			// collect all the masks into a vector
			while(stkns.hasMoreTokens()){
				String tmpstr = stkns.nextToken().trim();
				if(!notClauseExists && tmpstr.startsWith("!")){
					notClauseExists = true;
				}
				groupVector.add(tmpstr);
			}

			boolean matched = false;
			// iterate through the masks and compare with the group
			int cnt = 0;
			while(cnt < groupVector.size()){
				String maskstr = (String)groupVector.elementAt(cnt);
				if(maskstr.startsWith("!")){
					maskstr = maskstr.substring(1);
				}else{
					if(notClauseExists){
						cnt++;
						continue;
					}
				}
				if(attrs[GROUP].equals(maskstr)) {
					matched = true;
					break;
				}
				++cnt;
			}
			if(notClauseExists){
				matched = (matched) ? false : true;
			}
			anyMatched |= matched;
		}

		if(anyMatched) return true;

		return false;
	}




    /* @param user supplied file or directory
	 *
	 *  @return the file attributes in an object array
	 *	<ul>
	 *  	<li>Pathname to the file/directory
	 * 		<li>File/directory permissions (text)
	 * 		<li>File/directory permissions (octal)
	 * 		<li>File/directory owner name
	 * 		<li>File/directory group name
	 *	</ul>
	 *
 	 *	@throws Exception
	 *
	 **/
	public static Object[] getAttributes(File file) throws Exception{
		return getAttributesInternal(file, null, null, null, false, true, true);
	}




    /* @param user supplied file or directory
	 *
	 *  @return the file attributes in an object array
	 *	<ul>
	 *  	<li>Pathname to the file/directory
	 * 		<li>File/directory permissions (text)
	 * 		<li>File/directory permissions (octal)
	 * 		<li>File/directory owner name
	 * 		<li>File/directory group name
	 *	</ul>
	 *
	 *  @param	permsFilter —Users can specify permissions in three different ways as follows:
	 *			     <pre>
	 *				<ul>
	 *				<li>No permission criteria is supplied. Pass null as the value of permsFilter.
	 *				Undefined permission positions should be replaced with a '?' character. 
	 *				<li>Supply permissions to be included in the report by using a union filter.
	 *				Pass a comma delimited string as the value of permsFilter.
	 *				<li>Supply permissions to be excluded from the report by using an intersection filter.
	 *				Any '!' characters need to be placed at the beginning of the string passed in the permsFilter parameter.
	 *				Pass a comma delimited string as the value of permsFilter.
	 *				</ul>
	 * 	@param	ownerFilter —This can be null, which indicates no owner criteria, to differentiate files by file owner.
	 *          Otherwise, a single owner or a comma delimited string list of users.
     *
     * 	@param groupFilter —This can be null, which indicates no group criteria. Otherwise, supply a an individual group
     *          or a comma delimited string list to differentiate files by specific groups. (see details in OS doc on understanding groups and ownership)
	 *
 	 *	@throws Exception
	 *
	 **/

	public static Object[] getAttributes(File file, String permsFilter, String ownerFilter,
									String groupFilter, boolean localFileSystem, boolean remoteFileSystem) throws Exception{
		return getAttributesInternal(file, permsFilter, ownerFilter, groupFilter, false, localFileSystem, remoteFileSystem);
	}




	/**
	 *  Returns the attributes of the user supplied file in the object array
	 *	<ul>
	 *  	<li>Pathname to the file/directory
	 * 		<li>File/directory permissions (text)
	 * 		<li>File/directory permissions (octal)
	 * 		<li>File/directory owner name
	 * 		<li>File/directory group name
	 *		<li>File/directory size (size reported depends on Unix filesystem)
	 *	</ul>
	 *
	 *	@param user supplied file or directory
	 * 	@param pFil —Users can specify permissions in three different ways as follows:
	 *			     <pre>
	 *				<ul>
	 *				<li>No permission criteria is supplied. Pass null as the value of pFil.
	 *				Undefined permission positions should be replaced with a '?' character. 
	 *				<li>Supply permissions to be included in the report by using a union filter.
	 *				Pass a comma delimited string as the value of pFil.
	 *				<li>Supply permissions to be excluded from the report by using an intersection filter.
	 *				Any '!' characters need to be placed at the beginning of the string passed in the pFil parameter.
	 *				Pass a comma delimited string as the value of pFil.
	 *				</ul>
	 * 	@param	oFil —This can be null, which indicates no owner criteria, to differentiate files by file owner.
	 *          Otherwise, a single owner or a comma delimited string list of users.
     *
     * 	@param gFil —This can be null, which indicates no group criteria. Otherwise, supply a an individual group
     *          or a comma delimited string list, to differentiate files by specific groups. (see details in OS doc on understanding groups and ownership)
	 *
	 *	@param localFileSystem A boolean value indicating whether local file systems should be returned
	 *
	 *	@param remoteFileSystem A boolean value indicating whether remote file systems should be returned
	 *
 	 *	@throws Exception
	 *
	 **/
	public static Object[] getAttributesWithSize(File file, String pFil, String oFil, String gFil, boolean localFileSystem, boolean remoteFileSystem) throws Exception{
		return getAttributesInternal(file.toString(), pFil, oFil, gFil, true, localFileSystem, remoteFileSystem);
	}



	/**
	 *  Returns the attributes of the user supplied file in the object array
	 *	<ul>
	 *  	<li>Pathname to the file/directory
	 * 		<li>File/directory permissions (text)
	 * 		<li>File/directory permissions (octal)
	 * 		<li>File/directory owner name
	 * 		<li>File/directory group name
	 *		<li>File/directory size (size reported depends on Unix filesystem)
	 *	</ul>
	 *
	 *	@param user supplied file or directory
	 * 	@param pFil —Users can specify permissions in three different ways as follows:
	 *			     <pre>
	 *				<ul>
	 *				<li>No permission criteria is supplied. Pass null as the value of pFil.
	 *				Undefined permission positions should be replaced with a '?' character. 
	 *				<li>Supply permissions to be included in the report by using a union filter.
	 *				Pass a comma delimited string as the value of pFil.
	 *				<li>Supply permissions to be excluded from the report by using an intersection filter.
	 *				Any '!' characters need to be placed at the beginning of the string passed in the pFil parameter.
	 *				Pass a comma delimited string as the value of pFil.
	 *				</ul>
	 * 	@param	oFil —This can be null, which indicates no owner criteria, to differentiate files by file owner.
	 *          Otherwise, a single owner or a comma delimited string list of users.
     *
     * 	@param gFil —This can be null, which indicates no group criteria. Otherwise, supply a an individual group
     *          or a comma delimited string list, to differentiate files by specific groups. (see details in OS doc on understanding groups and ownership)
	 *
	 *	@param localFileSystem A boolean value indicating whether local file systems should be returned
	 *
	 *	@param remoteFileSystem A boolean value indicating whether remote file systems should be returned
	 *
 	 *	@throws Exception
	 *
	 **/
	public static Object[] getAttributesWithSize(String filename, String pFil, String oFil, String gFil, boolean localFileSystem, boolean remoteFileSystem) throws Exception{
		return getAttributesInternal(filename, pFil, oFil, gFil, true, localFileSystem, remoteFileSystem);
	}



	private static Object[] getAttributesInternal(File file, String permsFilter, String ownerFilter,
									String groupFilter, boolean bIncludeSize, boolean localFileSystem, boolean remoteFileSystem) throws Exception{

		return getAttributesInternal(file.toString(), permsFilter, ownerFilter,
										groupFilter, bIncludeSize, localFileSystem, remoteFileSystem);
	}



	private static Object[] getAttributesInternal(String filename, String permsFilter, String ownerFilter,
									String groupFilter, boolean bIncludeSize, boolean localFileSystem, boolean remoteFileSystem) throws Exception{
		Process process = null;
		BufferedReader reader = null;
	    String theLine = null;
	    String token = null;
		StringTokenizer mytokens;
		Object[] file_attributes=null;

		try
		{
			// Null or empty filenames give null, the same result as a missing file or one that was
			// filtered out.
			if( (filename == null) || filename.equals("")) return null;

			String[] mountedFiles = null;

			// Verify file is or is not from remote file systems
			if( localFileSystem == false || remoteFileSystem == false )
			{
				// mountedFiles has just been set to null, so this always fetches the cached mount
				// list.
				if( mountedFiles == null )
				{
					mountedFiles = getMountedRemoteFileSystems();
				}
				if( shouldIgnoreFile(filename, mountedFiles, localFileSystem, remoteFileSystem) )
					return null;
			}
			File file = new File(filename);
			if( file != null && file.exists())
			{

				String ls_flags = (UnixFile.LS_FLAGS + (isAIX() ? LS_ACL_AIX_FLAG : ""));

				String cmd[] = new String[3];
			    cmd[0] = UnixFile.UNIX_SHELL;
				cmd[1] = "-c";
				cmd[2] = UnixFile.UNIX_LOCALE + " " + LS_LOCATION + " " + ls_flags + " " + shellQuote(file.getAbsolutePath());
				
				for(int k=0; k < cmd.length; k++){
					log.info("Calling " + cmd[k] + " in GAI");
				}
				log.info("filters to apply: p '"+permsFilter+"', o '"+ownerFilter+"', g '"+groupFilter+"', size '"+bIncludeSize+"', local '"+localFileSystem+"', remote '"+remoteFileSystem);
				process = Runtime.getRuntime().exec(cmd, null);
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

//file attributes:
//file/directory type-(rwx)-num_hardlinks-OWNER-GROUP-size-date-time-filename
//"-rwxr-xr-x 1      root   sys         57072 Apr 16 13:16:02 2002 /file/attributes/only/singleum "
				if( (theLine = reader.readLine()) != null)
				{
					log.debug("line read: '"+theLine+"'");

					if(bIncludeSize){
						file_attributes = new Object[SIZE + 1];
					}else{
						file_attributes = new Object[SIZE];
					}

					try{
						mytokens = new StringTokenizer(theLine);

						file_attributes[FILENAME] = file.getAbsolutePath();
						token = mytokens.nextToken();
						log.debug("rights: '"+token+"'");
						// The same eleven-character padding as in runAndParse, so getOctalPerms
						// and the filter masks see one fixed length.
						file_attributes[PERMISSIONS_TEXT] = (token.length() == 10) ? token+" " : token;
						file_attributes[PERMISSIONS_OCTAL] = getOctalPerms((String)file_attributes[PERMISSIONS_TEXT]);
						token = mytokens.nextToken();
						log.debug("hardlinks (skipped): '"+token+"'");
						token = mytokens.nextToken();
						file_attributes[OWNER] = token;
						log.debug("owner: '"+token+"'");
						token = mytokens.nextToken();
						file_attributes[GROUP] = token;
						log.debug("group: '"+token+"'");

						if(bIncludeSize){

							token = mytokens.nextToken();
							log.debug("size: '"+token+"'");

							if(token.indexOf(",") >= 0){ // handle device files
	//														Major device number (in hex)	"Minor device number (in hex)
	//														crw-rw-rw-   1 root   sys    65,   4 Jul 18 13:29:12 2000 /dev/xi3000
	//														If such a file is encountered set the size as null.
								if(token.endsWith(",")){
									token = mytokens.nextToken();
									log.debug("minor dev no (skip): '"+token+"'");
								}
								// For device files, SIZE is null rather than a number. Callers
								// that read SIZE must allow for null.
								file_attributes[SIZE] = null;
							}else{
								file_attributes[SIZE] = new Long(token);
							}
						}
					} catch (NoSuchElementException e) {
						log.error(e + " on line " + theLine + "\n");
						StringBuffer cmdString = new StringBuffer();
						for (int i = 0; i < cmd.length; i++) {
							cmdString.append(cmd[i]).append(" ");
						}
						logMessage("HCVHC0018E", "com.ibm.jac.msg.CollectorMessages","Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
							new Object[]{cmdString.toString(), theLine});
					}
				}

				// waitFor runs after only the first output line has been read. ls is given a
				// single operand with -d, so only one line is expected.
				int rval = process.waitFor();
				if (rval != 0) {
					logMessage("HCVUU0005W","unix.utils.unixFileMessages","Unable to run the {0} command.", new Object[]{LS_LOCATION});
				}
			}
			else
			{
				return null;
			}


			// With no filters at all, the array is returned without matching. This includes a null
			// array when ls printed nothing.
			if(permsFilter == null && ownerFilter == null && groupFilter == null)
				return file_attributes;
			if(fileAttributeMatch(file_attributes, permsFilter, ownerFilter, groupFilter))
				return file_attributes;
		}
		finally
		{
		  if(reader != null) reader.close();
		  if(process != null) process.destroy();
	    }

	    return null;
	}


    /**
     * @param file the file or directory to gather attributes for.
     * @param followSymlinks whether symbolic links to directories are followed.
     * @return a vector of arrays of the file attributes. This array is ordered by the constants
     *         defined in UnixFile
     **/
    public static Vector getAttributesRecursive(File file, boolean followSymlinks) throws Exception{
    	return getAttributesRecursiveInternal(file, null, null, null, false, true, true, followSymlinks);
    }


    /**
     *
     * @param fl the file or directory to gather attributes for.
     *
	 * @param permsFilter —Users can specify permissions in three different ways as follows:
	 *			     <pre>
	 *				<ul>
	 *				<li>No permission criteria is supplied. Pass null as the value of permsFilter.
	 *				Undefined permission positions should be replaced with a '?' character. 
	 *				<li>Supply permissions to be included in the report by using a union filter.
	 *				Pass a comma delimited string as the value of permsFilter.
	 *				<li>Supply permissions to be excluded from the report by using an intersection filter.
	 *				Any '!' characters need to be placed at the beginning of the string passed in the permsFilter parameter.
	 *				Pass a comma delimited string as the value of permsFilter.
	 *				</ul>
	 * @param	ownerFilter —This can be null, which indicates no owner criteria, to differentiate files by file owner.
	 *          Otherwise, a single owner or a comma delimited string list of users.
	 *
	 * @param	groupFilter —This can be null, which indicates no group criteria. Otherwise, supply a an individual group
	 *          or a comma delimited string, to differentiate files by specific groups. (see details in OS doc on understanding groups and ownership)
	 *
    * @return a vector of arrays of the file attributes. This array is ordered by the constants
    *          defined in UnixFile
	 *
 	 *	@throws Exception
	 *
     **/
    public static Vector getAttributesRecursive(File fl, String permsFilter, String ownerFilter, String groupFilter, boolean localFileSystem, boolean remoteFileSystem, boolean symlinks) throws Exception{
		return getAttributesRecursiveInternal(fl, permsFilter, ownerFilter, groupFilter, false, localFileSystem, remoteFileSystem, symlinks);
    }


    /**
     *
     * @param fl the file or directory to gather attributes for.
     * <p>
	 * @param permsFilter —Users can specify permissions in three different ways as follows:
	 *			     <pre>
	 *				<ul>
	 *				<li>No permission criteria is supplied. Pass null as the value of permsFilter.
	 *				Undefined permission positions should be replaced with a '?' character. 
	 *				<li>Supply permissions to be included in the report by using a union filter.
	 *				Pass a comma delimited string as the value of permsFilter.
	 *				<li>Supply permissions to be excluded from the report by using an intersection filter.
	 *				Any '!' characters need to be placed at the beginning of the string passed in the permsFilter parameter.
	 *				Pass a comma delimited string as the value of permsFilter.
	 *				</ul>
	 * 	@param	ownerFilter —This can be null, which indicates no owner criteria, to differentiate files by file owner.
	 *          Otherwise, a single owner or a comma delimited string list of users.
     *
     * 	@param groupFilter —This can be null, which indicates no group criteria. Otherwise, supply a an individual group
     *          or a comma delimited string list, to differentiate files by specific groups. (see details in OS doc on understanding groups and ownership)
     * <p>
     * @return a vector of arrays of the file attributes. This array is ordered by the constants
     *          defined in UnixFile
     **/
    public static Vector getAttributesWithSizeRecursive(File fl, String permsFilter, String ownerFilter, String groupFilter, boolean localFileSystem, boolean remoteFileSystem, boolean symlinks) throws Exception{
		return getAttributesRecursiveInternal(fl, permsFilter, ownerFilter, groupFilter, true, localFileSystem, remoteFileSystem, symlinks);
    }



    private static Vector getAttributesRecursiveInternal(File fl, String permsFilter, String ownerFilter, String groupFilter, boolean bIncludeSize, boolean localFileSystem, boolean remoteFileSystem, boolean followSymlinks) throws Exception{
		return getAttributesRecursiveExceptInternal(fl, null, permsFilter, ownerFilter, groupFilter, bIncludeSize, localFileSystem, remoteFileSystem, followSymlinks);
	}



	public static Vector getAttributesRecursiveExcept(File fl, Vector excludenames, boolean followSymlinks) throws Exception{
		return getAttributesRecursiveExceptInternal(fl, excludenames, null, null, null, false, true, true, followSymlinks);
	}





    /**
     * Wrapper function - Uses getAttributesRecursiveExceptInternal() to return a vector of arrays of attributes
	 *
	 * @param	fl The file or directory to gather attributes for.
	 * @param	excludenames A vector of strings. NOT a list of Files.
	 *
	 * @param	permsFilter —Users can specify permissions in three different ways as follows:
	 *			     <pre>
	 *				<ul>
	 *				<li>No permission criteria is supplied. Pass null as the value of permsFilter.
	 *				Undefined permission positions should be replaced with a '?' character. 
	 *				<li>Supply permissions to be included in the report by using a union filter.
	 *				Pass a comma delimited string as the value of permsFilter.
	 *				<li>Supply permissions to be excluded from the report by using an intersection filter.
	 *				Any '!' characters need to be placed at the beginning of the string passed in the permsFilter parameter.
	 *				Pass a comma delimited string as the value of permsFilter.
	 *				</ul>
	 * @param	ownerFilter —This can be null, which indicates no owner criteria, to differentiate files by file owner.
	 *          Otherwise, a single owner or a comma delimited string list of users.
     *
     * @param	groupFilter —It can be null, which indicates no group criteria. Otherwise, supply a an individual group
     *          or a comma delimited string list to differentiate files by specific groups. (see details in OS doc on understanding groups and ownership)
	 *
	 * @param	localFileSystem —A boolean value indicating
	 * 			whether local file systems should be
	 *			returned
	 *
	 *	@param	remoteFileSystem —A boolean value indicating
	 * 			whether remote file systems should be
	 *			returned
     *
     * @return	A vector of arrays of the file attributes. This array is ordered by the constants
     *          defined in UnixFile:
	 *			<ul>
	 * 			<li>FILENAME
	 * 			<li>PERMISSIONS_TEXT
	 * 			<li>PERMISSIONS_OCTAL
	 * 			<li>OWNER
	 * 			<li>GROUP
	 *			</ul>
	 *
	 *	@throws Exception
     */
	public static Vector getAttributesRecursiveExcept(File fl, Vector excludenames
									, String permsFilter, String ownerFilter, String groupFilter, boolean localFileSystem, boolean remoteFileSystem, boolean followSymlinks) throws Exception{
		return getAttributesRecursiveExceptInternal(fl, excludenames, permsFilter, ownerFilter, groupFilter, false, localFileSystem, remoteFileSystem, followSymlinks) ;
	}



    /**
     * Wrapper function - similar to getAttributesRecursiveExcept() to return a vector of arrays of attributes
     * includes file size.
     *
     * @param fl the file or directory to gather attributes for.
     * @param excludenames a vector of strings. NOT a list of Files.
     *
     * @param	permsFilter —Users can specify permissions in three different ways as follows:
    *			     <pre>
    *				<ul>
    *				<li>No permission criteria is supplied. Pass null as the value of permsFilter.
    *				Undefined permission positions should be replaced with a '?' character.	
	*				<li>Supply permissions to be included in the report by using a union filter.
    *				Pass a comma delimited string as the value of permsFilter.
    *				<li>Supply permissions to be excluded from the report by using an intersection filter.
    *				Any '!' characters need to be placed at the beginning of the string passed in the permsFilter parameter.
    *				Pass a comma delimited string as the value of permsFilter.
    *				</ul>
    * @param	ownerFilter —This can be null, which indicates no owner criteria, to differentiate files by file owner.
    *          Otherwise, a single owner or a comma delimited string list of users.
     *
     * @param	groupFilter —It can be null, which indicates no group criteria. Otherwise, supply a an individual group
     *          or a comma delimited string, to differentiate files by specific groups. (see details in OS doc on understanding groups and ownership)
	 *
	 *	@param	remoteFileSystem —A boolean value indicating
	 * 			whether remote file systems should be
	 *			returned
	 *
	 *	@param localFileSystem —A boolean value indicating
	 * 			whether local file systems should be
	 *			returned
     *
     * @return A vector of arrays of the file attributes. This array is ordered by the constants
     *          defined in UnixFile
	 *			<ul>
	 * 			<li>FILENAME
	 * 			<li>PERMISSIONS_TEXT
	 * 			<li>PERMISSIONS_OCTAL
	 * 			<li>OWNER
	 * 			<li>GROUP
	 * 			<li>SIZE (based on the underlying Unix filesystem)
     *		</ul>
	 *
	 *	@throws Exception
     */
	public static Vector getAttributesWithSizeRecursiveExcept(File fl, Vector excludenames
									, String permsFilter, String ownerFilter, String groupFilter, boolean localFileSystem, boolean remoteFileSystem, boolean followSymlinks) throws Exception{
		return getAttributesRecursiveExceptInternal(fl, excludenames, permsFilter, ownerFilter, groupFilter, true, localFileSystem, remoteFileSystem, followSymlinks) ;
	}



    /**
     * Uses the code as in getAttributesRecursive to return a vector of arrays of attributes
     * but excludes the ones in the excludenames.
     *
     * @param fl the file or directory to gather attributes for.
     * @param excludenames a vector of strings. NOT a list of Files.
     *
    * @param	permsFilter —Users can specify permissions in three different ways as follows:
    *			     <pre>
    *				<ul>
    *				<li>No permission criteria is supplied. Pass null as the value of permsFilter.
    *				Undefined permission positions should be replaced with a '?' character. 
    *				<li>Supply permissions to be included in the report by using a union filter.
    *				Pass a comma delimited string as the value of permsFilter.
    *				<li>Supply permissions to be excluded from the report by using an intersection filter.
    *				Any '!' characters need to be placed at the beginning of the string passed in the permsFilter parameter.
    *				Pass a comma delimited string as the value of permsFilter.
    *				</ul>
    * @param	ownerFilter —This can be null, which indicates no owner criteria, to differentiate files by file owner.
    *          Otherwise, a single owner or a comma delimited string list of users.
     *
     * @param	groupFilter —It can be null, which indicates no group criteria. Otherwise, supply a an individual group
     *          or a comma delimited string, to differentiate files by specific groups. (see details in OS doc on understanding groups and ownership)
	 *
	 *	@param	localFileSystem —A boolean value indicating
	 * 			whether local file systems should be
	 *			returned
	 *
	 *	@param remoteFileSystem —A boolean value indicating
	 * 			whether remote file systems should be
	 *			returned
     *
     *
     * @return a vector of arrays of the file attributes, or null if fl is not an existing directory.
     *          This array is ordered by the constants defined in UnixFile
	 *			<ul>
	 * 			<li>FILENAME
	 * 			<li>PERMISSIONS_TEXT
	 * 			<li>PERMISSIONS_OCTAL
	 * 			<li>OWNER
	 * 			<li>GROUP
	 *			<li>SIZE (based on the underlying Unix filesystem)
     *		</ul>
	 *
	 *	@throws Exception
     */
	private static Vector getAttributesRecursiveExceptInternal(File fl, Vector excludenames
									, String permsFilter, String ownerFilter, String groupFilter, boolean bIncludeSize, boolean localFileSystem, boolean remoteFileSystem, boolean followSymlinks) throws Exception
    {
		Vector output = new Vector();
		String[] mountedFiles = null;
		boolean ignore_directory = false;
		if( fl == null || fl.exists() == false ||
			(fl.exists() && !fl.isDirectory()) ) return null;

		// Verify do we have remote mount points to ignore

		if( (localFileSystem == false || remoteFileSystem == false) )
		{
			mountedFiles = getMountedRemoteFileSystems();
			if( remoteFileSystem == false )
			{
				ignore_directory = shouldIgnoreFile(fl, mountedFiles, localFileSystem, remoteFileSystem);
			}
		}
		// When remote file systems are excluded and the root itself lies under a remote mount, an
		// empty vector is returned, not null. Null is kept for a missing root or one that is not a
		// directory.
		if( ignore_directory ) return output;

       	LinkedList paths = new LinkedList();
		// The visited set is static and is replaced on every recursive call. Two scans running at
		// the same time in different threads would share it.
		scannedDirectories = new Hashtable();

		getValidFiles(fl, mountedFiles, localFileSystem, remoteFileSystem, paths, followSymlinks);

		StringBuffer paramline = new StringBuffer();

		if(paths.size() == 0) return output;

		String path = null;

		// If only one path is sent to ls, it doesn't output
		// the "path:" line. this is a problem because we need
		// it.

		// first we need to pull out the single path being ran
		// if there is only one.

		if (paths.size() == 1)
			path = (String)paths.getFirst();

		// Set up the batched listing of paths.

		ArrayList batchedPaths = new ArrayList();
		// The first path of each batch. ls prints no "path:" line for a batch of one path, so the
		// entries of such a batch take that path as their prefix.
		ArrayList batchedFirstPaths = new ArrayList();
		String firstPath = null;

		int pathLen = 0;
		boolean skipFile = false;
		for(int i=0; i < paths.size(); i++){

			skipFile = false;

			// grab our path
			String curPath = (String)paths.get(i);

			// see if it matches with any excluded values
			// either by path, or subpath

			if(excludenames != null){
				for(int k=0; k < excludenames.size(); k++){
					if(curPath.startsWith( excludenames.get(k) + "/")
					|| curPath.equals( excludenames.get(k) ) ){

						skipFile = true;
						break;

					}
				}
			}

			if(skipFile){
				continue;
			}

			// keep adding paths until the batch limit is reached
			// if we go over, then start a new batch.

			// add our file.
			StringBuffer oldBatchLine = new StringBuffer(paramline.toString());
			if(oldBatchLine.length() == 0) firstPath = curPath;
			// The path is quoted before its length is counted, so a name that contains quotes uses
			// up more of the 2000-character batch than its raw length.
			paramline.append(shellQuote(curPath) + " ");
			pathLen = paramline.toString().length();

			// When the new path pushes the line past 2000 characters, the batch as it stood before
			// this path is closed and the path starts the next one. A single path that is longer
			// than 2000 characters still goes out alone in its own batch, and no empty batch is
			// closed before it.
			if(pathLen > 2000 && oldBatchLine.length() > 0){
				// this won't fit in with the rest, so make this
				// the start of a new batch
				batchedPaths.add(oldBatchLine.toString());
				batchedFirstPaths.add(firstPath);
				firstPath = curPath;
				// start a new batch
				paramline = new StringBuffer();
				// add our file.
				paramline.append(shellQuote(curPath) + " ");
			}
		}

		// Note for AIX: the 'e' flag makes ls display the ACL indicator
		// after the permission bits.
		String ls_flags = (UnixFile.LS_FLAGS_FILES + (isAIX() ? LS_ACL_AIX_FLAG : "")); //-la
		// The last open batch is added here, unless every path was excluded: ls with no operands
		// would list the current folder.
		if(paramline.length() > 0){
			batchedPaths.add(paramline.toString());
			batchedFirstPaths.add(firstPath);
		}

 		Iterator iter = batchedPaths.iterator();
 		Iterator firstIter = batchedFirstPaths.iterator();
 		while(iter.hasNext()){
 			paramline = new StringBuffer(iter.next().toString());
			runAndParse(
				new String[] {
					UNIX_SHELL, "-c", UNIX_LOCALE + " " + LS_LOCATION + " " + ls_flags + " "
					+ paramline.toString()},
					new File((String)firstIter.next()),	excludenames, permsFilter, ownerFilter, groupFilter, bIncludeSize,
					localFileSystem, remoteFileSystem, output, mountedFiles, path);
 		}

       return output;

    }


	private static boolean isAIX() {
		// os_name is lower-cased, so this matches "AIX". On AIX the extra 'e' flag makes ls print
		// an ACL marker after the permission bits.
		if(os_name.equals("aix"))
			return true;
		return false;
	}

	private static void runAndParse(
		String[] cmd,
		File fl, Vector excludenames,
		String permsFilter, String ownerFilter, String groupFilter, boolean bIncludeSize,
		boolean localFileSystem, boolean remoteFileSystem,
		Vector output, String[] mountedFiles, String path)
		throws IOException, LocalizedException, Exception, InterruptedException {

		Process process=null;
		BufferedReader reader=null;
		StringTokenizer mytokens;
        String theLine = new String();
        String token;
		String currentDir = new String();
		int ret = 0;

		for(int k=0; k < cmd.length; k++){
			log.info("Calling " + cmd[k] + " in RAP");
		}
		log.info("filters to apply: p '"+permsFilter+"', o '"+ownerFilter+"', g '"+groupFilter+"', size '"+bIncludeSize+"', local '"+localFileSystem+"', remote '"+remoteFileSystem);
		
		process = Runtime.getRuntime().exec(cmd, null);
		reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

		try
		{

			String prepath = new String();
			boolean bIgnore = false;
			while((theLine = reader.readLine()) != null){

				log.debug("readline: '"+theLine+"'");

				if(theLine.length() == 0){
					continue;
				}

				// In a multi-directory listing, ls prints a "path:" header before each directory.
				// The trailing colon is dropped and a separator is appended, so "/usr/lib:"
				// becomes the prefix "/usr/lib/".
				if(theLine.charAt(0) == File.separatorChar)
				{
					prepath = theLine.substring(0, theLine.length()-1);
					if(!prepath.endsWith(File.separator)) prepath += File.separatorChar;
					continue;
				}else if(theLine.startsWith("total")){
					continue;
				}

				try{
					mytokens = new StringTokenizer(theLine);

					Object[] file_attributes = null;
					if(bIncludeSize){
						file_attributes = new Object[SIZE + 1];
					}else{
						file_attributes = new Object[SIZE];
					}

					if(prepath.length() == 0){

						prepath = new String(fl.getAbsolutePath());
						if(prepath.charAt(prepath.length()-1) != File.separatorChar) prepath += File.separatorChar;

					}
					// A non-null path replaces whatever prefix came from a header or from fl. This
					// only happens when a single path was batched, so no headers appear.
					if( path != null ){
						prepath = path;
						prepath += File.separatorChar;
					}

					token = mytokens.nextToken();
					log.debug("rights: '"+token+"'");
					// Ten-character permission strings get a trailing space, so they are eleven
					// characters, the same as on systems where ls adds an ACL or attribute marker.
					// The '?' masks in fileAttributeMatch are compared against this padded
					// eleven-character form.
					file_attributes[PERMISSIONS_TEXT] = (token.length() == 10) ? token+" " : token;
					file_attributes[PERMISSIONS_OCTAL] = getOctalPerms((String)file_attributes[PERMISSIONS_TEXT]);

					token = mytokens.nextToken();
					log.debug("hardlinks (skipped): '"+token+"'");
					token = mytokens.nextToken();
					file_attributes[OWNER] = token;
					log.debug("owner: '"+token+"'");
					token = mytokens.nextToken();
					file_attributes[GROUP] = token;
					log.debug("group: '"+token+"'");
					token = mytokens.nextToken();
					log.debug("size: '"+token+"'");

					// Device files show "major, minor" in place of a size. The token is either
					// "65," followed by "4", or "65,4" as one token. Only the split form consumes
					// an extra token, so the date fields that follow stay aligned.
					if(token.indexOf(",") >= 0){ // handle device files
						// Major device number (in hex)	"Minor device number (in hex)
						// crw-rw-rw-   1 root   sys    65,   4 Jul 18 13:29:12 2000 /dev/xi3000
						// If such a file is encountered set the size as null.
						if(token.endsWith(",")){
							token = mytokens.nextToken();
							log.debug("minor dev no (skip): '"+token+"'");						
						}
						if(bIncludeSize)
							file_attributes[SIZE] = null;
					}else{
						if(bIncludeSize)
							file_attributes[SIZE] = new Long(token);
					}
					// Skips the four date and time tokens. This assumes the ls output has four of
					// them, as in the sample "Apr 16 13:16:02 2002". A layout with fewer tokens
					// would shift the first word of the name into this skipped group.
					token = mytokens.nextToken();
					token = mytokens.nextToken();
					token = mytokens.nextToken();
					token = mytokens.nextToken();

					while(mytokens.hasMoreTokens())
					{
						// Switching the delimiters to CR and LF returns the rest of the line as a
						// single token, so names with spaces stay whole. The token already holds
						// the first word of the name, so this concatenation is what joins the two
						// parts back together.
						token = token + mytokens.nextToken("\n\r");
						// For symbolic links, everything from " ->" onward is the link target, and
						// it is cut off so that FILENAME holds only the link's own name.
						int mkindex = token.indexOf(" ->");  // mark of symbolic link
						if(mkindex != -1)
							token = token.substring(0, mkindex);
					}

					// A token that starts with the prefix or with "/" is treated as an already
					// complete path and used as is. The flag name reads the opposite way: true
					// here means the name still needs the prefix.
					boolean absPath = true;
					if(token.startsWith(prepath) || token.startsWith("/"))
						absPath = false;
					if(absPath){
						// The "." entry stands for the directory itself and is recorded once,
						// without the trailing separator. It is skipped when prepath starts with
						// the last recorded directory, which covers repeats and subdirectories of
						// that directory.
						if(token.equals(".")){
							if(currentDir.length() > 0 && prepath.startsWith(currentDir))
								continue;
							currentDir = prepath;
							file_attributes[FILENAME] = prepath.substring(0, prepath.length()-1);
						}else if(token.equals("..")){
							continue;
						}else{
							file_attributes[FILENAME] = prepath+token;
						}
					}else{
						file_attributes[FILENAME] = token;
					}

					// The remote/local filter is only consulted when one of the two kinds is
					// excluded. When both kinds are wanted, every entry passes without a mount
					// lookup.
					if( (localFileSystem && remoteFileSystem) || !shouldIgnoreFile(new File((String)file_attributes[FILENAME]), mountedFiles, localFileSystem, remoteFileSystem) )
					{
						// see if we will exclude this file.
						if( (excludenames != null)
						&& (  ((String)file_attributes[PERMISSIONS_TEXT]).charAt(0) == 'd'
								|| ((String)file_attributes[PERMISSIONS_TEXT]).charAt(0) == '/'
								|| ((String)file_attributes[PERMISSIONS_TEXT]).charAt(0) == 'l'
								|| ((String)file_attributes[PERMISSIONS_TEXT]).charAt(0) == '@')
						){

							bIgnore = false;
							for(int i=0; i < excludenames.size(); i++){

								if(((String)file_attributes[FILENAME]).equals( excludenames.get(i)))
								{
									bIgnore = true;
									break;
								}
							}

							if(bIgnore){
								bIgnore = false;
								continue;
							}
						}

						if(permsFilter == null && ownerFilter == null && groupFilter == null){
							output.add(file_attributes);
						}else{
							if(fileAttributeMatch(file_attributes, permsFilter, ownerFilter, groupFilter))
								output.add(file_attributes);
						}
					}
				} catch (NoSuchElementException e) {
					log.error(e + " on line " + theLine + "\n");
					StringBuffer cmdString = new StringBuffer();
					for (int i = 0; i < cmd.length; i++) {
						cmdString.append(cmd[i]).append(" ");
					}
					logMessage("HCVHC0018E", "com.ibm.jac.msg.CollectorMessages","Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
						new Object[]{cmdString.toString(), theLine});
				}
			}

			// The exit status is read only after the whole output has been consumed. A non-zero
			// status is only logged, and entries parsed so far stay in output.
			ret = process.waitFor();
			if (ret != 0) {
				logMessage("HCVUU0005W","unix.utils.unixFileMessages","Unable to run the {0} command.", new Object[]{LS_LOCATION});
			}
		}
		finally
		{
			if(reader!=null) reader.close();
			if(process!=null) process.destroy();
		}
	}






	private void getFileType()
	{
		String type = null;
		if(text_perms==null || text_perms.length()==0)
		{
			filetype=null;
			return;
		}
		switch(text_perms.charAt(0))
		{
			case 'd':
			case '/':
				type = TYPE_DIRECTORY;
				break;
			case '-':
				type = TYPE_FILE;
				break;
			case 'l':
			case '@':
				type = TYPE_SYMLINK;
				break;
			case 'p':
			case '|':
				type = TYPE_FIFO;
				break;
			case 's':
				type = TYPE_SEMAPHORE;
				break;
			case 'n':
				type = TYPE_HP_NET;
				break;
			case '=':
				type = TYPE_SOCKET;
				break;
			case 'm':
				type = TYPE_SHARED_MEM;
				break;
			case 'b':
				type = TYPE_BLOCK;
				break;
			case 'D':
			case '>':
				type = TYPE_DOOR;
				break;
			case 'c':
				type = TYPE_CHAR;
				break;
			default:
				type = TYPE_UNKNOWN;
		}
		filetype = type;
	}

	public static final void CheckMountedFileSystems()
	{
		long current = System.currentTimeMillis();
		// The cache is cleared every 30 minutes, and also on the first call, when
		// last_time_fs_checked is still 0.
		if( ( (current - last_time_fs_checked) >= FS_CHECK_INTERVAL )
		|| ( last_time_fs_checked == 0L ) )
		{
			allRemoteFileSystems = null;
			last_time_fs_checked = current;
		}
	}

	/*
	 * Return a String array of the mount points of the Remote File Systems
	 */
	public static final String[] getMountedRemoteFileSystems() throws LocalizedException, Exception {

		CheckMountedFileSystems();

		if( allRemoteFileSystems == null )
			getInternalMountedRemoteFileSystems();

		String[] fileSystems = new String[allRemoteFileSystems.size()];
		for( int i = 0; i < allRemoteFileSystems.size(); i++ )
		{
			fileSystems[i] = (String) allRemoteFileSystems.elementAt(i);
		}
		return fileSystems;
	}

	/**
	 * Runs the mount command in a separate thread, waiting up to 10 seconds
	 * for it, and caches the mount points of the remote file systems.
	 */
	public static final void getInternalMountedRemoteFileSystems() throws LocalizedException, Exception
	{
		MountedFileSystemsThread mfsthr = new MountedFileSystemsThread();
		// A thread left blocked on a stalled mount must not keep the program from ending.
		mfsthr.setDaemon(true);
		mfsthr.start();
		try {
			// The mount command gets at most 10 seconds. The interrupt ends a thread that waits
			// for the command's exit, but not one blocked reading its output, so the thread is
			// joined for one more second only.
			mfsthr.join(10000); // wait for 10 seconds; otherwise interrupt.
			if (mfsthr.isAlive()) {
				mfsthr.interrupt();
				mfsthr.join(1000); // wait till the thread dies, or give up on it
			}
		} catch (Exception e) {
			throw new LocalizedException("HCVUU0006E",
										"unix.utils.unixFileMessages",
										"An error occurred attempting to retrieve mounted filesystems.");
		}
		if (mfsthr.hadException() != null) {
			throw new LocalizedException("HCVUU0006E",
										"unix.utils.unixFileMessages",
										"An error occurred attempting to retrieve mounted filesystems.");
		}

		// The cache is filled only if it is still empty. A list gathered by a timed-out thread is
		// accepted and may be incomplete.
		if (allRemoteFileSystems == null)
			allRemoteFileSystems = mfsthr.getFileSystems();
	}



	static class MountedFileSystemsThread extends Thread {
		private static final String UNIX_SHELL = "/bin/sh";
		private static final String UNIX_LOCALE = "LANG=C";

        private Vector remoteFileSystems = new Vector();
		private Exception e = null;
		private String os_name = System.getProperty("os.name");

		public Exception hadException() {
			return exceptionAccessor(null);
		}
		
		/**
		 * One synchronized accessor both records and reads the error, so the caller thread sees
		 * what the mount thread stored. Passing null only reads it.
		 */
		private synchronized Exception exceptionAccessor(Exception ee) {
			if (ee != null)
				e = ee;
			return e;
		}

		public Vector getFileSystems() {
			return remoteFileSystems;
		}

		private synchronized void addFileSystems(String _fs) {
			remoteFileSystems.addElement(_fs);
		}

		public void run() {
			Process process=null;
			BufferedReader reader=null;
            String theLine;
		    StringTokenizer mytokens;
			
		    String mountcmd = "mount -v";
			if (os_name.equalsIgnoreCase("AIX"))
				mountcmd = "mount";

			String cmd[] = new String[3] ;
			cmd[0] = UNIX_SHELL;
			cmd[1] = "-c";
			cmd[2] = UNIX_LOCALE + " " + mountcmd;

			try {
				process = Runtime.getRuntime().exec(cmd, null);			
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

				if (os_name.equalsIgnoreCase("AIX")) {
					// The output is like;
					//   node     mounted         mounted over    vfs       date        options
					// -------- ---------------  ---------------  ------ ------------ ---------------
					//          /dev/fslv00      /                jfs    Aug 26 02:13 rw,log=/dev/fslv00
					//          /dev/fslv01      /usr             jfs    Aug 26 02:13 rw,log=/dev/fslv01
					//          /dev/fsvl07      /var             jfs    Aug 26 02:13 rw,log=/dev/fslv00
					// nodename /aix/apps        /usr/local/apps  nfs    Aug 27 12:04 ro,bg,hard,intr
					reader.readLine(); // ignore first line
					reader.readLine(); // ignore second line

					while ((theLine = reader.readLine()) != null) {
						theLine = theLine.trim();
						if (theLine.equals(""))
							continue;

						mytokens = new StringTokenizer(theLine, " \t\n\r\f");
						String tk = mytokens.nextToken().trim();

						if (	tk.startsWith( "AFS" )
							|| tk.startsWith( "DFS" ) )
						{
							addFileSystems(mytokens.nextToken().trim());
						} else {
							// LOCAL; starts with "/"
							if (tk.startsWith("/"))
								continue; // unfortunately don't know the tk is a mounted remote
										  // or a local fs
							// REMOTE
							mytokens.nextToken(); // ignore '/dev...' OR hostname
							addFileSystems(mytokens.nextToken().trim());
						}
					}
				} else {
					while( (theLine=reader.readLine()) != null)
					{
						theLine = theLine.trim();
						mytokens = new StringTokenizer(theLine, " \t\n\r\f");

						// Get the first string - the mount file system
						String tk = mytokens.nextToken().trim();

						// if file system type contains a ':/' then is a remote mount point
						// token could be AFS or DFS
						if(	tk.indexOf( ":/" ) != -1
							|| tk.startsWith( "//" )
							|| tk.startsWith( "AFS" )
							|| tk.startsWith( "DFS" ) )
						{
							// Get the mounted point file system
							mytokens.nextToken();
							addFileSystems(mytokens.nextToken().trim());
						}
					}
				}
				int rval = process.waitFor();
				if (rval != 0) {
					UnixFile.logMessage("HCVUU0005W","unix.utils.unixFileMessages","Unable to run the {0} command.", new Object[]{mountcmd});
				}
			} catch (Exception ex) {
				UnixFile.logMessage("HCVUU0005W","unix.utils.unixFileMessages","Unable to run the {0} command.", new Object[]{mountcmd});
				exceptionAccessor(ex);
			} finally {
				try {
					if(reader!=null)
						reader.close();
					if(process!=null)
						process.destroy();
				} catch (Exception ignore) {
				}
			}
		}
	}


	/**
	 * True when path is the mount point itself or lies below it, so "/mnt/ab" is not on "/mnt/a".
	 */
	public static boolean isOnMount( String path, String mountPoint )
	{
		return (path + "/").startsWith(mountPoint.endsWith("/") ? mountPoint : mountPoint + "/");
	}


    /**
	 *  @return true, if the file should be ignored
	 **/
    private static boolean shouldIgnoreFile( String file, String[] mountedFiles, boolean localFileSystem, boolean remoteFileSystem ) {
		int file_type = 0;

		for( int i = 0; mountedFiles != null && i < mountedFiles.length; i++ )
		{
			if( isOnMount(file, mountedFiles[i]) )
				file_type = REMOTE;
		}
		// Determine remote file systems and ignore files if select local
		if( remoteFileSystem == false && file_type == REMOTE )
		{
			return true;
		}
		// Determine local files
		if( localFileSystem == false && file_type != REMOTE )
		{
			return true;
		}
		return false;
	}


	/**
	 *  @return true, if the file should be ignored
	 **/
    private static boolean shouldIgnoreFile( File file, String[] mountedFiles, boolean localFileSystem, boolean remoteFileSystem ) throws Exception {
		boolean retVal = false;
		int file_type = LOCAL;

		for( int i = 0; mountedFiles != null && i < mountedFiles.length; i++ )
		{
			if( isOnMount(file.toString(), mountedFiles[i]) )
			{
				file_type = REMOTE;
				break;
			}
		}
		// Determine remote file systems and ignore files if select local
		if( file_type == REMOTE )
		{
			if( remoteFileSystem == false )
			{
				log.warn(file.getAbsolutePath() + " directory is on " + "remote" +
					" file system and hence will be ignored.");

				logMessage("HCVUU0004W", "unix.utils.unixFileMessages","Unable to process the specified file: {0}. The file is located on a {1} file system and processing for that type of file system is not enabled.",
								new Object[]{file.getAbsolutePath(), "Remote"});

				retVal = true;
			}
		}
		else
		{
			// Determine local files
			if( localFileSystem == false )
			{
				log.warn(file.getAbsolutePath() + " directory is on " + "local" +
					" file system and hence will be ignored.");

				logMessage("HCVUU0004W", "unix.utils.unixFileMessages","Unable to process the specified file: {0}. The file is located on a {1} file system and processing for that type of file system is not enabled.",
								new Object[]{file.getAbsolutePath(), "Local"});

				retVal = true;
			}
		}
		return retVal;
	}



	/**
	 * Returns REMOTE on the first mount point that holds the path, and LOCAL otherwise.
	 */
	private static short getFileLocation( File file, String[] mountedFiles ) throws Exception {
		// Checked all of the remote files to see file list versus mount points
		for( int i = 0; mountedFiles != null && i < mountedFiles.length; i++ )
		{
			if( isOnMount(file.toString(), mountedFiles[i]) )
				return REMOTE;
		}
		return LOCAL;
	}


    /**
     * Adds to paths the directories found in directory fl that should be listed.
     * Uses recursion to loop through subdirectories
     * @param fl The file or directory to gather attributes for.
     **/
	private static void getValidFiles
		(File fl, String[] mountedFiles, boolean localFileSystem, boolean remoteFileSystem, LinkedList paths, boolean followSymlinks)
		throws Exception {

		// fl.list() returns null when fl is not a readable directory. Nothing is added in that
		// case, not even fl itself.
		String[] itemlist = fl.list();
		if(itemlist == null) return;

		File subfl = null;
		short location = LOCAL;		// Default to local
		short sub_location = LOCAL;	// Default to local

		// Discover the file location can be 1 (=local) or 2 (=remote)
		location = getFileLocation(fl, mountedFiles);

		if( location == LOCAL )
		{
			if( followSymlinks )
			{
				if( localFileSystem == true )
				{
					// If the absolute and canonical paths differ, fl was reached through a
					// symbolic link. Either way, the canonical path is what gets listed.
					if( fl.getAbsolutePath().equals(fl.getCanonicalPath()) )
					{
						scannedDirectories.put(fl.getCanonicalPath(),"directory");
					}
					else
					{
						scannedDirectories.put(fl.getCanonicalPath(),"link");
					}
					paths.add(fl.getCanonicalPath());
				}
				else
				{
					logMessage("HCVUU0004W", "unix.utils.unixFileMessages","Unable to process the specified file: {0}. The file is located on a {1} file system and processing for that type of file system is not enabled.",
								new Object[]{fl.getAbsolutePath(), "Local"});
				}
			}
			else
			{
				if( localFileSystem == true )
				{
					paths.add(fl.getCanonicalPath());
				}
				else
				{
					logMessage("HCVUU0004W", "unix.utils.unixFileMessages","Unable to process the specified file: {0}. The file is located on a {1} file system and processing for that type of file system is not enabled.",
								new Object[]{fl.getAbsolutePath(), "Local"});
				}
			}
		}
		else if( remoteFileSystem == true )
		{
			paths.add(fl.getCanonicalPath());
		}

       for(int i=0; i < itemlist.length; i++){
			subfl = new File(fl, itemlist[i]);

			// Discover the file location can be 1 (=local) or 2 (=remote)
			sub_location = getFileLocation(subfl, mountedFiles);

			if( subfl.isDirectory() ){
				// Process the directory if not a Remote File System and NOT Process Remote File Systems
				boolean do_directory = true;
				if( remoteFileSystem == false )
				{
					if( sub_location == REMOTE )
					{
						do_directory = false;
					}
				}
				if( do_directory )
				{
					// For symlinks and directories check to see have scanned before.
					if( followSymlinks && (! scannedDirectories.containsKey(subfl.getCanonicalPath())) )
					{
						if(subfl.getAbsolutePath().equals(subfl.getCanonicalPath())){
							scannedDirectories.put(subfl.getCanonicalPath(),"directory");
							getValidFiles(subfl, mountedFiles, localFileSystem, remoteFileSystem, paths, followSymlinks);
						}else{
							scannedDirectories.put(subfl.getCanonicalPath(),"link");
							getValidFiles(subfl, mountedFiles, localFileSystem, remoteFileSystem, paths, followSymlinks);
						}
					}
					else if( ! followSymlinks )
					{
						// we are not following links, so only do directories not links
						if(subfl.getAbsolutePath().equals(subfl.getCanonicalPath())){
							getValidFiles(subfl, mountedFiles, localFileSystem, remoteFileSystem, paths, followSymlinks);
						}else if( localFileSystem == false ){
							// Always get the first File parent, parent must be local
							paths.add(fl.getCanonicalPath());
						}
					}
				}
			}
			else
			{
				// Process the remote files
				if( (remoteFileSystem == true) && (sub_location == REMOTE) )
				{
					if( localFileSystem == false )
					{
						if( location == LOCAL )
						{
							// Always get the first File parent, parent must be local
							paths.add(fl.getCanonicalPath());
						}
					}
				}
			}
		}
       return;
    }


	/**
	 *  Add WARNING message to log file.
	 **/
	private static final void logMessage(String key, String bundle, String message, Object[] params){
		// The message argument is not passed on. The text comes from the key in the bundle, always
		// at WARN level, including for the "E" keys.
		JL.message(Level.WARN, "unix.utils.UnixFile", null, key, bundle, params);
	}


}
