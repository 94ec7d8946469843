package de.ralvimex.std.pdf.objects;

/**
 *  Specific PDFName for ArtCom Order Colors.
 *  @precondition none
 * */
public class ArtComOrderColorName extends PDFName {
  private ArtComOrderColorName(String name) {
    super(name);
  }

  /**
   * @precondition index > 0
   */
  public ArtComOrderColorName(int index) {
    // Java requires the super call first, so the name is built before the index check; 7 gives
    // ArtComOrderColor07.
    super("ArtComOrderColor" + formatIndex(index));
    if (index <= 0) {
      throw new IndexOutOfBoundsException(index + " is not a legal index for an ArtComOrderColor.");
    }  
  }
  
  /**
   * Returns the given integer as a string, padded with a leading zero to at
   * least two digits.
   */
  private static String formatIndex(int index) {
    String result = Integer.toString(index);
    // Only a single digit gets padded; 12 stays 12 and 123 stays 123.
    if (result.length() == 1) {
      result = "0" + result;  
    }
    return result;  
  }
}
