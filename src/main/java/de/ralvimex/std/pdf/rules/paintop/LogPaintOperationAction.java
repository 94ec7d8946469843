/*
 * Logs a paint operation by passing its parent content object, the current transformation matrix
 * and the page resources to the inherited logContentObject. The entry therefore describes the
 * containing object rather than the single paint operation.
 */
package de.ralvimex.std.pdf.rules.paintop;

import de.ralvimex.std.pdf.content.ContentPaintOperation;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.rules.content.LogContentAction;
import de.ralvimex.std.rules.Subject;

/**
 * A LogContentAction for ContentPaintOperations.
 */
public class LogPaintOperationAction extends LogContentAction
{

    /**
     * {@inheritDoc}
     */
    public void exec( Subject subject, CTM ctm, PDFResources pageResources ) throws Exception
    {
        ContentPaintOperation paintOperation = (ContentPaintOperation) subject;
        logContentObject( paintOperation.getParent(), ctm, pageResources );
    }

    /**
     * {@inheritDoc}
     */
    public Class subjectType()
    {
        return ContentPaintOperation.class;
    }

}
