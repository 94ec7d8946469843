/*
 * Gives typed access to the entries of a PDF dictionary that holds extended graphics state
 * parameters. Each parameter has a shared PDFName key constant and two pairs of accessors. The
 * setters put a value under its key. The getters read the entry back, return null when it is
 * absent, and throw the exception built by err when the stored object has the wrong class. The two
 * pairs for a key act the same, with two exceptions: for BG and UCR the plain getter turns a raw
 * stored object into a PDFFunction through PDFFunctionFactory and writes the result back.
 * isInstance and getInstance let callers wrap an existing dictionary.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

/**
* ClassName: PDFExtGState
* Subtype: PDFDictionary
*
* An ExtGState dictionary contains extended graphics state parameters. These parameters can be set by the gs operator.<br/>
*/
public class PDFExtGState extends PDFDictionary {
	
	
	/**
	 * Each key is a PDFName built once and used by every accessor for that parameter, so all reads
	 * and writes for a parameter go through the same key object.
	 */
	public static final PDFName KEY_Type	=  new PDFName("Type");	
	public static final PDFName KEY_LW	=  new PDFName("LW");	
	public static final PDFName KEY_LC	=  new PDFName("LC");	
	public static final PDFName KEY_LJ	=  new PDFName("LJ");	
	public static final PDFName KEY_ML	=  new PDFName("ML");	
	public static final PDFName KEY_D	=  new PDFName("D");	
	public static final PDFName KEY_RI	=  new PDFName("RI");	
	/**
	 * OP and op are built from strings that differ only in case, and PDF names are case-sensitive,
	 * so they address two separate entries; the same holds for CA and ca.
	 */
	public static final PDFName KEY_OP	=  new PDFName("OP");	
	public static final PDFName KEY_op	=  new PDFName("op");	
	public static final PDFName KEY_OPM	=  new PDFName("OPM");	
	public static final PDFName KEY_Font	=  new PDFName("Font");	
	public static final PDFName KEY_BG	=  new PDFName("BG");	
	public static final PDFName KEY_BG2	=  new PDFName("BG2");	
	public static final PDFName KEY_UCR	=  new PDFName("UCR");	
	public static final PDFName KEY_UCR2	=  new PDFName("UCR2");	
	public static final PDFName KEY_TR	=  new PDFName("TR");	
	public static final PDFName KEY_TR2	=  new PDFName("TR2");	
	public static final PDFName KEY_HT	=  new PDFName("HT");	
	public static final PDFName KEY_FL	=  new PDFName("FL");	
	public static final PDFName KEY_SM	=  new PDFName("SM");	
	public static final PDFName KEY_SA	=  new PDFName("SA");	
	public static final PDFName KEY_BM	=  new PDFName("BM");	
	public static final PDFName KEY_SMask	=  new PDFName("SMask");	
	public static final PDFName KEY_CA	=  new PDFName("CA");	
	public static final PDFName KEY_ca	=  new PDFName("ca");	
	public static final PDFName KEY_AIS	=  new PDFName("AIS");	
	public static final PDFName KEY_TK	=  new PDFName("TK");	

	/**
	 * Wraps an existing dictionary so the typed accessors below can read and write its entries;
	 * getInstance takes this path for any dictionary that is not already a PDFExtGState.
	 */
	public PDFExtGState(PDFDictionary base) {
		super(base);
	}
	
	/**
	 * Adds no entries of its own; parameters appear only once a setter below is called.
	 */
	public PDFExtGState() {
	}
		
	
	// GETTER KEY_Type - Type
	

 	public void setTypeAsPDFName(PDFName Type) {		
		// Writes under the same key as setType, so either setter's value is seen by both getters;
		// every XAsY / X pair in this class shares its key the same way.
		this.put(KEY_Type, Type);			
	}
		
	/**
	 * Returns null when Type is absent and throws when the entry is anything other than a PDFName,
	 * so callers must handle both the null result and PDFInvalidObjectException.
	 */
	public PDFName getTypeAsPDFName() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_Type);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFName)) {
      			throw err("Type must be  of type PDFName");
   		}
   		return ((PDFName)obj);
	}
	

 	public void setType(PDFName Type) {
		this.put(KEY_Type, Type);
	}
		
	/**
	 * Same lookup and checks as getTypeAsPDFName; the two can be used interchangeably.
	 */
	public PDFName getType() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_Type);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFName)) {
      			throw err("Type must be  of type PDFName");
   		}
   		return ((PDFName)obj);
	}
	
	
	// GETTER KEY_LW - LW
	

 	public void setLWAsPDFNumber(PDFNumber LW) {		
		this.put(KEY_LW, LW);			
	}
		
	/**
	 * Any object that is a PDFNumber passes and is returned as stored; the value itself is not
	 * range-checked, so zero or a negative number comes back unchanged.
	 */
	public PDFNumber getLWAsPDFNumber() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_LW);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFNumber)) {
      			throw err("LW must be  of type PDFNumber");
   		}
   		return ((PDFNumber)obj);
	}
	

 	public void setLW(PDFNumber LW) {
		this.put(KEY_LW, LW);
	}
		
	/**
	 * Identical to getLWAsPDFNumber.
	 */
	public PDFNumber getLW() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_LW);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFNumber)) {
      			throw err("LW must be  of type PDFNumber");
   		}
   		return ((PDFNumber)obj);
	}
	
	
	// GETTER KEY_LC - LC
	

 	public void setLCAsPDFInteger(PDFInteger LC) {		
		this.put(KEY_LC, LC);			
	}
		
	/**
	 * Only a PDFInteger passes the check; an entry of any other class makes this throw, even if it
	 * holds a whole value. The integer itself is not bounds-checked.
	 */
	public PDFInteger getLCAsPDFInteger() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_LC);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFInteger)) {
      			throw err("LC must be  of type PDFInteger");
   		}
   		return ((PDFInteger)obj);
	}
	

 	public void setLC(PDFInteger LC) {
		this.put(KEY_LC, LC);
	}
		
	/**
	 * Identical to getLCAsPDFInteger.
	 */
	public PDFInteger getLC() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_LC);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFInteger)) {
      			throw err("LC must be  of type PDFInteger");
   		}
   		return ((PDFInteger)obj);
	}
	
	
	// GETTER KEY_LJ - LJ
	

 	public void setLJAsPDFInteger(PDFInteger LJ) {		
		this.put(KEY_LJ, LJ);			
	}
		
	/**
	 * Same rule as LC: only a PDFInteger is accepted, and its value is returned without any bounds
	 * check.
	 */
	public PDFInteger getLJAsPDFInteger() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_LJ);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFInteger)) {
      			throw err("LJ must be  of type PDFInteger");
   		}
   		return ((PDFInteger)obj);
	}
	

 	public void setLJ(PDFInteger LJ) {
		this.put(KEY_LJ, LJ);
	}
		
	public PDFInteger getLJ() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_LJ);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFInteger)) {
      			throw err("LJ must be  of type PDFInteger");
   		}
   		return ((PDFInteger)obj);
	}
	
	
	// GETTER KEY_ML - ML
	

 	public void setMLAsPDFNumber(PDFNumber ML) {		
		this.put(KEY_ML, ML);			
	}
		
	/**
	 * Accepts any PDFNumber; no range check is made on the value.
	 */
	public PDFNumber getMLAsPDFNumber() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_ML);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFNumber)) {
      			throw err("ML must be  of type PDFNumber");
   		}
   		return ((PDFNumber)obj);
	}
	

 	public void setML(PDFNumber ML) {
		this.put(KEY_ML, ML);
	}
		
	public PDFNumber getML() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_ML);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFNumber)) {
      			throw err("ML must be  of type PDFNumber");
   		}
   		return ((PDFNumber)obj);
	}
	
	
	// GETTER KEY_D - D
	

 	public void setDAsPDFArray(PDFArray D) {		
		this.put(KEY_D, D);			
	}
		
	/**
	 * Checks only that the entry is a PDFArray; the array's length and element types are not
	 * inspected, so callers must validate its contents themselves.
	 */
	public PDFArray getDAsPDFArray() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_D);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFArray)) {
      			throw err("D must be  of type PDFArray");
   		}
   		return ((PDFArray)obj);
	}
	

 	public void setD(PDFArray D) {
		this.put(KEY_D, D);
	}
		
	public PDFArray getD() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_D);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFArray)) {
      			throw err("D must be  of type PDFArray");
   		}
   		return ((PDFArray)obj);
	}
	
	
	// GETTER KEY_RI - RI
	

 	public void setRIAsPDFName(PDFName RI) {		
		this.put(KEY_RI, RI);			
	}
		
	/**
	 * Any PDFName passes; which names are meaningful is not checked here.
	 */
	public PDFName getRIAsPDFName() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_RI);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFName)) {
      			throw err("RI must be  of type PDFName");
   		}
   		return ((PDFName)obj);
	}
	

 	public void setRI(PDFName RI) {
		this.put(KEY_RI, RI);
	}
		
	public PDFName getRI() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_RI);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFName)) {
      			throw err("RI must be  of type PDFName");
   		}
   		return ((PDFName)obj);
	}
	
	
	// GETTER KEY_OP - OP
	

 	public void setOPAsPDFBoolean(PDFBoolean OP) {		
		this.put(KEY_OP, OP);			
	}
		
	/**
	 * Returns the stored PDFBoolean or null when the key is missing; a missing entry is not turned
	 * into a default false, so callers must apply any default themselves.
	 */
	public PDFBoolean getOPAsPDFBoolean() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_OP);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFBoolean)) {
      			throw err("OP must be  of type PDFBoolean");
   		}
   		return ((PDFBoolean)obj);
	}
	

 	public void setOP(PDFBoolean OP) {
		this.put(KEY_OP, OP);
	}
		
	public PDFBoolean getOP() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_OP);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFBoolean)) {
      			throw err("OP must be  of type PDFBoolean");
   		}
   		return ((PDFBoolean)obj);
	}
	
	
	// GETTER KEY_op - op
	

 	public void setopAsPDFBoolean(PDFBoolean op) {		
		this.put(KEY_op, op);			
	}
		
	/**
	 * Reads only the lower-case op key; a value written through setOP is stored under OP and is
	 * not seen here.
	 */
	public PDFBoolean getopAsPDFBoolean() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_op);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFBoolean)) {
      			throw err("op must be  of type PDFBoolean");
   		}
   		return ((PDFBoolean)obj);
	}
	

 	public void setop(PDFBoolean op) {
		this.put(KEY_op, op);
	}
		
	public PDFBoolean getop() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_op);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFBoolean)) {
      			throw err("op must be  of type PDFBoolean");
   		}
   		return ((PDFBoolean)obj);
	}
	
	
	// GETTER KEY_OPM - OPM
	

 	public void setOPMAsPDFInteger(PDFInteger OPM) {		
		this.put(KEY_OPM, OPM);			
	}
		
	/**
	 * Only a PDFInteger passes; the value is not bounds-checked.
	 */
	public PDFInteger getOPMAsPDFInteger() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_OPM);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFInteger)) {
      			throw err("OPM must be  of type PDFInteger");
   		}
   		return ((PDFInteger)obj);
	}
	

 	public void setOPM(PDFInteger OPM) {
		this.put(KEY_OPM, OPM);
	}
		
	public PDFInteger getOPM() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_OPM);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFInteger)) {
      			throw err("OPM must be  of type PDFInteger");
   		}
   		return ((PDFInteger)obj);
	}
	
	
	// GETTER KEY_Font - Font
	

 	public void setFontAsPDFArray(PDFArray Font) {		
		this.put(KEY_Font, Font);			
	}
		
	/**
	 * Checks only that the entry is a PDFArray; its elements are returned without inspection.
	 */
	public PDFArray getFontAsPDFArray() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_Font);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFArray)) {
      			throw err("Font must be  of type PDFArray");
   		}
   		return ((PDFArray)obj);
	}
	

 	public void setFont(PDFArray Font) {
		this.put(KEY_Font, Font);
	}
		
	public PDFArray getFont() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_Font);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFArray)) {
      			throw err("Font must be  of type PDFArray");
   		}
   		return ((PDFArray)obj);
	}
	
	
	// GETTER KEY_BG - BG
	

 	public void setBGAsPDFObject(PDFObject BG) {		
		// Stores any PDFObject without a type check, so a value that getBG cannot turn into a
		// function can be written here and only fails later, when getBG is called.
		this.put(KEY_BG, BG);			
	}
		
	public PDFObject getBGAsPDFObject() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_BG);
    		if (obj==null) {
      			return null;
   		}
   		// obj is already declared as a PDFObject, so this test passes for every non-null value and
   		// the raw entry is returned unconverted.
   		if (!(obj instanceof PDFObject)) {
      			throw err("BG must be  of type PDFObject");
   		}
   		return obj;
	}
	

 	/**
 	 * Routes through setBGAsPDFObject so the BG key has a single write path; the cast only widens
 	 * the PDFFunction to PDFObject.
 	 */
 	public void setBG(PDFFunction BG) {
		this.setBGAsPDFObject((PDFObject)(BG));
	}
		
	/**
	 * Unlike getBGAsPDFObject, this getter may change the dictionary: a raw entry the factory
	 * accepts is replaced by its converted PDFFunction.
	 */
	public PDFFunction getBG() throws PDFInvalidObjectException {
   		PDFObject obj = this.getBGAsPDFObject();
		// A value converted by an earlier call returns here without touching the factory;
		// instanceof is false for null, so the null check can safely come after it.
		if (obj instanceof PDFFunction) return (PDFFunction)obj;
    		if (obj==null) {
      			return null;
   		}
   		// Example: on the first call, the entry holds a raw object the factory accepts, so it is
   		// converted and stored back through setBG. On the second call, the test above matches and
   		// the stored PDFFunction is returned directly.
   		if (de.ralvimex.std.pdf.objects.PDFFunctionFactory.isInstance(obj)) {
			PDFFunction function = de.ralvimex.std.pdf.objects.PDFFunctionFactory.getInstance(obj);
			this.setBG(function);
			return function;
   		}
   		// Reached only for a non-null entry that is neither a PDFFunction nor accepted by the
   		// factory.
   		throw err("BG must be  of type PDFFunction");
	}
	
	
	// GETTER KEY_BG2 - BG2
	

 	public void setBG2AsPDFObject(PDFObject BG2) {		
		// Unlike BG, BG2 is handled as a plain PDFObject in both accessor pairs and is never
		// converted to a PDFFunction.
		this.put(KEY_BG2, BG2);			
	}
		
	public PDFObject getBG2AsPDFObject() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_BG2);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFObject)) {
      			throw err("BG2 must be  of type PDFObject");
   		}
   		// Any non-null entry passes the check above, so the raw object is returned as stored.
   		return obj;
	}
	

 	public void setBG2(PDFObject BG2) {
		this.put(KEY_BG2, BG2);
	}
		
	/**
	 * Identical to getBG2AsPDFObject; no function conversion takes place.
	 */
	public PDFObject getBG2() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_BG2);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFObject)) {
      			throw err("BG2 must be  of type PDFObject");
   		}
   		return obj;
	}
	
	
	// GETTER KEY_UCR - UCR
	

 	public void setUCRAsPDFObject(PDFObject UCR) {		
		// Stores any PDFObject without checking it; getUCR decides later whether the entry can
		// become a function.
		this.put(KEY_UCR, UCR);			
	}
		
	public PDFObject getUCRAsPDFObject() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_UCR);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFObject)) {
      			throw err("UCR must be  of type PDFObject");
   		}
   		return obj;
	}
	

 	/**
 	 * Delegates to setUCRAsPDFObject, so the UCR key is written in only one place.
 	 */
 	public void setUCR(PDFFunction UCR) {
		this.setUCRAsPDFObject((PDFObject)(UCR));
	}
		
	/**
	 * Uses the same steps as getBG: an entry that is already a function is returned at once, null
	 * returns null, a factory-accepted raw entry is converted and written back under UCR, and
	 * anything else throws.
	 */
	public PDFFunction getUCR() throws PDFInvalidObjectException {
   		PDFObject obj = this.getUCRAsPDFObject();
		if (obj instanceof PDFFunction) return (PDFFunction)obj;
    		if (obj==null) {
      			return null;
   		}
   		if (de.ralvimex.std.pdf.objects.PDFFunctionFactory.isInstance(obj)) {
			// The write-back through setUCR replaces the raw entry, so later calls to
			// getUCRAsPDFObject also return the converted PDFFunction.
			PDFFunction function = de.ralvimex.std.pdf.objects.PDFFunctionFactory.getInstance(obj);
			this.setUCR(function);
			return function;
   		}
   		throw err("UCR must be  of type PDFFunction");
	}
	
	
	// GETTER KEY_UCR2 - UCR2
	

 	public void setUCR2AsPDFObject(PDFObject UCR2) {		
		this.put(KEY_UCR2, UCR2);			
	}
		
	public PDFObject getUCR2AsPDFObject() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_UCR2);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFObject)) {
      			throw err("UCR2 must be  of type PDFObject");
   		}
   		return obj;
	}
	

 	/**
 	 * UCR2 takes a plain PDFObject and, unlike UCR, is never converted when read.
 	 */
 	public void setUCR2(PDFObject UCR2) {
		this.put(KEY_UCR2, UCR2);
	}
		
	public PDFObject getUCR2() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_UCR2);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFObject)) {
      			throw err("UCR2 must be  of type PDFObject");
   		}
   		return obj;
	}
	
	
	// GETTER KEY_TR - TR
	

 	public void setTRAsPDFObject(PDFObject TR) {		
		// TR is stored and read as a raw PDFObject; unlike BG and UCR, no function conversion is
		// applied.
		this.put(KEY_TR, TR);			
	}
		
	public PDFObject getTRAsPDFObject() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_TR);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFObject)) {
      			throw err("TR must be  of type PDFObject");
   		}
   		return obj;
	}
	

 	public void setTR(PDFObject TR) {
		this.put(KEY_TR, TR);
	}
		
	/**
	 * Returns any non-null entry unchanged, since every stored value is a PDFObject.
	 */
	public PDFObject getTR() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_TR);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFObject)) {
      			throw err("TR must be  of type PDFObject");
   		}
   		return obj;
	}
	
	
	// GETTER KEY_TR2 - TR2
	

 	public void setTR2AsPDFObject(PDFObject TR2) {		
		// TR2 follows the same raw-object handling as TR.
		this.put(KEY_TR2, TR2);			
	}
		
	public PDFObject getTR2AsPDFObject() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_TR2);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFObject)) {
      			throw err("TR2 must be  of type PDFObject");
   		}
   		return obj;
	}
	

 	public void setTR2(PDFObject TR2) {
		this.put(KEY_TR2, TR2);
	}
		
	public PDFObject getTR2() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_TR2);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFObject)) {
      			throw err("TR2 must be  of type PDFObject");
   		}
   		return obj;
	}
	
	
	// GETTER KEY_HT - HT
	

 	public void setHTAsPDFObject(PDFObject HT) {		
		// HT is kept as a raw PDFObject; whatever kind of object is stored is returned unchanged.
		this.put(KEY_HT, HT);			
	}
		
	public PDFObject getHTAsPDFObject() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_HT);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFObject)) {
      			throw err("HT must be  of type PDFObject");
   		}
   		return obj;
	}
	

 	public void setHT(PDFObject HT) {
		this.put(KEY_HT, HT);
	}
		
	public PDFObject getHT() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_HT);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFObject)) {
      			throw err("HT must be  of type PDFObject");
   		}
   		return obj;
	}
	
	
	// GETTER KEY_FL - FL
	

 	public void setFLAsPDFNumber(PDFNumber FL) {		
		this.put(KEY_FL, FL);			
	}
		
	/**
	 * Accepts any PDFNumber and returns it without a range check.
	 */
	public PDFNumber getFLAsPDFNumber() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_FL);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFNumber)) {
      			throw err("FL must be  of type PDFNumber");
   		}
   		return ((PDFNumber)obj);
	}
	

 	public void setFL(PDFNumber FL) {
		this.put(KEY_FL, FL);
	}
		
	public PDFNumber getFL() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_FL);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFNumber)) {
      			throw err("FL must be  of type PDFNumber");
   		}
   		return ((PDFNumber)obj);
	}
	
	
	// GETTER KEY_SM - SM
	

 	public void setSMAsPDFNumber(PDFNumber SM) {		
		this.put(KEY_SM, SM);			
	}
		
	/**
	 * Accepts any PDFNumber and returns it without a range check.
	 */
	public PDFNumber getSMAsPDFNumber() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_SM);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFNumber)) {
      			throw err("SM must be  of type PDFNumber");
   		}
   		return ((PDFNumber)obj);
	}
	

 	public void setSM(PDFNumber SM) {
		this.put(KEY_SM, SM);
	}
		
	public PDFNumber getSM() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_SM);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFNumber)) {
      			throw err("SM must be  of type PDFNumber");
   		}
   		return ((PDFNumber)obj);
	}
	
	
	// GETTER KEY_SA - SA
	

 	public void setSAAsPDFBoolean(PDFBoolean SA) {		
		this.put(KEY_SA, SA);			
	}
		
	/**
	 * Returns the stored PDFBoolean or null when missing; no default value is supplied.
	 */
	public PDFBoolean getSAAsPDFBoolean() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_SA);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFBoolean)) {
      			throw err("SA must be  of type PDFBoolean");
   		}
   		return ((PDFBoolean)obj);
	}
	

 	public void setSA(PDFBoolean SA) {
		this.put(KEY_SA, SA);
	}
		
	public PDFBoolean getSA() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_SA);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFBoolean)) {
      			throw err("SA must be  of type PDFBoolean");
   		}
   		return ((PDFBoolean)obj);
	}
	
	
	// GETTER KEY_BM - BM
	

 	public void setBMAsPDFObject(PDFObject BM) {		
		this.put(KEY_BM, BM);			
	}
		
	/**
	 * BM is typed as plain PDFObject, so whatever kind of object is stored is returned unchanged
	 * and callers must inspect it.
	 */
	public PDFObject getBMAsPDFObject() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_BM);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFObject)) {
      			throw err("BM must be  of type PDFObject");
   		}
   		return obj;
	}
	

 	public void setBM(PDFObject BM) {
		this.put(KEY_BM, BM);
	}
		
	public PDFObject getBM() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_BM);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFObject)) {
      			throw err("BM must be  of type PDFObject");
   		}
   		return obj;
	}
	
	
	// GETTER KEY_SMask - SMask
	

 	public void setSMaskAsPDFObject(PDFObject SMask) {		
		this.put(KEY_SMask, SMask);			
	}
		
	/**
	 * SMask is read as a raw PDFObject; its structure is not checked here.
	 */
	public PDFObject getSMaskAsPDFObject() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_SMask);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFObject)) {
      			throw err("SMask must be  of type PDFObject");
   		}
   		return obj;
	}
	

 	public void setSMask(PDFObject SMask) {
		this.put(KEY_SMask, SMask);
	}
		
	public PDFObject getSMask() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_SMask);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFObject)) {
      			throw err("SMask must be  of type PDFObject");
   		}
   		return obj;
	}
	
	
	// GETTER KEY_CA - CA
	

 	public void setCAAsPDFNumber(PDFNumber CA) {		
		this.put(KEY_CA, CA);			
	}
		
	/**
	 * Reads the upper-case CA key only; any PDFNumber passes, with no range check on the value.
	 */
	public PDFNumber getCAAsPDFNumber() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_CA);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFNumber)) {
      			throw err("CA must be  of type PDFNumber");
   		}
   		return ((PDFNumber)obj);
	}
	

 	public void setCA(PDFNumber CA) {
		this.put(KEY_CA, CA);
	}
		
	public PDFNumber getCA() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_CA);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFNumber)) {
      			throw err("CA must be  of type PDFNumber");
   		}
   		return ((PDFNumber)obj);
	}
	
	
	// GETTER KEY_ca - ca
	

 	public void setcaAsPDFNumber(PDFNumber ca) {		
		this.put(KEY_ca, ca);			
	}
		
	/**
	 * Reads the lower-case ca key, a separate entry from CA; any PDFNumber passes without a range
	 * check.
	 */
	public PDFNumber getcaAsPDFNumber() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_ca);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFNumber)) {
      			throw err("ca must be  of type PDFNumber");
   		}
   		return ((PDFNumber)obj);
	}
	

 	public void setca(PDFNumber ca) {
		this.put(KEY_ca, ca);
	}
		
	public PDFNumber getca() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_ca);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFNumber)) {
      			throw err("ca must be  of type PDFNumber");
   		}
   		return ((PDFNumber)obj);
	}
	
	
	// GETTER KEY_AIS - AIS
	

 	public void setAISAsPDFBoolean(PDFBoolean AIS) {		
		this.put(KEY_AIS, AIS);			
	}
		
	/**
	 * Returns the stored PDFBoolean or null; an absent entry is not turned into false.
	 */
	public PDFBoolean getAISAsPDFBoolean() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_AIS);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFBoolean)) {
      			throw err("AIS must be  of type PDFBoolean");
   		}
   		return ((PDFBoolean)obj);
	}
	

 	public void setAIS(PDFBoolean AIS) {
		this.put(KEY_AIS, AIS);
	}
		
	public PDFBoolean getAIS() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_AIS);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFBoolean)) {
      			throw err("AIS must be  of type PDFBoolean");
   		}
   		return ((PDFBoolean)obj);
	}
	
	
	// GETTER KEY_TK - TK
	

 	public void setTKAsPDFBoolean(PDFBoolean TK) {		
		this.put(KEY_TK, TK);			
	}
		
	/**
	 * Returns the stored PDFBoolean or null; an absent entry is not turned into false.
	 */
	public PDFBoolean getTKAsPDFBoolean() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_TK);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFBoolean)) {
      			throw err("TK must be  of type PDFBoolean");
   		}
   		return ((PDFBoolean)obj);
	}
	

 	public void setTK(PDFBoolean TK) {
		this.put(KEY_TK, TK);
	}
		
	public PDFBoolean getTK() throws PDFInvalidObjectException {
   		PDFObject obj = this.get(KEY_TK);
    		if (obj==null) {
      			return null;
   		}
   		if (!(obj instanceof PDFBoolean)) {
      			throw err("TK must be  of type PDFBoolean");
   		}
   		return ((PDFBoolean)obj);
	}
	

	
	/**
	 * Any PDFDictionary qualifies: no entries are inspected, so a dictionary with none of the keys
	 * above also returns true. Null and non-dictionary objects return false.
	 */
	public static boolean isInstance(PDFObject object) {
		if (!(object instanceof PDFDictionary)) return false;
   		PDFDictionary d = (PDFDictionary)object;
		
		return true;
	}
	/**
	 * Returns the same object when it is already a PDFExtGState, so repeated wrapping does not
	 * create new wrappers. Anything else is cast to PDFDictionary, so callers should check
	 * isInstance first.
	 */
	public static PDFExtGState getInstance(Object object) {
		if (object instanceof PDFExtGState) return (PDFExtGState)object;
		// A non-null argument that is not a PDFDictionary throws ClassCastException from the cast
		// here.
		return new  PDFExtGState((PDFDictionary)object);
	}
	
	
			
	
}
