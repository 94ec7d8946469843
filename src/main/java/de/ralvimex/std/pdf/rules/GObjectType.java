/*
 * Fixed set of tagged names for the kinds of graphic object found on a PDF page, with fromGObject
 * mapping an object to its kind. The mapping is a chain of instanceof tests in which the first
 * match wins. External objects are split further into image or form by asking the object itself.
 * An object that fits none of the tests raises a RuntimeException instead of getting a default.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.graphicobjects.CustomGObject;
import de.ralvimex.std.pdf.graphicobjects.MarkedContentGObject;
import de.ralvimex.std.pdf.graphicobjects.PDFExternalGObject;
import de.ralvimex.std.pdf.graphicobjects.PDFGraphicObject;
import de.ralvimex.std.pdf.graphicobjects.PDFInlineImageGObject;
import de.ralvimex.std.pdf.graphicobjects.PDFPath;
import de.ralvimex.std.pdf.graphicobjects.PDFShadingGObject;
import de.ralvimex.std.pdf.graphicobjects.PDFTextGObject;
import de.ralvimex.std.rules.TaggedString;

import java.util.Hashtable;

/**
 * This a GObjectType -- a list of possible objects that can happen on a pdf 
 */
public class GObjectType extends TaggedString
{
    public GObjectType(String value)
    {
        super(value);
    }
    
    /**
     * Each constant wraps its display string; fromGObject returns these shared instances rather
     * than creating new ones.
     */
    public static final GObjectType PATH= new GObjectType("Path");
    public static final GObjectType TEXT = new GObjectType("Text");
    public static final GObjectType IMAGE = new GObjectType("Image");
    public static final GObjectType FORM = new GObjectType("Form");
    public static final GObjectType SHADING = new GObjectType("Shading");
    public static final GObjectType INLINEIMAGE = new GObjectType("InlineImage");
    public static final GObjectType CUSTOM = new GObjectType("Custom");
    public static final GObjectType MARKEDCONTENT = new GObjectType("Marked Content");
    
    public Hashtable getInstances()
    {
        return instances;
    }
    
    /**
     * Test order matters if one graphic object class extends another, because the earlier test
     * would claim the object.
     */
    public static GObjectType fromGObject(PDFGraphicObject gObject)
    {
        if (gObject instanceof PDFPath)
            return PATH;
        else if (gObject instanceof PDFTextGObject)
            return TEXT;
        else if (gObject instanceof PDFExternalGObject)
        {
            PDFExternalGObject extGObject = (PDFExternalGObject) gObject;
            // An external object that reports neither image nor form is rejected rather than
            // guessed.
            if (extGObject.isImage())
                return IMAGE;
            else if (extGObject.isForm())
                return FORM;
            else
                throw new RuntimeException("Unknown Form Type");
        }
        else if (gObject instanceof PDFShadingGObject)
            return SHADING;
        else if (gObject instanceof PDFInlineImageGObject)
            return INLINEIMAGE;
        else if (gObject instanceof CustomGObject)
            return CUSTOM;
        else if (gObject instanceof MarkedContentGObject)
            return MARKEDCONTENT;
        else
            throw new RuntimeException("Unknown GObjectType");
    }

    /**
     * Shared by every GObjectType and returned by getInstances.
     */
    private static Hashtable instances = new Hashtable();
}
