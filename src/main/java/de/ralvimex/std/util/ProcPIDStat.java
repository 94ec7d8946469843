/*
 * Parses the stat line of one process from the Linux proc file system into space-separated fields,
 * and exposes each field through a getter that reads one fixed position of that array. read must
 * run before any getter, since parts stays null until then and every getter dereferences it. read
 * isolates the executable name in parentheses first, so that spaces inside the name cannot shift
 * the positions of later fields. A getter returns -1, null or a blank character when the line had
 * too few fields, and throws NumberFormatException when a field is not numeric.
 */
package de.ralvimex.std.util;

import de.ralvimex.libartcom.Utilities;

import java.io.FileInputStream;
import java.io.IOException;

public class ProcPIDStat {

  /**
   * Fields of the last read, zero-based, so parts[i] is the (i+1)th field of the stat line;
   * parts[1] holds the executable name without its parentheses.
   */
  String[] parts;

  /**
   * Reads /proc/<pid>/stat for the given pid and replaces parts from any earlier call. Only the
   * first 2048 bytes are examined. If the process does not exist, opening the file throws an
   * IOException.
   */
  public void read(long pid) throws IOException {
    byte[] buffer = new byte[2048];

    String statfile = "/proc/"+ pid +"/stat";

    FileInputStream fis = new FileInputStream(statfile);
    int bytesRead = StreamUtils.readExactly(fis, buffer);
    int startFilename, endFilename;
    // Both scans cover the whole buffer, not just bytesRead; bytes past the data are still zero
    // and never match. The name runs from the first '(' to the last ')', so a name that itself
    // contains parentheses stays whole.
    for (startFilename = 0; startFilename < buffer.length && buffer[startFilename] != '('; startFilename++);
    for (endFilename = buffer.length - 1; endFilename >= 0 && buffer[endFilename] != ')'; endFilename--);
    // Also covers the case with no '(' at all, where start ends at 2048, and the case with no ')',
    // where end ends at -1.
    if (startFilename >= endFilename) throw new IOException("Unexpected format in "+ statfile +": Missing braces, which should enclose the name of the executable.");
    String filename = new String(buffer, startFilename + 1, endFilename - startFilename - 1);
    // Masks the name so that it splits as a single token. For example, '1234 (my prog) S 1'
    // becomes '1234 (#######) S 1', which gives parts[1] = '(#######)' and parts[2] = 'S', and
    // then parts[1] is set back to 'my prog'.
    for (int i = startFilename + 1; i < endFilename; i++) buffer[i] = '#';

    String statContent = new String(buffer, 0, bytesRead);
    // trim drops the trailing newline. Splitting on a single space means two adjacent spaces would
    // yield an empty field and move every later index by one.
    parts = statContent.trim().split(" ");
    // With fewer than two fields there is no slot in which to put the name back.
    if (parts.length < 2) throw new IOException("Unexpected format in "+ statfile +": Missing some content.");
    parts[1] = filename;
    fis.close();
  }

  /**
   * Every getter follows this pattern: if its index is past the end of parts it returns a
   * sentinel, otherwise it parses that one field.
   */
  public long getPID() {
    if (parts.length <= 0) return -1;
    return Long.parseLong(parts[0]);
  }
  
  public String getExecutableFilename() {
    // Returns the name as read stored it, with the parentheses removed.
    if (parts.length <= 1) return null;
    return parts[1];
  }
  
  public char getState() {
    // Returns a blank when the field is missing or longer than one character, so the caller gets '
    // ' instead of an exception.
    if ((parts.length <= 2) || parts[2].length() != 1) return ' ';
    return parts[2].charAt(0);
  }
  
  public long getPPID() {
    if (parts.length <= 3) return -1;
    return Long.parseLong(parts[3]);
  }
  
  public long getProcessGroupID() {
    if (parts.length <= 4) return -1;
    return Long.parseLong(parts[4]);
  }
  
  public long getSession() {
    if (parts.length <= 5) return -1;
    return Long.parseLong(parts[5]);
  }
  
  public long getTTY_nr() {
    if (parts.length <= 6) return -1;
    return Long.parseLong(parts[6]);
  }
  
  public long getTerminalProcessGroupID() {
    if (parts.length <= 7) return -1;
    return Long.parseLong(parts[7]);
  }
  
  public long getFlags() {
    if (parts.length <= 8) return -1;
    return Long.parseLong(parts[8]);
  }
  
  public long getMinorFaults() {
    if (parts.length <= 9) return -1;
    return Long.parseLong(parts[9]);
  }
  
  public long getChildrenMinorFaults() {
    if (parts.length <= 10) return -1;
    return Long.parseLong(parts[10]);
  }
  
  public long getMajorFaults() {
    if (parts.length <= 11) return -1;
    return Long.parseLong(parts[11]);
  }
  
  public long getChildrenMajorFaults() {
    if (parts.length <= 12) return -1;
    return Long.parseLong(parts[12]);
  }
  
  /**
   * Reads parts[13], the 14th field. Like the other time getters, it returns the raw number from
   * the file with no unit conversion.
   */
  public long getUserTime() {
    if (parts.length <= 13) return -1;
    return Long.parseLong(parts[13]);
  }
  
  public long getSystemTime() {
    if (parts.length <= 14) return -1;
    return Long.parseLong(parts[14]);
  }
  
  public long getChildrenUserTime() {
    if (parts.length <= 15) return -1;
    return Long.parseLong(parts[15]);
  }
  
  public long getChildrenSystemTime() {
    if (parts.length <= 16) return -1;
    return Long.parseLong(parts[16]);
  }
  
  public long getPriority() {
    if (parts.length <= 17) return -1;
    return Long.parseLong(parts[17]);
  }
  
  public long getNice() {
    if (parts.length <= 18) return -1;
    return Long.parseLong(parts[18]);
  }
  
  public long getNumThreads() {
    if (parts.length <= 19) return -1;
    return Long.parseLong(parts[19]);
  }
  
  public long getITRealValue() {
    if (parts.length <= 20) return -1;
    return Long.parseLong(parts[20]);
  }
  
  public long getStartTime() {
    if (parts.length <= 21) return -1;
    return Long.parseLong(parts[21]);
  }
  
  public long getVirtualMemorySize() {
    if (parts.length <= 22) return -1;
    return Long.parseLong(parts[22]);
  }
  
  public long getResidentSetSize() {
    if (parts.length <= 23) return -1;
    return Long.parseLong(parts[23]);
  }
  
  public double getRSSoftLimit() {
    // Parsed as a double rather than a long: Long.parseLong throws for a decimal above
    // Long.MAX_VALUE, while Double.parseDouble accepts it and returns an approximate value.
    if (parts.length <= 24) return -1;
    return Double.parseDouble(parts[24]);
  }
  
  public long getStartCode() {
    if (parts.length <= 25) return -1;
    return Long.parseLong(parts[25]);
  }
  
  public long getEndCode() {
    if (parts.length <= 26) return -1;
    return Long.parseLong(parts[26]);
  }
  
  public long getStartStack() {
    if (parts.length <= 27) return -1;
    return Long.parseLong(parts[27]);
  }
  
  public long getStackPointer() {
    if (parts.length <= 28) return -1;
    return Long.parseLong(parts[28]);
  }
  
  public long getInstrucktionPointer() {
    if (parts.length <= 29) return -1;
    return Long.parseLong(parts[29]);
  }
  
  public long getSignals() {
    if (parts.length <= 30) return -1;
    return Long.parseLong(parts[30]);
  }
  
  public long getBlockedSignals() {
    if (parts.length <= 31) return -1;
    return Long.parseLong(parts[31]);
  }
  
  public long getIgnoredSignals() {
    if (parts.length <= 32) return -1;
    return Long.parseLong(parts[32]);
  }
  
  public long getCaughtSignals() {
    if (parts.length <= 33) return -1;
    return Long.parseLong(parts[33]);
  }
  
  public double getWChannel() {
    // Also parsed as a double, so a field too large for a long still yields a value, though
    // low-order digits may be lost.
    if (parts.length <= 34) return -1;
    return Double.parseDouble(parts[34]);
  }
  
  public long getNumberSwap() {
    if (parts.length <= 35) return -1;
    return Long.parseLong(parts[35]);
  }
  
  public long getCumulativeNumberSwap() {
    if (parts.length <= 36) return -1;
    return Long.parseLong(parts[36]);
  }
  
  public long getExitSignal() {
    if (parts.length <= 37) return -1;
    return Long.parseLong(parts[37]);
  }
  
  public long getProcessor() {
    if (parts.length <= 38) return -1;
    return Long.parseLong(parts[38]);
  }
  
  public long getRTPriority() {
    if (parts.length <= 39) return -1;
    return Long.parseLong(parts[39]);
  }
  
  public long getPolicy() {
    if (parts.length <= 40) return -1;
    return Long.parseLong(parts[40]);
  }
  
  public long getDelayAcctBlkIOTicks() {
    if (parts.length <= 41) return -1;
    return Long.parseLong(parts[41]);
  }
  
  public long getGuestTime() {
    if (parts.length <= 42) return -1;
    return Long.parseLong(parts[42]);
  }
  
  public long getChildrenGuestTime() {
    // This is the last field with a getter; any fields after index 43 stay in parts but no method
    // reads them.
    if (parts.length <= 43) return -1;
    return Long.parseLong(parts[43]);
  }
  
  public static void main(String[] args) {
    // Reads the stat line of the process whose pid Utilities.getPID returns, then prints the
    // results of the getters. An IOException from read is printed to standard error instead of
    // being rethrown.
    long pid = Utilities.getPID();
    ProcPIDStat instance = new ProcPIDStat();
    try {
      instance.read(pid);
      System.out.println("getPID() returns "+ instance.getPID());
      System.out.println("getExecutableFilename() returns '"+ instance.getExecutableFilename() +"'");
      System.out.println("getPPID() returns "+ instance.getPPID());
      System.out.println("getProcessGroupID() returns "+ instance.getProcessGroupID());
      System.out.println("getSession() returns "+ instance.getSession());
      System.out.println("getTTY_nr() returns "+ instance.getTTY_nr());
      System.out.println("getTerminalProcessGroupID() returns "+ instance.getTerminalProcessGroupID());
      System.out.println("getFlags() returns "+ instance.getFlags());
      System.out.println("getMinorFaults() returns "+ instance.getMinorFaults());
      System.out.println("getChildrenMinorFaults() returns "+ instance.getChildrenMinorFaults());
      System.out.println("getMajorFaults() returns "+ instance.getMajorFaults());
      System.out.println("getChildrenMajorFaults() returns "+ instance.getChildrenMajorFaults());
      System.out.println("getUserTime() returns "+ instance.getUserTime());
      System.out.println("getSystemTime() returns "+ instance.getSystemTime());
      System.out.println("getChildrenUserTime() returns "+ instance.getChildrenUserTime());
      System.out.println("getChildrenSystemTime() returns "+ instance.getChildrenSystemTime());
      System.out.println("getPriority() returns "+ instance.getPriority());
      System.out.println("getNice() returns "+ instance.getNice());
      System.out.println("getNumThreads() returns "+ instance.getNumThreads());
      System.out.println("getITRealValue() returns "+ instance.getITRealValue());
      System.out.println("getStartTime() returns "+ instance.getStartTime());
      System.out.println("getVirtualMemorySize() returns "+ instance.getVirtualMemorySize());
      System.out.println("getResidentSetSize() returns "+ instance.getResidentSetSize());
      System.out.println("getRSSoftLimit() returns "+ instance.getRSSoftLimit());
      System.out.println("getStartCode() returns "+ instance.getStartCode());
      System.out.println("getEndCode() returns "+ instance.getEndCode());
      System.out.println("getStartStack() returns "+ instance.getStartStack());
      System.out.println("getStackPointer() returns "+ instance.getStackPointer());
      System.out.println("getInstrucktionPointer() returns "+ instance.getInstrucktionPointer());
      System.out.println("getSignals() returns "+ instance.getSignals());
      System.out.println("getBlockedSignals() returns "+ instance.getBlockedSignals());
      System.out.println("getIgnoredSignals() returns "+ instance.getIgnoredSignals());
      System.out.println("getCaughtSignals() returns "+ instance.getCaughtSignals());
      System.out.println("getWChannel() returns "+ instance.getWChannel());
      System.out.println("getNumberSwap() returns "+ instance.getNumberSwap());
      System.out.println("getCumulativeNumberSwap() returns "+ instance.getCumulativeNumberSwap());
      System.out.println("getExitSignal() returns "+ instance.getExitSignal());
      System.out.println("getProcessor() returns "+ instance.getProcessor());
      System.out.println("getRTPriority() returns "+ instance.getRTPriority());
      System.out.println("getPolicy() returns "+ instance.getPolicy());
      System.out.println("getDelayAcctBlkIOTicks() returns "+ instance.getDelayAcctBlkIOTicks());
      System.out.println("getGuestTime() returns "+ instance.getGuestTime());
      System.out.println("getChildrenGuestTime() returns "+ instance.getChildrenGuestTime());
    }
    catch (IOException e) {
      System.err.println("Got an exception:\n"+ e);
    }      
  }
}
