/*
 * Collects file names without repeats, keeping the order they were first added, then prints them
 * or wraps each in an ACFile.
 */
package de.ralvimex.artripx;

import de.ralvimex.std.io.ACFile;

import java.util.Enumeration;
import java.util.Vector;

public class FileNameSet
{
	private Vector files;

	public FileNameSet()
	{
		files = new Vector();
	}

	public void addFileName(String fileName)
	{
		// The contains check compares with equals, so adding "a", "b", "a" stores only ["a", "b"].
		if(!files.contains(fileName))
			files.addElement(fileName);
	}

	public void write()
	{
		for(int i=0;i<files.size();++i)
		{
			System.out.println(files.elementAt(i));
		}
	}

	public ACFile[] getFiles()
	{
		// Holds one ACFile per stored name, in insertion order.
		ACFile[] result = new ACFile[files.size()];
		Enumeration enu = files.elements();
		int i = 0;
		while(enu.hasMoreElements())
		{
			String element = (String)enu.nextElement();
			result[i++] = new ACFile(element);
		}
		return result;
	}
}
