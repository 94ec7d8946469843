/*
 * Stores files from disk as Flate-compressed streams inside a PDF catalog and writes them back out
 * later. includeFiles chooses the RootDirectory tree for absolute paths and the RelativeDirectory
 * tree for relative ones. includeFile then walks the path one element at a time, with a nested
 * dictionary per directory and a stream for the final name. extractFiles walks both trees through
 * extractDir and extractFile, creating directories with mode 777 and files with mode 666. Paths
 * containing "/bitslib/" are skipped in both directions, and includeFiles only changes the
 * in-memory catalog, so the caller must update or write the PDF.
 */
package de.ralvimex.std.pdf.utilities;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.ArtComPDFName;
import de.ralvimex.std.pdf.objects.DecodeFilters;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Class allowing to include files from the filesystem into a pdf and
 * extract them again.
 *
 * Implementation: Each file is stored as a Flate compressed stream in
 * nested dictionaries, one per path element, below the
 * '/RelativeDirectory' dictionary of the catalog for relative path
 * names or below the '/RootDirectory' dictionary for absolute path
 * names.
 */

public class FileArchiveUtility
	implements IACConstants
{
	// Reference names in pdf file.
	public static final ArtComPDFName KEY_RootDirectory
		= new ArtComPDFName("RootDirectory");
	/**
	 * Keys in the catalog under which the two directory trees start.
	 */
	public static final ArtComPDFName KEY_RelativeDirectory
		= new ArtComPDFName("RelativeDirectory");

	private static boolean isInBitslib(File file)
	{
		// A plain substring test: "/opt/bitslib/x" matches, but "bitslib/x" does not, because
		// there is no slash before it.
		return file.toString().indexOf("/bitslib/") >= 0;
	}

	//////////////////////////////////////////////////////////////////////
	// Public methods
	
	/**
	 * Include files given by relative or absolute path name into the
	 * catalog of the given PDF object.
	 *
	 * File objects are bound to the current directory or to the root
	 * directory depending on whether the path name is relative or
	 * absolute.
	 *
	 * Files which are part of the bitslib are not included.
	 *
	 * The catalog object is changed by this method. Call pdf.update()
	 * to apply changes.
	 * 
	 * @param target the pdf document object to add the files to
	 * @param files an array of File objects
	 *
	 * @exception PDFException if reading or writing the pdf object fails
	 * @exception IOException if reading a file fails
	 */
	public static void includeFiles(PDF target, File[] files)
		throws PDFException, IOException
	{
		// Works on the document's catalog; the caller still has to update or write the document.
		includeFiles(target.getCatalog(), files);
	}

	/**
	 * Include files given by relative or absolute path name into the
	 * given catalog object.
	 *
	 * File objects are bound to the current directory or to the root
	 * directory depending on whether the path name is relative or
	 * absolute.
	 *
	 * Files which are part of the bitslib are not included.
	 *
	 * The catalog object is changed by this method. Call pdf.update()
	 * to apply changes.
	 * 
	 * @param target the catalog object to add the files to
	 * @param files an array of File objects
	 *
	 * @exception PDFException if reading or writing the pdf object fails
	 * @exception IOException if reading a file fails
	 */
	public static void includeFiles(PDFCatalog target, File[] files)
		throws PDFException, IOException
	{
		for (int i = 0; i < files.length; i++)
		{
			File file = files[i];
			// Absolute files are read relative to "/" and relative files relative to "." when
			// includeFile rebuilds their paths.
			if (file.isAbsolute())
			{
				PDFDictionary dir
					= ensureDictionary(target, KEY_RootDirectory);
				includeFile(new File("/"), dir, file);
			}
			else
			{
				PDFDictionary dir
					= ensureDictionary(target, KEY_RelativeDirectory);
				includeFile(new File("."), dir, file);
			}
		}
	}

	/**
	 * Extract all content from the FileArchive in the given pdf.
	 *
	 * Files from the RelativeDirectory are extracted below the current
	 * directory, files from the RootDirectory below the given root.
	 * Missing directories are created with mode 777, extracted files
	 * get mode 666.
	 *
	 * Files which are part of the bitslib are not written.
	 *
	 * @param source the pdf document object containing the compressed
	 * files
	 * @param root the directory under which absolute paths of the file
	 * archive are extracted; if null, FSEP is used
	 *
	 * @exception PDFException if reading the pdf object fails
	 * @exception IOException if an error occurs while writing
	 */
	public static void extractFiles(PDF source, File root)
		throws PDFException, IOException
	{
		if (root == null)
		{
			// FSEP comes from IACConstants.
			root = new File(FSEP);
		}
		PDFCatalog catalog = source.getCatalog();
		PDFDictionary dict
			= TypeCheck.asPDFDictionary(catalog.get(KEY_RelativeDirectory), null);
		// The relative tree is restored under the JVM's user.dir, the current directory.
		if (dict != null) extractDir(new File(System.getProperty("user.dir")), dict);
		dict
			= TypeCheck.asPDFDictionary(catalog.get(KEY_RootDirectory), null);
		// Absolute entries are restored below root instead of the real filesystem root.
		if (dict != null) extractDir(root,dict);
	}

	//////////////////////////////////////////////////////////////////////
	// Private methods

	/**
	 * Retrieve the dictionary from key as given that will hold the
	 * given files. If the dictionary does not exist yet, create it.
	 */
	private static PDFDictionary ensureDictionary(PDFDictionary parent, PDFName key)
		throws PDFException
	{
		// If nothing usable is stored under key, a new empty dictionary is put there, so later
		// calls for the same key share one subtree.
		PDFDictionary result
			= TypeCheck.asPDFDictionary(parent.get(key), null);
		if (result == null)
		{
			result = new PDFDictionary();
			parent.put(key, result);
		}
		return result;
	}

	/**
	 * Returns the first element of a path or null if the input is no
	 * path. In more detail: home/user/proj -> 'home'. home -> null.
	 */
	private static String getFirstElement(File file)
	{
		String fileAsString = file.toString();
		// Splits on the platform separator only, at its first occurrence.
		int indexOfSeparator = fileAsString.indexOf(File.separatorChar);
		if (indexOfSeparator == -1) return null;
		return fileAsString.substring(0, indexOfSeparator);
	}

	/**
	 * Returns the tail of the path or the input file if there is no
	 * tail path. In more detail: home/user -> 'user'. home -> home.
	 * /home -> 'home'.
	 */
	private static File getTailPath(File file)
	{
		String fileAsString = file.toString();
		int indexOfSeparator = fileAsString.indexOf(File.separatorChar);
		if (indexOfSeparator == -1) return file;
		return new File(fileAsString.substring(indexOfSeparator + 1));
	}

	/**
	 * Returns true if name denotes a single entry inside its parent
	 * directory, i.e. it is neither '..' nor contains a separator.
	 */
	private static boolean isPathElement(String name)
	{
		// Rejects "..", and any name containing '/' or the platform separator, so an archive key
		// cannot step out of the directory being extracted.
		return !name.equals("..")
			&& name.indexOf('/') < 0
			&& name.indexOf(File.separatorChar) < 0;
	}

	private static void copy(InputStream is, OutputStream os)
		throws IOException
	{
		// Closes both streams once copying finishes; callers pass streams opened just for this
		// copy.
		StreamUtils.copy(is, os);
		is.close();
		os.close();
	}

	/**
	 * Recursive method to include directories. 'parent' always holds the
	 * parent path of dir. If file has a sub path, file should be split
	 * between the head and tail path and be included in a dictionary
	 * with the name of the head path. dir is supposed to hold the
	 * dictionary of parent as specified.
	 */
	private static void includeFile(File parent, PDFDictionary dir, File file)
		throws PDFException, IOException
	{
		// Don't include file parts of the bitslib.
		if (isInBitslib(parent) || isInBitslib(file)) return;

		// Recursion example: "home/user/a.pdf" under parent "." creates dictionary "home", then
		// "user" under parent "./home", and finally stores leaf "a.pdf" read from
		// "./home/user/a.pdf".
		String first = getFirstElement(file);
		if (first != null)
		{
			// Add references and files to the pdf object.
			PDFDictionary subdir = ensureDictionary(dir, new PDFName(first));
			includeFile(new File(parent, first), subdir, getTailPath(file));
		}
		else
		{
			// Leaf: the file's bytes are written Flate-compressed into a new stream stored under
			// the file's own name.
			PDFStream fileContainer = new PDFStream();
			OutputStream os =
				fileContainer.createOutputStream(DecodeFilters.FlateDecode, true);
			InputStream is = new FileInputStream(new File(parent, file.toString()));
			copy(is, os);
			dir.put(new PDFName(file.toString()), fileContainer);
		}
	}

	/**
	 * Recursive method used to extract dict to parent (holding the
	 * pathname) as given, accordingly creating the sub directories if
	 * needed.
	 */
	private static void extractDir(File parent, PDFDictionary dict)
		throws PDFException, IOException
	{
		// Don't extract parts of the bitslib.
		if (isInBitslib(parent)) return;
		// Create a missing directory, writable for all.
		if (!parent.exists())
		{
			// mkdir, not mkdirs, is enough because the recursion creates each parent level before
			// descending into it.
			parent.mkdir();
			ACFile.chmod(parent.toString(),"777");
		}
		Enumeration keys = dict.keys();
		while (keys.hasMoreElements())
		{
			PDFName key = (PDFName)keys.nextElement();
			PDFObject value = dict.get(key);
			String name = key.getString();
			// A bad name aborts with IOException; entries handled before it stay written.
			if (!isPathElement(name))
			{
				throw new IOException("Invalid file name in archive: " + name);
			}
			File file = new File(parent, name);
			// Values that are neither streams nor dictionaries are ignored.
			if (value instanceof PDFStream)
			{
				extractFile(file, (PDFStream)value);
			}
			else if (value instanceof PDFDictionary)
			{
				extractDir(file, (PDFDictionary)value);
			}
		}
	}

	/**
	 * Extract the content of the given pdf stream to file.
	 */
	private static void extractFile(File file, PDFStream content)
		throws PDFException, IOException
	{
		// Don't extract parts nor anything deeper in the bitslib.
		if (isInBitslib(file)) return;
		// Write to a temporary file first, move it into place and make
		// it readable and writable for all.
		File tmp = ArtCom.getTempFile("tmp", file, false);
		// Each extracted path is printed to stderr with an "X " prefix.
		System.err.println("X " + file);
		OutputStream os = new FileOutputStream(tmp);
		InputStream is = content.getContent(true);
		copy(is, os);
		ACFile acFile = new ACFile(tmp);
		// The temporary file is moved onto the target and then deleted by name, and only
		// afterwards does the target get mode 666.
		acFile.moveTo(file);
		tmp.delete();
		ACFile.chmod(file.toString(),"666");
	}

	//////////////////////////////////////////////////////////////////////
	// Static

	public static void main(String[] args)
	{
		// Demonstration: includes absolute files in an empty PDF, writes it, reopens it and
		// extracts under the FSEP root.
		PDF pdf = new PDF();
		try
		{
			includeFiles(pdf,
						 new File[]
						 {
						 new File("/projects/tmp/vt1.pdf"),
						 new File("/projects/tmp/vt2.pdf"),
						 new File("/projects/tmp/vt3.pdf"),
						 new File("/projects/tmp/vt4.pdf"),
						 new File("/projects/tmp/vt5.pdf"),
						 new File("/projects/af/FMRaster/TestForm.pdf")
						 });
			pdf.writeToFile("/projects/tmp/FileArchive.pdf");
			pdf = new PDF("/projects/tmp/FileArchive.pdf");
			extractFiles(pdf, null);
		}
		catch (PDFException e)
		{
			ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
		}
		catch (IOException e)
		{
			ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
		}
	}
}
