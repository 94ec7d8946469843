/*
 * Loads and validates a color map that says which names a PDF's separation colors should take, and
 * builds replacement color spaces from it. A constructor fills four dictionaries: CMYK
 * approximations per color, a name-to-name map, and optional opaqueness and spot color order
 * tables. It then runs the check methods, which also complete the map with identity and default
 * entries and collapse chains. The getColorSpace methods look up each colorant's target, falling
 * back to the DEFAULT entry, and return either null when nothing changes or a new Separation or
 * DeviceN space whose PostScript calculator function turns tints into CMYK. The approximation
 * lookups can add missing entries to the colors dictionary, so one instance accumulates state
 * across calls.
 */
package de.ralvimex.std.pdf.colormap;

import de.ralvimex.std.pdf.Const;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.color.PDFSpecialColorSpace;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFFunction;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.utilities.TypeCheck;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSParser;
import de.ralvimex.std.ps.TypeCheckException;
import de.ralvimex.std.util.ACStringBuilder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A color map file provides mapping of color names
 * in the documents to separation color names.
 * The color map also defines how colors whose color names are not
 * in the color map should be mapped.
 *
 */

public class ColorTable {
  /**
   * Inclusive range that checkSpotColorOrder enforces on every value of the SpotColorOrder
   * dictionary, so a value of 0 or 13 is rejected.
   */
  public static final int MIN_ORDER_COLOR_NUMBER = 1;
  public static final int MAX_ORDER_COLOR_NUMBER = 12;

  /**
   * Special separation names. A source of All or None is left unchanged by getColorSpace. As
   * targets, All copies the tint into all four channels and None outputs zeros.
   */
  private static final PDFName ALL = new PDFName("All");
  private static final PDFName NONE = new PDFName("None");
  /**
   * Map target meaning the color is converted to CMYK. getColorSpace then returns an indexed space
   * built from the alternative space, and DeviceN spaces with several colorants are refused.
   */
  public static final PDFName TOCMYK = new PDFName("ToCmyk");
  /**
   * Map target meaning the source name is kept. It also stops checkMap from replacing a target
   * with the end of a chain that ends here.
   */
  public static final PDFName UNCHANGED = new PDFName("LeaveMeUnchanged");
  private static final PDFName CYAN = new PDFName("Cyan");
  private static final PDFName MAGENTA = new PDFName("Magenta");
  private static final PDFName YELLOW = new PDFName("Yellow");
  private static final PDFName BLACK = new PDFName("Black");
  /**
   * Map key consulted for any color name without an entry of its own. checkMap sets it to None if
   * the file leaves it out, so unmapped colors map to None by default.
   */
  public static final PDFName DEFAULT = new PDFName("ArtComDefaultSpotColor");
  /**
   * Its presence in the first dictionary selects the single-dictionary file layout in the
   * constructor; its value is not read.
   */
  private static final PDFName COLORTABLEVERSION =
      new PDFName("ColorTableVersion");
  private static final PDFName MAP = new PDFName("Map");
  private static final PDFName COLORS = new PDFName("Colors");
  private static final PDFName OPAQUENESS = new PDFName("Opaqueness");
  private static final PDFName SPOTCOLORORDER =
      new PDFName("SpotColorOrder");
  /**
   * PostScript fragment that adds the two CMYK quadruples on top of the stack. Traced with c1 m1
   * y1 k1 c0 m0 y0 k0, the rolls pair k, then y, then m, then c, and leave c0+c1 m0+m1 y0+y1
   * k0+k1. Only those eight entries are touched, so inputs still waiting below stay in place.
   */
  private static String addcmyk = "5 -1 roll add 7 1 roll 4 -1 roll add " +
      "6 1 roll 3 -1 roll add 5 1 roll add 4 1 roll";

  /**
   * Used only as the bracketed prefix of error messages; null when the dictionary constructor is
   * used.
   */
  private String filename;
  /**
   * Maps a color name to a four-number CMYK approximation array, or to null for process colors.
   * Lookups may add entries computed from the document's color spaces.
   */
  private PDFDictionary colors;
  /**
   * Maps a source color name to a target name. After checkMap it holds every colors key, the
   * special and process names and DEFAULT, with chains resolved to their end.
   */
  private PDFDictionary map;
  /**
   * Optional; every key must also be a colors key. Null when absent.
   */
  private PDFDictionary opaqueness;
  /**
   * Optional table from color name to an order number from 1 to 12; null when absent.
   */
  private PDFDictionary spotColorOrder;

  public ColorTable(String filename) throws IOException, FileNotFoundException,
      ParseException, TypeCheckException, PDFInvalidObjectException {
    PSParser parser = new PSParser(filename, "ISO-8859-1");
    this.filename = filename;

    // The file is read as a sequence of PostScript objects, and the first one must be a
    // dictionary.
    PSObject obj = parser.parseObject();
    if (!(obj instanceof PSDict)) {
      throw parseError("Dictionary expected in colortable");
    }

    PDFDictionary first = (PDFDictionary) obj.toPDF();
      if (first.containsKey(COLORTABLEVERSION)) {
          try {
              // Map and Colors are required; a value that is not a dictionary surfaces as a
              // ParseException carrying the type check message.
              map = TypeCheck.asPDFDictionary(first.get(MAP));
              colors = TypeCheck.asPDFDictionary(first.get(COLORS));
              if (first.containsKey(OPAQUENESS)) {
                opaqueness =
                       TypeCheck.asPDFDictionary(first.get(OPAQUENESS));
               }
          else {
                 opaqueness = null;
               }
              if (first.containsKey(SPOTCOLORORDER)) {
                  spotColorOrder =
                          TypeCheck.asPDFDictionary(first.get(SPOTCOLORORDER));
              }
              else {
                  spotColorOrder = null;
              }
          }
          catch (PDFInvalidObjectException e) {
              throw parseError(e.getMessage());
          }
      }
      else {
          // Older layout: three dictionaries in a row, with colors first, then the map, then an
          // optional opaqueness dictionary. This layout has no spot color order.
          colors = first;

      obj = parser.parseObject();
      if (!(obj instanceof PSDict)) {
        throw parseError("2nd Dictionary expected in colortable");
      }
      map = (PDFDictionary) obj.toPDF();

      // Any failure while reading a third object, such as reaching the end of the file, is taken
      // to mean there is no opaqueness dictionary. A third object that is not a dictionary is
      // treated the same way.
      try {
        obj = parser.parseObject();
        if (obj instanceof PSDict) {
          opaqueness = (PDFDictionary) obj.toPDF();
        } else {
          opaqueness = null;
        }
      } catch (Exception e) { // if there is no more object
        opaqueness = null;
      }
      }
    // checkColors runs before checkMap, which adds an identity entry for every colors key, and
    // checkOpaqueness relies on colors being set.
    checkColors();
    checkMap();
    checkOpaqueness();
    checkSpotColorOrder();
    parser.close();
  }

  /**
   * Builds a table from dictionaries already in memory. The given map is completed and resolved in
   * place by checkMap, and opaqueness and spot color order stay unset.
   */
  public ColorTable(PDFDictionary colors, PDFDictionary map)
      throws PDFException {
    this.colors = colors;
    this.map = map;
    opaqueness = null;
    checkColors();
    checkMap();
  }

  public PDFDictionary getColors() {
    return colors;
  }

  public void setColors(PDFDictionary colors) {
    this.colors = colors;
  }

  public PDFDictionary getMap() {
    return map;
  }

  /**
   * Returns the stored target for a name, or the DEFAULT target. checkMap has already collapsed
   * chains, so one lookup suffices. Special results such as ToCmyk or LeaveMeUnchanged are
   * returned as they are.
   */
  public PDFName getMapping(PDFName name) {
    PDFName target = (PDFName) map.get(name);
    if (target == null) {
      target = (PDFName) map.get(DEFAULT);
    }
    return target;
  }
  public void setMap(PDFDictionary map) {
    this.map = map;
  }

  public PDFDictionary getOpaqueness() {
    return opaqueness;
  }

  public void setOpaqueness(PDFDictionary opaqueness) {
    this.opaqueness = opaqueness;
  }

  public PDFDictionary getSpotColorOrder() {
    return spotColorOrder;
  }

  public void setSpotColorOrder(PDFDictionary spotColorOrder) {
    this.spotColorOrder = spotColorOrder;
  }

  /**
   * Returns null whenever the separation keeps its name: for All and None, for a name mapped to
   * itself, and for LeaveMeUnchanged.
   */
  public PDFSpecialColorSpace getColorSpace(PDFSeparationColorSpace scs)
      throws PDFException {
    PDFName source = scs.getSeparationName();
    if (source.equals(ALL)) {
      return null;
    }
    if (source.equals(NONE)) {
      return null;
    }

    PDFName target = (PDFName) map.get(source);
    if (target == null) {
      target = (PDFName) map.get(DEFAULT);
    }
    if (source.equals(target)) {
      return null;    // don't change
    }

    // A real target with no approximation yet gets the source's CMYK approximation, so
    // getTintTransform below can find one. For example, Foo mapped to a new name Bar reuses Foo's
    // approximation for Bar.
    PDFObject approx = colors.get(target);
    if ((!isSpecial(target)) && (approx == null)) {
      approx = scs.getCMYKApproximation();
      colors.put(target, approx);
    }

    // For ToCmyk, the source's own approximation is stored only when its alternative space is a
    // four-component base space and colors does not already have an entry for it.
    if (target.equals(TOCMYK)) {
      PDFObject baseSpace = (PDFObject) scs.getAlternativeColorSpace();
      if ((baseSpace instanceof PDFBaseColorSpace) &&
          (((PDFBaseColorSpace) baseSpace).getComponents() == 4) &&
          (!colors.containsKey(source))) {
        PDFArray array = scs.getCMYKApproximation();
        colors.put(source, array);
      }
      PDFFunction func = scs.getTintTransferFunction();
      return new PDFIndexedColorSpace(baseSpace, func);

    } else if (target.equals(UNCHANGED)) {
      return null; // don't change
    } else {
      // Builds [/Separation target /DeviceCMYK fn], where fn is a one-input, four-output
      // calculator function from getTintTransform.
      PDFArray sepcs = new PDFArray();
      sepcs.put(Const.SEPARATION);
      sepcs.put(target);
      sepcs.put(Const.DEVICECMYK);

      String func = "{ " + getTintTransform(target) + " }";
      PDFFunctionType4 stream =
          new PDFFunctionType4(func, 1, 4);
      sepcs.put(stream);
      return new PDFSeparationColorSpace(sepcs);
    }
  }

  /**
   * Returns a PostScript body that takes one tint from the stack and leaves four CMYK values. Each
   * process color places the tint in its own channel; for example, Magenta turns t into 0 t 0 0.
   */
  private String getTintTransform(PDFName name) throws PDFException {
    if (name.equals(NONE)) {
      return "pop 0 0 0 0";
    }
    if (name.equals(ALL)) {
      return "dup dup dup";
    }

    if (name.equals(CYAN)) {
      return "0 0 0";
    }

    if (name.equals(MAGENTA)) {
      return "0 exch 0 0";
    }

    if (name.equals(YELLOW)) {
      return "0 0 3 -1 roll 0";
    }

    if (name.equals(BLACK)) {
      return "0 0 0 4 -1 roll";
    }

    // Other names scale their approximation by the tint: with c m y k = 0.5 0 1 0 and a tint of
    // 0.4, the code leaves 0.2 0 0.4 0. A name with no array in colors is an error.
    PDFObject approx = colors.get(name);
    if (!(approx instanceof PDFArray)) {
      throw new PDFException("Approximation for " + name + " is not an Array");
    }
    PDFArray approxArray = (PDFArray) approx;

    double c = ((PDFNumber) approxArray.get(0)).getDouble();
    double m = ((PDFNumber) approxArray.get(1)).getDouble();
    double y = ((PDFNumber) approxArray.get(2)).getDouble();
    double k = ((PDFNumber) approxArray.get(3)).getDouble();

    ACStringBuilder sb = new ACStringBuilder();

    // Each dup keeps a copy of the tint below the product, and exch brings that copy back on top
    // for the next channel. The last channel consumes the tint.
    sb.append("dup ");
    sb.append(PDFReal.doubleToPDFFormatString(c));
    sb.append(" mul exch dup ");
    sb.append(PDFReal.doubleToPDFFormatString(m));
    sb.append(" mul exch dup ");
    sb.append(PDFReal.doubleToPDFFormatString(y));
    sb.append(" mul exch ");
    sb.append(PDFReal.doubleToPDFFormatString(k));
    sb.append(" mul");

    return sb.toString();
  }

  /**
   * create an aproximation function for a DeviceN color
   *
   * @param names the names of the colors used in the DeviceN space
   * @return a tint tranform function
   */
  public PDFFunctionType4 getTintTransformFunction(PDFArray names)
      throws PDFException {
    // Collects four values per colorant in order, with process colors as unit vectors and others
    // taken from the colors dictionary. It then hands the flat array to the DeviceN helper that
    // builds the function.
    int components = names.size();
    double[] approximations = new double[components * 4];
    int index = 0;

    for (int i = 0; i < components; i++) {
      PDFName name = (PDFName) names.get(i);
      if (name.equals(PDFName.CYAN)) {
        approximations[index++] = 1.0;
        approximations[index++] = 0.0;
        approximations[index++] = 0.0;
        approximations[index++] = 0.0;
      } else if (name.equals(PDFName.MAGENTA)) {
        approximations[index++] = 0.0;
        approximations[index++] = 1.0;
        approximations[index++] = 0.0;
        approximations[index++] = 0.0;
      } else if (name.equals(PDFName.YELLOW)) {
        approximations[index++] = 0.0;
        approximations[index++] = 0.0;
        approximations[index++] = 1.0;
        approximations[index++] = 0.0;
      } else if (name.equals(PDFName.BLACK)) {
        approximations[index++] = 0.0;
        approximations[index++] = 0.0;
        approximations[index++] = 0.0;
        approximations[index++] = 1.0;
      } else {
        PDFObject approx = colors.get(name);
        if (!(approx instanceof PDFArray)) {
          throw new PDFException("Approximation for " + name + " is not an " +
              "Array");
        }
        PDFArray approxArray = (PDFArray) approx;
        // Entries checked by checkColors have exactly four numbers, so index advances by four here
        // as well.
        for (int j = 0; j < approxArray.size(); j++) {
          approximations[index++] =
              ((PDFNumber) approxArray.get(j)).getDouble();
        }
      }
    }
    PDFFunctionType4 function =
        PDFDeviceNColorSpace.createTintTransformFunction(approximations);
    return function;
  }

  /**
   * Returns the approximation scaled to integers from 0 to 255. A missing or null entry is
   * replaced by the DeviceN space's own approximation and stored in colors for later calls.
   */
  public int[] getCMYKApproximation(PDFDeviceNColorSpace dncs, PDFName name)
      throws PDFException {
    if (name.equals(PDFName.CYAN)) {
      return new int[]{255, 0, 0, 0};
    }
    if (name.equals(PDFName.MAGENTA)) {
      return new int[]{0, 255, 0, 0};
    }
    if (name.equals(PDFName.YELLOW)) {
      return new int[]{0, 0, 255, 0};
    }
    if (name.equals(PDFName.BLACK)) {
      return new int[]{0, 0, 0, 255};
    }
    PDFObject approx = colors.get(name);
    if (!(approx instanceof PDFArray)) {
      approx = dncs.getCMYKApproximation(name);
      colors.put(name, approx);
    }
    PDFArray approxArray = (PDFArray) approx;
    int[] result = new int[4];

    // Each value is rounded and clamped: 0.5 gives round(127.5) = 128, 1.2 gives 306 and becomes
    // 255, and -0.2 gives -51 and becomes 0.
    for (int i = 0; i < 4; i++) {
      int value =
          (int) Math.round(255.0 * ((PDFNumber) approxArray.get(i)).getDouble());
      if (value < 0) {
        result[i] = 0;
      } else if (value > 255) {
        result[i] = 255;
      } else {
        result[i] = value;
      }
    }
    return result;
  }

  /**
   * True as soon as any one colorant maps to ToCmyk.
   */
  public boolean isConvertedToCMYK(PDFDeviceNColorSpace dncs)
      throws PDFException {
    PDFArray colornames = dncs.getSeparationNames();
    Enumeration e = colornames.elements();
    while (e.hasMoreElements()) {
      PDFName name = (PDFName) e.nextElement();
      if (isConvertedToCMYK(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Relies on the DEFAULT entry that checkMap adds; only the ToCmyk target counts.
   */
  public boolean isConvertedToCMYK(PDFName colorName) {
    PDFName target = (PDFName) map.get(colorName);
    if (target == null) {
      target = (PDFName) map.get(DEFAULT);
    }
    return (target.equals(TOCMYK));
  }

  /**
   * Returns null when nothing changes. A single colorant is handled as a Separation through the
   * other getColorSpace.
   */
  public PDFSpecialColorSpace getColorSpace(PDFDeviceNColorSpace dncs)
      throws PDFException {
    PDFArray colornames = dncs.getSeparationNames();
    if (colornames.size() == 1) {
      PDFArray sepSpace = new PDFArray();
      sepSpace.put(Const.SEPARATION);
      sepSpace.put(colornames.get(0));
      sepSpace.put((PDFObject) dncs.getAlternativeColorSpace());
      sepSpace.put((PDFObject) dncs.getTintTransferFunction());

      PDFSeparationColorSpace sepcs = new PDFSeparationColorSpace(sepSpace);
      PDFSpecialColorSpace newSpace = getColorSpace(sepcs);
      // Even when the colorant keeps its name, a DeviceN space with an attributes dictionary is
      // rebuilt from its four basic parts, so the result has no attributes dictionary.
      if (newSpace == null) {
        PDFDictionary attributes = dncs.getAttributesDict();
        if (attributes == null) {
          return null; // don't change
        }
        PDFArray array = new PDFArray(4);
        array.add(PDFName.DEVICEN);
        array.add(colornames);
        array.add((PDFObject) dncs.getAlternativeColorSpace());
        array.add((PDFObject) dncs.getTintTransferFunction());
        newSpace = new PDFDeviceNColorSpace(array);
      }
      return newSpace;
    } else {
      // Several colorants can't be combined into an indexed CMYK space, so any ToCmyk target
      // aborts the mapping.
      if (isConvertedToCMYK(dncs)) {
        throw pdfError("Can't convert DeviceN colorspace to CMYK");
      }
      boolean unchanged = true;
      PDFArray targetnames = new PDFArray();
      Enumeration e = colornames.elements();
      while (e.hasMoreElements()) {
        PDFName name = (PDFName) e.nextElement();
        PDFName target = (PDFName) map.get(name);
        if (target == null) {
          target = (PDFName) map.get(DEFAULT);
        }
        // LeaveMeUnchanged keeps the original colorant name, so such a colorant alone does not
        // count as a change.
        if (target.equals(UNCHANGED)) {
          target = name;
        }

        if (!target.equals(name)) {
          unchanged = false;
        }
        targetnames.put(target);
      }
      // An attributes dictionary forces a rebuild, and the new space drops it.
      PDFDictionary attributes = dncs.getAttributesDict();
      if (attributes != null) {
        unchanged = false;
      }
      if (unchanged == true) {
        return null;
      }

      PDFArray newSpace = new PDFArray();
      newSpace.put(Const.DEVICEN);
      newSpace.put(targetnames);
      newSpace.put(Const.DEVICECMYK);

      // The function takes one tint per target name. The last tint is converted first. Then, for
      // each earlier name from right to left, 5 -1 roll lifts its tint above the running CMYK sum,
      // the tint is converted, and addcmyk adds the two quadruples. With two names, a0 a1 becomes
      // a0 c m y k, then c m y k a0, then the summed four values.
      ACStringBuilder func = new ACStringBuilder();
      func.append("{ ");
      PDFName lastSepName = (PDFName) targetnames.get(targetnames.size() - 1);
      func.append(getTintTransform(lastSepName));
      func.append(' ');

      for (int i = targetnames.size() - 2; i >= 0; i--) {
        PDFName sepName = (PDFName) targetnames.get(i);
        func.append("5 -1 roll ");
        func.append(getTintTransform(sepName));
        func.append(' ');
        func.append(addcmyk);
        func.append(' ');
      }
      func.append('}');
      PDFFunctionType4 stream =
          new PDFFunctionType4(func.toString(), targetnames.size(), 4);
      newSpace.put(stream);
      return new PDFDeviceNColorSpace(newSpace);
    }
  }

  /**
   * Each approximation must be an array of four numbers. Null is allowed only for Cyan, Magenta,
   * Yellow and Black, and any other value type is rejected.
   */
  private void checkColors() throws TypeCheckException {
    Enumeration e = colors.keys();
    while (e.hasMoreElements()) {
      PDFName key = (PDFName) e.nextElement();
      PDFObject o = colors.get(key);
      if (o instanceof PDFArray) {
        PDFArray a = (PDFArray) o;
        if (a.size() != 4) {
          throw typeError("Approximation for " + key + " has the wrong length");
        }
        // Check if all elements are numbers
        Enumeration e2 = a.elements();
        while (e2.hasMoreElements()) {
          if (!(e2.nextElement() instanceof PDFNumber)) {
            throw typeError("Element in Approximation for " + key + " is not a number:" + a);
          }
        }
      } else if (o instanceof PDFNull) {
        if (!isProcess(key)) {
          throw typeError("Approximation for " + key + " shouldn't be null.");
        }
      } else {
          throw typeError("Approximation for " + key + " is an " + o.getClass());
      }
    }
  }

  /**
   * Completes the map, validates it and collapses chains, changing the map in place.
   */
  private void checkMap() throws TypeCheckException,
      PDFInvalidObjectException {
    Enumeration e;
    // Every color with an approximation maps to itself unless the file says otherwise.
    e = colors.keys();
    while (e.hasMoreElements()) {
      PDFName key = (PDFName) e.nextElement();
      if (!map.known(key)) {
        map.put(key, key);
      }
    }

    // Defaults: unmapped colors go to None, and the special and process names map to themselves so
    // lookups on them find an entry.
    if (!map.known(DEFAULT)) {
      map.put(DEFAULT, NONE);
    }
    if (!map.known(ALL)) {
      map.put(ALL, ALL);
    }
    if (!map.known(NONE)) {
      map.put(NONE, NONE);
    }
    if (!map.known(CYAN)) {
      map.put(CYAN, CYAN);
    }
    if (!map.known(MAGENTA)) {
      map.put(MAGENTA, MAGENTA);
    }
    if (!map.known(YELLOW)) {
      map.put(YELLOW, YELLOW);
    }
    if (!map.known(BLACK)) {
      map.put(BLACK, BLACK);
    }
    // Every target must be a name, and a process color may only map to itself.
    e = map.keys();
    while (e.hasMoreElements()) {
      PDFName key = (PDFName) e.nextElement();
      PDFObject o = map.get(key);
      if (!(o instanceof PDFName)) {
        throw typeError("Color " + key + " is not mapped to a name.");
      }
      PDFName name = (PDFName) o;
      if (isProcess(key)) {
        if (!key.equals((PDFName) map.get(key))) {
          throw typeError("Can't map processcolor " + key + " to " + name);
        }
      }
    }

    // check for circular definitions like /Blue /Red
    // and /Green /Blue and store the result into the map
    e = map.keys();
    // Follows each target while it is itself a key that does not map to itself. For Green to Blue,
    // Blue to Red and Red to Red, the walk visits Blue then Red and stores Green to Red. With Blue
    // to Red and Red to Blue, the walk from Blue reaches Red a second time and throws.
    while (e.hasMoreElements()) {
      PDFName key = (PDFName) e.nextElement();
      PDFName target = (PDFName) map.get(key);
      PDFName newKey = key;
      PDFName newTarget = target;
      Hashtable alreadyProcessed = new Hashtable();
      while ((!newKey.equals(newTarget) && map.containsKey(newTarget))) {
        newKey = newTarget;
        if (alreadyProcessed.containsKey(newKey)) {
          throw pdfError("The map contains a cyclic definition for color " +
              newKey);
        }
        alreadyProcessed.put(newKey, newKey);
        newTarget = (PDFName) (map.get(newKey));
      }
      // A chain ending in LeaveMeUnchanged keeps its first target.
      if (!(target.equals(newTarget) || newTarget.equals(UNCHANGED))) {
        map.put(key, newTarget); // replace target
      }
    }
  }

  /**
   * Every opaqueness key must have an entry in colors; the values themselves are not checked.
   */
  private void checkOpaqueness() throws TypeCheckException {
    if (opaqueness != null) {
      Enumeration e = opaqueness.keys();
      while (e.hasMoreElements()) {
        PDFName key = (PDFName) e.nextElement();
        PDFObject o = colors.get(key);
        if (o == null) {
          throw typeError("Color " + key + " is listed in opaqueness but " +
              "not in colors dictionary.");
        }
      }
    }
  }

 /**
  * Every spot color order value must be an integer from MIN_ORDER_COLOR_NUMBER to
  * MAX_ORDER_COLOR_NUMBER.
  */
 private void checkSpotColorOrder()  throws TypeCheckException {
    if (spotColorOrder != null) {
      Enumeration e = spotColorOrder.keys();
      while (e.hasMoreElements()) {
        PDFName key = (PDFName) e.nextElement();
          try {
              int spotColorNumber = TypeCheck.asInt(spotColorOrder.get(key));
              if (spotColorNumber < MIN_ORDER_COLOR_NUMBER ||
                      spotColorNumber > MAX_ORDER_COLOR_NUMBER) {
                  throw typeError("Color " + key + " not in range"); }
          }
          catch (PDFInvalidObjectException e1) {
              typeError("Color " + key + "not mapped to an integer "
                      + e1.getMessage());
          }
      }
    }
 }

  private static boolean isProcess(PDFName c) {
    return (c.equals(CYAN) || c.equals(MAGENTA) || c.equals(YELLOW) ||
        c.equals(BLACK));
  }

  /**
   * Names that getColorSpace never gives an approximation entry of their own.
   */
  private static boolean isSpecial(PDFName c) {
    return (isProcess(c) || c.equals(ALL) || c.equals(NONE) || c.equals(TOCMYK)
        || c.equals(UNCHANGED));
  }

  /**
   * These three helpers prefix the message with the file name in brackets; the ParseException
   * offset is always 0.
   */
  private ParseException parseError(String msg) {
    return new ParseException("[" + filename + "] " + msg, 0);
  }

  private TypeCheckException typeError(String msg) {
    return new TypeCheckException("[" + filename + "] " + msg);
  }

  private PDFInvalidObjectException pdfError(String msg) {
    return new PDFInvalidObjectException("[" + filename + "] " + msg);
  }

  /**
   * Loads the file named by the first argument and prints the four dictionaries to standard error.
   * Any load failure prints the stack trace and exits with status 1.
   */
  public static void main(String[] args) {
    ColorTable c = null;
    try {
      c = new ColorTable(args[0]);
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(1);
    }
    System.err.println(c.getMap());
    System.err.println(c.getColors());
    System.err.println(c.getOpaqueness());
    System.err.println(c.getSpotColorOrder());
    System.exit(0);
  }
}
