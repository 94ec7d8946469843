package de.ralvimex.psfrontend.proof;

import java.awt.Component;

import javax.swing.JLabel;

/**
 * Base for proof tree entries. It wraps one information object and turns it into a component for
 * display.
 */
public abstract class Info {
  private static String rcsID = "$Id: Info.java,v 1.3 2010-12-07 16:37:33 dev1 Exp $";

  /** The information object.   */
  private Object infoObject_m               = null; 

  /*******************************************************************************/
  /****                                                                       ****/
  /****             constructors                                              ****/
  /****                                                                       ****/
  /*******************************************************************************/

  public Info(Object obj) {
    setInfoObject(obj);
  } // new

  /*******************************************************************************/
  /****                                                                       ****/
  /****             public methods                                            ****/
  /****                                                                       ****/
  /*******************************************************************************/

  /*****************************************************************/
  /** Sets an object with information.
   */
  public void setInfoObject(Object obj) {
    infoObject_m = obj;
  } // setInfoObject

  /*****************************************************************/
  /** Returns the object with the information.
   * @return the object with the information.
   */
  public Object getInfoObject() {
    return (infoObject_m);
  } // getInfoObject

  /*****************************************************************/
  /** Check equality.<p>
   * @param o Check equality to this object.
   * @return true, if o is an Info whose information object equals this one.
   */
  @Override
  public boolean equals(Object o) {
    // Equality goes by the information object alone, so Info objects of different subclasses that
    // wrap equal objects are equal. This instance's information object must not be null.
    return (
        o != null &&
        o instanceof Info &&
        getInfoObject().equals(((Info)o).getInfoObject()));
  }

  /** Returns the hash code for the object.<p> Uses the hash code of the
   * information object.
   * 
   * @return hash code of the information object.
   */
  @Override
  public synchronized int hashCode() {
    // Matches equals, so an Info can serve as a hash key. Changing the information object later
    // changes the hash.
    return ( getInfoObject().hashCode());
  } // hashCode

  /*****************************************************************/
  /** Returns the associated output object as visible component.<p>
   * Should be overwritten.
   * @return associated output as component.
   */
  public Component getComponent() {
    Object o = getInfoObject();
    // Fallback for subclasses that do not override this: the object's text, or an empty label when
    // the object is null.
    return (new JLabel((o != null) ? o.toString() : ""));
  } // getComponent

  /*******************************************************************************/
  /****                                                                       ****/
  /****             protected methods                                         ****/
  /****                                                                       ****/
  /*******************************************************************************/

  /*****************************************************************/
  /** Returns a valid string, even in case of null.
   */
  protected String getInfo(String info) {
    // Null and empty both become "?", so every row shows something.
    return (((info != null) && (info.length() > 0)) ? info : "?");
  } // getInfo

} // end Info
