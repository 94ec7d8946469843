/*
 * Models a PDF form XObject: a stream whose dictionary carries Subtype /Form, a bounding box, a
 * form type, a matrix and resources. Constructors either build a new form, named from a static
 * counter, or wrap a parsed stream and turn its Resources dictionary into a PDFResources.
 * setContentSequence paints a content sequence through a PDFCopyGraphics bound to this form and
 * builds a fresh PDFResources that then replaces the old one. The remaining accessors read or
 * write single entries, some by direct cast and some through TypeCheck.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.interpreter.PDFCopyGraphics;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.utilities.TypeCheck;

import java.util.Vector;

public class PDFFormXObject extends PDFXObject
{

	/**
	 * Shared by all instances and starts at zero when the class loads. Each call to the
	 * three-argument constructor takes the current value and then increments it, so the first form
	 * is named ACForm0 and the next ACForm1.
	 */
	private static int formnum = 0;

	public static final PDFName KEY_Form = new PDFName("Form");
	public static final PDFName KEY_Group = new PDFName("Group");
	public static final PDFName KEY_BBox = new PDFName("BBox");
	public static final PDFName KEY_FormType = new PDFName("FormType");
	public static final PDFName KEY_Matrix = new PDFName("Matrix");
	public static final PDFName KEY_Resources = new PDFName("Resources");
	public static final PDFName KEY_LastModified = new PDFName("LastModified");
	public static final PDFName KEY_PieceInfo = new PDFName("PieceInfo");
	public static final PDFName KEY_StructParent = new PDFName("StructParent");
	public static final PDFName KEY_StructParents = new PDFName("StructParents");

	/**
	 * Sets FormType 1, a default PDFMatrix and a generated Name.
	 */
	public PDFFormXObject(PDFStream content, PDFRectangle bbox, PDFReference resources)
	{
		super(content);
		put(KEY_SubType, KEY_Form);
		put(KEY_BBox, bbox);
		put(KEY_FormType, PDFInteger.ONE);
		put(KEY_Matrix, new PDFMatrix());
		put(KEY_Name, new PDFName("ACForm" + (formnum++)));
		put(KEY_Resources, resources);
	}

	/**
	 * Does not call a stream-taking super constructor and leaves Name and Resources unset.
	 */
	protected PDFFormXObject(PDFRectangle bbox)
	{
		put(KEY_SubType, KEY_Form);
		put(KEY_BBox, bbox);
		put(KEY_FormType, PDFInteger.ONE);
		put(KEY_Matrix, new PDFMatrix());
	}

	/**
	 * Replaces a plain Resources dictionary with a PDFResources so that the cast in getResources
	 * succeeds. A Resources entry that is absent or not a PDFDictionary is left as it is.
	 */
	public PDFFormXObject(PDFStream content)
	{
		super(content);
		PDFObject resources = get(KEY_Resources);
		if (resources != null && resources instanceof PDFDictionary) {
			put(KEY_Resources, new PDFResources((PDFDictionary) resources));
		}
	}

	/**
	 * An existing PDFFormXObject passes without inspection; any other stream passes only when its
	 * Subtype is the name /Form.
	 */
	public static boolean isInstance(PDFObject object)
	{
		if (!(object instanceof PDFStream)) {
			return false;
		}
		if (object instanceof PDFFormXObject) {
			return true;
		}
		PDFStream stream = (PDFStream) object;
		PDFObject subtype = stream.get(KEY_SubType);
		if (subtype == null || !(subtype instanceof PDFName)) {
			return false;
		}
		return ((PDFName) subtype).equals(KEY_Form);
	}

	/**
	 * Always builds a new wrapper, even for an object that is already a PDFFormXObject; a
	 * non-stream argument throws ClassCastException.
	 */
	public static PDFFormXObject getInstance(PDFObject object)
	{
		return new PDFFormXObject((PDFStream) object);
	}

	public PDFRectangle getBBox()
	{
		return (PDFRectangle) get(KEY_BBox);
	}

	public void setBBox(PDFRectangle r)
	{
		put(KEY_BBox, r);
	}

	public void setFormType(PDFInteger f)
	{
		put(KEY_FormType, f);
	}

	public PDFInteger getFormType()
	{
		return (PDFInteger) get(KEY_FormType);
	}

	public void setMatrix(PDFArray m)
	{
		put(KEY_Matrix, m);
	}

	/**
	 * When Matrix is absent, returns a fresh default matrix without storing it. A present value
	 * that fails PDFMatrix.isInstance throws, and a converted value is not written back.
	 */
	public PDFMatrix getMatrix() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Matrix);
		if (obj == null) {
			return new PDFMatrix();
		}
		if (!PDFMatrix.isInstance(obj)) {
			throw err("Matrix must be " + " a PDFMatrix");
		}
		return PDFMatrix.getInstance(obj);
	}

	public void setResources(PDFResources r)
	{
		put(KEY_Resources, r);
	}

	public PDFResources getResources()
	{
		return (PDFResources) get(KEY_Resources);
	}

	public void setPieceInfo(PDFDictionary p)
	{
		put(KEY_PieceInfo, p);
	}

	public PDFDictionary getPieceInfo() throws PDFInvalidObjectException
	{
		return TypeCheck.asPDFDictionary(get(KEY_PieceInfo), null);
	}

	public void setStructParent(PDFInteger p)
	{
		put(KEY_StructParent, p);
	}

	public PDFInteger getStructParent() throws PDFInvalidObjectException
	{
		return TypeCheck.asPDFInteger(get(KEY_StructParent), null);
	}

	public void setStructParents(PDFInteger p)
	{
		put(KEY_StructParents, p);
	}

	public PDFInteger getStructParents() throws PDFInvalidObjectException
	{
		return TypeCheck.asPDFInteger(get(KEY_StructParents), null);
	}

	public void setLastModified(PDFDate l)
	{
		put(KEY_LastModified, l);
	}

	public PDFDate getLastModified() throws PDFInvalidObjectException
	{
		return TypeCheck.asPDFDate(get(KEY_LastModified));
	}

	/**
	 * Returns the most specific wrapper that matches, otherwise the plain dictionary, or null when
	 * OC is absent.
	 */
	public PDFDictionary getOC() throws PDFInvalidObjectException
	{
		PDFDictionary result = TypeCheck.asPDFDictionary(get(KEY_OC), null);
		if (OptionalContentGroup.isInstance(result)) {
			return OptionalContentGroup.getInstance(result);
		} else if (OptionalContentMembershipDictionary.isInstance(result)) {
			return OptionalContentMembershipDictionary.getInstance(result);
		}
		return result;
	}

	/**
	 * An absent Group gives null, while a present dictionary that is not a TransparencyGroup
	 * throws.
	 */
	public TransparencyGroup getTransparencyGroup() throws PDFInvalidObjectException
	{
		PDFDictionary result = TypeCheck.asPDFDictionary(get(KEY_Group), null);
		if (result == null) {
			return null;
		}
		if (TransparencyGroup.isInstance(result)) {
			return TransparencyGroup.getInstance(result);
		}
		throw err("Transparency Group expected");
	}

	public void setTransparencyGroup(TransparencyGroup tg)
	{
		put(KEY_Group, tg);
	}

	public void setOC(PDFDictionary OC)
	{
		put(KEY_OC, OC);
	}

	public void setContentSequence(ContentObjectSequence objects, FlatGState gstate) throws PDFException
	{
		setContentSequence(objects, gstate, null);
	}

	/**
	 * ocgs may be null and is passed through to normalize. Steps run in this order: paint, close
	 * the graphics, normalize the resources, then replace them.
	 */
	public void setContentSequence(ContentObjectSequence objects, FlatGState gstate, PDFArray ocgs) throws PDFException
	{
		// Copies the state so the caller's gstate is not altered, then clears its clip and CTM
		// list so painting starts with none.
		gstate = gstate.copy();
		gstate.setCurrentClipAndCTM(new Vector<>());
		PDFResources newResources = new PDFResources();
		PDFResources oldResources = getResources();
		// Only DefaultCMYK, DefaultRGB and DefaultGray carry over from the old color space
		// dictionary; everything else comes from painting. For example, an old ColorSpace holding
		// DefaultRGB and CS0 yields a new one holding only DefaultRGB.
		if (oldResources != null)
		{
			PDFDictionary colorSpace = oldResources.getColorSpaceDict();
			if (colorSpace != null) {
				PDFObject defaultCMYK = colorSpace.get(PDFName.DEFAULTCMYK);
				PDFObject defaultRGB = colorSpace.get(PDFName.DEFAULTRGB);
				PDFObject defaultGray = colorSpace.get(PDFName.DEFAULTGRAY);
				if (defaultCMYK != null || defaultRGB != null || defaultGray != null) {
					PDFDictionary newColorSpace = new PDFDictionary(3);
					if (defaultCMYK != null) {
						newColorSpace.put(PDFName.DEFAULTCMYK, defaultCMYK);
					}
					if (defaultRGB != null) {
						newColorSpace.put(PDFName.DEFAULTRGB, defaultRGB);
					}
					if (defaultGray != null) {
						newColorSpace.put(PDFName.DEFAULTGRAY, defaultGray);
					}
					newResources.put(PDFResources.KEY_ColorSpace, newColorSpace);
				}
			}
		}
		// The graphics receives this form, the new resources and the sequence's own page
		// resources; newResources replaces the old resources only after painting and normalizing
		// finish.
		PDFGraphics g = new PDFCopyGraphics(this, newResources, objects.getPageResources());
		objects.paint(g, gstate);
		g.close();
		newResources.normalize(ocgs);
		setResources(newResources);
	}
}
