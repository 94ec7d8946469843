/*
 * Extension filter built on ACFileFilter that first rejects null, directories and unreadable files
 * and only then hands the extension check to the superclass. Constructors take one extension or an
 * array of them, and pass an optional description through unchanged.
 */
package de.ralvimex.std.gui.filechooser;

import de.ralvimex.std.io.ACFileFilter;

import java.io.File;

public class FBFileFilter extends ACFileFilter
{


	private static final String rcsID = "$Id: FBFileFilter.java,v 1.3 2006-01-10 13:15:05 usr2 Exp $";


	public FBFileFilter ()
	{
	}


	public FBFileFilter (String extension)
	{
		this(extension, null);
	}


	public FBFileFilter (String extension, String description)
	{
		super(extension,description);
	}


	public FBFileFilter (String[] filters)
	{
		this(filters, null);
	}


	public FBFileFilter (String[] filters, String description)
	{
		super(filters,description);
	}


	/*
	 * accept: accept readable files (no directories) that pass the extension filter
	 */
	public boolean accept(File f)
	{
		if (f != null) {
			if (f.isDirectory()) {
				return false;
			}
			if (!f.canRead()) {
				return false;
			}
			return (super.accept(f));
		}
		// A null file is rejected without consulting the superclass.
		return false;
	}
}
