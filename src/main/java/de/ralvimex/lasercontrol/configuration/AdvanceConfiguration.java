package de.ralvimex.lasercontrol.configuration;

import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigLaserReader;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigOptionsReader;

import java.io.IOException;

/**
 * Laser advance axle driver configuration class.
 */
public class AdvanceConfiguration implements ConfigSection {
    /** Advance distance per one motor step, in micrometers. */
    public double stepSize = 1;
    /** Position where axle will be moved on machine service, in micrometers. */
    public double servicePosition = 420000;
    /** Distance to move forward to compensate for spindle backlash. */
    public double spindleAdjustDistance = -1;
    /** Delay after advancing axle in block mode, in milliseconds. */
    public int blockHeadSettleTime = 400;
    /** Offset between origin determined by calibration and logical origin, in steps. */
    public int originOffset = 100;
    /** Stepper motor configuration. */
    public StepperConfiguration stepper;

    /**
     * Creates advance axle driver configuration object.
     */
    public AdvanceConfiguration() {
        stepper = new StepperConfiguration(false);
    }

    @Override
    public void initialize(ConfigLaserReader config, ConfigOptionsReader options) {
        // stepSize must be set before line 461, which converts the spindle play with it.
        stepSize = config.getFactorAdvToUm();
        servicePosition = config.getServicePosition();
        // Spindle play is taken in steps and converted to micrometers. For example, 4 steps × 0.5
        // µm per step = 2.0 µm.
        spindleAdjustDistance = config.getSpindelSpiel() * stepSize;
        blockHeadSettleTime = config.getWaitBlock();

        // originOffset is not set from the laser configuration; it keeps 100 unless ORIGIN_OFFSET
        // is read.
        stepper.initialize(config, options);
    }

    @Override
    public void print(ConfigPrintStream stream) throws ConfigSyntaxException {
        stream.print("STEP_SIZE", stepSize, ConfigPrintStream.Unit.MICROMETERS,
                "advance per step");
        stream.print("SERVICE_POSITION", servicePosition, ConfigPrintStream.Unit.MICROMETERS,
                "service position");
        stream.print("SPINDLE_ADJUST_DISTANCE", spindleAdjustDistance,
                ConfigPrintStream.Unit.MICROMETERS,
                "distance to advance back and forth on change of direction");
        stream.print("BLOCK_HEAD_SETTLE_TIME", blockHeadSettleTime,
                ConfigPrintStream.Unit.MILLISECONDS,
                "delay after advance in block mode");
        stream.print("ORIGIN_OFFSET", originOffset, null,
                "offset between origin determined by calibration and logical origin in steps");
        stream.print("STEPPER", stepper);
    }

    @Override
    public boolean readField(ConfigStreamReader reader, String field)
            throws IOException, ConfigSyntaxException {
        // Field names match those written by print, so printed output can be read back. An unknown
        // name returns false and leaves all fields unchanged.
        if (field.equals("STEP_SIZE")) {
            stepSize = reader.readDouble();
        } else if (field.equals("SERVICE_POSITION")) {
            servicePosition = reader.readDouble();
        } else if (field.equals("SPINDLE_ADJUST_DISTANCE")) {
            spindleAdjustDistance = reader.readDouble();
        } else if (field.equals("BLOCK_HEAD_SETTLE_TIME")) {
            blockHeadSettleTime = reader.readInteger();
        } else if (field.equals("ORIGIN_OFFSET")) {
            originOffset = reader.readInteger();
        } else if (field.equals("STEPPER")) {
            // STEPPER is a nested section read into the existing stepper object created in the
            // constructor.
            reader.readSection(stepper);
        } else {
            return false;
        }

        return true;
    }
}
