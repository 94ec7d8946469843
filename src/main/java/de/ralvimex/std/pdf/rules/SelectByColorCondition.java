package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

/**
 * A SelectByColorCondition matches an object if it has the chosen color.
 */
public class SelectByColorCondition
    extends Condition
{
    /**
     * The default selected color, given as four components in the order C, M, Y, K.
     */
    private PDFColor color = new PDFColor(0f, 1f, 1f, 0f);
    /**
     * Each CMYK component may differ from the selected color by strictly less than this. With 0.1,
     * a component of 0.95 against 1.0 matches, but 0.8 against 1.0 does not.
     */
    private Double   tolerance = new Double(0.1);

    /**
     * Get the seleted color.
     * @return the color selected for this condition
     */
    public PDFColor getColor()
    {
        return color;
    }

    /**
     * Get the tolerance.
     * @return the tolerance for this color condition
     */
    public Double getTolerance()
    {
        return tolerance;
    }

    /**
     * Compare a color with the selected color in CMYK.
     *
     * @param matchColor the color to be checked.
     * @return <CODE>true</CODE> if every CMYK component differs from the selected color by less than the tolerance.
     */
    private boolean matches( PDFColor matchColor ) throws Exception
    {
        PDFColor cmyk1;

        // A candidate color that cannot be converted to CMYK makes this comparison return false
        // instead of failing the rule. The selected color's own conversion further down has no
        // such guard, so its PDFException propagates.
        try
        {
            cmyk1 = matchColor.getCMYKColor();
        }
        catch ( PDFException e )
        {
            return false;
        }

        // Expects the CMYK value to be a PDFArray holding at least four PDFNumbers. Any other
        // shape throws a ClassCastException.
        PDFArray value1 = (PDFArray)cmyk1.getColorValue();
        double c1 = ( (PDFNumber)value1.get( 0 ) ).getFloat();
        double m1 = ( (PDFNumber)value1.get( 1 ) ).getFloat();
        double y1 = ( (PDFNumber)value1.get( 2 ) ).getFloat();
        double k1 = ( (PDFNumber)value1.get( 3 ) ).getFloat();

        PDFColor cmyk2 = color.getCMYKColor();
        PDFArray value2 = (PDFArray)cmyk2.getColorValue();
        double c2 = ( (PDFNumber)value2.get( 0 ) ).getFloat();
        double m2 = ( (PDFNumber)value2.get( 1 ) ).getFloat();
        double y2 = ( (PDFNumber)value2.get( 2 ) ).getFloat();
        double k2 = ( (PDFNumber)value2.get( 3 ) ).getFloat();
        double t  = this.tolerance.doubleValue();
        // The test is strict, so a tolerance of 0 never matches, and a null tolerance throws a
        // NullPointerException one line above.
        return ( Math.abs( c1 - c2 ) < t && Math.abs( m1 - m2 ) < t &&
                 Math.abs( y1 - y2 ) < t && Math.abs( k1 - k2 ) < t );
    }

    /**
     * Check the condition for a ContentObject.
     *
     * @param subject the content object to be checked.
     * @return <CODE>true</CODE> if this subject matches the condition
     */
    public boolean matches( Subject subject )
        throws Exception
    {
        if ( subject instanceof PathObject )
        {
            PathObject path = (PathObject)subject;
            PathObject.PathDescriptor descriptor = path.getDescriptor();
            PDFColor fillColor   = descriptor.getFillColor();
            PDFColor strokeColor = descriptor.getStrokeColor();
            // A match on either paint is enough. The stroke color is only checked when the fill
            // color does not match.
            return ( matches(fillColor) || matches(strokeColor) );
        }
        else if ( subject instanceof TextObject )
        {
            TextObject    text = (TextObject)subject;
            TextObject.TextDescriptor descriptor = text.getDescriptor();
            PDFColor fillColor   = descriptor.getFillColor();
            PDFColor strokeColor = descriptor.getStrokeColor();
            return ( matches(fillColor) || matches(strokeColor) );
        }

        // Subjects that are neither paths nor text never match.
        return false;
    }


    /**
     * Set the selected color.
     * @param color selects this color
     */
    public void setColor( PDFColor color )
    {
        this.color = color;
    }

   /**
     * Set the tolerance for the color.
     * @param tolerance the tolerance for this color condition
     */
    public void setTolerance( Double tolerance )
    {
        this.tolerance = tolerance;
    }


    /**
     * Define the type a subject must have to apply to this condition.
     * @return the class of subjects this condition is applicable for.
     */
    @Override
    public Class subjectType()
    {
        return ( contentObjectClass != null ) ? contentObjectClass : (contentObjectClass = loadClass("de.ralvimex.std.pdf.content.objects.ContentObject"));
    }

    /**
     * Get the represenation of this condition for external use.
     * @return a string that clearly describes what this condition does.
     */
    @Override
    public String toString()
    {
        return getMessage( "displayName" );
    }

    /**
     * Shared by all instances. It is filled lazily by subjectType().
     */
    static Class contentObjectClass;

    /**
     * Turns ClassNotFoundException into an Error, so callers need not declare it.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
