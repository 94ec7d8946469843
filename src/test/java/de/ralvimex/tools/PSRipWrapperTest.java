/*
 * Starts PSRipWrapper as a separate Java process in the temporary folder, writes its arguments to
 * its standard input, and checks the files and output it leaves. runIn gets the process builder
 * from PageAppsTest.java and may set AC_CUSTOMER. It fails unless the process ends within 120
 * seconds with exit code 0.
 */
package de.ralvimex.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.std.pdf.commandlineapps.PageAppsTest;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PSRipWrapper reads its arguments from stdin, one a line, and ends the program itself, so it
 * runs in a JVM of its own in a working folder, as the README's command runs it.
 */
class PSRipWrapperTest {

    @TempDir
    Path dir;

    @Test
    void postProcessesEachPageAndRenamesASinglePage() throws Exception {
        String page = "%!PS\n0 0 10 10 rectfill showpage\n";
        Files.writeString(dir.resolve("two.ps"), page + page);
        Files.writeString(dir.resolve("one.ps"), page);
        // Two pages at 20 dpi with a post command; %s receives the job name, which the file shows
        // as two.
        run("-d", "20", "-b", "100", "-h", "50", "-P", "echo post %s > post.txt", "two.ps");
        run("-d", "20", "-b", "100", "-h", "50", "one.ps");
        for (String n : new String[] { "two1.aif", "two2.aif", "one.aif" })
            assertTrue(Files.isRegularFile(dir.resolve(n)), n);
        // A one-page job keeps the plain job name without a page number.
        assertFalse(Files.exists(dir.resolve("one1.aif")));
        assertEquals("CMYK", Files.readString(dir.resolve("two1.sepnames")));
        assertEquals("CMYK", Files.readString(dir.resolve("two2.sepnames")));
        // The shell's > truncates the file, so it holds only the line of the last run.
        assertEquals("post two\n", Files.readString(dir.resolve("post.txt")));
    }

    @Test
    void blendDetectUsesTheConfiguredBlendEpsilon() throws Exception {
        Path cfg = dir.resolve("customer/artscript_plugins/cfg.ps");
        Files.createDirectories(cfg.getParent());
        // The wrapper is expected to find this setting under artscript_plugins in the folder
        // AC_CUSTOMER names.
        Files.writeString(cfg, "%--BlendEpsilon=3\n");
        Files.writeString(dir.resolve("page.ps"), "%!PS\n0 0 10 10 rectfill showpage\n");
        String out = runIn(dir.resolve("customer") + "/", "--BlendDetect", "true", "-d", "20", "page.ps");
        assertTrue(out.contains("SpecialBlendEpsilon 3"), out);
    }

    private void run(String... args) throws Exception {
        runIn(null, args);
    }

    private String runIn(String customer, String... args) throws Exception {
        // redirectErrorStream merges stderr into the output read below, so messages on either
        // stream reach the assertions.
        ProcessBuilder b = PageAppsTest.java(PSRipWrapper.class).directory(dir.toFile()).redirectErrorStream(true);
        if (customer != null)
            b.environment().put("AC_CUSTOMER", customer);
        Process p = b.start();
        try (OutputStream in = p.getOutputStream()) {
            // Closing the stream after the last line gives the wrapper the end of its input.
            in.write((String.join("\n", args) + "\n").getBytes());
        }
        // The output is read before waitFor, so a full pipe cannot keep the process from ending.
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        // The output serves as the failure message, showing what the wrapper printed.
        assertEquals(0, p.exitValue(), out);
        return out;
    }
}
