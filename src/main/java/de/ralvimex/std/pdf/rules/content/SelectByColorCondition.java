/*
 * Selects path and text objects whose fill or stroke color lies near a target color; every other
 * subject fails. Both colors are converted to CMYK and compared component by component against the
 * tolerance, and a match on either fill or stroke is enough.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

/**
 * A condition for selecting objects (path and text objects)
 * according to their fill or stroke color values. 
 * The comparison is made on CMYK color base in any color space.
 * Each component must differ by less than the tolerance.
 */
public class SelectByColorCondition extends Condition {
    
  /**
   * Target color, converted to CMYK anew in each call of matches(PDFColor).
   */
  private PDFColor color = new PDFColor(0.0,1,1,0.0);
  /**
   * The limit is strict: each CMYK difference must be below it, so a difference of exactly 0.1
   * fails.
   */
  private Double tolerance = new Double(0.1);

  public boolean matches(Subject subject, PDFResources pageResources) throws Exception {
    if (subject instanceof PathObject) {
      PathObject path = (PathObject) subject;
      PathObject.PathDescriptor descriptor = path.getDescriptor();
      PDFColor fillColor = descriptor.getFillColor();
      PDFColor strokeColor = descriptor.getStrokeColor();
      return matches(fillColor) || matches(strokeColor);
    }
    else if (subject instanceof TextObject) {
      TextObject text = (TextObject) subject;
      TextObject.TextDescriptor descriptor = text.getDescriptor();
      PDFColor fillColor = descriptor.getFillColor();
      PDFColor strokeColor = descriptor.getStrokeColor();
      return matches(fillColor) || matches(strokeColor);
    }
    else {
      return false;
    }
  }
  /**
   * Example: object CMYK (0.05, 0.95, 1, 0) against target (0, 1, 1, 0) differs by 0.05, 0.05, 0
   * and 0, all below 0.1, so it matches.
   */
  private boolean matches(PDFColor matchColor) throws Exception {
    // create CMYK colors
    PDFColor cmyk1;
    // An object color that cannot be converted to CMYK simply does not match, while a failure
    // converting the target color below propagates to the caller.
    try {
      cmyk1 = matchColor.getCMYKColor();
    }
    catch (PDFException e) {
      return false;
    }
    PDFArray value1 = cmyk1.getColorValue();
    // Components are read as PDFNumber, so the CMYK array is expected to hold four numbers.
    double c1 = ((PDFNumber)value1.get(0)).getDouble();
    double m1 = ((PDFNumber)value1.get(1)).getDouble();
    double y1 = ((PDFNumber)value1.get(2)).getDouble();
    double k1 = ((PDFNumber)value1.get(3)).getDouble();
    
    PDFColor cmyk2 = color.getCMYKColor();
    PDFArray value2 = cmyk2.getColorValue();
    double c2 = ((PDFNumber)value2.get(0)).getDouble();
    double m2 = ((PDFNumber)value2.get(1)).getDouble();
    double y2 = ((PDFNumber)value2.get(2)).getDouble();
    double k2 = ((PDFNumber)value2.get(3)).getDouble();
    
    double t = tolerance.doubleValue();
    return (Math.abs(c1 - c2) < t)
    && (Math.abs(m1 - m2) < t)
    && (Math.abs(y1 - y2) < t)
    && (Math.abs(k1 - k2) < t);
  }

  public Class subjectType() {
    return ContentObject.class;
  }
  public void setColor(PDFColor color) {
    this.color = color;
  }
  public void setTolerance(Double tolerance) {
    this.tolerance = tolerance;
  }
  public PDFColor getColor() {
    return this.color;
  }
  public Double getTolerance() {
    return this.tolerance;
  }
  /**
   * @return Returns the message from the locale specific property file
   */
  public String toString() {
    return getMessage("displayName"); //$NON-NLS-1$
  }
}
