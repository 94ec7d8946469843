package de.ralvimex.ppdreader;

import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.gui.ACJOptionPane;
import de.ralvimex.std.io.ACFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Deletes a setting. Using a {@link FileSelectDialog} for
 * selection with filter {@link SettingFilter}. Asks for
 * confirmation before deleting.
 */
class MenuSettingDelete implements ActionListener, PPD_ReaderConstants {

	private static String rcsID = "$Id: MenuSettingDelete.java,v 1.8 2017-02-21 13:25:46 dev Exp $";
	/** flag for tracing */
	protected static final boolean classTrace = true;

	/** the mediator, used to notify everyone */
	private final PPD_ReaderMediator mediator;

	/** constructor requires the mediator */
	MenuSettingDelete (PPD_ReaderMediator mediator) {
		this.mediator = mediator;
	} /* MenuSettingDelete */

	/** <code>actionPerformed</code> in class {@link PPD_MenuBar} */
	public void actionPerformed (ActionEvent e) {
		final boolean methodTrace = true;
		Trace.methodIn (true, "de.ralvimex.ppdreader.MenuSettingDelete.actionPerformed");
		final String standardSettingName = "";
		String settingName;

		// The selection dialog lists the entries in the current device's folder, filtered by
		// SettingFilter.
		PPD_Parameter parameter = mediator.getPPD_Parameter ();
		/* ask for setting name */
		final FileSelectDialog dialog = new FileSelectDialog (
			mediator.getFrame (),
			DIR_DEVICE + mediator.getDeviceName (),
			"Standard",
			parameter.getMessageText ("DialogSettingDelete.title"),
			parameter.getMessageText ("DialogSettingDelete.header"),
			new SettingFilter (MenuStatic.getStandardSettingRealname (mediator), false));
		dialog.show ();
		Trace.traceln (true, "dialog.getValue()", dialog.getValue ());
		Trace.traceln (true, "dialog.getSelectedFile ()", dialog.getSelectedFile ());
		// Deletion is possible only with OK and a selected entry. Cancel, closing, or no selection
		// leave everything as it is.
		if (dialog.getValue () != null && dialog.getValue ().equals (JOptionPane.OK_OPTION) && dialog.getSelectedFile () != null) {
			/* yes OK */
			settingName = dialog.getSelectedFile ();

			/* ask for confirmation : YES_NO_OPTION */
			if (ACJOptionPane.showConfirmDialog (
					mediator.getFrame (),
					parameter.getMessageText ("DialogSettingDeleteConfirm.header", new Object[] { settingName, mediator.getDeviceName () }),
					parameter.getMessageText ("DialogSettingDeleteConfirm.title"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE,
					1)
					 == JOptionPane.YES_OPTION) {
				/* delete the directory */
				final ACFile file = new ACFile (DIR_DEVICE + mediator.getDeviceName (), settingName);
				// Removes the whole setting directory with its contents, and only after the
				// warning was confirmed with YES.
				file.deleteRecursive ();
			} /* if it is confirmed */
		}
		Trace.methodOut (true, "de.ralvimex.ppdreader.MenuSettingDelete.actionPerformed");
	} /* actionPerformed */

} /* MenuSettingDelete */
