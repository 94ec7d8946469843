package de.ralvimex.std.ps.filter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public class LZWEncodeFilter extends FilterOutputStream {
    boolean closed;

    private static final int LZW_CODE_CLEAR_TABLE = 256;
    private static final int LZW_CODE_END_OF_STREAM = 257;

    Hashtable lzwTable;

    int bits = 9;

    /**
     * Reaching this length forces a clear-table code and a fresh dictionary.
     */
    private static final int MAX_SEQUENCE_LENGTH = 512;
    private static final int STEP_DIVISOR = 40;

    // Initial hashtable capacity
    private static final int INITIAL_HASHTABLE_CAPACITY = (int)(3583/0.7);

    // This is the maximum size of input data that is acceptable for indexing
    // in the dictionary according to the LZW compression algorithm.
    // As soon as the data buffer exceeds this size, a dictionary reset
    // command is inserted into the output stream and LZW compression
    // starts over from the beginning.
    byte[] inputSequence = new byte[MAX_SEQUENCE_LENGTH];
    /**
     * Invariant: maxCode is the code for the first inputSequenceLength bytes of inputSequence.
     */
    int inputSequenceLength;

    private int maxCode;

    // early change offset used when switching to a longer code length
    private int earlyChange = 1;

    private int lzw_OutputBits;
    private int lzw_OutputBits_count;

    public LZWEncodeFilter(OutputStream os) throws IOException {
        super(os);
        LZWInitialize();
    }
    public LZWEncodeFilter(OutputStream os, int earlyChange) throws IOException {
        super(os);
        this.earlyChange = earlyChange;
        LZWInitialize();
    }


    private void LZWInitialize() throws IOException {
        LZWResetTable();
        lzw_WriteCodeInit();
        // Every stream starts with a 9-bit clear-table code.
        lzw_WriteCode(LZW_CODE_CLEAR_TABLE, bits);
        inputSequence = new byte[MAX_SEQUENCE_LENGTH];
    }

    private void LZWResetTable() {
        lzwTable = new Hashtable(INITIAL_HASHTABLE_CAPACITY, 0.75f);
    }

    /**
     * write an lzw code with optional bit length 
     */
    private void lzw_WriteCode(int code, int bits) throws IOException {
        // Bits are packed most significant first. Example: with 3 bits pending and a 9-bit code, 5
        // code bits complete a byte and the remaining 4 stay pending.
        while ((lzw_OutputBits_count + bits) >= 8) {
            int bits_to_copy = 8 - lzw_OutputBits_count;

            // left to right
            lzw_OutputBits = (lzw_OutputBits << bits_to_copy)
                    | (code >>> (bits - bits_to_copy));
            bits -= bits_to_copy;
            // clear all but the lowest remaining bits
            code &= ~(-1 << (bits));

            // and write them
            super.write(lzw_OutputBits);

            lzw_OutputBits_count = 0;
        }

        lzw_OutputBits = code;
        lzw_OutputBits_count = bits;
    }

    private void lzw_WriteCodeInit() {
        lzw_OutputBits = 0;
        lzw_OutputBits_count = 0;
    }

    private void lzw_WriteCodeFlush() throws IOException {
        if (lzw_OutputBits_count > 0) {
            // The last partial byte is padded on the right with zero bits.
            lzw_OutputBits <<= (8 - lzw_OutputBits_count);
            super.write(lzw_OutputBits);

            lzw_WriteCodeInit();
        }
    }

    class LZWTableEntry {

        int code;
        byte[] sequence;
        int hash;

        /**
         * The bytes are copied, so later changes to inputSequence cannot alter a stored key or its
         * cached hash.
         */
        public LZWTableEntry(int code, byte[] sequence, int len) {
            this.code = code;
            this.sequence = new byte[len];

            System.arraycopy(sequence, 0, this.sequence, 0, len);
        }

        public int hashCode() {
            if (hash == 0) {
                int sl = sequence.length;
                int h = 0;

                // always step thru at least once
                int step = (sl / STEP_DIVISOR) + 1;

                // the index is mixed in so that "A", "A " and "A  " don't
                // generate all equal hash codes
                for (int i = 0; i < sl; i += step) {
                    h = (h * 37) + (i & 0xf) + (sequence[i] & 0xff);
                }

                hash = h + sl;
            }

            return hash;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof LZWTableEntry)) {
                return false;
            }

            LZWTableEntry e1 = (LZWTableEntry)obj;
            int l = sequence.length;

            if (l != e1.sequence.length) {
                return false;
            }

            byte[] a1 = sequence;
            byte[] a2 = e1.sequence;

            while (--l >= 0) {
                if (a1[l] != a2[l]) {
                    return false;
                }
            }

            return true;
        }

    }

    public void close() throws IOException {
        // Only the first close writes anything.
        if (!closed) {
            if (inputSequenceLength > 0) {
                // Flushes the pending sequence before the end-of-stream code. The decoder adds an
                // entry after this code, which may widen the end-of-stream code.
                lzw_WriteCode(maxCode, bits);
                switch (lzwTable.size() + 259 + this.earlyChange) {
                case 0x201:
                case 0x401:
                case 0x801:
                    ++bits;
                    break;
                }
            }
            lzw_WriteCode(LZW_CODE_END_OF_STREAM, bits);
            lzw_WriteCodeFlush();

            super.close();

            closed = true;
            lzwTable = null;
            inputSequence = null;
        }
    }

    public void write(int i)
    throws IOException {
        inputSequence[inputSequenceLength++] = (byte)i;

        if (inputSequenceLength == 1) {
            maxCode = i & 0xff;
            return;
        }

        // The candidate gets the next free code: 258 plus the number of entries.
        LZWTableEntry newTableEntry = new LZWTableEntry(lzwTable.size() + 258, inputSequence, inputSequenceLength);
        LZWTableEntry matchingEntry = (LZWTableEntry)lzwTable.get(newTableEntry);

        // sequence is in table and sequence max length not yet reached: keep extending
        if ((matchingEntry != null) && (inputSequenceLength < MAX_SEQUENCE_LENGTH)) {
            maxCode = matchingEntry.code;
            return;
        }

        // sequence was in table and max length is reached, so we write its code;
        // otherwise the longest known prefix is written
        if (matchingEntry != null) {
            lzw_WriteCode(matchingEntry.code, bits);
            inputSequenceLength = 0;
        } else {
            lzw_WriteCode(maxCode, bits);
            maxCode = i & 0xff;
            inputSequence[0] = (byte)maxCode;
            inputSequenceLength = 1;
        }

        // Now we are testing the lzwTable size to determine if the next
        // code to writes need to have an increased bit length.
        // If the newly to written code is equal to max code,
        // we need to increase length.
        //
        if ((lzwTable.size() != (4096 - 258)) && (matchingEntry == null)) {
            // Key and value are the same entry, so a lookup with an equal new entry returns the
            // stored one with its code.
            lzwTable.put(newTableEntry, newTableEntry);

            // With earlyChange 1, bits becomes 10 when the next free code reaches 512. With
            // earlyChange 0, this happens one entry later.
            switch (lzwTable.size() + 258 + this.earlyChange) {
            case 0x201:
                ++bits;
                break;
            case 0x401:
                ++bits;
                break;
            case 0x801:
                ++bits;
                break;
            }
        } else {
            // The clear code is written at the old width, before bits resets to 9.
            lzw_WriteCode(LZW_CODE_CLEAR_TABLE, bits);
            bits = 9;

            LZWResetTable();
        }
    }

    public static void main(String[] args) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            LZWEncodeFilter encoder = new LZWEncodeFilter(bos);
            ExternalPSEncodeFilter.testPart1(bos, encoder);
            byte[] b = bos.toByteArray();
            ByteArrayInputStream bis = new ByteArrayInputStream(b);
            LZWDecodeFilter decoder = new LZWDecodeFilter(bis);
            ExternalPSDecodeFilter.testPart2(decoder);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

    }

}
