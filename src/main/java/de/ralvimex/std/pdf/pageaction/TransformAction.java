package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.graphicobjects.PDFPoint;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;

/**
 * Applies a matrix to a page's content, and optionally to its five page boxes.
 */
public class TransformAction extends PDFPageAction {

  /**
   * Transformation to apply to the page.
   */
  PDFMatrix transformation;

  /**
   * Box if any for which the transformation origin is at the 
   * lowerleft corner.
   */
  PDFName box;

  /**
   * If true update page boxes to reflect transformation.
   */
  boolean scaleboxes;

  /**
   * Create a TransformAction with the given transformation relative to
   * the point (0,0). If given the page boxes are updated according to
   * the transformation.
   * 
   * @param matrix the transformation to apply to the page.
   * @param scaleboxes true if the page boxes should be updated to reflect transformation
   */
  public TransformAction(PDFMatrix matrix, boolean scaleboxes) {
    // Origin (0,0), so the translation added by calculateMatrix is zero in both directions.
    this(matrix,0,0,scaleboxes);
  }

  /**
   * Creates a TransformAction with the given transformation relative to
   * (originX,originY). If given the page boxes are updated
   * according to the transformation.
   * 
   * @param matrix the transformation to apply to the page
   * @param originX the x coordinate of the transformation origin
   * @param originY the y coordinate of the transformation origin
   * @param scaleboxes true if the page boxes should be updated to reflect transformation
   */
  public TransformAction(PDFMatrix matrix, double originX, double originY, boolean scaleboxes) {
  	this(calculateMatrix(matrix, originX, originY), (PDFName)null, scaleboxes);
  }

  /**
   * Creates a TransformAction with the given transformation relative to
   * the lower left corner of the given box. If given the page boxes are updated
   * according to the transformation.
   * 
   * @param matrix the transformation to apply to the page
   * @param box the box whose lower left corner is the transformation origin
   * @param scaleboxes true if the page boxes should be updated to reflect transformation
   */
  public TransformAction(PDFMatrix matrix, PDFName box, boolean scaleboxes) {
    transformation = matrix;
    this.box = box;
    this.scaleboxes = scaleboxes;
  }
  
  /**
   * tx, ty is the offset from where the matrix sends the origin back to the origin; e.g. scaling
   * by 2 sends (10,10) to (20,20), which gives tx = ty = -10.
   */
  private static PDFMatrix calculateMatrix(PDFMatrix matrix, double originX, double originY) {
  	PDFPoint origin = matrix.transform(originX, originY);
  	double tx = originX - origin.getX().getDouble();
  	double ty = originY - origin.getY().getDouble();
  	PDFMatrix newMatrix = new PDFMatrix(matrix);
  	newMatrix.translate(tx, ty);
  	return newMatrix;
  }

  public String getName() {
    String result = "Transform ";
    if(box != null)
      result +=box+ " ";
    
    result += "by "+transformation;
    return result;
  }

  public void processPage(PDF pdffile, PDFPage page) throws PDFException {
    // Local variable, so a per-page box origin never alters the field shared by all pages.
    PDFMatrix transformation = this.transformation;
    if(box != null) {
      PDFRectangle rect = null;
      if(box.equals(PDFName.MEDIABOX)) {
        rect = page.getMediaBox();
      } else if(box.equals(PDFName.CROPBOX)) {
        rect = page.getCropBox();
      } else if(box.equals(PDFName.BLEEDBOX)) {
        rect = page.getBleedBox();
      } else if(box.equals(PDFName.ARTBOX)) {
        rect = page.getArtBox();
      } else if(box.equals(PDFName.TRIMBOX)) {
        rect = page.getTrimBox();
      } else {
        // Box names are checked only here, per page, not in the constructor.
        throw new IllegalArgumentException("Unexpected box name '"+box+"', must be /MediaBox, /CropBox, /BleedBox, /ArtBox or /TrimBox.");
      }
      double offsetX = rect.getLowerLeftX().getDouble(); 
      double offsetY = rect.getLowerLeftY().getDouble();
      transformation = calculateMatrix(transformation, offsetX, offsetY);
    }
    // transform content of page
    if(!transformation.isIdentity()) {
        //put all pagecontent in XObject
        XObject newXObject= page.convertToFormXObject();
        // The existing content stays as it is and is wrapped in one form XObject whose graphics
        // state carries the transformation.
        newXObject.getGState().concat(new CTM(transformation));
        
        // create content with XObject
        ContentObjectSequence newContent= new ContentObjectSequence(page.getResources());
        newContent.add(newXObject);
      
        //set new content
        page.setContentSequence(newContent);
        
        if(scaleboxes){
          // transform boxes
          PDFRectangle mediaBox = page.getMediaBox();
          PDFRectangle cropBox = page.getCropBox();
          PDFRectangle bleedBox = page.getBleedBox();
          PDFRectangle artBox = page.getArtBox();
          PDFRectangle trimBox = page.getTrimBox();
          
          mediaBox = transformation.transform(mediaBox);
          cropBox = transformation.transform(cropBox);
          bleedBox = transformation.transform(bleedBox);
          artBox = transformation.transform(artBox);
          trimBox = transformation.transform(trimBox);
          
          page.setMediaBox(mediaBox);
          page.setCropBox(cropBox);
          page.setBleedBox(bleedBox);
          page.setArtBox(artBox);
          page.setTrimBox(trimBox);
        }
    }
  }  
}
