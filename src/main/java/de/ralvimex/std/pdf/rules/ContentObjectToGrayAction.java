/*
 * Rule action that turns a matched path or text object gray by replacing its fill and stroke
 * colors with the gray color each one derives. Colors in a pattern color space are left as they
 * are. Fill and stroke are checked independently. Content objects that are neither paths nor text
 * are not touched.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.color.PDFPatternColorSpace;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

/**
 * This class switches a content object (text or path) to gray
 */
public class ContentObjectToGrayAction extends Action
{
    /**
     * @see de.ralvimex.std.rules.Action#exec(de.ralvimex.std.rules.Subject)
     */
    public void exec(Subject subject) throws Exception
    {
        if (subject instanceof PathObject)
        {
            PathObject path = (PathObject) subject;
			PathObject.PathDescriptor descriptor = path.getDescriptor();
			// Each color is tested on its own; for example, a pattern fill with a non-pattern
			// stroke keeps the fill and grays only the stroke.
			if (!(descriptor.getFillColor().getColorSpace() instanceof PDFPatternColorSpace))
				descriptor.setFillColor(descriptor.getFillColor().getGrayColor());
			if (!(descriptor.getStrokeColor().getColorSpace() instanceof PDFPatternColorSpace))
				descriptor.setStrokeColor(descriptor.getStrokeColor().getGrayColor());
        }
        else if (subject instanceof TextObject)
		{
			// The same steps as for paths, applied to the text descriptor.
			TextObject text = (TextObject) subject;
			TextObject.TextDescriptor descriptor = text.getDescriptor();
			if (!(descriptor.getFillColor().getColorSpace() instanceof PDFPatternColorSpace))
				descriptor.setFillColor(descriptor.getFillColor().getGrayColor());
			if (!(descriptor.getStrokeColor().getColorSpace() instanceof PDFPatternColorSpace))
				descriptor.setStrokeColor(descriptor.getStrokeColor().getGrayColor());
		}
    }
    /**
     * @see de.ralvimex.std.rules.Action#subjectType()
     */
    public Class subjectType()
    {
        // The Class of ContentObject is loaded by name on the first call and then reused from the
        // static field.
        return contentObjectClass != null ? contentObjectClass : (contentObjectClass = loadClass("de.ralvimex.std.pdf.content.objects.ContentObject"));
    }
    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return getMessage("displayName");
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    static Class contentObjectClass;
}
