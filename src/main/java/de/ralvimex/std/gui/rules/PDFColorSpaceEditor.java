/*
 * Shows and sets a colour-space property as text: named colour spaces appear as their name string,
 * and other values appear as their class name. Text input is wrapped in a PDFName and must be a
 * name the colour-space factory recognises.
 */
package de.ralvimex.std.gui.rules;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;
import de.ralvimex.std.pdf.objects.PDFName;

import java.beans.PropertyEditorSupport;

public class PDFColorSpaceEditor extends PropertyEditorSupport {
  public String getAsText() {
    if (getValue() instanceof PDFName) {
      return ((PDFName) getValue()).getString();
    } else {
      // Colour-space objects that are not plain names fall back to their class name as display
      // text.
      return ArtCom.getClassName(getValue().getClass());
    }
  }

  public void setAsText(String text)
  {
    PDFName colorSpaceName = new PDFName(text);
    // Unknown names become IllegalArgumentException, the PropertyEditor signal for rejected text;
    // factory failures surface as RuntimeException carrying only the message.
    if (PDFColorSpaceFactory.isInstance(colorSpaceName))
      try {
        setValue(PDFColorSpaceFactory.getInstance(colorSpaceName));
      }
      catch (PDFException pdfe) {
        throw new RuntimeException(pdfe.getMessage());
      } else
        throw new IllegalArgumentException("not a colorspace: " + text);
  }
}
