/*
 * Decodes and encodes the text wire format of LaserControl requests: a four-byte big-endian
 * length, then the request name and whitespace-separated name=value pairs whose values start with
 * a one-character type code. readBuffer takes one framed message off a stream, and
 * parseRequestName reads its first word. A subclass constructor then hands the buffer and the
 * offset after that word to the protected constructor, which runs parse. The parse helpers share
 * the buffer and offset fields as one cursor and store results in dict, keyed by name; buffer is
 * dropped once parsing ends. Subclasses read dict through the typed getters, and send with
 * writeValue turns dict back into the same framed format.
 */
package de.ralvimex.lasercontrol.requests;

import de.ralvimex.lasercontrol.EgraBoxException;
import de.ralvimex.std.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * This is the base class of all requests. This class implements
 * the parsing and the <code>toString()</code> method of the requests.
 * </p>
 * When a request arrives in the LaserControl, the first word in the string
 * is read to create a LaserControlRequest object. The buffer and the offset
 * of the remaining content are passed to the constructor of the newly
 * created object, which calls the <code>LaserControlRequest(byte[] buffer, int offset)</code>
 * constructor of this class to do the actual parsing.
 * 
 * <p>
 * Values are parsed depending on their type code, which is usually just
 * one character in front of the value.
 * </p>
 * <pre>
 * 
 * i        [-]DIGIT+                                                 32 bit signed number
 * I        [-]DIGIT+                                                 64 bit signed number
 * e        DIGIT+                                                     8 bit unsigned number
 * W        DIGIT+                                                    16 bit unsigned number
 * c        DIGIT+                                                    32 bit unsigned number
 * C        DIGIT+                                                    64 bit unsigned number
 * R        [-]DIGIT+&#046;DIGIT+                                             Real number
 * S        DIGIT+:*BYTE                              ISO8859-1 encoded string
 * B        (true|false)                              Boolean value
 * b        DIGIT+:*BYTE                              ISO8859-1 encoded byte array
 * A        DIGIT+ {value}                                            Array of whitespace separated values
 * 
 * </pre>
 * 
 * <p>
 * This is how keys are parsed:
 * </p>
 * <pre>
 * 
 * WORD := (LETTER|DIGIT|'_')+
 * 
 * </pre>
 *  
 *
 */
public abstract class LaserControlRequest {

	/** The unparsed content  of the request */
	byte[] buffer; 

	/** The index position of the next unparsed byte within
	 * the buffer.
	 */
	int offset;

	/** This hashtable contains the parsed key - value pairs. */
	protected Hashtable<String, Object> dict = new Hashtable<String, Object>();

	/** Allowed brush modes. */
	public enum BrushMode { NO_BRUSH, ADVANCE_BRUSH, RETURN_BRUSH, BOTH_BRUSH };

	/**
	 * Called by the subclass' constructor.
	 * Here the we parse the buffer for keys and values
	 * and build the hash table.
	 * @param buffer The raw, unparsed buffer of bytes of the request
	 * @param offset The index position of the next unparsed byte within
	 * the buffer.
	 * @throws ParseException When something is wrong with the request content.
	 */
	protected LaserControlRequest(byte[] buffer, int offset)  throws ParseException {
		// The parse helpers all read from buffer and advance offset as a shared cursor, so both
		// must be set before parse runs.
		this.buffer = buffer;
		this.offset = offset;
		// Parsing happens inside construction, so a malformed request never yields an object: the
		// ParseException leaves the subclass constructor.
		parse();
	}

	/**
	 * When a LaserControlRequest is sent to the LaserControl,
	 * it is enclosed in a buffer of bytes.
	 * The first four bytes gives the length of the rest of the buffer
	 * in bytes. This function reads the four byte length information and
	 * when successful reads the rest of the buffer and returns it.
	 * @param is The input stream to read the request from
	 * @return The byte[] that will be used to create the LaserControlRequest object.
	 * @throws ParseException When something is wrong with the request content.
	 */
	public static byte[] readBuffer(InputStream is) throws IOException, ParseException {
		// Read the four byte length
		byte[] bufferL = new byte[4];
		int l;
		// Any count under 4 from readExactly is treated as the stream ending before a complete
		// length prefix.
		l = StreamUtils.readExactly(is, bufferL);
		if (l < 4) {
			throw new IOException("EOF reached while reading length of next LaserControlRequest.");
		}
		// Read the rest of the buffer
		int bufferLen;
		// Each byte is masked with 0xFF before shifting so Java's signed bytes do not sign-extend
		// into the sum; the prefix is big-endian, e.g. 00 00 01 2C gives 256 + 44 = 300.
		bufferLen = ((0xFF & bufferL[0]) << 24) + ((0xFF & bufferL[1]) << 16) + ((0xFF & bufferL[2]) << 8) + (0xFF & bufferL[3]);
		if (bufferLen == 0) {
			throw new ParseException("The request has a length of 0 bytes.", 0);
		}
		// A first byte of 0x80 or more makes the int negative, e.g. 80 00 00 00 gives -2147483648,
		// so announced lengths are limited to 2147483647.
		if (bufferLen < 0) {
			throw new ParseException("The announced request length " + bufferLen + " is negative.", 0);
		}
		// Grow the buffer with the bytes actually received
		ByteArrayOutputStream bos;
		// Memory is taken in steps of at most 8192 bytes and the output grows only with bytes that
		// actually arrive, so a large announced length alone does not reserve a large array.
		bos = new ByteArrayOutputStream(Math.min(bufferLen, 8192));
		byte[] chunk;
		chunk = new byte[Math.min(bufferLen, 8192)];
		l = 0;
		while (l < bufferLen) {
			int n;
			// Each read asks for no more than the bytes still missing, so the loop never consumes
			// bytes of the next framed request; e.g. with 20000 announced it asks for 8192, 8192,
			// then the remaining 3616.
			n = is.read(chunk, 0, Math.min(chunk.length, bufferLen - l));
			// A negative count means the stream ended before the announced length; shorter
			// positive counts just continue the loop.
			if (n < 0) {
				throw new ParseException("The announced request length was " + bufferLen + " bytes, reached EOF after " + l + " bytes.", 0);
			}
			bos.write(chunk, 0, n);
			l += n;
		}
		return bos.toByteArray();
	}

	/**
	 * Returns true if the hash map contains this key.
	 * @param key The key to check
	 * @return True or false
	 */
	public boolean containsKey(String key) {
		return dict.containsKey(key);
	}

	/**
	 * Extracts the leading word of an input message as its name.
	 * This name is then used to create the specific
	 * request object. The name is terminated by a whitespace character.
	 * @param buffer The unparsed part of the request
	 * @return The peeked word
	 */
	public static String parseRequestName(byte[] buffer) {
		int i;
		// Bytes are masked to 0..255 before the whitespace test; the name is everything before the
		// first whitespace byte, or the whole buffer if there is none, e.g. "Move x=i1" gives
		// "Move".
		for (i = 0; i < buffer.length; i++) {
			if (Character.isWhitespace(0xFF & buffer[i])) {
				return new String(buffer, 0, i);
			}
		}
		return new String(buffer, 0, buffer.length);
	}

	/**
	 * Parse the rest of the buffer for a whitespace separated
	 * list of <name>=<value> tokens.
	 * Fills the dict hashtable accordingly.
	 */
	private void parse() throws ParseException {
		// Read until we reach the end of the request
		while (offset < buffer.length) {
			// Read next name
			String name;
			// parseName returns null at the end of the buffer or when the next byte cannot start a
			// name; either way the loop ends and any bytes after that point are left unread.
			name = parseName();
			if (name == null) {
				break;
			}
			// Read next value
			Object value;
			// parseValue returns null only when nothing but whitespace is left, so a name with its
			// '=' at the very end is an error rather than an absent optional value.
			value = parseValue();
			if (value == null) {
				throw new ParseException("Name '" + name + "=' without value.", 0);
			}
			// A repeated name overwrites the earlier value, so the last occurrence wins.
			dict.put(name, value);
		}
		// Release buffer
		this.buffer = null;
	}

	/**
	 * Read the next name at buffer offset until the first occurrence
	 * of a '=' char.
	 * Skip whitespace before and after name and char.
	 * Set offset behind '=' char.
	 * @return Next name or null.
	 */
	private String parseName() throws ParseException {
		// Skip whitespace
		parseSkipWhiteSpace();
		// Parse name made of letters, digits and '_'
		int start;
		// Each byte is widened to a char in 0..255 before the Character tests, so Latin-1 letters
		// and digits count as name characters as well as ASCII ones.
		start = offset;
		while (offset < buffer.length) {
			char c;
			c = (char)(0xFF & buffer[offset]);
			if (Character.isLetter(c) || Character.isDigit(c) || c == '_') {
				offset++;
			} else {
				break;
			}
		}
		// Make string from name buffer
		String name;
		try {
			name = new String(buffer, start, offset-start, "ISO8859_1");  
		} catch (UnsupportedEncodingException e) {
			// Cant happen
			return null;
		}
		// An empty name means the cursor is at the end or on a byte that is not a name character;
		// returning null tells parse to stop instead of throwing.
		if (name.length() == 0) {
			return null;
		}

		// Skip whitespace and look for equals char
		while (offset < buffer.length) {
			char c;
			c = (char)(0xFF & buffer[offset]);
			// Whitespace is allowed between the name and '=', e.g. "speed =i5"; offset ends just
			// past '=', and whitespace after it is skipped later by parseValue.
			if (c == '=') {
				offset++;
				return name;
			} else if (Character.isWhitespace(c)) {
				offset++;
			} else {
				break;
			}
		}
		// Missing equals char
		throw new ParseException("Missing '=' in <name>=<value> pair.", 0);
	}

	/**
	 * Parses a single value
	 * @return The parsed value
	 */
	private Object parseValue() throws ParseException {
		// Skip whitespace
		parseSkipWhiteSpace();
		// Check for additional data
		if (offset >= buffer.length) {
			// No further values
			return null;
		}
		// A type identifier is required here
		char c;
		// The type code is consumed here and the value must follow it directly, e.g. "i42",
		// "Btrue" or "S3:abc"; each parse helper starts at the byte after the code.
		c = (char)(0xFF & buffer[offset++]);
		Object value = null;
		switch (c) {
		case 'i': value = parse32BitSigned(); break;
		case 'I': value = parse64BitSigned(); break;
		case 'e': value = parse8BitUnsigned(); break;
		case 'W': value = parse16BitUnsigned(); break;
		case 'c': value = parse32BitUnsigned(); break;
		case 'C': value = parse64BitUnsigned(); break;
		case 'R': value = parseDouble(); break;
		case 'S': value = parseString(); break;
		case 'B': value = parseBoolean(); break;
		case 'b': value = parseByteArray(); break;
		case 'A': value = parseArray(); break;
		default: 
			// Any other byte, including one that starts a new name, is rejected, so the type code
			// can never be omitted.
			throw new ParseException("Unknown value type '" + c + "'.", 0);
		}
		return value;
	}

	/**
	 * If an optional parameter is missing, it has a null value. In this case
	 * we return null, so the caller handles this case.
	 * @param key
	 * @return The boolean value
	 * @throws ParseException When the parameter is not of the expected type.
	 */
	protected Boolean getBooleanValue(String key) throws ParseException {
		Object value;
		value = dict.get(key);
		if (value == null) {
			return null;
		}
		// A key that is present but was sent with another code, e.g. on=i1, throws here, while an
		// absent key returns null above.
		if (!(value instanceof Boolean)) {
			throw new ParseException("In request '" + getName() + "' the value '" + key + "' must be of type Boolean.", 0);
		}
		return (Boolean)value;
	}

	/**
	 * If an optional parameter is missing, it has a null value. In this case
	 * we return null, so the caller handles this case.
	 * @param key
	 * @return The value
	 * @throws ParseException When the parameter is not of the expected type.
	 */
	protected Integer get32BitSignedValue(String key) throws ParseException {
		Object value;
		value = dict.get(key);
		if (value == null) {
			return null;
		}
		// Only values sent with code 'i' are Integers; an 'e', 'W' or 'c' number of the same size
		// is stored as an unsigned wrapper and fails this check.
		if (!(value instanceof Integer)) {
			throw new ParseException("In request '" + getName() + "' the value '" + key + "' must be of type Integer.", 0);
		}
		return (Integer)value;
	}

	/**
	 * If an optional parameter is missing, it has a null value. In this case
	 * we return null, so the caller handles this case.
	 * @param key
	 * @return The value
	 * @throws ParseException When the parameter is not of the expected type.
	 */
	protected Long get64BitSignedValue(String key) throws ParseException {
		Object value;
		value = dict.get(key);
		if (value == null) {
			return null;
		}
		// Only code 'I' yields a Long; an 'i' value such as i5 is an Integer and is not widened
		// here.
		if (!(value instanceof Long)) {
			throw new ParseException("In request '" + getName() + "' the value '" + key + "' must be of type Long.", 0);
		}
		return (Long)value;
	}

	/**
	 * If an optional parameter is missing, it has a null value. In this case
	 * we return null, so the caller handles this case.
	 * @param key
	 * @return The value
	 * @throws ParseException When the parameter is not of the expected type.
	 */
	protected Unsigned16 get16BitUnsignedValue(String key) throws ParseException {
		Object value;
		value = dict.get(key);
		if (value == null) {
			return null;
		}
		// Only code 'W' yields Unsigned16; its value field is negative for numbers 32768..65535.
		if (!(value instanceof Unsigned16)) {
			throw new ParseException("In request '" + getName() + "' the value '" + key + "' must be of type Unsigned16.", 0);
		}
		return (Unsigned16)value;
	}

	/**
	 * If an optional parameter is missing, it has a null value. In this case
	 * we return null, so the caller handles this case.
	 * @param key
	 * @return The value
	 * @throws ParseException When the parameter is not of the expected type.
	 */
	protected Unsigned32 get32BitUnsignedValue(String key) throws ParseException {
		Object value;
		value = dict.get(key);
		if (value == null) {
			return null;
		}
		// Only code 'c' yields Unsigned32; its value field is negative for numbers above
		// 2147483647, and 0xFFFFFFFFL & value gives the unsigned amount.
		if (!(value instanceof Unsigned32)) {
			throw new ParseException("In request '" + getName() + "' the value '" + key + "' must be of type Unsigned32.", 0);
		}
		return (Unsigned32)value;
	}

	/**
	 * If an optional parameter is missing, it has a null value. In this case
	 * we return null, so the caller handles this case.
	 * @param key
	 * @return The value
	 * @throws ParseException When the parameter is not of the expected type.
	 */
	protected Unsigned64 get64BitUnsignedValue(String key) throws ParseException {
		Object value;
		value = dict.get(key);
		if (value == null) {
			return null;
		}
		// Only code 'C' yields Unsigned64.
		if (!(value instanceof Unsigned64)) {
			throw new ParseException("In request '" + getName() + "' the value '" + key + "' must be of type Unsigned64.", 0);
		}
		return (Unsigned64)value;
	}

	/**
	 * If an optional parameter is missing, it has a null value. In this case
	 * we return null, so the caller handles this case.
	 * @param name
	 * @return The value
	 * @throws ParseException When the parameter is not of the expected type.
	 */
	protected Double getDoubleValue(String name) throws ParseException {
		Object value;
		value = dict.get(name);
		if (value == null) {
			return null;
		}
		if (!(value instanceof Double)) {
			throw new ParseException("In request '" + getName() + "' the value '" + name + "' must be of type Double.", 0);
		}
		return (Double)value;
	}

	/**
	 * If an optional parameter is missing, it has a null value. In this case
	 * we return null, so the caller handles this case.
	 * @param key
	 * @return The value
	 * @throws ParseException When the parameter is not of the expected type.
	 */
	protected String getStringValue(String key) throws ParseException {
		Object value;
		value = dict.get(key);
		if (value == null) {
			return null;
		}
		// Values sent with code 'b' are stored as byte[] and fail this check, although both S and
		// b travel in the same count:bytes form.
		if (!(value instanceof String)) {
			throw new ParseException("In request '" + getName() + "' the value '" + key + "' must be of type String.", 0);
		}
		return (String)value;
	}

	/**
	 * If an optional parameter is missing, a null value is returned. We
	 * replace the null value with the NO_BRUSH value.
	 * @param key
	 * @return The brush mode
	 * @throws ParseException When the parameter is not of the expected type
	 * of unsigned 32 bit or has an unknown value. 
	 */
	protected BrushMode getBrushModeValue(String key) throws ParseException {
		Unsigned32 brushMode;
		// The mode travels as a 'c' value, so a mode sent as i1 makes get32BitUnsignedValue throw
		// rather than map to ADVANCE_BRUSH.
		brushMode = get32BitUnsignedValue(key);
		if (brushMode == null) {
			return BrushMode.NO_BRUSH;
		}
		// Numbers above 2147483647 are stored as negative ints and, like 4 and up, fall through to
		// the exception; e.g. c2 gives RETURN_BRUSH and c7 throws.
		switch (brushMode.value) {
		case 0: return BrushMode.NO_BRUSH;
		case 1: return BrushMode.ADVANCE_BRUSH;
		case 2: return BrushMode.RETURN_BRUSH;
		case 3: return BrushMode.BOTH_BRUSH;
		}
		throw new ParseException("Unknown BrushMode '" + brushMode.value + "' in request '" + getName() + "', parameter '" + key, 0);
	}

	/**
	 * If an optional parameter is missing, it has a null value. In this case
	 * we return null, so the caller handles this case.
	 * @param key
	 * @return The value
	 * @throws ParseException When the parameter is not of the expected type.
	 */
	protected ArrayList<Object> getArrayListValue(String key) throws ParseException {
		Object value;
		value = dict.get(key);
		if (value == null) {
			return null;
		}
		if (!(value instanceof ArrayList)) {
			throw new ParseException("In request '" + getName() + "' the value '" + key + "' must be of type Array.", 0);
		}
		// The cast is unchecked: elements keep whatever types parseArray produced, possibly mixed
		// and possibly nested ArrayLists.
		return (ArrayList<Object>)value;
	}

	/**
	 * If an optional parameter is missing, it has a null value. In this case
	 * we return null, so the caller handles this case.
	 * @param key
	 * @return The value
	 * @throws ParseException When the parameter is not of the expected type.
	 */
	protected byte[] getByteArrayValue(String key) throws ParseException {
		Object value;
		value = dict.get(key);
		if (value == null) {
			return null;
		}
		if (!(value instanceof byte[])) {
			throw new ParseException("In request '" + getName() + "' the value '" + key + "' must be of type byte array.", 0);
		}
		// The array returned is the one held in dict, so changing its bytes changes the request
		// content.
		return (byte[])value;
	}

	/**
	 * Returns an iterator over the hash table's <key, value> pairs.
	 * @return The iterator
	 */
	protected Iterator<Map.Entry<String, Object>> getIterator() {
		// Hashtable entry-set iterators are fail-fast, so dict must not be modified while a caller
		// iterates.
		return dict.entrySet().iterator();
	}

	/**
	 * Skips subsequent whitespace by incrementing the offset index.
	 */
	private void parseSkipWhiteSpace() {
		while (offset < buffer.length) {
			// Bytes are masked to 0..255 before the test; the loop leaves offset on the first
			// non-whitespace byte or at the end of the buffer.
			if (Character.isWhitespace(0xFF & buffer[offset])) {
				offset++;
			} else {
				break;
			}
		}
	}

	/**
	 * @return The boolean value
	 * @throws ParseException When the boolean value can't be parsed.
	 */
	private Boolean parseBoolean() throws ParseException {
		if (offset >= buffer.length) {
			throw new ParseException("Boolean without value.", 0);
		}
		char c; 
		// After the B code the word must follow immediately and in lower case; e.g. for "Btrue"
		// the t is consumed here and r, u, e below.
		c = (char)(0xFF & buffer[offset++]);
		if (c == 't') {
			// offset + 2 < buffer.length ensures the three bytes r, u, e exist before they are
			// read; offset then moves past them.
			if (offset + 2 < buffer.length &&
				(char)(0xFF & buffer[offset])   == 'r' && 
				(char)(0xFF & buffer[offset+1]) == 'u' &&
				(char)(0xFF & buffer[offset+2]) == 'e') {
				offset += 3;
				return Boolean.TRUE;
			} else {
				throw new ParseException("Illegal value for Boolean.", 0);
			}
		} else if (c == 'f') {
			// Same check for the four bytes a, l, s, e that must follow f.
			if (offset + 3 < buffer.length &&
				(char)(0xFF & buffer[offset])   == 'a' && 
				(char)(0xFF & buffer[offset+1]) == 'l' &&
				(char)(0xFF & buffer[offset+2]) == 's' &&
				(char)(0xFF & buffer[offset+3]) == 'e') {
				offset += 4;
				return Boolean.FALSE;
			} else {
				throw new ParseException("Illegal value for Boolean.", 0);
			}
		} else {
			throw new ParseException("Illegal value for Boolean.", 0);
		}
	}

	/**
	 * Parses the next token separated by whitespace.
	 * Increments the offset pointer behind the token.
	 * @return The token as a string
	 * @throws ParseException
	 */
	private String parseToken() throws ParseException {
		int start;
		start = offset;
		// A token runs to the next whitespace or the end of the buffer; if the type code is
		// directly followed by whitespace, e.g. "i 5", the token is empty and the numeric parsers
		// reject it.
		while (offset < buffer.length && !Character.isWhitespace(0xFF & buffer[offset])) {
			offset++;
		}
		String token;
		try {
			// ISO8859_1 maps each byte to one char, so the token has exactly as many chars as the
			// bytes it covers.
			token = new String(buffer, start, offset-start, "ISO8859_1");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		return token;
	}

	/**
	 * @return The signed integer value
	 * @throws ParseException
	 */
	private Integer parse32BitSigned() throws ParseException {
		try {
			// Integer.valueOf accepts an optional sign and decimal digits within the int range;
			// i2147483648 overflows and becomes a ParseException.
			return Integer.valueOf(parseToken());
		} catch (NumberFormatException e) {
			throw new ParseException("Illegal value for a 32 bit signed integer:" + e, 0);
		}
	}

	/**
	 * @return The signed integer value
	 * @throws ParseException
	 */
	private Long parse64BitSigned() throws ParseException {
		try {
			// Same for the long range, e.g. I-9223372036854775808 is accepted and one more digit
			// is not.
			return Long.valueOf(parseToken());
		} catch (NumberFormatException e) {
			throw new ParseException("Illegal value for a 64 bit signed integer:" + e, 0);
		}
	}

	/**
	 * @return The unsigned integer value
	 * @throws ParseException
	 */
	private Unsigned8 parse8BitUnsigned() throws ParseException {
		int v;
		String token;
		token = parseToken();
		try {
			// Parsing to int first lets the checks below report sign and size separately; e.g.
			// e255 is accepted, while e256 and e-1 are rejected.
			v = Integer.parseInt(token);
		} catch (NumberFormatException e) {
			throw new ParseException("Illegal value '" + token + "' for a 8 bit unsigned integer:" + e, 0);
		}
		if (v < 0) {
			throw new ParseException("Negative value " + v + " for a 8 bit unsigned integer.", 0);
		}
		if (v > 0x00FF) {
			throw new ParseException("The value " + v + " is too large for a 8 bit unsigned integer.", 0);
		}
		// Unsigned8 keeps the value in a byte, so 200 is stored as -56 and printed back as 200 by
		// its toString.
		return new Unsigned8(v);
	}

	/**
	 * @return The unsigned integer value
	 * @throws ParseException
	 */
	private Unsigned16 parse16BitUnsigned() throws ParseException {
		int v;
		String token;
		token = parseToken();
		try {
			v = Integer.parseInt(token);
		} catch (NumberFormatException e) {
			throw new ParseException("Illegal value '" + token + "' for a 16 bit unsigned integer:" + e, 0);
		}
		if (v < 0) {
			throw new ParseException("Negative value " + v + " for a 16 bit unsigned integer.", 0);
		}
		if (v > 0x0000FFFF) {
			throw new ParseException("The value " + v + " is too large for a 16 bit unsigned integer.", 0);
		}
		// Values 32768..65535 are stored as negative shorts, e.g. 65535 becomes -1, and toString
		// masks them back.
		return new Unsigned16(v);
	}

	/**
	 * @return The unsigned integer value
	 * @throws ParseException
	 */
	private Unsigned32 parse32BitUnsigned() throws ParseException {
		long v;
		String token;
		token = parseToken();
		try {
			// Parsed as long so the full range up to 4294967295 (0xFFFFFFFF) fits before the range
			// check.
			v = Long.parseLong(token);
		} catch (NumberFormatException e) {
			throw new ParseException("Illegal value '" + token + "' for a 32 bit unsigned integer:" + e, 0);
		}
		if (v < 0) {
			throw new ParseException("Negative value " + v + " for a 32 bit unsigned integer.", 0);
		}
		if (v > 0xFFFFFFFFl) {
			throw new ParseException("The value " + v + " is too large for a 32 bit unsigned integer.", 0);
		}
		// Unsigned32 narrows to int, so 4294967295 is stored as -1 and 3000000000 as -1294967296.
		return new Unsigned32(v);
	}

	/**
	 * @return The unsigned integer value
	 * @throws ParseException
	 */
	private Unsigned64 parse64BitUnsigned() throws ParseException {
		long v;
		String token;
		token = parseToken();
		try {
			// Long.parseLong rejects anything above 9223372036854775807, so only the lower half of
			// the 64-bit unsigned range can be received.
			v = Long.parseLong(token);
		} catch (NumberFormatException e) {
			throw new ParseException("Illegal value for a 64 bit unsigned integer:" + e, 0);
		}
		// Input such as C-1 is rejected here, so every parsed Unsigned64 holds a non-negative
		// value.
		if (v < 0) {
			throw new ParseException("Internal error: Unsigned numbers using the most significant bit are not supported.", 0);
		}
		return new Unsigned64(v);
	}

	/**
	 * @return The double value
	 * @throws ParseException
	 */
	private Double parseDouble() throws ParseException {
		try {
			// The Double(String) constructor parses like Double.valueOf, so forms such as 1e3,
			// -0.5 and NaN are accepted as well as digits.digits.
			return new Double(parseToken());
		} catch (NumberFormatException e) {
			throw new ParseException("Illegal value for a double:" + e, 0);
		}
	}

	/**
	 * Parses the buffer when a string request expression is found, e.g.:
	 *    S9:Name03470
	 * Because the characters are treated as ISO8859-1 bytes, the number
	 * of bytes equals the number of characters. 
	 * @return The parsed string 
	 * @throws ParseException
	 */
	private String parseString() throws ParseException {
		// The form is S, a decimal byte count, ':' and then the raw bytes; because the count
		// delimits the content, it may contain whitespace, '=' or newlines, e.g. S5:a b c.
		if (offset >= buffer.length || !Character.isDigit(0xFF & buffer[offset])) {
			throw new ParseException("Missing string length.", 0);
		}
		int length;
		length = 0;
		do {
			// Digits accumulate left to right, e.g. "12" gives 1, then 1*10+2 = 12; a very long
			// digit run can wrap the int, which the negative-length check below catches.
			length = length * 10 + ((0xFF & buffer[offset]) - '0');
			offset++;
		} while (offset < buffer.length && Character.isDigit(0xFF & buffer[offset]));
		if (offset >= buffer.length || (0xFF & buffer[offset]) != ':') {
			throw new ParseException("Missing ':' at start of string.", 0);
		}
		offset++;
		String result;
		// Checking against the bytes left after ':' keeps new String from reading past the buffer;
		// e.g. S9:abc at the end of the request throws here.
		if (length < 0 || length > buffer.length - offset) {
			throw new ParseException("End of request reached before a string of " + length + " bytes could be read.", 0);
		}
		try {
			result = new String(buffer, offset, length, "ISO8859_1");
		} catch (UnsupportedEncodingException e) {
			// Can't happen
			return null;
		}
		// offset moves past exactly length bytes, so the next whitespace skip or name starts right
		// after the content.
		offset += length;
		return result;
	}

	/**
	 * Parses the buffer when a byte array request expression is found, e.g.:
	 *    b12:blahblahblah
	 * Because the characters are treated as ISO8859-1 bytes, the number
	 * of bytes equals the number of characters. 
	 * @return The parsed byte array 
	 * @throws ParseException
	 */
	byte[] parseByteArray() throws ParseException {
		// Uses the same count ':' bytes layout as parseString, e.g. b4: followed by any four
		// bytes, whitespace included.
		if (offset >= buffer.length || !Character.isDigit(0xFF & buffer[offset])) {
			throw new ParseException("Missing byte array length.", 0);
		}
		int length;
		length = 0;
		do {
			length = length * 10 + ((0xFF & buffer[offset]) - '0');
			offset++;
		} while (offset < buffer.length && Character.isDigit(0xFF & buffer[offset]));
		if (offset >= buffer.length || (0xFF & buffer[offset]) != ':') {
			throw new ParseException("Missing ':' at start of byte array.", 0);
		}
		offset++;
		byte[] result;
		if (length < 0 || length > buffer.length - offset) {
			throw new ParseException("End of request reached before " + length + " bytes could be read.", 0);
		}
		result = new byte[length];
		// System.arraycopy fills a new array of exactly length bytes, so the value does not depend
		// on the request buffer that parse drops when it finishes.
		System.arraycopy(buffer, offset, result, 0, length); 
		offset += length;
		return result;
	}

	/**
	 * Parses an array: an element count followed by that many
	 * whitespace separated values. Values of mixed types are permitted.
	 * @return The ArrayList
	 * @throws ParseException
	 */
	private ArrayList<Object> parseArray() throws ParseException {
		// Unlike S and b, the count has no ':' after it; each element is a complete typed value
		// with optional whitespace before it, e.g. A2 i1 S1:x gives [1, "x"].
		if (offset >= buffer.length || !Character.isDigit(0xFF & buffer[offset])) {
			throw new ParseException("Missing string length.", 0);
		}
		int length;
		length = 0;
		do {
			length = length * 10 + ((0xFF & buffer[offset]) - '0');
			offset++;
		} while (offset < buffer.length && Character.isDigit(0xFF & buffer[offset]));
		// Every element needs at least its one-byte type code, so a count larger than the
		// remaining bytes can never be met; rejecting it early also bounds the ArrayList capacity.
		if (length < 0 || length > buffer.length - offset) {
			throw new ParseException("End of request reached before an array of " + length + " values could be read.", 0);
		}
		ArrayList<Object> result;
		result = new ArrayList<Object>(length);
		for (int i = 0; i < length; i++) {
			Object value;
			// parseValue can call parseArray again, so an element may itself be an array, e.g. A1
			// A2 i1 i2; a null here means the buffer ended before the count was reached.
			value = parseValue();
			if (value == null) {
				throw new ParseException("Missing array content for index position " + i + ".", 0);
			}
			result.add(value);
		}
		return result;
	}

	/**
	 * A class to hold a 8 bit unsigned number.
	 */
	public static class Unsigned8 {
		/**
		 * Holds the low 8 bits; numbers 128..255 read as negative when the field is used directly.
		 */
		public byte value;

		public Unsigned8(int v) {
			// The cast keeps only the low 8 bits, so the value must be in 0..255 for toString to
			// give the same number back; parse8BitUnsigned enforces that range for received
			// values.
			this.value = (byte)v;
		}

		public String toString() {
			// Masking with 0xFF undoes the byte's sign, e.g. stored -56 prints as 200.
			return Integer.toString(0xFF & value);
		}
	}

	/**
	 * A class to hold a 16 bit unsigned number.
	 */
	public static class Unsigned16 {
		public short value;

		public Unsigned16(int v) {
			this.value = (short)v;
		}

		public String toString() {
			// Masking with 0xFFFF turns a stored -1 back into 65535.
			return Integer.toString(0xFFFF & value);
		}
	}

	/**
	 * A class to hold a 32 bit unsigned number.
	 */
	public static class Unsigned32 {
		/**
		 * Negative for numbers above 2147483647; 0xFFFFFFFFL & value gives the unsigned amount.
		 */
		public int value;

		public Unsigned32(long v) {
			this.value = (int)v;
		}

		public String toString() {
			// The long mask widens without the sign, e.g. stored -1 prints as 4294967295; this
			// text is what writeValue sends after 'c'.
			return Long.toString(0xFFFFFFFFl & value);
		}
	}

	/**
	 * A class to hold a 64 bit unsigned number.
	 */
	public static class Unsigned64 {
		public long value;

		public Unsigned64(long value) {
			this.value = value;
		}

		public String toString() {
			// Printed as a signed long, which equals the unsigned number as long as value is
			// non-negative, as parse64BitUnsigned ensures.
			return Long.toString(this.value);
		}
	}

	/**
	 * @return The request's command name
	 */
	public abstract String getName();

	/**
	 * Processes the request.
	 * @throws IOException
	 * @throws EgraBoxException
	 */
	public abstract void process() throws IOException, EgraBoxException;

	//
	//  Sending requests
	//  
	
	/**
	 * Appends the encoded form of a single value.
	 * @param sb The target string buffer
	 * @param value The value, can be of an array type itself.
	 */
	private static void writeValue(StringBuilder sb, Object value) {
		// Mirrors parseValue: each Java type in dict maps to its type code followed by text the
		// matching parse helper accepts, e.g. Integer 42 becomes i42 and Boolean true becomes
		// Btrue.
		if (value instanceof Boolean) {
			sb.append('B');
			sb.append(((Boolean)value).toString());
		} else if (value instanceof Integer) {
			sb.append('i');
			sb.append(Integer.toString(((Integer)value).intValue()));
		} else if (value instanceof Long) {
			sb.append('I');
			sb.append(Long.toString(((Long)value).longValue()));
		} else if (value instanceof Unsigned8) {
			sb.append('e');
			sb.append(((Unsigned8)value).toString());
		} else if (value instanceof Unsigned16) {
			sb.append('W');
			sb.append(((Unsigned16)value).toString());
		} else if (value instanceof Unsigned32) {
			sb.append('c');
			sb.append(((Unsigned32)value).toString());
		} else if (value instanceof Unsigned64) {
			sb.append('C');
			sb.append(((Unsigned64)value).toString());
		} else if (value instanceof Double) {
			sb.append('R');
			// Double.toString can produce forms such as 1.0E10 or NaN, which parseDouble accepts
			// back.
			sb.append(Double.toString(((Double)value).doubleValue()));
		} else if (value instanceof byte[]) {
			byte[] v;
			v = (byte[])value;
			String s;
			try {
				// ISO8859_1 maps each byte to one char, so s.length() equals the byte count, and
				// send's ISO8859_1 encoding restores the original bytes.
				s = new String(v, "ISO8859_1");
			} catch (UnsupportedEncodingException e) {
				// Can't happen
				s = "";
			}
			sb.append('b');
			sb.append(s.length());
			sb.append(':');
			sb.append(s);
		} else if (value instanceof String) {
			String s;
			s = (String)value;
			sb.append('S');
			// The prefix counts chars; for Latin-1 text it equals the byte count because send
			// encodes the whole message as ISO8859_1, one byte per char.
			sb.append(s.length());
			sb.append(':');
			sb.append(s);
		} else if (value instanceof ArrayList) {
			@SuppressWarnings("unchecked")
			ArrayList<Object> al = (ArrayList<Object>)value;
			sb.append('A');
			// Each element follows a single space after the count, e.g. [1, "ab"] becomes A2 i1
			// S2:ab, which parseArray reads back.
			sb.append(al.size());
			for (int i = 0; i < al.size(); i++) {
				Object v;
				v = al.get(i);
				sb.append(' ');
				// Recursion writes nested ArrayLists in the same form.
				writeValue(sb, v);
			}
		} else {
			// Only the types parseValue can create are supported; any other object in dict makes
			// send fail here.
			throw new IllegalStateException("Internal error: Unknown value type " + value.getClass());
		}
	}

	/**
	 * Write this request's dictionary in encoded format to
	 * the OutputStream os.
	 * @param os The output stream
	 * @throws IOException When no open socket is available.
	 */
	public void send(OutputStream os) throws IOException {
		if (os == null) {
			throw new IOException("No open socket available.");
		}
		// Build message as a string
		int l;
		StringBuilder sb;
		// Only an initial capacity estimate; the StringBuilder grows as needed.
		l = dict.size()*25;
		sb = new StringBuilder(l);
		sb.append(getName());
		// Pairs follow the Hashtable's enumeration order, not the order in which they were
		// received.
		Enumeration<String> keys = dict.keys();
		while (keys.hasMoreElements()) {
			sb.append(' ');
			String name;
			name = keys.nextElement();
			sb.append(name).append('=');
			Object value;
			value = dict.get(name);
			writeValue(sb, value);
		}
		// The trailing newline is counted in the length prefix; on the receiving side it is
		// skipped as whitespace.
		sb.append('\n');
		// Compute request length
		byte[] requestLen;
		byte[] requestBytes;
		requestLen = new byte[4];
		// ISO8859_1 turns each char into one byte, keeping the S and b length prefixes consistent
		// with the bytes sent.
		requestBytes = sb.toString().getBytes("ISO8859_1");
		l = requestBytes.length;
		// Big-endian split of the byte count, the inverse of readBuffer's decoding; e.g. 300 gives
		// 00 00 01 2C.
		requestLen[0] = (byte)(l / 0x01000000);
     	requestLen[1] = (byte)((l & 0x00FF0000) / 0x00010000);
		requestLen[2] = (byte)((l & 0x0000FF00) / 0x00000100);
		requestLen[3] = (byte)(l & 0xFF);
		// The prefix and body go out as two writes, and flush then pushes out anything os may
		// still buffer.
		os.write(requestLen);
		os.write(requestBytes);
		os.flush();
	}

	/**
	 * @return The content of this request
	 */
	public Hashtable<String, Object> getDict() {
		// The live table is returned, so changes made through it show up in send and toString.
		return dict;
	}

	public String toString() {
		// The empty case returns early because it.next() below would throw on an empty table.
		if (dict.size() <= 0) {
			return getName();
		}
		StringBuilder sb;
		sb = new StringBuilder(dict.size() * 10);
		sb.append(getName()).append(' ');
		Iterator<Map.Entry<String, Object>> it;
		it = getIterator();
		int i = 0;
		while (true) {
			Map.Entry<String, Object> e;
			e = it.next();
			String key;
			key = e.getKey();
			Object value;
			value = e.getValue();
			sb.append(key.toString()).append('=');
			// Byte arrays are shown as "..." instead of their contents; other values use their own
			// toString, so unsigned wrappers print their unsigned number.
			if (value instanceof byte[]) {
				sb.append("...");
			} else {
				sb.append(value.toString());
			}
			// The loop ends after dict.size() entries, e.g. two entries give "Name a=1, b=2", with
			// ", " between pairs instead of the single spaces of the wire format.
			if (i == dict.size() - 1) {
				return sb.toString();
			}
			sb.append(", ");
			i++;
		}
	}

}
