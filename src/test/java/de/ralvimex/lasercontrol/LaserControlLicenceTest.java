/*
 * Installs the test settings, starts LaserControl in its own JVM with -simulateBeckhoff and waits
 * up to a minute. It then checks that the process exits with status 1 and that the captured output
 * contains the licence refusal.
 */
package de.ralvimex.lasercontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LaserControlLicenceTest
{
    /** The service's own start stops at the ACESYS licence check, before any port is opened. */
    @Test
    void startRefusesWithoutLicence(@TempDir Path dir) throws Exception
    {
        LaserTestSettings.install();
        Path out = dir.resolve("out.txt");
        Process p = LaserTestSettings.startJava(out, LaserControl.class.getName(), "-simulateBeckhoff");
        // waitFor with a timeout returns false if the process is still running, so a hang fails
        // here instead of blocking the test run.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        String text = new String(Files.readAllBytes(out), StandardCharsets.ISO_8859_1);
        assertEquals(1, p.exitValue(), text);
        assertTrue(text.contains("No license to execute LaserControl!"), text);
    }
}
