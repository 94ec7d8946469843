package de.ralvimex.std.pdf.colormap;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.PDFTraverse;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.ArtComPDFName;
import de.ralvimex.std.pdf.objects.DecodeFilters;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFXObject;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.ps.filter.PS1BitSampleInputStream;
import de.ralvimex.std.ps.filter.PS8BitSampleInputStream;
import de.ralvimex.std.ps.filter.PS8BitSampleOutputStream;
import de.ralvimex.std.ps.filter.PSSampleStream;
import de.ralvimex.std.util.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Apply the specified color table to the PDF file.
 *
 */
public class ApplyColorTable {

	/**
	 * 
	 * @param inputPDF   the file name of the input PDF file.
	 * @param outputPDF  the file name of the output PDF file. If this parameter is null the
	 *					 input file is updated.
	 * @param colorTableDsn the local file name of the color map.
	 * @param traceLevel the level of trace messages.
	 * @throws Exception exception
	 */
	public void apply (String inputPDF, String outputPDF, String colorTableDsn, int traceLevel) throws Exception {
		// TRACELEVEL is static, so this changes tracing for every instance.
		TRACELEVEL = traceLevel;
		File inputFile = new File(inputPDF);
		// Both files must exist and be readable. Otherwise an Exception naming the file is thrown
		// before any parsing starts.
		if (!inputFile.exists() || !inputFile.canRead()) {
			throw new Exception(new StringBuffer("input pdf file '").append(inputPDF).
                                append("' does not exist or cannot be read").toString());
		}
		inputFile = new File(colorTableDsn);
		if (!inputFile.exists() || !inputFile.canRead()) {
			throw new Exception(new StringBuffer("input colorTable file '").append(colorTableDsn).
                                append("' does not exist or cannot be read").toString());
		}
		ColorTable colorTable = new ColorTable(colorTableDsn);
		mapSpotColor(inputPDF, colorTable, outputPDF);
	}

	private static void printUsage() {
		System.err.println("This is ApplyColorTable Version " + ArtCom.getPackageVersion());
		System.err.println("Usage: ApplyColorTable <pdfinput> <colorTableDict> [<pdfoutput>] ");
		System.err.println("When no output file is specified the input file will be changed.");
		System.exit(1);
	}

	private static int TRACELEVEL = 1;

	private static void trace(String msg, int level) {
		// Messages up to TRACELEVEL are printed. The default 1 shows only level-1 messages.
		if (level <= TRACELEVEL)
			System.err.println("[ApplyColorTable] " + msg);
	}


	PDF currentPdf = null;


	/**
	 * @param args[0]   the file name of the input PDF file.
	 * @param args[1]   the local file name of the color map.
	 * @param args[2]   the file name of the output PDF file. If this parameter is null the
	 *					 input file is updated.
	 */
	public static void main(String[] args) {
		ApplyColorTable instance = new ApplyColorTable();
		// printUsage exits even in a test suite, so args[0] and args[1] exist below.
		if (args.length < 2 || args.length > 3)
			printUsage();
		String pdfinput = args[0];
		String pdfoutput = null;
		if (args.length >= 3)
			pdfoutput = args[2];

		PDFAppErrorDisplayDevice.initErrorManager(args, "ApplyColorTable");

		trace("This is " + ArtCom.getPackageVersion(), 1);

		trace("starting...", 2);

		ColorTable colorTable = null;
		try {
			colorTable = new ColorTable(args[1]);
		} catch (Throwable e) {
			// err does not return, so mapSpotColor never runs with a null table.
			instance.err("Can't read colortable " + args[1], e);
		}
		try {
			instance.mapSpotColor(pdfinput, colorTable, pdfoutput);
		} catch (Throwable e) {
			instance.err("mapping failed " + args[1], e);
		}
		// This is skipped in a test suite so the test runner keeps running.
		if (!testsuite) System.exit(0);
	}


	/**
	 * Artcom pdf document catalog entry for opaqueness of colors
	 */

	public static final PDFName ArtComColorOpacityName = new ArtComPDFName("ArtComColorOpacity");

	/**
	 * Artcom pdf document catalog entry for Order of Process Colors
	 */

	public static final PDFName ArtComSpotColorOrderName = new ArtComPDFName("SpotColorOrder");


	/* check whether a DeviceN Color Space contains spot colors with the same name.
	 *
	 * @param cs the PDFColorSpace that may include duplicate spot color names.
	 * @return true if cs is a DeviceN color space with duplicate spot color names, false if not.
	 * @throws PDFInvalidObjectException when cs was an inappropriate object
	 */
	protected static boolean checkColorSpace(PDFColorSpace cs) throws PDFInvalidObjectException {
		// Only DeviceN spaces can report duplicates. Every other space gives false.
		if (cs instanceof PDFDeviceNColorSpace) {
			PDFDeviceNColorSpace dncs = (PDFDeviceNColorSpace) cs;
			return dncs.containsDuplicateColors();
		}
		return false;
	}


	/**
	 * Check and update a PDFColor to merge spot colors with the same name.
	 *
	 * @param color the PDFColor that may include duplicate spot color names.
	 * @return a new PDFColor, or null if no update is needed.
	 * @throws PDFInvalidObjectException when cs was an inappropriate object
	 */

	protected static PDFColor checkColor(PDFColor color) throws PDFInvalidObjectException {
		if (checkColorSpace(color.getColorSpace())) {
			// The cast holds because checkColorSpace returns true only for DeviceN.
			PDFDeviceNColorSpace dncs = (PDFDeviceNColorSpace) color.getColorSpace();
			PDFArray oldComponents = dncs.getSeparationNames();
			PDFArray oldValue = color.getColorValue();
			int oldCount = oldComponents.size();
			PDFArray newComponents = new PDFArray();
			PDFArray newValue = new PDFArray();
			// Example: names [Gold Cyan Gold] with values [0.3 0.5 0.7] become [Gold Cyan None]
			// with [0.7 0.5 0]. The count stays 3.
			for (int i=0; i < oldCount; i++) {
				boolean notFound = true;
				PDFName name = (PDFName) oldComponents.get(i);
				// None components are never merged, even when several are present.
				if (!name.equals(PDFName.NONE)) {
					for (int j=0; j < newComponents.size(); j++) {
						if (name.equals(newComponents.get(j))) {
							notFound = false;
							PDFNumber oldNumber = (PDFNumber) oldValue.get(i);
							PDFNumber newNumber = (PDFNumber) newValue.get(j);
							// The merged component keeps the larger tint of its duplicates.
							if (oldNumber.getDouble() > newNumber.getDouble())
								newValue.replace(j, oldNumber);
							newComponents.add(PDFName.NONE);
							newValue.add(PDFInteger.ZERO);
							break;
						}
					}
				}
				if (notFound) {
					newComponents.add(name);
					newValue.add(oldValue.get(i));
				}
			}
			PDFArray cs = new PDFArray();
			cs.put(0, PDFName.DEVICEN); // DeviceN Colorspace
			cs.put(1, newComponents);
			// The alternate space and tint transform are reused as they are. This holds because
			// the number of components does not change.
			cs.put(2, dncs.get(2));
			cs.put(3, dncs.get(3));

			PDFDeviceNColorSpace newDncs = new PDFDeviceNColorSpace(cs);
                          return new PDFColor(newDncs, newValue);
		}
		return null;
	}

	/** check the Colors of a Text Object
	 */
	protected static TextObject checkObject(TextObject text)
			throws PDFException, Exception {

		text.getGState();
		TextObject.TextDescriptor textd = text.getDescriptor();
		if (textd.isFill()) {
			PDFColor newColor = checkColor(textd.getFillColor());
			if (newColor != null) {
				textd.setFillColor(newColor);
			}
		}
		if (textd.isStroke()) {
			PDFColor newColor = checkColor(textd.getStrokeColor());
			if (newColor != null) {
				textd.setStrokeColor(newColor);
			}
		}
		return text;
	}


	/** check the Colors on a Path
	 */
	protected static PathObject checkObject(PathObject path)
			throws PDFException, Exception {
		path.getGState();

		PathObject.PathDescriptor pathd = path.getDescriptor();
		if (pathd.isFill()) {
			PDFColor newColor = checkColor(pathd.getFillColor());
			if (newColor != null) {
				pathd.setFillColor(newColor);
			}
		}
		if (pathd.isStroke()) {
			PDFColor newColor = checkColor(pathd.getStrokeColor());
			if (newColor != null) {
				pathd.setStrokeColor(newColor);
			}
		}
		return path;
	}


	/** check the colors of a Image XObject
	 *
	 * @param image the PDFImageXObject to be checked.
	 */
	protected static PDFImageXObject checkObject(PDFImageXObject image) throws PDFException {

		PDFColorSpace imageColorSpace = image.getColorSpace();
		if (!checkColorSpace(image.getColorSpace())) {
			// null tells the caller to keep the original image.
			return null; // No duplicates defined to this colorspace
		}

		// Image masks have no color space of their own. The XObject variant merges their fill
		// color instead.
		if (image.isImageMask()) {
			return null;
		}
		// Data that cannot be decoded is left as it is, duplicates included.
		if (!image.canDecode()) {
			System.err.println("Warning: Image stream with unsupported encoding!");
			return null;
		}

		PDFDeviceNColorSpace oldColorSpace = (PDFDeviceNColorSpace) imageColorSpace;
		PDFArray oldComponents = oldColorSpace.getSeparationNames(); // read color names
		PDFArray newComponents = new PDFArray(); // for new color names
		int components = oldComponents.size(); // number of colors
		int[] mapping = new int[components]; // for new color position
		for (int i=0; i < components; i++) {
			boolean notFound = true;
			PDFName name = (PDFName) oldComponents.get(i); // i-th name
			if (!name.equals(PDFName.NONE)) {
				for (int j=0; j < newComponents.size(); j++) {
					if (name.equals(newComponents.get(j))) {
						notFound = false;
						mapping[i] = j;
						// The duplicate's slot stays, renamed None. This keeps the component count
						// unchanged, and with it the sample layout and the number of inputs the
						// reused tint transform receives.
						newComponents.add(PDFName.NONE);
						break;
					}
				}
			}
			if (notFound) {
				// Each pass appends exactly one name, so newComponents.size() equals i here and a
				// first occurrence keeps its position.
				mapping[i] = i;
				newComponents.add(name);
			}
		}
		PDFArray cs = new PDFArray();
		cs.put(0, PDFName.DEVICEN); // DeviceN Colorspace
		cs.put(1, newComponents);
		cs.put(2, oldColorSpace.get(2));
		cs.put(3, oldColorSpace.get(3));

		PDFDeviceNColorSpace newColorSpace = new PDFDeviceNColorSpace(cs);
		int width = (int) image.getWidth().getInt();
		int height = (int) image.getHeight().getInt();
		int bits = (int) image.getBitsPerComponent().getInt();
		double[] decode = image.getDecode().getDoubleArray();

		PDFImageXObject newImage = new PDFImageXObject(
				new PDFStream(),
				image.getWidth(),
				image.getHeight(),
				PDFInteger.EIGHT,
				newColorSpace
		);
		PDFName intent = image.getIntent();
		if (intent != null) {
			newImage.setIntent(intent);
		}
		PDFObject mask = image.getMask();
		if (mask != null) {
			// A color key mask holds a min/max pair per component. applyDecodeArray brings the
			// pairs to the 8-bit scale of the new data. Each duplicate's pair is then merged into
			// its first occurrence by taking the larger min and the larger max.
			if (mask instanceof PDFArray) {
				PDFArray newMask = PDFImageXObject.applyDecodeArray(
						(PDFArray) mask, decode, components, bits, 8
				);
				for (int i=0; i < components; i++) {
					int j = mapping[i];
					if (i != j) { // maximize the value
						// The pair for component i sits at 2i and 2i+1. With 3 components,
						// component 2 uses entries 4 and 5.
						PDFInteger minI = (PDFInteger) newMask.get(i*2);
						PDFInteger maxI = (PDFInteger) newMask.get(i*2+1);
						PDFInteger minJ = (PDFInteger) newMask.get(j*2);
						PDFInteger maxJ = (PDFInteger) newMask.get(j*2+1);
						if (minI.getInt() > minJ.getInt()) {
							newMask.replace(j*2, minI);
						}
						if (maxI.getInt() > maxJ.getInt()) {
							newMask.replace(j*2+1, maxI);
						}
					}
				}
				newImage.setMask(newMask);
			} else if (mask instanceof PDFStream) {
				// A stencil mask stream has its own samples and is taken over unchanged.
				newImage.setMask((PDFStream) mask);
			}
		}
		PDFStream smask = image.getSMask();
		if (smask != null) {
			// smask may also have its own ColorSpace (maximize the values similarilly)
			newImage.setSMask(smask);
		}
		if (image.isInterpolate()) {
			newImage.setInterpolate(PDFBoolean.TRUE);
		}
		PDFDictionary opi = image.getOPI();
		if (opi != null) {
			newImage.setOPI(opi);
		}
		PDFStream metadata = image.getMetadata();
		if (metadata != null) {
			newImage.setMetadata(metadata);
		}
		image.getDecodeParms();

		// The rewritten samples are Flate compressed, with the 8-bit sample stream layered on top.
		OutputStream os = newImage.createOutputStream(DecodeFilters.FlateDecode, true);

		os = new PS8BitSampleOutputStream(os);
		InputStream is = image.getContent(true);
		try {
			switch (bits) {
			case 1:
				if (decode == null || decode.length == 2 /* should only be <0 1>*/) {
					is = new PS1BitSampleInputStream(is, 8, decode, width * components);
				} else {
					is = new PSSampleStream(is, bits, 8, decode, width * components);
				}
				break;
			case 8:
				is = new PS8BitSampleInputStream(is, 8, decode);
				break;
			default:
				is = new PSSampleStream(is, bits, 8, decode, width * components);
				break;
			}
		} catch (IOException ioe) {
			throw new PDFIOException("Error while creating PSSampleStream", ioe);
		}
		// Every sample stream below delivers 8 bits per component, matching the BitsPerComponent 8
		// of the new image. So the size is one byte per component per pixel: 100 x 50 with 4
		// components gives 20000 bytes.
		int length = width * height * components;  // length of image data to write
		int count = 0; // length of image data already written
		int offset = 0;
		byte[] buffer = StreamUtils.getBuffer();
		do {
			// offset bytes from the last read are already in the buffer but not yet counted. They
			// are subtracted from what remains, and the next read lands behind them.
			int n = length - count - offset;
			if (n > buffer.length - offset) {
				n = buffer.length - offset;
			}
			try {
				n  = is.read(buffer, offset, n);
			} catch (IOException ioe) {
				throw new PDFIOException("Error while reading image stream", ioe);
			}
			// read returns -1 at the end of the stream. Since length is the exact decoded size,
			// running out before count reaches length means the image data is short.
			if (n <= 0) {	// should not occur
				throw new PDFIOException("Unexpected end of image data after " + count +
										" bytes. Expected " + (length) + " more bytes.");
			}
			n += offset;
			// Only whole pixels are merged and written. With 3 components and 10 bytes in the
			// buffer, 3 pixels (9 bytes) are processed and 1 byte is carried over.
			int samples = n / components; // number of samples that can be processed
			int complete = samples * components; // number of bytes that can be processed
			for (int i=0; i < complete; i+=components) { // i-th element
				for (int j=0; j < components; j++) { // j-th component of i-th element
					int k = i+j; // source byte
					// mapping[j] is j for a kept component and the index of the first same-named
					// component for a duplicate. So only duplicates give k != l, and the kept byte
					// becomes the larger of the two samples.
					int l = i+mapping[j]; // target byte
					if (k != l) { // merged into another component
						// Java bytes are signed, so both samples are masked to 0..255 before
						// comparing. A sample of 200 would otherwise read as -56 and never win.
						if (((short) buffer[k] & 0xff) > ((short) buffer[l] & 0xff)) {
							buffer[l] = buffer[k];
						}
					}
				}
			}
			try {
				os.write(buffer, 0, complete);
				count += complete;
			} catch (IOException ioe) {
				throw new PDFIOException("Error while writing image stream", ioe);
			}
			int uncomplete = n - complete;
			if (uncomplete > 0) {
				// The partial pixel moves to the front so the next read completes it. Its bytes
				// are not yet part of count.
				System.arraycopy(buffer, complete, buffer, 0, uncomplete);
				offset = uncomplete;
			} else {
				offset = 0;
			}
		} while (count < length);
		StreamUtils.freeBuffer(buffer);
		newImage.close();
		return newImage;
	}


	/** check the Colors of the xObject
	 *
	 * @param xObject the xObject object to be checked.
	 * @return the xObject, updated in place where needed.
	 * @throws PDFException when pdf is not readable or xObject is no XObject or is no colored element.
	 */

	protected static XObject checkObject(XObject xObject)
			throws PDFException, Exception {

		PDFXObject pdfXObject = xObject.getXObject();
		if (pdfXObject instanceof PDFImageXObject) {
			PDFImageXObject image = (PDFImageXObject) pdfXObject;

			FlatGState gs =
				xObject.getGState();

			// An image mask is painted with the current fill color, so that color is merged rather
			// than image data.
			if (image.isImageMask()) {
				PDFColor newColor = checkColor(gs.getFillColor());
				if (newColor != null) {
					gs.setFillColor(newColor);
				}
			} else {
				PDFImageXObject newImage;
				newImage = checkObject(image);
				if (newImage != null) {
					// The XObject is replaced only when new data was written. Otherwise the
					// original stays.
					xObject.setXObject(newImage);
				}
			}
		}
		return xObject;
	}


	/** check the Colors of the content
	 *
	 * @param content the ContentObjectSquence of the PDF that may include duplicate spot color names.
	 * @param pageResources the PDFResources element of the page that holds the content
	 * @throws PDFInvalidObjectException when pdf is not readable or no ContentObject.
	 */
	private static ContentObjectSequence checkContentSequence(ContentObjectSequence content, PDFResources pageResources)
			throws PDFException, Exception {
		long time = System.currentTimeMillis();
		ContentObjectSequence result = new ContentObjectSequence(pageResources);
		for (int i=0; i < content.size(); i++) {
			ContentObject object = content.get(i);
			ContentObject mappedObject;
			if (object instanceof TextObject) {
				mappedObject = checkObject((TextObject) object);
			} else if (object instanceof PathObject) {
				mappedObject = checkObject((PathObject) object);
			} else if (object instanceof XObject) {
				mappedObject = checkObject((XObject) object);
			} else {
				mappedObject = object;
			}
			result.add(mappedObject);
			if (mappedObject instanceof XObject) {
				XObject xObject = (XObject) mappedObject;
				// Forms are checked recursively with the page's resources, so forms nested in
				// forms are reached too.
				if (xObject.isForm()) {
					XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor) xObject.getDescriptorBean();
					// caution internal read of the form content incl. processing
					ContentObjectSequence objects = descriptor.getContentSequence(pageResources);
					xObject.getXObject().getStreamDictionary();
					objects = checkContentSequence(objects, pageResources);
					// caution internal update of the form content incl. processing
					descriptor.setContentSequence(objects);
				}
			}
			// The limit is 30 * 60 * 1000 = 1800000 ms, counted from the start of this call. A
			// nested form call has its own start, but its time also counts toward the caller's
			// limit once it returns.
			if ((System.currentTimeMillis() - time) > (30 * 60 * 1000))
				throw new PDFException("Time Limit reached");
		}
		return result;
	}


	/**
	 * Map all spot colors within the file currentPdf according to the colorTable.
	 *
	 * @param currentPdf the file.
	 * @param colorTable the color table.
	 */
	public static void mapSpotColor(PDF currentPdf, ColorTable colorTable) {

		MapColorsVisitor mcv = new MapColorsVisitor(currentPdf, colorTable);
		trace("Start traversing", 2);
		try {
			PDFTraverse.traverseRootPages(currentPdf, mcv);
		} catch (Throwable e) {
			err(null, "Can't convert colors", e);
		}
		trace("End traversing", 2);

		Vector indexedSpaces = mcv.getIndexedColorSpaces();
		// The content pass runs only when the traversal found indexed color spaces or left a
		// DeviceN to CMYK conversion.
		if ((indexedSpaces.size() != 0) || mcv.leftDeviceNtoCMYKConversion()) {
			ContentStreamPageAction pa =
					new ContentStreamPageAction(indexedSpaces, colorTable);
			trace("Start content traversing", 2);
			try {
				int i = 0;
				for (Enumeration pages = currentPdf.getPages();pages.hasMoreElements(); ) {
					PDFPage page = (PDFPage)pages.nextElement();
					trace("Traversing page " + ++i, 2);
					pa.processPage(currentPdf, page);
				}
			} catch (Throwable e) {
				err(null, "Can't convert colors", e);
			}
			trace("\n", 2);
			trace("End content Traversing", 2);
		}

		// Duplicate merging runs last, and only when the traversal reported a DeviceN space with
		// duplicate components. It replaces the content sequence of every page.
		if (mcv.hasDeviceNWithDuplicateComponents()) {
			// The Version below uses Content Traversal
			try {
				int pageCount = 1;
				for (Enumeration pages = currentPdf.getPages();pages.hasMoreElements(); ) {
					System.err.println("processing page " + pageCount++);
					PDFPage page = (PDFPage)pages.nextElement();
					ContentObjectSequence content = page.getContentSequence();
					content = checkContentSequence(content, page.getResources());
					page.setContentSequence(content);
				}
			} catch (Throwable e) {
				err(null, "Can't convert colors", e);
			}
		}
	}


	/**
	 * Map the PDF file pdfInputFileName according to the color table colorTable.
	 *
	 * @param pdfInputFileName the PDF input file.
	 * @param colorTable the color map.
	 * @param pdfOutputFileName the PDF output file.  If this parameter is null the
	 *					 input file is updated.
	 */
	void mapSpotColor(String pdfInputFileName, ColorTable colorTable, String pdfOutputFileName) {
		try {
			currentPdf = new PDF(pdfInputFileName);
		} catch (Throwable e) {
			// err does not return, so currentPdf is set from here on.
			err("Can't read pdffile " + pdfInputFileName, e);
		}
		trace("PDF open " + pdfInputFileName, 1);
		trace("Colortable open", 1);

		PDFDictionary opaqueness = colorTable.getOpaqueness();
		if (opaqueness != null && opaqueness.size() > 0) {
			try {
				PDFCatalog catalog = currentPdf.getCatalog();
				catalog.put(ArtComColorOpacityName, opaqueness);
			} catch (Throwable e) {
				err("Can't change document catalog " + pdfInputFileName, e);
			}
		}

		PDFDictionary spotColorOrder = colorTable.getSpotColorOrder();
		if (spotColorOrder != null && spotColorOrder.size() > 0) {
			try {
				PDFCatalog catalog = currentPdf.getCatalog();
				catalog.put(ArtComSpotColorOrderName, spotColorOrder);
			} catch (Throwable e) {
				err("Can't change document catalog " + pdfInputFileName, e);
			}
		}

		mapSpotColor(currentPdf, colorTable);
		// This is read before the producer and application info are set, so those alone never
		// trigger an in-place update.
		boolean modified = currentPdf.isModified();
		if (modified) {
			try {
				currentPdf.normalize(true);
			} catch (PDFException e) {
				err(null, "Failed to normalize the resources.", e);
			}
		}
		try {
			currentPdf.setProducer("ApplyColorTable");
			BeanDictionaryUtility.addApplicationInfo(currentPdf, this, pdfInputFileName);
		} catch (PDFException e) {
			err("Failed to set the application info.", e);
		}
		// Without an output file the input is rewritten in place, and only when modified. An
		// output file is always written.
		if (pdfOutputFileName == null) {
			if (modified) {
				trace("Start updating pdf...", 1);
				try {
					currentPdf.update();
					currentPdf.close();
				} catch (Throwable e) {

					err("Can't update pdf " + pdfInputFileName + " " + e.getMessage(), e);
				}
				trace("End update", 1);
			} else {
				trace("Not updating PDF because nothing was changed.", 1);
			}
		} else {
			trace("Start writing pdf to " + pdfOutputFileName, 1);
			try {
				currentPdf.writeToFile(pdfOutputFileName);
				currentPdf.close();
			} catch (Throwable e) {
				err("Can't write pdf " + pdfOutputFileName + " " + e.getMessage(), e);
			}
			trace("End write", 1);
		}
	}

	/**
	 * This flag is static. It decides whether err and main exit the VM.
	 */
	private static boolean testsuite = false;

	/**
	 * disables System.exits.
	 * @param	ts	when true we are running a test suite
	 */
	public static void setTestSuite(boolean ts) {
		testsuite = ts;
	}


	/**
	 * This never returns normally. Outside a test suite the VM exits with status 1. In a test
	 * suite the PDF of instance is closed, if given, and a RuntimeException is thrown. Static
	 * callers pass null, so their PDF is not closed here.
	 */
	private static void err(ApplyColorTable instance, String msg, Throwable e) {
		if (e.getMessage() != null)
			msg += ": " + e.getMessage();
		ErrorManager.showError(msg, ErrorManager.FATAL_NOEXIT, e);
		if (!testsuite) {
			System.exit(1);
			return;
		}
		try {
			if (instance != null && instance.currentPdf != null) {
				instance.currentPdf.close();
			}
		} catch (PDFIOException ioe) {
			System.err.println("could not close file: "+ioe);
		}
		throw new RuntimeException(e.toString());
	}

	private void err(String msg, Throwable e) {
		err(this, msg, e);
	}


}// end class ApplyColorTable
