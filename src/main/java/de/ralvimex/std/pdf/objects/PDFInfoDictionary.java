/*
 * Represents the document information dictionary, with typed access to its standard text entries
 * and to the Trapped entry. The public constructor stamps a Producer entry: fixed text followed by
 * the bracketed package version. The protected constructor, used by getInstance, clone and
 * getStandardKeys, wraps an existing dictionary without adding a Producer. Getters run each value
 * through TypeCheck, which converts it to the expected type or fails with
 * PDFInvalidObjectException. getTrappedNormalized accepts the names, strings and booleans found
 * for Trapped and returns a name.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.utilities.TypeCheck;

public class PDFInfoDictionary extends PDFDictionary {

	public static final PDFName KEY_Title=new PDFName("Title");       
	public static final PDFName KEY_Author=new PDFName("Author");     
	public static final PDFName KEY_Subject=new PDFName("Subject");   
	public static final PDFName KEY_Keywords=new PDFName("Keywords"); 

	public static final PDFName KEY_Creator=new PDFName("Creator");  
	public static final PDFName KEY_Producer=new PDFName("Producer");
	public static final PDFName KEY_CreationDate=new PDFName("CreationDate");
	public static final PDFName KEY_ModDate=new PDFName("ModDate");          
	public static final PDFName KEY_Trapped=new PDFName("Trapped");

    /**
     * The keys that getStandardKeys copies. Any other entry in the dictionary is left out of its
     * result.
     */
    private static final PDFName[] STANDARD_KEYS = new PDFName[] {
        KEY_Title,
        KEY_Author,
        KEY_Subject,
        KEY_Keywords,
        KEY_Producer,
        KEY_Creator,
        KEY_CreationDate,
        KEY_ModDate,
        KEY_Trapped,        
    };
	
	public PDFInfoDictionary() {
        setProducer();
	}

	protected PDFInfoDictionary(PDFDictionary dict) {
		super(dict);
	}
	
	/**
	 * Builds the result through the protected constructor so no Producer is added. Only the nine
	 * listed keys that are present are copied, so an empty dictionary gives an empty result.
	 */
	public PDFInfoDictionary getStandardKeys() {
	    PDFInfoDictionary result = new PDFInfoDictionary(new PDFDictionary());
	    for (int i = 0; i < STANDARD_KEYS.length; i++) {
            PDFName standardKey = STANDARD_KEYS[i];
            PDFObject value = get(standardKey);
            if(value != null)
                result.put(standardKey, value);
        }
        return result;
	}

	private static String getPackageVersion() {
		return "[" + ArtCom.getPackageVersion() + "]";
	}

	public void setAuthor(PDFString author) {
		put(KEY_Author, author);
	}
	
	public PDFString getAuthor() throws PDFInvalidObjectException {
		return TypeCheck.asPDFString(get(KEY_Author),null);
	}

	public void setCreationDate(PDFString creationDate) {
		put(KEY_CreationDate, creationDate);
	}
	
	/**
	 * Stores a new PDFDate, which is passed in as the PDFString value of the entry.
	 */
	public void setCreationDate() {
		setCreationDate(new PDFDate());
	}
		
	public PDFString getCreationDate() throws PDFInvalidObjectException {
		return TypeCheck.asPDFString(get(KEY_CreationDate),null);
	}

	public void setModDate(PDFString modDate) {
		put(KEY_ModDate, modDate);
	}

	public void setModDate() {
		setModDate(new PDFDate());
	}
    
	public PDFString getModDate() throws PDFInvalidObjectException {
		return TypeCheck.asPDFString(get(KEY_ModDate),null);
	}

	public void setCreator(PDFString creator) {
		put(KEY_Creator, creator);
	}
	
	public PDFString getCreator() throws PDFInvalidObjectException {
		return TypeCheck.asPDFString(get(KEY_Creator),null);
	}

	public void setProducer(PDFString producer) {
		put(KEY_Producer, producer);
	}
	
	public void setProducer() {
		setProducer(new PDFString("Example PDFLib Example PDF 1.00 - Copyright (C) 2001-18 Example Corp " + getPackageVersion()));
	}
    
	public PDFString getProducer() throws PDFInvalidObjectException {
		return TypeCheck.asPDFString(get(KEY_Producer),null);
	}

	public void setTitle(PDFString title) {
		put(KEY_Title, title);
	}

	public PDFString getTitle() throws PDFInvalidObjectException {
		return TypeCheck.asPDFString(get(KEY_Title),null);
	}

	public void setSubject(PDFString subject) {
		put(KEY_Subject, subject);
	}

	public PDFString getSubject() throws PDFInvalidObjectException {
		return TypeCheck.asPDFString(get(KEY_Subject),null);
	}

	public void setKeywords(PDFString keywords) {
		put(KEY_Keywords, keywords);
	}

	public PDFString getKeywords() throws PDFInvalidObjectException {
		return TypeCheck.asPDFString(get(KEY_Keywords),null);
	}

    public void setTrapped(PDFName trapped) {
		put(KEY_Trapped, trapped);
    }

    public PDFName getTrapped() throws PDFInvalidObjectException {
		return TypeCheck.asPDFName(get(KEY_Trapped), null);
    }

    public final static PDFName TRUE = new PDFName("True");
    
    /**
     * Maps each accepted form onto a name. A string such as "True" becomes the name True, boolean
     * false becomes the name False, and boolean true returns the shared TRUE constant. Booleans
     * are matched by identity with the PDFBoolean constants, and anything else throws.
     */
    public PDFName getTrappedNormalized() throws PDFInvalidObjectException {
    	PDFObject trapped = get(KEY_Trapped);
    	if(trapped == null)
    		return null;
		if(trapped instanceof PDFName)
			return (PDFName)trapped;
		if(trapped instanceof PDFString)
			return new PDFName(((PDFString)trapped).getString());
		if(trapped == PDFBoolean.FALSE)
			return new PDFName("False");
		if(trapped == PDFBoolean.TRUE)
			return TRUE;
		throw trapped.err("PDFName expected: " + trapped.toString());
    }
    
	/**
	 * TypeCheck rejects anything that is not a dictionary before wrapping.
	 */
	public static PDFInfoDictionary getInstance(PDFObject dict) throws PDFInvalidObjectException {
		return new PDFInfoDictionary(TypeCheck.asPDFDictionary(dict));
	}
	
	/**
	 * Passes this dictionary to the protected constructor, so the clone gets no new Producer
	 * stamp.
	 */
	public Object clone() throws CloneNotSupportedException {
		return new PDFInfoDictionary(this);
	}

}
