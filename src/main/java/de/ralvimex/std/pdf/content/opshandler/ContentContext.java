package de.ralvimex.std.pdf.content.opshandler;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.gstate.FlatGStateStack;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.objects.PDFResources;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * This class is a base class for classes, that have a context for modifying
 * the objects inside a content object. The default implementation receives
 * an initial GState and stores all changes to the GState. The GState
 * attributes and changes are not set into the content object itself.
 */
public abstract class ContentContext
{
  // fields
  private FlatGStateStack gStack;
  /**
   * Holds ContentMark objects, with the outermost mark at the bottom.
   */
  private Stack           contentMarkStack;

  /**
   * Constructor without a principal content. Creates a new GState stack
   * and uses it.
   * @param pageResources resources for the page
   */
  public ContentContext(PDFResources pageResources)
  {
    gStack           = new FlatGStateStack();
    contentMarkStack = new Stack();
  }

  /**
   * Constructor using a ContentObject as principal content. The references
   * to the content object are copied.
   * @param context context content
   * @param pageResources resources for the page
   */
  public ContentContext(ContentObject context,
                        PDFResources   pageResources)
  {
    // The copy is flagged as inherited and loses clip and CTM, so the new stack starts from the
    // context's other settings only.
    FlatGState gstate = context.getGState().copy();
    gstate.setStateInherited();
    gstate.removeClipAndCTM();
    gStack           = new FlatGStateStack(gstate);
    contentMarkStack = new Stack();
    // Marks are pushed in vector order, so the first mark ends at the bottom of the stack. A null
    // vector leaves the stack empty.
    Vector contentMarks = context.getContentMarks();
    if (contentMarks != null)
    {
      Enumeration enumeration = contentMarks.elements();
      while (enumeration.hasMoreElements())
      {
        ContentMark contentMark = (ContentMark)enumeration.nextElement();
        // Each mark is copied, so later changes here do not reach the context object's marks.
        contentMarkStack.push(contentMark.copy());
      }
    }
  }

  /**
   * Hook to modify a content object. The default implementation clones
   * the actual ContentMarks onto the ContentObject.
   * @param contentObject the content object (the class of it depends of the
   * subclasss). The object might me already modified by GStateAttributes. Hook
   * is called BEFORE adding object.
   * @throws PDFException forwarding
   */
  public void addObject(ContentObject contentObject)
               throws PDFException
  {
    // Marks are attached bottom to top, each as its own copy. Later pushes or pops therefore do
    // not alter objects already added.
    for (int i=0;i<contentMarkStack.size();i++)
    {
      contentObject.addContentMark(
        ((ContentMark)contentMarkStack.elementAt(i)).copy());
    }
  }

  /**
   * The live stack is returned, so handlers change state through it directly.
   */
  public FlatGStateStack getGStack()
  {
    return gStack;
  }

  public FlatGState currentGState()
  {
    return gStack.currentGState();
  }

  /**
   * The live stack is returned; MarkedContent handling pushes and pops on it.
   */
  public Stack getContentMarkStack()
  {
    return contentMarkStack;
  }
}
