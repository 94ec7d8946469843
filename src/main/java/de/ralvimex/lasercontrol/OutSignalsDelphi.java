package de.ralvimex.lasercontrol;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Actual content of the out daq device. */
public class OutSignalsDelphi extends Signals {
    /** Number of total available signals */
    public static final int SIGNAL_COUNT = 64;

    /** Step pulse for the advance stepper */
    public static final int Vorschub_step = 0;

    /**
     * These bit numbers match the OutSignals constants at the same position; for example,
     * Vorschub_dir and ADVANCE_STEPPER_DIRECTION are both 1.
     */
    public static final int Vorschub_dir = 1;
    public static final int Vorschub_enable = 2;
    public static final int Vorschub_nohalt = 3;
    public static final int Vorschub_microstep = 4;
    public static final int Vorschub_faultreset = 5;
    public static final int Vorschub_currentctrl = 6;
    public static final int Fokus_step = 8;
    public static final int Fokus_dir = 9;

    /** Enable signal for the focus stepper */
    public static final int Fokus_enable = 10;

    /** The nohalt trigger for the focus stepper. Sending 0 is an error. Do not use. */
    public static final int Fokus_nohalt = 11;

    /** The microstep signal for the focus stepper. This signal is not used, set or read. */
    public static final int Fokus_microstep = 12;

    /**
     * This signal must be held at 0 for at least 500ms to reset
     * the error state of the focus stepper. This should not be done
     * if the focus is not movable due to an error.
     */
    public static final int Fokus_faultreset = 13;
    public static final int Fokus_currentctrl = 14;
    public static final int Zylantrieb_enable = 16;

    /** Emergency shutdown */
    public static final int Zylantrieb_EMStop = 17;

    /** End switch for clockwise movement (towards the door) */
    public static final int Zylantrieb_CWLimit = 18;

    /** End switch for counter clockwise movement (towards the back wall) */
    public static final int Zylantrieb_CCWLimit = 19;

    /** Machine cleaning exhauster */
    public static final int docleanExhauster = 21;

    /** Signals the laser to power up. The laser does not have to be in standby */
    public static final int start = 24;

    /** Signals the laser to power up and turn the pump on. The laser does not have to be in standby */
    public static final int pump = 25;

    /** Closes both shutters. The laser does not have to be in standby */
    public static final int power = 26;

    /** Ignored. The laser does not have to be in standby */
    public static final int standby = 27;

    /**
     * Opens the jalousie aperture. The laser does not have to be in standby.
     * This signal is not used or set by the software. It is left untouched.
     */
    public static final int modenblende = 28;

    /** Stops the laser from powering the pump up */
    public static final int stop = 29;

    /** Opens the housing shutter of the laser */
    public static final int shutterauf = 30;

    /** Closes the housing shutter of the laser */
    public static final int shutterzu = 31;
    public static final int haubeverriegeln = 32;

    /** Start movement to reach the set speed for center 1. Takes at least 5s */
    public static final int Auswucht_auswuchtein1 = 33;

    /** This signal seems to be very weird or the PLC is broken, since it does nothing atm */
    public static final int Auswucht_auswuchtaus = 34;

    /** Start movement to reach the set speed for center 2. Takes at least 15s */
    public static final int Auswucht_auswuchtein2 = 35;
    public static final int ventil2 = 36;
    public static final int ventil3 = 37;
    public static final int vakuumein = 38;
    public static final int absaugung = 39;
    public static final int steuerungeinlow = 40;
    public static final int steuerungein = 41;
    public static final int interlockRechner = 42;
    public static final int powerLED = 43;
    public static final int wochenendLED = 44;
    public static final int Ua0LED = 45;
    public static final int Auswucht_auswuchtreset = 46;
    public static final int wochenendswitch = 47;
    public static final int dobuersten = 48;
    public static final int dobuerstlinksnachrechts = 49;

    /** Signals tower green traffic light */
    public static final int sigtowerGreenLED = 51;

    /** Signals tower yellow traffic light */
    public static final int sigtowerYellowLED = 53;

    /** Signals tower red traffic light */
    public static final int sigtowerRedLED = 55;

    /**
     * Sized by SIGNAL_COUNT, like the range check below. Bits with no constant here, such as 20,
     * stay null.
     */
    private static final String [] SIGNAL_NAME = new String[SIGNAL_COUNT];
    static {
        // This block comes after SIGNAL_NAME, so the array exists when the loop runs. SIGNAL_COUNT
        // itself is skipped by the range check because its value of 64 is out of range.
        for (final Field f : OutSignalsDelphi.class.getFields()) {
            final int mods = f.getModifiers();
            if (Modifier.isStatic(mods) && Modifier.isFinal(mods)) {
                try {
                    final int id = f.getInt(OutSignalsDelphi.class);
                    if (id < 0 || id >= SIGNAL_COUNT) {
                        continue;
                    } else {
                        SIGNAL_NAME[id] = f.getName();
                    }
                } catch (IllegalArgumentException | IllegalAccessException e) {}
            }
        }
    }

    /**
     * This constructor is package-private. Unlike OutSignals, this class has no constructor from a
     * serialized string.
     */
    OutSignalsDelphi() {
        super(SIGNAL_COUNT);
    }

    OutSignalsDelphi(final OutSignalsDelphi signals) {
        super(signals);
    }

    /**
     * Only the upper bound is checked, so a negative i indexes outside the array.
     */
    public static String getSignalName(final int i) {
        if (i < SIGNAL_NAME.length && SIGNAL_NAME[i] != null) {
            return SIGNAL_NAME[i];
        }
        // The fallback uses a space instead of the underscore used by OutSignals, so
        // OutSignals.getSignalBit does not parse these names back.
        return "OUTSIGNAL " + i;
    }
}
