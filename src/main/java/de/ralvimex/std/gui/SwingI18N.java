package de.ralvimex.std.gui;

import de.ralvimex.std.ArtCom;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.UIManager;

/***
 * Useful for setup of standard text for java swing
 ***/

public abstract class SwingI18N {

  /**
   * CVS-Header.
   */
  private static String rcsID =
    "$Id: SwingI18N.java,v 1.8 2010-12-07 16:37:34 dev Exp $";

  /**
   * A String with the path of the messagefile
   *
   */
  public static final String MESSAGEFILE =
    ArtCom.getPackageName() + ".std.gui.msg.swingi18n";

  /**
   * The loaded message bundle.
   */
  private static ResourceBundle bundle_m;

  /**
   * Setup with standard properties file(classpath)
   * and standard ArtCom locale
   */
  public static void setup() {

    // Uses the application-wide locale from ArtCom.
    setup(MESSAGEFILE, ArtCom.getLocale());

  }

  /**
   * Setup with standard properties file(classpath)
   * and given Locale
   *
   * @param locale - your wanted locale
   */
  public static void setup(Locale locale) {

    setup(MESSAGEFILE, locale);

  }

  /**
   * Setup with given properties file(classpath)
   * and given Locale
   *
   * @param msgFile - the filename of the classpath e.g.: de.ralvimex.std.gui.msg.swingi18n
   * @param locale - your wanted locale
   */
  public static void setup(String msgFile, Locale locale) {
    // Load the MessageFile. It will be used in the class
    load(msgFile, locale);

    //
    // doing an iteration over the keys of the bundle and
    // putting the same key/value pairs to swing's
    // uimanager
    //
    for (Enumeration keys = bundle_m.getKeys(); keys.hasMoreElements();) {

      // getKeys also returns keys inherited from parent bundles. Every pair overwrites the
      // matching UIManager default, so only texts Swing reads after this call are affected.
      String key = (String) keys.nextElement();

      String val = bundle_m.getString(key);

      UIManager.put(key, val);

    }
  }

  /**
   * Have a look at the javadoc(java.util.ResourceBundle) to
   * make a better understanding.
   */
  private static void load(String msgFile, Locale locale) {

    // getBundle throws MissingResourceException if no bundle matches, and the previously loaded
    // bundle then stays in place.
    bundle_m = ResourceBundle.getBundle(msgFile, locale);

  }

}
