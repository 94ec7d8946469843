/*
 * Wraps one PDF XObject (an image, a form or a PostScript object) as a content object that sits
 * under a flat graphics state. Each operation branches on the wrapped object's runtime class.
 * Geometry comes from mapping the unit square, or the form's bounding box, through the state's
 * CTM. Painting sends the doXObject operator to the output context's graphics generator. Color
 * conversion and normalization change either that graphics state or the shared image.
 * getDescriptorBean builds a new inner descriptor on each call, giving type-specific access that
 * reads back through the enclosing XObject.
 */
package de.ralvimex.std.pdf.content.objects;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.ContentSequenceFactory;
import de.ralvimex.std.pdf.content.gstate.ClipPath;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.gstate.Path;
import de.ralvimex.std.pdf.content.opshandler.ContentContextObjectReceiver;
import de.ralvimex.std.pdf.content.output.OutputContext;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.graphicobjects.PDFPoint;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPSXObject;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFXObject;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.util.ACStringBuilder;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;

/**
 * 
 * Klasse zum erzeugen von ContentObject aus einem XObject. Es werden für
 * verschiedene Arten von XObjects die relevanten Informationen in Descriptor
 * Klassen bereitgestellt.
 * 
 */
public class XObject extends ContentObject {

	/**
	 * The wrapped object, shared rather than copied by copy(); its runtime class decides the
	 * branch taken in every type-dependent method.
	 */
	PDFXObject xObject;

	/**
	 * Constructor Erzeugt ein neues XObject mit den uebergebenen Daten
	 * 
	 * @param xObject
	 *            Das zugrundeliegende PDFXObject
	 * @param gState
	 *            Der GrafikZustand
	 */
	public XObject(PDFXObject xObject, FlatGState gState) {
		this.xObject = xObject;
		setGState(gState);
	}

	@Override
	public PDFRectangle getBBox() {
		// Image space is the unit square, so an image's extent is that square passed to the
		// inherited one-argument transformRectangle.
		if (xObject instanceof PDFImageXObject) {
			PDFRectangle result = new PDFRectangle(0.0, 0.0, 1.0, 1.0);
			return transformRectangle(result);
		} else if (xObject instanceof PDFFormXObject) {
			PDFFormXObject form = (PDFFormXObject) xObject;
			PDFRectangle result = form.getBBox();
			CTM ctm = getGState().getCTM();
			PDFMatrix matrix;
			// If the form's Matrix entry is invalid, a new PDFMatrix is used in its place, so the
			// bounding box is still computed.
			try {
				matrix = form.getMatrix();
			} catch (PDFInvalidObjectException e) {
				matrix = new PDFMatrix();
			}
			// The form matrix is concatenated with the CTM, so the form's bounding box is mapped
			// through both before being transformed.
			matrix.concat(ctm);
			return transformRectangle(matrix, result);
		} else
		// TODO really this way???
		if (xObject instanceof PDFPSXObject) {
			PDFRectangle result = new PDFRectangle(0.0, 0.0, 1.0, 1.0);
			return transformRectangle(result);
		} else
			throw new RuntimeException("unknown xobject");
	}

	/**
	 * The unit-square path is transformed in place by the CTM before wrapping, so the clip lies in
	 * the same space as the CTM's output.
	 */
	public ClipPath getOutline() {
		if (xObject instanceof PDFImageXObject) {
			// Only images yield an outline, the transformed unit square with the nonzero winding rule.
			// Every other kind returns null.
			Path bboxPath = new Path(new PDFRectangle(0.0, 0.0, 1.0, 1.0));
			bboxPath.transform(getGState().getCTM());
			return new ClipPath(bboxPath, WIND_NON_ZERO);
		} else
			// TODO not for PS_XObject???
			return null;
	}

	/**
	 * Read once when the class loads, so later changes to PDFLibConfig do not affect painting.
	 */
	private static final boolean acrobatTransparencyGroupHack = PDFLibConfig
			.getAcrobatTransparencyGroupHack();

	/**
	 * Gibt das XObject in den OutputContext aus
	 * 
	 * @param oc
	 *            der OutputContext der das Ergebnis aufnimmt
	 */

	@Override
	public void paintContent(OutputContext oc) throws PDFException {
		// The gSave/gRestore bracket is emitted only when the flag is on, the object is a form,
		// and that form has a transparency group; every other case is a bare doXObject.
		boolean hack = acrobatTransparencyGroupHack
				&& isForm()
				&& ((PDFFormXObject) xObject).getTransparencyGroup() != null;

		if (hack)
			oc.getGg().callOperator("gSave", new PDFObject[] {});
		oc.getGg().callOperator("doXObject", new PDFObject[] { xObject });
		if (hack)
			oc.getGg().callOperator("gRestore", new PDFObject[] {});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.ralvimex.std.pdf.content.objects.ContentObject#copy()
	 */

	@Override
	public ContentObject copy() {
		// The copy points to the same PDFXObject but gets its own copy of the graphics state, so
		// fill-color changes stay per copy while image.toCMYK alters the shared image.
		ContentObject result = new XObject(xObject, getGState().copy());
		copyContentMarks(result);
		return result;
	}

	/**
	 * Always paints without the save/restore bracket, whatever the configuration flag says.
	 */
	public void paintContentForTransparency(OutputContext oc)
			throws PDFException {
		oc.getGg().callOperator("doXObject", new PDFObject[] { xObject });
	}

	/**
	 * Liefert true wenn diese XObject ein Bild darstellt
	 */
	public boolean isImage() {
		return getXObject() instanceof PDFImageXObject;
	}

	/**
	 * Liefert true wenn diese XObject eine Form (Formfeld) darstellt
	 */
	public boolean isForm() {
		return getXObject() instanceof PDFFormXObject;
	}

	/**
	 * Liefert true wenn diese XObject PostScript darstellt
	 */
	public boolean isPS() {
		return getXObject() instanceof PDFPSXObject;
	}

	/**
	 * Wandelt das Objekt von RGB nach CMYK
	 * 
	 * @throws PDFException
	 */
	@Override
	public void rgbToCMYK() throws PDFException {
		// Only images are converted; forms and PostScript objects are left unchanged. A mask has
		// no color of its own and is painted with the fill color, so that color is converted
		// instead.
		PDFXObject xObject = getXObject();
		if (xObject instanceof PDFImageXObject) {
			FlatGState gs = getGState();
			PDFImageXObject image = (PDFImageXObject) xObject;
			if (image.isImageMask()) {
				PDFColor color = gs.getFillColor();
				if (color.isRGB())
					gs.setFillColor(color.toCMYK());
			} else {
				if (image.getColorSpace().isRGB()) {
					image.toCMYK();
				}
			}
		}
	}

	/**
	 * Wandelt das Objekt von Spotcolor nach CMYK
	 * 
	 * @throws PDFException
	 */

	@Override
	public void spotToCMYK() throws PDFException {
		FlatGState gs = getGState();
		PDFXObject xObject = getXObject();
		if (xObject instanceof PDFImageXObject) {
			PDFImageXObject image = (PDFImageXObject) xObject;
			if (image.isImageMask()) {
				PDFColor color = gs.getFillColor();
				if (color.isSpot())
					gs.setFillColor(color.toCMYK());
			} else {
				if (image.getColorSpace().isSpot()) {
					image.toCMYK();
				}
			}
			// After conversion, non-mask images get the default fill color and every image gets
			// the default stroke color; a mask keeps its fill color because that color is what
			// gets painted.
			if (!image.isImageMask())
				gs.setFillColor(PDFColor.DEFAULT_COLOR);
			gs.setStrokeColor(PDFColor.DEFAULT_COLOR);
		}
	}

	@Override
	public void normalize(PDFResources parentResources,
			PDFResources pageResources) throws PDFException {
		// Runs the same work as normalizeCheckEmpty but discards its emptiness result.
		normalizeCheckEmpty(parentResources, pageResources);
	}

	/**
	 * Returns true only for a form whose normalized content has no objects; images and all other
	 * kinds return false.
	 */
	public boolean normalizeCheckEmpty(PDFResources parentResources,
			PDFResources pageResources) throws PDFException {
		FlatGState gs = getGState();
		PDFXObject xObject = getXObject();
		if (xObject instanceof PDFImageXObject) {
			PDFImageXObject image = (PDFImageXObject) xObject;
			// The unbraced if covers only the fill reset, so masks keep their fill color, while
			// the stroke check below applies to every image. Colors whose space is not a
			// PDFBaseColorSpace are replaced by the default color.
			if (!image.isImageMask())
				if (!(gs.getFillColor().getColorSpace() instanceof PDFBaseColorSpace)) {
					gs.setFillColor(PDFColor.DEFAULT_COLOR);
				}
			if (!(gs.getStrokeColor().getColorSpace() instanceof PDFBaseColorSpace)) {
				gs.setStrokeColor(PDFColor.DEFAULT_COLOR);
			}
		} else if (xObject instanceof PDFFormXObject) {
			FormXObjectDescriptor descriptor = (FormXObjectDescriptor) getDescriptorBean();
			PDFFormXObject formXObject = (PDFFormXObject) xObject;
			PDFResources r = formXObject.getResources();
			// A form without its own resources inherits the parent resources, and the form records
			// them so later content parsing can resolve names.
			if (r == null) {
				formXObject.setParentResources(parentResources);
				r = parentResources;
			}
			// Content is regenerated through the descriptor, normalized against the resolved
			// resources, and written back into the form together with a copy of the graphics
			// state.
			ContentObjectSequence content = descriptor
					.getContentSequence(pageResources);
			content.normalize(null, r, pageResources);
			descriptor.setContentSequence(content);
			if (content.size() == 0)
				return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Resolutions are taken with a null content CTM, meaning the object's own CTM alone. Sizes
		// come from the transformed bounding box; for example, a 72 pt width is converted to 25.4
		// mm before rounding.
		if (isImage()) {
			ImageXObjectDescriptor descriptor = (ImageXObjectDescriptor) getDescriptorBean();
			PDFRectangle bbox = getBBox();
			Distance w = new Distance(bbox.getWidth(), DistanceUnit.POINT);
			Distance h = new Distance(bbox.getHeight(), DistanceUnit.POINT);
			ACStringBuilder sb = new ACStringBuilder();
			sb.append("PDFImage: ");
			sb.append(descriptor.getHorizontalResolution(null).toString(2,
					DistanceUnit.INCH));
			sb.append(" x ");
			sb.append(descriptor.getVerticalResolution(null).toString(2,
					DistanceUnit.INCH));
			sb.append("\n                   ");
			sb.append(descriptor.getWidth());
			sb.append(" x ");
			sb.append(descriptor.getHeight());
			sb.append(" samples\n                  ");
			sb.append(" w: ");
			sb.append(roundUp(w.getValue(DistanceUnit.MM), 1));
			sb.append(" mm ");
			sb.append(" h: ");
			sb.append(roundUp(h.getValue(DistanceUnit.MM), 1));
			sb.append(" mm\n");
			return sb.toString();
		}
		if (isForm()) {
			return "PDFForm";
		}
		if (isPS()) {
			return "PostScript XObject";
		}
		return "unknown XObject type";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.ralvimex.std.pdf.content.objects.ContentObject#getDescriptorBean()
	 */
	@Override
	public Object getDescriptorBean() {
		// Anything that is neither a form nor an image falls through to the PostScript descriptor.
		if (isForm())
			return new FormXObjectDescriptor(this);
		if (isImage())
			return new ImageXObjectDescriptor(this);
		return new PSXObjectDescriptor(this);
	}

	/**
	 * Dieser Descriptor dient dem Zugriff auf ein FormXObject abhaengig der
	 * verschiedenen Anforderungen der Anwendungen
	 * 
	 */
	public class FormXObjectDescriptor {
		/**
		 * Holds a back-reference to the wrapping XObject plus the cast form; the constructor's
		 * cast requires the wrapped object to be a form.
		 */
		private XObject xObject;
		private PDFFormXObject form;

		public FormXObjectDescriptor(XObject xObject) {
			this.xObject = xObject;
			form = (PDFFormXObject) xObject.getXObject();
		}

		public PDFMatrix getMatrix() throws PDFInvalidObjectException {
			return form.getMatrix();
		}

		public PDFRectangle getBBox() {
			return form.getBBox();
		}

		/**
		 * Streams the parsed objects to the receiver; getContentSequence passes a null receiver
		 * and uses the returned sequence instead.
		 */
		public void getContentObjects(
				ContentContextObjectReceiver.ContentObjectReceiver receiver,
				PDFResources pageResources) throws PDFException {
			ContentSequenceFactory.contentForXObject(receiver, xObject,
					pageResources);
		}

		public ContentObjectSequence getContentSequence(
				PDFResources pageResources) throws PDFException {
			return ContentSequenceFactory.contentForXObject(null, xObject,
					pageResources);
		}

		public void setContentSequence(ContentObjectSequence objects)
				throws PDFException {
			// Stores the sequence together with a copy of the XObject's current graphics state,
			// with no optional-content array.
			FlatGState flatGState = xObject.getGState().copy();
			form.setContentSequence(objects, flatGState, null);
		}

		public void setContentSequence(ContentObjectSequence objects,
				PDFArray ocgs) throws PDFException {
			// Same as the one-argument version, but passes the given optional-content array
			// through instead of null.
			FlatGState flatGState = xObject.getGState().copy();
			form.setContentSequence(objects, flatGState, ocgs);
		}

		public PDFInteger getFormType() {
			return form.getFormType();
		}
	}

	/**
	 * Dieser Descriptor dient dem Zugriff auf ein PSXObject abhaengig der
	 * verschiedenen Anforderungen der Anwendungen
	 * 
	 */
	public class PSXObjectDescriptor {
		private XObject xObject;
		private PDFPSXObject ps;

		public PSXObjectDescriptor(XObject xObject) {
			this.xObject = xObject;
			ps = (PDFPSXObject) xObject.getXObject();
		}
	}

	/**
	 * Dieser Descriptor dient dem Zugriff auf ein ImageXObject abhaengig der
	 * verschiedenen Anforderungen der Anwendungen
	 * 
	 */
	public class ImageXObjectDescriptor {
		private XObject xObject;
		private PDFImageXObject image;
		/**
		 * Captured once at construction; the overprint accessors use this reference, while
		 * getColorSpace and the resolution methods read the XObject's current state.
		 */
		private FlatGState gState;

		public ImageXObjectDescriptor(XObject xObject) {
			this.xObject = xObject;
			image = (PDFImageXObject) xObject.xObject;
			gState = xObject.getGState();
		}

		public boolean getOverprint() throws PDFException {
			return gState.getOverprintFill();
		}

		public void setOverprint(boolean OP) {
			gState.setOverprintFill(OP);
		}

		public PDFColorSpace getColorSpace() {
			try {
				// A mask has no color space of its own, so the space of the fill color it is
				// painted with is reported.
				if (image.isImageMask()) {
					return xObject.getGState().getFillColor().getColorSpace();
				} else
					return image.getColorSpace();
			} catch (PDFInvalidObjectException e) {
				// Invalid entries are reported to ErrorManager with FATAL_EXIT; the null or 0
				// fallback is returned only if that call comes back.
				ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
				return null;
			}
		}

		public int getHeight() {
			try {
				return (int) image.getHeight().getInt();
			} catch (PDFInvalidObjectException e) {
				ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
				return 0;
			}
		}

		public PDFName getIntent() {
			return image.getIntent();
		}

		public int getWidth() {
			try {
				return (int) image.getWidth().getInt();
			} catch (PDFInvalidObjectException e) {
				ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
				return 0;
			}
		}

		public boolean isImageMask() {
			return image.isImageMask();
		}

		public boolean isInterpolate() {
			return image.isInterpolate();
		}

		private double sqr(double a) {
			return a * a;
		}

		/**
		 * Maps the image's x unit vector through the CTM without translation and returns sample
		 * columns per point of rendered length. Example: 300 samples with the x axis scaled by 72
		 * gives (72, 0), length 72, so 300/72 ≈ 4.17 per point, which is 300 per inch. A non-null
		 * content CTM is applied on top of the object's CTM.
		 */
		public Resolution getHorizontalResolution(CTM contentCTM) {
			CTM ctm = xObject.getGState().getCTM();
			if (contentCTM != null) {
				CTM tmp = new CTM(contentCTM);
				tmp.concat(ctm);
				ctm = tmp;
			}
			PDFPoint p = new PDFPoint(1, 0);
			p = ctm.dtransform(p);
			double width = Math.sqrt(sqr(p.getX().getDouble())
					+ sqr(p.getY().getDouble()));
			return new Resolution(getWidth() / width, DistanceUnit.POINT);
		}

		/**
		 * Mirrors the horizontal case using the (0, 1) vector and the sample height; for example,
		 * 150 rows drawn 36 points tall give 150/36 ≈ 4.17 per point.
		 */
		public Resolution getVerticalResolution(CTM contentCTM) {
			CTM ctm = xObject.getGState().getCTM();
			if (contentCTM != null) {
				CTM tmp = new CTM(contentCTM);
				tmp.concat(ctm);
				ctm = tmp;
			}
			PDFPoint p = new PDFPoint(0, 1);
			p = ctm.dtransform(p);
			double height = Math.sqrt(sqr(p.getX().getDouble())
					+ sqr(p.getY().getDouble()));
			return new Resolution(getHeight() / height, DistanceUnit.POINT);
		}
	}

	/**
	 * @return the xObject
	 */
	public PDFXObject getXObject() {
		return xObject;
	}

	/**
	 * @param object the xObject to set
	 */
	public void setXObject(PDFXObject object) {
		// Descriptors already created keep the object they cast at construction; only later calls
		// see the new one.
		xObject = object;
	}

}
