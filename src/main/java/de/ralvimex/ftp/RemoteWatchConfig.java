package de.ralvimex.ftp;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.ConfigFileParser;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.text.StrBuilder;

/**
 * Reads the configuration data for the RemoteWatchDaemon
 */
public class RemoteWatchConfig {
	/** Default timeout */
	private static final int TIMEOUT_DEFAULT		= 10000;
	/** Default watch interval (1 hour ) */
	public static final int WATCH_INTERVAL_DEFAULT = 60 * 60 * 1000; // 1 hour
	/** The system file separator */
	private static final String FILE_SEPARATOR	= System.getProperty("file.separator");
	/** The default configuration file */
	private static final String CONFIG_FILE_NAME	= "RemoteWatchDaemon.cfg";
	/** The default configuration file */
	public static final String CONFIG_FILE_DEFAULT	= ArtCom.getCustomPath()
			+ FILE_SEPARATOR + CONFIG_FILE_NAME;
	/** The default log file */
	private static final String LOG_FILE_NAME	= "RemoteWatchDaemon";
	/** The default log file */
	public static final String LOG_FILE_DEFAULT	= ArtCom.getBitsdatPath()
			+ FILE_SEPARATOR + LOG_FILE_NAME;
	/** Constants */
	private static final String TIMEOUT				= "TIMEOUT";
	private static final String PROXY_HOST 			= "PROXY_HOST";	
	private static final String PROXY_PORT 			= "PROXY_PORT";
	private static final String WATCH_INTERVAL		= "WATCH_INTERVAL";	
	private static final String HOTFOLDER			= "HOTFOLDER";
	private static final String NAME					= "NAME";	
	private static final String PROTOCOL			= "PROTOCOL";
	private static final String SERVER				= "SERVER";	
	private static final String SERVER_NAME			= "SERVER_NAME";	
	private static final String HOSTNAME			= "HOSTNAME";
	private static final String USERNAME			= "USERNAME";
	private static final String PASSWORD			= "PASSWORD";	
	private static final String NO_PROXY			= "NO_PROXY";		
	private static final String ROOT 				= "/";
	private static final String PROTOCOL_FTP		= "ftp";
	private static final String PROTOCOL_FTPS		= "ftps";
	private static final String REMOTE_SOURCE_DIRECTORY		= "REMOTE_SOURCE_DIRECTORY";
	private static final String DEFAULT_REMOTE_DIRECTORY	= "DEFAULT_REMOTE_DIRECTORY";	
	private static final String LOCAL_TARGET_DIRECTORY		= "LOCAL_TARGET_DIRECTORY";
	private static final String FILE_REGULAR_EXPRESSION		= "FILE_REGULAR_EXPRESSION";
	private static final String DELETE_SOURCE_FILES_AFTER_COPY		= "DELETE_SOURCE_FILES_AFTER_COPY";
	/** The single configuration */
	private String name;
	private String protocol;		   
	private String server;
	private String user;
	private String password;
	private boolean useProxy;
	private String serverDir;
	private String localDir;
	private String filesExt; // Extension of the files that are copied
	private boolean deleteFiles; // Indicates whether the files shall be deleted on the server or not
	private int timeout = TIMEOUT_DEFAULT;
	private int watchInterval = WATCH_INTERVAL_DEFAULT;
	private String proxyHost;
	private String proxyPort;

	/**
	 * Creates an empty configuration with the default timeout and watch interval
	 */	
	public RemoteWatchConfig() {
	}
	
	/**
	 * Reads the configuration data from the specified configuration file
	 * 
	 * @param configFile
	 *            String - The configuration file
	 * @param configNumber
	 *            int - The configuration number
	 *            
	 * @throws FTPClientArtComException
	 */	
	public RemoteWatchConfig(String configFile, int configNumber) throws FTPClientArtComException {
		// Delegates to loadConfiguration, so a failed load aborts construction with the same
		// exception.
		loadConfiguration(configFile, configNumber);
	}

	/**
	 * Reads the configuration data from the specified configuration file
	 * 
	 * @param configFile
	 *            String - The configuration file
	 * @param configNumber
	 *            int - The configuration number
	 *            
	 * @throws FTPClientArtComException
	 */	
	public void loadConfiguration(final String configFile, final int configNumber) throws  FTPClientArtComException {
		// A null or empty path falls back to CONFIG_FILE_DEFAULT inside validateConfigFile.
		HashMap config = validateConfigFile(configFile); 
		
		// configNumber is 1-based: parseConfiguration reads list index configNumber-1, so the
		// highest accepted value equals the count.
		int c = countConfig(config);
		if (configNumber > c)
			throw new FTPClientArtComException(configNumber
					+ ">" + c + ": the config file contains only "
					+ c + " configurations");

		// Parsing must come before validateData, which checks and normalizes the fields set here.
		parseConfiguration(config, configNumber);
		
		validateData();
	}

	
	
	/**
	 * Returns the number of the configurations found in the configuration file
	 * 
	 * @param configFile
	 *            String - The configuration file
	 * 
	 * @return int - The number of the configurations found in the configuration file
	 * 
	 * @throws FTPClientArtComException
	 */		
	public int countConfigurations(final String configFile) throws FTPClientArtComException {
		HashMap config = validateConfigFile(configFile); 
		return countConfig(config);
	}

	
	/**
	 * Counts the number of the configurations found in the HashMap
	 * 
	 * @param config
	 *            HashMap - The configuration extracted from the config file
	 *            
	 * @return int - The number of the configurations found in the HashMap
	 *            
	 * @throws FTPClientArtComException
	 */	
	private int countConfig(HashMap config) throws FTPClientArtComException {
		int i = 0;
		// The parser yields a single HashMap when there is one HOTFOLDER section and a List when
		// there are several, so both shapes are counted.
		Object obj = config.get(HOTFOLDER);
		if (obj != null) {
			if (obj instanceof HashMap) {
				i = 1;
			} else {
				List configs = (List)obj;
				i = configs.size();
			}
		}
		
		// If there are hotfolder info...  
		// ... check if server information are present...
		if(i>0) {
			// Only checked when hotfolders exist; a file without hotfolders returns 0 even without
			// any SERVER section.
			Object server = config.get(SERVER);
			if(server == null)
				throw new FTPClientArtComException("In the configurations file there are defined " + i +" hotfolders but no servers");
		}
		
		return i;
	}
	
	
	
	/**
	 * Analyse the configuration file and returns a HashMap containing the configuration data 
	 * 
	 * @param configFile
	 *            String - The configuration file
	 *            
	 * @return HashMap - The configuration extracted from the config file
	 * 
	 * @throws FTPClientArtComException
	 */		
	private HashMap validateConfigFile(String configFile) throws FTPClientArtComException {
		// Uses the default file under the custom path when no path is given.
		if (configFile == null || configFile.length() == 0)
			configFile = CONFIG_FILE_DEFAULT;
		File f = new File(configFile);

		if ((!f.exists()) || (!f.canRead())) {
			throw new FTPClientArtComException("The config file '"
					+ configFile + "' doesn't exist or cannot be read");
		}
		
		ConfigFileParser cfp = new ConfigFileParser(f);
		return cfp.parse();

	}

	/**
	 * Extracts the general configuration data and the data of the selected hotfolder.
	 * 
	 * @param config
	 * 				HashMap	- The configuration as extracted from the config file
	 * @param configNumber
	 * 				int		- The configuration number
	 *            
	 * @throws FTPClientArtComException
	 */	
	private void parseConfiguration(HashMap config, int configNumber) throws FTPClientArtComException {
		// Set data from the configuration file
		String timeOut = (String) config.get(TIMEOUT);
		try {
			// The file holds seconds, so "30" becomes 30000 ms. A missing or non-numeric value
			// makes parseInt throw, which restores the 10000 ms default. Results below 1000 are
			// reset later by validateData.
			setTimeout(Integer.parseInt(timeOut) *1000); // in configfile time is in seconds
		} catch (NumberFormatException e) {
			setTimeout(TIMEOUT_DEFAULT );
		}
		
		String watchInterval = (String) config.get(WATCH_INTERVAL);
		try {
			// Zero or negative intervals leave the current value untouched. A missing or
			// non-numeric value sets the one-hour default. "300" becomes 300000 ms.
			int interval = Integer.parseInt(watchInterval);
			if(interval>0)
				setWatchInterval(Integer.parseInt(watchInterval) * 1000);
		} catch (NumberFormatException e) {
			setWatchInterval(WATCH_INTERVAL_DEFAULT );
		}
		setProxyHost((String) config.get(PROXY_HOST));
		setProxyPort((String) config.get(PROXY_PORT));
		
		// Set data from the hotfolder
		Object obj = config.get(HOTFOLDER);
		HashMap hotfolder = null;
			
		// Picks the selected hotfolder from the list, or the only one when the section is a single
		// map.
		if (obj instanceof List) {
			List configs = (List)obj;
			hotfolder = (HashMap)(configs.get(configNumber-1));
		} else if (obj instanceof HashMap)
			hotfolder = (HashMap)obj;

		loadHotfolder(config, hotfolder);
	}

	/**
	 * Extracts information about the hotfolder that is in the HashMap
	 * 
	 * @param config
	 * 				HashMap	- The configuration as extracted from the config file
	 * 
	 * @param hotfolder
	 * 				HashMap	- The hotfolder configuration
	 */	
	private void loadHotfolder(HashMap config, HashMap hotfolder) {
		// Hotfolder
		String serverName = (String) hotfolder.get(SERVER_NAME);
		// Must run before the hotfolder's REMOTE_SOURCE_DIRECTORY is read. loadServer sets
		// serverDir to the server's DEFAULT_REMOTE_DIRECTORY, which the hotfolder value then
		// overrides.
		searchServer(config, serverName);		

		setLocalDir((String) hotfolder.get(LOCAL_TARGET_DIRECTORY));
		String serverDir = (String) hotfolder.get(REMOTE_SOURCE_DIRECTORY);
		// An empty value or "/" keeps the server's default remote directory.
		if(serverDir!=null && serverDir.length()!=0 && !serverDir.equals(ROOT))
			setServerDir(serverDir);
		
		String regExp = (String) hotfolder.get(FILE_REGULAR_EXPRESSION);
		// Collapses doubled backslashes from the config file into single ones, so \\.pdf in the
		// file becomes the regex \.pdf.
		StrBuilder str = new StrBuilder(regExp);
		str = str.replaceAll("\\\\", "\\");
		setFilesExt(str.toString());

		// Only "true", ignoring case, enables deletion; a missing entry means false.
		boolean del = Boolean.valueOf((String) hotfolder.get(DELETE_SOURCE_FILES_AFTER_COPY)).booleanValue();
		setDeleteFiles(del);		
	}

	/**
	 * Searches for the server that matches with the actual hotfolder
	 * 
	 * @param config
	 * 				HashMap	- The configuration as extracted from the config file
	 * 
	 * @param serverName
	 * 				String	- The server name
	 */	
	private void searchServer(HashMap config, String serverName) {
		// Without a server name no server data is loaded, and validateData then rejects the empty
		// server.
		if(serverName==null || serverName.length()==0)
			return;
		
		// Server
		Object obj = config.get(SERVER);
		if(obj == null)
			return;
		
		// The first server whose NAME matches wins; later duplicates are ignored.
		if (obj instanceof List) {
			List servers = (List)obj;
			for (int i = 0; i < servers.size(); i++) {
				HashMap server = (HashMap)servers.get(i);
				String name = (String) server.get(NAME);
				
				if (serverName.equals(name)) {
					loadServer(server);
					break;
				}
			}
		}
		// Single-server case; never true together with the List branch above.
		if (obj instanceof HashMap) {
			HashMap server = (HashMap)obj;
			String name = (String) server.get(NAME);
			
			if (serverName.equals(name)) {
				loadServer(server);
			}
		}
	}	
	
	/**
	 * Extracts information about the server that is in the HashMap
	 * 
	 * @param server
	 * 				HashMap	- The server configuration
	 */			
	private void loadServer(HashMap server) {
			setName((String) server.get(NAME));	
			setProtocol((String) server.get(PROTOCOL));	
			setServer((String) server.get(HOSTNAME));
			setUser((String) server.get(USERNAME));
			setPassword((String) server.get(PASSWORD));
			setServerDir((String) server.get(DEFAULT_REMOTE_DIRECTORY));
			
			// Proxy use is the default: it is disabled only when NO_PROXY is "true", ignoring
			// case.
			boolean noProxy = Boolean.valueOf((String) server.get(NO_PROXY)).booleanValue();
			setUseProxy(!noProxy);
	}
	
	/**
	 * Validates the configuration data extracted from the configuration file.
	 * 
	 * @throws FTPClientArtComException
	 */	
	private void validateData() throws FTPClientArtComException {
		// Checks the required fields and normalizes timeout, local directory and regex. Throws on
		// the first missing value.
		if (server == null || server.length() == 0)
			throw new FTPClientArtComException("The server name is null or empty");
		if (user == null || user.length() == 0)
			throw new FTPClientArtComException("The user name is null or empty");
		if (password == null || password.length() == 0)
			throw new FTPClientArtComException("The password is null or empty");
		// Timeouts under one second are replaced by the 10000 ms default.
		if (timeout < 1000)
			timeout = TIMEOUT_DEFAULT;
		if (localDir == null || localDir.length() == 0)
			throw new FTPClientArtComException("The local directory is null or empty");
		File f = new File(localDir);
		// A missing local directory is created, including its parents. It is checked again below
		// because creation may fail.
		if(!f.exists()) { 
			ACFile acfile = new ACFile(f);
			acfile.mkDirRecursive();
		}
		if (!f.exists() || !f.canWrite()) {
			throw new FTPClientArtComException("The local directory '"
					+ localDir + "' doesn't exist or cannot be written");
		}
		// Guarantees a trailing separator so callers can append file names directly.
		if (!localDir.endsWith(FILE_SEPARATOR))
			localDir = localDir + FILE_SEPARATOR;
		
		// A missing expression becomes the empty pattern.
		if (filesExt == null)
			filesExt = "";

		// Fails on an invalid regular expression
		Pattern.compile(filesExt);
	}

	/**
	 * Returns the name of the logbook that is written while performing  the file transfers
	 * 
	 * @param subDir
	 * 				Sub-directory - The sub-directory where we found the file has been copy
	 * 
	 * @return  String - The logbook file name (Full qualified path + file)
	 */			
	public String getLogBookFileName(String subDir) {
		// Slashes in the remote directory become underscores so it fits in one file name. For
		// serverDir "/in/pdf", server "srv" and subDir "a", the name ends in
		// ".FTPClientArtCom.srv._in_pdfa.xml".
		StrBuilder str = new StrBuilder(getServerDir());
		str = str.replaceAll("/", "_");		
		return getLocalDir() + FILE_SEPARATOR + ".FTPClientArtCom." + getServer() + "." + str.toString() + subDir + ".xml";
	}

	/***************************************************************************
	 * Getters / Setters
	 **************************************************************************/
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLocalDir() {
		return localDir;
	}

	public void setLocalDir(String localDir) {
		this.localDir = localDir;
	}

	public String getServerDir() {
		return serverDir;
	}

	public void setServerDir(String serverDir) {
		this.serverDir = serverDir;
	}

	public String getFilesExt() {
		return filesExt;
	}

	public void setFilesExt(String filesExt) {
		this.filesExt = filesExt;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}
	public String getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}

	public int getWatchInterval() {
		return watchInterval;
	}

	public void setWatchInterval(int watchInterval) {
		this.watchInterval = watchInterval;
	}
	
	public boolean useProxy() {
		return useProxy;
	}

	public void setUseProxy(boolean useProxy) {
		this.useProxy = useProxy;
	}

	public boolean deleteFiles() {
		return deleteFiles;
	}

	public void setDeleteFiles(boolean deleteFiles) {
		this.deleteFiles = deleteFiles;
	}	
	
	/**
	 * Checks whether the protocol is ftps or not 
	 * @return boolean    -  'true' for FTPS 
	 */
	public boolean isFTPS() {
		// Case-insensitive; a null protocol and every value other than "ftps", including "ftp",
		// give false.
		if (getProtocol() != null && getProtocol().toLowerCase().equals(PROTOCOL_FTPS)) {return true;}
		
		return false;
	}
}
