/*
 * Keeps GUI preferences in a properties file in ArtCom.getCustomPath(), loaded once when the class
 * is initialised. Every key is prefixed with the caller's class name, so set(Foo.class, "width",
 * 3) stores "pkg.Foo.width=3". Each set call writes the whole file again, and the typed getters
 * parse the stored text with fixed or given defaults.
 */
package de.ralvimex.std.gui;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.error.ErrorManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
* Persistent storage for java gui prefs
*/

public class UserPrefs implements IACConstants {

   private static String userPrefsFileName = ArtCom.getCustomPath() + FSEP + "JavaGUIUserPrefs.properties";
   private static Properties userPrefs;

   static {
      File file = new File(userPrefsFileName);
      userPrefs = new Properties();
      // A missing file leaves the preferences empty. A failed load is reported as a warning and
      // the class still initialises.
      if (file.exists()) {
         try {
            userPrefs.load(new FileInputStream(file));
         }
         catch (IOException e) {
            ErrorManager.showError("installation problem: " + userPrefsFileName, ErrorManager.WARNING, e);
         }
      }
   }

   public static void set(Class parent, String key, String value) {
      userPrefs.setProperty(parent.getName() + "." + key, value);
      try {
         // If writing fails, the warning is shown but the new value stays in memory for later get
         // calls.
         userPrefs.store(new FileOutputStream(userPrefsFileName), "Persistant settings of some Java GUIs");
      }
      catch (IOException e) {
         ErrorManager.showError("installation problem: " + userPrefsFileName, ErrorManager.WARNING, e);
      }
   }

   public static void set(Class parent, String key, boolean value) {
      set(parent, key, new Boolean(value).toString());
   }

   public static void set(Class parent, String key, int value) {
      set(parent, key, new Integer(value).toString());
   }

   public static void set(Class parent, String key, double value) {
      set(parent, key, new Double(value).toString());
   }

   public static String get(Class parent, String key) {
      return (userPrefs.getProperty(parent.getName() + "." + key));
   }

   public static boolean getBoolean(Class parent, String key) {
      // A missing key yields false, as does any stored text other than "true" in any letter case.
      String property = userPrefs.getProperty(parent.getName() + "." + key, "false");
      return (Boolean.valueOf(property).booleanValue());
   }

   public static int getInt(Class parent, String key) {
      String property = userPrefs.getProperty(parent.getName() + "." + key, "0");
      // A missing key yields 0; stored text that is not an integer throws NumberFormatException.
      return (Integer.parseInt(property));
   }

   /**
    * @param defaulty default value
    */

   public static int getInt(Class parent, String key, int defaulty) {
      // The default is turned into text and parsed back, so a missing key returns defaulty
      // unchanged.
      String property = userPrefs.getProperty(parent.getName() + "." + key, "" + defaulty);
      return (Integer.parseInt(property));
   }

   public static double getDouble(Class parent, String key) {
      String property = userPrefs.getProperty(parent.getName() + "." + key, "0.0");
      // A missing key yields 0.0.
      return (Double.parseDouble(property));
   }

}
