/*
 * Dumps an 18-byte file with HexDump and checks its rows: a hex offset, sixteen bytes in two
 * groups of eight, then a character column, so 18 bytes give two rows.
 */
package de.ralvimex.std.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HexDumpTest {

  @Test
  void dumpsAFileInRowsOfSixteen(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("in.bin");
    byte[] data = new byte[18];
    // Byte i is i * 17 cut to 8 bits, so the first row reads 00 11 ... FF, and the next starts 10
    // 21 because 272 and 289 wrap to 0x10 and 0x21.
    for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 17);
    Files.write(file, data);

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new HexDump(file.toString()).dump(out);   // what HexDump.main does with its argument

    String[] rows = out.toString("ISO-8859-1").split("\n");
    assertEquals(2, rows.length);
    assertTrue(rows[0].startsWith("00000  00 11 22 33 44 55 66 77  88 99 AA BB CC DD EE FF  ."), rows[0]);
    // The second row's offset 00010 is hexadecimal for 16.
    assertTrue(rows[1].startsWith("00010  10 21 "), rows[1]);
  }
}
