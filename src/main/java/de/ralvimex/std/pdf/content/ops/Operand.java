/*
 * Holds one operand's name and type as plain strings that never change after construction.
 */
package de.ralvimex.std.pdf.content.ops;

/**
 * One operand of an operator as described by an operand element of operators.xml.
 */
public class Operand
{
  private String name;
  private String type;

  public Operand(String name, String type)
  {
    this.name=name;
    this.type=type;
  }

  public String getName()
  {
    return name;
  }

  public String getType()
  {
    return type;
  }
}
