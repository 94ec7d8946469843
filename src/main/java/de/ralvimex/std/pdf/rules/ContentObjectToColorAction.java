/*
 * Rule action that repaints a matched path or text object in one configured color, setting fill
 * and stroke together. Any other content object passes through exec unchanged, even though
 * subjectType accepts every ContentObject. createCopy builds a new PDFColor for the copy, so the
 * copied action does not hold the original's color instance.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

/**
 * This class switches a content object (text or path) to a color
 */
public class ContentObjectToColorAction extends Action
{
    /**
     * Default color used until setColor is called.
     */
    private PDFColor color = new PDFColor(0.0f, 1.0f, 1.0f, 0.0f);

    /**
     * Returns the color
     * @return the color
     */
    public PDFColor getColor()
    {
        return color;
    }
    /**
     * Sets the Color
     * @param color the color
     */
    public void setColor(PDFColor color)
    {
        this.color = color;
    }
    /**
     * @see de.ralvimex.std.rules.Action#createCopy()
     */
    public Object createCopy()
    {
        ContentObjectToColorAction result = new ContentObjectToColorAction();
        // The copy gets its own PDFColor instance built from the current one, rather than a shared
        // reference.
        result.setColor(new PDFColor(this.getColor()));
        return result;
    }
    /**
     * @see de.ralvimex.std.rules.Action#exec(de.ralvimex.std.rules.Subject)
     */
    public void exec(Subject subject) throws Exception
    {
        if (subject instanceof PathObject)
        {
            PathObject path = (PathObject) subject;
            // The same PDFColor instance goes into both the fill and the stroke slot.
            path.getDescriptor().setFillColor(color);
            path.getDescriptor().setStrokeColor(color);
        }
        else
            if (subject instanceof TextObject)
            {
                TextObject text = (TextObject) subject;
                text.getDescriptor().setFillColor(color);
                text.getDescriptor().setStrokeColor(color);
            }
    }
    /**
     * @see de.ralvimex.std.rules.Action#subjectType()
     */
    public Class subjectType()
    {
        // Loads the ContentObject class on the first call and caches it in the static field; a
        // repeated load returns the same class.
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
