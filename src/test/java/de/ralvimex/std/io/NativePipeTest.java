/*
 * Runs shell commands through NativePipe: reads a program's output line by line until an empty
 * string marks its end, with exit status 0, and writes bytes to the input of another program.
 */
package de.ralvimex.std.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Pipes through libmypopen.so, as ACFile and the Ghostscript filters use them. */
class NativePipeTest {

  @Test
  void readsAndWritesThroughPrograms(@TempDir Path dir) throws Exception {
    NativePipe in = new NativePipe("printf 'a\\n\\nb'", NativePipe.READ);
    // readString returns one line with its newline; the last line, b, has none.
    assertEquals("a\n", in.readString());
    assertEquals("\n", in.readString());
    assertEquals("b", in.readString());
    assertEquals("", in.readString());
    assertEquals(0, in.close());

    Path file = dir.resolve("out");
    NativePipe out = new NativePipe("tr a-z A-Z > '" + file + "'", NativePipe.WRITE);
    // The second argument is the number of bytes of the array to write.
    out.write("hello".getBytes(), 5);
    out.close();
    // The file is checked only after close.
    assertEquals("HELLO", Files.readString(file));
  }
}
