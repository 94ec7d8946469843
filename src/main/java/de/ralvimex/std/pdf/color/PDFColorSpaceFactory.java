/*
 * Turns PDF objects into color space instances and tells whether an object can be read as one.
 * isInstance looks only at the first array element or at a bare name, while createColorSpace
 * dispatches on the family name heading an array, or on a bare name, and builds the matching color
 * space object. Objects that already are color spaces pass through unchanged. ICCBased arrays go
 * through a shared, synchronized weak cache, so equal arrays map to one instance while it is
 * alive.
 */
package de.ralvimex.std.pdf.color;

import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.ColorSpaceWOAdditionalParameters;
import de.ralvimex.std.pdf.objects.ColorSpaceWithAdditionalParameters;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This factory creates color space instances from PDF objects.
 */
public class PDFColorSpaceFactory {

	/**
	 * Only static members are used; no instances are made.
	 */
	private PDFColorSpaceFactory() {
		// do nothing
	}

	/**
	 * Accepts existing color spaces, arrays headed by a family with parameters or by a device
	 * name, and names that take no parameters; an empty array is rejected.
	 */
	public static boolean isInstance(PDFObject object) {
        if (object instanceof PDFColorSpace)
            return true; 
        if (object instanceof PDFArray) {
            PDFArray array = (PDFArray) object;
            if (array.size() == 0)
                return false; 
            PDFObject cskey = array.get(0);
			if (ColorSpaceWithAdditionalParameters.isInstance(cskey)) {
				return true;
			} else if (cskey.equals(PDFName.DEVICECMYK)) {
				return true;
			} else if (cskey.equals(PDFName.DEVICEGRAY)) {
				return true;
			} else if (cskey.equals(PDFName.DEVICERGB)) {
				return true;
			}
		} else if (ColorSpaceWOAdditionalParameters.isInstance(object)) {
			return true;
		}
		return false;
	}

	/**
	 * @param object
	 * @return A PDFColorSpace instance on the received PDF object.
	 * @throws PDFInvalidObjectException
	 */
	public static PDFColorSpace getInstance(PDFObject object)
			throws PDFInvalidObjectException {
		// Same as createColorSpace.
		return PDFColorSpaceFactory.createColorSpace(object);
	}

    /**
     * Synchronized because this static map is shared by every caller of the factory.
     */
    private static Map colorSpaceCache = Collections.synchronizedMap(new WeakHashMap());

    public static PDFColorSpace createColorSpace(PDFObject cs) throws PDFInvalidObjectException {
        if (cs instanceof PDFColorSpace) {
            // nothing
        } else if (cs instanceof PDFArray) {
            // The family name is read from element 0; a non-name there is an error.
            PDFObject cskey = ((PDFArray)cs).get(0);
            if (!(cskey instanceof PDFName)) {
            	throw cs.err("Unknown Colorspace: " + cskey);
            } else if (((PDFName)cskey).equals(PDFName.INDEXED)) {
            	cs = new PDFIndexedColorSpace((PDFArray)cs);
            } else if (((PDFName)cskey).equals(PDFName.SEPARATION)) {
            	cs = new PDFSeparationColorSpace((PDFArray)cs);
            } else if (((PDFName)cskey).equals(PDFName.DEVICEN)) {
            	cs = new PDFDeviceNColorSpace((PDFArray)cs);
            } else if (((PDFName)cskey).equals(PDFName.PATTERN)) {
            	// [/Pattern base] is an uncolored pattern space, a one-element [/Pattern] a
            	// colored one; any other length is an error.
            	if (((PDFArray)cs).size() == 2) {
            		cs = new PDFUncoloredPatternColorSpace((PDFArray)cs);
            	} else if (((PDFArray)cs).size() == 1) {
            		cs = new PDFColoredPatternColorSpace();
            	} else {
            		throw cs.err("Invalid Pattern ColorSpace");
            	}
            } else if (((PDFName)cskey).equals(PDFName.CALGRAY)) {
            	cs = new PDFCalGrayColorSpace((PDFArray)cs);
            } else if (((PDFName)cskey).equals(PDFName.CALRGB)) {
            	cs = new PDFCalRGBColorSpace((PDFArray)cs);
            } else if (((PDFName)cskey).equals(PDFName.LAB)) {
            	cs = new PDFLabColorSpace((PDFArray)cs);
            } else if (((PDFName)cskey).equals(PDFName.ICCBASED)) {
                // ICC based color spaces are cached per array
                PDFArray array = (PDFArray) cs;
				// Lookup is by array equality, so equal ICCBased arrays share one instance while it
				// is in use. Keys and values are held weakly, so a document's entries go with it.
				Reference ref = (Reference) colorSpaceCache.get(array);
				// A missing entry and a cleared reference both lead to a new instance being built
				// and stored under the array.
				PDFICCBasedColorSpace cached = ref == null ? null : (PDFICCBasedColorSpace) ref.get();
                if (cached == null) {
					cs = new PDFICCBasedColorSpace(array);
                    colorSpaceCache.put(array, new WeakReference(cs));
                }
                else {
                    cs = cached;
                }
            } else if (((PDFName)cskey).equals(PDFName.DEVICECMYK) ||
            	((PDFName)cskey).equals(PDFName.DEVICEGRAY) ||
            	((PDFName)cskey).equals(PDFName.DEVICERGB)) {
            	// Device names wrapped in an array are built the same way as the bare name.
            	cs = new PDFBaseColorSpace((PDFName)cskey);
            } else {
            	throw cs.err("Unknown Colorspace: " + cskey);
            }
        } else if (cs instanceof PDFName) {
            // A bare name other than Pattern is handed to PDFBaseColorSpace as it is.
            if (cs.equals(PDFName.PATTERN)) {
                cs = new PDFColoredPatternColorSpace();
            } else {
                cs = new PDFBaseColorSpace((PDFName)cs);
            }
        } else {
        	// Any other object type, such as a number or a dictionary, is rejected.
        	throw cs.err("Typecheck for colorspace");
        }
        return (PDFColorSpace) cs;
    }


}
