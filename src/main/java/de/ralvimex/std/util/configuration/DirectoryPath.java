/*
 * Types a path string as a directory, passing it unchanged to Path.
 */
package de.ralvimex.std.util.configuration;

public class DirectoryPath extends Path {


	private static final String rcsID = "$Id: DirectoryPath.java,v 1.1 2000-06-14 12:00:06 dev Exp $";


	public DirectoryPath(String path) {
		super(path);
	}


}
