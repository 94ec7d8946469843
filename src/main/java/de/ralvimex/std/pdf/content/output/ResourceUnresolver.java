/*
 * Sits between a content producer and a further graphics object, and rewrites operand lists so
 * that resource objects become names in one resource dictionary owned by this filter. Each call
 * looks up the operator and registers any resource operand in that dictionary. The call is then
 * forwarded with the dictionary prepended as operand zero. Operators without resources pass
 * through untouched. Because the dictionary lives as long as the filter, every forwarded call
 * carries the same, growing dictionary.
 */
package de.ralvimex.std.pdf.content.output;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColoredPatternColorSpace;
import de.ralvimex.std.pdf.content.ops.Operator;
import de.ralvimex.std.pdf.content.ops.Operators;
import de.ralvimex.std.pdf.interpreter.PDFGenericGraphics;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PatternDict;
import de.ralvimex.std.pdf.objects.PatternFactory;

/**
 * Graphics filter that puts resource operands into its own resource
 * dictionary and passes the operators with the resource dictionary and
 * resource names on to the next graphics object.
 */

public class ResourceUnresolver implements PDFGenericGraphics {
  /**
   * a list of all PDF operators
   */
  private static Operators operators = Operators.getInstance();

  /**
   * Receiver of every forwarded call, set once in the constructor.
   */
  PDFGenericGraphics next;
  /**
   * Shared by all calls, so resources registered earlier stay in it and later calls refer to the
   * same object.
   */
  PDFResources resources;

  public ResourceUnresolver(PDFGenericGraphics next) {
    this.next = next;
    this.resources = new PDFResources();
  }

  public void callOperator(String operatorName, PDFObject []operands)
      throws PDFException {
    PDFName category, name;
    Operator operator = operators.getOperator(operatorName);
    if (operator == null) {
      System.err.println(operatorName);
    }

    // Operators whose resource is named explicitly take it as operand zero, and that object is
    // replaced by its name; for example [obj, a] becomes [resources, name, a].
    if (operator.hasResource() && ! operator.isResourceImplicit()) {
      category = new PDFName(operator.getResource());
      // A colored pattern color space is not stored; the fixed Pattern name is forwarded instead.
      if (operands[0] instanceof PDFColoredPatternColorSpace) {
        name = PDFName.PATTERN;
      } else {
        name = resources.putResource(category, operands[0], true);
      }

      PDFObject []newOperands;
      newOperands = new PDFObject[operands.length + 1];

      newOperands[0] = resources;
      newOperands[1] = name;

      // Starts at index 2 and reads operands[i - 1], because slot 0 holds the dictionary and slot
      // 1 the name that replaced operands[0].
      for (int i = 2; i < newOperands.length; i++) {
        newOperands[i] = operands[i - 1];
      }

      next.callOperator(operatorName, newOperands);
    } else if (operator.hasResource() &&
               operator.getResource().equals("Properties")) {

      // Properties may come inline as the last operand. Only then is the dictionary registered and
      // its position taken by the returned name, so [tag, dict] becomes [resources, tag, name].
      if (operands[operands.length - 1] instanceof PDFDictionary) {
        category = new PDFName(operator.getResource());
        PDFDictionary properties = (PDFDictionary) operands[operands.length - 1];
        name = resources.putResource(category, properties, true);

        PDFObject []newOperands;
        newOperands = new PDFObject[operands.length + 1];

        newOperands[0] = resources;
        for (int i = 1; i < newOperands.length - 1; i++) {
          newOperands[i] = operands[i - 1];
        }
        newOperands[newOperands.length - 1] = name;

        next.callOperator(operatorName, newOperands);
      } else {
        // Properties given in another form keep all operands, shifted one slot right behind the
        // dictionary.
        PDFObject []newOperands;
        newOperands = new PDFObject[operands.length + 1];

        newOperands[0] = resources;

        for (int i = 1; i < newOperands.length; i++) {
          newOperands[i] = operands[i - 1];
        }
        next.callOperator(operatorName, newOperands);
      }
    } else if (operator.getCode().toLowerCase().equals("scn")) {
      // For scn and SCN, a pattern object at the end of the colour value array is registered and
      // swapped for its name. The rewritten array is also written back into the caller's operand
      // array.
      if (operands[operands.length - 1] instanceof PDFArray) {
        PDFArray colorValue = (PDFArray) operands[operands.length - 1];
        if (PatternFactory.isInstance(colorValue.get(colorValue.size() - 1))) {
          PatternDict patternDict;
          patternDict = PatternFactory.getInstance(colorValue.get(colorValue.size() - 1));

          name = resources.addPattern(patternDict);

          colorValue = new PDFArray(colorValue);
          colorValue.replace(colorValue.size() - 1, name);
          operands[operands.length - 1] = colorValue;
        }
      }

      // The scn family gets the dictionary prepended even when no pattern was found.
      PDFObject []newOperands;
      newOperands = new PDFObject[operands.length + 1];

      newOperands[0] = resources;
      for (int i = 1; i < newOperands.length; i++) {
        newOperands[i] = operands[i - 1];
      }
      next.callOperator(operatorName, newOperands);
    } else {
      // Operators without resources are forwarded with their original operand array.
      next.callOperator(operatorName, operands);
    }
  }
}
