package de.ralvimex.lasercontrol;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Actual content of the out daq device. */
public class OutSignals extends Signals {
    /** Number of total available signals */
    public static final int SIGNAL_COUNT = 64;

    /** Step pulse for the advance stepper */
    public static final int ADVANCE_STEPPER_STEP = 0;

    /** Direction output for the advance stepper */
    public static final int ADVANCE_STEPPER_DIRECTION = 1;

    /** Enable signal for the advance stepper */
    public static final int ADVANCE_STEPPER_ENABLE = 2;

    /** The nohalt trigger for the advance stepper - currently not used */
    public static final int ADVANCE_STEPPER_NOHALT = 3;

    /** The microstep signal for the advance stepper - currently not used */
    public static final int ADVANCE_STEPPER_MICROSTEP = 4;

    /** Reset the moving coil axis after an error */
    public static final int ADVANCE_STEPPER_FAULT_RESET = 5;

    /** Enables current regulation of the stepper as opposed to voltage regulation */
    public static final int ADVANCE_STEPPER_CURRENT_CTRL = 6;

    /** Step pulse for the focus stepper */
    public static final int FOCUS_STEPPER_STEP = 8;

    /** Direction output for the focus stepper */
    public static final int FOCUS_STEPPER_DIRECTION = 9;

    /** Enable signal for the focus stepper */
    public static final int FOCUS_STEPPER_ENABLE = 10;

    /** The nohalt trigger for the focus stepper - currently not used */
    public static final int FOCUS_STEPPER_NOHALT = 11;

    /** The microstep signal for the focus stepper - currently not used */
    public static final int FOCUS_STEPPER_MICROSTEP = 12;

    /** Reset the focus axis after an error */
    public static final int FOCUS_STEPPER_FAULT_RESET = 13;

    /** Enables current regulation of the stepper as opposed to voltage regulation */
    public static final int FOCUS_STEPPER_CURRENT_CTRL = 14;

    /** Enable signal for the drive system of the moving coil cylinder */
    public static final int CYLINDER_DRIVE_ENABLE = 16;

    /** Emergency stop of the drive system of the moving coil axis */
    public static final int CYLINDER_DRIVE_EMSTOP = 17;

    /** End switch for clockwise movement (towards the door) */
    public static final int CYLINDER_DRIVE_CWLIMIT = 18;

    /** End switch for counter clockwise movement (towards the back wall) */
    public static final int CYLINDER_DRIVE_CCWLIMIT = 19;

    /** No documentation in the delphi project */
    public static final int CYLINDER_DRIVE_RESET_LENZE = 20;

    /** Machine cleaning exhauster */
    public static final int MACHINE_CLEAN_EXHAUSTER = 21;

    /** Signals the laser to power up. The laser does not have to be in standby */
    public static final int LASER_START = 24;

    /** Signals the laser to power up and turn the pump on. The laser does not have to be in standby */
    public static final int LASER_START_PUMP = 25;

    /** Closes both shutters. The laser does not have to be in standby */
    public static final int LASER_POWER = 26;

    /** Ignored by the laser. The laser does not have to be in standby */
    public static final int LASER_STANDBY = 27;

    /**
     * Opens the jalousie aperture. The laser does not have to be in standby.
     * This signal is not used or set by the software. It is left untouched.
     */
    public static final int LASER_MODE_APERTURE = 28;

    /** Stops the laser from powering the pump up */
    public static final int LASER_STOP = 29;

    /** Opens the housing shutter of the laser */
    public static final int LASER_OPEN_SHUTTER = 30;

    /** Closes the housing shutter of the laser */
    public static final int LASER_CLOSE_SHUTTER = 31;

    /** Locks the cover of the machine */
    public static final int MACHINE_LOCK_COVER = 32;

    /** Start movement to reach the set speed for center 1. Takes at least 5s */
    public static final int MACHINE_START_BALANCING_1 = 33;

    /** Make sure the advance axis stops */
    public static final int MACHINE_STOP_BALANCING = 34;

    /** Start movement to reach the set speed for center 2. Takes at least 15s */
    public static final int MACHINE_START_BALANCING_2 = 35;

    /** Enabling the side air */
    public static final int MACHINE_SIDE_AIR = 36;

    /** Enabling the inert gas */
    public static final int MACHINE_PROCESS_GAS = 37;

    /** Vacuum pump disabling */
    public static final int MACHINE_VACUUM_ON = 38;

    /** Exhauster enabling */
    public static final int MACHINE_EXHAUSTER = 39;

    /** Turns off PC and PLC */
    public static final int MACHINE_SYSTEM_OFF = 40;

    /** Turns on PC and PLC */
    public static final int MACHINE_SYSTEM_ON = 41;

    /** Enable interlock circuit of the machine */
    public static final int MACHINE_INTERLOCK = 42;

    /** Indicator LED if the power is on */
    public static final int MACHINE_POWER_LED = 43;

    /** Indicator LED if the weekend mode is on */
    public static final int MACHINE_WEEKENDMODE_LED = 44;

    /** Indicator LED if UA0 (power supply) is on */
    public static final int MACHINE_UA0_LED = 45;

    /**
     * Resets the error state of center 1 if it is active. The signal must be sent
     * for at least 20ms.
     */
    public static final int MACHINE_RESET_BALANCING = 46;

    /** Tells the software to use the weekend mode */
    public static final int MACHINE_ACTIVATE_WEEKENDMODE = 47;

    /** Enables the brushes above the conveyor belt */
    public static final int MACHINE_ACTIVATE_BRUSH = 48;

    /** Decides if slow brushes move left to right (high) or right to left (low) */
    public static final int MACHINE_BRUSH_LEFT_RIGHT = 49;

    /** Signals tower green traffic light */
    public static final int MACHINE_SIGNAL_TOWER_GREEN = 51;

    /** Signals tower yellow traffic light */
    public static final int MACHINE_SIGNAL_TOWER_YELLOW = 53;

    /** Signals tower red traffic light */
    public static final int MACHINE_SIGNAL_TOWER_RED = 55;

    /**
     * Filled once by the static block below from this class's public constant names and indexed by
     * bit number. Slots with no constant stay null. It must be declared before that block, or the
     * loop would write into a null array.
     */
    private static final String [] SIGNAL_NAME = new String[SIGNAL_COUNT];

    static {
        // Only public fields are returned, so the private SIGNAL_NAME array is never read here. If
        // two constants shared a bit number, whichever came later would keep the slot, and
        // getFields gives no fixed order.
        for (final Field f : OutSignals.class.getFields()) {
            final int mods = f.getModifiers();
            if (Modifier.isStatic(mods) && Modifier.isFinal(mods)) {
                try {
                    // The target argument is ignored for static fields, so passing the class
                    // object is harmless.
                    final int id = f.getInt(OutSignals.class);
                    // Constants outside the signal range (e.g. SIGNAL_COUNT) are skipped
                    if (id >= 0 && id < SIGNAL_COUNT) {
                        SIGNAL_NAME[id] = f.getName();
                    }
                } catch (IllegalArgumentException | IllegalAccessException e) {
                }
            }
        }
    }

    /** Create an instance with all signals cleared to 0 */
    public OutSignals() {
        // Covers all 64 bits, including unnamed gaps such as 7, 15 and 50.
        super(SIGNAL_COUNT);
    }

    /** Copy an instance */
    public OutSignals(final OutSignals signals) {
        super(signals);
    }

    /** Create an instance from a serialized instance.
     * @see de.ralvimex.lasercontrol.Signals#toHex()
     */
    public OutSignals(final String rep) {
        super(rep);
    }

    /**
     * Checks if a signal is understood by this program
     * @param signal the number of the signal
     * @return true if the number of the signal is valid and the signal is unterstood
     */
    public static boolean isSignalUsed(final int signal) {
        // Only the upper bound is checked, so callers must pass a non-negative number.
        return signal < SIGNAL_NAME.length && SIGNAL_NAME[signal] != null;
    }

    /**
     * Compute the name of the signal if signal is a valid signal. If it is valid and has an id the same
     * as the constant name, the method will return that name. Otherwise it will return "OUTSIGNAL_"
     * followed by the signal number.
     * @param signal the signal number
     * @return the name of the signal
     */
    public static String getSignalName(final int signal) {
        if (signal < SIGNAL_NAME.length && SIGNAL_NAME[signal] != null) {
            return SIGNAL_NAME[signal];
        }
        // This fallback form is the one getSignalBit parses back; for example, 7 gives
        // OUTSIGNAL_7, which maps back to 7.
        return "OUTSIGNAL_" + signal;
    }

    /**
     * Lookup the signal by name.
     * @param name the name
     * @return the signal if it was found, otherwise -1
     */
    public static int getSignalBit(final String name) {
        for (int i = 0; i < SIGNAL_NAME.length; ++i) {
            // Constant names are matched exactly and case-sensitively before the numeric form is
            // tried.
            if (SIGNAL_NAME[i] != null && SIGNAL_NAME[i].equals(name)) {
                return i;
            }
        }
        // name must not be null. The parsed number is returned without a range check, so
        // OUTSIGNAL_99 yields 99.
        if (name.startsWith("OUTSIGNAL_")) {
            try {
                return Integer.parseInt(name.substring("OUTSIGNAL_".length()));
            } catch (final NumberFormatException e) { /* ignore */ }
        }
        return -1;
    }

    /**
     * Get the pin the signal is located in. This method only works if TRM TERMINALs are used and only
     * the SV signals are used.
     *
     * @param signal signal number. Should be one of the static signal fields of this class
     * @return a string containing the ST and terminal number; e.g. "ST6-4"
     */
    public static String getAddiDataPin(final int signal) {
        // Bits 0 to 31 map to ST4 and bits 32 to 63 to ST5. The exceptions are the four stepper
        // step and direction bits, which map to ST6.
        switch (signal) {
        // These signals are located on the first TRM TERMINAL
        case ADVANCE_STEPPER_STEP:
            return "ST6-14";
        case ADVANCE_STEPPER_DIRECTION:
            return "ST6-15";
        case FOCUS_STEPPER_STEP:
            return "ST6-6";
        case FOCUS_STEPPER_DIRECTION:
            return "ST6-8";
        // Worked examples: 5 is odd, giving 20 + 5 % 16 / 2 = 22, so ST4-22. 16 is even and in the
        // upper half of its 32, giving 1 + 10 + 0, so ST4-11. 55 gives 20 + 10 + 3 on terminal 5,
        // so ST5-33.
        default: {
                // The even (eg 0, 2, ...) signals are located on SV1
                // odd signals on SV2
                int subpin = signal % 2 == 0 ? 1 : 20;
                // Signals above 16 are again one row higher
                if (signal % 32 >= 16) {
                    // Even bits therefore land on 1..8 or 11..18, and odd bits on 20..27 or
                    // 30..37.
                    subpin += 10;
                }
                // The third signal is in the next row
                subpin += (signal % 16 / 2);
                // This is the calculated terminal number
                final int terminal = 4 + signal / 32;
                // Assemble string
                return String.format("ST%d-%d", terminal, subpin);
            }
        }
    }

    /**
     * Checks if the signal is negative logic by default. Should be used to check if a value
     * of true should result to a bit being set to 0.
     *
     * @param outSig out signal to check
     */
    public static boolean negativeLogicByDefault(final int outSig) {
        // Only LASER_STOP is inverted. Every other bit, including unnamed ones, uses positive
        // logic.
        switch (outSig) {
        case LASER_STOP:
            return true;
        default:
            break;
        }
        return false;
    }
}
