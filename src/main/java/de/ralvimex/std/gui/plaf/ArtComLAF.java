/*
 * Defines a Metal-based look and feel. It swaps in its own delegates for buttons, combo boxes,
 * menu bars, scroll bars, check boxes and radio buttons, replaces four system colors with grays,
 * black and white, and gives titled borders a black line. setTransparent is a separate static
 * helper that clears the opaque flag across a container's subtree.
 */
package de.ralvimex.std.gui.plaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.UIDefaults;
import javax.swing.border.LineBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;

public class ArtComLAF extends javax.swing.plaf.metal.MetalLookAndFeel
{

	public ArtComLAF() {
		super();
	}

	/* defaultfarbe */

	ColorUIResource control = new ColorUIResource(196, 196, 196);

	/* selektierte schrift */

	ColorUIResource textHighlightText = new ColorUIResource(255, 255, 255);

	/* selection mit im text selektierter hintergrund farbe */

	ColorUIResource textHighlight = new ColorUIResource(0, 0, 0);

	/* nicht selektiert */

	ColorUIResource textInactiveText = new ColorUIResource(155, 155, 155);

	protected void initClassDefaults (UIDefaults table)
	{
		// Metal fills the table first, so the puts below overwrite its delegate class names; Swing
		// then calls the static createUI of each named class.
		super.initClassDefaults(table);
		table.put("ButtonUI",	"de.ralvimex.std.gui.plaf.ACButtonUI");
		table.put("ComboBoxUI", "de.ralvimex.std.gui.plaf.ACComboBoxUI");
		table.put("MenuBarUI",  "de.ralvimex.std.gui.plaf.ACMenuBarUI");
		table.put("ScrollBarUI",  "de.ralvimex.std.gui.plaf.ACScrollBarUI");
		table.put("CheckBoxUI", "de.ralvimex.std.gui.plaf.ACCheckBoxUI");
		table.put("RadioButtonUI", "de.ralvimex.std.gui.plaf.ACRadioButtonUI");
	}

	protected void initSystemColorDefaults(UIDefaults defaults)
	{
		// As above, Metal's colors come first and these four entries replace them.
		super.initSystemColorDefaults(defaults);

		defaults.put("control", control);
		defaults.put("textHighlight",textHighlight);
		defaults.put("textHighlightText",textHighlightText);
		defaults.put("textInactiveText",textInactiveText);
	}

	/**
	 Creates the defaults for the look and feel component interface, as well as
	 defaults that have a portable look and feel.
	 */

	protected void initComponentDefaults(UIDefaults table)
	{
		super.initComponentDefaults(table);
		table.put("TitledBorder.border", new
		BorderUIResource(new LineBorder( Color.black)) );
	}

	/**
	 * Walks the tree depth first and clears the opaque flag on every descendant JComponent, but
	 * not on c itself.
	 */
	public static void setTransparent(Container c) {

		Component[] comps = c.getComponents();

		for(int i=0;i<comps.length;i++) {
			if (comps[i] instanceof Container) setTransparent ((Container) comps[i]);
			if (comps[i] instanceof JComponent) ((JComponent)comps[i]).setOpaque(false);
		}
	}
}
