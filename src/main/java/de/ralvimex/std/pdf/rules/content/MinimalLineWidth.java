/*
 * Raises the transformed line width of every path on every page to at least a given minimum. It
 * also reaches paths inside form XObjects, and each edited content sequence is stored back on its
 * page or form. A PDFException from any page is rethrown as an IllegalStateException.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;

import java.util.Enumeration;

public class MinimalLineWidth {

	public void setMinimalLineWidth(PDF pdf, double minLineWidth) {
		try {
			Enumeration pages = pdf.getPages();
			while (pages.hasMoreElements()) {
				PDFPage page = (PDFPage) pages.nextElement();
				ContentObjectSequence content = page.getContentSequence();
				setMinimalLineWidth(content, minLineWidth, page.getResources());
				// The sequence is edited in place and then set back on the page.
				page.setContentSequence(content);
			}
		} catch (PDFException e) {
			throw new IllegalStateException(e);
		}
	}

	private void setMinimalLineWidth(ContentObjectSequence content, double minLineWidth, PDFResources pageResources)
			throws PDFException {
		for (int i = 0; i < content.size(); i++) {
			ContentObject obj = content.get(i);

			// in Abhängigkeit vom Typ des Objekts
			if (obj instanceof PathObject) {
				PathObject path = (PathObject) obj;
				PathObject.PathDescriptor desc = path.getDescriptor();
				if (desc.getTransformedLineWidth() < minLineWidth) {
					desc.setTransformedLineWidth(minLineWidth);
				}
			} else if (obj instanceof XObject) {
				XObject xObject = (XObject) obj;
				if (xObject.isForm()) {
					XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor) xObject
							.getDescriptorBean();
					ContentObjectSequence objects = descriptor.getContentSequence(pageResources);
					// Inside a form the minimum is divided by the form's CTM scaling. For example,
					// a minimum of 5 under scaling 2 becomes 2.5 for the form's paths.
					double scaling = obj.getCTM().getScaling();
					setMinimalLineWidth(objects, minLineWidth / scaling, pageResources);
					// Storing the edited sequence back on the form keeps the raised widths in the
					// form's content.
					descriptor.setContentSequence(objects);
				}
			}
		}
	}

	/**
	 * Raises the line width in a sample file to at least 5 and writes a copy.
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			// Reads a fixed sample file, raises widths to at least 5 and writes the result to a
			// second file.
			PDF pdf = new PDF("/home/example/tmp/lineWidth.pdf");
			MinimalLineWidth mlw = new MinimalLineWidth();
			mlw.setMinimalLineWidth(pdf, 5);
			pdf.writeCopyToFile("/home/example/tmp/x.pdf");

			System.out.println("ok");
		} catch (PDFException e) {
			e.printStackTrace();
		}

	}
}
