/*
 * Checks that PSParser reads PostScript objects one at a time from a byte stream, and that
 * DSCParser reads the structuring comments at the head of a PostScript file. parseObject returns
 * the next complete object on each call and null once the input is used up. A parser can therefore
 * be called repeatedly over a stream of several objects.
 */
package de.ralvimex.std.ps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PSParserTest {

  static PSParser parser(String ps) throws Exception {
    return new PSParser(new ByteArrayInputStream(ps.getBytes("ISO-8859-1")), "ISO-8859-1");
  }

  @Test
  void parsesADictionaryAndReadsBackWhatItPrints() throws Exception {
    // the form the halftone profiles and the RIP's parameter dictionaries are stored in
    String ps = "<< /Angle 15 /Frequency 60.5 /Names [(a b) /c] (150 C) cvn [0 32 71 0]"
        + " /SpotFunction { dup mul exch dup mul add 1 exch sub } /Accurate false >>";
    PSDict dict = (PSDict) parser(ps).parseObject();

    assertEquals(15, ((PSNumber) dict.get(new PSName("Angle"))).intValue());
    assertEquals(60.5, ((PSNumber) dict.get(new PSName("Frequency"))).doubleValue());
    PSArray names = (PSArray) dict.get(new PSName("Names"));
    assertEquals("a b", ((PSString) names.get(0)).getString());
    // This key was written as a string followed by cvn, so the parser has to turn it into the name
    // 150 C, space included.
    assertInstanceOf(PSArray.class, dict.get(new PSName("150 C")));
    assertTrue(dict.get(new PSName("SpotFunction")).isExecutable());
    assertInstanceOf(PSBool.class, dict.get(new PSName("Accurate")));

    // Printing the dictionary and parsing the text again must give an equal dictionary. toString
    // therefore has to write every type here, including the executable procedure and the name with
    // a space, in a form the parser accepts.
    assertEquals(dict, parser(dict.toString()).parseObject());
  }

  @Test
  void stringsSpanLinesAndHexStringsMayHoldWhitespace() throws Exception {
    // The hex string's digits are split by a blank and a tab, which the parser skips.
    PSParser p = parser("(first\nsecond) (\nthird) <48 65\t6c 6c 6f> 1");
    assertEquals("first\nsecond", ((PSString) p.parseObject()).getString());
    assertEquals("\nthird", ((PSString) p.parseObject()).getString());
    assertEquals("Hello", ((PSString) p.parseObject()).getString());
    assertEquals(1, ((PSNumber) p.parseObject()).intValue());
  }

  @Test
  void aKeyWithoutValueIsAParseErrorAndTheEndGivesNull() throws Exception {
    // The input ends right after the key B, leaving the dictionary with an odd number of entries.
    assertThrows(ParseException.class, () -> parser("<< /A 1 /B").parseObject());
    PSParser p = parser("1");
    p.parseObject();
    assertNull(p.parseObject());
  }

  @Test
  void dscCommentsOfAPostScriptFile(@TempDir Path dir) throws Exception {
    Path ps = dir.resolve("page.ps");
    Files.writeString(ps, "%!PS-Adobe-3.0\n%%Title: test page\n%%Pages: 1\n"
        + "%%BoundingBox: 0 0 200 100\n%%EndComments\nshowpage\n");
    DSCParser dsc = new DSCParser(ps.toString());
    // A null error means the file was read; the values come back without their key and colon.
    assertNull(dsc.getError());
    assertEquals("test page", dsc.getValue("Title"));
    assertEquals("0 0 200 100", dsc.getValue("BoundingBox"));
  }
}
