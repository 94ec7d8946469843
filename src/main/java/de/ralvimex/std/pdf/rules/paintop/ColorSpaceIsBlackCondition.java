/*
 * Narrows PaintColorSpaceCondition to color spaces that report themselves as pure black. The
 * inherited size filter and embedded composite condition must pass first, and only then is
 * isPureBlack asked.
 */
package de.ralvimex.std.pdf.rules.paintop;

import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.content.ContentPaintOperation;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Subject;

public class ColorSpaceIsBlackCondition extends PaintColorSpaceCondition
{
	/**
	  * @see de.ralvimex.std.rules.Condition#matches(de.ralvimex.std.rules.Subject, de.ralvimex.std.pdf.objects.PDFResources)
	  */
	 public boolean matches(Subject subject, PDFResources pageResources) throws Exception
	 {
	 	if(! super.matches(subject, pageResources) )
	 		return false;
	 	
	 	ContentPaintOperation cpo = (ContentPaintOperation)subject;
	 	
	 	PDFColorSpace cs = cpo.getColorSpace();
	 	
	 	return cs.isPureBlack();
	 }
	
	public Class subjectType() 
	{
		return ContentPaintOperation.class;
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.rules.Condition#toString()
	 */
	public String toString() 
	{
		return getMessage("displayName");
	}
	/* (non-Javadoc)
	 * @see de.ralvimex.std.rules.Condition#createCopy()
	 */
	public Object createCopy() 
	{
		// The copy is built with the default constructor, so it gets a new embedded condition and
		// default minimum sizes rather than those of this instance.
		return new ColorSpaceIsBlackCondition();
	}
}
