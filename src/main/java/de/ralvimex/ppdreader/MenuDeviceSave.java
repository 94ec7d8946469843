/*
 * Saves the current device and its current setting after a yes/no question, then offers follow-up
 * steps in a fixed order. Both entry points end in the two-argument method: the menu action passes
 * false, and the save-as path passes true to skip the overwrite warning. After the device is
 * saved, the code asks about making it the standard device and setting, about writing an automatic
 * proof, and about adding a printer entry through a hand-built modal dialog. The result of that
 * dialog comes back through the shared `dialogClose` field. At the end the setting menu items are
 * enabled and a tab is selected.
 */
package de.ralvimex.ppdreader;

import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.gui.ACJOptionPane;
import de.ralvimex.std.gui.DoubleTextField;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.Filename;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Saves the current device and setting. Called through
 * {@link java.awt.event.ActionEvent} or with a flag for saving as a new device.
 * Takes care if a <code>Standard</code> folder for device and setting exists.
 * Optionally creates an automatic proof and provides a dialog for an entry in
 * the file {@link #FILENAME_DEVICES_CONF}.
 */
class MenuDeviceSave implements ActionListener, PPD_ReaderConstants {

	private static String rcsID = "$Id: MenuDeviceSave.java,v 1.22 2017-02-21 13:25:46 dev Exp $";

	/** flag for tracing */
	protected static final boolean classTrace = true;

	/** the mediator, used to notify everyone */
	private final PPD_ReaderMediator mediator;

	/** constructor requires the mediator */
	MenuDeviceSave (PPD_ReaderMediator mediator) {
		this.mediator = mediator;
	} /* MenuDeviceSave */

	/** <code>actionPerformed</code> in class {@link PPD_MenuBar} */
	public void actionPerformed (ActionEvent e) {
		final boolean methodTrace = true;
		Trace.methodIn (true, "de.ralvimex.ppdreader.MenuDeviceSaveAs.actionPerformed (ActionEvent)");
		// Delegates with `saveAs` false, so a changed device must be confirmed before it is
		// overwritten.
		actionPerformed (e, false);
		Trace.methodOut (true, "de.ralvimex.ppdreader.MenuDeviceSaveAs.actionPerformed (ActionEvent)");
	} /* actionPerformed */

	/** set this, if the dialog is closed */
	private int dialogClose = JOptionPane.CANCEL_OPTION;

	/**
	 * Runs the whole save as one chain of modal dialogs on the calling thread. Each `show` or
	 * `showConfirmDialog` blocks until the user answers, so the steps happen strictly in the order
	 * written. Any step answered with anything but YES is skipped, and the code moves on to the
	 * next one.
	 */
	void actionPerformed (
		ActionEvent e,
		boolean saveAs) {
		final boolean methodTrace = true;
		Trace.methodIn (true, "de.ralvimex.ppdreader.MenuDeviceSaveAs.actionPerformed (ActionEvent, boolean)");
		Trace.traceln (true, "saveAs", saveAs);

		final JFrame frame = mediator.getFrame ();
		String deviceName = mediator.getDeviceName ();
		final String settingName = mediator.getSettingName ();
		PPD_Parameter parameter = mediator.getPPD_Parameter ();
		final int returnValue =
			JOptionPane.showConfirmDialog (
				frame,
				parameter.getMessageText ("DialogDeviceSave.header", new Object[] { deviceName, settingName }),
				parameter.getMessageText ("DialogDeviceSave.title"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		// Only YES goes on. NO or closing the window skips all saving, and the trace at the end
		// still runs.
		if (returnValue == JOptionPane.YES_OPTION) {

			Trace.traceln (true, "MenuStatic.isDeviceChanged (mediator)", MenuStatic.isDeviceChanged (mediator));

			// The three clauses reduce to this: go on when saving as, when the device is
			// unchanged, or when it is changed and the warning dialog returns YES.
			// `isDeviceChanged` is queried again in each clause rather than cached.
			if (	(saveAs == false && MenuStatic.isDeviceChanged (mediator) == false) ||
					(saveAs == true) ||
					(saveAs == false && MenuStatic.isDeviceChanged (mediator) == true &&
					ACJOptionPane.showConfirmDialog (
						frame,
						parameter.getMessageText ("DialogDeviceSaveConfirm.header", new Object[] { deviceName }),
						parameter.getMessageText ("DialogDeviceSaveConfirm.title"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE,
						1)
						 == JOptionPane.YES_OPTION)) {

				// The frame's cursor is kept so it can be put back after the save work in this
				// branch, whatever its outcome.
				final Cursor oldCursor = frame.getCursor ();
				frame.setCursor (
					Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));

				// If `saveDevice` returns false, nothing below runs: no setting, proof or printer
				// steps, and the menus stay as they were. If only `saveSetting` fails, the
				// PostScript and standard handling is skipped, but the proof, printer and menu
				// steps still run.
				if (MenuStatic.saveDevice (mediator, deviceName) == true) {
					if (MenuStatic.saveSetting (mediator, deviceName, settingName) == true) {
						MenuStatic.savePostScript (mediator, deviceName, settingName);

						/* standard device and setting */
						if (ACFile.exists (Filename.combineDirFile (DIR_DEVICE, "Standard")) == false ||
							(MenuStatic.isStandardDevice (deviceName) == false &&
							JOptionPane.showConfirmDialog (
								frame,
								parameter.getMessageText ("DialogDeviceSaveStandardDevice.header", new Object[] { deviceName }),
								parameter.getMessageText ("DialogDeviceSaveStandardDevice.title"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE)
								 == JOptionPane.YES_OPTION)) {

							// Reached without any question when no `Standard` entry exists in
							// `DIR_DEVICE` yet, so the first saved device becomes standard
							// automatically. Otherwise the user is asked only when this device is
							// not already the standard.
							MenuStatic.makeStandardDevice (deviceName);
						}
						if (ACFile.exists (Filename.combineDirFile (DIR_DEVICE + deviceName, "Standard")) == false ||
							(MenuStatic.isStandardSetting (deviceName, settingName) == false &&
							JOptionPane.showConfirmDialog (
								frame,
								parameter.getMessageText ("DialogDeviceSaveStandardSetting.header", new Object[] { deviceName, settingName }),
								parameter.getMessageText ("DialogDeviceSaveStandardSetting.title"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE)
							 	 == JOptionPane.YES_OPTION)) {

							// Same rule one level down: the first setting saved under a device
							// becomes its standard without asking.
							MenuStatic.makeStandardSetting (deviceName, settingName);
						} /* if */
					}

					/* Ask, if an automatic PROOF shall be created */
					if (JOptionPane.showConfirmDialog (
							frame,
							parameter.getMessageText ("DialogDeviceSaveAskMakeProof.header", new Object[] { deviceName }),
							parameter.getMessageText ("DialogDeviceSaveAskMakeProof.title"),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE)
						 	 == JOptionPane.YES_OPTION) {

						// A plain `JOptionPane` with `setWantsInput(true)` shows a text field, so
						// the proof filename can be typed in the same dialog.
						JOptionPane pane = new JOptionPane ();
						pane.setMessage (
							parameter.getMessageText ("DialogDeviceSaveMakeProof.header", new Object[] { deviceName }));
						pane.setMessageType (JOptionPane.QUESTION_MESSAGE);
						pane.setOptionType (JOptionPane.OK_CANCEL_OPTION);
						pane.setWantsInput (true);
						final JDialog dialog = pane.createDialog (frame, parameter.getMessageText ("DialogDeviceSaveMakeProof.title"));

						// The dialog from `createDialog` is modal, so `getValue` below is read
						// only after the user has closed it.
						dialog.show ();
						final Object value = pane.getValue ();
						// Closing the window leaves the value null, and Cancel yields
						// `CANCEL_OPTION`, so both fall through. OK, or a value still equal to
						// `UNINITIALIZED_VALUE`, counts as acceptance.
						if (value != null && (value.equals (JOptionPane.OK_OPTION) || value.equals (JOptionPane.UNINITIALIZED_VALUE))) {
							/* get the text from the dialog */
							final String proofFilename = (String) pane.getInputValue ();
							// The typed text is passed as is, so an empty field gives an empty
							// filename.
							MenuStatic.saveAutoproof (proofFilename, deviceName);
						} /* if yes allowed */
					} /* if ask, if create an automatic proof */

					/* Ask, if a new LPR printer shall be created */
					if (JOptionPane.showConfirmDialog (
							frame,
							parameter.getMessageText ("DialogDeviceSaveAskMakePrinter.header", new Object[] { deviceName, FILENAME_DEVICES_CONF }),
							parameter.getMessageText ("DialogDeviceSaveAskMakePrinter.title"),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE)
						 	 == JOptionPane.YES_OPTION) {

						/* define the dialog and get the contents  */
						final JDialog dialog = new JDialog (frame, parameter.getMessageText ("DialogDeviceSaveMakePrinter.title"), true);
						final Container pane = dialog.getContentPane ();
						final JPanel panel = new JPanel ();
						final JSeparator sep1 = new JSeparator ();
						final JSeparator sep2 = new JSeparator ();

						/* Labels for the texts and fields */
						final JLabel labelHeader = new JLabel (
							parameter.getMessageText ("DialogDeviceSaveMakePrinter.header", new Object[] { deviceName, FILENAME_DEVICES_CONF }));
						final JLabel labelDevice = new JLabel (parameter.getMessageText ("DialogDeviceSaveMakePrinter.deviceType"));
						final JLabel labelLpr = new JLabel (parameter.getMessageText ("DialogDeviceSaveMakePrinter.lprOptions"));
						final JLabel labelWidth = new JLabel (parameter.getMessageText ("DialogDeviceSaveMakePrinter.width"));
						final JLabel labelHeight = new JLabel (parameter.getMessageText ("DialogDeviceSaveMakePrinter.height"));
						final JLabel labelLines = new JLabel (parameter.getMessageText ("DialogDeviceSaveMakePrinter.lines"));
						final JLabel labelICC = new JLabel (parameter.getMessageText ("DialogDeviceSaveMakePrinter.icc"));
						final JLabel labelGradation = new JLabel (parameter.getMessageText ("DialogDeviceSaveMakePrinter.gradation"));
						final JLabel labelmm1 = new JLabel ("mm");
						final JLabel labelmm2 = new JLabel ("mm");
						final JLabel labelLinesUnit = new JLabel ("l/cm");

						/* Button for the device type */
						final JRadioButton novajetButton = new JRadioButton (parameter.getMessageText ("DialogDeviceSaveMakePrinter.novajetButton"));
						// novaJET is preselected. Because both buttons share one `ButtonGroup`,
						// exactly one is selected later, which the type choice after the dialog
						// relies on.
						novajetButton.setSelected (true);
						final JRadioButton formplotButton = new JRadioButton (parameter.getMessageText ("DialogDeviceSaveMakePrinter.formplotButton"));
						final ButtonGroup deviceTypeGroup = new ButtonGroup ();
						deviceTypeGroup.add (novajetButton);
						deviceTypeGroup.add (formplotButton);
						final JPanel buttonPanel = new JPanel ();
						buttonPanel.setLayout (new FlowLayout ());
						buttonPanel.add (novajetButton);
						buttonPanel.add (formplotButton);

						/* TextFields for the data */
						final JTextField lprOptions = new JTextField (20);
						final JTextField icc = new JTextField (20);
						final JTextField gradation = new JTextField (20);
						// The page defaults are 210 by 297 mm.
						final DoubleTextField widthField = new DoubleTextField (210.0, 10);
						final DoubleTextField heightField = new DoubleTextField (297.0, 10);
						// The default resolution is 300 lines per inch expressed per centimetre:
						// 300 / 2.54 = 118.11023622047244.
						final DoubleTextField linesField = new DoubleTextField (
							118.11023622047244,	/* 300 lines per inch */
							10,
							7);

						/* buttons for file dialogs */
						final JButton iccButton = new JButton (parameter.getMessageText ("DialogDeviceSaveMakePrinter.iccButton"));
						final JButton gradationButton = new JButton (parameter.getMessageText ("DialogDeviceSaveMakePrinter.gradationButton"));

						/* buttons for ok and cancel */
						final JButton okButton = new JButton ((String) UIManager.get ("OptionPane.okButtonText"));
						final JButton cancelButton = new JButton ((String) UIManager.get ("OptionPane.cancelButtonText"));

						/* add the action listeners */
						okButton.addActionListener (new ActionListener() {
							public void actionPerformed (ActionEvent ae) {
								// Each of the three ways to close the dialog (OK, Cancel, window
								// close) writes `dialogClose` before `dispose`. The check after
								// `show` therefore always sees the outcome of this showing, not a
								// value left over from an earlier run.
								dialogClose = JOptionPane.OK_OPTION;
								dialog.dispose ();
							}
						});
						cancelButton.addActionListener (new ActionListener() {
							public void actionPerformed (ActionEvent ae) {
								dialogClose = JOptionPane.CANCEL_OPTION;
								dialog.dispose ();
							}
						});

						/* file dialog for ICC */
						iccButton.addActionListener (new ActionListener() {
							public void actionPerformed (ActionEvent ae) {
								final JFileChooser filer = new JFileChooser ();
								// Only an approved choice replaces the field text. Cancelling the
								// chooser keeps whatever was typed or chosen before.
								final int returnVal = filer.showOpenDialog (frame);
								if (returnVal == JFileChooser.APPROVE_OPTION) {
									icc.setText (filer.getSelectedFile  ().getAbsolutePath ());
								}
							}
						});
						/* file dialog for GRADATION */
						gradationButton.addActionListener (new ActionListener() {
							public void actionPerformed (ActionEvent ae) {
								final JFileChooser filer = new JFileChooser ();
								final int returnVal = filer.showOpenDialog (frame);
								if (returnVal == JFileChooser.APPROVE_OPTION) {
									gradation.setText (filer.getSelectedFile  ().getAbsolutePath ());
								}
							}
						});

						/* Layout definition */
						final GridBagLayout gbl = new GridBagLayout ();
						// The constraint objects can be reused and changed between `add` calls
						// because `GridBagLayout` stores a copy of the constraints for each
						// component.
						final GridBagConstraints gbcLinks = new GridBagConstraints ();
						final GridBagConstraints gbcZwei = new GridBagConstraints ();
						final GridBagConstraints gbcDrei = new GridBagConstraints ();
						final GridBagConstraints gbcVier = new GridBagConstraints ();

						panel.setLayout (gbl);
						panel.setBorder (new EmptyBorder (5, 5, 5, 5));

						gbcLinks.anchor = GridBagConstraints.NORTHWEST;
						// `REMAINDER` lets the header take the whole first row.
						gbcLinks.gridwidth = GridBagConstraints.REMAINDER;
						panel.add (labelHeader, gbcLinks);

						// The separator stretches across the row, with 10 pixels above and below.
						gbcLinks.fill = GridBagConstraints.HORIZONTAL;
						gbcLinks.insets = new Insets (10, 0, 10, 0);
						gbcLinks.weighty = 1.0;
						panel.add (sep1, gbcLinks);

						gbcLinks.anchor = GridBagConstraints.WEST;
						// From here labels take a single cell, with the insets and vertical weight
						// of the separator row reset.
						gbcLinks.gridwidth = 1;
						gbcLinks.insets = new Insets (0, 0, 0, 0);
						gbcLinks.weighty = 0.0;
						panel.add (labelDevice, gbcLinks);

						// A component added without constraints gets default `GridBagConstraints`,
						// i.e. one cell.
						panel.add (Box.createHorizontalStrut (10));

						gbcZwei.anchor = GridBagConstraints.WEST;
						// `weightx` 1.0 makes the field column absorb extra width. `REMAINDER`
						// ends the device-type row after the button panel.
						gbcZwei.gridwidth = GridBagConstraints.REMAINDER;
						gbcZwei.fill = GridBagConstraints.HORIZONTAL;
						gbcZwei.weightx = 1.0;
						panel.add (buttonPanel, gbcZwei);

						panel.add (labelLpr, gbcLinks);
						panel.add (Box.createHorizontalStrut (10));
						// `gbcZwei` still has `REMAINDER`, so the LPR options field fills the rest
						// of its row.
						panel.add (lprOptions, gbcZwei);

						gbcLinks.gridwidth = 1;
						panel.add (labelWidth, gbcLinks);
						panel.add (Box.createHorizontalStrut (10));
						// Width, height and lines fields take one cell, leaving room for the strut
						// and the unit label that closes the row.
						gbcZwei.gridwidth = 1;
						panel.add (widthField, gbcZwei);
						panel.add (Box.createHorizontalStrut (10));
						gbcDrei.anchor = GridBagConstraints.WEST;
						gbcDrei.gridwidth = GridBagConstraints.REMAINDER;
						gbcDrei.fill = GridBagConstraints.NONE;
						panel.add (labelmm1, gbcDrei);

						panel.add (labelHeight, gbcLinks);
						panel.add (Box.createHorizontalStrut (10));
						panel.add (heightField, gbcZwei);
						panel.add (Box.createHorizontalStrut (5));
						panel.add (labelmm2, gbcDrei);

						panel.add (labelLines, gbcLinks);
						panel.add (Box.createHorizontalStrut (10));
						panel.add (linesField, gbcZwei);
						panel.add (Box.createHorizontalStrut (5));
						panel.add (labelLinesUnit, gbcDrei);

						panel.add (labelICC, gbcLinks);
						panel.add (Box.createHorizontalStrut (10));
						gbcZwei.gridwidth = 1;
						panel.add (icc, gbcZwei);
						panel.add (Box.createHorizontalStrut (5));
						panel.add (iccButton, gbcDrei);

						panel.add (labelGradation, gbcLinks);
						panel.add (Box.createHorizontalStrut (10));
						panel.add (gradation, gbcZwei);
						panel.add (Box.createHorizontalStrut (5));
						panel.add (gradationButton, gbcDrei);

						// These settings restore the full-row layout that was used for the first
						// separator.
						gbcLinks.gridwidth = GridBagConstraints.REMAINDER;
						gbcLinks.fill = GridBagConstraints.HORIZONTAL;
						gbcLinks.insets = new Insets (10, 0, 10, 0);
						gbcLinks.weighty = 1.0;
						panel.add (sep2, gbcLinks);

						// The OK button spans four cells and is anchored east, so it sits to the
						// right, just before Cancel.
						gbcZwei.gridwidth = 4;
						gbcZwei.fill = GridBagConstraints.NONE;
						gbcZwei.anchor = GridBagConstraints.EAST;
						panel.add (okButton, gbcZwei);
						panel.add (Box.createHorizontalStrut (5));
						panel.add (cancelButton, gbcDrei);

						pane.add (panel);

						/* use window closer: Abort */
						WindowListener wndCloser =
							new WindowAdapter () {
								// Closing the window counts as Cancel, so no printer entry is
								// written.
								public void windowClosing (WindowEvent ae) {
									dialogClose = JOptionPane.CANCEL_OPTION;
									dialog.dispose ();
								} /* windowClosing */
							};
						dialog.addWindowListener (wndCloser);
						// `pack` sizes the dialog to its laid-out contents before it is
						// positioned.
						dialog.pack ();

						// The dialog opens 10 pixels right of and below the frame's top-left
						// corner.
						final Point p = frame.getLocation ();
						p.translate (10, 10);
						dialog.setLocation (p);

						/* show dialog */
						dialog.show ();

						/* use the data */
						if (dialogClose == JOptionPane.OK_OPTION) {

							/* get the type and data */
							final String deviceType;
							// The selected radio button decides between the two type strings
							// passed on.
							if (novajetButton.isSelected () == true) {
								deviceType = "novaJET";
							} else {
								deviceType = "formplot";
							} /* if */
							double width;
							try {
								// Text that does not parse, for example "abc", or a null text,
								// gives `Double.MAX_VALUE`, which is handed on unchanged. The same
								// holds for height and lines below.
								width = Double.parseDouble (widthField.getText ());
							} catch (NumberFormatException ex) {
								width = Double.MAX_VALUE;
							} catch (NullPointerException ex) {
								width = Double.MAX_VALUE;
							}
							Trace.traceln (true, "width", width);
							double height;
							try {
								height = Double.parseDouble (heightField.getText ());
							} catch (NumberFormatException ex) {
								height = Double.MAX_VALUE;
							} catch (NullPointerException ex) {
								height = Double.MAX_VALUE;
							}
							Trace.traceln (true, "height", height);
							double lines;
							try {
								lines = Double.parseDouble (linesField.getText ());
							} catch (NumberFormatException ex) {
								lines = Double.MAX_VALUE;
							} catch (NullPointerException ex) {
								lines = Double.MAX_VALUE;
							}
							Trace.traceln (true, "lines", lines);

							// The ICC and gradation paths are passed as typed or chosen, and
							// either may be empty.
							MenuStatic.saveDevicesArtCom (
								mediator,
								deviceType,
								null,
								deviceName,
								settingName,

								lprOptions.getText (),
								"",
								width,
								height,
								lines,
								icc.getText (),
								gradation.getText ());

						} /* if */
					} /* if - Ask, creating LPR printer */

					/* enable top level features */
					final PPD_MenuBar menuBar = mediator.getMenuBar ();
					// The setting menu is enabled after any successful device save, even if the
					// setting save before it failed.
					menuBar.settingMenu.setEnabled (true);
					menuBar.settingReadMenuItem.setEnabled (true);
					menuBar.settingSaveMenuItem.setEnabled (true);
					menuBar.settingSaveAsMenuItem.setEnabled (true);
					MenuStatic.setStateGUI (mediator, 1);
					if (mediator.getPanels ().panelMisc != null) {
						// Selects tab index 2 when more than two tabs exist, otherwise index 1.
						// For example, 3 tabs select index 2 and 2 tabs select index 1. This
						// happens only when `panelMisc` exists.
						mediator.getPanels ().setSelectedIndex (mediator.getPanels ().getTabCount () > 2 ? 2 : 1);
					} /* if panelMisc */

				}
				// The cursor is restored only on this confirmed path, which is also the only path
				// that changed it.
				frame.setCursor (oldCursor);

			}
		}
		// Reached on every return path, including a NO to the first question.
		Trace.methodOut (true, "de.ralvimex.ppdreader.MenuDeviceSaveAs.actionPerformed (ActionEvent, boolean)");
	} /* actionPerformed */

} /* MenuDeviceSave */
