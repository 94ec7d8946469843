/*
 * Declares, without implementing them, the operations a file chooser panel offers: one or several
 * selected files, the current directory, filters, selection mode, dialog texts and listeners.
 * Callers work against this type so that the concrete panel can be exchanged, and each subclass
 * must supply every method. showDialog blocks while its modal dialog is open and reports how that
 * dialog was closed.
 */
package de.ralvimex.std.gui.filechooser;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * The file chooser panels (ACFileChooser, XJFileChooser) as the programs use them. Modes
 * and return values are those of JFileChooser.
 */
public abstract class FileChooser extends JPanel {

	public abstract File getSelectedFile();

	public abstract void setSelectedFile(File file);

	public abstract File[] getSelectedFiles();

	public abstract void setCurrentDirectory(File dir);

	/**
	 * Shows the chooser in a modal dialog.
	 *
	 * @return JFileChooser.APPROVE_OPTION, CANCEL_OPTION or ERROR_OPTION
	 */
	public abstract int showDialog(Component parent, String approveButtonText);

	public abstract void setDialogTitle(String dialogTitle);

	public abstract void setApproveButtonText(String approveButtonText);

	public abstract void setFileSelectionMode(int mode);

	public abstract void setMultiSelectionEnabled(boolean b);

	public abstract void addActionListener(ActionListener l);

	public abstract void addListSelectionListener(ListSelectionListener l);

	public abstract FileFilter getAcceptAllFileFilter();

	public abstract void addChoosableFileFilter(FileFilter filter);

	public abstract void setFileFilter(FileFilter filter);

	public abstract FileFilter getFileFilter();

	public abstract void useArtComDirectorySelection(boolean b);
}
