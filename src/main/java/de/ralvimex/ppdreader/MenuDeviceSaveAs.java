package de.ralvimex.ppdreader;

import de.ralvimex.std.debug.Trace;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Asks for a new device name and lets {@link MenuDeviceSave} save the device,
 * passing the {@link java.awt.event.ActionEvent} and a flag for saving as a
 * new device.
 */
class MenuDeviceSaveAs implements ActionListener, PPD_ReaderConstants {

	private static String rcsID = "$Id: MenuDeviceSaveAs.java,v 1.14 2017-02-21 13:25:46 dev Exp $";

	/** flag to always trace */
	protected static final boolean classTrace = true;

	/** stores the location of the dialog */
	private Point location = null;

	/** the mediator, used to notify everyone */
	private PPD_ReaderMediator mediator;

	/** constructor requires the mediator */
	MenuDeviceSaveAs (PPD_ReaderMediator mediator) {
		this.mediator = mediator;
	} /* MenuDeviceSaveAs */

	/** <code>actionPerformed</code> in class {@link PPD_MenuBar} */
	public void actionPerformed (ActionEvent e) {
		final boolean methodTrace = true;
		PPD_Parameter parameter = mediator.getPPD_Parameter ();
		Trace.methodIn (true, "de.ralvimex.ppdreader.MenuDeviceSaveAs.actionPerformed");

		String deviceName = null;
		String settingName = null;
		boolean deviceNameOk;

		final JOptionPane pane = new JOptionPane ();
		pane.setMessage (
			parameter.getMessageText ("DialogDeviceSaveAs.header"));
		pane.setMessageType (JOptionPane.QUESTION_MESSAGE);
		pane.setOptionType (JOptionPane.OK_CANCEL_OPTION);
		pane.setWantsInput (true);

		final JDialog dialog = pane.createDialog (mediator.getFrame (), parameter.getMessageText ("DialogDeviceSaveAs.title"));
		boolean exit = false;
		deviceNameOk = false;
		// Shows the same dialog again after each invalid name until a valid name is entered or the
		// user cancels or closes.
		do {
			if (location != null) {
				dialog.setLocation (location);
			}
			dialog.show ();
			// Kept in the field, so a repeated dialog, even on a later 'save as', opens where the
			// user left it.
			location = dialog.getLocation ();
			final Object value = pane.getValue ();
			Trace.traceln (true, "value", value);
			Trace.traceln (true, "pane.getInputValue()", pane.getInputValue());
			Trace.traceln (true, "JOptionPane.OK_OPTION", JOptionPane.OK_OPTION);
			Trace.traceln (true, "JOptionPane.CANCEL_OPTION", JOptionPane.CANCEL_OPTION);
			// UNINITIALIZED_VALUE is accepted like OK. Null and CANCEL are handled in the else
			// branch below.
			if (value != null && (value.equals (JOptionPane.OK_OPTION) || value.equals (JOptionPane.UNINITIALIZED_VALUE))) {
				/* get the text from the dialog */
				final String typedText = (String) pane.getInputValue ();
				Trace.traceln (true, "typedText", typedText);
				// A valid name has 1 to 40 characters, all letters or digits.
				// Character.isLetterOrDigit also accepts non-ASCII letters.
				if (typedText.length () > 0 &&
					typedText.length () <= 40 &&
					isValidDeviceName (typedText)) {

					deviceNameOk = true;
					deviceName = typedText;
					exit = true;
				} else {
					final String errorMessage;
					if (typedText.length () == 0) {
					    errorMessage = parameter.getMessageText ("DialogDeviceSaveAs.tooShort");
					} else {
						errorMessage = parameter.getMessageText (
							typedText.length () > 40 ? "DialogDeviceSaveAs.tooLong" : "DialogDeviceSaveAs.wrongChars");
					}
					JOptionPane.showMessageDialog (mediator.getFrame (),
						errorMessage,
						parameter.getMessageText ("DialogDeviceSaveAs.errorTitle"),
						JOptionPane.ERROR_MESSAGE);
					deviceName = null;
				}
			} else {
				/* no value specified or CANCEL */
				exit = pane.getValue () == null || pane.getValue ().equals (JOptionPane.CANCEL_OPTION);
			} /* if */
		} while (exit == false);

		if (deviceNameOk == true) {

			/* device name is ok: 'save as' */
			mediator.setDeviceName (deviceName);

			// The new name must be in the mediator before the delegate runs, because
			// MenuDeviceSave reads the device name from there.
			MenuStatic.updateHeader (mediator);

			/* let 'save device' do the rest - provide a flag:'save as' */
			mediator.getMenuBar ().deviceSaveMenu.actionPerformed (e, true);

		} /* if device name is ok */
		Trace.methodOut (true, "de.ralvimex.ppdreader.MenuDeviceSaveAs.actionPerformed");
	} /* actionPerformed */

	/** is it a valid device name */
	private boolean isValidDeviceName (String device) {
		boolean result = true;
		for (int i = 0; i < device.length (); i++) {
			result &= Character.isLetterOrDigit (device.charAt (i));
			if (result == false) {
				break;
			} /* if */
		} /* for */
		return result;
	} /* isValidDeviceName */

} /* MenuDeviceSaveAs */
