package de.ralvimex.std.ps;

import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.io.IOUtility;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

/**
 * This class parses the JawsWrapper output in proof mode
 */
public class JawsWrapperProofOutputParser extends JawsWrapperOutputParser {
	/**
	 * Message Catalogue
 */
	private static MessageCatalogue msgCat_m = new MessageCatalogue("std.ps", "Jaws");

	/**
	 * Parse input (INPUTSTREAM)
	 *
	 * @param in Input stream
	 *
	 * @return 0 if no error occured, otherwise 1
	 */
	public int parseInputStream(InputStream in) throws IOException {
		// At least one preview image must arrive, unless a nonzero protocol error code ended
		// parsing first.
		int imageNo = 0;
		setError(0);

		// The loop ends at end of stream, or when an 'E' record carries a nonzero code.
		while (getError() == 0) {
			int c = in.read();

			if (c == -1) {
				break;
			}

			// Each record starts with a one-byte tag. Text records are a single ISO-8859-1 line.
			switch (c) {
				case 'P': // preview image?
					imageNo++;
					traceln("preview image " +imageNo);
					setPreviewImage(readPreviewImage(in));
					break;

				case 'T': // text?
					String text = IOUtility.readLine(in, "ISO8859_1");
					setOutputText(text);
					break;

				case 'I': // dict?
					setDictionary(readPSDict(in));
					break;

				case 'S': // status text
					text = IOUtility.readLine(in, "ISO8859_1");
					setStatusText(text);
					break;

				case 'E':  // protocol error code
					text = IOUtility.readLine(in, "ISO8859_1");
					try {
						// c is reused to hold the parsed code. Code 0 keeps reading, any other
						// code stops with error 1, and non-numeric text is a protocol error.
						c = Integer.parseInt(text.trim());
						setProtocolErrorCode(c);
						traceln("Protocol Error Code: " +c);
						setError(c == 0 ? 0 : 1);
					}
					catch (NumberFormatException nfe) {
						throw new IOException(getMessage("ProtocolError"));
					}
					break;

				default:
					// error in communication protocol !
					text = IOUtility.readString(in, 60, "ISO8859_1");
					traceln("error in protocol: "+c+", "+text+" ...");
					throw new IOException(getMessage("ProtocolError"));
			}
		}

		// no preview image received?
		if (getError() == 0 && imageNo == 0) {
			// Reaching end of stream without an error and without any image is reported as an
			// error.
			throw new IOException(getMessage("EOFBeforeFirstPreviewImage"));
		}

		return getError();
	}

	/**
	 * Read preview image
	 *
	 * @param in Input stream
	 *
	 * @return Preview image object
	 */
	protected JawsPreviewImage readPreviewImage(InputStream in)
	throws IOException {
		return new JawsPreviewImage(in);
	}

	/**
	 * Read size-prefixed dictionary object
	 *
	 * @param in Input stream
	 *
	 * @return PSDict object
	 */
	protected PSDict readPSDict(InputStream in) throws IOException {
		// read line
		String line = IOUtility.readLine(in, "ISO8859_1");
		// A dict record is a decimal byte count on its own line, followed by exactly that many
		// bytes. Non-numeric text throws NumberFormatException.
		int size = Integer.parseInt(line);
		traceln("PSDict: "+size);

		// parse object
		DictInputStream din = new DictInputStream(in, size);
		PSParser parser = new PSParser(din, "ISO8859_1");

		try {
			PSObject psObj = parser.parseObject();

			if (psObj instanceof PSDict) {
				return (PSDict) psObj;
			}
			else {
				throw new IOException(getMessage("TypeNotPSDict"));
			}
		}
		catch (ParseException pe) {
			String msg = getMessage("ParsePSDict") + pe.getMessage();
			throw new IOException(msg);
		}
	}

	/**
	 * Input stream that terminates after fixed number of bytes according to predetermined size<br>
	 */
	class DictInputStream extends InputStream {
		/**
		 * inputstream object
 */
		private InputStream inStream_m;

		/**
		 * max length
 */
		private int length_m;

		/**
		 * Number of chars read
 */
		private int count_m;

		/**
		 * Constructor: 
		 * 
		 * @param in Input stream
		 * @param size Calculated size
 */
		public DictInputStream(InputStream in, int size) {
			super();
			inStream_m = in;
			length_m = size;
			count_m = 0;
		}

		/**
		 * Read
		 *
		 * @return Integer
 */
		public int read() throws IOException {
			// With size 12 at most 12 bytes are passed through, then -1 is returned; a size of 0
			// or less gives -1 at once.
			if (count_m < length_m) {
				count_m++;
				return inStream_m.read();
			}

			return -1;
		}
	}

	/**
	 * Parse error stream (ERROR STREAM)
	 *
	 * @param err Error stream
	 *
	 * @return always 0
	 */
	public int parseErrorStream(InputStream err) throws IOException {
		int c;
		setError(0);

		while (getError() == 0 && (c = err.read()) != -1) {
			// Each byte becomes the char with the same code, for example byte 0xE4 becomes U+00E4.
			getErrorStream().print((char)c);
		}

		return 0;
	}

	/**
	 * Print text
	 *
	 * @param text Text to print
	 */
	public void setOutputText(String text) {
		getOutputStream().println(text);
	}

	/**
	 * Print status text
	 *
	 * @param text Text to print
	 */
	public void setStatusText(String text) {
		getOutputStream().println(text);
	}

	/**
	 * Print image
	 *
	 * @param image Image object
	 */
	public void setPreviewImage(JawsPreviewImage image) {
		try {
			// Write failures are swallowed, so parsing continues with the next record.
			image.write(getOutputStream());
		}
		catch (Exception e) {
		}
	}

	/**
	 * Print output object
	 *
	 * @param dict PSDict object to print
	 */
	public void setDictionary(PSDict dict) {
		getOutputStream().println(dict.toString());
	}

	/**
	 * Print protocol error code
	 *
	 * @param code Protocol error code
	 */
	public void setProtocolErrorCode(int code) {
		getOutputStream().println(code);
	}

	/**
	 * Tracing method
	 *
	 * @param msg Message to trace
	 */
	protected void traceln(String msg) {
		System.err.println("[JawsWrapperOutputParser] "+msg);
	}

	/**
	 * Message get
	 *
	 * @param key Key representing the message
	 *
	 * @return String to display depending on current locale.
	 */
	protected String getMessage(String key) {
		return msgCat_m.getMessage("JawsWrapperProofOutputParser."+key);
	}
}
