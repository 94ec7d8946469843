package de.ralvimex.lasercontrol.configuration;

import de.ralvimex.lasercontrol.configuration.ConfigPrintStream.Unit;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigLaserReader;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigOptionsReader;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigStepper;

import java.io.IOException;

/**
 * Configuration file object representing settings for a stepper motor.
 */
public class StepperConfiguration implements ConfigSection {
    /**
     * Selects the focus or advance defaults and configuration getters.
     */
    private boolean focus;

    /**
     * Maximum distance the motor can travel during an advance or focus operation.
     */
    public int maxSteps;

    /**
     * Length of active signal phase in microseconds.
     */
    public int activeTime;

    /**
     * Maximum length of inactive signal phase in microseconds.
     * The full signal length will be activeTime + maxInactiveTime
     * (or activeTime + minInactiveTime).
     * This length is used at the slowest speed.
     */
    public int maxInactiveTime;

    /**
     * Minimum length of inactive signal phase in microseconds.
     * This length is used at the fastest speed.
     */
    public int minInactiveTime;

    /**
     * The in- / decrement of the inactive time length of every signal phase when the stepper
     * motor is accelerating / decelerating in microseconds.
     */
    public int inactiveTimeDelta;

    /**
     * Maximum steps to the limit switch INI0. Unused, maxSteps is used instead.
     */
    public int maxStepsToINI0;

    /**
     * Maximum steps to free the stepper from the limit switch INI0.
     */
    public int maxStepsFromINI0;


    /**
     * Create a StepperConfiguration object containing default setting values.
     *
     * @param focus - Use values for focus stepper? (Advance otherwise)
     */
    public StepperConfiguration(final boolean focus) {
        this.focus = focus;

        // Only the stepper object itself is passed on to loadStepper.
        ConfigStepper stepper = new ConfigStepper();
        if (focus) {
            stepper.getDefaultFocusStepper();
            // maxSteps is not part of the stepper settings and is set separately.
            maxSteps = 3000000;
        } else {
            stepper.getDefaultAdvStepper();
            maxSteps = 8000000;
        }
        loadStepper(stepper);
    }

    /**
     * Takes the timing and limit switch values from the given stepper settings.
     *
     * @param stepper - Stepper settings.
     */
    public void loadStepper(ConfigStepper stepper) {
        activeTime = stepper.getStepper_stpactive();
        // The configured delays are full periods, so the active time is subtracted. For example,
        // startdelay 500 and active 20 give 480. The result is negative if the period is shorter
        // than the active time.
        maxInactiveTime = stepper.getStepper_stpstartdelay() - stepper.getStepper_stpactive();
        minInactiveTime = stepper.getStepper_stpdelay2() - stepper.getStepper_stpactive();
        inactiveTimeDelta = stepper.getStepper_stpdelaydelta();
        // This value is still loaded, printed and read back even though maxSteps is used instead.
        maxStepsToINI0 = stepper.getStepper_init0pos();
        maxStepsFromINI0 = stepper.getStepper_init0pos1();
    }

    /**
     * @see ConfigSection#initialize(ConfigLaserReader, ConfigOptionsReader)
     */
    @Override
    public void initialize(final ConfigLaserReader config,
                           final ConfigOptionsReader options) {
        ConfigStepper stepper;
        if (focus) {
            // maxSteps comes from the machine configuration, not from the stepper settings.
            maxSteps = config.getMaxFocusSteps();
            stepper = config.getFocusStepper();
        } else {
            maxSteps = config.getMaxAdvanceSteps();
            stepper = config.getAdvStepper();
        }
        loadStepper(stepper);

    }

    /**
     * @see ConfigSection#print(ConfigPrintStream)
     */
    @Override
    public void print(final ConfigPrintStream out) throws ConfigSyntaxException {
        // This value is printed without a unit or description.
        out.print("MAX_STEPS", maxSteps, null, null);
        out.print("ACTIVE_TIME", activeTime, Unit.MICROSECONDS, "signal active time");
        out.print("MIN_INACTIVE_TIME", minInactiveTime, Unit.MICROSECONDS, "min signal inactive time (fastest speed)");
        out.print("MAX_INACTIVE_TIME", maxInactiveTime, Unit.MICROSECONDS, "max signal inactive time (slowest speed)");
        out.print("INACTIVE_TIME_DELTA", inactiveTimeDelta, Unit.MICROSECONDS, "signal inactive time in-/decrement");
        out.print("MAX_STEPS_TO_INI0", maxStepsToINI0, null, "unused. Use MAX_STEPS instead.");
        out.print("MAX_STEPS_FROM_INI0", maxStepsFromINI0, null, "max steps to free from limit switch INI0");
    }

    /**
     * @see ConfigSection#readField(ConfigStreamReader, java.lang.String)
     */
    @Override
    public boolean readField(final ConfigStreamReader in, final String fname) throws IOException, ConfigSyntaxException {
        // The file holds inactive times directly, so unlike loadStepper no subtraction is done.
        // Unknown names return false.
        if (fname.equals("MAX_STEPS")) {
            maxSteps = in.readInteger();
        } else if (fname.equals("ACTIVE_TIME")) {
            activeTime = in.readInteger();
        } else if (fname.equals("MIN_INACTIVE_TIME")) {
            minInactiveTime = in.readInteger();
        } else if (fname.equals("MAX_INACTIVE_TIME")) {
            maxInactiveTime = in.readInteger();
        } else if (fname.equals("INACTIVE_TIME_DELTA")) {
            inactiveTimeDelta = in.readInteger();
        } else if (fname.equals("MAX_STEPS_TO_INI0")) {
            maxStepsToINI0 = in.readInteger();
        } else if (fname.equals("MAX_STEPS_FROM_INI0")) {
            maxStepsFromINI0 = in.readInteger();
        } else {
            return false;
        }
        return true;
    }
}
