package de.ralvimex.std.pdf.content.opshandler;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.ops.Operator;
import de.ralvimex.std.pdf.content.ops.Operators;
import de.ralvimex.std.pdf.interpreter.PDFGenericGraphics;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;

import java.util.Hashtable;

/**
 * Receives operators and converts them into ContentObjects.
 */
public class ContentHandler implements PDFGenericGraphics
{
  //fields
  private static Operators  operators = Operators.getInstance();
  /**
   * Maps the category strings from operators.xml to their handlers.
   */
  private Hashtable         categoryHandlers;
  private ContentContext    contentContext;

  // methods
  /**
   * Default constructor.
   * @param receiver receiver of the objects; if null, the result is a ContentObjectSequence
   * @param pageResources resources
   */
  public ContentHandler(ContentContextObjectReceiver.ContentObjectReceiver receiver,
                        PDFResources          pageResources)
  {
    // A null receiver means the objects are collected in a sequence that getContent can return.
    if (receiver == null)
    {
      contentContext = new ContentContextObjectSequence(pageResources);
    }
    else
    {
      contentContext = new ContentContextObjectReceiver(receiver,pageResources);
    }
    // These keys must match the category strings in operators.xml exactly. A mismatch silently
    // sends that category to the unhandled branch.
    categoryHandlers = new Hashtable();
    categoryHandlers.put("GeneralGraphicsState", new GeneralGStateHandler());
    categoryHandlers.put("SpecialGraphicsState", new SpecialGStateHandler());
    categoryHandlers.put("PathConstruction", new PathConstructionHandler());
    categoryHandlers.put("PathPainting", new PathPaintingHandler());
    categoryHandlers.put("ClippingPaths", new ClippingPathsHandler());
    categoryHandlers.put("TextObjects", new TextObjectsHandler());
    categoryHandlers.put("TextState", new TextStateHandler());
    categoryHandlers.put("TextPositioning", new TextPositioningHandler());
    categoryHandlers.put("TextShowing", new TextShowingHandler());
    categoryHandlers.put("Color", new ColorHandler());
    categoryHandlers.put("ShadingPatterns", new ShadingPatternsHandler());
    categoryHandlers.put("InlineImages", new InlineImagesHandler());
    categoryHandlers.put("XObjects", new XObjectsHandler());
    categoryHandlers.put("MarkedContent", new MarkedContentHandler());
    categoryHandlers.put("Compatibility", new CompatibilityHandler());
  }

  /**
   * Call the operator using its name and the operands.
   * @param operatorName operator name
   * @param operands operand list
   * @throws PDFException is thrown by subclasses
   */
  @Override
  public void callOperator(String operatorName,PDFObject[] operands)
                    throws PDFException
  {
    Operator operator = operators.getOperator(operatorName);

    AbstractCategoryHandler categoryHandler = 
        (AbstractCategoryHandler)categoryHandlers.get(operator.getCategory());
    // A category without a handler is only reported on stderr and its operator is dropped; no
    // exception is thrown.
    if (categoryHandler != null)
    {
      categoryHandler.handleOperator(operator,contentContext,operands);
    }
    else
    {
      System.err.println("TODO: " + operator.getName() + " still unhandled.");
    }
  }

  /**
   * Wrap operands from an array of PDFObjects into a single one.
   * @param operands PDFObjects from Parser.
   * @return single PDFObject that contains operands.
   */
  private PDFObject wrapOperands(PDFObject[] operands)
  {
    PDFObject value;
    if (operands.length == 1)
    {
      value = operands[0];
    }
    else if (operands.length > 1)
    {
      PDFArray valueArray = new PDFArray();
      for (int i=0; i < operands.length; i++)
      {
        PDFObject object = operands[i];
        valueArray.put(object);
      }
      value = valueArray;
    }
    else
    {
      throw new RuntimeException("TODO");
    }
    return value;
  }

  /**
   * Return the collected content.
   * @return ContentObjectSequence or null, if receiver is another class
   */
  public ContentObjectSequence getContent()
  {
    ContentObjectSequence result;
    // This depends on the current context, which setContentContext may have replaced.
    if (contentContext instanceof ContentContextObjectSequence)
    {
      result = ((ContentContextObjectSequence)contentContext).getContent();
    }
    else
    {
      result = null;
    }
    return result;
  }

  /**
   * Sets the content context.
   * @param contentContext the context to use
   */
  public void setContentContext(ContentContext contentContext)
  {
    // Replaces the context used by all later operators. The earlier stack and marks are no longer
    // seen.
    this.contentContext = contentContext;
  }
}
