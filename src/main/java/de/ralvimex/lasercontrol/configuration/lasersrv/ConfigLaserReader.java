package de.ralvimex.lasercontrol.configuration.lasersrv;

import de.ralvimex.lasercontrol.InSignals;
import de.ralvimex.lasercontrol.Logging;
import de.ralvimex.lasercontrol.OutSignals;
import de.ralvimex.lasercontrol.Signals;
import de.ralvimex.lasercontrol.configuration.SignalConfiguration.SignalLogic;
import de.ralvimex.std.ArtCom;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.logging.Logger;

public class ConfigLaserReader {

    /**
     * Resolved against ArtCom.getCustomPath() both by getFilename and by parseFile.
     */
    private final static String CONFIG_FILE = "lasersrv.cfg";

    /**
     * Everything from this character to the end of the line is dropped by removeComments before a
     * line is stored.
     */
    private final static String CHAR_HASH = "#";
    private final static String CHAR_QUOTATION = "'";
    private final static String FALSE = "FALSE";
    /**
     * Tokens are separated by one or more spaces only, so a tab between two values leaves them as
     * a single token.
     */
    private final static String REGEX_SPACES = " +";
    private final static String TRUE = "TRUE";

    private final static int LINE_MAX = 48;
    private final static int LINE_MIN = 1;

    /**
     * Indexed by logical line number, so slot 0 is never filled. A line absent from the file stays
     * null, which makes every reader of it hit an exception and fall back to its default.
     */
    private String[] lines = new String[(LINE_MAX + 1)];
    private Logger log;

    private static ConfigLaserReader ___instance;

    private static final ConfigHardware DEFAULT_hardware = new ConfigHardware("", "");
    private static final int DEFAULT_waitBlock = 400;
    private static final boolean DEFAULT_initiators = true;
    private static final boolean DEFAULT_driveError = true;
    private static final boolean DEFAULT_secureBridging = false;
    /**
     * Written with a trailing H, which getHwModif decodes as hexadecimal.
     */
    private static final String DEFAULT_hwModif = "000000H";
    private static final String DEFAULT_ftpLogin = "LASER01";
    private static final String DEFAULT_ftpPassword = "<FTP_PASSWORD>";
    private static final int DEFAULT_waitCover = 300;
    private static final int DEFAULT_waitVacuum = 3000;
    private static final int DEFAULT_waitCylDrive = 20000;
    private static final int DEFAULT_waitAdvDrive = 6000;
    private static final int DEFAULT_waitFocDrive = 3000;
    private static final int DEFAULT_waitBalanced = 99000;
    private static final int DEFAULT_checkBalanced = 1000;
    private static final int DEFAULT_waitPowerOff = 4000;
    private static final int DEFAULT_waitExhauster = 2000;
    private static final int DEFAULT_waitNtfHeader = 4000;
    private static final int DEFAULT_waitAgfHeader = 6000;
    private static final int DEFAULT_waitAgfData = 30000;
    private static final int DEFAULT_waitGravInt = -1;
    private static final int DEFAULT_encoderLines = 4500;
    private static final int DEFAULT_messureClock = 33000000;
    private static final int DEFAULT_maxAdvanceSteps = 8000000;
    private static final int DEFAULT_maxFocusSteps = 3000000;
    private static final double DEFAULT_factorAdvToUm = 1.0;
    private static final int DEFAULT_spindelSpiel = -1;
    private static final double DEFAULT_factorFocToUm = 5.0;
    private static final int DEFAULT_focusDistance = 60000;
    private static final int DEFAULT_servicePosition = 420000;
    private static final int DEFAULT_freqLimit = 72;
    private static final int DEFAULT_pixelLimit = 0;
    private static final int DEFAULT_channels = 4;
    private static final double DEFAULT_channel1Only = 1.0;
    private static final double DEFAULT_channel2Only = 1.0;
    private static final double DEFAULT_channel1Coex = 1.0;
    private static final double DEFAULT_channel2Coex = 1.0;
    private static final String DEFAULT_cardIdent = "57D722070000";
    private static final int DEFAULT_dualDriverBase = 0x37;
    private static final int DEFAULT_dualDriverSpan = 0x0F;
    private static final int DEFAULT_dualDriverOffset = -1;
    private static final double DEFAULT_dualDriverFactor = 6.0;
    private static final int DEFAULT_laserSystem = 0;
    private static final String[] DEFAULT_modifInput = { "38H", "38H", "01H", "90H", "00H", "10H", "00H", "00H" };
    private static final String[] DEFAULT_modifOutput = { "00H", "00H", "00H", "00H", "00H", "00H", "00H", "00H" };
    private static final double DEFAULT_lampenStromMin = 0.0;
    private static final double DEFAULT_lampenStromMax = 65.0;
    private static final double DEFAULT_lampenStromAftergrav = -1.0;
    private static final double DEFAULT_lampenStromWeekend = -1.0;
    private static final double DEFAULT_inputLampenStromMin = 0.0;
    private static final double DEFAULT_inputLampenStromMax = 100.0;
    private static final double DEFAULT_inputRotationsMin = 0.0;
    private static final double DEFAULT_inputRotationsMax = 100.0;

    private ConfigHardware hardware;
    /**
     * Primitive settings use their zero value to mean not yet read. A configured 0 is therefore
     * looked up again on every call and still yields 0, while a non-zero value or default is kept
     * after the first lookup.
     */
    private int waitBlock; // ms
    private boolean initiators;
    private boolean driveError;
    private boolean secureBridging;
    private String hwModif;
    private String ftpLogin;
    private String ftpPassword;
    private int waitCover; // ms
    private int waitVacuum; // ms
    private int waitCylDrive; // ms
    private int waitAdvDrive; // ms
    private int waitFocDrive; // ms
    private int waitBalanced; // ms
    /**
     * Wrapper fields use null to mean not yet read, so a stored 0 or negative value is cached
     * after the first lookup.
     */
    private Integer checkBalanced; // ms
    private int waitPowerOff; // ms
    private int waitExhauster; // s
    private int waitNtfHeader; // ms
    private int waitAgfHeader; // ms
    private int waitAgfData; // ms
    private int waitGravInt; // ms
    private int encoderLines;
    private int messureClock;
    private int maxAdvanceSteps;
    private int maxFocusSteps;
    private double factorAdvToUm; // Steps -> Micrometer
    private Integer spindelSpiel; // Steps
    private double factorFocToUm; // Steps -> Micrometer
    private int focusDistanceSteps;
    private int servicePosition; // Steps
    private int freqLimit;
    private int pixelLimit;
    private int channels;
    private double channel1Only; // Watt
    private double channel2Only; // Watt
    private double channel1Coex; // Watt
    private double channel2Coex; // Watt
    private String cardIdent;
    private int dualDriverBase;
    private int dualDriverSpan;
    private int dualDriverOffset;
    private double dualDriverFactor;
    private Integer laserSystem;

    private InSignals modifInput = null;
    private OutSignals modifOutput = null;

    private ConfigStepper advStepper;
    private ConfigStepper focusStepper;
    private ConfigRollerDrive rollerDrive;

    private Double lampenStromMin;
    private Double lampenStromMax;
    private Double lampenStromAftergrav;
    private Double lampenStromWeekend;

    private Double inputLampenStromMin;
    private Double inputLampenStromMax;
    private Double inputRotationsMin;
    private Double inputRotationsMax;

    private SignalLogic[] inSignalLogic = new SignalLogic[64];
    private SignalLogic[] outSignalLogic = new SignalLogic[64];

    /**
     * Static table mapping a signal number to the line and 1-based token position that hold its
     * logic. It is filled by initSignalLogicDefinitions before the instance exists, and
     * getInputSignalLogic and getOutputSignalLogic read it.
     */
    private static SignalLogicDefinition[] inSignalLogicDef = new SignalLogicDefinition[64];
    private static SignalLogicDefinition[] outSignalLogicDef = new SignalLogicDefinition[64];

    private static void initSignalLogicDefinitions() {
        defineInSignalLogic(32, 30, 17); // VACUUM ON, Trommel auf
        defineInSignalLogic(33, 30, 18); // VACUUM OFF, Trommel zu
        defineInSignalLogic(34, 30, 19); // Zylinderantrieb ON, Beginn Zylinderbremsung
        defineInSignalLogic(35, 30, 20); // Zylinderantrieb OFF, Ende Zylinderbremsung
        defineInSignalLogic(36, 30, 21); // Vorschubantrieb ON, Beginn Vorschuberhoehung
        defineInSignalLogic(37, 30, 22); // Vorschubantrieb OFF, Ende Vorschuberhoehung
        defineInSignalLogic(38, 30, 23); // reserve, Fokuserhoehung
        defineInSignalLogic(40, 30, 24); // VACUUM FEHLT, Trommel nicht geschlossen
        defineInSignalLogic(41, 30, 25); // TEMPERATURE FAULT
        defineInSignalLogic(42, 30, 26); // RESSOURCE FEHLT
        defineInSignalLogic(43, 30, 27); // EMODEA OFF, EMODEA nicht gesetzt
        defineInSignalLogic(44, 30, 28); // SICHERHEITSDELTA
        defineInSignalLogic(45, 30, 29); // ZYLINDERANTRIEB STOP
        defineInSignalLogic(24, 30, 46); // RESERVE
        defineInSignalLogic(25, 30, 47); // INPUT HARTE FEHLT
        defineInSignalLogic(26, 30, 48); // ANGEL_SHUTTER -> nur ComCo (LDU) ein Standard Sensoreingang
        defineInSignalLogic(27, 30, 49); // Enable_FiberControl
        defineInSignalLogic(28, 30, 50); // bewegung Vorschub welche Richtung
        defineInSignalLogic(30, 30, 51); // fehler Tacho Achse

        defineOutSignalLogic(32, 30, 30); // HEADEROS, Header einlesen
        defineOutSignalLogic(33, 30, 31); // READON_HEAD, naechstes Line Head aufrufen
        defineOutSignalLogic(34, 30, 32); // READON_AGF, naechstes AGF Element aufrufen
        defineOutSignalLogic(35, 30, 33); // READON_HEADERADVANCE, Information naechster Vorschub angefordert
        defineOutSignalLogic(36, 30, 34); // READON_HEADERFOCUS, Information naechster Fokushub angefordert
        defineOutSignalLogic(37, 30, 35); // INITSTEPPER, Signal aus positionieren an 0-Lage Vorschub stepperfragen
        defineOutSignalLogic(38, 30, 36); // STEPPERINITIALIZED, Init im Stepper gelandet und Kollissionsbedingungen geklaert
        defineOutSignalLogic(39, 30, 37); // AKTUELLESPINDELSPIEL, Keine Erzeugung von Adaptives Vorschubverhalten
        defineOutSignalLogic(40, 30, 38); // CTRLLIGHTON, Leuchte signalisiert Bereitschaft
        defineOutSignalLogic(41, 30, 39); // INITSL, Trommel auf
        defineOutSignalLogic(42, 30, 40); // ENDVORSCHUBMIN, Anforderung min-Lage Vorschub
        defineOutSignalLogic(43, 30, 41); // EMODEA_RQ, Pilotlaser gezuendet
        defineOutSignalLogic(44, 30, 42); // README, Jobaufbereitung beendet (Verlassen des Vorbereitungsmodus)
        defineOutSignalLogic(45, 30, 43); // ANLAENAUS ...
        defineOutSignalLogic(46, 30, 44); // Cx1RQ, Gruenlaser ein
        defineOutSignalLogic(47, 30, 45); // Cx2RQ, Infrarotlaser ein
        defineOutSignalLogic(24, 30, 52); // Initiatoren ausgeben
        defineOutSignalLogic(25, 30, 53); // roller drive: ...
        defineOutSignalLogic(26, 30, 54);
        defineOutSignalLogic(27, 30, 55);
        defineOutSignalLogic(28, 30, 56);
        defineOutSignalLogic(29, 30, 57);
        defineOutSignalLogic(30, 30, 58); // AUSGANG_T1
        defineOutSignalLogic(31, 30, 59); // SHUTTER_HD ...sensor

        final ConfigOptionsReader options = ConfigOptionsReader.getInstance();
        boolean moreOverload = options.getBooleanValue("MoreOverload");
        if (moreOverload) {
            for (int signal = 0; signal < 64; signal++) {
                final SignalLogicDefinition def = inSignalLogicDef[signal];
                // The word >= 30 test leaves the in-signal positions 17 to 29 untouched; only the
                // upper block is shifted.
                if (def != null && def.getLine() == 30 && def.getWord() >= 30) {
                    def.incrementWord(8);
                }
            }
            for (int signal = 0; signal < 64; signal++) {
                final SignalLogicDefinition def = outSignalLogicDef[signal];
                if (def != null && def.getLine() == 30 && def.getWord() >= 30) {
                    def.incrementWord(8);
                }
            }

            // Defined after the shift, so these new positions at words 30 to 37 are not moved
            // themselves.
            defineInSignalLogic(39, 30, 30); // AKTUELLESPINDELSPIEL, Keine Erzeugung von Adaptives Vorschubverhalten
            defineInSignalLogic(48, 30, 31); // TILT, Tilt-Sensor aktiv detektiert
            defineInSignalLogic(49, 30, 32); // KLINGEL_TUER, geoeffnet
            defineInSignalLogic(50, 30, 33); // STATUS_PERMIT
            defineInSignalLogic(51, 30, 34); // STATUS_OVERDRIVE
            defineInSignalLogic(52, 30, 35); // STATUS_DISABLE
            defineInSignalLogic(53, 30, 36); // STATUS_FSD
            defineInSignalLogic(54, 30, 37); // STATUS_AXLOCK
        }
    }

    /**
     * Replaces any earlier entry for the same signal, so a later definition wins.
     */
    private static void defineInSignalLogic(final int signal, final int line, final int word) {
        inSignalLogicDef[signal] = new SignalLogicDefinition(line, word);
    }

    private static void defineOutSignalLogic(final int signal, final int line, final int word) {
        outSignalLogicDef[signal] = new SignalLogicDefinition(line, word);
    }

    /**
     * Get the Singleton Reference
     */
    public static ConfigLaserReader getInstance() {
        // The first call builds the signal position table, creates the instance and loads the
        // file; later calls return the same instance without reading the file again.
        if (___instance == null) {

            // Reached only while no instance exists, so the table is built, and with MoreOverload
            // shifted, just once before any lookup reads it.
            initSignalLogicDefinitions();

            ___instance = new ConfigLaserReader();

            // A parse failure is only logged; the instance is kept with whatever lines were
            // stored, and each getter then supplies its own default.
            try {
                ___instance.parseFile();
            } catch (ConfigException e) {
                ___instance.log.severe("error when parsing config file: " + ___instance.getStr(e.getMessage()));
            }
        }

        return ___instance;
    }

    private ConfigLaserReader() {
        // Sets only the logger; getInstance loads the file right after construction.
        log = Logging.getLogger();
    }

    public String getFilename() {
        return ArtCom.getCustomPath() + CONFIG_FILE;
    }

    public ConfigHardware getHardware() {
        if (hardware == null) {
            try {
                final String firstLine = getLine(1);
                final String[] firstLineTokens = firstLine.split(REGEX_SPACES);
                final String secondLine = getLine(2);
                hardware = new ConfigHardware(firstLineTokens[0], secondLine);
            } catch (Exception e) {
                log.warning("applying default value for " + getStr("hardware"));
                hardware = DEFAULT_hardware;
            }
        }
        return hardware;
    }

    public int getWaitBlock() {
        if (waitBlock == 0) {
            waitBlock = getValueInt(1, 2, DEFAULT_waitBlock, "waitBlock");
        }
        return waitBlock;
    }

    public boolean isInitiators() {
        initiators = getValueBoolean(3, 1, DEFAULT_initiators, "initiators");
        return initiators;
    }

    public boolean isDriveError() {
        driveError = getValueBoolean(4, 1, DEFAULT_driveError, "driveError");
        return driveError;
    }

    public boolean isSecureBridging() {
        secureBridging = getValueBoolean(5, 1, DEFAULT_secureBridging, "secureBridging");
        return secureBridging;
    }

    /**
     * The string is cached but converted on every call: a trailing H means hexadecimal, anything
     * else decimal. Example: "1AH" gives 26, and "26" also gives 26. Only the string lookup has a
     * fallback, so a value that parses neither way throws NumberFormatException to the caller.
     */
    public long getHwModif() {
        if (hwModif == null) {
            hwModif = getValueString(6, 1, DEFAULT_hwModif, "hwModif");
        }
        final int length = hwModif.length();
        if (length > 0 && hwModif.charAt(length - 1) == 'H') {
            return Long.parseLong(hwModif.substring(0, length - 1), 16);
        } else {
            return Long.parseLong(hwModif, 10);
        }
    }

    public String getFtpLogin() {
        if (ftpLogin == null) {
            ftpLogin = getValueString(7, 1, DEFAULT_ftpLogin, "ftpLogin");
        }
        return ftpLogin;
    }

    public String getFtpPassword() {
        if (ftpPassword == null) {
            ftpPassword = getValueString(8, 1, DEFAULT_ftpPassword, "ftpPassword");
        }
        return ftpPassword;
    }

    public int getWaitCover() {
        if (waitCover == 0) {
            waitCover = getValueInt(9, 1, DEFAULT_waitCover, "waitCover");
        }
        return waitCover;
    }

    public int getWaitVacuum() {
        if (waitVacuum == 0) {
            waitVacuum = getValueInt(10, 1, DEFAULT_waitVacuum, "waitVacuum");
        }
        return waitVacuum;
    }

    public int getWaitCylDrive() {
        if (waitCylDrive == 0) {
            waitCylDrive = getValueInt(11, 1, DEFAULT_waitCylDrive, "waitCylDrive");
        }
        return waitCylDrive;
    }

    public int getWaitAdvDrive() {
        if (waitAdvDrive == 0) {
            waitAdvDrive = getValueInt(12, 1, DEFAULT_waitAdvDrive, "waitAdvDrive");
        }
        return waitAdvDrive;
    }

    public int getWaitFocDrive() {
        if (waitFocDrive == 0) {
            waitFocDrive = getValueInt(13, 1, DEFAULT_waitFocDrive, "waitFocDrive");
        }
        return waitFocDrive;
    }

    public int getWaitBalanced() {
        if (waitBalanced == 0) {
            waitBalanced = getValueInt(14, 1, DEFAULT_waitBalanced, "waitBalanced");
        }
        return waitBalanced;
    }

    public int getCheckBalanced() {
        if (checkBalanced == null) {
            checkBalanced = new Integer(getValueInt(14, 2, DEFAULT_checkBalanced, "checkBalanced", true));
        }
        return checkBalanced.intValue();
    }

    public int getWaitPowerOff() {
        if (waitPowerOff == 0) {
            waitPowerOff = getValueInt(15, 1, DEFAULT_waitPowerOff, "waitPowerOff");
        }
        return waitPowerOff;
    }

    public int getWaitExhauster() {
        if (waitExhauster == 0) {
            waitExhauster = getValueInt(16, 1, DEFAULT_waitExhauster, "waitExhauster");
        }
        return waitExhauster;
    }

    public int getWaitNtfHeader() {
        if (waitNtfHeader == 0) {
            waitNtfHeader = getValueInt(17, 1, DEFAULT_waitNtfHeader, "waitNtfHeader");
        }
        return waitNtfHeader;
    }

    public int getWaitAgfHeader() {
        if (waitAgfHeader == 0) {
            waitAgfHeader = getValueInt(18, 1, DEFAULT_waitAgfHeader, "waitAgfHeader");
        }
        return waitAgfHeader;
    }

    public int getWaitAgfData() {
        if (waitAgfData == 0) {
            waitAgfData = getValueInt(19, 1, DEFAULT_waitAgfData, "waitAgfData");
        }
        return waitAgfData;
    }

    /**
     * The default is non-zero, so once applied it is cached like any value read from the file.
     */
    public int getWaitGravInt() {
        if (waitGravInt == 0) {
            waitGravInt = getValueInt(20, 1, DEFAULT_waitGravInt, "waitGravInt");
        }
        return waitGravInt;
    }

    public int getEncoderLines() {
        if (encoderLines == 0) {
            encoderLines = getValueInt(21, 1, DEFAULT_encoderLines, "encoderLines");
        }
        return encoderLines;
    }

    public int getMessureClock() {
        if (messureClock == 0) {
            messureClock = getValueInt(22, 1, DEFAULT_messureClock, "messureClock");
        }
        return messureClock;
    }

    public int getMaxAdvanceSteps() {
        if (maxAdvanceSteps == 0) {
            maxAdvanceSteps = getValueInt(23, 1, DEFAULT_maxAdvanceSteps, "maxAdvanceSteps");
        }
        return maxAdvanceSteps;
    }

    public int getMaxFocusSteps() {
        if (maxFocusSteps == 0) {
            maxFocusSteps = getValueInt(24, 1, DEFAULT_maxFocusSteps, "maxFocusSteps");
        }
        return maxFocusSteps;
    }

    /**
     * Multiplies the step limit by the advance conversion factor; with the defaults, 8000000 steps
     * times 1.0 gives 8000000.0 micrometres.
     */
    public double getMaxAdvanceMicrometer() {
        return ((double) getMaxAdvanceSteps()) * getFactorAdvToUm();
    }

    /**
     * With the defaults, 3000000 steps times 5.0 gives 15000000.0 micrometres.
     */
    public double getMaxFocusMicrometer() {
        return ((double) getMaxFocusSteps()) * getFactorFocToUm();
    }

    public double getFactorAdvToUm() {
        if (factorAdvToUm == 0.0) {
            factorAdvToUm = getValueDouble(25, 1, DEFAULT_factorAdvToUm, "factorAdvToUm");
        }
        return factorAdvToUm;
    }
    
    public int getSpindelSpiel() {
        if (spindelSpiel == null) {
            spindelSpiel = new Integer(getValueInt(25, 2, DEFAULT_spindelSpiel, "spindelSpiel", true));
        }
        return spindelSpiel.intValue();
    }

    public double getFactorFocToUm() {
        if (factorFocToUm == 0.0) {
            factorFocToUm = getValueDouble(26, 1, DEFAULT_factorFocToUm, "factorFocToUm");
        }
        return factorFocToUm;
    }

    /**
     * Only the step count is cached; it is converted with the focus factor on every call. With the
     * defaults, 60000 steps times 5.0 gives 300000.0 micrometres.
     */
    public double getFocusDistanceMicrometer() {
        if (focusDistanceSteps == 0) {
            focusDistanceSteps = getValueInt(27, 1, DEFAULT_focusDistance, "focusDistance");
        }
        return focusDistanceSteps * getFactorFocToUm();
    }

    public int getServicePosition() {
        if (servicePosition == 0) {
            servicePosition = getValueInt(28, 1, DEFAULT_servicePosition, "servicePosition");
        }
        return servicePosition;
    }

    public int getFreqLimit() {
        if (freqLimit == 0) {
            freqLimit = getValueInt(29, 1, DEFAULT_freqLimit, "freqLimit");
        }
        return freqLimit;
    }

    /**
     * The default is 0, the same as the not-read marker, so a fallback here repeats on every call,
     * and so does its warning.
     */
    public int getPixelLimit() {
        if (pixelLimit == 0) {
            pixelLimit = getValueInt(29, 2, DEFAULT_pixelLimit, "pixelLimit");
        }
        return pixelLimit;
    }

    public int getChannels() {
        if (channels == 0) {
            channels = getValueInt(29, 3, DEFAULT_channels, "channels");
        }
        return channels;
    }

    public double getChannel1Only() {
        if (channel1Only == 0.0) {
            channel1Only = getValueDouble(29, 4, DEFAULT_channel1Only, "channel1Only");
        }
        return channel1Only;
    }

    public double getChannel2Only() {
        if (channel2Only == 0.0) {
            channel2Only = getValueDouble(29, 5, DEFAULT_channel2Only, "channel2Only");
        }
        return channel2Only;
    }

    public double getChannel1Coex() {
        if (channel1Coex == 0.0) {
            channel1Coex = getValueDouble(29, 6, DEFAULT_channel1Coex, "channel1Coex");
        }
        return channel1Coex;
    }

    public double getChannel2Coex() {
        if (channel2Coex == 0.0) {
            channel2Coex = getValueDouble(29, 7, DEFAULT_channel2Coex, "channel2Coex");
        }
        return channel2Coex;
    }

    /**
     * Kept as the raw token; no conversion is applied.
     */
    public String getCardIdent() {
        if (cardIdent == null) {
            cardIdent = getValueString(29, 8, DEFAULT_cardIdent, "cardIdent");
        }
        return cardIdent;
    }

    /**
     * Parsed by Integer.parseInt in decimal, so a token written in hexadecimal fails to parse and
     * is replaced by the default.
     */
    public int getDualDriverBase() {
        if (dualDriverBase == 0) {
            dualDriverBase = getValueInt(29, 9, DEFAULT_dualDriverBase, "dualDriverBase");
        }
        return dualDriverBase;
    }

    public int getDualDriverSpan() {
        if (dualDriverSpan == 0) {
            dualDriverSpan = getValueInt(29, 10, DEFAULT_dualDriverSpan, "dualDriverSpan");
        }
        return dualDriverSpan;
    }

    public int getDualDriverOffset() {
        if (dualDriverOffset == 0) {
            dualDriverOffset = getValueInt(29, 11, DEFAULT_dualDriverOffset, "dualDriverOffset");
        }
        return dualDriverOffset;
    }

    public double getDualDriverFactor() {
        if (dualDriverFactor == 0.0) {
            dualDriverFactor = getValueDouble(29, 12, DEFAULT_dualDriverFactor, "dualDriverFactor");
        }
        return dualDriverFactor;
    }

    public int getLaserSystem() {
        if (laserSystem == null) {
            laserSystem = new Integer(getValueInt(29, 13, DEFAULT_laserSystem, "laserSystem", true));
        }
        return laserSystem.intValue();
    }

    /**
     * Turns eight consecutive tokens of a line, starting at the 0-based offset, into a signal set
     * in which token i supplies signals i*8 to i*8+7, bit 0 first. If the line cannot be read, the
     * whole default array is used instead. A single token that fails to parse is logged and adds
     * no signals, while the other tokens still apply.
     */
    private Signals parseDisplaySignalLogic(String name, int line, int offset, boolean inSignals, String[] default_value) {
        String[] tokens = default_value;
        try {
            String lineText = getLine(line);
            tokens = Arrays.copyOfRange(lineText.split(REGEX_SPACES), offset, offset + 8);
        } catch (Exception e) {
            log.warning("applying default value for " + getStr(name));
            tokens = default_value;
        }
        Signals modif;
        if (inSignals)
            modif = new InSignals();
        else
            modif = new OutSignals();
        for (int i = 0; i < tokens.length; i++) {
            final int length = tokens[i].length();
            try {
                int value = 0;
                // A trailing H marks hexadecimal, otherwise the token is decimal. Example: at
                // token index 1, the value 05H is 5, binary 101, so signals 8 and 10 are set.
                if (length > 0 && tokens[i].charAt(length - 1) == 'H')
                    value = Integer.parseInt(tokens[i].substring(0, length - 1), 16);
                else
                    value = Integer.parseInt(tokens[i], 10);
                // Clamping keeps a token from setting bits outside its own group of eight; 300
                // becomes 255 and sets all eight.
                if (value > 255)
                    value = 255;
                int bit = 0;
                // Shifts right one bit at a time and sets the signal for each 1 bit; bits that are
                // 0 are not set here.
                while (value != 0) {
                    if (value % 2 != 0)
                        modif.setSignal((i * 8 + bit), true);
                    value >>>= 1;
                    bit++;
                }
            } catch (NumberFormatException e) {
                log.warning("cannot parse " + getStr(name) + " value: " + tokens[i]);
            }
        }
        return modif;
    }

    public InSignals getModifInput() {
        if (modifInput == null) {
            // The cast holds because passing true for inSignals makes the helper build an
            // InSignals.
            modifInput = (InSignals) parseDisplaySignalLogic("modifInput", 30, 0, true, DEFAULT_modifInput);
        }
        return modifInput;
    }

    public OutSignals getModifOutput() {
        if (modifOutput == null) {
            modifOutput = (OutSignals) parseDisplaySignalLogic("modifOutput", 30, 8, false, DEFAULT_modifOutput);
        }
        return modifOutput;
    }

    public ConfigStepper getAdvStepper() {
        if (advStepper == null) {
            try {
                advStepper = getConfigStepperFromLine(31);
            } catch (Exception e) {
                log.warning("applying default values for " + getStr("advStepper"));
                ConfigStepper cs = new ConfigStepper();
                advStepper = cs.getDefaultAdvStepper();
            }
        }
        return advStepper;
    }

    public ConfigStepper getFocusStepper() {
        if (focusStepper == null) {
            try {
                focusStepper = getConfigStepperFromLine(32);
            } catch (Exception e) {
                log.warning("applying default values for " + getStr("focusStepper"));
                ConfigStepper cs = new ConfigStepper();
                focusStepper = cs.getDefaultFocusStepper();
            }
        }
        return focusStepper;
    }

    public double getInputRotationsMin() {
        if (inputRotationsMin == null) {
            inputRotationsMin = new Double(getValueDouble(43, 1, DEFAULT_inputRotationsMin, "inputRotationsMin"));
        }
        return inputRotationsMin.doubleValue();
    }

    public double getInputRotationsMax() {
        if (inputRotationsMax == null) {
            inputRotationsMax = new Double(getValueDouble(43, 2, DEFAULT_inputRotationsMax, "inputRotationsMax"));
        }
        return inputRotationsMax.doubleValue();
    }

    public double getInputLampenStromMin() {
        if (inputLampenStromMin == null) {
            inputLampenStromMin = new Double(getValueDouble(42, 1, DEFAULT_inputLampenStromMin, "inputLampenStromMin"));
        }
        return inputLampenStromMin.doubleValue();
    }

    public double getInputLampenStromMax() {
        if (inputLampenStromMax == null) {
            inputLampenStromMax = new Double(getValueDouble(42, 2, DEFAULT_inputLampenStromMax, "inputLampenStromMax"));
        }
        return inputLampenStromMax.doubleValue();
    }

    public double getLampenStromMin() {
        if (lampenStromMin == null) {
            lampenStromMin = new Double(getValueDouble(34, 1, DEFAULT_lampenStromMin, "lampenStromMin"));
        }
        return lampenStromMin.doubleValue();
    }

    public double getLampenStromMax() {
        if (lampenStromMax == null) {
            lampenStromMax = new Double(getValueDouble(34, 2, DEFAULT_lampenStromMax, "lampenStromMax"));
        }
        return lampenStromMax.doubleValue();
    }

    public double getLampenStromAftergrav() {
        if (lampenStromAftergrav == null) {
            lampenStromAftergrav = new Double(getValueDouble(34, 3, DEFAULT_lampenStromAftergrav, "lampenStromAftergrav", true));
        }
        return lampenStromAftergrav.doubleValue();
    }

    public double getLampenStromWeekend() {
        if (lampenStromWeekend == null) {
            lampenStromWeekend = new Double(getValueDouble(34, 4, DEFAULT_lampenStromWeekend, "lampenStromWeekend", true));
        }
        return lampenStromWeekend.doubleValue();
    }

    private void parseFile() throws ConfigException {
        final File file = new File(ArtCom.getCustomPath(), CONFIG_FILE);
        int offset = 0;
        try {
            FileReader fr = new FileReader(file);
            LineNumberReader lnr = new LineNumberReader(fr);
            String line;
            while ((line = lnr.readLine()) != null) {
                line = removeComments(line);
                // Blank and comment-only lines raise offset, so they do not take up a logical line
                // number.
                if (line.trim().length() == 0) {
                    offset++;
                    continue;
                }
                // getLineNumber already counts the line just read, so the first physical line
                // gives 1.
                int l = lnr.getLineNumber();
                this.lines[l - offset] = line;
                if (l - offset == LINE_MAX) {
                    break;
                }
            }
            lnr.close();
        } catch (FileNotFoundException e1) {
            log.severe(e1.getMessage());
        } catch (IOException e2) {
            log.severe(e2.getMessage());
        }
    }

    private void validate() throws ConfigException {
        validateBoolean(3);
        validateBoolean(4);
        validateBoolean(5);
        validateNumberOfElements(6, 1);
        validateNumberOfElements(7, 1);
        validateNumberOfElements(8, 1);
        validateNumber(9, 1);
        validateNumber(10, 1);
        validateNumber(11, 1);
        validateNumber(12, 1);
        validateNumber(13, 1);
        validateNumber(15, 1);
        validateNumber(16, 1);
        validateNumber(17, 1);
        validateNumber(18, 1);
        validateNumber(19, 1);
        validateNumber(20, 1);
        validateNumber(21, 1);
        validateNumber(22, 1);
        validateNumber(23, 1);
        validateNumber(24, 1);
        // line 25 has 1 or 2 elements
        validateNumber(26, 1);
        validateNumber(27, 1);
        validateNumber(28, 1);
        validateNumberOfElements(29, 12);
        try {
            validateNumberOfElements(30, 30);
        } catch (ConfigException e) {
            validateNumberOfElements(30, 58);
        }
        validateNumberOfElements(31, 20);
        validateNumberOfElements(32, 20);
        validateNumberOfElements(33, 16);

        validateNumber(34, 2);
        // line 35 has 2 or 3 elements
        try {
            validateNumber(35, 3);
        } catch (ConfigException e) {
            // Reached only when the three-token check fails; if this check fails too, its
            // exception is the one the caller sees.
            validateNumber(35, 2);
        }
        validateNumber(36, 2);
        validateNumber(37, 2);
        validateNumber(38, 2);
        validateNumber(39, 2);
        validateNumber(40, 2);
        validateNumber(41, 2);
        validateNumber(42, 2);
        validateNumber(43, 2);
        validateNumber(44, 2);
        validateNumber(45, 2);
        validateNumber(46, 2);
        validateNumber(47, 2);
        validateNumber(48, 2);
    }

    /**
     * Requires exactly count space-separated tokens, each of which must parse as a double, so
     * integers, decimals and exponent forms all pass. Example: "12 3.5" passes with count 2, while
     * "12 abc" fails on its second token.
     */
    private void validateNumber(int line, int count) throws ConfigException {
        final String[] str = lines[line].split(REGEX_SPACES);
        if (str.length != count) {
            throw new ConfigException("expected " + getStr(count) + " element(s), but found " + getStr(str.length) + " in line " + getStr(line));
        }
        for (int i = 0; i < count; i++) {
            try {
                Double.parseDouble(str[i]);
            } catch (NumberFormatException e) {
                throw new ConfigException("invalid number in line " + getStr(line) + ": " + getStr(lines[line]), e);
            }
        }
    }

    /**
     * Compares the whole line rather than a token. "TRUE # x" has already lost its comment and
     * passes, but "TRUE 1" fails, even though getValueBoolean would read its first token as true.
     */
    private void validateBoolean(int line) throws ConfigException {
        final String s = lines[line];
        if (!(s.toUpperCase().equals(TRUE)) && !(s.toUpperCase().equals(FALSE))) {
            throw new ConfigException("invalid boolean value in line " + getStr(line) + ": " + getStr(lines[line]));
        }
    }

    /**
     * Counts tokens only; their content is not checked.
     */
    private void validateNumberOfElements(int line, int count) throws ConfigException {
        final String[] str = lines[line].split(REGEX_SPACES);
        if (str.length != count)
            throw new ConfigException("expected " + getStr(count) + " element(s), but found " + getStr(str.length) + " in line " + getStr(line));
    }

    /**
     * alles ab CHAR_HASH wird geloescht
     */
    private String removeComments(String line) {
        // Example: "400 20 # block" becomes "400 20", and a line that starts with # becomes empty,
        // so parseFile skips it.
        final int idx = line.indexOf(CHAR_HASH);
        if (idx > -1) {
            line = line.substring(0, idx);
        }
        // Trimming removes leading spaces, so split does not yield an empty first token that would
        // shift every 1-based position by one.
        return line.trim();
    }

    /**
     * Returns null for an in-range line that the file did not provide; callers rely on the
     * resulting exception to choose their default.
     */
    private String getLine(int line) throws ConfigException {
        if (line < LINE_MIN || line > LINE_MAX) {
            throw new ConfigException("invalid line number " + getStr(line));
        }
        return lines[line];
    }

    /**
     * Returns String enclosed in CHAR_QUOTATION
     */
    private String getStr(String in) {
        // Example: getStr("waitBlock") gives 'waitBlock' for use in log and exception messages.
        return CHAR_QUOTATION + in + CHAR_QUOTATION;
    }

    /**
     * Returns String enclosed in CHAR_QUOTATION
     */
    private String getStr(int in) {
        return CHAR_QUOTATION + String.valueOf(in) + CHAR_QUOTATION;
    }

    /**
     * Element is 1-based. Any failure, such as a bad line number, a null line or too few tokens,
     * returns the default and always logs a warning.
     */
    private String getValueString(int line, int element, String val_default, String name) {
        try {
            final String lineText = getLine(line);
            final String[] tokens = lineText.split(REGEX_SPACES);
            return tokens[element - 1];
        } catch (Exception e) {
            log.warning("applying default value for " + getStr(name));
            return val_default;
        }
    }

    private int getValueInt(int line, int element, int val_default, String name) {
        return getValueInt(line, element, val_default, name, false);
    }

    /**
     * Shared by all integer getters: element is 1-based, parsing is decimal, and any exception
     * yields the default. isOptional only suppresses the warning, for tokens a file may leave out.
     */
    private int getValueInt(int line, int element, int val_default, String name, boolean isOptional) {
        try {
            final String lineText = getLine(line);
            final String[] tokens = lineText.split(REGEX_SPACES);
            final String token = tokens[element - 1];
            return Integer.parseInt(token);
        } catch (Exception e) {
            if (!isOptional)
                log.warning("applying default value for " + getStr(name));
            return val_default;
        }
    }

    private double getValueDouble(int line, int element, double val_default, String name) {
        return getValueDouble(line, element, val_default, name, false);
    }

    /**
     * Same rules as the integer variant, but the token is parsed by Double.parseDouble, so "5" and
     * "5.0" both give 5.0.
     */
    private double getValueDouble(int line, int element, double val_default, String name, boolean isOptional) {
        try {
            final String lineText = getLine(line);
            final String[] tokens = lineText.split(REGEX_SPACES);
            final String token = tokens[element - 1];
            return Double.parseDouble(token);
        } catch (Exception e) {
            if (!isOptional)
                log.warning("applying default value for " + getStr(name));
            return val_default;
        }
    }

    /**
     * A readable token other than TRUE, in any letter case, yields false without a warning; only
     * an unreadable token falls back to the default. Example: "yes" gives false even when the
     * default is true.
     */
    private boolean getValueBoolean(int line, int element, boolean val_default, String name) {
        try {
            final String lineText = getLine(line);
            final String[] tokens = lineText.split(REGEX_SPACES);
            final String token = tokens[element - 1];
            return token.toUpperCase().equals(TRUE);
        } catch (Exception e) {
            log.warning("applying default value for " + getStr(name));
            return val_default;
        }
    }

    /**
     * Reads the token at the definition's 1-based word on its line and parses it through
     * SignalLogicDefinition. On any failure it logs the signal's name and returns
     * SignalLogic.DEFAULT, which the caller then caches like a parsed value.
     */
    private SignalLogic getValueSignalLogic(SignalLogicDefinition def, String name) {
        try {
            final String lineText = getLine(def.getLine());
            final String[] tokens = lineText.split(REGEX_SPACES);
            final String token = tokens[def.getWord() - 1];
            return SignalLogicDefinition.parseSignalLogic(token);
        } catch (Exception e) {
            log.warning("applying default value for " + getStr(name));
            return SignalLogic.DEFAULT;
        }
    }

    /**
     * Expects at least 20 tokens: seven decimal integers followed by thirteen signal logic tokens.
     * Nothing is caught here, so the first bad or missing token aborts the whole stepper, and the
     * calling getter uses its defaults.
     */
    private ConfigStepper getConfigStepperFromLine(int line) throws Exception {
        final ConfigStepper cs = new ConfigStepper();
        final String lineText = getLine(line);
        final String[] tokens = lineText.split(REGEX_SPACES);

        cs.setStepper_init0pos(Integer.parseInt(tokens[0]));
        cs.setStepper_init0pos1(Integer.parseInt(tokens[1]));
        cs.setStepper_igninitime(Integer.parseInt(tokens[2]));
        cs.setStepper_stpactive(Integer.parseInt(tokens[3]));
        cs.setStepper_stpstartdelay(Integer.parseInt(tokens[4]));
        cs.setStepper_stpdelay2(Integer.parseInt(tokens[5]));
        cs.setStepper_stpdelaydelta(Integer.parseInt(tokens[6]));

        cs.setStepper_ready(SignalLogicDefinition.parseSignalLogic(tokens[7]));
        cs.setStepper_error(SignalLogicDefinition.parseSignalLogic(tokens[8]));
        cs.setStepper_overtemp(SignalLogicDefinition.parseSignalLogic(tokens[9]));
        cs.setStepper_step(SignalLogicDefinition.parseSignalLogic(tokens[10]));
        cs.setStepper_dir(SignalLogicDefinition.parseSignalLogic(tokens[11]));
        cs.setStepper_enable(SignalLogicDefinition.parseSignalLogic(tokens[12]));
        cs.setStepper_nohalt(SignalLogicDefinition.parseSignalLogic(tokens[13]));
        cs.setStepper_microstep(SignalLogicDefinition.parseSignalLogic(tokens[14]));
        cs.setStepper_faultreset(SignalLogicDefinition.parseSignalLogic(tokens[15]));
        cs.setStepper_currentctrl(SignalLogicDefinition.parseSignalLogic(tokens[16]));
        cs.setStepper_minpos(SignalLogicDefinition.parseSignalLogic(tokens[17]));
        cs.setStepper_maxpos(SignalLogicDefinition.parseSignalLogic(tokens[18]));
        cs.setStepper_kollision(SignalLogicDefinition.parseSignalLogic(tokens[19]));
        return cs;
    }

    public ConfigRollerDrive getRollerDrive() {
        if (rollerDrive == null) {
            try {
                final String line = getLine(33);
                rollerDrive = new ConfigRollerDrive(line);
            } catch (Exception e) {
                log.warning("applying default values for roller drive");
                rollerDrive = new ConfigRollerDrive();
            }
        }
        return rollerDrive;
    }

    public SignalLogic getInputSignalLogic(int signal) {
        switch (signal) {
        case 0x00:
            return getAdvStepper().getStepper_ready();
        case 0x01:
            return getAdvStepper().getStepper_error();
        case 0x02:
            return getAdvStepper().getStepper_overtemp();
        case 0x03:
            return getAdvStepper().getStepper_minpos();
        case 0x04:
            return getAdvStepper().getStepper_maxpos();
        case 0x05:
            return getAdvStepper().getStepper_kollision();
        case 0x08:
            return getFocusStepper().getStepper_ready();
        case 0x09:
            return getFocusStepper().getStepper_error();
        case 0x0A:
            return getFocusStepper().getStepper_overtemp();
        case 0x0B:
            return getFocusStepper().getStepper_minpos();
        case 0x0C:
            return getFocusStepper().getStepper_maxpos();
        case 0x0D:
            return getFocusStepper().getStepper_kollision();
        }
        // A null answer from the roller drive is replaced by SignalLogic.DEFAULT but not stored
        // here, so the roller drive is asked again on the next call.
        if (signal >= 0x10 && signal <= 0x14) {
            final ConfigRollerDrive rollerDrive = getRollerDrive();
            SignalLogic sm = rollerDrive.getInSignalLogic(signal);
            if (sm == null)
                sm = SignalLogic.DEFAULT;
            return sm;
        }
        // Each signal is read once and then cached. Signals 0x06, 0x07, 0x0E and 0x0F also land
        // here, because the switch does not handle them.
        if (inSignalLogic[signal] == null && inSignalLogicDef[signal] != null) {
            inSignalLogic[signal] = getValueSignalLogic(inSignalLogicDef[signal], InSignals.getSignalName(signal));
        }
        if (inSignalLogic[signal] == null)
            return InSignals.getDefaultLogic(signal);
        else
            return inSignalLogic[signal];
    }

    public SignalLogic getOutputSignalLogic(int signal) {
        switch (signal) {
        case 0x00:
            return getAdvStepper().getStepper_step();
        case 0x01:
            return getAdvStepper().getStepper_dir();
        case 0x02:
            return getAdvStepper().getStepper_enable();
        case 0x03:
            return getAdvStepper().getStepper_nohalt();
        case 0x04:
            return getAdvStepper().getStepper_microstep();
        case 0x05:
            return getAdvStepper().getStepper_faultreset();
        case 0x06:
            return getAdvStepper().getStepper_currentctrl();
        case 0x08:
            return getFocusStepper().getStepper_step();
        case 0x09:
            return getFocusStepper().getStepper_dir();
        case 0x0A:
            return getFocusStepper().getStepper_enable();
        case 0x0B:
            return getFocusStepper().getStepper_nohalt();
        case 0x0C:
            return getFocusStepper().getStepper_microstep();
        case 0x0D:
            return getFocusStepper().getStepper_faultreset();
        case 0x0E:
        	return getFocusStepper().getStepper_currentctrl();
        }
        if (signal >= 0x10 && signal <= 0x14) {
            final ConfigRollerDrive rollerDrive = getRollerDrive();
            SignalLogic sm = rollerDrive.getOutSignalLogic(signal);
            if (sm == null)
                sm = SignalLogic.DEFAULT;
            return sm;
        }
        if (outSignalLogic[signal] == null && outSignalLogicDef[signal] != null) {
            outSignalLogic[signal] = getValueSignalLogic(outSignalLogicDef[signal], OutSignals.getSignalName(signal));
        }
        // An output with no defined position, or one not yet read, gets SignalLogic.DEFAULT.
        if (outSignalLogic[signal] == null)
            return SignalLogic.DEFAULT;
        else
            return outSignalLogic[signal];
    }

    /**
     * Loads the configuration through the singleton and validates it; a failure prints its stack
     * trace, and "ok" is printed in either case.
     */
    public static void main(String[] args) {
        final ConfigLaserReader clr = ConfigLaserReader.getInstance();
        try {
            clr.validate();
        } catch (de.ralvimex.lasercontrol.configuration.lasersrv.ConfigException e) {
            e.printStackTrace();
        }
        System.out.println("ok");
    }
}
