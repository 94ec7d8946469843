/*
 * Holds the laser hardware settings: beam count, laser system, beam geometry and the nested lamp
 * current and beam intensity compensation sections. The constructor sets the beam limit from a
 * package check; initialize then overrides fields from the legacy laser and option readers and
 * forwards both readers to the nested sections. print and readField share field names, with nested
 * sections read through readSection and BEAM_SHIFT as a bracketed number list.
 */
package de.ralvimex.lasercontrol.configuration;

import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigLaserReader;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigOptionsReader;
import de.ralvimex.libartcom.CppsProtect;

import java.io.IOException;

/**
 * Laser configuration.
 */
public class LaserConfiguration implements ConfigSection
{
    /**
     * Supported laser systems.
     */
    public enum LaserSystem
    {
        SPECTRON,
        ROFIN;
    }

    /**
     * Upper bound applied to maxBeams during initialize; set to 8 or 4 in the constructor.
     */
    private int maxLicensedBeams = 1;

    public int maxBeams = 1;
    public LaserSystem system = LaserSystem.SPECTRON;
    public double beamDistance = 0.0;
    public double shiftedTrackRepeatOffset = 0.0;
    /**
     * Has no initializer, so it stays null until initialize or a BEAM_SHIFT entry sets it.
     */
    public double[] beamShift;
    public LampCurrentConfiguration lampCurrent = new LampCurrentConfiguration();
    public BeamIntensityCompensation beamIntensityCompensation = new BeamIntensityCompensation();

    public LaserConfiguration()
    {
        // check for the maximum number of possible laser beams
        if (CppsProtect.CheckPackage("CESYS8"))
            maxLicensedBeams = 8;
        else
            maxLicensedBeams = 4;
        // Starts maxBeams at the licensed limit, so a configuration without MAX_BEAMS keeps it.
        maxBeams = maxLicensedBeams;
    }

    @Override
    public void initialize(ConfigLaserReader configLaser, ConfigOptionsReader configOptions)
    {
        maxBeams = configLaser.getChannels();
        // Clamps the channel count from the legacy reader, e.g. 6 channels with a limit of 4 gives
        // 4.
        if (maxBeams > maxLicensedBeams)
            maxBeams = maxLicensedBeams;

        // Only code 1 selects ROFIN; every other value falls back to SPECTRON.
        if (configLaser.getLaserSystem() == 1)
            system = LaserSystem.ROFIN;
        else
            system = LaserSystem.SPECTRON;

        beamDistance = configOptions.getDoubleValue("BeamDistance", 0.0);
        shiftedTrackRepeatOffset = configOptions.getDoubleValue("Rep3DStep", 0.0);
        beamShift = configOptions.getDoubleArrayValue("BeamShift", 8);

        lampCurrent.initialize(configLaser, configOptions);
        beamIntensityCompensation.initialize(configLaser, configOptions);
    }

    @Override
    public void print(ConfigPrintStream stream) throws ConfigSyntaxException
    {
        stream.print("MAX_BEAMS", maxBeams, null, null);
        stream.print("LASER_SYSTEM", system);
        stream.print("BEAM_DISTANCE", beamDistance, ConfigPrintStream.Unit.MICROMETERS, "distance between two laser beams, 0.0 = unknown");
        stream.print("SHIFTED_TRACK_REPEAT_OFFSET", shiftedTrackRepeatOffset, ConfigPrintStream.Unit.MICROMETERS, "distance between two laser heads");
        stream.print("BEAM_SHIFT", beamShift);
        stream.print("LAMP_CURRENT", lampCurrent);
        stream.print("BEAM_INTENSITY_COMPENSATION", beamIntensityCompensation);
    }

    @Override
    public boolean readField(ConfigStreamReader stream, String name) throws IOException, ConfigSyntaxException
    {
        if (name.equals("MAX_BEAMS"))
        {
            maxBeams = stream.readInteger();
        }
        else if (name.equals("LASER_SYSTEM"))
        {
            // readEnum upper-cases the word, so LASER_SYSTEM = rofin; matches ROFIN, and an
            // unknown word raises a ConfigSyntaxException.
            system = stream.readEnum(LaserSystem.class);
        }
        else if (name.equals("BEAM_DISTANCE"))
        {
            beamDistance = stream.readDouble();
        }
        else if (name.equals("SHIFTED_TRACK_REPEAT_OFFSET"))
        {
            shiftedTrackRepeatOffset = stream.readDouble();
        }
        else if (name.equals("BEAM_SHIFT"))
        {
            // readDoubleArray replaces the whole array with as many values as listed, e.g. [1.0,
            // 2.5] gives length 2.
            beamShift = stream.readDoubleArray();
        }
        else if (name.equals("LAMP_CURRENT"))
        {
            stream.readSection(lampCurrent);
        }
        else if (name.equals("BEAM_INTENSITY_COMPENSATION"))
        {
            stream.readSection(beamIntensityCompensation);
        }
        else
            return false;
        return true;
    }
}
