/*
 * Types a path string as a file, passing it unchanged to Path.
 */
package de.ralvimex.std.util.configuration;

public class FilePath extends Path {


	private static final String rcsID = "$Id: FilePath.java,v 1.1 2000-06-14 12:00:06 dev Exp $";


	public FilePath(String path) {
		super(path);
	}


}
