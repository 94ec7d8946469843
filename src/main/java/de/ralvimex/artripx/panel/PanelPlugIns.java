/*
 * Lists the PostScript plugin files of a fixed plugins directory as checkboxes and keeps the
 * PlugIns parameter, an array of absolute file names, in step with which boxes are ticked. The
 * constructor scans the directory, builds one Plugin per accepted file keyed by its path, prunes
 * the parameter to known files and only then calls update. Ticking a box rebuilds the whole array
 * from every box and submits it to the mediator. update clears all boxes and ticks those listed in
 * the parameter.
 */
package de.ralvimex.artripx.panel;

import de.ralvimex.artripx.ARXMediator;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.gui.VerticalLayoutPanel;
import de.ralvimex.std.io.ACFileFilter;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSString;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;

import javax.swing.JCheckBox;
import javax.swing.border.TitledBorder;

/**
 * PlugIn panel.
 */
public class PanelPlugIns extends ARXPanel implements ActionListener,
		IACConstants {

	/**
	 * Pairs a plugin's file name, its full path as a PSString and its checkbox. The path doubles
	 * as the key in plugins.
	 */
	public class Plugin {

		private String name;

		private PSString fileName;

		private JCheckBox checkBox;

		public Plugin(String name, File plugInDir) {
			this.name = name;
			this.fileName = new PSString(plugInDir.getAbsolutePath() + FSEP
					+ name);
			this.checkBox = new JCheckBox(name);
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public PSString getFileName() {
			return fileName;
		}

		public void setFileName(PSString fileName) {
			this.fileName = fileName;
		}

		public JCheckBox getCheckBox() {
			return checkBox;
		}

		public void setCheckBox(JCheckBox checkBox) {
			this.checkBox = checkBox;
		}

	}

	/**
	 * Maps each plugin's full-path PSString to its Plugin, and is filled once in the constructor.
	 */
	Hashtable plugins;

	public PanelPlugIns(ARXMediator mediator) {
		super(mediator, mediator.getRipParameterDict().getParameter(
				"PlugIns"));
		setLayout(new BorderLayout());
		String[] plugInFiles;
		File pluginDir;
		pluginDir = new File(ArtCom.getCustomPath() + FSEP + "psfrontend"
				+ FSEP + "profiles" + FSEP + "standard" + FSEP + "plugins");
		// get directory listing
		plugInFiles = pluginDir.list(new ArtCom.FilenameFilterNoApple());
		// File.list returns null when the directory is missing or unreadable. The empty array used
		// instead yields a panel with no checkboxes.
		if (plugInFiles == null) {
			plugInFiles = new String[0];
		}
		ACFileFilter pluginFilter = new ACFileFilter("ps");
		plugins = new Hashtable();
		VerticalLayoutPanel panel = new VerticalLayoutPanel();
		for (int i = 0; i < plugInFiles.length; i++) {
			if (pluginFilter.accept(new File(pluginDir, plugInFiles[i]))) {
				Plugin plugin = new Plugin(plugInFiles[i], pluginDir);
				plugins.put(plugin.getFileName(), plugin);
				JCheckBox cb = plugin.getCheckBox();
				cb.addActionListener(this);
				panel.add(cb);
			}
		}
		this.add(panel, BorderLayout.CENTER);
		this.setBorder(new TitledBorder(getMessage("ArtRipX.titlePlugIns")));
		// Must run before update, because setValue looks each listed name up in plugins; names
		// without a scanned file are removed first.
		removeParameters();
		update(ripParameter, null);
	}

	private void removeParameters() {
		PSArray value = (PSArray) ripParameter.getValue();
		PSArray newValue = new PSArray();
		// Keeps the stored order. For example, if only a.ps was found, a stored array with the
		// paths of a.ps and b.ps becomes just the a.ps path.
		for (int i = 0; i < value.length(); i++) {
			PSString pluginFileName = (PSString) value.get(i);
			if (plugins.containsKey(pluginFileName)) {
				newValue.add(pluginFileName);
			}
		}
		ripParameter.setValue(newValue);
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		PSArray newValue = getValue();
		if (mediator.checkValueChange(this, newValue)) {
			ripParameter.setValue(newValue);
		} else {
			setValue(ripParameter.getValue());
		}

	}

	private PSArray getValue() {
		PSArray newValue = new PSArray();
		// Order follows Hashtable enumeration, not the directory listing or the previous array.
		Enumeration enumeration = plugins.elements();
		while (enumeration.hasMoreElements()) {
			Plugin plugin = (Plugin) enumeration.nextElement();
			if (plugin.getCheckBox().isSelected())
				newValue.add(plugin.getFileName());
		}
		return newValue;
	}

	/**
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable o, Object arg) {
		PSObject value = ripParameter.getValue();
		setValue(value);
		super.update(o, arg);

	}

	private void setValue(PSObject value) {
		Enumeration enumeration = plugins.elements();
		while (enumeration.hasMoreElements()) {
			Plugin plugin = (Plugin) enumeration.nextElement();
			// Every box is cleared first, so an entry dropped from the parameter also unticks its
			// box.
			plugin.getCheckBox().setSelected(false);
		}
		PSArray valueAsArray = (PSArray) value;
		for (int i = 0; i < valueAsArray.length(); i++) {
			PSString pluginFileName = (PSString) valueAsArray.get(i);
			Plugin plugin = (Plugin) plugins.get(pluginFileName);
			plugin.getCheckBox().setSelected(true);
		}

	}

}
