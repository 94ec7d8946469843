/*
 * Wraps one JFileChooser, fc_m, inside this component and answers FileChooser's calls by passing
 * them straight to it. Each constructor creates fc_m first, so the forwarding methods can use it
 * without a null check. Only getSelectedFiles adds logic: it searches fc_m's component tree for
 * the first JList and reads the highlighted entries from there. The list-selection listener
 * methods and the useArtComDirectorySelection pair have empty bodies, and that getter always
 * reports false.
 */
package de.ralvimex.std.gui.filechooser;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

/**
 * Puts one JFileChooser into this component; almost every method forwards to it unchanged.
 */
public class XJFileChooser
	extends FileChooser
{

	/**
	 * Assigned only in the constructors and never replaced, so every forwarding method acts on the
	 * same chooser that was added as a child.
	 */
	private JFileChooser fc_m;


	/**
	 * Each constructor builds the inner chooser and adds it as a child, so the chooser is shown
	 * inside this component.
	 */
	public XJFileChooser()
	{
		fc_m = new JFileChooser();
		add(fc_m);
	}


	public XJFileChooser(File currentDirectory)
	{
		fc_m = new JFileChooser(currentDirectory);
		add(fc_m);
	}


	public XJFileChooser(File currentDirectory,
	                FileSystemView fsv)
	{
		fc_m = new JFileChooser(currentDirectory, fsv);
		add(fc_m);
	}


	public XJFileChooser(FileSystemView fsv)
	{
		fc_m = new JFileChooser(fsv);
		add(fc_m);
	}


	public XJFileChooser(String currentDirectoryPath)
	{
		fc_m = new JFileChooser(currentDirectoryPath);
		add(fc_m);
	}


	public XJFileChooser(String currentDirectoryPath,
	                FileSystemView fsv)
	{
		fc_m = new JFileChooser(currentDirectoryPath, fsv);
		add(fc_m);
	}


	/**
	 * Reads fc_m's stored selection directly, unlike getSelectedFiles, which reads the displayed
	 * list.
	 */
	public File getSelectedFile()
	{
		return fc_m.getSelectedFile();
	}


	public void setSelectedFile(File file)
	{
		fc_m.setSelectedFile(file);
	}


	/**
	 * Reads the highlighted entries of the chooser's file list (fc_m.getSelectedFiles() only when no
	 * such list exists), so it can differ from what setSelectedFiles stored.
	 */
	public File[] getSelectedFiles()
	{
		return getSelectedFiles(fc_m);
	}


	/*
	 * Walks down the chooser's component tree to its file JList and
	 * returns the files selected there.
	 */
	private static File[] getSelectedFiles (final JFileChooser chooser)
	{
		// The file list is the first JList in the chooser's component tree (its place in the tree
		// differs between look-and-feel versions).
		JList list = findList(chooser);
		// With no JList anywhere in the tree, the chooser's own stored selection is returned
		// instead.
		if (list == null) {
			return chooser.getSelectedFiles();
		}
		// The selected values come back in list order, not in click order, so with rows 5 and 2
		// selected, row 2's file is first.
		Object[] entries = list.getSelectedValues();

		// The result has one slot for each selected entry; entries that are not Files stay null.
		File[] files = new File[entries.length];

		for (int k = 0; k < entries.length; k++) {
			if (entries[k] instanceof File) {
				files[k] = (File)(entries[k]);
			}
		}
		// An empty selection gives an empty array, not null.
		return files;
	}

	/**
	 * Searches depth first in child order and returns at the first hit, so a JList nested deep
	 * under the first child wins over a direct JList in the second child.
	 */
	private static JList findList(Container container)
	{
		for (int i = 0; i < container.getComponentCount(); i++) {
			Component c = container.getComponent(i);
			if (c instanceof JList) return (JList) c;
			// Every Swing component is a Container, so this descends into nested panels of any
			// depth.
			if (c instanceof Container) {
				JList list = findList((Container) c);
				if (list != null) return list;
			}
		}
		// Null tells getSelectedFiles to fall back to the chooser's stored selection.
		return null;
	}


	public void setSelectedFiles(File[] selectedFiles)
	{
		fc_m.setSelectedFiles(selectedFiles);
	}


	public File getCurrentDirectory()
	{
		return fc_m.getCurrentDirectory();
	}


	public void setCurrentDirectory(File dir)
	{
		fc_m.setCurrentDirectory(dir);
	}


	public void changeToParentDirectory()
	{
		fc_m.changeToParentDirectory();
	}


	public void rescanCurrentDirectory()
	{
		fc_m.rescanCurrentDirectory();
	}


	public void ensureFileIsVisible (File f)
	{
		fc_m.ensureFileIsVisible(f);
	}


	/**
	 * Returns the JFileChooser option constant, such as APPROVE_OPTION or CANCEL_OPTION.
	 */
	public int showOpenDialog (Component parent)
	{
		return fc_m.showOpenDialog(parent);
	}


	public int showSaveDialog (Component parent)
	{
		return fc_m.showSaveDialog(parent);
	}


	/**
	 * The text replaces the approve button's label, and the return is the same kind of option
	 * constant as the other show methods.
	 */
	public int showDialog (Component parent, String approveButtonText)
	{
		return fc_m.showDialog(parent, approveButtonText);
	}


	public int getDialogType ()
	{
		return fc_m.getDialogType();
	}


	/**
	 * JFileChooser throws IllegalArgumentException for a value other than its open, save or custom
	 * dialog constants.
	 */
	public void setDialogType (int dialogType)
	{
		fc_m.setDialogType(dialogType);
	}


	public void setDialogTitle (String dialogTitle)
	{
		fc_m.setDialogTitle(dialogTitle);
	}


	public String getDialogTitle ()
	{
		return fc_m.getDialogTitle();
	}


	public void setApproveButtonToolTipText (String toolTipText)
	{
		fc_m.setApproveButtonToolTipText(toolTipText);
	}


	public String getApproveButtonToolTipText ()
	{
		return fc_m.getApproveButtonToolTipText();
	}


	public int getApproveButtonMnemonic ()
	{
		return fc_m.getApproveButtonMnemonic();
	}


	public void setApproveButtonMnemonic ( int mnemonic)
	{
		fc_m.setApproveButtonMnemonic(mnemonic);
	}


	/**
	 * JFileChooser maps a lowercase letter to its uppercase key code.
	 */
	public void setApproveButtonMnemonic (char mnemonic)
	{
		fc_m.setApproveButtonMnemonic(mnemonic);
	}


	public void setApproveButtonText (String approveButtonText)
	{
		fc_m.setApproveButtonText(approveButtonText);
	}


	public String getApproveButtonText ()
	{
		return fc_m.getApproveButtonText();
	}


	public FileFilter[] getChoosableFileFilters()
	{
		return fc_m.getChoosableFileFilters();
	}


	public void addChoosableFileFilter (FileFilter filter)
	{
		fc_m.addChoosableFileFilter(filter);
	}


	public boolean removeChoosableFileFilter (FileFilter f)
	{
		return fc_m.removeChoosableFileFilter(f);
	}


	public void resetChoosableFileFilters ()
	{
		fc_m.resetChoosableFileFilters();
	}


	public FileFilter getAcceptAllFileFilter ()
	{
		return fc_m.getAcceptAllFileFilter();
	}


	public JComponent getAccessory()
	{
		return fc_m.getAccessory();
	}


	public void setAccessory(JComponent newAccessory)
	{
		fc_m.setAccessory(newAccessory);
	}


	/**
	 * JFileChooser throws IllegalArgumentException for a mode other than its files-only,
	 * directories-only or both constants.
	 */
	public void setFileSelectionMode (int mode)
	{
		fc_m.setFileSelectionMode(mode);
	}


	public int getFileSelectionMode ()
	{
		return fc_m.getFileSelectionMode();
	}


	public boolean isFileSelectionEnabled ()
	{
		return fc_m.isFileSelectionEnabled();
	}


	public boolean isDirectorySelectionEnabled ()
	{
		return fc_m.isDirectorySelectionEnabled();
	}


	public void setMultiSelectionEnabled (boolean b)
	{
		fc_m.setMultiSelectionEnabled(b);
	}


	public boolean isMultiSelectionEnabled ()
	{
		return fc_m.isMultiSelectionEnabled();
	}


	public boolean isFileHidingEnabled ()
	{
		return fc_m.isFileHidingEnabled();
	}


	public void setFileHidingEnabled (boolean b)
	{
		fc_m.setFileHidingEnabled(b);
	}


	public void setFileFilter (FileFilter filter)
	{
		fc_m.setFileFilter(filter);
	}


	public FileFilter getFileFilter ()
	{
		return fc_m.getFileFilter();
	}


	public void setFileView (FileView fileView)
	{
		fc_m.setFileView(fileView);
	}


	public FileView getFileView ()
	{
		return fc_m.getFileView();
	}


	/**
	 * The name comes from fc_m's file view when one is set, so setFileView changes what this
	 * returns.
	 */
	public String getName(File f)
	{
		return fc_m.getName(f);
	}


	public String getDescription(File f)
	{
		return fc_m.getDescription(f);
	}


	public String getTypeDescription(File f)
	{
		return fc_m.getTypeDescription(f);
	}


	public Icon getIcon (File f)
	{
		return fc_m.getIcon(f);
	}


	public boolean isTraversable (File f)
	{
		return fc_m.isTraversable(f);
	}


	/**
	 * Uses the chooser's current file filter.
	 */
	public boolean accept (File f)
	{
		return fc_m.accept(f);
	}


	public void setFileSystemView (FileSystemView fsv)
	{
		fc_m.setFileSystemView(fsv);
	}


	public FileSystemView getFileSystemView ()
	{
		return fc_m.getFileSystemView();
	}


	/**
	 * JFileChooser then notifies the action listeners added through addActionListener with its
	 * approve-selection command.
	 */
	public void approveSelection()
	{
		fc_m.approveSelection();
	}


	public void cancelSelection()
	{
		fc_m.cancelSelection();
	}


	/**
	 * The listener is held by fc_m itself, so it hears the approve and cancel events of fc_m's
	 * dialog.
	 */
	public void addActionListener (ActionListener l)
	{
		fc_m.addActionListener(l);
	}


	public void removeActionListener (ActionListener l)
	{
		fc_m.removeActionListener(l);
	}


	/**
	 * Registers nothing, so a listener passed here never receives any events.
	 */
	public void addListSelectionListener(ListSelectionListener l)
	{
	}


	/**
	 * Has nothing to remove, since addListSelectionListener stores nothing.
	 */
	public void removeListSelectionListener(ListSelectionListener l)
	{
	}


	/**
	 * The flag is not stored, so the getter below reports false whatever is passed here.
	 */
	public void useArtComDirectorySelection(boolean b)
	{
	}


	public boolean useArtComDirectorySelection()
	{
		return false;
	}

}
