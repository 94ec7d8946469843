/*
 * Tests whether a paint operation's constant color lies inside a CMYK range spanned by two color
 * parameters. matches reads the start and end colors through fetchParameter on every call, parses
 * them with PDFColor.valueOf, converts all three colors to CMYK and compares them component by
 * component. registerParameters must have run first so both parameters exist; both default to the
 * same color, so the default range is a single point. Operations without a constant color, and
 * colors that fail CMYK conversion, never match.
 */
package de.ralvimex.std.pdf.rules.paintop;

import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.ContentPaintOperation;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.utilities.TypeCheck;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

/**
 * Condition that checks if a color is within a certain color range.
 *
 */
public class ColorRangeCondition extends Condition
{ 

    private static final String START_COLOR = "ColorRange0StartColor";

    private static final String END_COLOR = "ColorRange1EndColor";

    /**
     * Default for both range ends, registered in its string form.
     */
    private static final PDFColor WHITE = new PDFColor(0.0,0.0,0.0,0.0);

    /**
     * {@inheritDoc}
     */
    public boolean matches( Subject subject, PDFResources pageResources ) throws Exception
    {
        
        ContentPaintOperation operation = (ContentPaintOperation) subject;
        
        if (operation.hasConstantColor())
        {
            PDFColor color = operation.getColor();
	        String endColorAsString = fetchParameter( END_COLOR );
	        String startColorAsString = fetchParameter( START_COLOR );
            PDFColor endColor = PDFColor.valueOf( endColorAsString );
            PDFColor startColor = PDFColor.valueOf( startColorAsString );
            
            PDFArray cmykValue ;
            
            try
            {
                // A color that cannot be expressed in CMYK counts as outside the range, so the
                // exception becomes a false result instead of leaving the method.
                cmykValue = color.getCMYKColor().getColorValue();
            }
            catch (PDFInvalidObjectException e)
            {
                return false;
            }

            
            PDFArray cmykStartValue;
            PDFArray cmykEndValue;
            try
            {
                cmykStartValue = startColor.getCMYKColor().getColorValue();
                cmykEndValue = endColor.getCMYKColor().getColorValue();
            }
            catch (PDFInvalidObjectException e)
            {
                return false;
            }
            
            
            // Each bound is the min and max of the start/end pair, so the ends may be given in
            // either order. For example, a value of 0.3 with start 0.5 and end 0.2 gives the
            // interval 0.2 to 0.5 and passes, while 0.6 fails. The loop length comes from the
            // tested color, and the same index is read from both range arrays.
            for (int i = 0; i < cmykValue.size(); i++)
            {
                double value = TypeCheck.asDouble(cmykValue.get(i));
                double start = TypeCheck.asDouble(cmykStartValue.get(i));
                double end = TypeCheck.asDouble(cmykEndValue.get(i));
                if (value < Math.min(start, end))
                {
                    return false;
                }
                if (value > Math.max(start, end))
                {
                    return false;
                }
            }
            
            return true;
        }
        return false;
        
    }

    /**
     * {@inheritDoc}
     */
    public Class subjectType()
    {
        return ContentPaintOperation.class;
    }

    /**
     * {@inheritDoc}
     */
    public void registerParameters(String traverseKey)
    {
        registerParameter( START_COLOR, traverseKey, PDFColor.class, WHITE.toString());
 
        registerParameter( END_COLOR, traverseKey, PDFColor.class, WHITE.toString());

        super.registerParameters(traverseKey);

    }

    /**
     * {@inheritDoc}
     */
    public String documentation()
    {
        return "checks if the constant color is somewhere between the given start and endcolor";
    }

}
