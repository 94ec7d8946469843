package de.ralvimex.std.tests;

/**
 * Interface that makes sure tests are runnable as a unit test.
 *
 */
public interface ACTestSuite {

  /**
   * It starting method that does the test
   *
   */
  public void doIt();

  /**
   * Sets the name of the last protocol
   *
   */
  public void setLastProtocolName(String name);

}
