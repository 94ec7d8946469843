/*
 * Runs SwingTest in a child JVM without DISPLAY and checks that it exits with status 1 within a
 * minute, with its output opening with the German X-server message.
 */
package de.ralvimex.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.std.pdf.commandlineapps.PageAppsTest;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * SwingTest ends the program itself, so it runs in a JVM of its own here, without a display.
 */
class SwingTestTest {

    @Test
    void withoutADisplayItSaysSoAndExitsWith1() throws Exception {
        ProcessBuilder pb = PageAppsTest.java(SwingTest.class).redirectErrorStream(true);
        pb.environment().remove("DISPLAY");
        Process p = pb.start();
        // Reading to the end of the stream before waiting keeps the child from blocking on a full
        // pipe.
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(1, p.exitValue(), out);
        assertTrue(out.startsWith("Java funktioniert nicht mit ihren aktuellen X-Server-Einstellungen."), out);
    }
}
