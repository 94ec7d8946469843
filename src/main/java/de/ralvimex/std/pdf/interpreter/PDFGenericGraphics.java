package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFObject;

/**
 * Graphics interface receiving each operator by name together with its
 * operands.
 */
public interface PDFGenericGraphics {

  /**
   * Each call carries one operator name together with its operands as an array.
   */
  void callOperator(String operator,
                    PDFObject[] operands) throws PDFException;

}
