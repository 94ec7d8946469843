/*
 * Holds the laser control configuration as a lazily created single instance. On first use it loads
 * lasercontrol.cfg from the customer path, or builds defaults from the laser and options readers
 * when the file is missing, and writes the file back when defaults were built or the stored format
 * is older than the current one. Marker files named OPTIONS.* in the same directory set option
 * flags once, during construction. Most getters read straight through to the held
 * SystemConfiguration. The signal-logic methods let the CLIENT_CFG flags replace stored values,
 * and the conversion and polarity-bitmap methods are built on those replaced values.
 */
package de.ralvimex.lasercontrol;

import de.ralvimex.lasercontrol.configuration.BeamIntensityCompensation;
import de.ralvimex.lasercontrol.configuration.LaserConfiguration;
import de.ralvimex.lasercontrol.configuration.RandomHelixCompensation;
import de.ralvimex.lasercontrol.configuration.RangeConfiguration;
import de.ralvimex.lasercontrol.configuration.RollerDriveConfiguration;
import de.ralvimex.lasercontrol.configuration.SignalConfiguration;
import de.ralvimex.lasercontrol.configuration.SignalConfiguration.SignalLogic;
import de.ralvimex.lasercontrol.configuration.StepperConfiguration;
import de.ralvimex.lasercontrol.configuration.SystemConfiguration;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigLaserReader;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigOptionsReader;
import de.ralvimex.std.ArtCom;

import java.io.File;
import java.util.EnumSet;
import java.util.logging.Level;

/**
 * Singleton, wraps configuration values from lasercontrol.cfg
 */
public class Configuration {
  /**
   * Each flag is set only because a matching OPTIONS.* file exists at construction. Within this
   * class, CLIENT_CFG2, CLIENT_CFG4 and CLIENT_CFG5 change behavior only when CLIENT_CFG is also
   * set.
   */
  public enum OptionFlags {
    IGNORE_INIT,  // if OPTIONS.ignoreinit exists, the laser system shall not be initialized
    CLIENT_CFG,   // if OPTIONS.clientcfg exists, several setup values shall be adopted according to the client configuration
    CLIENT_CFG2,  // used for a small subset of lasers that deviate from the "standard" client configuration
    CLIENT_CFG3,  // used for a small subset of lasers that deviate from the "standard" client configuration
    CLIENT_CFG4,  // used for a small subset of lasers that deviate from the "standard" client configuration
    CLIENT_CFG5   // used for a small subset of lasers that deviate from the "standard" client configuration
  };


  /**
   * Every configuration getter reads through this object. If loading throws, the exception is only
   * logged and this instance stays in use with whatever state it then has.
   */
  private volatile SystemConfiguration cfg = new SystemConfiguration();
  /**
   * Starts empty and is filled only in the constructor, so it never changes after getInstance
   * first returns.
   */
  private volatile EnumSet<OptionFlags> optionFlags = EnumSet.noneOf(OptionFlags.class);

  /**
   * Created on the first getInstance call; stays null until then.
   */
  private static Configuration instance = null;

  /**
   * Built once when the class loads, from the package version reported by ArtCom, and not from the
   * configuration file.
   */
  private static final String version = "LaserControl " + ArtCom.getPackageVersion();  ///< The current version.

  private static final String msgSection = "Configuration";

  /**
   * These four constants are returned by their getters regardless of what lasercontrol.cfg
   * contains.
   */
  private static final boolean newAdvanceModeSupported = false;
  private static final int hfLaserSupported = 0;
  private static final int nftVersion = 6;
  private static final int agfVersion = 5;

  private Configuration() {
    String customerPath = ArtCom.getCustomPath();
    File file = new File(customerPath, "lasercontrol.cfg");
    boolean saveActualVersion = false;

    if( file.exists() ) {  // load from file
      try {
        cfg.load(file.getAbsolutePath());

        // A stored version that orders before SystemConfiguration.VERSION marks the file for
        // rewriting in the current format. An equal or later version leaves the file untouched.
        if( cfg.version.compareTo(SystemConfiguration.VERSION) < 0 ) {  // needs upgrade to latest format
          saveActualVersion = true;
        }
      }
      catch( Exception e ) {
        // A failed load does not stop construction: the error is reported as message 2 and logged
        // with its stack trace. saveActualVersion stays false, so the unreadable file is not
        // overwritten with in-memory values.
        Message msg = new Message(Level.SEVERE, msgSection,
            2, "Cannot load configuration: %s", file.getAbsolutePath());
        msg.log(Logging.getLogger(), MachineStatus.getInstance());
        Logging.getLogger().log(Level.SEVERE, e.getMessage(), e);
      }
    }
    else {  // initialize defaults (if no configuration file exists)
      // With no configuration file, starting values come from the ConfigLaserReader and
      // ConfigOptionsReader singletons.
      ConfigLaserReader config = ConfigLaserReader.getInstance();
      ConfigOptionsReader options = ConfigOptionsReader.getInstance();

      cfg.initialize(config, options);

      // Freshly built defaults are always written, so the next start loads them from the file
      // instead of the readers.
      saveActualVersion = true;
    }

    if( saveActualVersion ) {
      try {
        // A failed save is reported as message 1 and logged, and the in-memory configuration is
        // still used.
        cfg.save(file.getAbsolutePath());
      }
      catch( Exception e ) {
        Message msg = new Message(Level.SEVERE, msgSection,
            1, "%s: cannot save configuration", file.getAbsolutePath());
        msg.log(Logging.getLogger(), MachineStatus.getInstance());
        Logging.getLogger().log(Level.SEVERE, e.getMessage(), e);
      }
    }



    // check options
    File options = new File(customerPath, "OPTIONS.ignoreinit");
    // Each marker file is checked on its own, so any combination of flags can be set. Only a
    // file's existence matters, not its contents.
    if( options.exists() )  optionFlags.add(OptionFlags.IGNORE_INIT);

    options = new File(customerPath, "OPTIONS.clientcfg");
    if( options.exists() )  optionFlags.add(OptionFlags.CLIENT_CFG);

    options = new File(customerPath, "OPTIONS.clientcfg2");
    if( options.exists() )  optionFlags.add(OptionFlags.CLIENT_CFG2);

    options = new File(customerPath, "OPTIONS.clientcfg3");
    if( options.exists() )  optionFlags.add(OptionFlags.CLIENT_CFG3);

    options = new File(customerPath, "OPTIONS.clientcfg4");
    if( options.exists() )  optionFlags.add(OptionFlags.CLIENT_CFG4);

    options = new File(customerPath, "OPTIONS.clientcfg5");
    if( options.exists() )  optionFlags.add(OptionFlags.CLIENT_CFG5);

    // Runs after the save, so this override of the drive-error setting affects memory only and the
    // file keeps its stored value. CLIENT_CFG together with CLIENT_CFG2 keeps the loaded value.
    if( optionFlags.contains(OptionFlags.CLIENT_CFG) && !optionFlags.contains(OptionFlags.CLIENT_CFG2) ) {
      cfg.considerDriveErrors = false;
    }
  } /* of constructor */


  /**
   * The first call does the file reads, the possible save and any error logging; later calls
   * return the same object.
   */
  public static Configuration getInstance() {
    if( instance == null ) {
      instance = new Configuration();
    }

    return instance;
  } /* of getInstance() */


  /*
   * getter methods
   */

  public double getAdvanceStepSize() {
    return cfg.advance.stepSize;
  }

  public double getFocusStepSize() {
    return cfg.focus.stepSize;
  }

  public double getServicePosition() {
    return cfg.advance.servicePosition;
  }

  public long getMaxAdvanceSteps() {
    return cfg.advance.stepper.maxSteps;
  }

  public long getMaxFocusSteps() {
    return cfg.focus.stepper.maxSteps;
  }

  public double getMaxAdvance() {
    // Travel limit is maximum steps times step size. For example, 10000 steps at 0.01 per step
    // gives 100.0, in the units of stepSize.
    return cfg.advance.stepper.maxSteps * cfg.advance.stepSize;
  }

  public double getMaxFocus() {
    // Same product as getMaxAdvance, but using the focus stepper limit and step size.
    return cfg.focus.stepper.maxSteps * cfg.focus.stepSize;
  }

  public double getFocusDistance() {
    return cfg.focus.distance;
  }

  public int getMultiChannel() {
    return cfg.laser.maxBeams;
  }

  public String getVersion() {
    return version;
  }

  public double getBeamDistance() {
    return cfg.laser.beamDistance;
  }

  /**
   * Returns the array held by the configuration itself, so writes into it by a caller change the
   * value every later caller sees.
   */
  public double[] getBeamShift() {
    return cfg.laser.beamShift;
  }

  public boolean getNewAdvanceModeSupported() {
    return newAdvanceModeSupported;
  }

  public int getHfLaserSupported() {
    return hfLaserSupported;
  }

  public int getNftVersion() {
    return nftVersion;
  }

  public int getAgfVersion() {
    return agfVersion;
  }

  public boolean considerDriveErrors() {
    return cfg.considerDriveErrors;
  }

  public boolean emergencyStopInSignalAtST2_37() {
    return cfg.emergencyStopInSignalAtST2_37;
  }

  public String getFtpLogin() {
    return cfg.ftpLogin;
  }

  public String getFtpPassword() {
    return cfg.ftpPassword;
  }

  public int getVacuumTimeout() {
    return cfg.vacuumTimeout;
  }

  public int getExhausterTimeout() {
    return cfg.exhauster.timeout;
  }

  public int getPowerOffDelay() {
    return cfg.powerOffDelay;
  }

  public int getBalancingTimeout() {
    return cfg.balancingTimeout;
  }

  public int getBalancingStartDelay() {
    return cfg.balancingStartDelay;
  }

  public int getLockCoverDelay() {
    return cfg.lockCoverDelay;
  }

  public int getBlockHeadSettleTime() {
    return cfg.advance.blockHeadSettleTime;
  }

  public LaserConfiguration.LaserSystem getLaserSystem() {
    return cfg.laser.system;
  }

  public int getEncoderLines() {
    return cfg.encoderLines;
  }

  public boolean overrideSafety() {
    return cfg.overrideSafety;
  }

  public BeamIntensityCompensation getBeamIntensityCompensation() {
    return cfg.laser.beamIntensityCompensation;
  }

  public RollerDriveConfiguration getRollerDriveConfig() {
    return cfg.rollerDrive;
  }

  public StepperConfiguration getAdvanceStepperConfig() {
    return cfg.advance.stepper;
  }

  public StepperConfiguration getFocusStepperConfig() {
    return cfg.focus.stepper;
  }

  public int getAdvanceOriginOffset() {
    return cfg.advance.originOffset;
  }

  public int getFocusOriginOffset() {
    return cfg.focus.originOffset;
  }

  public RandomHelixCompensation getRandomHelixCompensation() {
    return cfg.randomHelixCompensation;
  }

  public RangeConfiguration getInputRotationRange() {
    return cfg.rollerDrive.inputRange;
  }

  public RangeConfiguration getInputLaserLampCurrentRange() {
    return cfg.laser.lampCurrent.inputRange;
  }

  public RangeConfiguration getOutputRotationRange() {
    return cfg.rollerDrive.outputRange;
  }

  public RangeConfiguration getOutputLaserLampCurrentRange() {
    return cfg.laser.lampCurrent.outputRange;
  }

  public double getLaserLampCurrentAfterEngraving() {
    return cfg.laser.lampCurrent.afterEngraving;
  }

  public double getWeekendLaserLampCurrent() {
    return cfg.laser.lampCurrent.weekend;
  }

  public int getCleanExhausterTimeout() {
    return cfg.exhauster.cleanTimeout;
  }

  public int getMinCleanExhausterTimeLag() {
    return cfg.exhauster.minCleanTimeLag;
  }

  public boolean getAlwaysCleanExhauster() {
    return cfg.exhauster.alwaysClean;
  }

  public boolean getExternalEngravingInterrupt() {
    return cfg.externalEngravingInterrupt;
  }

  public double getSlowBrushRotations() {
    return cfg.rollerDrive.slowBrushRotations;
  }

  public double getShiftedTrackRepeatOffset() {
    return cfg.laser.shiftedTrackRepeatOffset;
  }

  public double getAdvanceSpindleAdjustDistance() {
    // Negative stored distances are clamped, so -1.5 yields 0.0. Zero and positive values pass
    // through unchanged.
    if( cfg.advance.spindleAdjustDistance < 0.0 )  return 0.0;
    return cfg.advance.spindleAdjustDistance;
  }

  /**
   * Without CLIENT_CFG, or for signal numbers not listed below, the stored input logic is
   * returned. With CLIENT_CFG, signal 45 is always NEVER. Each other listed group returns a fixed
   * logic unless its gating flag is also set, in which case break falls through to the stored
   * logic.
   */
  public SignalLogic getInputSignalLogic(int signal) {
    if( hasOptionFlag(OptionFlags.CLIENT_CFG) ) {
      switch(signal) {
        case 45:
          return SignalConfiguration.SignalLogic.NEVER;

        // For example, signal 8 with CLIENT_CFG alone gives ALWAYS. With CLIENT_CFG5 also set it
        // breaks out and the stored logic for 8 is returned.
        case 0:  // wasn't inverted
        case 8:
        {
          if( !hasOptionFlag(OptionFlags.CLIENT_CFG5) ) {
            return SignalConfiguration.SignalLogic.ALWAYS;
          }
        } break;

        case 1:  // was inverted
        case 2:  // was inverted
        case 9:  // was inverted
        case 10: // was inverted
        {
          if( !hasOptionFlag(OptionFlags.CLIENT_CFG5) ) {
            return SignalConfiguration.SignalLogic.NEVER;
          }
        } break;

        // This group is gated by CLIENT_CFG4, not CLIENT_CFG5, so CLIENT_CFG5 leaves signals 3 to
        // 5 and 11 to 13 at POSITIVE.
        case 3:  // SetInput 4/12 was uninverted (NEGATIVE by default, after CLIENT_CFG the next section sets according POSITIVE)
        case 4:
        case 5:  // SetInput 6/14 was uninverted (NEGATIVE by default, after CLIENT_CFG the next section sets according POSITIVE)
        case 11:
        case 12:
        case 13:
        {
          if( !hasOptionFlag(OptionFlags.CLIENT_CFG4) ) {
            return SignalConfiguration.SignalLogic.POSITIVE;
          }
        } break;
      }
    }

    return ( cfg.inputSignals.getLogic(signal) );
  }

  /**
   * With CLIENT_CFG, two switches run in turn. The first covers signals 0 to 4, 6, 8 to 12 and 14
   * and is gated by CLIENT_CFG5; the second covers 16 to 19 and is gated by CLIENT_CFG4. Their
   * signal sets do not overlap, so at most one of them can decide. Signals 5, 7, 13, 15 and above
   * 19 always use the stored logic.
   */
  public SignalLogic getOutputSignalLogic(int signal) {
    if( hasOptionFlag(OptionFlags.CLIENT_CFG) ) {
      switch( signal ) {
        case 0:  // was uninverted
        case 8:
        {
          if( !hasOptionFlag(OptionFlags.CLIENT_CFG5) ) {
            return SignalConfiguration.SignalLogic.NEGATIVE;
          }
        } break;

        case 1:  // was inverted
        case 9:
        {
          if( !hasOptionFlag(OptionFlags.CLIENT_CFG5) ) {
            return SignalConfiguration.SignalLogic.NEGATIVE;
          }
        } break;

        case 2:  // was uninverted
        case 10:
        {
          if( !hasOptionFlag(OptionFlags.CLIENT_CFG5) ) {
            return SignalConfiguration.SignalLogic.POSITIVE;
          }
        } break;

        case 3:  // was inverted
        case 4:  // was inverted
        case 6:  // was inverted
        case 11:
        case 12:
        case 14:
        {
          if( !hasOptionFlag(OptionFlags.CLIENT_CFG5) ) {
            return SignalConfiguration.SignalLogic.NEGATIVE;
          }
        } break;
      }

      // Reached when the first switch did not return, either because the signal is not in its set
      // or because CLIENT_CFG5 is set.
      switch( signal ) {
        case 16:  // disabled by default
        {
          if( !hasOptionFlag(OptionFlags.CLIENT_CFG4) ) {
            return SignalConfiguration.SignalLogic.NEVER;
          }
        } break;

        case 17:  // activated by default
        {
          if( !hasOptionFlag(OptionFlags.CLIENT_CFG4) ) {
            return SignalConfiguration.SignalLogic.ALWAYS;
          }
        } break;

        case 18:  // activated by default
        case 19:  // activated by default
        {
          if( !hasOptionFlag(OptionFlags.CLIENT_CFG4) ) {
            return SignalConfiguration.SignalLogic.ALWAYS;
          }
        } break;
      }
    }

    return ( cfg.outputSignals.getLogic(signal) );
  }

  public InSignals getInSignalsToDisplayInverted() {
    // Returns the configuration's own displayInverted object, cast to InSignals; no CLIENT_CFG
    // overrides apply.
    return (InSignals) cfg.inputSignals.displayInverted;
  }

  public OutSignals getOutSignalsToDisplayInverted() {
    return (OutSignals) cfg.outputSignals.displayInverted;
  }

  /**
   * Get the (actual) value under consideration of the signal logic.
   */
  public boolean getConvertedInSignalValue(int signal, boolean value) {
    // ALWAYS yields true and NEVER yields false whatever the raw value. NEGATIVE inverts the
    // value, and DEFAULT inverts it only when InSignals reports negative logic by default for that
    // signal. Everything else passes the value through. For example, input 1 under CLIENT_CFG
    // alone resolves to NEVER, so the result is false even when value is true.
    SignalLogic signalLogic = getInputSignalLogic(signal);

    if( signalLogic == SignalLogic.ALWAYS ) {
      return true;
    }
    else if( signalLogic == SignalLogic.NEVER ) {
      return false;
    }
    else if( signalLogic == SignalLogic.NEGATIVE ) {
      return !value;
    }
    else if( (signalLogic == SignalLogic.DEFAULT) && InSignals.negativeLogicByDefault(signal) ) {
      return !value;
    }

    return value;
  } /* of getConvertedInSignalValue() */


  /**
   * Get the (actual) value under consideration of the signal logic.
   */
  public boolean getConvertedOutSignalValue(int signal, boolean value) {
    // Same mapping as for inputs, but using output logic and OutSignals defaults. For example,
    // output 17 under CLIENT_CFG without CLIENT_CFG4 resolves to ALWAYS, so the result is true.
    SignalLogic signalLogic = getOutputSignalLogic(signal);

    if( signalLogic == SignalLogic.ALWAYS ) {
      return true;
    }
    else if( signalLogic == SignalLogic.NEVER ) {
      return false;
    }
    else if( signalLogic == SignalLogic.NEGATIVE ) {
      return !value;
    }
    else if( (signalLogic == SignalLogic.DEFAULT) && OutSignals.negativeLogicByDefault(signal) ) {
      return !value;
    }

    return value;
  } /* of getConvertedOutSignalValue() */


  /**
   * Return bitmap for setting linear drive limit switches.
   * Bit values:
   * #0: SetInput04 polarity
   * #1: SetInput06 polarity
   * #2: OutSignal01 polarity
   * #3: OutSignal00 polarity
   */
  public int getAdvanceSignalPolarities() {
    // A bit is set only when the resolved logic is exactly NEGATIVE. DEFAULT counts as not
    // negative even for signals that are negative by default. With CLIENT_CFG alone, inputs 3 and
    // 5 resolve to POSITIVE and outputs 1 and 0 to NEGATIVE, so the result is 4 + 8 = 12.
    int polarities = 0;

    if( getInputSignalLogic(3) == SignalLogic.NEGATIVE ) {
      polarities += 1;
    }

    if( getInputSignalLogic(5) == SignalLogic.NEGATIVE ) {
      polarities += 2;
    }

    if( getOutputSignalLogic(1) == SignalLogic.NEGATIVE ) {
      polarities += 4;
    }

    if( getOutputSignalLogic(0) == SignalLogic.NEGATIVE ) {
      polarities += 8;
    }

    return polarities;
  } /* of getAdvanceSignalPolarities() */


  /**
   * Return bitmap for setting engraving head focus limit switches.
   * Bit values:
   * #0: SetInput12 polarity
   * #1: SetInput14 polarity
   * #2: SetInput13 polarity
   * #3: OutSignal10 polarity
   * #4: OutSignal09 polarity
   */
  public int getFocusSignalPolarities() {
    // Same rule as getAdvanceSignalPolarities. With CLIENT_CFG alone, inputs 11, 13 and 12 resolve
    // to POSITIVE and outputs 9 and 8 to NEGATIVE, giving 8 + 16 = 24. Note that bit 1 comes from
    // signal 13 and bit 2 from signal 12.
    int polarities = 0;

    if( getInputSignalLogic(11) == SignalLogic.NEGATIVE ) {
      polarities += 1;
    }

    if( getInputSignalLogic(13) == SignalLogic.NEGATIVE ) {
      polarities += 2;
    }

    if( getInputSignalLogic(12) == SignalLogic.NEGATIVE ) {
      polarities += 4;
    }

    if( getOutputSignalLogic(9) == SignalLogic.NEGATIVE ) {
      polarities += 8;
    }

    if( getOutputSignalLogic(8) == SignalLogic.NEGATIVE ) {
      polarities += 16;
    }

    return polarities;
  }

  public boolean considerOverload() {
    return cfg.considerOverload;
  }

  public boolean tolerateRotationSpeedDeviation() {
    return cfg.tolerateRotationSpeedDeviation;
  }

  public boolean oldExhauster() {
    return cfg.exhauster.oldVersion;
  }

  public boolean waitForAdapBox() {
    return cfg.waitForAdapBox;
  }

  /**
   * Search for an option flag.
   *
   * @param opt  The option to search for.
   * @return  true if the flag was found.
   */
  public boolean hasOptionFlag(OptionFlags opt) {
    // Reflects only the marker files present when the instance was built; files created later are
    // not seen.
    return optionFlags.contains(opt);
  }

  public boolean displayInSignalInverted(int signal) {
    // Reads the stored display-inversion setting directly, unaffected by the CLIENT_CFG logic
    // overrides.
    return cfg.inputSignals.displayInverted.getSignal(signal);
  }

  public boolean displayOutSignalInverted(int signal) {
    return cfg.outputSignals.displayInverted.getSignal(signal);
  }
} /* of class Configuration */
