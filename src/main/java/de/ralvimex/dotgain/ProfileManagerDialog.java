/*
 * Shows a ProfileManagerPanel for a profile group in a modal dialog whose only button, Close, ends
 * editing and hides it. main opens the dialog on its own for the plate group under the custom
 * path.
 */
package de.ralvimex.dotgain;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.gui.ACButtonClose;
import de.ralvimex.std.gui.ACSwingUtilities;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.util.ApplicationThreadManager;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;

public class ProfileManagerDialog extends JDialog {

	private JOptionPane optionPane;
	private GroupPanel groupPanel;
	private ProfileEditorPane editorPane;
	private JTree tree;

	/**
	 * Being modal, setVisible(true) in show blocks until Close hides the dialog.
	 */
	private ProfileManagerDialog(Frame owner, ProfileGroup models) {
		// modal inhibits Psfronteng functionality while ProfileManager is open
		super(owner, true);

		final ACButtonClose closeButton = new ACButtonClose();

		final ProfileManagerPanel panel = new ProfileManagerPanel(models);

		optionPane = new JOptionPane(panel, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, ArtCom.getImageIcon("Transfer24.gif"), new Object[] { closeButton });

		closeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Editing is cancelled before hiding.
				panel.cancelEditing();
				ProfileManagerDialog.this.setVisible(false);
			}
		});

		getContentPane().add(optionPane);

		pack();

		// The window frame's close control does nothing, so Close is the only way out.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		ACSwingUtilities.center(this);

	}

	public static void show(Frame owner, ProfileGroup models) {		
		ProfileManagerDialog d = new ProfileManagerDialog(owner, models);
		d.setVisible(true);
	}

	public static void main(String[] args) {

		try {
			ApplicationThreadManager.start();
			File dir = new File(ArtCom.getCustomPath() + Filename.combinePath(new String[] { "psfrontend", "dotgain" }));

			ProfileGroup m;

			// An existing directory is read as a plate group. Otherwise a new, empty group is made
			// and given its STANDARD member.
			if (dir.exists()) {
				m = new PlateProfileGroup(dir);
			} else {
				m = new PlateProfileGroup(new File(new File(ArtCom.getCustomPath()), "psfrontend"), "dotgain");
				m.ensureStandard();
 			}

			show(null, m);

		} catch (Exception t) {
			t.printStackTrace();
		} finally {
			// Runs after the modal dialog returns or after a failure, ending the application
			// either way.
			ApplicationThreadManager.exit(0);
		}
	}


}
