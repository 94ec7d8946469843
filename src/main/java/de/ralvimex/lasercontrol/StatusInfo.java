/*
 * Holds one snapshot of the laser machine state and converts it to and from a line-based
 * "Key=value" text form. The three-argument constructor copies the current values from the
 * MachineStatus singleton. getStatusInfo renders them, and when given an older snapshot it writes
 * only the values that changed. update parses one such line back into an instance, usually one
 * built with the monitor-only constructor. The monitor flag decides whether signals go through the
 * display inversion from Configuration and whether axis status lines are written.
 */
package de.ralvimex.lasercontrol;

import java.text.ParseException;

/**
 * SerialStatusClient, Struktur der StatusMeldung, die die Seriellen Client-Schnittstelle liefert.
 */
public class StatusInfo {
    /** Fokusposition um & mit Offset. */
    public double focusPosition;
    /** Gravurposition ohne Offset. */
    public double advancePosition;
    /** Umfangposition ohne Offset. */
    public double circumferencePosition;
    /** Umdrehungen pro Minute. */
    public double rotations;
    /** Fehlerliste. */
    public MachineStatus.MachineStatusError errors;
    /** Letzter Fehler. */
    public String lastError;
    /** Jobfile-Name. */
    public String jobFile = "";
    /** Aktueller Job, inklusive Bereichsname. */
    public MachineStatus.CurrentEngraving currentEngraving;
    /** Fortschritt des aktuellens Jobs, in Prozent. */
    public double currentEngravingPercent;
    /** Systemzustand über Haus-Schnittstelle. */
    public InSignals physicalInSignals;
    /** Systemzustand über Haus-Schnittstelle. */
    public OutSignals physicalOutSignals;
    /** Master des Laserkanals. */
    public String master;
    /** Sekunden, die derzeit für die Gravur noch gebraucht werden. */
    public int engravingTimeLeft;
    /** Status Graviervorgang. */
    public MachineStatus.Status status;
    /** Status Gravurachse. */
    public MachineStatus.AxialState advanceStatus;
    /** Status Fokusachse. */
    public MachineStatus.FocusState focusStatus;
    /** Gravure-Achse ist referenziert. */
    public boolean advanceCalibrated;
    /** Fokus-Achse ist referenziert. */
    public boolean focusCalibrated;
    /** Monitor-Ausgabe: Signale ohne Anzeige-Invertierung, zusätzlich Achsenstatus. */
    public boolean monitor;
    /** Maximale Länge der alles-in-einem Statusmeldung. */
    private static volatile int statusInfoMaxLength = 200;
    /** Highest last index of errors after building status info. */
    private long lastErrorIndex;

    /**
     * Constructor, setzt Monitor-Flag für Ausgabe.
     *
     * @param   monitor Monitor aktiv
     */
    public StatusInfo(boolean monitor) {
        // Leaves every other field at its default (jobFile "", objects null, numbers 0), so values
        // arrive only through later update calls.
        this.monitor = monitor;
    }

    /**
     * Constructor, liest aktuelle Statuswerte aus MachineStatus.
     *
     * @param   connectionIdentifier identifier responsible for this StatusInfo
     * @param   errorIndex Index der Fehler
     * @param   monitor Monitor aktiv
     */
    public StatusInfo(String connectionIdentifier, long errorIndex, boolean monitor) {
        this.monitor = monitor;

        // Reads every value from the one shared MachineStatus instance, so the snapshot reflects
        // the machine at construction time.
        MachineStatus status = MachineStatus.getInstance();

        focusPosition = status.getFocusPosition();
        advancePosition = status.getAdvancePosition();
        circumferencePosition = status.getCircumferencePosition();
        rotations = status.getRotations();
        // Asks MachineStatus for the error chain starting at errorIndex; getStatusInfo walks this
        // chain via getNext.
        errors = status.getErrors(errorIndex);
        // Stores a new String object rather than the reference MachineStatus holds.
        lastError = new String(status.getLastError());

        currentEngraving = status.getCurrentEngraving();

        if (currentEngraving != null) {
            // Keeps a clone instead of the object held by MachineStatus; getStatusInfo compares it
            // with equals against an older snapshot.
            currentEngraving = (MachineStatus.CurrentEngraving) currentEngraving.clone();
        }

        currentEngravingPercent = status.getCurrentEngravingPercent();
        // Wraps the signals in new InSignals/OutSignals objects; getStatusInfo compares them with
        // equals and copies them again before inverting.
        physicalInSignals = new InSignals(status.getPhysicalInSignals());
        physicalOutSignals = new OutSignals(status.getPhysicalOutSignals());
        master = status.getMaster(connectionIdentifier);
        engravingTimeLeft = status.getEngravingTimeLeft();
        this.status = status.getStatus();
        advanceStatus = status.getAdvanceStatus();
        focusStatus = status.getFocusStatus();
        advanceCalibrated = status.getAdvanceCalibrated();
        focusCalibrated = status.getFocusCalibrated();

        // Starts one below the requested index, so writing any error raises it. With errorIndex 5
        // it starts at 4; if no error is written, lastErrorIndex() returns 4.
        lastErrorIndex = errorIndex - 1;
    }

    /**
     * Writes "name=On" or "name=Off" for one input bit, but only when there is no old snapshot or
     * that bit differs from it. The comparison uses the raw bit, while the written value is
     * inverted when Configuration marks the bit for inverted display.
     */
    void appendSignalInfo(StringBuilder sb, StatusInfo oldStatus, int inSignalBit, String name) {
        if ((oldStatus == null) ||
            (oldStatus.physicalInSignals.getSignal(inSignalBit) !=
             physicalInSignals.getSignal(inSignalBit))) {
            sb.append(name);

            boolean value = physicalInSignals.getSignal(inSignalBit);

            // The inversion affects only the text; physicalInSignals itself is not changed.
            if (Configuration.getInstance().displayInSignalInverted(inSignalBit)) {
                value = !value;
            }

            if (value) {
                sb.append("=On\n");
            } else {
                sb.append("=Off\n");
            }
        }
    }

    /**
     * Liefert den Index des letzten bearbeiteten Fehlers von getStatusInfo.
     * @return Index des letzten bearbeiteten Fehlers
     */
    public long lastErrorIndex() {
        return lastErrorIndex;
    }

    /**
     * Liest einen Statuswert über die StatusInfo.
     * @param   s   Statuszeile
     * @throws ParseException StatusInfo string invalid
     * @return true if a known status info key was recognized.
     */
    public boolean update(String s)
            throws ParseException {
        // Only NumberFormatException from the numeric parses is turned into a ParseException here.
        try {
            // Keys are matched by case-sensitive prefix in this order, and the first match wins.
            // They are the same keys getStatusInfo writes.
            if (s.startsWith("Focusposition=")) {
                String value = s.substring("Focusposition=".length());

                focusPosition = Double.valueOf(value).doubleValue();

                return true;
            } else if (s.startsWith("Gravureposition=")) {
                String value = s.substring("Gravureposition=".length());

                advancePosition = Double.valueOf(value).doubleValue();

                return true;
            } else if (s.startsWith("circumferencePosition=")) {
                String value = s.substring("circumferencePosition=".length());

                circumferencePosition = Double.valueOf(value).doubleValue();

                return true;
            } else if (s.startsWith("Rotations=")) {
                String value = s.substring("Rotations=".length());

                rotations = Double.valueOf(value).doubleValue();

                return true;
            } else if (s.startsWith("Error=")) {
                String message = s.substring("Error=".length());

                // Locks this instance while it reads and extends the error chain.
                synchronized (this) {
                    // The new error takes the chain's highest index, or 0 for an empty chain, and
                    // is appended to the end of the chain.
                    long index = (errors == null) ? 0 : errors.highestIndex();
                    MachineStatus.MachineStatusError error = new MachineStatus.MachineStatusError(index, null, message);

                    if (errors == null) {
                        errors = error;
                    } else {
                        errors.append(error);
                    }
                }

                return true;
            } else if (s.startsWith("LASTError=")) {
                lastError = s.substring("LASTError=".length());

                return true;
            } else if (s.startsWith("Jobfile=")) {
                jobFile = s.substring("Jobfile=".length());

                return true;
            } else if (s.startsWith("JobFilePercent=")) {
                // Drops the last character, which getStatusInfo writes as '%': "41%" parses as
                // 41.0.
                String value = s.substring("JobFilePercent=".length(), s.length() - 1);

                currentEngravingPercent = Double.valueOf(value).doubleValue();

                return true;
            } else if (s.startsWith("Signals=")) {
                String str = s.substring("Signals=".length());

                // 98 characters is exactly what getStatusInfo writes after "Signals=": 16 + 16 hex
                // digits, a space, 32 zeros, a space and 32 zeros.
                if (str.length() < 98) {
                    throw new ParseException("Wrong format in StatusInfo.update(\"" + s +
                                             "\"): string too short.", 0);
                }

                // Only the first 32 characters carry signal values; the two zero blocks are
                // skipped.
                String hexInSignals = str.substring(0, 16);
                String hexOutSignals = str.substring(16, 32);

                InSignals inSignals = new InSignals(hexInSignals);
                OutSignals outSignals = new OutSignals(hexOutSignals);

                // XOR with the same inversion masks used when the line was written restores the
                // raw signal bits, because applying XOR twice cancels out. Monitor lines are
                // written without inversion, so they are kept as they are.
                if (!monitor) {
                    Configuration config = Configuration.getInstance();

                    inSignals.xor(config.getInSignalsToDisplayInverted());
                    outSignals.xor(config.getOutSignalsToDisplayInverted());
                }

                physicalInSignals = inSignals;
                physicalOutSignals = outSignals;

                return true;
            } else if (s.startsWith("FocusLimiterLow=")) {
                // not used
                return true;
            } else if (s.startsWith("FocusLimiterHigh=")) {
                // not used
                return true;
            } else if (s.startsWith("FocusLimiterCylinder=")) {
                // not used
                return true;
            } else if (s.startsWith("GravLimiterLow=")) {
                // not used
                return true;
            } else if (s.startsWith("GravLimiterHigh=")) {
                // not used
                return true;
            } else if (s.startsWith("GravLimiterJawChuck=")) {
                // not used
                return true;
            } else if (s.startsWith("Master=")) {
                master = s.substring("Master=".length());

                return true;
            } else if (s.startsWith("GRAVremainTime=")) {
                String value = s.substring("GRAVremainTime=".length());

                engravingTimeLeft = Integer.valueOf(value).intValue();

                return true;
            } else if (s.startsWith("Jobstatus=")) {
                // valueOf needs the exact constant name. An unknown name raises
                // IllegalArgumentException, which the catch below does not convert.
                status = MachineStatus.Status.valueOf(s.substring("Jobstatus=".length()));

                return true;
            } else if (s.startsWith("AdvanceStatus=")) {
                advanceStatus = MachineStatus.AxialState.valueOf(s.substring("AdvanceStatus=".length()));

                return true;
            } else if (s.startsWith("FocusStatus=")) {
                focusStatus = MachineStatus.FocusState.valueOf(s.substring("FocusStatus=".length()));

                return true;
            } else if (s.startsWith("AdvanceCalibrated=")) {
                // Boolean.valueOf gives true only for "true" in any letter case; any other text
                // becomes false.
                advanceCalibrated = Boolean.valueOf(s.substring("AdvanceCalibrated=".length())).booleanValue();

                return true;
            } else if (s.startsWith("FocusCalibrated=")) {
                focusCalibrated = Boolean.valueOf(s.substring("FocusCalibrated=".length())).booleanValue();

                return true;
            } else {
                // An unknown key is not an error; the caller learns through the false result that
                // the line was ignored.
                return false;
            }
        } catch (NumberFormatException e) {
            // Offset 0 is passed because the position of the bad number is not computed.
            throw new ParseException("Wrong format in StatusInfo.update(\"" + s + "\"): " + e, 0);
        }
    }

    /**
     * Builds the status lines; with an old status only the changed values are written.
     */
    public String getStatusInfo(StatusInfo oldStatus) {
        // Sizes the builder from the longest output seen so far by any instance, plus 32
        // characters of slack.
        StringBuilder sb = new StringBuilder(statusInfoMaxLength + 32);

        // Doubles are compared exactly, so any change in the value, however small, produces a
        // line.
        if ((oldStatus == null) || (oldStatus.focusPosition != focusPosition)) {
            //"Focusposition="1.234567\n"
            sb.append("Focusposition=");
            sb.append(focusPosition);
            sb.append('\n');
        }

        if ((oldStatus == null) || (oldStatus.advancePosition != advancePosition)) {
            // "Gravureposition="1.234567\n"
            sb.append("Gravureposition=");
            sb.append(advancePosition);
            sb.append('\n');
        }

        if ((oldStatus == null) || (oldStatus.circumferencePosition != circumferencePosition)) {
            // "circumferencePosition="1.234567\n"
            sb.append("circumferencePosition=");
            sb.append(circumferencePosition);
            sb.append('\n');
        }

        if ((oldStatus == null) || (oldStatus.rotations != rotations)) {
            //"Rotations="1.234567\n"
            sb.append("Rotations=");
            sb.append(rotations);
            sb.append('\n');
        }

        // The whole error chain is written whenever it exists, even when an old snapshot is given;
        // the chain is not diffed against the old one.
        if ((oldStatus == null) || (errors != null)) {
            for (MachineStatus.MachineStatusError e = errors; e != null; e = e.getNext()) {
                // "Error="ERROR-BEI-DER-GRAVUR\n"\n"
                sb.append("Error=");
                sb.append(e.getError());
                sb.append('\n');

                // Records the highest index written. For a chain with indexes 5 and 6 and a start
                // value of 4, this ends at 6.
                if (e.getIndex() > lastErrorIndex) {
                    lastErrorIndex = e.getIndex();
                }
            }
        }

        // An old snapshot must carry non-null lastError, master and status, because equals is
        // called on them.
        if ((oldStatus == null) || (!oldStatus.lastError.equals(lastError))) {
            sb.append("LASTError=");
            sb.append(lastError);
            sb.append('\n');
        }

        // Writes a line when the entry appears, disappears or differs by equals. When it
        // disappears, the line is "Jobfile=" with nothing after it.
        if ((oldStatus == null) || ((oldStatus.currentEngraving == null) != (currentEngraving == null)) ||
            ((currentEngraving != null) && (!currentEngraving.equals(oldStatus.currentEngraving)))) {
            // "Jobfile="jobfilename\n"
            sb.append("Jobfile=");

            if (currentEngraving != null) {
                // Example: area 2 of 5 described as "Top" gives "Jobfile=2/5,Top".
                sb.append(currentEngraving.areaNumber + "/" + currentEngraving.areaCount + "," +
                        currentEngraving.description);
            }

            sb.append('\n');
        }

        // Percentages are compared after truncation to int, so 41.2 followed by 41.9 writes
        // nothing, and 42.0 then writes "JobFilePercent=42%".
        if ((oldStatus == null) || (((int) oldStatus.currentEngravingPercent) != ((int) currentEngravingPercent))) {
            // "JobFilePercent="xx%\n"
            sb.append("JobFilePercent=");
            sb.append(String.format("%d", (int) currentEngravingPercent));
            sb.append("%\n");
        }

        if ((oldStatus == null) || (!oldStatus.physicalInSignals.equals(physicalInSignals)) ||
            (!oldStatus.physicalOutSignals.equals(physicalOutSignals))) {
            // Works on copies so that the XOR below does not change the snapshot's own signals,
            // which later comparisons depend on.
            InSignals inSignals = new InSignals(physicalInSignals);
            OutSignals outSignals = new OutSignals(physicalOutSignals);

            if (!monitor) {
                Configuration config = Configuration.getInstance();

                inSignals.xor(config.getInSignalsToDisplayInverted());
                outSignals.xor(config.getOutSignalsToDisplayInverted());
            }

            sb.append("Signals=");
            sb.append(inSignals.toHexString() + outSignals.toHexString());
            // Appends two zero blocks so the line reaches the 98-character length that update
            // checks for.
            sb.append(" 00000000000000000000000000000000 00000000000000000000000000000000");
            sb.append('\n');
        }

        // Input bits 11 to 13 are reported as focus limiters and bits 3 to 5 as advance limiters;
        // update accepts these keys but ignores their values.
        appendSignalInfo(sb, oldStatus, 11, "FocusLimiterLow");
        appendSignalInfo(sb, oldStatus, 12, "FocusLimiterHigh");
        appendSignalInfo(sb, oldStatus, 13, "FocusLimiterCylinder");

        appendSignalInfo(sb, oldStatus, 3, "GravLimiterLow");
        appendSignalInfo(sb, oldStatus, 4, "GravLimiterHigh");
        appendSignalInfo(sb, oldStatus, 5, "GravLimiterJawChuck");

        if ((oldStatus == null) || (!oldStatus.master.equals(master))) {
            // "Master="hostname\n"
            sb.append("Master=");
            sb.append(master);
            sb.append('\n');
        }

        if ((oldStatus == null) || (oldStatus.engravingTimeLeft != engravingTimeLeft)) {
            // "GRAVremainTime="2521\n"
            sb.append("GRAVremainTime=");
            sb.append(engravingTimeLeft);
            sb.append('\n');
        }

        if ((oldStatus == null) || (!oldStatus.status.equals(status))) {
            // "Jobstatus="status\n"
            sb.append("Jobstatus=");
            sb.append(status);
            sb.append('\n');
        }

        // Axis state and calibration lines are written only in monitor mode.
        if (monitor) {
            if ((oldStatus == null) || (!oldStatus.advanceStatus.equals(advanceStatus))) {
                sb.append("AdvanceStatus=");
                sb.append(advanceStatus);
                sb.append('\n');
            }

            if ((oldStatus == null) || (oldStatus.advanceCalibrated != advanceCalibrated)) {
                sb.append("AdvanceCalibrated=");
                sb.append(advanceCalibrated);
                sb.append('\n');
            }

            if ((oldStatus == null) || (!oldStatus.focusStatus.equals(focusStatus))) {
                sb.append("FocusStatus=");
                sb.append(focusStatus);
                sb.append('\n');
            }

            if ((oldStatus == null) || (oldStatus.focusCalibrated != focusCalibrated)) {
                sb.append("FocusCalibrated=");
                sb.append(focusCalibrated);
                sb.append('\n');
            }
        }

        // statusInfoMaxLength only grows. It is static, so every later instance starts with a
        // buffer sized for the longest output so far.
        if (sb.length() > statusInfoMaxLength) {
            statusInfoMaxLength = sb.length();
        }

        return sb.toString();
    }
}
