/*
 * Checks that RipBase.evalCommandLineOptions sets RipBase's and APPE's static flags from the
 * options before -ps, and returns the words after -ps joined by single spaces as the parameter
 * dictionary.
 */
package de.ralvimex.rip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.std.error.ErrorManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The command line of the RipWrapper command, as RipBase evaluates it. */
class RipWrapperOptionsTest {

  /**
   * The options are static fields, so each test resets them; otherwise a later test would still
   * see debug 3 or the job queue switched on.
   */
  @AfterEach
  void resetTheStaticOptions() {
    RipBase.jobQueue = RipBase.proofMode = RipBase.silent = APPE.appe38FromCommandLine = false;
    RipBase.debug = 0;
    RipBase.myTmpDir = null;
    ErrorManager.setExitOnError(false);
  }

  @Test
  void optionsBeforePsAndTheDictionaryAfterIt() {
    String dict = RipBase.evalCommandLineOptions(new String[] {
        "-jq", "-debug", "3", "-proof", "-silent", "-tmp", "/tmp/rip", "-cmd", "/bin/x", "-appe38",
        "-ps", "<<", "/InputFile", "(a.pdf)", "-debug", ">>"});
    // The -debug after -ps belongs to the dictionary text and is not an option; only the first
    // -debug, with its argument 3, sets the level.
    assertEquals("<< /InputFile (a.pdf) -debug >>", dict);
    assertEquals(3, RipBase.debug);
    assertTrue(RipBase.jobQueue && RipBase.proofMode && RipBase.silent && APPE.appe38FromCommandLine);
    // A trailing slash is added to the -tmp argument.
    assertEquals("/tmp/rip/", RipBase.myTmpDir);
    // With -appe38 given here, useAPPE answers true.
    assertTrue(RipWrapper.useAPPE());
  }
}
