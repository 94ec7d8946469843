/*
 * Swing file filter that accepts only existing, readable regular files, hiding directories and
 * unreadable entries, under a caller-supplied description.
 */
package de.ralvimex.std.gui.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class AllFileFilter extends FileFilter
{


	private String description_m = "All Files";


	public AllFileFilter (String description)
	{
		description_m = description;
	}


	public boolean accept (File file)
	{
		return (file != null && file.isFile() && file.canRead());
	}


	public String getDescription ()
	{
		return description_m;
	}
}
