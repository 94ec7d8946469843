/*
 * Sets the application's log file name and keeps up to nine rotated copies.
 */
package de.ralvimex.lasercontrol;

public class LoggingBeckhoffSlave extends Logging
{
    static final int    KEEP_OLD_LOG_FILES = 9;
    static final String LOG_FILE           = "beckhoffslave.log";

    public LoggingBeckhoffSlave() {
        super(LOG_FILE, KEEP_OLD_LOG_FILES); }
}
