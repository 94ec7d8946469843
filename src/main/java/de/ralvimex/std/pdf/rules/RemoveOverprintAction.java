/*
 * Clears both the fill and the stroke overprint flags on content objects, through the processing
 * hooks it overrides from AbstractContentAction. Inline images and shadings are changed in their
 * graphics state, while paths and text are changed in their descriptor.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;

/**
 * This class removes all overprint parameter from all
 * supported objects
 * 
 *
 */
public class RemoveOverprintAction extends AbstractContentAction 
{
    /**
     * The two flags are cleared independently, so an object that overprints only fill or only
     * stroke ends up with neither flag set.
     */
    protected void processInlineImageObject(InlineImageObject inlineImage) throws Exception 
    {
        inlineImage.getGState().setOverprintFill(false);
        inlineImage.getGState().setOverprintStroke(false);
    }

    protected void processPathObject(PathObject path) throws Exception 
    {
        path.getDescriptor().setOverprintFill(false);
        path.getDescriptor().setOverprintStroke(false);
    }

    protected void processShadingObject(ShadingObject shading) throws Exception 
    {
        shading.getGState().setOverprintFill(false);
        shading.getGState().setOverprintStroke(false);
    }

    protected void processTextObject(TextObject text) throws Exception 
    {
        text.getDescriptor().setOverprintFill(false);
        text.getDescriptor().setOverprintStroke(false);
    }

    protected void processXObject(XObject xObject) throws Exception 
    {
        // XObjects are left unchanged
    }    
    
    public String toString() {
        return this.getMessage("displayName");
    }
    
}
