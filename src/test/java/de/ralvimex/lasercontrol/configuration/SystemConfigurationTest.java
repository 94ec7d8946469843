/*
 * Tests how SystemConfiguration reads and writes its file. A configuration built from the legacy
 * lasersrv readers is saved, loaded, and saved again. The shipped lasercontrol.cfg is loaded and
 * its values checked. The reader's handling of unknown fields, cut-off files and syntax errors is
 * also probed. The legacy settings are installed first because the readers take them from
 * $AC_CUSTOMER.
 */
package de.ralvimex.lasercontrol.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.lasercontrol.LaserTestSettings;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigLaserReader;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigOptionsReader;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SystemConfigurationTest
{
    @BeforeAll
    static void settings() throws Exception
    {
        LaserTestSettings.install();
    }

    /** SystemConfiguration.main: legacy files -> lasercontrol.cfg -> load -> the same file again. */
    @Test
    void roundTripFromTheLegacySettings(@TempDir Path dir) throws Exception
    {
        SystemConfiguration cfg = new SystemConfiguration();
        // initialize takes its values from the two legacy reader singletons, which read the files
        // that LaserTestSettings.install placed.
        cfg.initialize(ConfigLaserReader.getInstance(), ConfigOptionsReader.getInstance());
        Path first = dir.resolve("test.cfg");
        Path second = dir.resolve("test2.cfg");
        cfg.save(first.toString());
        SystemConfiguration loaded = new SystemConfiguration();
        loaded.load(first.toString());
        loaded.save(second.toString());

        String text = new String(Files.readAllBytes(first), StandardCharsets.ISO_8859_1);
        // Byte-for-byte equality of the two saves shows that load followed by save loses nothing
        // that save wrote.
        assertEquals(text, new String(Files.readAllBytes(second), StandardCharsets.ISO_8859_1));
        assertTrue(text.startsWith("VERSION = 1.4;"), text);
        // 8 legacy channels, but without the CESYS8 licence only 4 beams
        assertTrue(text.contains("MAX_BEAMS = 4;"), text);
        // the legacy encoder lines are doubled once, and stay so after the reload
        assertTrue(text.contains("ENCODER_LINES = 9000;"), text);
        assertTrue(text.contains("FTP_LOGIN = \"LASER01\";"), text);
        assertTrue(text.contains("SLOW_BRUSH_ROTATIONS = 25.0;"), text);
        // These values are checked on the reloaded object rather than in the text, to show that
        // they survive parsing as numbers.
        assertEquals(400, loaded.advance.blockHeadSettleTime);
        assertEquals(300000.0, loaded.focus.distance, 1e-9);
    }

    @Test
    void shippedLaserControlCfgLoadsAndKeepsDefaultsForTheRest(@TempDir Path dir) throws Exception
    {
        Path file = dir.resolve("lasercontrol.cfg");
        Files.write(file, LaserTestSettings.example("lasercontrol.cfg").getBytes(StandardCharsets.ISO_8859_1));
        SystemConfiguration cfg = new SystemConfiguration();
        cfg.load(file.toString());
        // compareTo yields 0 when the shipped file carries the same version as the code.
        assertEquals(0, cfg.version.compareTo(SystemConfiguration.VERSION));
        assertEquals(5.0, cfg.focus.stepSize, 1e-9);
        assertEquals(3000000, cfg.focus.stepper.maxSteps);
        assertEquals(4, cfg.laser.maxBeams);
        assertEquals(LaserConfiguration.LaserSystem.SPECTRON, cfg.laser.system);
        assertEquals("changeme", cfg.ftpPassword);
        assertEquals(3000, cfg.vacuumTimeout);

        // a backslash in a quoted value comes back as written
        cfg.ftpPassword = "C:\\tmp\\";
        // The value ends in a backslash right before the closing quote, so the reload matches only
        // if save and load agree on how a backslash is written inside quotes.
        cfg.save(file.toString());
        SystemConfiguration loaded = new SystemConfiguration();
        loaded.load(file.toString());
        assertEquals("C:\\tmp\\", loaded.ftpPassword);
    }

    @Test
    void readerSkipsUnknownFieldsAndReportsSyntaxErrorsWithTheirLine(@TempDir Path dir) throws Exception
    {
        Path file = dir.resolve("a.cfg");
        Files.write(file, ("VERSION = 1.4;\nNEWER_SECTION = { A = 1; B = { C = x; }; };\nENCODER_LINES = 5;\n"
                + "LASER = {\n    MAX_BEAMS = four;\n};\n").getBytes(StandardCharsets.ISO_8859_1));
        SystemConfiguration cfg = new SystemConfiguration();
        ConfigSyntaxException e = assertThrows(ConfigSyntaxException.class, () -> cfg.load(file.toString()));
        assertEquals("number expected (line 5)", e.getMessage());
        // ENCODER_LINES, read before the error, keeps its value, so load applies fields as it
        // reads them and does not wait for the whole file.
        assertEquals(5, cfg.encoderLines);

        // an unknown field cut off by the end of the file is an error, not an endless skip
        for (String cut : new String[] { "NEWER_SECTION = { A = 1;\n", "NEWER_FIELD = 1\n" })
        {
            Files.write(file, ("VERSION = 1.4;\n" + cut).getBytes(StandardCharsets.ISO_8859_1));
            // The timeout turns an endless skip into a failure instead of a hung build; each
            // cut-off text must end in ConfigSyntaxException.
            assertTimeoutPreemptively(Duration.ofSeconds(10),
                    () -> assertThrows(ConfigSyntaxException.class, () -> new SystemConfiguration().load(file.toString())));
        }
    }
}
