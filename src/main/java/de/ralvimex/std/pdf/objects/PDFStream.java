/*
 * Represents a PDF stream object: a stream dictionary plus its data, which may live in the source
 * file, in a byte array, in a temporary file, or in a buffer still being written. The field
 * _offset doubles as a state tag: values of zero or more are positions read through objectLoader,
 * and three negative constants mark the other states. Most methods switch on it, and several move
 * the stream from one state to another. Reading builds decoder chains over MyInputStream, and
 * writing stacks encoders over a MyByteArrayOutputStream until close() turns the result into a
 * byte array or temporary file and sets Length. Byte arrays stored in _s are added to the
 * StreamCache total size; free() and createOutputStream subtract them again.
 */
package de.ralvimex.std.pdf.objects;

import com.jcraft.jzlib.InflaterInputStream;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;
import de.ralvimex.std.pdf.utilities.StringConvert;
import de.ralvimex.std.pdf.utilities.TypeCheck;
import de.ralvimex.std.pdf.xreftable.ObjectTable;
import de.ralvimex.std.pdf.xreftable.PDFBaseFile;
import de.ralvimex.std.pdf.xreftable.PDFObjectLoader;
import de.ralvimex.std.pdf.xreftable.PersistentObjectTable;
import de.ralvimex.std.pdf.xreftable.StreamCache;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.filter.ASCII85DecodeFilter;
import de.ralvimex.std.ps.filter.ASCII85EncodeFilter;
import de.ralvimex.std.ps.filter.ASCIIHexDecodeFilter;
import de.ralvimex.std.ps.filter.ASCIIHexEncodeFilter;
import de.ralvimex.std.ps.filter.AdobeRunLengthDecodeFilter;
import de.ralvimex.std.ps.filter.AdobeRunLengthEncodeFilter;
import de.ralvimex.std.ps.filter.DCTDecodeFilter;
import de.ralvimex.std.ps.filter.DCTEncodeFilter;
import de.ralvimex.std.ps.filter.GhostscriptCCITTFaxDecodeFilter;
import de.ralvimex.std.ps.filter.GhostscriptCCITTFaxEncodeFilter;
import de.ralvimex.std.ps.filter.GhostscriptFlateDecodeFilter;
import de.ralvimex.std.ps.filter.GhostscriptFlateEncodeFilter;
import de.ralvimex.std.ps.filter.GhostscriptLZWDecodeFilter;
import de.ralvimex.std.ps.filter.GhostscriptLZWEncodeFilter;
import de.ralvimex.std.ps.filter.JawsCCITTFaxDecodeFilter;
import de.ralvimex.std.ps.filter.JawsCCITTFaxEncodeFilter;
import de.ralvimex.std.ps.filter.JawsFlateDecodeFilter;
import de.ralvimex.std.ps.filter.JawsFlateEncodeFilter;
import de.ralvimex.std.ps.filter.JawsLZWDecodeFilter;
import de.ralvimex.std.ps.filter.JawsLZWEncodeFilter;
import de.ralvimex.std.ps.filter.LZWDecodeFilter;
import de.ralvimex.std.ps.filter.LZWEncodeFilter;
import de.ralvimex.std.ps.filter.PredictorDecodeFilter;
import de.ralvimex.std.ps.filter.PredictorEncodeFilter;
import de.ralvimex.std.util.ACStringBuilder;
import de.ralvimex.std.util.StreamUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Implements PDFAbstractDictionary by forwarding dictionary calls to _d, so the stream itself can
 * be passed where a dictionary is expected, for example as streamDict to getEncoderStream.
 */
@SuppressWarnings({"rawtypes"})
public class PDFStream extends PDFNormalObject implements PDFAbstractDictionary {



	// Keys read from the stream dictionary or from DecodeParms by the filter code below; Width,
	// Height and ColorSpace are read only by the DCT encoder.
	public static final PDFName KEY_BitsPerComponent = new PDFName("BitsPerComponent");
	public static final PDFName KEY_ColorSpace = new PDFName("ColorSpace");
	public static final PDFName KEY_Colors = new PDFName("Colors");
	public static final PDFName KEY_Columns = new PDFName("Columns");
	public static final PDFName KEY_EarlyChange = new PDFName("EarlyChange");
	public static final PDFName KEY_Height = new PDFName("Height");
	public static final PDFName KEY_Width = new PDFName("Width");
	public static final PDFName KEY_Predictor = new PDFName("Predictor");
	public static final PDFName KEY_Length = new PDFName("Length");
	public static final PDFName KEY_DecodeParms = new PDFName("DecodeParms");
	static public final PDFName KEY_Filter = new PDFName("Filter");


	// Marker written by setACWasUsingLossyEncoding; wasUsingLossyEncoding trusts it over the
	// current Filter, so a stream whose DCT data was decoded can still report that it was lossy.
	static public final PDFName KEY_ACWasLossy = new PDFName("ACWasLossy");

	// Owned stream dictionary; setStreamDictionary makes this stream its parent, cloning it first
	// if it already had one.
	private PDFStreamDictionary _d;


	// Raw, still-encoded data when _offset is ALREADYLOADED; its length is counted in the
	// StreamCache total.
	private byte[] _s;

	// Source of the data when _offset is zero or more; writeToRAF replaces it with a
	// StreamObjectLoader on the target file.
	private PDFObjectLoader objectLoader;

	// The negative _offset states: the data is in _s, is being written through _ss, or is in
	// tempFile.
	private static final int ALREADYLOADED = -1;

	private static final int STREAMSOURCE = -2;

	private static final int TEMPFILE = -3;




	// Either a position handed to objectLoader (zero or more) or one of the three state constants
	// above; the position goes as is to objectLoader.getStream and StreamCache.loadStream.
	private long _offset;



	// Builder that collects written data while _offset is STREAMSOURCE; close() drains it and sets
	// it to null.
	private MyByteArrayOutputStream _ss;

	// Holds the raw data when _offset is TEMPFILE; it stays set after getStream has loaded the
	// file into _s.
	private File tempFile;

	// Wraps raw, already-encoded bytes without copying them; Length is set to the array length and
	// no Filter is set.
	public PDFStream(byte[] s) {
		setStreamDictionary(new PDFStreamDictionary());
		_s = s;
		StreamCache.addToCurrentTotalSize(s.length);
		_d.setLength(PDFInteger.getInstance(s.length));
		_offset = ALREADYLOADED;
	}

	// Starts in STREAMSOURCE without a builder or output stream; copy() uses this and then
	// overwrites the state, and other callers need createOutputStream before writing or closing.
	public PDFStream() {
		setStreamDictionary(new PDFStreamDictionary());
		_ss = null;
		_offset = STREAMSOURCE;
	}

	// Shares the data of x rather than copying it: the same loader position, temp file, builder or
	// byte array. Because setStreamDictionary made x the parent of x._d, the dictionary is cloned
	// here. A shared byte array is counted again in the StreamCache total, so each holder's free()
	// subtracts its own share.
	public PDFStream(PDFStream x) {

		setStreamDictionary(x._d);

		if (x._offset >= 0) {
			objectLoader = x.objectLoader;
		} else
			switch ((int) x._offset) {
			case TEMPFILE:
				tempFile = x.tempFile;
				break;
			case STREAMSOURCE:
				_ss = x._ss;
				out = x.out;
				break;
			case ALREADYLOADED:
				_s = x._s;
				StreamCache.addToCurrentTotalSize(_s.length);
				break;
			}
		_offset = x._offset;
	}

	public PDFStream(PDFStreamDictionary d, byte[] s) {
		setStreamDictionary(d);
		_s = s;
		StreamCache.addToCurrentTotalSize(_s.length);
		_d.setLength(PDFInteger.getInstance(s.length));
		_offset = ALREADYLOADED;
	}

	// Reads all of is at once into a builder and then closes it, so the new stream ends up
	// ALREADYLOADED or TEMPFILE. With a Length entry exactly that many bytes are read and a
	// shorter input throws; without one, the input is read to its end and Length is set to the
	// count. temporary is passed to the builder and selects which StreamCache buffer limit
	// applies.
	public PDFStream(PDFStreamDictionary d, InputStream is, boolean temporary) throws PDFInvalidObjectException,
			PDFIOException {
		setStreamDictionary(d);
		_s = null;
		tempFile = null;
		out = _ss = new MyByteArrayOutputStream(temporary);
		_offset = STREAMSOURCE;
        PDFNumber length = d.getLength();
        int l;
		if (length == null) {
			l = -1;
		} else {
			l = (int) length.getInt();
		}

		int count;
		try {
			count = _ss.write(is, l);
		} catch (IOException e) {
			throw new PDFIOException(e.getMessage());
		}

		if (l < 0) {
			d.setLength(count);
		}
		close();
	}

	// Lazy stream: nothing is read until data is requested, and offset is where the data starts
	// for objectLoader.
	public PDFStream(PDFStreamDictionary d, PDFObjectLoader objectLoader, long offset) {
		setStreamDictionary(d);
		this.objectLoader = objectLoader;
		_offset = offset;
	}

	// Takes ownership of the dictionary. A dictionary that already has a parent is cloned so this
	// stream does not share it with its previous owner; CloneNotSupportedException is treated as
	// impossible.
	private void setStreamDictionary(PDFStreamDictionary streamDictionary) {
		if (streamDictionary.getParentObject() != null)
			try {
				streamDictionary = (PDFStreamDictionary) streamDictionary.clone();
			} catch (CloneNotSupportedException cantHappen) {
				throw new RuntimeException("This error did not happen " + cantHappen);
			}
		streamDictionary.setParentObject(this);
		_d = streamDictionary;
	}

	// Deep-copies the dictionary through ObjectTable but shares the data exactly as the copy
	// constructor does, including counting a shared array in the StreamCache total once more.
	public PDFObject copy(ObjectTable ot) {
		PDFStream s = new PDFStream();
		s.setStreamDictionary(new PDFStreamDictionary((PDFDictionary) _d.copy(ot)));
		if (_offset >= 0) {
			s.objectLoader = objectLoader;
			s._offset = _offset;
		} else
			switch ((int) _offset) {
			case TEMPFILE:
				s.tempFile = tempFile;
				s._offset = TEMPFILE;
				break;
			case STREAMSOURCE:
				s._ss = _ss;
				s.out = out;
				s._offset = STREAMSOURCE;
				break;
			case ALREADYLOADED:
				s._s = _s;
				StreamCache.addToCurrentTotalSize(_s.length);
				s._offset = ALREADYLOADED;
				break;
			}
		return s;
	}

	@SuppressWarnings("unchecked")
	public PDFObject copy(Hashtable map) {
		PDFStream s = new PDFStream();
		s.setStreamDictionary(new PDFStreamDictionary((PDFDictionary) _d.copy(map)));
		if (_offset >= 0) {
			s.objectLoader = objectLoader;
			s._offset = _offset;
		} else
			switch ((int) _offset) {
			case TEMPFILE:
				s.tempFile = tempFile;
				s._offset = TEMPFILE;
				break;
			case STREAMSOURCE:
				s._ss = _ss;
				s.out = out;
				s._offset = STREAMSOURCE;
				break;
			case ALREADYLOADED:
				s._s = _s;
				StreamCache.addToCurrentTotalSize(_s.length);
				s._offset = ALREADYLOADED;
				break;
			}
		return s;
	}

	public PDFStreamDictionary getStreamDictionary() {
		return _d;
	}


	private OutputStream out;

	// Resets the stream to an empty builder for raw, unencoded data: Filter and Length are dropped
	// and a loaded array is released from the StreamCache total, while DecodeParms is left as it
	// is. Write the data to the returned stream, then call close(), which sets Length.
	public OutputStream createOutputStream() {

		remove(KEY_Filter);
		remove(KEY_Length);
		if (_s != null) {
			StreamCache.addToCurrentTotalSize(-_s.length);
			_s = null;
		}
		tempFile = null;
		out = _ss = new MyByteArrayOutputStream(false);

		_offset = STREAMSOURCE;
		return out;
	}

	// One-filter form without DecodeParms.
	public OutputStream createOutputStream(PDFName filter, boolean tryHard) throws PDFIOException {
		return createOutputStream(filter, null, tryHard);
	}

	// Prepares for writing data encoded with one filter: the returned stream is an encoder whose
	// output lands in the new builder, and Filter and DecodeParms are set to match. The DCT
	// encoder reads Width, Height, ColorSpace and JpgQuality from this dictionary at this point.
	// tryHard picks the strongest Flate level. Finish with close(), which closes the encoder and
	// sets Length.
	public OutputStream createOutputStream(PDFName filter, PDFDictionary decodeParms, boolean tryHard)
			throws PDFIOException {
		try {
			if (_s != null) {
				StreamCache.addToCurrentTotalSize(-_s.length);
				_s = null;
			}
			tempFile = null;
			out = _ss = new MyByteArrayOutputStream(false);
			_offset = STREAMSOURCE;
			put(KEY_Filter, filter);
			remove(KEY_Length);
			if (decodeParms == null) {
				remove(KEY_DecodeParms);
			} else {
				put(KEY_DecodeParms, decodeParms);
			}
			out = getEncoderStream(filter, out, this, decodeParms, tryHard);
			return out;
		} catch (IOException ioe) {
			throw new PDFIOException("Could not create output stream", ioe);
		} catch (PDFException pdfe) {
			if (pdfe instanceof PDFIOException)
				throw (PDFIOException) pdfe;
			else
				throw new PDFIOException("Could not create output stream" + pdfe);
		}
	}

	// Multi-filter form. Filter arrays list filters in decoding order, so the caller's bytes pass
	// through the encoder of the last filter first; for [ASCII85Decode FlateDecode] the data goes
	// through the Flate encoder, then the ASCII85 encoder, then into the builder.
	public OutputStream createOutputStream(PDFArray filterarray, PDFArray decoderParms, boolean tryHard)
			throws PDFIOException, PDFInvalidObjectException {
		try {
			PDFArray filterarraycopy = (PDFArray) filterarray.clone();
			if (decoderParms == null) {
				remove(KEY_DecodeParms);
			} else {
				put(KEY_DecodeParms, (PDFArray) decoderParms.clone());
			}
			// The internal call removes entries from the arrays it is given as it recurses, so it
			// works on copies and the clone taken above is the one stored as Filter.
			out = createOutputStreamInternal((PDFArray) filterarray.clone(),
					decoderParms == null ? null : (PDFArray) decoderParms.clone(), tryHard);
			// Filter is stored only after the chain is built, because the innermost
			// createOutputStream() removes Filter.
			put(KEY_Filter, filterarraycopy);
			remove(KEY_Length);
			_offset = STREAMSOURCE;
			return out;
		} catch (CloneNotSupportedException e) {
			throw err(e.getMessage());
		} catch (IOException ioe) {
			throw new PDFIOException("Could not create output stream", ioe);
		} catch (PDFException pdfe) {
			if (pdfe instanceof PDFIOException)
				throw (PDFIOException) pdfe;
			else
				throw new PDFIOException("Could not create output stream" + pdfe);
		}
	}

	// Builds the encoder chain recursively: it pops the last filter, builds the chain for the
	// rest, and wraps that chain in the popped filter's encoder, with the empty array bottoming
	// out in createOutputStream(). Both arrays are consumed. A DecodeParms entry is used only
	// while the parameter array is as long as the remaining filters, so for filters [A B] and
	// parameters [p], B gets none and A gets p.
	private OutputStream createOutputStreamInternal(PDFArray filterarray, PDFArray decodeParms, boolean tryHard)
			throws IOException, PDFException {
		if (filterarray.size() == 0)
			return createOutputStream();

		int last = filterarray.size() - 1;

		PDFName firstfilter = (PDFName) filterarray.get(last);
		filterarray.removeElementAt(last);

		PDFDictionary firstparms = null;
		if (decodeParms != null && decodeParms.size() == last + 1) {
			PDFObject firstParamsObject = decodeParms.get(last);
			// A PDFNull entry means no parameters for this filter; any other non-dictionary entry
			// is rejected.
			if (firstParamsObject instanceof PDFNull) {
				firstparms = null;
			} else if (firstParamsObject instanceof PDFDictionary) {
				firstparms = (PDFDictionary) firstParamsObject;
			} else {
				throw err(KEY_DecodeParms + " must contain Dictionaries");
			}
			decodeParms.removeElementAt(last);
		}
		OutputStream os = createOutputStreamInternal(filterarray, decodeParms, tryHard);
		return getEncoderStream(firstfilter, os, this, firstparms, tryHard);
	}



	// Copies the raw data from the source position into a new temporary file and switches to
	// TEMPFILE. With a length of zero or more, exactly that many bytes are required. With -1 the
	// source is copied to its end, the count must fit an int, and Length is set to it. Returns the
	// byte count.
	private int copyToTempFile(int length) throws PDFIOException {
		try {
			tempFile = ArtCom.getTempFile("PDFStream", this, false);
			FileOutputStream fos = new FileOutputStream(tempFile);
			InputStream is = objectLoader.getStream(_offset);
			long count;
			if (length >= 0) {
				count = StreamUtils.copy(is, fos, length);
				if (count != length)
					throw new PDFIOException(
							"Stream to short: Expected " + length + " bytes, got only " + count + " bytes.");
			} else {
				count = StreamUtils.copy(is, fos);
				if (count > Integer.MAX_VALUE) {
					throw new PDFIOException("Stream is longer than the allowed maximum of "  + Integer.MAX_VALUE + ".");
				}
				_d.setLength((int) count);
			}
			fos.close();
			_offset = TEMPFILE;
			return (int) count;
		} catch (IOException e) {
			throw new PDFIOException("Error while copying a stream to a temporary file: " + e);
		}
	}


	// Input stream over the raw, still-encoded data that stops after length bytes, so reads end at
	// the stream data even where the underlying source goes on. It sits at the bottom of every
	// decoder chain built here.
	private class MyInputStream extends InputStream {

		/**
		 * Bytes left to deliver; both read methods and skip count it down.
		 */
		int length;

		InputStream is;
		/**
		 * Set only for file streams opened here; a byte array, or a loader stream obtained with
		 * direct, is not closed by close().
		 */
		private boolean closeFile = false;

		@SuppressWarnings({ "resource" })
		MyInputStream(boolean direct) throws PDFInvalidObjectException, PDFIOException {
			try {

				if (_offset == STREAMSOURCE)
					PDFStream.this.close();

				if (_offset >= 0) {
					PDFObject lengthObject = _d.get(KEY_Length);
					if (lengthObject != null) {
						length = streamLength(lengthObject);
						if (length <= StreamCache.currentMaxBufferSize(false)) {
							_s = StreamCache.getCache().loadStream(objectLoader, _offset, length);
							_offset = ALREADYLOADED;
							StreamCache.addToCurrentTotalSize(length);
							is = new ByteArrayInputStream(_s);
						} else if (direct) {
							is = objectLoader.getStream(_offset);
						} else {
							if (objectLoader instanceof PersistentObjectTable) {
								PersistentObjectTable pot = (PersistentObjectTable) objectLoader;
								PDFBaseFile pbf = pot.ensureFile();
								is = new FileInputStream(pbf.getFile());
								is.skip(pbf.getHeadOffset() + _offset);
							} else {
								copyToTempFile(length);
								is = new FileInputStream(tempFile);
							}
							closeFile = true;
						}
					} else {

						copyToTempFile(-1);
						length = (int) tempFile.length();
						is = new FileInputStream(tempFile);
						closeFile = true;
					}
				} else
					switch ((int) _offset) {
					case TEMPFILE:
						length = (int) tempFile.length();
						is = new FileInputStream(tempFile);
						closeFile = true;
						break;
					case STREAMSOURCE:
						// Not reached, because the STREAMSOURCE case was closed above, which
						// leaves the stream ALREADYLOADED or TEMPFILE.
						throw new RuntimeException("We shouldn't get here!");
					case ALREADYLOADED:
						length = _s.length;
						is = new ByteArrayInputStream(_s);
						break;
					}
			} catch (IOException e) {
				throw new PDFIOException(e.getMessage());
			}
		}

		@Override

		public int read() throws IOException {
			// Ends the stream after length bytes even when the underlying stream has more.
			if (length <= 0) {

				return -1;
			}
			length--;
			return is.read();
		}

		@Override

		public int read(byte[] b, int off, int len) throws IOException {

			if (len == 0)
				return 0;

			if (length <= 0)

				return -1;

			// Caps the request at the bytes left; with 10 left and len 4096, at most 10 bytes are
			// read.
			if (length < len)
				len = length;

			int n = is.read(b, off, len);

			if (n > 0)
				length -= n;

			return n;
		}

		@Override

		public long skip(long n) throws IOException {

			if (length <= 0)

				return 0;

			if (length < n)
				n = length;
			n = is.skip(n);
			length -= n;
			return n;
		}

		@Override

		public int available() throws IOException {

			// Reports at most the bytes left in the stream data.
			int n = is.available();
			if (length < n)
				n = length;
			return n;
		}

		@Override

		public void close() throws IOException {
			if (closeFile) {
				is.close();
				is = null;
			}
		}
	}

	// Write target for a stream being built. Data is kept in a growing array until it would pass
	// StreamCache.currentMaxBufferSize(temporary); then everything so far moves to a temporary
	// file and later writes go straight to it. count is the total in either place.
	private class MyByteArrayOutputStream extends OutputStream {

		private byte[] buffer;

		/**
		 * Bytes written so far; while in memory it is also the used part of buffer.
		 */
		private long count;

		private File file;

		private OutputStream os;

		private boolean closed;
		private boolean temporary;

		public MyByteArrayOutputStream(boolean temporary) {
			this.temporary = temporary;
		}

		/**
		 * Closes first, so the in-memory array is already trimmed to count and is returned as is;
		 * spilled data is read back into a new array of count bytes. With nothing written and no
		 * file, the result is an empty array.
		 */
		public byte[] getBuffer() throws IOException {
			close();
			if (buffer != null)
				return buffer;
			if (file == null)
				return new byte[0];

			byte[] buf = new byte[(int) count];

			FileInputStream fis = new FileInputStream(file);
			StreamUtils.readExactly(fis, buf);
			fis.close();
			return buf;
		}

		public long getLength() throws IOException {
			return count;
		}

		/**
		 * Both paths close the builder first, the file path explicitly and the array path through
		 * getBuffer.
		 */
		public InputStream getInputStream() throws FileNotFoundException, IOException {
			InputStream is;
			if (file != null) {
				close();

				is = new FileInputStream(file);
			} else {
				byte[] array = getBuffer();
				is = new ByteArrayInputStream(array);
			}
			return is;
		}

		/**
		 * Spills to a temporary file: the buffered count bytes are written first and the array
		 * dropped, so later writes through os follow them in order. The temporary directory has to
		 * be writable.
		 */
		private void writeBufferToFile() throws IOException {
			file = ArtCom.getTempFile("PDFStream", this, false);
			if (!file.getParentFile().canWrite())
				throw new IOException(
						"temporary directory " + file.getParent() + " is not writable, check configuration");
			os = new FileOutputStream(file);
			os = new BufferedOutputStream(os);
			if (buffer != null) {
				os.write(buffer, 0, (int) count);
				buffer = null;
			}
		}

		/**
		 * Returns true if buffer can take len more bytes, growing it as needed, or false after
		 * spilling to the file. The first allocation is twice len but at least 2048; later growth
		 * is twice the new total; both are capped at the limit. With a limit of 1,000,000, a first
		 * write of 100 bytes allocates 2048, a further 100 bytes at count 2000 grows it to 4200,
		 * and a write taking count past 1,000,000 spills instead.
		 */
		private boolean ensureBuffer(int len) throws IOException {
			if (count == 0) {
				int bufferSizeMax = StreamCache.currentMaxBufferSize(temporary);
				if (len > bufferSizeMax) {

					writeBufferToFile();
					return false;
				}

				int newBufferSize = 2 * len;
				if (newBufferSize < 2048)
					newBufferSize = 2048;
				if (newBufferSize > bufferSizeMax)

					newBufferSize = bufferSizeMax;
				buffer = new byte[newBufferSize];
			} else if (buffer.length < count + len) {
				int bufferSizeMax = StreamCache.currentMaxBufferSize(temporary);

				if (count + len > bufferSizeMax) {
					writeBufferToFile();
					return false;
				}

				int newBufferSize = (int) (count + len) * 2;
				if (newBufferSize > bufferSizeMax)

					newBufferSize = bufferSizeMax;
				byte[] newBuffer = new byte[newBufferSize];
				System.arraycopy(buffer, 0, newBuffer, 0, (int) count);
				buffer = newBuffer;
			}
			return true;
		}

		@Override

		public void write(int b) throws IOException {
			if (closed)
				throw new IOException("Trying to write to an already closed stream.");
			if (file == null && ensureBuffer(1)) {
				buffer[(int) count++] = (byte) b;
			} else {
				os.write(b);
				count++;
			}
		}

		/**
		 * Copies from is. With l of zero or more, exactly l bytes are taken and a short input
		 * throws; with l below zero, is is read to its end through write(byte[]...). Returns the
		 * bytes added.
		 */
		public int write(InputStream is, int l) throws IOException, PDFIOException {
			if (l >= 0) {
				if (closed)
					throw new IOException("Trying to write to an already closed stream.");
				if (file == null && ensureBuffer(l)) {
					int n = StreamUtils.readExactly(is, buffer, (int) count, l);
					if (n != l)
						throw new PDFIOException("Stream to short: Expected " + l + " bytes, got only " + n + " bytes.");
					count += l;
					return l;
				} else {
					long n = StreamUtils.copy(is, os, l);
					if (n != l)
						throw new PDFIOException("Stream to short: Expected " + l + " bytes, got only " + n + " bytes.");
					count += l;
					return l;
				}
			} else {
				byte[] buffer = StreamUtils.getBuffer();
				int written = 0, n;
				while ((n = is.read(buffer, 0, buffer.length)) > 0) {
					written += n;
					this.write(buffer, 0, n);
				}
				StreamUtils.freeBuffer(buffer);
				return written;
			}
		}

		@Override

		public void write(byte[] b, int off, int len) throws IOException {
			if (closed) {
				throw new IOException("Trying to write to an already closed stream.");
			}
			if (file == null && ensureBuffer(len)) {
				System.arraycopy(b, off, buffer, (int) count, len);
				count += len;
			} else {
				os.write(b, off, len);
				count += len;
			}
		}

		/**
		 * Closes the spill file if there is one and trims the in-memory array to exactly count
		 * bytes. Repeated calls, such as those made by getBuffer, change nothing further, but any
		 * write afterwards throws.
		 */
		@Override

		public void close() throws IOException {

			if (file != null && os != null) {
				os.close();
				os = null;
			}
			closed = true;
			if (buffer != null && (buffer.length != count)) {
				byte[] newBuffer = new byte[(int) count];
				System.arraycopy(buffer, 0, newBuffer, 0, (int) count);
				buffer = newBuffer;
			}
		}

		/**
		 * Only a spilled file has anything to flush; after close this does nothing.
		 */
		@Override

		public void flush() throws IOException {

			if (closed)
				return;

			if (file != null)

				os.flush();
		}
	}

	// Finishes a stream under construction and returns its length. out, the head of any encoder
	// chain, is closed first so the encoders emit their last bytes into _ss. The data then becomes
	// _s (ALREADYLOADED, counted in the StreamCache total) or the spill file (TEMPFILE). Requires
	// the STREAMSOURCE state with an open output stream, since both are cleared here.
	public int close() throws PDFIOException {
		try {




			out.close();
			out = null;
			long length = _ss.getLength();

			if (length > Integer.MAX_VALUE) {
				throw new PDFIOException("Stream length " + length + " above Adobes implementation limit of "
						+ Integer.MAX_VALUE);
			}

			if (_ss.file == null) {
				_s = _ss.getBuffer();

				_offset = ALREADYLOADED;
				StreamCache.addToCurrentTotalSize((int) length);
			} else {
				tempFile = _ss.file;
				_offset = TEMPFILE;
			}

			// Saves the flag so that setting Length below does not change whether the dictionary
			// counts as modified.
			boolean wasModified = _d.isModified();

			_d.setLength(PDFInteger.getInstance((int) length));

			_d.setModified(wasModified);

			_ss = null;
			return (int) length;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw new PDFIOException("Could not close temporary stream", ioe);
		}
	}

	// Drops the in-memory copy and subtracts it from the StreamCache total; _offset is left
	// unchanged.
	public void free() {
		if (_s != null) {
			StreamCache.addToCurrentTotalSize(-_s.length);
			_s = null;
		}
	}

	// Releases this stream's StreamCache share when the object is collected.
	protected void finalize() throws Throwable {
		try {
			free();
		} finally {
			super.finalize();
		}
	}



	public boolean isFiltered() {
        return _d.get(KEY_Filter) != null;
	}

	public boolean usesFilter(PDFName filterName) throws PDFInvalidObjectException {

        PDFObject filter = _d.get(KEY_Filter);
		if (filter == null)

			return false;
		if (filter instanceof PDFName) {
			return ((PDFName) filter).equals(filterName);
		} else if (filter instanceof PDFArray) {
			return ((PDFArray) filter).contains(filterName);
		}
        throw err("Filter is not Array or Name");
	}

	// Normalizes Filter to an array: no Filter gives an empty array and a name gives a one-element
	// array. An existing array is returned itself, so changing the result changes the dictionary.
	public PDFArray getFilterArray() throws PDFInvalidObjectException {

        PDFObject filter = _d.get(KEY_Filter);
		if (filter == null) {

            return new PDFArray(0);
		} else if (filter instanceof PDFName) {
			PDFArray result = new PDFArray(1);
			result.put(filter);
			return result;
		} else if (filter instanceof PDFArray) {
			return (PDFArray) filter;
		}
        throw err("Filter is not Array or Name");
	}

	// Same normalization for DecodeParms, with a single dictionary wrapped in a one-element array;
	// an existing array is returned itself.
	public PDFArray getDecodeParmsArray() throws PDFInvalidObjectException {
        PDFObject decodeParms = _d.getDecodeParms();
		if (decodeParms == null) {
    		return new PDFArray(0);
		} else if (decodeParms instanceof PDFDictionary) {
			PDFArray result = new PDFArray(1);
			result.put(decodeParms);
			return result;
		} else if (decodeParms instanceof PDFArray) {
			return (PDFArray) decodeParms;
		}
        throw err("DecodeParms is not Dictionary or Name");
	}

	// Returns Length if present, and an unreadable Length counts as absent. Otherwise a temporary
	// file or loaded array is measured and Length set to match. A source stream without Length is
	// measured only when force is true, by loading it or, if no array comes back, copying it to a
	// temporary file; without force it gives -1. A stream still being built throws.
	public int getLength(boolean force) {
        PDFNumber length = null;
		try {
			length = _d.getLength();
		} catch (PDFInvalidObjectException e) {
		}
		if (length != null) {
			return (int) length.getInt();
		}
		if (_offset >= 0) {
			if (force) {
				int l;
				try {
					byte[] data = getStream(true);
					if (data == null)
						l = copyToTempFile(-1);
					else
						l = data.length;
				} catch (PDFException e) {
					throw new RuntimeException(e.getMessage());
				}
				_d.setLength(l);
				return l;
			} else {
				return -1;
			}
		} else {
			switch ((int) _offset) {
			case TEMPFILE:
				int l = (int) tempFile.length();
				_d.setLength(l);
				return l;
			case STREAMSOURCE:
				throw new RuntimeException(
						"Can't calculate length of a PDFStream which is still under construction!");
			case ALREADYLOADED:
				l = _s.length;
				_d.setLength(l);
				return l;
			default:
				throw new RuntimeException("This error can't happen.");
			}
		}
	}

	public PDFObject getDecodeParms() throws PDFInvalidObjectException {
		return _d.getDecodeParms();
	}

	public void setDecodeParms(PDFObject decodeParms) {
		_d.setDecodeParms(decodeParms);
	}

	public byte[] getBuffer() throws PDFIOException, PDFInvalidObjectException {
		return getStream();
	}

	
	// JBIG2Decode, JPXDecode and Crypt are reported as unsupported; canDecode also returns false
	// for them.
	private boolean unsupportedEncoding(PDFName filter) {
		if (filter.equals(DecodeFilters.JBIG2Decode) || filter.equals(DecodeFilters.JPXDecode)
				|| filter.equals(DecodeFilters.Crypt))
			return true;

		return false;
	}

	// True if Filter is such a name or is an array containing one; non-name array entries are
	// ignored, and a Filter of another type throws.
	public boolean usesUnsupportedEncoding() throws PDFInvalidObjectException {

        PDFObject obj = _d.get(KEY_Filter);
        if (obj == null) {

			return false;
        } else if ((obj instanceof PDFName) || (obj instanceof PDFArray)) {

			if (obj instanceof PDFName) {

				return unsupportedEncoding((PDFName) obj);

			} else {
				PDFArray filterarray = (PDFArray) obj;
				for (int i = 0; i < filterarray.size(); i++) {
					obj = filterarray.get(i);
					if (obj instanceof PDFName && unsupportedEncoding((PDFName) obj))
						return true;
				}

				return false;
			}
		} else {

			throw err("Filter has wrong type");
		}
	}

	// Only DCTDecode counts as lossy.
	private static boolean usesLossyEncoding(PDFName filter) {
		String filtername = filter.getString();
		return filtername.equals("DCTDecode");
	}

	// Same scan as usesUnsupportedEncoding, with DCTDecode as the one name that counts.
	public boolean usesLossyEncoding() throws PDFInvalidObjectException, PDFIOException {

        PDFObject obj = _d.get(KEY_Filter);
        if (obj == null) {

			return false;
        } else if ((obj instanceof PDFName) || (obj instanceof PDFArray)) {

			if (obj instanceof PDFName) {

				return usesLossyEncoding((PDFName) obj);

			} else {
				PDFArray filterarray = (PDFArray) obj;
				for (int i = 0; i < filterarray.size(); i++) {
					obj = filterarray.get(i);
					if (obj instanceof PDFName && usesLossyEncoding((PDFName) obj))
						return true;
				}

				return false;
			}
		} else {

			throw err("Filter has wrong type");
		}
	}

	public void setACWasUsingLossyEncoding() {
		_d.put(KEY_ACWasLossy, PDFBoolean.TRUE);
	}

	// The ACWasLossy flag decides when it is a boolean; otherwise the current filters do.
	public boolean wasUsingLossyEncoding() throws PDFInvalidObjectException, PDFIOException {
        PDFObject obj = _d.get(KEY_ACWasLossy);
        if (obj instanceof PDFBoolean)
			return ((PDFBoolean) obj).getBoolean();
		else
			return usesLossyEncoding();
	}

	// Decodes as far as getContent does and checks whether the first read yields nothing, so a
	// Flate stream of empty data counts as empty even though its raw bytes do not.
	public boolean isEmpty() throws PDFInvalidObjectException, PDFIOException {

		InputStream is = getContent(true);

		try {
			byte[] buffer = new byte[1];
			int n = is.read(buffer);

			return n <= 0;
		} catch (IOException e) {
			throw new PDFIOException("Failed to read from stream.", e);
		}
	}

	// Returns the decoded content. With no Filter the raw bytes are returned. A single filter
	// takes DecodeParms as a dictionary and throws if it cannot be decoded. For an array, the
	// chain is built on a copy of it, and any filter left in that copy means nothing was decoded,
	// which throws.
	public InputStream getContent(boolean direct) throws PDFInvalidObjectException, PDFIOException {
        PDFObject obj = _d.get(KEY_Filter);
        if (obj == null) {

			return new MyInputStream(direct);
        } else if ((obj instanceof PDFName) || (obj instanceof PDFArray)) {

            PDFObject decodeParms = null;
            if (_d.containsKey(KEY_DecodeParms)) {
				decodeParms = _d.get(KEY_DecodeParms);
            }
			if (obj instanceof PDFName) {
				PDFName filter = (PDFName) obj;
				if (canDecode(filter, (PDFDictionary) decodeParms)) {
					try {

						return getDecoderStream(filter, (PDFDictionary) decodeParms, new MyInputStream(direct));
					} catch (IOException ioe) {
						throw new PDFIOException("Could not decode stream", ioe);
					}
				} else {
					throw err("Could not decode stream (" + filter + ")");
				}
			} else {
				try {
					obj = (PDFArray) obj.clone();
				} catch (CloneNotSupportedException e) {
					throw err(e.getMessage());
				}
				InputStream f = getDecoderStream((PDFArray) obj, (PDFArray) decodeParms, direct);
				if (((PDFArray) obj).size() != 0)
					throw err("Can't decode stream");

				return f;
			}
		} else {

			throw err("Filter has wrong type");
		}
	}

	public byte[] getContentAsByteArray() throws PDFInvalidObjectException, PDFIOException {
		InputStream is = getContent(true);
        // Length gives the raw size, or -1 when unknown; either way the buffer starts at no less
        // than 32 bytes.
        int initCapacity = getLength(false);
		if (initCapacity <= 32)
			initCapacity = 32;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(initCapacity);
		byte[] buffer = StreamUtils.getBuffer();
		try {
			for (int n; (n = is.read(buffer)) > 0;) {
				baos.write(buffer, 0, n);
			}
		} catch (IOException e) {
			throw new PDFIOException("Error while reading from a PDFStream: " + e);
		}
		StreamUtils.freeBuffer(buffer);
		return baos.toByteArray();
	}

	// Returns a new, unfiltered stream holding the decoded data, or this when there is no Filter,
	// Filter has another type, or a single filter cannot be decoded. The data is decoded and read
	// in while the new stream is constructed, reading the source with direct set; temporary goes
	// to the new stream's builder.
	public PDFStream decode(boolean temporary) throws PDFInvalidObjectException, PDFIOException {
		if (!isFiltered())

			return this;
        PDFObject obj = _d.get(KEY_Filter);

		if (!(obj instanceof PDFName) && !(obj instanceof PDFArray))
            return this;

		if (obj instanceof PDFName) {
			PDFName filter = (PDFName) obj;

            PDFDictionary decodeParms = null;
            if (_d.containsKey(KEY_DecodeParms)) {
				decodeParms = (PDFDictionary) _d.get(KEY_DecodeParms);
            }

			if (canDecode(filter, decodeParms)) {
                PDFStreamDictionary streamDictCopy;
				try {
					streamDictCopy = (PDFStreamDictionary) _d.clone();
				} catch (CloneNotSupportedException e) {
					throw err(e.getMessage());
				}
                streamDictCopy.remove(KEY_Filter);

				// Length describes the encoded data, so it is dropped and the new stream reads to
				// the end and sets its own; a zero Length is kept, so the new stream reads no
				// bytes and stays empty.
				PDFNumber length = streamDictCopy.getLength();
				if (length != null) {
					if (!length.isZero())
						streamDictCopy.remove(KEY_Length);
				}

				if (decodeParms != null) {
					streamDictCopy.remove(KEY_DecodeParms);
				}

                InputStream filteredStream = getDecoderStream(filter, decodeParms, true);

				return new PDFStream(streamDictCopy, filteredStream, temporary);
			} else {

                return this;
			}
		} else if (obj instanceof PDFArray) {
            PDFArray filterarray;
            PDFStreamDictionary streamDictCopy;
			try {
				filterarray = (PDFArray) obj.clone();
				streamDictCopy = (PDFStreamDictionary) _d.clone();
			} catch (CloneNotSupportedException e) {
				throw err(e.getMessage());
			}

            PDFArray decodeParms = null;

            if (streamDictCopy.containsKey(KEY_DecodeParms)) {
				decodeParms = (PDFArray) streamDictCopy.get(KEY_DecodeParms);
            }

            InputStream filteredStream = getDecoderStream(filterarray, decodeParms, true);

			// Stores the clone, now empty or unchanged, as Filter; an empty one is removed from
			// the new stream below.
			streamDictCopy.put(KEY_Filter, filterarray);
			streamDictCopy.remove(KEY_Length);

            PDFStream newstream = new PDFStream(streamDictCopy, filteredStream, temporary);

			if (filterarray.size() == 0)
				newstream._d.remove(KEY_Filter);

			return newstream;
		} else {

			return this;
		}
	}

	// Checks this stream's Filter against its DecodeParms, reading both through the dictionary.
	public boolean canDecode() throws PDFInvalidObjectException {

        PDFObject filter = get(KEY_Filter);

        PDFObject decodeParms = null;
        if (containsKey(KEY_DecodeParms)) {
            decodeParms = get(KEY_DecodeParms);
        }

        return canDecode(filter, decodeParms);
    }

	// Reports whether getDecoderStream can build a decoder for filtername. For Flate and LZW, a
	// Predictor other than 1 needs either a predictor that PredictorDecodeFilter supports for the
	// BitsPerComponent (default 8) or an available Jaws or Ghostscript filter. ASCII85, ASCIIHex,
	// RunLength and DCT always work, CCITTFax needs a Jaws or Ghostscript filter, and any other
	// name gives false.
	public static boolean canDecode(PDFName filtername, PDFDictionary decodeParms) throws PDFInvalidObjectException {

		if (filtername.equals(DecodeFilters.FlateDecode)) {
            PDFInteger predictor = null;
			if (decodeParms != null) {
				predictor = (PDFInteger) decodeParms.get(
                        KEY_Predictor);
			}

			if (predictor != null && !predictor.equals(PDFInteger.ONE)) {
                PDFInteger bits = (PDFInteger) decodeParms
						.get(KEY_BitsPerComponent);
				if (bits == null)
					bits = PDFInteger.EIGHT;
				if (PredictorDecodeFilter.isSupportedPredictor((int) predictor.getInt(), (int) bits.getInt()))

					return true;

				else

					return JawsFlateDecodeFilter.isAvailable() || GhostscriptFlateDecodeFilter.isAvailable();
			} else
				return true;
		} else if (filtername.equals(DecodeFilters.LZWDecode)) {
            PDFInteger predictor = null;
			if (decodeParms != null) {
				predictor = (PDFInteger) decodeParms.get(KEY_Predictor);
			}

			if (predictor != null && !predictor.equals(PDFInteger.ONE)) {
                PDFInteger bits = (PDFInteger) decodeParms
						.get(KEY_BitsPerComponent);
				if (bits == null)
					bits = PDFInteger.EIGHT;
				if (PredictorDecodeFilter.isSupportedPredictor((int) predictor.getInt(), (int) bits.getInt()))

					return true;

				else

					return JawsLZWDecodeFilter.isAvailable() || GhostscriptLZWDecodeFilter.isAvailable();
			} else
				return true;
		} else if (filtername.equals(DecodeFilters.ASCII85Decode))
			return true;
		else if (filtername.equals(DecodeFilters.ASCIIHexDecode))
			return true;
		else if (filtername.equals(DecodeFilters.RunLengthDecode))
			return true;
		else if (filtername.equals(DecodeFilters.DCTDecode))
			return true;
		else if (filtername.equals(DecodeFilters.CCITTFaxDecode))
			return JawsCCITTFaxDecodeFilter.isAvailable() || GhostscriptCCITTFaxDecodeFilter.isAvailable();
		else

			return false;
	}

	// Generic form for Filter values. A name with a parameter array uses the array's first entry.
	// An array needs an array or no parameters, and each filter is checked with the entry at its
	// index, where a missing or PDFNull entry means none. No filter at all is decodable; any other
	// Filter type throws.
	public static boolean canDecode(PDFObject filter, PDFObject parms) throws PDFInvalidObjectException {
		if (filter instanceof PDFName) {
            if (parms != null && parms instanceof PDFArray) {
				PDFArray decodeParms = (PDFArray) parms;
				if (decodeParms.size() >= 1) {
					parms = decodeParms.get(0);
				} else
					parms = null;
			}
			return canDecode((PDFName) filter, (PDFDictionary) parms);
		} else if (filter instanceof PDFArray) {
			if (parms != null && !(parms instanceof PDFArray)) {
				throw new PDFInvalidObjectException(
						("If a stream has an array of filters DecodeParm must be an array, too!"));
			}

            PDFArray filternames = (PDFArray) filter;
            PDFArray decodeParms = (PDFArray) parms;
			for (int i = 0; i < filternames.size(); i++) {

				PDFName f = (PDFName) filternames.get(i);
                PDFDictionary d = null;
                if (decodeParms != null && decodeParms.size() > i) {
                    PDFObject o = decodeParms.get(i);
					if (o != null) {
						if (!(o instanceof PDFNull))
							d = (PDFDictionary) o;
					}
				}
				if (!canDecode(f, d))
					return false;
			}
			return true;
		} else if (filter == null) {

			return true;
		} else {
			throw filter.err("Filter must be name or array");
		}
	}

	// Builds a decoder chain for an array of filters, all or nothing. It takes the last filter
	// with its parameters, and only if that filter and all the rest can be decoded does it build
	// the chain for the rest and wrap it in the last filter's decoder, so filter 0 is applied
	// first to the raw data. On success filterarray ends up empty; otherwise it is left as it was
	// and the raw stream is returned.
	private InputStream getDecoderStream(PDFArray filterarray, PDFArray decodeParms, boolean direct)
			throws PDFIOException, PDFInvalidObjectException {

		if (filterarray.size() == 0) {

			return new MyInputStream(direct);
		}

		PDFName filter = TypeCheck.asPDFName(filterarray.get(filterarray.size() - 1));

        PDFDictionary parms = null;

		if (decodeParms != null && decodeParms.size() > 0)
			decodeParms = new PDFArray(decodeParms);

		// A parameter entry is used only when the array reaches the current last filter's index;
		// with three filters and two entries, the last filter gets none and the two entries go to
		// filters 0 and 1.
		if (decodeParms != null && decodeParms.size() >= filterarray.size()) {
            PDFObject entry = decodeParms.get(filterarray.size() - 1);
            if (!(entry instanceof PDFNull)) {
				parms = TypeCheck.asPDFDictionary(entry);
            }
			decodeParms.removeElementAt(filterarray.size() - 1);
		}

		if (!canDecode(filter, parms)) {

			return new MyInputStream(direct);
		} else {

			filterarray.removeElementAt(filterarray.size() - 1);
			if (!canDecode(filterarray, decodeParms)) {
				filterarray.put(filter);
				return new MyInputStream(direct);
			}
			try {

				InputStream decoderStream = getDecoderStream(filter, parms,
						getDecoderStream(filterarray, decodeParms, direct));
				return decoderStream;
			} catch (IOException ioe) {
				throw new PDFIOException("Could not get decoder stream", ioe);
			}
		}
	}

	private InputStream getDecoderStream(PDFName filtername, PDFDictionary decodeParms, boolean direct)
			throws PDFIOException, PDFInvalidObjectException {
		try {
			return getDecoderStream(filtername, decodeParms, new MyInputStream(direct));
		} catch (IOException ioe) {
			throw new PDFIOException("could not decode stream", ioe);
		}
	}

	// Wraps is in the decoder for one filter. Flate and LZW with a supported Predictor use the
	// built-in decompressor followed by PredictorDecodeFilter, with Colors and Columns defaulting
	// to 1. An unsupported predictor hands the whole parameter dictionary to the Jaws filter, or
	// else the Ghostscript one. No predictor, or Predictor 1, gives the plain decompressor. LZW's
	// EarlyChange defaults to 1, and unknown names throw IOException.
	static InputStream getDecoderStream(PDFName filtername, PDFDictionary decodeParms, InputStream is)
			throws IOException, PDFInvalidObjectException {
		if (filtername.equals(DecodeFilters.FlateDecode)) {
            PDFInteger predictor = null;
			if (decodeParms != null) {
				predictor = (PDFInteger) decodeParms.get(KEY_Predictor);
			}

			if (predictor != null && !predictor.equals(PDFInteger.ONE)) {
                PDFInteger bits = (PDFInteger) decodeParms
						.get(KEY_BitsPerComponent);
				if (bits == null)
					bits = PDFInteger.EIGHT;
				if (PredictorDecodeFilter.isSupportedPredictor((int) predictor.getInt(), (int) bits.getInt())) {

					InputStream uncompressed = new InflaterInputStream(is);
                    PDFInteger columns = (PDFInteger) decodeParms
							.get(KEY_Columns);
                    PDFInteger colors = (PDFInteger) decodeParms
							.get(KEY_Colors);

					return new PredictorDecodeFilter(uncompressed, (int) predictor.getInt(), (int) bits.getInt(),
							colors == null ? 1 : (int) colors.getInt(), columns == null ? 1 : (int) columns.getInt());
				} else

				if (JawsFlateDecodeFilter.isAvailable())

					return new JawsFlateDecodeFilter(is, (PSDict) decodeParms.toPS());
				else return new GhostscriptFlateDecodeFilter(is, (PSDict) decodeParms.toPS());
			} else
				return new InflaterInputStream(is);
		} else if (filtername.equals(DecodeFilters.LZWDecode)) {
            PDFInteger predictor = null;
			if (decodeParms != null) {
				predictor = (PDFInteger) decodeParms.get(KEY_Predictor);
			}

			if (predictor != null && !predictor.equals(PDFInteger.ONE)) {
                PDFInteger bits = (PDFInteger) decodeParms
						.get(KEY_BitsPerComponent);
				if (bits == null)
					bits = PDFInteger.EIGHT;
				if (PredictorDecodeFilter.isSupportedPredictor((int) predictor.getInt(), (int) bits.getInt())) {

                    PDFInteger earlyChange = (PDFInteger) decodeParms
							.get(KEY_EarlyChange);

					InputStream uncompressed = new LZWDecodeFilter(is,
							earlyChange == null ? 1 : (int) earlyChange.getInt());

                    PDFInteger columns = (PDFInteger) decodeParms
							.get(KEY_Columns);
                    PDFInteger colors = (PDFInteger) decodeParms
							.get(KEY_Colors);

					return new PredictorDecodeFilter(uncompressed, (int) predictor.getInt(), (int) bits.getInt(),
							colors == null ? 1 : (int) colors.getInt(), columns == null ? 1 : (int) columns.getInt());
				} else

				if (JawsLZWDecodeFilter.isAvailable())

					return new JawsLZWDecodeFilter(is, (PSDict) decodeParms.toPS());
				else return new GhostscriptLZWDecodeFilter(is, (PSDict) decodeParms.toPS());
			} else {
                PDFInteger earlyChange = null;
				if (decodeParms != null)
					earlyChange = (PDFInteger) decodeParms.get(KEY_EarlyChange);
				return new LZWDecodeFilter(is, earlyChange == null ? 1 : (int) earlyChange.getInt());
			}
		} else if (filtername.equals(DecodeFilters.ASCII85Decode))
			return new ASCII85DecodeFilter(is);
		else if (filtername.equals(DecodeFilters.ASCIIHexDecode))
			return new ASCIIHexDecodeFilter(is);
		else if (filtername.equals(DecodeFilters.RunLengthDecode))
			return new AdobeRunLengthDecodeFilter(is);
		else if (filtername.equals(DecodeFilters.DCTDecode))
			return new DCTDecodeFilter(is);
		else if (filtername.equals(DecodeFilters.CCITTFaxDecode)) {
			// CCITTFax parameters are always passed, as an empty dictionary when there are none.
			PSDict params = (PSDict) (decodeParms == null ? new PDFDictionary() : decodeParms).toPS();
			if (JawsCCITTFaxDecodeFilter.isAvailable())
				return new JawsCCITTFaxDecodeFilter(is, params);
			else
				return new GhostscriptCCITTFaxDecodeFilter(is, params);
		} else
			throw new IOException("Can not decode this stream" + filtername);
	}



	// Wraps os in the encoder for one filter, the counterpart of getDecoderStream, so data written
	// to the result comes out encoded in os. streamDict supplies the image data DCT needs, and
	// decodeParms the predictor settings.
	private static OutputStream getEncoderStream(PDFName filtername, OutputStream os,
			PDFAbstractDictionary streamDict, PDFAbstractDictionary decodeParms, boolean tryHard)
			throws IOException, PDFInvalidObjectException {

		if (filtername.equals(DecodeFilters.DCTDecode)) {
            int width = TypeCheck.asInt(streamDict.get(KEY_Width));
            int height = TypeCheck.asInt(streamDict.get(KEY_Height));
			// JPEG quality comes from the JpgQuality key if present, else 75.
			int quality = 75;
			if (streamDict.known(JPGQUALITY))
				quality = TypeCheck.asInt(streamDict.get(JPGQUALITY));

            PDFObject cs = streamDict.get(KEY_ColorSpace);
            PDFColorSpace colorSpace = PDFColorSpaceFactory.createColorSpace(cs);
            int numChans = colorSpace.getComponents();
			// colour space code for the encoder: 1 gray, 2 RGB, 4 CMYK, 0 unknown
			int jcs = 0;

			switch (numChans) {
			case 1:
				jcs = 1;
				break;
			case 3:
				jcs = 2;
				break;
			case 4:
				jcs = 4;
				break;
			default:
				jcs = 0;
				break;
			}
			return new DCTEncodeFilter(width, height, jcs, numChans, quality, os);
		} else if (filtername.equals(DecodeFilters.FlateDecode)) {
            PDFInteger predictor = null;
			if (decodeParms != null) {
				predictor = (PDFInteger) decodeParms.get(KEY_Predictor);
			}

			// tryHard selects Deflater.BEST_COMPRESSION, which is 9; otherwise level 7 is used.
			int level = tryHard ? Deflater.BEST_COMPRESSION : 7;

			if (predictor != null && !predictor.equals(PDFInteger.ONE)) {
                PDFInteger bits = (PDFInteger) decodeParms
						.get(KEY_BitsPerComponent);
				if (bits == null)
					bits = PDFInteger.EIGHT;
				if (PredictorEncodeFilter.isSupportedPredictor((int) predictor.getInt(), (int) bits.getInt())) {

					// The predictor runs first on the written bytes and the deflater compresses
					// its output, the reverse of the decode side.
					OutputStream encoder = new DeflaterOutputStream(os, new Deflater(level));
                    PDFInteger columns = (PDFInteger) decodeParms
							.get(KEY_Columns);
                    PDFInteger colors = (PDFInteger) decodeParms
							.get(KEY_Colors);

					return new PredictorEncodeFilter(encoder, (int) predictor.getInt(), (int) bits.getInt(),
							colors == null ? 1 : (int) colors.getInt(), columns == null ? 1 : (int) columns.getInt());
				} else {

					if (JawsFlateEncodeFilter.isAvailable())

						return new JawsFlateEncodeFilter(os, (PSDict) new PDFDictionary(decodeParms).toPS(), -1);
					else return new GhostscriptFlateEncodeFilter(os, (PSDict) new PDFDictionary(decodeParms).toPS(), -1);
				}
			} else {
				return new BufferedOutputStream(new DeflaterOutputStream(os, new Deflater(level)));
			}
		} else if (filtername.equals(DecodeFilters.LZWDecode)) {
            PDFInteger predictor = null;
			if (decodeParms != null) {
				predictor = (PDFInteger) decodeParms.get(KEY_Predictor);
			}

			if (predictor != null && !predictor.equals(PDFInteger.ONE)) {
                PDFInteger bits = (PDFInteger) decodeParms
						.get(KEY_BitsPerComponent);
				if (bits == null)
					bits = PDFInteger.EIGHT;
				if (PredictorEncodeFilter.isSupportedPredictor((int) predictor.getInt(), (int) bits.getInt())) {

                    PDFInteger earlyChange = (PDFInteger) decodeParms
							.get(KEY_EarlyChange);

					OutputStream encoder = new LZWEncodeFilter(os, earlyChange == null ? 1 : (int) earlyChange.getInt());

                    PDFInteger columns = (PDFInteger) decodeParms
							.get(KEY_Columns);
                    PDFInteger colors = (PDFInteger) decodeParms
							.get(KEY_Colors);

					return new PredictorEncodeFilter(encoder, (int) predictor.getInt(), (int) bits.getInt(),
							colors == null ? 1 : (int) colors.getInt(), columns == null ? 1 : (int) columns.getInt());
				} else {

					if (JawsLZWEncodeFilter.isAvailable())

						return new JawsLZWEncodeFilter(os, (PSDict) new PDFDictionary(decodeParms).toPS(), -1);
					else return new GhostscriptLZWEncodeFilter(os, (PSDict) new PDFDictionary(decodeParms).toPS(), -1);
				}
			} else {
                PDFInteger earlyChange = null;
				if (decodeParms != null)
					earlyChange = (PDFInteger) decodeParms.get(KEY_EarlyChange);
				return new LZWEncodeFilter(os, earlyChange == null ? 1 : (int) earlyChange.getInt());
			}
		} else if (filtername.equals(DecodeFilters.CCITTFaxDecode)) {

			if (JawsCCITTFaxEncodeFilter.isAvailable())

				return new JawsCCITTFaxEncodeFilter(os, (PSDict) new PDFDictionary(decodeParms).toPS(), -1);
			else return new GhostscriptCCITTFaxEncodeFilter(os, (PSDict) new PDFDictionary(decodeParms).toPS(), -1);
		} else if (filtername.equals(DecodeFilters.RunLengthDecode))
			return new AdobeRunLengthEncodeFilter(os);
		else if (filtername.equals(DecodeFilters.ASCII85Decode))
			return new ASCII85EncodeFilter(os);
		else if (filtername.equals(DecodeFilters.ASCIIHexDecode))
			return new ASCIIHexEncodeFilter(os);
		else throw new IOException("Can not encode this stream with filter " + filtername);
	}

    // Writes the dictionary, the keyword lines and the raw data, returning the bytes written.
    // getLength(true) runs before the dictionary is written so that Length is present and matches
    // the data. Data small enough for the cache comes from an array; otherwise it is copied from
    // the temporary file or the source, and exactly Length bytes have to be available.
    public long writeTo(OutputStream os) throws IOException {

        byte[] stream;
        try {
            stream = getStream(true);
        } catch (PDFInvalidObjectException ioe) {
            throw new IOException("Can't copy Stream " + ioe.getMessage());
        } catch (PDFIOException ioe) {
            throw new IOException("Can't copy Stream " + ioe.getMessage());
        }

        int length = getLength(true);

        long z = _d.writeTo(os);
        z += write(os, "\nstream\n");

        if (stream != null) {

            // A mismatch is only reported on System.err, and Length is still passed as the count
            // to write.
            if (stream.length != length) {
                System.err.println("length = " + stream.length);
                System.err.println(" != length = " + length);
                System.err.println(_d);
            }
            z += write(os, stream, length);

        } else {

            InputStream is;
            if (_offset == TEMPFILE) {
                is = new FileInputStream(tempFile);
            } else
                try {
                    is = objectLoader.getStream(_offset);
                } catch (PDFIOException ioe) {
                    throw new IOException("Can't copy Stream " + ioe.getMessage());
                }

            if (StreamUtils.copy(is, os, length) != length)
                throw new IOException("Unexpected end of file in stream data.");
            z += length;
        }

        z += write(os, "endstream");
        return z;
    }

	// Writes this stream as a complete indirect object at the current position of target, then
	// makes target its source. The input stream is opened and Length fixed before the header is
	// built; header and dictionary are built in memory and written in one piece at the recorded
	// position. For a stream read from a source file, _offset is then set to where the data now
	// starts in target, and objectLoader is replaced in every case.
	public void writeToRAF(PDFBaseFile target) throws IOException, PDFInvalidObjectException, PDFIOException {
		long streamDictPosition = target.getFilePointer();

		InputStream is = getStreamAsInputStream(false);

		getLength(true);

		ByteArrayOutputStream os = new ByteArrayOutputStream();

        os.write(StringConvert.toByteArray(writeObjectHeader()));

        _d.writeTo(os);

        write(os, "\nstream\n");

		target.seek(streamDictPosition);
		target.write(os.toByteArray());

		long streamDataPosition = target.getFilePointer();

		byte[] buffer = StreamUtils.getBuffer();
		for (int n; (n = is.read(buffer)) > 0;)
			target.write(buffer, 0, n);
		is.close();
		StreamUtils.freeBuffer(buffer);

		target.writeBytes("endstream\nendobj\n");

		if (_offset >= 0)
			_offset = streamDataPosition;

        objectLoader = new StreamObjectLoader(target);
	}

    // Loader that reads stream data from a PDFBaseFile at given positions; it serves streams only
    // and throws for object requests.
    public static class StreamObjectLoader implements PDFObjectLoader {
		private PDFBaseFile raf;

		public StreamObjectLoader(PDFBaseFile raf) {
			this.raf = raf;
		}

		public PDFNormalObject getObject(int objectNumber)
				throws PDFFormatException, PDFInvalidObjectException, PDFIOException,
				PDFException {
			throw new RuntimeException("This stream loader is not for loading objects");
		}

		public byte[] readStream(long offset, int length) throws PDFIOException {
			return raf.readStream(offset, length);
		}

		public InputStream getStream(long offset) throws PDFIOException {
			return raf.getInputStream(offset);
		}
	}

	// Cloning shares the data as the copy constructor does; only the dictionary is cloned.
	public Object clone() throws CloneNotSupportedException {
		return new PDFStream(this);
	}

	// Raw data as a buffered stream: from the array when it fits the cache, otherwise from
	// MyInputStream. The buffer size is the array length clamped to 1..8192, since
	// BufferedInputStream rejects a size of 0.
	public InputStream getStreamAsInputStream(boolean direct)
			throws PDFIOException, PDFInvalidObjectException, IOException {
		byte[] bytes = getStream(true);
		if (bytes == null) {

			return new BufferedInputStream(new MyInputStream(direct));
		} else {
			int size = bytes.length;
			if (size > 8192)
				size = 8192;
			else if (size == 0)
				size = 1;
			return new BufferedInputStream(new ByteArrayInputStream(bytes), size);
		}
	}

	// Raw data as an array, loaded whatever its size.
	protected byte[] getStream() throws PDFIOException, PDFInvalidObjectException {
		return getStream(false);
	}

	// Returns the raw, still-encoded data as an array; with onlyCachable, data longer than the
	// StreamCache limit yields null. Source data goes through StreamCache.loadStream, with -1 when
	// Length is absent, and without changing state. A temporary file is read completely and, if it
	// fits the limit, kept as _s. A stream being built is closed first, and a loaded stream
	// returns its own array, not a copy.
	private byte[] getStream(boolean onlyCachable) throws PDFIOException, PDFInvalidObjectException {
		if (_offset >= 0) {
            PDFObject lengthObject = _d.get(KEY_Length);
            int length;
			if (lengthObject == null) {
				length = -1;
			} else {
				length = streamLength(lengthObject);
			}
			if (onlyCachable) {

				if (length > StreamCache.currentMaxBufferSize(false))
					return null;
			}
            StreamCache cache = StreamCache.getCache();
            return cache.loadStream(objectLoader, _offset, length);
		} else
			switch ((int) _offset) {
			case TEMPFILE:
				try {
                    int length = (int) tempFile.length();

					if (onlyCachable)
						if (length > StreamCache.currentMaxBufferSize(false))
							return null;

                    FileInputStream fis = new FileInputStream(tempFile);
                    byte[] buffer = new byte[length];
					if (StreamUtils.readExactly(fis, buffer, 0, length) != length)
						throw new PDFIOException("Temporary file is to short: " + tempFile);
					fis.close();

					if (length <= StreamCache.currentMaxBufferSize(false)) {
						_s = buffer;
						_offset = ALREADYLOADED;
						StreamCache.addToCurrentTotalSize(length);
					}
					return buffer;
				} catch (IOException e) {
					throw new PDFIOException(e.getMessage());
				}
			case STREAMSOURCE:
				close();
				return getStream(onlyCachable);
			case ALREADYLOADED:
				return _s;
			}
		throw new RuntimeException("Unexpected condition.");
	}

	// Accepts only numbers from 0 to Integer.MAX_VALUE, since the arrays and counts used here are
	// int.
	private int streamLength(PDFObject lengthObject) throws PDFInvalidObjectException {
		if (!(lengthObject instanceof PDFNumber)) {
			throw err("Length is not a number");
		}
		long l = ((PDFNumber) lengthObject).getInt();
		if (l < 0 || l > Integer.MAX_VALUE) {
			throw err("Length " + l + " is out of range");
		}
		return (int) l;
	}

	// Replaces the data with rawData as given, taken as already encoded for the current Filter,
	// which is left unchanged. Length is updated and the dictionary is marked modified.
	public void setRawData(byte[] rawData) {
		_offset = ALREADYLOADED;

		_s = rawData;

		_d.setLength(_s.length);
		StreamCache.addToCurrentTotalSize(_s.length);

		_d.setModified(true);

		_ss = null;
	}

	// Streams are always replaced by a new reference created in pdf.
	public PDFObject normalizeIndirection(PDF pdf) throws PDFException {
		return pdf.createNewReference(this);
	}

	// Built from the same _offset and dictionary that equals compares first, so equal streams get
	// equal hashes.
	public int hashCode() {
		return (int) _offset * 37 + _d.hashCode();
	}

	// Equal when state and dictionary match and then, by state: the same source position, the same
	// temporary file, the same builder instance, or byte arrays with the same content.
	public boolean equals(Object o) {

		if (o instanceof PDFStream) {
			PDFStream s = (PDFStream) o;
			if (this == s)
				return true;

			if (_offset != s._offset) {

				return false;
			}

			if (!_d.equals(s._d)) {

				return false;
			}

			if (_offset >= 0)

				return _offset == s._offset;
			else
				switch ((int) _offset) {
				case TEMPFILE:
					return tempFile.equals(s.tempFile);
				case STREAMSOURCE:
					return _ss == s._ss;
				case ALREADYLOADED:
					if (_s == s._s)
						return true;
					else
						return Arrays.equals(_s, s._s);
				}
			throw new RuntimeException("Unexpected condition...");
		} else {

			return false;
		}
	}

	// Dictionary methods forward to _d; known is containsKey under another name.
	public void put(PDFName key, PDFObject value) {
		_d.put(key, value);
	}

	public PDFObject get(PDFName key) {
		return _d.get(key);
	}

	public PDFObject getImediate(PDFName key) {
		return _d.getImediate(key);
	}

	public PDFObject remove(PDFName key) {
		return _d.remove(key);
	}

	public int size() {
		return _d.size();
	}

	public Enumeration keys() {
		return _d.keys();
	}

	public Enumeration elements() {
		return _d.elements();
	}

	public void removeAllElements() {
		_d.removeAllElements();
	}

	public boolean containsKey(PDFName name) {
		return _d.containsKey(name);
	}

	public boolean known(PDFName name) {
		return _d.containsKey(name);
	}

	public String toString() {

		ACStringBuilder result = new ACStringBuilder();

		if (_offset >= 0)
			result.append("stream referenced in input file");
		else
			switch ((int) _offset) {
			case TEMPFILE:
				result.append("stream saved in a temporary file");
				break;
			case STREAMSOURCE:
				result.append("stream currently created");
				break;
			case ALREADYLOADED:
				result.append("loaded stream");
				break;
			}
		result.append("\n");
		result.append(_d.toString());
		return result.toString();
	}

	// Resources object assigned through setParentResources; this class only stores it.
	private PDFResources parentResources;

	public PDFResources getParentResources() {
		return parentResources;
	}

	public void setParentResources(PDFResources r) {
		parentResources = r;
	}

	// Command-line check: each argument is opened as a PDF, normalized, written out as a rewritten
	// copy and closed. Failures are counted and printed, and the total time is reported.
	public static void main(String[] args) throws Exception {

		PDFAppErrorDisplayDevice.initErrorManager(args, "PDFStream");

		long start = System.currentTimeMillis();
		int exceptions = 0;

		for (int i = 0; i < args.length; i++) {
			System.out.println("processing " + args[i]);
			PDF pdf = null;
			try {
				pdf = new PDF(args[i]);
				pdf.normalize(false);
				pdf.writeCopyToFile("/home/jdoe/out/rewritten.pdf");
				pdf.close();

			} catch (Throwable e) {
				System.err.println("Error: " + e);
				exceptions++;
				try {
					// pdf is still null when opening failed; the exception this causes is ignored
					// along with any other close failure.
					pdf.close();
				} catch (Throwable e1) {
				}

			}
			Runtime.getRuntime().gc();
		}
		long end = System.currentTimeMillis();
		System.out.println("Processed " + args.length + " files in " + (end - start) / 1000.0 + " seconds.");
		System.out.println(exceptions + " files failed with an exception.");
	}

	// Key read by the DCT encoder for JPEG quality.
	public static final ArtComPDFName JPGQUALITY = new ArtComPDFName("JpgQuality");
}
