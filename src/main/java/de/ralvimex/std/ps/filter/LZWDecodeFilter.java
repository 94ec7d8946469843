package de.ralvimex.std.ps.filter;

import de.ralvimex.std.io.HexDump;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class decodes a LZW-Stream. The main difference as in a normal
 * LZW-Stream is, that codelength increases, when table is too small, not 
 * when the next big code comes along. This is PostScript LZW... :-( 
 */
public class LZWDecodeFilter extends FilterInputStream {
    /**
     * Empty constructor, no DecodeParms set
     */
    public LZWDecodeFilter(InputStream in) {
        super(in);
    }

    /**
     * Construct a LZWInputStream with the only value for early_change
     */
    public LZWDecodeFilter(InputStream in, int early_change) {
        super(in);
        EarlyChange = early_change;
    }

    /**
     * Construct a LZWInputStream with values for all DecodeParms
     */
    public LZWDecodeFilter(InputStream in, int predictor, int colors, int bits_per_component, int columns, int early_change) {
        super(in);
        Predictor = predictor;
        Colors = colors;
        BitsPerComponent = bits_per_component;
        Columns = columns;
        EarlyChange = early_change;
    }
    
    /**
     * Returns the next decoded byte, or -1 at the end of data
     */
    public int read() throws IOException {
        if (eof) {
            return -1;
        }

        // Once every byte of the current sequence is handed out, the next code is decoded. This
        // may set eof, so eof is checked again below.
        if (sequencePointer >= sequence.length) {
            getNextSequence();
        }

        if (eof) {
            return -1;
        }

        // predict also maps the signed byte to 0..255, so a data byte of 0xff is never mistaken
        // for -1.
        return predict(sequence[sequencePointer ++ ]);
    }

    /**
     * Predictor for the decoded data.
     * @see Predictor
     */
    private int Predictor = 1;
    /**
     * Initial prediction states for the colors in the file
     * @see Colors
     */
    private int Colors = 1;
    /**
     * Number of bits per color value */
    private int BitsPerComponent = 8;
    /**
     * Number of columns to use in Predictor
     * @see #Predictor
     */
    private int Columns = 1;
    /**
     * 1 or 0, 1 on default; with 1 the code length increases one code earlier.
     */
    private int EarlyChange = 1;

    /**
     * Reads up to len decoded bytes into b
     */
    public int read(byte[] b, int off, int len) throws IOException {
        if (eof) {
            return -1;
        }

        int bytesread = 0;

        while (len > 0) {
            len -- ;

            int c = read();

            // -1 is returned only when nothing was stored; otherwise the partial count is returned
            // and the next call returns -1.
            if (c == -1) {
                if (bytesread == 0) {
                    return -1;
                } else {
                    return bytesread;
                }
            }

            b[off ++ ] = (byte) c;
            bytesread ++ ;
        }

        return bytesread;
    }

    public long skip(long len) throws IOException {
        // Counts decoded bytes, not input bytes, and stops early at end of data.
        int bytesread = 0;

        while (len > 0) {
            len -- ;

            if (read() == -1) {
                return bytesread;
            }

            bytesread ++ ;
        }

        return bytesread;
    }

    public int available() throws IOException {
        // Counts only the decoded bytes already held in memory. It is 0 before the first read and
        // right after a clear-table code.
        return sequence.length - sequencePointer;
    }

    public boolean markSupported() {
        return false;
    }

    private final boolean trace = false;
    /**
     * This is the current sequence of bytes that has been read from the stream
     */
    private byte[] sequence = new byte[0];
    /**
     * This is a pointer into the current sequence where we have read bytes up to and including
     */
    private int sequencePointer = 0;
    /**
     * This is the code table, it is being built during reading data for
     * future references
     */
    private byte[][] codeTable = null;
    /**
     * This is a pointer into the code table and reflects the next open entry
     */
    private int codeTablePointer;

    /**
     * 256 = cleartable as a code 
     */
    private final int CODE_CLEARTABLE = 256;

    /**
     * 257 = end of stream code
     */
    private final int CODE_ENDOFDATA = 257;

    /**
     * The bit pointer is a value 0-7 indicating with which bit we should start
     * taking bits for the next code
     */
    private int bitPointer = 8;

    /**
     * masks the rightmost n bits
     */
    private final int[] rMask = { 0, 0x1, 0x3, 0x7, 0xf, 0x1f, 0x3f, 0x7f, 0xff };

    /**
     * masks the leftmost n bits
     */
    private final int[] lMask = { 0, 0x80, 0xc0, 0xe0, 0xf0, 0xf8, 0xfc, 0xfe, 0xff };

    /**
     * holds the next byte to process. It is not necessarily completely used.
     * @see #bitPointer
     */
    private int currentByte;

    /**
     * the end-of-stream condition has occurred. Further reads from the stream
     * return -1.
     */
    private boolean eof;

    /**
     * Fill the table with initial values and reset all pointers and sequences
     */
    private void initTable() {
        // Emptying the previous sequence keeps the first code after a clear from adding a table
        // entry.
        sequence = new byte[0];

        // 4096 slots cover every 12-bit code. Slots 256 and 257 stay null because those control
        // codes are handled before any lookup.
        codeTable = new byte[4096][];

        for (int i = 0; i <= 255; i ++ ) {
            codeTable[i] = new byte[] { (byte) i };
        }

        // 256 = clear-table code, 257 = end-of-data code, so 258 is the first free one
        codeTablePointer = 258;
    }

    /**
     * Adds a new sequence to the table, checking for overflow
     */
    private void enterSequence(byte[] seq) throws IOException {
        // Codes have at most 12 bits, so no entry goes past 4095. The first entry past a full
        // table only advances the pointer and is not stored; a second one throws.
        if (codeTablePointer >= 4096) {
            if (codeTablePointer > 4096) {
                throw new IOException("LZWCodeTable overflow");
            }

            codeTablePointer ++ ;
        } else {
            codeTable[codeTablePointer ++ ] = seq;
        }
    }

    /**
     * Return the actual bit length to use depending on the code table pointer
     */
    private int getCodeLength() {
        // Width depends only on the next free table entry. With EarlyChange 1, codes widen to 10
        // bits once that entry reaches 511, one entry earlier than with 0. Any value other than 1
        // uses the later switch points.
        if (EarlyChange == 1) {
            if (codeTablePointer < 511) {
                return 9;
            } else if (codeTablePointer < 1023) {
                return 10;
            } else if (codeTablePointer < 2047) {
                return 11;
            } else {
                return 12;
            }
        } else {
            if (codeTablePointer < 512) {
                return 9;
            } else if (codeTablePointer < 1024) {
                return 10;
            } else if (codeTablePointer < 2048) {
                return 11;
            } else {
                return 12;
            }
        }
    }

    /**
     * Load a new sequence from the stream
     */
    private void getNextSequence() throws IOException {
        // The width is taken before this code adds its own table entry.
        int code = getCode(getCodeLength());

        // A loop, so that several clear codes in a row are accepted. Each clear resets the table,
        // so the next code is read at 9 bits again.
        while (code == CODE_CLEARTABLE) {
            initTable();

            code = getCode(getCodeLength());
        }

        // getCode also returns this code when the input runs out, so a truncated stream ends
        // without an exception.
        if (code == CODE_ENDOFDATA) {
            eof = true;
            return;
        }

        byte[] newSequence;

        // Special case handling
        if (codeTable == null) {
            // First code must be a single eight-bit character code
            initTable();
        }

        // The code names the entry being defined right now. Its value is the previous sequence
        // plus that sequence's first byte.
        if (code == codeTablePointer) {
            // Repeat the last input decoded and add it's first byte at the end
            newSequence = new byte[sequence.length + 1];
            System.arraycopy(sequence, 0, newSequence, 0, sequence.length);
            newSequence[sequence.length] = sequence[0];
            enterSequence(newSequence);
        } else if (code < codeTablePointer) {
            // Normal case, Get new input from table and enter it's first byte
            // preceeded by the previous sequence into next table entry
            // EXCEPT when previous is CLEARTABLE
            newSequence = codeTable[code];

            // No entry is added for the first code after a clear, because there is no previous
            // sequence to extend.
            if (sequence.length > 0) {
                byte[] enter = new byte[sequence.length + 1];
                System.arraycopy(sequence, 0, enter, 0, sequence.length);
                enter[sequence.length] = newSequence[0];
                enterSequence(enter);
            }
        } else {
            throw new IOException("Unknown lzw code " + code + " while the highest valid code is " + codeTablePointer);
        }

        // The table's own array is used for output without copying; nothing here writes into it.
        sequence = newSequence;
        sequencePointer = 0;
    }

    /**
     * Read the next code from the input stream
     */
    private int getCode(final int bits) throws IOException {
        // bitPointer counts the bits of currentByte already consumed. Its initial value of 8
        // forces a byte read on the first call.
        int bitsLeft = 8 - bitPointer;

        // if current byte is consumed, get next byte
        if (bitsLeft == 0) {
            currentByte = super.read();
            bitsLeft = 8;
        }

        if (currentByte == -1) {
            return CODE_ENDOFDATA;
        }

        // These are the bits still needed after the unread low bits of currentByte. Example:
        // bitPointer 5 with 9 bits gives bitsLeft 3 and bitsRight 6. The code is the low 3 bits
        // shifted left 6, plus the top 6 bits of the next byte, and bitPointer becomes 6.
        int bitsRight = bits - bitsLeft;

        int code = (currentByte & rMask[bitsLeft]) << bitsRight;

        // With at most 12 bits and at least one bit left, bitsRight never exceeds 11, so at most
        // one whole byte is taken here.
        while (bitsRight > 8) {
            currentByte = super.read();
            if (currentByte == -1) { return CODE_ENDOFDATA; }
            code += currentByte << (bitsRight -= 8);
        }

        currentByte = super.read();
        if (currentByte == -1) { return CODE_ENDOFDATA; }

        int lo = currentByte & lMask[bitsRight];

        // bitsRight can be 8, which makes the next call fetch a fresh byte.
        bitPointer = bitsRight;

        return code + (lo >> (8 - bitsRight));
    }

    private int[] lastSample = null;
    private int curColor = 0;
    private int curColumn = 0;

    private int predict(byte data) throws IOException {
        // 1 means no prediction. Other predictors need 8-bit components and undo the difference
        // against the previous value of the same color.
        if (Predictor == 1) {
            return 0xff & (int)data;
        } else if (BitsPerComponent == 8) {
            if (lastSample == null) {
                lastSample = new int[Colors];
                for (int i = 0; i < Colors; i++) {
                    lastSample[i] = -1;
                }
                curColor = 0;
                curColumn = 0;
            }
            if (lastSample[curColor] == -1) {
                // -1 marks a color with no previous value yet, so its first sample passes through
                // unchanged.
                lastSample[curColor] = 0xff & (int)data;
            } else {
                lastSample[curColor] = 0xff & (lastSample[curColor] + data);
                // The cast keeps the sum modulo 256.
                data = (byte)lastSample[curColor];
            }
            curColor++;
            if (curColor==Colors) {
                curColor=0; curColumn++;
            }
            if (curColumn==Columns) {
                curColumn=0; lastSample=null;
            }
            return 0xff & (int)data;
        } else {
            throw new IOException("BitsPerComponent = "+BitsPerComponent+" is not supported yet");
        }
    }

    /**
     * Binary digits of a non-negative value, e.g. 5 gives "101" and 0 gives "0".
     */
    private static String B(int b) {
        String out = "";

        while (b != 0) {
            if ((b % 2) == 1) {
                out = "1" + out;
            } else {
                out = "0" + out;
            }

            b = b / 2;
        }

        if (out.length() == 0) {
            out = "0";
        }

        return out;
    }

    private static byte[] testdata = {
        (byte)128,
        (byte)0x0b,
        (byte)0x60,
        (byte)0x50,
        (byte)0x22,
        (byte)0x0c,
        (byte)0x0c,
        (byte)0x85,
        (byte)0x01
    };

    public static void main(String[] args) {
        try {
            InputStream in = new ByteArrayInputStream(testdata);
            LZWDecodeFilter lzwin = new LZWDecodeFilter(in);
            HexDump hd = new HexDump(lzwin);
            hd.dump(System.out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.err.println();
        System.err.println();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ExternalPSEncodeFilter encoder = new JawsLZWEncodeFilter(bos,1,1,1,1,-1);
            JawsEncodeFilter.testPart1(bos, encoder);
            byte[] b = bos.toByteArray();
            ByteArrayInputStream bis = new ByteArrayInputStream(b);
            LZWDecodeFilter decoder = new LZWDecodeFilter(bis);
            ExternalPSDecodeFilter.testPart2(decoder);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
