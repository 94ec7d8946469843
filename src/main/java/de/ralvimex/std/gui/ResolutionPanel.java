/*
 * A panel for entering a resolution as a number plus a unit chosen from a fixed list, with the
 * number held in the current unit. Choosing another unit converts the shown value through
 * Resolution into that unit, so the quantity stays the same and only its unit changes. Each user
 * choice also goes to an optional UnitGroup, which this class only calls with itself and the new
 * unit. The combo box labels are built from the counter name and the unit.
 */
package de.ralvimex.std.gui;

import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.EventObject;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class ResolutionPanel extends ACPanel implements UnitWidget {
  /**
   * Unit the text field's number is currently expressed in; setUnit always converts from this
   * before replacing it.
   */
  private DistanceUnit unit;

  /**
   * Units the selector offers; setUnit ignores any unit not listed here.
   */
  private DistanceUnit[] units;

  private DoubleTextField textField;

  private JComboBox unitSelector;

  /**
   * The value starts in r's own unit and is then converted to defaultUnit, or to units[0] if
   * defaultUnit is not in the list. An empty list throws before any unit is chosen.
   */
  public ResolutionPanel(Resolution r, DistanceUnit defaultUnit,
                         DistanceUnit[] units) {
    unit = r.getUnit();
    textField = new DoubleTextField(r.getValue(r.getUnit()), 5);

    this.units = units;
    if (units.length == 0) {
      throw new IllegalArgumentException("At least one unit required");
    }
    if (!unitKnown(defaultUnit)) {
      defaultUnit = units[0];
    }
    unitSelector = new JComboBox(units);
    unitSelector.setRenderer(new ResolutionComboBoxRenderer(this));

    setLayout(new BorderLayout());

    add(textField, BorderLayout.CENTER);
    add(unitSelector, BorderLayout.EAST);

    // A user's choice converts the value and is then passed to the group, if one is set.
    unitSelector.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DistanceUnit newUnit = (DistanceUnit) unitSelector.getSelectedItem();
        setUnit(newUnit);
        fireUnitChange(newUnit);
      }
    });

    // setUnit stores the new unit before selecting it in the combo box, so a listener call it
    // triggers converts from the new unit to itself and changes nothing.
    setUnit(defaultUnit);
  }

  public ResolutionPanel(Resolution r) {
    this(r, r.getUnit(), DEFAULTUNITS);
  }

  public ResolutionPanel(Resolution r, DistanceUnit[] units) {
    this(r, r.getUnit(), units);
  }
  private static final DistanceUnit[] DEFAULTUNITS = {DistanceUnit.MM, DistanceUnit.INCH};


  /**
   * Wraps the shown number in the old unit and reads it back in the new one, for example 300 per
   * mm becomes the same resolution expressed per inch. An unknown unit, including null, is ignored
   * without error.
   */
  public void setUnit(DistanceUnit unit) {
    if (!unitKnown(unit)) {
      return;
    }
    Resolution r = new Resolution(textField.getValue(), this.unit);
    double v = r.getValue(unit);
    textField.setValue(v);
    this.unit = unit;
    unitSelector.setSelectedItem(unit);
  }

  /**
   * Compares by identity, so only the very instances in the list match.
   */
  private boolean unitKnown(DistanceUnit unit) {
    for (int i = 0; i < units.length; i++) {
      if (unit == units[i]) {
        return true;
      }
    }
    return false;
  }

  private void fireUnitChange(DistanceUnit newUnit) {
    if (unitGroup != null) {
      unitGroup.setUnit(this, newUnit);
    }
  }

  public DistanceUnit getUnit() {
    return unit;
  }

  /**
   * Package-visible and null until setUnitGroup is called; with null, unit choices are not passed
   * on.
   */
  UnitGroup unitGroup = null;

  public void setUnitGroup(UnitGroup ug) {
    unitGroup = ug;
  }

  public Resolution getValue() {
    return new Resolution(textField.getValue(), unit);
  }

  /**
   * Converts r into the panel's current unit and keeps that unit, so the selector does not change.
   */
  public void setValue(Resolution r) {
    double v = r.getValue(unit);
    textField.setValue(v);
  }
  /**
   * Prefix for the combo box labels; "Dots" gives labels such as "dpi".
   */
  private String counterName = "Dots";

  public void setCounterName(String counterName) {
    this.counterName = counterName;
  }

  public String getCounterName() {
    return counterName;
  }

  private static class ResolutionComboBoxRenderer extends JLabel
          implements ListCellRenderer {
    JList list;
    private final ResolutionPanel resolutionPanel;

    public ResolutionComboBoxRenderer(ResolutionPanel resolutionPanel) {
      this.resolutionPanel = resolutionPanel;
      setBorder(null);
      list = new JList();
    }

    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
      // Joins counter name and unit text, then swaps the six listed Dots or Lines forms for short
      // labels; any other result, such as from a different counter name, is shown in full.
      String text = resolutionPanel.counterName + "/" + value.toString();
      if (text.equals("Dots/inch")) {
        text = "dpi";
      }
      if (text.equals("Lines/inch")) {
        text = "lpi";
      }
      if (text.equals("Dots/mm")) {
        text = "d/mm";
      }
      if (text.equals("Lines/mm")) {
        text = "l/mm";
      }
      if (text.equals("Dots/cm")) {
        text = "d/cm";
      }
      if (text.equals("Lines/cm")) {
        text = "l/cm";
      }
      setText(text);
      setBackground(isSelected ? list.getSelectionBackground() :
                    list.getBackground());
      setForeground(isSelected ? list.getSelectionForeground() :
                    list.getForeground());
      return this;
    }
  }



  // UnitWidget implementation
  public void setColumns(int columns) {
    textField.setColumns(columns);
  }

  public void setActionCommand(String command) {
    textField.setActionCommand(command);
  }

  public void addActionListener(ActionListener l) {
    textField.addActionListener(l);
  }

  public void removeActionListener(ActionListener l) {
    textField.removeActionListener(l);
  }

  public void addFocusListener(FocusListener l) {
    // textField is null until the constructor body assigns it, so an earlier call registers only
    // on the panel itself.
    super.addFocusListener(l);
    if( textField!=null )
      textField.addFocusListener(l);
  }

  public void removeFocusListener(FocusListener l) {
    super.removeFocusListener(l);
    if( textField!=null )
      textField.removeFocusListener(l);
  }

  /**
   * Lets a caller tell whether an event came from this widget's text field or its unit selector.
   */
  public boolean isEventSource(EventObject event) {
    return (event.getSource() == textField)
            || (event.getSource() == unitSelector);
  }

  /**
   * Demo frame: one panel with the default mm and inch list, one showing 72 per mm in inches, and
   * a distance panel, all joined in one UnitGroup.
   */
  public static void main(String[] args) {
    try {
      JFrame window = new JFrame();

      ResolutionPanel dp0 = new ResolutionPanel(new Resolution(300.0, 
              DistanceUnit.MM));
      ResolutionPanel dp1 = new ResolutionPanel(new Resolution(
              72.0, DistanceUnit.MM), DistanceUnit.INCH,
              new DistanceUnit[ ]{DistanceUnit.CM, DistanceUnit.INCH,
                                  DistanceUnit.MM});
      DistancePanel dp2 = new DistancePanel(new Distance(20.0,
              DistanceUnit.MM));

      JPanel panel = new JPanel(new GridLayout(1, 3));
      panel.add(dp0);
      panel.add(dp1);
      panel.add(dp2);

      window.getContentPane().add(panel);

      UnitGroup ug = new UnitGroup();
      ug.addUnitWidget(dp0);
      ug.addUnitWidget(dp1);
      ug.addUnitWidget(dp2);

      window.pack();

      window.setVisible(true);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
