/*
 * Carries the selected file to file chooser listeners.
 */
package de.ralvimex.std.gui.filechooser;

import java.awt.AWTEvent;
import java.io.File;

/**
 * Tells an ACFileChooserListener which file was selected.
 */
public class ACFileChooserEvent extends AWTEvent {

	private File file_m;

	public ACFileChooserEvent(Object source, int id, File file) {
		super(source, id);
		file_m = file;
	}

	public File getFile() {
		return file_m;
	}
}
