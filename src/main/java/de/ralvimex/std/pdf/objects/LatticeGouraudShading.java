/*
 * Presents a PDF stream's dictionary as a type 5 shading (lattice-form Gouraud-shaded triangle
 * mesh), with a typed setter and getter for each entry. Setters store values under the shared
 * PDFName keys. Getters read them back, check their type and report a wrong type through err. The
 * getters for ShadingType, ColorSpace, BBox and Function go further: a stored value that is not
 * yet the typed wrapper is converted by a factory and written back, so later reads find the
 * wrapper directly. The static isInstance tests whether any stream carries the entries this class
 * requires, and getInstance wraps or reuses an object as this class.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;

/**
 * <p>Shading stream of shading type 5 (lattice-form Gouraud-shaded
 * triangle mesh).</p>
 */

public class LatticeGouraudShading extends PDFStream implements PDFShadingDictionary
{
    /**
     * Dictionary keys shared by every accessor and by isInstance, so that a value stored by a
     * setter is found by the matching getter and by the type check.
     */
    public static final PDFName KEY_ShadingType
            = new PDFName("ShadingType");
    /**
     * <p>The colour space in which colour values are expressed.
     *    This may be any device, CIE-based, or special colour
     *    space except a Pattern space.</p>
     */
    public static final PDFName KEY_ColorSpace
            = new PDFName("ColorSpace");
    public static final PDFName KEY_Background
            = new PDFName("Background");
    public static final PDFName KEY_BBox
            = new PDFName("BBox");
    public static final PDFName KEY_AntiAlias
            = new PDFName("AntiAlias");
    public static final PDFName KEY_BitsPerCoordinate
            = new PDFName("BitsPerCoordinate");
    public static final PDFName KEY_BitsPerComponent
            = new PDFName("BitsPerComponent");
    public static final PDFName KEY_VerticesPerRow
            = new PDFName("VerticesPerRow");
    public static final PDFName KEY_Decode
            = new PDFName("Decode");
    public static final PDFName KEY_Function
            = new PDFName("Function");
    /**
     * Should never be used directly. Use getInstance()
     * to create objects of this type.
     */
    public LatticeGouraudShading(PDFStream base)
    {
        // Wraps an already parsed stream without checking its entries; getInstance relies on this
        // constructor, so call isInstance first if the content is not known to be type 5.
        super(base);
    }


    /**
     * Creates a type 5 shading with all required entries set.
     * @param ColorSpace
     * @param BitsPerCoordinate
     * @param BitsPerComponent
     * @param VerticesPerRow
     * @param Decode
     */
   public LatticeGouraudShading(
                  PDFColorSpace ColorSpace
                , PDFInteger BitsPerCoordinate
                , PDFInteger BitsPerComponent
                , PDFInteger VerticesPerRow
                , PDFArray Decode 
            ) {
        // Builds an empty stream and then fills in every key that isInstance checks for, so an
        // object built here with these arguments is meant to pass that check.
        super();
        // ShadingType is fixed at 5 because isInstance accepts only a stored value equal to
        // PDFInteger 5, and the callers of this constructor cannot choose another type.
        this.setShadingTypeAsPDFInteger(new PDFInteger(5));
        this.setColorSpace(ColorSpace);
        this.setBitsPerCoordinate(BitsPerCoordinate);
        this.setBitsPerComponent(BitsPerComponent);
        this.setVerticesPerRow(VerticesPerRow);
        this.setDecode(Decode);
    }

    /**
     * @param ShadingType
     * @pdf.required
     */
    public void setShadingTypeAsPDFInteger(PDFInteger ShadingType) {
        this.put(KEY_ShadingType, ShadingType);
    }

    /**
     * @return PDFInteger
     * @pdf.required
     */
    public PDFInteger getShadingTypeAsPDFInteger()
            throws PDFInvalidObjectException {
        // An absent entry yields null rather than an error, so callers must check for null before
        // reading the integer.
        PDFObject obj = this.get(KEY_ShadingType);

        if (obj == null) {
            return null;
        }
        else if (obj instanceof PDFInteger) {
            return (PDFInteger)obj;
        }

        // Reached only when the entry holds some other object type, such as a name or an array in
        // a malformed stream.
        throw err("ShadingType must be  " + "of type PDFInteger");
    }
    public void setShadingType(ShadingType ShadingType) {
        // The call compiles because ShadingType is a PDFInteger subtype, so both setters write the
        // same dictionary slot.
        this.setShadingTypeAsPDFInteger(ShadingType);
    }
    @Override
    public ShadingType getShadingType()
            throws PDFInvalidObjectException {
    	// Reads through the integer getter, so a non-integer stored value already fails there,
    	// before any conversion is attempted.
    	PDFObject obj = getShadingTypeAsPDFInteger();
    	// The fast path applies once a previous call has written the converted wrapper back into
    	// the dictionary.
    	if (obj instanceof ShadingType) {
    		return (ShadingType)obj;
    	} else if (ShadingType.isInstance(obj)) {
    		// A plain PDFInteger accepted by ShadingType.isInstance is converted to the wrapper
    		// and stored again, replacing the raw integer so the next call returns at the fast
    		// path.
    		ShadingType sobject= ShadingType.getInstance(obj);
    		setShadingType(sobject);
    		return sobject; 
    	}
    	throw err("ShadingType must be  " + "of type ShadingType");
    }
    /**
     * @pdf.required
     */
    public void setColorSpaceAsPDFObject(PDFObject ColorSpace) {
        this.put(KEY_ColorSpace, ColorSpace);
    }

    /**
     * @return PDFObject
     * @pdf.required
     */
    @Override
    public PDFObject getColorSpaceAsPDFObject()
            throws PDFInvalidObjectException {
        // Returns whatever is stored under ColorSpace, or null when the key is absent; this getter
        // does not check what kind of colour space the value is.
        PDFObject obj = this.get(KEY_ColorSpace);
        if (obj == null) {
            return null;
        }
        else if (obj instanceof PDFObject) {
            return obj;
        }

        throw err("ColorSpace must be  " + "of type PDFObject");
    }
    /**
     * @pdf.required
     */
    @Override
    public void setColorSpace(PDFColorSpace ColorSpace) {
        // The cast compiles because the setter stores the colour space object itself as the
        // dictionary value, so getColorSpace can return it again unchanged.
        this.setColorSpaceAsPDFObject((PDFObject) ColorSpace);
    }
    /**
     * @return PDFColorSpace
     * @pdf.required
     */
    @Override
    public PDFColorSpace getColorSpace()
            throws PDFInvalidObjectException {
        PDFObject obj = this.getColorSpaceAsPDFObject();
        // A value stored through setColorSpace is already a PDFColorSpace and is returned as is.
        if (obj instanceof PDFColorSpace) {
    		return (PDFColorSpace)obj;
        } else if (PDFColorSpaceFactory.isInstance(obj)) {
    		// A raw value, for example one produced by parsing, is turned into a PDFColorSpace by
    		// the factory and written back so later reads skip the factory.
    		PDFColorSpace sobject= PDFColorSpaceFactory.getInstance(obj);
    		this.setColorSpace(sobject);
    		return sobject; 
    	}
    	// Also reached when ColorSpace is absent, as long as the factory does not accept null; an
    	// absent colour space is then reported as a type error and not returned as null.
    	throw err("ColorSpace must be  " + "of type PDFColorSpace");
    }

    /**
     * @param Background
     */
    public void setBackgroundAsPDFArray(PDFArray Background) {
        // Background is stored as a plain array; this setter and setBackground write the same key
        // and can be used interchangeably.
        this.put(KEY_Background, Background);
    }
    /**
     * @return Background
     */
    public PDFArray getBackgroundAsPDFArray()
            throws PDFInvalidObjectException {
        PDFObject obj = this.get(KEY_Background);
        if (obj == null) {
            return null;
        }
        else if (obj instanceof PDFArray) {
            return (PDFArray)obj;
        }

        throw err("Background must be  " + "of type PDFArray");
    }
    /**
     * @param Background
     */
    @Override
    public void setBackground(PDFArray Background) {
        this.put(KEY_Background, Background);
    }
    /**
     * @return Background
     */
    @Override
    public PDFArray getBackground()
            throws PDFInvalidObjectException {
        // Behaves exactly like getBackgroundAsPDFArray: null when absent, the array when present,
        // and an error for any other type.
        PDFObject obj = this.get(KEY_Background);
        if (obj == null) {
            return null;
        }
        else if (obj instanceof PDFArray) {
            return (PDFArray)obj;
        }

        throw err("Background must be  " + "of type PDFArray");
    }
 
    /**
     * @param BBox
     * @pdf.array 
     */
    public void setBBoxAsPDFArray(PDFArray BBox) {
        this.put(KEY_BBox, BBox);
    }
    /**
     * @return BBox
     */
    public PDFArray getBBoxAsPDFArray()
            throws PDFInvalidObjectException {
        PDFObject obj = this.get(KEY_BBox);
        if (obj == null) {
            return null;
        }
        else if (obj instanceof PDFArray) {
            return (PDFArray)obj;
        }

        throw err("BBox must be  " + "of type PDFArray");
    }
    /**
     * @param BBox
     */
    @Override
    public void setBBox(PDFRectangle BBox) {
        // A PDFRectangle is passed where an array is expected, so the rectangle is stored directly
        // as the BBox array.
        this.setBBoxAsPDFArray(BBox);
    }
    /**
     * @return BBox
     */
    @Override
    public PDFRectangle getBBox()
            throws PDFInvalidObjectException {
        // The array getter runs first, so a BBox holding a non-array object fails before any
        // rectangle conversion.
        PDFObject obj = this.getBBoxAsPDFArray();
        if (obj  instanceof PDFRectangle) {
			return (PDFRectangle)obj; 
        } else if (obj == null) {
        	return null;
        } else if (PDFRectangle.isInstance(obj)) {
    		// A plain array that PDFRectangle accepts is converted and stored again, so the next
    		// call returns the rectangle at the first test.
    		PDFRectangle sobject= PDFRectangle.getInstance(obj);
    		this.setBBox(sobject);
    		return sobject; 
    	}
    	throw err("BBox must be  " + "of type PDFRectangle");
    }

    /**
     * @param AntiAlias
     */
    public void setAntiAliasAsPDFBoolean(PDFBoolean AntiAlias) {
        this.put(KEY_AntiAlias, AntiAlias);
    }
    /**
     * @return AntiAlias
     * @pdf.default false
     * 
     */
    public PDFBoolean getAntiAliasAsPDFBoolean()
            throws PDFInvalidObjectException {
        // Reads the raw entry; when it is absent a default is substituted below instead of
        // returning null.
        PDFObject obj = this.get(KEY_AntiAlias);

        if (obj == null) {
            try {
                // The default false is parsed on every call where the key is absent and is not
                // written into the dictionary, so the stream stays unchanged after the read.
                obj = PDF.parseObject("false");
            }
            catch (PDFFormatException fe) {
                // Parsing a constant literal is not expected to fail; the format exception is
                // turned into an invalid-object error so callers handle a single exception type.
                throw err("Internal Error: Default can't" +
                          " be parsed " + fe);
            }
        }
        // Also checks a parsed default, so a parser that returned some other type would be
        // reported here rather than cast blindly.
        if (obj instanceof PDFBoolean) {
            return (PDFBoolean)obj;
        }

        throw err("AntiAlias must be  " + "of type PDFBoolean");
    }
    /**
     * @param AntiAlias
     */
    @Override
    public void setAntiAlias(PDFBoolean AntiAlias) {
        this.put(KEY_AntiAlias, AntiAlias);
    }
    /**
     * @return AntiAlias
     * @pdf.default false
     */
    @Override
    public PDFBoolean getAntiAlias()
            throws PDFInvalidObjectException {
        // Same logic as getAntiAliasAsPDFBoolean: a missing entry reads as a freshly parsed false,
        // a stored boolean is returned, and any other type raises an error.
        PDFObject obj = this.get(KEY_AntiAlias);

        if (obj == null) {
            try {
                obj = PDF.parseObject("false");
            }
            catch (PDFFormatException fe) {
                throw err("Internal Error: Default can't" +
                          " be parsed " + fe);
            }
        }
        if (obj instanceof PDFBoolean) {
            return (PDFBoolean)obj;
        }

        throw err("AntiAlias must be  " + "of type PDFBoolean");
    }
    /**
     * @param BitsPerCoordinate
     */
    public void setBitsPerCoordinateAsPDFInteger(PDFInteger BitsPerCoordinate) {
        this.put(KEY_BitsPerCoordinate, BitsPerCoordinate);
    }
    /**
     * @return BitsPerCoordinate
     * PDFInteger
     */
    public PDFInteger getBitsPerCoordinateAsPDFInteger()
            throws PDFInvalidObjectException {
        // Unlike AntiAlias, this entry has no default, so a missing value is returned as null even
        // though isInstance requires the key.
        PDFObject obj = this.get(KEY_BitsPerCoordinate);

        if (obj == null) {
            return null;
        }
        else if (obj instanceof PDFInteger) {
            return (PDFInteger)obj;
        }

        throw err("BitsPerCoordinate must be  " + "of type PDFInteger");
    }
    /**
     * @param BitsPerCoordinate
     */
    public void setBitsPerCoordinate(PDFInteger BitsPerCoordinate) {
        // Writes the same key as setBitsPerCoordinateAsPDFInteger; neither setter checks the
        // number, so any integer, including zero or a negative value, is stored as given.
        this.put(KEY_BitsPerCoordinate, BitsPerCoordinate);
    }
    /**
     * @return BitsPerCoordinate
     * @pdf.required
     */
    public PDFInteger getBitsPerCoordinate()
            throws PDFInvalidObjectException {
        // Identical to the AsPDFInteger getter; a missing key yields null and a non-integer yields
        // an error.
        PDFObject obj = this.get(KEY_BitsPerCoordinate);

        if (obj == null) {
            return null;
        }
        else if (obj instanceof PDFInteger) {
            return (PDFInteger)obj;
        }
        throw err("BitsPerCoordinate must be  " + "of type PDFInteger");
    }
    /**
     * @param BitsPerComponent
     */
    public void setBitsPerComponentAsPDFInteger(PDFInteger BitsPerComponent) {
        this.put(KEY_BitsPerComponent, BitsPerComponent);
    }
    /**
     * @return BitsPerComponent
     * 
     */
    public PDFInteger getBitsPerComponentAsPDFInteger()
            throws PDFInvalidObjectException {
        // A missing BitsPerComponent returns null; a caller that needs the value must treat null
        // as an incomplete shading.
        PDFObject obj = this.get(KEY_BitsPerComponent);

        if (obj == null) {
            return null;
        }
        else if (obj instanceof PDFInteger) {
            return (PDFInteger)obj;
        }
        throw err("BitsPerComponent must be  " + "of type PDFInteger");
    }
    /**
     * @param BitsPerComponent
     */
    public void setBitsPerComponent(PDFInteger BitsPerComponent) {
        // Shares the key with setBitsPerComponentAsPDFInteger, so whichever setter runs last wins.
        this.put(KEY_BitsPerComponent, BitsPerComponent);
    }
    /**
     * @return BitsPerComponent
     * @pdf.required
     */
    public PDFInteger getBitsPerComponent() throws PDFInvalidObjectException {
        // Same checks as getBitsPerComponentAsPDFInteger, so both getters always return the same
        // result for the same dictionary.
        PDFObject obj = this.get(KEY_BitsPerComponent);

        if (obj == null) {
            return null;
        }
        else if (obj instanceof PDFInteger) {
            return (PDFInteger)obj;
        }
        throw err("BitsPerComponent must be  " + "of type PDFInteger");
    }
    /**
     * @param VerticesPerRow
     */
    public void setVerticesPerRowAsPDFInteger(PDFInteger VerticesPerRow) {
        this.put(KEY_VerticesPerRow, VerticesPerRow);
    }
    /**
     * @return VerticesPerRow
     * 
     */
    public PDFInteger getVerticesPerRowAsPDFInteger()
            throws PDFInvalidObjectException {
        // Returns the stored row width as a PDFInteger or null when absent; no range or sign check
        // is made here.
        PDFObject obj = this.get(KEY_VerticesPerRow);

        if (obj == null) {
            return null;
        }
        else if (obj instanceof PDFInteger) {
            return (PDFInteger)obj;
        }
        throw err("VerticesPerRow must be  " + "of type PDFInteger");
    }
    /**
     * @param VerticesPerRow
     */
    public void setVerticesPerRow(PDFInteger VerticesPerRow) {
        // Shares the key with setVerticesPerRowAsPDFInteger, so whichever of the two runs last
        // decides the stored value.
        this.put(KEY_VerticesPerRow, VerticesPerRow);
    }
    /**
     * @return VerticesPerRow
     * @pdf.required
     */
    public PDFInteger getVerticesPerRow() throws PDFInvalidObjectException {
        // Same null and type handling as getVerticesPerRowAsPDFInteger.
        PDFObject obj = this.get(KEY_VerticesPerRow);

        if (obj == null) {
            return null;
        }
        else if (obj instanceof PDFInteger) {
            return (PDFInteger)obj;
        }
        throw err("VerticesPerRow must be  " + "of type PDFInteger");
    }
    /**
     * @param Decode
     */
    public void setDecodeAsPDFArray(PDFArray Decode) {
        this.put(KEY_Decode, Decode);
    }
    /**
     * @return Decode
     * @pdf.required
     */
    public PDFArray getDecodeAsPDFArray() throws PDFInvalidObjectException {
        // Decode is returned as a plain array; its length and contents are not checked against the
        // colour space or the bit depths.
        PDFObject obj = this.get(KEY_Decode);
        if (obj == null) {
            return null;
        }
        else if (obj instanceof PDFArray) {
            return (PDFArray)obj;
        }

        throw err("Decode must be  " + "of type PDFArray");
    }
    /**
     * @param Decode
     */
    public void setDecode(PDFArray Decode) {
        // Shares the key with setDecodeAsPDFArray; the constructor uses this setter to store the
        // required array.
        this.put(KEY_Decode, Decode);
    }
    /**
     * @return Decode
     * @pdf.required
     */
    public PDFArray getDecode() throws PDFInvalidObjectException {
        // Same null and type handling as getDecodeAsPDFArray.
        PDFObject obj = this.get(KEY_Decode);
        if (obj == null) {
            return null;
        }
        else if (obj instanceof PDFArray) {
            return (PDFArray)obj;
        }

        throw err("Decode must be  " + "of type PDFArray");
    }

    /**
     * @param Function
     * a function or an array of functions
     */
     public void setFunctionAsPDFObject(PDFObject Function) {
         // Accepts any object, so either a single function or an array of functions can be stored
         // under the one key.
         this.put(KEY_Function, Function);
     }

     /**
      * @return Function
      * @pdf.optional
      */
     public PDFObject getFunctionAsPDFObject()
             throws PDFInvalidObjectException {
         // Function is optional, so an absent key returns null, and any stored object is handed
         // back without a type check.
         PDFObject obj = this.get(KEY_Function);
         if (obj == null) {
             return null;
         }
         else if (obj instanceof PDFObject) {
             return obj;
         }

         throw err("Function must be  " + "of type PDFObject");
     }
    /**
     * @param Function
     */
    @Override
    public void setFunction(PDFFunction Function) {
        // Stores the function object itself, so getFunction later returns it at its first test
        // without calling the factory.
        this.setFunctionAsPDFObject((PDFObject) Function);
    }

    /**
     * @return Function
     */
    @Override
    public PDFFunction getFunction()
            throws PDFInvalidObjectException {
        PDFObject obj = this.getFunctionAsPDFObject();
        // The null test sits between the instanceof test and the factory call, so a shading
        // without a function returns null instead of raising an error.
        if (obj instanceof PDFFunction) {
    		return (PDFFunction)obj;
        } else if (obj == null) {
        	return null;
        } else if (PDFFunctionFactory.isInstance(obj)) {
    		// A raw dictionary, stream or array accepted by PDFFunctionFactory is converted and
    		// written back, replacing the raw entry in the dictionary.
    		PDFFunction sobject= PDFFunctionFactory.getInstance(obj);
    		this.setFunction(sobject);
    		return sobject; 
    	}
    	throw err("Function must be  " + "of type PDFFunction");
    
    }

     /**
      * Checks for a stream of shading type 5 that carries all
      * required entries.
      */
     public static boolean isInstance(PDFObject object) {
         // Anything that is not a stream is rejected first, which makes the cast below always
         // succeed.
         if (!(object instanceof PDFStream)) {
             return false;
         }
         PDFStream d = (PDFStream)object;
         // Each check returns false at the first failure, so later checks only run when every
         // earlier one has passed.
         if (!d.known(KEY_ShadingType)) {
            return false;
         }
         // Compares by value with PDFInteger 5; a stream with ShadingType 4, for example, fails
         // here even if it has every other required key.
         if (!new PDFInteger(5).equals(d.get(KEY_ShadingType))) {
            return false;
         }
         // The remaining tests only check that each key is present, not its type; a stream with
         // ShadingType 5 but no Decode fails at the last test, while one whose Decode is a number
         // passes.
         if (!d.known(KEY_ColorSpace)) {
            return false;
         }
         if (!d.known(KEY_BitsPerCoordinate)) {
            return false;
         }
         if (!d.known(KEY_BitsPerComponent)) {
            return false;
         }
         if (!d.known(KEY_VerticesPerRow)) {
            return false;
         }
         if (!d.known(KEY_Decode)) {
            return false;
         }
         return true;
     }

        /**
         * Passing a LatticeGouraudShading returns that same object; any other stream is wrapped
         * through the base constructor.
         */
        public static LatticeGouraudShading getInstance(Object object) {
            if (object instanceof LatticeGouraudShading) {
                return (LatticeGouraudShading)object;
            }
            // The cast is not guarded, so a non-stream argument throws a ClassCastException; call
            // isInstance first to make sure the argument is a stream of type 5.
            return new LatticeGouraudShading((PDFStream)object); 
        }
}
