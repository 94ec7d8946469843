/*
 * Holds the exhauster timing and cleaning settings, which are filled in three ways: field
 * defaults, initialize copying values from the legacy laser and option readers, and readField
 * parsing them from a configuration stream. print writes each field under the same name that
 * readField accepts, so printed output can be read back in. A field not named in the stream keeps
 * its previous value.
 */
package de.ralvimex.lasercontrol.configuration;

import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigLaserReader;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigOptionsReader;

import java.io.IOException;

/**
 * Exhauster configuration.
 */
public class ExhausterConfiguration implements ConfigSection
{
    public int timeout = 2000;
    public boolean oldVersion = false;
    public int cleanTimeout = 0;
    public int minCleanTimeLag = 0;
    public boolean alwaysClean = false;

    @Override
    public void initialize(ConfigLaserReader configLaser, ConfigOptionsReader configOptions)
    {
        timeout = configLaser.getWaitExhauster();
        oldVersion = configOptions.getBooleanValue("OldExhaust");
        cleanTimeout = configOptions.getIntegerValue("CleanExhaust");
        minCleanTimeLag = configOptions.getIntegerValue("WaitExhaust");
        alwaysClean = configOptions.getBooleanValue("PermCleanExhaust");
    }

    @Override
    public void print(ConfigPrintStream stream) throws ConfigSyntaxException
    {
        stream.print("TIMEOUT", timeout, ConfigPrintStream.Unit.MILLISECONDS, "max wait for EXHAUSTER_OK signal");
        stream.print("OLD_VERSION", oldVersion, null);
        stream.print("CLEAN_TIMEOUT", cleanTimeout, ConfigPrintStream.Unit.MILLISECONDS, "0 deactivates the exhauster cleaning");
        stream.print("MIN_CLEAN_TIME_LAG", minCleanTimeLag, ConfigPrintStream.Unit.MILLISECONDS, "min time between two clean processes");
        stream.print("ALWAYS_CLEAN", alwaysClean, "clean exhauster independent from engraving job settings");
    }

    @Override
    public boolean readField(ConfigStreamReader stream, String name) throws IOException, ConfigSyntaxException
    {
        // Unknown names return false, so the caller skips the entry and no field is touched.
        if (name.equals("TIMEOUT"))
        {
            // readInteger casts the parsed number to int, so TIMEOUT = 2000.7; stores 2000.
            timeout = stream.readInteger();
        }
        else if (name.equals("OLD_VERSION"))
        {
            // readBoolean reads an unquoted word and passes it to Boolean.valueOf, so any word
            // other than true, ignoring case, yields false.
            oldVersion = stream.readBoolean();
        }
        else if (name.equals("CLEAN_TIMEOUT"))
        {
            cleanTimeout = stream.readInteger();
        }
        else if (name.equals("MIN_CLEAN_TIME_LAG"))
        {
            minCleanTimeLag = stream.readInteger();
        }
        else if (name.equals("ALWAYS_CLEAN"))
        {
            alwaysClean = stream.readBoolean();
        }
        else
            return false;
        return true;
    }
}
