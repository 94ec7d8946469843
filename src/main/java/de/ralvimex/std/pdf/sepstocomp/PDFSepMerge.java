package de.ralvimex.std.pdf.sepstocomp;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserWrongArgumentTypeException;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.graphicobjects.PDFPoint;
import de.ralvimex.std.pdf.objects.DecodeFilters;
import de.ralvimex.std.pdf.objects.FunctionType;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFExtGState;
import de.ralvimex.std.pdf.objects.PDFFunction;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFGenFormXObject;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRange;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFShadingDictionary;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFXObject;
import de.ralvimex.std.pdf.objects.ShadingFactory;
import de.ralvimex.std.pdf.objects.ShadingPatternDict;
import de.ralvimex.std.pdf.pageaction.SetBoxAction;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.ps.filter.ExternalPSDecodeFilter;
import de.ralvimex.std.ps.filter.PS1BitSampleInputStream;
import de.ralvimex.std.ps.filter.PS8BitSampleInputStream;
import de.ralvimex.std.ps.filter.PS8BitSampleOutputStream;
import de.ralvimex.std.ps.filter.PSSampleStream;
import de.ralvimex.std.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * The class <Code>PDFSepMerge</Code> reads 1 to 4 single color separation PDF
 * files and merges them into one color separation PDF file.
 * 
 */
public class PDFSepMerge {

    /**
     * Empty file names mark unused input slots.
     */
    private String inputFile1 = "";
    private String inputFile2 = "";
    private String inputFile3 = "";
    private String inputFile4 = "";
    /**
     * Defaults take Cyan from the first file, Magenta from the second, Yellow from the third and
     * Black from the fourth.
     */
    private String inputColors1 = "C";
    private String inputColors2 = "M";
    private String inputColors3 = "Y";
    private String inputColors4 = "K";
    private boolean inputDropWhiteAreas2 = false;
    private boolean inputDropWhiteAreas3 = false;
    private boolean inputDropWhiteAreas4 = false;
    /**
     * Written only after all pages are merged.
     */
    private String outputFile = "sepmerge.pdf";
    private boolean overprintBlack = false;

    private boolean testing = false;

    private String boxName = "";

    /**
     * Set while a page of an input file is processed; showError appends it.
     */
    private String currentContext;

    /**
     * Shows an error to the user. In test mode the error is only printed as
     * a warning.
     * 
     * @param message
     *            A message describing the error
     */
    private void showError(String message) {
        // Appends the page and file being processed, when one is set.
        if (currentContext != null) {
            message += '\n' + currentContext;
        }
        // In test mode errors are only printed, so processing goes on.
        if (testing) {
            System.err.println("Warning: " + message);
        } else {
            ErrorManager.showError(message, ErrorManager.FATAL_EXIT);
        }
    }

    /**
     * Handles errors when an incompatible color space is processed.
     * 
     * @param message
     *            A message describing the error
     * @param cs
     *            The incompatible color space.
     * @throws PDFException
     *             throws an exception, when there was an error.
     */
    private void showErrorColorSpace(String message, PDFColorSpace cs) throws PDFException {
        // The color space description is appended so the message shows which space failed.
        message += '\n' + cs.toString();
        // RGB spaces get an extra hint, since they cannot be mapped onto separations.
        if (cs.isRGB()) {
            message += '\n' + "There is no unique transformation from RGB or Lab to CMYK.";
        }
        showError(message);
    }

    /**
     * A cache of transformed indexed color spaces.
     */
    protected static Hashtable cacheOfIndexedColorSpaces = new Hashtable();

    /**
     * A cache of transformed DeviceN color spaces.
     */
    protected static Hashtable cacheOfDeviceNColorSpaces = new Hashtable();

    /**
     * A cache of transformed shadings.
     */
    protected static Hashtable cacheOfShadings = new Hashtable();

    /**
     * Helper class for generating hash keys.
     */
    class HashTableKey {
        Object obj;

        boolean[] colors;

        boolean op;

        int opm;

        /**
         * The constructor.
         * 
         * @param obj
         *            The object which needs transformation.
         * @param colors
         *            The colors to output.
         * @param overprinting
         *            A flag indicating overprinting mode.
         */
        HashTableKey(Object obj, boolean[] colors, boolean overprinting) {
            this.obj = obj;
            // The array is kept by reference, so the caller must not change its contents after the
            // key is stored in a cache.
            this.colors = colors;
            this.op = overprinting;
            this.opm = 0;
        }

        /**
         * The constructor.
         * 
         * @param obj
         *            The object which needs transformation.
         * @param colors
         *            The colors to output.
         * @param op
         *            A flag indicating overprinting mode.
         * @param opm
         *            The overprint mode.
         */
        HashTableKey(Object obj, boolean[] colors, boolean op, int opm) {
            this.obj = obj;
            this.colors = colors;
            this.op = op;
            this.opm = opm;
        }

        /**
         * Overrides the Object.hashCode() method. Derives the hash code from
         * the Object of this key.
         * 
         * @return The hash code for this class.
         */
        public int hashCode() {
            return obj.hashCode();
        }

        /**
         * Checks, if two keys are equal.
         * 
         * @param obj
         *            The other key.
         * @return true, when the other key has the same parameters as this
         *         key.
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof HashTableKey)) {
                return false;
            }
            HashTableKey other = (HashTableKey) obj;
            return this.obj.equals(other.obj) && op == other.op && opm == other.opm
                    && colorsEquals(other.colors);
        }

        /**
         * Helper function for equals: Checks, if two color arrays are equal.
         * 
         * @param colors
         *            The other array of boolean.
         * @return true, when both arrays of boolean are equal.
         */
        private boolean colorsEquals(boolean[] colors) {
            // Compares contents, not identity, so two equal color selections built separately find
            // the same cache entry.
            if (colors.length != this.colors.length) {
                return false;
            }
            for (int i = 0; i < colors.length; i++) {
                if (colors[i] != this.colors[i]) {
                    return false;
                }
            }
            return true;
        }

    }

    /**
     * Transforms the color space in an indexed color space.
     * 
     * @param imageColorSpace
     *            The indexed color space to transform.
     * @param colors
     *            The colors of the resulting color space.
     * @param op
     *            The overprint flag.
     * @param opm
     *            The overprint mode.
     * @return The transformed indexed color space.
     * @throws PDFException
     *             throws an exception, when there was an error.
     */
    private PDFIndexedColorSpace prepareObject(PDFIndexedColorSpace imageColorSpace,
            boolean[] colors, boolean op, int opm) throws PDFException {
        // check for cached result
        HashTableKey hashTableKey = new HashTableKey(imageColorSpace, colors, op, opm);
        PDFIndexedColorSpace tcs = (PDFIndexedColorSpace) cacheOfIndexedColorSpaces
                .get(hashTableKey);
        if (tcs != null) {
            return tcs;
        }

        // transform this color space now
        tcs = new PDFIndexedColorSpace(imageColorSpace);
        PDFColorSpace base = tcs.getBase();
        // The ICC base is replaced by its alternate space before the support check, because only
        // process spaces can be converted.
        if (base instanceof PDFICCBasedColorSpace) {
            base = getICCAlternateCS((PDFICCBasedColorSpace) base);
        }
        if ((!base.equals(PDFBaseColorSpace.DEVICECMYK))
                && (!base.equals(PDFBaseColorSpace.DEVICEGRAY))
                && (!(base instanceof PDFSeparationColorSpace))
                && (!(base instanceof PDFDeviceNColorSpace))) {
            showErrorColorSpace("Indexed color space with unsupported base color space:", base);
            return null;
        }

        // The overprint decision is made against the base space, because the base space is what
        // carries the ink values.
        boolean overprinting = op
                && ((opm == 1) || !base
                        .equals(PDFBaseColorSpace.DEVICECMYK));

        Transformation transformation = convertToDeviceN(base, colors, overprinting, null);
        if (transformation == null) {
            return null;
        }

        PDFDeviceNColorSpace newBase = transformation.outputColorSpace;
        int inputColorCount = transformation.inputColorCount;
        int outputColorCount = transformation.outputColorCount;
        int[] outputColors = transformation.outputColors;
        boolean invert = transformation.invert;

        int hival = tcs.getHighVal();

        byte[] lookup = tcs.getLookupTable();
        // The lookup table holds inputColorCount bytes for each of the hival + 1 entries. Example:
        // hival 255 over DeviceCMYK needs 1024 bytes; keeping Magenta and Black produces a
        // 512-byte table.
        if (lookup.length < inputColorCount * (hival + 1)) {
            throw new PDFInvalidObjectException("Lookup table for indexed color space has "
                    + lookup.length + " elements instead of expected " + inputColorCount
                    * (hival + 1) + " elements.");
        }
        byte[] out = new byte[outputColorCount * (hival + 1)];

        transformScan(hival + 1, lookup, out, inputColorCount, outputColorCount, outputColors,
                invert);

        // Replaces both base and table together, so the table width always matches the new DeviceN
        // base.
        tcs.setLookupTable(newBase, out);

        // cache the result
        cacheOfIndexedColorSpaces.put(hashTableKey, tcs);

        return tcs;
    }

    /**
     * Transforms a TextObject to the required colors.
     * 
     * @param text
     *            The TextObject to transform.
     * @param colors
     *            The colors of the resulting TextObject
     * @return the transformed TextObject
     * @throws PDFException
     *             Throws an exception, when there was an error.
     */
    private TextObject prepareObject(TextObject text, boolean[] colors) throws PDFException {

        boolean isInvisible = true;

        TextObject.TextDescriptor textd = text.getDescriptor();
        int opm = textd.getOverprintMode();

        if (textd.isFill()) {
            PDFColor color = textd.getFillColor();
            boolean op = textd.getOverprintFill();
            // A null result means the text paints nothing on the selected plates, so that painting
            // operation is switched off.
            color = convertToDeviceN(color, colors, op, opm);
            if (color == null) {
                // invisible fill
                textd.setFill(false);
            } else {
                isInvisible = false;
                textd.setFillColor(color);
                // The converted color names only the channels to paint, so overprint with mode 1
                // keeps the plates of other input files visible underneath.
                textd.setOverprintFill(true);
                textd.setOverprintMode(1);
            }
        }

        if (textd.isStroke()) {
            PDFColor color = textd.getStrokeColor();
            boolean op = textd.getOverprintStroke();
            color = convertToDeviceN(color, colors, op, opm);
            if (color == null) {
                // invisible stroke
                textd.setStroke(false);
            } else {
                isInvisible = false;
                textd.setStrokeColor(color);
                textd.setOverprintStroke(true);
                textd.setOverprintMode(1);
            }
        }

        // Text that neither fills nor strokes anything visible is removed from the output.
        if (isInvisible) {
            return null;
        } else {
            return text;
        }
    }

    /**
     * Transforms a PathObject to the required colors.
     * 
     * @param path
     *            The PathObject to transform.
     * @param colors
     *            The colors of the resulting PathObject.
     * @param dropWhite
     *            If true, white paths are omitted.
     * @return The transformed PathObject.
     * @throws PDFException
     *             Throws an exception, when there was an error.
     */
    private PathObject prepareObject(PathObject path, boolean[] colors, boolean dropWhite)
            throws PDFException {

        boolean isInvisible = true;
        boolean isWhite = true;

        PathObject.PathDescriptor pathd = path.getDescriptor();
        int opm = pathd.getOverprintMode();

        if (pathd.isFill()) {
            PDFColor color = pathd.getFillColor();
            // White is judged on the original color, before conversion, so a white knockout is
            // still recognised when its plates are dropped.
            if (!color.isWhite()) {
                isWhite = false;
            }
            boolean op = pathd.getOverprintFill();
            color = convertToDeviceN(color, colors, op, opm);
            if (color == null) {
                // invisible fill
                pathd.setFill(false);
            } else {
                isInvisible = false;
                pathd.setFillColor(color);
                pathd.setOverprintFill(true);
                pathd.setOverprintMode(1);
            }
        }

        if (pathd.isStroke()) {
            PDFColor color = pathd.getStrokeColor();
            if (!color.isWhite()) {
                isWhite = false;
            }
            boolean op = pathd.getOverprintStroke();
            color = convertToDeviceN(color, colors, op, opm);
            if (color == null) {
                // invisible stroke
                pathd.setStroke(false);
            } else {
                isInvisible = false;
                pathd.setStrokeColor(color);
                pathd.setOverprintStroke(true);
                pathd.setOverprintMode(1);
            }
        }

        if (isInvisible) {
            return null;
        }

        // White areas are dropped only on request, and only when every painted part (fill and
        // stroke) is white.
        if (dropWhite && isWhite) {
            return null;
        }

        return path;
    }

    /**
     * Transforms a scanline with c1 color components to a scanline with c2
     * color components.
     * 
     * @param samples
     *            The number of samples in the scanline.
     * @param in
     *            The input scanline.
     * @param out
     *            The output scanline.
     * @param channelsIn
     *            Number of color channels for the input image
     * @param channelsOut
     *            Number of color channels for the output image
     * @param outputColors
     *            An array which maps input colors to the resulting output
     *            colors for the scan e.g. outputColors[0] = 1 means, that the
     *            output samples for color channel 0 will be taken from the
     *            samples of color channel 1 of the input stream. Output
     *            channels mapped to -1 get a value of 1.
     * @param invert
     *            If true, then input colors are subtracted from 255 before
     *            mapping.
     */
    private void transformScan(int samples, byte[] in, byte[] out, int channelsIn, int channelsOut,
            int[] outputColors, boolean invert) {

        if (samples <= 0) {
            return;
        }

        // Both buffers must hold whole samples for the requested count; a short buffer throws
        // rather than writing a partial scan.
        if (in.length < samples * channelsIn) {
            throw new ArrayIndexOutOfBoundsException("The input scan buffer with " + in.length
                    + " bytes is to small for " + samples + " samples of " + channelsIn
                    + " bytes!");
        }
        if (out.length < samples * channelsOut) {
            throw new ArrayIndexOutOfBoundsException("The output scan buffer with " + out.length
                    + " bytes is to small for " + samples + " samples of " + channelsOut
                    + " bytes!");
        }

        int k = 0;
        for (int i = 0; i < samples; i++) {
            int offset = channelsIn * i;
            for (int j = 0; j < channelsOut; j++) {
                // Example: a CMYK input (channelsIn 4) with outputColors [1 3] writes the Magenta
                // and Black bytes per sample, so the input 10 20 30 40 becomes 20 40. With invert,
                // a gray input byte of 64 becomes 191.
                int index = outputColors[j];
                if (index == -1) {
                    // Output channels with no input component get the byte value 1.
                    out[k++] = 1;
                } else {
                    if (invert) {
                        // The mask with 0xff turns the signed byte into 0..255 before subtracting.
                        out[k++] = (byte) (255 - (0xff & in[offset + index]));
                    } else {
                        out[k++] = in[offset + index];
                    }
                }
            }
        }

    }

    /**
     * Transforms an input stream for an image.
     * 
     * @param is
     *            The input stream.
     * @param os
     *            The output stream
     * @param n
     *            Total number of samples
     * @param channelsIn
     *            Number of color channels for the input image
     * @param channelsOut
     *            Number of color channels for the output image
     * @param outputColors
     *            An array which maps input colors to the resulting output
     *            colors for the scan e.g. outputColors[0] = 1 means, that the
     *            output samples for color channel 0 will be taken from the
     *            samples of color channel 1 of the input stream. Output
     *            channels mapped to -1 get a value of 1.
     * @param invert
     *            If true, then input colors are subtracted from 255 before
     *            mapping.
     * @throws IOException
     *             Throws an exception, when there was an error.
     */
    private void transformImageStream(InputStream is, OutputStream os, int n, int channelsIn,
            int channelsOut, int[] outputColors, boolean invert) throws IOException {

        int countIn = 0;
        int countOut = 0;

        // Buffers hold up to 2000 samples. Example: n = 3000 with 4 input channels reads 8000
        // bytes first, then the clamp below limits the second read to the remaining 4000 bytes.
        int bufsizeIn = 2000 * channelsIn;
        int bufsizeOut = 2000 * channelsOut;

        byte[] in = new byte[bufsizeIn];
        byte[] out = new byte[bufsizeOut];

        while (n > 0) {

            // read one full scanline from the input stream
            // toread = bytes to read until the buffer is full
            int toread = bufsizeIn - countIn;
            // now toread is limited to the last pixel of the current
            // scanline
            if (toread + countIn > n * channelsIn) {
                toread = n * channelsIn - countIn;
            }
            if (toread > 0) {
                int count = StreamUtils.readExactlyIgnoringErrorsOnLastByte(is, in, countIn,
                        toread, channelsIn);
                // A read that returns nothing before n samples are done is treated as truncated
                // image data.
                if (count <= 0) {
                    throw new IOException("Unexpected end of input stream.");
                }
                countIn += count;
            }

            int samples = countIn / channelsIn; // number of unprocessed
            // scans inside the input
            // buffer

            if (samples < 1) {
                // Fewer than one whole sample is buffered, so the loop reads again. toread is
                // always positive here and an empty read throws, so this cannot spin without
                // progress.
                continue;
            }

            // process the scanlines
            transformScan(samples, in, out, channelsIn, channelsOut, outputColors, invert);

            // write the results to the output stream
            countIn -= samples * channelsIn;
            // Only whole samples are transformed and written; the leftover bytes of a partly read
            // sample stay in the buffer.
            countOut = samples * channelsOut;
            os.write(out, 0, countOut);

            // reduce the number of remaining samples
            n -= samples;

            // copy the unprocessed rest of the input buffer to
            // the beginning of the array
            // this is very inefficient

            for (int i = 0; i < countIn; i++) {
                // Moves the leftover bytes (fewer than channelsIn) to the start of the buffer so
                // the next read appends to them.
                in[i] = in[samples * channelsIn + i];
            }

        }

        // Closing finishes the output stream, which the caller hands over to this method. Callers
        // must not write to it afterwards.
        os.close();
    }

    /**
     * Creates a DeviceN color space for the given components. This operation
     * uses a cache for already used color spaces.
     * 
     * @param names
     *            The color space component's names. The number of components
     *            should not exceed four.
     * @return The newly created DeviceN color space.
     * @throws PDFException
     *             Throws an exception, when there was an error.
     */
    private PDFDeviceNColorSpace createDeviceNColorSpace(PDFArray names) throws PDFException {

        // maybe the color space is already in the cache
        PDFDeviceNColorSpace dncs = (PDFDeviceNColorSpace) cacheOfDeviceNColorSpaces.get(names);
        if (dncs != null) {
            return dncs;
        }

        int numberOfColors = names.size();
        if (numberOfColors > 4) {
            showError("Internal problem: Can't create a DeviceN color space with more than "
                    + "4 process colors.");
            return null;
        }
        // No names means nothing is painted, so no color space is made.
        if (numberOfColors == 0) {
            return null;
        }

        // TODO: Use sorted cyan, magenta, yellow and black
        // component order

        int[] processColorOrder = new int[4]; // the table for mapping
        // process colors

        // clear the processColorOrder table
        for (int i = 0; i < 4; i++) {
            processColorOrder[i] = -1;
        }

        // check, if names does have any of the process colors
        for (int i = 0; i < numberOfColors; i++) {
            PDFName name = (PDFName) names.get(i);
            if (name.equals(PDFName.CYAN)) {
                processColorOrder[0] = i;
            } else if (name.equals(PDFName.MAGENTA)) {
                processColorOrder[1] = i;
            } else if (name.equals(PDFName.YELLOW)) {
                processColorOrder[2] = i;
            } else if (name.equals(PDFName.BLACK)) {
                processColorOrder[3] = i;
            } else {
                // Unknown names are reported, but the space is still built; such inputs contribute
                // 0 to every alternate component.
                showError("Internal problem: Can't create a DeviceN color space with spot color "
                        + name.getString() + ".");
            }
        }

        // build the postscript function
        String psfunction = "{";
        // Builds a type 4 (PostScript calculator) function that maps the n DeviceN inputs to the
        // four DeviceCMYK alternate components in C, M, Y, K order. For each process color it
        // pushes either 0 or a copy of the matching input. The copy's index depth is the input's
        // distance from the top of the original stack (n - position - 1) plus the i values already
        // pushed. Example: names [Magenta Black] give processColorOrder [-1 0 -1 1] and the body
        // "0 2 index 0 3 index".
        for (int i = 0; i <= 3; i++) {
            if (processColorOrder[i] == -1) {
                psfunction = psfunction + " 0";
            } else {
                psfunction = psfunction + " "
                        + (numberOfColors - processColorOrder[i] - 1 + i) + " index";
            }
        }
        // Rotates the four computed values below the n original inputs so the inputs can be popped
        // off the top. Continuing the example: the stack "m k 0 m 0 k" becomes "0 m 0 k m k" after
        // "6 4 roll".
        psfunction = psfunction + " " + (numberOfColors + 4) + " " + 4 + " roll";
        // Drops the n original inputs so exactly four outputs remain; in the example two pops
        // leave "0 m 0 k".
        for (int i = 0; i < numberOfColors; i++) {
            psfunction = psfunction + " pop";
        }
        psfunction = psfunction + " }";

        // create the postscript function
        PDFFunctionType4 function = new PDFFunctionType4(psfunction, numberOfColors, 4);

        // create the color space definition
        PDFArray colorSpaceDescription = new PDFArray();
        colorSpaceDescription.add(PDFName.DEVICEN);
        colorSpaceDescription.add(names);
        colorSpaceDescription.add(PDFName.DEVICECMYK);
        colorSpaceDescription.add(function);

        // create the color space
        dncs = new PDFDeviceNColorSpace(colorSpaceDescription);

        // put the color space into the cache
        cacheOfDeviceNColorSpaces.put(names, dncs);

        return dncs;
    }

    /**
     * Inner class which handles the transformation of color.
     */
    private class Transformation {

        PDFDeviceNColorSpace outputColorSpace;

        int inputColorCount;

        int outputColorCount;

        int[] outputColors;

        boolean invert;

        InternalSepMergeFunction internalFunction;

        /**
         * Constructor
         * 
         * @param outputColorSpace
         *            The output color space.
         * @param inputColorCount
         *            Number of color channels for the input image.
         * @param outputColorCount
         *            Number of color channels for the output image.
         * @param outputColors
         *            An array which maps input colors to the resulting output
         *            colors for the scan e.g. outputColors[0] = 1 means, that
         *            the output samples for color channel 0 will be taken from
         *            the samples of color channel 1 of the input stream. -1
         *            marks an output channel without input channel.
         * @param invert
         *            If true, then input colors are subtracted from 255 before
         *            mapping.
         */
        Transformation(PDFDeviceNColorSpace outputColorSpace, int inputColorCount,
                int outputColorCount, int[] outputColors, boolean invert) {
            this.outputColorSpace = outputColorSpace;
            this.inputColorCount = inputColorCount;
            this.outputColorCount = outputColorCount;
            this.outputColors = outputColors;
            this.invert = invert;
        }

        /**
         * Transforms a simple color value.
         * 
         * @param inputValue
         *            The input simple color value.
         * @return The transformed simple color value.
         */
        protected PDFArray transformColorValue(PDFArray inputValue) {

            PDFArray outputValue = new PDFArray();

            // -1 channels get 0, meaning no ink in that plate. With invert, a gray value of 0.25
            // becomes a black value of 0.75.
            for (int i = 0; i < outputColorCount; i++) {
                int index = outputColors[i];
                if (index == -1) {
                    outputValue.add(PDFReal.ZERO); // unused color
                } else {
                    if (invert) {
                        PDFNumber input = (PDFNumber) (inputValue.get(index));
                        outputValue.add(new PDFReal(1.0 - input.getDouble()));
                    } else {
                        PDFNumber input = (PDFNumber) (inputValue.get(index));
                        // Without inversion the input number object itself is placed in the output
                        // array.
                        outputValue.add(input);
                    }
                }
            }

            return outputValue;
        }

        /**
         * Transforms a shading dictionary.
         * 
         * @param shade
         *            The shading dictionary to transform.
         * @return The transformed shading dictionary.
         * @throws PDFException
         *             Throws an exception, when there was an error.
         */
        protected PDFShadingDictionary transformShading(PDFShadingDictionary shade)
                throws PDFException {
            MyShadingFactory sf = getMyShadingFactory();
            shade = sf.transformShading(shade, null, null, null, null, null);
            return shade;
        }

        /**
         * Local class which handles the details of a shading transformation.
         */
        private class MyShadingFactory extends ShadingFactory {

            /**
             * Computes the resulting color space for the shading's transform
             * function.
             * 
             * @param inputCS
             *            The input color space
             * @param processColors
             *            Unused dummy argument.
             * @return the transformed color space.
             */
            public PDFColorSpace getOutputCS(PDFColorSpace inputCS, boolean[] processColors)
                    throws PDFException {
                return Transformation.this.outputColorSpace;
            }

            /**
             * Transforms a color value for a shading.
             * 
             * @param cs
             *            Unused dummy argument.
             * @param colorValue
             *            The color value to transform.
             * @param processColors
             *            Unused dummy argument.
             * @return The transformed color value.
             */
            public PDFArray transformColorValue(PDFColorSpace cs, PDFArray colorValue,
                    boolean[] processColors) throws PDFException {
                return Transformation.this.transformColorValue(colorValue);
            }

            /**
             * Returns a transform function for the shading.
             * 
             * @param inputCS
             *            Unused dummy argument.
             * @param processColors
             *            Unused dummy argument.
             * @return The function for the shading transformation.
             */
            public PDFFunction getInternalTransformFunction(PDFColorSpace inputCS,
                    boolean[] processColors) throws PDFException {
                // The function is created once per Transformation and reused by every shading that
                // goes through this factory.
                if (Transformation.this.internalFunction == null) {
                    Transformation.this.internalFunction = new InternalSepMergeFunction(Transformation.this);
                }
                return Transformation.this.internalFunction;
            }
        };

        private MyShadingFactory myShadingFactory;

        /**
         * Creates a MyShadingFactory object for this Transformation.
         * 
         * @return The MyShadingFactory object.
         */
        private MyShadingFactory getMyShadingFactory() {
            if (myShadingFactory == null) {
                myShadingFactory = new MyShadingFactory();
            }
            return myShadingFactory;
        }

    } // end class Transformation
    
    /**
     * Returns an alternate PDFColor Space for an ICC Based Color Space. todo:
     * use the ICC Profile for tranformation
     * 
     * @param ics The ICC Based Color Space to get an alternate PDFColorSpace.
     * @return The PDFColorSpace to use instead of the given ICC Based Color Space.
     * @throws PDFInvalidObjectException if ics is invalid. 
     */
    PDFColorSpace getICCAlternateCS(PDFICCBasedColorSpace ics) throws PDFInvalidObjectException {
        // The short-term solution : use alternate colorspace
        System.err.println("Warning: Can't handle ICC based color space. Using alternate color space.\n");
        // Warns on every call and uses the ICC space's alternate space.
        return ics.getAlternate();
    }

    /**
     * Convert a color so it only uses the given set of process colors in the
     * given color spaces.
     * 
     * @param color
     *            The color to transform.
     * @param colors
     *            The colors of the resulting color.
     * @param op
     *            The overprint flag.
     * @param opm
     *            The overprint mode which is used for transformation.
     * @return The transformed color.
     * @throws PDFException
     *             Throws an exception, when there was an error.
     */
    private PDFColor convertToDeviceN(PDFColor color, boolean[] colors, boolean op, int opm)
            throws PDFException {

        PDFColorSpace cs = color.getColorSpace();

        // A shading pattern color has no single value to convert. Its shading is rewritten through
        // the pattern's base color space instead.
        if (color.isShadingPattern()) {

            PDFColorSpace bcs = color.getBaseColorSpace();
            ShadingPatternDict pattern = color.getShadingPattern();

            // The pattern's own ExtGState overrides the overprint flag and mode of the painting
            // object.
            PDFExtGState gs = pattern.getExtGState();
            if (gs != null) {
                PDFBoolean flag = gs.getop();
                if (flag != null) {
                    op = flag.getBoolean();
                }
                PDFInteger n = gs.getOPM();
                if (n != null) {
                    opm = (int) n.getInt();
                }
            }
            boolean overprinting = op
                    && ((opm == 1) || !bcs
                            .equals(PDFBaseColorSpace.DEVICECMYK));

            // maybe the result is already cached
            HashTableKey hashTableKey = new HashTableKey(color, colors, op, opm);
            PDFColor tc = (PDFColor) cacheOfShadings.get(hashTableKey);
            if (tc != null) {
                return tc;
            }

            // recursively transform the base color space
            Transformation transformation = convertToDeviceN(bcs, colors, overprinting, null);
            if (transformation == null) {
                return null;
            }

            // transform the shading
            PDFShadingDictionary shading = pattern.getShading();
            shading = transformation.transformShading(shading);
            if (shading != null) {
                pattern.setShading(shading);
            }

            // ensure overprint of process colors in shading
            if (gs == null) {
                gs = new PDFExtGState();
            }
            // The shading now paints only DeviceN channels, so forcing overprint keeps it from
            // knocking out the other plates.
            gs.setop(PDFBoolean.TRUE);
            pattern.setExtGState(gs);

            tc = new PDFColor(color);
            tc.setShadingPattern(pattern);

            // cache the result
            cacheOfShadings.put(hashTableKey, tc);

            return tc;

        }

        // Mirrors the PDF overprint rules. With overprint on, a Separation or DeviceN color leaves
        // colorants it does not name untouched. DeviceCMYK leaves zero components untouched only
        // in overprint mode 1. Only in those cases may the output drop process colors that the
        // input does not paint.
        boolean overprinting = op
                && ((opm == 1) || !cs
                        .equals(PDFBaseColorSpace.DEVICECMYK));

        if (cs.equals(PDFBaseColorSpace.DEVICECMYK) || cs.equals(PDFBaseColorSpace.DEVICEGRAY)
                || cs instanceof PDFSeparationColorSpace || cs instanceof PDFDeviceNColorSpace) {

            // we will use the color space's transformation
            boolean[] isZero = null;
            if (!(cs instanceof PDFDeviceNColorSpace)) {
                // isZero marks components that carry no ink, so an overprinting color can leave
                // those plates untouched. DeviceN colors are not checked and keep all their named
                // channels.
                isZero = new boolean[cs.getComponents()];
                PDFArray value = color.getColorValue();
                for (int i = 0; i < isZero.length; i++) {
                    // DeviceGray is additive, so a value of 1 (white) is the one that means no
                    // ink; for the other spaces 0 means no ink.
                    if (cs.equals(PDFBaseColorSpace.DEVICEGRAY)) {
                        isZero[i] = ((PDFNumber) (value.get(i))).isOne();
                    } else {
                        isZero[i] = ((PDFNumber) (value.get(i))).isZero();
                    }
                }
            }

            Transformation transformation = convertToDeviceN(cs, colors, overprinting, isZero);
            if (transformation == null) {
                return null;
            }

            PDFDeviceNColorSpace outputColorSpace = transformation.outputColorSpace;

            PDFArray inputValue = color.getColorValue();
            PDFArray outputValue = transformation.transformColorValue(inputValue);

            return new PDFColor(outputColorSpace, outputValue);

        } else if (cs.equals(PDFBaseColorSpace.DEVICERGB)) {

            // RGB and Lab have no unique mapping onto separations; the color's own CMYK equivalent
            // is converted instead.
            return convertToDeviceN(color.getCMYKColor(), colors, op, opm);

        } else if (cs.equals(PDFBaseColorSpace.LAB)) {

            return convertToDeviceN(color.getCMYKColor(), colors, op, opm);

        } else if (cs instanceof PDFICCBasedColorSpace) {

            PDFColorSpace alternateCS = getICCAlternateCS((PDFICCBasedColorSpace) cs);
            PDFColor alternateColor = new PDFColor(alternateCS, color.getColorValue());
            return convertToDeviceN(alternateColor, colors, op, opm);

        } else if (cs instanceof PDFIndexedColorSpace) {

            PDFIndexedColorSpace ics = (PDFIndexedColorSpace) cs;
            // Indexed colors keep their index value; only the color space's lookup table is
            // rewritten.
            ics = prepareObject(ics, colors, op, opm);
            if (ics == null) {
                return null;
            }
            return new PDFColor(ics, color.getColorValue());

        } else {

            showError("Unknown color space detected:\n" + cs.toString());
            return null;
        }

    }

    /**
     * Computes the transformation from a color space to a DeviceN color space
     * which only contains the given process colors.
     * 
     * @param inputCS
     *            The color space to transform.
     * @param colors
     *            The colors of the resulting color space.
     * @param overprinting
     *            If true, only process colors used by the input are output.
     * @param isZero
     *            Marks the input components without ink, or null.
     * @return The transformation, or null when nothing is to be output.
     * @throws PDFException
     *             Throws an exception, when there was an error.
     */
    private Transformation convertToDeviceN(PDFColorSpace inputCS, boolean[] colors,
            boolean overprinting, boolean[] isZero) throws PDFException {

        // ICC spaces are replaced by their alternate before the support checks.
        if (inputCS instanceof PDFICCBasedColorSpace) {
            inputCS = getICCAlternateCS((PDFICCBasedColorSpace) inputCS);
        }

        if (!((inputCS instanceof PDFDeviceNColorSpace)
                || (inputCS instanceof PDFSeparationColorSpace)
                || inputCS.equals(PDFBaseColorSpace.DEVICECMYK) || (inputCS
                .equals(PDFBaseColorSpace.DEVICEGRAY)))) {
            showErrorColorSpace("Unsupported color space detected:", inputCS);
            return null;
        }

        // Only process colorants can be redistributed onto C, M, Y and K. Separation All is let
        // through because it paints every plate.
        if (!inputCS.consistsOfProcessColors()
                && !((inputCS instanceof PDFSeparationColorSpace) && ((PDFSeparationColorSpace) inputCS)
                        .getSeparationName().equals(PDFName.ALL))) {
            showError("Spot colors are not supported.");
            return null;
        }

        PDFArray inputColorNames = null;
        boolean invert = false;
        // inputColors maps process color index (0 = C, 1 = M, 2 = Y, 3 = K) to the input component
        // that carries it, or -1 when the input has no such component.
        int inputColors[] = new int[4];
        boolean isSepAll = false; // the Separation color space 'All'

        // variables with default value
        for (int i = 0; i < 4; i++) {
            inputColors[i] = -1;
        }

        if (inputCS.equals(PDFBaseColorSpace.DEVICECMYK)) {
            inputColorNames = new PDFArray();
            inputColorNames.add(PDFName.CYAN);
            inputColorNames.add(PDFName.MAGENTA);
            inputColorNames.add(PDFName.YELLOW);
            inputColorNames.add(PDFName.BLACK);

            for (int i = 0; i < 4; i++) {
                inputColors[i] = i;
            }

        } else if (inputCS.equals(PDFBaseColorSpace.DEVICEGRAY)) {
            inputColorNames = new PDFArray();
            inputColorNames.add(PDFName.BLACK);
            // Gray is mapped onto the Black channel with inversion, because gray 1 is white while
            // black 1 is full ink.
            invert = true;
            inputColors[3] = 0;

        } else if (inputCS instanceof PDFSeparationColorSpace) {
            PDFSeparationColorSpace scs = (PDFSeparationColorSpace) inputCS;
            PDFName name = scs.getSeparationName();
            inputColorNames = new PDFArray();
            inputColorNames.add(name);
            if (name.equals(PDFName.CYAN)) {
                inputColors[0] = 0;
            } else if (name.equals(PDFName.MAGENTA)) {
                inputColors[1] = 0;
            } else if (name.equals(PDFName.YELLOW)) {
                inputColors[2] = 0;
            } else if (name.equals(PDFName.BLACK)) {
                inputColors[3] = 0;
            } else if (name.equals(PDFName.NONE)) {
                // return without showing error
                return null;
            } else if (name.equals(PDFName.ALL)) {
                isSepAll = true;
            } else {
                showError("Image with unsupported spot color '" + name.getString() + "' found!");
                return null;
            }

        } else if (inputCS instanceof PDFDeviceNColorSpace) {
            PDFDeviceNColorSpace dncs = (PDFDeviceNColorSpace) inputCS;
            inputColorNames = dncs.getSeparationNames();
            for (int i = 0; i < inputColorNames.size(); i++) {
                PDFName name = (PDFName) inputColorNames.get(i);
                if (name.equals(PDFName.CYAN)) {
                    inputColors[0] = i;
                } else if (name.equals(PDFName.MAGENTA)) {
                    inputColors[1] = i;
                } else if (name.equals(PDFName.YELLOW)) {
                    inputColors[2] = i;
                } else if (name.equals(PDFName.BLACK)) {
                    inputColors[3] = i;
                } else if (name.equals(PDFName.NONE)) {
                    // A None component adds no ink; its inputColors slot stays -1 and it is simply
                    // not routed to any output.
                    continue; // no color output (but this is okay)
                } else {
                    showError("Image with unsupported spot color '" + name.getString()
                            + "' found!");
                    return null;
                }
            }
        } else {
            showError("Internal error: Unexpected color space in convertToDeviceN().");
            return null;
        }

        int inputColorCount = inputColorNames.size();

        PDFArray outputColorNames = new PDFArray();

        // A selected process color is output when the object knocks out (not overprinting), or
        // when the input is Separation All, or when the input has that component and it is not
        // marked as zero ink. Example: DeviceCMYK 0 0.5 0 0.2 with overprint mode 1 and all four
        // colors selected yields only Magenta and Black.
        if ((colors[0])
                && (!overprinting || isSepAll || (inputColors[0] >= 0 && (isZero == null || !isZero[inputColors[0]])))) {
            outputColorNames.add(PDFName.CYAN);
        }
        if ((colors[1])
                && (!overprinting || isSepAll || (inputColors[1] >= 0 && (isZero == null || !isZero[inputColors[1]])))) {
            outputColorNames.add(PDFName.MAGENTA);
        }
        if ((colors[2])
                && (!overprinting || isSepAll || (inputColors[2] >= 0 && (isZero == null || !isZero[inputColors[2]])))) {
            outputColorNames.add(PDFName.YELLOW);
        }
        if ((colors[3])
                && (!overprinting || isSepAll || (inputColors[3] >= 0 && (isZero == null || !isZero[inputColors[3]])))) {
            outputColorNames.add(PDFName.BLACK);
        }

        // No remaining channel means the object paints nothing on the selected plates, so callers
        // drop it.
        int outputColorCount = outputColorNames.size();
        if (outputColorCount == 0) {
            return null;
        }

        // outputColors maps each output channel to its input component, in the C, M, Y, K order
        // used to build outputColorNames. This is the mapping that transformScan and
        // transformColorValue apply.
        int[] outputColors = new int[outputColorCount];
        for (int i = 0; i < outputColorCount; i++) {
            PDFName name = (PDFName) outputColorNames.get(i);
            // Separation All feeds its single tint into every selected output channel.
            if (isSepAll) {
                outputColors[i] = 0;
            } else if (name.equals(PDFName.CYAN)) {
                outputColors[i] = inputColors[0];
            } else if (name.equals(PDFName.MAGENTA)) {
                outputColors[i] = inputColors[1];
            } else if (name.equals(PDFName.YELLOW)) {
                outputColors[i] = inputColors[2];
            } else if (name.equals(PDFName.BLACK)) {
                outputColors[i] = inputColors[3];
            }
        }

        PDFDeviceNColorSpace outputCS = createDeviceNColorSpace(outputColorNames);

        Transformation result = new Transformation(outputCS, inputColorCount, outputColorCount,
                outputColors, invert);

        return result;
    }

    /**
     * Key of the Matte entry in a soft mask, reordered when image channels change.
     */
    public static PDFName MATTE = new PDFName("Matte");

    /**
     * Converts an image XObject to the required output colors.
     * 
     * @param image
     *            the image XObject to convert.
     * @param colors
     *            the desired output colors.
     * @param op
     *            if true, all colors in the image will be output (as if
     *            overprinting).
     * @return the converted image XObject, or null when nothing is to be
     *         output.
     * @throws PDFException
     *             Throws an exception, when there was an error.
     */
    private PDFImageXObject convertToDeviceN(PDFImageXObject image, boolean[] colors, boolean op)
            throws PDFException {

        if (!image.canDecode()) {
            showError("Image stream with unsupported encoding!");
            return null;
        }

        PDFColorSpace inputColorSpace = image.getColorSpace();
        int components = inputColorSpace.getComponents();

        // The op argument is passed as the overprinting decision; it is not combined with an
        // overprint mode here.
        Transformation transformation = convertToDeviceN(inputColorSpace, colors, op, null);
        if (transformation == null) {
            return null;
        }

        PDFDeviceNColorSpace outputCS = transformation.outputColorSpace;
        // Output already in the target space means the image needs no resampling.
        if (outputCS.equals(inputColorSpace)) {
            return image;
        }

        int width = (int) image.getWidth().getInt();
        int height = (int) image.getHeight().getInt();
        int bits = (int) image.getBitsPerComponent().getInt();
        double[] decode = image.getDecode().getDoubleArray();

        // The converted image always uses 8 bits per component. The decode array is applied while
        // reading, so the new image carries no Decode entry.
        PDFImageXObject newImage = new PDFImageXObject(new PDFStream(), image.getWidth(),
                image.getHeight(), PDFInteger.EIGHT, outputCS);

        PDFName intent = image.getIntent();
        if (intent != null) {
            newImage.setIntent(intent);
        }

        // set mask
        PDFObject mask = image.getMask();
        if (mask != null) {
            if (mask instanceof PDFArray) {
                // The color key mask is brought into the 8-bit decoded range first, then reordered
                // into one min/max pair per output channel. Channels with no input get the pair 0
                // 1.
                PDFArray tmpMask = PDFImageXObject.applyDecodeArray((PDFArray) mask, decode,
                        components, bits, 8);
                PDFArray newMask = new PDFArray();
                for (int i = 0; i < transformation.outputColorCount; i++) {
                    int index = transformation.outputColors[i];
                    if (index == -1) {
                        newMask.add(PDFInteger.ZERO);
                        newMask.add(PDFInteger.ONE);
                    } else {
                        newMask.add(tmpMask.get(index * 2));
                        newMask.add(tmpMask.get(index * 2 + 1));
                    }
                }
                newImage.setMask(newMask);
            } else if (mask instanceof PDFStream) {
                newImage.setMask((PDFStream) mask);
            }
        }

        // set SMask
        PDFStream sMask = image.getSMask();
        if (sMask != null) {
            PDFStream newSMask = sMask;
            PDFObject obj = sMask.get(MATTE);
            if (obj instanceof PDFArray) {
                PDFArray oldMatte = (PDFArray) obj;
                // The soft mask is copied only when its Matte entry must be reordered for the new
                // channels; otherwise the same stream is shared.
                newSMask = new PDFStream(sMask);
                PDFArray newMatte = new PDFArray();
                for (int i = 0; i < transformation.outputColorCount; i++) {
                    int index = transformation.outputColors[i];
                    if (index == -1) {
                        // Output channels with no input get a Matte component of 1.
                        newMatte.add(PDFInteger.ONE);
                    } else {
                        newMatte.add(oldMatte.get(index));
                    }
                }
                newSMask.put(MATTE, newMatte);
            }
            newImage.setSMask(newSMask);
        }

        if (image.isInterpolate()) {
            newImage.setInterpolate(PDFBoolean.TRUE);
        }

        // copy the /OPI dictionary
        PDFDictionary opi = image.getOPI();
        if (opi != null) {
            newImage.setOPI(opi);
        }

        // copy the /Metadata stream
        PDFStream metadata = image.getMetadata();
        if (metadata != null) {
            newImage.setMetadata(metadata);
        }

        OutputStream os = newImage.createOutputStream(DecodeFilters.FlateDecode, true);
        os = new PS8BitSampleOutputStream(os);

        InputStream is;
        InputStream imageStream = image.getContent(true);
        try {
            switch (bits) {
            case 1:
                // One-bit data with a decode array that is not a single pair (more than one
                // component) goes through the general sample stream.
                if (decode != null && decode.length != 2) {
                    is = new PSSampleStream(imageStream, bits, 8, decode, width * components);
                } else {
                    is = new PS1BitSampleInputStream(imageStream, 8, decode, width * components);
                }
                break;
            case 8:
                is = new PS8BitSampleInputStream(imageStream, 8, decode);
                break;
            default:
                is = new PSSampleStream(imageStream, bits, 8, decode, width * components);
                break;
            }
        } catch (IOException ioe) {
            // On failure the output stream is closed before rethrowing; close errors are ignored
            // so the original cause is reported.
            try {
                os.close();
            } catch (Exception e) {
            }
            throw new PDFIOException("Error while creating PSSampleStream", ioe);
        }

        try {
            transformImageStream(is, os, width * height, transformation.inputColorCount,
                    transformation.outputColorCount, transformation.outputColors,
                    transformation.invert);
            // An external decode filter is cleaned up only after the whole stream has been
            // transformed.
            if (imageStream instanceof ExternalPSDecodeFilter) {
                ExternalPSDecodeFilter filter = (ExternalPSDecodeFilter) imageStream;
                filter.cleanup();
            }
        } catch (IOException ioe) {
            throw new PDFIOException("Error while transforming image stream", ioe);
        }

        return newImage;
    }

    /**
     * Converts an inline image to the required output colors.
     * 
     * @param imaged
     *            The inline image to convert.
     * @param colors
     *            The output color, which must not be removed.
     * @param op
     *            Keep all colors of the inline image.
     * @return the transformed inline image.
     * @throws PDFException
     *             Throws an exception, when there was an error.
     */
    private InlineImageObject convertToDeviceN(InlineImageObject.InlineImageDescriptor imaged,
            boolean[] colors, boolean op) throws PDFException {

        PDFColorSpace inputColorSpace = imaged.getColorSpace();
        int components = inputColorSpace.getComponents();

        Transformation transformation = convertToDeviceN(inputColorSpace, colors, op, null);
        if (transformation == null) {
            return null;
        }

        PDFDeviceNColorSpace outputCS = transformation.outputColorSpace;
        if (outputCS.equals(inputColorSpace)) {
            return imaged.getInlineImageObject();
        }

        int width = imaged.getWidth();
        int height = imaged.getHeight();
        int bits = imaged.getBitsPerComponent();
        double[] decode = imaged.getDecode().getDoubleArray();

        PDFStream inputPDFStream = imaged.getStream();
        PDFStream outputPDFStream = new PDFStream();

        OutputStream os;
        InputStream is;

        // The check comes before any output stream is created, so an unsupported encoding leaves
        // the inline image untouched.
        if (!inputPDFStream.canDecode()) {
            showError("Image stream with unsupported encoding!");
            return null;
        }
        os = outputPDFStream.createOutputStream(DecodeFilters.FlateDecode, true);
        os = new PS8BitSampleOutputStream(os);

        InputStream imageStream = inputPDFStream.getContent(true);
        try {
            switch (bits) {
            case 1:
                if (decode != null && decode.length != 2) {
                    is = new PSSampleStream(imageStream, bits, 8, decode, width * components);
                } else {
                    is = new PS1BitSampleInputStream(imageStream, 8, decode, width * components);
                }
                break;
            case 8:
                is = new PS8BitSampleInputStream(imageStream, 8, decode);
                break;
            default:
                is = new PSSampleStream(imageStream, bits, 8, decode, width * components);
                break;
            }
        } catch (IOException ioe) {
            try {
                os.close();
            } catch (Exception e) {
            }
            throw new PDFIOException("Error while creating PSSampleStream", ioe);
        }

        try {
            transformImageStream(is, os, width * height, transformation.inputColorCount,
                    transformation.outputColorCount, transformation.outputColors,
                    transformation.invert);
            if (imageStream instanceof ExternalPSDecodeFilter) {
                ExternalPSDecodeFilter filter = (ExternalPSDecodeFilter) imageStream;
                filter.cleanup();
            }
        } catch (IOException ioe) {
            throw new PDFIOException("Error while transforming image stream", ioe);
        }

        // The descriptor is updated only after the new data is written, so a failure leaves color
        // space, bit depth and decode consistent with the old stream.
        imaged.setColorSpace(outputCS);
        imaged.setBitsPerComponent(8);
        imaged.removeDecode();
        imaged.setStream(outputPDFStream);

        return imaged.getInlineImageObject();
    }

    /**
     * Transforms an image XObject to the specified colors.
     * 
     * @param image
     *            The image XObject to transform.
     * @param colors
     *            The colors of the resulting image XObject.
     * @param gs
     *            The common graphics state parameters for displaying the image.
     * @return The transformed image XObject.
     * @throws PDFException
     *             Throws an exception, when there was an error.
     */
    private PDFImageXObject prepareObject(PDFImageXObject image, boolean[] colors, FlatGState gs)
            throws PDFException, IOException {
        // Image masks paint with the fill color and are converted through that color by the
        // callers.
        if (image.isImageMask()) {
            // It is no longer possible to call this method for image masks
            showError("Internal problem: prepareObject(PDFImageXObject) may not be called "
                    + "for image masks!");
            return null;
        }

        // op and opm must be read before overprint is forced on below, because they decide which
        // channels are kept.
        boolean op = gs.getOverprintFill();
        int opm = gs.getOverprintMode();

        // at this point, we have handled the overprint mode ...
        gs.setOverprintFill(true);

        PDFColorSpace imageColorSpace = image.getColorSpace();

        if (imageColorSpace instanceof PDFICCBasedColorSpace) {
            imageColorSpace = getICCAlternateCS((PDFICCBasedColorSpace) imageColorSpace);
        }

        // The indexed result is cached under the image's overprint settings as well as in
        // prepareObject's own cache.
        if (imageColorSpace instanceof PDFIndexedColorSpace) {
            HashTableKey hashTableKey = new HashTableKey(imageColorSpace, colors, op, opm);
            PDFIndexedColorSpace ics = (PDFIndexedColorSpace) cacheOfIndexedColorSpaces
                    .get(hashTableKey);
            if (ics == null) {
                ics = prepareObject((PDFIndexedColorSpace) imageColorSpace, colors, op, opm);
                if (ics == null) {
                    return null;
                }
                // cache the result
                cacheOfIndexedColorSpaces.put(hashTableKey, ics);
            }
            image.setColorSpace(ics);
            return image;

        } else if (imageColorSpace instanceof PDFSeparationColorSpace) {
            PDFSeparationColorSpace cs = (PDFSeparationColorSpace) imageColorSpace;
            PDFName name = cs.getSeparationName();
            if (name.equals(PDFName.CYAN)) {
                // A Separation image in an already selected process color only paints that plate.
                // With overprint it can stay as it is.
                if (op && colors[0]) {
                    return image;
                } else {
                    return convertToDeviceN(image, colors, op);
                }
            } else if (name.equals(PDFName.MAGENTA)) {
                if (op && colors[1]) {
                    return image;
                } else {
                    return convertToDeviceN(image, colors, op);
                }
            } else if (name.equals(PDFName.YELLOW)) {
                if (op && colors[2]) {
                    return image;
                } else {
                    return convertToDeviceN(image, colors, op);
                }
            } else if (name.equals(PDFName.BLACK)) {
                if (op && colors[3]) {
                    return image;
                } else {
                    return convertToDeviceN(image, colors, op);
                }
            } else if (name.equals(PDFName.NONE)) {
                return null;
            } else if (name.equals(PDFName.ALL)) {
                return convertToDeviceN(image, colors, op);
            } else {
                showError("Image with unsupported spot color '"
                        + cs.getSeparationName().getString() + "' found!");
                return null;
            }

        } else if (imageColorSpace.equals(PDFBaseColorSpace.DEVICEGRAY)) {
            return convertToDeviceN(image, colors, op);

        } else if (imageColorSpace.equals(PDFBaseColorSpace.DEVICECMYK)) {
            return convertToDeviceN(image, colors, op);

        } else if (imageColorSpace instanceof PDFDeviceNColorSpace) {
            return convertToDeviceN(image, colors, op);

        } else {
            showErrorColorSpace("Image with unsupported color space:", imageColorSpace);
            return null;
        }
    }

    /**
     * Performs the color space transformations for XObjects.
     * 
     * @param xObject
     *            The XObject to transform.
     * @param colors
     *            The colors of the resulting XObject.
     * @param dropWhite
     *            If true, omits the white areas.
     * @param pageResources
     *            The PDF resources of the parent form in which this object gets
     *            displayed.
     * @return The transformed XObject.
     * @throws PDFException
     *             Throws an exception, when there was an error.
     */
    private XObject prepareObject(XObject xObject, boolean[] colors, boolean dropWhite,
            PDFResources pageResources) throws PDFException, IOException {

        // Form content is converted object by object with the parent's resources; objects that
        // paint nothing are dropped.
        if (xObject.isForm()) {
            // handle recursive descent
            XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor) xObject
                    .getDescriptorBean();
            ContentObjectSequence oldObjectSequence = descriptor.getContentSequence(pageResources);
            ContentObjectSequence newObjectSequence = new ContentObjectSequence(pageResources);

            for (int i = 0; i < oldObjectSequence.size(); i++) {
                ContentObject obj = oldObjectSequence.get(i);
                obj = prepareObject(obj, colors, dropWhite, pageResources);
                if (obj != null) {
                    newObjectSequence.add(obj);
                }
            }
            // A form left with no visible content is removed entirely.
            if (newObjectSequence.size() <= 0) {
                return null; // omit empty forms
            }
            descriptor.setContentSequence(newObjectSequence);

        } else {
            // handle direct object
            PDFXObject pdfXObject = xObject.getXObject();
            if (pdfXObject instanceof PDFImageXObject) {
                PDFImageXObject image = (PDFImageXObject) pdfXObject;
                FlatGState gs = xObject.getGState();
                boolean op = gs.getOverprintFill();
                int opm = gs.getOverprintMode();
                // An image mask paints in the current fill color, so only that color is converted.
                // A null result removes the mask.
                if (image.isImageMask()) {
                    PDFColor color = gs.getFillColor();
                    color = convertToDeviceN(color, colors, op, opm);
                    if (color == null) {
                        return null;
                    }
                    gs.setFillColor(color);
                    gs.setOverprintFill(true);
                    gs.setOverprintMode(1);
                } else {
                    PDFImageXObject newImage = prepareObject(image, colors, gs);
                    if (newImage == null) {
                        return null;
                    }
                    xObject.setXObject(newImage);
                }
            }
        }

        return xObject;
    }

    /**
     * The transformation function which is used for transforming shadings.
     */
    public class InternalSepMergeFunction extends PDFArray implements PDFFunction {

        private Transformation transformation; // reference to the
        // Transformation object
        // which created this
        // function

        private PDFRange domain = null; // set in constructor

        private PDFRange range = null; // set in constructor

        /**
         * The constructor. Sets the private fields of this function.
         * 
         * @param transformation
         *            The transformation which is used.
         * @exception PDFException
         */
        public InternalSepMergeFunction(Transformation transformation) throws PDFException {
            this.transformation = transformation;

            // Domain and range are [0 1] per channel. Example: 4 input channels give the domain 0
            // 1 0 1 0 1 0 1.
            int srcChannels = transformation.inputColorCount;
            if (srcChannels > 0) {
                PDFArray array = new PDFArray();
                for (int i = 0; i < srcChannels; i++) {
                    array.put(PDFInteger.ZERO);
                    array.put(PDFInteger.ONE);
                }
                domain = new PDFRange(array);
            }

            int dstChannels = transformation.outputColorCount;
            if (dstChannels > 0) {
                PDFArray array = new PDFArray();
                for (int i = 0; i < dstChannels; i++) {
                    array.put(PDFInteger.ZERO);
                    array.put(PDFInteger.ONE);
                }
                range = new PDFRange(array);
            }
        }

        /**
         * Getter for the domain Range.
         * 
         * @see de.ralvimex.std.pdf.objects.PDFFunction#getDomain()
         */
        public PDFRange getDomain() throws PDFInvalidObjectException {
            return domain;
        }

        /**
         * Getter for the range range.
         * 
         * @see de.ralvimex.std.pdf.objects.PDFFunction#getRange()
         */
        public PDFRange getRange() throws PDFInvalidObjectException {
            return range;
        }

        /**
         * Returns the anticipated number of inputs.
         * 
         * @see de.ralvimex.std.pdf.objects.PDFFunction#getDomainOrder()
         */
        public int getDomainOrder() throws PDFInvalidObjectException {
            return transformation.inputColorCount;
        }

        /**
         * Returns the anticipated number of outputs.
         * 
         * @see de.ralvimex.std.pdf.objects.PDFFunction#getRangeOrder()
         */
        public int getRangeOrder() throws PDFInvalidObjectException {
            return transformation.outputColorCount;
        }

        /**
         * Returns the identifier for this function.
         * 
         * @see de.ralvimex.std.pdf.objects.PDFFunction#getFunctionType()
         */
        public FunctionType getFunctionType() throws PDFInvalidObjectException {
            return FunctionType.InternalCMMFunction;
        }

        /**
         * Transforms a simple color value.
         * 
         * @see de.ralvimex.std.pdf.objects.PDFFunction#getValue(PDFArray)
         */
        public PDFArray getValue(PDFArray arg) throws PDFInvalidObjectException {
            // Evaluates by the same channel mapping as plain colors, so shadings and flat colors
            // stay consistent.
            return transformation.transformColorValue(arg);
        }

    }

    /**
     * Transforms the shading pattern to the desired output colors.
     * 
     * @param shading
     *            The shading pattern to transform.
     * @param colors
     *            The colors which are desired for the resulting shading.
     * @return The transformed shading
     * @throws PDFException
     *             throws an exception, when there was an error.
     */
    private ShadingObject prepareObject(ShadingObject shading, boolean[] colors)
            throws PDFException {

        PDFShadingDictionary shade = shading.getShadingDict();
        FlatGState gs = shading.getGState();
        boolean op = gs.getOverprintFill();
        int opm = gs.getOverprintMode();

        // at this point, we have handled the overprint mode ...
        gs.setOverprintFill(true);

        PDFColorSpace cs = shade.getColorSpace();
        // Same overprint rule as for plain colors, judged on the shading's color space.
        boolean overprinting = op
                && ((opm == 1) || !cs
                        .equals(PDFBaseColorSpace.DEVICECMYK));

        Transformation transformation = convertToDeviceN(cs, colors, overprinting, null);
        if (transformation == null) {
            return null;
        }

        shade = transformation.transformShading(shade);
        // When the shading cannot be transformed the original object is returned, with overprint
        // already forced on.
        if (shade != null) { // than create a new ShadingObject
            shading = new ShadingObject(shade, gs);
        }
        return shading;
    }

    /**
     * Transforms the inline image to the desired output colors.
     * 
     * @param image
     *            The Inline image to transform.
     * @param colors
     *            The desired colors of the resulting inline image.
     * @return The transformed inline image.
     * @throws PDFException
     *             throws an exception, when there was an error.
     */
    private InlineImageObject prepareObject(InlineImageObject image, boolean[] colors)
            throws PDFException {

        FlatGState gs = image.getGState();
        boolean op = gs.getOverprintFill();
        int opm = gs.getOverprintMode();
        InlineImageObject.InlineImageDescriptor imaged = image.getDescriptor();

        // For an inline image mask only the fill color is converted; the sample data stays as it
        // is.
        if (imaged.isImageMask()) {
            PDFColor color = gs.getFillColor();
            color = convertToDeviceN(color, colors, op, opm);
            if (color == null) {
                return null;
            }
            gs.setFillColor(color);
            gs.setOverprintFill(true);
            gs.setOverprintMode(1);

            return image;

        } else {
            // we have handled the overprint mode at this position ...
            gs.setOverprintFill(true);
        }

        PDFColorSpace imageColorSpace = imaged.getColorSpace();

        if (imageColorSpace instanceof PDFIndexedColorSpace) {
            HashTableKey hashTableKey = new HashTableKey(imageColorSpace, colors, op, opm);
            PDFIndexedColorSpace ics = (PDFIndexedColorSpace) cacheOfIndexedColorSpaces
                    .get(hashTableKey);
            if (ics == null) {
                ics = prepareObject((PDFIndexedColorSpace) imageColorSpace, colors, op, opm);
                if (ics == null) {
                    return null;
                }
                // cache the result
                cacheOfIndexedColorSpaces.put(hashTableKey, ics);
            }
            imaged.setColorSpace(ics);
            return image;

        } else if (imageColorSpace instanceof PDFSeparationColorSpace) {
            PDFSeparationColorSpace cs = (PDFSeparationColorSpace) imageColorSpace;
            PDFName name = cs.getSeparationName();
            if (name.equals(PDFName.CYAN)) {
                if (op && colors[0]) {
                    return image;
                } else {
                    return convertToDeviceN(imaged, colors, op);
                }
            } else if (name.equals(PDFName.MAGENTA)) {
                if (op && colors[1]) {
                    return image;
                } else {
                    return convertToDeviceN(imaged, colors, op);
                }
            } else if (name.equals(PDFName.YELLOW)) {
                if (op && colors[2]) {
                    return image;
                } else {
                    return convertToDeviceN(imaged, colors, op);
                }
            } else if (name.equals(PDFName.BLACK)) {
                if (op && colors[3]) {
                    return image;
                } else {
                    return convertToDeviceN(imaged, colors, op);
                }
            } else if (name.equals(PDFName.NONE)) {
                return null;
            } else {
                showError("InlineImage with unsupported spot color '"
                        + cs.getSeparationName().getString() + "' found!");
                return null;
            }

        } else if (imageColorSpace.equals(PDFBaseColorSpace.DEVICEGRAY)) {
            return convertToDeviceN(imaged, colors, op);

        } else if (imageColorSpace.equals(PDFBaseColorSpace.DEVICECMYK)) {
            return convertToDeviceN(imaged, colors, op);

        } else if (imageColorSpace instanceof PDFDeviceNColorSpace) {
            return convertToDeviceN(imaged, colors, op);

        } else {
            showErrorColorSpace("InlineImage with unsupported color space:", imageColorSpace);
            return null;
        }

    }

    /**
     * Handles all types of ContentObjects to remove the desired color
     * component.
     * 
     * @param object
     *            The object to transform.
     * @param colors
     *            The colors of the resulting object.
     * @param dropWhite
     *            If true, removes white areas in object.
     * @param pageResources
     *            The surrounding's resources.
     * @return The handled object.
     * @throws PDFException
     *             throws an exception, when there was an error.
     */
    private ContentObject prepareObject(ContentObject object, boolean[] colors, boolean dropWhite,
            PDFResources pageResources) throws PDFException, IOException {

        // RGB, Lab and linear spot colors are first turned into CMYK, because the conversions
        // below accept only process color spaces.
        object.rgbToCMYK(); // convert RGB and Lab to CMYK in device and other CS
        object.spotToCMYK(); // convert spot colors in linear separation color
        // spaces to CMYK
        if (overprintBlack) {
            object.blackToOverprint(true); // handle all black colors as if they
            // where overprinting
        }

        if (object instanceof XObject) {
            object = prepareObject((XObject) object, colors, dropWhite, pageResources);

        } else if (object instanceof TextObject) {
            object = prepareObject((TextObject) object, colors);

        } else if (object instanceof PathObject) {
            object = prepareObject((PathObject) object, colors, dropWhite);

        } else if (object instanceof ShadingObject) {
            object = prepareObject((ShadingObject) object, colors);

        } else if (object instanceof InlineImageObject) {
            object = prepareObject((InlineImageObject) object, colors);

        } else {
            // Unknown objects are reported and then left out of the output.
            showError("Ignoring unknown object type.");
            return null;
        }
        return object;
    }

    /**
     * Transforms an input page so that unwanted colors get removed. Adds the
     * page to the output content.
     * 
     * @param inputPage
     *            The page to transform and add to the output content.
     * @param outputContent
     *            The output content.
     * @param colors
     *            The desired colors
     * @param dropWhite
     *            If true, the white areas get omitted.
     * @param offset
     *            The translation applied to the input content.
     * @throws PDFException
     *             throws an exception, when there was an error.
     */
    private void addContentSequence(PDFPage inputPage, ContentObjectSequence outputContent,
            boolean[] colors, boolean dropWhite, PDFPoint offset) throws PDFException, IOException {
        ContentObjectSequence inputContent = inputPage.getContentSequence();
        PDFResources pageResources = inputPage.getResources();

        // translate the content by the given offset
        CTM translation = new CTM();
        translation.translate(offset);
        // Only a nonzero offset causes a form XObject to wrap the content.
        if (!translation.isIdentity()) {
            XObject formXObject;
            // Content that is already a single form XObject is moved by prepending the translation
            // to its matrix, instead of nesting it in another form.
            if (inputContent.size() == 1 && inputContent.get(0) instanceof XObject
                    && ((XObject) inputContent.get(0)).isForm()) {

                // use an existing pdf form xobject
                formXObject = (XObject) inputContent.get(0);
                formXObject.getGState().preConcat(translation);
            } else {

                // generate a new pdf form xobject and pack the input content
                // into it
                PDFRectangle cropBox = inputPage.getCropBox();
                // The new form is clipped to the crop box of the input page; its graphics are
                // closed before the content sequence is set.
                PDFGenFormXObject newFormXObject = new PDFGenFormXObject(cropBox);
                newFormXObject.getPDFGraphics().close();
                newFormXObject.setContentSequence(inputContent, new FlatGState());
                FlatGState gs = new FlatGState();
                gs.concat(translation);
                formXObject = new XObject(newFormXObject, gs);
            }

            inputContent = new ContentObjectSequence(pageResources);
            inputContent.add(formXObject);
            // The page holds the wrapped content afterwards, so later reads of this page see the
            // translated form.
            inputPage.setContentSequence(inputContent);
        }

        // With all four colors selected and no white dropping, objects pass through unchanged,
        // including their RGB or spot colors.
        boolean preparationsNecessary = false;
        for (int i = 0; i < colors.length; i++) {
            if (dropWhite || !colors[i]) {
                preparationsNecessary = true;
                break;
            }
        }

        for (int i = 0; i < inputContent.size(); i++) {
            ContentObject object = inputContent.get(i);
            if (preparationsNecessary) {
                object = prepareObject(object, colors, dropWhite, pageResources);
            }
            if (object != null) {
                outputContent.add(object);
            }
        }
    }

    /**
     * Updates all necessary internal structures with the given input PDF filename.
     * 
     * @param index index of the input file list to update
     * @param inputFile input PDF filename to add
     * @param inputColors current input colors 
     * @param inputDropWhiteAreas inut drop white areas flag for this input PDF
     * @param inputFilenames the input file list
     * @param inputPDFs the input PDF list
     * @param colors the colors list
     * @param dropWhite the drop white areas list
     * @param maxPageCount the number of pages
     * @return Updated number of pages
     */
    protected int addInputPDF(int index, String inputFile, String inputColors, boolean inputDropWhiteAreas, String[] inputFilenames, PDF[] inputPDFs, boolean[][] colors, boolean[] dropWhite, int maxPageCount) throws PDFException {
    	// An empty file name skips this slot and leaves maxPageCount unchanged.
    	if (inputFile.length() > 0) {
            {
            	// Moves index down past empty slots, so given files stay contiguous from index 0.
            	// Example: files 1 and 3 given end up at indexes 0 and 1. doIt stops at the first
            	// empty slot, so a gap would hide later files.
            	for ( ; index > 0 && inputPDFs[index-1] == null; index--) {
            		/*
            		 *  Handle skipped input (inputFile) order...
            		 *  create a new PDF (inputPDFs) in sequence order. (Parts of)
            		 *  the outputFile will ever be created in sequence order too.
            		 *  So, we must skip "empty" inputPDFs lines...
            		 */
            	}
            }

            for (int i=0; i<inputColors.length(); i++) {
                char c = inputColors.charAt(i);
                switch (c) {
                case 'C':
                case 'c': colors[index][0] = true; break;
                case 'M':
                case 'm': colors[index][1] = true; break;
                case 'Y':
                case 'y': colors[index][2] = true; break;
                case 'K':
                case 'k': colors[index][3] = true; break;
                // An unknown letter is reported but parsing goes on; the other letters still take
                // effect.
                default:  showError("Only the letters CMYK are allowed in the -inputColors parameters.");
                }
            }

        	inputFilenames[index] = inputFile;
            inputPDFs[index] = new PDF(inputFile);
            dropWhite[index] = inputDropWhiteAreas;
            // The output gets as many pages as the longest input.
            int pageCount = inputPDFs[index].getPageCount();
            if (pageCount > maxPageCount) {
                maxPageCount = pageCount;
            }
        }
    	
    	return maxPageCount;
    }

    /**
     * This method does the actual conversion.
     * 
     * @throws Exception
     */
    public void doIt() throws PDFException, Exception {
        String[] inputFilenames = new String[4];
        PDF[]    inputPDFs = new PDF[4];

        // One row of four flags (C, M, Y, K) per input slot, filled by addInputPDF.
        boolean[][] inputColors = new boolean[4][4];

        boolean[] dropWhite = new boolean[4];

        // Read the input file and check the -inputColors parameters
        int maxPageCount = 0;

        // The first file never drops white areas.
        maxPageCount = addInputPDF(0, inputFile1, inputColors1, false, inputFilenames, inputPDFs, inputColors, dropWhite, maxPageCount);
        maxPageCount = addInputPDF(1, inputFile2, inputColors2, inputDropWhiteAreas2, inputFilenames, inputPDFs, inputColors, dropWhite, maxPageCount);
        maxPageCount = addInputPDF(2, inputFile3, inputColors3, inputDropWhiteAreas3, inputFilenames, inputPDFs, inputColors, dropWhite, maxPageCount);
        maxPageCount = addInputPDF(3, inputFile4, inputColors4, inputDropWhiteAreas4, inputFilenames, inputPDFs, inputColors, dropWhite, maxPageCount);

        // Compaction in addInputPDF means index 0 is empty only when no input file was given at
        // all.
        if (inputPDFs[0] == null) {
            System.err.println("No input files specified.");
            System.exit(1);
        }

        // Generate a destination document
        PDF outputPDF = new PDF();

        for (int pageNumber = 1; pageNumber <= maxPageCount; pageNumber++) {

            PDFPage outputPage;
            // The new document already has a first page; later pages are appended.
            if (pageNumber == 1) {
                outputPage = outputPDF.getPage(1);
            } else {
                outputPage = new PDFPage();
                outputPDF.appendPage(outputPage);
            }

            ContentObjectSequence outputContent = outputPage.getContentSequence();

            boolean firstFile = true;
            // Files are layered in slot order, so later inputs are painted over earlier ones. A
            // file with fewer pages simply adds nothing to later pages.
            for (int index=0; index<4 && inputPDFs[index] != null; index++) {
                PDF inputPDF = inputPDFs[index];
                
                if (pageNumber <= inputPDF.getPageCount()) {
                    
                    System.err.println("processing page " + pageNumber + " of input file " + inputFilenames[index]);
                    currentContext = "This problem occured while processing page " + pageNumber + " of input file '" + inputFilenames[index] + "'.";
                    
                    PDFPage inputPage = inputPDF.getPage(pageNumber);
                    // Rotation is applied before the boxes are copied and compared, so box
                    // coordinates match the visible orientation.
                    inputPage.applyRotate();

                    if (firstFile) {
                        // The page boxes of the output come from the first file that has this
                        // page.
                        outputPage.copyAllBoxes(inputPage);
                        firstFile = false;
                    }

                    PDFPoint offset;
                    // Content is shifted only when something is already on the page and a box name
                    // was given.
                    if (outputContent.size() == 0 || boxName.length() == 0) {
                        offset = new PDFPoint(0,0);
                    } else {
                        PDFRectangle box1 = outputPage.fetchBoxByName(boxName);
                        PDFRectangle box2 = inputPage.fetchBoxByName(boxName);
                        // Centers the input box over the output box. Example: output box LLX 0
                        // width 600, input box LLX 0 width 580 gives x = 0 - 0 + 0.5 * 20 = 10.
                        double x = box1.getLLX() - box2.getLLX() +0.5*(box1.getWidth() - box2.getWidth());
                        double y = box1.getLLY() - box2.getLLY() +0.5*(box1.getHeight() - box2.getHeight());
                        offset = new PDFPoint(x,y);
                    }

                    addContentSequence(inputPage, outputContent, inputColors[index], dropWhite[index], offset);
                    // Cleared after each page, so errors outside page processing carry no page
                    // context.
                    currentContext = null;
                }
            }

            // Written back after all files are merged into this page's sequence.
            outputPage.setContentSequence(outputContent);

        }

        // Save destination document
        outputPDF.setProducer("PDFSepMerge");
        // Adds application information to the output document before it is written.
        BeanDictionaryUtility.addApplicationInfo(outputPDF, this);
        outputPDF.writeToFile(outputFile);
    }

    public static void main(String args[]) {
        boolean error = false;
        
        // Activate header so any fatal errors are printed properly
        PDFAppErrorDisplayDevice.initErrorManager(args, "PDFSepMerge");

        //Parse the command line
        try {
            PDFSepMerge instance = new PDFSepMerge();
            CommandLineParser clp = new CommandLineParser();
            clp.put("boxName",              "One of TrimBox, MediaBox, CropBox, BleedBox, ArtBox or an empty string. Specifies the page box to "
                                            + "use for finding the correct position of the content. You don't need to specify this option, when "
                                            + "all input pages have the same page boxes. When this option is not specified, and the page sizes "
                                            + "differ, the content of following pages will be centered over the content of the first page. When "
                                            + "this option is specified, the boxes for the result are taken from the first input file, and the "
                                            + "content of the other input files is placed according to the position of the specified box. Usually "
                                            + "you will specify 'TrimBox' here.", String.class, "");
            clp.put("inputFile1",           "1st input file (the background).",     String.class, "");
            clp.put("inputFile2",           "2nd input file (optional).",           String.class, "");
            clp.put("inputFile3",           "3rd input file (optional).",           String.class, "");
            clp.put("inputFile4",           "4th input file (optional).",           String.class, "");
            clp.put("inputColors1",         "Separations to add from the 1st input file. Select " +
                                            "one or more of the letters CYMK.",     String.class, "C");
            clp.put("inputColors2",         "The same for the 2nd input file.",     String.class, "M");
            clp.put("inputColors3",         "The same for the 3rd input file.",     String.class, "Y");
            clp.put("inputColors4",         "The same for the 4th input file.",     String.class, "K");
            clp.put("inputDropWhiteAreas2", "Omit white areas when adding the 2nd " +
                                            "input file.",                          Boolean.class, Boolean.FALSE);
            clp.put("inputDropWhiteAreas3", "The same for the 3rd input file.",     Boolean.class, Boolean.FALSE);
            clp.put("inputDropWhiteAreas4", "The same for the 4th input file.",     Boolean.class, Boolean.FALSE);
            clp.put("overprintBlack",       "All black colors are handled as if they "
                                            + "where overprinting in the input files.", Boolean.class, Boolean.FALSE);            
            
            // Option values are written into the instance's bean properties, which match the names
            // registered above.
            BeanCLParser.parseOptions(instance, args, clp);

            // Consistency check
            if (instance.boxName.length() != 0  && !SetBoxAction.isStandardBox(instance.boxName)) {
                throw new CommandLineParserWrongArgumentTypeException("Option 'boxName' must be one of TrimBox, MediaBox, CropBox, BleedBox, ArtBox or an empty string.");
            }

            instance.doIt();
        } catch (Throwable t) {
            ErrorManager.showError("PDFSepMerge failed: " + t.getMessage(),
                    ErrorManager.FATAL_NOEXIT, t);
            error = true;
        }
        
        System.err.println("PDFSepMerge ready");
        // Exit status 0 only when parsing and merging both completed.
        System.exit(error ? 1 : 0);
    }
    
    public String getInputFile1() {
		return inputFile1;
	}

	public void setInputFile1(String inputFile1) {
		this.inputFile1 = inputFile1;
	}

	public String getInputFile2() {
		return inputFile2;
	}

	public void setInputFile2(String inputFile2) {
		this.inputFile2 = inputFile2;
	}

	public String getInputFile3() {
		return inputFile3;
	}

	public void setInputFile3(String inputFile3) {
		this.inputFile3 = inputFile3;
	}

	public String getInputFile4() {
		return inputFile4;
	}

	public void setInputFile4(String inputFile4) {
		this.inputFile4 = inputFile4;
	}

	public String getInputColors1() {
		return inputColors1;
	}

	public void setInputColors1(String inputColors1) {
		this.inputColors1 = inputColors1;
	}

	public String getInputColors2() {
		return inputColors2;
	}

	public void setInputColors2(String inputColors2) {
		this.inputColors2 = inputColors2;
	}

	public String getInputColors3() {
		return inputColors3;
	}

	public void setInputColors3(String inputColors3) {
		this.inputColors3 = inputColors3;
	}

	public String getInputColors4() {
		return inputColors4;
	}

	public void setInputColors4(String inputColors4) {
		this.inputColors4 = inputColors4;
	}

	public boolean getInputDropWhiteAreas2() {
		return inputDropWhiteAreas2;
	}

	public void setInputDropWhiteAreas2(boolean f) {
		this.inputDropWhiteAreas2 = f;
	}

	public boolean getInputDropWhiteAreas3() {
		return inputDropWhiteAreas3;
	}

	public void setInputDropWhiteAreas3(boolean f) {
		this.inputDropWhiteAreas3 = f;
	}

	public boolean getInputDropWhiteAreas4() {
		return inputDropWhiteAreas4;
	}

	public void setInputDropWhiteAreas4(boolean f) {
		this.inputDropWhiteAreas4 = f;
	}

	public String getOutputFile() {
		return outputFile;
	}

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}
	
	public boolean getOverprintBlack() {
		return overprintBlack;
	}

	public void setOverprintBlack(boolean overprintBlack) {
		this.overprintBlack = overprintBlack;
	}

	public String getBoxName() {
		return boxName;
	}

	public void setBoxName(String boxName) {
		this.boxName = boxName;
	}
}
