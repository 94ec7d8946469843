/*
 * Places the first page of each input PDF side by side on one new page, optionally followed by a
 * text label, and writes the result. main fills the instance's options from the command line and
 * hands the remaining file names to doIt. doIt makes two passes: the first loads every file and
 * finds the tallest page box, the second imposes the pages left to right through one
 * PageImposeFilter whose current translation acts as a moving cursor. The running width and the
 * maximum height then set the output media box.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.error.PrintStreamDisplayDevice;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.PageImposeFilter;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFPageBoxEnum;
import de.ralvimex.std.pdf.objects.PDFPredefinedEncoding;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.util.Enumeration;
import java.util.Vector;

// setzt die jeweils erste Seite mehrerer PDFs nebeneinander auf eine Seite
public class PDFPaste {
  static private final DistanceUnit MM = DistanceUnit.MM;
  static private final DistanceUnit POINT = DistanceUnit.POINT;
  
  /**
   * Gap in the length given, added after every imposed page; the gap after the last page is taken
   * off again when no text follows.
   */
  private Distance distance = new Distance(0.0, MM);
  private Distance leftBorder = new Distance(0.0, MM);
  private Distance rightBorder = new Distance(0.0, MM);
  private String text = "";
  private String output = "PDFPaste.pdf";
  private String fontName = "Helvetica";
  private boolean transparentBackground = false;
  private boolean doublePagesWOMiddleBorder = false;
  private boolean fullTextHeight = false;
  /**
   * Space kept at the vertical center between the two text copies, used only when fullTextHeight
   * is false.
   */
  private Distance textFromCenter = new Distance(0.1, MM); 
  private Distance minimalTextSize = new Distance(2.0, MM);
  private PDFPageBoxEnum pageBox = PDFPageBoxEnum.MediaBox;
  
  
  /**
   * Fraction of the first page's box width to cut from its right edge, for example 0.1 on a 600
   * point wide box cuts 60 points; 0.0 turns the cut off.
   */
  private double delPage1RightBorder = 0.0;
  private double delPage2LeftBorder = 0.0;
  
  /**
   * Main entry point.
   **/
  static public void main(String [] args) {
    // Error output is set up before option parsing, so parse errors are reported through the same
    // display devices.
    PDFAppErrorDisplayDevice.initErrorManager(args, "PDFPaste");
    ErrorManager.addErrorDisplayDevice(new PrintStreamDisplayDevice());

    PDFPaste instance = new PDFPaste();
    
    // The vector returned by the parser is taken as the list of input file names, in the order the
    // pages are placed.
    Vector fileNames = BeanCLParser.parseOptionsAndFileNames(instance, args);

    try {
      instance.doIt(fileNames);
    } catch (Throwable t) {
      ErrorManager.showError("PDFPaste failed: " + t.getMessage(), ErrorManager.FATAL_EXIT, t);
    }
  }

  /**
   * Builds and writes the pasted page. The translation state of imposeFilter is shared through the
   * whole method: each page and the text are drawn at the current origin and the origin is then
   * moved right by the width just used.
   */
  private void doIt(Vector fileNames) throws PDFException {
    PDF result = new PDF();
    BeanDictionaryUtility.addApplicationInfo(result, this, fileNames);    
    result.setProducer("PDFPaste");

    // Page 1 of the new document is the only output page; every imposed page and the text are
    // written onto it through imposeFilter.
    PDFPage page = result.getPage(1);
    PageImposeFilter imposeFilter = new PageImposeFilter(result, page);
    
    double width = 0.0;
    double height = 0.0;

    //get the maximum height value...
    PDF[] pdfs = new PDF[fileNames.size()];
    PDFPage[] pages = new PDFPage[fileNames.size()];
    {
      int i=0;
      for (Enumeration e = fileNames.elements(); 
      e.hasMoreElements(); 
      i++) {
        String fileName = (String)e.nextElement();
        pdfs[i] = new PDF(fileName);
        // Version strings are compared case-insensitively as text, and the result takes the
        // highest one found, for example "1.4" is raised to "1.6" when an input reports "1.6".
        if (pdfs[i].getVersion().getString().compareToIgnoreCase(result.getVersion().getString()) > 0) {
          result.setVersion(pdfs[i].getVersion());
        }
        pages[i] = pdfs[i].getPage(1);
        pages[i].applyRotate();
        PDFRectangle mediaBox = pages[i].fetchBoxByName(pageBox);
        // Only the height is taken in this pass; pages of 842 and 792 points give a common height
        // of 842, which every page is centered in later.
        height = Math.max(height, mediaBox.getHeight());
      }
    }
    
    //apply left border
    double leftBorderPoint = leftBorder.getValue(POINT);
    width += leftBorderPoint;
    // Moves the drawing origin right by the left border so the first page starts after it; the
    // same amount is counted into width.
    imposeFilter.translate(leftBorderPoint, 0.0);
    
    //impose the pages on our single page
    //apply a distance
    double distancePoint = distance.getValue(POINT);
    for (int i=0; i < pages.length; i++) {
      PDFPage imposedPage = pages[i];
      PDF sourcePDF = pdfs[i];
      PDFRectangle mediaBox = imposedPage.fetchBoxByName(pageBox);

      // In this mode the first page loses everything right of its trim box and the second
      // everything left of its trim box, so the two trimmed halves meet without the middle margin;
      // pages from the third on are not cut.
      if (isDoublePagesWOMiddleBorder()) {
        if (i == 0) {
          PDFRectangle trimBox = imposedPage.getTrimBox();
          mediaBox.setUpperRightX(trimBox.getUpperRightX());
          imposedPage.setMediaBox(mediaBox);
          imposedPage.addClipping(sourcePDF, mediaBox);
        }
        if (i == 1) {
          PDFRectangle trimBox = imposedPage.getTrimBox();
          mediaBox.setLowerLeftX(trimBox.getLowerLeftX());
          imposedPage.setMediaBox(mediaBox);
          imposedPage.addClipping(sourcePDF, mediaBox);
        }
      }
      
      //delete right border page 1
      if (i == 0 && getDelPage1RightBorder() != 0.0) {
        // The fraction is applied to the box as already cut above, so with the double-page mode on
        // it takes a share of the trimmed width.
        double border = mediaBox.getWidth() * getDelPage1RightBorder();
        mediaBox.setUpperRightX(mediaBox.getUpperRightX().getDouble()- border);
        imposedPage.setMediaBox(mediaBox);
        imposedPage.addClipping(sourcePDF, mediaBox);
      }
      
      //delete left border page 2
      if (i == 1 && getDelPage2LeftBorder() != 0.0) {
        // Same as the right-border cut of the first page, but the lower-left X is moved inward,
        // for example a fraction of 0.05 on a 600 point wide box moves it by 30 points.
        double border = mediaBox.getWidth() * getDelPage2LeftBorder();
        mediaBox.setLowerLeftX(mediaBox.getLowerLeftX().getDouble()+ border);
        imposedPage.setMediaBox(mediaBox);
        imposedPage.addClipping(sourcePDF, mediaBox);
      }

      
      // gSave and gRestore around the page keep the per-page shift and centering local, so only
      // the later width and distance translations move the cursor.
      imposeFilter.gSave();
      // Shifting by the negative lower-left corner puts the box's own origin on the cursor, so
      // boxes that do not start at 0,0 still sit flush.
      imposeFilter.translate(-mediaBox.getLowerLeftX().getDouble(),
          -mediaBox.getLowerLeftY().getDouble());
      
      // Half of the height difference centers shorter pages, for example 842 minus 792 gives a
      // shift of 25 points up.
      double del = (height - mediaBox.getHeight()) / 2;
      if (del != 0.0) {
        //center the page vertically by translation
        imposeFilter.translate(0.0, del);
      }
      
      imposeFilter.imposePage(sourcePDF, imposedPage);
      imposeFilter.gRestore();
      // After the restore the cursor moves past this page and the gap, and width grows by the same
      // two amounts, so drawing position and page size stay in step.
      imposeFilter.translate(mediaBox.getWidth(), 0.0);
      width += mediaBox.getWidth();
      width += distancePoint;
      imposeFilter.translate(distancePoint, 0.0);
    }

    // write text
    if (text.length() != 0) {
      // A standard font with ISO Latin 1 encoding is used; the text is measured and drawn with
      // this same encoding.
      PDFStandardFont font = new PDFStandardFont(PDFStandardFontName.getInstance(new PDFName(fontName)));
      font.setEncoding(PDFPredefinedEncoding.createEncoding(PDFPredefinedEncoding.ISOLATIN1ENCODING));
      // Measuring at size 1 gives the height per unit of font size, so the needed size can be
      // found by division.
      PDFRectangle bbox = font.getBBox(text, 1.0);

      if (fullTextHeight) {
        // Scales the text so its box is exactly as tall as the page, for example a height of 842
        // and a box height of 0.9 give a size of about 935.6.
        double fontSize = height / bbox.getHeight();

        bbox = font.getBBox(text, fontSize);
        
        // Moves the cursor so the lower-left corner of the text box lands on the current origin,
        // which puts the text right after the last gap and on the bottom edge.
        imposeFilter.translate(-bbox.getLowerLeftX().getDouble(),
            -bbox.getLowerLeftY().getDouble());
        imposeFilter.beginText();
        imposeFilter.setFont(fontSize, font);
        imposeFilter.setTextPosition(0.0, 0.0);
        imposeFilter.showText(text);
        width += bbox.getWidth();
        imposeFilter.endText();
      } else {
        // write the text twice (head and tail), reduce height by 2*textFromCenter
        double textFromReferencePoint = textFromCenter.getValue(POINT);
        
        // Two copies share the height minus the gap above and below the center; with a height of
        // 842 points, the default 0.1 mm (about 0.28 points) and a box height of 1.0 this gives a
        // size of about 420.7.
        double fontSize = (height - 2.0 * textFromReferencePoint) / (bbox.getHeight() * 2.0);
        // A size below the minimum is raised to it, but never past the full height, so very low
        // pages still get one copy that fits.
        if (fontSize < minimalTextSize.getValue(POINT)) {
          fontSize = Math.min(minimalTextSize.getValue(POINT), height);
        }
        // A second copy is drawn only if one copy takes less than half the height; with a gap of 0
        // each copy takes exactly half and only the upper copy is drawn.
        boolean onceMore = fontSize * bbox.getHeight() < (height / 2);
        
        bbox = font.getBBox(text, fontSize);
        imposeFilter.translate(-bbox.getLowerLeftX().getDouble(),
            -bbox.getLowerLeftY().getDouble());
        if (onceMore) {
          // The state is saved before moving up, so the restore below brings the cursor back to
          // the bottom for the second copy.
          imposeFilter.gSave();
        }
        // Moves up by the height minus the text box height, which puts the top of the first copy
        // on the top edge.
        imposeFilter.translate(0.0, height - bbox.getHeight());
        imposeFilter.beginText();
        imposeFilter.setFont(fontSize, font);
        imposeFilter.setTextPosition(0.0, 0.0);
        imposeFilter.showText(text);
        imposeFilter.endText();
        if (onceMore) {
          // Back at the bottom origin set above, the second copy sits flush with the lower edge.
          imposeFilter.gRestore();
          imposeFilter.translate(0.0, 0.0);
          imposeFilter.beginText();
          imposeFilter.setFont(fontSize, font);
          imposeFilter.setTextPosition(0.0, 0.0);
          imposeFilter.showText(text);
          imposeFilter.endText();
        }
        // Both copies share one column, so the text box width is added once.
        width += bbox.getWidth();
      }
      
    } else {
      // Without text the gap added after the last page has nothing after it; for two 595 point
      // pages and a gap of 10 the width is 595 + 10 + 595 = 1200.
      width -= distancePoint;
    }
    
    //apply right border
    double rightBorderPoint = rightBorder.getValue(POINT);
    width += rightBorderPoint;
    // The right border is kept by widening the page, not by drawing; the translation before close
    // has no visible effect.
    imposeFilter.translate(rightBorderPoint, 0.0);
    imposeFilter.close();

    // calculate the bounding box of the resulting page
    PDFRectangle bbox = new PDFRectangle(0.0,
                                         0.0,
                                         width,
                                         height);
    // The output box starts at 0,0 and spans the accumulated width and the tallest page height; no
    // vertical border is added.
    page.setMediaBox(bbox);
    
    //white background
    if (!transparentBackground) {
      // Fills the whole box with gray 1, which is white in PDF's gray color space, behind the
      // imposed content; with transparentBackground set no background is drawn.
      ContentGenerator cc = page.getBackgroundGraphics(result);
      cc.gSave();
      cc.setFillingGray(new PDFResources(), PDFInteger.ONE);
      cc.rectangle(bbox);
      cc.fill();
      cc.gRestore();
      cc.close();
    }
    
    // normalize and write
    result.normalize(true);
    result.writeToFile(output);
  }

  /**
   * @return the distance
   */
  public Distance getDistance() {
    return distance;
  }

  /**
   * @param distance the distance to set
   */
  public void setDistance(Distance distance) {
    this.distance = distance;
  }

  /**
   * @return the output file name
   */
  public String getOutput() {
    return output;
  }

  /**
   * @param outputFileName the output file name to set
   */
  public void setOutput(String outputFileName) {
    this.output = outputFileName;
  }

  /**
   * @return the text
   */
  public String getText() {
    return text;
  }

  /**
   * @param text the text to set
   */
  public void setText(String text) {
    this.text = text;
  }

  /**
   * @return the fontName
   */
  public String getFontName() {
    return fontName;
  }

  /**
   * @param fontName the fontName to set
   */
  public void setFontName(String fontName) {
    this.fontName = fontName;
  }

  /**
   * @return the leftBorder
   */
  public Distance getLeftBorder() {
    return leftBorder;
  }

  /**
   * @param leftBorder the leftBorder to set
   */
  public void setLeftBorder(Distance leftBorder) {
    this.leftBorder = leftBorder;
  }

  /**
   * @return the rightBorder
   */
  public Distance getRightBorder() {
    return rightBorder;
  }

  /**
   * @param rightBorder the rightBorder to set
   */
  public void setRightBorder(Distance rightBorder) {
    this.rightBorder = rightBorder;
  }

  /**
   * @return the transparentBackground
   */
  public boolean isTransparentBackground() {
    return transparentBackground;
  }

  /**
   * @param transparentBackground the transparentBackground to set
   */
  public void setTransparentBackground(boolean transparentBackground) {
    this.transparentBackground = transparentBackground;
  }

  /**
   * @return the doublePagesWOMiddleBorder
   */
  public boolean isDoublePagesWOMiddleBorder() {
    return doublePagesWOMiddleBorder;
  }

  /**
   * @param doublePagesWOMiddleBorder the doublePagesWOMiddleBorder to set
   */
  public void setDoublePagesWOMiddleBorder(boolean doublePagesWOMiddleBorder) {
    this.doublePagesWOMiddleBorder = doublePagesWOMiddleBorder;
  }

  /**
   * @return the fullTextHeight
   */
  public boolean isFullTextHeight() {
    return fullTextHeight;
  }

  /**
   * @param fullTextHeight the fullTextHeight to set
   */
  public void setFullTextHeight(boolean fullTextHeight) {
    this.fullTextHeight = fullTextHeight;
  }

  /**
   * @return the textFromCenter
   */
  public Distance getTextFromCenter() {
    return textFromCenter;
  }

  /**
   * @param textFromCenter the textFromCenter to set
   */
  public void setTextFromCenter(Distance textFromCenter) {
    this.textFromCenter = textFromCenter;
  }

  /**
   * @return the minimalTextSize
   */
  public Distance getMinimalTextSize() {
    return minimalTextSize;
  }

  /**
   * @param minimalTextSize the minimalTextSize to set
   */
  public void setMinimalTextSize(Distance minimalTextSize) {
    this.minimalTextSize = minimalTextSize;
  }

  /**
   * @return the pageBox
   */
  public PDFPageBoxEnum getPageBox() {
    return pageBox;
  }

  /**
   * @param pageBox the pageBox to set
   */
  public void setPageBox(PDFPageBoxEnum pageBox) {
    // Selects which page box of each input is measured, cut and imposed; the default is the media
    // box.
    this.pageBox = pageBox;
  }

  /**
   * @return the delPage1RightBorder
   */
  public double getDelPage1RightBorder() {
    // Read as a fraction of the box width; any value other than 0.0 triggers the cut of the first
    // page.
    return delPage1RightBorder;
  }

  /**
   * @param delPage1RightBorder the delPage1RightBorder to set
   */
  public void setDelPage1RightBorder(double delPage1RightBorder) {
    this.delPage1RightBorder = delPage1RightBorder;
  }

  /**
   * @return the delPage2LeftBorder
   */
  public double getDelPage2LeftBorder() {
    // Read as a fraction of the box width; any value other than 0.0 triggers the cut of the second
    // page.
    return delPage2LeftBorder;
  }

  /**
   * @param delPage2LeftBorder the delPage2LeftBorder to set
   */
  public void setDelPage2LeftBorder(double delPage2LeftBorder) {
    this.delPage2LeftBorder = delPage2LeftBorder;
  }
}
