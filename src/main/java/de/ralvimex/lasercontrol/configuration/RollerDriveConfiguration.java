package de.ralvimex.lasercontrol.configuration;

import de.ralvimex.lasercontrol.configuration.ConfigPrintStream.Unit;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigLaserReader;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigOptionsReader;

import java.io.IOException;

/**
 * Configuration file object representing settings for the roller drive.
 */
public class RollerDriveConfiguration implements ConfigSection {
    /**
     * The kind of drive.
     * 0 = Baldor, 1-4 = Lenze
     */
    public int driveKind;

    /**
     * The rotation speed in rotations per minute used for slow
     * brushing on advance return.
     */
    public double slowBrushRotations;

    /**
     * The maximum time to change from minimum to maximum rotation speed in milliseconds.
     */
    public int rampTime;

    /**
     * Delay after the required rotation speed has been reached, in milliseconds.
     */
    public int recoveryDelay;

    /**
     * Maximum time to wait until the "rotations not reached" signal
     * disappears, in milliseconds.
     */
    public int waitReachedSignal;

    /**
     * Maximum time to wait for the Lenze0 signal, in milliseconds.
     */
    public int waitLenze0Signal;

    /**
     * Input range of rotation speed values.
     */
    public RangeConfiguration inputRange;

    /**
     * Allowed output rotation speeds.
     */
    public RangeConfiguration outputRange;

    /**
     * Default constructor.
     */
    public RollerDriveConfiguration() {
        // These defaults stay in effect until initialize or readField overwrites them.
        driveKind = 2;
        slowBrushRotations = 25.0;
        rampTime = 300;
        recoveryDelay = 500;
        waitReachedSignal = 100000;
        waitLenze0Signal = 1000;
        inputRange = new RangeConfiguration(0.0, 100.0, Unit.RPM, "rotation speed");
        outputRange = new RangeConfiguration(-2000.0, 2000.0, Unit.RPM, "rotation speed");
    }

    /**
     * @see ConfigSection#initialize(ConfigLaserReader, ConfigOptionsReader)
     */
    @Override
    public void initialize(final ConfigLaserReader config,
                           final ConfigOptionsReader options) {
        // Every field is overwritten from the laser configuration and the options. The ramp time
        // below is multiplied by 1000 to give milliseconds, e.g. 3 becomes 3000.
        driveKind = config.getRollerDrive().getMotorOption();
        inputRange.min = config.getInputRotationsMin();
        inputRange.max = config.getInputRotationsMax();
        outputRange.min = config.getRollerDrive().getMinRotations();
        outputRange.max = config.getRollerDrive().getMaxRotations();
        // The option is read as an integer, so a fractional brushing speed cannot come from it.
        // The fallback of 25 matches the constructor default.
        slowBrushRotations = options.getIntegerValue("BrushRotations", 25);
        // Accelerate to max speed in this time.
        rampTime = 1000 * config.getRollerDrive().getRampTime();
        // Ignore errors for this time after reaching required rotation speed.
        recoveryDelay = config.getRollerDrive().getErrDelay();
        // Wait until reached required rotation speed.
        waitReachedSignal = config.getRollerDrive().getErrWait();
        // This value is taken unscaled, like the error delay and error wait, so the source value
        // must already be in milliseconds.
        waitLenze0Signal = config.getRollerDrive().getWarte0();
    }

    /**
     * @see ConfigSection#print(ConfigPrintStream)
     */
    @Override
    public void print(final ConfigPrintStream out) throws ConfigSyntaxException {
        out.print("DRIVE_KIND", driveKind, null, "0: Baldor; 1-4: Lenze");
        // The input range is written as a nested section, while the output range is written below
        // as two flat keys. readField must keep this same split.
        out.print("ROTATIONS_INPUT_RANGE", inputRange);
        out.print("MIN_ROTATIONS", outputRange.min, Unit.RPM, "min output rotation speed");
        out.print("MAX_ROTATIONS", outputRange.max, Unit.RPM, "max output rotation speed");
        out.print("SLOW_BRUSH_ROTATIONS", slowBrushRotations, Unit.RPM, "rotation speed for slow brushing on advance return");
        out.print("RAMP_TIME", rampTime, Unit.MILLISECONDS, "maximum time to change from MIN_ROTATIONS to MAX_ROTATIONS");
        out.print("RECOVERY_DELAY", recoveryDelay, Unit.MILLISECONDS, "delay after the required rotations have been reached");
        // The drive kind conditions here appear only in the printed description; this class does
        // not enforce them.
        out.print("WAIT_REACHED_SIGNAL", waitReachedSignal, Unit.MILLISECONDS, "max wait for ROTATIONS_NOT_REACHED signal to disappear (only if DRIVE_KIND <= 1)");
        out.print("WAIT_LENZE0_SIGNAL", waitLenze0Signal, Unit.MILLISECONDS, "max wait for LENZE0 signal (only if DRIVE_KIND > 0)");
    }

    /**
     * @see ConfigSection#readField(ConfigStreamReader, java.lang.String)
     */
    @Override
    public boolean readField(final ConfigStreamReader in, final String fname) throws IOException, ConfigSyntaxException {
        // Each key must match its name in print. RAMP_TIME is read as milliseconds directly,
        // without the factor of 1000 used in initialize.
        if (fname.equals("DRIVE_KIND")) {
            driveKind = in.readInteger();
        } else if (fname.equals("ROTATIONS_INPUT_RANGE")) {
            // The existing inputRange object is filled in place, so its unit and description are
            // kept.
            in.readSection(inputRange);
        } else if (fname.equals("MIN_ROTATIONS")) {
            outputRange.min = in.readDouble();
        } else if (fname.equals("MAX_ROTATIONS")) {
            outputRange.max = in.readDouble();
        } else if (fname.equals("SLOW_BRUSH_ROTATIONS")) {
            slowBrushRotations = in.readDouble();
        } else if (fname.equals("RAMP_TIME")) {
            rampTime = in.readInteger();
        } else if (fname.equals("RECOVERY_DELAY")) {
            recoveryDelay = in.readInteger();
        } else if (fname.equals("WAIT_REACHED_SIGNAL")) {
            waitReachedSignal = in.readInteger();
        } else if (fname.equals("WAIT_LENZE0_SIGNAL")) {
            waitLenze0Signal = in.readInteger();
        } else {
            return false;
        }
        return true;
    }
}
