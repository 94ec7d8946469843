package de.ralvimex.std.ps.filter;

import java.io.IOException;

/** Implements some functions that are used by all PSSampleInputStreams. */
public abstract class PSSampleInputStreamBase extends java.io.FilterInputStream {

    /** The Bits per Component of the Input */
    protected int BitsPerComponentInput;

    /** The Bits per Component of the Output */
    protected int BitsPerComponentOutput;

    /** The value for "D_min" in Formula 4.1 of the PDF Reference, which
        has to be applied to the value obtained from the decoded filter data. Here the format is already
        converted to double since no conversion is needed. The upper limite "D_max" can be determined
        from the BitsPerComponent. */
    protected double[] decodeArray = null;

    /** The current index in decodeArray */
    protected int decodeIndex = 0;

    /** If decodeInverseArray[i] == true then i is inverted. This might be much faster than decodeArray
        since possibly there is no need to first interpolate and then convert the value. */
    protected boolean[] decodeInverseArray = null;

    /** Set false iff at least one value in decodeInverseArray is true */
    protected boolean decodeInverseArrayAllFalse = true;

    /** The current index in decodeInverseArray */
    protected int decodeInverseIndex = 0;

    /** The position of the LSB of the next sample in the byte of data. */
    protected int bitpointer = 0;

    /** bit-mask for 1 Bit per Sample */
    protected final static byte[] bitMask1 = {(byte) 0x80, (byte) 0x40, (byte) 0x20, (byte) 0x10,
        (byte) 0x08, (byte) 0x04, (byte) 0x02, (byte) 0x01
    };

    /** bit-mask for 2 Bits per Sample */
    protected final static byte[] bitMask2 = {(byte) 0xC0, (byte) 0x30, (byte) 0x0C, (byte) 0x03};

    /** bit-mask for 4 Bits per Sample */
    protected final static byte[] bitMask4 = {(byte) 0xF0, (byte) 0x0F};

    /** set to true when there are no more bytes */
    protected boolean eof = false;

    /** The current byte */
    protected byte curByte;

    /** The Maximum Value that can be obtained from the decoded filter data with
     * BitsPerComponent bits. */
    protected double maxvalinDouble;

    /** The Maximum Value that can be obtained when applying the decode Array with double-precision */
    protected double maxvaloutDouble;

    /** The Maximum Value that can be obtained when applying the decode Array with integer-precision */
    protected int maxvaloutInt;

    /** The Factor by which an input sample has to be multiplied for the conversion to the output range */
    protected double maxvalfactor;

    /** The number of samples per line of input. Used for skipping the remaining
        bits of a line. */
    int samplesPerLine;

    /** The current index of the sample. It is used for resetting the
        bitpointer after the last sample in a line which is not a multiple of
        8 Bits long. */
    int sampleIndex;

    /** Constructs a PSSampleInputStream with the specified number of bits per component
        and of samples per line. The output has the same BitsPerComponent as the input.
        No decode array is defined.
        @param BitsPerComponent The Number of Bits per Component.
        @param samplesPerLine The Number of Samples per Line of input */
    public PSSampleInputStreamBase(java.io.InputStream is, int BitsPerComponent, int samplesPerLine) throws java.io.IOException {
        super(is);
        initialize(BitsPerComponent, BitsPerComponent, null, samplesPerLine);
    }

    /** Constructs a PSSampleInputStream with the specified number of bits per component
        and of samples per line, and the specified Decode Array. The output has the same
        BitsPerComponent as the input.
        @param BitsPerComponent The Number of Bits per Component.
        @param decodeArray The Decode Array
        @param samplesPerLine The Number of Samples per Line of input */
    public PSSampleInputStreamBase(java.io.InputStream is, int BitsPerComponent, double[] decodeArray, int samplesPerLine) throws java.io.IOException {
        super(is);
        initialize(BitsPerComponent, BitsPerComponent, decodeArray, samplesPerLine);
    }

    /** Constructs a PSSampleInputStream with the specified number of bits per component
        and of samples per line, and the specified Decode Array.
        @param bpcInput The Number of Bits per Component of the Input.
        @param bpcOutput The Number of Bits per Component of the Output
        @param decodeArray The Decode Array
        @param samplesPerLine The Number of Samples per Line of input */
    public PSSampleInputStreamBase(java.io.InputStream is, int bpcInput, int bpcOutput, double[] decodeArray, int samplesPerLine) throws java.io.IOException {
        super(is);
        initialize(bpcInput, bpcOutput, decodeArray, samplesPerLine);
    }

    /**
     * Validates only the input bit depth; the output depth is taken as given. The first byte is
     * read here so that curByte is valid before the first sample is decoded.
     */
    private void initialize(int bpcIn, int bpcOut, double[] da, int spl) throws java.io.IOException {
        if (bpcIn == 1 || bpcIn == 2 || bpcIn == 4 || bpcIn == 8 || bpcIn == 12) {
            BitsPerComponentInput = bpcIn;
        } else {
            throw new IllegalArgumentException("Value " + bpcIn + " for BitsPerSample not supported");
        }
        BitsPerComponentOutput = bpcOut;
        samplesPerLine = spl; sampleIndex = 0;

        // This must come before any sample is decoded, because getNextSample reads from curByte
        // and only advances after it has used its bits. Empty input sets eof here, so
        // hasMoreSamples is false at once.
        nextByte();
        maxvalinDouble = bpcToMaxval(BitsPerComponentInput);
        // Example: 8 bits in and 4 bits out give 255 and 15, so the factor is 15/255, about
        // 0.0588. Equal depths give a factor of exactly 1.0, and then getNextSample skips scaling.
        maxvaloutDouble = maxvaloutInt = bpcToMaxval(BitsPerComponentOutput);
        maxvalfactor = maxvaloutDouble / maxvalinDouble;

        // Without a decode array there is a single non-inverted entry, so the per-sample index
        // always wraps back to 0.
        if (da == null) {
            decodeInverseArray = new boolean[1];
            decodeInverseArray[0] = false;
        } else {
            // The array holds one (D_min, D_max) pair per component.
            if (da.length % 2 != 0 || da.length == 0) throw new IllegalArgumentException("The length of decodeArray must be even and greater than 0.");
            decodeInverseArray = new boolean[da.length / 2];
            boolean isDefault = true;
            // A pair with D_min > D_max, e.g. [1 0], marks that component as inverted. isDefault
            // stays true only if every pair is exactly [0 1].
            for (int i = 0; i < da.length; i += 2) {
                if (da[i] != 0.0 || da[i + 1] != 1.0) isDefault = false;
                if (da[i] > da[i + 1]) {
                    decodeInverseArray[i / 2] = true;
                    decodeInverseArrayAllFalse = false;
                } else decodeInverseArray[i / 2] = false;
            }
            if (isDefault) {
                // no need to waste time on applying the decode Array
                da = null;
            }
            // decodeArray is null both when none was passed and when all pairs are [0 1]. The
            // inverse flags are kept in either case.
            decodeArray = da;
        }
    }

    /** Returns true if there are more samples to be read */
    public boolean hasMoreSamples() {
        return !eof;
    }

    /** Converts a number of bits per sample to the maxval.
        @param bpc = Bits per Component
    */
    public static int bpcToMaxval(int bpc) {
        // Examples: 1 -> 1, 8 -> 255, 12 -> 4095.
        return (1 << bpc) - 1;
    }

    /** Skip the remaining bits of the current byte. */
    public void nextLine() throws java.io.IOException {
        // Only a line that ended mid-byte needs an advance. At bitpointer 0, curByte already holds
        // the first byte of the next line, and advancing would drop it.
        if (bitpointer != 0) {
            bitpointer = 0;
            nextByte();
        }
    }

    static int counter = 0;

    /** Read the next byte. However, this does NOT skip a line. Use nextLine() for this */
    protected void nextByte() throws java.io.IOException {
        // super.read() takes one raw byte from the wrapped stream, not the sample-producing read()
        // of a subclass.
        int b = super.read();
        // At end of input curByte becomes (byte) -1, so callers must test eof rather than curByte.
        if (b == -1) {
            eof = true;
        }

        curByte = (byte) b;
        counter++;
    }

    /** read the next sample
        @see    read() */
    public abstract int getNextSample() throws java.io.IOException;


    /**
     * A subclass returning true makes read(byte[], int, int) pass raw bytes through without sample
     * decoding.
     */
    boolean readDirectFromStream() {
        return false;
    }

    /** Returns the Interpolation of x.
     @param x The Value to be Interpolated (corresponds to y in PDF Reference Formula 4.1)
     @param D_min The lower bound to which the range of x should be mapped (PDF Reference: D_min)
     @param D_max The higher bound to which the range of x should be mapped (PDF Reference: D_max)
     @param maxVal The Maximum Value of x
    */
    public static double interpolate(int x, double D_min, double D_max, double maxVal) {
        // Example: x = 128, D_min 0, D_max 1, maxVal 255 gives about 0.502.
        return D_min + x * ((D_max - D_min) / maxVal);
    }

    /** Returns the Interpolation of x.
     @param x The Value to be Interpolated (corresponds to y in PDF Reference Formula 4.1)
     @param D_min The lower bound to which the range of x should be mapped (PDF Reference: D_min)
     @param D_max The higher bound to which the range of x should be mapped (PDF Reference: D_max)
     @see #interpolate(int, double, double, double)
    */
    protected double interpolate(int x, double D_min, double D_max) {
        return D_min + x * ((D_max - D_min) / maxvalinDouble);
    }

    /** Read up to <code>len</code> bytes of data from this input stream
     into an array of bytes.
     @param  b     the buffer into which the data is read.
     @param  off   an int specifying the offset into the data.
     @param  len   an int specifying the number of bytes to read.
     @return the total number of bytes read into the buffer, or
     <code>-1</code> if there is no more data because the end of
     the stream has been reached.
     @exception  IOException if the first byte cannot be read for
     any reason other than the end of the file,
     if the input stream has been closed, or if
     some other I/O error occurs.
    */
    public int read(byte[] b, int off, int len) throws IOException {
        if (readDirectFromStream()) {
            int n = super.read(b, off, len);
            if (n < 0) eof = true;
            return n;
        }
        // A zero-length request returns 0 without consuming any input.
        if (len == 0) return 0;
        int count = 0;
        for (; count < len; count++) {
            int result = getNextSample();
            if (result < 0) break;
            // Each sample fills one byte, so only the low 8 bits of wider samples are stored.
            b[off++] = (byte) result;
        }
        // -1 is returned only when not a single sample could be read.
        return count == 0 ? -1 : count;
    }


    /** Skips up to <code>n</code> bytes of data from this input stream
     @param      n   the number of bytes to be skipped.
     @return     the total number of bytes skipped, which is less than
     <code>n</code> if the end of the stream has been reached.
     @exception  IOException if an I/O error occurs.
    */
    public long skip(long n) throws IOException {
        // This goes through read(), so where a subclass returns samples from read(), n counts
        // samples rather than raw bytes.
        for (int i = 0; i < n; i++) {
            int result = read();
            if (result < 0) {
                return i;
            }
        }
        return n;
    }

    /**
     * bitpointer, sampleIndex and the decode indices are not saved, so a reset could not restore
     * them.
     */
    public boolean markSupported() {
        return false;
    }
}
