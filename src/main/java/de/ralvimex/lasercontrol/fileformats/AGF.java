/*
 * Decodes AGF raster files. readParameter consumes the fixed 1024-byte header and keeps the parsed
 * values, then each readScan call fills one line of vertPixel pixels from the stream that follows.
 * A line comes as plain run codes, as a zlib block (version 3 and up), or as a signed repeat count
 * that stands for whole lines of one state. That count lives in skipcode between calls, so one
 * instance must read one stream strictly in order. Integers are big-endian and doubles
 * little-endian.
 */
package de.ralvimex.lasercontrol.fileformats;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Class describing the AGF file format.
 * <br>
 * An instance of the AGF class is used to read the AGF header
 * and the scan data.
 */
public class AGF extends BinaryFileReader {

    /**
     * Maximum version supported by this implementation. 
     */
    public final static int VERSION         = 4;

    /** AGF header magic number. */
    private final static int MAGIC          = 0x00070499;
    
    /** Size of the AGF header in bytes. */
    private final static int HEADERSIZE      = 0x0400;

    // AGF file version
    private int version;

    // start of line density, image and layer name directory
    private long startOfLineDir;
    private long startOfImage;
    private long startOfTags;

    // AGF header data (except start of...)
    private AGFParameter parameter;

    // number of remaining rows consisting of only one state (sign gives the state)
    private int skipcode = 0;

    
    
    // ------------------------------------------------------------------------ //
    // inflater classes
    // ------------------------------------------------------------------------ //
    Inflater decompresser   = null;
    /**
     * Grown only when a compressed block is larger than any before, then reused, so its length can
     * exceed the current block; only the first compressedBytes are handed to the inflater.
     */
    private byte[] inBuffer = null;
    /**
     * Created together with the inflater on first use and sized to one line of vertPixel bytes, so
     * a block that inflates to more bytes arrives in several chunks.
     */
    private byte[] outBuffer = null;

    /**
     * Create a new AGF object. This is used to parse an AGF file.
     */
    public AGF() {
        // Header integers and offsets are big-endian while doubles are little-endian; the reader
        // switches the buffer order for each value.
        super(ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN, "ISO8859_15");
        parameter = new AGFParameter();
    }

    private void readHeader(ByteBuffer bb) throws BinaryFileException {
        int magicNumber = readInt(bb);
        if (magicNumber != MAGIC) {
            throw new BinaryFileException("wrong magic number (got "+
                                          Integer.toHexString(magicNumber)+
                                          " expected "+
                                          Integer.toHexString(MAGIC)+")");
        }
        version = readInt(bb);
        if (version > VERSION)
            throw new BinaryFileException("AGF version "+version+" not supported");

        parameter.horiPixel             = readInt(bb);
        parameter.vertPixel             = readInt(bb);
        if ((parameter.horiPixel < 0) || (parameter.vertPixel < 0))
            throw new BinaryFileException("invalid AGF image size "+
                                          parameter.horiPixel+"x"+parameter.vertPixel);
        parameter.linesCMx              = readDouble(bb);
        parameter.linesCMy              = readDouble(bb);
        startOfLineDir                  = readInt(bb);
        startOfImage                    = readInt(bb);
        startOfTags                     = readInt(bb);
        // Values that are read and dropped still advance the buffer; removing such a read would
        // shift every later field.
        bb.get();            // compression mode
        readBoolean(bb);  // must be false for reading
        // The byte is used as an ordinal into Scan.BitsPerSample, so a value outside its range
        // ends in ArrayIndexOutOfBoundsException, not BinaryFileException.
        parameter.bitsPerSample         = Scan.BitsPerSample.values()[bb.get()];
        bb.get();                               // options bits
        parameter.laserIntensityFactor  = readDouble(bb);

        // next 4 integers are reserved
        readInt(bb);
        readInt(bb);
        readInt(bb);
        readInt(bb);
        
        parameter.advance               = readDouble(bb);
        parameter.pixelDistanceY        = readDouble(bb);
        parameter.focusAdvance          = readDouble(bb);
        parameter.positionX             = readDouble(bb);
        parameter.positionY             = readDouble(bb);
        parameter.focusOffsetIncrement  = readDouble(bb);
        readString(bb, 256);    // description

        readDouble(bb); // reserved, not used (orientation)
        
        // leave out next integer
        readInt(bb);

        parameter.repeatX                   = readInt(bb);
        parameter.repeatY                   = readInt(bb);

        // Version 4 and up repeat the three offsets as 64-bit values, which replace the 32-bit
        // ones read earlier. All fields read here take 420 of the 1024 header bytes, so the buffer
        // never underflows.
        if (version >= 4) {
        // handle long variants of file offsets for new large files
            startOfLineDir = readLong(bb);
            startOfImage = readLong(bb);
            startOfTags = readLong(bb);
        }
    }

    /**
     * Reads the AGF header from a file stream.
     * After the header has been read successfully readScan() can be called.
     */
    public AGFParameter readParameter(DataInputStream is) throws IOException, BinaryFileException {
        // Exactly HEADERSIZE bytes are consumed even though fewer are parsed, which leaves the
        // stream at the first line for readScan.
        byte []header = new byte[HEADERSIZE];
        if (!readData(is, header, HEADERSIZE))
            throw new BinaryFileException("cannot read AGF header");

        ByteBuffer bb = ByteBuffer.wrap(header);
        readHeader(bb);
        // Hands out a clone, so changes the caller makes do not reach the instance readScan
        // decodes with.
        return (AGFParameter)parameter.clone();
    }

    /**
     * Decodes an uncompressed line and stops once scan.pixel reaches vertPixel; a premature end of
     * stream surfaces as EOFException from readUnsignedByte.
     */
    private Scan readRuns(DataInputStream is, Scan scan) throws IOException {
        if (parameter.bitsPerSample == Scan.BitsPerSample.ONE_BIT) {
            while (scan.pixel < parameter.vertPixel) {
                int run = is.readUnsignedByte();
                // In a one-bit code the low seven bits plus one give the length (1 to 128) and the
                // high bit gives the state, so 0x85 is six pixels on and 0x00 is one pixel off.
                int runLength = (run & 0x7f) + 1;
                boolean laserOn = (run >= 0x80);
                scan.addBinaryRun(runLength, laserOn);
            }
        }
        else {
            while (scan.pixel < parameter.vertPixel) {
                // AGF greyscale: 0x00 : laser off, 0xff : laser full power
                int runLength = is.readUnsignedByte();
                byte grey = (byte)is.readUnsignedByte();
                scan.addGreyRun(runLength, grey);
            }
        }
        return scan;
    }

    /**
     * Fills the whole line from the pending skipcode without touching the stream. A positive count
     * means laser on or grey 0xff, and a negative one means off or 0x00.
     */
    private Scan fillScanFromSkipcode(Scan scan) {
        if (parameter.bitsPerSample == Scan.BitsPerSample.ONE_BIT) {
            boolean laserOn = (skipcode > 0);
            scan.addBinaryRun(parameter.vertPixel, laserOn);
        }
        else {
            // AGF greyscale: 0x00 : laser off, 0xff : laser full power
            byte grey;
            if (parameter.bitsPerSample == Scan.BitsPerSample.ONE_BIT)
                grey = (byte)((skipcode > 0 ? 0 : 0xff));
            else
                grey = (byte)((skipcode < 0 ? 0 : 0xff));
            scan.addGreyRun(parameter.vertPixel, grey);
        }
        // Steps the count one toward zero, so 3 covers this line and the next two calls, and -3
        // likewise runs through -2 and -1.
        skipcode = (skipcode > 0 ? skipcode-1 : skipcode+1);
        return scan;
    }
    

    /**
     * Reads the next scan from the current position in the stream and returns the
     * scan data. You must have called readParameter() once before this method may work properly.
     *
     * @param is File stream to read from.
     * @param scan Preallocated scan to receive the data.
     * @return Scan object containing the data.
     */
    public Scan readScan(DataInputStream is, Scan scan) throws IOException {
        scan.pixel = 0;
        
        if (skipcode != 0) {
            return fillScanFromSkipcode(scan);
        }
        // A nonzero value is a repeat count for the lines that follow, while zero announces line
        // data; DataInputStream reads it big-endian.
        skipcode = is.readInt();
        if (skipcode == 0) {
            if (version >= 3) {
                // compressed data
                int compressedBytes = is.readInt();
                if (compressedBytes < 0)
                    throw new IOException("invalid compressed track size "+compressedBytes);

                if ((inBuffer == null) || (inBuffer.length < compressedBytes))
                    inBuffer = new byte[compressedBytes];
                if (!readData(is, inBuffer, compressedBytes))
                    throw new IOException("cannot read compressed track data");
                
                // The inflater and output buffer are built once; resetting per line lets each
                // block be a separate zlib stream.
                if (decompresser == null) {
                    decompresser = new Inflater();
                    outBuffer = new byte[parameter.vertPixel];
                }
                decompresser.reset();
                decompresser.setInput(inBuffer, 0, compressedBytes);
                
                int decompressedBytes = 0;
                while (!decompresser.finished()) {
                    try {
                        decompressedBytes = decompresser.inflate(outBuffer);
                        // Zero output before the block is finished means the inflater cannot
                        // progress with the input it was given, for example when the block is
                        // truncated.
                        if (decompressedBytes == 0)
                            throw new IOException("AGF decompression error");
                    }
                    catch (DataFormatException e) {
                        throw new IOException("AGF decompression error");
                    }
                    
                    // check for horizontal delta compression
                    if (parameter.bitsPerSample == Scan.BitsPerSample.EIGHT_BIT) {
                        int start;
                        // Eight-bit lines are delta-coded: the first byte is absolute and each
                        // later byte is added to the previous pixel with byte wraparound, so 10,
                        // 5, -3 give 10, 15, 12. When a line arrives in several chunks, the later
                        // chunks start at index 0 and continue from the last pixel already stored.
                        if (scan.pixel == 0)
                        {
                            scan.addGreyRun(1, outBuffer[0]);
                            start = 1;
                        }
                        else {
                            start = 0;
                        }
                        for (int i = start; i < decompressedBytes; i++) {
                            scan.addGreyRun(1, (byte)(outBuffer[i] + scan.data[scan.pixel-1]));
                        }
                    }
                    else {
                        for (int i = 0; i < decompressedBytes; i++) {
                            // Compressed one-bit data inflates to the same run codes that readRuns
                            // reads directly.
                            int run = outBuffer[i] & 0xff;
                            int runLength = (run & 0x7f) + 1;
                            boolean laserOn = (run >= 0x80);
                            scan.addBinaryRun(runLength, laserOn);
                        }
                    }
                }
                // A line that inflates to more or fewer than vertPixel pixels is rejected.
                if (scan.pixel != parameter.vertPixel) {
                    throw new IOException("TODO");
                }
                if (parameter.bitsPerSample == Scan.BitsPerSample.EIGHT_BIT) {
                    // Stored grey values are inverted after delta decoding; signed arithmetic
                    // still gives the unsigned result, so 0xF6 becomes 0x09.
                    for (int i = 0; i < scan.pixel; i++) {
                        scan.data[i] = (byte)(255-scan.data[i]);
                    }
                }
            }
            else {
                // uncompressed mode
                scan = readRuns(is, scan);
            }
        }
        else {
            // The newly read count also covers this line, so a count of n yields n lines in all.
            scan = fillScanFromSkipcode(scan);
        }
        return scan;
    }
}
