/*
 * Shows each entry of a PostScript dictionary as a row, with the key's name as the title and the
 * value's toString text as the value.
 */
package de.ralvimex.psfrontend.proof;

import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSObject;

import java.awt.Component;
import java.util.Enumeration;

public class MissingOPIInfo extends Info {
  private static String rcsID = "$Id: MissingOPIInfo.java,v 1.2 2001-04-17 10:42:39 dev2 Exp $";

  /*******************************************************************************/
  /****                                                                       ****/
  /****             constructors                                              ****/
  /****                                                                       ****/
  /*******************************************************************************/

  public MissingOPIInfo(PSDict dict) {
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
    // Requires a non-null PSDict with PSName keys; a key of another type fails the cast with
    // ClassCastException.
    PSDict dict = (PSDict) getInfoObject();

    // Rows appear in the dictionary's enumeration order, and an empty dictionary gives an empty
    // pane.
    for (Enumeration e = dict.keys(); e.hasMoreElements();) {
      PSName filename = (PSName) e.nextElement();
      PSObject value = dict.get(filename);
      // The value is looked up again by key for each row, and its toString result is shown as it
      // is rather than converted by type.
      panel.addEntry(filename.getName(), value.toString());
    }

    return (panel);
  } // getComponent

} // MissingOPIInfo
