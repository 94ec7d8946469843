/*
 * A DeviceN color space stored as the array [/DeviceN names alternate tintTransform attributes?],
 * indexed so that each getter reads a fixed position. It is built either from a parsed array,
 * which the constructor validates, or from a Separation space turned into a one-colorant DeviceN.
 * Colorant classification queries scan the names array. Conversions send the tint values through
 * the tint transform function and then hand the result to the alternate space. Per-colorant
 * approximations use the attributes' Colorants entry when one exists, and otherwise a unit tint
 * vector. A static helper builds a PostScript calculator function from CMYK weights.
 */
package de.ralvimex.std.pdf.color;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFConstants;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFFunction;
import de.ralvimex.std.pdf.objects.PDFFunctionFactory;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.util.ACStringBuilder;

import java.util.Enumeration;

public class PDFDeviceNColorSpace extends PDFSpecialColorSpace implements PDFTransformableColorSpace {

    public static final PDFName KEY_DeviceN = new PDFName("DeviceN");
    public static final PDFName KEY_Colorants = new PDFName("Colorants");

    /**
     * Element 0 is replaced by KEY_DeviceN, and elements 1 onward are copied in order, so names
     * land at 1, the alternate at 2, the function at 3 and the attributes at 4. Validation runs in
     * this order: element count, colorant limit, alternate type, then tint function.
     */
    public PDFDeviceNColorSpace(PDFArray cs) throws PDFInvalidObjectException {
        super();
        put(KEY_DeviceN);
        // A plain DeviceN array such as [/DeviceN names alt fn] has 4 elements. Adding the
        // attributes dictionary makes 5. Any other size is refused.
        if (cs.size() < 4 || cs.size() > 5) {
            throw err("DeviceN color space has not the required number of elements");
        }
        for (int i = 1; i < cs.size(); i++) {
            put(cs.get(i));
        }
        PDFArray names = getSeparationNames();
        if (names.size() > PDFConstants.MAXDEVICEN) {
            throw err("The PDF specification allows only up to 32 colorants in a DeviceN color space.");
        }
        PDFObject alt = (PDFObject) getAlternativeColorSpace();
        // The alternate may be a device space or a CIE-based space. Any other special space is
        // refused.
        if ((alt instanceof PDFSpecialColorSpace) && !(alt instanceof PDFCIEBasedColorSpace)) {
            throw err("Alternative space is special color space");
        }
        // The returned function is discarded. The call is here only so that a malformed function
        // throws during construction.
        getTintTransferFunction();
    }

    /**
     * Turns a Separation space into a one-colorant DeviceN. Its single name becomes a one-element
     * names array, and its elements 2 and 3, the alternate and the tint transform, are reused
     * unchanged. No attributes are added and nothing is validated.
     */
    public PDFDeviceNColorSpace(PDFSeparationColorSpace scs) throws PDFInvalidObjectException {
        super();
        put(KEY_DeviceN);
        PDFArray names = new PDFArray(1);
        names.add(scs.getSeparationName());
        put(names);
        put(scs.get(2));
        put(scs.get(3));
    }

    public PDFArray getSeparationNames() throws PDFInvalidObjectException {
        PDFObject sepnames = get(1);
        if (!(sepnames instanceof PDFArray)) {
            throw err("DeviceNcolorspace contains not a array for colornames");
        }
        return (PDFArray) sepnames;
    }

    /**
     * Returns true when every name is None. An empty names array also yields true.
     */
    public boolean consistsOfNone() throws PDFInvalidObjectException {
        Enumeration sepnames = getSeparationNames().elements();
        while (sepnames.hasMoreElements()) {
            PDFName sep = (PDFName) sepnames.nextElement();
            if (!(sep.equals(PDFName.NONE))) {
                return false;
            }
        }
        return true;
    }

    /**
     * None counts as acceptable here. For example, [Cyan None] gives true and [Cyan Gold] gives
     * false.
     */
    public boolean consistsOfProcessColors() throws PDFInvalidObjectException {
        Enumeration sepnames = getSeparationNames().elements();
        while (sepnames.hasMoreElements()) {
            PDFName sep = (PDFName) sepnames.nextElement();
            if (!(sep.isProcessColor()) && !(sep.equals(PDFName.NONE))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike the other checks, None is not exempted here, so it counts as a non-process name. A
     * single process name makes the result false.
     */
    public boolean consistsOfSpotColors() throws PDFInvalidObjectException {
        Enumeration sepnames = getSeparationNames().elements();
        while (sepnames.hasMoreElements()) {
            PDFName sep = (PDFName) sepnames.nextElement();
            if (sep.isProcessColor()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts three kinds of name: process colors, names for which isArtComOrderColor is true, and
     * None.
     */
    public boolean consistsOfProcessOrArtComOrderColors() throws PDFInvalidObjectException {
        Enumeration sepnames = getSeparationNames().elements();
        while (sepnames.hasMoreElements()) {
            PDFName sep = (PDFName) sepnames.nextElement();
            if (!(sep.isProcessColor()) && !(sep.isArtComOrderColor()) && !(sep.equals(PDFName.NONE))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Flags at indexes 0 to 3 stand for Cyan, Magenta, Yellow and Black. Other names are ignored,
     * and a repeated name just sets its flag again.
     */
    public boolean[] containedProcessColors() throws PDFInvalidObjectException {
        boolean[] result = new boolean[4];
        Enumeration sepnames = getSeparationNames().elements();
        while (sepnames.hasMoreElements()) {
            PDFName sep = (PDFName) sepnames.nextElement();
            if (sep.equals(PDFName.CYAN)) {
                result[0] = true;
            } else {
                if (sep.equals(PDFName.MAGENTA)) {
                    result[1] = true;
                } else {
                    if (sep.equals(PDFName.YELLOW)) {
                        result[2] = true;
                    } else {
                        if (sep.equals(PDFName.BLACK)) {
                            result[3] = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    public boolean containsAll4ProcessColors() throws PDFInvalidObjectException {
        boolean[] flags = containedProcessColors();
        return flags[0] && flags[1] && flags[2] && flags[3];
    }

    /**
     * Compares every pair, with each name checked against the names after it. A None in the first
     * position of a pair is skipped, so repeated None entries never count as duplicates. The outer
     * loop stops before the last name because it has no later partner.
     */
    public boolean containsDuplicateColors() throws PDFInvalidObjectException {
        PDFArray names = getSeparationNames();
        for (int i = 0; i < names.size() - 1; i++) {
            PDFName sep = (PDFName) names.get(i);
            if (sep.equals(PDFName.NONE)) {
                continue;
            }
            for (int j = i + 1; j < names.size(); j++) {
                if (sep.equals(names.get(j))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Any name other than Black or None makes the space colored. For example, [Black None] gives
     * false and [Black Cyan] gives true.
     */
    public boolean isColored() throws PDFException {
        PDFArray names = getSeparationNames();
        for (int i = 0; i < names.size(); i++) {
            PDFName sep = (PDFName) names.get(i);
            if (!(sep.equals(PDFName.BLACK)) && !(sep.equals(PDFName.NONE))) {
                return true;
            }
        }
        return false;
    }

    public boolean isPureBlack() throws PDFException {
        return !isColored();
    }

    public boolean isRGB() throws PDFException {
        return false;
    }

    /**
     * The space is spot as soon as one name is neither a process color nor None.
     */
    public boolean isSpot() throws PDFException {
        return !consistsOfProcessColors();
    }

    public void setSeparationNames(PDFArray v) {
        replace(1, (PDFObject) v);
    }

    /**
     * Each call builds the alternate fresh from element 2, and every conversion below repeats this
     * lookup.
     */
    public PDFColorSpace getAlternativeColorSpace() throws PDFInvalidObjectException {
        return PDFColorSpaceFactory.createColorSpace(get(2));
    }

    public void setAlternativeColorSpace(PDFObject v) {
        replace(2, v);
    }

    public PDFFunction getTintTransferFunction() throws PDFInvalidObjectException {
        return PDFFunctionFactory.createFunction(get(3));
    }

    /**
     * Each colorant has four consecutive CMYK weights, with colorant i at indexes 4i to 4i+3. The
     * result is a Type 4 function with one input per colorant and four outputs. An empty array, or
     * a length that is not a multiple of 4, is reported to ErrorManager as fatal.
     */
    public static PDFFunctionType4 createTintTransformFunction(double[] approximations)
            throws PDFInvalidObjectException {
        if (approximations.length == 0 || approximations.length % 4 != 0) {
            ErrorManager.showError("Length of 'approximations' must be larger than 0 and dividable by 4!", ErrorManager.FATAL_EXIT);
        }
        int components = approximations.length / 4;
        ACStringBuilder psfunction = new ACStringBuilder(20 + components * 120);
        // Four zero accumulators are pushed above the input tints. Colorants are then handled from
        // last to first, so the current tint always sits five entries down, which is where "4
        // index" reaches.
        psfunction.append("{ 0 0 0 0\n");
        for (int i = components - 1; i >= 0; i--) {
            for (int j = 0; j < 4; j++) {
                double v = approximations[i * 4 + j];
                // A zero weight adds nothing, so no code is emitted for it. A weight of exactly 1
                // also skips the "mul".
                if (v == 0) {
                    continue;
                }
                psfunction.append("4 index ");
                if (v != 1) {
                    psfunction.append(v);
                    psfunction.append(" mul ");
                }
                // For channel j this adds weight*tint to the accumulator found at 4-j, clamps the
                // sum at 1.0, and puts it back in place with two roll/pop sequences. For example,
                // with j=0, "5 -1 roll pop" drops the old C, and "0 index 5 1 roll pop" moves the
                // new value to C's slot.
                psfunction.append(4 - j);
                psfunction.append(" index add ");
                psfunction.append("dup 1.0 gt { pop 1.0 } if ");
                psfunction.append("5 ");
                psfunction.append(-j - 1);
                psfunction.append(" roll pop ");
                psfunction.append(j);
                psfunction.append(" index ");
                psfunction.append("5 ");
                psfunction.append(j + 1);
                psfunction.append(" roll pop\n");
            }
            // After its four channels, the tint just used is rolled to the top and popped, which
            // leaves the next tint below the accumulators. Once the last tint is gone, only the
            // four CMYK values remain.
            psfunction.append("5 -1 roll pop\n");
        }
        psfunction.append('}');
        return new PDFFunctionType4(psfunction.toString(), components, 4);
    }

    public void setTintTransferFunction(PDFFunction v) {
        replace(3, (PDFObject) v);
    }

    /**
     * Returns null for a 4-element array. It throws if element 4 exists but is not a dictionary.
     */
    public PDFDictionary getAttributesDict() throws PDFInvalidObjectException {
        if (size() == 5) {
            PDFObject attributes = get(4);
            if (!(attributes instanceof PDFDictionary)) {
                throw err("Attributes of DeviceNColorSpace is not a dictionary");
            }
            return (PDFDictionary) attributes;
        } else {
            return null;
        }
    }

    public void setAttributesDict(PDFDictionary v) {
        replace(4, (PDFObject) v);
    }

    /**
     * Uses the Separation array listed for this name under the attributes' Colorants entry when
     * there is one. Otherwise it builds a tint vector with 1 at the matching name and 0 elsewhere,
     * so names [Cyan Gold] with Gold give [0 1], and converts that vector. A name not in the list
     * gives all zeros.
     */
    public PDFArray getCMYKApproximation(PDFName SepName) throws PDFInvalidObjectException {
        PDFDictionary attr;
        if ((attr = getAttributesDict()) != null) {
            PDFDictionary colorants = (PDFDictionary) attr.get(KEY_Colorants);
            if (colorants != null) {
                PDFObject sepspace = colorants.get(SepName);
                if (sepspace instanceof PDFArray) {
                    PDFSeparationColorSpace scs = new PDFSeparationColorSpace((PDFArray) sepspace);
                    return scs.getCMYKApproximation();
                }
            }
        }

        PDFArray max = new PDFArray(getSeparationNames().size());

        Enumeration colors2 = getSeparationNames().elements();
        while (colors2.hasMoreElements()) {
            PDFName c = (PDFName) colors2.nextElement();
            if (c.equals(SepName)) {
                max.put(PDFInteger.ONE);
            } else {
                max.put(PDFInteger.ZERO);
            }
        }

        return getCMYKColor(max);
    }

    /**
     * Follows the same lookup and fallback as getCMYKApproximation, but produces a Lab value.
     */
    public PDFArray getLabApproximation(PDFName SepName) throws PDFInvalidObjectException {
        PDFDictionary attr;
        if ((attr = getAttributesDict()) != null) {
            PDFDictionary colorants = (PDFDictionary) attr.get(KEY_Colorants);
            if (colorants != null) {
                PDFObject sepspace = colorants.get(SepName);
                if (sepspace instanceof PDFArray) {
                    PDFSeparationColorSpace scs = new PDFSeparationColorSpace((PDFArray) sepspace);
                    return scs.getLabApproximation();
                }
            }
        }

        PDFArray max = new PDFArray(getSeparationNames().size());

        Enumeration colors2 = getSeparationNames().elements();
        while (colors2.hasMoreElements()) {
            PDFName c = (PDFName) colors2.nextElement();
            if (c.equals(SepName)) {
                max.put(PDFInteger.ONE);
            } else {
                max.put(PDFInteger.ZERO);
            }
        }

        return getLabColor(max);
    }

    /**
     * Returns full tint for each colorant, so three names give [1 1 1].
     */
    public PDFArray getDefaultColor() throws PDFInvalidObjectException {
        int components = getComponents();
        PDFArray a = new PDFArray(components);
        for (int i = 0; i < components; i++) {
            a.put(PDFInteger.ONE);
        }
        return a;

    }

    /**
     * The color must be a PDFArray of tints. The function maps those tints into the alternate
     * space's components, and the alternate then does the actual conversion.
     */
    public PDFArray getCMYKColor(PDFObject color) throws PDFInvalidObjectException {
        PDFArray transformed = getTintTransferFunction().getValue((PDFArray) color);
        PDFColorSpace alt = getAlternativeColorSpace();
        return alt.getCMYKColor(transformed);
    }

    public PDFArray getRGBColor(PDFObject color) throws PDFInvalidObjectException {
        PDFArray transformed = getTintTransferFunction().getValue((PDFArray) color);
        PDFColorSpace alt = getAlternativeColorSpace();
        return alt.getRGBColor(transformed);
    }

    public PDFArray getLabColor(PDFObject color) throws PDFInvalidObjectException {
        PDFArray transformed = getTintTransferFunction().getValue((PDFArray) color);
        PDFColorSpace alt = getAlternativeColorSpace();
        return alt.getLabColor(transformed);
    }

    public PDFArray getGrayScale(PDFObject color) throws PDFInvalidObjectException {
        PDFArray transformed = getTintTransferFunction().getValue((PDFArray) color);
        PDFColorSpace alt = getAlternativeColorSpace();
        return alt.getGrayScale(transformed);
    }

    public int getComponents() throws PDFInvalidObjectException {
        return getSeparationNames().size();
    }

    /**
     * Builds the PostScript array [/DeviceN names alt fn], converting the alternate and the
     * function recursively. The attributes dictionary is not included.
     */
    public PSObject getPostScriptEquivalent() throws PDFException {
        PSArray result = new PSArray();
        result.put(new PSName("DeviceN"));
        result.put(getSeparationNames().toPS());
        result.put(getAlternativeColorSpace().getPostScriptEquivalent());
        result.put(PDFFunctionFactory.convertToPostScript(getTintTransferFunction()));
        return result;
    }

    public boolean convertsToProcessColors() throws PDFInvalidObjectException {
        return consistsOfProcessColors();
    }

    /**
     * The signature declares no checked exception, so a parsing failure is rethrown as a
     * RuntimeException that keeps only the message.
     */
    public String[] getTintDisplayNames() {
        try {
            String[] result = new String[getComponents()];
            PDFArray separationNames = getSeparationNames();
            for (int i = 0; i < result.length; ++i) {
                result[i] = ((PDFName) separationNames.get(i)).getString();
            }
            return result;
        } catch (PDFInvalidObjectException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

}
