/*
 * A Metal-based look and feel that maps six component UI IDs to the AC delegate classes and
 * overrides three system colors, leaving other component defaults to Metal.
 */
package de.ralvimex.std.gui.plaf;

import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class ArtComLAF extends MetalLookAndFeel
{

	ColorUIResource control = new ColorUIResource (196,196,196);
	ColorUIResource window  = new ColorUIResource (224,224,224);
	ColorUIResource textHighlightText = new ColorUIResource(255,255,255);
	ColorUIResource textHighlight = new ColorUIResource(0,0,0);

    protected void initClassDefaults(UIDefaults table)
    {
        // Metal's entries are filled in first, so each put below replaces Metal's delegate for
        // that ID while the rest stay intact.
        super.initClassDefaults(table);
        table.put("ButtonUI", "de.ralvimex.std.gui.plaf.ACButtonUI");
        table.put("ComboBoxUI", "de.ralvimex.std.gui.plaf.ACComboBoxUI");
        table.put("MenuBarUI", "de.ralvimex.std.gui.plaf.ACMenuBarUI");
        table.put("ScrollBarUI", "de.ralvimex.std.gui.plaf.ACScrollBarUI");
        table.put("CheckBoxUI", "de.ralvimex.std.gui.plaf.ACCheckBoxUI");
        table.put("RadioButtonUI", "de.ralvimex.std.gui.plaf.ACRadioButtonUI");
}

    protected void initSystemColorDefaults(UIDefaults defaults)
    {
        super.initSystemColorDefaults(defaults);
        // Black highlight with white highlight text gives selected text an inverted look.
        defaults.put("control",control);
		defaults.put("textHighlight",textHighlight);
		defaults.put("textHighlightText", textHighlightText);
    }

	protected void initComponentDefaults(UIDefaults table)
	{
		super.initComponentDefaults(table);
	}

}
