/*
 * Records one test run as a Test element of an XML protocol. start sends System.out and System.err
 * into a memory buffer and points the shared error device at this test's element. end restores
 * both streams, stores the captured text as CDATA and marks the test failed if any Error or
 * Warning child exists. start must run before end, which relies on the streams and buffer that
 * start saved.
 */
package de.ralvimex.std.tests;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.util.XMLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Helper class to create protocol elements and to display them on an TV.
 *
 */
public class Test {

  private String name;
  private boolean success;
  private TestProtocol protocol;
  private ByteArrayOutputStream output;
  private PrintStream os;
  private PrintStream errSaved;
  private PrintStream outSaved;
  /**
   * Shared by every instance and registered once with ErrorManager; start resets its parent, so
   * reported errors go to the most recently started test.
   */
  static TestSuiteErrorDisplayDevice errorDisplayDevice = new TestSuiteErrorDisplayDevice();
  private String testSuiteFileName;

  static {
    ErrorManager.addErrorDisplayDevice(errorDisplayDevice);
  }

  public Test(Document testSuite, String name) {
    Element test = XMLUtils.addElement(testSuite, "Test");

    protocol = new TestProtocol(test);
    protocol.setName(name);
    protocol.setSuccess(true);

    this.name = name;
  }

  /**
   * The element lives in a new standalone document, and the non-null file name makes end append
   * the protocol to that file.
   */
  public Test(String testSuiteFileName, String name) {
    this.testSuiteFileName = testSuiteFileName;
    Element test = XMLUtils.addElement(XMLUtils.createDocument("testSuite"),
        "Test");
    protocol = new TestProtocol(test);
    protocol.setName(name);
    protocol.setSuccess(true);

    this.name = name;
  }

  public void start() {

    System.out.println(name);
    errorDisplayDevice.setParent(protocol.getElement());
    outSaved = System.out;
    errSaved = System.err;
    output = new ByteArrayOutputStream();
    os = new PrintStream(output);
    System.setErr(os);
    System.setOut(os);

  }

  public void end() {

    // Streams are restored before os is closed, so later prints do not reach a closed stream.
    System.setErr(errSaved);
    System.setOut(outSaved);

    os.close();

    Element cdata = XMLUtils.addElement(protocol.getElement(), "Output");
    XMLUtils.addCDATA(cdata, output.toString());

    Vector list = XMLUtils.getDirectElementsByTagName(protocol.getElement(),
        "Error");

    // Success is only ever cleared here, never set back to true, so an earlier setSuccess(false)
    // still holds.
    if (list.size() != 0)
      protocol.setSuccess(false); // XML too

    list = XMLUtils.getDirectElementsByTagName(protocol.getElement(), "Warning");

    if (list.size() != 0)
      protocol.setSuccess(false); // XML too

    if (testSuiteFileName != null) {

      try {
        protocol.append(testSuiteFileName);
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }

    }

  }

  /**
   * Sets the success attribute.
   *
   */
  public void setSuccess(boolean success) {
    protocol.setSuccess(success);
  }

  /**
   * Returns the status for this test.
   */
  public boolean getSuccess() {
    return protocol.getSuccess();
  }

}
