/*
 * Reads a PDF file's cross-reference data, which is either a classic "xref" table or a
 * cross-reference stream, starting at a file offset. It builds a chain of sections linked through
 * next and follows each /Prev entry recursively. A set of visited offsets rejects a /Prev chain
 * that loops back. Every trailer or stream dictionary read is appended to the caller's vector in
 * the order visited. getObjectTableEntry walks the chain: table sections compute the entry
 * position from their range, stream sections decode a cached entry, and an object not found
 * anywhere yields an exception or a free entry depending on PDFLibConfig.
 */
package de.ralvimex.std.pdf.xreftable;

import de.ralvimex.std.pdf.PDFConstants;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFAbstractDictionary;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNormalObject;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.util.ACStringBuilder;
import de.ralvimex.std.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The class <code>XRefSection</code> is a object that represents a cross reference section in the
 * cross reference table at the end of the file.
 */
@SuppressWarnings("rawtypes")
public class XRefSection implements PDFObjectLoader {
	/**
	 * True for classic table subsections, false for cross-reference stream sections; it selects
	 * the lookup path in getObjectTableEntry.
	 */
	private boolean isXRef = true;
	private long startObjectNumber;
	private long count;
	/**
	 * For a table subsection, the file position of its first 20-byte-style fixed entry just after
	 * the header line; for a stream section, the offset of the stream object; -1 for the empty
	 * placeholder section.
	 */
	private long offset;
	private PDFBaseFile file;
	/**
	 * Section consulted when an object number is not found here; lookups recurse along this link.
	 */
	private XRefSection next = null;
	
	/**
	 * The static method <code>create</code> reads a xref section at the
	 * given offset and returns the section to that offset.
	 * The Vector contains all trailer dictionaries starting by the initial trailer
	 * followed by all secondary trailer dictionaries.
	 * @param file the PDF file
	 * @param offset the offset of the xref section
	 * @param trailerDicts receives the trailer dictionaries
	 * @return XRefSection
	 */
	public static XRefSection create(PDFBaseFile file, long offset, Vector trailerDicts) throws PDFException {
		// Each top-level call starts with an empty visited set, so cycle detection covers only
		// this one /Prev chain.
		return create(file, offset, trailerDicts, new HashSet<Long>());
	}

	private static XRefSection create(PDFBaseFile file, long offset, Vector trailerDicts, Set<Long> visitedOffsets) throws PDFException {
		// Set.add returns false when the offset is already present, so a /Prev that points back to
		// an already-read section throws instead of recursing forever.
		if (!visitedOffsets.add(Long.valueOf(offset))) {
			throw new PDFFormatException("Cyclic /Prev reference to xref section", offset);
		}
		XRefSection out = null;

		String firstLine = "";
		try {
			file.seek(offset);
			// Blank lines before the keyword are skipped.
			do {
				firstLine = file.readPDFLine();
			} while (firstLine.length() == 0);
		} catch (IOException ioe) {
			throw new PDFIOException("Could not read xref keyword / XRef stream", ioe);
		}

		// Any first line other than "xref" is taken to be the header of a stream object.
		if (firstLine.equals("xref")) { 	//normal xref table
			out = readXRef(file, offset, trailerDicts, visitedOffsets);
		} else {	//assume XRef stream dictionary object
			out = readCrossReferenceStream(file, offset, trailerDicts, visitedOffsets);
		}

		return out;
	} // of create


	/**
	 * Reads a normal cross reference table at the given offset.
	 */
	public static XRefSection readXRef(PDFBaseFile file, long offset, Vector trailerDicts) throws PDFException {
		return readXRef(file, offset, trailerDicts, visitedFrom(offset));
	}

	private static Set<Long> visitedFrom(long offset) {
		Set<Long> visited = new HashSet<Long>();
		visited.add(Long.valueOf(offset));
		return visited;
	}

	/**
	 * Reads from the current file position, so the "xref" keyword line must already have been
	 * consumed, as create does; the offset argument is not used for seeking here.
	 */
	private static XRefSection readXRef(PDFBaseFile file, long offset, Vector trailerDicts, Set<Long> visitedOffsets) throws PDFException {
		XRefSection last = null;
		XRefSection first = null;
		byte[] trailerData = null;
		String currentLine = null;
		
		try {
			// Each pass reads one subsection header such as "0 6"; because entries have the fixed
			// size XREF_ENTRY_SIZE, the entries are skipped by seeking 6 * XREF_ENTRY_SIZE bytes.
			// A line with fewer than two tokens or a non-numeric token, such as "trailer", ends
			// the loop and stays in currentLine.
			while (true) {
				currentLine = file.readPDFLine();
				StringTokenizer st = new StringTokenizer(currentLine);
				long startObjectNumber;
				long count;
				try {
					if (st.hasMoreTokens()) {
						startObjectNumber = Long.parseLong(st.nextToken());
					} else {
						break;
					}
					if (st.hasMoreTokens()) {
						count = Long.parseLong(st.nextToken());
					} else {
						break;
					}
					if (last == null) {
						// The recorded offset is the file pointer right after the header line,
						// that is, the first entry of this subsection.
						last = new XRefSection(startObjectNumber, count, file.getFilePointer(), file);
						first = last;
					} else {
						// Each later subsection links back to the previous one, so the returned
						// last subsection heads a chain ending at first.
						last = new XRefSection(startObjectNumber, count, file.getFilePointer(), file, last);
					}
					file.seek(file.getFilePointer() + PDFConstants.XREF_ENTRY_SIZE * count);
				} catch (java.lang.NumberFormatException nfe) {
					break;
				}
			}
		} catch (IOException ioe) {
			throw new PDFIOException("Could not read next subsection", ioe);
		}
		// A table with no subsections still gets a placeholder with count 0, so every lookup falls
		// through to next.
		if (last == null) {
			last = new XRefSection(0, 0, -1, file);
			first = last;
		}

		// check trailer keyword
		while (! currentLine.trim().equals("trailer")) {
			// handles the case of "trailer 114 0 R"
			if (currentLine.trim().startsWith("trailer") && currentLine.trim().length()>7) {
				// Handles a trailer given on the keyword line itself; 7 is the length of
				// "trailer", and the rest of the line becomes the data to parse instead of reading
				// up to startxref.
				String trailerText = currentLine.trim().substring(7).trim(); //length of trailer keyword
				trailerData = trailerText.getBytes();
				break;
			}
			try {
				// Searching for the trailer keyword stops with an error at an "%%EOF" line or at
				// the end of the file.
				if (currentLine.equals("%%EOF")) {
					throw new PDFFormatException("Found EOF looking for Trailer", file.getFilePointer());
				} else if (file.getFilePointer() >= file.length()) {
					throw new PDFFormatException("trailer dict not found", file.getFilePointer());
				}
			} catch (IOException ioe) {
				throw new PDFIOException("Could not get file position", ioe);
			}
			try {
				currentLine = file.readPDFLine();
			} catch (IOException ioe) {
				throw new PDFIOException("Could not read trailerdict", ioe);
			}
		} // end while
		
		long start;
		try {
			// The position before the dictionary text is passed to the parser as the object's
			// start offset.
			start = file.getFilePointer();
			if (trailerData == null) {
				trailerData = file.readToDelimiter(new String[] {"startxref"});
			}
		} catch (IOException ioe) {
			throw new PDFIOException("Could not read trailer dict", ioe);
		}

		// The first subsection, itself a PDFObjectLoader, is passed to the parser along with the
		// trailer bytes.
		PDFDictionary trailer = (PDFDictionary) PDFParserUtility.parseObject(start, trailerData, first);
		trailerDicts.addElement(trailer);

		// The older section named by /Prev is attached after first, so lookups try this table's
		// subsections from the last one read back to the first, then the older section; its
		// trailers are appended after this one.
		PDFInteger prev = (PDFInteger) trailer.get(PDFName.PREV);
		if (prev != null) {
			XRefSection prevSection = XRefSection.create(file, prev.getInt(), trailerDicts, visitedOffsets);
			first.addNext(prevSection);
		}

		return last;
	} //of readXRef
	
	public static XRefSection readCrossReferenceStream(PDFBaseFile file, long offset, Vector trailerDicts) throws PDFException {
		return readCrossReferenceStream(file, offset, trailerDicts, visitedFrom(offset));
	}

	/**
	 * The dictionary is parsed twice: once without a loader to get /Size and /Index, then again
	 * with the new section once it exists.
	 */
	private static XRefSection readCrossReferenceStream(PDFBaseFile file, long offset, Vector trailerDicts, Set<Long> visitedOffsets) throws PDFException {
		XRefSection xref = null;

		PDFAbstractDictionary xrefDict = null;
		byte[] dictBytes;

		try {
			file.seek(offset);
			// Leaves the file pointer just after the "stream" keyword.
			dictBytes = file.readToDelimiter(new String[] {"stream"});
			xrefDict = (PDFAbstractDictionary) PDFParserUtility.parseObject(0, dictBytes, null);
		} catch (IOException ioe) {
			throw new PDFIOException("Could not read CrossReferenceStream", ioe);
		}

		PDFInteger size = (PDFInteger) xrefDict.get(PDFName.SIZE);
		PDFArray streamIndex = null;
		// Without /Index the stream covers objects 0 to Size - 1, as if /Index were [0 Size].
		if (xrefDict.containsKey(KEY_INDEX)) {
			streamIndex = (PDFArray) xrefDict.get(KEY_INDEX);
		} else {
			streamIndex = new PDFArray(2);
			streamIndex.put(0, PDFInteger.ZERO);
			streamIndex.put(1, size);
		}

		// startObjectNumber and count are taken from the first /Index value and /Size; stream
		// lookups use /Index directly through getElementOffset instead of these fields.
		xref = new XRefSection(((PDFInteger) streamIndex.get(0)).getInt(), size.getInt(), offset, file, false);
		xrefDict = (PDFAbstractDictionary) PDFParserUtility.parseObject(0, dictBytes, xref);
		// For a stream, only its dictionary is recorded as the trailer.
		if (xrefDict instanceof PDFStream) {
			trailerDicts.addElement(((PDFStream)xrefDict).getStreamDictionary());
		} else {
			trailerDicts.addElement(xrefDict);
		}

		PDFInteger prev = (PDFInteger) xrefDict.get(PDFName.PREV);
		if (prev != null) {
			XRefSection prevSection = XRefSection.create(file, prev.getInt(), trailerDicts, visitedOffsets);
			xref.addNext(prevSection);
		}
		return xref;
	}

	/**
	 * The method <code>getElementFromCrossReferenceStream</code> reads the element with the object
	 * number obj from the XRefStream and returns it as a String
	 * @return the element as String, or an empty string if not found
	 */
	public String getElementFromCrossReferenceStream(long obj) throws PDFIOException, PDFFormatException {
		// Re-reads and parses the stream dictionary on each call; the seek and read leave the file
		// pointer after "stream", which getElement needs when it fills the cache.
		String out = "";
		PDFStream xrefDict = null;
		try {
			file.seek(offset);
			byte[] dat = file.readToDelimiter(new String[] {"stream"});
			xrefDict = (PDFStream) PDFParserUtility.parseObject(0, dat, null);
		} catch (IOException ioe) {
			throw new PDFIOException("Could not read CrossReferenceStream", ioe);
		} catch (PDFInvalidObjectException invalid) {
			throw new RuntimeException(invalid);
		}
		
		// -1 means no /Index range covers obj, and the result stays the empty string.
		long elementOffset = getElementOffset(obj, xrefDict);
		if (elementOffset != -1) {
			out = getElement(xrefDict, elementOffset);
		}
		
		return out;
	}

	private XRefStreamCache xrefStreamCache = null;
	
	/**
	 * Holds the decoded stream bytes and the three /W field widths. Every entry takes
	 * sumFieldLengths bytes, so with /W [1 2 1] each entry is 4 bytes and entry 3 occupies bytes
	 * 12 to 15.
	 */
	private class XRefStreamCache {
		int[] fieldLength = new int[3];
		int sumFieldLengths = 0;
		byte[] data;
		
		public XRefStreamCache(PDFArray fieldWidths, InputStream xrefStream) throws IOException {
			for (int i=0; i<3; i++) {
				int width = (int) ((PDFInteger) fieldWidths.get(i)).getInt();
				fieldLength[i] = width;
				sumFieldLengths += width;
			}
	
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			StreamUtils.copy(xrefStream, bos);
			data = bos.toByteArray();
			
			try {
				// Errors while closing are ignored because the data has already been copied.
				xrefStream.close();
			} catch (IOException e) {
			}
		}
		
		public byte[] get(long elementOffset) {
			byte[] out = new byte[sumFieldLengths];
			// No bounds check here; getElement checks the entry index before calling.
			System.arraycopy(data, ((int)elementOffset) * sumFieldLengths, out, 0, sumFieldLengths);
			return out;
		}
		
	}
	
	/**
	 * Drops the decoded stream data, so the next stream lookup reads and decodes it from the file
	 * again.
	 */
	public void clearCache() {
		xrefStreamCache = null;
	}
		
	/**
	 * 
	 * @param xrefDict The xref dictionary
	 * @param elementOffset the offset as long of the element
	 * @return the element if found or an empty string
	 * @throws PDFIOException
	 * @throws PDFFormatException
	 */
	private String getElement(PDFStream xrefDict, long elementOffset) throws PDFIOException, PDFFormatException {
		// The cache is built on the first call for this section and reused by later calls. /W must
		// hold exactly three integers from 0 to 8 bytes each.
		String out = "";

		if (xrefStreamCache == null) {
			PDFArray fieldWidths = (PDFArray) xrefDict.get(PDFName.W);
			if (!(fieldWidths instanceof PDFArray) || fieldWidths.size() != 3) {
				throw new PDFFormatException("Unsupported format for XRef stream (/W) at offset " + offset, offset);
			}
			for (int i = 0; i < 3; i++) {
				Object width = fieldWidths.get(i);
				if (!(width instanceof PDFInteger)
						|| ((PDFInteger) width).getInt() < 0
						|| ((PDFInteger) width).getInt() > 8) {
					throw new PDFFormatException("Unsupported format for XRef stream (/W) at offset " + offset, offset);
				}
			}
			InputStream xrefStream = null;
			try {
				// Relies on the file pointer left just after "stream" by
				// getElementFromCrossReferenceStream; the last 10 bytes of the returned data are
				// dropped before building the stream.
				byte[] rawData = file.readToDelimiter(new String[]{"endstream"});
				byte[] streamData = new byte[rawData.length - 10];
				System.arraycopy(rawData, 0, streamData, 0, rawData.length - 10);
				PDFStream stream = new PDFStream(xrefDict.getStreamDictionary(), streamData);
				xrefStream = stream.getContent(true);
				
				xrefStreamCache = new XRefStreamCache(fieldWidths, xrefStream);
			} catch (IOException ioe) {
				throw new PDFIOException("Could not read CrossReferenceStream", ioe);
			} catch (PDFInvalidObjectException invalid) {
				throw new RuntimeException(invalid);
			}
		}

		// With 4-byte entries and 40 bytes of data, entries 0 to 9 pass; 10 throws because (10 +
		// 1) * 4 > 40.
		if (elementOffset < 0
				|| (elementOffset + 1) * xrefStreamCache.sumFieldLengths > xrefStreamCache.data.length) {
			throw new PDFFormatException("Entry " + elementOffset + " is outside of XRef stream at offset " + offset, offset);
		}
		byte[] data = xrefStreamCache.get(elementOffset);
		out = getElementString(data, xrefStreamCache.fieldLength, xrefStreamCache.sumFieldLengths);
		return out;
	}
	
	public static final PDFName KEY_INDEX = new PDFName("Index");

	/**
	 * /Index holds pairs of first object number and count, and their entries are stored one after
	 * another. The entry position is the sum of the counts of earlier pairs plus obj - first. With
	 * /Index [0 5 20 3], object 21 gives 5 + 1 = 6 and object 10 gives -1.
	 */
	private long getElementOffset(long obj, PDFStream xrefDict) {
		long elementOffset = -1L;
		PDFArray streamIndex = null;
		if (xrefDict.containsKey(KEY_INDEX)) {
			streamIndex = (PDFArray) xrefDict.get(KEY_INDEX);
		} else {
			PDFInteger size = (PDFInteger) xrefDict.get(PDFName.SIZE);
			streamIndex = new PDFArray(2);
			streamIndex.put(0, PDFInteger.ZERO);
			streamIndex.put(1, size);
		}
		
		long index = 0;
		for (int i=0; i<streamIndex.size(); i=i+2) {
			int first = (int) ((PDFInteger) streamIndex.get(i)).getInt();
			int count = (int) ((PDFInteger) streamIndex.get(i+1)).getInt();
			
			if (obj >= first && obj < first + count) {
				long diff = obj - first;
				elementOffset = index + diff;
				break;
			} else {
				index += count;
			}
		}
			
		return elementOffset;
	}
	
	/**
	 * Each byte is written as two hex digits (adding 256 and dropping the leading '1' keeps a
	 * leading zero), and the field's digits are parsed as one big-endian number; a field of width
	 * 0 reads as 0.
	 */
	private String getElementString(byte[] data, int[] fieldLength, int sumFieldLengths) {
		ACStringBuilder field1s = new ACStringBuilder(fieldLength[0]);
		for (int ii=0; ii<fieldLength[0]; ii++) {
			field1s.append(Integer.toString(((data[ii] & 0xFF) + 256), 16).substring(1));
		}
		long field1l = (field1s.length() == 0 ? 0L : Long.parseLong(field1s.toString(), 16)) ;
		
		// Only entry types 1 and 2 produce text; any other type gives "", which makes
		// getObjectTableEntry move on to the next section.
		if (field1l != 1 && field1l != 2) return "";
		
		ACStringBuilder field2s = new ACStringBuilder(fieldLength[1]);
		for (int ii=fieldLength[0]; ii < (fieldLength[0] + fieldLength[1]); ii++) {
			field2s.append(Integer.toString(((data[ii] & 0xFF) + 256), 16).substring(1));
		}
		long field2l = (field2s.length() == 0 ? 0L : Long.parseLong(field2s.toString(), 16)) ;
		
		ACStringBuilder field3s = new ACStringBuilder(fieldLength[2]);
		for (int ii=fieldLength[0] + fieldLength[1]; ii < sumFieldLengths; ii++) {
			field3s.append(Integer.toString(((data[ii] & 0xFF) + 256), 16).substring(1));
		}
		long field3l = (field3s.length() == 0 ? 0L : Long.parseLong(field3s.toString(), 16)) ;
				
		// Type 1 with fields 1234 and 0 gives "1234 0 n"; type 2 with fields 7 and 3 gives "7 3
		// ObjectStream". The string is then read by ObjectTableEntry.getInstance.
		ACStringBuilder out = new ACStringBuilder(sumFieldLengths + 10);
		out.append(field2l);
		out.append(' ');
		out.append(field3l);
		if (field1l == 1) {
			out.append(" n");
		} else {
			out.append(' ');
			out.append("ObjectStream");
		}

		return out.toString();
	}
	
	/**
	 * Creates an <code>XRefSection</code> chained to the given next section.
	 *
	 * @param startObjectNumber the first object number in the section
	 * @param count the number of objects in the section
	 * @param offset the offset of the section entries in the file
	 * @param file the file
	 * @param next the next section
	 */
	private XRefSection(long startObjectNumber, long count, long offset, PDFBaseFile file, XRefSection next) {
		this.startObjectNumber = startObjectNumber;
		this.count             = count;
		this.offset            = offset;
		this.file              = file;
		this.next              = next;
	} // XRefSection()

	
	private XRefSection(long startObjectNumber, long count, long offset, PDFBaseFile file) {
		this.startObjectNumber = startObjectNumber;
		this.count             = count;
		this.offset            = offset;
		this.file              = file;
	} // XRefSection()
	
	private XRefSection(long startObjectNumber, long count, long offset, PDFBaseFile file, boolean isXRef) {
		this.startObjectNumber = startObjectNumber;
		this.count             = count;
		this.offset            = offset;
		this.file              = file;
		this.isXRef			   = isXRef;
	} // XRefSection()
	/**
	 * The <code>getObjectTableEntry</code> method is used to return a <code>ObjectTableEntry</code>
	 * for the object with the specified <code>objectNumber</code> from the xref table.
	 *
	 * @param objectNumber the object number
	 * @return ObjectTableEntry
	 */
	public ObjectTableEntry getObjectTableEntry(long objectNumber)
	  throws PDFIOException, PDFFormatException {
		// A table entry lies at offset + (objectNumber - startObjectNumber) * XREF_ENTRY_SIZE;
		// with start 10 and object 12 it is two entries past offset.
		if (isXRef) {	//Normal XRef table
			if (objectNumber >= startObjectNumber &&
	  			objectNumber < startObjectNumber + count)
	  			return file.readObjectTableEntry(offset + (objectNumber - startObjectNumber) * PDFConstants.XREF_ENTRY_SIZE);
			if (next != null) {
				return next.getObjectTableEntry(objectNumber);
			}
			// At the end of the chain, strict mode throws; otherwise a free entry with generation
			// MAX_GENERATION is returned.
			if (PDFLibConfig.getStrictXRefCheck()) {
				throw new PDFFormatException("ObjectNumber " + objectNumber + " has no entry in the xref table", offset + (objectNumber - startObjectNumber) * PDFConstants.XREF_ENTRY_SIZE);
			} else {
				return new FreeFiledOTEntry(0, PDFConstants.MAX_GENERATION);
			}
		} else {		//XRef stream dictionary object
			// An empty string means no /Index range covers the object or its entry type is neither
			// 1 nor 2.
			String s = getElementFromCrossReferenceStream(objectNumber);
			if (s == null||s.length() == 0) {
				 if (next != null) {
					 return next.getObjectTableEntry(objectNumber);
				 } else {
					 if (PDFLibConfig.getStrictXRefCheck()) {
					 	throw new PDFFormatException("ObjectNumber " + objectNumber + " has no entry in the CrossReference stream", 
						                             offset);
					 } else {
				 		return new FreeFiledOTEntry(0, PDFConstants.MAX_GENERATION);
					 }
				 }
			} 
			return ObjectTableEntry.getInstance(s);
		}
	} // getObjectTableEntry()

	/**
	 * The method <code>addNext</code> adds a XRefSection as the next
	 * XRefSection for this one.
	 */
	public void addNext(XRefSection nextSection) {
		// Replaces any next section already set.
		next = nextSection;
	} // addNext

	public String toString() {
		return "startObjectNumber = " + startObjectNumber + "\n" +
			   "count = " + count + "\n" +
			   "offset = " + offset + "\n" +
			   "next = " + next;
	}
	private PDFObjectLoader objectLoader = null;

	/**
	 * Passes the loader along the whole chain through recursion, so every linked section delegates
	 * to the same loader.
	 */
	public void setObjectLoader(PDFObjectLoader objectLoader) {
		this.objectLoader = objectLoader;
		if (next != null) {
			next.setObjectLoader(objectLoader);
		}
	} // set ObjectLoader

	/**
	 * Delegates to the loader set by setObjectLoader and throws a RuntimeException when none has
	 * been set.
	 */
	public PDFNormalObject getObject(int objectNumber) throws PDFException {
		if (objectLoader != null) {
			return objectLoader.getObject(objectNumber);
		}
		throw new RuntimeException("You must set an objectLoader to load a object from the trailer");
	} // of getObject

	public byte[] readStream(long streamOffset, int length) throws PDFIOException {
		if (objectLoader != null) {
			return objectLoader.readStream(streamOffset, length);
		} else {
			throw new RuntimeException("You must set an objectLoader to load stream data from the trailer");
		} 
	}

	public InputStream getStream(long streamOffset) throws PDFIOException {
		if (objectLoader != null) {
			return objectLoader.getStream(streamOffset);
		}
		throw new RuntimeException("You must set an objectLoader to get stream data from the trailer");
	}

	public boolean isXRef() {
		return isXRef;
	}
} // class XRefSection
