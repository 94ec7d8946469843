/*
 * Reads the entry names of a directory into this Vector as File objects, optionally filtered, then
 * sorts them, by name by default. readDirectory checks the path, replaces the current contents and
 * applies the comparator chosen through setSorting. sort copies the elements to an array, sorts it
 * and refills the vector.
 */
package de.ralvimex.std.gui.filechooser;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import de.ralvimex.std.ArtCom;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

public class FileList extends Vector
{

	private static String rcsID = "$Id: FileList.java,v 1.5 2017-03-09 14:49:18 usr3 Exp $";


	private final FileComparator FILECOMPARATOR = new FileComparator();


	/**
	 * Setting this to null through setSorting turns sorting off, because sort does nothing for a
	 * null comparator.
	 */
	private Comparator comparator_m = FILECOMPARATOR;


	public FileList ()
	{
	}


	public FileList (File path)
		throws IOException
	{
		this(path, null);
	}


	public FileList (File path, FileFilter filter)
		throws IOException
	{
		readDirectory(path, filter);
	}


	public void readDirectory (File path)
		throws IOException
	{
		readDirectory(path, null);
	}


	public void readDirectory (File path, FileFilter filter)
		throws IOException
	{
		File dir = path;

		if (dir == null) {
			throw new IOException("cannot read null-directory");
		}
		if (!dir.isAbsolute()) {
			throw new IOException("path is not absolute: " + dir);
		}
		if (dir.isFile()) {
			// A file path is replaced by its parent directory, or by "/" when it has none, so
			// /tmp/a.txt lists /tmp.
			String name = path.getParent();
			dir = new File((name != null ? name : getRoot()));
		}
		String[] dirList = dir.list(new ArtCom.FilenameFilterNoApple());
		if (dirList == null) {
			throw new IOException("cannot get file list of " + dir);
		}
		// Contents are cleared only after the listing succeeded, so on an IOException the previous
		// list stays intact.
		removeAllElements();
		for (int i = 0; i < dirList.length; i++) {
			File f = new File(dir, dirList[i]);
			if (filter == null || (filter.accept(f))) {
				// The filter sees the full path, but the stored entry holds only the name, without
				// the directory.
				addElement(new File(dirList[i]));
			}
		}
		sort(comparator_m);
	}


	private String getRoot ()
	{
		return "/";
	}


	public void setSorting (Comparator c)
	{
		comparator_m = c;
	}


	public void sort (Comparator c)
	{
		if (c != null) {
			File[] files = convertToArray();
			Arrays.sort(files, c);
			convertToVector(files);
		}
	}


	private File[] convertToArray()
	{
		File[] files = new File[size()];
		for (int i = 0; i < size(); i++) {
			files[i] = (File)elementAt(i);
		}
		return files;
	}


	private void convertToVector (File[] files)
	{
		removeAllElements();
		for (int i = 0; i < files.length; i++) {
			addElement(files[i]);
		}
	}


	private class FileComparator implements Comparator
	{

		/**
		 * Orders by the name component with String.compareTo, which is case-sensitive, so "Zeta"
		 * sorts before "alpha".
		 */
		public int compare (Object o1, Object o2)
		{
			if (o1 instanceof File && o1 instanceof File) {
				String s1 = ((File)o1).getName();
				String s2 = ((File)o2).getName();
				return (s1.compareTo(s2));
			}
			return 0;
		}
	}
}
