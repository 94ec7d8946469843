package de.ralvimex.std.net.acjava;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.net.URL;
import org.junit.jupiter.api.Test;

class ACJavaConnectionTest {

  static String[] called;

  public static void record(String[] args) {
    called = args;
  }

  /** Opening an acjava link runs the method and gives a stream that ends at once. */
  @Test
  void openStreamRunsTheMethodAndGivesAnEmptyStream() throws Exception {
    URL url = new URL(null, "acjava://localhost/de.ralvimex.std.net.acjava.ACJavaConnectionTest?a&b#record", new Handler());

    try (InputStream in = url.openStream()) {
      assertEquals(-1, in.read());
    }
    assertArrayEquals(new String[] {"a", "b"}, called);
  }
}
