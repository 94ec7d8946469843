package de.ralvimex.std.util;

import java.io.FileInputStream;
import java.io.IOException;

/** Reads the average proc load of a linux system from the /proc/loadavg file.
 *
 * To see the the structur of the file please call "man proc".
 *
 * The adding of avg values is not parallel safe. The value might not fit
 * excatly.
 */
public class ProcLoadavg {
  /**
   * Cached results of the latest successful read, shared by all callers and all instances.
   */
  static float loadAvg1 = 0;
  static float loadAvg5 = 0;
  static float loadAvg15 = 0;
  static int threadsActive = 0;
  static int threadsTotal = 0;
  static int newestPID = 0;
  static long timestamp = 0;
  static final long REFRESH_TIME = 200;

  public ProcLoadavg() { }

  /** Reads the file "/proc/loadavg" to get up to date load values.
   * The file is read at most every 200 ms.
   */
  private static void read() throws IOException {
    long currentTime = System.currentTimeMillis();
    // A timestamp of 0 makes the first call always read. Within 200 ms of the last read, the
    // cached values are returned unchanged.
    if ( currentTime - timestamp < REFRESH_TIME )
      // don't update too much
      return;
    // The single line of the file fits in 100 bytes.
    byte[] buffer = new byte[100];
    FileInputStream fis = new FileInputStream("/proc/loadavg");
    int n = StreamUtils.readExactly( fis, buffer);
    // A negative count is treated as nothing read, which then fails the field check.
    if ( n < 0 ) {
      n = 0;
    }
    fis.close();
    String string = new String( buffer, 0, n);
    // Splits on spaces and on the slash. Example: "0.20 0.18 0.12 1/80 11206" gives six fields:
    // three averages, active threads, total threads and the newest PID.
    String[] fields = string.trim().split( "[ /]");
    if ( fields.length != 6 ) {
      throw new IOException("The file /proc/loadavg has an unexpected structure. Expected 5 fields.");
    }
    loadAvg1 = Float.parseFloat(fields[0]);
    loadAvg5 = Float.parseFloat(fields[1]);
    loadAvg15 = Float.parseFloat(fields[2]);
    threadsActive = Integer.parseInt(fields[3]);
    threadsTotal = Integer.parseInt(fields[4]);
    newestPID = Integer.parseInt(fields[5]);
    // Set only after every field parsed, so a failed read is retried on the next call.
    timestamp = currentTime;
  }

  /**
   * @return Load average of the last 1 minute.
   */
  public static float getLoadAvg1() throws IOException {
    // Every getter may reread the file, so values fetched through separate getters can come from
    // different reads.
    read(); return loadAvg1;
  }

  /**
   * @return Load average of the last 5 minutes.
   */
  public static float getLoadAvg5() throws IOException {
    read(); return loadAvg5;
  }

  /**
   * @return Load average of the last 15 minutes.
   */
  public static float getLoadAvg15() throws IOException {
    read(); return loadAvg15;
  }

  /**
   * @return Number of currently executing threads.
   */
  public static int getThreadsActive() throws IOException {
    read(); return threadsActive;
  }

  /**
   * @return The total number of threads.
   */
  public static int getThreadsTotal() throws IOException {
    read(); return threadsTotal;
  }

  /**
   * @return  The PID of the process that was most recently created on the system.
   */
  public static int getNewestPID() throws IOException {
    read(); return newestPID;
  }

  /**
   * This main method is for testing to see if what it prints looks like
   * the output that you would get by reading /proc/loadavg.
   */
  public static void main( String[] args) {
    try {
        System.out.println(" 1 minute average: " + getLoadAvg1());
        System.out.println(" 5 minute average: " + getLoadAvg5());
        System.out.println("15 minute average: " + getLoadAvg15());
        System.out.println("active threads: " + getThreadsActive());
        System.out.println("total threads: " + getThreadsTotal());
        System.out.println("newest process id: " + getNewestPID());
      } catch (IOException e) {
        System.err.println("Got an exception:\n"+e);
      }
    }
}
