/*
 * Builds a PostScript dictionary that describes screen images. It first loads any existing
 * dictionary from a resource path under the working directory. Then, for each pgm file in a fixed
 * directory that has a companion properties file, it adds an entry holding those properties, the
 * companion file's modification time and the image size. Finally it writes the merged dictionary
 * back to the same path, so entries from earlier runs stay unless a screen with the same name
 * replaces them.
 */
package de.ralvimex.fmscreengen;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.image.PPMFileRasterImageFileReader;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSParser;
import de.ralvimex.std.ps.PSString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

/**
 * <p>Description: Creates ThresholdInfo file from pgm files in directory </p>
 */
public class CreateThrescholdInfo {
  public static void main(String[] args) {
    File screens = new File("/projects/flexdat/screens/version1");
    FilenameFilter pgmFilter = new FilenameFilter() {
      public boolean accept(File dir, String name) {
        // Matches by suffix only, so any name ending in "pgm", with or without a dot, is accepted.
        return name.endsWith("pgm");
      }
    };
    String thresholdInfoFileName = System.getProperty("user.dir") + "/de/ralvimex/std/ps/resources/ProcSet/ThresholdInfo";
    PSDict result = new PSDict();
    File thresholdInfoFile = new File(thresholdInfoFileName);
    // On a first run no file exists and the empty dictionary is the starting point; a parsed
    // top-level object that is not a dictionary is likewise ignored.
    if (thresholdInfoFile.exists()) {
      try {
        PSParser parser = new PSParser(new FileInputStream(thresholdInfoFile), "ISO-8859-1");
        PSObject object = parser.parseObject();
        if (object instanceof PSDict) {
          result = (PSDict) object;
        }
      } catch (IOException e) {
        ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
      } catch (ParseException e) {
        ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
      }
    }
    // list returns null when the directory is missing, and the resulting exception in the loop is
    // caught below as a warning, so no file is written.
    String[] pgms = screens.list(pgmFilter);
    try {
      for (int i = 0; i < pgms.length; i++) {
        String pgm = pgms[i];
        File pgmFile = new File(screens, pgm);
        String jtu = Filename.requireSuffix(pgm, "jtu");
        PPMFileRasterImageFileReader pgmImage = new PPMFileRasterImageFileReader(new FileInputStream(pgmFile));
        Properties properties = new Properties();
        File jtuFile = new File(screens, jtu);
        // Images without a companion properties file are skipped entirely.
        if (jtuFile.exists()) {
          properties.load(new FileInputStream(jtuFile));
          String withoutSuffix = Filename.getWithoutSuffix(jtu);
          PSDict screenInfo = new PSDict();
          for (Enumeration enumeration = properties.keys(); enumeration.hasMoreElements(); ) {
            String key = (String) enumeration.nextElement();
            String value = properties.getProperty(key);
            // Every key loses its first nine characters whatever they are, so "RasterEd_Angle"
            // becomes the name "Angle"; a key shorter than nine characters throws and aborts the
            // whole run before writing.
            PSName name = new PSName(key.substring("RasterEd_".length()));
            PSString stringValue = new PSString(value);
            screenInfo.put(name, stringValue);
          }
          Date date = new Date(jtuFile.lastModified());
          screenInfo.put(new PSName("lastModified"), new PSString(date.toString()));
          screenInfo.put(new PSName("Width"), new PSInt(pgmImage.getWidth()));
          screenInfo.put(new PSName("Height"), new PSInt(pgmImage.getHeight()));
          PSName name = new PSName(withoutSuffix);
          result.put(name, screenInfo);
        }
      }
      // Overwrites the file that was read at the start.
      PrintStream thresholdInfo = new PrintStream(new FileOutputStream(thresholdInfoFileName));
      thresholdInfo.println("%Infos about threshold files");
      thresholdInfo.println("%$" + "Id" + ": " + "CreateThrescholdInfo.java,v 1.5 2010-12-07 16:17:14 dev Exp $");
      thresholdInfo.println(result);
    } catch (Exception e) {
      ErrorManager.showError("unhandled exception", ErrorManager.WARNING, e);
    }
  }
}
