package de.ralvimex.std.pdf.content.opshandler;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.ops.Operator;
import de.ralvimex.std.pdf.objects.PDFObject;

/**
 * OperationCategoryHandler for category Compatibility.
 * See <a href="Operators.html">Operator List</a>
 *
 */
public class CompatibilityHandler extends AbstractCategoryHandler
{
  /**
   * Handle Operator and modify ContentContext.
   * @param operator Operator enumeration.
   * @param contentContext ContentContext to use
   * @param object PDFObject.
   * @throws PDFException
   */
  @Override
  public void handleOperator(Operator operator,
                             ContentContext contentContext,
                             PDFObject[] object)
                             throws PDFException
  {
    //do nothing
  }
}
