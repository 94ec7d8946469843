/*
 * Writes a small .dcj job with three correction blocks and runs DisplayControlJob on it in its own
 * JVM, from the compiled classes folder. It then checks the output job's monitor number and its
 * single default correction block.
 */
package de.ralvimex.basiccolor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.std.pdf.commandlineapps.PageAppsTest;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DisplayControlJob sets the monitor number of a .dcj file and replaces its correction settings
 * by the default ones; it runs in target/classes, where it finds those defaults.
 */
class DisplayControlJobTest {

  @TempDir
  Path dir;

  @Test
  void everyOldQcsettingsIsReplacedByTheDefault() throws Exception {
    Path in = dir.resolve("in.dcj");
    Files.writeString(in, "<dcj><basicsettings><monitorNumber>1</monitorNumber></basicsettings>"
        + "<scj1><qcsettings><gamma>1.8</gamma></qcsettings><qcsettings><gamma>1.9</gamma></qcsettings>"
        + "<qcsettings><gamma>2.0</gamma></qcsettings></scj1></dcj>");
    Path out = dir.resolve("out.dcj");
    // The folder that DisplayControlJob was loaded from is used as the working folder, because the
    // defaults are found there.
    Path classes = Paths.get(DisplayControlJob.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    Process p = PageAppsTest.startJava(classes, DisplayControlJob.class,
        "-in", in.toString(), "-out", out.toString(), "-mon", "2");
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    // The output is read before the exit check, so a failure message shows the program's log.
    String log = new String(p.getInputStream().readAllBytes());
    assertEquals(0, p.exitValue(), log);

    String job = Files.readString(out);
    assertTrue(job.contains("<monitorNumber>2</monitorNumber>"), job);
    // A split with limit -1 keeps trailing empty parts, so the number of parts minus one counts
    // the occurrences; the three blocks must become one.
    assertEquals(1, job.split("<qcsettings>", -1).length - 1, job);
    // No gamma of 1.8 or 1.9 may be left, and only the default's 2.2 may appear.
    assertTrue(job.contains("<gamma>2.2</gamma>") && !job.contains("<gamma>1."), job);
  }
}
