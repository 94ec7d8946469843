package de.ralvimex.ppdreader;

import de.ralvimex.ppd.PPDMapUiConstraintsMultipleObject;

import java.awt.event.ItemEvent;

/**
 * This class is the ItemListener implementation which gets attached 
 * to a combobox.
 * 
 */
class PPD_UI_ItemChangedListener_Combobox extends PPD_UI_ItemChangedListener
{
  private final static String rcsID =
    "$Id: PPD_UI_ItemChangedListener_Combobox.java,v 1.2 2000-07-12 16:17:00 user1 Exp $";
  private final PPD_UI 
    ui;

/**
 * Constructor. Contains remembered parameters passed to a constructor.
 * @param mediator The mediator
 * @param uiConstraints The constraints
 * @param ui The UI 
 */
  PPD_UI_ItemChangedListener_Combobox (
    PPD_ReaderMediator mediator,
    PPDMapUiConstraintsMultipleObject uiConstraints,
    PPD_UI ui)
  {
    this.mediator = mediator;
    this.uiConstraints = uiConstraints;
    this.ui = ui;
  }

 /**
 * This public method implements the interface method of 
 * ItemListener. It is called when the value in the combobox changes.
 * @param e ItemEvent thrown by the combobox
 */
  public void itemStateChanged (ItemEvent e)
  {
    // A JComboBox reports the old item as DESELECTED and the new one as SELECTED. So the previous
    // choice's conflicts are enabled again and the new choice's conflicts are disabled. The event
    // item is the shown translation; the constraint key is the element's label value.
    String 
      key = ((PPD_Element.UIElement) ui.componentTranslationMap.get
        (e.getItem ())).label.value;
    changeKey (key, e.getStateChange () == ItemEvent.SELECTED);
  }
}
