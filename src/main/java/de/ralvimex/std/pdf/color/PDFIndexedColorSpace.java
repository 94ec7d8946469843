package de.ralvimex.std.pdf.color;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFFunction;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.utilities.StringConvert;

/**
 * This class manages an indexed color space.
 * 
 */
public class PDFIndexedColorSpace extends PDFSpecialColorSpace {

  /**
   * Contains the base color space.
   */
  private PDFColorSpace baseSpace = null;

  /**
   * Contains the output channels.
   */
  private int outChannels = -1;

  /**
   * Contains the hi val.
   */
  private int hiVal = -1;

  /**
   * Contains the lookup table.
   */
  private byte lookupTable[] = null;

  /**
   * Order matters here: getLookupTable checks the table length against hiVal and outChannels, so
   * the base (whose getBase call sets outChannels) and hiVal must be read first.
   */
  public PDFIndexedColorSpace(PDFArray cs) throws PDFInvalidObjectException {
    
    trace("Create IndexedColorSpace from Object :" + cs.getReference(), 2);

    // Entry 0 is the Indexed name. Entries 1 to 3 (base, hival, lookup) are copied, and any
    // further entries are ignored.
    put(PDFName.INDEXED);

    for (int i = 1; i < 4; i++) {
      put(cs.get(i));
    }

    baseSpace = getBase();
    hiVal = getHighVal();
    lookupTable = getLookupTable();

    setModified(false);
  }

  /**
   * Creates an indexed color space with 256 entries by sampling the given
   * function over its input domain.
   * 
   * @param base The base color space.
   * @param function The function mapping an index to base color values.
   * 
   * @throws PDFInvalidObjectException
   */
  public PDFIndexedColorSpace(PDFObject base, PDFFunction function) throws PDFInvalidObjectException {

    baseSpace = PDFColorSpaceFactory.createColorSpace(base);
    outChannels = baseSpace.getComponents();
    hiVal = 255;

    // A domain of two numbers means exactly one input, which is the index being sampled.
    if (function.getDomain().size() != 2) {
      throw err("function expect more than one input");
    }

    // Each sample must yield one value per base component, or the table layout would not match the
    // base space.
    if (function.getRangeOrder() != outChannels) {
      throw err("function range does not match output space");
    }

    double decode[] = null;

    // Lab-based spaces decode L over 0 to 100 and a and b over their Range. Other CIE spaces use
    // their Range only if present; without one, function values are stored unscaled and are
    // expected to lie in 0 to 1.
    if (baseSpace instanceof PDFCIEBasedColorSpace) { // Special decode for
      // Cie based colors

      if (baseSpace instanceof PDFLabColorSpace || (baseSpace instanceof PDFICCBasedColorSpace && ((PDFICCBasedColorSpace) baseSpace).getAlternate() instanceof PDFLabColorSpace)) {
        PDFArray range;
        int offset = 0;

        if (baseSpace instanceof PDFLabColorSpace) {
          range = (PDFArray) ((PDFLabColorSpace) baseSpace).getDict().get(PDFName.RANGE);
        } else {
          range = (PDFArray) ((PDFICCBasedColorSpace) baseSpace).getDict().get(
            PDFName.RANGE);
          offset = 2;

          // An ICC space with a Lab alternate and no Range of its own falls back to the
          // alternate's Range, then to -100..100.
          if (range == null) {

            // in this case we look for the range of the alternate color
            // space...

            PDFLabColorSpace labSpace = (PDFLabColorSpace) ((PDFICCBasedColorSpace) baseSpace).getAlternate();
            range = (PDFArray) labSpace.getDict().get(PDFName.RANGE);
            offset = 0;
          }
        }

        decode = new double[6];

        decode[0] = 0;
        decode[1] = 100;

        if (range == null) {
          decode[2] = -100;
          decode[3] = 100;
          decode[4] = -100;
          decode[5] = 100;
        } else {
          for (int i = 0; i < 4; i++) {
            decode[i + 2] = ((PDFNumber) range.get(i + offset)).getDouble();
          }
        }
      } else {

        PDFArray range = (PDFArray) ((PDFCIEBasedColorSpace) baseSpace).getDict().get(
          PDFName.RANGE);

        if (range != null) {
          int components = baseSpace.getComponents();

          decode = new double[components * 2];

          for (int i = 0; i < components * 2; i++) {
            decode[i] = ((PDFNumber) range.get(i)).getDouble();
          }

        }

      }

    }

    // One byte per output channel for each of the 256 entries, e.g. 1024 bytes for CMYK.
    lookupTable = new byte[outChannels * 256];

    PDFArray index = new PDFArray(5);
    index.put(PDFNull.PDFNULL);

    for (int i = 0; i < 256; i++) {
      // Samples the single input at i/255, so entry 0 uses 0.0, entry 128 about 0.502 and entry
      // 255 uses 1.0.
      index.replace(0, PDFNumber.get(1.0 * i / 255));

      PDFArray val = function.getValue(index);

      for (int j = 0; j < outChannels; j++) {
        double v = ((PDFNumber) val.get(j)).getDouble();

        if (decode != null) {
          double d0 = decode[j * 2];
          double d1 = decode[j * 2 + 1];

          // Rescales into 0 to 1 before quantizing, e.g. L = 50 with decode 0..100 gives 0.5,
          // stored as 127 after truncation.
          v = (v - d0) / (d1 - d0);
        }

        lookupTable[i * outChannels + j] = (byte) (255 * v);
      }
    }

    // Array entries are positional: name, base, hival, lookup string.
    put(PDFName.INDEXED);
    put((PDFObject) baseSpace);
    put(PDFInteger.getInstance(hiVal));
    put(new PDFString(StringConvert.toString(lookupTable)));
  }

  /**
   * Returns the base color space, creating it from the array entry if it is
   * not cached yet.
   * 
   * @return The base color space.
   */
  public PDFColorSpace getBase() throws PDFInvalidObjectException {
    
    if (baseSpace != null) {
      return baseSpace;
    } else {
      // The result is not cached, but outChannels is set as a side effect. Code that relies on
      // outChannels must call this first.
      PDFObject base = get(1);
      PDFColorSpace cs = PDFColorSpaceFactory.createColorSpace(base);

      outChannels = cs.getComponents();

      return cs;
    }
  }

  public void setBase(PDFObject cs) throws PDFInvalidObjectException {
    
    replace(1, cs);
    // Clearing the cache makes getBase rebuild the space from the new entry 1.
    baseSpace = null;

    if (cs instanceof PDFColorSpace) {
      outChannels = ((PDFColorSpace) cs).getComponents();
    } else {
      outChannels = PDFColorSpaceFactory.createColorSpace(cs).getComponents();
    }
  }

  /**
   * Returns the highest valid index, which must lie between 0 and 255.
   * 
   * @return The hival entry.
   */
  public int getHighVal() throws PDFInvalidObjectException {
    PDFObject highval = get(2);

    if (!(highval instanceof PDFNumber)) {
      throw err("HiVal is not a number");
    }

    int result = (int) ((PDFNumber) highval).getInt();

    // The range limit keeps the table at no more than 256 entries.
    if ((result < 0) || (result > 255)) {
      throw err("hival out of range");
    }

    return result;
  }

  /**
   * Reads the lookup table from a string or a stream.
   * 
   * @return The lookup table bytes.
   */
  public byte[] getLookupTable() throws PDFInvalidObjectException {
    byte buffer[];
    PDFStream lookupStream;
    PDFString lookupString;
    PDFObject lookup = get(3);

    if (lookup instanceof PDFStream) {
      lookupStream = (PDFStream) lookup;

      PDFStream decoded;

      try {
        decoded = lookupStream.decode(true);
      } catch (PDFIOException ioe) {
        throw err("cant decode stream: " + ioe.toString());
      }

      int length = decoded.getLength(true);

      // The table must hold at least m * (hival + 1) bytes, e.g. 768 for RGB with hival 255.
      // Longer tables are accepted.
      if (length < (hiVal + 1) * outChannels) {
        throw err("length does not match m*(hival+1) [" + length + " != "
          + outChannels + " * (" + hiVal + "+1)]");
      }

      try {
        buffer = decoded.getBuffer();
      } catch (PDFIOException ioe) {
        throw err("Could not load lookupTable" + ioe);
      }

      // Only a copy produced by decoding is freed. When decode returns the stream itself, it stays
      // intact.
      if (decoded != lookupStream) {
        decoded.free();
      }
    } else if (lookup instanceof PDFString) {
      lookupString = (PDFString) lookup;

      int length = lookupString.getLength();

      if (length < (hiVal + 1) * outChannels) {
        throw err("length does not match m*(hival+1) [" + length + " != "
          + outChannels + " * (" + hiVal + "+1)]");
      }

      buffer = StringConvert.toByteArray(lookupString.getString());
    } else {
      throw err("LookupTable must be a string or a stream");
    }

    return buffer;
  }

  /**
   * Replaces the base color space and the lookup table.
   * 
   * @param base The new base color space.
   * @param newLookup The new lookup table.
   * 
   * @throws PDFInvalidObjectException
   */
  public void setLookupTable(PDFObject base, byte[] newLookup) throws PDFInvalidObjectException {
    
    replace(1, base);

    PDFColorSpace cs = PDFColorSpaceFactory.createColorSpace(base);
    baseSpace = cs;
    outChannels = cs.getComponents();

    // The table must be a non-empty multiple of the component count with at most 256 entries. For
    // example, 768 RGB bytes give hival 255.
    if ((newLookup.length == 0) || ((newLookup.length % outChannels) != 0)
      || (newLookup.length / outChannels > 256)) {
      throw new PDFInvalidObjectException("New lookup table for indexed color space has an invalid length!");
    }

    int newHiVal = newLookup.length / outChannels - 1;

    // The hival entry is rewritten only when the entry count changes.
    if (newHiVal != hiVal) {
      hiVal = newHiVal;
      replace(2, PDFInteger.getInstance(hiVal));
    }

    replace(3, new PDFString(StringConvert.toString(newLookup)));
    lookupTable = newLookup;
  }

  /**
   * This method converts the color space of the indexed color space into CMYK.
   * The lookup table will be adapted to fit into the CMYK color space.
   * 
   * @throws de.ralvimex.std.pdf.PDFInvalidObjectException
   */
  public void convertToCMYK() throws PDFInvalidObjectException {
    
    byte[] newLookup = new byte[(hiVal + 1) * 4];
    PDFArray cmyk;

    for (int i = 0; i < hiVal + 1; i++) {
      cmyk = getCMYKColor(PDFInteger.getInstance(i));

      for (int channel = 0; channel < 4; channel++) {
        double r = ((PDFNumber) cmyk.get(channel)).getDouble();

        // Each index now takes four bytes, one per CMYK channel, converted through the current
        // base space.
        newLookup[i * 4 + channel] = (byte) (255.0 * r);
      }
    }

    replace(1, PDFName.DEVICECMYK);
    replace(3, new PDFString(StringConvert.toString(newLookup)));
  }

  /**
   * This method converts this by-indexed color space to a separation color
   * space. That shall be done for the transformation of a gray scale image into
   * a black image using the separation 'Black' for example.
   * 
   * @param target The target separation color space.
   * 
   * @return The indexed color space based on target separation color space.
   * 
   * @throws de.ralvimex.std.pdf.PDFInvalidObjectException
   */
  public PDFIndexedColorSpace convertGrayScaleToSeparation(PDFSeparationColorSpace target) throws PDFInvalidObjectException {

    // transform
    byte[] newLookup = new byte[hiVal + 1];
    PDFArray gray;
    double r;

    for (int i = 0; i <= hiVal; i++) {

      gray = getGrayScale(PDFInteger.getInstance(i));
      // Gray is inverted into a tint, so white (1.0) gives tint 0 and gray 0.25 gives 0.75, stored
      // as 191. The separation needs one byte per index.
      r = 1 - ((PDFNumber) gray.get(0)).getDouble();
      newLookup[i] = (byte) (255.0 * r);
    }

    // and create result
    PDFArray result = new PDFArray(4);
    result.put(PDFName.INDEXED);
    result.put(target);
    result.put(PDFInteger.getInstance(getHighVal()));
    result.put(new PDFString(StringConvert.toString(newLookup)));

    return new PDFIndexedColorSpace(result);
  }

  /**
   * This method resolves an PDF color structure and returns the correct array
   * with multiple color values.
   * 
   * @param index PDFObject contains an PDFInteger value with the color index
   * 
   * @return PDFArray with the color symbol values.
   * 
   * @throws PDFInvalidObjectException An error occured.
   */
  public PDFArray getColor(PDFObject index) throws PDFInvalidObjectException {
    
    int i;
    
    if (index instanceof PDFNumber) {
      i = (int) ((PDFNumber) index).getInt();
    } else if (index instanceof PDFArray) {

      index = ((PDFArray) index).get(0);

      if (!(index instanceof PDFNumber)) {
        throw err("getColor: index is not a number");
      }

      i = (int) ((PDFNumber) index).getInt();
    } else {
      throw err("getColor: index is not a number");
    }
    
    // Indices are clamped into 0..hiVal, so out-of-range values take the nearest table entry.
    if (i > hiVal) {
      i = hiVal;
    }

    if (i < 0) {
      i = 0;
    }

    PDFArray result = new PDFArray(outChannels);

    for (int channel = 0; channel < outChannels; channel++) {
      // read the table byte as unsigned value
      double d = (lookupTable[i * outChannels + channel] << 24 >>> 24) / 255.0;
      result.put(PDFNumber.get(d));
    }

    return result;
  }

  /** @copydoc PDFColorSpace::getCMYKColor() */
  @Override
  public PDFArray getCMYKColor(PDFObject color) throws PDFInvalidObjectException {
    
    PDFArray mappedColor = getColor(color);

    return getBase().getCMYKColor(mappedColor);
  }
  
  /**
   * This method does the conversion of an indexed value into the 
   * corresponding RGB value.
   * 
   * @return The RGB PDFArray.
   * 
   * @throws PDFInvalidObjectException
   */
  @Override
  public PDFArray getRGBColor(PDFObject color) throws PDFInvalidObjectException { 
    
    PDFArray mappedColor = getColor(color);

    return getBase().getRGBColor(mappedColor);
  }

  @Override
  public PDFArray getLabColor(PDFObject color) throws PDFInvalidObjectException {

    PDFArray mappedColor = getColor(color);

    return getBase().getLabColor(mappedColor);
  }

  @Override
  public PDFArray getGrayScale(PDFObject color) throws PDFInvalidObjectException {

    PDFArray mappedColor = getColor(color);

    return getBase().getGrayScale(mappedColor);
  }
  
  @Override
  public int getComponents() throws PDFInvalidObjectException {
    // A color value in an indexed space is a single index.
    return 1;
  }
  
  @Override
  public PDFArray getDefaultDecode() throws PDFInvalidObjectException {
    // The range depends on the image's bits per component, so callers must use
    // getDefaultDecode(PDFInteger).
    throw err("The default decode Array of an indexed space  depends on the BitsPerComponent of the image");
  }

  /**
   * This method returns the default decode array for the indexed color spaces.
   * 
   * @param bpc BitsPerComponent
   * 
   * @return The default decode array.
   * 
   * @throws PDFInvalidObjectException
   */
  public static PDFArray getDefaultDecode(PDFInteger bpc) throws PDFInvalidObjectException {
    PDFArray result = new PDFArray(2);
    result.put(PDFInteger.ZERO);

    // The decode range is 0 to 2^bpc - 1. Any other bpc leaves only the 0 in the array.
    switch ((int) bpc.getInt()) {

    case 1:
      result.put(PDFInteger.ONE);
      break;

    case 2:
      result.put(PDFInteger.THREE);
      break;

    case 4:
      result.put(PDFInteger.getInstance(15));
      break;

    case 8:
      result.put(PDFInteger.getInstance(255));
      break;

    case 12:
      result.put(PDFInteger.getInstance(4095));
      break;
    }

    return result;
  }

  /**
   * This method returns whether the base color space converts to process
   * colors.
   * 
   * @return The result of the check.
   * 
   * @throws PDFInvalidObjectException
   */
  @Override
  public boolean convertsToProcessColors() throws PDFInvalidObjectException {
    return getBase().convertsToProcessColors();
  }

  /**
   * This method returns whether only process colors are used by the color tints.
   * True is returned if base consists only of process colors.
   * 
   * @return The result of the check.
   * 
   * @throws PDFInvalidObjectException
   */
  @Override
  public boolean consistsOfProcessColors() throws PDFInvalidObjectException {
    return getBase().consistsOfProcessColors();
  }

  /**
   * This method returns whether solely spot colors are used by the color tints.
   * True is returned if base consists solely of spot colors.
   * 
   * @return The result of the check.
   * 
   * @throws PDFInvalidObjectException
   */
  @Override
  public boolean consistsOfSpotColors() throws PDFInvalidObjectException {
    return getBase().consistsOfSpotColors();
  }

  /**
   * This method returns whether the separation uses only colors with the order
   * Process -> Spot(s) -> ArtCom.
   * 
   * @return <em>true</em> The separation fits to the order.
   */
  @Override
  public boolean consistsOfProcessOrArtComOrderColors() throws PDFInvalidObjectException {
    return getBase().consistsOfProcessOrArtComOrderColors();
  }

  /** @copydoc PDFColorSpace::isColored() */
  @Override
  public boolean isColored() throws PDFException {
    return getBase().isColored();
  }

  /** @copydoc PDFColorSpace::isPureBlack() */
  @Override
  public boolean isPureBlack() throws PDFException {
    // Reports pure black whenever the base space is not colored.
    return !getBase().isColored();
  }

  /** @copydoc PDFColorSpace::isRGB() */
  @Override
  public boolean isRGB() throws PDFException {
    return getBase().isRGB();
  }

  /** @copydoc PDFColorSpace::isSpot() */
  @Override
  public boolean isSpot() throws PDFException {
    return getBase().isSpot();
  }
  
  /**
   * This method returns the names of the tint components.
   * 
   * @return The tint names.
   */
  @Override
  public String[] getTintDisplayNames() {
    return new String[] { "Index" };
  }
}
