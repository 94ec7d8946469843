/*
 * Shows a page's size in centimetres, inches and points, each rounded to two decimals, under a
 * heading row. The size comes from the page wrapper as a width/height pair in points and is
 * converted through PSUtility before rounding.
 */
package de.ralvimex.psfrontend.proof;

import de.ralvimex.std.ps.ACPageDictWrap;
import de.ralvimex.std.ps.PSUtility;

import java.awt.Component;
import java.text.DecimalFormat;

public class PageInfo extends Info {
  private static String rcsID = "$Id: PageInfo.java,v 1.4 2015-09-11 09:59:23 dev1 Exp $";

  /** Number of the page. */
  private final int pageNo_m;

  /*******************************************************************************/
  /****                                                                       ****/
  /****             constructors                                              ****/
  /****                                                                       ****/
  /*******************************************************************************/

  public PageInfo(ACPageDictWrap dict, int pageNo) {
    super(dict);
    pageNo_m = pageNo;
  } // PageInfo

  /*******************************************************************************/
  /****                                                                       ****/
  /****             public methods                                            ****/
  /****                                                                       ****/
  /*******************************************************************************/

  /*****************************************************************/
  /** Returns the number of the page.
   * @return number of the page.
   */
  public int getPageNo() {
    return (pageNo_m);
  } // getPageNo

  /*****************************************************************/
  /** Returns the associated output object as visible component.<p>
   * @return associated output as component.
   */
  @Override
  public Component getComponent() {
    ACPageDictWrap dict = (ACPageDictWrap) getInfoObject();
    double[] ps = dict.getPageSize();
    // A missing page size is shown as 0 x 0 in every unit instead of failing.
    if (ps == null) {
      ps = new double[] { 0.0, 0.0 };
    }
    double width = ps[0];
    double height = ps[1];

    // The rounded doubles are concatenated in Double's own text form, so 612 x 792 points appears
    // as "612.0 x 792.0".
    String sizePoint = "" + fraction(width, 2) + " x " + fraction(height, 2);
    String sizeInch = ""
      + fraction(PSUtility.PointToInch(width), 2) + " x "
      + fraction(PSUtility.PointToInch(height), 2);
    String sizeCM = ""
      + fraction(PSUtility.PointToCM(width), 2) + " x "
      + fraction(PSUtility.PointToCM(height), 2);

    InfoPane panel = new InfoPane();

    // The heading row has an empty value so that the three unit rows appear beneath it.
    panel.addEntry(I18N.getMessage("PageInfo.PageSize"), "");
    panel.addEntry(I18N.getMessage("PageInfo.PageSizeCM"), sizeCM);
    panel.addEntry(I18N.getMessage("PageInfo.PageSizeInch"), sizeInch);
    panel.addEntry(I18N.getMessage("PageInfo.PageSizePoint"), sizePoint);

    return (panel);
  } // getComponent

  /**
   * Fraction the double value.
   */
  private double fraction(double value, int fractionDigits) {
    // FACTOR fixes rounding at two decimals regardless of fractionDigits; the DecimalFormat step
    // can only trim further.
    final double FACTOR = 100.0;
    try {
      DecimalFormat decimalFormat_m = new DecimalFormat();
      decimalFormat_m.setGroupingUsed(false);
      decimalFormat_m.setMaximumFractionDigits(fractionDigits);

      // Rounds half up for non-negative values by shifting two places, adding 0.5 and truncating:
      // 595.276 gives 59528.1, which truncates to 59528 and then 595.28. Values above about 21.4
      // million overflow the int cast and clamp to Integer.MAX_VALUE / 100.
      value = (int) (value * FACTOR + 0.5) / FACTOR;
      String s = decimalFormat_m.format(value);
      // DecimalFormat uses the default locale, so where the decimal separator is a comma the parse
      // throws and the catch returns the value already rounded in the previous step.
      value = Double.parseDouble(s);
    }
    catch (Exception e) {}
    return value;
  } // fraction

} // PageInfo
