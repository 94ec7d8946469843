/*
 * A PDF library exception whose toString appends text collected by addExtraMessage and
 * addOriginalException, each block framed by separator lines. getMessage does not include that
 * extra text.
 */
package de.ralvimex.std.pdf;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception-class for pdf-lib.
 */

public class PDFException extends Exception {
  public PDFException() {
    super();
  }

  public PDFException(String msg) {
    super(msg);
  }

  String extraMessage = "";
  String nl = System.getProperty("line.separator");

  public String toString() {
    return "Acme PDFLib Exception: " + super.toString() + extraMessage;
  }

  public void addExtraMessage(String msg) {
    extraMessage += nl + "---------------------" + nl + msg + nl + "---------------------";
  }

  /**
   * Adds the cause's message and its full stack trace as text; the cause itself is not stored.
   */
  public void addOriginalException(Throwable t) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    t.printStackTrace(pw);
    extraMessage += nl + "<<<<<<<<<<<<<<<<<<<<<" + nl + t.getMessage() + nl + sw.toString() + nl + ">>>>>>>>>>>>>>>>>>>>>";
  }
}
