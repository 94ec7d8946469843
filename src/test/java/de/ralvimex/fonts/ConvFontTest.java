/*
 * Runs ConvFont in its own JVM with -replace ask, on a tiny Type 1 font whose name already exists
 * in the target folder. The test then checks that the process ends within 30 seconds and that the
 * old file is unchanged.
 */
package de.ralvimex.fonts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.std.pdf.commandlineapps.PageAppsTest;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ConvFont copies or converts font files into a new font folder. */
class ConvFontTest {

  @TempDir
  Path dir;

  @Test
  void anExistingFontIsKeptWhenNoAnswerComes() throws Exception {
    Path font = dir.resolve("Foo");
    Files.writeString(font, "%!PS-AdobeFont-1.0: Foo\n/FontName /Foo def\n");
    Path target = Files.createDirectories(dir.resolve("fonts"));
    Files.writeString(target.resolve("Foo"), "old");
    // asks whether to replace Foo, but standard input is at its end
    Process p = PageAppsTest.startJava(dir, ConvFont.class, "-replace", "ask", font.toString(), target.toString());
    // Closing the child's standard input gives the prompt end of input; otherwise the child would
    // wait for an answer until the timeout.
    p.getOutputStream().close();
    try {
      assertTrue(p.waitFor(30, TimeUnit.SECONDS));
    } finally {
      // This runs even when waitFor times out, so a hung child process never outlives the test.
      p.destroyForcibly();
    }
    assertEquals("old", Files.readString(target.resolve("Foo")));
  }
}
