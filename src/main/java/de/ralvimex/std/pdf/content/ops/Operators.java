/*
 * Builds a single shared table of content-stream operator definitions, read once from an XML
 * resource when the class is first loaded. The resource is parsed, and each child element named
 * "operator" under the root becomes an Operator keyed by its name. getInstance hands out that one
 * table, and getOperator looks up entries by name.
 */
package de.ralvimex.std.pdf.content.ops;

import de.ralvimex.std.pdf.interpreter.PDFInterpreter;
import de.ralvimex.std.util.XMLUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Container for all Operators defines.
 */
public class Operators
{
  //fields
  private Hashtable operators;
  /**
   * Eager initialization runs the constructor exactly once, at class load time, so any failure
   * reading the XML surfaces during class initialization.
   */
  private static Operators theInstance = new Operators();

  /**
   * Private constructor.
   */
  private Operators()
  {
    // The resource name is resolved relative to PDFInterpreter's package, not this class's
    // package.
    InputStream is=PDFInterpreter.class.getResourceAsStream("operators.xml");
    BufferedInputStream bis = new BufferedInputStream(is);
    Document operatorDocument = XMLUtils.readDocument(bis);
    Element[] operatorNodes = XMLUtils.elementGetChildElements(operatorDocument.getDocumentElement(),"operator");
    operators = new Hashtable();
    for (int i = 0;i < operatorNodes.length;i++)
    {
      Element element = operatorNodes[i];

      Operator operator = new Operator(element);
      // If two elements share a name, the later one replaces the earlier one in the table.
      operators.put(operator.getName(),operator);
    };
  };

  /**
   * Singleton instance.
   * @return the instance
   */
  public static Operators getInstance()
  {
    return theInstance;
  };

  /**
   * Retrieve an operator.
   * @param name operator name
   * @return the requested operator
   */
  public Operator getOperator(String name)
  {
    // Hashtable.get returns null for a name that is not in the table, so callers get null for
    // unknown operators.
    return (Operator)operators.get(name);
  };
};
