package de.ralvimex.std.pdf.rules.paintop;

import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.util.Percentage;

/**
 * The class <TT>TextIsRichBlackCondition</TT> is a <I>Condition</I> implementation
 * for testing predicate <I>textIsRichBlack</I>. All affected text object must apply
 * to the following criteria for rich black text:
 *
 * <p><UL>
 * <LI>Include at least the <I>blackColorPercentage</I> amount of black
 *
 * <LI>Reach at least the <I>totalColorPercentage</I> total ink coverage
 * </UL>
 */

public class TextIsRichBlackCondition extends Condition
{

    /** The <I>totalColorPercentage</I> parameter. */
    private Percentage totalColorPercentage = new Percentage(3.0, 0.0, 3.0);

    /** The <I>blackColorPercentage</I> parameter. */
    private Percentage blackColorPercentage = new Percentage(0.5, 0.0, 1.0);

    /** String constant for the condition parameter. */
    private static final String TOTAL_COLOR = "totalColorPercentage";

    /** String constant for the condition parameter. */
    private static final String BLACK_COLOR = "blackColorPercentage";


    /**
     * Constructor.
     */
    public TextIsRichBlackCondition()
    {
    }

    /* (non-Javadoc)
     * @see de.ralvimex.std.rules.Condition#matches(de.ralvimex.std.rules.Subject, de.ralvimex.std.pdf.objects.PDFResources)
     */
    public boolean matches(Subject subject, PDFResources pageResources)
        throws Exception
    {
        // Only text objects can match; any other ContentObject accepted by subjectType() yields
        // false.
        boolean rc = false;

        // Test for color values only if <I>subject</I> is a text object.
        if (subject instanceof TextObject) {
            TextObject text = (TextObject) subject;
            TextObject.TextDescriptor textd = text.getDescriptor();

            // Test the fill color first.
            if (textd.isFill()) {
                PDFColor color = textd.getFillColor();
                rc = checkColor(color);
            }

            // Test for a stroke color if no matching found only.
            if (!rc && textd.isStroke()) {
                PDFColor color = textd.getStrokeColor();
                rc = checkColor(color);
            }
        }

        return rc;
    }


    /**
     * Executes the check process.
     *
     * @param color The color to check for rich blacks.
     *
     * @return <TT>true</TT> if this color matches the specs of
     *         a rich black color.
     */
    private boolean checkColor(PDFColor color)
        throws PDFInvalidObjectException
    {
        boolean rc = false;

        // Color check only for DeviceN, Separation and DeviceCMYK color spaces.
        PDFColorSpace colorSpace = color.getColorSpace();

        // Check DeviceN color spaces.
        if (colorSpace instanceof PDFDeviceNColorSpace) {
            PDFDeviceNColorSpace deviceN = (PDFDeviceNColorSpace) colorSpace;
            rc = checkColorDeviceN(deviceN, color);

            // Check Separation color spaces.
        } else if (colorSpace instanceof PDFSeparationColorSpace) {
            PDFSeparationColorSpace sepCS = (PDFSeparationColorSpace) colorSpace;
            rc = checkColorSeparation(sepCS, color);

            // Check DeviceCMYK color space.
        } else if (colorSpace.equals(PDFBaseColorSpace.DEVICECMYK)) {
            rc = checkColorCMYK(color);
        }

        return rc;
    }

    /**
     * Checks for consistency and rich black criteria for DeviceN colors
     *
     * @param deviceN The DeviceN color space.
     * @param color   The color to check for rich blacks.
     *
     * @return <TT>true</TT> if this color space matches the specs of a rich black color.
     *
     * @exception PDFInvalidObjectException Constructed color values do not meet the required format.
     */
    private boolean checkColorDeviceN(PDFDeviceNColorSpace deviceN, PDFColor color)
        throws PDFInvalidObjectException
    {
        // The limits come from fetchParameter, not from the fields; the fields only provide the
        // defaults registered in registerParameters and the toString() values.
        double totalColor = 0.0f;
        double cmyk_k = 0.0f;
        PDFArray names = deviceN.getSeparationNames();
        PDFArray values = color.getColorValue();

        // Check if we really have as much values as expected.
        for (int i = 0; i < names.size(); i++) {
            // Names with no matching value are an error; extra values beyond the names are
            // ignored.
            if (i >= values.size()) {
                throw new PDFInvalidObjectException("To few color values for a DeviceN color with "
                                                    + names.size()
                                                    + " components.");
            }

            PDFName name = (PDFName) names.get(i);
            double value = ((PDFNumber) values.get(i)).getDouble();

            // Add the colorants to the sum and remember the Black value.
            if (name.equals(PDFName.BLACK)) {
                cmyk_k = value;
                totalColor += value;
                // Skip "None" colors.
            } else if (!name.equals(PDFName.NONE)) {
                totalColor += value;
            }
        }

        // Rule out if Black process color is zero.
        if (cmyk_k == 0) {
            return false;
        }

        // Check evaluation criteria.
        if (totalColor >= Percentage.valueOf(fetchParameter(TOTAL_COLOR)).getValue()
            && cmyk_k >= Percentage.valueOf(fetchParameter(BLACK_COLOR)).getValue())
        {
            return true;
        }

        return false;
    }

    /**
     * Checks for consistency and rich black criteria for Separation colors
     *
     * @param cs    The Separation color space.
     * @param color The color to check for rich blacks.
     *
     * @return <TT>true</TT> if this color space matches the specs of a rich black color.
     *
     * @exception PDFInvalidObjectException Constructed color values do not meet the required format.
     */
    private boolean checkColorSeparation(PDFSeparationColorSpace cs, PDFColor color)
        throws PDFInvalidObjectException
    {
        // Only the All separation is tested, since it is the one whose tint counts as black; any
        // other spot color never matches.
        if (!PDFName.ALL.equals(cs.getSeparationName())) {
            return false;
        }

        double value = ((PDFNumber) color.getColorValue().get(0)).getDouble();

        // Rule out if the black amount is below the blackColorPercentage parameter.
        if (value < Percentage.valueOf(fetchParameter(BLACK_COLOR)).getValue()) {
            return false;
        }

        // An All tint puts the same amount on all four process inks. Tint 0.8 gives a total of
        // 3.2, which meets the default total of 3.0.
        double totalColor = 4.0 * value;

        // Rule out if sum of process colors is below the totalColorPercentage parameter.
        if (totalColor < Percentage.valueOf(fetchParameter(TOTAL_COLOR)).getValue()) {
            return false;
        }

        return true;
    }

    /**
     * Checks for  rich black criteria for DeviceCMYK colors
     *
     * @param color The color to check for rich blacks.
     *
     * @return <TT>true</TT> if this color space matches the specs of a rich black color.
     */
    private boolean checkColorCMYK(PDFColor color)
    {
        boolean rc = false;

        // Shading pattern colors have no single value to sum, so they never match.
        if (!color.isShadingPattern()) {
            PDFArray in = color.getColorValue();

            // We can signalize a CMYK color.
            if (in.size() == 4) {

                // Make up the four separations from the array we got.
                double cmyk_c = ((PDFNumber) in.get(0)).getDouble();
                double cmyk_m = ((PDFNumber) in.get(1)).getDouble();
                double cmyk_y = ((PDFNumber) in.get(2)).getDouble();
                double cmyk_k = ((PDFNumber) in.get(3)).getDouble();
                // For example, 0.6 0.4 0.4 1.0 gives a total of 2.4, below the default 3.0, so it
                // does not match even with full black.
                double totalColor = cmyk_c + cmyk_m + cmyk_y + cmyk_k;

                // Check evaluation criteria.
                if (totalColor >= Percentage.valueOf(fetchParameter(TOTAL_COLOR)).getValue()
                    && cmyk_k >= Percentage.valueOf(fetchParameter(BLACK_COLOR)).getValue())
                {
                    rc = true;
                }
            }
        }

        return rc;
    }


    /* (non-Javadoc)
     * @see de.ralvimex.std.rules.Condition#subjectType()
     */
    public Class subjectType()
    {
        return ContentObject.class;
    }


    /**
     * Returns an I18N display name for this condition.
     *
     * @return The I18N display name for this condition.
     */
    public String toString()
    {
        return getMessage("displayName",
                          new String[]{
                              getTotalColorPercentage().toString(),
                              getBlackColorPercentage().toString()
                          });
    }

    /* (non-Javadoc)
     * @see de.ralvimex.std.rules.RuleComponent#registerParameters(java.lang.String)
     */
    public void registerParameters(String traverseKey)
    {
        registerParameter(
            TOTAL_COLOR,
            traverseKey,
            Percentage.class,
            getTotalColorPercentage().toString());

        registerParameter(
            BLACK_COLOR,
            traverseKey,
            Percentage.class,
            getBlackColorPercentage().toString());

        super.registerParameters(traverseKey);
    }


    /**
     * Sets a new value for the totalColorPercentage condition parameter.
     *
     * @param p The <I>Percentage</I> parameter value.
     */
    public void setTotalColorPercentage(Percentage p)
    {
        totalColorPercentage = p;
    }


    /**
     * Gets the current value of the totalColorPercentage condition parameter.
     *
     * @return The <I>Percentage</I> parameter value.
     */
    public Percentage getTotalColorPercentage()
    {
        return totalColorPercentage;
    }


    /**
     * Sets a new value for the blackColorPercentage condition parameter.
     *
     * @param p The <I>Percentage</I> parameter value.
     */
    public void setBlackColorPercentage(Percentage p)
    {
        blackColorPercentage = p;
    }


    /**
     * Gets the current value for the blackColorPercentage condition parameter.
     *
     * @return The <I>Percentage</I> parameter value.
     */
    public Percentage getBlackColorPercentage()
    {
        return blackColorPercentage;
    }
}
