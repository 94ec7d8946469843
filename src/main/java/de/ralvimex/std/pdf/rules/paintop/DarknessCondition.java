/*
 * Measures how dark a paint operation's constant color is by converting it to gray and taking one
 * minus its gray value. A NumberOperation then compares a threshold parameter with that darkness.
 * The threshold is read through fetchParameter on every call, so registerParameters must run
 * first, and the threshold field only supplies the registered default of 0.99. Operations without
 * a constant color, or whose color cannot be converted to gray, never match.
 */
package de.ralvimex.std.pdf.rules.paintop;

import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.ContentPaintOperation;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.utilities.TypeCheck;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.NumberOperation;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.util.Percentage;

/**
 * Condition that checks the darkness of a color.
 *
 */
public class DarknessCondition extends Condition
{
	private Percentage threshold = new Percentage(0.99, 0.0, 1.0);
	private NumberOperation numberOperation = NumberOperation.LOWER;	
	private static final String THRESHOLD = "Threshold";

	/**
     * {@inheritDoc}
	 */
	public boolean matches( Subject subject, PDFResources pageResources ) throws Exception
	{
		ContentPaintOperation contentPaintOperation =
            (ContentPaintOperation) subject;

		if (contentPaintOperation.hasConstantColor())
		{
		    try
		    {
		        PDFColor grayColor = contentPaintOperation.getColor().getGrayColor();
		        double grayValue = TypeCheck.asDouble( grayColor.getColorValue().get(0) );
		        Percentage thresholdParam = Percentage.valueOf(fetchParameter(THRESHOLD));
		        
		        // The threshold is the first operand and the darkness the second. For example, a
		        // gray value of 0.004 gives a darkness of 0.996, which is compared against the
		        // default 0.99.
		        return this.numberOperation.compare(
		            new Double(thresholdParam.getValue()),
		            new Double(1.0-grayValue) );
		    }
		    catch (PDFInvalidObjectException e)
		    {
		        return false;
		    }
		}
		else
		{
		    return false;
		}
	}

	public Class subjectType()
	{
		return ContentPaintOperation.class;
	}

	/**
     * {@inheritDoc}
	 */
	public void registerParameters(String traverseKey)
	{
		registerParameter( THRESHOLD, traverseKey, Percentage.class, threshold.toString());
		super.registerParameters(traverseKey);
	}

	/**
	 * @return Returns the numberOperation.
	 */
	public NumberOperation getNumberOperation() 
	{
		return this.numberOperation;
	}

	/**
	 * @param numberOperation The numberOperation to set.
	 */
	public void setNumberOperation(final NumberOperation numberOperation) 
	{
		this.numberOperation = numberOperation;
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.rules.Condition#toString()
	 */
	public String toString()
	{
		// Only the operation appears in the display text, not the threshold.
		return getMessage("displayName", new String[]{this.numberOperation.getDisplayText()});
	}
}
