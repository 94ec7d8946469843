package de.ralvimex.std.gui;

import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.EventObject;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * JPanel which is used to enter/edit a distance defined
 * by a number and a unit. The units can be set in a selectable list.
 */
public class DistancePanel extends ACPanel implements UnitWidget {
  
  
  // the current distance unit for displaying the value
  private DistanceUnit unit;
  
  private DistanceUnit[] units; 
  
  private DoubleTextField textField;
  private JComboBox unitSelector;
  
  
  
  /**
   *@param d is the initial distance
   *@param defaultUnit is the unit used for display; the first unit is used if it is unknown
   *@param units is an array of possible units
   */
  public DistancePanel(Distance d, DistanceUnit defaultUnit,
                       DistanceUnit[] units) {
    super();

    // The field first shows the value in the distance's own unit. The setUnit call at the end then
    // converts it to defaultUnit, which relies on unit being set here.
    unit = d.getUnit();
    textField = new DoubleTextField(d.getValue(d.getUnit()), 5);
    
    this.units = units;
        
    // An empty array is rejected because the fallback for an unknown default unit is units[0].
    if(units.length==0)
      throw new IllegalArgumentException("At least one unit required");
    

    if(!unitKnown(defaultUnit)) {
      defaultUnit = units[0];
    }
    
    
    unitSelector = new JComboBox(units);
    
    setLayout(new BorderLayout());
    
    add(textField, BorderLayout.CENTER);

    add(unitSelector, BorderLayout.EAST);
      
    // setSelectedItem inside setUnit fires this listener, even during construction. unitGroup is
    // still null then, so nothing is forwarded.
    unitSelector.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          DistanceUnit newUnit = (DistanceUnit)unitSelector.getSelectedItem();
          setUnit(newUnit);
          fireUnitChange(newUnit);
        }
      }
    ); 
    
    setUnit(defaultUnit);
  }
  
  
  /**
   * Creates a new panel to hold a distance
   * and the possible units to use.
   *@param d is the initial distance in the initial unit
   */
  public DistancePanel(Distance d) {
    this(d, d.getUnit(), DEFAULTUNITS);
  }
  
    
  /**
   * Creates a new panel to hold a distance
   * and the possible units to use.
   *@param d is the initial distance in the initial unit
   *@param units is an array of possible units
   */
  public DistancePanel(Distance d, DistanceUnit[] units) {
    this(d, d.getUnit(), units);
  } 
  
  
    
  /**
   * Used by the one-argument constructor. Static initialisation runs before any constructor, so
   * the array is ready despite its position.
   */
  private static final DistanceUnit[] DEFAULTUNITS = {
    DistanceUnit.MM,
    DistanceUnit.INCH
  };
  
    
 
  /**
   * Change the unit the distance value is displayed with.
   */
  public void setUnit(DistanceUnit unit) {
    // Units outside the list are ignored without notice.
    if(!unitKnown(unit))
      return;
    
    // Converts the shown number from the old unit to the new one, e.g. 10 with MM becomes about
    // 0.394 with INCH.
    Distance d = new Distance(textField.getValue(), this.unit);
    double v = d.getValue(unit);
    textField.setValue(v);
    
    // unit is assigned before the combo box changes, so the listener's re-entrant setUnit converts
    // from the new unit to itself and leaves the number unchanged.
    this.unit = unit;
    unitSelector.setSelectedItem(unit);
  }
  
  /**
   * Compares by identity, so a unit must be the same instance as a list entry.
   */
  private boolean unitKnown(DistanceUnit unit) {
    for(int i=0; i<units.length; i++) {
      if(unit==units[i])
        return true;
    }
    return false;
  }
  
  /**
   * Only a selection made in the combo box reaches the group. Direct calls to setUnit do not.
   */
  private void fireUnitChange(DistanceUnit newUnit) {
    if(unitGroup!=null)
      unitGroup.setUnit(this, newUnit);
  }


  /**
   * Retruns the current unit in which the distance is displayed.
   */
  public DistanceUnit getUnit() {
    return unit;
  }
  
  
  // all unitwidgets, belonging to the same unitGroup,
  // will be changed to the new unit
  UnitGroup unitGroup = null;
  
  public void setUnitGroup(UnitGroup ug) {
    unitGroup = ug;
  }

  
  /**
   * The value is in the current display unit.
   */
  public Distance getValue() {
    return new Distance(textField.getValue(), unit);  
  }

  
  /**
   * d is converted into the current display unit, and the display unit stays unchanged.
   */
  public void setValue(Distance d) {
    double v = d.getValue(unit);
    textField.setValue(v);
  }

  
  public void setColumns(int columns){
    textField.setColumns(columns);
  }

  
  public void setActionCommand(String command) {
      textField.setActionCommand(command);
  }

  
  /** 
   * Adds a listener for action events. Actionevents are fired
   * if the text field is confirmed i.e. hitting the return key
   */
  public void addActionListener(ActionListener listener) {
      textField.addActionListener(listener);
  }


  public void removeActionListener(ActionListener listener) {
      textField.removeActionListener(listener);
  }

  
  
  public void addFocusListener(FocusListener listener) {
    super.addFocusListener(listener);
    // textField is still null while the superclass constructor runs, so listeners added then reach
    // only the panel itself.
    if(textField!=null)
      textField.addFocusListener(listener);
  }
  
  
  public void removeFocusListener(FocusListener listener) {
    super.removeFocusListener(listener);
    if(textField!=null)
      textField.removeFocusListener(listener);
  }
  
  
  
  /**
   * Returns true if the event is fired by one of the components which make up
   * the widget.
   */
  public boolean isEventSource(EventObject event) {
    return event.getSource()==textField ||
           event.getSource()==unitSelector;                    
  }
  
  
  public static void main(String[] args) {
    
    try {
      JFrame window = new JFrame();
      DistancePanel dp0 = new DistancePanel(new Distance(10,DistanceUnit.MM));
      DistancePanel dp1 =
        new DistancePanel(
          new Distance(10,DistanceUnit.MM),
          DistanceUnit.INCH,
          new DistanceUnit[]{
            DistanceUnit.CM,
            DistanceUnit.INCH,
            DistanceUnit.MM
          }
        );
      DistancePanel dp2 = new DistancePanel(new Distance(20,DistanceUnit.MM));
      JPanel panel = new JPanel(new GridLayout(1,3));
      panel.add(dp0);
      panel.add(dp1);
      panel.add(dp2);
      window.getContentPane().add(panel);

      UnitGroup ug = new UnitGroup();
      ug.addUnitWidget(dp0);
      ug.addUnitWidget(dp1);

      window.pack();
      window.setVisible(true);
      
    } catch(Exception e) {
      e.printStackTrace();   
    }
    
    
  }
  
  
  

}
