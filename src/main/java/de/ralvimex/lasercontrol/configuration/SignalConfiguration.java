package de.ralvimex.lasercontrol.configuration;

import de.ralvimex.lasercontrol.InSignals;
import de.ralvimex.lasercontrol.Logging;
import de.ralvimex.lasercontrol.MachineStatus;
import de.ralvimex.lasercontrol.Message;
import de.ralvimex.lasercontrol.OutSignals;
import de.ralvimex.lasercontrol.Signals;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigLaserReader;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigOptionsReader;

import java.io.IOException;
import java.util.logging.Level;

/**
 * Configuration file object representing settings for the in- / output signals.
 */
public class SignalConfiguration implements ConfigSection {
    /**
     * Section name used for warnings raised while reading this configuration.
     */
    private static final String msgSection = "SignalConfig";
    /**
     * Allowed signal logic types.
     */
    public static enum SignalLogic {
        DEFAULT,
        POSITIVE,
        NEGATIVE,
        /**
         * Signal is always active.
         */
        ALWAYS,
        /**
         * Signal is never active.
         */
        NEVER
    }

    /**
     * Checks whether signal is a constant, i.e. it is always or never active.
     *
     * @param logic Kind of signal.
     * @return True if signal is constant.
     */
    public static boolean isConstant(final SignalLogic logic) {
        // DEFAULT, POSITIVE and NEGATIVE are not constant.
        return logic == SignalLogic.ALWAYS || logic == SignalLogic.NEVER;
    }

    /**
     * Inverts signal logic if possible.
     *
     * @param logic - Signal logic.
     * @return - Inverted signal, or DEFAULT, if signal logic is DEFAULT.
     */
    private static SignalLogic invertedSignalLogic(final SignalLogic logic) {
        // DEFAULT, and also null, fall through to DEFAULT.
        if (logic == SignalLogic.POSITIVE) {
            return SignalLogic.NEGATIVE;
        } else if (logic == SignalLogic.NEGATIVE) {
            return SignalLogic.POSITIVE;
        } else if (logic == SignalLogic.ALWAYS) {
            return SignalLogic.NEVER;
        } else if (logic == SignalLogic.NEVER) {
            return SignalLogic.ALWAYS;
        } else {
            return SignalLogic.DEFAULT;
        }
    }

    /**
     * Checks whether signal is modified by hardware.
     *
     * @param in - Input signals (false means output)
     * @param signal - Signal number.
     * @return - Whether the signal is modified by hardware.
     */
    private static boolean isHWModifSignal(final boolean in, final int signal) {
        // These must be the same signals whose logic initialize sets from hwModif bits: inputs 3,
        // 5, 11, 12, 13 and outputs 0, 8.
        if (in) {
            return signal == 3
                || signal == 5
                || signal == 11
                || signal == 12
                || signal == 13;
        } else {
            return signal == 0
                || signal == 8;
        }
    }

    /**
     * Checks whether signal is modified by our hardware,
     * meaning only positive or negative logic is allowed for it.
     *
     * @param inputSignals - Input signals (false means output)
     * @param signal - Signal number.
     * @return - Whether the signal is modified by hardware.
     */
    private static boolean isEgraBoxSignal(final boolean inputSignals,
                                           final int signal) {
        // EgraBox signals are the hardware-modified ones plus outputs 1 and 9. Only POSITIVE or
        // NEGATIVE is accepted for them.
        if (isHWModifSignal(inputSignals, signal)) {
            return true;
        }
        if (!inputSignals) {
            return signal == 1
                || signal == 9;
        }
        return false;
    }


    private int size;
    private boolean inSignals;

    /**
     * The signal logic of the in- / output pins - active high or low.
     */
    private SignalLogic[] logic;

    /**
     * The display logic for the signals - whether the signal
     * should be inverted when its state is displayed.
     */
    public Signals displayInverted;


    /**
     * Create a SignalConfiguration object for in- or outputs,
     * with default settings set.
     *
     * @param inSignals - In (true) or output (false) signals.
     */
    public SignalConfiguration(final boolean inSignals) {
        // Both kinds use 64 signals, and the logic array is sized to match.
        if (inSignals) {
            size = 64;
            displayInverted = new InSignals();
        } else {
            size = 64;
            displayInverted = new OutSignals();
        }

        this.inSignals = inSignals;
        logic = new SignalLogic[size];

        for (int i = 0; i < size; i++) {
            // EgraBox signals default to POSITIVE. Other inputs use their per-signal default, and
            // other outputs use DEFAULT.
            if (isEgraBoxSignal(inSignals, i)) {
                logic[i] = SignalLogic.POSITIVE;
            } else {
                if (inSignals) {
                    logic[i] = InSignals.getDefaultLogic(i);
                } else {
                    logic[i] = SignalLogic.DEFAULT;
                }
            }
        }
    }

    /**
     * @see ConfigSection#initialize(ConfigLaserReader, ConfigOptionsReader)
     */
    @Override
    public void initialize(final ConfigLaserReader config,
                           final ConfigOptionsReader options) {
        // Only hardware-modified entries are filled; the rest stay null, so they can never match
        // in the display toggle test below.
        SignalLogic oldLogic[] = new SignalLogic[size];

        for (int i = 0; i < size; i++) {
            // Input signal 20 is not taken from the configuration.
            if (inSignals && i == 20) {
                // Input 20 keeps its constructor or previously read logic.
                continue;
            }

            // Hardware modified signals always use positive logic;
            // the configured logic is kept to adjust the display logic.
            if (isHWModifSignal(inSignals, i)) {
                logic[i] = SignalLogic.POSITIVE;
                if (inSignals) {
                    oldLogic[i] = config.getInputSignalLogic(i);
                } else {
                    oldLogic[i] = config.getOutputSignalLogic(i);
                }
                continue;
            }

            if (inSignals) {
                logic[i] = config.getInputSignalLogic(i);
            } else {
                logic[i] = config.getOutputSignalLogic(i);
                // These outputs use the opposite sense of the configured value. A DEFAULT value
                // stays DEFAULT.
                if (i == 1
                        || i == 2
                        || i == 4
                        || i == 6
                        || i == 9
                        || i == 10
                        || i == 12
                        || i == 14) {
                    logic[i] = invertedSignalLogic(logic[i]);
                }
            }
        }

        // For inputs, a set bit makes the signal NEGATIVE, e.g. 0x400 makes input 3 NEGATIVE. For
        // outputs, a clear bit does, e.g. hwModif 0x20000 leaves output 0 POSITIVE and makes
        // output 8 NEGATIVE.
        long hwModif = config.getHwModif();
        if (inSignals) {
            if ((hwModif & 0x400L) != 0) {
                logic[3] = SignalLogic.NEGATIVE;
            }
            if ((hwModif & 0x800L) != 0) {
                logic[11] = SignalLogic.NEGATIVE;
            }
            if ((hwModif & 0x2000L) != 0) {
                logic[5] = SignalLogic.NEGATIVE;
            }
            if ((hwModif & 0x4000L) != 0) {
                logic[12] = SignalLogic.NEGATIVE;
            }
            if ((hwModif & 0x8000L) != 0) {
                logic[13] = SignalLogic.NEGATIVE;
            }
        } else {
            if ((hwModif & 0x20000L) == 0) {
                logic[0] = SignalLogic.NEGATIVE;
            }
            if ((hwModif & 0x40000L) == 0) {
                logic[8] = SignalLogic.NEGATIVE;
            }
        }

        if (inSignals) {
            // The display logic is replaced by the configured object and then adjusted in place
            // below.
            displayInverted = config.getModifInput();
        } else {
            displayInverted = config.getModifOutput();
        }

        for (int i = 0; i < size; i++) {
            // Input 31 is never shown inverted.
            if (inSignals && i == 31) {
                displayInverted.setSignal(i, false);
            // If signal logic has changed, change display logic together
            // (display logic is 'positive' logic so it should be equal
            // to signal logic, if logic is negative or positive)
            } else if (isHWModifSignal(inSignals, i)
                       && (logic[i] == SignalLogic.POSITIVE
                           && oldLogic[i] == SignalLogic.NEGATIVE)
                || logic[i] == SignalLogic.NEGATIVE
                       && oldLogic[i] == SignalLogic.POSITIVE) {
                // The flag toggles only when the old and new logic are opposite POSITIVE/NEGATIVE
                // values. Since oldLogic is null except for hardware-modified signals, only those
                // can toggle.
                displayInverted.setSignal(i, !displayInverted.getSignal(i));
            }
        }
    }

    /**
     * @see ConfigSection#print(ConfigPrintStream)
     */
    @Override
    public void print(final ConfigPrintStream out) throws ConfigSyntaxException {
        // inSignals tells the writer which signal set, and so which names, apply.
        out.print("LOGIC", logic, inSignals);
        out.print("DISPLAY_INVERTED", displayInverted);
    }


    /**
     * Returns logic of n-th signal.
     *
     * @param i - The signal number.
     * @return  - The signal logic.
     */
    public SignalLogic getLogic(final int i) {
        // Out-of-range numbers yield DEFAULT instead of throwing.
        if (i >= 0 && i < size) {
            return logic[i];
        } else {
            return SignalLogic.DEFAULT;
        }
    }

    /**
     * @see ConfigSection#readField(ConfigStreamReader, java.lang.String)
     */
    @Override
    public boolean readField(final ConfigStreamReader in, final String fname) throws IOException, ConfigSyntaxException {
        if (fname.equals("LOGIC")) {
            // The whole array is replaced by the one read. An EgraBox signal with other logic only
            // produces a warning; the value read is kept.
            logic = in.readSignalLogic(inSignals);

            for (int i = 0; i < size; i++) {
                if (isEgraBoxSignal(inSignals, i)
                        && logic[i] != SignalLogic.POSITIVE
                        && logic[i] != SignalLogic.NEGATIVE) {
                    String sname;
                    if (inSignals) {
                        sname = InSignals.getSignalName(i);
                    } else {
                        sname = OutSignals.getSignalName(i);
                    }
                    Message msg = new Message(Level.WARNING,
                            msgSection, 1,
                            "%s: only 'positive' or 'negative' logic allowed for signal %s",
                            in.getFilename(),
                            sname);
                    msg.log(Logging.getLogger(), MachineStatus.getInstance());
                }
            }
        } else if (fname.equals("DISPLAY_INVERTED")) {
            // This replaces the display logic object entirely.
            displayInverted = in.readSignals(inSignals);
        } else {
            return false;
        }
        return true;
    }
}
