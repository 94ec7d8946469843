/*
 * Runs the PPD reader window from command line arguments and returns the chosen device and setting
 * names. EntryPoint fills the shared mediator with parameters, factories, frame, menu bar and
 * panels, and sets up tracing and look and feel. It builds OK/Cancel or Close buttons and may
 * preload a device and setting named on the command line, falling back to "Standard". The calling
 * thread then polls until closePPDReader clears the mediator's frame. Only a press of OK yields a
 * result. main prints the device and setting names one per line and ends the process unless RPC
 * mode is set.
 */
package de.ralvimex.ppdreader;

import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.debug.TraceSwing;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACButton;
import de.ralvimex.std.gui.ACButtonCancel;
import de.ralvimex.std.gui.ACButtonClose;
import de.ralvimex.std.gui.ACButtonOkay;
import de.ralvimex.std.gui.ACFrame;
import de.ralvimex.std.gui.ACPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * This class provides the main PPDReader components.
 *
 * @version $Header: /cvs/bits/java/de/ralvimex/ppdreader/PPDReader.java,v 1.37 2007-02-26 18:30:57 Exp $
 */
class PPDReader extends JPanel implements PPD_ReaderConstants {
	private static final String rcsID =
		"$Header: /cvs/bits/java/de/ralvimex/ppdreader/PPDReader.java,v 1.37 2007-02-26 18:30:57 dev3 Exp $";

	static final private boolean programTrace = true;
	static final private boolean classTrace   = true;

	// privat members
	private PPD_ReaderMediator mediator	= new PPD_ReaderMediator();
	/**
	 * Set only by the OK button and checked after the wait loop, so any other way of closing
	 * returns null.
	 */
	private boolean	resultOk;
	/**
	 * Read by main to decide whether System.exit is called.
	 */
	private boolean isRPC;

	/**
	 * Behaves like the main entry for PPDReader.
	 * @param args command line arguments
	 */
	String[] EntryPoint(String[] args) {
		final boolean methodTrace = true;

		// Reset on each call so a second EntryPoint call does not inherit an earlier result.
		isRPC    = false;
		resultOk = false;

		// The parameter object is stored first, since everything below takes its options and
		// message texts from it.
		mediator.setPPD_Parameter    (new PPD_Parameter());
		mediator.setPPD_UI_Factory   (new PPD_UI_Factory(mediator));
		mediator.setPPD_NonUI_Factory(new PPD_NonUI_Factory(mediator));

		PPD_Parameter parameter			= mediator.getPPD_Parameter();
		PPD_MenuBar menuBar				= null;
		PanelTabs panels				= null;
		ACFrame frame					= null;
		ACButton closeButton            = null;

		// Invalid arguments end the run before any tracing setup or window exists.
		if (!parameter.parseArguments(args)) {
			return null;
		}

	    Trace.setTraceLevel(parameter.getTraceLevel());

		// "-" traces to standard output and the TraceSwing class name selects TraceSwing.trace.
		// Anything else is opened as a file path. If the file can't be opened, a warning is
		// printed and Trace.out keeps its previous target.
		if (parameter.getTraceFile() != null) {
			if (parameter.getTraceFile().equals("-")) {
				Trace.out = new PrintWriter(System.out);
			} else if (parameter.getTraceFile().equals("de.ralvimex.std.debug.TraceSwing")) {
				Trace.out = TraceSwing.trace;
			} else {
				try {
					Trace.out = new PrintWriter(new FileOutputStream(parameter.getTraceFile()));
				} catch (IOException anException) {
					System.err.println("warning: can't set Tracefile:" + parameter.getTraceFile());
				}
			}
		}
		isRPC = mediator.getPPD_Parameter().getRPC();

		//Wir setzen den Look&Feel-Manager
		if (parameter.getLAFM() != null) {
			try {
				UIManager.setLookAndFeel(parameter.getLAFM());
			} catch (Exception anException) {
				ErrorManager.showError(
					parameter.getMessageText(
						"PPDReader.Error.CantSetPLAF",
						 new Object[] {parameter.getLAFM()}
					),
					ErrorManager.WARNING
				);
			}
		}
		try {
            frame = new ACFrame(parameter.getMessageText("PPD_Reader.Title"));
			// Add the window listener for closing it and stop the program.
			frame.addWindowListener(
				new WindowAdapter() {
					public void windowClosing(WindowEvent anEvent) {
						closePPDReader();
					}
            	}
        	);

			// The frame is registered in the mediator early, because the wait loop and
			// closePPDReader depend on it.
			mediator.setFrame(frame);
			menuBar = new PPD_MenuBar(mediator);
			mediator.setMenuBar(menuBar);
			frame.setJMenuBar(menuBar);
			panels = new PanelTabs(mediator);
			mediator.setPanels(panels);

			this.setBackground(frame.getContentPane().getBackground());
            this.setBorder(javax.swing.BorderFactory.createEmptyBorder(5,5,15,5));
			this.setLayout(new BorderLayout(0, 15));

 			this.add(panels,"Center");
            frame.getContentPane().add(this, BorderLayout.CENTER);

			ACPanel okcancel = new ACPanel();
			// Install-device mode offers only a Close button. Otherwise there are OK and Cancel
			// buttons, and Cancel is wired like Close below.
			if (parameter.getInstallDevice()) {
				closeButton = new ACButtonClose();
				okcancel.add(closeButton);
				frame.getRootPane().setDefaultButton(closeButton);
			} else {
				closeButton = new ACButtonCancel();
				ACButton okButton = new ACButtonOkay();
				okcancel.add(okButton);
				okcancel.add(closeButton);
				okButton.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent anEvent) {
							// Saving happens only if the setting changed, and the PostScript is
							// written only if that save succeeded. resultOk is set whatever the
							// save outcome.
							if (MenuStatic.isSettingChanged(mediator)) {
		 						if (MenuStatic.saveSetting(
										mediator, mediator.getDeviceName(), mediator.getSettingName()
									)
								) {
									MenuStatic.savePostScript(
										mediator,
										mediator.getDeviceName(),
										mediator.getSettingName()
									);
								}
							}
							resultOk = true;
							closePPDReader();
						}
					}
				);
				frame.getRootPane().setDefaultButton(okButton);
			}
			closeButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent anEvent) {
						closePPDReader();
					}
				}
			);
			frame.getContentPane().add( okcancel, BorderLayout.SOUTH);
			frame.pack();

			// Swing itself does nothing on close, so the window listener above is the only way the
			// window-close button ends the run.
			frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

			// Without the required directories the run reports a fatal error, closes the window
			// and returns null.
			if (!MenuStatic.assureCustomerPS_Device()) {
				ErrorManager.showError(
					parameter.getMessageText("PPDReader.Error.DirectoriesNotFound"),
					ErrorManager.FATAL_EXIT
				);
				closePPDReader();
				return null;
			}
			// There are three start modes. Install-device mode disables the setting menu and uses
			// state 1. Naming a device or setting preloads it. With neither given, the frame opens
			// with nothing loaded.
			if (parameter.getInstallDevice()) {
				mediator.getMenuBar().settingMenu.setEnabled(false);
				mediator.setStateProgram(1);
			} else if (parameter.getDeviceName() != null
					|| parameter.getSettingName() != null) {
				// Only values given on the command line overwrite the mediator. Naming a setting
				// also switches the program to state 2.
				if (parameter.getDeviceName() != null) {
					mediator.setDeviceName(parameter.getDeviceName());
				}
				if (parameter.getSettingName() != null) {
					mediator.setSettingName(parameter.getSettingName());
					mediator.setStateProgram(2);
				}
				// If the named device can't be read, "Standard" is tried after a warning. For
				// example, a missing device X warns once, then loads Standard. If that fails as
				// well, the window is closed and null returned.
				if (!MenuStatic.readDevice(mediator, mediator.getDeviceName(), 2)) {
					ErrorManager.showError(
						parameter.getMessageText(
							"PPDReader.Error.DeviceNotFound.Trying",
							new Object[] {mediator.getDeviceName(), "Standard"}
						),
						ErrorManager.WARNING
					);
					mediator.setDeviceName("Standard");
					if (!MenuStatic.readDevice(mediator, mediator.getDeviceName(), 2)) {
						ErrorManager.showError(
							parameter.getMessageText(
								"PPDReader.Error.DeviceNotFound.Terminating",
								 new Object[] {mediator.getDeviceName()}
							),
							ErrorManager.WARNING
						);
						closePPDReader();
						return null;
					}
				}
				// Settings use the same fallback as devices: the named setting first, then
				// "Standard", then termination.
				if (!MenuStatic.readSetting(
						mediator,
						mediator.getDeviceName(),
						mediator.getSettingName()
					)
				) {
					ErrorManager.showError(
						parameter.getMessageText(
							"PPDReader.Error.SettingFound.Trying",
							new Object[] {mediator.getSettingName(), mediator.getDeviceName(), "Standard"}
						),
						ErrorManager.WARNING
					);
					mediator.setSettingName("Standard");
					if (!MenuStatic.readSetting(
							mediator,
							mediator.getDeviceName(),
							mediator.getSettingName()
						)
					) {
						ErrorManager.showError(
							parameter.getMessageText(
								"PPDReader.Error.SettingFound.Terminating",
								new Object[] {mediator.getSettingName(), mediator.getDeviceName()}
							),
							ErrorManager.WARNING
						);
						closePPDReader();
						return null;
					}
				}
				MenuStatic.setStateGUI(mediator, 1);
				MenuStatic.updateHeader(mediator);
				// State 2 comes from a setting named on the command line. It locks the installable
				// options but allows reading another setting.
				if (mediator.getStateProgram() == 2) {
					if (mediator.getPanels().panelInstallableOptions != null) {
						mediator.getPanels().panelInstallableOptions.setEnabled(false);
					}
					mediator.getMenuBar().settingReadMenuItem.setEnabled(true);
				}
				if (mediator.getPanels().panelMisc != null) {
					if (mediator.getPanels().getTabCount() > 2) {
						mediator.getPanels().setSelectedIndex(2);
					} else {
						mediator.getPanels().setSelectedIndex(1);
					}
				}
				// In preload mode the device menu actions are switched off and only saving the
				// setting stays available.
				menuBar = mediator.getMenuBar();
				menuBar.ppdReadMenuItem.setEnabled(false);
				menuBar.deviceSaveMenuItem.setEnabled(false);
				menuBar.deviceSaveAsMenuItem.setEnabled(false);
				menuBar.deviceDeleteMenuItem.setEnabled(false);
				menuBar.settingSaveMenuItem.setEnabled(true);
				menuBar.settingSaveAsMenuItem.setEnabled(true);
			}
			// The frame is packed again after loading, since the panels may have changed size, and
			// only then centered and shown.
			frame.pack();
			frame.center();
			frame.setVisible(true);
		} catch (NullPointerException e) {
			Trace.traceln(classTrace, "e",e);
			e.printStackTrace();
			ErrorManager.showError("null pointer exception", ErrorManager.FATAL_EXIT, e);
			closePPDReader();
		} catch (Exception e) {
			Trace.traceln(classTrace, "e",e);
			e.printStackTrace();
			ErrorManager.showError(e.getMessage(),ErrorManager.FATAL_EXIT);
			closePPDReader();
		}

		Trace.traceln(programTrace, "loop reached");
		// We have to make sure that we don't return before the user is finished
		while (mediator.getFrame() != null) {
			try {
				Thread.currentThread().join(1000);
			} catch (InterruptedException anException) {
			}
		}

		if (!resultOk) {
			return null;
		}

		// Index 0 holds the device name and index 1 the setting name, the order main prints them
		// in.
		String[] result = new String[2];
		result[0] = mediator.getDeviceName();
		result[1] = mediator.getSettingName();

		// Tracing is switched on only around the result trace and then switched off.
		Trace.tracing(programTrace);
		Trace.traceln(programTrace, "result",result);
		Trace.tracing(false);

		return result;
	}
	/**
	 * Method to simplify call from anywhere.
	 */
	void closePPDReader() {
		// The null check makes repeated calls harmless, for example OK followed by a window event.
		// Setting the frame to null is what releases the wait loop in EntryPoint.
		if (mediator.getFrame() != null) {
			mediator.getFrame().setVisible(false);
			mediator.getFrame().dispose();
			mediator.getFrame().removeAll();
			mediator.setFrame(null);
		}
	}
	/**
	 * This is the main entry point of class PPDReader.
	 *
	 * @param args Array of Strings containing the command line arguments
	 */
	public static void main(String[] args) {
    	PPDReader ppdReader = new PPDReader();

    	// EntryPoint returns only after the window is closed. It returns null when arguments are
    	// invalid, setup failed or the user did not press OK.
    	String[] result = ppdReader.EntryPoint(args);

		// The result values are written to standard out.
		if (result != null) {
			for (int i = 0; i < result.length; i++) {
    			System.out.println(result[i]);
    		}
		}
		// In RPC mode the process is not ended here.
		if (!ppdReader.isRPC) {
			System.exit(0);
		}
	}
}
