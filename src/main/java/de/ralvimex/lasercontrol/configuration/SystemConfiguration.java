/*
 * Holds the machine's system settings: nested sections for drives, laser, signals and exhauster,
 * plus security flags and startup/powerdown timings. The object is filled in one of two ways:
 * initialize copies values from the legacy ConfigLaserReader/ConfigOptionsReader, or load lets a
 * ConfigStreamReader call readField once per field name in a config file. print writes the same
 * field names back in a fixed order, and save wraps it around a file. Nested sections are handled
 * by their own objects through readSection and print, so this class only routes their names.
 */
package de.ralvimex.lasercontrol.configuration;

import de.ralvimex.lasercontrol.Logging;
import de.ralvimex.lasercontrol.MachineStatus;
import de.ralvimex.lasercontrol.Message;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigLaserReader;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigOptionsReader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

public class SystemConfiguration implements ConfigSection {
	private static final int MAJOR_VERSION = 1;
	private static final int MINOR_VERSION = 4;
	/**
	 * Highest file version this code understands; readField compares loaded versions against it,
	 * and print always writes it instead of the loaded version.
	 */
	public static final ConfigVersion VERSION = new ConfigVersion (MAJOR_VERSION, MINOR_VERSION);
	private static final String msgSection = "SystemConfig";
	/**
	 * Version read from the file; it stays at the current version when the file has no VERSION
	 * field.
	 */
	public ConfigVersion version = new ConfigVersion (MAJOR_VERSION, MINOR_VERSION);
	public AdvanceConfiguration advance = new AdvanceConfiguration();
	public FocusConfiguration focus = new FocusConfiguration();
	public LaserConfiguration laser = new LaserConfiguration();
	public RandomHelixCompensation randomHelixCompensation = new RandomHelixCompensation();
	public RollerDriveConfiguration rollerDrive = new RollerDriveConfiguration();
	public ExhausterConfiguration exhauster = new ExhausterConfiguration();
	/**
	 * Both signal sets share one type and differ only in the constructor flag: true for inputs,
	 * false for outputs.
	 */
	public SignalConfiguration inputSignals = new SignalConfiguration (true);
	public SignalConfiguration outputSignals = new SignalConfiguration (false);
	//security
	public String ftpLogin = "FTPUSER01";
	public String ftpPassword = "<FTP_PASSWORD>";
	public boolean considerDriveErrors = true; //consider advance/focus/cylinder drive errors
	public boolean overrideSafety = false; //ignore SUPPLY_ENABLED signals etc
	public boolean considerOverload = false; //consider overload input signals
	public boolean externalEngravingInterrupt = false;
	public boolean tolerateRotationSpeedDeviation = false; //for testing only
	public boolean emergencyStopInSignalAtST2_37 = false; //emergency stop signal at connector ST2-37 (instead of ST3-26)
	public boolean waitForAdapBox = false; //wait for AdapBox/Beckhoff during initialization
	//powerdown/startup
	public int vacuumTimeout = 3000; //max wait for VACUUM_REACHED signal
	public int powerOffDelay = 4000; //delay before powering off the machine
	public int balancingTimeout = 99000; //max wait for BALANCING_READY signal
	public int balancingStartDelay = 1000; //delay before starting the balancing unit
	public int lockCoverDelay = 300; //delay after LOCK_COVER signal has been set
	/**
	 * initialize stores twice the legacy reader's count, but readField and print use the value as
	 * stored, so a saved file already holds the doubled number.
	 */
	public int encoderLines = 9000;
	
	/**
	 * Nested sections are initialized first, then the flags and timings are overwritten from the
	 * two readers. tolerateRotationSpeedDeviation, emergencyStopInSignalAtST2_37 and
	 * waitForAdapBox are not touched here and keep their current values.
	 */
	@Override
	public void initialize (ConfigLaserReader config, ConfigOptionsReader options) {
		//configuration sections
		advance.initialize (config, options);
		focus.initialize (config, options);
		laser.initialize (config, options);
		randomHelixCompensation.initialize (config, options);
		rollerDrive.initialize (config, options);
		exhauster.initialize (config, options);
		inputSignals.initialize (config, options);
		outputSignals.initialize (config, options);
		//security
		ftpLogin = config.getFtpLogin();
		ftpPassword = config.getFtpPassword();
		considerDriveErrors = config.isDriveError();
		overrideSafety = config.isSecureBridging();
		// Option lookups ignore case because ConfigOptionsReader uppercases keys; a key missing
		// from options.cfg yields false.
		considerOverload = options.getBooleanValue ("MoreOverload");
		externalEngravingInterrupt = options.getBooleanValue ("ExtGravInt");
		//timeouts
		vacuumTimeout = config.getWaitVacuum();
		powerOffDelay = config.getWaitPowerOff();
		balancingTimeout = config.getWaitBalanced();
		balancingStartDelay = config.getCheckBalanced();
		lockCoverDelay = config.getWaitCover();
		// Example: a legacy value of 4500 becomes 9000, the default used when nothing is read.
		encoderLines = 2 * config.getEncoderLines();
	}
	
	/**
	 * Returning true tells the reader that the field was consumed; section names hand the reader
	 * to the matching nested object, and scalar names read exactly one value.
	 */
	@Override
	public boolean readField (ConfigStreamReader reader, String field) throws IOException, ConfigSyntaxException {
		if (field.equals ("VERSION")) {
			version = reader.readVersion();
			// A newer version only logs a warning; parsing continues, and the fields are read as
			// if they were in the supported format.
			if (version.compareTo (VERSION) > 0) {
				final Message msg = new Message (Level.WARNING, msgSection, 1, "%s: VERSION %s is not supported (max supported version = %s)",
						reader.getFilename(), version.toString(), VERSION.toString());
				msg.log (Logging.getLogger(), MachineStatus.getInstance());
			}
		} else if (field.equals ("ADVANCE")) {
			reader.readSection (advance);
		} else if (field.equals ("FOCUS")) {
			reader.readSection (focus);
		} else if (field.equals ("LASER")) {
			reader.readSection (laser);
		} else if (field.equals ("RANDOM_HELIX_COMPENSATION")) {
			reader.readSection (randomHelixCompensation);
		} else if (field.equals ("ROLLER_DRIVE")) {
			reader.readSection (rollerDrive);
		} else if (field.equals ("EXHAUSTER")) {
			reader.readSection (exhauster);
		} else if (field.equals ("INPUT_SIGNALS")) {
			reader.readSection (inputSignals);
		} else if (field.equals ("OUTPUT_SIGNALS")) {
			reader.readSection (outputSignals);
		} else if (field.equals ("FTP_LOGIN")) {
			ftpLogin = reader.readString();
		} else if (field.equals ("FTP_PASSWORD")) {
			ftpPassword = reader.readString();
		} else if (field.equals ("CONSIDER_DRIVE_ERRORS")) {
			considerDriveErrors = reader.readBoolean();
		} else if (field.equals ("OVERRIDE_SAFETY")) {
			overrideSafety = reader.readBoolean();
		} else if (field.equals ("CONSIDER_OVERLOAD")) {
			considerOverload = reader.readBoolean();
		} else if (field.equals ("TOLERATE_ROTATION_SPEED_DEVIATION")) {
			tolerateRotationSpeedDeviation = reader.readBoolean();
		} else if (field.equals ("EXTERNAL_ENGRAVING_INTERRUPT")) {
			externalEngravingInterrupt = reader.readBoolean();
		} else if (field.equals ("EMERGENCY_STOP_INSIGNAL_AT_ST2-37")) {
			emergencyStopInSignalAtST2_37 = reader.readBoolean();
		} else if (field.equals ("WAIT_FOR_ADAPBOX")) {
			waitForAdapBox = reader.readBoolean();
		} else if (field.equals ("VACUUM_TIMEOUT")) {
			vacuumTimeout = reader.readInteger();
		} else if (field.equals ("POWER_OFF_DELAY")) {
			powerOffDelay = reader.readInteger();
		} else if (field.equals ("BALANCING_TIMEOUT")) {
			balancingTimeout = reader.readInteger();
		} else if (field.equals ("BALANCING_START_DELAY")) {
			balancingStartDelay = reader.readInteger();
		} else if (field.equals ("LOCK_COVER_DELAY")) {
			lockCoverDelay = reader.readInteger();
		} else if (field.equals ("ENCODER_LINES")) {
			encoderLines = reader.readInteger();
		} else return false;
		return true;
	}
	
	/**
	 * readMainSection drives the readField callbacks for every field in the file; fields absent
	 * from the file keep their constructor defaults.
	 */
	public void load (String filename) throws IOException, ConfigSyntaxException {
		final ConfigStreamReader reader = new ConfigStreamReader (filename);
		reader.readMainSection (this);
		reader.close();
	}

	/**
	 * Booleans and timings carry the same comment texts as the field declarations, and timings are
	 * tagged as milliseconds. A null comment writes the value without a comment.
	 */
	@Override
	public void print (ConfigPrintStream stream) throws ConfigSyntaxException {
		stream.print ("VERSION", VERSION);
		stream.print ("ADVANCE", advance);
		stream.print ("FOCUS", focus);
		stream.print ("LASER", laser);
		stream.print ("RANDOM_HELIX_COMPENSATION", randomHelixCompensation);
		stream.print ("ROLLER_DRIVE", rollerDrive);
		stream.print ("EXHAUSTER", exhauster);
		stream.print ("INPUT_SIGNALS", inputSignals);
		stream.print ("OUTPUT_SIGNALS", outputSignals);
		stream.print ("FTP_LOGIN", ftpLogin, null);
		stream.print ("FTP_PASSWORD", ftpPassword, null);
		stream.print ("CONSIDER_DRIVE_ERRORS", considerDriveErrors, "consider advance/focus/cylinder drive errors");
		stream.print ("OVERRIDE_SAFETY", overrideSafety, "ignore SUPPLY_ENABLED signals etc");
		stream.print ("CONSIDER_OVERLOAD", considerOverload, "consider overload input signals");
		stream.print ("TOLERATE_ROTATION_SPEED_DEVIATION", tolerateRotationSpeedDeviation, "for testing only");
		stream.print ("EXTERNAL_ENGRAVING_INTERRUPT", externalEngravingInterrupt, null);
		stream.print ("EMERGENCY_STOP_INSIGNAL_AT_ST2-37", emergencyStopInSignalAtST2_37, "emergency stop signal at connector ST2-37 (instead of ST3-26)");
		stream.print ("WAIT_FOR_ADAPBOX", waitForAdapBox, "wait for AdapBox/Beckhoff during initialization");
		stream.print ("VACUUM_TIMEOUT", vacuumTimeout, ConfigPrintStream.Unit.MILLISECONDS, "max wait for VACUUM_REACHED signal");
		stream.print ("POWER_OFF_DELAY", powerOffDelay, ConfigPrintStream.Unit.MILLISECONDS, "delay before powering off the machine");
		stream.print ("BALANCING_TIMEOUT", balancingTimeout, ConfigPrintStream.Unit.MILLISECONDS, "max wait for BALANCING_READY signal");
		stream.print ("BALANCING_START_DELAY", balancingStartDelay, ConfigPrintStream.Unit.MILLISECONDS, "delay before starting the balancing unit");
		stream.print ("LOCK_COVER_DELAY", lockCoverDelay, ConfigPrintStream.Unit.MILLISECONDS, "delay after LOCK_COVER signal has been set");		
		// Encoder lines are written with neither unit nor comment.
		stream.print ("ENCODER_LINES", encoderLines, null, null);
	}
	
	/**
	 * The output stream is opened here and closed through the print stream after the whole
	 * configuration has been printed.
	 */
	public void save (String filename) throws IOException, ConfigSyntaxException {
		final FileOutputStream fos = new FileOutputStream (filename);
		final ConfigPrintStream stream = new ConfigPrintStream (fos);
		print (stream);
		stream.close();
	}	
	
	/**
	 * Round-trip check: legacy values are saved, reloaded into a fresh object and saved again, so
	 * the two files under /tmp can be compared; any failure is only printed.
	 */
	public static void main (String[] args) throws IOException {
		SystemConfiguration cfg = new SystemConfiguration();
		try {
			final ConfigLaserReader config = ConfigLaserReader.getInstance();
			final ConfigOptionsReader options = ConfigOptionsReader.getInstance();
			cfg.initialize (config, options);
			cfg.save ("/tmp/test.cfg");
			cfg = new SystemConfiguration();
			cfg.load ("/tmp/test.cfg");
			cfg.save ("/tmp/test2.cfg");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}			
}
