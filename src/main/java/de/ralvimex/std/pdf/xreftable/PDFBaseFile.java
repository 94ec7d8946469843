package de.ralvimex.std.pdf.xreftable;

import de.ralvimex.std.pdf.PDFConstants;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNormalObject;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.pdf.utilities.StringConvert;
import de.ralvimex.std.util.ACStringBuilder;
import de.ralvimex.tools.ExecCmd;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/**
 *  This file represents the main PDF file.
 *  It extends a RandomAccessFile.
 */
public class PDFBaseFile
  extends RandomAccessFile
{
    /** Some constants. */
    public static final String STARTSTRING = "%PDF-";
    /**
     * The "%PDF-" marker must appear within this many leading bytes, or initRead rejects the file.
     */
    public static final int MAX_HEADER_LENGTH = 1024;

    /** This PDBaseFile is able to be written? */
    private boolean writable = true;

    /** This boolean becomes true with a call to close(). */
    private boolean isClosed = false;

    /** The file object. */
    private File file;

    /** Creates a new PDFBaseFile object. */
    public PDFBaseFile(File file) throws IOException
    {
        // Opens read-write by default.
        this(file, "rw");

        this.file = file;
    }

    /**
     * Creates a new PDFBaseFile object with given access mode.
     */
    public PDFBaseFile(File file, String mode)
      throws IOException
    {
        super(file, mode);

        // remember whether this file is writable
        writable = file.canWrite();

        this.file = file;
    }

    /**
     * This is the number of bytes that the current file pointer is behind
     * the real start of the file.  Is usually 0 but may be greater if there
     * was junk placed before the start of the PDF data.
     */
    private long headOffset = 0;

    /** This method has to use a modified getFilePointer(). */
    public long getFilePointer()
      throws IOException
    {
        // Positions are counted from the "%PDF-" marker, not from byte 0 of the file. With 3 junk
        // bytes before it, headOffset is 3 and a raw pointer of 10 reports 7.
        return (super.getFilePointer() - headOffset);
    }

    /** Returns the headOffset. */
    public long getHeadOffset()
    {
        return headOffset;
    }

    /** Returns the underlying file. */
    public File getFile()
    {
        return file;
    }

    /** This method has to set a modified file pointer. */
    public void seek(long pos)
      throws IOException
    {
        try {
            // Adds headOffset back, so seek(0) lands on the "%" of "%PDF-" and
            // seek(getFilePointer()) is a no-op.
            super.seek(pos + headOffset);
        } catch (IOException e) {
            throw e;
        }
    }

    /** This method adjusts the length of this file. */
    public long length() throws IOException
    {
        // Length of the PDF data without the leading junk, consistent with getFilePointer() and
        // seek().
        return (super.length() - headOffset);
    }

    /** This method closes the file and marks it as closed. */
    public void close() throws IOException
    {
        super.close();
        isClosed = true;
    }

    /**
     * Return the boolean isClosed variable.  This variable is true once
     * close() has been called.
     */
    public boolean isClosed()
    {
        return isClosed;
    }

    /**
     * Write a line.  Terminate the line with Unix-style "\n".
     */
    public void writeln(String line) throws IOException
    {
        write(StringConvert.toByteArray(line + "\n"));
    }

    /**
     * Writes the PDF header line with the header version, followed by a
     * comment line of binary characters.
     */
    public void writeHeader() throws PDFIOException
    {
        if (!writable) {
            throw new PDFIOException("File is not writable: " + file.getPath());
        }

        try {
            writeln(STARTSTRING + HeaderVersion.getString());
            // Second header line: a comment made only of characters above 127.
            writeln("%\u00d3\u00e3\u00cf\u00e2");
        } catch (IOException ioe) {
            throw new PDFIOException("Could not write header: " + file.getPath(), ioe);
        }
    }

    /**
     * Write an object.
     * @param obj Object which is written to the file.
     * @return The position of the written object.
     */
    public long writeObject(PDFNormalObject obj)
      throws PDFIOException, PDFInvalidObjectException
    {
        if (!writable) {
            throw new PDFIOException("File is not writable: " + file.getPath());
        }

        try {
            // The position before writing is the object's offset, returned for the xref table.
            long filePosition = getFilePointer();

            if (obj instanceof PDFStream) {
                // streams write themselves to the file
                ((PDFStream)obj).writeToRAF(this);
            } else {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                writeObject(os, obj);

                // write the ByteArrayOutputStream to the file
                seek(filePosition);
                write(os.toByteArray());
            }
            return filePosition;
        } catch (IOException ioe) {
            PDFIOException pioe = new PDFIOException("Could not write object: "
                                                     + file.getPath(), ioe);
            pioe.addOriginalException(ioe);
            throw pioe;
        }
    }


    /**
     * Write an object -- private static function version 
     * @param os The out-stream for the object to be written
     * @param obj The object which is to be written
     */
    private static void writeObject(OutputStream os, PDFNormalObject obj)
      throws IOException
    {
        // Object layout: header line, body, then "endobj" on its own line.
        PDFObject.writeln(os, obj.writeObjectHeader());

        // now write the rest of the object
        obj.writeTo(os);
        PDFObject.writeln(os, "\nendobj");
    }


    /**
      * Writes the trailer.
      * @param trailer The trailer PDFDictionary
      * @param startxref The start x-ref value.
      *
      */
    public void writeTrailer(PDFDictionary trailer, long startxref)
      throws PDFIOException
    {
        if (!writable) {
            throw new PDFIOException("File is not writable: " + file.getPath());
        }
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            
            writeTrailer(os, trailer, startxref);
            write(os.toByteArray());
        } catch (IOException ioe) {
            throw new PDFIOException("Could not write trailer: " + file.getPath(), ioe);
        }
    }

    private static void writeTrailer(OutputStream os,
                                     PDFDictionary trailer, long startxref) throws IOException
    {
        // Tail layout: "trailer", dictionary, "startxref", offset, "%%EOF", each ending in "\n".
        PDFObject.writeln(os, "trailer");
        trailer.writeTo(os);
        PDFObject.writeln(os, "");
        PDFObject.writeln(os, "startxref");
        PDFObject.writeln(os, new Long(startxref));
        PDFObject.writeln(os, "%%EOF");
    }

    // Functions for reading PDF data

    /**
     * Reads the first chars of the file, which should be %PDF-1.x,
     * and saves the values in "this". This function is the first to
     * read the PDF data.
     */
    public void initRead() throws PDFFormatException, PDFIOException
    {
        // A file shorter than this leaves the rest of the array zero; only the marker search and
        // the version characters are used.
        byte[] header = new byte[MAX_HEADER_LENGTH];

        try {
            read(header);
        } catch (IOException ioe) {
            throw new PDFIOException("Could not read header: " + file.getPath(), ioe);
        }

        String headerString;

        try {
            headerString = new String(header, PDFLibConfig.getInternalStringEncoding());
        } catch (UnsupportedEncodingException e) {
            throw new PDFIOException("Could not read header: " + file.getPath(), e);
        }

        // search the beginning of the pdf content
        headOffset = headerString.indexOf(STARTSTRING);    // Standard is 0
        if (headOffset == -1) {
            // test if the beginning can be printed:
            String substring = headerString.substring(0,20);
            for (int i = 0; i < substring.length(); i ++) {
              char c = substring.charAt(i);
              if (c == '\n' || c == '\0') {
                substring = substring.substring(0,i);
              
              }
            }
            // Quoted only if more than one character remains.
            if (substring.length() > 1) {
              substring = " (but with \"" + substring + "\")";
            }

            // determine the file type with the "file" command
            ByteArrayOutputStream baos = new ByteArrayOutputStream(200);
            try {
                String[] cmdarray = new String[]{"file", file.getPath()};
                // Runs the external "file" command to describe what the file is. If it cannot run,
                // the output is discarded and the message omits the description.
                ExecCmd.exec(cmdarray, baos, null);
            } catch (IOException e) {
                baos.reset();
            }
            String filetype = baos.toString().trim();

            String message = "File does not begin with " 
                + STARTSTRING + substring
                + ": " + file.getPath()
                + (filetype.length() > 0 ? '\n' + filetype : "");

            throw new PDFFormatException(message,
                                         0);
        }

        // The version is the three characters after the marker, e.g. "%PDF-1.4" gives "1.4".
        String pdfVersion = headerString.substring((int)headOffset + STARTSTRING.length(),
                                                   (int)headOffset + STARTSTRING.length() + 3);
        setHeaderVersion(new PDFName(pdfVersion));
    }

    /**
     * searches for "startxref" and determines the offset of the xref table
     */
    public long getStartXref()
        throws PDFIOException, PDFFormatException
    {
        byte[] buffer = null;
        long filePosition = -1;

        try {
            // search in the last few bytes of the file for "startxref xxxxx";
            // xxxxx is the substitute for the real position
            long SCANSIZE = PDFConstants.SCAN_STARTXREF;
            // Scans the last 10 KiB first and doubles the window each round (10240, 20480, ...).
            // Once the window covers the whole file, a miss throws.
            long fileLength = length();
            while (filePosition < 0) {
                long startPos = fileLength - Math.min(SCANSIZE, fileLength);
                seek(startPos);
    
                buffer = new byte[(int)(fileLength-startPos)];
                readFully(buffer);
    
                // search startxref (backwards)
                byte[] startxref = "startxref".getBytes();
                int i, j;
                // Matches "startxref" backwards from the end of the buffer, so the last occurrence
                // wins. When j reaches -1, i is the index of its "s".
                for (i = buffer.length - 1, j = startxref.length - 1;
                     i >= 0;
                     i--) {
                    if (buffer[i] == startxref[j]) {
                        j--;
                    } else {
                        // reset index j
                        j = startxref.length - 1;
                    }
                    if (j == -1) {
                        break;
                    }
                }
                if (j == -1) {
                    // found it: now read to end of line to obtain
                    // the file position of the xref record
                    seek(startPos + i + startxref.length + 1);
                    filePosition = getFilePointer();
                    // Everything up to and including the "%%EOF" line; the offset digits are at
                    // its start.
                    buffer = readToDelimiter(new String[]{"%%EOF"});
                } else {
                    if (SCANSIZE >= fileLength) {
                        throw new PDFFormatException("startxref not found: "
                                                     + file.getPath(),
                                                     length());
                    }
                    System.err.println("startxref not found within last "
                                       + SCANSIZE
                                       + " bytes of the file, continuing search...");
                    SCANSIZE *= 2;
                }
            }

        } catch (IOException ioe) {
            throw new PDFIOException("Could not read tail: " + file.getPath(), ioe);
        }

        if (buffer.length == 0) {
            throw new PDFFormatException("Unexpected end of file (startxref): "
                                         + file.getPath(), filePosition);
        }

        // parsing digits after the "startxref"
        ACStringBuilder sb = new ACStringBuilder();
        int x = 0;
        while (Character.isWhitespace((char)buffer[x])) x++;
        while (Character.isDigit((char)buffer[x])) {
            sb.append((char)buffer[x]);
            x++;
            if (x >= buffer.length) {
                throw new PDFFormatException("Unexpected end of file (startxref):"
                                             + file.getPath(), filePosition);
            }
        }

        return Long.parseLong(sb.toString());
    }


    /**
     * Reads the 20-byte xref table entry at the given offset.
     */
    public ObjectTableEntry readObjectTableEntry(long entryOffset)
        throws PDFIOException, PDFFormatException
    {
        byte[] buffer;
        try {
            seek(entryOffset);
            // Xref entries are fixed-width, 20 bytes each, so the entry is read whole.
            buffer = new byte[PDFConstants.XREF_ENTRY_SIZE];
            readFully(buffer);
        } catch (IOException ioe) {
            throw new PDFIOException("Could not read xref table entry: " + file.getPath(), ioe);
        }

        try {
            // Parse errors are rethrown as format errors carrying the path and entry offset.
            return ObjectTableEntry.getInstance(new String(buffer));
        } catch (PDFException pe) {
            PDFFormatException pdffe = new PDFFormatException(pe.getMessage() + " ("
                                                              + file.getAbsolutePath() + ")",
                                                              entryOffset);
            pdffe.addOriginalException(pe);
            throw pdffe;
        }
    }


    /** The PDF version of this file, read from or written to the header. */
    private PDFName HeaderVersion = new PDFName(PDFLibConfig.getPDFFormatVersion());

    /**
     * Returns the header PDF version of this file.
     */
    public PDFName getHeaderVersion()
    {
        return HeaderVersion;
    }

    /** Sets the header PDF version of this file. */
    public void setHeaderVersion(PDFName v)
    {
        HeaderVersion = v;
    }


    /**
     * Reads bytes up to one of the given delimiter strings followed by a
     * line end (LF, CR or CRLF), which is included in the result.
     */
    public byte[] readToDelimiter(String[] endstrings)
        throws IOException
    {
        ACStringBuilder sb = new ACStringBuilder(500);
        // For faster reading of the file a buffered RAF is used:
        BufferedRandomAccessFile braf = new BufferedRandomAccessFile(this);

        char c = (char)0;

        // Delimiters must not be longer than this, or copying into compare fails.
        final int maxlength = 40;                // max length of the delimiter keywords
        char[] compare = new char[maxlength];

        char lastEol = 0;
        boolean eof = false;
        boolean done = false;
        boolean found = false;

        do {
            try {
                c = (char)(braf.getByte() & 0xff);
            } catch (EOFException e) {
                eof = true;
            }

            switch (lastEol) {
              case 0: {
                  // The delimiter is checked only at a line end or at EOF, against the text read
                  // so far. On a match, the line end that follows it is recorded.
                  if (c == '\r' || c == '\n' || eof) {
                      for (int i = 0; i < endstrings.length; i++) {
                          if (sb.length() >= endstrings[i].length()) {
                              sb.getChars(sb.length() - endstrings[i].length(),
                                          sb.length(),
                                          compare,
                                          0);
                              String s = new String(compare, 0, endstrings[i].length());
                              
                              // delimiter found: remember the line end character
                              if (s.equals(endstrings[i])) {
                                  found = true;
                                  if (!eof) {
                                      lastEol = c;
                                  }
                              }
                          }
                      }
                  }

                  if (!eof) {
                      // The line end is appended, so the result includes the delimiter and its
                      // line end. Example: "1234\n%%EOF\n".
                      sb.append(c);
                  } else
                      // The file's tail is taken even without %%EOF, as readers do.
                      done = found || endstrings[0].equals("%%EOF");
              } break;
              case '\n': {
                  braf.close();
                  // The byte after the LF has already been consumed, so step back one so the next
                  // read starts on it.
                  seek(getFilePointer() - 1);
                  done = true;
              } break;
              case '\r': {
                  braf.close();
                  if (c == '\n') {
                      // CRLF is kept as a single two-byte line end.
                      sb.append(c);     // essential: append the second newline char
                  } else {
                      // A lone CR: the byte read after it belongs to the next line, so step back
                      // one.
                      seek(getFilePointer() - 1);
                  }
                  done = true;
              } break;
            }

        } while (!eof && !done);
        
        if (!done) {
            // determine what has been read
            String msg = "Delimiter not found: ";
            for (int i = 0; i < endstrings.length; i++) {
                msg += endstrings[i] + " ";
            }
            msg += "(" + sb.toString() + "): "
                + file.getPath();
            throw new IOException(msg);
        }

        byte[] buffer = StringConvert.toByteArray(sb.toString());

        return buffer;
    }


    /**
     * Reads a stream, i.e. a sequence of bytes until the string
     * "endstream".
     */
    public byte[] readStream(long offset, int length)
        throws PDFIOException
    {
        try {
            seek(offset);
            if (length != -1) {
                // Rejects negative lengths and lengths past the end before allocating. At offset
                // 100 in a 150-byte file, at most 50 is allowed.
                if (length < 0 || length > length() - offset) {
                    throw new EOFException("Invalid stream length " + length
                                           + " at offset " + offset);
                }
                // read 'length' bytes
                byte[] stream = new byte[length];
                readFully(stream);

                return stream;
            } else {
                byte[] stream_tmp = readToDelimiter(new String[]{"endstream"});

                int eol = 0;
                while (eol < 2 && eol < stream_tmp.length
                       && (stream_tmp[stream_tmp.length - 1 - eol] == '\n'
                           || stream_tmp[stream_tmp.length - 1 - eol] == '\r')) {
                    eol++;
                }
                length = stream_tmp.length
                    - "endstream".length() - eol;
                byte[] stream = new byte[length];
                System.arraycopy(stream_tmp, 0, stream, 0, length);

                return stream;
            }
        } catch (IOException ioe) {
            throw new PDFIOException("Could not read stream: " + file.getPath(), ioe);
        }
    }


    /**
     * An InputStream reading this file from a given offset.
     *
     * Note that is is not a BufferedInputStream. You should consider
     * it very carefully whether you want to use BufferedInputStream.
     */
    private class PDFFileInputStream extends InputStream
    {
        long offset;

        private byte[] read_buffer;
         // offset of the byte in read_buffer[0]
        private long read_buffer_offset;
        private int read_buffer_length;

        PDFFileInputStream(long offset)
        {
            this.offset = offset;
        }

        public int read()
            throws IOException
        {
            // refill the small read buffer if offset lies outside of it
            if (offset < read_buffer_offset
              || offset >= read_buffer_offset + read_buffer_length)
            {
                if(read_buffer == null)
                    read_buffer = new byte[64];

                synchronized (PDFBaseFile.this) {
                    if (PDFBaseFile.this.getFilePointer() != offset)
                        PDFBaseFile.this.seek(offset);

                    read_buffer_length = PDFBaseFile.this.read(read_buffer, 0, read_buffer.length);
                }

                read_buffer_offset = offset;

                // Nothing read means end of file.
                if (read_buffer_length <= 0)
                    return -1;
            }
            return 0xff & read_buffer[(int)(offset++ - read_buffer_offset)];
        }

        public int read(byte[] b)
            throws IOException
        {
            int n;

            synchronized (PDFBaseFile.this) {
                if (PDFBaseFile.this.getFilePointer() != offset)
                    PDFBaseFile.this.seek(offset);
                n = PDFBaseFile.this.read(b);
            }
            // -1 at end of file must not move the offset.
            if (n > 0)
                offset += n;
            return n;
        }

        public int read(byte[] b, int off, int len)
            throws IOException
        {
            int n;

            synchronized (PDFBaseFile.this) {
                if (PDFBaseFile.this.getFilePointer() != offset)
                    PDFBaseFile.this.seek(offset);
                n = PDFBaseFile.this.read(b, off, len);
            }
            if (n > 0)
                offset += n;
            return n;
        }

        public long skip(long n)
            throws IOException
        {
            long avail = PDFBaseFile.this.length() - offset;
            // Never skips past the end, so offset stays within the file length.
            if (avail < n){
                n = avail;
            }
            offset += n;
            return n;
        }

        public int available()
            throws IOException
        {
            long avail = PDFBaseFile.this.length() - offset;
            // The remaining length may exceed an int, so the result is capped.
            if (avail > (long)Integer.MAX_VALUE){
                return Integer.MAX_VALUE;
            }
            return (int)avail;
        }
    }

    public InputStream getInputStream(long offset)
        throws PDFIOException
    {
        return new PDFFileInputStream(offset);
    }


    /**
     * Reads one line; PDF line ends are LF, CR or CRLF.
     */
    public String readPDFLine()
        throws IOException
    {
        // For faster reading of the file a buffered RAF is used:
        BufferedRandomAccessFile braf = new BufferedRandomAccessFile(this);
        ACStringBuilder sb = new ACStringBuilder();
        try {
            while (true) {
                char c = (char)(braf.getByte() & 0xff);
                switch (c) {
                  // LF, CR and CRLF all end a line, and the line end is not returned.
                  case '\n':
                      break;
                  case '\r': {
                      // Consumes the LF of a CRLF so the next line does not start empty.
                      if (((char)braf.peekByte() & 0xff) == '\n') {
                          braf.getByte();
                      }
                  } break;
                  default:
                      sb.append(c);
                      continue;
                }
                break;
            }
        } catch (EOFException eofe) {
            // end of file ends the line
        }
        braf.close();
        return sb.toString();
    }

}
