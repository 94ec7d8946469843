package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.xreftable.ObjectTable;

/**
 * Font factory for sub types of font.
 */
public class PDFFontFactory {

    /**
     * Tells whether the object can be turned into one of the supported font types.
     * 
     * @param object PDF object which is tested.
     * @return <code>true</code> if the object is a supported font.
     */
    public static boolean isInstance(final PDFObject object) {
        // Checks the same types in the same order as getInstanceInternal. Keep both lists aligned
        // so isInstance agrees with getInstance.
        if (PDFStandardFont.isInstance(object)) {
            return true;
        }
        if (PDFFontType0.isInstance(object)) {
            return true;
        }
        if (PDFFontType1.isInstance(object)) {
            return true;
        }
        if (PDFFontMMType1.isInstance(object)) {
            return true;
        }        
        if (PDFFontTrueType.isInstance(object)) {
            return true;
        }
        if (PDFFontType3.isInstance(object)) {
            return true;
        }
        if (PDFCIDFontType0.isInstance(object)) {
            return true;
        }
        if (PDFCIDFontType2.isInstance(object)) {
            return true;
        }
        return false;
    }

    private static PDFFont getInstanceInternal(final PDFObject object) throws PDFInvalidObjectException {
    	final PDFFont result;
    	// An object that is already a font is returned unchanged. getInstance then skips the table
    	// replacement.
    	if (object instanceof PDFFont) {
    		result = (PDFFont) object;
    	} else	if (PDFStandardFont.isInstance(object)) {
            result = PDFStandardFont.getInstance(object);
        } else if (PDFFontType0.isInstance(object)) {
            result = PDFFontType0.getInstance(object);
        } else if (PDFFontType1.isInstance(object)) {
            result = PDFFontType1.getInstance(object);
        } else if (PDFFontMMType1.isInstance(object)) {
            result = PDFFontMMType1.getInstance(object);
        } else if (PDFFontTrueType.isInstance(object)) {
            result = PDFFontTrueType.getInstance(object);
        } else if (PDFFontType3.isInstance(object)) {
            result = PDFFontType3.getInstance(object);
        } else if (PDFCIDFontType0.isInstance(object)) {
            result = PDFCIDFontType0.getInstance(object);
        } else if (PDFCIDFontType2.isInstance(object)) {
            result = PDFCIDFontType2.getInstance(object);
        } else {
            // Reached only when no supported font test matched.
            throw object.err("F is not a font");
        }

    	return result;
    }
    
    /**
     * Returns the object as a font of the matching sub type.
     * 
     * @param object PDF object to convert.
     * @return the font.
     * @throws PDFInvalidObjectException thrown if the object is no font or can not be replaced
     */
    public static PDFFont getInstance(final PDFObject object) throws PDFInvalidObjectException {
    	final PDFFont result = getInstanceInternal(object);
    	
    	// replace the indirect object in its object table with the created font
    	if ((result != object) && object.isIndirect()) {
    	    // Assumes every indirect object here is a PDFNormalObject that carries its table
    	    // reference.
    	    final PDFObjectTableReference reference = ((PDFNormalObject) object).getReference();
            final ObjectTable objectTable = reference.getObjectTable();
            try {
                objectTable.replaceObject(result, (int) reference.getObjNumber().getInt());
            }
            catch (PDFException e) {
               // The table failure is attached to the invalid-object exception so its cause is
               // kept.
               final  PDFInvalidObjectException exception = object.err("can not replace reference");
               exception.addOriginalException(e);
               throw exception;
            }
    	}
    	
    	return result;
    }
}
