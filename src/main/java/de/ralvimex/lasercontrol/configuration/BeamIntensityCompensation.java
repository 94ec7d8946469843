package de.ralvimex.lasercontrol.configuration;

import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigLaserReader;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigOptionsReader;

import java.io.IOException;

/**
 * Laser beam intensity compensation factor configuration class.
 */
public class BeamIntensityCompensation implements ConfigSection {
    /** Laser beam 1 intensity compensation factor, only laser beam 1 active. */
    public double facSingle1 = 1;
    /** Laser beam 2 intensity compensation factor, only laser beam 2 active. */
    public double facSingle2 = 1;
    /** Laser beam 1 intensity compensation factor, laser beam 1 and 2 active. */
    public double facBoth1 = 1;
    /** Laser beam 2 intensity compensation factor, laser beam 1 and 2 active. */
    public double facBoth2 = 1;

    @Override
    public void initialize(ConfigLaserReader config, ConfigOptionsReader options) {
        // "Only" values are the factors for a beam that is active alone; "Coex" values apply while
        // both beams are active.
        facSingle1 = config.getChannel1Only();
        facSingle2 = config.getChannel2Only();
        facBoth1 = config.getChannel1Coex();
        facBoth2 = config.getChannel2Coex();
    }

    @Override
    public void print(ConfigPrintStream stream) throws ConfigSyntaxException {
        stream.print("FACTOR_SINGLE1", facSingle1, null, "beam 1 factor if solely active");
        stream.print("FACTOR_SINGLE2", facSingle2, null, "beam 2 factor if solely active");
        stream.print("FACTOR_BOTH1", facBoth1, null, "beam 1 factor if both beams are active");
        stream.print("FACTOR_BOTH2", facBoth2, null, "beam 2 factor if both beams are active");
    }

    @Override
    public boolean readField(ConfigStreamReader stream, String field)
            throws IOException, ConfigSyntaxException {
        // Accepts exactly the names written by print. An unknown name returns false and leaves
        // every factor unchanged; a factor that is never read keeps its default of 1.
        if (field.equals("FACTOR_SINGLE1")) {
            facSingle1 = stream.readDouble();
        } else if (field.equals("FACTOR_SINGLE2")) {
            facSingle2 = stream.readDouble();
        } else if (field.equals("FACTOR_BOTH1")) {
            facBoth1 = stream.readDouble();
        } else if (field.equals("FACTOR_BOTH2")) {
            facBoth2 = stream.readDouble();
        } else {
            return false;
        }

        return true;
    }
}
