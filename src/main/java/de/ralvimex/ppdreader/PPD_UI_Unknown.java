/*
 * Stands in for a UI option type the reader cannot handle. After the PickNone superclass is built,
 * it shows the option's label next to a text naming the unknown option, and raises a warning. Its
 * invocation is always the empty string.
 */
package de.ralvimex.ppdreader;

import de.ralvimex.ppd.PPDMapUiObject;
import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.error.ErrorManager;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

class PPD_UI_Unknown extends PPD_UI_PickNone
{
	static private final String	rcsID = "$Id: PPD_UI_Unknown.java,v 1.3 2000-07-12 16:17:00 user1 Exp $";
	static private final boolean classTrace = true;

	PPD_UI_Unknown
	(
		PPD_ReaderMediator mediator,
		PPDMapUiObject uiObject
	)
	{
		super (mediator, uiObject);

		boolean methodTrace = true;
		Trace.methodIn  (methodTrace,
			"de.ralvimex.ppdreader." +
			"PPD_UI_Unknown.PPD_UI_Unknown");


		// build and setUp panel
		JPanel uiPanel = new JPanel ();
		uiPanel.setLayout (new BoxLayout (uiPanel, BoxLayout.X_AXIS));
		JLabel uiLabel = new JLabel (ui.optionKeyword.translation, JLabel.RIGHT);
		// Same label rule as the other controls: a colon is added unless the text already ends
		// with ':' or '?'.
		if (! ui.optionKeyword.translation.endsWith (":") &&
			! ui.optionKeyword.translation.endsWith ("?"))
		{
			uiLabel.setText (uiLabel.getText() + ":");
		}
		uiPanel.add (uiLabel);

		// error in PPD-File
		ErrorManager.showError
		(
			"unknown UIOption: " + ui.option.value,
			ErrorManager.WARNING
		);
		uiPanel.add (new JLabel ("unknown UIOption: " + ui.option.value));

		// This panel, with its warning text, is what gets displayed for the option.
		this.component = uiPanel;

		Trace.methodOut  (methodTrace,
			"de.ralvimex.ppdreader." +
			"PPD_UI_Unknown.PPD_UI_Unknown");
	}

	/**
	 * Returns the empty string whatever the state, so this option contributes no invocation text.
	 */
	public String getInvocation()
	{
		String result = "";

		return (result);
	}
}
