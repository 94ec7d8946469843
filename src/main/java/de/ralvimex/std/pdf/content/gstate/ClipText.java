/*
 * A text clip that holds copies of text objects set to clip rendering mode. Painting enters text
 * mode and a text clip on the output context, draws each copy with its graphics state brought in
 * line with the output state, and then restores the text rendering mode and font that were active
 * before.
 */
package de.ralvimex.std.pdf.content.gstate;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.output.OutputContext;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.TextRenderingMode;

import java.util.Vector;

public class ClipText implements ClipObject
{
    private Vector clipTextObjects = new Vector();

    /**
     * The copy is stored with its own clip removed, so a text clip never carries a clip of its
     * own.
     */
    public void addClipText(TextObject textObject)
    {
        TextObject clipText = (TextObject) textObject.copy();
        clipText.getDescriptor().setTextRenderingMode(TextRenderingMode.Clip);
        clipText.getGState().removeClip();
        clipTextObjects.addElement(clipText);
    }

    /**
     * addClipText copies again, so each object is copied twice; the extra copy changes nothing.
     */
    public ClipText copy()
    {
        ClipText result = new ClipText();
        for (int i = 0; i < clipTextObjects.size(); i++)
        {
            TextObject element = (TextObject) clipTextObjects.elementAt(i);
            result.addClipText((TextObject) element.copy());
        }
        return result;
    }

    /**
     * Requires a text rendering mode attribute in the output state, since it is restored
     * unconditionally after painting; the font is only restored if one was present and it has
     * changed.
     */
    public void paint(OutputContext oc) throws PDFException
    {
        GStateAttribute oldTRMode = oc.getGState().fetchAttribute(
                "setTextRenderingMode");
        TextStateAttribute oldFont = (TextStateAttribute) oc.getGState().fetchAttribute(
                FlatGState.KEY_Font);
        if (!oc.isInText())
        {
            oc.setInText(true);
        }
        oc.setInTextClip(true);

        for (int i = 0; i < clipTextObjects.size(); i++)
        {
            TextObject clipText = (TextObject) clipTextObjects.elementAt(i);
            // Only the difference against the current output state is painted, keeping the emitted
            // operators to what changed.
            clipText.getGState().paintDifference(oc, oc.getGState());
            clipText.paintContent(oc);
        }
        oc.setInTextClip(false);
        oc.setInText(false);
        oldTRMode.setInGraphics(oc);
        oc.getGState().setAttribute(oldTRMode);
        if (oldFont != null)
        {
            TextStateAttribute currentFont = (TextStateAttribute) oc.getGState().fetchAttribute(
                    FlatGState.KEY_Font);
            if (!oldFont.equals(currentFont))
            {
                oldFont.setInGraphics(oc);
                oc.getGState().setAttribute(oldFont);
            }
        }
    }

    public boolean isEmpty()
    {
        return clipTextObjects.size() == 0;
    }

    public void transform(CTM ctm)
    {
        for (int i = 0; i < clipTextObjects.size(); i++)
        {
            TextObject clipText = (TextObject) clipTextObjects.elementAt(i);
            clipText.textTransform(ctm);
        }
    }

    public void removeCTM()
    {
        for (int i = 0; i < clipTextObjects.size(); i++)
        {
            TextObject clipText = (TextObject) clipTextObjects.elementAt(i);
            clipText.getGState().removeCTM();
        }

    }

    /**
     * Union of the bounding boxes of all held text objects; returns null when none are held.
     */
    public PDFRectangle getBoundingBox()
    {
        PDFRectangle result = null;
        for (int i = 0; i < clipTextObjects.size(); i++)
        {
            TextObject text = (TextObject) clipTextObjects.elementAt(i);
            if (result == null)
            {
                result = text.getBBox();
            }
            else
            {
                result = PDFRectangle.union(result, text.getBBox());
            }
        }
        return result;
    }

}
