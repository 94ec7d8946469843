/*
 * Shows a document's info dictionary as a two-column list of localized labels and values.
 */
package de.ralvimex.psfrontend.proof;

import de.ralvimex.std.ps.ACInfoDictWrap;

import java.awt.Component;

public class FileInfo extends Info {
  private static String rcsID = "$Id: FileInfo.java,v 1.3 2003-02-05 16:41:16 dev2 Exp $";

  /*******************************************************************************/
  /****                                                                       ****/
  /****             constructors                                              ****/
  /****                                                                       ****/
  /*******************************************************************************/

  public FileInfo(ACInfoDictWrap dict) {
    super(dict);
  } // new

  /*******************************************************************************/
  /****                                                                       ****/
  /****             public methods                                            ****/
  /****                                                                       ****/
  /*******************************************************************************/

  /*****************************************************************/
  /** Returns the associated output object as visible component.<p>
   * Overwritten.
   * @return associated output as component.
   */
  @Override
  public Component getComponent() {
    // The info object must be an ACInfoDictWrap or the cast throws ClassCastException; a null
    // object throws NullPointerException at the first getter.
    ACInfoDictWrap dict = (ACInfoDictWrap) getInfoObject();
    InfoPane panel = new InfoPane();

    // getInfo turns a null or empty string into a question mark, so every row has visible text.
    panel.addEntry(I18N.getMessage("FileInfo.Title"), getInfo(dict.getTitle()));
    panel.addEntry(I18N.getMessage("FileInfo.Creator"), getInfo(dict
        .getCreator()));
    // Prefixing with an empty string converts the value to text that is never null or empty, so
    // getInfo leaves it unchanged; for example 1 becomes "1".
    panel.addEntry(I18N.getMessage("FileInfo.FirstLogicalPage"), getInfo(""
        + dict.getFirstLogicalPage()));
    panel.addEntry(I18N.getMessage("FileInfo.NumberOfLogicalPages"), getInfo(""
        + dict.getNumberOfLogicalPages()));
    panel.addEntry(I18N.getMessage("FileInfo.PDFVersion"), getInfo(dict
        .getPDFVersion()));

    return (panel);
  } // getComponent

} // FileInfo
