/*
 * Checks that Filename.requireSuffix replaces only the last suffix, keeping the new suffix's case
 * as given, and adds the suffix after a dot when the name has none.
 */
package de.ralvimex.std.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FilenameTest {

  @Test
  void requireSuffixReplacesTheSuffixOrAppendsItAfterADot() {
    assertEquals("blah.test.ACf", Filename.requireSuffix("blah.test.aif", "ACf"));
    // The dot in the folder name out.d is not taken as the suffix of page.
    assertEquals("out.d/page.pdf", Filename.requireSuffix("out.d/page", "pdf"));
  }
}
