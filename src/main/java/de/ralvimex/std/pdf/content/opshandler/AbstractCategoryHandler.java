package de.ralvimex.std.pdf.content.opshandler;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.ops.Operator;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFObject;

/**
 * Base class of the OperationCategoryHandlers.
 * See <a href="Operators.html">Operator List</a>
 *
 */
public abstract class AbstractCategoryHandler
{
  /**
   * Handle Operator and modify ContentContext.
   * @param operator Operator enumeration.
   * @param contentContext ContentContext to use
   * @param object PDFObject.
   * @throws PDFException
   */
  public abstract void handleOperator(Operator operator,
                                      ContentContext contentContext,
                                      PDFObject[] object)
                                      throws PDFException;


  /**
   * Wrap operands from an array of PDFObjects into a single one.
   * @param operands PDFObjects from Parser.
   * @param offset index of the first operand to wrap
   * @return single PDFObject that contains operands.
   */
  protected PDFObject wrapOperands(PDFObject[] operands, int offset)
  {
    // Exactly one remaining operand is returned as it is. Two or more are wrapped in a PDFArray in
    // their original order. For example, 4 operands at offset 1 give an array of 3.
    PDFObject value;
    // Callers that cast the result to PDFArray therefore need at least two operands from offset
    // on.
    if ((operands.length - offset) == 1)
    {
      value = operands[offset];
    }
    else if ((operands.length - offset) > 1)
    {
      PDFArray valueArray = new PDFArray();
      for (int i=offset; i<operands.length; i++)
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
   * Same as wrapOperands(operands, 0), so every operand is included.
   */
  protected PDFObject wrapOperands(PDFObject[] operands)
  {
    return wrapOperands(operands,0);
  }
}
