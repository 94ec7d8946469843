/*
 * Shows the halftone profile names from a HalftoneProfilesModel in a combo box, with an AM or FM
 * icon beside each. The inner model reads names straight from the profiles model and stores the
 * selection as a plain name. When the profiles model notifies its observers, the inner model falls
 * back to "Standard" if the selected name has gone, then tells its listeners that the whole list
 * changed.
 */
package de.ralvimex.artripx;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.ps.HalftoneModelType5;
import de.ralvimex.std.ps.HalftoneProfilesModel;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class HalftoneComboBox extends JComboBox {

  HalftoneProfilesModel halftoneProfilesModel;
  
  public HalftoneComboBox(HalftoneProfilesModel halftoneProfilesModel)
  {
    this.halftoneProfilesModel = halftoneProfilesModel;
    HalftoneComboBoxModel halftoneComboBoxModel = new HalftoneComboBoxModel(halftoneProfilesModel);
    setModel(halftoneComboBoxModel);
    setRenderer(new HalftoneComboBoxRenderer(halftoneProfilesModel));
    halftoneProfilesModel.addObserver(halftoneComboBoxModel);
  }
  
  private class HalftoneComboBoxModel implements ComboBoxModel, Observer
  {
    HalftoneProfilesModel hpm;
    Vector listeners = new Vector();
    String name;
    
    public HalftoneComboBoxModel(HalftoneProfilesModel hpm)
    {
      this.hpm = hpm;
      // Starts with the first profile name selected.
      name = hpm.getName(0);
      hpm.addObserver(this);
    }
    
    /**
     * Stores the name only; no listener is notified here.
     */
    public void setSelectedItem(Object anItem)
    {
      name = (String)anItem;
    }
  
    public Object getSelectedItem()
    {
      return name;
    }
  
    public int getSize()
    {
      return hpm.size();
    }
  
    public Object getElementAt(int index)
    {
      return hpm.getName(index);
    }
  
    public void addListDataListener(ListDataListener l)
    {
      listeners.addElement(l);
    }
  
    public void removeListDataListener(ListDataListener l)
    {
      listeners.removeElement(l);
    }

    /**
     * Fires one CONTENTS_CHANGED event spanning index 0 to the current size, so views reload every
     * entry.
     */
    public void update(Observable o, Object arg)
    {
      if(!hpm.containsName(name))
        name = "Standard";

      ListDataEvent le = new ListDataEvent(this,ListDataEvent.CONTENTS_CHANGED,0,getSize());
      
      for(Enumeration enumeration = listeners.elements();enumeration.hasMoreElements();)
      {
        ((ListDataListener)enumeration.nextElement()).contentsChanged(le);
      }
    } 
    
  }
  
  public class HalftoneComboBoxRenderer extends JLabel implements ListCellRenderer
  {
    private static final int MAXCELLLENGTH = 55;
    HalftoneProfilesModel profiles;
    ImageIcon am = ArtCom.getImageIcon("am.gif");
    ImageIcon fm = ArtCom.getImageIcon("fm.gif");

    public HalftoneComboBoxRenderer(HalftoneProfilesModel profiles)
    {
      this.profiles = profiles;
    }
    
    /**
     * A profile counts as FM when its model has copy protection for FM screens set; otherwise it
     * is shown as AM.
     */
    private boolean isFM(String halftoneName)
    {
      HalftoneModelType5 model = profiles.getModel(halftoneName);
      return model.getCopyProtectionForFMScreens();
    }
    
    public Component getListCellRendererComponent(JList list, Object cellValue, int index, boolean isSelected, boolean cellHasFocus)
    {
      
      if(cellValue != null)
      {
        String valueAsString = (String)cellValue;
        if(isFM(valueAsString))
        {
          setIcon(fm);
        }
        else
        {
          setIcon(am);
        }
    
        // Names over 55 characters are cut to 52 characters plus "...", so a 60-character name
        // renders as exactly 55 characters.
        if(valueAsString.length() > MAXCELLLENGTH)
        {
          valueAsString = valueAsString.substring(0,MAXCELLLENGTH-3)+"...";
        }
        setText(valueAsString);
      }
      // Colours follow the list's selection colours even when the value is null, in which case the
      // previous text and icon stay on this reused label.
      setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
      setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
      return this;
    }
  }
  
  /**
   * The selection is the model's stored name, so this cast returns whatever
   * setSelectedHalftoneName last put in.
   */
  public String getSelectedHalftoneName()
  {
    return (String)getSelectedItem();
  }
  
  public void setSelectedHalftoneName(String name)
  {
    setSelectedItem(name);
  }
  
}
