/*
 * Reads or writes a line-based attribute file in which a section opens on a line containing "{",
 * closes with "}", and comment lines start with "#". The constructor opens the file in one
 * direction only. Every read or write method first checks for its stream, and if it is missing
 * records an error string for getErrorMessage instead of throwing. The write methods share the
 * indent counter: writeSectionBegin raises it by 4 and writeSectionEnd lowers it, so the two must
 * be called in pairs. To read, call readSection to reach a section or comment, then call
 * readAttribute line by line until it returns the "}" marker.
 */
package de.ralvimex.std.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;

//File: DataIO.java
//-----------------------------------------------------------------------------


/**
A DataIO class for writing and reading attribute files
**/
public class DataIO {
  /**
   * Prefix of every stored error, giving messages such as "DataIO.writeLn: file not opened for
   * writing".
   */
  private static final String sectionN = "DataIO";
  public static final String SECTION_BEGIN = "{";
  public static final String SECTION_END = "}";
  public static final String COMMENT = "#";

  /**
   * Current section depth times 4; writeIndent emits one space fewer than this.
   */
  private int indent = 0;
  private boolean read = false;
  private BufferedWriter bw = null;
  private BufferedReader br = null;
  /**
   * Holds only the latest error; each emitError overwrites it, and it is empty until the first
   * one.
   */
  private String error = "";


  /**
   * Creates a new instance of DataIO.
   *
   * @param filename
   * @param read
   */
  public DataIO(String filename, boolean read) {
    this.read = read;
    try {
      // Only the stream for the chosen direction is created and the other stays null, so write
      // calls on a reader (and read calls on a writer) just record an error.
      if (this.read)
        br = new BufferedReader(new FileReader(filename));
      else
        bw = new BufferedWriter(new FileWriter(filename));
    } catch (java.io.IOException e) {
      // On failure the stream stays null, so opened() returns false.
      emitError(e.toString());
    }
  }

  private void debug(String msg) {}

  protected void emitError(String msg) {
    error = sectionN + "." + msg;
  }


//-----------------------------------------------------------------------------
// clearError
//-----------------------------------------------------------------------------
  protected void clearError() {
    error = "";
  }


//-----------------------------------------------------------------------------
// getErrorMessage
//-----------------------------------------------------------------------------
  public String getErrorMessage() {
    return error;
  }


//-----------------------------------------------------------------------------
// opened
//-----------------------------------------------------------------------------
  public boolean opened() {
    if (read)
      return br != null;
    else
      return bw != null;
  }


//-----------------------------------------------------------------------------
// writeIndent
//-----------------------------------------------------------------------------
  private void writeIndent() throws java.io.IOException {
    // At indent 0 the loop writes nothing; after one section begin (indent 4) it writes 3 spaces,
    // and after two (indent 8) it writes 7.
    for (int i=0; i<indent-1; i++) // one blank less than the indent
      bw.write(" ");
  }


//-----------------------------------------------------------------------------
// setIndent
//-----------------------------------------------------------------------------
  public void setIndent(int indent) {
    this.indent = indent;
  }


//-----------------------------------------------------------------------------
// writeSectionBegin
//-----------------------------------------------------------------------------
  public void writeSectionBegin(String sectionBegin) throws java.io.IOException {
    if (bw == null) {
      emitError("writeSectionBegin: file not opened for writing");
      return;
    }

    writeIndent();
    bw.write(sectionBegin);
    bw.newLine();
    // Raised after the header is written, so the header sits at the outer depth and the attributes
    // that follow sit one level deeper.
    indent += 4;
  }


//-----------------------------------------------------------------------------
// writeComment
//-----------------------------------------------------------------------------
  public void writeComment(String comment) throws java.io.IOException {
    if (bw == null) {
      emitError("writeComment: file not opened for writing");
      return;
    }

    bw.write(COMMENT + comment);
    bw.newLine();
  }


//-----------------------------------------------------------------------------
// writeAttribute
//-----------------------------------------------------------------------------
  public void writeAttribute(Attribute attribute) throws java.io.IOException {
    if (bw == null) {
      emitError("writeAttribute: file not opened for writing");
      return;
    }
    writeIndent();
    bw.write(attribute.encode());
    bw.newLine();
  }


//-----------------------------------------------------------------------------
// writeSectionEnd
//-----------------------------------------------------------------------------
  public void writeSectionEnd() throws java.io.IOException {
    if (bw == null) {
      emitError("writeSectionEnd: file not opened for writing");
      return;
    }

    // Lowered before the indent is written, so the "}" lines up with its matching header.
    indent -= 4;
    writeIndent();
    bw.write(SECTION_END);
    bw.newLine();
  }


//-----------------------------------------------------------------------------
// writeLn
//-----------------------------------------------------------------------------
  public void writeLn() throws java.io.IOException {
    if (bw == null) {
      emitError("writeLn: file not opened for writing");
      return;
    }

    bw.newLine();
  }


  //-----------------------------------------------------------------------------
  // readSection
  //-----------------------------------------------------------------------------
  public Attribute readSection() throws java.io.IOException {
    if (br == null) {
      emitError("readSection: file not opened for reading");
      return null;
    }

    // Lines are trimmed here, so indented headers and comments are still recognized.
    String line = br.readLine();
    if (line != null)
      line = line.trim();

    // skip to the next comment or section line
    while (line != null &&
           (line.length() == 0 ||
            (line.charAt(0) != '#' && line.lastIndexOf("{") < 0))) {
      // Skips blank lines and every line that neither starts with "#" nor contains "{".
      line = br.readLine();
      if (line != null)
        line = line.trim();
    }
    // Null means end of file was reached before any section or comment was found.
    if (line == null || line.length() == 0)
      return null;
    if (line.charAt(0) == '#')
      return new Attribute("#", line.substring(1));

    // The name is the trimmed text before the first "=", so "colors = {" gives "colors"; a line
    // without "=" is used whole, brace included.
    String[] splittedLine = line.split("=");
    return new Attribute("{", splittedLine[0].trim());
  }


//-----------------------------------------------------------------------------
// readAttribute
//-----------------------------------------------------------------------------
  public Attribute readAttribute() throws java.io.IOException {
    if (br == null) {
      emitError("readAttribute: file not opened for reading");
      return null;
    }

    // Unlike readSection, this method does not trim lines.
    String line = br.readLine();
    if (line == null)
      return null;
    // A blank line gives an empty Attribute rather than null, so null still means end of file.
    if (line.length() == 0)
      return new Attribute("","");
    if (line.charAt(0) == '#')
      return new Attribute("#", line.substring(1));
    // Matches only a line that is exactly "}" (case ignored), with no surrounding spaces.
    if (line.equalsIgnoreCase(SECTION_END))
      return new Attribute(SECTION_END, "");

    Attribute attr = new Attribute(line);
    // An Attribute whose attribute() is empty yields null, the same as end of file, but also
    // records an error.
    if (attr.attribute().equals("")) {
      emitError("readAttribute: Attribute decode error");
      return null;
    }

    return attr;
  }


//-----------------------------------------------------------------------------
// close
//-----------------------------------------------------------------------------
  public void close() {
    try {
      // Closes only the stream of the construction mode and nulls it, so a repeated call returns
      // early and opened() then reports false.
      if (read) {
        if (br == null)
          return;
        br.close();
        br = null;
      } else {
        if (bw == null)
          return;
        bw.close();
        bw = null;
      }
    } catch (java.io.IOException ioe) {
      // If close throws, the reference is not cleared, so opened() still returns true.
      emitError("close: failed");
    }
  }
}

//-----------------------------------------------------------------------------
// eof
//-----------------------------------------------------------------------------
