/*
 * Each test writes a small PostScript file into the temporary folder and runs the preflight on it
 * through preflight(), which returns the exit status. A problem gives status 1 and a txt protocol
 * named after the input. A clean file gives status 0 and no protocol. The cases are a missing
 * font, an image with too low a resolution on page 2, and a PostScript error, each recognised by
 * the text it leaves in the protocol.
 */
package de.ralvimex.pspreflight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.std.pdf.commandlineapps.PageAppsTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PSPreflight proofs a PostScript file through the RIP stand-in; it ends the program itself with
 * its result, so it runs in a JVM of its own here.
 */
class PSPreflightTest {

    @TempDir
    Path dir;

    private int preflight(File ps) throws Exception {
        // PageAppsTest.java builds the command that starts the class's main in a new JVM. The
        // format txt matches the .txt protocols the tests read.
        ProcessBuilder pb = PageAppsTest.java(PSPreflight.class, "-p", dir.toString(), "-f", "txt", ps.getPath());
        // a fresh $TMP, without the folder of the proof's preview images
        pb.environment().put("TMP", Files.createDirectories(dir.resolve("tmp")) + "/");
        // With inheritIO the child writes straight to the test's console, so no pipe has to be
        // drained and the child cannot block on a full buffer.
        Process p = pb.inheritIO().start();
        // A hang fails the test after two minutes instead of blocking it. exitValue is read only
        // once the process has ended.
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        return p.exitValue();
    }

    @Test
    void missingFontsGiveAProtocolAndExitStatus1() throws Exception {
        File bad = dir.resolve("bad.ps").toFile();
        Files.write(bad.toPath(), ("%!PS\n/Missing-Font findfont 12 scalefont setfont 72 400 moveto (x) show"
            + " showpage\n").getBytes());
        assertEquals(1, preflight(bad));
        String protocol = new String(Files.readAllBytes(dir.resolve("bad.txt")));
        assertTrue(protocol.contains("Fonts are missing."), protocol);
        assertTrue(protocol.contains("Missing-Font"), protocol);

        File good = dir.resolve("good.ps").toFile();
        Files.write(good.toPath(), ("%!PS\n/Helvetica findfont 12 scalefont setfont 72 400 moveto (x) show"
            + " showpage\n").getBytes());
        assertEquals(0, preflight(good));
        // A file that passes leaves no protocol at all.
        assertFalse(dir.resolve("good.txt").toFile().exists());
    }

    @Test
    void aLowResolutionImageOnPage2IsListedByItsNumber() throws Exception {
        File ps = dir.resolve("images.ps").toFile();
        // The first page is empty. On the second, 72 72 scale makes one unit an inch, and the
        // matrix [2 0 0 2 0 0] fits the 2 by 2 samples into one unit, giving 2 samples per inch.
        Files.write(ps.toPath(), ("%!PS\nshowpage\n72 72 scale 2 2 8 [2 0 0 2 0 0] <00ff8040> image showpage\n").getBytes());
        assertEquals(1, preflight(ps));
        String protocol = new String(Files.readAllBytes(dir.resolve("images.txt")));
        assertTrue(protocol.contains("Images have too low a resolution."), protocol);
        assertTrue(protocol.contains("Image /1"), protocol);
    }

    @Test
    void aPostScriptErrorIsNamedInTheProtocol() throws Exception {
        File ps = dir.resolve("error.ps").toFile();
        // 1 0 add runs without error, then foo is an undefined name, so the protocol reports
        // undefined with foo as the offending command.
        Files.write(ps.toPath(), "%!PS\n1 0 add foo\nshowpage\n".getBytes());
        assertEquals(1, preflight(ps));
        String protocol = new String(Files.readAllBytes(dir.resolve("error.txt")));
        assertTrue(protocol.contains("Error: (undefined)"), protocol);
        assertTrue(protocol.contains("Offending command: (foo)"), protocol);
    }
}
