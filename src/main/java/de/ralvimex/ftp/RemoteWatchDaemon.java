/*
 * Runs as a single locked instance that reads a hotfolder configuration file and queues one FTP
 * client job per configuration. main takes the lock, sets up error reporting, fills the options
 * from the command line and calls doIt. doIt counts the configurations, loads each by number and
 * hands a job to submitToQueue, which reserves a resource named after the job title around the
 * submission. With an interval set the pass repeats after a sleep; without one it runs once.
 */
package de.ralvimex.ftp;

import de.ralvimex.libartcom.CCJob;
import de.ralvimex.libartcom.SRM;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.error.PrintStreamDisplayDevice;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class RemoteWatchDaemon {
    /**
     * Sentinel for no repetition: doIt makes one pass and then returns.
     */
    private static final int INTERVAL_NONE = -1;
    private String configFile = RemoteWatchConfig.CONFIG_FILE_DEFAULT;
    private int intervalInSeconds = INTERVAL_NONE;

    public static void main(String[] args) {
        // The file name is appended directly to the bitsdat path, with no separator added.
        String lockFile = ArtCom.getBitsdatPath() + "RemoteWatchDaemon.lck";
        if (!lockInstance(lockFile)) {
            System.err.println("Application already running");
            System.err.println("Unable to get lock on the file '" + lockFile + "'");
            // The exit comes before error reporting is set up, so a second instance does nothing
            // else.
            System.exit(1);
        }
        PDFAppErrorDisplayDevice.initErrorManager(args, "RemoteWatchDaemon");
        ErrorManager.addErrorDisplayDevice(new PrintStreamDisplayDevice());
        RemoteWatchDaemon instance = new RemoteWatchDaemon();
        // The instance exposes setters for configFile and intervalInSeconds, so both can be set
        // from args before doIt runs.
        BeanCLParser.parseOptions(instance, args);
        try {
            instance.doIt();
        } catch (Throwable t) {
            ErrorManager.showError("RemoteWatchDaemon failed: " + t.getMessage(), ErrorManager.FATAL_EXIT, t);
        }
    }

    private void doIt() throws Exception {
        // A zero or negative interval becomes the sentinel, so 0 means one pass, not a loop
        // without pause.
        if (getIntervalInSeconds() < 1) {
            setIntervalInSeconds(INTERVAL_NONE);
        }

        while (true) {
            RemoteWatchConfig config = new RemoteWatchConfig();
            // The file is counted again on every pass, so a changed file takes effect at the next
            // pass.
            int configs = config.countConfigurations(getConfigFile());

            if (configs == 0) {
                System.err.println("Configuration file has no Hotfolders");
            }

            // Configuration numbers start at 1: with 3 configurations, i takes 1, 2 and 3.
            for (int i = 1; i < configs + 1; i++) {

                try {
                    config.loadConfiguration(getConfigFile(), i);
                    // A configured interval is used only when none came from the command line and
                    // it differs from the default. It is in milliseconds, so 30000 gives 30
                    // seconds. The first such configuration wins, because the interval is no
                    // longer the sentinel after that.
                    if (getIntervalInSeconds() == INTERVAL_NONE &&
                        config.getWatchInterval() !=
                        RemoteWatchConfig.WATCH_INTERVAL_DEFAULT) {
                        setIntervalInSeconds(config.getWatchInterval() /
                                             1000);
                    }
                    String title =
                        "FTP Client: file retrieval from server '" +
                        config.getName() + "', directory '" +
                        config.getServerDir() + "'";
                    submitToQueue("FTPClientArtCom",
                                  "-configNumber " + i, title);
                } catch (Exception e) {
                    ErrorManager.showError("Error when loading configuration " +
                                           i, ErrorManager.WARNING,
                                           e);
                }
            }

            if (getIntervalInSeconds() == INTERVAL_NONE) {
                break;
            } else {
                try {
                    // If the sleep is interrupted, it ends early and the next pass starts.
                    Thread.sleep(getIntervalInSeconds() * 1000);
                } catch (InterruptedException e) {
                    // Nothing to do
                }
            }
        }
    }

    private void submitToQueue(String cmd, String parameter, String jobName) {
        if (jobName == null) {
            jobName = "";
        }

        if (parameter == null) {
            parameter = "";
        }

        // The job name goes into a fixed 256-byte buffer, zero-filled after the name. A longer
        // title is cut to fit.
        byte[] job = new byte[256];
        byte[] jobNameBytes = jobName.getBytes();
        System.arraycopy(jobNameBytes, 0, job, 0, Math.min(jobNameBytes.length, job.length));
        // trim also strips the trailing zero bytes, since they count as whitespace for trim.
        SRM.updateResource(new String(job).trim());
        String reserveResource = jobName + ":*";
        int reserve = SRM.reserve(reserveResource, 1);
        // The job is submitted only when reserve returns nonzero. Otherwise this configuration is
        // skipped silently for this pass.
        if (reserve != 0) {
            System.err.println(getTimeStamp() +
                                     " Command to be executed in the queue: " + cmd + " " +
                               parameter);
            boolean success = CCJob.submit(cmd + " " + parameter, jobName, 1, reserveResource);
            // The resource is released right after submitting, whether or not the submit
            // succeeded.
            SRM.release(reserveResource);
            if (!success) {
                ErrorManager.showError("Submitting FTP job failed.", ErrorManager.WARNING);
            }
        }
    }

    private String getTimeStamp() {
        // Timestamps use Berlin time whatever the host's zone.
        DateFormat dfm = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        dfm.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));

        return dfm.format(new Date());
    }

    private static boolean lockInstance(final String lockFile) {
        try {
            final File file = new File(lockFile);
            final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            // tryLock returns null when another process holds the lock. On success the file stays
            // open and the lock stays held until the shutdown hook releases it and deletes the
            // file.
            final FileLock fileLock = randomAccessFile.getChannel().tryLock();
            if (fileLock != null) {
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    public void run() {
                        try {
                            fileLock.release();
                            randomAccessFile.close();
                            file.delete();
                        } catch (Exception e) {
                            System.err.println("Unable to remove lock file: " + lockFile);
                            e.printStackTrace();
                        }
                    }
                });
                return true;
            }
        } catch (Exception e) {
            System.err.println("Unable to create and/or lock file: " + lockFile);
            e.printStackTrace();
        }
        return false;
    }

    public String getConfigFile() {
        return configFile;
    }

    public void setConfigFile(String configFile) {
        this.configFile = configFile;
    }

    public int getIntervalInSeconds() {
        return intervalInSeconds;
    }

    public void setIntervalInSeconds(int intervalInSeconds) {
        this.intervalInSeconds = intervalInSeconds;
    }
}
