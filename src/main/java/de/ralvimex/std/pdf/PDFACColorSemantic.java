/*
 * Turns a list of named colors into PDF color spaces: DeviceCMYK, DeviceRGB or DeviceGray where
 * those match, a Separation for a single color, and DeviceN otherwise. Separation and DeviceN get
 * a type 4 function that maps tints to CMYK. Each color's piece of that function comes from
 * getTintTransform, and DeviceN joins the pieces with stack rolls and ADDCMYK.
 */
package de.ralvimex.std.pdf;

import de.ralvimex.classic.acs.ACColor;
import de.ralvimex.classic.acs.ACColorSemantic;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.util.ACStringBuilder;

import java.io.IOException;

public class PDFACColorSemantic extends ACColorSemantic {
  private static PDFName ALL = new PDFName("All");

  private static PDFName NONE = new PDFName("None");
  private static PDFName CYAN = new PDFName("Cyan");
  private static PDFName MAGENTA = new PDFName("Magenta");
  private static PDFName YELLOW = new PDFName("Yellow");
  private static PDFName BLACK = new PDFName("Black");
  /**
   * Adds two CMYK quadruples component by component: c1 m1 y1 k1 c2 m2 y2 k2 becomes c1+c2 m1+m2
   * y1+y2 k1+k2.
   */
  private static String ADDCMYK = "5 -1 roll add 7 1 roll " + "4 -1 roll add 6 1 roll " + "3 -1 roll add 5 1 roll "
      + "add 4 1 roll";

  public PDFACColorSemantic() {
    super();
  }

  public PDFACColorSemantic(int colors) {
    super(colors);
  }

  public PDFACColorSemantic(ACColor[] colors) {
    super(colors);
  }

  public PDFACColorSemantic(String fileName) throws IOException {
    super(fileName);
    checkSanity(fileName);
  }

  /**
   * Compares every pair of colors by name, skipping i == j, and throws on the first duplicate it
   * finds.
   */
  private void checkSanity(String fileName) throws IOException {
    for (int i = 0; i < size(); i++) {
      ACColor colorI = getColor(i);
      for (int j = 0; j < size(); j++) {
        ACColor colorJ = getColor(j);
        if (colorI.getName().equals(colorJ.getName()) && i != j) throw new IOException(
            "ACSfile malformed, this color occurs at least twice: " + colorI.getName() + " Please check " + fileName);
      }
    }

  }

  /**
   * @return the corresponding PDF color space object
   */
  public PDFColorSpace getPDFColorSpace() throws PDFInvalidObjectException {
    // The device checks come first; after them, exactly one color gives a Separation.
    if (isDeviceCMYK())
      return new PDFBaseColorSpace(PDFName.DEVICECMYK);
    else if (isDeviceRGB())
      return new PDFBaseColorSpace(PDFName.DEVICERGB);
    else if (isDeviceGray())
      return new PDFBaseColorSpace(PDFName.DEVICEGRAY);
    else if (size() == 1)
      return getPDFSeparationColorSpace();
    else
      return getPDFDeviceNColorSpace();
  }

  public PDFSeparationColorSpace getPDFSeparationColorSpace() throws PDFInvalidObjectException {
    if (size() != 1) throw new PDFInvalidObjectException(
        "Can't create a separation color space if the number of colors is not 1.");
    PDFName name = new PDFName(getColor(0).getName());
    ACStringBuilder func = new ACStringBuilder(100);

    func.append("{ ");
    func.append(getTintTransform(getColor(0)));
    func.append(" }");

    // One tint input and four CMYK outputs.
    PDFFunctionType4 function = new PDFFunctionType4(func.toString(), 1, 4);
    return new PDFSeparationColorSpace(name, function);
  }

  public PDFDeviceNColorSpace getPDFDeviceNColorSpace() throws PDFInvalidObjectException {
    return getPDFDeviceNColorSpace(0, size() - 1);
  }

  public PDFDeviceNColorSpace getPDFDeviceNColorSpace(int startIndex, int endIndex) throws PDFInvalidObjectException {
    PDFArray newSpace = new PDFArray();
    newSpace.put(Const.DEVICEN);

    PDFArray names = new PDFArray();
    for (int i = startIndex; i <= endIndex; i++) {
      ACColor color = getColor(i);
      names.put(new PDFName(color.getName()));
    }
    newSpace.put(names);

    newSpace.put(PDFName.DEVICECMYK);

    ACStringBuilder func = new ACStringBuilder(100);
    func.append("{ ");
    // The last tint on the stack is turned into CMYK first; each pass of the loop rolls the next
    // tint up from under the four values, transforms it and adds it. For colors 0..1 this gives {
    // T1 5 -1 roll T0 ADDCMYK }.
    func.append(getTintTransform(getColor(endIndex)));
    func.append(' ');

    for (int i = endIndex - 1; i >= startIndex; i--) {
      func.append("5 -1 roll ");
      func.append(getTintTransform(getColor(i)));
      func.append(' ');
      func.append(ADDCMYK);
      func.append(' ');
    }
    func.append('}');

    // The input count is the number of colors in the range, for example 3 for indices 0 to 2.
    PDFFunctionType4 stream = new PDFFunctionType4(func.toString(), endIndex - startIndex + 1, 4);
    newSpace.put(stream);

    return new PDFDeviceNColorSpace(newSpace);
  }

  private String getTintTransform(ACColor color) {
    PDFName name = new PDFName(color.getName());

    // Named colors map a tint t directly: None gives 0 0 0 0, All gives t t t t, Cyan gives t 0 0
    // 0, Magenta gives 0 t 0 0, Yellow gives 0 0 t 0, and Black gives 0 0 0 t.
    if (name.equals(NONE))
      return "pop 0 0 0 0";
    else if (name.equals(ALL))
      return "dup dup dup";
    else if (name.equals(CYAN))
      return "0 0 0";
    else if (name.equals(MAGENTA))
      return "0 exch 0 0";
    else if (name.equals(YELLOW))
      return "0 0 3 -1 roll 0";
    else if (name.equals(BLACK))
      return "0 0 0 4 -1 roll";

    double c;
    double m;
    double y;
    double k;
    double[] approx = color.getColor();
    // With no CMYK approximation the color is treated as 100% cyan and magenta.
    if (approx == null) {
      c = 1;
      m = 1;
      y = 0;
      k = 0;
    } else {
      // Percentages become fractions, so 50 becomes 0.5.
      c = approx[0] / 100.0;
      m = approx[1] / 100.0;
      y = approx[2] / 100.0;
      k = approx[3] / 100.0;
    }

    ACStringBuilder sb = new ACStringBuilder(100);

    // Each component is scaled by the tint: t becomes t*c t*m t*y t*k.
    sb.append("dup ");
    sb.append(c);
    sb.append(" mul exch ");
    sb.append("dup ");
    sb.append(m);
    sb.append(" mul exch ");
    sb.append("dup ");
    sb.append(y);
    sb.append(" mul exch ");
    sb.append(k);
    sb.append(" mul");

    return sb.toString();
  }

  /**
   * Adds numbered colors at 100% cyan and magenta until size reaches channels; it does nothing if
   * the list is already that long. With size 2 and channels 4, the suffixes 01 and 02 are added.
   */
  public void fillUpOrderColors(int channels) {
    int from = size();
    if (size() < channels) {
      for (int i = from; i < channels; i++) {
        addElement(new ACColor(100.0, 100.0, 0.0, 0.0, "AcmeOrderColor" + l(i - from + 1)));
      }
    }
  }

  /**
   * Pads to two digits: 3 becomes "03", while 12 stays "12".
   */
  private String l(int i) {
    String s = Integer.toString(i);
    if (s.length() == 1) s = "0" + s;
    return s;
  }

}
