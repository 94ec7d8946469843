/*
 * Replaces ICC-based color spaces of a paint operation with spaces that no longer carry the ICC
 * profile. exec picks the space to work on, either the paint's own or, for shading patterns, the
 * shading's. It hands that space to convertCS, which returns a replacement or null, and null
 * leaves the subject unchanged. Indexed spaces are handled by recursing into their base.
 */
package de.ralvimex.std.pdf.rules.paintop;

import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.color.PDFPatternColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.content.ContentPaintOperation;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFShadingDictionary;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

/**
 * Removes ICC color space profiles by replacing them by their corresponding alternate color space.
 * <br>
 * <b>Supported ColorSpaces:</b><br>
 * Direct Profile Color Spaces: ICCBased, Pattern (with shading <b>with</b> profile)<br>
 * Indirect Profile Color Spaces: Indexed<br>
 * + base: Indexed.<br> Separation w. subconverted Color (for CMYK color).
 * + alternate: Separation, DeviceN w. subconverted Color (for CMYK color).
 *  
 */
public class RemoveICCProfileAction extends Action {

	public void exec(Subject subject, CTM ctm, PDFResources pageResources) throws Exception {
		ContentPaintOperation contentPaintOperation = (ContentPaintOperation) subject;

		PDFColorSpace cs = contentPaintOperation.getColorSpace();
		PDFColorSpace convertedCS = null;

		// Only shading patterns are touched here: the shading's color space is swapped in place,
		// and convertedCS stays null, so the pattern space itself is kept.
		if (cs instanceof PDFPatternColorSpace) {
			if (contentPaintOperation.isShadingPattern()) {
				PDFShadingDictionary shading = contentPaintOperation.getShading();
				PDFColorSpace shadingCS = shading.getColorSpace();
				PDFColorSpace convertedShadingCS = convertCS(shadingCS);
				if (convertedShadingCS != null) {
					shading.setColorSpace(convertedShadingCS);
					contentPaintOperation.setShading(shading);
				}
			}
		} else {
			convertedCS = convertCS(cs);
		}

		if (convertedCS != null) {
			contentPaintOperation.setColorSpace(convertedCS);
		}
	}

	/**
	 * Returns null when nothing applies, including a Separation or DeviceN space that is not made
	 * of process colors or whose alternate is not ICC-based.
	 */
	private static PDFColorSpace convertCS(PDFColorSpace cs) throws Exception {
		if (cs instanceof PDFICCBasedColorSpace) {
			PDFICCBasedColorSpace iccCS = (PDFICCBasedColorSpace) cs;
			return iccCS.getAlternate();
		}

		else if (cs instanceof PDFIndexedColorSpace) {
			PDFIndexedColorSpace indexCS = (PDFIndexedColorSpace) cs;
			PDFColorSpace base = indexCS.getBase();
			// The recursion handles nested bases: an Indexed space over an ICCBased base gets a
			// new Indexed space whose base is the ICC alternate.
			PDFColorSpace newBase = convertCS(base);
			if (newBase != null) {
				// A new Indexed space is built from the old one before the base is set, instead of
				// calling setBase on the input.
				indexCS = new PDFIndexedColorSpace(indexCS);
				indexCS.setBase((PDFObject) newBase);
				return indexCS;
			}
		}

		else if (cs instanceof PDFSeparationColorSpace && cs.consistsOfProcessColors()) {
			PDFSeparationColorSpace scs = (PDFSeparationColorSpace) cs;
			PDFColorSpace altCS = scs.getAlternativeColorSpace();
			if (altCS instanceof PDFICCBasedColorSpace) {
				// The replacement is built from the name and tint transform only, without passing
				// the old ICC alternate.
				return new PDFSeparationColorSpace(scs.getSeparationName(), scs.getTintTransferFunction());
			}
		}

		else if (cs instanceof PDFDeviceNColorSpace && cs.consistsOfProcessColors()) {
			PDFDeviceNColorSpace dncs = (PDFDeviceNColorSpace) cs;
			PDFColorSpace altCS = dncs.getAlternativeColorSpace();
			if (altCS instanceof PDFICCBasedColorSpace) {
				PDFDeviceNColorSpace newDNCS = new PDFDeviceNColorSpace(dncs);
				PDFColorSpace newAltCS = ((PDFICCBasedColorSpace) altCS).getAlternate();
				// If the ICC space has no alternate, the method falls through to return null and
				// the DeviceN space is kept.
				if (newAltCS != null) {
					newDNCS.setAlternativeColorSpace((PDFObject) newAltCS);
					return newDNCS;
				}
			}
		}

		return null;
	}

	public Class subjectType() {

		return ContentPaintOperation.class;
	}
}
