/*
 * Runs a shell command through ExecCmd with a capture file that cannot be created, and checks that
 * the call returns within 20 seconds.
 */
package de.ralvimex.tools;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExecCmdTest {

    @TempDir
    Path dir;

    @Test
    void aCaptureFileThatCannotBeOpenedDoesNotStallTheCommand() {
        // more output than a pipe holds, captured to a file in a folder that does not exist
        String capture = dir.resolve("missing").resolve("out.txt").toString();
        // A million bytes exceed a pipe's buffer, so the command can only finish if its output
        // keeps being read even though the file failed. assertTimeoutPreemptively aborts the test
        // if the call does not return in time.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> ExecCmd.exec(
            new String[] { "sh", "-c", "head -c 1000000 /dev/zero" },
            new ByteArrayOutputStream(), new ByteArrayOutputStream(), capture, null, false));
    }
}
