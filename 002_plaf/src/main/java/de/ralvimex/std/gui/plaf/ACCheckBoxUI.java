/*
 * Supplies the check box delegate: createUI puts one shared pair of GIF icons onto each check box,
 * for its unselected and selected states, and leaves all other painting to the Metal base class.
 */
package de.ralvimex.std.gui.plaf;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalCheckBoxUI;

public class ACCheckBoxUI extends MetalCheckBoxUI {

	public static ComponentUI createUI (JComponent c)
	{
		((JCheckBox) c).setIcon(checkBoxOff);
		((JCheckBox) c).setSelectedIcon(checkBoxOn);
		return new ACCheckBoxUI();
	}

	/**
	 * Cached class object: the first icon initializer loads it and the second reuses it.
	 */
	static  Class aCCheckBoxUIClass;
	/**
	 * getResource resolves the path relative to this class's package, so the GIF has to sit in an
	 * icons folder beside the class.
	 */
	static Icon checkBoxOff = new ImageIcon ((aCCheckBoxUIClass ==
	 null? (aCCheckBoxUIClass = loadClass
	("de.ralvimex.std.gui.plaf.ACCheckBoxUI")):aCCheckBoxUIClass)
	.getResource("icons/CheckBoxOff.gif"));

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

	static Icon checkBoxOn = new ImageIcon ((aCCheckBoxUIClass == null? (aCCheckBoxUIClass = loadClass("de.ralvimex.std.gui.plaf.ACCheckBoxUI")):aCCheckBoxUIClass).getResource("icons/CheckBoxOn.gif"));
}
