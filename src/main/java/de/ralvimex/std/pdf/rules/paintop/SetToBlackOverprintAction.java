/*
 * Moves paint onto the Black separation and turns overprinting on. For a constant color, exec
 * converts the color to gray and inverts it into a Black tint. Gray images, indexed spaces and
 * gray shadings are recolored through the shared sepBlack space, and in DeviceN images every
 * colorant except Black is set to None. conversionNecessary decides whether a space needs
 * converting. The overprint flag is set at the end of exec in every case, even when nothing was
 * converted.
 */
package de.ralvimex.std.pdf.rules.paintop;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.color.PDFPatternColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.content.ContentPaintOperation;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFFunction;
import de.ralvimex.std.pdf.objects.PDFFunctionFactory;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFShadingDictionary;
import de.ralvimex.std.pdf.utilities.TypeCheck;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

public class SetToBlackOverprintAction extends Action {
	
	/**
	 * Shared by all instances and built once in the static block; a failure there is reported to
	 * ErrorManager as a fatal exit.
	 */
	private static PDFSeparationColorSpace sepBlack;
	
	static {
		try {
			sepBlack = new PDFSeparationColorSpace(PDFName.BLACK);
		} catch (PDFInvalidObjectException e) {
			ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
		}
	}

	public void exec(Subject subject, CTM ctm, PDFResources pageResources) throws Exception {
		ContentPaintOperation contentPaintOperation = (ContentPaintOperation) subject;
		// A constant color is replaced by its inverted gray value as a Black tint; see toSepBlack.
		if (contentPaintOperation.hasConstantColor()) {
			PDFColor color = contentPaintOperation.getColor();
			PDFColorSpace cs = color.getColorSpace();
			if (conversionNecessary(cs)) 
				contentPaintOperation.setColor(toSepBlack(color));
		} else {
			PDFColorSpace colorSpace = contentPaintOperation.getColorSpace();
			// Only one-component spaces take the gray-to-Black path; the DeviceN and pattern
			// branches below are reached only when the space does not have exactly one component.
			if (colorSpace.getComponents() == 1) {
				if (conversionNecessary(colorSpace)) {
					if (colorSpace instanceof PDFIndexedColorSpace) {
						PDFIndexedColorSpace indexedColorSpace = (PDFIndexedColorSpace)colorSpace;
						PDFColorSpace newColorSpace = indexedColorSpace.convertGrayScaleToSeparation(sepBlack);
						contentPaintOperation.setColorSpace(newColorSpace);
					} else if (colorSpace.equals(PDFBaseColorSpace.DEVICEGRAY)) {
						// Only DeviceGray reaches here; a one-component space that is neither
						// Indexed nor DeviceGray is left unchanged.
						ContentObject contentObject = contentPaintOperation.getParent();
						if (contentObject instanceof XObject) {
							XObject xObject = (XObject)contentObject;
							if (xObject.isImage()) {
								PDFImageXObject image = (PDFImageXObject)xObject.getXObject();
								// Image masks are skipped. Other gray images are inverted because
								// gray and separation tints run in opposite directions: gray 1.0
								// is white, while tint 1.0 is full ink.
								if (!image.isImageMask()) {
									image.invert();
									image.setColorSpace(sepBlack);
								}
							}
						} else if (contentObject instanceof InlineImageObject) {
							InlineImageObject image = (InlineImageObject)contentObject;
							InlineImageObject.InlineImageDescriptor desc = image.getDescriptor();
							if (!desc.isImageMask()) {
								desc.invert();
								desc.setColorSpace(sepBlack);
							}
						}
						else if (contentObject instanceof ShadingObject) {
							ShadingObject shadingObject = (ShadingObject)contentObject;
							PDFShadingDictionary shadingDict = shadingObject.getShadingDict();
							convertShading(shadingDict);
						}
					}
				}
			} else if (colorSpace instanceof PDFDeviceNColorSpace) {
				// Works on a new DeviceN space built from the old one, in which names other than
				// Black become None, so [Cyan Black] becomes [None Black]; only images receive it,
				// and other content keeps its space.
				PDFDeviceNColorSpace newCS = new PDFDeviceNColorSpace((PDFDeviceNColorSpace)colorSpace);
				PDFArray sepNames = newCS.getSeparationNames();
				for (int i = 0; i < sepNames.size(); i++) {
					if (!sepNames.get(i).equals(PDFName.BLACK))
						sepNames.replace(i, PDFName.NONE);
				}
				newCS.setSeparationNames(sepNames);
				ContentObject contentObject = contentPaintOperation.getParent();
				if (contentObject instanceof XObject) {
					XObject xObject = (XObject)contentObject;
					if (xObject.isImage()) {
						PDFImageXObject image = (PDFImageXObject)xObject.getXObject();
						if (!image.isImageMask())
							image.setColorSpace(newCS);
					}
				} else if (contentObject instanceof InlineImageObject) {
					InlineImageObject image = (InlineImageObject)contentObject;
					InlineImageObject.InlineImageDescriptor desc = image.getDescriptor();
					if (!desc.isImageMask())
						desc.setColorSpace(newCS);
				}
			} else if (colorSpace instanceof PDFPatternColorSpace) {
				if (contentPaintOperation.isShadingPattern()) {
					PDFShadingDictionary shading = contentPaintOperation.getShading();
					PDFColorSpace cs = shading.getColorSpace();
					if (conversionNecessary(cs)) {
						// Only one-component shading spaces are converted; shadings with more
						// components are left as they are.
						if (cs.getComponents()==1) {
							convertShading(shading);
							contentPaintOperation.setShading(shading);
						}
					}
				}
			}
		}
		// Runs for every subject, whether or not anything was converted.
		contentPaintOperation.setOverPrinting(true);
	}

	private void convertShading(PDFShadingDictionary shadingDict) throws PDFException {
		PDFFunction function = shadingDict.getFunction();
		// The PostScript calculator {1 exch sub} maps x to 1 - x, so a gray output of 0.2 becomes
		// a Black tint of 0.8.
		PDFFunction inv = new PDFFunctionType4("{1 exch sub}", 1, 1);
		PDFFunction inverted = PDFFunctionFactory.concatFunctions(function, inv);
		shadingDict.setFunction(inverted);
		shadingDict.setColorSpace(sepBlack);
	}

	public Class subjectType() {
		return ContentPaintOperation.class;
	}
	
	/**
	 * Looks through one level of Indexed base or ICC alternate. It then returns false for a
	 * Separation not named All or for a one-component DeviceN. Everything else, such as DeviceGray
	 * or an All separation, needs conversion.
	 */
	private boolean conversionNecessary(PDFColorSpace cs) throws PDFInvalidObjectException {
		if (cs instanceof PDFIndexedColorSpace)
			cs = ((PDFIndexedColorSpace)cs).getBase();
		else if (cs instanceof PDFICCBasedColorSpace)
			cs = ((PDFICCBasedColorSpace)cs).getAlternate();
		if (cs instanceof PDFSeparationColorSpace) {
			PDFName sepname = ((PDFSeparationColorSpace)cs).getSeparationName();
			if (!sepname.equals(PDFName.ALL))
				return false;
		}
		if (cs instanceof PDFDeviceNColorSpace && cs.getComponents()==1) {
			return false;
		}
		return true;
	}
	
	/**
	 * Gray 0.25 becomes Black tint 0.75, and white 1.0 becomes 0.0; if the gray conversion throws
	 * a PDFException, the input color is returned unchanged.
	 */
	private PDFColor toSepBlack(PDFColor in) {
		PDFArray invColVal, colVal;
		try {
			colVal = in.getGrayColor().getColorValue();
			invColVal = new PDFArray();
			double colValDouble = 1-TypeCheck.asDouble(colVal.get(0));
			invColVal.put(PDFNumber.get(colValDouble));
			return new PDFColor(sepBlack, invColVal);
		} catch (PDFException pdfe) {
			return in;
		}
	}

}
