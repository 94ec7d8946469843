package de.ralvimex.fonts;

import de.ralvimex.std.MessageCatalogue;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Utility functions for PostScript PFA/PFB fonts.
 * @see     de.ralvimex.fonts.ConvMacFont
 */
public class PrinterFont {

	// Segment marker.
	private static final int MARKER = 128;

	// File types.
	private static final int PERCENT = '%';

	// Segment types.
	private static final int ASCII = 1;
	private static final int BINARY = 2;
	private static final int DONE = 3;

	// Mac segment types.
	private static final int MAC_ASCII = 1;
	/**
	 * The Mac end marker is 5, while the PFB trailer uses 3. convert() writes DONE when it meets
	 * MAC_DONE.
	 */
	private static final int MAC_BINARY = 2;
	private static final int MAC_DONE = 5;

	// The Type of format used, either pfa or pfb:
	private static final int UNKNOWN_FORMAT = 0;
	private static final int PFA_FORMAT = 1;
	private static final int PFB_FORMAT = 2;
	private int formatType_m = UNKNOWN_FORMAT;

	// Buffer for segments.
	private static final int MAX_SEGMENT_LEN = 100000;
	private final byte[] segBuf = new byte[MAX_SEGMENT_LEN];

	// Helper for hex-Output.
	private static final String HEXCHAR = "0123456789ABCDEF";

	private File file_m = null;
	// Current column of hex-Output.
	private static int hexCol = 0;

	// Messagecatalogue.
	protected static MessageCatalogue msgCat_m = new MessageCatalogue("fonts",
			"PrinterFont");

	/**
	 * Convert PostScript PFA (Printer Font ASCII) into a PFB (Printer Font
	 * Binary) font. The text up to the line with "eexec" becomes an ASCII
	 * block, the hex lines after it a binary block, and the rest from the
	 * zeros or "cleartomark" on a second ASCII block.
	 */
	public static void convertPFAToPFB(InputStream in, OutputStream out) throws IOException {

		ByteArrayOutputStream seg = new ByteArrayOutputStream();
		int type = ASCII;
		boolean binaryDone = false;
		byte[] line;

		while ((line = readLine(in)) != null) {
			String text = new String(line, "ISO-8859-1");
			if (type == BINARY && (text.startsWith("00000000") || text.indexOf("cleartomark") != -1)) {
				writePFB(out, seg.toByteArray(), seg.size(), BINARY);
				seg.reset();
				type = ASCII;
				binaryDone = true;
			}
			if (type == BINARY) {
				int high = -1;
				for (int i = 0; i < text.length(); i++) {
					int digit = Character.digit(text.charAt(i), 16);
					if (digit < 0)
						continue;
					if (high < 0) {
						high = digit;
					} else {
						seg.write((high << 4) | digit);
						high = -1;
					}
				}
			} else {
				seg.write(line, 0, line.length);
				if (!binaryDone && text.indexOf("eexec") != -1) {
					writePFB(out, seg.toByteArray(), seg.size(), ASCII);
					seg.reset();
					type = BINARY;
				}
			}
		}
		if (seg.size() > 0)
			writePFB(out, seg.toByteArray(), seg.size(), type);
		out.write(MARKER);
		out.write(DONE);
	}

	/*
	 * Read one line with its end, or null at the end of input.
	 */
	private static byte[] readLine(InputStream in) throws IOException {

		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			line.write(c);
			if (c == '\n')
				break;
		}
		return (line.size() == 0 ? null : line.toByteArray());
	}

	/**
	 * Check, if a file is a PostScript PFA (Printer Font ASCII). Look for magic
	 * string "%!PS".
	 */
	public static boolean isPFA(File file) {

		final String TAG = "%!PS";
		boolean pfa = true;

		try {
			BufferedInputStream fin = new BufferedInputStream(new FileInputStream(file));
			for (int i = 0; i < TAG.length(); i++) {
				int c = fin.read();
				if (c == -1) {
					pfa = false;
					break;
				}
				// A space character is accepted in place of any tag character, and only the first
				// four bytes are examined.
				if (Character.isSpaceChar((char) c) || (c == TAG.charAt(i))) {
					continue;
				}
				pfa = false;
				break;
			}
		} catch (Exception x) {
			pfa = false;
		}
		return (pfa);
	}

	/**
	 * Convert PostScript PFB (Printer Font Binary) into PFA (Printer Font ASCII)
	 * fonts. Binary is convert to a maximum line length of 64 bytes.
	 */
	public static void convertPFBToPFA(InputStream in, OutputStream out) throws IOException {

		int c;
		int block = 1;
		int last_type = ASCII;

		while ((c = in.read()) != -1) {
			// A PFB block always starts with the 0x80 marker, so a '%' where a marker is expected
			// means the input is already text.
			if (c == PERCENT)
				throw new IOException("error: source is PFA");
			if (c != MARKER)
				throw new IOException("error:  missing marker (" + MARKER + ") at beginning"
						+ " of block " + block);
			switch (c = in.read()) {
				case ASCII:
					// Inserts a newline when switching from hex back to text, so the last hex line
					// is terminated.
					if (last_type != ASCII)
						out.write('\n');
					last_type = ASCII;
					for (long length = readLength(in); length > 0; length--) {
						c = in.read();
						// Mac-style CR line ends become LF.
						if (c == '\r')
							out.write('\n');
						else
							out.write(c);
					}
					break;
				case BINARY:
					last_type = BINARY;
					for (long length = readLength(in); length > 0; length--) {
						c = in.read();
						writeHex(out, c);
					}
					break;
				// A done block has no length field; the next byte read must be another marker or
				// end of input.
				case DONE: {
					break;
				}
				default:
					throw new IOException("error: bad block type " + c + " in block " + block);
			}
			block++;
		}
	}

	/**
	 * Check, if a file is a PostScript PFB (Printer Font Binary). Look for magic
	 * byte 0x80.
	 */
	public static boolean isPFB(File file) {

		boolean pfb = false;
		try {
			FileInputStream fin = new FileInputStream(file);
			pfb = (fin.read() == MARKER);
			fin.close();
		} catch (Exception x) {
		}
		return (pfb);
	}

	/*
	 * Read a PFB length field, least significant byte first.
	 */
	private static long readLength(InputStream in) throws IOException {

		long length = in.read();
		// Little-endian, e.g. bytes 10 27 00 00 give 0x2710 = 10000.
		length |= (long) in.read() << 8;
		length |= (long) in.read() << 16;
		length |= (long) in.read() << 24;
		return (length);
	}

	/*
	 * Write one hex-byte. Handles automatically the line-separation and the
	 * maximum line-length.
	 */
	private static void writeHex(OutputStream out, int value) throws IOException {
		// 64 hex characters hold 32 input bytes. The break comes before the next pair, so no
		// newline follows the last pair.
		if (hexCol >= 64) { // Linebreak.
			out.write('\n');
			hexCol = 0;
		}
		// Masking with 0xF also handles negative byte values, e.g. (byte)0xAB = -85 writes "AB".
		out.write(HEXCHAR.charAt((value >> 4) & 0xF));
		out.write(HEXCHAR.charAt(value & 0xF));
		hexCol += 2; // Maintain line-length
	}

	/**
	 * Convert a Macintosh Postscript font to a PFA (Printer File ASCII) font.
	 * <p>
	 * The file-encoding of each segment is:<br>
	 * Byte 0-3: length (including the type field)<br>
	 * Byte 4-5: type, 1=ASCII, 2=BINARY, 5=DONE<br>
	 * Byte 6-..: DATA<br>
	 */
	public static void convertMacToPFA(InputStream in, OutputStream out) throws IOException {

		convert(in, out, PFA_FORMAT);
	}

	/**
	 * Convert a Macintosh Postscript font to a PFB (Printer File Binary) font.
	 * 
	 * @see #convertMacToPFA
	 */
	public static void convertMacToPFB(InputStream in, OutputStream out) throws IOException {

		convert(in, out, PFB_FORMAT);
	}

	/*
	 * Collect consecutive segments of the same type and write them in the
	 * requested format.
	 */
	private static void convert(InputStream in, OutputStream out, int format) throws IOException {
		int len;
		byte[] segBuf = new byte[MAX_SEGMENT_LEN];
		int idx = 0, prev_type = 0, type;
		boolean write = false;

		while (true) {
			// Mac segment lengths are big-endian and include the 2 type bytes, e.g. 00 00 01 02
			// gives 258, which is 256 data bytes.
			len = readLength(in, true);
			if (len > segBuf.length)
				throw new IOException("Segment to long");
			type = readType(in);
			TRACE("segment length= " + len + ", segment type= " + type);
			// A type change writes out the collected run of the previous type. The first segment
			// has nothing to write, since prev_type starts at 0.
			if (type != prev_type) {
				if (write) {
					if (format == PFA_FORMAT)
						writePFA(out, segBuf, idx, prev_type);
					else
						writePFB(out, segBuf, idx, prev_type);
				} else {
					write = true;
				}
				// Any input after the Mac done segment is not read. Only PFB output gets the 0x80
				// 0x03 trailer.
				if (type == MAC_DONE) {
					if (format == PFB_FORMAT) {
						out.write(MARKER);
						out.write(DONE);
					}
					out.flush();
					return;
				}
				idx = 0;
			}
			prev_type = type;
			len -= 2; // Length includes the type field.
			if (idx + len > segBuf.length) // A run of segments may outgrow the buffer.
				segBuf = Arrays.copyOf(segBuf, Math.max(idx + len, 2 * segBuf.length));
			while (len-- > 0) {
				// read() throws on end of input, so a truncated segment fails instead of being
				// padded.
				segBuf[idx++] = (byte) read(in);
			}
		}
	}

	/*
	 * Read 4-byte length, the most-significant-byte first if msb == true,
	 * else the least significant byte first.
	 */
	private static int readLength(InputStream in, boolean msb) throws IOException {

		int len, c;
		if (msb) {
			len = read(in);
			len <<= 8;
			c = read(in);
			len |= c;
			len <<= 8;
			c = read(in);
			len |= c;
			len <<= 8;
			c = read(in);
			len |= c;
		} else {
			len = read(in);
			c = read(in);
			len |= c << 8;
			c = read(in);
			len |= c << 16;
			c = read(in);
			len |= c << 24;
		}
		return (len);
	}

	/*
	 * Read 2-byte type.
	 */
	private static int readType(InputStream in) throws IOException {

		int c;
		// Only the first of the two type bytes is used; the second is read and discarded.
		c = read(in);
		read(in);
		return (c);
	}

	/*
	 * Write fonts to PFA format.
	 */
	private static void writePFA(OutputStream out, byte[] seg, int len, int type)
			throws IOException {

		int i;
		if (type == MAC_ASCII) {
			for (i = 0; i < len; i++) {
				if (seg[i] == '\r')
					out.write('\n'); // end-of-line
				else
					out.write(seg[i]);
			}
		} else if (type == MAC_BINARY) {
			for (i = 0; i < len; i++) {
				writeHex(out, seg[i]);
			}
		} else {
			// Reached for any run type other than ASCII or binary.
			throw new IOException(getMsg("UnknownMACType", new Object[] { Integer.valueOf(type) }));
		}
	}

	/*
	 * Write fonts to PFB format.
	 */
	private static void writePFB(OutputStream out, byte[] seg, int len, int type)
			throws IOException {

		// PFB header: 0x80, the type, then the 32-bit length least significant byte first. E.g.
		// 258 is written as 02 01 00 00. Mac types 1 and 2 equal the PFB types, so the type is
		// written unchanged.
		int l = len;

		out.write(MARKER);
		out.write(type);
		out.write(l & 0xFF);
		l >>= 8; // least significant byte first.
		out.write(l & 0xFF);
		l >>= 8;
		out.write(l & 0xFF);
		l >>= 8;
		out.write(l & 0xFF);
		// Data is copied as is; unlike PFA output, CRs are kept.
		out.write(seg, 0, len);
	}

	/*
	 * Read a byte.
	 */
	private static int read(InputStream in) throws IOException {

		int c = in.read();
		if (c == -1)
			throw new IOException(getMsg("UnexpectedEOF"));
		return (c);
	}

	/*
	 * Get the message from the message catalogue.
	 */
	private static String getMsg(String key) {

		return (msgCat_m.getMessage("PrinterFont." + key));
	}

	/*
	 * Get the message from the message catalogue.
	 */
	private static String getMsg(String key, Object[] objs) {

		return (msgCat_m.getMessage("PrinterFont." + key, objs));
	}

	/*
	 * Trace the messages.
	 */
	private static void TRACE(String msg) {
	}

	/**
	 * Main. Convert a PFA file to PFB or a PFB file to PFA.
	 */
	public static void main(String[] args) {

		if (args.length < 2) {
			System.err.println("");
			System.err.println("PFC (Printer Font Converter), (c) COPYRIGHT Sample Corp 2000.");
			System.err.println("$Id: PrinterFont.java,v 1.7 2017-02-21 13:25:46 jdoe Exp $");
			System.err.println("Convert PFA (Printer Font ASCII) to PFB (Printer Font " + "Binary) "
					+ "or PFB to PFA.");
			System.err.println("usage: PFC <in-file> <out-file>");
			System.err.println("");
			System.exit(1);
		}
		try {
			BufferedInputStream fin = new BufferedInputStream(new FileInputStream(args[0]));
			BufferedOutputStream fout = new BufferedOutputStream(new FileOutputStream(args[1]));
			// The PFA check runs first; a file failing both checks ends with exit status 1.
			if (isPFA(new File(args[0])))
				convertPFAToPFB(fin, fout);
			else if (isPFB(new File(args[0])))
				convertPFBToPFA(fin, fout);
			else {
				System.out.println("Error: no PFA- or PFB-File: " + args[0]);
				System.exit(1);
			}
			fout.close();
			fin.close();
		} catch (Exception x) {
			System.err.print("Error: ");
			System.err.println(x.getMessage());
			System.err.flush();
			System.exit(1);
		}
		System.exit(0);
	}
}
