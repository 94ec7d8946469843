package de.ralvimex.std.pdf.content.opshandler;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.gstate.SimpleGStateAttribute;
import de.ralvimex.std.pdf.content.ops.Operator;
import de.ralvimex.std.pdf.objects.PDFExtGState;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;

import java.util.Enumeration;

/**
 * OperationCategoryHandler for category GeneralGState.
 * See <a href="Operators.html">Operator List</a>
 *
 */
public class GeneralGStateHandler extends AbstractCategoryHandler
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
    String name = operator.getName();
    // A gstatemap entry on the operator overrides its name as the attribute key.
    if (operator.getGstatemap() != null)
    {
      name = operator.getGstatemap();
    }
    if (name.equals("setGState"))
    {
      // The edits below are made on the dictionary returned here.
      PDFExtGState gstate = PDFExtGState.getInstance(object[0]);
      // OP without op makes op copy OP, so both stroke and fill carry the same overprint value.
      if (gstate.containsKey(PDFExtGState.KEY_OP))
      { // an OP-entry exists
        if (!gstate.containsKey(PDFExtGState.KEY_op))
        { // if op does not exist, it is copied from OP
          gstate.put(PDFExtGState.KEY_op,
                     gstate.get(PDFExtGState.KEY_OP));
        }
      }
      // When both forms are present, the plain TR, UCR or BG entry is removed and the "2" form
      // wins.
      if (gstate.containsKey(PDFExtGState.KEY_TR))
      { // if a TR2-entry exists, no TR-entry has to exist.
        if (gstate.containsKey(PDFExtGState.KEY_TR2))
        { // if TR does exist as well, it is deleted.
          gstate.remove(PDFExtGState.KEY_TR);
        }
      }
      if (gstate.containsKey(PDFExtGState.KEY_UCR))
      { // if an UCR2-entry exists, no UCR-entry has to exist
        if (gstate.containsKey(PDFExtGState.KEY_UCR2))
        { // if UCR-entry does exist as well, it is deleted.
          gstate.remove(PDFExtGState.KEY_UCR);
        }
      }
      if (gstate.containsKey(PDFExtGState.KEY_BG))
      { // if a BG2-entry exists, no BG-entry has to exist
        if (gstate.containsKey(PDFExtGState.KEY_BG2))
        { // if BG-entry does exist as well, it is deleted.
          gstate.remove(PDFExtGState.KEY_BG);
        }
      }

      Enumeration keys = gstate.keys();
      while (keys.hasMoreElements())
      {
        PDFName key = (PDFName)keys.nextElement();
        // Keys that FlatGState does not treat as ExtGState keys are ignored.
        if (!FlatGState.isExtGStateKey(key.getString()))
        {
         continue;
        }
        PDFObject value = gstate.get(key);
        // Plain TR, BG and UCR are stored under their "2" keys, so the GState only ever holds the
        // "2" forms. For example, {TR: f} is stored as TR2 = f.
        if (key.equals(PDFExtGState.KEY_TR))
        { // rename TR if necessary
          key = PDFExtGState.KEY_TR2;
        }
        if (key.equals(PDFExtGState.KEY_BG))
        { // rename BG if necessary
          key = PDFExtGState.KEY_BG2;
        }
        if (key.equals(PDFExtGState.KEY_UCR))
        { // rename UCR if necessary
          key = PDFExtGState.KEY_UCR2;
        }
        contentContext.currentGState().
                                 setAttribute(new SimpleGStateAttribute(
                                 key.getString(),value));
      }
    }
    else
    {
      // A single operand is stored as is. Several operands are stored as one array under the
      // operator or mapped name.
      PDFObject value = wrapOperands(object);
      SimpleGStateAttribute attribute = new SimpleGStateAttribute(
                                                                  name,value);
      contentContext.currentGState().setAttribute(attribute);
    }
  }
}
