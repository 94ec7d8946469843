package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;

/**
 * A class for "Shading dictionaries" type 2
 */
public class AxialShading extends PDFDictionary implements de.ralvimex.std.pdf.objects.PDFShadingDictionary {


	/**
	 * AxialShading constructor
	 *
	 * @param base PDFDictionary
	 */
	public AxialShading(PDFDictionary base) {
		super(base);
	}

	/**
	 * AxialShading constructor
	 *
	 * @param ColorSpace PDFColorSpace
	 * @param Coords PDFArray
	 * @param Function PDFFunction
	 */
	public AxialShading(de.ralvimex.std.pdf.color.PDFColorSpace ColorSpace, PDFArray Coords, PDFFunction Function) {
		// Type 2 marks an axial shading. isInstance accepts exactly this value.
		setShadingTypeAsPDFInteger(new PDFInteger(2));
		setColorSpace(ColorSpace);
		setCoords(Coords);
		setFunction(Function);
	}

	/**
	 * Accessor method
	 * Should be private
	 *
	 * @param ShadingType PDFInteger
	 */
	public void setShadingTypeAsPDFInteger(PDFInteger ShadingType) {
		put(KEY_ShadingType, ShadingType);
	}

	/**
	 * Accessor method
	 * Should be private
	 *
	 * @return PDFInteger
	 * @exception PDFInvalidObjectException
	 */
	public PDFInteger getShadingTypeAsPDFInteger() throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_ShadingType);
		if (obj == null) {
			return null;
		} else if (!(obj instanceof PDFInteger)) {
			throw err("ShadingType must be " + " of type PDFInteger");
		}
		return ((PDFInteger) obj);
	}

	/**
	 * Setter for attribute ShadingType
	 *
	 * @param ShadingType ShadingType
	 */
	public void setShadingType(ShadingType ShadingType) {
		setShadingTypeAsPDFInteger(ShadingType);
	}

	/**
	 * Getter for attribute ShadingType
	 *
	 * @return ShadingType
	 * @exception PDFInvalidObjectException
	 */
	public ShadingType getShadingType() throws PDFInvalidObjectException {
		// Converts the stored integer to ShadingType on first access and writes it back. Later
		// calls then take the first branch.
		PDFObject obj = getShadingTypeAsPDFInteger();
		if (obj instanceof ShadingType) {
			return (ShadingType) obj;
		} else if (ShadingType.isInstance(obj)) {
			ShadingType sobject = ShadingType.getInstance(obj);
			setShadingType(sobject);
			return sobject;
		} else {
			throw err("ShadingType must be " + " of type ShadingType");
		}
	}

	/**
	 * Accessor method
	 * Should be private
	 *
	 * @param ColorSpace PDFObject
	 */
	public void setColorSpaceAsPDFObject(PDFObject ColorSpace) {
		put(KEY_ColorSpace, ColorSpace);
	}

	/**
	 * Accessor method
	 * Should be private
	 *
	 * @return PDFObject
	 * @exception PDFInvalidObjectException
	 */
	public PDFObject getColorSpaceAsPDFObject() throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_ColorSpace);
		if (obj == null) {
			return null;
		} else if (!(obj instanceof PDFObject)) {
			throw err("ColorSpace must be " + " of type PDFObject");
		}
		return obj;
	}

	/**
	 * Setter for attribute ColorSpace
	 *
	 * @param ColorSpace PDFColorSpace
	 */
	public void setColorSpace(PDFColorSpace ColorSpace) {
		setColorSpaceAsPDFObject((PDFObject) ColorSpace);
	}

	/**
	 * Getter for attribute Colorspace
	 *
	 * @return PDFColorSpace
	 * @exception PDFInvalidObjectException
	 */
	public PDFColorSpace getColorSpace() throws PDFInvalidObjectException {
		// Same convert-and-store pattern. A raw colorspace object is replaced by its PDFColorSpace
		// form in this dictionary.
		PDFObject obj = getColorSpaceAsPDFObject();
		if (obj instanceof PDFColorSpace) {
			return (PDFColorSpace) obj;
		} else if (PDFColorSpaceFactory.isInstance(obj)) {
			PDFColorSpace sobject = PDFColorSpaceFactory.getInstance(obj);
			setColorSpace(sobject);
			return sobject;
		} else {
			throw err("ColorSpace must be " + " of type PDFColorSpace");
		}
	}

	/**
	 * Accessor method
	 * Should be private
	 *
	 * @param Background PDFArray
	 */
	public void setBackgroundAsPDFArray(PDFArray Background) {
		put(KEY_Background, Background);
	}

	/**
	 * Accessor method
	 * Should be private
	 *
	 * @return PDFArray
	 * @exception PDFInvalidObjectException
	 */
	public PDFArray getBackgroundAsPDFArray() throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_Background);
		if (obj == null) {
			return null;
		} else if (!(obj instanceof PDFArray)) {
			throw err("Background must be " + " of type PDFArray");
		}
		return ((PDFArray) obj);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.objects.PDFShadingDictionary#setBackground(de.ralvimex.std.pdf.objects.PDFArray)
	 */
	public void setBackground(PDFArray Background) {
		// Same effect as setBackgroundAsPDFArray: both write the key directly.
		put(KEY_Background, Background);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.objects.PDFShadingDictionary#getBackground()
	 */
	public PDFArray getBackground() throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_Background);
		if (obj == null) {
			return null;
		} else if (!(obj instanceof PDFArray)) {
			throw err("Background must be " + " of type PDFArray");
		}
		return ((PDFArray) obj);
	}

	/**
	 * Accessor method
	 * Should be private
	 *
	 * @param BBox PDFArray
	 */
	public void setBBoxAsPDFArray(PDFArray BBox) {
		put(KEY_BBox, BBox);
	}

	/**
	 * Accessor method
	 * Should be private
	 *
	 * @return PDFArray
	 * @exception PDFInvalidObjectException
	 */
	public PDFArray getBBoxAsPDFArray() throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_BBox);
		if (obj == null) {
			return null;
		} else if (!(obj instanceof PDFArray)) {
			throw err("BBox must be " + " of type PDFArray");
		}
		return ((PDFArray) obj);
	}

	/**
	 * Setter for attribute BBox
	 *
	 * @param BBox PDFRectangle
	 */
	public void setBBox(PDFRectangle BBox) {
		setBBoxAsPDFArray(BBox);
	}

	/**
	 * Getter for attribute BBox
	 *
	 * @return PDFRectangle
	 * @exception PDFInvalidObjectException
	 */
	public PDFRectangle getBBox() throws PDFInvalidObjectException {
		// An absent BBox gives null. A convertible array is stored back as a PDFRectangle.
		PDFObject obj = getBBoxAsPDFArray();
		if (obj instanceof PDFRectangle) {
			return (PDFRectangle) obj;
		} else if (obj == null) {
			return null;
		} else if (PDFRectangle.isInstance(obj)) {
			PDFRectangle sobject = PDFRectangle.getInstance(obj);
			setBBox(sobject);
			return sobject;
		} else {
			throw err("BBox must be " + " of type PDFRectangle");
		}
	}

	/**
	 * Accessor method
	 * Should be private
	 *
	 * @param AntiAlias PDFBoolean
	 */
	public void setAntiAliasAsPDFBoolean(PDFBoolean AntiAlias) {
		put(KEY_AntiAlias, AntiAlias);
	}

	/**
	 * Accessor method
	 * Should be private
	 *
	 * @return PDFBoolean
	 * @exception PDFInvalidObjectException
	 */
	public PDFBoolean getAntiAliasAsPDFBoolean() throws PDFInvalidObjectException {
		// An absent AntiAlias gives a fresh false. The default is returned but not stored.
		PDFObject obj = get(KEY_AntiAlias);
		if (obj == null) {
			try {
				obj = PDF.parseObject("false");
			} // end of try
			catch (PDFFormatException fe) {
				throw err("Internal Error: Default can't be parsed " + fe);
			} // end of catch
		}
		if (!(obj instanceof PDFBoolean)) {
			throw err("AntiAlias must be " + " of type PDFBoolean");
		}
		return ((PDFBoolean) obj);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.objects.PDFShadingDictionary#setAntiAlias(de.ralvimex.std.pdf.objects.PDFBoolean)
	 */
	public void setAntiAlias(PDFBoolean AntiAlias) {
		put(KEY_AntiAlias, AntiAlias);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.objects.PDFShadingDictionary#getAntiAlias()
	 */
	public PDFBoolean getAntiAlias() throws PDFInvalidObjectException {
		// Same default handling as getAntiAliasAsPDFBoolean.
		PDFObject obj = get(KEY_AntiAlias);
		if (obj == null) {
			try {
				obj = PDF.parseObject("false");
			} // end of try
			catch (PDFFormatException fe) {
				throw err("Internal Error: Default can't be parsed " + fe);
			} // end of catch
		}
		if (!(obj instanceof PDFBoolean)) {
			throw err("AntiAlias must be " + " of type PDFBoolean");
		}
		return ((PDFBoolean) obj);
	}

	/**
	 * Accessor method
	 * Should be private
	 *
	 * @param Coords PDFArray
	 */
	public void setCoordsAsPDFArray(PDFArray Coords) {
		put(KEY_Coords, Coords);
	}

	/**
	 * Accessor method
	 * Should be private
	 *
	 * @return PDFArray
	 * @exception PDFInvalidObjectException
	 */
	public PDFArray getCoordsAsPDFArray() throws PDFInvalidObjectException {
		// An absent Coords gives a freshly parsed [0.0 1.0], which is not stored in the
		// dictionary.
		PDFObject obj = get(KEY_Coords);
		if (obj == null) {
			try {
				obj = PDF.parseObject("[0.0 1.0]");
			} // end of try
			catch (PDFFormatException fe) {
				throw err("Internal Error: Default can't be parsed " + fe);
			} // end of catch
		}
		if (!(obj instanceof PDFArray)) {
			throw err("Coords must be " + " of type PDFArray");
		}
		return ((PDFArray) obj);
	}

	/**
	 * Setter for attribute Coords
	 *
	 * @param Coords PDFArray
	 */
	public void setCoords(PDFArray Coords) {
		put(KEY_Coords, Coords);
	}

	/**
	 * Getter for attribute Coords
	 *
	 * @return PDFArray
	 * @exception PDFInvalidObjectException
	 */
	public PDFArray getCoords() throws PDFInvalidObjectException {
		// Same default as getCoordsAsPDFArray, parsed anew on each call.
		PDFObject obj = get(KEY_Coords);
		if (obj == null) {
			try {
				obj = PDF.parseObject("[0.0 1.0]");
			} // end of try
			catch (PDFFormatException fe) {
				throw err("Internal Error: Default can't be parsed " + fe);
			} // end of catch
		}
		if (!(obj instanceof PDFArray)) {
			throw err("Coords must be " + " of type PDFArray");
		}
		return ((PDFArray) obj);
	}

	/**
	 * Accessor method
	 * Should be private
	 *
	 * @param Domain PDFArray
	 */
	public void setDomainAsPDFArray(PDFArray Domain) {
		put(KEY_Domain, Domain);
	}

	/**
	 * Accessor method
	 * Should be private
	 *
	 * @return PDFArray
	 * @exception PDFInvalidObjectException
	 */
	public PDFArray getDomainAsPDFArray() throws PDFInvalidObjectException {
		// An absent Domain gives a freshly parsed [0.0 1.0].
		PDFObject obj = get(KEY_Domain);
		if (obj == null) {
			try {
				obj = PDF.parseObject("[0.0 1.0]");
			} // end of try
			catch (PDFFormatException fe) {
				throw err("Internal Error: Default can't be parsed " + fe);
			} // end of catch
		}
		if (!(obj instanceof PDFArray)) {
			throw err("Domain must be " + " of type PDFArray");
		}
		return ((PDFArray) obj);
	}

	/**
	 * Setter for attribute Domain
	 *
	 * @param Domain PDFRange
	 */
	public void setDomain(PDFRange Domain) {
		setDomainAsPDFArray(Domain);
	}

	/**
	 * Getter for attribute Domain
	 *
	 * @return PDFRange
	 * @exception PDFInvalidObjectException
	 */
	public PDFRange getDomain() throws PDFInvalidObjectException {
		// The array form never returns null here because of its default. If the default passes
		// PDFRange.isInstance, setDomain stores it, so this getter can add a Domain entry.
		PDFObject obj = getDomainAsPDFArray();
		if (obj instanceof PDFRange) {
			return (PDFRange) obj;
		} else if (obj == null) {
			return null;
		} else if (PDFRange.isInstance(obj)) {
			PDFRange sobject = PDFRange.getInstance(obj);
			setDomain(sobject);
			return sobject;
		} else {
			throw err("Domain must be " + " of type PDFRange");
		}
	}

	/**
	 * Accessor method
	 * Should be private
	 *
	 * @param Function PDFObject
	 */
	public void setFunctionAsPDFObject(PDFObject Function) {
		put(KEY_Function, Function);
	}

	/**
	 * Accessor method
	 * Should be private
	 *
	 * @return PDFObject
	 * @exception PDFInvalidObjectException
	 */
	public PDFObject getFunctionAsPDFObject() throws PDFInvalidObjectException {
		PDFObject obj = get(KEY_Function);
		if (obj == null) {
			return null;
		} else if (!(obj instanceof PDFObject)) {
			throw err("Function must be " + " of type PDFObject");
		}
		return obj;
	}

	/**
	 * Setter for attribute Function
	 *
	 * @param Function PDFFunction
	 */
	public void setFunction(PDFFunction Function) {
		setFunctionAsPDFObject((PDFObject) Function);
	}

	/**
	 * Getter for attribute Function
	 *
	 * @return PDFFunction
	 * @exception PDFInvalidObjectException
	 */
	public PDFFunction getFunction() throws PDFInvalidObjectException {
		// A convertible function object is replaced by its PDFFunction form in this dictionary.
		PDFObject obj = getFunctionAsPDFObject();
		if (obj instanceof PDFFunction) {
			return (PDFFunction) obj;
		} else if (PDFFunctionFactory.isInstance(obj)) {
			PDFFunction sobject = PDFFunctionFactory.getInstance(obj);
			setFunction(sobject);
			return sobject;
		} else {
			throw err("Function must be " + " of type PDFFunction");
		}
	}

	/**
	 * Accessor method
	 * Should be private
	 *
	 * @param Extend PDFArray
	 */
	public void setExtendAsPDFArray(PDFArray Extend) {
		put(KEY_Extend, Extend);
	}

	/**
	 * Accessor method
	 * Should be private
	 *
	 * @return PDFArray
	 * @exception PDFInvalidObjectException
	 */
	public PDFArray getExtendAsPDFArray() throws PDFInvalidObjectException {
		// An absent Extend gives a fresh [false false], which is not stored.
		PDFObject obj = get(KEY_Extend);
		if (obj == null) {
			try {
				obj = PDF.parseObject("[false false]");
			} // end of try
			catch (PDFFormatException fe) {
				throw err("Internal Error: Default can't be parsed " + fe);
			} // end of catch
		}
		if (!(obj instanceof PDFArray)) {
			throw err("Extend must be " + " of type PDFArray");
		}
		return ((PDFArray) obj);
	}

	/**
	 * Setter for attribute Extend
	 *
	 * @param Extend PDFArray
	 */
	public void setExtend(PDFArray Extend) {
		put(KEY_Extend, Extend);
	}

	/**
	 * Getter for attribute Extend
	 *
	 * @return PDFArray
	 * @exception PDFInvalidObjectException
	 */
	public PDFArray getExtend() throws PDFInvalidObjectException {
		// Same default as getExtendAsPDFArray.
		PDFObject obj = get(KEY_Extend);
		if (obj == null) {
			try {
				obj = PDF.parseObject("[false false]");
			} // end of try
			catch (PDFFormatException fe) {
				throw err("Internal Error: Default can't be parsed " + fe);
			} // end of catch
		}
		if (!(obj instanceof PDFArray)) {
			throw err("Extend must be " + " of type PDFArray");
		}
		return ((PDFArray) obj);
	}

	/**
	 * Prueft, ob der PDFObject object ein Objekt der Klasse AxialShading darstellt.
	 * @param object
	 * @return true, falls Repraesentierung durch diese Klasse OK waere.
	 */

	public static boolean isInstance(PDFObject object) {
		// Only keys are checked: ShadingType must equal integer 2, and ColorSpace, Coords and
		// Function must be present. The types of the values are not checked.
		if (!(object instanceof PDFDictionary)) {
			return false;
		}
		PDFDictionary d = (PDFDictionary) object;

		// Check ShadingType
		if (!d.known(KEY_ShadingType)) {
			return false;
		}
		if (!(new PDFInteger(2)).equals(d.get(KEY_ShadingType))) {
			return false;
		}
		// Check for ColorSpace
		if (!d.known(KEY_ColorSpace)) {
			return false;
		}
		// Check Coords
		if (!d.known(KEY_Coords)) {
			return false;
		}
		// Check Function
		if (!d.known(KEY_Function)) {
			return false;
		}

		return true;
	}

	/**
	 * Holt aus dem object object ein AxialShading.
	 * @param object
	 * @return Das AxialShading.
	 */
	public static AxialShading getInstance(Object object) {
		// Does not check; a non-dictionary object fails the cast. An existing AxialShading is
		// returned unchanged.
		if (object instanceof AxialShading) {
			return (AxialShading) object;
		}
		return new AxialShading((PDFDictionary) object);
	}

	public static final PDFName KEY_ShadingType = new PDFName("ShadingType");
	public static final PDFName KEY_ColorSpace = new PDFName("ColorSpace");
	public static final PDFName KEY_Background = new PDFName("Background");
	public static final PDFName KEY_BBox = new PDFName("BBox");
	public static final PDFName KEY_AntiAlias = new PDFName("AntiAlias");
	public static final PDFName KEY_Coords = new PDFName("Coords");
	public static final PDFName KEY_Domain = new PDFName("Domain");
	public static final PDFName KEY_Function = new PDFName("Function");
	public static final PDFName KEY_Extend = new PDFName("Extend");
}
