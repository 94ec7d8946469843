/*
 * Declares one callback that hands implementers an ACFileChooserEvent through fileSelected.
 */
package de.ralvimex.std.gui.filechooser;

public interface ACFileChooserListener {
	public void fileSelected(ACFileChooserEvent e);
}
