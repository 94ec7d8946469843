package de.ralvimex.std;

/**
 * FSEP: the system's file separator.
 */
public interface IACConstants {
  /**
   * Read once when the interface is initialized: "/" on Unix, "\" on Windows.
   */
  final static String FSEP = System.getProperty("file.separator");
  
}
