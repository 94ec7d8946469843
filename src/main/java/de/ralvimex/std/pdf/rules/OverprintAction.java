package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.utilities.TypeCheck;

/**
 * set fill or stroke color to black separation and overprint. if it's a single component gray or an indexed image: convert to separation 
 */



public class OverprintAction extends AbstractContentAction {

	
	/**
	 * A separation colour space named Black, built once per instance. If construction fails, the
	 * error is shown and the field stays null.
	 */
	private PDFColorSpace sepBlack;
	/**
	 * False changes the fill colour, true changes the stroke colour; fill is the default.
	 */
	private boolean stroking;
	
	public OverprintAction() {
	  
		try {
			this.sepBlack = new PDFSeparationColorSpace(new PDFName("Black"));
		} catch (PDFInvalidObjectException e) {
			ErrorManager.showError("unhandled exception",ErrorManager.FATAL_EXIT,e);
		}    
	    
	}
	
	public boolean isStroking() {
		return stroking;
		}
	
	///////////////////////////////////////////////////////////////////
    // content stream processing

	 protected void processInlineImageObject(InlineImageObject inlineImage) throws Exception {
		 //no overprintmode property for inline images
	 }
	 
	 /**
	  * Only one of fill or stroke is changed, chosen by the stroking flag.
	  */
	 protected void processPathObject(PathObject path) throws Exception {
		  
		  if (!stroking) {
			  PDFColor blackColor = toSepBlack(path.getDescriptor().getFillColor());
			  path.getDescriptor().setFillColor(blackColor);
			  path.getDescriptor().setOverprintFill(true);
		  } else {
			  PDFColor blackColor = toSepBlack(path.getDescriptor().getStrokeColor());
			  path.getDescriptor().setStrokeColor(blackColor);
			  path.getDescriptor().setOverprintStroke(true);
		  }
	 }
	 
	 protected void processShadingObject(ShadingObject shading) throws Exception {
		//no overprintmode property for shadings
	 
	 }
	 
	 protected void processTextObject(TextObject text) throws Exception {
		 
		 if (!stroking) {
			  PDFColor blackColor = toSepBlack(text.getDescriptor().getFillColor());
			  text.getDescriptor().setFillColor(blackColor);
			  text.getDescriptor().setOverprintFill(true);
		  } else {
			  PDFColor blackColor = toSepBlack(text.getDescriptor().getStrokeColor());
			  text.getDescriptor().setStrokeColor(blackColor);
			  text.getDescriptor().setOverprintStroke(true);
		  }

		
	 }
	 
	 protected void processXObject(XObject xObject) throws Exception {
		
   		// Images are changed only in fill mode; in stroking mode XObjects are left alone.
   		if (!stroking && xObject.isImage()) {
			  XObject.ImageXObjectDescriptor imgDescriptor = (XObject.ImageXObjectDescriptor)xObject.getDescriptorBean();

			  PDFImageXObject pdfImage = (PDFImageXObject)xObject.getXObject();
			  
			  PDFColorSpace cs = imgDescriptor.getColorSpace();
			  // An indexed image keeps its indices; only its lookup is turned into black tints.
			  if (!imgDescriptor.isImageMask() && (cs instanceof PDFIndexedColorSpace)) {
				  pdfImage.setColorSpace(((PDFIndexedColorSpace)cs).convertGrayScaleToSeparation((PDFSeparationColorSpace)sepBlack));
				  imgDescriptor.setOverprint(true);
			  }
			  // Gray value 1 is white but separation tint 1 is full black, so single-component
			  // gray image data is inverted when recoloured. Images that already hold tints
			  // (Separation, DeviceN) keep them.
			  else if (!imgDescriptor.isImageMask() && (cs.getComponents() ==1)) {
				  
				  pdfImage.setColorSpace(sepBlack);
				  if (!(cs instanceof PDFSeparationColorSpace) && !(cs instanceof PDFDeviceNColorSpace)) pdfImage.invert();
				  imgDescriptor.setOverprint(true);
				  
			  } 
			  // Image masks keep their colour and only get the overprint flag.
			  if (imgDescriptor.isImageMask()) {
				  imgDescriptor.setOverprint(true);
			  }
			  
		  }
	}
	
	//convert a color to black sep
	private PDFColor toSepBlack(PDFColor in) {
		try {
			// Converted through gray and inverted to a tint, e.g. gray 0.2 gives black tint 0.8.
			PDFArray colVal = in.getGrayColor().getColorValue();
			PDFArray invColVal = new PDFArray();
			double colValDouble = 1.0-TypeCheck.asDouble(colVal.get(0));
			invColVal.put(new PDFReal(colValDouble));
			return new PDFColor(sepBlack, invColVal);

		} catch (PDFException e) {}
		
		// If the conversion fails, the original colour is kept, but callers still set overprint.
		return in;
	}
	
	
	public void setStroking(boolean doStroking) {
		this.stroking = doStroking;
	}
	 
   /** Return a printable string describing this action */
   public String toString() {
	  if (!stroking)
		  return getMessage("fillOverprint");
	  else return getMessage("strokeOverprint");
		
   }
	
}
