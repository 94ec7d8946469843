/*
 * Collects the DSC comments of a PostScript file into a table keyed by comment name. The
 * constructor reads the header forward with readLine, then, only when some header comment was
 * deferred with (atend), reads the file backwards from its end up to %%Trailer and lets those
 * values replace the header entries. Failures are not thrown but turned into a message read
 * through getError. The backward reader keeps its position in static fields, which readtrailer
 * resets before each scan.
 */
package de.ralvimex.std.ps;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the DSC comments from the header and, if some of them are
 * deferred with (atend), from the trailer of a PostScript file.
 **/

public class DSCParser
{
    /**
     * Stays null unless construction failed; only the first message is kept.
     */
    protected String error = null;
    /**
     * Maps comment key to Comment; a later put under the same key replaces the earlier one, which
     * is how trailer values replace (atend) placeholders.
     */
    protected Hashtable comments = new Hashtable ();

    public DSCParser (String filename)
    {
	RandomAccessFile raf = null;
	try {
	    raf = new RandomAccessFile (filename, "r");
	    // Order matters: readtrailer looks for the atend flags that readheader sets.
	    readheader (raf);
	    readtrailer (raf);
	} catch (FileNotFoundException e) {
	    if (error == null)
		error = "Can't read file '" + filename + "'";
	} catch (Exception e) {
	    if (error == null)
		error = "Unspecified error while parsing DSC comments of file '" + filename + "'";
	} finally {
	    if (raf != null) {
		try {
		    raf.close ();
		} catch (IOException e) {
		}
	    }
	}
    }

    public String getError ()
    {
	return error;
    }

    private boolean isodigit (byte c)
    {
	if (c >= '0' && c <= '7')
	    return true;
	return false;
    }

    /**
     * Space is written as octal 040; getPreviousLine uses this set to skip trailing blanks.
     */
    private boolean isspace (byte c)
    {
	switch (c) {
	case '\t':
	case '\n':
	case '\f':
	case '\r':
	case '\040':
	    return true;
	}
	return false;
    }


    /**
     * Representation for a DSC comment.
     **/
	
    class Comment
    {
	String key, value;
	boolean atend;

        Comment (String key, String value)
	{
	    this.key = key;
	    this.value = value;
	    atend = false;
	}

	/**
	 * The key is the text between the first two characters and the first colon, e.g. "%%Pages:
	 * (atend)" gives key "Pages", an empty value and atend set; "%%EOF" gives key "EOF" and value
	 * null.
	 */
	Comment (String line)
	{
	    int pos = line.indexOf(":");
	    if (pos >= 0) {
		key = line.substring (2, pos);
		value = line.substring (pos+1).trim ();
		if (value.equals ("(atend)")) {
		    atend = true;
		    value = "";
		}
	    } else {
		key = line.substring (2);
		value = null;
	    }
	}

	void addLine (String line)
	{
	    // Drops the three-character "%%+" prefix, so "%%+ Times" appends " Times".
	    value += " " + line.substring (3).trim ();
	}

    }

    /**
     * Backward read buffer: buffer_n counts valid bytes, buffer_i those already returned from the
     * end, and buffer_file is the offset below which nothing has been read yet.
     */
    static byte[] buffer = new byte[512];
    static int buffer_n = 0;
    static int buffer_i = 0;
    static long buffer_file;
    /**
     * Holds one line, filled from index 255 downward, so lines longer than 255 bytes are dropped.
     */
    static byte[] dsc_line = new byte[256];

    public Enumeration keys ()
    {
	return comments.keys ();
    }

    public int size ()
    {
	return comments.size ();
    }

    public String getValue (String key)
    {
	Comment comment;

	comment = (Comment) comments.get (key);
	if (comment == null)
	    return null;

	return comment.value;
    }

    private boolean isAtEnd (String value)
    {
	if (value == null)
	    return false;

	int i = 0;

	while (i < value.length () && Character.isWhitespace (value.charAt (i)))
	    i++;
	while (i < value.length () && !Character.isWhitespace (value.charAt (i)))
	    i++;
	while (i < value.length () && Character.isWhitespace (value.charAt (i)))
	    i++;

	String atend = value.substring (i);

	if (atend.equals ("(atend)"))
	    return true;
	return false;

    }

    private void readheader (RandomAccessFile raf) throws IOException
    {
	String line;

	// Only the first line is checked here; the loop below rereads it from offset 0. For instance
	// "%!PS-Adobe-3.0" and "%!PS-Adobe-3.0 EPSF-3.0" pass.
	line = raf.readLine ();

	/**
	 * First line is only valid DSC comment, if the
	 * first line is like:
	 *    %!PS-Adobe-N.n\n | %!PS-Adobe-N.n EPSF-N.n\n
	 *
        **/

 
	if (!line.startsWith ("%!PS-Adobe-") || !Character.isDigit (line.charAt (11))
	    || line.charAt (12) != '.' || !Character.isDigit (line.charAt (13))
	    || line.length () != 14 && !line.startsWith (" EPSF", 14)) {
	    // Not a conforming first line: no comments are collected and no error is set. A first line
	    // shorter than 14 characters throws from charAt instead, which the constructor reports as
	    // the unspecified error.
	    return;
	}

	Comment comment = null;

	/* Seek back to set the initial conditions upon the file */

	raf.seek (0);
	line = getNextLine (raf);
	// Stops at %%EndComments, at end of file, at a line shorter than two characters, or at one not
	// starting with % followed by a non-blank.
	while (line != null && line.length () >= 2 && line.charAt (0) == '%'
		&& (line.charAt (1) != ' ' && line.charAt (1) != '\t')
		&& !line.equals ("%%EndComments")) {
	    if (line.length () >= 3 && line.charAt (1) == '%'
		    && !Character.isWhitespace (line.charAt (2))) {
		// A "%%+" line extends the last comment; one before any comment is ignored.
		if (line.charAt (2) == '+') {
		    if (comment != null)
			comment.addLine (line);
		} else {
		    comment = new Comment (line);
		    comments.put (comment.key, comment);
		}
	    }
	    line = getNextLine (raf);
	}
    }

    private void readtrailer (RandomAccessFile raf) throws IOException
    {
	String line;
	Comment c;
	Enumeration elements;
	boolean atend_found;
	Vector continued;
	int i;

	continued = null;
	c = null;
	atend_found = false;

	// First pass: the trailer is read only if some header comment was marked atend.
	elements = comments.keys ();
	while (elements.hasMoreElements ()) {
	    String key;
	    key = (String) elements.nextElement ();
	    c = (Comment) comments.get (key);
	    if (c.atend) {
		atend_found = true;
		break;
	    }
	}

	if (!atend_found)
	    return;

	buffer_n = 0;
	buffer_i = 0;
	// Starting at the file length makes the first refill load the last chunk of the file.
	buffer_file = raf.length ();

	// The trailer is read backwards, from the end of the file up to %%Trailer.
	line = getPreviousLine (raf);

	while (line != null && !line.equals ("%%Trailer")) {
	    // Skips non-DSC lines and %%EOF.
	    if (line.length () < 3 || line.charAt (0) != '%'
		    || line.charAt (1) != '%'
		    || Character.isWhitespace (line.charAt (2))
		    || line.equals ("%%EOF")) {
		line = getPreviousLine (raf);
		continue;
	    }

	    // Reading backwards, continuation lines come before their owner, so they are stacked and
	    // appended in reverse: for "%%Fonts: A", "%%+ B", "%%+ C" the stack is C, B and the result
	    // is "%%Fonts: A B C".
	    if (line.length () >= 4 && line.charAt (2) == '+'
		    && Character.isWhitespace (line.charAt (3))) {
		if (continued == null)
		    continued = new Vector ();
		if (line.length () > 0)
		    continued.add (line.substring (3).trim ());
	    } else {
		if (continued != null) {
		    for (i = continued.size () - 1; i >= 0; i--) {
			line += " " + (String) continued.get (i);
		    }
		}
		continued = null;
		c = new Comment (line);
		comments.put (c.key, c);
	    }

	    line = getPreviousLine (raf);
	}
    }

  private String getNextLine (RandomAccessFile raf) throws IOException
  {
    return raf.readLine ();
  }

  // Returns the previous byte of the file, 0 at its start; line ends come back as '\n'.
  private byte getPreviousChar (RandomAccessFile raf) throws IOException
  {
    byte keptByte = 0;
    while (true)
    {
      // Refills when at most one byte is left; that byte, buffer[0], is moved to buffer[n] after
      // the new chunk so the '\r' check below still sees across chunk boundaries. For a 700-byte
      // file the first refill reads offsets 188 to 699; the next keeps one byte and reads 188
      // bytes from offset 0, giving buffer_n 189.
      if (buffer_i + 1 >= buffer_n)
      {
	if (buffer_i + 1 == buffer_n)
	{
	  keptByte = (buffer[0]);
	  buffer_n = 1;
	}
	else
	{
	  buffer_n = 0;
	}
	buffer_i = 0;
	int n;
	if (buffer_file >= buffer.length - buffer_n)
	{
	  buffer_file -= (buffer.length - buffer_n);
	  raf.seek (buffer_file);
	  raf.readFully (buffer, 0, buffer.length - buffer_n);
	  n = (buffer.length - buffer_n);
	}
	else if (buffer_file > 0)
	{
	  raf.seek (0);
	  raf.readFully (buffer, 0, (int)buffer_file);
	  n = (int)buffer_file;
	  buffer_file = 0;
	}
	else
	{
	  n = 0;
	}
	// Start of file with nothing buffered: 0 marks the end for callers.
	if (n <= 0 && buffer_n == 0)
	{
	  return 0;
	}

	if (n > 0)
	{
	  if (buffer_n == 1)
	    buffer[n] = keptByte;
	  buffer_n += n;
	}
      }

      byte c = buffer[buffer_n - buffer_i++ - 1];

      switch (c)
      {
      // NUL bytes are skipped, since 0 is the start-of-file signal.
      case 0:
	continue;
      // A "\r\n" pair comes back as a single '\n'.
      case '\n':
	if (buffer_i < buffer_n && buffer[buffer_n - buffer_i - 1] == '\r')
	  buffer_i++;
	return '\n';
      case '\r':
	return '\n';
      default:
	return c;
      }
    }
  }

  private String getPreviousLine (RandomAccessFile raf)
      throws IOException, UnsupportedEncodingException
  {
    dsc_line[255] = 0;
    int i = 255;

    byte c;
    do
    {
      // Skips trailing whitespace, including empty lines, before collecting.
      c = getPreviousChar (raf);
    } while (isspace (c));

    while (c != 0 && c != '\n')
    {
      if (i == 0)
      {
	// Line too long: drop it and go on with the one before.
	i = 255;

	do
	{
	  c = getPreviousChar (raf);
	} while (c != 0 && c != '\n');

	// Reaching the start of file while discarding ends the scan with null.
	if (c == 0)
	{
	  return null;
	}
      }
      else
      {
	dsc_line[--i] = c;
      }
      c = getPreviousChar (raf);
    }

    // Start of file with no bytes collected returns null, which ends the loop in readtrailer.
    if (c == 0 && i == 255)
    {
      return null;
    }

    // ISO-8859-1 maps each byte to one character unchanged.
    String line = new String (dsc_line, i, 255 - i, "ISO-8859-1");

    return line;
  }

  /**
   * Prints the collected comments, or the error, to standard error.
   */
  public static void main (String[] args)
  {
    if (args.length != 1)
      {
	System.err.println ("Usage: startJava de.ralvimex.std.ps.DSCParser <psfilename>");
	return;
      }

    DSCParser dsc = new DSCParser (args[0]);
    String error = dsc.getError ();

    if (error != null)
      {
	System.err.println ("Reading DSC comments failed with the following error message:");
	System.err.println (error);

	return;
      }

    System.err.println ("The following DSC comments where found:");
    Enumeration elements = dsc.keys ();
    while (elements.hasMoreElements ())
      {
	String key = (String)elements.nextElement ();
	String value = dsc.getValue (key);

	System.err.println ("Key: '" + key + "'  Value: '" + value + "'");
      }
    System.err.println ("PSCParser ready");
  }
}
