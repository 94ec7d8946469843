package de.ralvimex.std.io;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

//-----------------------------------------------------------------------------
/**
 * Class for HexDump Functions
 *
 */
public class HexDump {

  // Constants
  // ---------------------------------------------------------------------------

  private static final String HEXCHAR = "0123456789ABCDEF";

  // Variables
  // ---------------------------------------------------------------------------

  private int maxColumn = 16;
  /**
   * Stream used by dump(out). The empty constructor leaves it null, and dump then returns without
   * output.
   */
  private InputStream inStream_m = null;


  //----------------------------------------------------------------------------
  // Constructors
  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  /**
   * Creates a new instance of HexDump.
   */
  public HexDump() {
    // just an empty Constructor, you have to provide an InputStream yourself
  }


  //----------------------------------------------------------------------------
  /**
   * Creates a new instance of HexDump.
   *
   * @param in  the InputStream
   */
  public HexDump(InputStream in) {
    // we define an internal InputStream
    inStream_m = in;
  }


  //----------------------------------------------------------------------------
  /**
   * Creates a new instance of HexDump.
   *
   * @param in  the InputStream
   * @param maxColumn  maximum number of bytes on a row
   */
  public HexDump(InputStream in, int maxColumn) {
    // Must be at least 1, since each row is buffered in an array of this size.
    this.maxColumn = maxColumn;

    // we define an internal InputStream
    inStream_m = in;
  }


  //----------------------------------------------------------------------------
  /**
   * Creates a new instance of HexDump.
   *
   * @param filename
   * @throws java.io.IOException
   */
  public HexDump(String filename) throws java.io.IOException {
    // The file is opened at once, so a missing file throws here.
    this(new BufferedInputStream(new FileInputStream(filename)));
  }



  //----------------------------------------------------------------------------
  // public methods
  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  /**
   * Dump the InputStream specified in the constructor to the OutputStream out.
   *
   * @param out
   * @throws java.io.IOException
   */
  public void dump(OutputStream out) throws java.io.IOException {
    dump(inStream_m, out);
  }

  public void dump(OutputStream out, int maxCount) throws java.io.IOException {
    dump(inStream_m, out, maxCount);
  }

  //----------------------------------------------------------------------------
  /**
   * Dump a file specified by the filename to the OutputStream out.
   *
   * @param filename
   * @param out
   * @throws java.io.IOException
   */
  public void dump(String filename, OutputStream out) throws java.io.IOException {
    BufferedInputStream in = new BufferedInputStream(new FileInputStream(filename));
    try {
      dump(in, out);
    } finally {
      in.close();
    }
  }


  //----------------------------------------------------------------------------
  /**
   * Dump the InputStream to the OutputStream.
   *
   * @param in
   * @param out
   * @throws java.io.IOException
   */
  public void dump(InputStream in, OutputStream out) throws java.io.IOException {
    int[] data = new int[maxColumn];
    int count = 0; // Zähler um die nächste Koordinate anzugeben
    int col = 0;   // Zähler für Daten in row
    int c = 0;

    if (in == null || out == null) return;

    do {
      c = in.read();
      // A row is printed when it is full or the stream ends. An empty stream still prints one
      // line: address 00000 and a blank row.
      if ((c == -1) || (col >= maxColumn)) {
        printAddress(count, out);   // print the memory address of the row
        printRow(data, col, out);   // print the row
        // Advances by a full row, so each address is the offset of the row's first byte. With 16
        // columns the third row starts at 00020.
        count += maxColumn;   // add runs per coordinate (e.g. 16)
        col = 0;
      }
      // Stored after the flush, so the byte that triggered it opens the next row. The final -1
      // lands here too but is never printed.
      data[col++] = c;
    } while (c != -1);
  }


  //----------------------------------------------------------------------------
  /**
   * Dump the InputStream to the OutputStream.
   *
   * @param in
   * @param out
   * @param maxCount max amount of bytes to print
   * @throws java.io.IOException
   */
  public void dump(InputStream in, OutputStream out, int maxCount) throws java.io.IOException {
    int[] data = new int[maxColumn];
    int count = 0; // Zähler um die nächste Koordinate anzugeben
    int col = 0;   // Zähler für Daten in row
    int c = 0;

    if (in == null || out == null) return;

    do {
      c = in.read();
      if ((c == -1) || (col >= maxColumn)) {
        printAddress(count, out);   // print the memory address of the row
        printRow(data, col, out);   // print the row
        count += maxColumn;   // add runs per coordinate (e.g. 16)
        col = 0;
      }
      data[col++] = c;

      // Checked only after a row is printed, so output is rounded up to whole rows. With 16
      // columns and maxCount 20, 32 bytes are printed before the notice.
      if (c != -1 && count > maxCount) {
        String msg = "\n   *** the stream continues, only the first " + maxCount + " bytes have been printed ***";
        out.write(msg.getBytes());
        break;
      }

    } while (c != -1);
  }



  //----------------------------------------------------------------------------
  /**
   * Private Method to Print a number into out.
   *
   * @param address  the number to print
   * @param out
   * @throws java.io.IOException
   */
  private void printAddress(int address, OutputStream out) throws java.io.IOException {
    // At least 5 hex digits, zero-padded: 32 prints as 00020, and larger offsets simply get
    // longer.
    String adr = Integer.toHexString(address);
    int len = Math.max(5 - adr.length(),0);
    for (int i=0; i<len; i++)
      out.write('0');
    for (int i=0; i<adr.length(); i++)
      out.write(adr.charAt(i));
    out.write(' ');
    out.write(' ');
  }


  //----------------------------------------------------------------------------
  /**
   * Private Method to Print a number (data[]) with "len" positions into out.
   *
   * @param data  the data to write
   * @param len
   * @param out
   * @throws java.io.IOException
   */
  private void printRow(int[] data, int len, OutputStream out) throws java.io.IOException {
    // Print the Bytes
    for (int i=1; i<=len; i++) {
      int c = data[i-1];
      // High nibble first; values are 0 to 255 as returned by InputStream.read().
      out.write(HEXCHAR.charAt((c >> 4) & 0x0F));
      out.write(HEXCHAR.charAt(c & 0x0F));
      out.write(' ');

      // With an even column count an extra space follows the middle byte, and with a multiple of
      // 16 one follows every eighth byte. At 16 columns both fall on byte 8 and give a single
      // space.
      if (((maxColumn % 2) == 0) && (i == maxColumn/2) ||  // Extra space between
          ((maxColumn % 16) == 0) && (i % 8 == 0)) {    // pares
        out.write(' ');
      }
    }

    // Pad the row if it has fewer than maxColumn bytes
    if (len < maxColumn) {
      // Missing bytes take the same three characters and gaps, so the text column stays aligned on
      // a short last row.
      for (int i=len+1; i<=maxColumn; i++) {
        out.write(' ');
        out.write(' ');
        out.write(' ');

        if (((maxColumn % 2) == 0) && (i == maxColumn/2) ||  // Extra space between
            ((maxColumn % 16) == 0) && (i % 8 == 0)) {    // pares
          out.write(' ');
        }
      }
    }

    // Print the printable Characters
    for (int i=0; i<len; i++) {
      int c = data[i];
      // Control characters, including 0x7F to 0x9F, show as "."; other bytes are written
      // unchanged.
      if (!Character.isISOControl((char) c))
        out.write(c);
      else
        out.write('.');
    }

    // Print the linefeed
    out.write('\n');
  }




  //----------------------------------------------------------------------------
  // main
  //----------------------------------------------------------------------------
  public static void main(String[] args) {
    // A missing argument throws ArrayIndexOutOfBoundsException, caught as RuntimeException for the
    // usage text and exit 1. I/O errors only print a message and still exit 0.
    try {
      HexDump hd = new HexDump(args[0]);
      hd.dump(System.out);
    } catch (RuntimeException rx) {
      System.err.println("\nusage: HexDump <filename>");
      System.exit(1);
    } catch (Exception e) {
      System.err.println("Error: " + e.getMessage());
    }
    System.exit(0);
  }

}

//-----------------------------------------------------------------------------
// eof
//-----------------------------------------------------------------------------
