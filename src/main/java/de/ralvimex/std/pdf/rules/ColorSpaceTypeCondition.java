package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

/**
 * Condition over color space subjects that matches when the mapped PDFColorSpaceType equals the
 * configured type. The type defaults to DEVICEGRAY.
 */
public class ColorSpaceTypeCondition extends Condition {

	private PDFColorSpaceType type = PDFColorSpaceType.DEVICEGRAY;
    
    /**
     * <p>Test if the given subject matches this condition. Throws an exception if the 
     * subject is not of the expected type
     */
    public boolean matches(Subject subject, PDFResources pageResources) throws Exception {
        // The cast throws ClassCastException for any other subject. pageResources is not read.
        PDFColorSpace colorSpace = (PDFColorSpace) subject;
        if (colorSpace instanceof PDFSeparationColorSpace) {
            PDFSeparationColorSpace sep = (PDFSeparationColorSpace) colorSpace;
            // A Separation named ALL is rejected before mapping, so even a SEPARATION condition
            // never matches it.
            if (sep.getSeparationName().equals(PDFName.ALL)) {
                // do not condition ALL as a color
                return false;
            }
        }
        // fromColorSpace throws RuntimeException for an unmapped color space, and that exception
        // reaches the caller.
        return PDFColorSpaceType.fromColorSpace(colorSpace).equals(type); 
    }
    
    /**
     * Tests if the subject is an ICC based color space whose input space
     * corresponds to the configured type (RGB or Lab).
     */
    public boolean matchesIcc(Subject subject) throws Exception {
    	 PDFColorSpace colorSpace = (PDFColorSpace) subject;
    	 if (colorSpace instanceof PDFICCBasedColorSpace) {
             PDFICCBasedColorSpace iccCS = (PDFICCBasedColorSpace) colorSpace;
             // Types are compared by their string value. Only a DEVICERGB or LAB setting can match
             // here, and the literals are four characters including the trailing space.
             if (type.toString().equals(PDFColorSpaceType.DEVICERGB.toString()) && 
            		 iccCS.getCanonicalInputSpace().equals("RGB "))
            	 return true;
             if (type.toString().equals(PDFColorSpaceType.LAB.toString()) && 
            		 iccCS.getCanonicalInputSpace().equals("Lab "))
                 return true;
    	 }
    	 return false;
    }

   public Class subjectType() {
       return PDFColorSpace.class;
   }

    public String toString() {
        return getMessage("displayName", new String[] { type.getDisplayText() });
    }

	/**
	 * Returns the type.
	 * @return PDFColorSpaceType
	 */
	public PDFColorSpaceType getType() {
		return type;
	}

	/**
	 * Sets the type.
	 * @param type The type to set
	 */
	public void setType(PDFColorSpaceType type) {
		this.type = type;
	}

	/**
	 * The copy holds the same type instance; the types are shared constants.
	 */
	public Object createCopy() {
		ColorSpaceTypeCondition result = new ColorSpaceTypeCondition();
		result.setType(type);
		return result;
	}

}
