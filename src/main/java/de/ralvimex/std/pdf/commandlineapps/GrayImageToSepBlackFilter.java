/*
 * Graphics filter that sits between a content interpreter and a target graphics, passing drawing
 * calls through but intercepting the Do operator. Images in DeviceGray or CalGray, and indexed
 * images with such a base, are redrawn in a Separation Black color space with overprint on. Form
 * XObjects are rebuilt by interpreting their content through a fresh filter into a copy, so images
 * nested at any depth are converted too. Everything else reaches the wrapped graphics g unchanged.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFCalGrayColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.interpreter.PDFCopyGraphics;
import de.ralvimex.std.pdf.interpreter.PDFCopyInterpreter;
import de.ralvimex.std.pdf.interpreter.PDFFilterGraphics;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.ArtComPDFName;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFExtGState;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFString;

/**
 * Filter for GrayImageToSepBlack.
 *
 */
public class GrayImageToSepBlackFilter extends PDFFilterGraphics {
	final PDFSeparationColorSpace targetColorSpace = new PDFSeparationColorSpace(
			PDFName.BLACK);
	PDFResources r = new PDFResources();
	PDFResources pageResources;
	PDFName csname;

	public GrayImageToSepBlackFilter(final PDFGraphics g,
			final PDFResources pageResources) throws PDFException {
		super(g, pageResources);
		this.pageResources = pageResources;
		csname = r.putResource(PDFName.COLORSPACE, targetColorSpace);
	}

	/**
	 * Called on Do operator. This implementation of doXObject() draws
	 * image masks directly (using the base class implementation),
	 * gray images and indexed images with a gray base are converted
	 * into "Separation Black", other images are drawn unchanged.
	 * Form XObjects are processed by running GrayImageToSepBlackFilter
	 * on the content.
	 */
	public void doXObject(PDFResources resources, PDFName xobject)
			throws PDFException {
		PDFObject obj;

		obj = resources.getResource(PDFName.XOBJECT, xobject);

		if (PDFImageXObject.isInstance(obj)) {
			final PDFImageXObject image = new PDFImageXObject((PDFStream) obj);
			if (image.isImageMask()) {
				g.doXObject(resources, xobject);
				return;
			}
			PDFColorSpace colorSpace = image.getColorSpace();

			if (PDFBaseColorSpace.DEVICEGRAY.equals(colorSpace)
					|| colorSpace instanceof PDFCalGrayColorSpace) {
				image.setColorSpace(targetColorSpace);
				// Inversion is needed because in DeviceGray a value of 0 means black, while a
				// Separation tint of 1 means full colorant. So gray 0 must become tint 1.
				image.invert();
				final PDFResources r = new PDFResources();
				final PDFName imgName = r.putResource(PDFName.XOBJECT, image);
				g.gSave();
				PDFExtGState op = new PDFExtGState();
				// Overprint for stroking (OP) and filling (op) keeps the Black plate from knocking
				// out other colorants already on the page. The gSave/gRestore pair limits this
				// state to the one image.
				op.setOP(PDFBoolean.TRUE);
				op.setop(PDFBoolean.TRUE);
				PDFName gname = r.putResource(PDFName.EXTGSTATE, op);
				g.setGState(r, gname);
				g.doXObject(r, imgName);
				g.gRestore();
				return;
			}
			else if (colorSpace instanceof PDFIndexedColorSpace) {
				final PDFIndexedColorSpace oldCS = (PDFIndexedColorSpace) colorSpace;
				PDFColorSpace baseCS = oldCS.getBase();
				if (PDFBaseColorSpace.DEVICEGRAY.equals(baseCS) ||
					baseCS instanceof PDFCalGrayColorSpace) {
					// Only the color space is replaced here; unlike the gray case, invert is not
					// called on the image.
					image.setColorSpace(oldCS.convertGrayScaleToSeparation(targetColorSpace));
					final PDFResources r = new PDFResources();
					final PDFName imgName = r.putResource(PDFName.XOBJECT, image);
					g.gSave();
					PDFExtGState op = new PDFExtGState();
					op.setOP(PDFBoolean.TRUE);
					op.setop(PDFBoolean.TRUE);
					PDFName gname = r.putResource(PDFName.EXTGSTATE, op);
					g.setGState(r, gname);
					g.doXObject(r, imgName);
					g.gRestore();
					return;
				}
			}
		}
		else if (PDFFormXObject.isInstance(obj)) {
			PDFFormXObject form = new PDFFormXObject((PDFStream) obj);
			// A form whose RealFileName entry is a string has that string printed to standard
			// error before processing.
			if (form.known(ArtComPDFName.RealFileName)) {
				PDFObject o = form.get(ArtComPDFName.RealFileName);
				if (o instanceof PDFString) {
					System.err.println(((PDFString) o).getString());
				}
			}
			PDFFormXObject copy = new PDFFormXObject(form);
			final PDFResources copyResources = new PDFResources();
			// The copy receives the rewritten content through cg, while copyResources collects the
			// resources that content needs. The nested filter repeats the conversion inside the
			// form.
			PDFCopyGraphics cg = new PDFCopyGraphics(copy, copyResources, pageResources);

			PDFCopyInterpreter interpreter =
				new PDFCopyInterpreter(form.getResources(), pageResources,
			new GrayImageToSepBlackFilter
				(cg, pageResources));
			try {
				PDFStream decoded = form.decode(true);
				interpreter.exec(decoded);
				// The decoded stream is freed only when decode returned a separate object, so the
				// form's own stream is left intact.
				if (decoded != form) {
					decoded.free();
				}
			}
			catch (Exception e) {
				throw form.err("Error inside Form XObject : " + e.getMessage());
			}
			cg.close();
			copy.setResources(copyResources);

			final PDFResources dummyResources = new PDFResources();
			// The copy is registered under the name X in a new, otherwise empty resource
			// dictionary, so the name cannot collide with entries in the caller's resources.
			final PDFName copyName = new PDFName("X");
			dummyResources.setResource(PDFName.XOBJECT, copyName, copy);
			g.doXObject(dummyResources, copyName);
			return;
		}
		// Reached for indexed images whose base is not gray, for images in other color spaces, and
		// for XObjects that are neither images nor forms. All of these are drawn as they are.
		g.doXObject(resources, xobject);
	}
}
