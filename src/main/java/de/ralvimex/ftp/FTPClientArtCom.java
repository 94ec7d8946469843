package de.ralvimex.ftp;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.error.PrintStreamDisplayDevice;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPCommand;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.ftp.parser.ParserInitializationException;

/**
 * FTPClientArtCom is an utility application, that retrieves files from a remote
 * FTP server and locally stores them into a destination directory. The FTP
 * file transfer can be fine controlled by a configuration file. FTPClientArtCom
 * keeps a logbook of already transferred files and by that it only transfers
 * new arrived or changed files. Optionally it deletes transferred files on the
 * server. A filename pattern can be defined.
 * 
 * <pre>
 * FTPClientArtCom
 *         -configFile[Configuration file]
 *         -configNumber[XML subtree]
 * 
 * where
 * 
 * -configFile
 *         it defines the configuration file name. Use this command line
 *         parameter to load a specific configuration file.
 * 
 * -configNumber
 *         the number of the configuration (XML subtree) to be used.
 * </pre>
 */
public class FTPClientArtCom {

    /**
     * Define the value to be used as a socks proxy shost when FTPClient should use the socks protocol
     */
    private static final String SOCKS_PROXY_HOST = "socksProxyHost";

    /**
     * Define the value to be used as a socks proxy port when FTPClient should use the socks protocol
     */
    private static final String SOCKS_PROXY_PORT = "socksProxyPort";

    /**
     * Define the constant to show that an error occurred during file transfer
     */
    private static final int TRANSFER_ERROR = -1;

    /**
     * Constant to the current directory symbol
     */
    private static final String CURRENT_DIR = ".";

    /**
     * Constant to the upper directory symbol
     */
    private static final String UPPER_DIR = "..";

    /**
     * Default configuration file, replaced when -configFile is given on the command line; read
     * only when loadConfiguration runs.
     */
    private String configFile = RemoteWatchConfig.CONFIG_FILE_DEFAULT;

    /**
     * Selects which configuration subtree of the file is used, as given by -configNumber.
     */
    private int configNumber = 1;

    /**
     * Holds the Remote Watch Configuration class
     */
    private RemoteWatchConfig config = null;

    /**
     * Holds the output stream used to save the transcript application output
     */
    private BufferedWriter logFile = null;

    /***************************************************************************
     * main class method
     * 
     * @param args
     *                FTPClientArtCom command line parameters
     */
    public static void main(String[] args) {

        /* Initialize the Error Manager */
        PDFAppErrorDisplayDevice.initErrorManager(args, "FTPClientArtCom");
        ErrorManager.addErrorDisplayDevice(new PrintStreamDisplayDevice());

        /* Parse command line options and build FTPClientArtCom object */
        FTPClientArtCom instance = new FTPClientArtCom();
        // Options must be applied to the instance before doIt, because loadConfiguration reads
        // configFile and configNumber only at that point.
        BeanCLParser.parseOptions(instance, args);
        try {
            /* Do what the FTPClientArtCom has to do */
            instance.doIt();
        } catch (Throwable t) {
            // On paths that closed the log file before throwing, this stack trace reaches stderr
            // only.
            instance.trace(instance.getStackTrace(t), true);
            ErrorManager.showError("FTPClientArtCom failed: " + t.getMessage(), ErrorManager.FATAL_EXIT, t);
        }
    }

    /**
     * Does the job for the FTPClientArtCom application
     * 
     * @throws Exception
     */
    protected void doIt() throws Exception {
        // The result of retrieveFiles is discarded; a failed run is reported only by an exception.
        retrieveFiles();
    }

    /***************************************************************************
     * Sets up the proxy connection and the FTP connection and retrieves files.
     * If an error occurs it performs some cleanups related to the environment.
     * 
     * @return boolean currently always <code>false</code>; failed file
     *         transfers are reported by an exception
     * @throws FTPClientArtComException
     */
    public boolean retrieveFiles() throws FTPClientArtComException {

        boolean rc = false; // Holds resulting code

        /* Load configuration before anything else */
        loadConfiguration();
        // The log file name includes the configured server, so the log can only be opened after
        // the configuration is loaded.
        openLogFile();

        /*************** Initialize proxy and FTP connection *******************/

        /* Step 1: Set proxy information, if any */
        setProxy();

        /* Step 2: Set FTP connection */
        FTPClient ftp = createFTPClient();

        /********* Target server opened ******************************/

        /* Step3: Transfer all files between source and target server */
        int transfers = transferFiles(ftp, "");
        // Only one level of subdirectories is processed: each directory below the server directory
        // is entered, its files are transferred and the client returns with "..", so deeper
        // directories are never visited.
        boolean processSubDirs = true;
        if (processSubDirs) {
            FTPFile[] files = listFiles(ftp);
            // After this call only real subdirectories are left; "." and ".." must be gone, or the
            // loop would transfer the same directory again or leave the server directory.
            filterDirs(files);
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    FTPFile file = files[i];
                    if (file != null && file.isDirectory()) {
                        // A failed directory change throws and ends the whole run, so the
                        // remaining subdirectories are not processed.
                        try {
                            changeServerWorkingDirectory(ftp, file.getName());
                            // Each subdirectory gets its own logbook, keyed by the name with a leading
                            // dot: "in" is passed as ".in", while the server directory uses "".
                            int tf = transferFiles(ftp, "." + file.getName());
                            // Once any directory reports TRANSFER_ERROR the total stays at -1 and
                            // later counts are not added: 3, then -1, then 2 gives -1.
                            if (tf == TRANSFER_ERROR) {
                                transfers = TRANSFER_ERROR;
                            } else if (transfers != TRANSFER_ERROR) {
                                transfers += tf;
                            }
                            // Returning to the parent keeps the next directory name relative to the
                            // server directory.
                            changeServerWorkingDirectory(ftp, "..");
                        } catch (FTPClientArtComException e) {
                            disconnect(ftp);
                            closeLogFile();
                            throw e;
                        }
                    }
                }
            }
        }
        // Successful transfers are already recorded in their logbooks, so a failure here only
        // makes the run end with an exception; connection and log are closed first because main
        // does not close them.
        if (transfers == TRANSFER_ERROR) {
            String msg = "WARNING: At least one file transfer failed\n";
            trace(msg, true);
            disconnect(ftp);
            closeLogFile();
            throw new FTPClientArtComException(msg);
        } else if (transfers == 0) {
            trace("No files to be received\n", false);
        } else {
            trace("All file transfers (" + transfers + ") completed sucessfully\n", false);
        }

        /************ Target server still opened *********************************/

        disconnect(ftp);
        closeLogFile();

        return rc;
    }

    /**
     * These are JVM-wide system properties read by the Java socket layer, so they must be set
     * before connect and affect every socket opened later in this process. Empty or missing values
     * leave any existing setting untouched.
     */
    private void setProxy() {
        if (config.useProxy()) {
            String proxyHost = config.getProxyHost();
            if (proxyHost != null && proxyHost.length() > 0) {
                System.getProperties().put(SOCKS_PROXY_HOST, proxyHost);
            }
            String proxyPort = config.getProxyPort();
            if (proxyPort != null && proxyPort.length() > 0) {
                System.getProperties().put(SOCKS_PROXY_PORT, proxyPort);
            }
        }
    }

    private FTPClient createFTPClient() throws FTPClientArtComException {
        FTPClient ftp = null;
        if (config.isFTPS()) {
            ftp = new FTPSClient();
        } else {
            ftp = new FTPClient();
        }
        // Set before connect so the default timeout applies to the control socket as it is opened.
        ftp.setDefaultTimeout(config.getTimeout());
        ftp.setDataTimeout(config.getTimeout());

        try {
            // The order is fixed: connect, then login, then change to the server directory. Any
            // failure disconnects and closes the log before rethrowing, so the caller never
            // receives a half-set-up client.
            connect(ftp);
            login(ftp);
            changeServerWorkingDirectory(ftp, config.getServerDir());

            return ftp;
        } catch (FTPClientArtComException e) {
            disconnect(ftp);
            closeLogFile();

            throw e;
        }

    }

    /**
     * Appends to the file, keeping earlier runs. The name is the default name, ".", the server and
     * ".log"; server "host1" gives "<default>.host1.log". If opening fails, logFile stays null and
     * the run continues with console output only.
     */
    private void openLogFile() {

        try {
            String logFilename = RemoteWatchConfig.LOG_FILE_DEFAULT;
            if (config != null) {
                logFilename += "." + config.getServer();
            }
            logFilename += ".log";

            FileWriter fw = new FileWriter(logFilename, true);
            logFile = new BufferedWriter(fw);
        } catch (IOException e) {
            trace(getStackTrace(e), true);
        }
    }

    private void closeLogFile() {
        try {
            if (logFile != null) {
                logFile.close();
                // Resetting to null makes later trace calls write to the console only and makes a
                // second close a no-op; several error paths close the log before main traces the
                // exception.
                logFile = null;
            }
        } catch (IOException e) {
            trace(getStackTrace(e), true);
        }
    }

    /**
     * Runs before the log is opened, so a configuration error is printed to stderr only.
     */
    private void loadConfiguration() throws FTPClientArtComException {

        try {
            config = new RemoteWatchConfig(getConfigFile(), getConfigNumber());
        } catch (FTPClientArtComException e) {
            trace(getStackTrace(e), true);
            throw e;
        }
    }

    /**
     * Logout and disconnect failures are ignored, since the connection is no longer needed;
     * nothing happens when the client is not connected.
     */
    private void disconnect(FTPClient ftp) {
        if (ftp.isConnected()) {
            try {
                ftp.logout();
                trace(ftp.getReplyString(), false);
            } catch (IOException e) {
                // it is not required to quit successfully from the server
            }
            try {
                ftp.disconnect();
                trace(ftp.getReplyString(), false);
            } catch (IOException e) {
                // if it couldn't close down the client it is fine too because
                // for this process we don't need it any more
            }
        }
    }

    /**
     * Returns the number of files transferred, or TRANSFER_ERROR (-1) if any file failed. The
     * remaining files are still tried after a failure.
     */
    private int transferFiles(FTPClient ftp, String subDir) throws FTPClientArtComException {
        int count = 0;

        FTPClientLogBook logBook = new FTPClientLogBook(config.getLogBookFileName(subDir));

        // Files in the target server
        FTPFile[] files = listFiles(ftp);
        if (files != null) {
            // Stale records are removed using the complete listing; cleanListOfFiles nulls out
            // entries, and records of files that are present but skipped would otherwise be
            // dropped and transferred again next run.
            logBook.deleteOldFileRecords(files);
            logBook.saveDocument();

            // Drop the files which need no transfer
            cleanListOfFiles(ftp, files, logBook);

            // Transfer the files
            for (int i = 0; i < files.length; i++) {
                FTPFile file = files[i];
                if (file != null) {
                    if (transferFile(ftp, file)) {
                        // The record is replaced and saved right after each file, so progress
                        // survives an abort later in the run.
                        logBook.deleteFileRecords(file.getName());
                        logBook.createFileRecord(file);
                        logBook.saveDocument();
                        // Server deletion happens only after the record is saved. If deletion
                        // fails, the file keeps its name, size and timestamp and is skipped next
                        // run.
                        if (config.deleteFiles()) {
                            deleteFile(ftp, file);
                        }
                        if (count != TRANSFER_ERROR) {
                            count++;
                        }
                    } else {
                        count = TRANSFER_ERROR;
                    }
                }
            }
        }

        return count;
    }

    /**
     * Deletion problems are only traced and never change the transfer count.
     */
    private void deleteFile(FTPClient ftp, FTPFile file) {
        String filename = file.getName();
        if (!file.hasPermission(FTPFile.USER_ACCESS, FTPFile.WRITE_PERMISSION)) {
            String msg = "file '" + filename + "' has no write permission. It cannot be deleted after transfer";
            trace(msg, true);
            return;
        }
        if (ftp.isConnected()) {
            try {
                // The boolean result is not used; the reply code below decides what is reported.
                ftp.deleteFile(filename);
                // only way to know file has properly been deleted is checking
                // the reply code
                int reply = ftp.getReplyCode();
                if (FTPReply.isPositiveCompletion(reply)) {
                    trace("     '" + filename + "' file deleted succesfully", false);
                } else {
                    trace("     '" + filename + "' file could not be deleted", false);
                }
            } catch (IOException ioe) {
                trace("file '" + filename + "' could not be deleted after transfer", true);
                trace(ftp.getReplyString(), true);
                trace(getStackTrace(ioe), true);
            }
        }
    }

    /**
     * Works in place: plain files, "." and ".." become null, and only directories remain.
     */
    private void filterDirs(FTPFile[] files) {
        if (files == null || files.length == 0) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            FTPFile file = files[i];
            if (file != null) {
                if (file.isFile()) {
                    files[i] = null;
                }
                if (file.getName().equals(CURRENT_DIR)) {
                    files[i] = null;
                }
                if (file.getName().equals(UPPER_DIR)) {
                    files[i] = null;
                }
            }
        }
    }

    /**
     * Nulls out every entry that must not be transferred this run.
     */
    private void cleanListOfFiles(FTPClient ftp, FTPFile[] files, FTPClientLogBook logBook)
            throws FTPClientArtComException {

        if (files == null || files.length == 0) {
            return;
        }

        String msg; // Used to build up error messages

        try {
            // The two-second wait separates the original listing from the fresh one in
            // hasBeenUpdatedNow. A file whose size changes in between is still being written and
            // is left for a later run.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            // It is not necessary to do anything here. The thread continues
        }

        // Clean list of files from directories, files not matching the
        // configured pattern, unreadable, already transferred or still
        // changing files
        for (int i = 0; i < files.length; i++) {
            FTPFile file = files[i];
            if (file != null) {
                if (file.isDirectory()) {
                    files[i] = null;
                } else {
                    String fileName = file.getName();
                    // The configured value is a regular expression, and find() matches anywhere in
                    // the name unless it is anchored: "\.pdf" also matches "a.pdf.tmp".
                    Pattern pattern = Pattern.compile(config.getFilesExt());
                    Matcher matcher = pattern.matcher(fileName);
                    if (!matcher.find()) {
                        files[i] = null;
                        continue;
                    }
                    // The checks go from cheapest to dearest; only the last one contacts the
                    // server, once per remaining file.
                    if (!file.hasPermission(FTPFile.USER_ACCESS, FTPFile.READ_PERMISSION)) {
                        msg = "file '" + file.getName() + "' has no read permission";
                        trace(msg, false);
                        files[i] = null;
                    } else if (logBook.hasBeenAlreadyTransferred(file)) {
                        files[i] = null;
                    } else if (hasBeenUpdatedNow(ftp, file)) {
                        files[i] = null;
                    }
                }
            }
        }
    }

    /**
     * Returns true when the file must be skipped: its size differs from a fresh listing, or it is
     * missing from that listing. A change of content that keeps the same size is not detected.
     */
    private boolean hasBeenUpdatedNow(FTPClient ftp, FTPFile file) throws FTPClientArtComException {
        FTPFile[] files;
        try {
            files = ftp.listFiles(file.getName());
            if (files == null || files.length == 0) {
                // Some servers return nothing when a name is listed, so the full directory listing
                // is searched instead.
                files = ftp.listFiles();
            }
        } catch (IOException ioe) {
            trace(getStackTrace(ioe), true);
            disconnect(ftp);
            closeLogFile();
            throw new FTPClientArtComException("Error when retrieving the list of files from the FTP Server", ioe);
        }

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                FTPFile fileNew = files[i];
                if (fileNew == null) {
                    continue;
                }

                if (file.getName().equals(fileNew.getName())) {
                    if (file.getSize() == fileNew.getSize()) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }

        trace("file '" + file.getName() + "' has been updated in this very moment", false);
        return true;
    }

    /**
     * The list parser is picked from the server's system type. If it cannot be initialised, the
     * UNIX parser is configured and stays in effect for every later listing on this client. An
     * IOException closes the connection and the log before throwing.
     */
    private FTPFile[] listFiles(FTPClient ftp) throws FTPClientArtComException {
        FTPFile[] files;
        try {
            files = ftp.listFiles();
        } catch (ParserInitializationException pie) {
            // Fall back to the UNIX list parser
            trace("Using FTPClientConfig.SYST_UNIX", false);
            FTPClientConfig conf;
            try {
                conf = new FTPClientConfig("UNIX");
                ftp.configure(conf);

                files = ftp.listFiles();
            } catch (IOException ioe) {
                trace(getStackTrace(ioe), true);
                disconnect(ftp);
                closeLogFile();
                throw new FTPClientArtComException("Error when retrieving the list of files from the FTP Server", ioe);
            }
        } catch (IOException ioe) {
            trace(getStackTrace(ioe), true);
            disconnect(ftp);
            closeLogFile();
            throw new FTPClientArtComException("Error when retrieving the list of files from the FTP Server", ioe);
        }
        return files;
    }

    /**
     * Tries connecting to the target server.
     * 
     * @return if connected to target or not
     * @throws FTPClientArtComException
     */
    private boolean connect(FTPClient ftp) throws FTPClientArtComException {

        boolean rc = false; // Hold the return class

        try {

            // Connects to the standard FTP port of the configured server, since no port is passed.
            ftp.connect(config.getServer());
            trace(ftp.getReplyString(), false);

            /* Check connection status */
            int reply = ftp.getReplyCode();
            // Only a 2xx greeting counts as a successful connection.
            if (!FTPReply.isPositiveCompletion(reply)) {
                String msg = "FTP server '" + config.getServer() + "' refused connection";
                trace(msg, true);
                throw new FTPClientArtComException(msg);
            }
            // Needs the open socket, so it comes after connect.
            ftp.setSoTimeout(config.getTimeout());
            rc = true;

            return rc;

        } catch (IOException ioe) {

            trace(getStackTrace(ioe), true);
            throw new FTPClientArtComException("Unable to connect to the server '" + config.getServer() + "'", ioe);
        }
    }

    /**
     * Tries to log in at the target server.
     * 
     * @return if logged in to target or not
     * @throws FTPClientArtComException
     */
    private boolean login(FTPClient ftp) throws FTPClientArtComException {

        boolean rc = false; // Holds the return class

        /* Logging into server */
        try {
            // A refused login returns false instead of throwing, so it is turned into an exception
            // here.
            boolean login = ftp.login(config.getUser(), config.getPassword());
            if (!login) {
                String msg = "FTP server '" + config.getServer() + "' refused login.";
                trace(msg, true);
                throw new FTPClientArtComException(msg);
            }
            // Set transfers in binary mode
            ftp.sendCommand(FTPCommand.TYPE, "I");
            // Passive mode is a client-side setting that applies to every later data connection:
            // listings and retrievals.
            ftp.enterLocalPassiveMode();

            rc = true;

            return rc;

        } catch (IOException ioe) {

            String msg = "Login on server '" + config.getServer() + "' failed.";
            trace(getStackTrace(ioe), true);
            throw new FTPClientArtComException(msg, ioe);
        }
    }

    /**
     * Tries to change working directory on the target server.
     * 
     * @param dir
     *                to what directory to change
     * @return if directory changed successfully or not
     * @throws FTPClientArtComException
     */
    private boolean changeServerWorkingDirectory(FTPClient ftp, String dir) throws FTPClientArtComException {

        boolean rc = false;

        try {

            // Both PWD commands only put the current directory into the trace.
            ftp.sendCommand(FTPCommand.PWD);
            trace(ftp.getReplyString(),false);

            // A null or empty directory leaves the working directory unchanged and still counts as
            // success.
            if (dir != null && dir.length() > 0) {
                /* Target working directory */
                int reply = ftp.sendCommand(FTPCommand.CWD, dir);
                trace(ftp.getReplyString(),false);
                if (!FTPReply.isPositiveCompletion(reply)) {
                    String msg = "Error when changing working directory to '" + dir + "'";
                    trace(msg, true);
                    throw new FTPClientArtComException(msg);
                }

                ftp.sendCommand(FTPCommand.PWD);
                trace(ftp.getReplyString(),false);
            }
        } catch (IOException ioe) {

            String msg = "Error when changing working directory on server '" + dir + "'";
            trace(getStackTrace(ioe), true);
            throw new FTPClientArtComException(msg, ioe);
        }

        // The method returns true or throws; false is never returned.
        rc = true;
        return rc;

    }

    /**
     * Returns true only when the whole file is stored locally. Otherwise any partial local file is
     * removed.
     */
    private boolean transferFile(FTPClient ftp, FTPFile file) {

        boolean rc = false;

        if (!ftp.isConnected()) {
            return rc;
        }

        String filename = file.getName();
        long size = file.getSize();

        // Names with path separators, "." or ".." are refused, so the output file always lands
        // directly in the local directory.
        if (!isPlainFileName(filename)) {
            trace("file '" + filename + "' has no valid local file name and is not retrieved", true);
            return rc;
        }

        // The local directory is concatenated as is and needs a trailing separator: "/data/in/" +
        // "a.pdf" gives "/data/in/a.pdf". An existing file of that name is overwritten.
        File outputFile = new File(config.getLocalDir() + filename);
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {

            trace("file '" + filename + "' has " + size + " bytes", false);

            ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
            // Retrieve file from FTP Server
            InputStream istream = ftp.retrieveFileStream(filename);

            // Write the file byte by byte to Local dir
            bis = new BufferedInputStream(istream);
            FileOutputStream fos = new FileOutputStream(outputFile);
            bos = new BufferedOutputStream(fos);
            int curByte = -1;
            while ((curByte = bis.read()) != -1) {
                bos.write(curByte);
            }

            // close all streams
            bis.close();
            bos.close();

            // FTP Server confirmation
            if (ftp.isConnected()) {
                // Both streams must be closed before completePendingCommand reads the server's
                // final reply to the retrieval.
                if (ftp.completePendingCommand()) {
                    trace("     '" + filename + "' file retrieved succesfully", false);
                    rc = true;
                } else {
                    trace(ftp.getReplyString(), true);
                }
            } else {
                // Without a connection no reply can be read, so the local length is compared with
                // the size from the listing instead.
                if (size == outputFile.length()) {
                    trace("     '" + filename + "' file retrieved succesfully", false);
                    rc = true;
                }
            }

        } catch (IOException ioe) {

            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    // nothing more can be done with this stream
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    // nothing more can be done with this stream
                }
            }

            // If the file has nevertheless arrived completely, the transfer
            // is counted as successful
            if (outputFile.exists() && size == outputFile.length()) {
                trace("     '" + filename + "' file retrieved succesfully", false);
                rc = true;
            } else {
                trace(getStackTrace(ioe), true);
            }
        }
        // Any file left after a failure is removed, so a later run starts with no partial file.
        if (!rc) {
            if (outputFile.exists()) {
                outputFile.delete();
            }
        }

        return rc;
    }

    /**
     * Example: "a.pdf" passes; "", ".", "..", "x/a" and "x\a" are rejected.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.length() > 0 && !name.equals(CURRENT_DIR) && !name.equals(UPPER_DIR)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    public String getConfigFile() {
        return configFile;
    }

    public void setConfigFile(String configFile) {
        this.configFile = configFile;
    }

    public int getConfigNumber() {
        return configNumber;
    }

    public void setConfigNumber(int configNumber) {
        this.configNumber = configNumber;
    }

    /***************************************************************************
     * Shows to the user output information via stdout/stderr
     * 
     * @param msg
     *                Message
     * @param error
     *                if the information is error or not
     */
    private void trace(String msg, boolean error) {

        // Null or empty messages are dropped without writing a log line.
        if (msg == null || msg.length() == 0) {
            return;
        }

        if (error) {
            System.err.println(msg);
        } else {
            System.out.println(msg);
        }

        // Output is buffered; entries reach the log file only when it is flushed or closed.
        if (logFile != null) {
            try {
                // The log timestamp uses milliseconds, in the Europe/Berlin zone whatever the
                // local zone is.
                final DateFormat dfm = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
                // set timezone to Berlin
                dfm.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
                final String ts = dfm.format(new Date());
                logFile.write(ts + " " + msg + "\n");
            } catch (IOException ioe) {
                System.err.println(getStackTrace(ioe));
            }
        }
    }

    /**
     * Returns the text that printStackTrace would print, so it can be written to the log.
     */
    private String getStackTrace(Throwable t) {
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        t.printStackTrace(printWriter);
        return result.toString();
    }
}
