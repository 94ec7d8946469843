/*
 * Walks the content of every page and throws an APPEException at the first inline image or image
 * XObject whose lower effective resolution falls below a threshold in dpi. The public PDF entry
 * point numbers pages from 1 and starts each page with a null CTM. The recursive overload descends
 * into form XObjects, combining the running CTM with the form's CTM and matrix, and passes the
 * page resources down. The message gives both values rounded to three decimals.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.rip.APPEException;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.util.ACStringBuilder;
import de.ralvimex.std.util.DistanceUnit;

import java.math.BigDecimal;
import java.util.Enumeration;

public class MinImageResolution {

	/**
	 * Checks objects in sequence order, so only the first failing image is reported. Nested forms
	 * are checked before the objects that follow them.
	 */
	public void checkLowResolution(	ContentObjectSequence content, CTM ctm, double res,
									int pageNumber, PDFResources pageResources) throws PDFException, APPEException {

		for (int i = 0; i < content.size(); i++) {
			ContentObject obj = content.get(i);

			// in Abhängigkeit vom Typ des Objekts
			if (obj instanceof InlineImageObject) {
				InlineImageObject img = (InlineImageObject) obj;
				InlineImageObject.InlineImageDescriptor imgDesc = img.getDescriptor();
				// Only images wider and taller than one sample are checked; a 1×N or N×1 image is
				// skipped.
				if (imgDesc.getWidth() > 1 && imgDesc.getHeight() > 1) {
					double minImgRes = getMinImageResolution(img, ctm);
					if (minImgRes < res) {
						String message = getErrorMessage(pageNumber, minImgRes, res);
						throw new APPEException(message);
					}
				}
			}

			// The CTM is not updated between objects in this loop; each image and form uses the
			// ctm passed in.
			if (obj instanceof XObject) {
				XObject xObject = (XObject) obj;
				if (xObject.isImage()) {
					XObject.ImageXObjectDescriptor descriptor = (XObject.ImageXObjectDescriptor) xObject
							.getDescriptorBean();
					if (descriptor.getWidth() > 1 && descriptor.getHeight() > 1) {
						double minImgRes = getMinImageResolution(descriptor, ctm);
						if (minImgRes < res) {
							String message = getErrorMessage(pageNumber, minImgRes, res);
							throw new APPEException(message);
						}
					}
				} else if (xObject.isForm()) {
					XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor) xObject
							.getDescriptorBean();
					ContentObjectSequence objects = descriptor.getContentSequence(pageResources);

					// With no outer CTM, the form's own CTM is used as it stands. Otherwise it is
					// appended to the outer transformation.
					CTM formCTM;
					if (ctm == null) {
						formCTM = xObject.getCTM();
					} else {
						// Concatenating onto a new CTM instead of ctm leaves ctm as passed for the
						// remaining objects in this loop.
						formCTM = new CTM(ctm);
						formCTM.concat(xObject.getCTM());
					}

					// Matrix anwenden, sofern sie von der Einheits-Matrix abweicht
					PDFMatrix matrix = descriptor.getMatrix();
					if (matrix != null && !matrix.isIdentity()) {
						formCTM.concat(matrix);
					}
					checkLowResolution(objects, formCTM, res, pageNumber, pageResources);
				}
			}
		}
	}

	public void checkLowResolution(PDF pdf, double res) throws PDFException, APPEException {
		Enumeration pages = pdf.getPages();
		// Page numbers start at 1 and are used only in the error message.
		int pageNumber = 0;
		while (pages.hasMoreElements()) {
			PDFPage page = (PDFPage) pages.nextElement();
			pageNumber++;
			ContentObjectSequence content = page.getContentSequence();
			checkLowResolution(content, null, res, pageNumber, page.getResources());
		}
	}

	private static double getMinImageResolution(InlineImageObject img, CTM ctm) throws PDFException {
		InlineImageObject.InlineImageDescriptor descriptor = img.getDescriptor();
		// The lower of the two axes decides. For example, 300 dpi horizontally and 150 dpi
		// vertically gives 150, which fails a threshold of 200.
		double d = Math.min(descriptor.getHorizontalResolution(ctm).getValue(DistanceUnit.INCH), descriptor
				.getVerticalResolution(ctm).getValue(DistanceUnit.INCH));
		return d;
	}

	private static double getMinImageResolution(XObject.ImageXObjectDescriptor descriptor, CTM ctm) throws PDFException {
		double d = Math.min(descriptor.getHorizontalResolution(ctm).getValue(DistanceUnit.INCH), descriptor
				.getVerticalResolution(ctm).getValue(DistanceUnit.INCH));
		return d;
	}

	public static String getErrorMessage(int pageNumber, double minImgRes, double res) {
		ACStringBuilder sb = new ACStringBuilder();
		sb.append("\nOn page ");
		sb.append(pageNumber);
		sb.append(" an image with a resolution of ");
		sb.append(round(minImgRes, 3));
		sb.append(" dpi was found.\n");
		sb.append("This is less than the configured threshold value ");
		sb.append(round(res, 3));
		sb.append(" dpi.");

		return sb.toString();
	}

	private static String round(double d, int decimalPlace) {
		// Going through Double.toString rounds the decimal digits as printed, so 72.1235 becomes
		// "72.124" with HALF_UP at three places.
		BigDecimal bd = new BigDecimal(Double.toString(d));
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
		return bd.toString();
	}

}
