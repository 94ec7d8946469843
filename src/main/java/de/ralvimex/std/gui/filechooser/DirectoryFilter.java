/*
 * Swing file filter that accepts only readable directories, rejecting null, regular files and
 * unreadable entries, under a fixed description.
 */
package de.ralvimex.std.gui.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class DirectoryFilter extends FileFilter
{

	private static String rcsID = "$Id: DirectoryFilter.java,v 1.2 2000-05-09 10:18:12 usr1 Exp $";


	public boolean accept (File f)
	{
		return (f != null && f.isDirectory() && f.canRead());
	}


	public String getDescription()
	{
		return "Directory filter";
	}
}
