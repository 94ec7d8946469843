/*
 * Condition on a PDFColorSpace subject that compares whether the space counts as special with a
 * Boolean flag set through a bean property; toString() shows the flag and createCopy() carries it
 * over.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFPatternColorSpace;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

public class SpecialColorSpaceCondition extends Condition{

    /**
     * Defaults to false, so a fresh condition matches spaces that are neither pattern spaces nor
     * report isSpot().
     */
    private Boolean isSpecialColorSpace = Boolean.FALSE;

  public SpecialColorSpaceCondition(){}

  /**
   * Matches when the space being special (a pattern color space, or otherwise whatever the space
   * reports from isSpot()) equals the configured flag. The subject must be a PDFColorSpace.
   */
  public boolean matches  (Subject subject, PDFResources pageResources) throws Exception
  {
    PDFColorSpace cs = (PDFColorSpace)subject;
      boolean special;
      if (cs instanceof PDFPatternColorSpace)
        special = true;
      else
          special = cs.isSpot();
      // Boolean.equals compares values, so a null flag matches no color space.
      return Boolean.valueOf(special).equals(isSpecialColorSpace);

  }

  public Class subjectType ()
  {
    return PDFColorSpace.class;
  }


  public String toString ()
  {
    return getMessage ("displayName", new String[] {isSpecialColorSpace.toString()});
  }


    public Boolean getIsSpecialColorSpace() {
        return isSpecialColorSpace;
    }


    public void setIsSpecialColorSpace(Boolean isSpecialColorSpace) {
        this.isSpecialColorSpace = isSpecialColorSpace;
    }

    public Object createCopy()
    {
      SpecialColorSpaceCondition result = new SpecialColorSpaceCondition ();

      result.setIsSpecialColorSpace (isSpecialColorSpace);


      return result;
    }

}
