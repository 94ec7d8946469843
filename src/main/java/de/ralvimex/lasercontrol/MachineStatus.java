package de.ralvimex.lasercontrol;

import de.ralvimex.lasercontrol.configuration.SignalConfiguration;

import java.util.BitSet;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Process-wide holder of machine state. Every field is volatile, so each single write is visible
 * to other threads. Nothing here locks, so reading several fields can mix values from different
 * updates.
 */
public class MachineStatus {
    private static MachineStatus instance = null; // singleton pattern

    // temporary data during an ongoing engraving
    public class CurrentEngraving {

        /**
         * These fields are public and volatile, so writing them directly has the same effect as
         * calling the setters.
         */
        public volatile String description;
        public volatile int areaCount;
        public volatile int areaNumber;

        public CurrentEngraving(String desc, int ac, int an) {
            description = desc;
            areaCount = ac;
            areaNumber = an;
        }

        public void setDescription(String desc) {
            description = desc;
        }

        public void setAreaCount(int ac) {
            areaCount = ac;
        }

        public void setAreaNumber(int an) {
            areaNumber = an;
        }

        @Override
        public Object clone() {
            // The copy is a new inner instance tied to the same MachineStatus. The description
            // reference is shared, which does no harm because String is immutable.
            return new CurrentEngraving(description, areaCount, areaNumber);
        }

        /**
         * This overloads rather than overrides equals(Object), so only calls whose argument has
         * the static type CurrentEngraving reach it; collections still compare by identity. Both
         * description and ce must be non-null, or this throws.
         */
        public boolean equals(CurrentEngraving ce) {
            return description.equals(ce.description)
                && areaCount == ce.areaCount
                && areaNumber == ce.areaNumber;
        }

    };

    private static String msgSection = "MachineStatus";

    // set if a signal has an ADDI-DATA pin,
    // but the value still is taken from the variable, not from the ADDI-DATA card
    private static BitSet egraBoxInSignals = new BitSet(64);
    private static BitSet egraBoxOutSignals = new BitSet(64);
    static {
        // Ids set here are reserved for setEgraBoxInSignal and setEgraBoxOutSignal, and
        // setInSignal and setOutSignal skip them. Ids past the initial 64 bits read as unset,
        // because BitSet.get returns false beyond its length.
        egraBoxInSignals.set(3);
        egraBoxInSignals.set(5);
        egraBoxInSignals.set(11);
        egraBoxInSignals.set(12);
        egraBoxInSignals.set(13);

        egraBoxOutSignals.set(0);
        egraBoxOutSignals.set(1);
        egraBoxOutSignals.set(8);
        egraBoxOutSignals.set(9);
    }

    public static final String YOU_AND_ONLY_YOU = "YOU AND ONLY YOU";
    public static final String NONE = "NONE";

    // All axis parameters in mm, mm and degrees. Do not convert to pulses.
    private volatile double focusPosition;  // focus: -h...0 .. 65535mm
    private volatile double advancePosition;  // advance: 0...(pitch*rotations) .. 65535mm
    private volatile double circumferencePosition;  // rotation angle in degrees

    private volatile double rotations;  // e.g. 100 or 0..Inf
    private volatile double laserLampCurrent;  // Amperage

    // real rotation speed if lathe is rotating, otherwise 0
    private volatile double inRotations;  // e.g. 100.01 or 0..Inf
    private volatile double inLaserLampCurrent;

    // recently remembered messages, linked from oldest to newest
    MachineStatusError oldestRememberedError;
    /**
     * Singly linked list. New entries are appended at newestRememberedError, and expiry only moves
     * oldestRememberedError forward. A caller still holding an older node can therefore walk
     * forward to the newest one.
     */
    MachineStatusError newestRememberedError;
    /**
     * Written only for levels SEVERE and above, cleared by resetLastError, and never null.
     */
    private volatile String lastError = "";

    private volatile CurrentEngraving currentEngraving  = null;
    private volatile double currentEngravingPercent;
    private volatile InSignals logicalInSignals = new InSignals();
    private volatile OutSignals logicalOutSignals = new OutSignals();
    private volatile InSignals physicalInSignals = new InSignals();
    private volatile OutSignals physicalOutSignals = new OutSignals();
    private volatile boolean advanceCalibrated = false;
    private volatile AxialState advanceStatus = AxialState.UNKNOWN;
    private volatile boolean focusCalibrated = false;
    private volatile FocusState focusStatus = FocusState.UNKNOWN;
    /**
     * Reset to NONE whenever status enters an idle state from a non-idle one.
     */
    private volatile String master = NONE;

    // computed remaining time of current  engraving in seconds
    private volatile int engravingTimeLeft;

    public enum Status {
        IDLE, PREPARING, RUNNING, SUSPENDED, CANCELLING, INTERRUPTING,
        CALIBRATING, ERROR, DIRECTACCESS, INITIALIZING;
    };

    private volatile Status status = Status.IDLE;

    public enum AxialState {
        IDLE, REFERENCE, SLOW_MOVE_TO_0, SLOW_MOVE_FROM_0,
        MOVE_TO_0, MOVE_FROM_0, STOP, BLOCK_TO_0_MODE, BLOCK_FROM_0_MODE,
        SPIRAL_TO_0_MODE, SPIRAL_FROM_0_MODE, ERROR_BAD_PARAMETERS,
        ERROR_UNREFERENCED, ERROR_VINI0, // velocity issue at motion start
        ERROR_VINIK, // velocity issue while moving
        ERROR_ILLEGAL_MODE,
        UNKNOWN
    };

    // basically the same states as for AxialState, but FocusState has a few error states less
    public enum FocusState {
        IDLE, REFERENCE, SLOW_MOVE_TO_0, SLOW_MOVE_FROM_0,
        MOVE_TO_0, MOVE_FROM_0, STOP, ERROR_BAD_PARAMETERS,
        ERROR_UNREFERENCED, ERROR_FINI0, ERROR_FINIK, ERROR_FINIMAX,
        ERROR_ILLEGAL_MODE,
        UNKNOWN
    };

    /**
     * States of the plot (engraving) process.
     */
    public enum PlotState {
        UNINITIALIZED, INITIALIZED, PREPARED, STARTED, STARTED_MOVING, STARTED_PAUSED, DOWNLOADED,
        DOWNLOADED_MOVING, DOWNLOADED_PAUSED, FINISHED, DIRECT_ACCESS,
        INCONSISTENT, // unexpected inconsistency of Plotstate and xStatus
        BUFFER_UNDERRUN, // P72 has run out of data
        MOVING_ERROR, // xStatus has unexpected error, e.g. VINI0, VINIK
        INVALID_STATE
    }

    // state for cancel handling
    public enum PlotStopState {
        WAIT_FOR_PLOT_STOP, WAIT_FOR_CONTINUE, WAIT_FOR_AXIAL_IDLE, WAIT_FOR_SKIP_STOP, INVALID_STATE
    }

    /**
     * One remembered message plus the link to the next newer one. addMessage assigns the indexes,
     * starting at 0 and rising by 1.
     */
    public static class MachineStatusError {
        private long index;
        private long timestamp;
        private Level level;
        private String error;
        private MachineStatusError next = null;

        public MachineStatusError(long index, Level level, String error) {
            this.index = index;
            this.level = level;
            this.error = error;
            this.timestamp = System.currentTimeMillis();
        }

        long getIndex() {
            return this.index;
        }

        public String getError() {
            return this.error;
        }

        @Override
        public String toString() {
            return error;
        }

        public MachineStatusError getNext() {
            return next;
        }

        /**
         * Walks to the tail on every call, so the cost grows with the number of newer entries.
         */
        public long highestIndex() {
            MachineStatusError check = this;
            while (check.next != null) {
                check = check.next;
            }
            return check.index;
        }

        /**
         * Attaches to the tail. The index stays as given, and MachineStatus's own newest pointer
         * is not updated.
         */
        public void append(MachineStatusError error) {
            MachineStatusError check = this;
            while (check.next != null) {
                check = check.next;
            }
            check.next = error;
        }
    }

    private Configuration config = Configuration.getInstance();
    private Logger log = Logging.getLogger();

    /**
     * While the constructor runs, a nested getInstance call returns null instead of starting a
     * second construction.
     */
    private static volatile boolean initializing = false;
    /**
     * Messages older than this many milliseconds (5 s) are dropped on the next addMessage call.
     */
    private static long KEEP_ERROR_PERIOD = 5000L;

    /**
     * ERROR counts as idle: isIdle is true there, and setStatus releases the master when entering
     * it.
     */
    private static final EnumSet<Status> idleStates = EnumSet.of(Status.IDLE, Status.ERROR);

    public static final EnumSet<PlotState> pausedPlotStates = EnumSet.of(
        PlotState.DOWNLOADED_PAUSED, PlotState.STARTED_PAUSED);
    public static final EnumSet<PlotState> startedPlotStates = EnumSet.of(
        PlotState.STARTED, PlotState.STARTED_MOVING, PlotState.STARTED_PAUSED);
    public static final EnumSet<PlotState> downloadedPlotStates = EnumSet.of(
        PlotState.DOWNLOADED, PlotState.DOWNLOADED_MOVING, PlotState.DOWNLOADED_PAUSED);
    /**
     * Static initializers run in textual order, so the started and downloaded sets are already
     * filled when the block below runs.
     */
    public static final EnumSet<PlotState> engravingPlotStates = EnumSet.of(PlotState.PREPARED);
    static {
        engravingPlotStates.addAll(startedPlotStates);
        engravingPlotStates.addAll(downloadedPlotStates);
    }

    private MachineStatus() {
    }

    /**
     * Return the one and only instance of MachineStatus in the system.
     *
     * @return  the MachineStatus instance
     */
    public static synchronized MachineStatus getInstance() {
        // Creates the instance lazily on the first call. The flag makes a reentrant call during
        // construction return null.
        if (instance == null && !initializing) {
            initializing = true;
            instance = new MachineStatus();
            initializing = false;
        }
        return instance;
    }

    /**
     *  Set focus in millimeters.
     */
    public void setFocusPosition(double v) {
        focusPosition = v;
    }

    public double getFocusPosition() {
        return focusPosition;
    }

    /**
     * Set advance position in millimeters.
     */
    public void setAdvancePosition(double v) {
        advancePosition = v;
    }

    public double getAdvancePosition() {
        return advancePosition;
    }

    /**
     * Set rotation angle in degrees.
     */
    public void setCircumferencePosition(double v) {
        circumferencePosition = v;
    }

    /**
     * Return rotation angle in degrees.
     */
    public double getCircumferencePosition() {
        return circumferencePosition;
    }

    /**
     * Set rotations in rpm.
     */
    public void setRotations(double v) {
        rotations = v;
    }

    /**
     * Set measured rotations in rpm.
     */
    public void setInRotations(double v) {
        inRotations = v;
    }

    /**
     * Return rotations in rpm.
     */
    public double getRotations() {
        return rotations;
    }

    /**
     * Returns the current laser lamp amperage.
     *
     * @return the amperage in A.
     */
    public double getLaserLampCurrent() {
        return laserLampCurrent;
    }

    /**
     * Sets the current laser lamp amperage.
     *
     * @param amperage value in Ampere.
     */
    public void setLaserLampCurrent(double amperage) {
        laserLampCurrent = amperage;
    }

    /**
     *  Returns the current laser lamp amperage measured by ADDI-DATA.
     *
     *  @return Amperage in A
     */
    public double getInLaserLampCurrent() {
        return inLaserLampCurrent;
    }

    /**
     * Sets the current laser lamp amperage measured by ADDI-DATA.
     *
     * @param amperage value in Ampere.
     */
    public void setInLaserLampCurrent(double amperage) {
        inLaserLampCurrent = amperage;
    }

    /**
     * Append an error/warning/info message with the following highlighted format:
     * &lt;errLevel&gt;&lt;errClass&gt;:&lt;Text&gt;
     *
     * <p>Set errLevel to E for error, W for warning, I for info.</p>
     * Example: "E0:EW01 Keine Randstrahlen".
     *
     * @param level log level/priority. lastError is written to for level &gt;= SEVERE.
     * @param text error text to be added
     */
    public void addMessage(Level level, String text) {
        // Indexes continue from the newest entry even after older ones expire. For example, after
        // entries 0..4 with 0..3 expired, the next one gets 5.
        long newIndex;
        if (newestRememberedError == null) {
            newIndex = 0;
        } else {
            newIndex = newestRememberedError.index + 1;
        }
        MachineStatusError newError = new MachineStatusError(newIndex, level, text);
        if (newestRememberedError == null) {
            oldestRememberedError = newError;
        } else {
            newestRememberedError.next = newError;
            if (oldestRememberedError == null) {
                oldestRememberedError = newError;
            }
        }
        newestRememberedError = newError;

        // drop expired entries, but always keep the newest one
        long expire = System.currentTimeMillis() - MachineStatus.KEEP_ERROR_PERIOD;
        // Checks every node rather than stopping at the first unexpired one. Example: entries
        // created at t=0, 2000 and 9000 ms, plus a new one at t=10000, give expire=5000.
        // oldestRememberedError then moves past the first two and lands on the 9000 entry. The
        // tail has no successor, so it always survives.
        MachineStatusError next = oldestRememberedError;
        while (next != null) {
            if (next.next != null && next.timestamp < expire) {
                oldestRememberedError = next.next;
            }
            next = next.next;
        }

        // Compares numeric level values, so SEVERE (1000) and any custom level above it update
        // lastError, while WARNING does not.
        if (level.intValue() >= Level.SEVERE.intValue()) {
            lastError = text;
        }
    }

    /**
     * Return the first remembered error entry whose index is &gt;= index.
     *
     * @param index Index of the first to return of all the entries in MachineState
     * @return the entry with the lowest index &gt;= index, linked to the newer ones, or null
     */
    public MachineStatusError getErrors(long index) {
        // The returned node is live: its next chain reaches messages added after this call.
        // Returns null when the list is empty or index is above the newest.
        MachineStatusError next = oldestRememberedError;
        while (next != null) {
            if (next.index >= index) {
                return next;
            }
            next = next.next;
        }
        return null;
    }

    /**
     * Get the highest error index in MachineStatus.
     *
     * @return highest error index or 0 if there are no errors.
     */
    public long getNewestIndex() {
        // 0 is also the index of the first message, so a result of 0 alone does not tell whether
        // any message exists.
        return (newestRememberedError == null) ? 0 : newestRememberedError.index;
    }

    /**
     * @return newest error of level SEVERE or higher, else empty.
     */
    public String getLastError() {
        return lastError;
    }

    public void resetLastError() {
        lastError = "";
    }

    public void setCurrentEngraving(CurrentEngraving ce) {
        currentEngraving = ce;
        // A new engraving always starts at 0 percent, even when ce is null.
        currentEngravingPercent = 0;
    }

    public CurrentEngraving getCurrentEngraving() {
        return currentEngraving;
    }

    /**
     * Set current progress of engraving.
     *
     * @param percent valid range is 0-100.
     */
    public void setCurrentEngravingPercent(double percent) {
        // The 0-100 range is not checked here.
        currentEngravingPercent = percent;
    }

    public double getCurrentEngravingPercent() {
        return currentEngravingPercent;
    }

    public InSignals getPhysicalInSignals() {
        return physicalInSignals;
    }

    /**
     * Set variable with ADDI DATA i-signal number.
     * Signals provided by the EGRBox are not changed here.
     *
     * @param id index of Beckhoff input
     * @param physicalValue value measured by ADDI-DATA system
     * @param logicalValue value computed from EGRBox / TCP/IP GUI or similar
     */
    public void setInSignal(int id, boolean physicalValue, boolean logicalValue) {
        // Ids handled by the EGRBox are ignored without notice; their values come only from
        // setEgraBoxInSignal.
        if (!egraBoxInSignals.get(id)) {
            physicalInSignals.setSignal(id, physicalValue);
            logicalInSignals.setSignal(id, logicalValue);
        }
    }

    /**
     * Set signal which has ADDI-DATA signal, but is computed by DLL and not measured by ADDI-DATA.
     *
     * <p>The method also inserts a logical/physical signal if the signal has signal logic
     * "negative".</p>
     *
     * @param id index of Beckhoff input
     * @param logicalValue intended value from DLL
     */
    public void setEgraBoxInSignal(int id, boolean logicalValue) {
        if (egraBoxInSignals.get(id)) {
            // The physical value is derived from the logical one. It is inverted when the
            // configured logic is NEGATIVE, or when the logic is DEFAULT and the signal is
            // negative by default. Example: logic NEGATIVE with logicalValue true gives physical
            // false and logical true.
            boolean physicalValue = logicalValue;
            SignalConfiguration.SignalLogic logic = config.getInputSignalLogic(id);
            if (logic == SignalConfiguration.SignalLogic.NEGATIVE) {
                physicalValue = !logicalValue;
            } else if (logic == SignalConfiguration.SignalLogic.DEFAULT
                       && InSignals.negativeLogicByDefault(id)) {
                physicalValue = !logicalValue;
            }

            physicalInSignals.setSignal(id, physicalValue);
            logicalInSignals.setSignal(id, logicalValue);
        }
    }

    /**
     * Returns the logical value; physical values are only available through getPhysicalInSignals.
     */
    public boolean getInSignal(int id) {
        return logicalInSignals.getSignal(id);
    }

    /**
     * Set variable with ADDI DATA o-signal number.
     * Signals provided by the EGRBox are not changed here.
     *
     * @param id index of Beckhoff output
     * @param physicalValue value written to ADDI-DATA system
     * @param logicalValue value intended by Beckhoff
     */
    public void setOutSignal(int id, boolean physicalValue, boolean logicalValue) {
        // Same rule as setInSignal: EGRBox outputs are left to setEgraBoxOutSignal.
        if (!egraBoxOutSignals.get(id)) {
            physicalOutSignals.setSignal(id, physicalValue);
            logicalOutSignals.setSignal(id, logicalValue);
        }
    }

    /**
     * Set signal which has ADDI DATA signal, but is computed by DLL and not measured by ADDI-DATA.
     *
     * <p>The method also inserts a logical/physical signal if the signal has signal logic
     * "negative".</p>
     *
     * @param id index of Beckhoff output
     * @param logicalValue value set by Beckhoff
     */
    public void setEgraBoxOutSignal(int id, boolean logicalValue) {
        if (egraBoxOutSignals.get(id)) {
            // Same derivation as setEgraBoxInSignal, using the output logic configuration.
            boolean physicalValue = logicalValue;
            SignalConfiguration.SignalLogic logic = config.getOutputSignalLogic(id);
            if (logic == SignalConfiguration.SignalLogic.NEGATIVE) {
                physicalValue = !logicalValue;
            } else if (logic == SignalConfiguration.SignalLogic.DEFAULT
                       && OutSignals.negativeLogicByDefault(id)) {
                physicalValue = !logicalValue;
            }

            physicalOutSignals.setSignal(id, physicalValue);
            logicalOutSignals.setSignal(id, logicalValue);
        }
    }

    public OutSignals getPhysicalOutSignals() {
        return physicalOutSignals;
    }

    public boolean getOutSignal(int id) {
        return logicalOutSignals.getSignal(id);
    }

    public void setMaster(String master) {
        this.master = master;
    }

    /**
     * Returns the name of the current master as identified by pcName.
     *
     * @param pcName name of requester's PC
     * @return YOU_AND_ONLY_YOU if requester is master, NONE if none has been defined yet,
     *         else name of master from requester's point of view.
     */
    public String getMaster(String pcName) {
        // A null requester gets the raw master name, never YOU_AND_ONLY_YOU.
        if (pcName == null) {
            return master;
        }
        if (pcName.equals(master)) {
            return YOU_AND_ONLY_YOU;
        }
        return master;
    }

    public boolean isMaster(String name) {
        // Throws if master was set to null through setMaster.
        return master.equals(name);
    }

    /**
     * @param seconds remaining time of current engraving in seconds.
     */
    public void setEngravingTimeLeft(int seconds) {
        engravingTimeLeft = seconds;
    }

    /**
     * @return remaining engraving time in seconds
     */
    public int getEngravingTimeLeft() {
        return engravingTimeLeft;
    }

    public boolean isIdle() {
        return idleStates.contains(status);
    }

    public void setStatus(Status status) {
        // The check reads the old status before it is overwritten. Only leaving a non-idle state
        // releases the master; moving between IDLE and ERROR keeps it.
        if (idleStates.contains(status) && !idleStates.contains(this.status)) {
            setMaster(NONE);
        }
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * @return whether safety measures should be overridden.
     */
    public boolean overrideSafety() {
        // True when input signal 42 is on or the configuration asks for an override.
        return getInSignal(42) || config.overrideSafety();
    }

    /**
     * @return WARNING for override, else SEVERE
     */
    public Level getErrorLogLevel() {
        // While safety is overridden, safety checks are reported as warnings instead of errors.
        return overrideSafety() ?  Level.WARNING : Level.SEVERE;
    }

    /**
     * Returns true when the signal matches. Otherwise it reports the mismatch and returns true
     * only if safety is overridden, so the caller may go on despite the mismatch.
     */
    public boolean checkInputSignal(int signal, boolean expectedState) {
        if (getInSignal(signal) == expectedState) {
            return true;
        }

        Message msg = null;
        if (signal == 28) {
            msg = new Message(getErrorLogLevel(), msgSection, 1, "Laser not ready / interlock");
        } else if (signal == 43) {
            msg = new Message(getErrorLogLevel(), msgSection, 2, "Compressed air not okay");
        } else if (signal == 32) {
            msg = new Message(getErrorLogLevel(), msgSection, 3, "Cover not closed");
        } else {
            // Signals without a message text are only logged here, not added to the remembered
            // messages.
            log.severe("MachineStatus.checkInputSignal(): missing message for signal "
                + InSignals.getSignalName(signal));
        }

        if (msg != null) {
            // The signal suffix must be appended before log, which copies the text into the
            // message list. expectedState true means the signal was expected but absent, which
            // selects the "missing" wording.
            msg.appendInSignal(signal, expectedState);
            msg.log(log, this);
        }
        return overrideSafety();
    }

    public boolean getAdvanceCalibrated() {
        return advanceCalibrated;
    }

    public void setAdvanceCalibrated(boolean calibrated) {
        advanceCalibrated = calibrated;
    }

    public AxialState getAdvanceStatus() {
        return advanceStatus;
    }

    public void setAdvanceStatus(AxialState status) {
        advanceStatus = status;
    }

    public boolean getFocusCalibrated() {
        return focusCalibrated;
    }

    public void setFocusCalibrated(boolean calibrated) {
        focusCalibrated = calibrated;
    }

    public FocusState getFocusStatus() {
        return focusStatus;
    }

    public void setFocusStatus(FocusState status) {
        focusStatus = status;
    }

    /**
     * @return whether cylinder VGR error Beckhoff signal is set and drive errors should be considered.
     */
    public boolean hasCylinderDriveError() {
        // Both the input signal and the configuration switch must be set.
        return getInSignal(16) && config.considerDriveErrors();
    }
}
