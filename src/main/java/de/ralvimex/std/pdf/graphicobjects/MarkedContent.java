package de.ralvimex.std.pdf.graphicobjects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.ArtComPDFName;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFResources;

/** 
 * An instance of this class defines a marked content.
 * All details are given in the corrsponding set- and get methods;
 */
public class MarkedContent {

	private PDFName tag;
	private PDFDictionary properties = null;

	public MarkedContent(PDFName tag) {
		this.tag = tag;
		properties = null;
	}

	public MarkedContent(PDFName tag, PDFDictionary properties) {
		this.tag = tag;
		this.properties = properties;
	}

	public void setTag(PDFName tag) {
		this.tag = tag;
	}

	public void setProperties(PDFDictionary properties) {
		this.properties = properties;
	}

	public PDFName getTag() {
		return this.tag;
	}

	public PDFDictionary getProperties() {
		return this.properties;
	}

	/** 
	 * Identifies this MarkContent as Custom PDFGObject for the ArtCom Tool Family.
	 * 
	 * @return true if the tag is an ArtComPDFName
	 */
	public boolean isCustomGObject() {
		return ArtComPDFName.isInstance(this.tag);
	}

	public void paintStart(PDFGraphics g) throws PDFException {
		if (properties == null) {
			g.beginMarkedContent(tag);
		} else {
			// A fresh resource set is made per call, so the returned name only refers to this
			// properties dictionary.
			PDFResources resources = new PDFResources();
			PDFName resourceName = resources.addProperties(properties);
			g.beginMarkedContentWithPropertyList(resources, tag, resourceName);
		}
	}
	public void paintEnd(PDFGraphics g) throws PDFException {
		// This must pair with an earlier paintStart on the same graphics.
		g.endMarkedContent();
	}

	/** returns the hashcode;
	 * if the properties are given is it the hashcode of the properties,
	 * else of the tag;
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// This stays consistent with equals: equal instances share the tag and either both lack
		// properties or have equal ones.
		if (properties != null) {
			return properties.hashCode();
		} else {
			return tag.hashCode();
		}
	}
	
	/** 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object candidate) {
		if (!(candidate instanceof MarkedContent)) {
			return false;
		}

		MarkedContent markedContent = (MarkedContent)candidate;
		// The tag must be non-null here.
		if (!tag.equals(markedContent.tag)) {
			return false;
		}
		if (properties == null && markedContent.properties != null) {
			return false;
		}
		if (properties != null && markedContent.properties == null) {
			return false;
		}
		// Two instances with the same tag and no properties are equal.
		if (properties == null && markedContent.properties == null) {
			return true;
		}
		return properties.equals(markedContent.properties);		
	}	
}
