/*
 * Builds a new PDF whose pages keep only one chosen colorant. Each page passed to processPage is
 * rewritten in place and appended to a separate output document, which finish writes to disk.
 * Colors of text, paths, shadings, graphics state, image masks, form XObjects and raster images
 * are remapped. Only the selected process channel (cyan, magenta, yellow or black) or the matching
 * separation survives; other colors become zero ink in DeviceCMYK. Shading colors are remapped by
 * chaining a PostScript calculator function after the shading's own function. The channel-count
 * fields are shared state: each image path sets them before the stream and scan helpers read them.
 */
package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.color.PDFPatternColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.commandlineapps.PDFCatalogApp;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.gstate.Path;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.DecodeFilters;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFFunction;
import de.ralvimex.std.pdf.objects.PDFFunctionFactory;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFShadingDictionary;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.StandardSeparableBlendMode;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.ps.filter.PS1BitSampleInputStream;
import de.ralvimex.std.ps.filter.PS8BitSampleInputStream;
import de.ralvimex.std.ps.filter.PS8BitSampleOutputStream;
import de.ralvimex.std.ps.filter.PSSampleOutputStream;
import de.ralvimex.std.ps.filter.PSSampleStream;
import de.ralvimex.std.util.ACFileUtils;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Page action that strips every colorant except the one named by extractColor and collects the
 * results in its own output document. Pages must all go through processPage before finish is
 * called, because finish writes whatever output holds at that moment.
 */
public class ColorExtractionAction extends PDFPageInfoAction {

	/**
	 * flag to paint a millimetre grid on each page
	 */
	private boolean paintGrid = false;

	/**
	 * Number of bytes per output pixel when images are rewritten as 8-bit DeviceCMYK.
	 */
	private static int FOUR_CHANNELS = 4;

	/**
	 * Output bytes per pixel for a DeviceN image, which is reduced to the single selected
	 * separation.
	 */
	private static int ONE_CHANNEL = 1;
	
	/**
	 * Bytes per input pixel for the current image or lookup table. transformObject,
	 * transformIndexedColorSpace and transformDeviceNColorSpace set it before the stream and scan
	 * helpers read it, so the value belongs to the image being processed.
	 */
	private int channels_in = FOUR_CHANNELS;

	/**
	 * Bytes per output pixel for the current image; set together with channels_in and used to size
	 * and fill the output buffer.
	 */
	private int channels_out = FOUR_CHANNELS;

	/**
	 * Target document
	 */
	private PDF output;

	/**
	 * Path of the source file, compared with outputName in finish to detect in-place writing.
	 */
	private String inputName = null;

	/**
	 * Target path used by finish.
	 */
	private String outputName = null;

	/**
	 * the color that shall remain in the PDF. Other colors are
	 * removed.
	 */
	private String extractColor = "";

	/**
	 * Transformation Matrix, which will be applied to the pages.
	 */
	private PDFMatrix matrix;
	
	
	/**
	 * Separation name that marks colors painted on all separations; such colors are rebound to
	 * selectionColorSpace instead of being dropped.
	 */
	private static String SEPARATION_ALL = "All";
	/**
	 * Color space that represents extractColor on the current page, resolved anew in processPage.
	 * When the key lookup throws and the search finds no match, the field keeps the value left by
	 * an earlier page.
	 */
	private PDFColorSpace selectionColorSpace;
	
	/**
	 * public constructor
	 * 
	 * @param inputPDF
	 * @param inputName
	 * @param outputName
	 * @param extractionColor
	 * @param matrix
	 * @param paintGrid
	 */
	public ColorExtractionAction(PDF inputPDF, String inputName,
			String outputName, String extractionColor, PDFMatrix matrix,
			boolean paintGrid) {
		// The output PDF is created here and receives every processed page; the input document is
		// only read for its version and catalog data.
		super();
		this.inputName = inputName;
		this.output = new PDF();
		try {
			// The versions are compared as strings, ignoring case, so for example "1.7" against
			// "1.4" yields a positive result and the output is raised to the input's version. A
			// lower input version leaves the output's default untouched.
			if (inputPDF.getVersion().getString().compareToIgnoreCase(
					this.output.getVersion().getString()) > 0) {
				this.output.setVersion(inputPDF.getVersion());
			}
		} catch (PDFInvalidObjectException e) {
			// If the version cannot be read, a fresh document is used so the constructor can go on
			// with default settings.
			this.output = new PDF();
		}
		try {
			// Failures while copying catalog parameters or application info are rethrown
			// unchecked, because the constructor declares no checked exceptions.
			copyParameter(inputPDF, this.output);
			BeanDictionaryUtility.copyApplicationInfo(inputPDF, this.output);
		} catch (PDFException e) {
			throw new RuntimeException(e.getMessage());
		}
		this.paintGrid = paintGrid;
		this.outputName = outputName;

		try {
			// The deletion must happen before any page is appended, otherwise the page at position
			// 1 would be a real processed page.
			this.output.deletePage(1); // removes dummy first page
		} catch (PDFException pdfe) {
			throw new RuntimeException(pdfe.getMessage());
		}
		extractColor = extractionColor;
		this.matrix = matrix;
	}

	/**
	 * Page transformation
	 * 
	 * {@inheritDoc}
	 * 
	 * @see de.ralvimex.std.pdf.pageaction.PDFPageInfoAction#processPage(de.ralvimex.std.pdf.PDF,
	 *      de.ralvimex.std.pdf.objects.PDFPage)
	 */
	public void processPage(PDF pdf, PDFPage page) throws PDFException {
		// The page's resources are used both to find the target color space and, below, to resolve
		// form XObject content.
		PDFResources resources = page.getResources();

		try {
			// First try extractColor as a key in the page's ColorSpace resources.
			selectionColorSpace = resources.getColorSpace(new PDFName(extractColor));
		} catch (PDFInvalidObjectException e) {
			// color space not found by key, search it by its separation name
			PDFDictionary dict = resources.getColorSpaceDict();
			if (dict == null) {
				dict = new PDFDictionary();
			}
			// Each entry is checked for an array form whose second element is a name, as in
			// [/Separation /Name ...]; the first entry whose name equals extractColor and that the
			// factory accepts becomes the selection space.
			Enumeration en = dict.keys();
			while (en.hasMoreElements()) {
				PDFName key = (PDFName) en.nextElement();
				PDFObject obj = dict.get(key);
				if (obj instanceof PDFArray) {
					PDFArray array = (PDFArray) obj;
					if (array.size() > 1) {
						PDFObject nameObj = array.get(1);
						if (nameObj instanceof PDFName) {
							PDFName name = (PDFName) nameObj;
							if (name.getString().equals(extractColor)) {
								if (PDFColorSpaceFactory.isInstance(obj)) {
									selectionColorSpace = PDFColorSpaceFactory.getInstance(obj);
									break;
								}
							}
						}
					}
				}
			}
		}

		// Content is edited in the parsed sequence and must be written back with
		// setContentSequence, or the page keeps its old content.
		ContentObjectSequence content = page.getContentSequence();
		extractColor(content);
		page.setContentSequence(content);
		// The transform runs after color extraction, so it applies to the already recolored
		// content; the grid, added later, is not transformed.
		if (matrix != null) {
			TransformAction trans = new TransformAction(matrix, null, true);
			trans.processPage(null, page);
		}

		if (paintGrid) {
			paintGrid(page);
		}
		// The page object itself, now modified, is appended to the output document.
		this.output.appendPage(page);
	}

	/**
	 * Maps one fill or stroke color to its extracted counterpart. The default result is the CMYK
	 * color (0,0,0,0), so every color space not matched below, such as ICC-based or Indexed, ends
	 * up as no ink.
	 */
	private PDFColor getExtractColor(PDFColor oldColor) throws PDFException {
		float cmyk_c = 0, cmyk_m = 0, cmyk_y = 0, cmyk_k = 0;
		PDFColor newColor = new PDFColor(cmyk_c, cmyk_m, cmyk_y, cmyk_k);
		PDFColorSpace colorSpace = oldColor.getColorSpace(); 
		
		// For a shading pattern the decision is made on the shading's own color space, since the
		// pattern space carries no component values.
		if (colorSpace instanceof PDFPatternColorSpace) {
			if (oldColor.isShadingPattern()) {
				PDFShadingDictionary shading = oldColor.getShading();
				colorSpace = shading.getColorSpace();
			}
			if (oldColor.isTillingPattern()) {
			}
		}
		// The extracted separation is kept as is; the "All" separation is rebound to the page's
		// selection space with the same tint values; any other separation falls through to zero
		// ink.
		if (colorSpace instanceof PDFSeparationColorSpace) {
			PDFSeparationColorSpace sep = (PDFSeparationColorSpace) colorSpace;
			if (sep.getSeparationName().getString().equals(extractColor)) {
				newColor = oldColor;
			} else if (sep.getSeparationName().getString().equals(SEPARATION_ALL)) {
				if (selectionColorSpace != null) {
					newColor = new PDFColor(selectionColorSpace, oldColor.getColorValue());
				}
			}
		}
		else if(colorSpace.equals(PDFBaseColorSpace.DEVICECMYK)) {
			newColor = getExtractColorCMYK(oldColor);
		}
		else if(colorSpace.equals(PDFBaseColorSpace.DEVICEGRAY)) {
			newColor = getExtractColorGray(oldColor);
		}
		else if(colorSpace.equals(PDFBaseColorSpace.DEVICERGB)) {
			newColor = getExtractColorRGB(oldColor);
		}
		return newColor;
	}
	
	/**
	 * Keeps one channel of a DeviceCMYK color. For a shading pattern, the shading's function is
	 * chained with a selector; for a plain color, only the matching component is copied. Example:
	 * extracting magenta from (0.2, 0.6, 0.1, 0.3) gives (0, 0.6, 0, 0). An extractColor that
	 * names no process channel yields the zero color.
	 */
	private PDFColor getExtractColorCMYK(PDFColor oldColor) throws PDFException {
		double cmyk_c = 0, cmyk_m = 0, cmyk_y = 0, cmyk_k = 0;
		PDFColor newColor = new PDFColor(cmyk_c, cmyk_m, cmyk_y, cmyk_k);
		if (oldColor.isShadingPattern()) {
			String func = "";
			if (extractColor.equals(PDFName.CYAN.getString())) {
				// On the stack c m y k, each "4 -1 roll" brings the next component to the top and
				// the following mul scales it by 1 or 0. The output keeps the original order, so
				// this program returns (c, 0, 0, 0).
				func = "{ 4 -1 roll 1 mul 4 -1 roll 0 mul 4 -1 roll 0 mul 4 -1 roll 0 mul }";
			}
			if (extractColor.equals(PDFName.MAGENTA.getString())) {
				func = "{ 4 -1 roll 0 mul 4 -1 roll 1 mul 4 -1 roll 0 mul 4 -1 roll 0 mul }";
			}
			if (extractColor.equals(PDFName.YELLOW.getString())) {
				func = "{ 4 -1 roll 0 mul 4 -1 roll 0 mul 4 -1 roll 1 mul 4 -1 roll 0 mul }";
			}
			if (extractColor.equals(PDFName.BLACK.getString())) {
				func = "{ 4 -1 roll 0 mul 4 -1 roll 0 mul 4 -1 roll 0 mul 4 -1 roll 1 mul }";
			}
			if (!func.equals("")) {
				PDFShadingDictionary shading = oldColor.getShading();
				PDFFunction function = shading.getFunction();
				// Calculator function with 4 inputs and 4 outputs; concatFunctions feeds the
				// shading function's output into it.
				PDFFunction inv = new PDFFunctionType4(func, 4, 4);
				PDFFunction inverted = PDFFunctionFactory.concatFunctions(
						function, inv);
				shading.setFunction(inverted);
				// The shading dictionary is modified in place and set back on the same color,
				// which is then returned unchanged apart from that.
				oldColor.setShading(shading);
				newColor = oldColor;
			}
		}
		else {
			PDFArray in = oldColor.getColorValue();
			// Only a four-component value is read; any other length leaves the zero color in
			// place.
			if (in.size() == 4) {
				if (extractColor.equals(PDFName.CYAN.getString())) {
					cmyk_c = ((PDFNumber)in.get(0)).getDouble();
				}
				if (extractColor.equals(PDFName.MAGENTA.getString())) {
					cmyk_m = ((PDFNumber)in.get(1)).getDouble();
				}
				if (extractColor.equals(PDFName.YELLOW.getString())) {
					cmyk_y = ((PDFNumber)in.get(2)).getDouble();
				}
				if (extractColor.equals(PDFName.BLACK.getString())) {
					cmyk_k = ((PDFNumber)in.get(3)).getDouble();
				}
				newColor = new PDFColor(cmyk_c, cmyk_m, cmyk_y, cmyk_k);
			}
		}
		
		return newColor;
	}
	
	/**
	 * Keeps the chosen channel of a DeviceGray color. A shading pattern is rewritten to DeviceCMYK
	 * only when black is extracted. A plain gray color is first converted with getCMYKColor, and
	 * its matching component is then kept.
	 */
	private PDFColor getExtractColorGray(PDFColor oldColor) throws PDFException {
		double cmyk_c = 0, cmyk_m = 0, cmyk_y = 0, cmyk_k = 0;
		PDFColor newColor = new PDFColor(cmyk_c, cmyk_m, cmyk_y, cmyk_k);
		if (oldColor.isShadingPattern()) {
			String func = "";
			if (extractColor.equals(PDFName.BLACK.getString())) {
				// Turns gray g into CMYK (0, 0, 0, 1-g). "4 -1 roll" moves g above the three zeros
				// and "1.0 exch sub" inverts it; for example, g = 0.25 gives K = 0.75.
				func = "{ 0 0 0 4 -1 roll 1.0 exch sub }";
			}
			if (!func.equals("")) {
				PDFShadingDictionary shading = oldColor.getShading();
				PDFFunction function = shading.getFunction();
				PDFFunction inv = new PDFFunctionType4(func, 1, 4);
				PDFFunction inverted = PDFFunctionFactory.concatFunctions(
						function, inv);
				shading.setFunction(inverted);
				// The color space must change with the function, because the chained function now
				// yields four components.
				shading.setColorSpace(PDFBaseColorSpace.DEVICECMYK);
				oldColor.setShading(shading);
				newColor = oldColor;
			}
		}
		else {
			PDFColor color_cmyk = oldColor.getCMYKColor();
			PDFArray in = color_cmyk.getColorValue();
			if (in.size() == 4) {
				if (extractColor.equals(PDFName.CYAN.getString())) {
					cmyk_c = ((PDFNumber)in.get(0)).getDouble();
				}
				if (extractColor.equals(PDFName.MAGENTA.getString())) {
					cmyk_m = ((PDFNumber)in.get(1)).getDouble();
				}
				if (extractColor.equals(PDFName.YELLOW.getString())) {
					cmyk_y = ((PDFNumber)in.get(2)).getDouble();
				}
				if (extractColor.equals(PDFName.BLACK.getString())) {
					cmyk_k = ((PDFNumber)in.get(3)).getDouble();
				}
				newColor = new PDFColor(cmyk_c, cmyk_m, cmyk_y, cmyk_k);
			}
		}
		
		return newColor;
	}
	
	/**
	 * Keeps the chosen channel of a DeviceRGB color. For a shading pattern, two functions are
	 * chained: first RGB to CMYK, then the channel selector. A plain color is converted with
	 * getCMYKColor and masked like the CMYK case.
	 */
	private PDFColor getExtractColorRGB(PDFColor oldColor) throws PDFException {
		double cmyk_c = 0, cmyk_m = 0, cmyk_y = 0, cmyk_k = 0;
		PDFColor newColor = new PDFColor(cmyk_c, cmyk_m, cmyk_y, cmyk_k);
		if (oldColor.isShadingPattern()) {
			// Maps r g b to (1-r, 1-g, 1-b, 0); for example, RGB (1, 0.5, 0) becomes CMYK (0, 0.5,
			// 1, 0).
			String func1 = new String("{ 3 -1 roll 1.0 exch sub 3 -1 roll 1.0 exch sub 3 -1 roll 1.0 exch sub 0}");
			if (!func1.equals("")) {
				PDFShadingDictionary shading = oldColor.getShading();
				PDFFunction function = shading.getFunction();
				PDFFunction inv = new PDFFunctionType4(func1, 3, 4);
				PDFFunction inverted = PDFFunctionFactory.concatFunctions(
						function, inv);
				shading.setFunction(inverted);
				shading.setColorSpace(PDFBaseColorSpace.DEVICECMYK);
				// The conversion to CMYK is applied before the selector is chosen, so the shading
				// is already converted even when extractColor names no process channel.
				oldColor.setShading(shading);
			}
			String func = "";
			if (extractColor.equals(PDFName.CYAN.getString())) {
				func = "{ 4 -1 roll 1 mul 4 -1 roll 0 mul 4 -1 roll 0 mul 4 -1 roll 0 mul }";
			}
			if (extractColor.equals(PDFName.MAGENTA.getString())) {
				func = "{ 4 -1 roll 0 mul 4 -1 roll 1 mul 4 -1 roll 0 mul 4 -1 roll 0 mul }";
			}
			if (extractColor.equals(PDFName.YELLOW.getString())) {
				func = "{ 4 -1 roll 0 mul 4 -1 roll 0 mul 4 -1 roll 1 mul 4 -1 roll 0 mul }";
			}
			if (extractColor.equals(PDFName.BLACK.getString())) {
				func = "{ 4 -1 roll 0 mul 4 -1 roll 0 mul 4 -1 roll 0 mul 4 -1 roll 1 mul }";
			}
			if (!func.equals("")) {
				// The shading is read again so the selector is chained after the RGB-to-CMYK
				// function installed just above.
				PDFShadingDictionary shading = oldColor.getShading();
				PDFFunction function = shading.getFunction();
				PDFFunction inv = new PDFFunctionType4(func, 4, 4);
				PDFFunction inverted = PDFFunctionFactory.concatFunctions(
						function, inv);
				shading.setFunction(inverted);
				oldColor.setShading(shading);
				newColor = oldColor;
			}
		}
		else {
			PDFColor color_cmyk = oldColor.getCMYKColor();
			PDFArray in = color_cmyk.getColorValue();
			if (in.size() == 4) {
				if (extractColor.equals(PDFName.CYAN.getString())) {
					cmyk_c = ((PDFNumber)in.get(0)).getDouble();
				}
				if (extractColor.equals(PDFName.MAGENTA.getString())) {
					cmyk_m = ((PDFNumber)in.get(1)).getDouble();
				}
				if (extractColor.equals(PDFName.YELLOW.getString())) {
					cmyk_y = ((PDFNumber)in.get(2)).getDouble();
				}
				if (extractColor.equals(PDFName.BLACK.getString())) {
					cmyk_k = ((PDFNumber)in.get(3)).getDouble();
				}
				newColor = new PDFColor(cmyk_c, cmyk_m, cmyk_y, cmyk_k);
			}
		}
		
		return newColor;
	}
	
	/**
	 * Recolors a path's fill and stroke through getExtractColor. Only the paint operations the
	 * path actually uses are touched.
	 */
	private void extractColor(PathObject path) throws PDFException {		 
		PathObject.PathDescriptor pathd = path.getDescriptor();
		if (path.isFill()) {
			PDFColor oldColor = pathd.getFillColor();
			PDFColor newColor = getExtractColor(oldColor);
			pathd.setFillColor(newColor);
		}
		if (path.isStroke()) {
			PDFColor oldColor = pathd.getStrokeColor();
			PDFColor newColor = getExtractColor(oldColor);
			pathd.setStrokeColor(newColor);		
		}
	}
	
	/**
	 * replaces the fill and stroke colors of the given TextObject by their
	 * extracted counterparts.
	 * 
	 * @param text
	 *            the TextObject to transform
	 * @throws PDFException
	 *             various Exceptions that can be thrown by the underlying
	 *             PDFLib methods
	 * 
	 */
	private void extractColor(TextObject text) throws PDFException {	
		TextObject.TextDescriptor textd = text.getDescriptor();
		if (textd.isFill()) {
			PDFColor oldColor = textd.getFillColor();
			PDFColor newColor = getExtractColor(oldColor);
			textd.setFillColor(newColor);
		}
		if (textd.isStroke()) {
			PDFColor oldColor = textd.getStrokeColor();
			PDFColor newColor = getExtractColor(oldColor);
			textd.setStrokeColor(newColor);		
		}
	}

	/**
	 * converts the shading to DeviceCMYK and appends a function to its
	 * function that keeps only the extracted color. A shading in the
	 * extracted separation is left unchanged.
	 * 
	 * @param shading
	 *            the ShadingObject to transform
	 * @throws PDFException
	 *             various Exceptions that can be thrown by the underlying
	 *             PDFLib methods
	 * 
	 */
	private void extractColor(ShadingObject shading) throws PDFException {
		// The default result is the unchanged function; spaces not matched below keep it but are
		// still relabelled as DeviceCMYK at the end.
		PDFShadingDictionary shadingDict = shading.getShadingDict();
		PDFFunction function = shadingDict.getFunction();
		PDFFunction inverted = function;
		PDFColorSpace colorSpace = shading.getDescriptor().getColorSpace();
		if (colorSpace instanceof PDFSeparationColorSpace) {
			PDFSeparationColorSpace sep = (PDFSeparationColorSpace) colorSpace;
			if (sep.getSeparationName().getString().equals(extractColor)) {
				// No transformation needed.
				return;
			} else {
				// A foreign separation has a one-component tint, so it goes through the gray
				// mapping: zero ink, or inverted tint as K when black is extracted.
				inverted = getFunctionGray(function);
			}
		}
		// These checks are separate ifs, not else-ifs, after the separation branch; a separation
		// space does not equal these device constants, so its gray result stays.
		if (colorSpace.equals(PDFBaseColorSpace.DEVICECMYK)) {
			inverted = getFunctionCMYK(function);
		}
		if (colorSpace.equals(PDFBaseColorSpace.DEVICEGRAY)) {
			inverted = getFunctionGray(function);
		}
		if (colorSpace.equals(PDFBaseColorSpace.DEVICERGB)) {
			inverted = getFunctionRGB(function);
		}

		// Both the content object's descriptor and the shading dictionary are switched to CMYK so
		// they agree with the four-output function.
		shading.getDescriptor().setColorSpace(PDFBaseColorSpace.DEVICECMYK);
		shadingDict.setColorSpace(PDFBaseColorSpace.DEVICECMYK);
		shadingDict.setFunction(inverted);

	}

	
	/**
	 * Walks a content sequence in order, recoloring each object. The graphics state comes first so
	 * the type-specific handlers then see the adjusted colors.
	 */
	private void extractColor(ContentObjectSequence content)
			throws PDFException {
		for (int i = 0; i < content.size(); i++) {
			ContentObject obj = content.get(i);
			// Handles blend mode and separation colors of the object's graphics state before the
			// object's own colors.
			extractColor(obj.getGState());
			
			// handling depending on object type
			if (obj instanceof TextObject) {
				extractColor((TextObject) obj);
			} else if (obj instanceof PathObject) {
				extractColor((PathObject) obj);
			} else if (obj instanceof ShadingObject) {
				extractColor((ShadingObject) obj);
			} else if (obj instanceof XObject) {
				XObject xObject = (XObject) obj;
				if (xObject.isForm()) {
					// Form content is parsed with the page's resources, recolored recursively and
					// written back into the form descriptor.
					XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor) xObject
							.getDescriptorBean();
					ContentObjectSequence objects = descriptor
							.getContentSequence(content.getPageResources());
					extractColor(objects);
					descriptor.setContentSequence(objects);
				}
				if (xObject.isImage()) {
					PDFImageXObject imageOld = (PDFImageXObject) xObject
							.getXObject();
					// An image mask has no colors of its own; it paints with the current fill
					// color, so the graphics state colors are remapped instead of the samples.
					if (imageOld.isImageMask()) {
						PDFColor oldColor = xObject.getGState().getFillColor();
						PDFColor newColor = getExtractColor(oldColor);
						xObject.getGState().setFillColor(newColor);
						oldColor = xObject.getGState().getStrokeColor();
						newColor = getExtractColor(oldColor);
						xObject.getGState().setStrokeColor(newColor);
					}
					else {
						// Other images may be replaced by a new image object, which is set on the
						// XObject.
						PDFImageXObject imageNew = transformObject(imageOld);
						xObject.setXObject(imageNew);
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds a sampled image for the extraction. Image masks, undecodable streams, the extracted
	 * separation and "All" images with a known selection space return early. DeviceN and Indexed
	 * images go to their own helpers. Everything else is re-encoded as an 8-bit DeviceCMYK image
	 * through transformStream. A foreign separation is flagged so its samples become zero ink.
	 */
	private PDFImageXObject transformObject(PDFImageXObject image)
		throws PDFException {
		boolean isSeparation = false;
		
		if (!image.isImageMask()) {
			PDFColorSpace imageColorSpace = image.getColorSpace();
			// The channel counts are set here for the later stream and scan calls; the DeviceN and
			// Indexed helpers overwrite channels_in or channels_out as they need.
			channels_in = imageColorSpace.getComponents();
			channels_out = FOUR_CHANNELS;
			
			if (!image.canDecode()) {
				System.err
						.println("Warning: Image stream with unsupported encoding!");
				return image;
			}

			if (imageColorSpace instanceof PDFSeparationColorSpace) {
				PDFSeparationColorSpace sep = (PDFSeparationColorSpace) imageColorSpace;
				if (sep.getSeparationName().getString().equals(extractColor)) {
					// No transformation needed
					return image;
				} else if (sep.getSeparationName().getString().equals(SEPARATION_ALL)
						&& selectionColorSpace != null) {
					// The image is only relabelled; its samples stay as they are and are read as
					// tints of the selection space.
					image.setColorSpace(selectionColorSpace);
					return image;
				} else {
					isSeparation = true;
				}
			}
			
			// DeviceN images keep only the extracted separation
			if (imageColorSpace instanceof PDFDeviceNColorSpace) {
				return transformDeviceNColorSpace(image);
			}
			
			// Tabelle fuer Indexed-Farbraum konvertieren
			if (imageColorSpace instanceof PDFIndexedColorSpace) {
				PDFIndexedColorSpace ics = (PDFIndexedColorSpace) imageColorSpace;
				ics = transformIndexedColorSpace(ics);
				image.setColorSpace(ics);
				return image;
			}
		}
		else {
			return image;
		}

		PDFImageXObject newImage;
		int width = (int) image.getWidth().getInt();
		int height = (int) image.getHeight().getInt();
		int bits = (int) image.getBitsPerComponent().getInt();
		PDFColorSpace imageColorSpace = image.getColorSpace();
		int components = imageColorSpace.getComponents();
		double[] decode;
		// ICC-based images are read without a decode array; others pass theirs to the sample
		// streams and the mask conversion.
		if (imageColorSpace instanceof PDFICCBasedColorSpace) {
			decode = null;
		} else {
			decode = image.getDecode().getDoubleArray();
		}

		// The new image is always 8 bits per component in DeviceCMYK with the original size; the
		// sample streams below expand the source to 8 bits to match.
		newImage = new PDFImageXObject(new PDFStream(), image.getWidth(), image
				.getHeight(), PDFInteger.EIGHT, PDFBaseColorSpace.DEVICECMYK);
		PDFName intent = image.getIntent();
		if (intent != null) {
			newImage.setIntent(intent);
		}
		PDFObject mask = image.getMask();
		if (mask != null) {
			// A color-key mask holds ranges in the old sample encoding, so it is rescaled to 8-bit
			// values to stay valid for the new samples.
			if (mask instanceof PDFArray) {
				// It must be converted
				PDFArray newMask = PDFImageXObject.applyDecodeArray(
						(PDFArray) mask, decode, components, bits, 8);
				newImage.setMask(newMask);
			} else if (mask instanceof PDFStream) {
				newImage.setMask((PDFStream) mask);
			}
		}
		PDFStream smask = image.getSMask();
		if (smask != null) {
			newImage.setSMask(smask);
		}
		if (image.isInterpolate()) {
			newImage.setInterpolate(PDFBoolean.TRUE);
		}
		PDFDictionary opi = image.getOPI();
		if (opi != null) {
			newImage.setOPI(opi);
		}

		// Samples written to os are Flate-encoded into the new image's stream.
		OutputStream os = newImage.createOutputStream(DecodeFilters.FlateDecode, true);
		os = new PS8BitSampleOutputStream(os);

		InputStream is = image.getContent(true);
		try {
			// The input is wrapped so each component arrives as one byte. 8-bit data uses its own
			// reader, and other depths use the general sample stream. 1-bit data with a decode
			// array longer than 2 entries also uses the general stream.
			switch (bits) {
			case 1:
				if (decode != null && decode.length != 2) {
					is = new PSSampleStream(is, bits, 8, decode, width
							* components);
				} else {
					is = new PS1BitSampleInputStream(is, 8, decode, width
							* components);
				}
				break;
			case 8:
				is = new PS8BitSampleInputStream(is, 8, decode);
				break;
			default:
				is = new PSSampleStream(is, bits, 8, decode, width * components);
			}
		} catch (IOException ioe) {
			throw new PDFIOException("Error while creating PSSampleStream", ioe);
		}
		try {
			// width * height is the pixel count; transformStream consumes exactly that many
			// pixels.
			transformStream(is, os, width * height, isSeparation);
			return newImage;
		} catch (IOException ioe) {
			throw new PDFIOException("Error while transforming image stream",
					ioe);
		}
	}

	/**
	 * Copies n pixels from is to os in chunks of up to 2000 pixels, converting each chunk with
	 * transformScan. The trans array flags the kept CMYK channel; for a foreign separation all
	 * flags stay 0. Bytes that do not complete a pixel are moved to the buffer front and completed
	 * by the next read.
	 */
	private void transformStream(InputStream is, OutputStream os, int n, boolean isSeparation)
			throws IOException, PDFException {
		int countIn = 0;
		int countOut = 0;
		int bufsizeIn = 2000 * channels_in;
		int bufsizeOut = 2000 * channels_out;
		byte[] in = new byte[bufsizeIn];
		byte[] out = new byte[bufsizeOut];
		float[] trans = new float[FOUR_CHANNELS];
		trans[0] = 0;
		trans[1] = 0;
		trans[2] = 0;
		trans[3] = 0;
		
		if (!isSeparation) {
			if (extractColor.equals(PDFName.CYAN.getString())) {
				trans[0] = 1;
			}
			if (extractColor.equals(PDFName.MAGENTA.getString())) {
				trans[1] = 1;
			}
			if (extractColor.equals(PDFName.YELLOW.getString())) {
				trans[2] = 1;
			}
			if (extractColor.equals(PDFName.BLACK.getString())) {
				trans[3] = 1;
			}
		}

		while (n > 0) {
			int toread = bufsizeIn - countIn;
			// The read is capped so it never asks for more bytes than the remaining pixels need.
			// For example, with 3 channels and n = 10 pixels, at most 30 bytes are requested.
			if (toread + countIn > n * channels_in) {
				toread = n * channels_in - countIn;
			}
			int count = is.read(in, countIn, toread);
			// A short stream is an error, since the image must supply exactly width * height
			// pixels.
			if (count <= 0) {
				throw new IOException("Unexpected end of input stream.");
			}
			countIn += count;
			// Example: with 3 channels and 7 bytes read, samples is 2. One byte is left over, and
			// the loop below shifts it to in[0].
			int samples = countIn / channels_in;
			if (samples < 1) {
				continue;
			}
			transformScan(samples, in, out, trans, isSeparation);
			countIn -= samples * channels_in;
			countOut = samples * channels_out;
			os.write(out, 0, countOut);
			n -= samples;
			for (int i = 0; i < countIn; i++) {
				in[i] = in[samples * channels_in + i];
			}
		}
		os.close();
	}

	/**
	 * Converts samples pixels from in to 4-byte CMYK pixels in out, using channels_in to choose
	 * the layout. Each output byte holds a value from 0 to 255 stored in a Java byte, so 200 is
	 * kept as -56. A channel whose trans flag is 0 is always written as 0.
	 */
	private void transformScan(int samples, byte[] in, byte[] out, float[] trans, boolean isSeparation) throws PDFException {
		if (samples <= 0) {
			return;
		}

		if (in.length < samples * channels_in) {
			throw new ArrayIndexOutOfBoundsException(
					"The input scan buffer with " + in.length
							+ " bytes is to small for " + samples
							+ " samples of " + channels_in + " bytes!");
		}

		if (out.length < samples * channels_out) {
			throw new ArrayIndexOutOfBoundsException(
					"The output scan buffer with " + out.length
							+ " bytes is to small for " + samples
							+ " samples of " + channels_out + " bytes!");
		}

		int j = 0; // Pointer fuer out-Array
		switch (channels_in) {
		case 1:
			// A gray sample of a foreign separation gives zero ink in all four channels.
			if (isSeparation) {
				for (int i = 0; i < in.length; i++) {
					out[j] = 0;
					out[j + 1] = 0;
					out[j + 2] = 0;
					out[j + 3] = 0;
					j += 4;
				}
			}
			else {
				for (int i = 0; i < in.length; i++) {
					out[j] = 0;
					out[j + 1] = 0;
					out[j + 2] = 0;
					// A gray value v becomes K = (1 - v/255) * 255 when black is kept. For
					// example, v = 64 gives 191, stored as the byte -65.
					out[j + 3] = trans[3] == 0 ? (byte) 0 : Float
							.valueOf(
									String
											.valueOf((1 - (unsignedByteToInt(in[i]) / 255.0)) * 255
													* trans[3])).byteValue();
					j += 4;
				}
			}
			break;
		case 3:
			// RGB
			for (int i = 0; i < in.length; i = i + 2, i++) {
				// Each RGB pixel is converted through java.awt.Color and PDFColor.getCMYKColor,
				// then each kept component is scaled from 0..1 to 0..255.
				Color col = new Color(unsignedByteToInt(in[i]),
						unsignedByteToInt(in[i + 1]),
						unsignedByteToInt(in[i + 2]));
				PDFColor pdfCol = new PDFColor(col);
				PDFColor cmyk = pdfCol.getCMYKColor();
				PDFArray array = cmyk.getColorValue();
				PDFReal cmyk_c = (PDFReal)array.get(0);
				PDFReal cmyk_m = (PDFReal)array.get(1);
				PDFReal cmyk_y = (PDFReal)array.get(2);
				PDFReal cmyk_k = (PDFReal)array.get(3);
				
				out[j] = trans[0] == 0 ? (byte) 0 : Float
						.valueOf(String.valueOf((cmyk_c.getDouble() * 255.0 * trans[0]))).byteValue();
				out[j + 1] = trans[1] == 0 ? (byte) 0 : Float
						.valueOf(String.valueOf((cmyk_m.getDouble() * 255.0 * trans[1]))).byteValue();
				out[j + 2] = trans[2] == 0 ? (byte) 0 : Float
						.valueOf(String.valueOf((cmyk_y.getDouble() * 255.0 * trans[2]))).byteValue();
				out[j + 3] = trans[3] == 0 ? (byte) 0 : Float
						.valueOf(String.valueOf((cmyk_k.getDouble() * 255.0 * trans[3]))).byteValue();
				j += 4;
			}
			break;
		case 4:
			// CMYK
			for (int i = 0; i < in.length; i = i + 3, i++) {
				// CMYK input is copied byte for byte, with the channels that are not kept set to
				// 0.
				out[j] = trans[0] == 0 ? (byte) 0 : in[i];
				out[j + 1] = trans[1] == 0 ? (byte) 0 : in[i + 1];
				out[j + 2] = trans[2] == 0 ? (byte) 0 : in[i + 2];
				out[j + 3] = trans[3] == 0 ? (byte) 0 : in[i + 3];
				j += 4;
			}
			break;
		}
	}


	/**
	 * Returns a copy of the indexed space, converted to CMYK, whose lookup table keeps only the
	 * selected process channel. Each of the hival + 1 entries becomes 4 bytes, for example 1024
	 * bytes when hival is 255.
	 */
	private PDFIndexedColorSpace transformIndexedColorSpace(
			PDFIndexedColorSpace cs) throws PDFException {
		// Nur Cyan, Yellow, Magenta oder K wird angezeigt
		float[] trans = new float[FOUR_CHANNELS];
		trans[0] = 0;
		trans[1] = 0;
		trans[2] = 0;
		trans[3] = 0;
		if (extractColor.equals(PDFName.CYAN.getString())) {
			trans[0] = 1;
		}
		if (extractColor.equals(PDFName.MAGENTA.getString())) {
			trans[1] = 1;
		}
		if (extractColor.equals(PDFName.YELLOW.getString())) {
			trans[2] = 1;
		}
		if (extractColor.equals(PDFName.BLACK.getString())) {
			trans[3] = 1;
		}

		PDFIndexedColorSpace tcs = new PDFIndexedColorSpace(cs);
		// After conversion the base is read again, so the component count used for the table
		// reflects the converted base.
		tcs.convertToCMYK();
		PDFColorSpace base = tcs.getBase();
		int components = base.getComponents();
		// transformScan reads channels_in to pick its layout; channels_out was already set to four
		// by transformObject.
		channels_in = components;
		int hival = tcs.getHighVal();
		byte[] lookup = tcs.getLookupTable();
		// A table shorter than components * (hival + 1) cannot supply every index, so it is
		// rejected.
		if (lookup.length < components * (hival + 1)) {
			throw new PDFInvalidObjectException(
					"Lookup table for indexed color space has "
							+ lookup.length
							+ " elements instead of expected "
							+ (components * (hival + 1)) + " elements.");
		}
		byte[] out = new byte[4 * (hival + 1)];

		// Lookup darf nicht laenger sein als out
		if (lookup.length > out.length) {
			// transformScan walks the whole input array, so trimming the table to the size of out
			// keeps its writes inside out.
			byte[] newlookup = new byte[out.length];
			for (int i = 0; i < out.length; i++)
				newlookup[i] = lookup[i];
			lookup = newlookup;
		}
		transformScan(hival + 1, lookup, out, trans, false);
		tcs.setLookupTable(PDFBaseColorSpace.DEVICECMYK, out);
		return tcs;
	}
	
	/**
	 * Reduces a DeviceN image to a one-component DeviceN image holding only the separation named
	 * extractColor. The tint transform is replaced by one that maps the tint onto that
	 * separation's CMYK approximation. The bit depth is kept, and samples are copied through
	 * transformStreamDeviceN.
	 */
	private PDFImageXObject transformDeviceNColorSpace(PDFImageXObject image) throws PDFException {
		int selectedSeparation = -1;
		double cmyk_c = 0;
		double cmyk_m = 0;
		double cmyk_y = 0;
		double cmyk_k = 0;
		PDFColorSpace imageColorSpace = image.getColorSpace();
		PDFDeviceNColorSpace deviceN = (PDFDeviceNColorSpace)imageColorSpace;
		channels_in = imageColorSpace.getComponents();
		// The output has one component per pixel, which transformStreamDeviceN uses to size and
		// fill its buffers.
		channels_out = ONE_CHANNEL;
		PDFArray seps = deviceN.getSeparationNames();
		PDFArray newSeps = new PDFArray();
		int nSeparations = seps.size();
		float[] trans = new float[nSeparations];
		for (int i = 0; i < nSeparations; i++) {
			trans[i] = 0;
		}
		// The first separation whose name equals extractColor is flagged with 1; its index selects
		// the mask range, and its CMYK approximation supplies the new tint transform.
		for (int i = 0; i < nSeparations; i++) {
			PDFName sep = (PDFName)seps.get(i);
			if (extractColor.equals(sep.getString())) {
				trans[i] = 1;
				newSeps.add(sep);
				selectedSeparation = i;
				PDFArray aprox = deviceN.getCMYKApproximation(sep);
				if (aprox.size() == 4) {
					cmyk_c = ((PDFNumber)aprox.get(0)).getDouble();
					cmyk_m = ((PDFNumber)aprox.get(1)).getDouble();
					cmyk_y = ((PDFNumber)aprox.get(2)).getDouble();
					cmyk_k = ((PDFNumber)aprox.get(3)).getDouble();
				}
				break;
			}
		}
		
		// If no separation matches, the names array gets the single entry "none" and every trans
		// flag stays 0.
		if (newSeps.size() == 0) {
			newSeps.add(new PDFName("none"));
		}
		// newDeviceN refers to the same object as the image's own color space, so the name and
		// function changes apply to that object.
		PDFDeviceNColorSpace newDeviceN = deviceN;
		newDeviceN.setSeparationNames(newSeps);
		// For tint t, the three dups give four copies, and each roll and mul scales one copy,
		// producing (t*c, t*m, t*y, t*k). The approximations are spliced in as Java double text,
		// such as 0.0.
		String func = "{ dup dup dup 4 -1 roll " + cmyk_c + " mul 4 -1 roll " + cmyk_m + " mul "
						 + "4 -1 roll " + cmyk_y + " mul 4 -1 roll " + cmyk_k + " mul }";
		PDFFunction tintTransform = new PDFFunctionType4(func, 1, 4);
		newDeviceN.setTintTransferFunction(tintTransform);
				
		int width = (int) image.getWidth().getInt();
		int height = (int) image.getHeight().getInt();
		int bits = (int) image.getBitsPerComponent().getInt();
		double[] decode;

		decode = image.getDecode().getDoubleArray();

		PDFImageXObject newImage = new PDFImageXObject(
				new PDFStream(), image.getWidth(),
				image.getHeight(), new PDFInteger(bits), newDeviceN);

		PDFName intent = image.getIntent();
		if (intent != null) {
			newImage.setIntent(intent);
		}
		PDFObject mask = image.getMask();
		if (mask != null) {
			if (mask instanceof PDFArray) {
				PDFArray oldMask = (PDFArray) mask;
				// The color-key ranges are first brought through the decode array at the same bit
				// depth, so they match the samples that will be copied.
				oldMask = PDFImageXObject.applyDecodeArray(
					(PDFArray) mask, decode, channels_in, bits, bits);
				PDFArray newMask = new PDFArray();
				// keep only the range of the selected separation
				if (selectedSeparation > -1) {
					// Each component has a min and max pair; for example, selected separation 2
					// keeps entries 4 and 5.
					if (oldMask.size() >=  (selectedSeparation*2)+1) {
						newMask.add(oldMask.get(selectedSeparation*2));
						newMask.add(oldMask.get((selectedSeparation*2)+1));
					}
				}
				newImage.setMask(newMask);
			} else if (mask instanceof PDFStream) {
				newImage.setMask((PDFStream) mask);
			}
		}
		PDFStream smask = image.getSMask();
		if (smask != null) {
			newImage.setSMask(smask);
		}
		if (image.isInterpolate()) {
			newImage.setInterpolate(PDFBoolean.TRUE);
		}
		PDFDictionary opi = image.getOPI();
		if (opi != null) {
			newImage.setOPI(opi);
		}

		OutputStream os = newImage.createOutputStream(DecodeFilters.FlateDecode, true);
		// Output samples are packed back at the original bit depth while the input is read as one
		// byte per component.
		os = new PSSampleOutputStream(os, bits);

		
		InputStream is = image.getContent(true);
		try {
			switch (bits) {
			case 1:
				if (decode != null && decode.length != 2) {
					is = new PSSampleStream(is, bits, 8, decode, width
							* channels_in);
				} else {
					is = new PS1BitSampleInputStream(is, 8, decode, width
							* channels_in);
				}
				break;
			case 8:
				is = new PS8BitSampleInputStream(is, 8, decode);
				break;
			default:
				is = new PSSampleStream(is, bits, 8, decode, width * channels_in);
			}
		} catch (IOException ioe) {
			throw new PDFIOException("Error while creating PSSampleStream", ioe);
		}
		try {
			// width * height pixels are copied, one flagged component each.
			transformStreamDeviceN(is, os, width * height, trans);
			return newImage;
		} catch (IOException ioe) {
			throw new PDFIOException("Error while transforming image stream",
					ioe);
		}
	}

	/**
	 * Same chunked copy loop as transformStream, with partial pixels carried over between reads.
	 * It delegates each chunk to transformScanDeviceN with the per-separation flags.
	 */
	private void transformStreamDeviceN(InputStream is, OutputStream os, int n, float[] trans)
			throws IOException, PDFException {
		int countIn = 0;
		int countOut = 0;
		int bufsizeIn = 2000 * channels_in;
		int bufsizeOut = 2000 * channels_out;
		byte[] in = new byte[bufsizeIn];
		byte[] out = new byte[bufsizeOut];

		while (n > 0) {
			int toread = bufsizeIn - countIn;
			if (toread + countIn > n * channels_in) {
				toread = n * channels_in - countIn;
			}
			int count = is.read(in, countIn, toread);
			if (count <= 0) {
				throw new IOException("Unexpected end of input stream.");
			}
			countIn += count;
			int samples = countIn / channels_in;
			if (samples < 1) {
				continue;
			}
			transformScanDeviceN(samples, in, out, trans);
			countIn -= samples * channels_in;
			countOut = samples * channels_out;
			os.write(out, 0, countOut);
			n -= samples;
			for (int i = 0; i < countIn; i++) {
				in[i] = in[samples * channels_in + i];
			}
		}
		os.close();
	}

	//float[] trans mit 1 fuer die Separation, die dargestell werden muss, sonst 0
	private void transformScanDeviceN(int samples, byte[] in, byte[] out, float[] trans) throws PDFException {
		if (samples <= 0) {
			return;
		}

		if (in.length < samples * channels_in) {
			throw new ArrayIndexOutOfBoundsException(
					"The input scan buffer with " + in.length
							+ " bytes is to small for " + samples
							+ " samples of " + channels_in + " bytes!");
		}

		if (out.length < samples * channels_out) {
			throw new ArrayIndexOutOfBoundsException(
					"The output scan buffer with " + out.length
							+ " bytes is to small for " + samples
							+ " samples of " + channels_out + " bytes!");
		}

		// count cycles through the separation positions. For example, with three separations and
		// flags {0, 1, 0}, the input a0 b0 c0 a1 b1 c1 yields b0 b1.
		int j = 0; // Pointer fuer out-Array
		int len = trans.length;
		int count = 0;
		for (int i = 0; i < in.length; i++) {
			if (trans[count] == 1) {
				out[j] = in[i];
				j++;
			}
			count++;
			if (count == len) {
				count = 0;
			}
		}
	}

	
	/**
	 * Masks the sign extension so the byte is read as 0 to 255; for example, (byte) -56 gives 200.
	 */
	private int unsignedByteToInt(byte b) {
		return (int) b & 0xFF;
	}

	/**
	 * Adjusts a graphics state before its object is recolored. Separation fill and stroke colors
	 * are handled here: "All" is rebound to the selection space, and any separation other than
	 * extractColor becomes zero CMYK ink. Non-separation colors are left for the type-specific
	 * handlers.
	 */
	private void extractColor(FlatGState gState) throws PDFException {		
		//mit Exclusion und Difference kommt es sonst zu Problemen, da die Farben evtl. nicht angezeigt werden
		if (gState.getBlendMode() != null && (gState.getBlendMode().toString().equals(StandardSeparableBlendMode.Exclusion.toString()) || 
				gState.getBlendMode().toString().equals(StandardSeparableBlendMode.Difference.toString()))) {
			gState.setBlendMode(StandardSeparableBlendMode.Normal);
		}
		// Zero ink in all four process channels, used for dropped separations.
		PDFColor newColor = new PDFColor(0.0, 0.0, 0.0, 0.0);
		PDFColorSpace colorSpace = gState.getFillColor().getColorSpace();
		if (colorSpace instanceof PDFSeparationColorSpace) {
			PDFSeparationColorSpace sep = (PDFSeparationColorSpace) colorSpace;
			if (sep.getSeparationName().getString().equals(SEPARATION_ALL)
					&& selectionColorSpace != null) {
				PDFColor oldColor = gState.getFillColor();
				PDFColor c = new PDFColor(selectionColorSpace, oldColor.getColorValue());
				gState.setFillColor(c);
			} else if (!sep.getSeparationName().getString().equals(extractColor)) {
				gState.setFillColor(newColor);
			}
		}
		// The stroke color follows the same rules as the fill color above.
		colorSpace = gState.getStrokeColor().getColorSpace();
		if (colorSpace instanceof PDFSeparationColorSpace) {
			PDFSeparationColorSpace sep = (PDFSeparationColorSpace) colorSpace;
			if (sep.getSeparationName().getString().equals(SEPARATION_ALL)
					&& selectionColorSpace != null) {
				PDFColor oldColor = gState.getStrokeColor();
				PDFColor c = new PDFColor(selectionColorSpace, oldColor.getColorValue());
				gState.setStrokeColor(c);
			} else if (!sep.getSeparationName().getString().equals(extractColor)) {
				gState.setStrokeColor(newColor);
			}
		}

	}

	/**
	 * Helper method to paint the grid to the given page. It just appends new
	 * content to the end of the sequence.
	 * 
	 * @param page
	 *            The Page to draw the grid on
	 * @throws PDFException
	 *             If the MediaBox cannot be determined.
	 */
	private void paintGrid(PDFPage page) throws PDFException {
		// One millimetre expressed in points, about 2.835, used as the grid spacing.
		Distance mm = new Distance(1.0, DistanceUnit.MM);
		double point = mm.getValue(DistanceUnit.POINT);
		PDFRectangle mediaBox = page.getMediaBox();
		double height = mediaBox.getHeight();
		double width = mediaBox.getWidth();

		ContentObjectSequence content = page.getContentSequence();
		Distance width_points = new Distance(width, DistanceUnit.POINT);
		double width_mm = width_points.getValue(DistanceUnit.MM);
		double x = point;
		PathObject po;
		// The loop runs while i is less than width_mm + 1. For a width of 10.0 mm, i goes from 0
		// to 10, giving eleven vertical lines from 0 to 10 mm.
		for (int i = 0; i < (width_mm + 1); i++) {
			x = point * i;
			// A rectangle of zero width from the bottom to the top of the media box serves as the
			// line geometry.
			PDFRectangle r = new PDFRectangle(x, 0.0, x, height);
			Path p = new Path(r);
			po = new PathObject();
			po.setPath(p);
			// Each line gets a fresh default graphics state and is only stroked, so it does not
			// depend on the page's current colors.
			po.setGState(new FlatGState());
			po.setStroke(true);
			content.add(po);
		}

		Distance height_points = new Distance(height, DistanceUnit.POINT);
		double height_mm = height_points.getValue(DistanceUnit.MM);
		double y = point;
		// Horizontal lines are counted the same way over the media box height.
		for (int i = 0; i < (height_mm + 1); i++) {
			y = point * i;
			PDFRectangle r = new PDFRectangle(0.0, y, width, y);
			Path p = new Path(r);
			po = new PathObject();
			po.setPath(p);
			po.setGState(new FlatGState());
			po.setStroke(true);
			content.add(po);
		}
		page.setContentSequence(content);
	}

	/**
	 * Copies the two catalog entries named by PDFCatalogApp into the output catalog. Missing
	 * entries and an input without a catalog leave the output unchanged.
	 */
	private void copyParameter(PDF inputPDF, PDF outputPDF)
			throws PDFInvalidObjectException {
		PDFCatalog catalogIn = inputPDF.getCatalog();
		if (catalogIn != null) {
			PDFObject jawsParameter = catalogIn.get(PDFCatalogApp.JawsParametersName);
			PDFObject hybridParameter = catalogIn.get(PDFCatalogApp.HybridParametersName);
			PDFCatalog catalogOut = outputPDF.getCatalog();
			if (jawsParameter != null) {
				catalogOut.put(PDFCatalogApp.JawsParametersName, jawsParameter);
			}
			if (hybridParameter != null) {
				catalogOut.put(PDFCatalogApp.HybridParametersName, hybridParameter);
			}
		}
	}

	/**
	 * Builds the chained CMYK selector for a shading function; unknown extract names fall back to
	 * a program that zeroes all four channels.
	 */
	private PDFFunction getFunctionCMYK(PDFFunction function) throws PDFInvalidObjectException {
		String func = "";
		if (extractColor.equals(PDFName.CYAN.getString())) {
			func = "{ 4 -1 roll 1 mul 4 -1 roll 0 mul 4 -1 roll 0 mul 4 -1 roll 0 mul }";
		}
		if (extractColor.equals(PDFName.MAGENTA.getString())) {
			func = "{ 4 -1 roll 0 mul 4 -1 roll 1 mul 4 -1 roll 0 mul 4 -1 roll 0 mul }";
		}
		if (extractColor.equals(PDFName.YELLOW.getString())) {
			func = "{ 4 -1 roll 0 mul 4 -1 roll 0 mul 4 -1 roll 1 mul 4 -1 roll 0 mul }";
		}
		if (extractColor.equals(PDFName.BLACK.getString())) {
			func = "{ 4 -1 roll 0 mul 4 -1 roll 0 mul 4 -1 roll 0 mul 4 -1 roll 1 mul }";
		}
		if (func.equals("")) {
			func = "{ 4 -1 roll 0 mul 4 -1 roll 0 mul 4 -1 roll 0 mul 4 -1 roll 0 mul }";
		}

		PDFFunction inv = new PDFFunctionType4(func, 4, 4);
		PDFFunction inverted = PDFFunctionFactory.concatFunctions(function,
				inv);
		return inverted;
	}

	/**
	 * Chains a 1-in, 4-out program after a one-component function. Black gives (0, 0, 0, 1-g);
	 * anything else gives (0, 0, 0, 0), because the gray value is multiplied by 0.
	 */
	private PDFFunction getFunctionGray(PDFFunction function) throws PDFInvalidObjectException {
		String func = "";
		if (extractColor.equals(PDFName.BLACK.getString())) {
			func = "{ 0 0 0 4 -1 roll 1.0 exch sub }";
		}
		if (func.equals("")) {
			func = "{ 0 0 0 4 -1 roll 0 mul }";
		}

		PDFFunction inv = new PDFFunctionType4(func, 1, 4);
		PDFFunction inverted = PDFFunctionFactory.concatFunctions(function,
				inv);
		return inverted;
	}

	/**
	 * Chains two programs after an RGB function: first RGB to CMYK, then the 4-in, 4-out channel
	 * selector, falling back to all zeros.
	 */
	private PDFFunction getFunctionRGB(PDFFunction function) throws PDFInvalidObjectException {
		// Umrechnen von RGB zu CMYK
		// convert RGB=>CMYK: C=1-R M=1-G, Y=1-B, K=0.
		String func1 = new String("{ 3 -1 roll 1.0 exch sub 3 -1 roll 1.0 exch sub 3 -1 roll 1.0 exch sub 0}");
		PDFFunction inv = new PDFFunctionType4(func1, 3, 4);
		PDFFunction inverted = PDFFunctionFactory.concatFunctions(function,
				inv);

		String func = "";
		if (extractColor.equals(PDFName.CYAN.getString())) {
			func = "{ 4 -1 roll 1 mul 4 -1 roll 0 mul 4 -1 roll 0 mul 4 -1 roll 0 mul }";
		}
		if (extractColor.equals(PDFName.MAGENTA.getString())) {
			func = "{ 4 -1 roll 0 mul 4 -1 roll 1 mul 4 -1 roll 0 mul 4 -1 roll 0 mul }";
		}
		if (extractColor.equals(PDFName.YELLOW.getString())) {
			func = "{ 4 -1 roll 0 mul 4 -1 roll 0 mul 4 -1 roll 1 mul 4 -1 roll 0 mul }";
		}
		if (extractColor.equals(PDFName.BLACK.getString())) {
			func = "{ 4 -1 roll 0 mul 4 -1 roll 0 mul 4 -1 roll 0 mul 4 -1 roll 1 mul }";
		}
		if (func.equals("")) {
			func = "{ 4 -1 roll 0 mul 4 -1 roll 0 mul 4 -1 roll 0 mul 4 -1 roll 0 mul }";
		}
		inv = new PDFFunctionType4(func, 4, 4);
		inverted = PDFFunctionFactory.concatFunctions(inverted, inv);
		return inverted;
	}

	/**
	 * return the additional info object of this action.
	 * 
	 * @return the info object
	 */
	protected PDFObject getInfo() {
		// No extra info is reported for this action.
		return PDFNull.PDFNULL;
	}

	/**
	 * return the name of the transformation method
	 * 
	 * @return the name
	 */
	public String getName() {
		return "Extract color";
	}

	/**
	 * writes the collected pages to the output file.
	 * 
	 * @throws PDFException
	 */
	public void finish() throws PDFException {
		// Producer and application info are set just before writing so they describe the finished
		// output.
		output.setProducer("ColorExtractionAction");
		BeanDictionaryUtility.addApplicationInfo(output, this);

		boolean outputIsInput = false;
		File outputFile = new File(outputName);
		try {
			File inputFile = new File(inputName);
			// Canonical paths are compared so different spellings of the same file, such as
			// relative and absolute paths, are recognised as one target.
			outputIsInput = inputFile.getCanonicalPath().equals(
					outputFile.getCanonicalPath());
		} catch (IOException e) {
			throw new PDFIOException("Error during canonicalization of "
					+ "file names: " + e);
		}
		if (outputIsInput) {// write to a temporary file first, then replace the input
			// When the target is the input file, the copy is written to a temporary file first and
			// then moved over the target, so the file is not overwritten while it is still the
			// source document.
			File tmpFile = ArtCom.getTempFile(".pdf", this, false);
			PDF pdf = this.output.writeCopyToFile(tmpFile);
			pdf.close();
			try {
				ACFileUtils.move(tmpFile, outputFile);
			} catch (IOException e) {
				throw new PDFIOException(
						"Failed to move output file to target file name: " + e);
			}
		} else {
			// A distinct target is written directly.
			this.output.writeToFile(outputName);
		}
	}
}
