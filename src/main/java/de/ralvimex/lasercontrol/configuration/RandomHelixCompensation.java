/*
 * Holds two settings for randomizing rotational error compensation in helical engraving: the
 * fraction of the circumference to randomize and the number of tracks treated as one strip.
 * initialize leaves both at their defaults, so values come only from the defaults or the stream.
 * print and readField share the same two names.
 */
package de.ralvimex.lasercontrol.configuration;

import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigLaserReader;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigOptionsReader;

import java.io.IOException;

/**
 * Compensate rotational errors using random treatment of the workpiece circumference
 * (only needed for helical pattern engraving)
 */
public class RandomHelixCompensation implements ConfigSection
{
    public double circumferenceFraction = 0.01;
    public int stripWidth = 8;

    @Override
    public void initialize(ConfigLaserReader configLaser, ConfigOptionsReader configOptions)
    {
        // nothing to take over from the legacy configuration
    }

    @Override
    public void print(ConfigPrintStream stream) throws ConfigSyntaxException
    {
        // The range note is only printed; readDouble stores whatever number the stream gives.
        stream.print("CIRCUMFERENCE_FRACTION", circumferenceFraction, null, "circumference part to randomize compensation [0.0..1.0]");
        stream.print("STRIP_WIDTH", stripWidth, null, "number of tracks to treat as equal");
    }

    @Override
    public boolean readField(ConfigStreamReader stream, String name) throws IOException, ConfigSyntaxException
    {
        if (name.equals("CIRCUMFERENCE_FRACTION"))
        {
            circumferenceFraction = stream.readDouble();
        }
        else if (name.equals("STRIP_WIDTH"))
        {
            stripWidth = stream.readInteger();
        }
        else
            return false;
        return true;
    }
}
