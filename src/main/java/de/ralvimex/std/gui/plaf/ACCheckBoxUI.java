/*
 * Gives check boxes image icons for the unselected and selected states. Both icons are loaded
 * once, when the class initializes, from the icons folder beside this class. createUI then
 * installs them on each component it receives and returns a new UI object.
 */
package de.ralvimex.std.gui.plaf;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalCheckBoxUI;

public class ACCheckBoxUI extends MetalCheckBoxUI {

	// Icons
	static Icon checkBoxOff;
	static Icon checkBoxOn;

	// Cached class
	static Class cachedClass;

	static {
		Class cls = cachedClass;
		if (cls == null) {
			try {
				cls = Class
						.forName("de.ralvimex.std.gui.plaf.ACCheckBoxUI"); //$NON-NLS-1$
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			cachedClass = cls;
		}
		// getResource resolves this path relative to this class's package; the lookup above only
		// runs Class.forName while cachedClass is still null.
		checkBoxOff = new ImageIcon(cls.getResource("icons/CheckBoxOff.gif")); //$NON-NLS-1$
		cls = cachedClass;
		if (cls == null) {
			try {
				cls = Class
						.forName("de.ralvimex.std.gui.plaf.ACCheckBoxUI"); //$NON-NLS-1$
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			cachedClass = cls;
		}
		checkBoxOn = new ImageIcon(cls.getResource("icons/CheckBoxOn.gif")); //$NON-NLS-1$

	}

	/**
	 * The unchecked cast means only JCheckBox components are accepted; any other component throws
	 * ClassCastException before a UI is returned.
	 */
	public static ComponentUI createUI(JComponent c) {
		((JCheckBox) c).setIcon(checkBoxOff);
		((JCheckBox) c).setSelectedIcon(checkBoxOn);
		return new ACCheckBoxUI();
	}

}
