/*
 * Combo box model holding a path and each of its ancestors as File objects, root first. fill
 * resets the model and inserts every parent at index 0 while walking up. The overridden
 * insertElementAt admits only Files not already present and clamps the index, and addElement and
 * fill both go through it.
 */
package de.ralvimex.std.gui.filechooser;

import java.io.File;

import javax.swing.DefaultComboBoxModel;

public class PathListComboBoxModel extends DefaultComboBoxModel
{


	public PathListComboBoxModel ()
	{
	}


	public PathListComboBoxModel (File path)
	{
		this();
		fill(path);
	}


	public void fill (File path)
	{
		if (path == null) {
			return;
		}
		removeAllElements();
		path = checkPath(path);
		insertElementAt(path, 0);
		// For /home/u/docs the model ends as /, /home, /home/u, /home/u/docs.
		while (path.getParent() != null) {
			path = new File(path.getParent());
			insertElementAt(path, 0);
		}
	}


	// overwrite methods of DefaultComboBoxModel

	public void addElement (Object o)
	{
		insertElementAt(o, getSize());
	}


	public void insertElementAt (Object o, int i)
	{
		if ((o instanceof File) && getIndexOf((File)o) == -1) {
			if (i < 0) {
				super.insertElementAt(o, 0);
			}
			else if (i >= (getSize())) {
				super.addElement(o);
			}
			else {
				super.insertElementAt(o, i);
			}
		}
	}


	public void removeRange (int start, int end)
	{
		if (start >= getSize() || start < 0 || end < 0) {
			return;
		}
		// An end beyond the list is clipped to the last index, so removeRange(start) removes
		// everything from start onward.
		if (end >= getSize()) {
			end = getSize() - 1;
		}
		// later elements shift down after each removal
		for (int i = start; i <= end; i++) {
			removeElementAt(start);
		}
	}


	public void removeRange (int start)
	{
		removeRange(start, getSize());
	}


	private File checkPath (File path)
	{
		if (path.isFile()) {
			String name = path.getParent();
			return new File((name != null ? name : getRoot()));
		}
		return path;
	}


	private String getRoot ()
	{
		return "/";
	}
}
