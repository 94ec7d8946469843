package de.ralvimex.lasercontrol.configuration;

import de.ralvimex.lasercontrol.configuration.ConfigPrintStream.Unit;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigLaserReader;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigOptionsReader;

import java.io.IOException;

/**
 * Configuration file object representing a value range.
 */
public class RangeConfiguration implements ConfigSection {
    /**
     * Minimum value of this range.
     */
    public double min;

    /**
     * Maximum value of this range.
     */
    public double max;

    /**
     * Unit of min / max values.
     */
    private Unit unit;

    /**
     * Description of this range.
     */
    private String desc;

    /**
     * Create a range object.
     *
     * @param min Minimum of range.
     * @param max Maximum of range.
     * @param unit Unit of min / max.
     * @param desc Description of range.
     */
    public RangeConfiguration(final double min,
                              final double max,
                              final Unit unit,
                              final String desc) {
        // The values are stored as given. Nothing here keeps min <= max, and unit and desc are
        // fixed from this point on.
        this.min = min;
        this.max = max;
        this.unit = unit;
        this.desc = desc;
    }

    /**
     * @see de.ralvimex.lasercontrol.configuration.ConfigSection#initialize(ConfigLaserReader, de.ralvimex.lasercontrol.configuration.lasersrv.ConfigOptionsReader)
     */
    @Override
    public void initialize(final ConfigLaserReader config,
                           final ConfigOptionsReader options) {
        // Nothing to initialize.
    }

    /**
     * @see ConfigSection#print(ConfigPrintStream)
     */
    @Override
    public void print(final ConfigPrintStream out) throws ConfigSyntaxException {
        // The keys must match those in readField so that printed output reads back. The desc gets
        // a prefix, e.g. "rotation speed" prints as "min rotation speed".
        out.print("MIN", min, unit, "min " + desc);
        out.print("MAX", max, unit, "max " + desc);
    }

    /**
     * @see ConfigSection#readField(ConfigStreamReader, java.lang.String)
     */
    @Override
    public boolean readField(final ConfigStreamReader in, final String fname) throws IOException, ConfigSyntaxException {
        // Only MIN and MAX are read back; unit and desc keep their constructor values. Unknown
        // names return false so the caller can try them elsewhere.
        if (fname.equals("MIN")) {
            min = in.readDouble();
        } else if (fname.equals("MAX")) {
            max = in.readDouble();
        } else {
            return false;
        }
        return true;
    }
}
