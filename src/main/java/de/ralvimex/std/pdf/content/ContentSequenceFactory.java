/*
 * Builds sequences of content objects from PDF content streams by running them through a copying
 * interpreter whose graphics output feeds a ContentHandler. The static entry points cover pages,
 * form XObjects and tiling patterns. Each one creates a fresh instance, marks the source resources
 * read-only, attaches a PDFCopyInterpreter to the instance's PDFGraphicsToGeneric, and then runs
 * the stream through processContentStream. When a receiver is given, objects are delivered to it
 * and the methods return null; otherwise the handler collects them and its sequence is returned.
 * setContentInTilingPattern goes the other way and paints a sequence back into a pattern.
 */
package de.ralvimex.std.pdf.content;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.content.opshandler.ContentContext;
import de.ralvimex.std.pdf.content.opshandler.ContentContextObjectReceiver;
import de.ralvimex.std.pdf.content.opshandler.ContentContextObjectSequence;
import de.ralvimex.std.pdf.content.opshandler.ContentHandler;
import de.ralvimex.std.pdf.content.opshandler.ResourceResolver;
import de.ralvimex.std.pdf.interpreter.PDFCopyGraphics;
import de.ralvimex.std.pdf.interpreter.PDFCopyInterpreter;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.interpreter.PDFGraphicsToGeneric;
import de.ralvimex.std.pdf.interpreter.PDFInterpreter;
import de.ralvimex.std.pdf.objects.ContentStreamProcessor;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PaintOperation;
import de.ralvimex.std.pdf.objects.PatternPaintType;
import de.ralvimex.std.pdf.objects.TilingPatternDict;

public class ContentSequenceFactory implements ContentStreamProcessor
{
    /**
     * The four fields below are wired together in the constructor, with the handler at the end of
     * the chain; interpreter stays null until a static entry point assigns it, so
     * processContentStream must not run before then.
     */
    ContentHandler contentHandler = null;
    ResourceResolver resourceResolver = null;
    PDFGraphicsToGeneric g2g = null;
    PDFInterpreter interpreter = null;
    ContentContextObjectReceiver.ContentObjectReceiver receiver = null;

    /**
     * The handler, resolver and generic graphics form one chain: graphics calls resolve resources
     * through the resolver, which reports to the handler, which builds the content objects.
     */
    private ContentSequenceFactory(ContentContextObjectReceiver.ContentObjectReceiver receiver,
            PDFResources pageResources)
    {
        this.contentHandler = new ContentHandler(receiver, pageResources);
        resourceResolver = new ResourceResolver(this.contentHandler);
        g2g = new PDFGraphicsToGeneric(resourceResolver);
        this.receiver = receiver;
    }

    /**
     * Picks how produced objects are handled: with no receiver, a ContentContextObjectSequence is
     * used, which keeps them for getContent; otherwise a ContentContextObjectReceiver passes them
     * on, with cobject as the context owner.
     */
    private void setContext(ContentObject cobject, PDFResources pageResources)
    {
        ContentContext context = null;
        if (receiver == null)
        {
            context = new ContentContextObjectSequence(cobject, pageResources);
        }
        else
        {
            context = new ContentContextObjectReceiver(receiver, cobject, pageResources);
        }
        contentHandler.setContentContext(context);
    }

    public static ContentObjectSequence contentForPage(ContentContextObjectReceiver.ContentObjectReceiver receiver,
            PDFPage page) throws PDFException
    {
        PDFResources resources = page.getResources();
        ContentSequenceFactory instance = new ContentSequenceFactory(receiver, resources);
        // Read-only is set on the same resources object handed to the handler, so it applies to
        // everything that resolves through it.
        resources.setReadOnly(true);

        PDFGraphics g = instance.g2g;

        instance.interpreter = new PDFCopyInterpreter(resources, page.getResources(), g);

        PDFRectangle cropBox = page.getCropBox();
        g.appendRectangle(cropBox.getLowerLeftX(), cropBox.getLowerLeftY(), PDFNumber
                .get(cropBox.getWidth()), PDFNumber.get(cropBox.getHeight()));
        // Clip to the crop box of the page, so that the bounding boxes of the
        // resulting content objects cover only the visible graphics.
        g.setClip();
        // newPath discards the crop rectangle once it has become the clip, so it is not painted as
        // content.
        g.newPath();

        // Passes this instance as the ContentStreamProcessor, so the page's content reaches
        // processContentStream; unlike contentForXObject, no setContext call is made here.
        page.processContent(instance);

        if (receiver == null) 
        {
            return instance.contentHandler.getContent();
        }
        return null;
    }

    /**
     * Always returns null. Any exception, including the PDFException it may throw itself, is
     * wrapped in a new PDFException that keeps the cause.
     */
    public PDFStream processContentStream(PDFStream content) throws PDFException
    {
        try
        {
            // Only fills in resources when the interpreter was created without any, as happens for
            // a form XObject whose own resources are null.
            if (interpreter.getResources() == null) {
                interpreter.setResources(content.getParentResources());
            }
            PDFStream decodedContent = content.decode(true);

            interpreter.exec(decodedContent);

            // Only a separately decoded copy is freed; when decode returns the stream itself, it
            // stays intact for its owner.
            if (decodedContent != content)
            {
                decodedContent.free();
            }

        }
        catch (Exception e)
        {
            PDFException pdfe = new PDFException("Mapping of content stream failed: " + e.getMessage());
            pdfe.addOriginalException(e);
            throw pdfe;
        }
        return null;
    }

    public static ContentObjectSequence contentForXObject(ContentContextObjectReceiver.ContentObjectReceiver receiver,
            XObject xobject, PDFResources pageResources) throws PDFException
    {
        // The cast expects a form XObject; any other kind makes it fail.
        PDFFormXObject pdfFormXObject = (PDFFormXObject)xobject.getXObject();

        ContentSequenceFactory instance = new ContentSequenceFactory(receiver, pageResources);
        // The XObject becomes the context owner, so the objects produced belong to it and not to
        // the page.
        instance.setContext(xobject, pageResources);

        PDFResources resources = pdfFormXObject.getResources();
        if (resources != null)
        {
            resources.setReadOnly(true);
        }
        PDFGraphics g = instance.g2g;
        instance.interpreter = new PDFCopyInterpreter(resources, pageResources, g);
        instance.processContentStream(pdfFormXObject);
        if (receiver == null) {
            return instance.contentHandler.getContent();
        }
        return null;
    }

    public static ContentObjectSequence contentFromTilingPattern(TilingPatternDict pattern,
            PDFColor color, PDFResources pageResources) throws PDFException
    {
        // No receiver is passed, so getContent below always returns the collected sequence.
        ContentSequenceFactory instance = new ContentSequenceFactory(null, pageResources);
        PDFResources resources = pattern.getResources();
        resources.setReadOnly(true);
        PDFGraphics g = instance.g2g;
        instance.interpreter = new PDFCopyInterpreter(resources, pageResources, g);

        // set the fill color before the pattern stream is processed
        if (color != null)
        {
            color.set(g, PaintOperation.Fill);
        }

        instance.processContentStream(pattern);

        ContentObjectSequence content = instance.contentHandler.getContent();
        // For an uncolored pattern, every object's graphics state is flagged, so its own colors
        // can be replaced by the color used where the pattern is applied.
        if (pattern.getPaintType().equals(PatternPaintType.UncoloredTilingPattern))
        {
            for (int i = 0; i < content.size(); i++)
            {
                ContentObject contentObject = content.get(i);
                contentObject.getGState().setUncolored(true);
            }
        }
        return content;
    }

    /**
     * Replays the objects through a PDFCopyGraphics that writes into the pattern with a fresh
     * resource dictionary. close comes before setResources, so the pattern gets the resources only
     * after painting has finished.
     */
    public static void setContentInTilingPattern(TilingPatternDict pattern, ContentObjectSequence objects,
            PDFResources pageResources) throws PDFException
    {
        PDFResources newResources = new PDFResources();
        PDFGraphics g = new PDFCopyGraphics(pattern, newResources, pageResources);
        objects.paint(g);
        g.close();
        pattern.setResources(newResources);
    }
}
