/*
 * Groups object numbers into runs of consecutive numbers and writes them as one "xref" section,
 * handing each run to ObjectTable.writeCrossReferenceSubSection. Numbers must come in ascending
 * order to merge into runs: adding 3, 4, 5, 9 gives subsections (3, 3) and (9, 1). A gap or a
 * repeated number starts a new subsection. write returns the file position of the "xref" keyword.
 */
package de.ralvimex.std.pdf.xreftable;

import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFIOException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The class <code>XRefUpdate</code> collects object numbers into consecutive
 * cross reference subsections and writes them as a cross reference section.
 */
public class XRefUpdate {

  private Vector sections = new Vector();
  /**
   * -1 means no run has been started; the open run is kept in these two fields and only stored in
   * sections when it ends or write is called.
   */
  int currentStart = -1;
  int length = 0;

  public XRefUpdate() {
  } // constructor

  // extends the current subsection or starts a new one when the number is not consecutive
  public void addObjectNumber(int objectNumber) {
    // The number extends the open run only when it equals the run's next expected value.
    if (currentStart + length == objectNumber) {
      length++;
    } else {
      if (currentStart >= 0) {
        sections.addElement(new SubSection(currentStart, length));
      }
      currentStart = objectNumber;
      length = 1;
    }
  } // addObjectNumber

  public long write(PDFBaseFile file, ObjectTable objectTable)
          throws PDFFormatException, PDFIOException, PDFIndexOutOfBoundsException {
    try {
      // Closes the open run before writing.
      if (currentStart >= 0) {
        sections.addElement(new SubSection(currentStart, length));
      }

      Enumeration enumeration = sections.elements();

      // Throws when no object number was ever added.
      if (! enumeration.hasMoreElements()) {
        throw new RuntimeException("No Crossrefference subsections");
      }

      // Position recorded before "xref" is written, so the returned value points at the keyword.
      long filePosition = file.getFilePointer();

      file.write("xref\n".getBytes());

      SubSection subSection = (SubSection) enumeration.nextElement();
      objectTable.writeCrossReferenceSubSection(file,
              subSection.getStartObject(),
              subSection.getLength());

      while (enumeration.hasMoreElements()) {
        SubSection nextSubSection = (SubSection) enumeration.nextElement();
        objectTable.writeCrossReferenceSubSection(file,
                nextSubSection.getStartObject(),
                nextSubSection.getLength());

      }
      return filePosition;
    } catch (IOException ioe) {
      throw new PDFIOException("Could not write xref section", ioe);
    }
  } // write

  private class SubSection {
    int startObject;
    int length;

    public SubSection(int startObject, int length) {
      this.startObject = startObject;
      this.length = length;
    } // public SubSection

    public int getStartObject() {
      return startObject;
    } // getStartObject

    public void setStartObject(int startObject) {
      this.startObject = startObject;
    } // setStartObject

    public int getLength() {
      return length;
    } // getLength

    public void setLength(int length) {
      this.length = length;
    } // setLength
  } // class SubSection
} // class XRefUpdate
