/*
 * Reads the Linux /proc/uptime file, which holds two decimal numbers, and returns either the first
 * (up time) or the second (idle time). The file is read again on every call.
 */
package de.ralvimex.std.util;

import java.io.FileInputStream;
import java.io.IOException;

public class ProcUptime {

  /**
   * Both fields are shared by all callers and overwritten by each read, so a pair of values is
   * consistent only within a single read.
   */
  static double upTime;
  static double idleTime;

  private static void read() throws IOException {
    byte[] buffer = new byte[100];
    FileInputStream fis = new FileInputStream("/proc/uptime");
    int bytesRead = StreamUtils.readExactly(fis, buffer);
    fis.close();
    String content = new String(buffer, 0, bytesRead);
    String[] tokens = content.trim().split(" ");
    if (tokens.length < 2) throw new IOException("Unexpected format in /proc/uptime");
    try {
      upTime = Double.parseDouble(tokens[0]);
      idleTime = Double.parseDouble(tokens[1]);
    }
    catch (NumberFormatException e) {
      throw new IOException("Unexpected format in /proc/uptime: "+ e);
    }
  }
  
  public static double getUpTime() throws IOException {
    // Because each getter reads the file again, the two lines that main prints come from two
    // separate reads.
    read();
    return upTime;
  }
  
  public static double getIdleTime() throws IOException {
    read();
    return idleTime;
  }
  
  public static void main(String[] args) {
    try {
      System.out.println("up   time: "+ getUpTime() +" seconds");
      System.out.println("idle time: "+ getIdleTime() +" seconds");
    }
    catch (IOException e) {
      System.err.println("Got an exception:\n"+ e);
    }
  }
}
