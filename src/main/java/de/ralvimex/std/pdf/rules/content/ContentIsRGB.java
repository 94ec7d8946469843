package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.color.PDFLabColorSpace;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;

import java.util.Enumeration;

/**
 * Checks document content for colors in RGB-like color spaces. Every check stops at the first
 * match, so a true result does not say how many objects match.
 */
public class ContentIsRGB {

	/**
	 * Returns <code>true</code> if the text content of the given document is rgb
	 * 
	 * @param pdf
	 *            The pdf document
	 * 
	 * @return boolean
	 * @throws PDFException 
	 */
	public boolean textIsRGB(final PDF pdf) throws PDFException {
		// Pages are visited in enumeration order, and the first page with RGB text ends the scan.
		// A document without pages yields false.
		final Enumeration pages = pdf.getPages();
		while (pages.hasMoreElements()) {
			final PDFPage page = (PDFPage) pages.nextElement();
			final ContentObjectSequence content = page.getContentSequence();
			// From the page level, form XObjects are always followed. The page resources are
			// handed on unchanged to every nested form.
			if (textIsRGB(content, true, page.getResources())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if the text content of the given
	 * ContentObjectSequence is rgb
	 * 
	 * @param content
	 *            The ContentObjectSequence to check
	 * @param recurseIntoFormXObjects
	 *            if true go recursively into form xobjects
	 * @param pageResources
	 *            The resources of the page
	 * @return boolean
	 * @throws PDFException 
	 */
	public boolean textIsRGB(final ContentObjectSequence content, final boolean recurseIntoFormXObjects,
			final PDFResources pageResources) throws PDFException {
		// Only text objects and form XObjects are examined here. Paths, shadings and images are
		// ignored, so the answer is about text alone.
		for (int i = 0; i < content.size(); i++) {
			final ContentObject obj = content.get(i);
			if (obj instanceof TextObject) {
				final TextObject text = (TextObject) obj;
				if (textIsRGB(text)) {
					return true;
				}
			} else if (obj instanceof XObject) {
				final XObject xObject = (XObject) obj;
				// With recursion off, form XObjects are skipped entirely, including any text they
				// draw. Nested calls pass true again, so once recursion is on it reaches every
				// depth.
				if (xObject.isForm() && recurseIntoFormXObjects) {
					final XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor) xObject.getDescriptorBean();
					final ContentObjectSequence objects = descriptor.getContentSequence(pageResources);
					if (textIsRGB(objects, true, pageResources)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if the text in the given TextObject is rgb
	 * 
	 * @param text
	 *            The to check
	 * @return boolean
	 * @throws PDFInvalidObjectException
	 */
	private boolean textIsRGB(final TextObject text) throws PDFInvalidObjectException {
		final TextObject.TextDescriptor textDescriptor = text.getDescriptor();
		// A color only counts if the text actually uses that painting mode. An RGB stroke color on
		// text that is only filled does not match.
		if (textDescriptor.isFill()) {
			PDFColor color = textDescriptor.getGState().getFillColor();
			if (colorIsRGB(color)) {
				return true;
			}
		}
		if (textDescriptor.isStroke()) {
			PDFColor color = textDescriptor.getGState().getStrokeColor();
			if (colorIsRGB(color)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if the given PathObject is rgb
	 * 
	 * @param path
	 *            The PathObject to check
	 * @return boolean
	 * @throws PDFInvalidObjectException
	 */
	private boolean pathIsRGB(final PathObject path) throws PDFInvalidObjectException {
		final PathObject.PathDescriptor pathDescriptor = path.getDescriptor();
		if (pathDescriptor.isFill()) {
			PDFColor color = pathDescriptor.getGState().getFillColor();
			if (colorIsRGB(color)) {
				return true;
			}
		}
		if (pathDescriptor.isStroke()) {
			PDFColor color = pathDescriptor.getGState().getStrokeColor();
			if (colorIsRGB(color)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if the image content of the given document is rgb
	 * 
	 * @param pdf
	 *            The pdf document
	 * @return boolean
	 * @throws PDFException 
	 */
	public boolean imageIsRGB(final PDF pdf) throws PDFException {
		final Enumeration pages = pdf.getPages();
		while (pages.hasMoreElements()) {
			final PDFPage page = (PDFPage) pages.nextElement();
			final ContentObjectSequence content = page.getContentSequence();
			if (imageIsRGB(content, true, page.getResources())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if the image content of the given
	 * ContentObjectSequence is rgb
	 * 
	 * @param content
	 *            The ContentObjectSequence to check
	 * @param recurseIntoFormXObjects
	 *            if true go recursively into form xobjects
	 * @param pageResources
	 *            The resources of the page
	 * @return boolean
	 * @throws PDFException 
	 */
	public boolean imageIsRGB(final ContentObjectSequence content, final boolean recurseIntoFormXObjects,
			final PDFResources pageResources) throws PDFException {
		for (int i = 0; i < content.size(); i++) {
			final ContentObject obj = content.get(i);
			// Inline images are judged by the color space in their own descriptor, not by the fill
			// or stroke color of the graphics state.
			if (obj instanceof InlineImageObject) {
				final InlineImageObject img = (InlineImageObject) obj;
				final PDFColorSpace colorSpace = img.getDescriptor().getColorSpace();
				if (colorspaceIsRGB(colorSpace)) {
					return true;
				}
			}
			if (obj instanceof XObject) {
				final XObject xObject = (XObject) obj;
				// Image XObjects are judged by their color space. Form XObjects are followed only
				// when recursion is on, and other XObjects are ignored.
				if (xObject.isImage()) {
					final XObject.ImageXObjectDescriptor descriptor = (XObject.ImageXObjectDescriptor) xObject.getDescriptorBean();
					final PDFColorSpace colorSpace = descriptor.getColorSpace();
					if (colorspaceIsRGB(colorSpace)) {
						return true;
					}
				} else if (xObject.isForm() && recurseIntoFormXObjects) {
					final XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor) xObject.getDescriptorBean();
					final ContentObjectSequence objects = descriptor.getContentSequence(pageResources);
					if (imageIsRGB(objects, true, pageResources)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if the object content of the given document is rgb
	 * 
	 * @param pdf
	 *            The pdf document
	 * @return boolean
	 * @throws PDFException 
	 */
	public boolean objectIsRGB(final PDF pdf) throws PDFException {
		final Enumeration pages = pdf.getPages();
		while (pages.hasMoreElements()) {
			final PDFPage page = (PDFPage) pages.nextElement();
			final ContentObjectSequence content = page.getContentSequence();
			if (objectIsRGB(content, true, page.getResources())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if the content of the given ContentObjectSequence
	 * is rgb
	 * 
	 * @param content
	 *            The ContentObjectSequence to check
	 * @param recurseIntoFormXObjects
	 *            if true go recursively into form xobjects
	 * @param pageResources
	 *            The resources of the page
	 * @return boolean
	 * @throws PDFException 
	 */
	public boolean objectIsRGB(final ContentObjectSequence content, final boolean recurseIntoFormXObjects,
			final PDFResources pageResources) throws PDFException {
		// Unlike the text and image checks, this one covers every content type: text, paths,
		// shadings, inline images, and image and form XObjects.
		for (int i = 0; i < content.size(); i++) {
			final ContentObject obj = content.get(i);
			if (obj instanceof TextObject) {
				final TextObject text = (TextObject) obj;
				if (textIsRGB(text)) {
					return true;
				}
			} else if (obj instanceof PathObject) {
				final PathObject path = (PathObject) obj;
				if (pathIsRGB(path)) {
					return true;
				}
			} else if (obj instanceof ShadingObject) {
				final ShadingObject shading = (ShadingObject) obj;
				final ShadingObject.ShadingDescriptor shadingDescriptor = shading.getDescriptor();
				final PDFColorSpace colorSpace = shadingDescriptor.getColorSpace();
				if (colorspaceIsRGB(colorSpace)) {
					return true;
				}
			} else if (obj instanceof InlineImageObject) {
				final InlineImageObject img = (InlineImageObject) obj;
				final PDFColorSpace colorSpace = img.getDescriptor().getColorSpace();
				if (colorspaceIsRGB(colorSpace)) {
					return true;
				}
			} else if (obj instanceof XObject) {
				final XObject xObject = (XObject) obj;
				// The form test comes first, so with recursion off a form is skipped rather than
				// tested as an image.
				if (xObject.isForm()) {
					if (recurseIntoFormXObjects) {
						final XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor) xObject.getDescriptorBean();
						final ContentObjectSequence objects = descriptor.getContentSequence(pageResources);
						if (objectIsRGB(objects, true, pageResources)) {
							return true;
						}
					}
				} else if (xObject.isImage()) {
					final XObject.ImageXObjectDescriptor descriptor = (XObject.ImageXObjectDescriptor) xObject.getDescriptorBean();
					final PDFColorSpace colorSpace = descriptor.getColorSpace();
					if (colorspaceIsRGB(colorSpace)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Check if the given color is rgb
	 * 
	 * @param color
	 *            The to check
	 * @return boolean
	 * @throws PDFInvalidObjectException
	 */
	private boolean colorIsRGB(final PDFColor color) throws PDFInvalidObjectException {
		// Only the color space decides; the color values themselves are never looked at.
		final PDFColorSpace colorSpace = color.getColorSpace();
		return colorspaceIsRGB(colorSpace);
	}

	/**
	 * Check if the given colorspace is rgb
	 * 
	 * @param colorSpace
	 *            The to check
	 * @return boolean
	 * @throws PDFInvalidObjectException
	 */
	public static boolean colorspaceIsRGB(final PDFColorSpace colorSpace) throws PDFInvalidObjectException {
		// A null color space fails every test below and yields false.
		if (PDFBaseColorSpace.DEVICERGB.equals(colorSpace)) {
			return true;
		}

		// Lab counts as a match here, both as a plain Lab space and, below, as an ICC profile with
		// Lab input.
		if (colorSpace instanceof PDFLabColorSpace) {
			return true;
		}

		if (colorSpace instanceof PDFICCBasedColorSpace) {
			PDFICCBasedColorSpace iccCS = (PDFICCBasedColorSpace) colorSpace;
			// The ICC input-space signature is compared as a four-character code with its trailing
			// space, so "RGB " matches and "RGB" would not. Profiles with any other input space
			// fall through to false.
			String canonicalInputSpace = iccCS.getCanonicalInputSpace();
			if (canonicalInputSpace.equals("RGB ")) {
				return true;
			} else if (canonicalInputSpace.equals("Lab ")) {
				return true;
			}
		}

		// An indexed space is judged by its base space. An indexed space over DeviceRGB matches;
		// one over a base that fails these tests does not.
		if (colorSpace instanceof PDFIndexedColorSpace) {
			PDFIndexedColorSpace ics = (PDFIndexedColorSpace) colorSpace;
			PDFColorSpace bcs = ics.getBase();
			if (colorspaceIsRGB(bcs)) {
				return true;
			}
		}

		return false;
	}
}
