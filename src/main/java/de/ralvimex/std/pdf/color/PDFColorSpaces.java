package de.ralvimex.std.pdf.color;

import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;

public class PDFColorSpaces {
  PDFDictionary dict;

  public PDFColorSpaces(PDFDictionary dict) {
    this.dict = dict;
  }

  private PDFObject get(PDFName name) {
    return dict.get(name);
  }

  /**
   * Get the colorspace referenced by name.
   * Default colorspace definitions (DefaultCMYK, DefaultRGB, DefaultGray)
   * replace the corresponding device colorspaces if present.
   * If the name is not defined in the dictionary, the name itself is used.
   */

  public PDFColorSpace getColorSpace(PDFName name_) throws PDFInvalidObjectException {
    PDFObject name = name_;

    // Each Device* name is replaced by its Default* entry only when that entry is present. Any
    // other name is looked up in the dictionary. A name found nowhere is passed to the factory
    // unchanged.
    if (name.equals(PDFName.DEVICECMYK)) {
      PDFObject defaultcmyk = get(PDFName.DEFAULTCMYK);
      if (defaultcmyk != null) {
        name = defaultcmyk;
      }
    } else if (name.equals(PDFName.DEVICERGB)) {
      PDFObject defaultrgb = get(PDFName.DEFAULTRGB);
      if (defaultrgb != null) {
        name = defaultrgb;
      }
    } else if (name.equals(PDFName.DEVICEGRAY)) {
      PDFObject defaultgray = get(PDFName.DEFAULTGRAY);
      if (defaultgray != null) {
        name = defaultgray;
      }
    } else {
      PDFObject result = get(name_);
      if (result != null) {
        name = result;
      }
    }
    // At this point name is either a resource entry or the original name. The factory sees no
    // difference between them.
    return PDFColorSpaceFactory.createColorSpace(name);
  }
}
