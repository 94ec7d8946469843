/*
 * Lets a rule about a paint operation test the content object that contains it. A
 * CompositeCondition, created in the constructor with subject type ContentObject, holds the actual
 * tests, and matches hands it the operation's parent. Parameter registration, parameter filling
 * and parent assignment are all forwarded to that embedded condition. Both registerParameters and
 * fillParametersWithValues append ".C" to the traverse key, and the two suffixes must stay equal
 * for filled values to line up with the registered parameters.
 */
package de.ralvimex.std.pdf.rules.paintop;

import de.ralvimex.std.pdf.content.ContentPaintOperation;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.CompositeCondition;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Rule;
import de.ralvimex.std.rules.Subject;

import java.util.Properties;

/**
 * A ContentPaintOperationCondition with embedded ContentObjectCondition that
 * test the parent ContentObject.
 *
 */
public class ContentObjectCondition extends Condition
{
    /**
     * The embedded composite Condition.
     */
    private CompositeCondition contentObjectCondition;

    /**
     * Creates a new ContentObjectCondition and embedds a new CompositeCondition.
     */
    public ContentObjectCondition()
    {
        super();

        this.contentObjectCondition = new CompositeCondition();
        this.contentObjectCondition.setSubjectType( ContentObject.class );
    }

    /**
     * {@inheritDoc}
     */
    public boolean matches( Subject subject, PDFResources pageResources ) throws Exception
    {
        ContentPaintOperation contentPaintOperation =
            (ContentPaintOperation) subject;

        // The result comes entirely from the embedded condition; this class adds no test of its
        // own.
        ContentObject contentObject = contentPaintOperation.getParent();

        return this.contentObjectCondition.matches( contentObject, pageResources );
    }

    /**
     * {@inheritDoc}
     */
    public Class subjectType()
    {
        return ContentPaintOperation.class;
    }

    /**
     * {@inheritDoc}
     */
    public Object createCopy()
    {
        ContentObjectCondition result = new ContentObjectCondition();

        // The embedded condition is duplicated through its own createCopy rather than shared with
        // the copy. The cast assumes that copy is a CompositeCondition.
        result.setContentObjectCondition( (CompositeCondition)
                this.contentObjectCondition.createCopy() );

        return result;
    }

    /**
     * Returns the embedded CompositeCondition.
     * @return the embedded CompositeCondition.
     */
    public CompositeCondition getContentObjectCondition()
    {
        return this.contentObjectCondition;
    }

    /**
     * Sets the embedded CompositeCondition.
     * @param colorSpaceCondition the CompositeCondition to set.
     */
    public void setContentObjectCondition( CompositeCondition colorSpaceCondition )
    {
        this.contentObjectCondition = colorSpaceCondition;
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return getMessage( "displayName", new String[]
        {
            this.contentObjectCondition.toString()
        } );
    }

    /**
     * {@inheritDoc}
     */
    public void registerParameters( String traverseKey )
    {
        this.contentObjectCondition.registerParameters( traverseKey + ".C" );
    }

    /**
     * {@inheritDoc}
     */
    public void setParent( Rule parent )
    {
        // Only the embedded condition receives the rule; super.setParent is not called here.
        this.contentObjectCondition.setParent( parent );
    }

    /**
     * {@inheritDoc}
     */
    public void fillParametersWithValues( String traverseKey, Properties values )
    {
        this.contentObjectCondition.fillParametersWithValues( traverseKey + ".C", values );
    }

}
