package de.ralvimex.psfrontend;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACButton;
import de.ralvimex.std.gui.EqualButtonGroup;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Main window: panel for profiles
 */
class PanelProfile extends PSPanel {
	/**
	 * Version identifier string; nothing in this class reads it.
	 */
	private static final String rcsID = "$Id: PanelProfile.java,v 1.21 2017-03-09 14:49:18 dev Exp $";

	// Components
	private JList list_m;
	private DefaultListModel listModel_m;

	private ACButton butLoad_m;
	private ACButton butSave_m;
	private ACButton butNew_m;
	private ACButton butRem_m;

	private String profName_m; // name of current profile

	public PanelProfile(PSMediator mediator) {
		super(mediator);

		ButtonListener listenerButton = new ButtonListener();

		// profile list

		listModel_m = new DefaultListModel();
		// Fills the model before the JList is built on it, so the list shows the profiles from the
		// start.
		lookupProfDir();

		list_m = new JList(listModel_m);
		list_m.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list_m.addListSelectionListener(new ListListener());

		JScrollPane listProf = new JScrollPane(list_m);

		// Panel legt listProf mittig ab
		JPanel panelProf = new JPanel();
		panelProf.setLayout(new GridLayout(1, 1));
		panelProf.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		panelProf.add(listProf);

		// buttons

		butLoad_m = new ACButton(getMessage("load"));
		butLoad_m.setMnemonic('l');
		butLoad_m.setActionCommand("load");
		butLoad_m.addActionListener(listenerButton);
		butLoad_m.setAlignmentX(Component.CENTER_ALIGNMENT);
		butLoad_m.setEnabled(false);

		butSave_m = new ACButton(getMessage("save"));
		butSave_m.setMnemonic('s');
		butSave_m.setActionCommand("save");
		butSave_m.addActionListener(listenerButton);
		butSave_m.setAlignmentX(Component.CENTER_ALIGNMENT);
		butSave_m.setEnabled(false);

		butRem_m = new ACButton(getMessage("remove"));
		butRem_m.setMnemonic('r');
		butRem_m.setActionCommand("remove");
		butRem_m.addActionListener(listenerButton);
		butRem_m.setAlignmentX(Component.CENTER_ALIGNMENT);
		butRem_m.setEnabled(false);

		butNew_m = new ACButton(getMessage("new"));
		butNew_m.setMnemonic('n');
		butNew_m.setActionCommand("new");
		butNew_m.addActionListener(listenerButton);
		butNew_m.setAlignmentX(Component.CENTER_ALIGNMENT);
		butNew_m.setEnabled(true);

		// make the buttons the same size
		EqualButtonGroup eqBut = new EqualButtonGroup(22);
		eqBut.addButton(butLoad_m);
		eqBut.addButton(butSave_m);
		eqBut.addButton(butRem_m);
		eqBut.addButton(butNew_m);

		JPanel p = new JPanel();
		p.setLayout(new GridLayout(0, 2));
		p.add(panelProf);
		p.add(eqBut.getPanel());

		JPanel p2 = new JPanel();
		p2.setLayout(new BorderLayout(0, 5));
		p2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		p2.add(p, BorderLayout.CENTER);

		// build panel

		setBorder(BorderFactory.createTitledBorder(getMessage("Title")));
		add(p2);
	}

	/**
	 * Vergleiche das angezeigte Profil mit dem aktuellen.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		// Rereads the profile directory and rebuilds the list on every repaint, so directories
		// added or removed on disk show up. The chosen profile stays selected.
		Object selected = list_m.getSelectedValue();
		lookupProfDir();
		list_m.setSelectedValue(selected, false);
	}

	/**
	 * Suche die Unterverzeichnisse des Config-Pfades und zeige sie als Profile an.
	 * 
	 * @return true=ok, false=Fehler beim Lesen
	 */
	private boolean lookupProfDir() {
		try {
			File dir;
			dir = new File(getConfig().getProfilePath());
			// File.list returns null when the path is not a directory or cannot be read.
			String[] profs = dir.list(new ArtCom.FilenameFilterNoApple());

			// This check comes before removeAllElements, so a failed read returns false and keeps
			// the old list.
			if (profs == null)
				throw new Exception();

			listModel_m.removeAllElements();

			// Entry 0 is always the translated label for the standard profile, not its directory
			// name. ListListener maps index 0 back to the real name.
			listModel_m.addElement(getMessage("Standard")); // Standardprofil

			for (int i = 0; i < profs.length; i++) {
				// Standardprofil wurde bereits eingetragen
				if (profs[i].equals(PSConfig.getStdProfileName()))
					continue;

				// nur gueltige Verzeichnisse sind OK
				if (!isValidProfile(profs[i]))
					continue;

				listModel_m.addElement(profs[i]);
			}
		} catch (Exception e) {
			traceln("can't read profiles from directory " + getConfig().getProfilePath());
			return false;
		}

		return true;
	}

	/**
	 * Pruefe, ob das Verzeichnis ein Profil darstellt (tief)
	 * 
	 * @param filename Verzeichnisname (nicht kanonisch)
	 */
	private boolean isValidProfile(String filename) {
		// The profile path is used directly as a prefix, so it must already end with a separator.
		File f = new File(getConfig().getProfilePath() + filename);

		// Directories that cannot be both read and written are not listed as profiles.
		if (f.isDirectory() && f.canRead() && f.canWrite())
			return true;
		else
			return false;
	}

	/**
	 * if Profil is selected in list
	 */
	class ListListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			// Reacts once per finished selection change. Index -1 means the selection was cleared,
			// for example when the list is rebuilt.
			if (e.getValueIsAdjusting() == false && list_m.getSelectedIndex() != -1) {
				int i = list_m.getSelectedIndex();
				profName_m = new String((String) listModel_m.getElementAt(i));

				butSave_m.setEnabled(true);
				butLoad_m.setEnabled(true);
				butRem_m.setEnabled(true);

				// fuer das Standardprofil nicht moeglich
				if (i == 0) {
					// Index 0 holds the translated label, so it is replaced by the real standard
					// profile name. The standard profile and the current profile can never be
					// removed.
					profName_m = PSConfig.getStdProfileName();
					butRem_m.setEnabled(false);
				} else if (profName_m.equals(getConfig().getProfileName()))
					butRem_m.setEnabled(false);
			}
		}
	}

	/**
	 * if button is clicked
	 */
	class ButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Commands are compared in lower case.
			String cmd = e.getActionCommand().toLowerCase();

			if (cmd.equals("load"))
				onLoad(profName_m);
			else if (cmd.equals("save"))
				onSave(profName_m);
			else if (cmd.equals("new"))
				onNew();
			else if (cmd.equals("remove"))
				onRemove(profName_m);
			else
				ErrorManager.showFatalI18NError("UnexpectedElse");
		}

		/**
		 * Lade Profil. Das alte Profil wird zuvor auf Nachfrage gespeichert.
		 * Unabhaengig davon wird das Profil dann geladen.
		 * 
		 * @param name Name des Profils
		 */
		private void onLoad(String name) {
			boolean load = false;

			// The save prompt appears only when switching to a different profile. Loading goes
			// ahead whatever the answer.
			if (!name.equals(getConfig().getProfileName())) // vergleiche Namen
				checkSaveOldProfile(getConfig().getProfileName());

			load = true;

			if (load) {
				try {
					new PSProfile(getProfile()); // memorieren

					traceln("load profile " + getProfilePath(name));
					getProfile().load(getProfilePath(name));
					getConfig().setProfileName(name);

					// The loaded profile is now the current one, and ListListener never allows
					// removing the current one.
					butRem_m.setEnabled(false);
					changeState();
				} catch (IOException e) {
					JOptionPane.showMessageDialog(getFrame(), getMessage("errload") + " <" + name + ">.");
				}
			}
		}

		/**
		 * Speichere Profil
		 * 
		 * @param name Name des Profils
		 */
		private void onSave(String name) {
			String msg = getMessage("saveprofile", new Object[] { name });
			if (JOptionPane.showConfirmDialog(getFrame(), msg, null, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				saveProfile(name);
				getConfig().setProfileName(name);

				changeState();
			}
		}

		/**
		 * Speichere das Profil im Programmspeicher auf Datentraeger
		 * 
		 * @param name Name des Profils
		 * @return false wenn eine Exception auftrat
		 */
		private boolean saveProfile(String name) {
			boolean save = true;

			if (save) {
				try { // Fehler beim Speichern des Profileintrags

					getProfile().store(getProfilePath(name));
				} catch (IOException e) {
					JOptionPane.showMessageDialog(getFrame(), getMessage("errsave") + " <" + name + ">.\n"
							+ getMessage("errrights"));
					return false;
				}

				traceln("save profile " + name);
			}
			return true;
		}

		/**
		 * Creates a new profile. If the profile name already exists a ErrorDialog is
		 * showed.
		 * 
		 * If the new profile is created the name is added to the list. The actual
		 * profile is created and configured to the new profile.
		 */
		private void onNew() {
			String newName;

			// Prompts until a usable name is given. Cancel returns null and ends the action. An
			// empty entry prompts again. The standard name or any name already in the list shows a
			// message and prompts again.
			while (true) {
				// Neuer Name
				newName = JOptionPane.showInputDialog(getFrame(), getMessage("newname"));

				// Abbruch
				if (newName == null)
					return;

				if (newName.length() <= 0)
					continue;

				// Ungueltiger Name?
				if (newName.equals(PSConfig.getStdProfileName()) || listModel_m.contains(newName)) {
					// Profil existiert bereits
					String msg = getMessage("exist", new Object[] { newName });
					JOptionPane.showMessageDialog(getFrame(), msg);
				} else
					break;
			}

			// Set before creating, so later load, save and remove actions target the new profile.
			profName_m = newName;

			try { // Fehler beim Anlegen des Profileintrags
				// Name muss auch im Speicher stehen
				getProfile().create(getProfilePath(newName), getConfig().getPluginPath());
				getConfig().setProfileName(newName);

				// The name is added to the list only after create succeeded. Selecting it fires
				// ListListener, which updates the buttons.
				traceln("new profile " + getProfilePath(newName));
				listModel_m.addElement(newName);
				list_m.setSelectedValue(newName, true);

				changeState();
			} catch (Exception e) {
				// Removes whatever was partly created. A failure here is ignored so the error
				// message below is still shown.
				try { // Aufraeumen
					getProfile().destroy(getProfilePath(newName));
				} catch (Exception e2) {
				}

				// Fehler melden
				JOptionPane.showMessageDialog(getFrame(),
						getMessage("errnew") + " <" + newName + ">.\n" + getMessage("errrights"));
			}
		}

		/**
		 * Loesche Profil
		 * 
		 * @param name Name des Profils
		 */
		private void onRemove(String name) {
			String msg = getMessage("delprofile", new Object[] { name });

			if (JOptionPane.showConfirmDialog(getFrame(), msg, null, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				try {
					getProfile().destroy(getProfilePath(name));

					// The removed entry was the selection, so actions that need a selection are
					// disabled.
					butLoad_m.setEnabled(false);
					butSave_m.setEnabled(false);
					butRem_m.setEnabled(false);

					listModel_m.remove(listModel_m.indexOf(name));
					traceln("remove profile " + getProfilePath(name));
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(getFrame(), getMessage("errdelete") + " <" + name + ">.");
				}
			}
		}

		/**
		 * Frage nach dem Speichern des letzten Profils
		 * 
		 * @param name Name des Profils
		 */
		private void checkSaveOldProfile(String name) {
			String msg = getMessage("CheckSave", new Object[] { name });
			if (JOptionPane.showConfirmDialog(getFrame(), msg, null, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				saveProfile(name);
			}
		}

		/**
		 * Hole komplette Pfad des Profils
		 * 
		 * @param name Name des Profils
		 */
		private String getProfilePath(String name) {
			// Builds the full profile path with a trailing separator, e.g. profile path + "A" +
			// "/" on Unix.
			return getConfig().getProfilePath() + name + System.getProperty("file.separator");
		}
	}
}
