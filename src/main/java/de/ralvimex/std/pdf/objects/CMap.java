/*
 * Wraps a PDF stream whose /Type is /CMap and runs it once, at construction, through a shared
 * CMapInterpreter to build a code-to-Unicode table. bytesToString then decodes byte buffers
 * through that table. isInstance and getInstance let callers test generic PDF objects and convert
 * them.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.fonts.CMapInterpreter;
import de.ralvimex.std.ps.PSException;
import de.ralvimex.std.util.ACStringBuilder;

import java.io.IOException;
import java.util.Hashtable;

public class CMap extends PDFStream {
	private static final PDFName KEY_CMap = new PDFName("CMap");
	private static final PDFName KEY_Type = new PDFName("Type");
	private static final CMapInterpreter interpreter = new CMapInterpreter();

	private Hashtable map;

	public CMap(PDFStream stream) {
		super(stream);
		try {
			// Any interpreter failure is reported through ErrorManager at fatal level.
			map = interpreter.execStream(this);
		} catch (PSException e) {
			ErrorManager.showError("Error while interpreting CMap of a font: " + e, ErrorManager.FATAL_EXIT, e);
		} catch (PDFException e) {
			ErrorManager.showError("Error while interpreting CMap of a font: " + e, ErrorManager.FATAL_EXIT, e);
		} catch (IOException e) {
			ErrorManager.showError("Error while interpreting CMap of a font: " + e, ErrorManager.FATAL_EXIT, e);
		}
	}

	public String bytesToString(byte[] buffer) {
		ACStringBuilder sb = new ACStringBuilder();

		// Two bytes form one big-endian code
		for (int i = 0; i < buffer.length; i += 2) {
			// The shift pairs strip sign extension from each byte; bytes 0x01 and 0x41 give 0x100
			// + 0x41 = 321.
			int key = ((((int) buffer[i]) << 24) >>> 16) + ((((int) buffer[i + 1]) << 24) >>> 24);
			Integer unicodeChar = (Integer) map.get(key);
			if (unicodeChar == null) {
				System.err.println("unknown code in toUnicodeMap: " + key + " " + i + " " + sb.toString());
				// An unmapped code is logged with its offset and the text decoded so far, and
				// becomes a '?'.
				sb.append('?');
			} else {
				char c = (char) unicodeChar.intValue();
				sb.append(new Character(c));
			}
		}

		return sb.toString();
	}

	public static boolean isInstance(PDFObject instance) {
		if (instance instanceof CMap) {
			return true;
		}
		if (instance instanceof PDFStream) {
			PDFStream stream = (PDFStream) instance;
			// check if type entry is "/CMap"
			PDFObject object = stream.get(KEY_Type);
			if (object != null && object.equals(KEY_CMap)) {
				return true;
			}
		}

		return false;
	}

	public static CMap getInstance(PDFObject instance) {
		if (instance instanceof CMap) {
			return (CMap) instance;
		}
		// Callers should check isInstance first, because a plain stream is cast and reinterpreted
		// here.
		return new CMap((PDFStream) instance);
	}
}
