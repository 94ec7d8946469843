package de.ralvimex.std.pdf.content.opshandler;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.output.OutputContext;
import de.ralvimex.std.pdf.interpreter.PDFGenericGraphics;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;

import java.util.Vector;

/**
 * The container for ContentMarks (they are ordered in a Vector,
 * see Spec for details). The ContentMarks are organized like a stack: when
 * a BeginMarkedContent is seen, a new mark is pushed, when a EndMarkedContent
 * is seen, it is popped.
 */
public class ContentMark
{
  // fields
  private PDFName       tag;
  /**
   * Null when the mark has only a tag.
   */
  private PDFDictionary properties;

  /**
   * Constructor with only a tag.
   * @param tag the tag name
   */
  public ContentMark(PDFName tag)
  {
    this.tag = tag;
  }
  /**
   * Constructor with tag and a properties dictionary.
   * @param tag the tag name
   * @param properties the properties dictionary
   */
  public ContentMark(PDFName tag, PDFDictionary properties)
  {
    this.tag        = tag;
    this.properties = properties;
  }

  /**
   * Clones this object.
   * @return dublicate
   */
  public ContentMark copy()
  {
    try
    {
      // The properties are cloned, so the copy can be changed without touching this mark's
      // dictionary.
      if (properties == null)
      {
        return new ContentMark(tag);
      }
      else
      {
        return new ContentMark(tag,(PDFDictionary)properties.clone());
      }
    }
    catch (CloneNotSupportedException e)
    {
      // The error is reported and null is returned instead of a copy.
      ErrorManager.showError("unhandled exception",ErrorManager.FATAL_EXIT,e);
      return null;
    }
  }

  /**
   * Check for equality.
   * @param object object to compare
   * @return true, if everything is equal
   */
  @Override
  public boolean equals(Object object)
  {
    if (!(object instanceof ContentMark))
    {
      return false;
    }
    ContentMark mark = (ContentMark)object;
    // The tag is compared first. Different tags are never equal.
    if (!tag.equals(mark.tag))
    {
      return false;
    }
    if (properties == null)
    {
      return mark.properties == null;
    }
    else
    if (!properties.equals(mark.properties))
    {
      return false;
    }
    return true;
  }

  /**
   * HashCode using the tag name.
   * @return hashcode of the tag
   */
  @Override
  public int hashCode()
  {
    // Only the tag is hashed, so marks that differ only in properties share a hash code.
    return tag.hashCode();
  }

  /**
   * Nice debug output.
   * @return string
   */
  @Override
  public String toString()
  {
    if (properties == null)
    {
      return tag.toString();
    }
    else
    {
      return tag.toString() + " = " + properties.toString();
    }
  }

  /**
   * Appends the definition of this mark to the graphics generator.
   * @param gg the interpreter
   * @throws PDFException forwarding
   */
  public void definePoint(PDFGenericGraphics gg)
               throws PDFException
  {
    // The operator name and operand count depend on whether properties exist: one operand (the
    // tag) or two (tag and dictionary).
    if (properties == null)
    {
      gg.callOperator(
        "defineMarkedContentPoint",new PDFObject[] {
        tag});
    }
    else
    {
      gg.callOperator(
        "defineMarkedContentPointWithProperties",
        new PDFObject[] {tag,properties});
    }
  }

  /**
   * Appends the starting of this mark to the graphics generator.
   * @param gg the interpreter
   * @throws PDFException forwarding
   */
  public void paintBegin(PDFGenericGraphics gg)
               throws PDFException
  {
    if (properties == null)
    {
      gg.callOperator(
        "beginMarkedContent",new PDFObject[] {
        tag});
    }
    else
    {
      gg.callOperator(
        "beginMarkedContentWithPropertyList",
        new PDFObject[] {tag,properties});
    }
  }

  /**
   * Appends the end of this mark to the graphics generator.
   * @param gg the interpreter
   * @throws PDFException forwarding
   */
  public void paintEnd(PDFGenericGraphics gg)
               throws PDFException
  {
    // endMarkedContent takes no operands; it always closes the innermost open mark.
    gg.callOperator("endMarkedContent",new PDFObject[] {});
  }

  /**
   * Produces paint calls for the difference between two vectors
   * oldMarks and newMarks.
   * See the spec for details.
   * @param oc OutputContext
   * @param oldMarks vector
   * @param newMarks vector
   * @throws PDFException forwarding
   */
  public static void paintDifference(OutputContext   oc,
                                     Vector          oldMarks,
                                     Vector          newMarks)
                      throws PDFException
  {
    // A null vector counts as no marks.
    if (oldMarks == null)
    {
      oldMarks =  new Vector();
    }
    if (newMarks == null)
    {
      newMarks =  new Vector();
    }
    // i becomes the length of the common prefix. For old [A,B,C] and new [A,D], i is 1: B and C
    // are ended and D is begun.
    int i = 0;
    while (   i < oldMarks.size()
           && i < newMarks.size()
           && oldMarks.elementAt(i).equals(newMarks.elementAt(i)))
    {
      i++;
    }
    // With identical vectors, nothing is emitted and the output context is left untouched.
    if (   i == oldMarks.size()
        && i == newMarks.size())
    {  //nothing to change
       return;
    }
    //some changes must done
    //end all unnecessary old marks
    if (oc.isInText())
    {
      oc.setInText(false);
    }
    // endMarkedContent has no operand, so the order of this loop does not matter. It emits one end
    // for each old mark past the common prefix.
    for (int j = i;j<oldMarks.size();j++)
    {
      ContentMark mark = (ContentMark)oldMarks.elementAt(j);
      mark.paintEnd(oc.getGg());
    }
    //start the new marks
    for (int j = i;j<newMarks.size();j++)
    {
      ContentMark mark = (ContentMark)newMarks.elementAt(j);
      mark.paintBegin(oc.getGg());
    }
    // Recorded only when something changed, so the next call compares against these marks.
    oc.setContentMarks(newMarks);
  } //paintDifference

  /**
   * Return the properties. Might be a Dictionary or null.
   * @return a properties dictionary or null
   */
  public PDFDictionary getProperties()
  {
    return properties;
  } //getProperties

  /**
   * Sets the properties. Might be a Dictionary or null.
   * @param properties directory having the properties
   */
  public void setProperties(PDFDictionary properties)
  {
    this.properties = properties;
  } //setProperties

  /**
   * Getter for tag.
   * @return the tag
   */
  public PDFName getTag()
  {
    return tag;
  } //getTag

  /**
   * Setter for tag.
   * @param tag the new tag
   */
  public void setTag(PDFName tag)
  {
    this.tag = tag;
  }
}
