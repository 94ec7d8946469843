package de.ralvimex.std.pdf.content.opshandler;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.gstate.ClipPath;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.ops.Operator;
import de.ralvimex.std.pdf.objects.PDFObject;

/**
 * OperationCategoryHandler for category ClippingPaths.
 * See <a href="Operators.html">Operator List</a>
 *
 */
public class ClippingPathsHandler extends AbstractCategoryHandler
{
  /**
   * Handle Operator and modify ContentContext.
   * @param operator Operator enumeration.
   * @param contentContext ContentContext to use
   * @param operands PDFObjects.
   * @throws PDFException
   */
  @Override
  public void handleOperator(Operator operator,
                             ContentContext contentContext,
                             PDFObject[] operands)
                             throws PDFException
  {
    String name = operator.getName();
    int fillMode;
    // Only these two operator names are accepted; any other category member throws.
    if (name.equals("setClip"))
    {
      // The fill mode passed to ClipPath is 0 for nonzero winding and 1 for even-odd.
      fillMode = ContentObject.WIND_NON_ZERO; // nonzero winding rule
    }
    else if (name.equals("setEOClip"))
    {
      fillMode = ContentObject.WIND_EVEN_ODD; // even-odd rule
    }
    else
    {
      throw new PDFException("unknown clip operator: "+name);
    }
    // With an empty current path no clip object is added, so the clip stays as it was.
    if (!contentContext.currentGState().isPathEmpty())
    {
      // The clip is built from the path as it stands when the clip operator is seen.
      ClipPath clip = new ClipPath(contentContext.currentGState().getPath(),
                                   fillMode);
      contentContext.currentGState().addClipObject(clip);
    }
  }
}
