package de.ralvimex.std.util;

import java.io.FileInputStream;
import java.io.IOException;

/** Reads the system memory information from the /proc/meminfo file to provide ad-hoc values.
 *
 */
public class ProcMeminfo {
  /**
   * Cached values in bytes from the latest successful read.
   */
  static long memTotal = 0;
  static long memFree = 0;
  static long buffers = 0;
  static long cached = 0;
  static long swapCached = 0;
  static long swapTotal = 0;
  static long swapFree = 0;

  static long timestamp = 0;
  static final long REFRESH_TIME = 333;

  public ProcMeminfo() { }

  /** Reads the file "/proc/meminfo" to get up to date memory values.
   * The file is read at most every 333 ms.
   */
  private static void read() throws IOException {
    long currentTime = System.currentTimeMillis();
    // A timestamp of 0 makes the first call always read. Within 333 ms of the last read, the
    // cached values are returned unchanged.
    if ( currentTime - timestamp < REFRESH_TIME )
      // don't update too much
      return;
    // Only the first 3 KiB of the file are examined. A field not found there keeps its previous
    // value, because nothing is reset before parsing.
    byte[] buffer = new byte[3 * 1024];
    FileInputStream fis = new FileInputStream("/proc/meminfo");
    int n = StreamUtils.readExactly( fis, buffer);
    String string = new String( buffer, 0, n);
    String[] lines = string.trim().split( "\n");
    String line;
    for ( int i = 0; i < lines.length; i++ ) {
      line = lines[i].trim();
      // Lines are trimmed and matched by a prefix that includes the colon. "Cached:" does not
      // match the SwapCached line because that line begins differently. Lines with other names are
      // skipped without parsing.
      if ( line.startsWith( "MemTotal:" ) ) {
        memTotal = getValue( line );
      } else if ( line.startsWith( "MemFree:" ) ) {
        memFree = getValue( line );
      } else if ( line.startsWith( "Buffers:" ) ) {
        buffers = getValue( line );
      } else if ( line.startsWith( "Cached:" ) ) {
        cached = getValue( line );
      } else if ( line.startsWith( "SwapCached:" ) ) {
        swapCached = getValue( line );
      } else if ( line.startsWith( "SwapTotal:" ) ) {
        swapTotal = getValue( line );
      } else if ( line.startsWith( "SwapFree:" ) ) {
        swapFree = getValue( line );
      }
    }
    fis.close();
    // Set only after parsing succeeded, so a line that fails to parse makes the next call reread
    // the file.
    timestamp = currentTime;
  }

  /**
   * This Method takes the unit of the line (kB or MB) into account.
   * The return value is in Bytes.
   */
  private static long getValue( String line ) throws IOException {
    // Takes the first run of digits as the number and the last two characters as the unit.
    // Example: "MemTotal:  2048 kB" gives 2048 * 1024 = 2097152. Any other unit leaves the factor
    // at 1.
    for ( int i = 0; i < line.length(); i++ ) {
      if ( Character.isDigit( line.charAt(i) ) ) {
        int firstDigit = i;
        for ( i = firstDigit + 1; i < line.length(); i++ )
          if ( ! Character.isDigit( line.charAt(i) ) )
            break;
        int lastDigit = i - 1;
        String number = line.substring( firstDigit, lastDigit + 1 );
        String unit = line.substring( line.length() - 2, line.length() ); // last two byte
        long factor = 1;
        if ( unit.equals("kB") )
          factor = 1024;
        else if ( unit.equals("MB") )
          factor = 1024 * 1024;
        return Long.parseLong( number ) * factor;
      }
    }
    // Reached only when the line holds no digit at all.
    throw new IOException( "The following line from /proc/meminfo has an unexpected structure:\n" + line );
  }

  /**
   * @return Total of mem size in Bytes.
   */
  public static long getMemTotal() throws IOException {
    read(); return memTotal;
  }

  /**
   * @return Amount of mem free in Bytes.
   */
  public static long getMemFree() throws IOException {
    read(); return memFree;
  }

  /**
   * @return Memory used by buffers in Bytes.
   */
  public static long getBuffers() throws IOException {
    read(); return buffers;
  }

  /**
   * @return Memory used by cached in Bytes.
   */
  public static long getCached() throws IOException {
    read(); return cached;
  }

  /**
   * @return Size of mem page cached in Bytes.
   */
  public static long getSwapCached() throws IOException {
    read(); return swapCached;
  }

  /**
   * @return Total size of swap space in Bytes.
   */
  public static long getSwapTotal() throws IOException {
    read(); return swapTotal;
  }

  /**
   * @return Unused swap space in Bytes. A swap space is only used if currently more memory is needed than available.
   */
  public static long getSwapFree() throws IOException {
    read(); return swapFree;
  }

  /**
   * @return Sum of free mem, memory used by caches and available swap space in Bytes.
   */
  public static long getTotalMemAvailable() throws IOException {
    read();
    // All four summands come from the same read and are in bytes.
    return memFree + buffers + cached + swapFree;
  }

  /**
   * This main method is for testing to see if what it prints looks like
   * the output that you would get by reading /proc/meminfo.
   */
  public static void main( String[] args ) {
    try {
      System.out.println( "MemTotal: " + getMemTotal() );
      System.out.println( "MemFree: " + getMemFree() );
      System.out.println( "Buffers: " + getBuffers() );
      System.out.println( "Cached: " + getCached() );
      System.out.println( "SwapCached: " + getSwapCached() );
      System.out.println( "SwapTotal: " + getSwapTotal() );
      System.out.println( "SwapFree: " + getSwapFree() );
    } catch ( IOException e ) {
      System.err.println( "Got an exception:\n" + e );
    }
  }
}
