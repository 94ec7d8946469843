/*
 * Prepares the shared test environment. install copies bundled example settings from the classpath
 * into the folder named by AC_CUSTOMER, once per JVM, after starting the service's logging.
 * startJava launches a project class in a child JVM that uses the same java binary, class path and
 * artcom.bitslib property. Tests call install in their @BeforeAll before anything reads the
 * settings. The static installed flag and the synchronized install keep repeated calls from
 * rewriting the files.
 */
package de.ralvimex.lasercontrol;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Puts the shipped example settings into $AC_CUSTOMER, as a user does before starting the
 * service. The legacy lasersrv.cfg gets 8 channels, which the missing CESYS8 licence cuts to 4.
 */
public final class LaserTestSettings
{
    /**
     * Set only after every file has been written, so a failure inside install leaves it false and
     * the next call tries again.
     */
    private static boolean installed;

    private LaserTestSettings()
    {
    }

    public static Path customer()
    {
        // Paths.get throws NullPointerException when AC_CUSTOMER is unset, so the tests need the
        // variable in their environment.
        return Paths.get(System.getenv("AC_CUSTOMER"));
    }

    public static String example(String name) throws IOException
    {
        // getResourceAsStream returns null for a missing resource, so an unknown name ends in a
        // NullPointerException at readAllBytes rather than an IOException.
        try (InputStream in = LaserTestSettings.class.getResourceAsStream("/de/ralvimex/lasercontrol/settings/" + name))
        {
            // ISO-8859-1 maps each byte to one char, so writing the text back with the same
            // charset reproduces the resource byte for byte.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /** Starts a class of this project in a JVM of its own, as bin/startJava does. */
    public static Process startJava(Path output, String className, String... args) throws IOException
    {
        List<String> cmd = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dartcom.bitslib=" + System.getProperty("artcom.bitslib"),
                "-cp", System.getProperty("java.class.path"), className));
        cmd.addAll(Arrays.asList(args));
        // Standard error is merged into standard output and both go to the output file, so a test
        // reads the child's whole console as lines once the process has ended.
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(output.toFile()).start();
    }

    /**
     * Legacy settings only: the service builds lasercontrol.cfg from them on its first start.
     * The service's logging comes first, as in LaserControl.main, so the log is lasercontrol.log.
     */
    public static synchronized void install() throws IOException
    {
        if (installed)
            return;
        // Created first so that the service's logging is set up before any settings file is
        // touched.
        new LoggingLaserControl();
        Path dir = customer();
        Files.createDirectories(dir);
        // Removing lasercontrol.cfg makes the service rebuild it from the legacy files on its
        // first start, instead of reading one left over from an earlier run.
        Files.deleteIfExists(dir.resolve("lasercontrol.cfg"));
        // Only a line beginning with "72 0 4 " right after a newline changes, its third field
        // going from 4 to 8; if the example lacks such a line, the text is written unchanged.
        String lasersrv = example("lasersrv.cfg").replace("\n72 0 4 ", "\n72 0 8 ");
        Files.write(dir.resolve("lasersrv.cfg"), lasersrv.getBytes(StandardCharsets.ISO_8859_1));
        Files.write(dir.resolve("options.cfg"), example("options.cfg").getBytes(StandardCharsets.ISO_8859_1));
        Files.write(dir.resolve("LaserControl.focustest"), example("LaserControl.focustest").getBytes(StandardCharsets.ISO_8859_1));
        installed = true;
    }
}
