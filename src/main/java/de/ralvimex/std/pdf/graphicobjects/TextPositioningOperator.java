/*
 * Holds one text-positioning operator as a discriminator string plus numeric operands, and applies
 * it in two ways: paint replays it on a PDFGraphics, while changeTextMatrix folds it into a
 * caller-owned matrix and graphic state. Both branch on the same four discriminators, so a new
 * operator must be added to both.
 */
package de.ralvimex.std.pdf.graphicobjects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFNumber;

/**
 * Class representing el-ts text positioning operator elements.
 */

public class TextPositioningOperator
{
  /**
   * Contructs a text positioning operator with th given discriminator and operands.
   * 
   * @param discriminator
   *          The discriminator.
   * @param operands
   *          The operands.
   */
  public TextPositioningOperator(String discriminator, PDFNumber[] operands)
  {
    this.discriminator = discriminator;
    this.operands = operands;
  }

  /**
   * Paints the operator object using <code>g</code>.
   * 
   * @param g
   *          The <code>PDFGraphics</code> to paint with.
   */
  public void paint(PDFGraphics g) throws PDFException
  {
    // A text block is opened only on a state-tracking graphics and only when none is open, so
    // consecutive positioning operators share one block.
    if (g instanceof GObjectStateGraphics) {
      GObjectStateGraphics btetGraphics = (GObjectStateGraphics) g;
      if (!btetGraphics.isInText()) {
        btetGraphics.beginText();
      }
    }

    // Operand counts are not checked: the two-operand forms read indices 0 and 1, setTextMatrix
    // reads 0 to 5, and a shorter array fails with an index error.
    if (discriminator.equals("textMoveToNextLine")) {
      g.textMoveToNextLine();
    }
    else if (discriminator.equals("moveToNextLineAndSetTextLead")) {
      g.moveToNextLineAndSetTextLead(operands[0], operands[1]);
    }
    else if (discriminator.equals("moveToNextLine")) {
      g.moveToNextLine(operands[0], operands[1]);
    }
    else if (discriminator.equals("setTextMatrix")) {
      g.setTextMatrix(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5]);
    }
    else {
      throw new RuntimeException("unknown text positioning operator: " + discriminator);
    }
  }

  public void changeTextMatrix(CTM ctm, GObjectTreeGState gState)
  {
    CTM newMatrix = new CTM();

    if (discriminator.equals("textMoveToNextLine")) {
      // Moves down by the stored leading, so a leading of 14 gives the translation (0, -14).
      newMatrix.translate(new PDFPoint(PDFInteger.ZERO, PDFNumber.get(-gState.getTextLeading().getDouble())));
      ctm.concat(newMatrix);
    }
    else if (discriminator.equals("moveToNextLineAndSetTextLead")) {
      newMatrix.translate(new PDFPoint(operands[0], operands[1]));
      // Leading is stored as the negated vertical offset, so operands (0, -14) store 14, which a
      // later textMoveToNextLine turns back into a move of -14.
      gState.putAttribute("textLeading", PDFNumber.get(-operands[1].getDouble()));
      ctm.concat(newMatrix);
    }
    else if (discriminator.equals("moveToNextLine")) {
      newMatrix.translate(new PDFPoint(operands[0], operands[1]));
      ctm.concat(newMatrix);
    }
    else if (discriminator.equals("setTextMatrix")) {
      // Replaces the matrix instead of concatenating, so earlier moves are discarded.
      ctm.setTo(new CTM(operands));
    }
    else {
      throw new RuntimeException("unknown text positioning operator: " + discriminator);
    }
  }

  /** The discriminator. */
  private String discriminator;

  /** The operands. */
  private PDFNumber[] operands;
}
