/*
 * Gives radio buttons image icons for the unselected and selected states. Both icons are loaded
 * once, when the class initializes, from the icons folder beside this class. createUI then sets
 * them on each component it receives and returns a new UI object.
 */
package de.ralvimex.std.gui.plaf;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalRadioButtonUI;

public class ACRadioButtonUI extends MetalRadioButtonUI {

	// Icons
	static Icon radioButtonOff;
	static Icon radioButtonOn;

	// Cached class
	static Class cachedClass;

	static {
		Class cls = cachedClass;
		if (cls == null) {
			try {
				cls = Class
						.forName("de.ralvimex.std.gui.plaf.ACRadioButtonUI"); //$NON-NLS-1$
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			cachedClass = cls;
		}
		// The path is resolved relative to this class's package; Class.forName only runs while
		// cachedClass is still null.
		radioButtonOff = new ImageIcon(cls.getResource("icons/RadioButtonOff.gif")); //$NON-NLS-1$
		cls = cachedClass;
		if (cls == null) {
			try {
				cls = Class
						.forName("de.ralvimex.std.gui.plaf.ACRadioButtonUI"); //$NON-NLS-1$
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			cachedClass = cls;
		}
		radioButtonOn = new ImageIcon(cls.getResource("icons/RadioButtonOn.gif")); //$NON-NLS-1$

	}

	/**
	 * The unchecked cast means only JRadioButton components are accepted; any other component
	 * throws ClassCastException before a UI is returned.
	 */
	public static ComponentUI createUI(JComponent c) {
		((JRadioButton) c).setIcon(radioButtonOff);
		((JRadioButton) c).setSelectedIcon(radioButtonOn);
		return new ACRadioButtonUI();
	}

}
