/*
 * Assembles a PostScript halftone dictionary of type 5 from type 6 screens and writes it as text
 * to a file below a base directory. main fills an instance from command-line options, then doIt
 * builds the Default screen from defaultColor. It adds a Cyan, Magenta, Yellow or Black entry only
 * for colours set to a non-empty string. The fm flag goes to the halftone before the dictionary is
 * rendered and written. The process exits with 0 on success, and with 1 after printing the stack
 * trace on an exception.
 */
package de.ralvimex.fmscreengen;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.ps.HalftoneModelType5;
import de.ralvimex.std.ps.HalftoneModelType6;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSName;

import java.io.File;
import java.io.FileWriter;

/**
 * Die Klasse erzeugt eine HalftoneModelType5 Struktur aus HalftoneModelType6
 * Screens fuer Default sowie optional cyan, magenta, yellow und black und
 * schreibt sie in eine Datei unterhalb des Basisverzeichnisses.
 */
public class ScreenFromThresholdArray
{

  // MODULE COMMON ==================================

  /**
   * cyan, magenta, yellow, black screen definition file
   */
  private String cyan = "";
  /**
   * As with cyan, an empty string leaves the colour out of the halftone; null would make length()
   * throw in doIt.
   */
  private String magenta = "";
  private String yellow = "";
  private String black = "";
  /**
   * Has no initial value, so unless it is set, null is handed to the Default screen.
   */
  private String defaultColor;

  /**
   * halftone model (--> ps file)
   */
  private String outputFile = "halftone/Coarse";

  /**
   * Base directory
   */
  private String baseDir = "/customer/psfrontend/";

  /**
   * Copy-protection setting for FM screens passed to the halftone in doIt; it starts as true.
   */
  private boolean fm = true;

  /**
   * Hauptarbeitsschritt dieses Moduls.
   * 
   * @throws Exception
   */
  public void doIt() throws Exception
  {
    File baseDirFile = new File(baseDir);

    PSDict dict = new PSDict();
    // Marks the dictionary as HalftoneType 5, the model that holds one screen per colour name.
    dict.put(new PSName("HalftoneType"), new PSInt(5));
    HalftoneModelType5 halftone = new HalftoneModelType5(dict);

    HalftoneModelType6 ht6 = new HalftoneModelType6(baseDirFile, defaultColor);
    halftone.add("Default", ht6);

    if (cyan.length() != 0)
    {
      ht6 = new HalftoneModelType6(baseDirFile, cyan);
      halftone.add("Cyan", ht6);
    }
    if (magenta.length() != 0)
    {
      ht6 = new HalftoneModelType6(baseDirFile, magenta);
      halftone.add("Magenta", ht6);
    }
    if (yellow.length() != 0)
    {
      ht6 = new HalftoneModelType6(baseDirFile, yellow);
      halftone.add("Yellow", ht6);
    }
    if (black.length() != 0)
    {
      ht6 = new HalftoneModelType6(baseDirFile, black);
      halftone.add("Black", ht6);
    }
    // new File(baseDir, outputFile) joins the two, so the defaults give
    // /customer/psfrontend/halftone/Coarse.
    FileWriter fw = new FileWriter(new File(baseDir, outputFile));
    halftone.setCopyProtectionForFMScreens(fm);
    // getAsDict(false) renders the whole model after the copy-protection setting; its text plus a
    // newline is the file content.
    fw.write(halftone.getAsDict(false).toString() + "\n");
    fw.close();
  }

  public void setCyan(String cyan)
  {
    this.cyan = cyan;
  }

  public void setMagenta(String magenta)
  {
    this.magenta = magenta;
  }

  public void setYellow(String yellow)
  {
    this.yellow = yellow;
  }

  public void setBlack(String black)
  {
    this.black = black;
  }

  public void setDefaultColor(String defaultColor)
  {
    this.defaultColor = defaultColor;
  }

  public void setOutputFile(String outputFile)
  {
    this.outputFile = outputFile;
  }

  public String getCyan()
  {
    return this.cyan;
  }

  public String getMagenta()
  {
    return this.magenta;
  }

  public String getYellow()
  {
    return this.yellow;
  }

  public String getBlack()
  {
    return this.black;
  }

  public String getDefaultColor()
  {
    return this.defaultColor;
  }

  public String getOutputFile()
  {
    return this.outputFile;
  }

  public String getBaseDir()
  {
    return baseDir;
  }

  public void setBaseDir(String baseDir)
  {
    this.baseDir = baseDir;
  }

  public boolean isFm()
  {
    return fm;
  }

  public void setFm(boolean fm)
  {
    this.fm = fm;
  }

  // main method ====================================

  public static void main(String[] args)
  {
    ScreenFromThresholdArray instance = new ScreenFromThresholdArray();
    // Options are parsed into the instance before doIt reads its fields.
    BeanCLParser.parseOptions(instance, args);
    try
    {
      instance.doIt();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Exit status 1 marks failure and 0 success.
      System.exit(1);
    }
    System.exit(0);
  }

}
