package de.ralvimex.ppdreader;

import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.Filename;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * This class saves settings with the same name to the HD (doesn't require a save under name had to be made first).
 * @version $Id: MenuSettingSave.java,v 1.10 2000-07-17 10:21:38 Exp $
 */
class MenuSettingSave implements ActionListener, PPD_ReaderConstants {

	private static String rcsID =
		"$Id: MenuSettingSave.java,v 1.10 2000-07-17 10:21:38 dev2 Exp $";
	static protected final boolean classTrace = true;

	// private members
	private final PPD_ReaderMediator mediator;

	// package members
	MenuSettingSave(PPD_ReaderMediator mediator) {
		this.mediator = mediator;
	}
	/**
	 * Saves settings with the same name.
	 * @param anEvent the action event
	 */
	public void actionPerformed (ActionEvent anEvent) {
		final boolean methodTrace = true;

    	Trace.methodIn(classTrace, "de.ralvimex.ppdreader.MenuSettingSave.actionPerformed");

		PPD_Parameter parameter	= mediator.getPPD_Parameter();
		JFrame frame			= mediator.getFrame();
		String deviceName		= mediator.getDeviceName();
		String settingName		= mediator.getSettingName();

		// The && short-circuits, so saveSetting runs only after Yes. Its result then decides
		// whether anything further is written.
		if (JOptionPane.showConfirmDialog(
				frame,
				parameter.getMessageText("DialogSettingSave.header", new Object[] {settingName, deviceName}),
				parameter.getMessageText("DialogSettingSave.title"),
				JOptionPane.YES_NO_OPTION
			) == JOptionPane.YES_OPTION
			&& MenuStatic.saveSetting(mediator, deviceName, settingName)
		) {
			// PostScript is written only after the setting itself was saved successfully.
			MenuStatic.savePostScript(
				mediator,
				deviceName,
				settingName
			);

			// If there is no Standard setting for this model create one or
			// if the user wants it create one.
			if (!ACFile.exists(
					Filename.combineDirFile(
						Filename.combineDirFile(DIR_DEVICE, deviceName),
						"Standard"
					)
				)
			|| !MenuStatic.isStandardSetting(deviceName, settingName)
			&& JOptionPane.showConfirmDialog(
					frame,
					parameter.getMessageText(
						"DialogDeviceSaveStandardSetting.header",
						new Object[] {deviceName, settingName}
					),
					parameter.getMessageText("DialogDeviceSaveStandardSetting.title"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE
				) == JOptionPane.YES_OPTION
			)
				MenuStatic.makeStandardSetting(deviceName, settingName);
		}

    	Trace.methodOut(classTrace, "de.ralvimex.ppdreader.MenuSettingSave.actionPerformed");
	}
}
