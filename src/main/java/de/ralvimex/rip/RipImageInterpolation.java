package de.ralvimex.rip;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.scaleimages.ScaleImages;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSNumber;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSString;

import java.util.Hashtable;

/***************************************************************************************************
 * This class represents a ripInterpolate object.
 **************************************************************************************************/
public class RipImageInterpolation {

	double   resX;
	double   resY;
	/**
	 * -1 means no intensity; a given intensity of exactly -1 behaves the same.
	 */
	double   intensity = -1;
	String   gradation = null;

	Hashtable imageCache; 
	
/**
 * true selects scaling with a gradation. false leaves both unset, so apply only sets the
 * Interpolate flag. A number sets the intensity. Any other object is cast to PSString and fails if
 * it is not one.
 */
public RipImageInterpolation(PSObject interpolateValue, PSArray hwResolution) {
	
   if (interpolateValue instanceof PSBool) {
   	PSBool bool = (PSBool) interpolateValue;
   	if (bool.booleanValue()) gradation = "";
   } else if (interpolateValue instanceof PSNumber) {
   	PSNumber number = (PSNumber) interpolateValue;
   	intensity = number.doubleValue();
   } else {
   	PSString string = (PSString) interpolateValue;
   	gradation = string.getString();
   }

   // Convert the resolution from dots per inch to dots per point.
   double resX = ((PSNumber) hwResolution.get(0)).doubleValue();
   double resY = ((PSNumber) hwResolution.get(1)).doubleValue();
   // Dots per inch to dots per point, e.g. 2400 dpi gives about 33.33.
   this.resX = resX/72.0;
   this.resY = resY/72.0;
}

/**
 * Cache key: the same image drawn at another effective resolution gets its own scaled copy.
 */
private class ImageCacheObject {
	PDFImageXObject image;
	Double resX;
	Double resY;
	
	ImageCacheObject(PDFImageXObject original, double []res) throws PDFInvalidObjectException {
	   image    = original;
	   image.getDecode();
      resX = new Double(res[0]);
      resY = new Double(res[1]);
   }
 
	public boolean equals(Object o) {
      if (o == this) return true;
      if (!(o instanceof ImageCacheObject)) return false;
      
      ImageCacheObject ico = (ImageCacheObject) o;
      return (ico.image.equals(image) && (ico.resX.doubleValue() == resX.doubleValue()) && (ico.resY.doubleValue() == resY.doubleValue()));
	}

	public int hashCode() { return image.hashCode() ^ resX.hashCode() ^ resY.hashCode(); }

	public String toString() { 
		return "image="+Integer.toHexString(image.hashCode())+", res=["+resX+","+resY+"]";
	}
}

/**
 * 
 * @param image
 * @param ctm
 * @return The image to use, or null for image masks.
 * @throws PDFException
 */
public PDFImageXObject apply(PDFImageXObject image, CTM ctm) throws PDFException {

	// We can not handle image masks here.
	if (image.isImageMask()) return null;
	
	// Without gradation or intensity only the Interpolate flag is set.
	if ((gradation == null) && (intensity == -1)) {
      image.setInterpolate(PDFBoolean.TRUE);
		return image;
	}

	// Get the resolution of the image.
        final double[] res    = ScaleImages.getResolution(image,ctm);

	// On the first call the table is created empty, so the lookup is skipped.
	ImageCacheObject current = new ImageCacheObject(image, res);
	
	if (imageCache == null)
		imageCache = new Hashtable();
	else {
		PDFImageXObject cached = (PDFImageXObject) imageCache.get(current);
		if (cached != null)  
			return cached;
	}
	
	// Compute the scale factors for the image.
 
   double oldResX = res[0];
   double oldResY = res[1];
   // Target over image resolution, e.g. 33.33 over 16.67 gives 2.0.
   double scaleX = resX/oldResX;
   double scaleY = resY/oldResY;

   PDFImageXObject newImage = ScaleImages.scaleImage(image, scaleX, scaleY, intensity, gradation, true, false, 0, false, false);
   // When scaling yields null the original is kept; it still gets the flag cleared and is cached.
   if (newImage != null) image = newImage;
	
	// Clear the "Interpolate" flag in the image XObject.
	image.setInterpolate(PDFBoolean.FALSE);

	imageCache.put(current,image);

	return image;
}

}
