package de.ralvimex.psfrontend.proof;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node that carries an Info and the text the tree displays.
 */
public class Node extends DefaultMutableTreeNode {
  private static String rcsID = "$Id: Node.java,v 1.2 2001-04-17 10:42:39 dev2 Exp $";

  /** Text of the node.         */
  private String text_m = null; 

  /** Info of the node.         */
  private Info info_m = null; 

  /*******************************************************************************/
  /****                                                                       ****/
  /****             constructors                                              ****/
  /****                                                                       ****/
  /*******************************************************************************/

  public Node(Info info) {
    // Empty text, so the node shows a blank label.
    this(info, "");
  } // Node

  /**
   * Info and text are kept in their own fields; the DefaultMutableTreeNode user object stays
   * unset.
   */
  public Node(Info info, String text) {
    setInfo(info);
    setText(text);
  } // Node

  /*******************************************************************************/
  /****                                                                       ****/
  /****             public methods                                            ****/
  /****                                                                       ****/
  /*******************************************************************************/

  /*****************************************************************/
  /** Sets the information of the node.
   * @param info the information.
   */
  public void setInfo(Info info) {
    // May be null; CellRenderer then falls back to the default icons.
    info_m = info;
  } // setInfo

  /*****************************************************************/
  /** Returns the information of the node.
   * @return the information of the node.
   */
  public Info getInfo() {
    return (info_m);
  } // getInfo

  /*****************************************************************/
  /** Sets the text of the node.
   * @param text the text for the node.
   */
  public void setText(String text) {
    text_m = text;
  } // setText

  /*****************************************************************/
  /** Returns the text of the node.
   * @return the text of the node.
   */
  public String getText() {
    return (text_m);
  } // getText

  /*****************************************************************/
  /** Return the description of the node.<p>
   * Overwritten, return the string of the node.
   * @return the description of the node.
   */
  @Override
  public String toString() {
    // JTree uses this as the row label, and a null text shows as empty.
    return (getText());
  } // toString

} // Node
