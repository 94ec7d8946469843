package de.ralvimex.ppdreader;

import de.ralvimex.ppd.PPDMapUiConstraintsMultipleObject;

import java.awt.event.ItemEvent;

/*
 * This class is the ItemListener implementation which gets attached 
 * to a checkbox.
 * 
 */
class PPD_UI_ItemChangedListener_Checkbox extends PPD_UI_ItemChangedListener
{
  private final static String rcsID =
    "$Id: PPD_UI_ItemChangedListener_Checkbox.java,v 1.2 2000-07-12 16:17:00 user1 Exp $";


/**
 * Constructor. 
 * Contains remembered parameters passed to a constructor.
 *
 * @param mediator The mediator
 * @param uiConstraints The constraints
 */
  PPD_UI_ItemChangedListener_Checkbox (
    PPD_ReaderMediator mediator,
    PPDMapUiConstraintsMultipleObject uiConstraints)
  {
    this.mediator = mediator;
    this.uiConstraints = uiConstraints;
  }

/**
 * This public method implements the interface method of 
 * ItemListener. It is called when the value in the checkbox changes.
 *
 * @param e ItemEvent thrown by the checkbox
 */
  public void itemStateChanged (ItemEvent e)
  {
    // Each toggle updates both choices. Selecting disables the conflicts of "True" and re-enables
    // those of "False"; deselecting does the reverse. An item constrained by both keys ends in the
    // state set by the second call.
    changeKey ("True", e.getStateChange () == ItemEvent.SELECTED);
    changeKey ("False", e.getStateChange () == ItemEvent.DESELECTED);
  }

}
