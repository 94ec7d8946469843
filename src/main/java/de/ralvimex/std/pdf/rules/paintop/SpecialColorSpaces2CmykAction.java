package de.ralvimex.std.pdf.rules.paintop;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.color.PDFPatternColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.content.ContentPaintOperation;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFFunction;
import de.ralvimex.std.pdf.objects.PDFFunctionFactory;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFImageXObjectFactory;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFShadingDictionary;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.ps.filter.PS1BitSampleInputStream;
import de.ralvimex.std.ps.filter.PS8BitSampleInputStream;
import de.ralvimex.std.ps.filter.PSSampleStream;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.util.ACStringBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The class <TT>SpecialColorSpaces2CmykAction</TT> transforms
 * spot colors, separation images and separation shading patterns to CMYK colors.
 */

public class SpecialColorSpaces2CmykAction extends Action
{

    /**
     * Enabling debug output.
     */
    private boolean debug = false;


    /**
     * Constructor.
     */
    public SpecialColorSpaces2CmykAction()
    {
    }


    /* (non-Javadoc)
     * @see de.ralvimex.std.rules.Action#exec(de.ralvimex.std.rules.Subject, de.ralvimex.std.pdf.graphicobjects.CTM, de.ralvimex.std.pdf.objects.PDFResources)
     */
    public void exec(Subject subject, CTM ctm, PDFResources pageResources)
        throws Exception
    {
        // The cast relies on subjectType() returning ContentPaintOperation, so only paint
        // operations reach this action.
        ContentPaintOperation contentPaintOperation = (ContentPaintOperation) subject;

        // Constant fill or stroke color values.
        if (contentPaintOperation.hasConstantColor()) {
            PDFColor colorIn = contentPaintOperation.getColor();

            // Only spot colors are replaced; process and other constant colors pass through
            // unchanged.
            if (colorIn.isSpot()) {
                PDFColor colorOut = colorIn.getCMYKColor();
                contentPaintOperation.setColor(colorOut);
            }

            // Image as color/fill filling.
        } else {
            ContentObject contentObject = contentPaintOperation.getParent();

            if (contentObject instanceof XObject) {
                XObject xObject = (XObject) contentObject;

                if (xObject.isImage()) {
                    PDFImageXObject image = (PDFImageXObject) xObject.getXObject();

                    // Stencil masks are left unchanged.
                    if (!image.isImageMask()) {
                        PDFColorSpace colorSpace = image.getColorSpace();

                        if (colorSpace instanceof PDFSeparationColorSpace) {
                            PDFSeparationColorSpace separationCS = (PDFSeparationColorSpace) colorSpace;

                            // Images in process color separations are not transformed.
                            if (!separationCS.consistsOfProcessColors()) {
                                // The approximation is read as four numbers, C, M, Y and K in that
                                // order; every sample and every lookup entry is scaled by them.
                                PDFArray cmyk = separationCS.getCMYKApproximation();
                                PDFImageXObject newImage = transformObject(image, cmyk);
                                PDFColorSpace newCS = newImage.getColorSpace();

                                /*
                                 * Mask out the lowest sample values if the image is drawn
                                 * with overprint, the image is in process colors and the
                                 * image has no mask of its own.
                                 */
                                if (contentObject.getGState().getOverprintFill()
                                    && newCS.consistsOfProcessColors()
                                    && newImage.getMask() == null)
                                {
                                    // A color key mask needs one min/max pair per component, so
                                    // DeviceCMYK gives eight entries: 0 1 0 1 0 1 0 1.
                                    int maskSize = newCS.getComponents() * 2;
                                    PDFArray mask = new PDFArray(maskSize);

                                    // Each pair 0..1 marks the two lowest 8-bit sample values, so
                                    // near-zero pixels are not painted and the inks below stay
                                    // visible under overprint, as they would for the original
                                    // separation.
                                    for (int i = 0; i < maskSize; i += 2) {
                                        mask.add(PDFInteger.ZERO);
                                        mask.add(PDFInteger.ONE);
                                    }

                                    newImage.setMask(mask);
                                }

                                xObject.setXObject(newImage);
                            }
                        }
                    }
                }
            }

            // Shading patterns.
            PDFColorSpace colorSpace = contentPaintOperation.getColorSpace();

            if ((colorSpace instanceof PDFPatternColorSpace)
                && contentPaintOperation.isShadingPattern())
            {
                PDFShadingDictionary shading = contentPaintOperation.getShading();

                // Only single-component Separation shadings are rewritten, because the generated
                // function expects exactly one input value.
                if (shading.getColorSpace().getComponents() == 1
                    && (shading.getColorSpace() instanceof PDFSeparationColorSpace))
                {
                    PDFSeparationColorSpace separationColor =
                        (PDFSeparationColorSpace) shading.getColorSpace();

                    if (!separationColor.convertsToProcessColors()) {
                        PDFArray cmyk = separationColor.getCMYKApproximation();
                        String cmyk_c = String.valueOf(((PDFNumber) cmyk.get(0)).getDouble());
                        String cmyk_m = String.valueOf(((PDFNumber) cmyk.get(1)).getDouble());
                        String cmyk_y = String.valueOf(((PDFNumber) cmyk.get(2)).getDouble());
                        String cmyk_b = String.valueOf(((PDFNumber) cmyk.get(3)).getDouble());

                        // The PostScript calculator function turns one tint t into four outputs
                        // t*c t*m t*y t*k. For t = 0.5 and cmyk = 0.2 1 0 0.1 the result is 0.1
                        // 0.5 0 0.05.
                        ACStringBuilder func = new ACStringBuilder(100);
                        func.append("{ dup ");
                        func.append(cmyk_c);
                        func.append(" mul exch dup ");
                        func.append(cmyk_m);
                        func.append(" mul exch dup ");
                        func.append(cmyk_y);
                        func.append(" mul exch ");
                        func.append(cmyk_b);
                        func.append(" mul }");

                        PDFFunction function = shading.getFunction();
                        PDFFunction inv = new PDFFunctionType4(func.toString(), 1, 4);
                        // The original shading function is chained in front, so the tint it yields
                        // is fed into the CMYK scaling.
                        PDFFunction inverted = PDFFunctionFactory.concatFunctions(function, inv);

                        shading.setFunction(inverted);
                        // The color space must become DeviceCMYK together with the function, since
                        // the function now produces four outputs.
                        shading.setColorSpace(PDFBaseColorSpace.DEVICECMYK);
                        contentPaintOperation.setShading(shading);
                    }
                }
            }
        }
    }


    /* (non-Javadoc)
     * @see de.ralvimex.std.rules.Action#subjectType()
     */
    public Class subjectType()
    {
        return ContentPaintOperation.class;
    }


    /**
     * Trace the list of actions performed by the action.
     *
     * @param s A message to trace.
     */
    private void trace(String s)
    {
        if (debug) {
            System.out.println("[SpecialColorSpaces2CmykAction] " + s);
        }
    }

    /**
     * One input channel per sample.
     */
    private static int CHANNELS_IN = 1;

    /** The number of output channels. */
    private static int CHANNELS_OUT = 4;


    /**
     * Transforms an image (with possible special color image spaces, like
     * <TT>Separation</TT>) to <TT>DeviceCMYK</TT>.
     *
     * @param image The image (not a stencil mask).
     * @param cmyk A <TT>cmyk</TT> array with the transformation information.
     *
     * @return The transformed image.
     *
     * @exception PDFException Stream transaction failure or invalid PDF object(s).
     */
    private PDFImageXObject transformObject(PDFImageXObject image, PDFArray cmyk)
        throws PDFException
    {
        // Returns the image unchanged for stencil masks and for unsupported encodings; otherwise
        // returns either the same image with a converted indexed space or a newly built DeviceCMYK
        // image.
        PDFColorSpace imageColorSpace = image.getColorSpace();

        // Abort operation immediately if the image is a stencil mask.
        if (!image.isImageMask()) {

            // Abort the operation if any of the used encodings is not allowed.
            if (!image.canDecode()) {
                System.err.println("Warning: Image stream with unsupported encoding!");
                return image;
            }

            // Check for an image with indexed color space.
            if (imageColorSpace instanceof PDFIndexedColorSpace) {
                // Indexed images keep their sample data; only the palette is converted, so no new
                // image stream is built.
                PDFIndexedColorSpace ics = (PDFIndexedColorSpace) imageColorSpace;
                ics = transformIndexedColorSpace(ics, cmyk);
                image.setColorSpace(ics);

                // Other color spaces.
            } else {
                int width = (int) image.getWidth().getInt();
                int height = (int) image.getHeight().getInt();
                int bits = (int) image.getBitsPerComponent().getInt();
                int components = imageColorSpace.getComponents();
                double[] decode;

                // No decode parameters are applied for ICC-based spaces.
                if (imageColorSpace instanceof PDFICCBasedColorSpace) {
                    // A null decode array is later passed to the sample streams and to
                    // applyDecodeArray in place of explicit decode values.
                    decode = null;

                    // Extract the decode parameters as raw input for a sample input stream.
                } else {
                    decode = image.getDecode().getDoubleArray();
                }

                // Prepare a image factory for the temporary image.
                PDFImageXObjectFactory imageFactory = new PDFImageXObjectFactory(
                    image,
                    width,
                    height,
                    PDFBaseColorSpace.DEVICECMYK,
                    false,
                    true,
                    100,
                    false,
                    false);

                // Output stream for the transformed samples.
                OutputStream os = imageFactory.getOutputStream();

                // Use sample stream input to read separated samples.
                InputStream is = image.getContent(true);

                // Every bit depth is expanded to 8-bit samples with the decode array applied, so
                // transformStream always sees one byte per sample.
                try {

                    /* This is the test to use the PS{1|8}BitSampleInputStream instead
                       of the more generic PSSampleStream. We have to establish a data
                       filter pipeline to get back the next available byte. */
                    switch (bits) {

                        // One bit per sample.
                    case 1:

                        // The 1-bit fast path is used only with no decode array or exactly one
                        // min/max pair; anything else falls back to the generic stream.
                        if (decode == null || decode.length == 2) {
                            is = new PS1BitSampleInputStream(is, 8, decode, (width * components));

                        } else {
                            is = new PSSampleStream(is, bits, 8, decode, (width * components));
                        }

                        break;

                        // Eight bits per sample.
                    case 8:
                        is = new PS8BitSampleInputStream(is, 8, decode);
                        break;

                        // Any other number of bits per sample.
                    default:
                        is = new PSSampleStream(is, bits, 8, decode, (width * components));
                        break;
                    }

                } catch (IOException ioe) {
                    throw new PDFIOException("Error while creating PSSampleStream", ioe);
                }

                PDFImageXObject transImage;

                try {
                    // n is width*height because a Separation image has one component per pixel, so
                    // each pixel gives one input byte and four output bytes.
                    transformStream(is, os, (width * height), cmyk);
                    transImage = imageFactory.getPDFImageXObject();
                } catch (IOException ioe) {
                    throw new PDFIOException("Error while transforming image stream", ioe);
                }

                imageFactory.copyIntent();
                imageFactory.copyInterpolate();
                imageFactory.copyMetadata();
                imageFactory.copyOPI();
                imageFactory.copySMask();

                PDFObject mask = image.getMask();

                if (mask != null) {
                    if (mask instanceof PDFArray) {
                        // The color key ranges are recomputed for the 8-bit decoded samples,
                        // because the new image no longer uses the original bit depth or decode
                        // values.
                        PDFArray newMask = PDFImageXObject.applyDecodeArray(
                            (PDFArray) mask,
                            decode,
                            components,
                            bits,
                            8);

                        transImage.setMask(newMask);
                    } else if (mask instanceof PDFStream) {
                        // A stencil mask stream does not depend on the color data, so it is reused
                        // as it is.
                        transImage.setMask((PDFStream) mask);
                    }
                }

                return transImage;
            }
        }

        return image;
    }

    /**
     * Transforms a sample input stream with <TT>byte</TT> samples to a raw CMYK sample
     * output stream with <TT>byte</TT> samples.
     *
     * @param is A sample input stream.
     * @param os A raw sample output stream.
     * @param n The expected number of samples.
     * @param cmyk A <TT>cmyk</TT> array with the transformation information.
     *
     * @exception java.io.IOException File or stream transaction failure.
     */
    private void transformStream(InputStream is, OutputStream os, int n, PDFArray cmyk)
        throws IOException
    {
        int countIn = 0;
        int countOut = 0;
        // Buffers hold 2000 samples: 2000 input bytes and 8000 output bytes, matching the 1:4
        // expansion.
        int bufsizeIn = 2000 * CHANNELS_IN;
        int bufsizeOut = 2000 * CHANNELS_OUT;
        byte[] in = new byte[bufsizeIn];
        byte[] out = new byte[bufsizeOut];
        double[] trans = new double[4];

        // Make the translation object.
        trans[0] = ((PDFNumber) cmyk.get(0)).getDouble();
        trans[1] = ((PDFNumber) cmyk.get(1)).getDouble();
        trans[2] = ((PDFNumber) cmyk.get(2)).getDouble();
        trans[3] = ((PDFNumber) cmyk.get(3)).getDouble();

        while (n > 0) {

            // Read the available number of samples.
            int toread = bufsizeIn - countIn;

            // The read is capped at the samples still expected, so bytes after the last pixel are
            // never consumed. With n = 150 and an empty buffer, at most 150 bytes are read.
            if (toread + countIn > n * CHANNELS_IN) {
                toread = (n * CHANNELS_IN) - countIn;
            }

            int count = is.read(in, countIn, toread);

            // A short stream is an error rather than a padded image, since the output must contain
            // exactly n CMYK samples.
            if (count <= 0) {
                throw new IOException("Unexpected end of input stream.");
            }

            countIn += count;

            // Transform the number of complete samples available.
            int samples = countIn / CHANNELS_IN;

            if (samples >= 1) {
                transformScan(samples, in, out, trans);
                countIn -= samples * CHANNELS_IN;
                // countOut is reset on every pass, not accumulated; each pass writes only the
                // samples converted in that pass.
                countOut = samples * CHANNELS_OUT;
                os.write(out, 0, countOut);
                n -= samples;

                // Realign any samples left over in the input buffer.
                for (int i = 0; i < countIn; i++) {
                    // Leftover bytes of an incomplete sample are moved to the front, so the next
                    // read appends after them.
                    in[i] = in[(samples * CHANNELS_IN) + i];
                }
            }
        }

        // The output stream is closed before transformObject asks the factory for the finished
        // image.
        os.close();
    }

    /**
     * Transforms a scan line with individual color values and stores the result an output
     * (scan) buffer.
     *
     * @param samples Number of samples (equals the number of samples in the input and
     *                the output buffer).
     * @param in <TT>byte</TT> buffer with possibly multiple input samples.
     * @param out <TT>byte</TT> buffer for the output samples.
     * @param trans Translation object.
     */
    private void transformScan(int samples, byte[] in, byte[] out, double[] trans)
    {
        // Do not bother to transform empty scans.
        if (samples <= 0) {
            return;
        }

        // Paranoia...
        if (in.length < samples * CHANNELS_IN) {
            throw new ArrayIndexOutOfBoundsException(
                "The input scan buffer with " + in.length
                + " bytes is to small for " + samples
                + " samples of " + CHANNELS_IN + " bytes!");
        }

        // Paranoia...
        if (out.length < samples * CHANNELS_OUT) {
            throw new ArrayIndexOutOfBoundsException(
                "The output scan buffer with " + out.length
                + " bytes is to small for " + samples
                + " samples of " + CHANNELS_OUT + " bytes!");
        }

        // Transform all available samples.
        int j = 0;

        // The cast to byte truncates toward zero: a sample of 255 with factor 0.3 gives 76.5,
        // stored as 76.
        for (int i = 0; i < samples * CHANNELS_IN; i++) {

            // Multiply the individual sample values with one factor per
            // output value (four per input value).
            out[j++] = (byte) ((in[i] & 0xFF) * trans[0]);
            out[j++] = (byte) ((in[i] & 0xFF) * trans[1]);
            out[j++] = (byte) ((in[i] & 0xFF) * trans[2]);
            out[j++] = (byte) ((in[i] & 0xFF) * trans[3]);
        }
    }

    /* Transform an indexed color space from any base color space to DeviceCMYK.
     *
     * @param cs The indexed color space with non-DeviceCMYK base space.
     * @param cmyk A <TT>cmyk</TT> array with the transformation information.
     *
     * @return A new indexed color space with DeviceCMYK as the base space.
     *
     * @exception PDFInvalidObjectException Invalid PDF object(s) or parameter(s).
     */
    private PDFIndexedColorSpace transformIndexedColorSpace(PDFIndexedColorSpace cs, PDFArray cmyk)
        throws PDFInvalidObjectException
    {
        // Returns a copy of cs with a DeviceCMYK lookup table; cs keeps its original table.
        PDFIndexedColorSpace tcs;
        double[] trans = new double[4];

        trans[0] = ((PDFNumber) cmyk.get(0)).getDouble();
        trans[1] = ((PDFNumber) cmyk.get(1)).getDouble();
        trans[2] = ((PDFNumber) cmyk.get(2)).getDouble();
        trans[3] = ((PDFNumber) cmyk.get(3)).getDouble();

        // Copy of the indexed color space which receives the new lookup table.
        tcs = new PDFIndexedColorSpace(cs);

        PDFColorSpace base = tcs.getBase();
        int components = base.getComponents();
        int hival = cs.getHighVal();

        // Transform the lookup table.
        byte[] lookup = cs.getLookupTable();

        // The size check uses the base space's component count, but the conversion below reads
        // only the first hival + 1 bytes, one byte per entry.
        if (lookup.length < (components * (hival + 1))) {
            throw new PDFInvalidObjectException("Lookup table for indexed color space has "
                                                + lookup.length
                                                + " elements instead of expected "
                                                + (components * (hival + 1))
                                                + " elements.");
        }

        // Each palette entry becomes four bytes, so hival = 255 gives a 1024-byte table.
        byte[] out = new byte[4 * (hival + 1)];
        transformScan(hival + 1, lookup, out, trans);

        tcs.setLookupTable(PDFBaseColorSpace.DEVICECMYK, out);
        return tcs;
    }
}
