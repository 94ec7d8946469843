package de.ralvimex.psfrontend;

import de.ralvimex.std.error.ErrorManager;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

/**
 * A panel to display the 'CTLW processing' section.
 */
class SEPanelCTLW extends PSPanel
{
  /**
   * RCS ID
   */
  private static final String rcsID = "$Id: SEPanelCTLW.java,v 1.6 2010-12-07 16:16:32 jdoe Exp $"; 

  /** the combobox to display CTLW settings */
  private JComboBox cboxCTLW_m;


  /**
   * Constructor for SEPanelCTLW.
   * @param mediator The mediator object for the whole installer.
   */
  public SEPanelCTLW(PSMediator mediator)
  {
    super(mediator);

    // The listener is attached only after the list is filled, so building the combo box does not
    // write to the profile.
    this.cboxCTLW_m = new JComboBox(getPossibleCTLW());
    cboxCTLW_m.addItemListener(new ComboBoxListener());
    this.setBorder(BorderFactory.createTitledBorder(getMessage("Title")));
    this.add(cboxCTLW_m);

    // The listener is already attached here, so a selection that differs from the initial one
    // writes its code back to the profile and calls changeState.
    updateState();
  }


  /**
   *  This method updates the labels and the enabled state of all labels
   *  and controls depending on the configuration state in the profile!
   */
  public void updateState()
  {
    // Any code other than 2 to 7, including 1, shows the "allinct" entry. These code-to-message
    // pairs must match the ones in ComboBoxListener.
    int ctlw = getProfile().getCTLW();
    String item = getMessage("allinct");
    if (ctlw == PSProfile.ALL_IN_CT_AHF)
    {
      item = getMessage("allinctahf");
    }
    else if (ctlw == PSProfile.CTLW)
    {
      item = getMessage("splitctlw");
    }
    else if (ctlw == PSProfile.ONLY_CT)
    {
      item = getMessage("onlyct");
    }
    else if (ctlw == PSProfile.ONLY_LW)
    {
      item = getMessage("onlylw");
    }
    else if (ctlw == PSProfile.ONLY_LW_BMP)
    {
      item = getMessage("onlylwbmp");
    }
    else if (ctlw == PSProfile.ONLY_LWWITHIMAGE)
    {
      item = getMessage("LWWithImage");
    }
    cboxCTLW_m.setSelectedItem(item);
  }


  /**
   * Return a Vector of possible CTLW settings, depending on the application type.
   * @return The possible settings for the 'CTLW processing'.
   */
  private Vector getPossibleCTLW()
  {
    Vector vec = new Vector();
 
    vec.addElement(getMessage("allinct"));

    // Other application types offer only "allinct".
    if (getConfig().getApplicationType() == PSConfig.AT_OFFSET)
    {
      vec.addElement(getMessage("splitctlw"));
      vec.addElement(getMessage("onlyct"));
      vec.addElement(getMessage("onlylw"));
      vec.addElement(getMessage("LWWithImage"));
    }

    return vec;
  }


  /**
   * Helper class to handle combobox events.
   */
  class ComboBoxListener implements ItemListener
  {
    public void itemStateChanged(ItemEvent e)
    {
      JComboBox cb = (JComboBox)e.getSource();
      String item = (String) cb.getSelectedItem();

      // Entries are matched by their localized text, so each message key must yield a distinct
      // string. Text that matches none of them is a fatal error.
      if (item.equals(getMessage("allinct")))
      {
        getProfile().setCTLW(PSProfile.ALL_IN_CT);
      }
      else if (item.equals(getMessage("allinctahf")))
      {
        getProfile().setCTLW(PSProfile.ALL_IN_CT_AHF);
      }
      else if (item.equals(getMessage("splitctlw")))
      {
        getProfile().setCTLW(PSProfile.CTLW);
      }
      else if (item.equals(getMessage("onlyct")))
      {
        getProfile().setCTLW(PSProfile.ONLY_CT);
      }
      else if (item.equals(getMessage("onlylw")))
      {
        getProfile().setCTLW(PSProfile.ONLY_LW);
      }
      else if (item.equals(getMessage("onlylwbmp")))
      {
        getProfile().setCTLW(PSProfile.ONLY_LW_BMP);
      }
      else if (item.equals(getMessage("LWWithImage")))
      {
        getProfile().setCTLW(PSProfile.ONLY_LWWITHIMAGE);
      }
      else
      {
        ErrorManager.showFatalI18NError("UnexpectedElse");
      }
      changeState();
    }
  } // class ComboBoxListener

}
