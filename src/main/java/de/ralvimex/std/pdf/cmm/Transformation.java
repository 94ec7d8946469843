package de.ralvimex.std.pdf.cmm;

import de.ralvimex.libartcom.SClMatch2;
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
import de.ralvimex.std.pdf.color.PDFSpecialColorSpace;
import de.ralvimex.std.pdf.color.PDFUncoloredPatternColorSpace;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.AxialShading;
import de.ralvimex.std.pdf.objects.CoonsPatchShading;
import de.ralvimex.std.pdf.objects.FreeGouraudShading;
import de.ralvimex.std.pdf.objects.FunctionBasedShading;
import de.ralvimex.std.pdf.objects.LatticeGouraudShading;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFFunction;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFImageXObjectFactory;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFShadingDictionary;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.RadialShading;
import de.ralvimex.std.pdf.objects.ShadingFactory;
import de.ralvimex.std.pdf.objects.TensorProductShading;
import de.ralvimex.std.ps.filter.ExternalPSDecodeFilter;
import de.ralvimex.std.ps.filter.PS1BitSampleInputStream;
import de.ralvimex.std.ps.filter.PS8BitSampleInputStream;
import de.ralvimex.std.ps.filter.PSSampleStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class which contains the abstract stuff to transform objects.
 *
 */

public abstract class Transformation extends SClMatch2 {

    /**
     * Cache for reused indexed color spaces. Use the source color space as key.
     * These color spaces have not been processed to remove unused colors.
     */

    protected static Hashtable cacheOfIndexedColorSpacesNOP = new Hashtable();

    /**
     * Cache for reused indexed color spaces. Use the source color space as key.
     * These color spaces may have been processed to remove unused colors so they
     * may not be reused in another objects where (more or less) colors are used.
     */

    protected static Hashtable cacheOfIndexedColorSpacesOP = new Hashtable();

    /**
     * Cache for reused shadings. Use the source shading as key.
     */

    protected static Hashtable cacheOfShadings = new Hashtable();

    /**
     * Create a transformation.
     * @param transformation base transformation.
     * @exception Exception creating the transformation failed.
     */

    public Transformation(SClMatch2 transformation) throws Exception {
        super(transformation);
    }

    /**
     * Extract and return a list of doubles, representing the color value.
     * No gamma correction or similar stuff is applied, just convert to double.
     * @param color color to deal with.
     * @param decodeRange decode range of the source color space.
     * @return a list of doubles, representing the color value.
     * @exception PDFInvalidObjectException color has invalid content. This
     *                  happens if the color value is broken.
     */

    protected double[] getColorValue(PDFColor color, double[] decodeRange) throws PDFException {
        return applyDecodeRange(color.getColorValue(), decodeRange);
    }

    /**
     * Apply range to a color value.
     * @param colorValue PDF color value
     * @param decodeRange decode range of the source color space.
     * @return double values between 0..1
     */

    protected double[] applyDecodeRange(PDFArray colorValue, double[] decodeRange) {
        // Every entry of colorValue must be a PDFNumber. With a null decodeRange, the raw values
        // are returned unchanged.
        int components = colorValue.size();
        double sample[] = new double[components];
        for (int i = 0; i < components; i++) {
            double v = ((PDFNumber)colorValue.get(i)).getDouble();
            if (decodeRange != null) {
                double min = decodeRange[i * 2];
                double max = decodeRange[i * 2 + 1];
                // Maps the value linearly from [min, max] onto 0..1 and clamps it. Example: with
                // range 0..100, a value of 25 gives 0.25 and 150 gives 1.0. Component i uses
                // decodeRange entries 2i and 2i+1, so the range needs at least two entries per
                // component.
                v = ( v - min ) / (max - min );
                if ( v < 0.0) {
                    v = 0.0;
                } else if ( v > 1.0) {
                    v = 1.0;
                }
            }
            sample[i] = v;
        }
        return sample;
    }

    /**
     * Set the CMYK color of a CMM color. The way this color is coded depends 
     * on the way this transformation works.
     * @param newCMMColor new CMM color which color will be set.
     * @param cmykSample array of 4 doubles, specifying the cyan, magenta, 
     *          yellow and black value of the color.
     * @exception PDFInvalidObjectException destination color space is invalid.
     */

    protected void setCMYKColor(CMMColor newCMMColor, double[] cmykSample) throws PDFException {
        newCMMColor.setColor(getDstPDFColorSpace(), cmykSample);
    }

    /**
     * Transform this color to cmyk space, either withOP or withoutOP. 
     * @param cmmColor color to transform.
     * @param op true: with OP, false: no OP.
     * @return transformed CMM color.
     * @exception PDFException color is invalid or an error in the profile occured.
     */

    protected CMMColor transformColor(CMMColor cmmColor, boolean op) throws PDFException {
        CMMColor newCMMColor = new CMMColor(cmmColor);
        PDFColor color = cmmColor.getColor();
        // Shading patterns are handled first and returned directly, so the overprint mode of the
        // copy is left unchanged for them.
        if (color.isShadingPattern()) {
            newCMMColor.setColor(transformShadingPatternColor(color, op));
            return newCMMColor;
        }
        PDFColorSpace cs = color.getColorSpace();
        if (cs instanceof PDFIndexedColorSpace) {
            PDFIndexedColorSpace ics = (PDFIndexedColorSpace) cs;
            PDFColorSpace bcs = ics.getBase();
            // Any color whose space, or whose indexed or pattern base, is DeviceGray gets
            // overprint mode 0 on the copy.
            if (bcs.equals(PDFBaseColorSpace.DEVICEGRAY)) {
                newCMMColor.setOPM(0);
            }
            ics = transformIndexedColorSpace((PDFIndexedColorSpace) cs, op);
            newCMMColor.setColor(new PDFColor(ics, color.getColorValue()));
            return newCMMColor;
        } else if (cs instanceof PDFUncoloredPatternColorSpace) {
            PDFUncoloredPatternColorSpace upcs = (PDFUncoloredPatternColorSpace) cs;
            PDFColorSpace bcs = upcs.getBaseSpace();
            if (bcs.equals(PDFBaseColorSpace.DEVICEGRAY)) {
                newCMMColor.setOPM(0);
            }
            PDFColor baseColor = upcs.getBaseColor(color);
            newCMMColor.setColor(baseColor);
            // Recurses on the base color of the uncolored pattern, so any base color space handled
            // here is allowed. The result replaces newCMMColor, including any overprint mode set
            // above.
            newCMMColor = transformColor(newCMMColor, op);

            PDFColor newBaseColor = newCMMColor.getColor();
            PDFColorSpace newBaseCS = newBaseColor.getColorSpace();
            PDFUncoloredPatternColorSpace newUpcs = new PDFUncoloredPatternColorSpace(newBaseCS); 
            // An uncolored pattern color value is the base components followed by the pattern. The
            // new value keeps that order: the transformed base components first, then the same
            // pattern appended last.
            PDFArray newColorValue = new PDFArray(newBaseColor.getColorValue());
            newColorValue.add(upcs.getPattern(color));
            PDFColor newColor = new PDFColor(newUpcs, newColorValue);
            newCMMColor.setColor(newColor);
            return newCMMColor;
        } else if (cs.equals(PDFBaseColorSpace.DEVICEGRAY)) {
            newCMMColor.setOPM(0);
        }
        int inputComponents = cs.getComponents();
        double decodeRange[] = null;
        try {
            PDFArray decode = cs.getDefaultDecode();
            if (decode != null) {
                decodeRange = decode.getDoubleArray();
                // A default decode with fewer than two entries per component leaves the color
                // untransformed. The original cmmColor is returned, not the copy.
                if (decodeRange.length < 2 * inputComponents) {
                    System.err.println("Warning: Unexpected number of components in default decode. Ignoring this color space.");
                    return cmmColor;
                }
            }
        } catch (PDFInvalidObjectException e) {
        }
        double[] sample = getColorValue(color, decodeRange);
        // transformSample works on four channels. Shorter values are padded with zeros, and
        // channels beyond the fourth are dropped.
        if (sample.length != 4) {
            System.err.println("Warning: Possible problem in Transformation.java. 4 channel color value expected, got " + sample.length + " channels.");
            double array[] = new double[4];
            for (int i = 0; i < sample.length && i < 4; i++) {
                array[i] = sample[i];
            }
            sample = array;
        }
        boolean inverse = false;
        // Only an ICCBased space whose alternate is DeviceGray sets the inverse flag passed to
        // transformSample.
        if (cs instanceof PDFICCBasedColorSpace) {
            PDFICCBasedColorSpace csicc = (PDFICCBasedColorSpace) cs;
            PDFColorSpace csalt = csicc.getAlternate();
            if (csalt.equals(PDFBaseColorSpace.DEVICEGRAY)) {
                inverse = true;
            }
        }
        transformSample(sample, sample, inverse);
        // With op and DeviceN output, the source space must be Separation or DeviceN. A Separation
        // space is wrapped in an equivalent DeviceN space so both can be checked the same way.
        if (op && this instanceof TransformationCMYKDeviceN) {
            PDFDeviceNColorSpace dncs;
            if (cs instanceof PDFSeparationColorSpace) {
                dncs = new PDFDeviceNColorSpace((PDFSeparationColorSpace) cs);
            } else {
                dncs = (PDFDeviceNColorSpace) cs;
            }
            if (!dncs.containsAll4ProcessColors()) {
                TransformationCMYKDeviceN thisCMYKDeviceN = (TransformationCMYKDeviceN) this;
                // Starts from the process colors the source space already names, then adds every
                // channel with nonzero output. Example: a spot-plus-Black source whose output has
                // cyan 0.2 keeps Cyan and Black.
                boolean[] processColors = TransformationCMYKDeviceN.getProcessColors(dncs);
                for (int i = 0; i < 4; i++) {
                    if (sample[i] > 0.0) {
                        processColors[i] = true;
                    }
                }
                PDFDeviceNColorSpace newCS = thisCMYKDeviceN.getDstPDFColorSpace(processColors);
                newCMMColor.setColor(newCS, sample, processColors);
                return newCMMColor;
            }
        }
        setCMYKColor(newCMMColor, sample);
        return newCMMColor;
    }

    /**
     * Transform each color of a lookup table. This one was used to generate unique
     * copies of indexed color spaces which are returned by 
     * transformIndexedColorSpace later. It's intended for internal use only.
     * @param cs indexed color space to transform.
     * @param processColors mark used process colors. If null, all colors are used.
     * @return transformed CMYK indexed color space, containing the same colors as the
     *         original indexed color space.
     * @exception PDFException color is invalid or an error in the profile occured.
     */

    public PDFIndexedColorSpace transformIndexedColorSpace(PDFIndexedColorSpace cs, boolean processColors[]) throws PDFException {
        PDFIndexedColorSpace tcs = new PDFIndexedColorSpace(cs);
        PDFColorSpace base = tcs.getBase();
        int components = base.getComponents();
        int hival = cs.getHighVal();
        byte []lookup = cs.getLookupTable();
        // The table needs components * (hival + 1) bytes. Example: hival 255 in a 3-component base
        // needs 768 bytes. Extra bytes are ignored.
        if (lookup.length < components * (hival + 1)) {
            throw new PDFInvalidObjectException("Lookup table for indexed color space has " +
                                                lookup.length + " elements instead of expected " +
                                                components * (hival + 1) + " elements.");
        }
        PDFColorSpace destCS;
        int outputComponents;
        // A restriction is only honored by TransformationCMYKDeviceN. For any other subclass,
        // processColors is discarded and the full destination space is used.
        if (processColors == null || !(this instanceof TransformationCMYKDeviceN)) {
            processColors = null;
            destCS = getDstPDFColorSpace();
            outputComponents = destCS.getComponents();
        } else {
            destCS = ((TransformationCMYKDeviceN) this).getDstPDFColorSpace(processColors);
            // transformScan always writes four CMYK bytes per entry, even when the destination is
            // restricted. The buffer is sized for four here, and the real component count is
            // applied after the scan.
            outputComponents = 4;
        }
        byte []out = new byte[outputComponents * (hival + 1)];
        transformScan(hival + 1, lookup, out);
        if (processColors != null) {
            outputComponents = destCS.getComponents();
            byte cmykOut[] = out;
            out = new byte[outputComponents * (hival + 1)];
            int offsetOut = 0;
            // Compacts each 4-byte CMYK entry to the flagged channels only. Example: with
            // processColors {true,false,false,true} and hival 255, the 1024 transformed bytes
            // become 512, keeping bytes 0 and 3 of every entry.
            for (int i = 0; i < hival + 1; i++) {
                for (int j = 0; j < 4; j++) {
                    if (processColors[j]) {
                        out[offsetOut++] = cmykOut[i * 4 + j];
                    }
                }
            }
        } 
        // A special destination space is set as the lookup base directly. Otherwise the new table
        // is stored as DeviceCMYK.
        if (destCS instanceof PDFSpecialColorSpace) {
            tcs.setLookupTable((PDFSpecialColorSpace) destCS, out);
        } else {
            tcs.setLookupTable(PDFBaseColorSpace.DEVICECMYK, out);
        }
        return tcs;
    }

    /**
     * Transform each color of a lookup table. This one will apply optimisations
     * on the generated color spaces, e.g. remove unused colors, of devicen based
     * colorspaces after op transformation. This is the public interface used by
     * other classes to create new indexed colorspaces.
     * @param cs indexed color space to transform.
     * @param op true: enable OP, false: disable OP
     * @return transformed CMYK indexed color space, containing the same colors as the
     *         original indexed color space.
     * @exception PDFException color is invalid or an error in the profile occured.
     */

    public PDFIndexedColorSpace transformIndexedColorSpace(PDFIndexedColorSpace cs, boolean op) throws PDFException {
        PDFIndexedColorSpace tcs; 
        if (op) {
            // The caches are static and keyed only by the source color space, so entries are
            // shared by every Transformation instance. The op and non-op results are kept apart
            // because an op entry may have had process colors removed.
            tcs = (PDFIndexedColorSpace) cacheOfIndexedColorSpacesOP.get(cs);  // use only op transformed color spaces
        } else {
            tcs = (PDFIndexedColorSpace) cacheOfIndexedColorSpacesNOP.get(cs); // use only nop transformed color spaces
        }
        if (tcs != null) {
            return tcs;
        }
        // The first pass always transforms to the full destination space. Only op with DeviceN
        // output then checks which process colors actually occur, and redoes the transform
        // restricted to them.
        tcs = transformIndexedColorSpace(cs, null);
        if (op && this instanceof TransformationCMYKDeviceN) {
            PDFColorSpace baseCS = cs.getBase();
            PDFDeviceNColorSpace dncs;
            if (baseCS instanceof PDFSeparationColorSpace) {
                dncs = new PDFDeviceNColorSpace((PDFSeparationColorSpace) baseCS);
            } else {
                dncs = (PDFDeviceNColorSpace) baseCS;
           }
           if (!dncs.containsAll4ProcessColors()) {
                boolean []processColors = dncs.containedProcessColors();
                boolean []transProcessColors = usedProcessColors(tcs, processColors);
                if (transProcessColors != null) {
                    tcs = transformIndexedColorSpace(cs, transProcessColors);
                }
            }
        }
        if (op) {
            cacheOfIndexedColorSpacesOP.put(cs, tcs); // place in op cache
        } else {
            cacheOfIndexedColorSpacesNOP.put(cs, tcs); // place in nop cache
        }
        return tcs;
    }

    /**
     * Apply color transformation profile to a color value. color value is specified
     * in the source color space (inner color space, the one which hides behind
     * separation color spaces and other specials). Apply the used processColors.
     * @param value color value of the inner color space.
     * @param processColors used process colors (proc_cyan, proc_magenta, proc_yellow,
     *          proc_black) or null if all are used.
     * @return CMYK color, restricted to the used process colors.
     */
     
    public PDFArray transformColorValue(PDFArray value, boolean[] processColors) throws PDFInvalidObjectException  {
        // Reads getSrcChannels() values from the input, with no decode range applied. The output
        // keeps only the flagged CMYK entries. Example: flags {true,false,false,true} give a
        // 2-element array [C, K].
        int channelsIn = getSrcChannels();
        double sampleIn[] = new double[channelsIn];
        double sampleOut[] = new double[4];
        for (int i = 0; i < channelsIn; i++) {
            sampleIn[i] = ((PDFNumber) value.get(i)).getDouble();
        }
        transformSample(sampleIn, sampleOut, false);
        PDFArray result = new PDFArray(4);
        for (int i = 0; i < 4; i++) {
            if ((processColors == null) || processColors[i]) {
                result.add(PDFNumber.get(sampleOut[i]));
            }
        }
        return result;
    }
    
    /**
     * Transform a shading pattern color. Transformed colors are cached by the
     * source color.
     * @param color shading pattern color
     * @param op true: with OP, false: no OP.
     * @return modified shading pattern color.
     * @exception PDFException color is invalid or an error in the profile occured.
     */

    public PDFColor transformShadingPatternColor(PDFColor color, boolean op) throws PDFException {
        // The cache is keyed by the color alone. Unlike the other paths, the process-color
        // restriction here does not depend on op, so op has no effect in this method.
        PDFColor tc = (PDFColor) cacheOfShadings.get(color);
        if (tc != null) return tc;
        PDFShadingDictionary shade = color.getShading();
        PDFShadingDictionary transShade = transformShading(shade, null);
        if (this instanceof TransformationCMYKDeviceN) {
            PDFColorSpace cs = shade.getColorSpace();
            PDFDeviceNColorSpace dncs;
           if (cs instanceof PDFSeparationColorSpace) {
               dncs = new PDFDeviceNColorSpace((PDFSeparationColorSpace) cs);
            } else {
                dncs = (PDFDeviceNColorSpace) cs;
           }
           if (!dncs.containsAll4ProcessColors()) {
                boolean[] processColors = dncs.containedProcessColors();
                boolean[] transProcessColors = usedProcessColors(transShade, processColors);
                if (transProcessColors != null) {
                    transShade = transformShading(shade, transProcessColors);
                }
            }
        } 
        tc = new PDFColor(color);
        tc.setShading(transShade);
        cacheOfShadings.put(color, tc);
        return tc;
    }

    /**
     * Calculate processColors from a devicen color space. Intended for internal use
     * only.
     */

    public static boolean[] mapToProcessColors(PDFDeviceNColorSpace cs, boolean []processColors, boolean used[]) throws PDFInvalidObjectException {
        // A process color is marked if a used separation carries its name, or if processColors
        // already marks it. Example: separations [Cyan, Black], used [true,false], processColors
        // {false,true,false,false} give {true,true,false,false}. used is indexed by separation
        // position, so it needs at least as many entries as there are separation names.
        boolean result[] = new boolean [4];
        PDFArray sepnames = cs.getSeparationNames(); 
        for (int i = 0; i < sepnames.size(); i++) {
            PDFName sep = (PDFName) sepnames.get(i);
            if (used[i]) {
                if (sep.equals(PDFName.CYAN)) {
                    result[0] = true;
                } else if (sep.equals(PDFName.MAGENTA)) {
                    result[1] = true;
                } else if (sep.equals(PDFName.YELLOW)) {
                    result[2] = true;
                } else if (sep.equals(PDFName.BLACK)) {
                    result[3] = true;
                }
            }
        }
        int processColorsCount = 0;
        for (int i = 0; i < 4; i++) {
            if (result[i] || processColors[i]) {
                processColorsCount++;
                result[i] = true;
            }
        }
        // null means all four process colors are needed, so no restriction is possible and callers
        // keep the full transform.
        if (processColorsCount == 4) {
            return null;
        }
        return result;
    }

    /**
     * Collects the components that the shading's colors actually use, then maps them to process
     * colors. The shading's space must be Separation or DeviceN. Shading types not listed leave
     * every component marked unused.
     */
    protected boolean[] usedProcessColors(PDFShadingDictionary shade, boolean []usedProcessColors) throws PDFException {
        PDFColorSpace cs = shade.getColorSpace();
        PDFDeviceNColorSpace dncs;
        if (cs instanceof PDFSeparationColorSpace) {
            dncs = new PDFDeviceNColorSpace((PDFSeparationColorSpace) cs);
        } else {
            dncs = (PDFDeviceNColorSpace) cs;
        }

        boolean []used = new boolean[cs.getComponents()];
        MyShadingFactory sf = getMyShadingFactory();
        if (shade instanceof FunctionBasedShading) {
            sf.usedColorsType1Shading(shade, used);
        } else if (shade instanceof AxialShading || shade instanceof RadialShading) {
            sf.usedColorsType2or3Shading(shade, used);
        } else if (shade instanceof FreeGouraudShading || shade instanceof LatticeGouraudShading) {
            sf.usedColorsType4or5Shading(shade, used);
        } else if (shade instanceof CoonsPatchShading || shade instanceof TensorProductShading) {
            sf.usedColorsType6or7Shading(shade, used);
        }

        return mapToProcessColors(dncs, usedProcessColors, used);
    }

    /**
     * Scan through an image stream which has been transformed and check for used
     * colors. Scanning stops as soon as all components are found to be used.
     * It's intended for internal use only.
     * @param image PDF image stream (already inside the color space)
     * @param usedProcessColors marks already used process colors
     * @return process colors which are used (notused=>false) or null (all colors used)
     * @exception PDFException image is invalid or an error in the profile occured.
     */
     
    protected boolean[] usedProcessColors(PDFImageXObject image, boolean []usedProcessColors) throws PDFException {
        PDFColorSpace cs = image.getColorSpace();       
        int components = cs.getComponents();
        PDFDeviceNColorSpace dncs;
        if (cs instanceof PDFSeparationColorSpace) {
            dncs = new PDFDeviceNColorSpace((PDFSeparationColorSpace) cs);
        } else {
            dncs = (PDFDeviceNColorSpace) cs;
        }
        InputStream is;
        int width  = (int) image.getWidth().getInt();
        int height = (int) image.getHeight().getInt();
        int bits = (int) image.getBitsPerComponent().getInt();
        double[] decode = image.getDecode().getDoubleArray();
        InputStream imageStream = image.getContent(true);
        try {
            switch (bits) {
                case 1:
                    // A 1-bit image with the default decode, or a 2-entry decode, uses the
                    // dedicated 1-bit reader. Other 1-bit decodes go through the generic sample
                    // stream. Every reader expands samples to 8 bits, so one byte is read per
                    // component.
                    if (decode == null || decode.length == 2) {
                        is = new PS1BitSampleInputStream (imageStream,
                                                          8,
                                                          decode,
                                                          width * components);
                    } else {
                        is = new PSSampleStream(imageStream, bits, 8, decode, width * components);
                    }
                    break;
                case 8:
                    is = new PS8BitSampleInputStream (imageStream,
                                                      8,
                                                      decode);
                    break;
                default:
                    is = new PSSampleStream(imageStream, bits, 8, decode, width * components);
            }
        } catch (IOException ioe) {
            throw new PDFIOException("Error while creating PSSampleStream", ioe);
        }
        boolean[] used = new boolean[components]; 
        // One scanline holds width * components bytes, since samples arrive expanded to 8 bits.
        byte[] scanline = new byte[width * components];
        try {
            for (int i = 0; i < height; i++) {
                int count = 0;
                do {
                    // Reads until the scanline is full, because read may return fewer bytes. A
                    // return of zero or less before the line is complete is treated as a truncated
                    // image.
                    int n = is.read(scanline, count, scanline.length - count);
                    if (n > 0) {
                        count += n;
                    } else {
                        throw new PDFInvalidObjectException("Unexpected end of stream in an already transformed image.");
                    }
                } while (count < scanline.length);
                for (int j = 0; j < width; j++) {
                    int offset = j * components;
                    for (int k = 0; k < components; k++) {
                        // A channel counts as used as soon as any pixel has a nonzero byte in it.
                        if (scanline[offset + k] != 0) {
                            used[k] = true;
                        }
                    }
                }
                boolean allUsed = true;
                for (int k = 0; k < components; k++) {
                    if (!used[k]) {
                        allUsed = false;
                        break;
                    }
                }
                // Stops scanning once every component is used, because further rows cannot change
                // the result. The rest of the stream is left unread before close.
                if (allUsed) {
                    break;
                }
            }
            is.close();
        } catch (IOException ioe) {
            throw new PDFIOException("Error while reading stream of an already transformed image.", ioe);
        }

        return mapToProcessColors(dncs, usedProcessColors, used);
    }

    /**
     * Same for indexed color spaces
     */

    protected boolean[] usedProcessColors(PDFIndexedColorSpace ics, boolean []processColors) throws PDFException {
        PDFColorSpace cs = ics.getBase();
        PDFDeviceNColorSpace dncs;
        if (cs instanceof PDFSeparationColorSpace) {
            dncs = new PDFDeviceNColorSpace((PDFSeparationColorSpace) cs);
        } else {
            dncs = (PDFDeviceNColorSpace) cs;
        }
        int components = cs.getComponents();
        boolean[] used = new boolean[components];
        int hival = ics.getHighVal();
        byte []lookup = ics.getLookupTable();
        if (lookup.length < components * (hival + 1)) {
            throw new PDFInvalidObjectException("Lookup table for indexed color space has " +
                                                lookup.length + " elements instead of expected " +
                                                components * (hival + 1) + " elements.");
        }
        // Only the first four bytes of each lookup entry are inspected, with the base's component
        // count as the stride.
        for (int i = 0; i < hival + 1; i++) {
            int offset = i * components;
            for (int j = 0; j < 4; j++) {
                if (lookup[offset + j] != 0) {
                    used[j] = true;
                }
            }
        }       
        return mapToProcessColors(dncs, processColors, used);
    }

    /**
     * Shading factory which applies this transformation to the colors of a
     * shading. It can calculate the new color space if unused process colors
     * should be removed, and applies the CMM to the color values.
     */

    private class MyShadingFactory extends ShadingFactory {

        /**
         * Return the destination color space, restricted to the given process
         * colors if they are specified.
         * @param inputCS inputCS
         * @param processColors marks used process colors
         * @return outputCS
         */
         
        @Override
        public PDFColorSpace getOutputCS(PDFColorSpace inputCS, boolean processColors[]) throws PDFException {
            PDFColorSpace outputCS;
            // A restricted space is only built for TransformationCMYKDeviceN. Other subclasses
            // always get the plain destination space.
            if (Transformation.this instanceof TransformationCMYKDeviceN) {
                if (processColors != null) {
                    outputCS = ((TransformationCMYKDeviceN) Transformation.this).getDstPDFColorSpace(processColors);
                } else {
                    outputCS = ((TransformationCMYKDeviceN) Transformation.this).getDstPDFColorSpace();
                }
            } else {
                outputCS = Transformation.this.getDstPDFColorSpace();
            }
            return  outputCS;
        }
        
        @Override
        public PDFArray transformColorValue(PDFColorSpace cs, PDFArray colorValue, boolean []processColors) throws PDFException {
            return Transformation.this.transformColorValue(colorValue, processColors);
        }

        @Override
        public PDFFunction getInternalTransformFunction(PDFColorSpace inputCS, boolean []processColors) throws PDFException  {
            // Returns a new function bound to this transformation and the given process colors,
            // for shadings whose colors come from functions.
            return new InternalCMMFunction(Transformation.this, processColors);
        }
        
    }

    private MyShadingFactory myShadingFactory;

    /**
     * Created lazily, once per Transformation instance, and reused by every later shading call.
     */
    private MyShadingFactory getMyShadingFactory() {
        if (myShadingFactory == null) {
            myShadingFactory = new MyShadingFactory();
        }
        return myShadingFactory;
    }

    private PDFShadingDictionary transformShading(PDFShadingDictionary shade, boolean []processColors) throws PDFException {
        MyShadingFactory sf = getMyShadingFactory();
        // Only the shading and the process-color restriction are passed; the four trailing
        // arguments are always null here.
        return sf.transformShading(shade, processColors, null, null, null, null);
    }

    /**
     * Transform an image object. The resulting stream will always be 8 bit.
     * @param image PDF image stream
     * @return Transformed image, represented as a PDFImageXObject, which can be
     *         cast to a PDFStream.
     * @exception PDFException image is invalid or an error in the profile occured.
     */

    public PDFImageXObject transformImage(PDFImageXObject image) throws PDFException {
        PDFColorSpace imageColorSpace = image.getColorSpace();
        int width  = (int) image.getWidth().getInt();
        int height = (int) image.getHeight().getInt();
        // Any bit depth is read, but the result is always 8 bits per component in the destination
        // space. The decode array is applied while reading, so the new image uses the default
        // decode.
        int bits = (int) image.getBitsPerComponent().getInt();
        int components = imageColorSpace.getComponents();
        double[] decode = image.getDecode().getDoubleArray();
        PDFImageXObjectFactory imageFactory =
            new PDFImageXObjectFactory(image, width, height, getDstPDFColorSpace(),
                                       false,
                                       CMM.instance.getNoJpegCompression(),
                                       CMM.instance.getJpegQuality(),
                                       CMM.instance.getTryHard(),
                                       false);
        OutputStream os = imageFactory.getOutputStream();
        InputStream is;
        InputStream imageStream = image.getContent(true);
        try {
            switch (bits) {
                case 1:
                    if (decode == null || decode.length == 2) {
                        is = new PS1BitSampleInputStream (imageStream,
                                                          8,
                                                          decode,
                                                          width * components);
                    } else {
                        is = new PSSampleStream(imageStream, bits, 8, decode, width * components);
                    }
                    break;
                case 8:
                    is = new PS8BitSampleInputStream (imageStream,
                                                      8,
                                                      decode);
                    break;
                default:
                    is = new PSSampleStream(imageStream, bits, 8, decode, width * components);
            }
        } catch (IOException ioe) {
            throw new PDFIOException("Error while creating PSSampleStream", ioe);
        }
        PDFImageXObject newImage; 
        try {
            // The count passed is the number of pixels, width * height, not bytes.
            transformStream(is, os, width * height);
            // An external decode filter is cleaned up only after the whole stream has been read.
            // Closing os afterwards completes the new image data before the image object is
            // fetched.
            if (imageStream instanceof ExternalPSDecodeFilter) {
                ExternalPSDecodeFilter filter = (ExternalPSDecodeFilter) imageStream;
                filter.cleanup();
            }
            os.close();
            newImage = imageFactory.getPDFImageXObject();
        } catch (IOException ioe) {
            throw new PDFIOException("Error while transforming image stream", ioe);
        }
        // These copy steps run after getPDFImageXObject, once the new image object exists.
        imageFactory.copyIntent();
        imageFactory.copyInterpolate();
        imageFactory.copyOPI();
        imageFactory.copySMask();
        imageFactory.copyMetadata();
        PDFObject mask = image.getMask();
        if (mask != null) {
            if (mask instanceof PDFArray) {
                // A color-key mask array holds source sample values. It is remapped through the
                // old decode array to 8-bit values to match the new samples. A stencil mask stream
                // is reused unchanged.
                PDFArray newMask = PDFImageXObject.applyDecodeArray((PDFArray) mask,
                                                                    decode,
                                                                    components,
                                                                    bits,
                                                                    8); // output samples are 8 bit
                newImage.setMask(newMask);
            } else if (mask instanceof PDFStream) {
                newImage.setMask((PDFStream) mask);
            }
        }
        return newImage;
    }

    /**
     * Some colors in the image are not used, because the process color was zero in
     * all output pixels. That means, we can add a devicencolorspace, to remove the
     * colors in question. Because the image is inside of an devicencolorspace anyway
     * this can be done easy without producing large overhead.
     * @param image already transformed CMYK image.
     * @param processColors marks used process colors
     * @return modified image containing only used colors
     */

    public PDFImageXObject removeUnusedColors(PDFImageXObject image, boolean []processColors) throws PDFException {
        // If all four process colors are used, the image is returned as is.
        if (processColors[0] && processColors[1] && processColors[2] && processColors[3]) {  // nothing to do if all 4 process colors used
            return image;
        }
        PDFColorSpace oldCS = image.getColorSpace();
        int components = oldCS.getComponents();
        // Expects the already-transformed 4-component image. The restricted space needs
        // TransformationCMYKDeviceN, so the cast below requires that subclass.
        if (components != 4) {
            throw new PDFInvalidObjectException("Internal error: Expected an CMYK image when removing unused colors.");
        }
        PDFColorSpace newCS = ((TransformationCMYKDeviceN) this).getDstPDFColorSpace(processColors);
        InputStream is;
        int width  = (int) image.getWidth().getInt();
        int height = (int) image.getHeight().getInt();
        int bits = (int) image.getBitsPerComponent().getInt();
        double[] decode = image.getDecode().getDoubleArray();
        PDFImageXObjectFactory imageFactory =
            new PDFImageXObjectFactory(image, width, height, newCS,
                                       false, false, 100, false, false); // jpeg quality 100
        OutputStream os = imageFactory.getOutputStream();
        InputStream imageStream = image.getContent(true);
        try {
            switch (bits) {
                case 1:
                    if (decode == null || decode.length == 2) {
                        is = new PS1BitSampleInputStream (imageStream,
                                                          8,
                                                          decode,
                                                          width * components);
                    } else {
                        is = new PSSampleStream(imageStream, bits, 8, decode, width * components);
                    }
                    break;
                case 8:
                    is = new PS8BitSampleInputStream (imageStream,
                                                      8,
                                                      decode);
                    break;
                default:
                    is = new PSSampleStream(imageStream, bits, 8, decode, width * components);
            }
        } catch (IOException ioe) {
            throw new PDFIOException("Error while creating PSSampleStream", ioe);
        }
        int outputComponents = newCS.getComponents();
        byte[] inputLine = new byte[width * 4];
        byte[] outputLine = new byte[width * outputComponents];
        int i, j, k;
        PDFImageXObject newImage;
        try {
            for (i = 0; i < height; i++) { 
                int count = 0;
                do {
                    // Reads until the line is full. A premature end of the stream raises an
                    // invalid-object error.
                    int n = is.read(inputLine, count, inputLine.length - count);
                    if (n > 0) {
                        count += n;
                    } else {
                        throw new PDFInvalidObjectException("Unexpected end of stream in an already transformed image.");
                    }
                } while (count < inputLine.length);
                int outputOffset = 0;
                // Copies only the flagged channels of each 4-byte pixel. Example: with
                // {true,true,false,false}, each pixel keeps its C and M bytes, so an output line
                // is width * 2 bytes.
                for (j = 0; j < width; j++) {
                    int inputOffset = j * 4;
                    for (k = 0; k < 4; k++) {
                        if (processColors[k]) {
                            outputLine[outputOffset++] = inputLine[inputOffset + k];
                        }
                    }
                }
                os.write(outputLine);
            }
            is.close();
            os.close();
            newImage = imageFactory.getPDFImageXObject();
        } catch (IOException ioe) {
            throw new PDFIOException("Unexpected error while processing the stream of an already transformed image.", ioe);
        }
        imageFactory.copyIntent();
        imageFactory.copyInterpolate();
        imageFactory.copyOPI();
        imageFactory.copySMask();
        imageFactory.copyMetadata();
        PDFObject mask = image.getMask();
        if (mask != null) {
            if (mask instanceof PDFArray) {
                newImage.setMask((PDFArray) mask); // decode array is unchanged
            } else if (mask instanceof PDFStream) {
                newImage.setMask((PDFStream) mask);
            }
        }
        return newImage;
    }

    /**
     * Transform an image object. Indexed images only get a transformed color
     * space; other images are transformed and, for DeviceN output, unused
     * process colors are removed.
     * @param image image to transform
     * @param op true: op enabled
     * @return transformed image
     */

    protected PDFImageXObject transformObject(PDFImageXObject image, boolean op) throws PDFException {
        PDFColorSpace imageColorSpace = image.getColorSpace();
        // Image masks carry no colors and are returned untouched. Images whose encoding cannot be
        // decoded are only reported and left as they are.
        if (!image.isImageMask()) { // no colors for image mask
            if (image.canDecode()) {
                if (imageColorSpace instanceof PDFIndexedColorSpace) {
                    PDFIndexedColorSpace ics = transformIndexedColorSpace((PDFIndexedColorSpace) imageColorSpace, op);
                    // For indexed images only the palette is transformed. The input image object
                    // itself is changed and returned, with its samples untouched.
                    image.setColorSpace(ics); // just replace the colorspace
                } else {
                    image = transformImage(image);
                    // Now, as we have replaced the colorspace, we need to check for
                    // used process colors
                    if (this instanceof TransformationCMYKDeviceN) {
                        PDFDeviceNColorSpace dncs;
                        // The check uses the source color space captured before transformImage.
                        // That space must be Separation or DeviceN, while the scan below reads the
                        // transformed image.
                        if (imageColorSpace instanceof PDFSeparationColorSpace) {
                            dncs = new PDFDeviceNColorSpace(
                                (PDFSeparationColorSpace) imageColorSpace);
                        } else {
                            dncs = (PDFDeviceNColorSpace) imageColorSpace; // cast exception here in case of wrong use
                        }
                        if (!dncs.containsAll4ProcessColors()) {
                            boolean[] usedProcessColors = dncs.containedProcessColors();
                            // null means every process color is needed, so the image stays in the
                            // full destination space.
                            boolean[] transProcessColors = usedProcessColors(image, usedProcessColors);
                            if (transProcessColors != null) {
                                image = removeUnusedColors(image, transProcessColors);
                            }
                        }
                    }
                }
            } else {
               System.err.println("Warning: Image stream with unsupported encoding!");
            }
        }
        return image;
    }

    /**
     * Transform a shading object. With OP and DeviceN output, unused process
     * colors are removed from the transformed shading.
     */
     
    protected ShadingObject transformObject(ShadingObject shading, boolean op) throws PDFException {
        PDFShadingDictionary shade = shading.getShadingDict();
        PDFShadingDictionary transShade = transformShading(shade, null);
        // Process colors are only restricted with op and DeviceN output. The source shading space
        // must then be Separation or DeviceN.
        if (op && this instanceof TransformationCMYKDeviceN) {
            PDFColorSpace cs = shade.getColorSpace();
            PDFDeviceNColorSpace dncs;
            if (cs instanceof PDFSeparationColorSpace) {
                dncs = new PDFDeviceNColorSpace((PDFSeparationColorSpace) cs);
            } else {
                dncs = (PDFDeviceNColorSpace) cs;
            }
            if (!dncs.containsAll4ProcessColors()) {
                boolean[] usedProcessColors = dncs.containedProcessColors();
                boolean[] transProcessColors = usedProcessColors(transShade,usedProcessColors);
                if (transProcessColors != null) {
                    transShade = transformShading(shade, transProcessColors);
                }
            }
        }
        // If no transformed shading is produced, the original object is returned unchanged.
        if (transShade != null) {
            FlatGState gs = shading.getGState();
            shading = new ShadingObject(transShade, gs);
        }
        return shading;
    }


    protected ContentObject transformObject(InlineImageObject image, boolean op) throws PDFException {
        InlineImageObject.InlineImageDescriptor imaged = image.getDescriptor();
        // Inline image masks are returned unchanged.
        if (imaged.isImageMask()) {
            return image;
        }
        // A colored inline image is converted to an image XObject, transformed, and returned as an
        // XObject with the same graphics state. The caller therefore gets a different content
        // object type back.
        PDFImageXObject imageXObject = imaged.convertToImage();
        imageXObject = transformObject(imageXObject, op);
        return new XObject(imageXObject, image.getGState());
    }

    /**
     * return number of input channels.
     * @return number of input channels.
     */

    public int getInChannels() {
        return getSrcChannels();
    }

    /**
     * return number of output channels.
     * @return number of output channels.
     */

    public int getOutChannels() {
        return getDstChannels();
    }

    /**
     * Get destination colorspace, ready to be used for packaging in a PDF document.
     * @return destination colorspace
     * @throws PDFInvalidObjectException internal error building the colorspace.
     */

    public abstract PDFColorSpace getDstPDFColorSpace() throws PDFException;

    /*
     * Diagnostic helpers which report special color features (shadings,
     * tiling patterns) found in a PDF file.
     */

    protected static void search(PDFShadingDictionary shade, String filename) {
        if (shade instanceof FunctionBasedShading) {
            System.out.println("FunctionBasedShading found in " + filename);
        } else if (shade instanceof FreeGouraudShading) {
            System.out.println("FreeGouraudShading found in " + filename);
        } else if (shade instanceof LatticeGouraudShading) {
            System.out.println("LatticeGouraudShading found in " + filename);
        } else if (shade instanceof CoonsPatchShading) {
            System.out.println("CoonsPatchShading found in " + filename);
        } else if (shade instanceof TensorProductShading) {
            System.out.println("TensorProductShading found in " + filename);
        }
    }

    /**
     * Static, so each pattern kind is reported at most once per run, across all files and pages.
     */
    static boolean reportedColoredPatternColorSpace = false;
    static boolean reportedUncoloredPatternColorSpace = false;

    protected static void search(PDFColor color, String filename) throws PDFInvalidObjectException {
        if (color.isShadingPattern()) {
            PDFShadingDictionary shading = color.getShading();
            search(shading, filename);
        } else if (color.isTillingPattern()) {
            PDFColorSpace cs = color.getColorSpace();
            if (cs instanceof PDFUncoloredPatternColorSpace) {
                if (!reportedUncoloredPatternColorSpace) {
                    System.out.println("UncoloredPatternColorSpace (tiling pattern) found in " + filename);
                    reportedUncoloredPatternColorSpace = true;
                }
            } else {
                if (!reportedColoredPatternColorSpace) {
                    System.out.println("ColoredPatternColorSpace (tiling pattern) found in " + filename);
                    reportedColoredPatternColorSpace = true;
                }
            }
        }
    }

    protected static void search(TextObject text, String filename) throws PDFInvalidObjectException {
        TextObject.TextDescriptor textd = text.getDescriptor();
        if (textd.isFill()) {
            PDFColor color = textd.getFillColor();
            search(color, filename);
        }
        if (textd.isStroke()) {
            PDFColor color = textd.getStrokeColor();
            search(color, filename);
        }
    }

    protected static void search(PathObject path, String filename) throws PDFInvalidObjectException {
        PathObject.PathDescriptor pathd = path.getDescriptor();
        if (pathd.isFill()) {
            PDFColor color = pathd.getFillColor();
            search(color, filename);
        }
        if (pathd.isStroke()) {
            PDFColor color = pathd.getStrokeColor();
            search(color, filename);
        }
    }

    protected static void search(XObject xObject, String filename, PDFResources pageResources) throws PDFException {
        // Form XObjects are searched recursively using the page resources. Image XObjects matter
        // only as stencil masks, whose color comes from the fill color in the graphics state.
        if (xObject.isForm()) {
            XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor) xObject.getDescriptorBean();
            ContentObjectSequence objects = descriptor.getContentSequence(pageResources);
            search(objects, filename, pageResources);
        } else if (xObject.isImage()) {
            PDFImageXObject image = (PDFImageXObject) xObject.getXObject();
            if (image.isImageMask()) {
                FlatGState gs = xObject.getGState();
                PDFColor color = gs.getFillColor();
                search(color, filename);
            }
        }
    }

    protected static void search(ContentObjectSequence content, String filename, PDFResources pageResources) throws PDFException {
        for (int i = 0; i < content.size(); i++) {
            ContentObject object = content.get(i);
            // The XObject check stands apart from the chain below, so an XObject is searched for
            // its own content, and then the text, path and shading checks are still made.
            if (object instanceof XObject) {
                search((XObject) object, filename, pageResources);
            }
            if (object instanceof TextObject) {
                search((TextObject) object, filename);
            } else if (object instanceof PathObject) {
                search((PathObject) object, filename);
            } else if (object instanceof ShadingObject) {
                ShadingObject shading = (ShadingObject) object;
                PDFShadingDictionary shade = shading.getShadingDict();
                search(shade, filename);
            }
        }
    }

    /**
     * Only the first argument is used, as the PDF file name. Any error while reading is printed as
     * a stack trace and the search ends.
     */
    public static void main(String args[]) {
        if (args.length < 1) {
            System.err.println("This is a simple program to find PDF files which use special features.");
            System.err.println("Usage: startJava de.ralvimex.std.pdf.cmm.Transformation <filename>");
            return;
        }
        // The full argument list is passed on when the error manager is set up.
        PDFAppErrorDisplayDevice.initErrorManager(args, "Search");
        try {
            String filename = args[0];
            PDF pdf = new PDF(filename);
            Enumeration pages = pdf.getPages();
            int pageCount = 1;
            while (pages.hasMoreElements()) {
                PDFPage page = (PDFPage) pages.nextElement();
                ContentObjectSequence content = page.getContentSequence();
                search(content, filename, page.getResources());
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

}
