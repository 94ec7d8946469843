/*
 * Paints its text as an inward spiral around (x, y), one character at a time, with each character
 * rotated further by the arc that the previous character's width covers at the current radius.
 * Setters store a value and call setChanged, while getBoundingBox and paintContent read the
 * fields, so every field must be non-null when those run.
 */
package de.ralvimex.std.pdf.graphicobjects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.objects.PDFString;

/**
 * A sample custom graphic object 'TextSpiral'. Writes its text in a spiral.
 */

public class TextSpiral extends CustomGObject
{
  // Constructing /////////////////////////////////////////////////////////////////////////////

  /**
   * Constructs a default <code>TextSpiral</code>.
   */
  public TextSpiral()
  {
    super(null);
  }

  // Accessing /////////////////////////////////////////////////////////////////////////////////

  public void setRadius(PDFNumber radius)
  {
    this.radius = radius;
    setChanged();
  }

  public void setX(PDFNumber x)
  {
    this.x = x;
    setChanged();
  }

  public void setY(PDFNumber y)
  {
    this.y = y;
    setChanged();
  }

  public void setFontsize(PDFNumber fontsize)
  {
    this.fontsize = fontsize;
    setChanged();
  }

  public void setText(PDFString text)
  {
    this.text = text;
    setChanged();
  }

  // Accessing /////////////////////////////////////////////////////////////////////////////////

  public PDFNumber getRadius()
  {
    return radius;
  }

  public PDFNumber getX()
  {
    return x;
  }

  public PDFNumber getY()
  {
    return y;
  }

  public PDFNumber getFontsize()
  {
    return fontsize;
  }

  public PDFString getText()
  {
    return text;
  }

  public PDFRectangle getBoundingBox()
  {
    // Gives a square of side twice the radius centred on (x, y), so the defaults yield 0, 0, 200,
    // 200; it ignores the shrinking radius and the font size.
    return new PDFRectangle(x.getDouble() - radius.getDouble(), y.getDouble() - radius.getDouble(), x.getDouble()
        + radius.getDouble(), y.getDouble() + radius.getDouble());
  }

  // Painting /////////////////////////////////////////////////////////////////////////////////

  public void paintContent(ContentGenerator g) throws PDFException
  {
    PDFStandardFont font = new PDFStandardFont(PDFStandardFontName.Times_Italic);
    double rotation = 0;
    double radius = this.radius.getDouble();
    String text = this.text.getString();

    // This runs outside gSave, so the origin shift stays for the whole loop and every rotation
    // turns about (x, y).
    g.translate(x.getDouble(), y.getDouble());

    for (int i = 0; i < text.length(); i++) {
      // Saving and restoring around each character keeps rotations absolute, which is why rotation
      // holds the running total instead of stacking increments.
      g.gSave();
      g.rotate(-rotation);
      g.beginText();
      g.setTextPosition(0, radius);
      g.setFont(fontsize.getDouble(), font);

      String c = text.substring(i, i + 1);
      double width = g.textWidth(c);
      g.showText(c);
      System.err.print(c);

      g.endText();
      g.gRestore();

      // Converts the glyph width to degrees of arc, so width 6 at radius 100 adds 6 * 180 / (100 *
      // PI), about 3.44 degrees.
      rotation += (width * (180 / (radius * Math.PI)));
      // The radius shrinks by one font size per full turn, so with the defaults it is 100 - 12 =
      // 88 after 360 degrees.
      radius = this.radius.getDouble() - (rotation / 360) * fontsize.getDouble();

      // Ends the spiral once it gets this tight, so the remaining characters are not drawn.
      if (radius < 21) {
        break;
      }
    }
    System.err.println();
  }

  // Members //////////////////////////////////////////////////////////////////////////////////

  private PDFNumber radius = new PDFReal(100.0);

  private PDFNumber x = new PDFReal(100.0);

  private PDFNumber y = new PDFReal(100.0);

  private PDFNumber fontsize = new PDFReal(12.0);

  private PDFString text = new PDFString("Jetzt geht es rund");

}
