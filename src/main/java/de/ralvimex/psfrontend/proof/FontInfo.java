package de.ralvimex.psfrontend.proof;

import de.ralvimex.std.ps.ACFontDictWrap;

import java.awt.Component;

/**
 * Shows font dictionary fields. The font name is kept here, not in the wrapper.
 */
public class FontInfo extends Info {
  private static String rcsID = "$Id: FontInfo.java,v 1.2 2001-04-17 10:42:39 dev2 Exp $";

  /** name of the font set by outside since not known in the wrapper. */
  private String fontname_m;

  /*******************************************************************************/
  /****                                                                       ****/
  /****             constructors                                              ****/
  /****                                                                       ****/
  /*******************************************************************************/

  public FontInfo(String fontname, ACFontDictWrap dict) {
    super(dict);
    setFontName(fontname);
  } // new

  /*******************************************************************************/
  /****                                                                       ****/
  /****             public methods                                            ****/
  /****                                                                       ****/
  /*******************************************************************************/

  /*****************************************************************/
  /** Set the name of the font set by outside since not known in the wrapper.
   */
  public void setFontName(String fn) {
    fontname_m = fn;
  } // setFontName

  /*****************************************************************/
  /** Returns the name of the font.
   * @return name of the font.
   */
  public String getFontName() {
    return (fontname_m);
  } // getFontName

  /*****************************************************************/
  /** Returns the associated output object as visible component.<p>
   * Overwritten.
   * @return associated output as component.
   */
  @Override
  public Component getComponent() {
    // The information object must be an ACFontDictWrap.
    ACFontDictWrap dict = (ACFontDictWrap) getInfoObject();
    InfoPane panel = new InfoPane();

    // The name does not go through getInfo. A null name appears as the text "null" and an empty
    // one as an empty field, never as "?".
    panel.addEntry(I18N.getMessage("FontInfo.Name"), "" + getFontName());
    // The font type is concatenated to text first, so getInfo substitutes "?" only if that text is
    // empty.
    panel.addEntry(I18N.getMessage("FontInfo.FontType"), getInfo(""
        + dict.getFontType()));
    panel.addEntry(I18N.getMessage("FontInfo.Weight"), getInfo(dict
        .getWeight()));
    panel.addEntry(I18N.getMessage("FontInfo.FamilyName"), getInfo(dict
        .getFamilyName()));
    panel.addEntry(I18N.getMessage("FontInfo.BaseName"), getInfo(dict
        .getBaseName()));
    panel.addEntry(I18N.getMessage("FontInfo.FullName"), getInfo(dict
        .getFullName()));
    panel.addEntry(I18N.getMessage("FontInfo.Notice"), getInfo(dict
        .getNotice()));
    panel.addEntry(I18N.getMessage("FontInfo.Version"), getInfo(dict
        .getFontVersion()));

    return (panel);
  } // getComponent

} // FontInfo
