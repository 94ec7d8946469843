/*
 * Holds lamp current limits: an input range, an output range, and optional currents for after
 * engraving and for weekends. initialize copies all six values from the legacy laser reader. The
 * two ranges are stored differently on the stream: the input range is a nested INPUT_RANGE
 * section, while the output range's bounds appear as flat MIN and MAX fields of this section.
 */
package de.ralvimex.lasercontrol.configuration;

import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigLaserReader;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigOptionsReader;

import java.io.IOException;

/**
 * Lamp current configuration.
 */
public class LampCurrentConfiguration implements ConfigSection
{
    public RangeConfiguration inputRange = new RangeConfiguration(0.0, 100.0, ConfigPrintStream.Unit.AMPERE, "lamp current");
    public RangeConfiguration outputRange = new RangeConfiguration(0.0, 65.0, ConfigPrintStream.Unit.AMPERE, "lamp current");
    /**
     * Defaults to -1.0, which the printed note describes as no special current after engraving.
     */
    public double afterEngraving = -1.0;
    public double weekend = -1.0;

    @Override
    public void initialize(ConfigLaserReader configLaser, ConfigOptionsReader configOptions)
    {
        inputRange.min = configLaser.getInputLampenStromMin();
        inputRange.max = configLaser.getInputLampenStromMax();
        outputRange.min = configLaser.getLampenStromMin();
        outputRange.max = configLaser.getLampenStromMax();
        afterEngraving = configLaser.getLampenStromAftergrav();
        weekend = configLaser.getLampenStromWeekend();
    }

    @Override
    public void print(ConfigPrintStream stream) throws ConfigSyntaxException
    {
        stream.print("INPUT_RANGE", inputRange);
        // Writes outputRange.min and max as separate fields so that readField's MIN and MAX
        // branches can read them back.
        stream.print("MIN", outputRange.min, ConfigPrintStream.Unit.AMPERE, "min output lamp current");
        stream.print("MAX", outputRange.max, ConfigPrintStream.Unit.AMPERE, "max output lamp current");
        stream.print("WEEKEND", weekend, ConfigPrintStream.Unit.AMPERE, "-1.0: no special weekend current");
        stream.print("AFTER_ENGRAVING", afterEngraving, ConfigPrintStream.Unit.AMPERE, "-1.0: no special current after engraving");
    }

    @Override
    public boolean readField(ConfigStreamReader stream, String name) throws IOException, ConfigSyntaxException
    {
        if (name.equals("INPUT_RANGE"))
        {
            // Updates inputRange in place; readSection only passes on names present in the braces,
            // so bounds the stream omits keep their current values.
            stream.readSection(inputRange);
        }
        else if (name.equals("MIN"))
        {
            outputRange.min = stream.readDouble();
        }
        else if (name.equals("MAX"))
        {
            outputRange.max = stream.readDouble();
        }
        else if (name.equals("WEEKEND"))
        {
            weekend = stream.readDouble();
        }
        else if (name.equals("AFTER_ENGRAVING"))
        {
            afterEngraving = stream.readDouble();
        }
        else
        {
            return false;
        }
        return true;
    }
}
