/*
 * Holds the application's single log file path and lazily builds one shared java.util.logging
 * Logger that writes to it. A subclass constructor fixes the file name and how many rotated copies
 * to keep. The first getLogger call rotates the existing files and attaches a fresh file handler.
 */
package de.ralvimex.lasercontrol;

import de.ralvimex.std.ArtCom;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;

public abstract class Logging
{
    private static int    keepOldLogFiles;

    private static String logDir;
    protected static String logfile;

    protected static Logger   logger;
    private static Logging instance = null;

    /**
     * Throws on a second construction. The path is the log directory followed directly by the
     * given name.
     */
    protected Logging(String logfile, int keepOldLogFiles)
    {
        if (null != instance)
            throw new IllegalStateException("The can be only one instance of Logging in each application.");
        instance = this;

        Logging.logfile = getLogDir() + logfile;
        Logging.keepOldLogFiles = keepOldLogFiles;
    }

    public static Logging getInstance() { return instance; }

    /**
     * Shifts files up by one, deepest first. With keepOldLogFiles 9, an existing name.log.9 is
     * deleted before name.log.8 becomes name.log.9, and name.log ends up as name.log.1. A missing
     * file stops the chain.
     */
    private static void   rotateLogFiles(int number)
    {
        File old;
        if (number == 0)
            old = new File(logfile);
        else
            old = new File(logfile + '.' + number);
        if (!old.exists()) return;
        File older = new File(logfile + '.' + (number + 1));
        if (older.exists()) {
            if (number + 1 >= keepOldLogFiles) {
                older.delete();
            } else {
                rotateLogFiles(number + 1);
            }
        }
        old.renameTo(older);
    }

    /**
     * Configures the file handler only on the first call, so a Logging built later does not change
     * the target file. Without a Logging instance, the name comes from the class at the bottom of
     * the main thread's stack, e.g. Foo.log. I/O and security failures are printed, and the logger
     * is then returned without a file.
     */
    public static Logger     getLogger()
    {
        if (logger == null)    {
            logger = Logger.getLogger(Logging.class.getName());
            if (logfile == null) {
                Map<Thread, StackTraceElement[] > stackTraceMap = Thread.getAllStackTraces();
                for (Thread t : stackTraceMap.keySet())
                {
                    if ("main".equals(t.getName()))
                    {
                        StackTraceElement[] mainStackTrace = stackTraceMap.get(t);
                        if (mainStackTrace.length > 0) {
                            StackTraceElement lastElement = mainStackTrace[mainStackTrace.length - 1];
                            String className = lastElement.getClassName();
                            int inx = className.lastIndexOf('.');
                            logfile = getLogDir() + className.substring(inx + 1) + ".log"; }}}}
            try {
                rotateLogFiles(0);
                Handler fh = new FileHandler(logfile, false);
                fh.setFormatter(new SingleLineFormatter());
                logger.addHandler(fh); }
            catch (SecurityException e1) { e1.printStackTrace(); }
            catch (IOException e2)       { e2.printStackTrace(); }}

        return logger;
    }

    public  static String getLogDir()
    {
        if (null == logDir)
            logDir = ArtCom.getBitsdatPath();
        return logDir;
    }
}
