/*
 * Edits a Percentage with a slider and a read-only text field. Slider positions are the fraction
 * multiplied by 100. The overridden setValue keeps both widgets in step with every new value, so
 * the constructor's default already configures them. Moving the slider writes the fraction back
 * into the same Percentage object.
 */
package de.ralvimex.std.gui.rules;

import de.ralvimex.std.util.Percentage;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyEditorSupport;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PercentageEditor extends PropertyEditorSupport {
  JSlider slider = new JSlider(0, 100);
  JTextField textField = new JTextField(".....", 5);

  public PercentageEditor() {
    // The default is 0 within a range of 0 to 1, so the slider starts at 0 of 0..100.
    setValue(new Percentage(0.0, 0.0, 1.0));
  }

  public void setValue(Object value) {
    Percentage percentage = (Percentage) value;
    // Bounds and position are scaled by 100 and truncated: a value of 0.255 in 0..1 gives slider
    // 25 in 0..100.
    slider.setMaximum((int) (percentage.getMaximum() * 100));
    slider.setMinimum((int) (percentage.getMinimum() * 100));
    slider.setValue((int) (percentage.getValue() * 100));
    textField.setText(percentage.toDisplayString());
    // The superclass call comes after the widgets are updated, so they already show the new value
    // when listeners are told.
    super.setValue(value);
  }

  public String getAsText() {
    return getValue().toString();
  }

  public Component getCustomEditor() {
    JPanel panel = new JPanel() {
      // Reporting the preferred size as the minimum keeps layouts from squeezing the slider and
      // field below their natural size.
      public Dimension getMinimumSize() {
        return super.getPreferredSize();
      }
    };
    panel.add(slider);
    panel.add(textField);
    textField.setEditable(false);

    slider.addChangeListener
            (
                    new ChangeListener() {
                      public void stateChanged(ChangeEvent e) {
                        int sValue = slider.getValue();
                        Percentage percentage = (Percentage) getValue();
                        // The slider position is divided back by 100, so 37 becomes 0.37. The
                        // object is changed in place and then set again to send the change event.
                        percentage.setValue(sValue / 100.0);
                        setValue(percentage);
                        textField.setText(percentage.toDisplayString());
                      }
                    }
            );

    return panel;
  }

  public void setAsText(String text) {
    try {
      Percentage percentage = Percentage.valueOf(text);
      setValue(percentage);
      textField.setText(percentage.toDisplayString());
      slider.setValue((int) (percentage.getValue() * 100));
    }
    catch (NumberFormatException e) {
      throw new IllegalArgumentException("can not parse as percentage: "
              + text + " " + e.getMessage());
    }
  }

  public boolean supportsCustomEditor() {
    return true;
  }
}
