/*
 * Supplies the radio button delegate: createUI puts the shared off and on GIF icons onto each
 * radio button before it returns a fresh delegate, and Metal does the rest of the painting.
 */
package de.ralvimex.std.gui.plaf;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalRadioButtonUI;

public class ACRadioButtonUI extends MetalRadioButtonUI {

	public static ComponentUI createUI (JComponent c)
	{
		((JRadioButton) c).setIcon(radioButtonOff);
		((JRadioButton) c).setSelectedIcon(radioButtonOn);
		return new ACRadioButtonUI();
	}

	static  Class aCRadioButtonUIClass;
	static Icon radioButtonOff = new ImageIcon ((aCRadioButtonUIClass ==
	 null? (aCRadioButtonUIClass = loadClass
	("de.ralvimex.std.gui.plaf.ACRadioButtonUI")):aCRadioButtonUIClass)
	.getResource("icons/RadioButtonOff.gif"));

	/**
	 * Turns the checked ClassNotFoundException into an Error, so the icon initializers can call
	 * this without a try block.
	 */
	static Class loadClass (String className) {

		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError (e.getMessage());
		}
	}

	/**
	 * Like radioButtonOff, this looks up the GIF relative to this class's package and reuses the
	 * class object cached above.
	 */
	static Icon radioButtonOn = new ImageIcon ((aCRadioButtonUIClass == null? (aCRadioButtonUIClass = loadClass("de.ralvimex.std.gui.plaf.ACRadioButtonUI")):aCRadioButtonUIClass).getResource("icons/RadioButtonOn.gif"));
}
