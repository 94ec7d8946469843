/*
 * Builds a reference PFB in memory from an installed Type 1 font. It then checks PrinterFont's PFB
 * to PFA conversion and back, its isPFA and isPFB checks, and ConvMacFont's extraction of the same
 * font from netatalk resources. readFont runs once before all tests and fills the static segments
 * and pfb that every test compares against. The round trips must be byte-exact, so the segments
 * are cut and their line ends normalised here in the form the converters produce.
 */
package de.ralvimex.fonts;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PFA and PFB conversions on a Type 1 font of Debian's fonts-urw-base35, one with more than
 * 100 KB of binary data.
 */
class PrinterFontTest {

    /**
     * If this file is missing, readFont throws an IOException and every test fails.
     */
    private static final String FONT = "/usr/share/fonts/type1/urw-base35/C059-Italic.t1";

    /** The font as PFB: ASCII header, binary eexec part, ASCII trailer, done marker. */
    private static byte[] pfb;
    /**
     * These are the bodies of the three PFB segments, without their six-byte headers.
     */
    private static byte[][] segments;

    @BeforeAll
    static void readFont() throws IOException {
        // the .t1 file is a plain binary Type 1 font; it is cut into the three PFB segments here
        byte[] t1 = Files.readAllBytes(new File(FONT).toPath());
        String text = new String(t1, StandardCharsets.ISO_8859_1);
        // The +5 skips the word eexec. The loop then skips the line end after it, so the binary
        // part starts at its first data byte.
        int binStart = text.indexOf("eexec") + 5;
        while (t1[binStart] == '\r' || t1[binStart] == '\n') {
            binStart++;
        }
        int binEnd = text.lastIndexOf("cleartomark");
        // Walks back from cleartomark over zeros and line breaks, so the zero padding belongs to
        // the ASCII trailer and not to the binary segment.
        while ("0\r\n".indexOf(t1[binEnd - 1]) >= 0) {
            binEnd--;
        }
        // PFA text has Unix line ends, so the ASCII segments get them here too
        segments = new byte[][] { unixLines(slice(t1, 0, binStart)), slice(t1, binStart, binEnd),
            unixLines(slice(t1, binEnd, t1.length)) };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            int n = segments[i].length;
            // Each segment header is 0x80, then type 1 for ASCII or 2 for binary, then the length
            // in four little-endian bytes. For example, n = 0x012345 is written as 45 23 01 00.
            out.write(0x80);
            out.write(i == 1 ? 2 : 1);
            out.write(new byte[] { (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) });
            out.write(segments[i]);
        }
        // The bytes 0x80 0x03 end the PFB.
        out.write(0x80);
        out.write(3);
        pfb = out.toByteArray();
    }

    private static byte[] slice(byte[] b, int from, int to) {
        byte[] s = new byte[to - from];
        System.arraycopy(b, from, s, 0, s.length);
        return s;
    }

    private static byte[] unixLines(byte[] b) {
        // CR LF is replaced first, so each pair becomes one newline, not two.
        return new String(b, StandardCharsets.ISO_8859_1).replace("\r\n", "\n").replace('\r', '\n')
            .getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] toPFA(byte[] in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrinterFont.convertPFBToPFA(new ByteArrayInputStream(in), out);
        return out.toByteArray();
    }

    private static byte[] toPFB(byte[] in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrinterFont.convertPFAToPFB(new ByteArrayInputStream(in), out);
        return out.toByteArray();
    }

    @Test
    void pfbToPfaAndBackGivesTheSameFont() throws IOException {
        byte[] pfa = toPFA(pfb);
        String text = new String(pfa, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%!PS-AdobeFont-1.0: C059-Italic"));
        // the binary part is written as hex, at most 64 digits a line
        String hex = text.substring(text.indexOf("eexec") + 6, text.indexOf("\n0000"));
        // The -1 limit keeps a trailing empty line, which would then fail the 1 to 64 digit
        // pattern.
        assertTrue(Stream.of(hex.split("\n", -1)).allMatch(line -> line.matches("[0-9A-F]{1,64}")));
        // Going from PFB to PFA and back must give the same bytes, including every segment length.
        assertArrayEquals(pfb, toPFB(pfa));
    }

    @Test
    void pfaIsRecognisedAndPfbAsPfaIsRefused(@TempDir Path dir) throws IOException {
        File pfa = dir.resolve("font.pfa").toFile();
        File pfbFile = dir.resolve("font.pfb").toFile();
        Files.write(pfa.toPath(), toPFA(pfb));
        Files.write(pfbFile.toPath(), pfb);
        assertTrue(PrinterFont.isPFA(pfa) && !PrinterFont.isPFB(pfa));
        assertTrue(PrinterFont.isPFB(pfbFile) && !PrinterFont.isPFA(pfbFile));
        // toPFA expects PFB input, so given PFA bytes it must throw an IOException.
        assertThrows(IOException.class, () -> toPFA(Files.readAllBytes(pfa.toPath())));
    }

    @Test
    void macFontOfANetatalkShareBecomesThePfb(@TempDir Path dir) throws Exception {
        // a netatalk share keeps the font's POST resources in .AppleDouble after an 845 byte
        // header: segments with a big-endian length (with the 2 type bytes), the type and data
        File mac = dir.resolve("mac").toFile();
        File install = dir.resolve("install").toFile();
        new File(mac, ".AppleDouble").mkdirs();
        install.mkdirs();
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        // 845 zero bytes fill the header before the first resource.
        res.write(new byte[845]);
        for (int i = 0; i < 3; i++) {
            // Each segment is cut into chunks of at most 2000 bytes; for example, 4500 bytes give
            // chunks of 2000, 2000 and 500.
            for (int k = 0; k < segments[i].length; k += 2000) {
                int n = Math.min(2000, segments[i].length - k);
                // Four big-endian length bytes, then the type and a zero, then the data. For n =
                // 2000 the length is 2002, written 00 00 07 D2.
                res.write(new byte[] { 0, 0, (byte) ((n + 2) >> 8), (byte) (n + 2), (byte) (i == 1 ? 2 : 1), 0 });
                res.write(segments[i], k, n);
            }
        }
        // A last entry of length 2 and type 5, with no data, closes the list.
        res.write(new byte[] { 0, 0, 0, 2, 5, 0 });
        Files.write(new File(mac, ".AppleDouble/Symbol").toPath(), res.toByteArray());

        // The constructor itself runs the conversion. The output file takes the resource file's
        // name, Symbol.
        new ConvMacFont(mac.getPath(), install.getPath(), ConvMacFont.NETATALK, false);
        assertArrayEquals(pfb, Files.readAllBytes(new File(install, "Symbol").toPath()));
    }
}
