/*
 * Reads two test-suite protocols from XML files and compares them test by test. compare on the
 * newer protocol fails when a test that passed in the older one now fails. The per-test protocol
 * gives its error as lines of element name and text, and its output from the CDATA section
 * unchanged.
 */
package de.ralvimex.std.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TestSuiteProtocolTest {

  @Test
  void comparesTheStatusOfEachTestWithAnOlderProtocol(@TempDir Path dir) throws Exception {
    Path old = dir.resolve("old.xml");
    Path now = dir.resolve("new.xml");
    Files.writeString(old, "<TestSuite><Test name=\"a\" success=\"true\"/>"
        + "<Test name=\"b\" success=\"true\"/></TestSuite>");
    Files.writeString(now, "<TestSuite><Test name=\"a\" success=\"true\"/>"
        + "<Test name=\"b\" success=\"false\"><Error><Header>H</Header><Message>boom</Message>"
        + "</Error><Output><![CDATA[page 1\n]]></Output></Test>"
        + "<Test name=\"c\" success=\"true\"/></TestSuite>");

    TestSuiteProtocol first = new TestSuiteProtocol(old.toString());
    TestSuiteProtocol second = new TestSuiteProtocol(now.toString());

    // A protocol compared with itself finds no test whose status changed.
    assertTrue(first.compare(first));
    assertFalse(second.compare(first));                // b stopped working
    // c, present only in the newer file, still counts among its tests.
    assertEquals(3, second.getTestList().size());
    // Each child of Error becomes a line of its element name, a colon and its text.
    assertEquals("Header: H\nMessage: boom\n", second.getProtocol("b").getError());
    assertEquals("page 1\n", second.getProtocol("b").getOutput());  // what the viewer shows
  }
}
