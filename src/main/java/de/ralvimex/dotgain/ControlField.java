package de.ralvimex.dotgain;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.graphicobjects.CustomGObject;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFFont;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.text.NumberFormat;

/**
 * Implements the display of a control field for the dot gain function to the edit panel.
 */
public class ControlField extends CustomGObject
{
  private static final DistanceUnit POINT = DistanceUnit.POINT;
  private static final DistanceUnit MM = DistanceUnit.MM;

  /**
   * All sizes are converted to points for painting. From bottom to top the field is a band of size
   * + 2 points, the filled area of height, and another band of size + 2 points. With the defaults
   * (6 pt font, 9 mm height) that is 8 + 25.51 + 8 = 41.51 pt high and 22.68 pt (8 mm) wide.
   */
  private Distance x = new Distance(0.0, MM);
  private Distance y = new Distance(0.0, MM);
  private Distance width = new Distance(8.0, MM);
  private Distance height = new Distance(9.0, MM);
  /**
   * border is stored and returned but never read when painting.
   */
  private Distance border = new Distance(5.0, POINT);
  private Distance size = new Distance(6.0, POINT);
  private PDFNumber value = PDFInteger.ZERO;
  private PDFColorSpace colorSpace;
  private PDFFont font;

  /**
   * Creates an instance of <code>ControlField</code> with its default parameters,
   * which the user has not to adapt for normal use.
   */
  public ControlField()
  {
    // If the color space or font cannot be created, the error is shown and that field stays null.
    super(null);
    try
    {
      colorSpace = new PDFSeparationColorSpace(new PDFName("Black"));
      font = new PDFStandardFont(PDFStandardFontName.Helvetica);
    }
    catch (PDFException e)
    {
      ErrorManager.showError("Init error in control field", ErrorManager.FATAL_EXIT, e);
    }
  }

  /**
   * Paints the contents of a control field.
   * @see de.ralvimex.std.pdf.graphicobjects.CustomGObject#paintContent
   *      (de.ralvimex.std.pdf.objects.ContentGenerator)
   */
  public void paintContent(ContentGenerator g)
                    throws PDFException
  {
    // gSave and gRestore keep the color space, font and color changes local to this field.
    g.gSave();
    g.setFillingColorSpace(colorSpace);

    g.beginText();
    // Band height is the font size plus 2 points: 8 pt for the default 6 pt font.
    double textSizePlus = size.getValue(POINT) + 2;
    g.setFont(size.getValue(POINT), font);
    // The baseline sits 1 point above the filled area, inside the upper band; the lower band gets
    // no text here.
    g.setTextPosition(x.getValue(POINT) + 2,
                      y.getValue(POINT) + height.getValue(POINT) + textSizePlus + 1);
    // Uses the percent format of the default locale with at least one decimal, so a value of 0.5
    // shows as 50.0%.
    NumberFormat nf = NumberFormat.getPercentInstance();
    nf.setMinimumFractionDigits(1);
    g.showText(nf.format(value.getDouble()));
    g.endText();

    // The value is the single tint component of the separation color space, so it is meant to lie
    // in 0..1. The same number drives the printed percent.
    PDFArray color = new PDFArray();
    color.put(value);
    g.setFillingColor(color);
    g.rectangle(new PDFRectangle(x.getValue(POINT),
                                 y.getValue(POINT) + textSizePlus,
                                 x.getValue(POINT) + width.getValue(POINT),
                                 y.getValue(POINT) + textSizePlus + height.getValue(POINT)));
    // The middle area is filled and outlined; the outer rectangle around both bands is only
    // outlined.
    g.fillAndStroke();
    g.rectangle(new PDFRectangle(x.getValue(POINT),
                                 y.getValue(POINT),
                                 x.getValue(POINT) + width.getValue(POINT),
                                 y.getValue(POINT) + height.getValue(POINT) + 2 * textSizePlus));
    g.stroke();
    g.gRestore();
  }

  /**
   * Returns bounding box of the complete field (labels and grey field).
   * @return The bounding box of the control field.
   * @see de.ralvimex.std.pdf.graphicobjects.CustomGObject#getBoundingBox()
   */
  public PDFRectangle getBoundingBox()
                              throws PDFException
  {
    // Must match the outer rectangle stroked in paintContent(): twice size + 2 points plus height.
    double textSizePlus = size.getValue(POINT) + 2;
    return new PDFRectangle(x.getValue(POINT),
                            y.getValue(POINT),
                            x.getValue(POINT) + width.getValue(POINT),
                            y.getValue(POINT) + 2 * textSizePlus + height.getValue(POINT));
  }

  /**
   * Sets the horizontal position of the panel.
   * @param x The horizontal position of the panel.
   */
  public void setX(Distance x)
  {
    this.x = x;
  }

  /**
   * Sets the vertical position of the panel.
   * @param y The vertical position the panel.
   */
  public void setY(Distance y)
  {
    this.y = y;
  }

  /**
   * Sets the width of the complete control field.
   * @param width The width of the panel.
   */
  public void setWidth(Distance width)
  {
    this.width = width;
  }

  /**
   * Sets the height of the control field without the text areas at top and
   * bottom, which together are twice the font size plus 2 points.
   * @param height The height of the panel.
   */
  public void setHeight(Distance height)
  {
    this.height = height;
  }

  /**
   * Sets the border of the panel. At this time it is not used.
   * @param border The border of the panel.
   */
  public void setBorder(Distance border)
  {
    this.border = border;
  }

  /**
   * Sets the font-size of the percent value display.
   * @param size The font size the displayed text should have.
   */
  public void setSize(Distance size)
  {
    this.size = size;
  }

  /**
   * Sets the value to be painted in the middle area, which represents the given color.
   * @param value The value from which the representing black color grey value is painted.
   */
  public void setValue(PDFNumber value)
  {
    this.value = value;
  }

  /**
   * Sets the color space, which should be used for painting the area containing the represented color.
   * @param colorSpace The color space from which the representing color grey value is painted onto the area.
   */
  public void setColorSpace(PDFColorSpace colorSpace)
  {
    this.colorSpace = colorSpace;
  }

  /**
   * Sets the font for the text displayed on the panel; the font has to support the characters.
   * @param font The font to be used.
   */
  public void setFont(PDFFont font)
  {
    this.font = font;
  }

  /**
   * Retrieves the horizontal position of the panel.
   * @return The horizontal position of the panel.
   */
  public Distance getX()
  {
    return x;
  }

  /**
   * Retrieves the vertical position of the panel.
   * @return The vertical position of the panel.
   */
  public Distance getY()
  {
    return y;
  }

  /**
   * Retrieves the width of the control field.
   * @return The width of the panel.
   */
  public Distance getWidth()
  {
    return width;
  }

  /**
   * Retrieves the height of the panel without the descriptions at the top and bottom.
   * @return The height of the panel.
   */
  public Distance getHeight()
  {
    return height;
  }

  /**
   * Retrieves the border of the panel. Is not used at this time.
   * @return The border of the panel.
   */
  public Distance getBorder()
  {
    return border;
  }

  /**
   * Retrieves the font-size the text descriptions of the control panel are painted with.
   * @return The font size.
   */
  public Distance getSize()
  {
    return size;
  }

  /**
   * Retrieves the value used to represent a color in percent.
   * @return The value for the represented color.
   */
  public PDFNumber getValue()
  {
    return value;
  }

  /**
   * Retrieves the color space used to represent a color, which is given in percent.
   * @return The color space.
   */
  public PDFColorSpace getColorSpace()
  {
    return colorSpace;
  }

  /**
   * Retrieves the font used to paint the descriptions of the panel.
   * @return The font used for the description text.
   */
  public PDFFont getFont()
  {
    return font;
  }
}
