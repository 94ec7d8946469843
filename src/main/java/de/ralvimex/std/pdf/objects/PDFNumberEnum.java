/*
 * Gives a PDF integer a display name, so that subclasses can define named constants that still
 * write as plain integers.
 */
package de.ralvimex.std.pdf.objects;

/**
 * Base of the integer valued enumerations (LineCap, ShadingType, ...). The value is written as a
 * PDF integer; the name is the Java field name of the constant, as the property editors show it.
 */
public abstract class PDFNumberEnum extends PDFInteger {

  private final String name;

  protected PDFNumberEnum(int value, String name) {
    super(value);
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
