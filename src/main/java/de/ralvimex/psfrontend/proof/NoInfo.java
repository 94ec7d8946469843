/*
 * Info placeholder that holds a null information object and supplies no component.
 */
package de.ralvimex.psfrontend.proof;

import java.awt.Component;

public class NoInfo extends Info {

  /*******************************************************************************/
  /****                                                                       ****/
  /****             constructors                                              ****/
  /****                                                                       ****/
  /*******************************************************************************/

  public NoInfo() {
    // With a null info object, CellRenderer gives a branch node the default closed icon and a leaf
    // the default leaf icon.
    super(null);
  } // NoInfo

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
    // Callers of getComponent must handle null, since no component is built here; the base class
    // would instead return an empty JLabel.
    return (null);
  } // getComponent

} // NoInfo
