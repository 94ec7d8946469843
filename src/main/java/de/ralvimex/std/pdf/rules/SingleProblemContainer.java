/*
 * Gathers the content objects reported for one problem and writes one representative of them to a
 * PDFLogger: callers fill it with add(), then writeToLogger() picks the largest object through
 * goodExample(), logs its text form line by line and draws it.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.logger.PDFLogger;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.util.StringTokenizer;

public class SingleProblemContainer
{
    String problem;

    ContentObjectSequence objects = new ContentObjectSequence(null);


    public SingleProblemContainer(String problem)
    {
        this.problem = problem;
    }


    public void add (ContentObject object)
    {
        objects.add (object);
    }


    public int size()
    {
        return objects.size();
    }


    public void  writeToLogger (PDFLogger logger, CTM ctm, PDFResources pageResources) throws PDFException
    {
        // An empty container logs nothing, which also keeps goodExample() from reading index 0 of
        // an empty sequence.
        if (objects.size() != 0)
        {
            // The clip is removed on the copy so that the logged drawing is not cut by a clipping
            // path.
            ContentObject goodExample = goodExample().copy();
            goodExample.getGState().removeClip();

            // Each newline-separated part of the text form becomes its own indented log line, and
            // StringTokenizer drops any empty lines.
            StringTokenizer st = new StringTokenizer(goodExample.toString(), "\n");
            while (st.hasMoreElements())
            {
                logger.addTextLine("   " + st.nextToken());
            };

            // The 1 cm font size applies only while the object is drawn, so later log lines get
            // the previous size back.
            Distance oldSize = logger.getFontSize();
            logger.setFontSize(new Distance(1.0, DistanceUnit.CM));

            logger.addContentObject(goodExample, ctm, pageResources);

            logger.setFontSize(oldSize);
        }
    }


    /**
     * Starts from the first object, with area 0 if it has no box, even when it is blank text. The
     * loop skips blank text and boxless objects, and only a strictly larger height-times-width
     * area replaces the pick. So areas 6 then 8 pick the second object, while a tie keeps the
     * earlier one.
     */
    private ContentObject goodExample()
    {
        ContentObject result = objects.get(0);
        PDFRectangle bbox = result.getBBox();
        double size;

        if (bbox != null)
            size = bbox.getHeight() * bbox.getWidth();
        else
            size = 0.0;

        for (int i = 0; i < objects.size(); i++)
        {
            double currentSize;
            ContentObject currentObject = objects.get(i);

            if (currentObject instanceof TextObject)
            {
                TextObject text = (TextObject) currentObject;

                if (text.getTextAsString().trim().equals(""))
                    continue;
            }

            bbox = currentObject.getBBox();
            if (bbox != null)
            {
                currentSize = bbox.getHeight() * bbox.getWidth();

                if (currentSize > size)
                {
                    result = currentObject;
                    size = currentSize;
                }
            }
        }
        return result;
    }
}
