/*
 * Produces one of two complementary color separations on each selected page of a PDF, painting
 * what that output does not keep in a fixed marker tint of one 8-bit step (1/255, or 1 − 1/255 in
 * DeviceGray). The public separate method can put a full-page Separation All background in front.
 * It then runs each page's content through overloaded separate methods that dispatch on object
 * type. With ct set, flat-colored paths, text and image masks are dropped, while images, shadings,
 * pattern colors and detected blends are kept. Otherwise flat colors are kept and the other kinds
 * are replaced by objects painted in the marker. BlendDetection marks runs of similar neighbouring
 * paths beforehand, and the createTransparent… helpers build the replacement spaces, values,
 * functions, images and shadings.
 */
package de.ralvimex.rip;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFCIEBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColoredPatternColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.color.PDFPatternColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.color.PDFUncoloredPatternColorSpace;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.gstate.Path;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.FunctionBasedShading;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFFunction;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFShadingDictionary;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFXObject;
import de.ralvimex.std.pdf.objects.SetOfBoundingBoxes;
import de.ralvimex.std.pdf.objects.ShadingFactory;
import de.ralvimex.std.ps.filter.PS8BitSampleOutputStream;

import java.io.IOException;
import java.io.OutputStream;

public class CTLW {

    final static byte TRANSPARENT = 1; // byte value matching TRANSPARENT_REAL
    /**
     * As an unsigned 8-bit sample -2 is 254, i.e. 255 − 1, so a DeviceGray sample decodes to 1 −
     * 1/255. Gray is inverted because in DeviceGray 0 is black and 1 is white, while the other
     * spaces used here count ink.
     */
    final static byte TRANSPARENT_INVERTED = -2; // byte value matching TRANSPARENT_INVERTED_REAL

    /**
     * 1/255 ≈ 0.003922, used as color value, as tint-function output and as background tint.
     */
    final static double TRANSPARENT_REAL = TRANSPARENT/255.0;
    final static double TRANSPARENT_INVERTED_REAL = 1.0 - TRANSPARENT_REAL;

    /**
     * PDF number forms of the marker, added straight into color value arrays by
     * createTransparentColorValue.
     */
    final static PDFReal TRANSPARENT_PDFREAL = new PDFReal(TRANSPARENT_REAL);
    final static PDFReal TRANSPARENT_INVERTED_PDFREAL = new PDFReal(TRANSPARENT_INVERTED_REAL);

    /**
     * One step above the marker, 2/255 ≈ 0.007843. replaceTransparent moves flat colors that sit
     * on the marker to this value so they no longer coincide with it. As an unsigned byte -3 is
     * 253 = 255 − 2.
     */
    final static byte TRANSPARENT_REPLACEMENT = 2; // byte value matching TRANSPARENT_REPLACEMENT_REAL
    final static byte TRANSPARENT_REPLACEMENT_INVERTED = -3; // byte value matching TRANSPARENT_REPLACEMENT_INVERTED_REAL

    final static double TRANSPARENT_REPLACEMENT_REAL = TRANSPARENT_REPLACEMENT/255.0;
    final static double TRANSPARENT_REPLACEMENT_INVERTED_REAL = 1.0 - TRANSPARENT_REPLACEMENT_REAL;

    final static PDFReal TRANSPARENT_REPLACEMENT_PDFREAL = new PDFReal(TRANSPARENT_REPLACEMENT_REAL);
    final static PDFReal TRANSPARENT_REPLACEMENT_INVERTED_PDFREAL = new PDFReal(TRANSPARENT_REPLACEMENT_INVERTED_REAL);

    /**
     * Background tint used when ct is set; it has the same value as TRANSPARENT_REAL but is a
     * separate object.
     */
    final static PDFReal CTBORDER_BACKGROUND_PDFREAL = new PDFReal(TRANSPARENT_REAL);

    /**
     * Static and overwritten by every call of the public separate method, so it governs each later
     * BlendDetection.
     */
    protected static double blendEpsilon = 8 / 255.0; // Default color deviation allowed between neighbouring parts of a CT blend.

    /**
     * Precomputes, for one content sequence, which indices lie in a run of at least
     * MINIMUM_BLEND_PARTS neighbouring single-operation paths whose colors step by small amounts
     * and whose bounding boxes meet. The path separation handles each such run as a single blend.
     * The result only holds for the exact sequence and index order it was built from.
     */
    static class BlendDetection {

        final public static int MINIMUM_BLEND_PARTS = 5;

        private boolean[] blends;

        /**
         * Greedy left-to-right scan in which each run found is skipped as a whole, so runs never
         * overlap. The loop stops once fewer than MINIMUM_BLEND_PARTS objects remain, since no new
         * run could reach the minimum. Example: with 8 objects and a run of 5 at indices 2..6,
         * those indices are marked and the scan resumes at 7, where it ends because 7 + 4 ≥ 8.
         */
        public BlendDetection(ContentObjectSequence content) throws PDFInvalidObjectException {
            blends = new boolean[content.size()];

            for (int i=0;i+MINIMUM_BLEND_PARTS-1<content.size();i++) {
                int count = collectBlendParts(content, i);
                if (count >= MINIMUM_BLEND_PARTS) {
                    for (int j=i;j<i+count;j++) {
                        blends[j] = true;
                    }
                }
                // Jumps to the last object of the run, and the loop increment then moves past it.
                // Short runs of 2 to 4 are skipped too, so none of their later members starts a
                // new run.
                if (count > 1) {
                    i = i + count - 1;
                }
            }

        }

        /**
         * Returns 0 if the first object cannot start a blend. Otherwise it returns the length of
         * the chain in which each neighbouring pair passes couldBelongToSameBlend, and the first
         * failing object ends the chain without being counted. Each object is compared only with
         * the one before it, so across a long run the colors can drift well beyond blendEpsilon.
         */
        private int collectBlendParts(ContentObjectSequence content, int offset) throws PDFInvalidObjectException {
            ContentObject object1 = content.get(offset);
            if (!couldBePartOfBlend(object1)) {
                return 0;
            }
            for (int i=offset+1;i<content.size();i++) {
                ContentObject object2 = content.get(i);
                if (!couldBelongToSameBlend(object1, object2)) {
                    return i - offset;
                }
                object1 = object2;
            }
            return content.size() - offset;

        }

        /**
         * obj1 is cast without a check: it is either the object accepted by couldBePartOfBlend or
         * the obj2 of a previous passing call, so it is a PathObject in both cases.
         */
        private boolean couldBelongToSameBlend(ContentObject obj1, ContentObject obj2) throws PDFInvalidObjectException {
            if (!(obj2 instanceof PathObject)) {
                return false;
            }
            PathObject path1 = (PathObject)obj1;
            PathObject path2 = (PathObject)obj2;

            if (path1.isFill() != path2.isFill()) {
                return false;
            }

            if (path1.isStroke() != path2.isStroke()) {
                return false;
            }

            // Both paths must do exactly one of fill or stroke, and the same one; paths that do
            // both or neither never join a blend.
            final PDFColor color1;
            final PDFColor color2;
            if (path1.isFill()) {
                if (path1.isStroke()) {
                    return false;
                } else {
                    color1 = path1.getFillColor();
                    color2 = path2.getFillColor();
                }
            } else {
                if (path1.isStroke()) {
                    color1 = path1.getStrokeColor();
                    color2 = path2.getStrokeColor();
                } else {
                    return false;
                }
            }

            PDFColorSpace cs1 = color1.getColorSpace();
            PDFColorSpace cs2 = color2.getColorSpace();
            if (!cs1.equals(cs2)) {
                return false;
            }

            if (cs1 instanceof PDFPatternColorSpace) {
                return false;
            }

            PDFArray value1;
            PDFArray value2;

            // Indexed colors are compared by their looked-up base-space values rather than by
            // index, so neighbouring palette entries with close colors still count as similar.
            if (cs1 instanceof PDFIndexedColorSpace) {
                PDFIndexedColorSpace ics1 = (PDFIndexedColorSpace)cs1;
                PDFIndexedColorSpace ics2 = (PDFIndexedColorSpace)cs2;
                value1 = ics1.getColor(color1.getColorValue());
                value2 = ics2.getColor(color2.getColorValue());
            } else {
                value1 = color1.getColorValue();
                value2 = color2.getColorValue();
            }

            // Every component must stay within blendEpsilon and at least one must actually change.
            // Example with the default 8/255 ≈ 0.0314: CMYK 0.50 followed by 0.52 passes, 0.50
            // followed by 0.55 fails, and two identical colors fail.
            boolean differ = false;
            for (int i=0;i<value1.size();i++) {
                double v1 = ((PDFNumber)value1.get(i)).getDouble();
                double v2 = ((PDFNumber)value2.get(i)).getDouble();
                if (Math.abs(v1 - v2) > blendEpsilon) {
                    return false;
                }
                if (v1 != v2) {
                    differ = true;
                }
            }

            if (!differ) { // Prevent single fill/stroke elements from meeting this criterion.
                return false;
            }

            // Neighbouring parts must also meet, as tested by intersected with 0.1 as its second
            // argument. The cache lets the boxes computed for path2 be reused as path1 in the next
            // comparison of the chain.
            SetOfBoundingBoxes boxes1 = cacheSetOfBoundingBoxes(path1);
            SetOfBoundingBoxes boxes2 = cacheSetOfBoundingBoxes(path2);
            if (!boxes1.intersected(boxes2, 0.1)) {
                return false;
            }

            return true;

        }

        /**
         * Single-entry cache keyed by object identity. Being static, it is shared by all
         * BlendDetection instances, including those built for nested form content.
         */
        private static PathObject cachedPath = null;
        private static SetOfBoundingBoxes cachedBoxes = null;

        private static SetOfBoundingBoxes cacheSetOfBoundingBoxes(PathObject path) {
            if (path == cachedPath) {
                return cachedBoxes;
            }
            cachedPath = path;
            cachedBoxes = path.getBoundingBoxes();
            return cachedBoxes;
        }

        /**
         * Accepts a path whose fill color space, after unwrapping Indexed to its base and ICCBased
         * to its alternate, is a PDFBaseColorSpace, DeviceN or Separation. Only the fill color is
         * examined here, also for paths that only stroke.
         */
        private boolean couldBePartOfBlend(ContentObject object) throws PDFInvalidObjectException {

            if (!(object instanceof PathObject)) {
                return false;
            }

            PathObject path = (PathObject)object;

            PDFColor color = path.getFillColor();
            PDFColorSpace cs = color.getColorSpace();

            if (cs instanceof PDFIndexedColorSpace) {
                cs = ((PDFIndexedColorSpace)cs).getBase();
            } else if (cs instanceof PDFICCBasedColorSpace) {
                cs = ((PDFICCBasedColorSpace)cs).getAlternate();
            }

            if (!(cs instanceof PDFBaseColorSpace)) {
                if (!(cs instanceof PDFDeviceNColorSpace)) {
                    if (!(cs instanceof PDFSeparationColorSpace)) {
                        return false;
                    }
                }
            }

            return true;
        }

        /**
         * index refers to the sequence passed to the constructor; an index outside it throws
         * ArrayIndexOutOfBoundsException.
         */
        public boolean isPartOfBlend(int index) {
            return blends[index];
        }
    }

    /**
     * Maps a color space to one in which the marker tint can be expressed, or returns null when
     * objects in it paint nothing and may be dropped. Indexed, ICCBased and pattern spaces are
     * unwrapped first, with patterns falling back to DeviceCMYK. CIE-based spaces and DeviceRGB
     * become DeviceCMYK. Separation and DeviceN spaces keep their colorant names but get a
     * constant tint transform, so any tint renders as the marker in the alternate space. Spaces
     * made only of process colors, and Separation All, are returned as they are.
     */
    private static PDFColorSpace createTransparentReplacement(PDFColorSpace cs) throws PDFInvalidObjectException {
        if (cs instanceof PDFIndexedColorSpace) {
            PDFIndexedColorSpace indexedCS = (PDFIndexedColorSpace)cs;
            cs = indexedCS.getBase();
        } else if (cs instanceof PDFICCBasedColorSpace) {
            PDFICCBasedColorSpace iccCS = (PDFICCBasedColorSpace)cs;
            cs = iccCS.getAlternate();
        } else if (cs instanceof PDFUncoloredPatternColorSpace) {
            PDFUncoloredPatternColorSpace ucpCS = (PDFUncoloredPatternColorSpace)cs;
            cs = ucpCS.getBaseSpace();
            if (cs == null) {
                cs = PDFBaseColorSpace.DEVICECMYK;
            }
        } else if (cs instanceof PDFColoredPatternColorSpace) {
            cs = PDFBaseColorSpace.DEVICECMYK;
        }
        // Also applies to a space produced by the unwrapping above; for example, an ICCBased space
        // whose alternate is DeviceRGB ends up as DeviceCMYK.
        if (cs instanceof PDFCIEBasedColorSpace || cs.equals(PDFBaseColorSpace.DEVICERGB)) {
            cs = PDFBaseColorSpace.DEVICECMYK;
        } else if (cs instanceof PDFSeparationColorSpace || cs instanceof PDFDeviceNColorSpace) {
            if (cs.consistsOfProcessColors()) {// Return the Sep/DevN colorspace unmodified.
                return cs;
            } else {
                PDFColorSpace alternate;
                if (cs instanceof PDFSeparationColorSpace) {
                    PDFSeparationColorSpace scs = (PDFSeparationColorSpace)cs;
                    PDFName sepName = scs.getSeparationName();
                    if (sepName.equals(PDFName.ALL)) {
                        return cs; // All needs no modification.
                    } else if (sepName.equals(PDFName.NONE)) {
                        // If the colorspace was a separation with None, return a null colorspace, and let the caller know that
                        // he can omit the object while generating CT.
                        return null;
                    } else {
                        alternate = scs.getAlternativeColorSpace();
                        // If alternate is CIE-based, or if it's DeviceRGB, replace it by a DeviceCMYK fallback.
                        if (alternate instanceof PDFCIEBasedColorSpace || alternate.equals(PDFBaseColorSpace.DEVICERGB)) {
                            alternate = PDFBaseColorSpace.DEVICECMYK;
                        }
                    }
                } else {
                    PDFDeviceNColorSpace ncs = (PDFDeviceNColorSpace)cs;
                    if (ncs.consistsOfNone()) {
                        // If the colorspace consists of None colorants only, we return a null colorspace as well.
                        return null;
                    } else {
                        alternate = ncs.getAlternativeColorSpace();
                        // If alternate is CIE-based, or if it's DeviceRGB, replace it by a DeviceCMYK fallback.
                        if (alternate instanceof PDFCIEBasedColorSpace || alternate.equals(PDFBaseColorSpace.DEVICERGB)) {
                            alternate = PDFBaseColorSpace.DEVICECMYK;
                        }
                    }
                }
                // The function takes cs.getComponents() inputs, discards them and outputs the
                // marker once per component of the alternate. Example: a two-colorant DeviceN with
                // a DeviceCMYK alternate gets "{ pop pop v v v v }", where v is the decimal string
                // of 1/255.
                PDFFunctionType4 tint = createTransparentFunction(alternate, cs.getComponents());
                if (cs instanceof PDFSeparationColorSpace) {
                    PDFSeparationColorSpace scs = (PDFSeparationColorSpace)cs;
                    return new PDFSeparationColorSpace(scs.getSeparationName(), tint);
                } else {
                    PDFDeviceNColorSpace ncs = (PDFDeviceNColorSpace)cs;
                    PDFArray csArray = new PDFArray();
                    csArray.add(PDFName.DEVICEN);
                    csArray.add(ncs.getSeparationNames());
                    // The alternate is written by name: DeviceCMYK when it equals DeviceCMYK,
                    // DeviceGray otherwise.
                    if (alternate.equals(PDFBaseColorSpace.DEVICECMYK)) {
                        csArray.add(PDFName.DEVICECMYK);
                    } else {
                        csArray.add(PDFName.DEVICEGRAY);
                    }
                    csArray.add(tint);
                    return new PDFDeviceNColorSpace(csArray);
                }
            }
        }
        return cs;
    }

    /**
     * Returns one marker entry per component of cs, except that DeviceGray gets a single 1 − 1/255
     * because 1 means white there. Example: DeviceCMYK yields four entries of 1/255, and a
     * Separation yields one.
     */
    private static PDFArray createTransparentColorValue(PDFColorSpace cs) throws PDFInvalidObjectException {
        int components = cs.getComponents();

        PDFArray value = new PDFArray();
        if (cs.equals(PDFBaseColorSpace.DEVICEGRAY)) {
            value.add(TRANSPARENT_INVERTED_PDFREAL);
        } else {
            for (int i=0;i<components;i++) {
                value.add(TRANSPARENT_PDFREAL);
            }
        }
        return value;
    }

    /**
     * Returns null when the space maps to null (None colorants), telling callers to drop that part
     * of the object. Otherwise it returns a new color in the replacement space that carries the
     * marker value.
     */
    private static PDFColor createTransparentReplacement(PDFColor color) throws PDFInvalidObjectException {

        PDFColorSpace cs = color.getColorSpace();
        cs = createTransparentReplacement(cs);
        if (cs == null) {
            return null;
        }

        PDFArray value = createTransparentColorValue(cs);

        color = new PDFColor(cs, value);

        return color;
    }

    /**
     * Writes a single pixel: one 8-bit sample per component, -2 (254) for DeviceGray and 1
     * otherwise, through a PS8BitSampleOutputStream wrapper. The wrapper is closed before it is
     * returned, so callers must not write to the result.
     */
    private static OutputStream createTransparentStream(OutputStream os, PDFColorSpace cs) throws PDFInvalidObjectException, IOException {

        os = new PS8BitSampleOutputStream(os);

        if (cs.equals(PDFBaseColorSpace.DEVICEGRAY)) {
            os.write(TRANSPARENT_INVERTED);
        } else {
            int components = cs.getComponents();
            byte[] values = new byte[components];
            for (int i=0;i<components;i++) {
                values[i] = TRANSPARENT;
            }
            os.write(values);
        }
        os.close();

        return os;

    }

    /**
     * Builds a new 1×1, 8-bit image in the replacement space whose only pixel is the marker; it
     * returns null when the space maps to null.
     */
    private static PDFImageXObject createTransparentReplacement(PDFImageXObject image) throws PDFException, IOException {

        PDFColorSpace cs = image.getColorSpace();

        cs = createTransparentReplacement(cs);
        if (cs == null) {
            return null;
        }
        image = new PDFImageXObject(new PDFStream(), PDFInteger.ONE, PDFInteger.ONE, PDFInteger.EIGHT, cs);

        // The new image's stream receives its sample data through createTransparentStream, which
        // writes and closes the wrapping sample stream.
        OutputStream os = image.createOutputStream();

        createTransparentStream(os, cs);

        return image;
    }

    /**
     * Unlike the image XObject version, this one rewrites the given descriptor in place and
     * returns the inline image built from it.
     */
    private static InlineImageObject createTransparentReplacement(InlineImageObject.InlineImageDescriptor imaged) throws PDFException, IOException {

        PDFColorSpace cs = imaged.getColorSpace();

        cs = createTransparentReplacement(cs);
        if (cs == null) {
            return null;
        }

        PDFStream outputPDFStream = new PDFStream();
        OutputStream os = outputPDFStream.createOutputStream();
        os = createTransparentStream(os, cs);

        imaged.setColorSpace(cs);
        imaged.setBitsPerComponent(8);
        imaged.setWidth(1);
        imaged.setHeight(1);
        // The Decode array is removed so the single sample is read with the default mapping and
        // yields exactly the marker.
        imaged.removeDecode();
        imaged.setStream(outputPDFStream);

        return imaged.getInlineImageObject();
    }

    /**
     * Builds a PostScript calculator function that pops its domain inputs and pushes the marker
     * once per component of cs, which makes it a constant. Example: DeviceGray with domain 2 gives
     * "{ pop pop g }", where g is the decimal string of 1 − 1/255.
     */
    private static PDFFunctionType4 createTransparentFunction(PDFColorSpace cs, int domain) throws PDFInvalidObjectException {

        String transparent;
        if (cs.equals(PDFBaseColorSpace.DEVICEGRAY)) {
            transparent = TRANSPARENT_INVERTED_REAL + " ";
        } else {
            transparent = TRANSPARENT_REAL + " ";
        }

        String func = "{ ";

        for (int i=0;i<domain;i++) {
            func = func + "pop ";
        }

        int range = cs.getComponents();
        for (int i=0;i<range;i++) {
            func = func + transparent;
        }
        func = func + "}";
        return new PDFFunctionType4(func, /*domain*/domain, /*range*/range);

    }

    /**
     * Used here only for its transformTypeN methods, to which the create…Shade helpers pass the
     * target space, color value and function explicitly. The three overrides end the program
     * through ErrorManager with FATAL_EXIT if they are reached.
     */
    private static class MyShadingFactory extends ShadingFactory {

        @Override
        public PDFColorSpace       getOutputCS              (PDFColorSpace         inputCS    , boolean[] processColors) throws PDFException {
            ErrorManager.showError("Internal error: The method CTLW.MyShadingFactory.getOutputCS() should never get called!", ErrorManager.FATAL_EXIT);
            return null;
        }
        @Override
        public PDFArray            transformColorValue      (PDFColorSpace cs, PDFArray       colorValue, boolean[] processColors) throws PDFException {
            ErrorManager.showError("Internal error: The method CTLW.MyShadingFactory.transformColorValue() should never get called!", ErrorManager.FATAL_EXIT);
            return null;
        }
        @Override
        public PDFFunction         getInternalTransformFunction(PDFColorSpace         inputCS    , boolean[] processColors) throws PDFException {
            ErrorManager.showError("Internal error: The method CTLW.MyShadingFactory.getInternalTransformFunction() should never get called!", ErrorManager.FATAL_EXIT);
            return null;
        }

    }

    private static MyShadingFactory myShadingFactory;
    /**
     * Created on first use and then reused for every shading.
     */
    private static MyShadingFactory getMyShadingFactory() {
        if (myShadingFactory == null) {
            myShadingFactory = new MyShadingFactory();
        }
        return myShadingFactory;
    }

    /**
     * Passes null as the second argument, together with the target space, the constant color value
     * and the function. Being protected, it is also open to subclasses and same-package code for
     * other constant values.
     */
    protected static PDFShadingDictionary createConstantType1Shade(PDFShadingDictionary shade, PDFColorSpace newCS, PDFArray colorValue, PDFFunction function) throws PDFException {
        return getMyShadingFactory().transformType1Shading((FunctionBasedShading)shade, null, newCS, colorValue, function);
    }

    /**
     * Builds a constant marker shading: both the color value and a two-input function that ignores
     * its inputs give the marker in newCS.
     */
    private static PDFShadingDictionary createTransparentType1Shade(PDFShadingDictionary shade, PDFColorSpace newCS) throws PDFException {

        PDFArray transparentColorValue = createTransparentColorValue(newCS);
        PDFFunction function = createTransparentFunction(newCS, 2); // Type1 shade has 2-dimensional input space.

        return createConstantType1Shade((FunctionBasedShading)shade, newCS, transparentColorValue, function);

    }

    protected static PDFShadingDictionary createConstantType2or3Shade(PDFShadingDictionary shade, PDFColorSpace newCS, PDFArray colorValue, PDFFunction function) throws PDFException {
        return getMyShadingFactory().transformType2or3Shading(shade, null, newCS, colorValue, function);
    }

    /**
     * Same as the type 1 case, but with a one-input function.
     */
    private static PDFShadingDictionary createTransparentType2or3Shade(PDFShadingDictionary shade, PDFColorSpace newCS) throws PDFException {

        PDFArray transparentColorValue = createTransparentColorValue(newCS);
        PDFFunction function = createTransparentFunction(newCS, 1); // Type2 or Type3 shade have 1-dimensional input space.

        return createConstantType2or3Shade(shade, newCS, transparentColorValue, function);

    }

    protected static PDFShadingDictionary createConstantType4or5Shade(PDFShadingDictionary shade, PDFColorSpace newCS, PDFArray colorValue) throws PDFException {

        return getMyShadingFactory().transformType4or5Shading(shade, null, newCS, colorValue);

    }

    /**
     * Mesh types 4 to 7 receive only the constant color value; no function is built for them.
     */
    private static PDFShadingDictionary createTransparentType4or5Shade(PDFShadingDictionary shade, PDFColorSpace newCS) throws PDFException {

        PDFArray transparentColorValue = createTransparentColorValue(newCS);

        return createConstantType4or5Shade(shade, newCS, transparentColorValue);

    }

    protected static PDFShadingDictionary createConstantType6or7Shade(PDFShadingDictionary shade, PDFColorSpace newCS, PDFArray colorValue) throws PDFException {

        return getMyShadingFactory().transformType6or7Shading(shade, null, newCS, colorValue);

    }

    private static PDFShadingDictionary createTransparentType6or7Shade(PDFShadingDictionary shade, PDFColorSpace newCS) throws PDFException {

        PDFArray transparentColorValue = createTransparentColorValue(newCS);

        return createConstantType6or7Shade(shade, newCS, transparentColorValue);

    }

    /**
     * Returns null when the space maps to null. Otherwise it returns a new ShadingObject that
     * holds a constant marker shading of the same type and keeps the original graphics state.
     */
    private static ShadingObject createTransparentReplacement(ShadingObject shading) throws PDFException {

        PDFShadingDictionary shade = shading.getShadingDict();

        PDFColorSpace cs = shade.getColorSpace();

        cs = createTransparentReplacement(cs);
        if (cs == null) {
            return null;
        }

        // Remove the /AntiAlias parameter.
        shade.remove(PDFName.ANTIALIAS);

        // /ShadingType must be a PDFInteger. The /AntiAlias removal has already changed the
        // original dictionary, also for unhandled types, which then return the original shading
        // object.
        PDFInteger shadingType = (PDFInteger)shade.get(PDFName.SHADINGTYPE);
        int type = (int)shadingType.getInt();

        switch (type) {
        case 1:
            shade = createTransparentType1Shade(shade, cs);
            break;
        case 2: case 3:
            shade = createTransparentType2or3Shade(shade, cs);
            break;
        case 4: case 5:
            shade = createTransparentType4or5Shade(shade, cs);
            break;
        case 6: case 7:
            shade = createTransparentType6or7Shade(shade, cs);
            break;
        default:
            System.err.println("Handling of type "+type+" shadings ist not yet implemented.");
            return shading;
        }

        FlatGState gs = shading.getGState();

        shading = new ShadingObject(shade, gs);

        return shading;

    }

    /**
     * Forms have their content separated recursively from offset 0 with a new BlendDetection, and
     * are dropped if nothing remains. Image masks keep their image and only pass the fill color
     * through separate(color), which can drop them. Other images are kept when ct is set and are
     * otherwise swapped for a 1×1 marker image. XObjects that are neither forms nor images are
     * returned unchanged.
     */
    private static XObject separate(XObject xObject, boolean ct, PDFResources pageResources) throws PDFException, IOException {

        if (xObject.isForm()) {
            XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor)xObject.getDescriptorBean();
            ContentObjectSequence content = descriptor.getContentSequence(pageResources);
            content = separate(content, /*offset*/0, ct, pageResources);
            if ((content == null) || (content.size() <= 0)) {
                return null;
            } else {
                descriptor.setContentSequence(content);
            }
        } else {
            PDFXObject pdfXObject = xObject.getXObject();
            if (pdfXObject instanceof PDFImageXObject) {
                PDFImageXObject image = (PDFImageXObject)pdfXObject;
                if (image.isImageMask()) {
                    FlatGState gs = xObject.getGState();
                    PDFColor color = gs.getFillColor();
                    color = separate(color, ct);
                    if (color == null) {
                        return null;
                    } else {
                        gs.setFillColor(color);
                        return xObject; // return the original xObject unmodified
                    }
                } else {
                    if (ct) {
                        return xObject; // return and keep in original xObject unmodified
                    } else {
                        image = createTransparentReplacement(image);
                        if (image == null) {
                            return null;
                        }
                        xObject.setXObject(image);
                    }
                }
            }
        }
        return xObject;
    }

    /**
     * Moves flat colors that would read as the marker up one step so they no longer coincide with
     * it; a component within half a step (0.5/255 ≈ 0.00196) counts as the marker. Example: a CMYK
     * component of 0.004 is about 0.00008 off and becomes 2/255 ≈ 0.00784, while 0.006 is 0.0021
     * off and is kept. Only DeviceGray (compared against 1 − 1/255), DeviceCMYK, DeviceN and
     * Separation colors are examined; other spaces pass through.
     */
    private static PDFColor replaceTransparent(PDFColor color) throws PDFInvalidObjectException {
        PDFColorSpace cs = color.getColorSpace();
        if (cs.equals(PDFBaseColorSpace.DEVICEGRAY)) {
            PDFArray value = color.getColorValue();
            double v = ((PDFNumber)value.get(0)).getDouble();
            if (Math.abs(v-TRANSPARENT_INVERTED_REAL) <= (0.5/255.0)) { // Values within half a step of the transparent value are regarded as transparent.

                value.replace(0, TRANSPARENT_REPLACEMENT_INVERTED_PDFREAL);
                color = new PDFColor(cs, value);
            }
        } else if (cs.equals(PDFBaseColorSpace.DEVICECMYK) || (cs instanceof PDFDeviceNColorSpace) || (cs instanceof PDFSeparationColorSpace)) {
            boolean changed = false;
            PDFArray value = color.getColorValue();
            int components = cs.getComponents(); // (value.size() should yield the same result.)
            for (int i=0;i<components;i++) {
                double v = ((PDFNumber)value.get(i)).getDouble();
                if (Math.abs(v-TRANSPARENT_REAL) <= (0.5/255.0)) {
                    value.replace(i, TRANSPARENT_REPLACEMENT_PDFREAL);
                    changed = true;
                }
            }
            if (changed) {
                color = new PDFColor(cs, value);
            }
        }
        return color;
    }

    /**
     * Decides one fill or stroke color. With ct set, pattern colors survive and every other color
     * becomes null, so that part is dropped. Otherwise pattern colors become the marker (or null
     * for None spaces) and other colors only get the replaceTransparent adjustment.
     */
    private static PDFColor separate(PDFColor color, boolean ct) throws PDFInvalidObjectException {

        PDFColorSpace cs = color.getColorSpace();
        if (cs instanceof PDFPatternColorSpace) {
            if (ct) {// Keep pattern colorspace objects unmodified.
                return color;
            } else {
                color = createTransparentReplacement(color);
                return color;
            }
        }

        if (ct) {
            return null;
        }

        color = replaceTransparent(color);

        return color;
    }

    /**
     * Fill and stroke are decided independently, and a part whose color comes back null is
     * switched off. The whole object becomes null when neither part remains, which includes text
     * that neither fills nor strokes.
     */
    private static TextObject separate(TextObject text, boolean ct) throws PDFInvalidObjectException {
        boolean isInvisible = true;
        TextObject.TextDescriptor textd = text.getDescriptor();
        if (textd.isFill()) {
            PDFColor color = textd.getFillColor();
            color = separate(color, ct);
            if (color == null) {
                textd.setFill(false);
            } else {
                isInvisible = false;
                textd.setFillColor(color);
            }
        }
        if (textd.isStroke()) {
            PDFColor color = textd.getStrokeColor();
            color = separate(color, ct);
            if (color == null) {
                textd.setStroke(false);
            } else {
                isInvisible = false;
                textd.setStrokeColor(color);
            }
        }
        if (isInvisible) {
            return null;
        }
        return text;
    }

    /**
     * Works like the text case, but a blend part bypasses separate(color): with ct set its color
     * is kept as it is, and otherwise it becomes the marker, so a detected run goes to one output
     * as a whole. index must be this path's position in the sequence blendDetection was built
     * from.
     */
    private static PathObject separate(PathObject path, int index, boolean ct, BlendDetection blendDetection) throws PDFInvalidObjectException {
        boolean isInvisible = true;
        if (path.isFill()) {
            PDFColor color = path.getFillColor();
            boolean isBlend = false;
            if (!path.isStroke()) {
                isBlend = blendDetection.isPartOfBlend(index);
            }
            if (isBlend) {
                if (!ct) {
                    color = createTransparentReplacement(color);
                }
            } else {
                color = separate(color, ct);
            }
            if (color == null) {
                path.setFill(false);
            } else {
                isInvisible = false;
                path.setFillColor(color);
            }
        }
        if (path.isStroke()) {
            PDFColor color = path.getStrokeColor();
            boolean isBlend = false;
            // isFill() is read after the fill branch may have cleared it. Paths that both fill and
            // stroke are never marked as blends, so the lookup gives false for them either way.
            if (!path.isFill()) {
                isBlend = blendDetection.isPartOfBlend(index);
            }
            if (isBlend) {
                if (!ct) {
                    color = createTransparentReplacement(color);
                }
            } else {
                color = separate(color, ct);
            }
            if (color == null) {
                path.setStroke(false);
            } else {
                isInvisible = false;
                path.setStrokeColor(color);
            }
        }
        if (isInvisible) {
            return null;
        }
        return path;
    }

    /**
     * Shadings are kept when ct is set; otherwise they are replaced by a constant marker shading,
     * or dropped for None spaces.
     */
    private static ShadingObject separate(ShadingObject shading, boolean ct) throws PDFException {
        if (ct) {
            return shading;
        } else {
            shading = createTransparentReplacement(shading);
            return shading;
        }
    }

    /**
     * Follows the same rules as image XObjects: a mask is kept with its fill color separated, and
     * a regular inline image is kept when ct is set and otherwise rewritten to a 1×1 marker image.
     */
    private static InlineImageObject separate(InlineImageObject image, boolean ct) throws PDFException, IOException {
        InlineImageObject.InlineImageDescriptor imaged = image.getDescriptor();
        if (imaged.isImageMask()) {
            FlatGState gs = image.getGState();
            PDFColor color = gs.getFillColor();
            color = separate(color, ct);
            if (color == null) {
                return null;
            } else {
                gs.setFillColor(color);
                return image; // return the original image unmodified
            }
        } else {
            if (ct) {
                return image; // return and keep in original image unmodified
            } else {
                image = createTransparentReplacement(imaged);
                return image;
            }
        }
    }

    /**
     * Dispatches on the runtime type; index and blendDetection matter only for paths. Unrecognised
     * object types are copied unchanged after a message on standard error.
     */
    private static ContentObject separate(ContentObject object, int index, boolean ct, BlendDetection blendDetection, PDFResources pageResources) throws PDFException, IOException {
        if (object instanceof XObject) {
            object = separate((XObject)object, ct, pageResources);
        } else if (object instanceof TextObject) {
            object = separate((TextObject)object, ct);
        } else if (object instanceof PathObject) {
            object = separate((PathObject)object, index, ct, blendDetection);
        } else if (object instanceof ShadingObject) {
            object = separate((ShadingObject)object, ct);
        } else if (object instanceof InlineImageObject) {
            object = separate((InlineImageObject)object, ct);
        } else {
            System.err.println("Copying unknown object type.");
        }
        return object;
    }

    /**
     * Builds a new sequence instead of editing the input, and copies objects before offset
     * untouched. BlendDetection still runs over the whole input so that the index i passed on
     * matches its positions.
     */
    private static ContentObjectSequence separate(ContentObjectSequence inputContent, int offset, boolean ct, PDFResources pageResources) throws PDFException, IOException {

        ContentObjectSequence outputContent = new ContentObjectSequence(pageResources);

        BlendDetection blendDetection = new BlendDetection(inputContent);

        for (int i=0;i<inputContent.size();i++) {
            ContentObject object = inputContent.get(i);

            if (i >= offset) {
                object = separate(object, i, ct, blendDetection, pageResources);
            }

            if (object != null) { // If object == null, it is considered invisible, and skipped accordingly.
                outputContent.add(object);
            }
        }

        return outputContent;
    }

    /**
     * Builds a filled rectangle covering the page's MediaBox, painted in a Separation All space
     * with a DeviceCMYK alternate so the given tint applies to every colorant. It gets a new
     * FlatGState holding only that fill color.
     */
    private static ContentObject createBackground(PDFPage page, PDFReal colorValue) throws PDFInvalidObjectException {
        PDFArray csArray = new PDFArray();
        csArray.add(PDFName.SEPARATION);
        csArray.add(PDFName.ALL);
        csArray.add(PDFName.DEVICECMYK);
        String psfunction = "{ dup dup dup }"; // Tint transform copying the tint to all four CMYK components.
        PDFFunctionType4 function = new PDFFunctionType4(psfunction, 1, 4);
        csArray.add(function);
        PDFSeparationColorSpace cs = new PDFSeparationColorSpace(csArray);
        PDFArray value = new PDFArray();
        value.add(colorValue);
        PDFColor backgroundColor = new PDFColor(cs, value);
        Path backgroundPath = new Path(page.getMediaBox());

        PathObject background = new PathObject();
        background.setPath(backgroundPath);
        background.setFill(true);

        FlatGState backgroundGS = new FlatGState();
        backgroundGS.setFillColor(backgroundColor);
        background.setGState(backgroundGS);

        return background;
    }

    /**
     * blendEpsilon is given in 8-bit steps; adding 0.1 before dividing keeps a difference of
     * exactly that many steps within the limit despite rounding. Example: 8 gives 8.1/255 ≈
     * 0.03176, just above 8/255 ≈ 0.03137. Pages are numbered from 1, and pages rejected by
     * selectPage get an empty sequence that keeps the page resources.
     */
    public static void separate(PDF pdf, boolean ct, boolean lw, boolean lwWhiteBecomesTransparent, boolean lwBackgroundBecomesTransparent, boolean ctBorder, int blendEpsilon, final SelectPage selectPage) throws PDFException, IOException, APPEException {
        CTLW.blendEpsilon = (blendEpsilon + 0.1) / 255.0;
        int pageCount = pdf.getPageCount();

        for (int pageNumber=1;pageNumber<=pageCount;pageNumber++) {
            PDFPage page = pdf.getPage(pageNumber);
            PDFResources pageResources = page.getResources();
            if (!selectPage.check(pageNumber)) {
                System.err.println("CTLW separation generating empty unselected page "+pageNumber);
                page.setContentSequence(new ContentObjectSequence(pageResources));
            } else {
                System.err.println("CTLW separation generating "+(ct?"CT":"")+(lw?"LW":"")+", processing page "+pageNumber);
                ContentObjectSequence content = page.getContentSequence();
                int offset = 0;
                if (lw || ctBorder) { // A border is inserted in CTLW mode, and LW mode. For CT with ctBorder == false, no Border is inserted.
                    PDFReal backgroundColor;
                    // Picks the background tint: the ct value when ct is set, the marker when
                    // either lw transparency flag is set, and otherwise the step above the marker.
                    // The two lw flags have no other effect in this method.
                    if (ct) {
                        backgroundColor = CTBORDER_BACKGROUND_PDFREAL;
                    } else if (lwBackgroundBecomesTransparent || lwWhiteBecomesTransparent) {
                        backgroundColor = TRANSPARENT_PDFREAL;
                    } else {
                        backgroundColor = TRANSPARENT_REPLACEMENT_PDFREAL;
                    }
                    ContentObject background = createBackground(page, backgroundColor);
                    content.insertAt(0, background);
                    offset++;
                }
                // When ct and lw are both set the content is not separated, and the page keeps all
                // its objects drawn over the inserted background.
                if (!ct || !lw) {
                    content = separate(content, /*offset*/ offset, ct, pageResources); // The offset ensures that no transparent substitution takes place for the colors of the background.
                }
                page.setContentSequence(content);
            }
        }

        pdf.setProducer("CTLW");
    }

}
