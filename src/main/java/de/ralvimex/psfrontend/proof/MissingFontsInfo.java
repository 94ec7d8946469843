/*
 * Lists the keys of a PostScript dictionary as font names, one row per key with an empty value
 * column, in an InfoPane built anew on each request.
 */
package de.ralvimex.psfrontend.proof;

import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSName;

import java.awt.Component;
import java.util.Enumeration;

public class MissingFontsInfo extends Info {
  private static String rcsID = "$Id: MissingFontsInfo.java,v 1.2 2001-04-17 10:42:39 dev2 Exp $";

  /*******************************************************************************/
  /****                                                                       ****/
  /****             constructors                                              ****/
  /****                                                                       ****/
  /*******************************************************************************/

  public MissingFontsInfo(PSDict dict) {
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
    InfoPane panel = new InfoPane();
    // The info object must be a non-null PSDict whose keys are all PSName objects; any other key
    // type fails the cast with ClassCastException.
    PSDict dict = (PSDict) getInfoObject();

    // Row order follows the dictionary's key enumeration, and an empty dictionary yields an empty
    // pane; the value column is left blank because only the key names are shown.
    for (Enumeration e = dict.keys(); e.hasMoreElements();) {
      PSName fontname = (PSName) e.nextElement();
      panel.addEntry(fontname.getName(), "");
    }

    return (panel);
  } // getComponent

} // MissingFontsInfo
