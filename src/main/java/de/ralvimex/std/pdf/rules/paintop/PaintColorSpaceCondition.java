package de.ralvimex.std.pdf.rules.paintop;

import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.content.ContentPaintOperation;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.CompositeCondition;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Rule;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.util.Properties;

/**
 * Condition that checks the color space of a ContentPaintOperation. <br>
 * A ContentPaintOperation has a ColorSpace that is used to describe the
 * colors that are painted on the pdf page.
 */
public class PaintColorSpaceCondition extends Condition
{
    /**
     * The embeded ColorSpaceCondition that is used to test the ColorSpace
     * of the Picture.
     */
    protected CompositeCondition colorSpaceCondition;

    /**
     * All minimum sizes default to zero. Since the checks use strict less-than, nothing is ignored
     * until limits are configured.
     */
    private PDFInteger minSamplesH = PDFInteger.ZERO;

    private PDFInteger minSamplesW = PDFInteger.ZERO;

    private Distance minHeight = new Distance( 0.0, DistanceUnit.POINT );

    private Distance minWidth = new Distance( 0.0, DistanceUnit.POINT );

    private static final String MIN_SAMPLES_H = "minsHeight";

    private static final String MIN_SAMPLES_W = "minsWidth";

    private static final String MIN_HEIGHT = "minHeight";

    private static final String MIN_WIDTH = "minWidth";

    /**
     * Standard constructor. Creates a new instance of PaintColorSpaceCondition and creates a new CompositeContition
     * internaly.
     */
    public PaintColorSpaceCondition()
    {
        super();

        this.colorSpaceCondition = new CompositeCondition();
        this.colorSpaceCondition.setSubjectType( PDFColorSpace.class );
    }

    /**
     * {@inheritDoc}
     */
    public boolean matches( Subject subject, PDFResources pageResources ) throws Exception
    {
        ContentPaintOperation contentPaintOperation = (ContentPaintOperation) subject;

        // Skip this check if the ContentObject is smaller than the minimum sizes.
        if ( ignoreContent( contentPaintOperation ) )
        {
            // Content below the minimum sizes gives no match rather than reaching the embedded
            // condition. Subclasses that call this method first also return false.
            return false;
        }
        
        PDFColorSpace colorSpace = contentPaintOperation.getColorSpace();
        return this.colorSpaceCondition.matches( colorSpace, pageResources );
    }

    /**
     * Checks the sizes of the XObjects or InlineImageObjects.
     * 
     * @param contentPaintOperation
     *            The ContentPaintOperation.
     * @return true, if the content falls below one of the minimum sizes.
     * @throws Exception
     *             if the content cannot be read.
     */
    protected boolean ignoreContent( ContentPaintOperation contentPaintOperation ) throws Exception
    {
        ContentObject content = contentPaintOperation.getParent();
        // Sample-count limits apply only to image XObjects and inline images. Other content goes
        // straight to the bounding box check.
        if(content instanceof XObject) {
            XObject xObject = (XObject) content;
        
            if ( xObject.isImage() )
            {
                XObject.ImageXObjectDescriptor descriptor = (XObject.ImageXObjectDescriptor) xObject.getDescriptorBean();
    
                // Strict less-than: a limit of 100 ignores an image 99 samples high but keeps one
                // 100 samples high.
                if ( descriptor.getHeight() < getMinHeightSamples().getInt() )
                {
                    return true;
                }
    
                if ( descriptor.getWidth() < getMinWidthSamples().getInt() )
                {
                    return true;
                }
            }
        }

        if(content instanceof InlineImageObject) {
            InlineImageObject inlineImage = (InlineImageObject)content;
            
            InlineImageObject.InlineImageDescriptor descriptor = inlineImage.getDescriptor();
            
            if ( descriptor.getHeight() < getMinHeightSamples().getInt() ) {
                return true;
            }
            
            if ( descriptor.getWidth() < getMinWidthSamples().getInt() ) {
                return true;
            }
            
        }
        
        // The bounding box check applies to every content type. A null box skips it.
        PDFRectangle bbox = content.getBBox();
        if ( bbox != null )
        {
            // Limits are converted to points before comparing. For example, a 10 mm limit is about
            // 28.35 pt.
            if ( bbox.getWidth() < this.getMinWidth().getValue( DistanceUnit.POINT ) )
            {
                return true;
            }
            if ( bbox.getHeight() < this.getMinHeight().getValue( DistanceUnit.POINT ) )
            {
                return true;
            }
        }
        return false;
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
        PaintColorSpaceCondition result = new PaintColorSpaceCondition();

        // Only the embedded condition is copied. The minimum sizes start at their defaults in the
        // copy.
        result.setColorSpaceCondition( (CompositeCondition) this.colorSpaceCondition.createCopy() );

        return result;
    }

    /**
     * Returns the embeded CompositeCondition.
     * 
     * @return the embeded CompositeCondition.
     */
    public CompositeCondition getColorSpaceCondition()
    {
        return this.colorSpaceCondition;
    }

    /**
     * Sets the embeded CompositeCondition.
     * 
     * @param colorSpaceCondition
     *            the CompositeCondition to set.
     */
    public void setColorSpaceCondition( CompositeCondition colorSpaceCondition )
    {
        this.colorSpaceCondition = colorSpaceCondition;
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return getMessage( "displayName", new String[]
        { this.colorSpaceCondition.toString() } );
    }

    /**
     * {@inheritDoc}
     */
    public void registerParameters( String traverseKey )
    {
        // The size parameters are registered on the embedded condition under traverseKey + ".CSC",
        // with the current values as defaults, before it registers its own.
        this.colorSpaceCondition.registerParameter( MIN_SAMPLES_H, traverseKey + ".CSC", PDFInteger.class,
                getMinHeightSamples().toString() );
        this.colorSpaceCondition.registerParameter( MIN_SAMPLES_W, traverseKey + ".CSC", PDFInteger.class,
                getMinWidthSamples().toString() );
        this.colorSpaceCondition.registerParameter( MIN_HEIGHT, traverseKey + ".CSC", Distance.class,
                getMinHeight().toString() );
        this.colorSpaceCondition.registerParameter( MIN_WIDTH, traverseKey + ".CSC", Distance.class,
                getMinWidth().toString() );

        this.colorSpaceCondition.registerParameters( traverseKey + ".CSC" );
    }

    /**
     * {@inheritDoc}
     */
    public void setParent( Rule parent )
    {
        // The parent is forwarded only to the embedded condition. fillParametersWithValues relies
        // on it to build its keys.
        this.colorSpaceCondition.setParent( parent );
    }

    /**
     * {@inheritDoc}
     */
    public void fillParametersWithValues( String traverseKey, Properties values )
    {
        // The embedded condition is filled first. A null or empty value set returns early and
        // leaves the current sizes unchanged.
        this.colorSpaceCondition.fillParametersWithValues( traverseKey + ".CSC", values );

        if ( values == null || values.isEmpty() )
        {
            return;
        }
        // Keys are built from the id of the embedded condition's parent rule, not from
        // traverseKey, for example "<ruleId>.minHeight". setParent must have run before this call.
        String keyBase = this.colorSpaceCondition.getParent().getId();
        String key = keyBase + "." + MIN_HEIGHT;
        String value = values.getProperty( key );
        // A missing or empty entry keeps the current value.
        if ( value != null && !value.equals( "" ) )
        {
            Distance d = Distance.valueOf( value );
            setMinHeight( d );
        }

        key = keyBase + "." + MIN_WIDTH;
        value = values.getProperty( key );
        if ( value != null && !value.equals( "" ) )
        {
            Distance d = Distance.valueOf( value );
            setMinWidth( d );
        }

        key = keyBase + "." + MIN_SAMPLES_H;
        value = values.getProperty( key );
        if ( value != null && !value.equals( "" ) )
        {
            // The parsed value is cast to PDFInteger, so the entry must hold an integer.
            PDFInteger i = (PDFInteger) PDFInteger.valueOf( value );
            setMinHeightSamples( i );
        }

        key = keyBase + "." + MIN_SAMPLES_W;
        value = values.getProperty( key );
        if ( value != null && !value.equals( "" ) )
        {
            PDFInteger i = (PDFInteger) PDFInteger.valueOf( value );
            setMinWidthSamples( i );
        }
    }

    /**
     * Set the minHeightSamples.
     * 
     * @param samples
     *            height in sample elements.
     */
    public void setMinHeightSamples( PDFInteger samples )
    {
        this.minSamplesH = samples;
    }

    /**
     * Get the minHeightSamples.
     * 
     * @return minHeightSamples in sample elements.
     */
    public PDFInteger getMinHeightSamples()
    {
        return this.minSamplesH;
    }

    /**
     * Set the minWidthSamples.
     * 
     * @param samples
     *            width in sample elements.
     */
    public void setMinWidthSamples( PDFInteger samples )
    {
        this.minSamplesW = samples;
    }

    /**
     * Get the minWidthSamples.
     * 
     * @return minWidth in sample elements.
     */
    public PDFInteger getMinWidthSamples()
    {
        return this.minSamplesW;
    }

    /**
     * Set the picture height for which the rule applies.
     * 
     * @param size
     *            height in distance-object mm or inch.
     */
    public void setMinHeight( Distance size )
    {
        this.minHeight = size;
    }

    /**
     * Get the picture height for which the rule applies.
     * 
     * @return the picture height for which the rule applies.
     */
    public Distance getMinHeight()
    {
        return this.minHeight;
    }

    /**
     * Set the picture width for which the rule applies.
     * 
     * @param size
     *            width in distance-object mm or inch.
     */
    public void setMinWidth( Distance size )
    {
        this.minWidth = size;
    }

    /**
     * Get the picture width for which the rule applies.
     * 
     * @return the picture Width for which the rule applies.
     */
    public Distance getMinWidth()
    {
        return this.minWidth;
    }
}
