/*
 * Compares the number of components in a paint operation's color space with a configured channel
 * count using a NumberOperation. By default it matches color spaces with exactly four components.
 * The count and the operation are plain bean properties, and toString shows both through the
 * "displayName" message.
 */
package de.ralvimex.std.pdf.rules.paintop;

import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.content.ContentPaintOperation;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.NumberOperation;
import de.ralvimex.std.rules.Subject;

public class ColorSpaceChannelCondition extends Condition 
{
	private int channels = 4;
	private NumberOperation comparator = NumberOperation.EQUAL;
	
	/**
	 * @see de.ralvimex.std.rules.Condition#matches(de.ralvimex.std.rules.Subject, de.ralvimex.std.pdf.objects.PDFResources)
	 */
	public boolean matches(final Subject subject, PDFResources pageResources) throws Exception 
	{
		ContentPaintOperation cpo = (ContentPaintOperation)subject;
		final PDFColorSpace cs = cpo.getColorSpace();
		
		final int cCh = cs.getComponents();
		
		// The color space's count is the first operand and the configured count the second.
		// Swapping them would change the meaning of any operation that is not symmetric.
		return this.comparator.compare(Integer.valueOf(cCh), Integer.valueOf(this.channels));
	}

	/**
	 * @see de.ralvimex.std.rules.Condition#subjectType()
	 */
	public Class subjectType() 
	{
		return ContentPaintOperation.class;
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.rules.Condition#toString()
	 */
	public String toString()
	{
		return getMessage("displayName", new String[]{this.comparator.getDisplayText(), Integer.toString(this.channels)});
	}

	/**
	 * @return Returns the channels.
	 */
	public int getChannels() 
	{
		return this.channels;
	}
	/**
	 * @param channels The channels to set.
	 */
	public void setChannels(final int channels) 
	{
		this.channels = channels;
	}
	/**
	 * @return Returns the comparator.
	 */
	public NumberOperation getComparator() 
	{
		return this.comparator;
	}
	/**
	 * @param comparator The comparator to set.
	 */
	public void setComparator(final NumberOperation comparator) 
	{
		this.comparator = comparator;
	}
}
