/*
 * Names the 64 input bits of the machine and maps each bit to a name, a connector pin label and a
 * default logic. A static initializer reads the class's public static final int fields by
 * reflection and files each name at the index given by its value, so a new constant in 0..63 is
 * named with no other change. The lookup methods read that array, while the two pin methods build
 * labels by arithmetic, with fixed labels for a few stepper bits.
 */
package de.ralvimex.lasercontrol;

import de.ralvimex.lasercontrol.configuration.SignalConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class InSignals extends Signals
{
  /**
   * Bits run from 0 to 63; this is both the array size and the bound the static initializer
   * checks, and since 64 is out of range this constant gets no slot.
   */
  public static final int SIGNAL_COUNT = 64;

  /**
   * Each constant is a bit index, not a mask; bits 6, 7, 14, 15, 18, 19, 21, 22 and 63 have no
   * constant and stay null in the name array.
   */
  public static final int ADVANCE_STEPPER_READY = 0;
  public static final int ADVANCE_STEPPER_ERROR = 1;
  public static final int ADVANCE_STEPPER_OVERTEMP = 2;
  public static final int ADVANCE_STEPPER_MINPOS = 3;
  public static final int ADVANCE_STEPPER_MAXPOS = 4;
  public static final int ADVANCE_STEPPER_COLLISION = 5;

  public static final int FOCUS_STEPPER_READY = 8;
  public static final int FOCUS_STEPPER_ERROR = 9;
  public static final int FOCUS_STEPPER_OVERTEMP = 10;
  public static final int FOCUS_STEPPER_MINPOS = 11;
  public static final int FOCUS_STEPPER_MAXPOS = 12;
  public static final int FOCUS_STEPPER_COLLISION = 13;

  public static final int CYLINDER_DRIVE_FAULT = 16;
  public static final int CYLINDER_DRIVE_ROTATIONS_NOT_REACHED = 17;

  public static final int CYLINDER_DRIVE_LENZE_0 = 20;

  // bits 21, 22 werden nicht verwendet
  public static final int LASER_SHUTTER_ERROR = 23;
  public static final int LASER_STANDBY = 24;
  public static final int LASER_POWER = 25;
  public static final int LASER_PUMP_OK = 26;
  public static final int LASER_SHUTTER_OPEN = 27;
  public static final int LASER_INTERLOCK = 28;
  public static final int LASER_SHUTTER_CLOSED = 29;
  public static final int LASER_MODE_APERTURE = 30;

  // bit 31 wurde früher für den NOTAUS-Schalter benutzt, der NOTAUS-Schalter
  // wird jetzt über Bit 45 übertragen.
  public static final int MACHINE_EMERGENCY_STOP_OLD = 31;

  public static final int MACHINE_COVER_CLOSED = 32;
  public static final int MACHINE_VACUUM_REACHED = 33;
  public static final int MACHINE_VACUUM_ERROR = 34;
  public static final int MACHINE_BALANCING_READY = 35;
  public static final int MACHINE_BALANCING_ERROR_1 = 36;
  public static final int MACHINE_BALANCING_IN_TOLERANCE = 37;
  public static final int MACHINE_BALANCING_ERROR_2 = 38;
  public static final int MACHINE_HF_LASER_ACTIVE = 39;
  public static final int MACHINE_5V_SUPPLY_ENABLED = 40;
  public static final int MACHINE_24V_SUPPLY_ENABLED = 41;
  public static final int MACHINE_OVERRIDE_SAFETY = 42;
  public static final int MACHINE_COMPRESSED_AIR_OK = 43;
  public static final int MACHINE_EXHAUSTER_OK = 44;

  // Dieses Signal ist das eigentliche NOTAUS-Signal.
  public static final int MACHINE_EMERGENCY_STOP = 45;

  public static final int MACHINE_EXHAUSTER_CLEANED = 46;
  public static final int MACHINE_INTERRUPT_ENGRAVING = 47;

  public static final int OVERLOAD_COOLING_DEVICE = 48;
  public static final int OVERLOAD_LASER = 49;
  public static final int OVERLOAD_EXHAUSTER = 50;
  public static final int OVERLOAD_CONVERTER_STEPPER = 51;
  public static final int OVERLOAD_COOLING_FAN = 52;
  public static final int OVERLOAD_ROLLER_DEVICE = 53;
  public static final int OVERLOAD_L40 = 54;
  public static final int MACHINE_NANO_LASER_ACTIVE = 55;


  public static final int MANUAL_CONTROL_ADVANCE_LEFT = 56;
  public static final int MANUAL_CONTROL_ADVANCE_RIGHT = 57;
  public static final int MANUAL_CONTROL_FOCUS_DOWN = 58;
  public static final int MANUAL_CONTROL_FOCUS_UP = 59;
  public static final int MANUAL_CONTROL_CYL1_FREE = 60;
  public static final int MANUAL_CONTROL_CYL2_FREE = 61;
  public static final int MANUAL_CONTROL_FAST = 62;


  // Im Array sind immer die Namen abgelegt.
  // Dieses Array wird beim Laden der Klasse angelegt.
  // Bits die nicht verwendet werden haben den Wert null
  // im Array.
  private static final String[] SIGNAL_NAME = new String[SIGNAL_COUNT];

  /**
   * Runs at class load after SIGNAL_NAME exists, since it is declared above. getFields also
   * returns inherited public fields; a field that cannot be read as int throws
   * IllegalArgumentException, which is swallowed so the field is skipped. If two constants share a
   * value, the last one seen wins.
   */
  static
  {
    Field[] fields = InSignals.class.getFields();
    for (int i = 0; i < fields.length; ++i)
    {
      int mod = fields[i].getModifiers();
      if (!Modifier.isStatic(mod) || !Modifier.isFinal(mod))
        continue;

      try
      {
        int bit = fields[i].getInt(InSignals.class);
        if (bit >= 0 && bit < SIGNAL_COUNT)
          SIGNAL_NAME[bit] = fields[i].getName();
      }
      catch (IllegalArgumentException | IllegalAccessException ex)
      {
      }
    }
  }


  public InSignals()
  {
    super(SIGNAL_COUNT);
  }

  public InSignals(InSignals act)
  {
    super(act);
  }

  public InSignals(String act)
  {
    super(act);
  }

  /**
   * Bit 31 is named but reported as unused, since emergency stop now comes on bit 45; otherwise a
   * bit counts as used when it has a name, so 21 gives false.
   */
  public static boolean isSignalUsed(int bit)
  {
    if (bit == MACHINE_EMERGENCY_STOP_OLD)
      return false;
    return bit < SIGNAL_NAME.length && SIGNAL_NAME[bit] != null;
  }

  /**
   * Unnamed bits get a generated name that getSignalBit parses back, e.g. 21 gives INSIGNAL_21.
   */
  public static String getSignalName(int bit)
  {
    if (bit < SIGNAL_NAME.length && SIGNAL_NAME[bit] != null)
      return SIGNAL_NAME[bit];

    return "INSIGNAL_" + bit;
  }

  /**
   * Named bits are searched first, then the generated form; the number after the prefix is
   * returned as parsed with no range check, so INSIGNAL_99 yields 99, while an unknown name or a
   * non-numeric tail yields -1.
   */
  public static int getSignalBit(String signalName)
  {
    // Zuerst das Array durchsuchen...
    for (int i = 0; i < SIGNAL_NAME.length; ++i)
      if (SIGNAL_NAME[i] != null && SIGNAL_NAME[i].equals(signalName))
        return i;

    // ...wenn nicht gefunden wurde, dann können wir noch
    // nachsehen, ob der String mit "INSIGNAL_" anfängt.
    if (signalName.startsWith("INSIGNAL_"))
      try
      {
        int i = Integer.parseInt(
                signalName.substring("INSIGNAL_".length()));
        return i;
      }
      catch (NumberFormatException ex)
      {
      }

    return -1;
  }

  /**
   * When the configuration puts emergency stop at ST2-37, bit 45 is handled as bit 31. Five
   * stepper bits have fixed ST6 labels; others go eight to a module, even bits on inputs 1 to 4,
   * odd bits on 5 to 8. Example: bit 27 gives module 4 and input 3/2+5 = 6, so A2.4.6; bit 24
   * gives A2.4.1.
   */
  public static String getBeckhoffPin(int bit)
  {
    if (bit == MACHINE_EMERGENCY_STOP && Configuration.getInstance().
            emergencyStopInSignalAtST2_37())
      bit = MACHINE_EMERGENCY_STOP_OLD;

    switch (bit)
    {
      case InSignals.ADVANCE_STEPPER_MINPOS:
        return "ST6-1";
      case InSignals.ADVANCE_STEPPER_COLLISION:
        return "ST6-12";
      case InSignals.FOCUS_STEPPER_MINPOS:
        return "ST6-3";
      case InSignals.FOCUS_STEPPER_MAXPOS:
        return "ST6-9";
      case InSignals.FOCUS_STEPPER_COLLISION:
        return "ST6-2";
    }

    // Erster Eingang am Beckhoff-Modul ist IMMER die 1!!
    int inputModule = (bit / 8) + 1;
    int inputBit = 0;
    if (bit % 2 == 0)
      inputBit = bit % 8 / 2 + 1;
    else
      inputBit = bit % 8 / 2 + 5;

    return String.format("A2.%d.%d", inputModule, inputBit);
  }

  /**
   * The remap of bit 45 to bit 31 is what yields ST2-37: connector 2, pin 20 + 10 + 15/2 = 37.
   * Without it bit 45 gives ST3 and 20 + 13/2 = 26, so ST3-26; even bit 20 gives ST2-13. The fixed
   * ST6 labels apply only when egraBoxSignal is true.
   */
  public static String getAddiDataPin(int bit,
          boolean egraBoxSignal)
  {
    if (bit == MACHINE_EMERGENCY_STOP && Configuration.getInstance().
            emergencyStopInSignalAtST2_37())
      bit = MACHINE_EMERGENCY_STOP_OLD;
    if (egraBoxSignal)
    {
      switch (bit)
      {
        case InSignals.ADVANCE_STEPPER_MINPOS:
          return "ST6-1";
        case InSignals.ADVANCE_STEPPER_COLLISION:
          return "ST6-12";
        case InSignals.FOCUS_STEPPER_MINPOS:
          return "ST6-3";
        case InSignals.FOCUS_STEPPER_MAXPOS:
          return "ST6-9";
        case InSignals.FOCUS_STEPPER_COLLISION:
          return "ST6-2";
      }
    }

    // Je 32 Bits ein Stecker ab ST2. Gerade Bits ab Pin 1, ungerade ab
    // Pin 20; die oberen 16 Bits eines Steckers liegen 10 Pins weiter.
    int inputModule = (bit / 32) + 2;
    int inputBit = 0;
    if (bit % 2 == 0)
      inputBit = 1;
    else
      inputBit = 20;

    if (bit % 32 >= 16)
      inputBit += 10;

    inputBit += (bit % 16) / 2;

    return String.format("ST%d-%d", inputModule, inputBit);
  }

  /**
   * Only laser interlock, cover closed and balancing ready return true; every other bit, named or
   * not, returns false.
   */
  public static boolean negativeLogicByDefault(int signal)
  {
    switch (signal)
    {
      case InSignals.LASER_INTERLOCK:
      case InSignals.MACHINE_COVER_CLOSED:
      case InSignals.MACHINE_BALANCING_READY:
        return true;
    }
    return false;
  }

  /**
   * Bits 20 and 23 get NEVER; every other value, unnamed bits included, gets DEFAULT.
   */
  public static SignalConfiguration.SignalLogic getDefaultLogic(int signal)
  {
    switch (signal)
    {
      case CYLINDER_DRIVE_LENZE_0:
      case LASER_SHUTTER_ERROR:
        return SignalConfiguration.SignalLogic.NEVER;
      default:
        return SignalConfiguration.SignalLogic.DEFAULT;
    }
  }
}
