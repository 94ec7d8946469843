/*
 * Runs LogFilesComp in its own JVM on two small simulator logs and compares its captured output
 * line by line. A line found in both logs is printed with "1=2", and a line found in one log only
 * is printed with " 1" or " 2". The "<  time>" prefix is dropped and the output ends with "ok".
 * InSignal lines and empty lines are left out.
 */
package de.ralvimex.lasercontrol.simulators.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.ralvimex.lasercontrol.LaserTestSettings;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogFilesCompTest
{
    /** Two MachineSimulator logs: common lines, lines of one file only, InSignal lines skipped. */
    @Test
    void comparesTwoSimulatorLogs(@TempDir Path dir) throws Exception
    {
        Path log1 = dir.resolve("sim1.log");
        Path log2 = dir.resolve("sim2.log");
        Files.write(log1, Arrays.asList("<     0> OutSignal LASER_START false ==> true",
                "<     0>  InSignal LASER_POWER false ==> true",
                "<    10> Register ROTATIONS changed from null to 100",
                "<    20> OutSignal LASER_STOP false ==> true"));
        Files.write(log2, Arrays.asList("<     0> OutSignal LASER_START false ==> true",
                "<    30> OutSignal MACHINE_EXHAUSTER false ==> true",
                "<    20> OutSignal LASER_STOP false ==> true"));
        Path out = dir.resolve("out.txt");
        // The tool runs through its main method in a child JVM, and its merged console output
        // lands in out.txt.
        Process p = LaserTestSettings.startJava(out, LogFilesComp.class.getName(),
                "-file1", log1.toString(), "-file2", log2.toString());
        // The result of waitFor is ignored, but exitValue below throws IllegalThreadStateException
        // if the child is still running after 60 seconds.
        p.waitFor(60, TimeUnit.SECONDS);
        // Lines pair up by text without their time: LASER_START and LASER_STOP appear in both
        // logs, while the ROTATIONS and EXHAUSTER lines appear in one log each and are marked with
        // that log's number.
        assertEquals(Arrays.asList("1=2  OutSignal LASER_START false ==> true",
                " 1   Register ROTATIONS changed from null to 100",
                " 2   OutSignal MACHINE_EXHAUSTER false ==> true",
                "1=2  OutSignal LASER_STOP false ==> true",
                "ok"), Files.readAllLines(out, StandardCharsets.ISO_8859_1));
        assertEquals(0, p.exitValue());
    }

    @Test
    void skipsEmptyLinesOfTheSecondLog(@TempDir Path dir) throws Exception
    {
        Path log1 = dir.resolve("sim1.log");
        Path log2 = dir.resolve("sim2.log");
        Files.write(log1, Arrays.asList("<    20> OutSignal LASER_STOP false ==> true"));
        // The leading empty line of the second log must not appear as a one-sided line.
        Files.write(log2, Arrays.asList("", "<    20> OutSignal LASER_STOP false ==> true"));
        Path out = dir.resolve("out.txt");
        Process p = LaserTestSettings.startJava(out, LogFilesComp.class.getName(),
                "-file1", log1.toString(), "-file2", log2.toString());
        p.waitFor(60, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("1=2  OutSignal LASER_STOP false ==> true", "ok"),
                Files.readAllLines(out, StandardCharsets.ISO_8859_1));
    }
}
