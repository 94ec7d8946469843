package de.ralvimex.fonts;

import de.ralvimex.std.DateTime;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.CaptureStderr;
import de.ralvimex.std.io.CaptureStdout;
import de.ralvimex.std.io.CaptureTargetLogFile;
import de.ralvimex.std.io.Filename;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Build a new font directory with converted PFB Files.
 */
public class ConvFont {

	private static final String FSEP= System.getProperty("file.separator");
	private static final String LSEP= System.getProperty("line.separator");
	
	// max length for all vars
	private static final int MAXLEN= 1024;

	// PostScript name
	private static final String FONTNAME= "FontName";

	public static final int REPLACE_ALL= 1;
	public static final int REPLACE_NONE= 2;
	public static final int REPLACE_ASK= 3;
	
	private int replace_m= REPLACE_ASK;
	private int countFiles_m= 0;
	private int countErrors_m= 0;
	private int countRead_m= 0;
	private int hexCol= 0;
	
/**
 * Construcotr.
 */
public ConvFont() {
}
/**
 *	Construcotr. Convert all font files in the font directory.
 */
public ConvFont(String name, String fontdir, boolean rec, int replace) throws Exception {
	convert(name, fontdir, rec, replace);
}
/**
 *	Set the 'replace Files' flag ('replace all' or 'no replace').
 */
public void setReplaceFile(int option) {
	// Any value other than REPLACE_ALL or REPLACE_NONE falls back to asking.
	if (option == REPLACE_ALL || option == REPLACE_NONE) {
		replace_m= option;
	} else {
		replace_m= REPLACE_ASK;
	}
}
/**
 *	Get 'replace Files' flag.
 */
public int getReplaceFile() {
	return replace_m;
}
/**
 * Get Number of converted files.
 */
public int getFileCount() {
	return countFiles_m;
}
/**
 * Get Number of files with an error.
 */
public int getErrorCount() {
	return countErrors_m;
}
/**
 * Converts a PS type1 (.pfb) file to a PS type1 (.pfa) file.
 * If name is a directory, all contained files will be converted and new directorys will be created.
 * @throw Exception if name is a not found, a converion error occurs or the font file has
 * a wrong format.
 */
public void convert(String name, String fontdir, boolean rec, int replace) throws Exception {
	File file= new File(name);
	if (!file.isFile() && !file.isDirectory()) {
		onError("File or directory '" + name + "' not found.", true);
	}
	setReplaceFile(replace);

	println("# ConvFont - " + DateTime.getDate() + " - " + DateTime.getTime());
	// Passes false so an existing directory is not an error; mkdir creates only the last path
	// level.
	createDirectory(fontdir, false);

	if (file.isDirectory()) {
		convertFontDirectory(name, fontdir, rec);
	} else {
		convertFontFile(name, fontdir);
	}
	
	println(LSEP + getFileCount() +" file(s) converted.");	
	println("" + getErrorCount() +" file(s) with an error.");	
	println(LSEP);
}
/**
 *	Converts all Files of a Source directory to a target directory.
 */
private void convertFontDirectory(String source, String target, boolean rec) throws Exception {
	if (!source.endsWith(FSEP)) {
		source+= FSEP;
	}
	if (!target.endsWith(FSEP)) {
		target+= FSEP;
	}
	
	println(LSEP + "look in directory: " + source);
	createDirectory(target, false);

	File dir= new File(source);
	// list() returns null when the path cannot be read as a directory, and then nothing is
	// converted.
	String[] list= dir.list();

	if (list != null) {
		for (int i= 0; i < list.length; i++) {
			String fn= source +list[i];
			ACFile f= new ACFile(fn);
			if (!f.isHidden()) {
				if (f.isDirectory() && rec) {
					convertFontDirectory(fn, target +list[i], rec);
				} else if (f.isFile() && !f.isHidden()) {
					convertFontFile(fn, target);
				}
			}
		}
	}
}
/**
 *	Converts a font file to a target directory (if there is real PFB font file named /FontName 'fontname').
 */
private void convertFontFile(String fontfile, String fontdir) throws Exception {
	String fontname= findFontName(fontfile);
	if (fontname != null) {
		boolean replace= false;
		boolean exist= false;
		boolean convert= true;
		String name= Filename.getName(fontfile);
		// A file already named after its PostScript name is copied byte for byte instead of being
		// converted.
		if (name.equals(fontname)) {
			convert= false;
		}
		
		if (!fontdir.endsWith(FSEP)) {
			fontdir+= FSEP;
		}
		
		String newName= fontdir + getNewFontFilename(fontname);
		exist= (new File(newName)).exists();
		
		// Prompts only in ask mode. 'a' and 'e' switch the mode for this and every later file,
		// while 'y' and 'n' apply only to this file.
		if (exist && replace_m != REPLACE_NONE && replace_m != REPLACE_ALL) {
			// ask if fontfile is to be replaced
			int c= -1;
			while (c == -1) {
				println( newName +"  already exists.");
				print("\tReplace? [y)es n)o a)ll non(e) q)uit] ");
				try {
					// Reads one letter and skips one line-end byte; any unknown letter repeats the
					// prompt, and 'q' exits with status 1.
					c= System.in.read();
					if (c == -1) {
						c= 'n';
					}
					System.in.skip(1);
					if (c == 'y') {
						replace= true;
					} else if (c == 'n') {
						replace= false;
					} else if (c == 'a') {
						replace_m= REPLACE_ALL;
					} else if (c == 'e') {
						replace_m= REPLACE_NONE;
					} else if (c == 'q') {
						System.exit(1);
					} else {
						c= -1;
					}
				} catch(Exception x) {
					c= 'n';
					replace= false;
				}
			}
		}
		
		// Writes when the target is missing, the mode is replace-all, or the user answered 'y'.
		if (!exist || (exist && replace_m != REPLACE_NONE && (replace_m == REPLACE_ALL || replace))) {
			// convert or copy the font file
			try {
				if (convert) {
					print("convert " + fontfile + " to " + newName + " ");
					convertFile(fontfile, newName);
				} else {
					print("copy " + fontfile + " to " + newName + " ");
					copyFile(fontfile, newName);
				}
			} catch(Exception x) {
				println(" failed!");
				countErrors_m++;
				onError("Cannot convert " + fontfile + " to " + newName +LSEP + x.getMessage(), false);
				(new File(newName)).delete(); // delete incomplete file
				// Failed files are counted only as errors, never as converted.
				return;
			}
			println(" ok.");
			countFiles_m++;
		}
	} else {
		println( "not a font file (no /FontName found): " + fontfile);
	}
}
/**
 *	Find a file as a font file and return the postscript name (/FontName).
 */
private String findFontName(String filename) throws Exception {
	String fontname= null;
	try {
		// try to open file
		BufferedReader in= new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
		
		// check if file is a font file
		if (isFontFile(in) && findPSName(in, FONTNAME)) {
			// getFontName accepts only whitespace before '/' and ends the name at the next
			// whitespace, e.g. "/FontName /Times-Roman def" gives "Times-Roman"; any other
			// character first yields null.
			fontname= getFontName(in); // get the Name
			if (fontname == null) {		// no name found after /FontName, use filename
				fontname= Filename.getName(filename);
			}
		}
		in.close();	
	} catch(Exception x) {
		// Any failure while opening or reading aborts the whole run, not just this file.
		onError("Cannot open file " + filename, true);
	}

	return fontname;
}
/**
 *	Probe the input stream for the postscript name (preceded by a '/').
 */
private boolean findPSName(BufferedReader in, String name) throws Exception {
	boolean found= false;

	try {
		// find the postscript name
		int c;
		while ((c= in.read()) != -1) {
			if (c == '/') {
				// probe postscript name 
				boolean isName= true;
				for (int i= 0; i < name.length(); i++) {
					if (in.read() != name.charAt(i)) {
						isName= false;
						break;
					}
				}
				if (isName) {
					found= true; // we found /FontName
					break;
				}
			}
		}
	} catch (Exception e) {
		// nothing to do...
	}
	return found;									
}
/**
 * Get the font name from a PS Type1 (PFB) File.
 * Expects to find the font name right after a '/'.
 */
private String getFontName(BufferedReader in) throws Exception {
	String fontname= null;
	boolean found= false;
	char[] buf= new char[MAXLEN];
	try {
		// read the postscript name 
		int i= 0;
		int c= 0;
		while ((c= in.read()) != -1) {
			if (c == '/') {
				while ((c= in.read()) != -1) {
					if (Character.isWhitespace((char)c)) {
						found= true;
						break;
					} else if (i < MAXLEN) {
						buf[i++]= (char)c;
					} else {
						break;
					}
				}
			} else if (!Character.isWhitespace((char)c)) {
				break;
			}
		}
		if (found) {
			fontname= new String(buf, 0, i);
		}
	} catch (Exception e) {
		// nothing to do...
	}
	return fontname;

}
/**
 * Converts a PS type1 (.pfb) file to a PS type1 (.pfa) file.
 */
private void convertFile(String src, String target) throws Exception {
	BufferedInputStream fin= new BufferedInputStream(new FileInputStream(src));
	BufferedOutputStream fout= new BufferedOutputStream(new FileOutputStream(target));

	PFBToPFA(fin, fout);

	fout.close();
	fin.close();
}
/**
 *	copy a file
 */
private void copyFile(String src, String target) throws Exception {
	BufferedInputStream fin= new BufferedInputStream(new FileInputStream(src));
	BufferedOutputStream fout= new BufferedOutputStream(new FileOutputStream(target));

	copyFile(fin, fout);

	fout.close();
	fin.close();
}
/**
 *	Copy a stream.
 */
private void copyFile(InputStream fin, OutputStream fout) throws Exception {
	final int MAXLNG= 4096;
	byte[] buffer= new byte[MAXLNG];

	int count;
	while((count= fin.read(buffer)) != -1) {
		fout.write(buffer, 0, count);
	}
	fout.flush();
}
/**
 *	Convert a PS type1 (PFA) Format to a PS type1 (PFB) Format.
 */
private void PFAToPFB(InputStream fin, OutputStream fout) throws Exception {
	throw new Exception("PFAToPFB: not yet implemented");
}
/**
 *	Copy a stream and convert the PS type1 (PFB) Format to a PS type1 (PFA) Format.
 */
private void PFBToPFA(InputStream fin, OutputStream fout) throws Exception {
	// A PFB segment is byte 128, a type byte and a 4-byte length, followed by the data; 37 is '%',
	// so plain PostScript found where a segment header is expected is copied through unchanged.
	final int MARKER= 128;
	final int PERCENT= 37;
	final int ASCII= 1;
	final int BINARY= 2;
	final int DONE= 3;

	int block= 1;
	int last_type= ASCII;

	countRead_m= 0;

	int c;
	while ((c= read(fin)) != -1) {
		if (c == PERCENT) {
			fout.write(c);
			copyFile(fin, fout);
			return;
		} else if (c != MARKER) {
			throw new Exception("Missing marker (" +MARKER +") at beginning of block " 
				+block +"(" +countRead_m+")");
		} else {
			int type= c= read(fin);
			long length;
			switch (type) {
				case DONE:
					// Only leaves the switch; reading goes on until end of stream.
					break;
				case ASCII:
					// A newline after hex output keeps the following ASCII text off the last hex
					// line.
					if (last_type != ASCII) {
						// add \n to a binary mode line
						fout.write('\n');
					}
					last_type= ASCII;
					length= readLength(fin);
					for (; length > 0; length--) {
						if ((c= read(fin)) == '\r') {
							fout.write('\n');	// convert CR line ends to LF
						} else {
							fout.write(c);
						}
					}
					break;
				case BINARY:
					// Each binary segment starts a fresh hex line count.
					hexCol= 0;
					last_type= BINARY;
					length= readLength(fin);
					for (; length > 0; length--) {
						writeHex(read(fin), fout);
					}
					break;
				default:
					throw new Exception("Bad block type " +type +" in block " 
							+block +"(" +countRead_m+")");
			}
		}
		block++;
	}
}
/**
 *	Read one char from a stream and increase the read counter.
 */
private int read(InputStream in) throws Exception {
	// The byte counter is reported in format errors as the stream position.
	countRead_m++;
	return in.read();
}
/**
 *	Check if a stream is a PS type1 (PFB) Format.
 */
private boolean isPFB(InputStream fin) throws Exception {
	final int[] TAG= { 0x80, 0x01, 0xe4, 0x02, 0, 0};
	int c;
	int i= 0;

	fin.mark(16);
	while ((c= read(fin)) != -1 && i++ < TAG.length) {
		if (c != TAG[i]) {
			fin.reset();
			return false;
		}
	}
	return true;
}
/**
 *	Get a length from a stream.
 */
private long readLength(InputStream fin) throws Exception {
	// Little-endian: the bytes 0x10 0x27 0x00 0x00 give 10000.
	long length= read(fin);
	length|= ((long)read(fin) << 8);
	length|= ((long)read(fin) << 16);
	length|= ((long)read(fin) << 24);

	return length;
}

/**
 *	Write a hex char to a stream.
 */
private void writeHex(int b, OutputStream fout) throws Exception {
	final String HEXCHAR= "0123456789ABCDEF";

	// The break comes before writing, so no line exceeds 64 hex digits (32 bytes) and no newline
	// trails the last one.
	if (hexCol >= 64) {
		fout.write('\n');
		hexCol= 0;
	}

	fout.write(HEXCHAR.charAt((b >> 4) & 0x0f));
	fout.write(HEXCHAR.charAt(b & 0x0f));

	hexCol+= 2;
}
/**
 *	Check if a file is a font file (currently every file is accepted).
 */
private boolean isFontFile(BufferedReader in) throws Exception {
	return true;
}

/**
 *	Create a new directory.
 */
private void createDirectory(String name, boolean error) throws Exception {
	File dir= new File(name);
	if (dir.mkdir()) {
		println("create directory " + name);
	} else if (error) {
		onError("Cannot create directory " +name, true);
	}
}
/**
 *	Get the name of the converted font. (do nothing...)
 */
private String getNewFontFilename(String name) throws Exception {
	return name;
}

private void print(String message) {
	System.out.print(message);
}
private void println(String message) {
	print(message + LSEP);
}
private void onError(String message, boolean abort) throws Exception {
	System.err.println(LSEP + "Error: " + message);
	if (abort == true) {
		throw new Exception(message);
	}
}
/**
 *	Usage. Print helpmessage and exit returning 1.
 */
public static void usage() {
	System.err.println("");
	System.err.println("ConvFont, (c) COPYRIGHT Example Company 1999.");
	System.err.println("$Id: ConvFont.java,v 1.16 2017-03-09 14:49:17 jdoe Exp $");
	System.err.println("Convert ArtScript font files to PS3 font files.");
	System.err.println("usage: ConvFont [options] <in> <out>");
	System.err.println("");
	System.err.println("[options]");
	System.err.println("-replace REP\treplace exisiting fonts: REP = all | none | ask");
	System.err.println("-rec\t\tlook recursive into subdirectories");
	System.err.println("");
	System.err.println("<in>\t\tthe old font file or the old font directory");
	System.err.println("<out>\t\tthe new font directory. The directory tree of <in>");
	System.err.println("\t\twill be created here.");
	System.err.println("");
	System.exit(1);
}
/**
 *	Main. Terminates returning 1 on error (and prints usage etc.).
 */
public static void main(String[] args) {
	boolean rec= false;
	boolean verbose= true;
	int replace= REPLACE_ASK;

	String source= null;
	String target= null;

	if (args.length < 2) {
		usage();
	}
	for (int i= 0; i < args.length; i++) {
		// Takes the next argument as the mode; any word other than "all" or "none" means ask.
		if (args[i].startsWith("-replace")) {
			i++;
			if (args[i].equals("all")) {
				replace= REPLACE_ALL;
			} else if (args[i].equals("none")) {
				replace= REPLACE_NONE;
			} else {
				replace= REPLACE_ASK;
			}
		} else if (args[i].startsWith("-rec")) {
			rec= true;
		} else {
			// The first non-option argument is the source and the next one is the target; anything
			// after them is ignored.
			source= args[i];
			i++;
			if (i < args.length) {
				target= args[i];
			}
			break;
		}
	}

	if (source == null || target == null) {
		usage();
	}

	try {
		// Both stdout and stderr are copied into ConvFont.log.
		BufferedOutputStream log= new BufferedOutputStream(new CaptureTargetLogFile("ConvFont.log"));
		CaptureStdout.addTarget(log);
		CaptureStdout.start(true);

		CaptureStderr.addTarget(log);
		CaptureStderr.start(true);

		new ConvFont(source, target, rec, replace);
	} catch (Exception e) {
		System.exit(1);
		return;
	} finally {
		CaptureStdout.stop();
		CaptureStderr.stop();
		System.exit(0);
	}
}
}
