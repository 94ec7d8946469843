/*
 * Decides whether a content object is painted white, reading the fill or stroke color according to
 * the stroking flag, and flips every answer when not is set. Paths and text are tested through
 * their descriptors. Image-mask XObjects are tested through the fill color of their graphics
 * state. Inline images and shadings are never treated as white, so they return not directly and
 * match only when the condition is inverted. toString builds its display text from the same two
 * flags.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFImageXObject;

/**
 * This class is able to detect if a content object is white.
 */
public class ContentIsWhite extends AbstractContentCondition
{
    private boolean stroking = false;
    /**
     * When true, each matches method returns the opposite of its whiteness test.
     */
    private boolean not = false;
    
    /**
     * @return Returns the not.
     */
    public boolean isNot()
    {
        return not;
    }
    /**
     * @return Returns the stroking.
     */
    public boolean isStroking()
    {
        return stroking;
    }
    /**
     * @see de.ralvimex.std.pdf.rules.AbstractContentCondition#matchesInlineImageObject(de.ralvimex.std.pdf.content.objects.InlineImageObject)
     */
    protected boolean matchesInlineImageObject(InlineImageObject inlineImage) throws Exception
    {
        // Inline images get no whiteness test; the result is just the inversion flag.
        return not;
    }
    /**
     * @see de.ralvimex.std.pdf.rules.AbstractContentCondition#matchesPathObject(de.ralvimex.std.pdf.content.objects.PathObject)
     */
    protected boolean matchesPathObject(PathObject path) throws Exception
    {
        boolean result;
        if (!stroking)
            result = path.getDescriptor().getFillColor().isWhite();
        else
            result = path.getDescriptor().getStrokeColor().isWhite();
        // Inversion is applied after the color has been chosen; for example, stroking true and not
        // true with a white stroke give false.
        if (not)
            result = !result;
        return result;
    }
    /**
     * @see de.ralvimex.std.pdf.rules.AbstractContentCondition#matchesShadingObject(de.ralvimex.std.pdf.content.objects.ShadingObject)
     */
    protected boolean matchesShadingObject(ShadingObject shading) throws Exception
    {
        return not;
    }
    /**
     * @see de.ralvimex.std.pdf.rules.AbstractContentCondition#matchesTextObject(de.ralvimex.std.pdf.content.objects.TextObject)
     */
    protected boolean matchesTextObject(TextObject text) throws Exception
    {
        boolean result;
        if (!stroking)
            result = text.getDescriptor().getFillColor().isWhite();
        else
            result = text.getDescriptor().getStrokeColor().isWhite();
        // Same inversion step as for paths, so text follows identical fill and stroke rules.
        if (not)
            result = !result;
        return result;
    }
    /**
     * @see de.ralvimex.std.pdf.rules.AbstractContentCondition#matchesXObject(de.ralvimex.std.pdf.content.objects.XObject)
     */
    protected boolean matchesXObject(XObject xObject) throws Exception
    {
        boolean result;
        // Forms, images that are not masks, and stroking mode all give false before inversion, so
        // with not set they all match; for example, stroking true and not true on an image mask
        // yield true.
        if (xObject.getXObject() instanceof PDFImageXObject)
        {
            PDFImageXObject image = (PDFImageXObject) xObject.getXObject();
            if (image.isImageMask() && !stroking)
                result = xObject.getGState().getFillColor().isWhite();
            else
                result = false;
        }
        else
            result = false;
        if (not)
            result = !result;
        return result;
    }
    /**
     * @param not The not to set.
     */
    public void setNot(boolean not)
    {
        this.not = not;
    }
    /**
     * @param stroking The stroking to set.
     */
    public void setStroking(boolean stroking)
    {
        this.stroking = stroking;
    }
    /**
     * @see de.ralvimex.std.rules.Condition#toString()
     */
    public String toString()
    {
        String type;
        if (stroking)
            type = getMessage("Strokes");
        else
            type = getMessage("Fills");
        String notAsWord;
        if (not)
            notAsWord = getMessage("not");
        else
            notAsWord = "";
        // Both slots are always filled; when not is false, the second slot is an empty string
        // rather than a missing argument.
        return getMessage("displayText",
            new String[] { type, notAsWord });
    }
}
