/*
 * Lets the user pick a stored setting for the current device and loads it into the program. A
 * FileSelectDialog lists the entries in the device's directory, and "Standard" is passed to it.
 * Only a confirmed choice with a selected file has any effect. In that case the setting name is
 * stored in the mediator, and the header and setting are refreshed from it while a wait cursor is
 * shown. The view then switches to a later tab, and the save menu items are enabled.
 */
package de.ralvimex.ppdreader;

import de.ralvimex.std.debug.Trace;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

/**
 * This class opens the dialog to select a setting to read.
 * @version $Id: MenuSettingRead.java,v 1.11 2017-02-21 13:25:46 Exp $
 */
class MenuSettingRead implements ActionListener, PPD_ReaderConstants {

	private static String rcsID =
		"$Id: MenuSettingRead.java,v 1.11 2017-02-21 13:25:46 dev1 Exp $";
	static protected final boolean classTrace = true;

	// private members
	private final PPD_ReaderMediator mediator;

	// package members
	MenuSettingRead(PPD_ReaderMediator mediator) {
		this.mediator = mediator;
	}
	/**
	 * Opens the dialog to select a setting to read.
	 * @param anEvent the action event
	 */
	public void actionPerformed (ActionEvent anEvent) {
		final boolean methodTrace = true;

		PPD_Parameter parameter	= mediator.getPPD_Parameter();
		JFrame frame			= mediator.getFrame();

    	Trace.methodIn(classTrace, "de.ralvimex.ppdreader.MenuSettingRead.actionPerformed");

		// The directory is DIR_DEVICE plus the mediator's device name, so a device must already be
		// chosen. SettingFilter decides which entries are offered.
		FileSelectDialog fileSelectDialog =
			new FileSelectDialog(
					mediator.getFrame(),
					DIR_DEVICE + mediator.getDeviceName(),
					"Standard",
					parameter.getMessageText("DialogSettingRead.title"),
					parameter.getMessageText("DialogSettingRead.header"),
					new SettingFilter()
			);
		// The result is read right after show returns, so the code relies on the dialog being
		// closed by then.
		fileSelectDialog.show();
		Trace.traceln(classTrace, "dialog.getValue()",fileSelectDialog.getValue());
		Trace.traceln(classTrace, "dialog.getSelectedFile ()",fileSelectDialog.getSelectedFile ());

		// Only a value equal to 0 (an autoboxed Integer) together with a selected file loads
		// anything. A null value or any other answer leaves the mediator and GUI unchanged.
		if (fileSelectDialog.getValue()                 != null
		 && fileSelectDialog.getValue().equals(0)
		 && fileSelectDialog.getSelectedFile() 			!= null
		) {
			Cursor cursor = frame.getCursor();
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The name goes into the mediator first, because the next three calls read it back
			// through getSettingName.
			mediator.setSettingName(fileSelectDialog.getSelectedFile());
			MenuStatic.updateHeader(mediator);
			MenuStatic.readSetting(
				mediator,
				mediator.getDeviceName(),
				mediator.getSettingName()
			);
			MenuStatic.setStateGUI(mediator, 1);
			PanelTabs panelTabs = mediator.getPanels();

			// switch to the dialog containing the setting comment
			if (panelTabs.panelMisc != null) {
				// With three or more tabs index 2 is shown, otherwise index 1. For example, 3 tabs
				// gives index 2 and 2 tabs gives index 1.
				if (panelTabs.getTabCount() > 2)
					panelTabs.setSelectedIndex(2);
				else
					panelTabs.setSelectedIndex(1);
			}

			mediator.getMenuBar().settingSaveMenuItem.setEnabled(true);
			mediator.getMenuBar().settingSaveAsMenuItem.setEnabled(true);
			frame.setCursor(cursor);
		}

    	Trace.methodOut(classTrace, "de.ralvimex.ppdreader.MenuSettingRead.actionPerformed");
	}
}
