package de.ralvimex.std.io;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.util.ACStringBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * file class defining additional functionality.
 */
public class ACFile extends File implements IACConstants {
    
    /** read-only property placeholder customer */
    static private final String CUSTOMER = "$AC_CUSTOMER/";
    
    /** read-only property placeholder bitslib */
    static private final String BITSLIB = "$BITSLIB/";
    
    /** serial version id */
	private static final long serialVersionUID = 8212402431992116352L;

	/** the message catalogue access */
    static protected MessageCatalogue msgCat_m = 
        new MessageCatalogue ("std.io", "ACFile");

    /** flag for finer grade debug */
    protected static final boolean classTrace = false;

   /**
    * Standard constructor.
    */
    public ACFile(File parent, String child) {
        super(parent, child);
    }
    
   /**
    * Standard constructor.
    */
    public ACFile(File file) {
        super(file.toString());
    }
    
   /**
    * Standard constructor.
    */
    public ACFile(String pathname) {
        super(pathname);
    }
    
   /**
    * Standard constructor.
    */
    public ACFile(String parent, String child) {
        super(parent, child);
    }
    
   /**
    * delete this file, or this directory including all of its content.
    * @return true if everything could be deleted
    */
    public boolean deleteRecursive() {
        boolean methodTrace = true;
        Trace.methodIn (classTrace, "de.ralvimex.std.ACFile.deleteRecursive");
        boolean result = true;
        if (! isDirectory()) {
            result = delete();
            
        } else {
            String[] files = list();
            // list() returns null when the directory cannot be read, and then nothing is deleted.
            if (files == null) {
                return false;
            }
            for (int i=0; i<files.length; i++) {
                Trace.traceln (classTrace, "files [" + i + "]", files[i]);
                ACFile file = new ACFile(getAbsolutePath(), files[i]);
                Trace.traceln (classTrace, "file.getAbsolutePath ()", file.getAbsolutePath());
                // The &= keeps the loop going after a failure, so as much as possible is removed,
                // and the result is still false if any entry stayed.
                result &= file.deleteRecursive();
            }
            
            // The directory itself goes last, because delete() only removes an empty directory.
            result &= delete();
        }
        Trace.traceln (classTrace, "result", result );
        Trace.methodOut (classTrace, "de.ralvimex.std.ACFile.deleteRecursive");
        return result;
    }

   /**
    * is this file hidden (e.g., starts with a point)?
    */
    public boolean isHidden () {
        // Only a leading dot counts here; no platform hidden attribute is consulted.
        return getName().startsWith(".");
    }
    
   /**
    * chmod, option defaults to not silent.
    * @param permissions the permissions (e.g., <code>"u-rwx"</code>)
    */
    public boolean chmod (String permissions) {
        return chmod (permissions, false);
    }
    
   /**
    * change the permissions for this file.
    * @param permissions the permissions (e.g., <code>"u-rwx"</code>)
    * @param silent flag for silent operation
    */
    public boolean chmod (String permissions, boolean silent) {
        // Each permission word and the path are single-quoted, so spaces and shell characters are
        // passed literally. For example, "u+x g-w" becomes 'u+x' 'g-w'. The -f option asks chmod
        // not to print errors.
        String cmd = "chmod " + (silent ? "-f " : "") + shellQuoteWords (permissions) + " " + shellQuote (getAbsolutePath());
        NativePipe pipe;
        try {
            pipe = new NativePipe (cmd, NativePipe.READ);
        } catch (IOException e) {
            System.err.println (e.getMessage());
            return false;
        }
        ACStringBuilder result = new ACStringBuilder();
        String buffer;
        // The loop ends when readString yields an empty string. Any text read from the pipe is
        // taken as an error message.
        while ((buffer = pipe.readString()).length() != 0) {
            result.append (buffer);
        }
        pipe.close();
        if (result.length() != 0) {
            System.err.println (result.toString());
        }
        // Success means chmod printed nothing at all.
        return result.length() == 0;
    }

   /**
    * renames the file to the given target.
    * @param target the target file
    */
    public boolean moveTo (File target) {
        // Uses mv, which unlike File.renameTo can also move across file systems. Success is judged
        // the same way as in chmod: empty output.
        String cmd = "mv " + shellQuote (getAbsolutePath()) + " " + shellQuote (target.getAbsolutePath());
        NativePipe pipe;
        try {
            pipe = new NativePipe (cmd, NativePipe.READ);
        } catch (IOException e) {
            System.err.println (e.getMessage());
            return false;
        }
        ACStringBuilder result = new ACStringBuilder();
        String buffer;
        while ((buffer = pipe.readString()).length() != 0) {
            result.append (buffer);
        }
        pipe.close();
        if (result.length() != 0) {
            System.err.println (result.toString());
        }
        return result.length() == 0;
    }
    
   /**
    * renames the file to the given target by copying its content and
    * deleting the source afterwards.
    * @param fromFile the file to rename
    * @param toFile the destination filename
    */
    public static final boolean renameTo (File fromFile, File toFile) {
    
        // This is a static two-argument method, so it is an overload and does not replace the
        // instance method File.renameTo(File).
        java.io.FileInputStream    in   = null;
        java.io.FileOutputStream   out  = null;
        java.io.BufferedInputStream   inBuffer   = null;
        java.io.BufferedOutputStream  outBuffer  = null;
        int theByte = 0;
        
        try {
            in  = new java.io.FileInputStream  (fromFile);
            out = new java.io.FileOutputStream (toFile);
            inBuffer  = new java.io.BufferedInputStream  (in);
            outBuffer = new java.io.BufferedOutputStream (out);
            
            while ((theByte = inBuffer.read()) > -1) {
                outBuffer.write(theByte);
            }
            // All streams are closed before the lengths are compared, so buffered bytes are on
            // disk when toFile.length() is read.
            outBuffer.close();
            inBuffer.close();
            out.close();
            in.close();
            
            // A length mismatch means an incomplete copy. The copy is removed and the source is
            // kept.
            if (fromFile.length() != toFile.length()) {
                toFile.delete();
                return false;
            }
            // The source is removed only after the lengths matched.
            fromFile.delete();
            return true;
            
        } catch (java.io.IOException e) {
            return false;
        }
    }
    
   /**
    * make directory (recursively).
    * @return true if parents can be made, false if parents or dir cannot be made
    */
    public boolean mkDirRecursive() {
        // Ancestors are created first, from the top down. A path that already exists counts as
        // success.
        String parentAsString = getParent();
        if (parentAsString != null) {
            ACFile parent = new ACFile (parentAsString);
            if (! parent.exists()) {
                if (! parent.mkDirRecursive()) {
                    return false;
                }
            }
        }
        if (! exists()) {
            return mkdir();
        }
        return true;
    }
    
   /**
    * is this file in $AC_CUSTOMER?
    */
    public boolean isInCustomer() {
        // This is a plain string prefix test on the absolute path.
        return getAbsolutePath().startsWith (ArtCom.getCustomPath());
    }
    
   /**
    * is this file in $BITSLIB?
    */
    public boolean isInBitslib() {
        return getAbsolutePath().startsWith (ArtCom.getBitslibPath());
    }
    
   /**
    * @return the path, substituting $AC_CUSTOMER or BITSLIB (basically the
    * inverse of <code>fromSymbolicPath</code>).
    */
    public String getSymbolicPath() {
        String result = getAbsolutePath();
        if (isInCustomer()) {
            // The real prefix is swapped for the placeholder. For example, if getCustomPath()
            // returned "/opt/c/", then "/opt/c/x/y" becomes "$AC_CUSTOMER/x/y".
            result = replaceStart (result, ArtCom.getCustomPath(), CUSTOMER);
        }
        if (isInBitslib()) {
            result = replaceStart (result, ArtCom.getBitslibPath(), BITSLIB);
        }
        return result;
    }

   /**
    * transform a symbolic path to a real path.
    * @param symbolicPath the path to transform (e.g. relative to <code>$AC_CUSTOMER</code>)
    * <p> 
    * NOTE: not safe against incorrect slashes
    */
    public static ACFile fromSymbolicPath (String symbolicPath) {
        // Only the first occurrence is replaced. Pattern.quote is needed because "$" is a regex
        // character, and quoteReplacement stops "$" or "\" in the real path being read as group
        // references.
        if (symbolicPath.indexOf (CUSTOMER) != -1) {
            symbolicPath = symbolicPath.replaceFirst (Pattern.quote (CUSTOMER), Matcher.quoteReplacement (ArtCom.getCustomPath()));
        }
        if (symbolicPath.indexOf (BITSLIB) != -1) {
            symbolicPath = symbolicPath.replaceFirst (Pattern.quote (BITSLIB), Matcher.quoteReplacement (ArtCom.getBitslibPath()));
        }
        return new ACFile (symbolicPath);
    }

   /**
    * chmod, option defaults to not silent.
    * @param fileName the name of the file
    * @param permissions the permissions (e.g., <code>"u-rwx"</code>)
    */
    public static boolean chmod (String fileName, String permissions) {
        return new ACFile (fileName).chmod (permissions, false);
    }
    
   /**
    * change the permissions for the given file.
    * @param fileName the name of the file
    * @param permissions the permissions (e.g., <code>"u-rwx"</code>)
    * @param silent flag for silent operation
    */
    public static boolean chmod (String fileName, String permissions, boolean silent) {
        return new ACFile (fileName).chmod (permissions, silent);
    }
    
   /**
    * file exists (static).
    * @param fileName the absolute name of the file
    */
    public static boolean exists(String fileName) {
        ACFile f = new ACFile(fileName);
    	return f.exists();
    }
    
   /**
    * copy file to target.
    * @param target the file to copy to (if a directory, the source file name
    * is used)
    * @param recursive flag uf subdirectories should also be copied (only needed
    * if directory is copied)
    */
    public void copyTo(File target, boolean recursive) throws IOException {
        if (isDirectory()) {
            if (!target.exists()) {
                // mkdir creates a single level, so a missing parent of target makes this fail.
                if (!target.mkdir()) {
                    throw new IOException(msgCat_m.getMessage("CreateDirectory",
                            new Object[]{target.getAbsolutePath()}));
                }
            }
            copyDirectory(getAbsolutePath(), target.getAbsolutePath(), recursive);
        } else {
            String name = target.getAbsolutePath();
            // A file copied into an existing directory keeps its own name; FSEP is added only if
            // the name lacks it.
            if (target.exists() && target.isDirectory()) {
                if (!name.endsWith(FSEP)) {
                    name += FSEP;
                }
                name += getName();
            }
            copyFile(getAbsolutePath(), name);
        }
    }

    /** calls <code>copyTo(target, false)</code> */
    public void copyTo(File target) throws IOException
    {
    	copyTo(target, false);
    }

  /**
   * internal method to copy a file to a new file name.
   */
    private static void copyFile(String sourceName, String targetName) throws IOException
    {
        try {
            int MAXLNG = 4096;
        	int count = 0;
            byte buffer[] = new byte [MAXLNG];

            FileInputStream fin = new FileInputStream(sourceName);
            FileOutputStream fout = new FileOutputStream(targetName);

            // Only count bytes are written, because the last read can fill the 4096-byte buffer
            // only partly. Existing target files are overwritten.
            while ((count = fin.read(buffer)) != -1)
            	fout.write(buffer, 0, count);

            fout.flush();
            fout.close();
            fin.close();
        } catch (IOException ioe) {
            // The original IOException is replaced by a catalogue message naming both files.
            throw new IOException (msgCat_m.getMessage ("CopyFile",
                    new Object[]{sourceName, targetName}));
        }
    }

  /**
   * internal method to copy a directory to a new directory name.
   */
    private static void copyDirectory (String sourceName, String targetName, boolean recursive) throws IOException
    {
        try {
            File source = new File(sourceName);
            String[] list = source.list();
            if (list != null) {
	            for (int i=0; i<list.length; i++) {
	            	String sn = sourceName + FSEP + list[i];
	            	String tn = targetName + FSEP + list[i];
	            	File sf = new File(sn);
	            	// Plain files are always copied, but subdirectories only when recursive is
	            	// set; any other entry is skipped.
	            	if (sf.isFile())
	            		copyFile(sn, tn);
	            	else if (sf.isDirectory() && recursive) {
	            		File tf = new File(tn);
			            if (!tf.exists())
			            	if (!tf.mkdir())
                            	throw new IOException(msgCat_m.getMessage ("CreateDirectory",
                                    new Object[]{tn}));
	            		copyDirectory(sn, tn, recursive);
	            	}
	            }
            }
        } catch (IOException ioe) {
            // Each nesting level re-wraps the failure, so the message that reaches the caller
            // names the top-level source and target.
            throw new IOException (msgCat_m.getMessage ("CopyDirectory",
                    new Object[]{sourceName, targetName}));
        }
    }
    
   /**
    * checks if filename is legal (no path separators, no backup files
    * ending with "~", not blank).  
    * @return true if it is a valid filename, false else
    */
    public static boolean isFilenameLegal(String fileName) {
    	// Only FSEP is checked as a separator. A null fileName throws NullPointerException.
    	if (fileName.indexOf(FSEP) != -1) 
    		return false;
    	if (fileName.endsWith("~"))
    		return false;
    	// Empty and whitespace-only names are rejected.
    	if (fileName.trim().length() == 0)
    		return false;
    	return true;
    }    

  /**
   * use copyTo, deleteRecursive directly from commandline
   */
    public static void main(String[] args) {
    	boolean rec = false;
    	int i = 0;
    	try {
	    	// Missing arguments raise ArrayIndexOutOfBoundsException, a RuntimeException, which
	    	// prints usage and exits with 1. Checked exceptions are only printed, and the program
	    	// then exits with 0.
	    	if (args[i].equals("copyTo")) {
	    		i++;
	    		if (args[i].equals("--recursive")) {
	    			rec = true;
	    			i++;
	    		}
   	    	new ACFile(args[i]).copyTo(new File(args[i+1]), rec);
	    	} else if (args[i].equals("deleteRecursive")) {
   	    		new ACFile(args[i+1]).deleteRecursive();
   	    	} else if (args[i].equals("chmod")) {
   	    	    // The chmod and exists commands use fixed paths and ignore further arguments.
   	    	    ACFile test = new ACFile ("/tmp/test");
                System.err.println (test.chmod ("u-rwx"));
                System.err.println (ACFile.chmod ("/tmp/test", "u-rwx"));
   	    	} else if (args[i].equals("exists")) {
                System.err.println (ACFile.exists ("/etc/passwd"));
                System.err.println (ACFile.exists ("/etc/passwd/etc/passwd"));
	    	} else {
	    		throw new RuntimeException();
	    	}
    	} catch (RuntimeException rx) {
    		System.err.println("Error: " + rx.getMessage());
            System.err.println("\nusage: ACFile <command>");
            System.err.println("\t<command>:");
            System.err.println("\tcopyTo [--recursive] <source> <target>");
            System.err.println("\tdeleteRecursive <source>");
            System.exit (1);
    	} catch (Exception x) {
    		System.err.println("Error: " + x.getMessage());
    	}
        System.exit (0);
	    
    }

    /** replace begin of string without regular expession possibilities */
    private static String replaceStart (String source, String start, String replacement) {
        // The caller must already know that source starts with start; the prefix is cut by length,
        // with no regex involved.
        return replacement + source.substring (start.length());
    }

    /** quote a single argument for the shell */
    private static String shellQuote (String arg) {
        // Each embedded quote closes the quoting, adds an escaped quote and reopens it. For
        // example, it's becomes 'it'\''s'.
        return "'" + arg.replace ("'", "'\\''") + "'";
    }

    /** quote each whitespace separated word for the shell */
    private static String shellQuoteWords (String words) {
        StringBuilder sb = new StringBuilder();
        // The words are trimmed and split on runs of whitespace. A blank input yields [""], which
        // is skipped, so the result is an empty string.
        for (String word : words.trim().split ("\\s+")) {
            if (word.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append (' ');
            }
            sb.append (shellQuote (word));
        }
        return sb.toString();
    }

    /**
     * check whether file f contains a line containing substring s
     * @param f the file to parse
     * @param s the string to search
     * @return true if file f contains a line containing string s
     */
    public static boolean fileContainsString(File f, String s)
    {
    	// Any I/O error is printed and reported as false, the same as "not found".
    	boolean rc = false;
		try {
			LineNumberReader lnr = new LineNumberReader(new FileReader(f));
			while (lnr.ready()) {
				String line = lnr.readLine();
				// readLine strips line terminators, so an s containing a newline never matches.
				if (line.indexOf(s) >= 0) {
					rc = true;
					break;
				}
			}
			lnr.close();
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return rc;
    }
    
    /**
     * replace each occurrance of strOld with strNew in file f.
     * @param f the file to parse and change
     * @param strOld the string to replace
     * @param strNew the replacement string
     * @return true if file was changed in any way
     */
    public static boolean replaceStringInFile(File f, String strOld, String strNew)
    {
    	boolean rc = false;
    	boolean updated = false;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(f));
			String line = "";
			StringBuffer sb = new StringBuffer();
			while((line = reader.readLine()) != null) {
				if (line.indexOf(strOld) > -1) {
				    // The replacement is literal, not a regex, and covers every occurrence in the
				    // line.
				    line = line.replace(strOld, strNew);
				    updated = true;
				}
				// Every line is written back ending in "\n", so "\r\n" endings and a missing final
				// newline are not kept.
				sb.append(line).append("\n");
			}
			reader.close();
			// The file is rewritten only when a match was found; unchanged files are not touched.
			if (updated) {
				FileWriter writer = new FileWriter(f);
				writer.write(sb.toString());
				writer.close();
				rc = true;
			}
		} catch(FileNotFoundException fnfe) {
		    fnfe.printStackTrace();
		} catch(IOException ioe) {
		    ioe.printStackTrace();
		}
		return rc;
	}
}
