/*
 * Rule condition that singles out text objects whose font is not embedded. The framework calls one
 * matches method per object kind. Inline images, paths, shadings and XObjects always answer false,
 * so only text can ever match. For text, the font is taken from the descriptor, passed to
 * FontUtility.isEmbedded, and the answer is inverted.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.fonts.FontUtility;

/**
 * This class detects text objects whose font is not embedded.
 */
public class FontEmbeddedCondition extends AbstractContentCondition
{
    /**
     * @see de.ralvimex.std.pdf.rules.AbstractContentCondition#matchesInlineImageObject(de.ralvimex.std.pdf.content.objects.InlineImageObject)
     */
    protected boolean matchesInlineImageObject(InlineImageObject inlineImage) throws Exception
    {
        return (false);
    }

    /**
     * @see de.ralvimex.std.pdf.rules.AbstractContentCondition#matchesPathObject(de.ralvimex.std.pdf.content.objects.PathObject)
     */
    protected boolean matchesPathObject(PathObject path) throws Exception
    {
        return (false);
    }

    /**
     * @see de.ralvimex.std.pdf.rules.AbstractContentCondition#matchesShadingObject(de.ralvimex.std.pdf.content.objects.ShadingObject)
     */
    protected boolean matchesShadingObject(ShadingObject shading) throws Exception
    {
        return (false);
    }

    /**
     * @see de.ralvimex.std.pdf.rules.AbstractContentCondition#matchesTextObject(de.ralvimex.std.pdf.content.objects.TextObject)
     */
    protected boolean matchesTextObject(TextObject text) throws Exception
    {
        TextObject.TextDescriptor descriptor = text.getDescriptor();
        // Inverted, so a match means the font is not embedded: an embedded font gives false and a
        // non-embedded one gives true.
        return (!FontUtility.isEmbedded(descriptor.getFont()));
    }

    /**
     * @see de.ralvimex.std.pdf.rules.AbstractContentCondition#matchesXObject(de.ralvimex.std.pdf.content.objects.XObject)
     */
    protected boolean matchesXObject(XObject xObject) throws Exception
    {
        return (false);
    }

    /**
     * @see de.ralvimex.std.rules.Condition#toString()
     */
    public String toString()
    {
        // Fixed display text, since the condition has no settings to show.
        return getMessage("displayName");
    }
}
