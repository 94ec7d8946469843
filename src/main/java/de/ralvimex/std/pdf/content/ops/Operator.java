/*
 * Builds a description of one content-stream operator from an XML element, copying the text of its
 * child elements into fields and collecting its operand children as Operand objects in document
 * order. The category predicates and the resource and gstatemap checks read those fields, and the
 * getters and setters expose or replace each one afterwards.
 */
package de.ralvimex.std.pdf.content.ops;

import de.ralvimex.std.util.XMLUtils;

import java.util.Vector;

import org.w3c.dom.Element;

public class Operator
{
  private String code;
  private String name;
  private String category;
  private String resource;
  private Vector operands;
  private String postscriptEquivalent;
  private String pdfVersion;
  private String description;
  private String gstatemap;
  private boolean resourceImplicit=false;
  
  public Operator(Element e)
  {
    Element [] el;
    // Only the first matching child is read; if a required child is absent and the array comes
    // back empty, el[0] throws ArrayIndexOutOfBoundsException.
    el=XMLUtils.elementGetChildElements(e,"code");
    code=XMLUtils.getText(el[0]);
    
    el=XMLUtils.elementGetChildElements(e,"name");
    name=XMLUtils.getText(el[0]);

    el=XMLUtils.elementGetChildElements(e,"category");
    category=XMLUtils.getText(el[0]);

    el=XMLUtils.elementGetChildElements(e,"resource");
    // The resource child is optional; without it resource stays null, which is what hasResource
    // tests, and resourceImplicit keeps false.
    if (el.length!=0)
    {
      resource=XMLUtils.getText(el[0]);
      // Only the exact attribute text "true" sets the flag, so "TRUE" or a missing attribute
      // yields false.
      resourceImplicit=el[0].getAttribute("implicit").equals("true")?true:false;
    }

    operands=new Vector();
    // The operands child is required, but it may hold no operand children, giving an empty Vector.
    el=XMLUtils.elementGetChildElements(e,"operands");
    el=XMLUtils.elementGetChildElements(el[0],"operand");

    for (int i=0;i<el.length;i++)
    {
      Element eOp=el[i];
      Element [] eOpAttr;

      eOpAttr=XMLUtils.elementGetChildElements(eOp,"name");
      String opName=XMLUtils.getText(eOpAttr[0]);
      eOpAttr=XMLUtils.elementGetChildElements(eOp,"type");
      String type=XMLUtils.getText(eOpAttr[0]);
      // Each operand needs its own name and type children, read from the first match of each.
      operands.addElement(new Operand(opName,type));
    }

    el=XMLUtils.elementGetChildElements(e,"postscript-equivalent");
    postscriptEquivalent=XMLUtils.getText(el[0]);

    el=XMLUtils.elementGetChildElements(e,"pdf-version");
    pdfVersion=XMLUtils.getText(el[0]);

    el=XMLUtils.elementGetChildElements(e,"description");
    description=XMLUtils.getText(el[0]);

    el=XMLUtils.elementGetChildElements(e,"gstatemap");
    // Optional like resource; a null gstatemap makes hasGStateMap return false.
    if (el.length!=0)
    {
      gstatemap=XMLUtils.getText(el[0]);
    }
  }

  public boolean hasResource()
  {
    return resource!=null;
  }

  public boolean hasGStateMap()
  {
    return gstatemap!=null;
  }

  public boolean isGeneralGState()
  {
    // The comparison is case-sensitive, and a category set to null through setCategory makes these
    // predicates throw NullPointerException.
    return category.equals("GeneralGraphicsState");
  }
  public boolean isSpecialGraphicsState()
  {
    return category.equals("SpecialGraphicsState");
  }
  public boolean isColor()
  {
    return category.equals("Color");
  }
  public boolean isPathPainting()
  {
    return category.equals("PathPainting");
  }
  public boolean isPathConstruction()
  {
    return category.equals("PathConstruction");
  }

  
  public String getCategory()
  {
    return category;
  }
  public void setCategory(String category)
  {
    this.category=category;
  }
  public String getCode()
  {
    return code;
  }
  public void setCode(String code)
  {
    this.code=code;
  }
  public String getDescription()
  {
    return description;
  }
  public void setDescription(String description)
  {
    this.description=description;
  }
  public String getName()
  {
    return name;
  }
  public void setName(String name)
  {
    this.name=name;
  }
  public Vector getOperands()
  {
    // The field itself is returned, so changes the caller makes to this Vector show up in this
    // operator.
    return operands;
  }
  public void setOperands(Vector operands)
  {
    this.operands=operands;
  }
  public String getPdfVersion()
  {
    return pdfVersion;
  }
  public void setPdfVersion(String pdfVersion)
  {
    this.pdfVersion=pdfVersion;
  }
  public String getPostscriptEquivalent()
  {
    return postscriptEquivalent;
  }
  public void setPostscriptEquivalent(String postscriptEquivalent)
  {
    this.postscriptEquivalent=postscriptEquivalent;
  }
  public String getGstatemap()
  {
    return gstatemap;
  }
  public void setGstatemap(String gstatemap)
  {
    this.gstatemap=gstatemap;
  }

public String getResource()
{
  return resource;
}

public void setResource(String string)
{
  resource = string;
}

public boolean isResourceImplicit()
{
  return resourceImplicit;
}

public void setResourceImplicit(boolean b)
{
  resourceImplicit = b;
}

}
