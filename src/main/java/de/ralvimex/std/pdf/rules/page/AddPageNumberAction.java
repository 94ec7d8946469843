/*
 * Stamps a page label such as "Page 7" onto a page. exec reads the current page number from the
 * rule variables, and getText turns that number plus offset into a label in the configured style.
 * The text is placed near a bottom corner of the crop box. The resulting text object is appended
 * to the shared "OutputContent" sequence, which is created on first use and removed again by
 * ClearContentAction.
 */
package de.ralvimex.std.pdf.rules.page;

import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.graphicobjects.PDFPoint;
import de.ralvimex.std.pdf.interactive.RomanFormat;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.objects.PageLabelStyle;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

public class AddPageNumberAction extends Action {
  /**
   * Label prefix. getText replaces variables in it when the action belongs to a rule set.
   */
  private String labelText = "Page ";
  /**
   * Horizontal inset from the crop box's left edge, or from its right edge when left is false.
   */
  private Distance xPosition = new Distance(4, DistanceUnit.MM);
  /**
   * Vertical inset of the text origin above the crop box's lower edge.
   */
  private Distance yPosition = new Distance(4, DistanceUnit.MM);
  private Distance fontSize = new Distance(12, DistanceUnit.POINT);
  private PDFStandardFontName fontName = PDFStandardFontName.Times_Roman;
  /**
   * Default black, the same value DrawPageBoxAction uses as BLACK.
   */
  private PDFColor fontColor = new PDFColor(0, 0, 0, 1);
  private PageLabelStyle numberStyle = PageLabelStyle.D;
  /**
   * Added to the page number before formatting, so offset 2 labels page 1 as 3.
   */
  private int offset = 0;
  /**
   * exec unboxes this, so it must not be null; false aligns the text to the right edge.
   */
  private Boolean left = Boolean.FALSE;

  @Override
  public Object createCopy() {
    return super.createCopy();
  }

  @Override
  public void exec(Subject subject, CTM dummy, PDFResources pageResources) throws Exception {
    PDFPage page = (PDFPage) subject;
    Variables vars = fetchVariables();

    // The caller has to set "pageNum" before this action runs; a missing value fails when it is
    // unboxed to int.
    int pageNum = (Integer) vars.value("pageNum");

    PDFStandardFont font = new PDFStandardFont(this.fontName);
    String text = getText(pageNum + offset);
    // Text width in points: the font's width for the string scaled by the font size. Only the
    // right-aligned case needs it.
    double width = font.getWidth(text) * this.fontSize.getValue(DistanceUnit.POINT);
    PDFRectangle cropBox = page.getCropBox();
    double llx = cropBox.getLowerLeftX().getDouble();
    double lly = cropBox.getLowerLeftY().getDouble();
    double lrx = cropBox.getUpperRightX().getDouble();
    FlatGState gstate = new FlatGState();
    gstate.beginText();
    CTM ctm = new CTM();
    if (this.left) {
      ctm.translate(new PDFPoint(llx + this.xPosition.getValue(DistanceUnit.POINT), lly + this.yPosition.getValue(DistanceUnit.POINT)));
    } else {
      // The text ends xPosition short of the crop box's right edge. For example, right edge 595,
      // an inset of 4 mm (about 11.34 pt) and width 40 give x of about 543.66.
      ctm.translate(new PDFPoint(lrx - this.xPosition.getValue(DistanceUnit.POINT) - width, lly + this.yPosition.getValue(DistanceUnit.POINT)));
    }
    gstate.concat(ctm);

    TextObject textObject = new TextObject(new PDFString(text), gstate);
    TextObject.TextDescriptor descriptor = textObject.getDescriptor();
    descriptor.setFillColor(this.fontColor);
    descriptor.selectFont(font, this.fontSize.getValue(DistanceUnit.POINT));

    // An existing sequence is reused so that several stamps on the same page accumulate in it.
    // putTemp keeps it as a temporary variable.
    ContentObjectSequence objectSequence = (ContentObjectSequence) vars.value("OutputContent");
    if (objectSequence == null) {
      objectSequence = new ContentObjectSequence(page.getResources());
      vars.putTemp("OutputContent", objectSequence);
    }
    objectSequence.add(textObject);
  }

  private String getText(int page) {
    String label = this.labelText;
    // Variable replacement needs the rule set's variables; without a parent or rule set the raw
    // label is used.
    if (getParent() != null && getParent().getRuleSet() != null) {
      label = getParent().getRuleSet().getVariables().replaceVars(this.labelText);
    }
    if (this.numberStyle.equals(PageLabelStyle.D)) {
      return label + page;
    } else if (this.numberStyle.equals(PageLabelStyle.R)) {
      return label + new RomanFormat(true).format(page).toUpperCase();
    } else if (this.numberStyle.equals(PageLabelStyle.r)) {
      return label + new RomanFormat(false).format(page).toLowerCase();
    } else if (this.numberStyle.equals(PageLabelStyle.A)) {
      // Pages 1 to 26 map to 'a' to 'z', then 'aa' to 'zz' and so on; pages below 1 stay decimal.
      return label + toLetters(page).toUpperCase();
    } else if (this.numberStyle.equals(PageLabelStyle.a)) {
      return label + toLetters(page).toLowerCase();
    } else {
      // Any style other than the five handled above is rejected.
      throw new RuntimeException("Not a valid PageLabelStyle");
    }
  }

  private static String toLetters(int page) {
    if (page <= 0) {
      return Integer.toString(page);
    }
    // The letter comes from the page modulo 26 and is repeated once more for each full cycle: page
    // 28 gives 'b' twice, "bb".
    char c = (char) ('a' + (page - 1) % 26);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i <= (page - 1) / 26; i++) {
      sb.append(c);
    }
    return sb.toString();
  }

  public void setLabelText(String labelText) {
    this.labelText = labelText;
  }

  public String getLabelText() {
    return this.labelText;
  }

  public void setXPosition(Distance xPosition) {
    this.xPosition = xPosition;
  }

  public void setYPosition(Distance yPosition) {
    this.yPosition = yPosition;
  }

  public Distance getXPosition() {
    return this.xPosition;
  }

  public Distance getYPosition() {
    return this.yPosition;
  }

  public void setFontSize(Distance fontSize) {
    this.fontSize = fontSize;
  }

  public Distance getFontSize() {
    return this.fontSize;
  }

  public void setFontName(PDFStandardFontName fontName) {
    this.fontName = fontName;
  }

  public PDFStandardFontName getFontName() {
    return this.fontName;
  }

  public void setFontColor(PDFColor fontColor) {
    this.fontColor = fontColor;
  }

  public PDFColor getFontColor() {
    return this.fontColor;
  }

  public void setNumberStyle(PageLabelStyle numberStyle) {
    this.numberStyle = numberStyle;
  }

  public PageLabelStyle getNumberStyle() {
    return this.numberStyle;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  public int getOffset() {
    return this.offset;
  }

  @Override
  public Class subjectType() {
    return PDFPage.class;
  }

  public void setLeft(Boolean left) {
    this.left = left;
  }

  public Boolean getLeft() {
    return this.left;
  }

  @Override
  public String toString() {
    // Previews the first three labels, e.g. "Add PageNumber Page 1, Page 2, Page 3..." for decimal
    // style and offset 0.
    return "Add PageNumber " + getText(1 + this.offset) + ", " + getText(2 + this.offset) + ", " + getText(3 + this.offset) + "...";
  }
}
