/*
 * Holds the focus drive settings: step size, distance and origin offset, plus a nested stepper
 * section. initialize copies the first two from the legacy laser reader and delegates to the
 * stepper. print and readField use matching names, with STEPPER read and written as a braced
 * subsection.
 */
package de.ralvimex.lasercontrol.configuration;

import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigLaserReader;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigOptionsReader;

import java.io.IOException;

/**
 * Focus configuration.
 */
public class FocusConfiguration implements ConfigSection
{
    public double stepSize = 5.0;
    /**
     * Computed once at construction from the default step size, 60000 × 5.0 = 300000.0; later
     * changes to stepSize do not update it.
     */
    public double distance = 60000.0 * stepSize;
    /**
     * Not touched by initialize, so legacy setups keep 100 unless the stream sets ORIGIN_OFFSET.
     */
    public int originOffset = 100;
    public StepperConfiguration stepper = new StepperConfiguration(true);

    @Override
    public void initialize(ConfigLaserReader configLaser, ConfigOptionsReader configOptions)
    {
        stepSize = configLaser.getFactorFocToUm();
        distance = configLaser.getFocusDistanceMicrometer();
        stepper.initialize(configLaser, configOptions);
    }

    @Override
    public void print(ConfigPrintStream stream) throws ConfigSyntaxException
    {
        stream.print("STEP_SIZE", stepSize, ConfigPrintStream.Unit.MICROMETERS, "focus advance per step");
        stream.print("DISTANCE", distance, ConfigPrintStream.Unit.MICROMETERS, "distance between zero and cylinder axis");
        stream.print("ORIGIN_OFFSET", originOffset, null, "offset between origin determined by calibration and logical origin in steps");
        stream.print("STEPPER", stepper);
    }

    @Override
    public boolean readField(ConfigStreamReader stream, String name) throws IOException, ConfigSyntaxException
    {
        if (name.equals("STEP_SIZE"))
        {
            stepSize = stream.readDouble();
        }
        else if (name.equals("DISTANCE"))
        {
            distance = stream.readDouble();
        }
        else if (name.equals("ORIGIN_OFFSET"))
        {
            originOffset = stream.readInteger();
        }
        else if (name.equals("STEPPER"))
        {
            // readSection expects = { ... }; and passes each inner field name to the stepper's
            // readField.
            stream.readSection(stepper);
        }
        else
        {
            return false;
        }
        return true;
    }
}
