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
        run("-d", "20", "-b", "100", "-h", "50", "-P", "echo post %s > post.txt", "two.ps");
        run("-d", "20", "-b", "100", "-h", "50", "one.ps");
        for (String n : new String[] { "two1.aif", "two2.aif", "one.aif" })
            assertTrue(Files.isRegularFile(dir.resolve(n)), n);
        assertFalse(Files.exists(dir.resolve("one1.aif")));
        assertEquals("CMYK", Files.readString(dir.resolve("two1.sepnames")));
        assertEquals("CMYK", Files.readString(dir.resolve("two2.sepnames")));
        assertEquals("post two\n", Files.readString(dir.resolve("post.txt")));
    }

    private void run(String... args) throws Exception {
        Process p = PageAppsTest.java(PSRipWrapper.class).directory(dir.toFile()).redirectErrorStream(true).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write((String.join("\n", args) + "\n").getBytes());
        }
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue(), out);
    }
}
