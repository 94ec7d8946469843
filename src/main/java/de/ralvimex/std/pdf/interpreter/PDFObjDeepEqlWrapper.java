/*
 * Wraps a PDF object so that two wrappers compare equal when their contents match structurally,
 * not just when the objects themselves are equal. equals first tries the wrapped objects' own
 * equals, then, for dictionaries, streams and arrays, compares sizes and recurses into each entry
 * by wrapping both sides again; streams additionally compare their raw byte buffers. hashCode is
 * taken directly from the wrapped object.
 */
package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFStream;

import java.util.Arrays;
import java.util.Enumeration;

public class PDFObjDeepEqlWrapper {

  /**
   * The wrapped object; equals and hashCode dereference it without a null check.
   */
  private PDFObject pdfObject;

  public PDFObjDeepEqlWrapper(PDFObject pdfObject) {
    this.pdfObject = pdfObject;
  }

  public int hashCode() {
    return pdfObject.hashCode();
  }

  /**
   * Example: two separate arrays [1 /A] each have size 2, so elements 0 and 1 are wrapped and
   * compared in turn, and the result is true when both pairs match.
   */
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof PDFObjDeepEqlWrapper)) {
      return false;
    }
    PDFObjDeepEqlWrapper other = (PDFObjDeepEqlWrapper) obj;
    // Fast path: objects already equal by their own rule need no recursive walk.
    if (this.pdfObject.equals(other.pdfObject)) {
      return true;
    }
    if (this.pdfObject instanceof PDFDictionary) {
      PDFDictionary dict = (PDFDictionary) this.pdfObject;
      if (!(other.pdfObject instanceof PDFDictionary)) {
        return false;
      }
      PDFDictionary otherDict = (PDFDictionary) other.pdfObject;
      // The sizes must match; together with the key loop over this dictionary, every key here is
      // looked up in the other one.
      if (dict.size() != otherDict.size()) {
        return false;
      }
      for (Enumeration enumeration = dict.keys(); enumeration.hasMoreElements();) {
        PDFName key = (PDFName) enumeration.nextElement();
        PDFObject value = dict.get(key);
        PDFObject otherValue = otherDict.get(key);
        PDFObjDeepEqlWrapper wrapper = new PDFObjDeepEqlWrapper(value);
        PDFObjDeepEqlWrapper otherWrapper = new PDFObjDeepEqlWrapper(otherValue);
        if (!wrapper.equals(otherWrapper)) {
          return false;
        }
      }
      return true;
    }
    if (this.pdfObject instanceof PDFStream) {
      PDFStream stream = (PDFStream) this.pdfObject;
      if (!(other.pdfObject instanceof PDFStream)) {
        return false;
      }
      PDFStream otherStream = (PDFStream) other.pdfObject;
      if (stream.size() != otherStream.size()) {
        return false;
      }
      for (Enumeration enumeration = stream.keys(); enumeration.hasMoreElements();) {
        PDFName key = (PDFName) enumeration.nextElement();
        PDFObject value = stream.get(key);
        PDFObject otherValue = otherStream.get(key);
        PDFObjDeepEqlWrapper wrapper = new PDFObjDeepEqlWrapper(value);
        PDFObjDeepEqlWrapper otherWrapper = new PDFObjDeepEqlWrapper(otherValue);
        if (!wrapper.equals(otherWrapper)) {
          return false;
        }
      }
      // Dictionary entries being equal is not enough for streams; their data must match byte for
      // byte as well.
      try {
        byte[] buffer = stream.getBuffer();
        byte[] otherBuffer = otherStream.getBuffer();
        return Arrays.equals(buffer, otherBuffer);
      } catch (PDFException pdfe) {
        // equals cannot throw a checked exception, so a failed buffer read surfaces as an
        // unchecked RuntimeException carrying the PDFException.
        throw new RuntimeException(pdfe);
      }
    }
    if (this.pdfObject instanceof PDFArray) {
      PDFArray array = (PDFArray) this.pdfObject;
      if (!(other.pdfObject instanceof PDFArray)) {
        return false;
      }
      PDFArray otherArray = (PDFArray) other.pdfObject;
      if (array.size() != otherArray.size()) {
        return false;
      }
      // Order matters: elements are paired by index, so equal elements in a different order
      // compare unequal.
      for (int i = 0; i < array.size(); i++) {
        PDFObject value = array.get(i);
        PDFObject otherValue = otherArray.get(i);
        PDFObjDeepEqlWrapper wrapper = new PDFObjDeepEqlWrapper(value);
        PDFObjDeepEqlWrapper otherWrapper = new PDFObjDeepEqlWrapper(otherValue);
        if (!wrapper.equals(otherWrapper)) {
          return false;
        }
      }
      return true;
    }
    return this.pdfObject.equals(other.pdfObject);
  }

}
