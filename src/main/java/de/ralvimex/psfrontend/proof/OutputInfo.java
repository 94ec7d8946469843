/*
 * Makes an Info for an AWT component, adding nothing beyond what the superclass constructor does.
 */
package de.ralvimex.psfrontend.proof;

import java.awt.Component;

/** class OutputInfo
 */
public class
OutputInfo
  extends Info
{
  public
  OutputInfo(
    final Component comp)
  {
    super(comp);
  }
}
