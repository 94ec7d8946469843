/*
 * Supplies the Metal combo box delegate, creating a new instance for every combo box.
 */
package de.ralvimex.std.gui.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * The combo box delegate ArtComLAF registers: Metal's, one per combo box because it
 * keeps the box's state.
 */
public class ACComboBoxUI extends MetalComboBoxUI {

	public static ComponentUI createUI(JComponent c) {
		return new ACComboBoxUI();
	}
}
