package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;

/**
 * This class is a typed view over a shading dictionary of type 3. Getters with an AsPDF suffix
 * check only the raw type. The others also convert the value and store the converted form back in
 * the dictionary.
 */
public class RadialShading extends PDFDictionary implements PDFShadingDictionary {

	public final static PDFName KEY_ShadingType = new PDFName("ShadingType"); // PDFInteger
	public final static PDFName KEY_ColorSpace = new PDFName("ColorSpace"); // PDFColorSpace
	public final static PDFName KEY_Background = new PDFName("Background"); // PDFArray
	public final static PDFName KEY_BBox = new PDFName("BBox"); // PDFRectangle
	public final static PDFName KEY_AntiAlias = new PDFName("AntiAlias"); // PDFBoolean
	public final static PDFName KEY_Coords = new PDFName("Coords"); // PDFArray
	public final static PDFName KEY_Domain = new PDFName("Domain"); // PDFArray
	public final static PDFName KEY_Function = new PDFName("Function"); // PDFFunction
	public final static PDFName KEY_Extend = new PDFName("Extend"); // PDFArray

	/**
	 * Constructs a new instance of <code>RadialShading</code> with a given set of entries.
	 * @param base Set of entries.
	 */
	public RadialShading(PDFDictionary base) {

		super(base);
	}

	/**
	 * Constructs a new instance of <code>RadialShading</code> with given required fields.
	 * The ShadingType is set to 3.
	 * @param ColorSpace Required field.
	 * @param Coords Required field.
	 * @param Function Required field.
	 */
	public RadialShading(PDFColorSpace ColorSpace,
			PDFArray Coords,
			PDFFunction Function) {

		// ShadingType is fixed to 3 because isInstance accepts no other value. The three required
		// keys are set here, so a new object passes isInstance if none of the arguments is null.
		setShadingTypeAsPDFInteger(new PDFInteger(3));
		setColorSpace(ColorSpace);
		setCoords(Coords);
		setFunction(Function);
	}

	/**
	 * This Method sets the value of the key "ShadingType" as a PDFInteger in the data object.  
	 * @param ShadingType Value to set for this key.
	 */
	public void setShadingTypeAsPDFInteger(PDFInteger ShadingType) {

		this.put(KEY_ShadingType, ShadingType);
	}

	/**
	 * This Method returns the content of the key "ShadingType" as a PDFInteger in the data object.
	 * @return Content of this Item.
	 * @throws PDFInvalidObjectException 
	 */
	public PDFInteger getShadingTypeAsPDFInteger() throws PDFInvalidObjectException {

		PDFObject obj = get(KEY_ShadingType);
		if (obj == null) { return null; }
		// A stored value of another type is reported through err instead of being converted.
		if (!(obj instanceof PDFInteger)) { throw err("ShadingType must be " + " of type PDFInteger"); }
		return (PDFInteger) obj;
	}

	/**
	 * This Method sets the value of the key "ShadingType" as a ShadingType in the data object.  
	 * @param ShadingType Value to set for this key.
	 */
	public void setShadingType(ShadingType ShadingType) {

		// A ShadingType is stored through the PDFInteger setter, so both setters write the same
		// key.
		setShadingTypeAsPDFInteger(ShadingType);
	}

	/**
	 * This Method returns the content of the key "ShadingType" as a ShadingType in the data object.
	 * @return Content of this Item.
	 * @throws PDFInvalidObjectException 
	 */
	@Override
	public ShadingType getShadingType() throws PDFInvalidObjectException {

		// A value that passes ShadingType.isInstance is converted and written back, so later calls
		// find the typed object and return it at once. Unlike getBBox, an absent entry is not
		// returned as null here; it goes on to ShadingType.isInstance.
		PDFObject obj = getShadingTypeAsPDFInteger();
		if (obj instanceof ShadingType) { return (ShadingType) obj; }
		if (ShadingType.isInstance(obj)) {

			ShadingType sobject = ShadingType.getInstance(obj);
			setShadingType(sobject);
			return sobject;
		}

		throw err("ShadingType must be " + " of type ShadingType");
	}

	/**
	 * This Method sets the value of the key "ColorSpace" as a PDFObject in the data object.  
	 * @param ColorSpace Value to set for this key.
	 */
	public void setColorSpaceAsPDFObject(PDFObject ColorSpace) {

		this.put(KEY_ColorSpace, ColorSpace);
	}

	/**
	 * This Method returns the content of the key "ColorSpace" as a PDFObject in the data object.
	 * @return Content of this Item.
	 * @throws PDFInvalidObjectException 
	 */
	@Override
	public PDFObject getColorSpaceAsPDFObject() throws PDFInvalidObjectException {

		PDFObject obj = get(KEY_ColorSpace);
		if (obj == null) { return null; }
		if (!(obj instanceof PDFObject)) { throw err("ColorSpace must be " + " of type PDFObject"); }
		return obj;
	}

	/**
	 * This Method sets the value of the key "ColorSpace" as a PDFColorSpace in the data object.  
	 * @param ColorSpace Value to set for this key.
	 */
	@Override
	public void setColorSpace(PDFColorSpace ColorSpace) {

		// The cast passes an interface-typed value to the PDFObject setter. A non-null value that
		// is not a PDFObject throws ClassCastException, while null passes through.
		setColorSpaceAsPDFObject((PDFObject) ColorSpace);
	}

	/**
	 * This Method returns the content of the key "ColorSpace" as a PDFColorSpace in the data object.
	 * @return Content of this Item.
	 * @throws PDFInvalidObjectException 
	 */
	@Override
	public PDFColorSpace getColorSpace() throws PDFInvalidObjectException {

		// A stored value that PDFColorSpaceFactory accepts is converted and stored again under
		// ColorSpace. Later reads then return the same PDFColorSpace instance without going
		// through the factory again.
		PDFObject obj = getColorSpaceAsPDFObject();
		if (obj instanceof PDFColorSpace) { return (PDFColorSpace) obj; }
		if (PDFColorSpaceFactory.isInstance(obj)) {

			PDFColorSpace sobject = PDFColorSpaceFactory.getInstance(obj);
			setColorSpace(sobject);
			return sobject;
		}

		throw err("ColorSpace must be " + " of type PDFColorSpace");
	}

	/**
	 * This Method sets the value of the key "Background" as a PDFArray in the data object.  
	 * @param Background Value to set for this key.
	 */
	public void setBackgroundAsPDFArray(PDFArray Background) {

		this.put(KEY_Background, Background);
	}

	/**
	 * This Method returns the content of the key "Background" as a PDFArray in the data object.
	 * @return Content of this Item.
	 * @throws PDFInvalidObjectException 
	 */
	public PDFArray getBackgroundAsPDFArray() throws PDFInvalidObjectException {

		PDFObject obj = get(KEY_Background);
		if (obj == null) { return null; }
		if (!(obj instanceof PDFArray)) { throw err("Background must be " + " of type PDFArray"); }
		return (PDFArray) obj;
	}

	/**
	 * This Method sets the value of the key "Background" as a PDFArray in the data object.  
	 * @param Background Value to set for this key.
	 */
	@Override
	public void setBackground(PDFArray Background) {

		// This setter and setBackgroundAsPDFArray write the same key, and both getters read it
		// back the same way.
		this.put(KEY_Background, Background);
	}

	/**
	 * This Method returns the content of the key "Background" as a PDFArray in the data object.
	 * @return Content of this Item.
	 * @throws PDFInvalidObjectException 
	 */
	@Override
	public PDFArray getBackground() throws PDFInvalidObjectException {

		// Background has no default, so an absent entry returns null. A value that is not a
		// PDFArray raises the type error.
		PDFObject obj = get(KEY_Background);
		if (obj == null) { return null; }
		if (!(obj instanceof PDFArray)) { throw err("Background must be " + " of type PDFArray"); }
		return (PDFArray) obj;
	}

	/**
	 * This Method sets the value of the key "BBox" as a PDFArray in the data object.  
	 * @param BBox Value to set for this key.
	 */
	public void setBBoxAsPDFArray(PDFArray BBox) {

		this.put(KEY_BBox, BBox);
	}

	/**
	 * This Method returns the content of the key "BBox" as a PDFArray in the data object.
	 * @return Content of this Item.
	 * @throws PDFInvalidObjectException 
	 */
	public PDFArray getBBoxAsPDFArray() throws PDFInvalidObjectException {

		PDFObject obj = get(KEY_BBox);
		if (obj == null) { return null; }
		if (!(obj instanceof PDFArray)) { throw err("BBox must be " + " of type PDFArray"); }
		return (PDFArray) obj;
	}

	/**
	 * This Method sets the value of the key "BBox" as a PDFRectangle in the data object.  
	 * @param BBox Value to set for this key.
	 */
	@Override
	public void setBBox(PDFRectangle BBox) {

		// A PDFRectangle is stored through the PDFArray setter. The typed and untyped forms share
		// the BBox key.
		setBBoxAsPDFArray(BBox);
	}

	/**
	 * This Method returns the content of the key "BBox" as a PDFRectangle in the data object.
	 * @return Content of this Item.
	 * @throws PDFInvalidObjectException 
	 */
	@Override
	public PDFRectangle getBBox() throws PDFInvalidObjectException {

		// BBox is optional, so an absent entry returns null. A stored array that passes
		// PDFRectangle.isInstance is replaced by its PDFRectangle form.
		PDFObject obj = getBBoxAsPDFArray();
		if (obj instanceof PDFRectangle) { return (PDFRectangle) obj; }
		if (obj == null) { return null; }
		if (PDFRectangle.isInstance(obj)) {

			PDFRectangle sobject = PDFRectangle.getInstance(obj);
			setBBox(sobject);
			return sobject;
		}

		throw err("BBox must be " + " of type PDFRectangle");
	}

	/**
	 * This Method sets the value of the key "AntiAlias" as a PDFBoolean in the data object.  
	 * @param AntiAlias Value to set for this key.
	 */
	public void setAntiAliasAsPDFBoolean(PDFBoolean AntiAlias) {

		this.put(KEY_AntiAlias, AntiAlias);
	}

	/**
	 * This Method returns the content of the key "AntiAlias" as a PDFBoolean in the data object. In Case of an undefined AntiAlias this method delivers the Default-Value.
	 * @return Content of this Item.
	 * @throws PDFInvalidObjectException 
	 */
	public PDFBoolean getAntiAliasAsPDFBoolean() throws PDFInvalidObjectException {

		// When AntiAlias is absent, a fresh false is parsed on every call and is never stored.
		// Changes to the returned default therefore do not reach the dictionary.
		PDFObject obj = get(KEY_AntiAlias);
		if (obj == null) {

			try {
				obj = PDF.parseObject("false");
			} catch (PDFFormatException fe) {
				// A failure here means the fixed default text did not parse. It is reported
				// through err like a type error.
				throw err("Internal Error: Default can't be parsed " + fe);
			}
		}
		if (!(obj instanceof PDFBoolean)) { throw err("AntiAlias must be " + " of type PDFBoolean"); }
		return (PDFBoolean) obj;
	}

	/**
	 * This Method sets the value of the key "AntiAlias" as a PDFBoolean in the data object.  
	 * @param AntiAlias Value to set for this key.
	 */
	@Override
	public void setAntiAlias(PDFBoolean AntiAlias) {

		this.put(KEY_AntiAlias, AntiAlias);
	}

	/**
	 * This Method returns the content of the key "AntiAlias" as a PDFBoolean in the data object. In Case of an undefined AntiAlias this method delivers the Default-Value.
	 * @return Content of this Item.
	 * @throws PDFInvalidObjectException 
	 */
	@Override
	public PDFBoolean getAntiAlias() throws PDFInvalidObjectException {

		// This method behaves the same as getAntiAliasAsPDFBoolean: a missing entry gives a new,
		// unstored false.
		PDFObject obj = get(KEY_AntiAlias);
		if (obj == null) {

			try {
				obj = PDF.parseObject("false");
			} catch (PDFFormatException fe) {
				throw err("Internal Error: Default can't be parsed " + fe);
			}
		}
		if (!(obj instanceof PDFBoolean)) { throw err("AntiAlias must be " + " of type PDFBoolean"); }
		return (PDFBoolean) obj;
	}

	/**
	 * This Method sets the value of the key "Coords" as a PDFArray in the data object.  
	 * @param Coords Value to set for this key.
	 */
	public void setCoordsAsPDFArray(PDFArray Coords) {

		this.put(KEY_Coords, Coords);
	}

	/**
	 * This Method returns the content of the key "Coords" as a PDFArray in the data object. In Case of an undefined Coords this method delivers the Default-Value.
	 * @return Content of this Item.
	 * @throws PDFInvalidObjectException 
	 */
	public PDFArray getCoordsAsPDFArray() throws PDFInvalidObjectException {

		// When Coords is absent, a new [0.0 1.0] array is returned and the dictionary stays
		// unchanged.
		PDFObject obj = get(KEY_Coords);
		if (obj == null) {

			try {
				obj = PDF.parseObject("[0.0 1.0]");
			} catch (PDFFormatException fe) {
				throw err("Internal Error: Default can't be parsed " + fe);
			}
		}
		if (!(obj instanceof PDFArray)) { throw err("Coords must be " + " of type PDFArray"); }
		return (PDFArray) obj;
	}

	/**
	 * This Method sets the value of the key "Coords" as a PDFArray in the data object.  
	 * @param Coords Value to set for this key.
	 */
	public void setCoords(PDFArray Coords) {

		setCoordsAsPDFArray(Coords);
	}

	/**
	 * This Method returns the content of the key "Coords" as a PDFArray in the data object. In Case of an undefined Coords this method delivers the Default-Value.
	 * @return Content of this Item.
	 * @throws PDFInvalidObjectException 
	 */
	public PDFArray getCoords() throws PDFInvalidObjectException {

		// This reader uses the same default as getCoordsAsPDFArray. Unlike getDomain, it does not
		// store the default.
		PDFObject obj = get(KEY_Coords);
		if (obj == null) {

			try {
				obj = PDF.parseObject("[0.0 1.0]");
			} catch (PDFFormatException fe) {
				throw err("Internal Error: Default can't be parsed " + fe);
			}
		}
		if (!(obj instanceof PDFArray)) { throw err("Coords must be " + " of type PDFArray"); }
		return (PDFArray) obj;
	}

	/**
	 * This Method sets the value of the key "Domain" as a PDFArray in the data object.  
	 * @param Domain Value to set for this key.
	 */
	public void setDomainAsPDFArray(PDFArray Domain) {

		this.put(KEY_Domain, Domain);
	}

	/**
	 * This Method returns the content of the key "Domain" as a PDFArray in the data object. In Case of an undefined Domain this method delivers the Default-Value.
	 * @return Content of this Item.
	 * @throws PDFInvalidObjectException 
	 */
	public PDFArray getDomainAsPDFArray() throws PDFInvalidObjectException {

		PDFObject obj = get(KEY_Domain);
		if (obj == null) {

			try {
				obj = PDF.parseObject("[0.0 1.0]");
			} catch (PDFFormatException fe) {
				throw err("Internal Error: Default can't be parsed " + fe);
			}
		}
		if (!(obj instanceof PDFArray)) { throw err("Domain must be " + " of type PDFArray"); }
		return (PDFArray) obj;
	}

	/**
	 * This Method sets the value of the key "Domain" as a PDFRange in the data object.  
	 * @param Domain Value to set for this key.
	 */
	public void setDomain(PDFRange Domain) {

		// A PDFRange is stored through the PDFArray setter, so getDomainAsPDFArray sees the same
		// object.
		setDomainAsPDFArray(Domain);
	}

	/**
	 * This Method returns the content of the key "Domain" as a PDFRange in the data object. In Case of an undefined Domain this method delivers the Default-Value.
	 * @return Content of this Item.
	 * @throws PDFInvalidObjectException 
	 */
	public PDFRange getDomain() throws PDFInvalidObjectException {

		// The Domain reader never yields null, because a missing entry becomes the parsed default
		// [0.0 1.0]. If that default passes PDFRange.isInstance, setDomain stores it, so reading
		// an absent Domain adds it to the dictionary.
		PDFObject obj = getDomainAsPDFArray();
		if (obj instanceof PDFRange) { return (PDFRange) obj; }
		if (obj == null) { return null; }
		if (PDFRange.isInstance(obj)) {

			PDFRange sobject = PDFRange.getInstance(obj);
			setDomain(sobject);
			return sobject;
		}

		throw err("Domain must be " + " of type PDFRange");
	}

	/**
	 * This Method sets the value of the key "Function" as a PDFObject in the data object.  
	 * @param Function Value to set for this key.
	 */
	public void setFunctionAsPDFObject(PDFObject Function) {

		this.put(KEY_Function, Function);
	}

	/**
	 * This Method returns the content of the key "Function" as a PDFObject in the data object.
	 * @return Content of this Item.
	 * @throws PDFInvalidObjectException 
	 */
	public PDFObject getFunctionAsPDFObject() throws PDFInvalidObjectException {

		PDFObject obj = get(KEY_Function);
		if (obj == null) { return null; }
		if (!(obj instanceof PDFObject)) { throw err("Function must be " + " of type PDFObject"); }
		return obj;
	}

	/**
	 * This Method sets the value of the key "Function" as a PDFFunction in the data object.  
	 * @param Function Value to set for this key.
	 */
	@Override
	public void setFunction(PDFFunction Function) {

		// The cast works the same as in setColorSpace. A non-PDFObject function fails here with
		// ClassCastException before anything is stored.
		setFunctionAsPDFObject((PDFObject) Function);
	}

	/**
	 * This Method returns the content of the key "Function" as a PDFFunction in the data object.
	 * @return Content of this Item.
	 * @throws PDFInvalidObjectException 
	 */
	@Override
	public PDFFunction getFunction() throws PDFInvalidObjectException {

		// A value that PDFFunctionFactory accepts is converted and written back under Function. A
		// value the factory rejects ends in the type error below.
		PDFObject obj = getFunctionAsPDFObject();
		if (obj instanceof PDFFunction) { return (PDFFunction) obj; }
		if (PDFFunctionFactory.isInstance(obj)) {

			PDFFunction sobject = PDFFunctionFactory.getInstance(obj);
			setFunction(sobject);
			return sobject;
		}

		throw err("Function must be " + " of type PDFFunction");
	}

	/**
	 * This Method sets the value of the key "Extend" as a PDFArray in the data object.  
	 * @param Extend Value to set for this key.
	 */
	public void setExtendAsPDFArray(PDFArray Extend) {

		this.put(KEY_Extend, Extend);
	}

	/**
	 * This Method returns the content of the key "Extend" as a PDFArray in the data object. In Case of an undefined Extend this method delivers the Default-Value.
	 * @return Content of this Item.
	 * @throws PDFInvalidObjectException 
	 */
	public PDFArray getExtendAsPDFArray() throws PDFInvalidObjectException {

		// When Extend is absent, a new [false false] array is returned and is not written back.
		PDFObject obj = get(KEY_Extend);
		if (obj == null) {

			try {
				obj = PDF.parseObject("[false false]");
			} catch (PDFFormatException fe) {
				throw err("Internal Error: Default can't be parsed " + fe);
			}
		}
		if (!(obj instanceof PDFArray)) { throw err("Extend must be " + " of type PDFArray"); }
		return (PDFArray) obj;
	}

	/**
	 * This Method sets the value of the key "Extend" as a PDFArray in the data object.  
	 * @param Extend Value to set for this key.
	 */
	public void setExtend(PDFArray Extend) {

		setExtendAsPDFArray(Extend);
	}

	/**
	 * This Method returns the content of the key "Extend" as a PDFArray in the data object. In Case of an undefined Extend this method delivers the Default-Value.
	 * @return Content of this Item.
	 * @throws PDFInvalidObjectException 
	 */
	public PDFArray getExtend() throws PDFInvalidObjectException {

		// This reader uses the same unstored default as getExtendAsPDFArray.
		PDFObject obj = get(KEY_Extend);
		if (obj == null) {

			try {
				obj = PDF.parseObject("[false false]");
			} catch (PDFFormatException fe) {
				throw err("Internal Error: Default can't be parsed " + fe);
			}
		}
		if (!(obj instanceof PDFArray)) { throw err("Extend must be " + " of type PDFArray"); }
		return (PDFArray) obj;
	}
	/**
	 * Tests an object for being a RadialShading.
	 * @param object Object to test.
	 * @return <b>true</b> if the tested object is a valid RadialShading. <br>
	 *         <b>false</b> if not.
	 */
	public static boolean isInstance(PDFObject object) {

		// A dictionary counts as a RadialShading only if ShadingType equals 3 and ColorSpace,
		// Coords and Function are all present. The optional keys Background, BBox, AntiAlias,
		// Domain and Extend are not checked.
		if (!(object instanceof PDFDictionary)) return false;

		PDFDictionary d = (PDFDictionary) object;

		if (!d.known(KEY_ShadingType)) return false;
		// The comparison uses PDFInteger.equals against a new 3, so a ShadingType of any other
		// value or type fails.
		if (!new PDFInteger(3).equals(d.get(KEY_ShadingType))) return false; //constant value item	
		if (!d.known(KEY_ColorSpace)) return false;
		if (!d.known(KEY_Coords)) return false;
		if (!d.known(KEY_Function)) return false;
		return true;
	}

	/**
	 * Gets the instance of the RadialShading.
	 * @param object Object to get.
	 * @return RadialShading corresponding to <code>object</code>.
	 */
	public static RadialShading getInstance(Object object) {

		// An existing RadialShading is returned as it is. Any other argument is cast and wrapped
		// without the isInstance check, and an object that is not a PDFDictionary throws
		// ClassCastException.
		if (object instanceof RadialShading) return (RadialShading) object;
		return new RadialShading((PDFDictionary) object);
	}
}
