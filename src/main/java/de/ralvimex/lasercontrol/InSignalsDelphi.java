/*
 * Holds a second set of constant names for the same 64 input bits and builds its own bit-to-name
 * array from its public static final int fields by reflection, just as InSignals does. Most bit
 * numbers match InSignals, but this table also names 18 and 19 and leaves 23, 31 and 55 unnamed.
 * It offers only a lookup from bit to name, with no reverse lookup, pin labels or default logic.
 */
package de.ralvimex.lasercontrol;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class InSignalsDelphi extends Signals
{
  /**
   * Bound for the name array; constants valued outside 0..63, this one included, get no name.
   */
  public static final int SIGNAL_COUNT = 64;

  public static final int Vorschub_ready = 0;
  public static final int Vorschub_error = 1;
  public static final int Vorschub_overtemp = 2;
  public static final int Vorschub_minpos = 3;
  public static final int Vorschub_maxpos = 4;
  public static final int Vorschub_kollision = 5;

  public static final int Fokus_ready = 8;
  public static final int Fokus_error = 9;
  public static final int Fokus_overtemp = 10;
  public static final int Fokus_minpos = 11;
  public static final int Fokus_maxpos = 12;
  public static final int Fokus_kollision = 13;

  public static final int Zylantrieb_fault = 16;
  public static final int Zylantrieb_warn_c = 17;
  public static final int Zylantrieb_warn_e = 18;
  public static final int Zylantrieb_reset = 19;

  public static final int Zylantrrieb_lenze_0 = 20;

  public static final int standbymode = 24;
  public static final int powerok = 25;
  public static final int pumpok = 26;
  public static final int shutterrueck = 27;
  public static final int interlockin = 28;
  public static final int shutterclosedrueck = 29;

  public static final int modenblendein = 30;

  public static final int haubegeschlossen = 32;

  public static final int vakuumok = 33;
  public static final int vakuumerr = 34;
  public static final int A_i_auswuchtok = 35;
  public static final int A_i_auswuchterr1 = 36;
  public static final int A_i_auswuchttoleranz = 37;
  public static final int A_i_auswuchterr2 = 38;
  public static final int MACHINE_HF_LASER_ACTIVE = 39;
  public static final int steuerspannung5 = 40;
  public static final int steuerspannung24 = 41;
  public static final int sicherheitaus = 42;
  public static final int druckluftok = 43;
  public static final int absaugungok = 44;

  public static final int notaus = 45;
  public static final int readycleanExhauster = 46;
  public static final int LASIO_INuseHFlaser = 47;
  public static final int overload_cooler = 48;
  public static final int overload_laser = 49;
  public static final int overload_absaugung = 50;
  public static final int overload_stromri = 51;
  public static final int overload_servo = 52;
  public static final int overload_lenze = 53;
  public static final int overload_ovll40 = 54;

  public static final int handvlinks = 56;
  public static final int handvrechts = 57;
  public static final int handfvor = 58;
  public static final int handfrueck = 59;
  public static final int handcyl1 = 60;
  public static final int handcyl2 = 61;
  public static final int handschnell = 62;

  // Im Array sind immer die Namen abgelegt.
  // Dieses Array wird beim Laden der Klasse angelegt.
  // Bits die nicht verwendet werden haben den Wert null
  // im Array.
  private static final String[] SIGNAL_NAME = new String[SIGNAL_COUNT];

  /**
   * Needs SIGNAL_NAME declared above so the array exists when this runs at class load; a field
   * that cannot be read as int is skipped through the empty catch, and a later field with a
   * duplicate value overwrites the earlier name.
   */
  static
  {
    Field[] fields = InSignalsDelphi.class.getFields();
    for (int i = 0; i < fields.length; ++i)
    {
      int mod = fields[i].getModifiers();
      if (!Modifier.isStatic(mod) || !Modifier.isFinal(mod))
        continue;

      try
      {
        int bit = fields[i].getInt(InSignalsDelphi.class);
        if (bit >= 0 && bit < SIGNAL_COUNT)
          SIGNAL_NAME[bit] = fields[i].getName();
      }
      catch (IllegalArgumentException | IllegalAccessException ex)
      {
      }
    }
  }


  public InSignalsDelphi()
  {
    super(SIGNAL_COUNT);
  }

  public InSignalsDelphi(InSignalsDelphi act)
  {
    super(act);
  }

  /**
   * Unnamed bits, e.g. 23, come back as INSIGNAL 23 with a space, not the underscore form that
   * InSignals.getSignalBit parses, so these fallback names do not round-trip there and yield -1.
   */
  public static String getSignalName(int bit)
  {
    if (bit < SIGNAL_NAME.length && SIGNAL_NAME[bit] != null)
      return SIGNAL_NAME[bit];

    return "INSIGNAL " + bit;
  }
}
