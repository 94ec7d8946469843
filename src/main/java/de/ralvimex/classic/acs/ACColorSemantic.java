/*
 * Holds the ordered colorants of an ACS colour semantic, each an ACColor with a name and optional
 * CMYK and Lab approximations. An instance is filled once by a constructor: from the 1, 3 or 4
 * channel presets, from an array, or by parsing an ACS text file. After that, the query methods
 * read names by position, and write(File) saves the list again in the text format the parsing
 * constructor reads. The element order is the separation order, and getSepOrderString and the
 * isDevice checks depend on it.
 */
package de.ralvimex.classic.acs;

import de.ralvimex.std.io.Filename;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <T>ACColorSemantic</T>
 * Diese Klasse enthält alle Farben die in einer ACS definiert werden.
 */

public class ACColorSemantic extends Vector {

  /**
   * Konstruktor ACColorSemantic.
   * Erzeugt eine ACS für CMYK.
   */
  public ACColorSemantic() {
    // With no argument the semantic is plain CMYK.
    this(4);
  }

  public ACColorSemantic(ACColor[] colors) {
    // Elements are added in array order, and the array's references are stored as they are.
    for (int i=0; i<colors.length; i++) addElement(colors[i]);
  }

  /**
   * Konstruktor ACColorSemantic.
   * Damit kann eine Minimal ACS erzeugt werden.
   * @param colors Anzahl der Farben des Bildes (4 = CMYK, 3 = RGB, 1 = Black).
   */
  public ACColorSemantic(int colors) {
    if (colors==4) {
      // The presets add the shared ACColor constants rather than new objects, so every preset
      // semantic holds the same instances.
      addElement(ACColor.CYAN);
      addElement(ACColor.MAGENTA);
      addElement(ACColor.YELLOW);
      addElement(ACColor.BLACK);
    } else if (colors==3) {
      addElement(ACColor.RED);
      addElement(ACColor.GREEN);
      addElement(ACColor.BLUE);
    } else if (colors==1) {
      addElement(ACColor.BLACK);
    } else {
      throw new IllegalArgumentException("Argument colors must be either 1, 3 or 4");
    }
  }

  /**
   * Konstruktor ACColorSemantic.
   * Einlesen der Colorant Namen der ACS (Version 3 und 4)
   * @param filename Name der ACS.
   */
  public ACColorSemantic(String filename) throws IOException {
    String line;
    BufferedReader br;
    try {
      br = new BufferedReader(new FileReader(filename));
    } catch (FileNotFoundException fnfe) {
      // When the file does not exist, the result is a new CMYK semantic and no exception is
      // raised. Other I/O errors still propagate.
      addElement(new ACColor(100,0,0,0,"Cyan"));
      addElement(new ACColor(0,100,0,0,"Magenta"));
      addElement(new ACColor(0,0,100,0,"Yellow"));
      addElement(new ACColor(0,0,0,100,"Black"));
      return;
    }
    try {
    while ((line=br.readLine())!=null) {
      // Blank lines, "#" header lines and the "?" padding lines produced by write(File) are
      // skipped.
      if (line.length()>0 && !line.startsWith("#") && !line.startsWith("?")) {
        if (line.startsWith(",")) {
          // A line of the form ",Name" gives a colour with no approximations, which is what
          // write(File) produces for such a colour.
          addElement(new ACColor(line.substring(1)));
        }
        else {
          double c=0, m=0, y=0, k=0;
          // i1 marks the name separator: the first ',' if there is one, otherwise '!', '?' or ':'.
          int i1=line.indexOf(',');
          if (i1<0) i1=line.indexOf('!');
          if (i1<0) i1=line.indexOf('?');
          if (i1<0) i1=line.indexOf(':');
          int i2 = i1<0 ? line.length() : i1;
          int i3=line.indexOf('L');
          // The numeric part ends at the separator or at an earlier 'L' or 'O'. Text after 'L',
          // such as Lab values, is not parsed. Example: "0 0 0 100L50 0 0,Spot" keeps "0 0 0 100".
          if (i3>=0 && i3<i2) i2=i3;
          int i4=line.indexOf('O');
          if (i4 >= 0 && i4<i2) i2=i4;
          String cmykapprox = line.substring(0,i2);
          StringTokenizer st = new StringTokenizer(cmykapprox," ");
          // Up to four space-separated numbers are read in c, m, y, k order. A missing or
          // unparseable value stays 0.
          if (st.hasMoreElements()) {
            try {
              c = Double.parseDouble(st.nextToken());
            } catch (NumberFormatException nfe) {
              c = 0;
            }
          }
          if (st.hasMoreElements()) {
            try {
              m = Double.parseDouble(st.nextToken());
            } catch (NumberFormatException nfe) {
              m = 0;
            }
          }
          if (st.hasMoreElements()) {
            try {
              y = Double.parseDouble(st.nextToken());
            } catch (NumberFormatException nfe) {
              y = 0;
            }
          }
          if (st.hasMoreElements()) {
            try {
              k = Double.parseDouble(st.nextToken());
            } catch (NumberFormatException nfe) {
              k = 0;
            }
          }
          // A line with no separator adds no colour.
          if (i1>=0) {
            String colorname = line.substring(i1+1).trim();
            addElement(new ACColor(c,m,y,k,colorname));
          }
        }
      }
    }
    } finally {
      // The reader is closed even when reading fails.
      br.close();
    }
  }

  /**
   * Methode getSepOrderString
   * @return reihenfolge der farben als string
   */
  public String getSepOrderString() {
    String s ="";
    int i=0;
    for (Enumeration e = elements();e.hasMoreElements();) {
      ACColor acc = (ACColor)e.nextElement();
      // Process colours map to C, M, Y and K, and other colorants are numbered in order from 0.
      // Example: Cyan, Magenta, Gold, Silver gives "CM01".
      if (acc.getName().equals("Black")) s += "K";
      else if (acc.getName().equals("Cyan")) s += "C";
      else if (acc.getName().equals("Magenta")) s += "M";
      else if (acc.getName().equals("Yellow")) s += "Y";
      else {
        s += i++;
      }
    }
    return s;
  }

  /**
   * Methode <b>isDeviceCMYK</b>.
   */
  public boolean isDeviceCMYK() {
    // Names must match in this exact order, so Black, Cyan, Magenta, Yellow is not DeviceCMYK.
    if (size()!=4) return false;
    else return ((ACColor)elementAt(0)).getName().equals("Cyan") &&
        ((ACColor)elementAt(1)).getName().equals("Magenta") &&
        ((ACColor)elementAt(2)).getName().equals("Yellow") &&
        ((ACColor)elementAt(3)).getName().equals("Black");
  }

  /**
   * Methode <b>isDeviceRGB</b>.
   */
  public boolean isDeviceRGB() {
    if (size()!=3) return false;
    else return ((ACColor)elementAt(0)).getName().equals("Red") &&
        ((ACColor)elementAt(1)).getName().equals("Green") &&
        ((ACColor)elementAt(2)).getName().equals("Blue");
  }

  /**
   * Methode <b>isDeviceGray</b>.
   */
  public boolean isDeviceGray() {
    if (size()!=1) return false;
    else return ((ACColor)elementAt(0)).getName().equals("Black");
  }

  /**
   * Methode <b>write</b>.
   * Schreibt einen auf prec Nachkommastellen gerundeten Wert.
   */
  private void write(BufferedWriter bw, double d, int prec) throws IOException {
    double power10 = Math.pow(10,prec);
    // Example: 12.345 with prec 1 gives round(123.45)=123, so 12.3 is written. A whole number such
    // as 50.0 is written as "50".
    d = Math.round(d*power10)/power10;
    if (d==(int)d) bw.write(String.valueOf((int)d));
    else bw.write(String.valueOf(d));
  }

  /**
   * Methode <b>write</b>.
   * Schreiben die ACS
   * @param file File ACS
   */
  public void write(File file) throws IOException {
    int acsVersion = 0;
    // The header version is 0 by default. It is 3 when there are at most 16 colours and at least
    // one has Lab, and 4 for more than 16 colours.
    if (size()<=16) {
      for (Enumeration e=elements();e.hasMoreElements();) {
        ACColor acc = (ACColor)e.nextElement();
        if (acc.approxLabSet) {
          acsVersion = 3;
          break;
        }
      }
    }
    else acsVersion = 4;
    BufferedWriter bw = new BufferedWriter(new FileWriter(file));
    bw.write("#ACS "+acsVersion);
    bw.newLine();
    int i=0;
    for (Enumeration e=elements();e.hasMoreElements();) {
      ACColor acc = (ACColor)e.nextElement();
      // CMYK is written with one decimal and Lab with three. A colour with neither is written as
      // just ",Name".
      if (acc.approxset) {
        write(bw,acc.c,1);
        bw.write(' ');
        write(bw,acc.m,1);
        bw.write(' ');
        write(bw,acc.y,1);
        bw.write(' ');
        write(bw,acc.k,1);
      }
      if (acc.approxLabSet) {
        bw.write('L');
        write(bw,acc.L,3);
        bw.write(' ');
        write(bw,acc.a,3);
        bw.write(' ');
        write(bw,acc.b,3);
      }
      bw.write(',');
      bw.write(acc.getName());
      i++;
      bw.newLine();
    }
    // Output is padded with "?" lines up to 16 entries. For example, 4 colours give 12 padding
    // lines, and the parser skips them.
    while (i++ <16) {
      bw.write('?');
      bw.newLine();
    }
    bw.close();
  }

  /**
   * Methode <b>getColor</b>.
   * @param i Index der Farbe
   */
  public ACColor getColor(int i) {
    return (ACColor)elementAt(i);
  }

  /**
   * Methode <b>getACSNameForImage</b>.
   * @param imagefile
   */
  public static String getACSNameForImage(String imagefile) {
    // This maps an image file to its ACS file name by suffix. Any other suffix returns null.
    String suffix = Filename.getSuffix(imagefile);
    if (suffix.equals("aif")) return Filename.requireSuffix(imagefile,"ACf");
    else if (suffix.equals("atf")) return Filename.requireSuffix(imagefile,"ACk");
    else if (suffix.equals("i2k")) return Filename.requireSuffix(imagefile,"ACk");
    else if (suffix.equals("alf")) return Filename.requireSuffix(imagefile,"ACl");
    else if (Filename.getName(imagefile).equals("pipe.dev")) return Filename.requireSuffix(imagefile,"ACu");
    else return null;
  }

  /**
   * Methode <b>getNumColors</b>.
   */
  public int getNumColors() {
    return size();
  }

  public static void main(String[] args) {
    try {
      // Parses a fixed path as a quick manual check. Any exception is printed to stderr.
      ACColorSemantic csem = new ACColorSemantic("/home/user/out/test.acs");
    } catch (Exception e) {
      System.err.println("Something failed: "+e);
    }
  }

}
