/*
 * Replaces ErrorManager's display devices with one LogFileDisplayDevice writing to a temp file,
 * shows an error and a warning through ErrorManager, and checks the titles, the stack trace and
 * the trimming of the log to a maximum length. The devices found before are restored in finally,
 * because ErrorManager holds them in shared state.
 */
package de.ralvimex.std.error;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogFileDisplayDeviceTest {

  @Test
  void errorsAreLoggedWithTheirStackTraceAndABigLogKeepsItsSecondHalf(@TempDir Path dir) throws Exception {
    Path log = dir.resolve("app.log");
    ErrorDisplayDevice[] before = ErrorManager.getErrorDisplayDevices();
    ErrorManager.removeAllErrorDisplayDevices();
    LogFileDisplayDevice device = new LogFileDisplayDevice(log.toString());
    ErrorManager.addErrorDisplayDevice(device);
    try {
      // The log file can be read right after the call, so showError has already written it.
      ErrorManager.showError("disk full", ErrorManager.ERROR, new IOException("no space"));
      String text = Files.readString(log);
      assertTrue(text.contains("* Error *\ndisk full"), text);       // title from the catalogue
      assertTrue(text.contains("java.io.IOException: no space"), text);

      // The log is replaced by 200 bytes, 100 A then 100 B, exactly the maximum set next.
      Files.writeString(log, "A".repeat(100) + "B".repeat(100));
      device.setMaxLength(200);
      ErrorManager.showError("second", ErrorManager.WARNING);
      text = Files.readString(log);
      // Over the maximum only the second half is kept: the 100 B remain, the A half is gone, and
      // the new warning follows.
      assertTrue(text.startsWith("B".repeat(100)), text);
      assertEquals(-1, text.indexOf('A'));
      assertTrue(text.contains("* Warning *\nsecond"), text);
    } finally {
      ErrorManager.removeAllErrorDisplayDevices();
      for (ErrorDisplayDevice d : before) ErrorManager.addErrorDisplayDevice(d);
    }
  }
}
