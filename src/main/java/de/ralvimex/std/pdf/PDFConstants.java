package de.ralvimex.std.pdf;

/**
 * Constant values for pdf.
 * <p>
 * All constant values for the pdf-operations are stored here. Some are describing limits, others versions, or in which condition
 * some function should command.
 */

public interface PDFConstants {

  /** our current version */
  public static final String VERSION = "1.00";

  /** Copyright string to show in PDF Info Dictionary */
  public static final String COPYRIGHT_IN_INFO = "Acme PDF " + VERSION + " - Copyright (C) 2001-18 Acme Inc";
  /** How far from EOF should we search for startxref? */
  public static final int SCAN_STARTXREF = 10 * 1024;

  /*
   * FlateDecode filter operates on buffers of this size
   */
  public static final int FLATE_BUFFER_SIZE = 16 * 1024;

  /**
   * What do we use to emit newlines in the PDF we write?
   */
  public static final String PDF_EOL = "\n";
  /**
   * Derived from PDF_EOL, so it follows any change: 1 for "\n", 2 for "\r\n".
   */
  public static final int PDF_EOL_LEN = PDF_EOL.length();

  /** How many colors do we consider a normal DeviceN color space? */
  public static final int MAXDEVICEN = 32;

  /** size of an object in xref-table */
  public static final int XREF_ENTRY_SIZE = 20;

  /** max. gen-number for an object, because 5 digits */
  public static final int MAX_GENERATION = 65535;

} // PDFConstants
