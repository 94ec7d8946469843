package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.graphicobjects.PDFGraphicObject;
import de.ralvimex.std.rules.Subject;

/**
 * This subject collects an pdfgraphicobject and a type on it. This allows type-flexible conditions
 * to be run on the pdfgraphicobject
 */
public class GObjectSubject implements Subject
{
    /**
     * Overwritten in the constructor by the type derived from gObject.
     */
    private GObjectType type = new GObjectType("Path");
    private PageSubject page;
    private PDFGraphicObject gObject;

    /**
     * cons
     * @param page the subjects page
     * @param gObject the subjects graphicobject
     */
    public GObjectSubject(PageSubject page, PDFGraphicObject gObject)
    {
        super();
        this.gObject = gObject;
        this.page = page;
        // fromGObject throws RuntimeException for unknown object kinds, so construction fails for
        // them.
        type = GObjectType.fromGObject(gObject);
    }
    
    /**
     * get the graphic object
     * @return the graphic object
     */
    public PDFGraphicObject getGObject()
    {
        return this.gObject;
    }
    
    /**
     * returns the page
     * @return pagesubject
     */
    public PageSubject getPage()
    {
        return this.page;
    }
    
    /**
     * get the type of the object
     * @return Type
     */
    public GObjectType getType()
    {
        return this.type;
    }
    
    /**
     * set the page
     * @param become the new Pagesubject
     */
    public void setPage(PageSubject become)
    {
        this.page = become;
    }
    
    /**
     * set the type
     * @param become the new Type for the pdfgraphicobject
     */
    public void setType(GObjectType become)
    {
        // Changes the type independently of gObject. Later type checks see this value, not the
        // derived one.
        this.type = become;
    }

}
