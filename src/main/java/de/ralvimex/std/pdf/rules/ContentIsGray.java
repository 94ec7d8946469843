/*
 * Decides whether a content object is painted in gray, reading either its fill or its stroke color
 * depending on the stroking flag. The rule framework calls one matches method per object kind.
 * Paths and text read their colors from their descriptors. Image masks, inline or external, read
 * the fill color of their graphics state and can only match in fill mode. Shadings never match.
 * The static block runs once, when the class is initialised, and registers a property editor
 * before any instance exists.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFImageXObject;

import java.beans.PropertyEditorManager;

/**
 * This class is able to detect if a content object is graycolored.
 */
public class ContentIsGray extends AbstractContentCondition
{
    /**
     * False checks fill colors and true checks stroke colors; the flag also picks the message key
     * in toString.
     */
    private boolean stroking = false;
    static Class booleanEditorClass;

    // the stroking property is edited with the rules BooleanEditor
    static
    {
        // Registration is keyed by type, so this editor serves every boolean property looked up
        // through PropertyEditorManager, not only this one. If the editor class cannot be found,
        // loadClass throws NoClassDefFoundError and initialising this class fails.
        PropertyEditorManager.registerEditor(boolean.class,
            booleanEditorClass != null ? booleanEditorClass : (booleanEditorClass = loadClass("de.ralvimex.std.gui.rules.BooleanEditor")));
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Turning the checked exception into an Error lets it leave a static initializer or an
            // expression that has no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /* (non-Javadoc)
     * @see de.ralvimex.std.pdf.rules.AbstractContentCondition#matchesInlineImageObject(de.ralvimex.std.pdf.content.objects.InlineImageObject)
     */
    protected boolean matchesInlineImageObject(InlineImageObject inlineImage) throws Exception
    {
        // Only an image mask is painted in the current fill color, so other images cannot match,
        // and in stroking mode no image matches at all.
        if (inlineImage.getDescriptor().isImageMask() && !stroking)
            return (inlineImage.getGState().getFillColor().isGray());
        else
            return false;
    }
    
    /* (non-Javadoc)
     * @see de.ralvimex.std.pdf.rules.AbstractContentCondition#matchesPathObject(de.ralvimex.std.pdf.content.objects.PathObject)
     */
    protected boolean matchesPathObject(PathObject path) throws Exception
    {
        // Paths and text use the descriptor's color for the chosen mode, not the graphics state.
        if (!stroking)
            return (path.getDescriptor().getFillColor().isGray());
        else
            return (path.getDescriptor().getStrokeColor().isGray());
    }

    /* (non-Javadoc)
     * @see de.ralvimex.std.pdf.rules.AbstractContentCondition#matchesShadingObject(de.ralvimex.std.pdf.content.objects.ShadingObject)
     */
    protected boolean matchesShadingObject(ShadingObject shading) throws Exception
    {
        return (false);
    }

    /* (non-Javadoc)
     * @see de.ralvimex.std.pdf.rules.AbstractContentCondition#matchesTextObject(de.ralvimex.std.pdf.content.objects.TextObject)
     */
    protected boolean matchesTextObject(TextObject text) throws Exception
    {
        if (!stroking)
            return (text.getDescriptor().getFillColor().isGray());
        else
            return (text.getDescriptor().getStrokeColor().isGray());
    }

    /* (non-Javadoc)
     * @see de.ralvimex.std.pdf.rules.AbstractContentCondition#matchesXObject(de.ralvimex.std.pdf.content.objects.XObject)
     */
    protected boolean matchesXObject(XObject xObject) throws Exception
    {
        // Form XObjects and images that are not masks both fall through to false.
        if (xObject.getXObject() instanceof PDFImageXObject)
        {
            PDFImageXObject image = (PDFImageXObject) xObject.getXObject();
            if (image.isImageMask() && !stroking)
                return (xObject.getGState().getFillColor().isGray());
            else
                return false;
        }
        else
            return false;
    }

    /**
     * @return Returns the stroking.
     */
    public boolean isStroking()
    {
        return stroking;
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
        // The message key follows the mode; for example, stroking set to true gives
        // displayNameStroke.
        if (stroking)
            return getMessage("displayNameStroke");
        else
            return getMessage("displayNameFill");
    }
}
