/*
 * Edits a Resolution property as text or through a ResolutionPanel built from the current value.
 * Pressing enter in the panel or leaving it copies the panel's resolution back. The panel is
 * created only in getCustomEditor, so both listeners depend on that call coming first.
 */
package de.ralvimex.std.gui.rules;

import de.ralvimex.std.gui.ResolutionPanel;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyEditorSupport;

public class ResolutionEditor extends PropertyEditorSupport implements
        ActionListener, FocusListener {

  ResolutionPanel resolutionPanel;

  public String getAsText() {
    return getValue().toString();
  }

  public Component getCustomEditor() {
    // The panel starts with the current resolution and offers millimetres, inches and points as
    // units.
    resolutionPanel = new ResolutionPanel(
            (Resolution) getValue(),
            new DistanceUnit[]{DistanceUnit.MM,
                               DistanceUnit.INCH,
                               DistanceUnit.POINT});

    resolutionPanel.addActionListener(this);
    resolutionPanel.addFocusListener(this);
    return resolutionPanel;
  }

  // interface ActionListener
  public void actionPerformed(ActionEvent e) {
    setValue(resolutionPanel.getValue());
  }

  // interface FocusListener
  public void focusGained(FocusEvent e) {
  }

  // interface FocusListener
  public void focusLost(FocusEvent e) {
    setValue(resolutionPanel.getValue());
  }


  public boolean isPaintable() {
    // Not paintable, so a property sheet shows getAsText instead of custom painting.
    return false;
  }

  public void setAsText(String string) {
    try {
      setValue(Resolution.valueOf(string));
    }
    catch (Throwable t) {
      throw new IllegalArgumentException(t.getMessage());
    }
  }


  public boolean supportsCustomEditor() {
    return true;
  }
}
