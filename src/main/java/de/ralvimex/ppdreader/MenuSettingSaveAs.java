/*
 * Asks the user for a new setting name and then saves the current setting under it. It reuses one
 * input dialog until the name is valid or the user cancels. A valid name is 1 to 40 characters,
 * all letters or digits. The accepted name is stored in the mediator and the header is updated.
 * The actual saving is handed to the menu bar's setting save handler, so its confirmation,
 * PostScript output and Standard-setting handling apply here too.
 */
package de.ralvimex.ppdreader;

import de.ralvimex.std.debug.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * This class saves settings under a new name.
 * @version $Id: MenuSettingSaveAs.java,v 1.9 2017-02-21 13:25:46 Exp $
 */
class MenuSettingSaveAs implements ActionListener, PPD_ReaderConstants {
		
	private static String rcsID =
		"$Id: MenuSettingSaveAs.java,v 1.9 2017-02-21 13:25:46 dev1 Exp $";
	static protected final boolean classTrace = true;

	// private members
	private final PPD_ReaderMediator mediator;

	// package members
	MenuSettingSaveAs(PPD_ReaderMediator mediator) {
		this.mediator = mediator;
	}
	/**
	 * Saves settings under a new name.
	 * @param anEvent the action event
	 */
	public void actionPerformed (ActionEvent anEvent) {
		final boolean methodTrace = true;
		
    	Trace.methodIn(classTrace, "de.ralvimex.ppdreader.MenuSettingSaveAs.actionPerformed");

		String settingName = null;
		PPD_Parameter parameter = mediator.getPPD_Parameter();
		JOptionPane settingDialog = new JOptionPane();
		settingDialog.setMessage(parameter.getMessageText("DialogSettingSaveAs.header"));
		settingDialog.setMessageType(JOptionPane.QUESTION_MESSAGE);
		settingDialog.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		settingDialog.setWantsInput(true);
		// The dialog is built once and shown again on each pass of the loop below. getValue and
		// getInputValue therefore always reflect the latest showing.
		JDialog dialog = settingDialog.createDialog(
				mediator.getFrame(), parameter.getMessageText("DialogSettingSaveAs.title")
		);
		
		boolean exit = false;
		boolean settingNameOk = false;
		String errorMessage;
		do {
			dialog.show();
			Object value = settingDialog.getValue();
	    	Trace.traceln(classTrace, "value", value);
	    	Trace.traceln(classTrace, "pane.getInputValue()", settingDialog.getInputValue());
	    	Trace.traceln(classTrace, "JOptionPane.OK_OPTION",JOptionPane.OK_OPTION);
	    	Trace.traceln(classTrace, "JOptionPane.CANCEL_OPTION",JOptionPane.CANCEL_OPTION);
			// A value still equal to UNINITIALIZED_VALUE is treated like OK, so the typed text is
			// checked in that case too.
			if (value != null
			&& (value.equals(JOptionPane.OK_OPTION)
					|| value.equals(JOptionPane.UNINITIALIZED_VALUE))
			) {
				String typedText = (String) settingDialog.getInputValue();
		    	Trace.traceln(classTrace, "typedText", typedText);
				// The rules are a length of 1 to 40 and only letters or digits. For example,
				// "Office2" passes. "My Setting" fails on the space, and a 41-character name fails
				// on length.
				if (typedText.length() > 0
				 && (typedText.length() <= 40)
				 && isValidSettingName(typedText)
				) {
					settingNameOk = true;
					settingName = typedText;
					exit = true;
				} else {
					// The message reports the first rule that failed, in the order empty, too
					// long, wrong characters.
					if (typedText.length() == 0) {
						errorMessage = parameter.getMessageText("DialogSettingSaveAs.tooShort");
					} else if (typedText.length() > 40) {
						errorMessage = parameter.getMessageText("DialogSettingSaveAs.tooLong");
					} else {
						errorMessage = parameter.getMessageText("DialogSettingSaveAs.wrongChars");
					} 
					// exit stays false here, so the input dialog is shown again after this error
					// box.
					JOptionPane.showMessageDialog(
						mediator.getFrame(), 
						errorMessage,
						parameter.getMessageText("DialogSettingSaveAs.errorTitle"),
						JOptionPane.ERROR_MESSAGE
					);
					typedText = null;
				}
			} else {
				// A null value or CANCEL_OPTION ends the loop without a name. Any other value
				// shows the dialog again.
				exit = 	(value == null) 
						|| settingDialog.getValue().equals(JOptionPane.CANCEL_OPTION);
			}
		 } while (!exit);
		
		// Without an accepted name the method returns and leaves the mediator and header
		// untouched.
		if (!settingNameOk) {
	    	Trace.methodOut(classTrace, "de.ralvimex.ppdreader.MenuSettingSaveAs.actionPerformed");
			return;
		}
		// The name must be in the mediator before delegating, because the save handler takes the
		// setting name from it.
		mediator.setSettingName(settingName);
		MenuStatic.updateHeader(mediator);
		mediator.getMenuBar().settingSaveMenu.actionPerformed(anEvent);

    	Trace.methodOut(classTrace, "de.ralvimex.ppdreader.MenuSettingSaveAs.actionPerformed");
	}

	/**
	 * Returns true for an empty string because the loop never runs, which is why the caller checks
	 * the length first. Character.isLetterOrDigit also accepts non-ASCII letters and digits.
	 */
	private boolean isValidSettingName(String setting) {
		boolean result = true;

		for (int letter = 0; letter < setting.length(); letter++) {
			result &= Character.isLetterOrDigit(setting.charAt(letter));
			if (!result) break;
		}
		
		return result;
	}
}
