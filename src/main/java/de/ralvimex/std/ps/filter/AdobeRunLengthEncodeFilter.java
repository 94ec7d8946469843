package de.ralvimex.std.ps.filter;

import de.ralvimex.std.io.HexDump;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Implements an RunLengthEncoder filter as defined in PostScript Language Reference Manual.
 */
public class AdobeRunLengthEncodeFilter extends FilterOutputStream {

    /**
     * While runlength is 0, buffer holds pending literals; otherwise buffer[0] is the repeated
     * byte and runlength its count.
     */
    public AdobeRunLengthEncodeFilter(OutputStream os) {
        super(os);
        this.os = os;
    }

    public void write(int b) throws IOException {
        // A record holds at most 128 bytes, so a full run or literal buffer is written out first.
        if(runlength == 128) {
            flush();
        }
        if(bufferlength == 128) {
            flush();
        }

        if(runlength == 0) {
            if(bufferlength == 0) {
                buffer[bufferlength++] = (byte)b;
            } else {
                if((byte)b != buffer[bufferlength - 1]) {
                    buffer[bufferlength++] = (byte)b;
                } else {
                    // last char and current char are equal, so
                    // put current char in runlength mode
                    bufferlength--;
                    if(bufferlength != 0) {
                        flush();
                    }
                    // now first char in buffer becomes runlength
                    buffer[0] = (byte)b;
                    // this is the second time the same byte comes, so set runlength to 2
                    runlength = 2;
                }
            }
        } else {
            // Equal bytes lengthen the run; the check at the top caps it at 128.
            if((byte)b == buffer[0]) {
                runlength++;
            } else {
                // runlength changed, so flush is needed
                flush();
                buffer[bufferlength++] = (byte)b;
            }
        }
    }

    /**
     * Adds length copies of b, merging with a pending run of the same byte. Whole 128-byte runs go
     * straight to the target; the remainder stays pending so later bytes can extend it.
     */
    public void writeRun(int b, int length) throws IOException {
        if(runlength == 128) {
            flush();
        }
        if(bufferlength == 128) {
            flush();
        }

        if(runlength == 0) {
            if (bufferlength != 0) {
                flush();
            }
            // write directly to the target
            while (length >= 128) {
                // 129 = 257 - 128 means repeat 128 times. A length of 300 writes two such records
                // and keeps 44 pending.
                os.write(257 - 128);
                os.write(b);
                length -= 128;
            }
            if (length != 0) {
                buffer[0] = (byte)b;
                runlength = length;
            }
        } else {
            // there is content in the runlength
            if (buffer[0] != b) {
                // the new run has not the same character as the current buffer, so flush out
                flush();
            }
            // now we surely have the same byte in the run
            length += runlength;
            // flush out in parts of 128 until rest is below 128
            while (length >= 128) {
                os.write(257 - 128);
                os.write(b);
                length -= 128;
            }
            if (length != 0) {
                buffer[0] = (byte)b;
                runlength = length;
            } else {
                runlength = 0;
            }
        }
    }

    public void write(byte[] b, int off, int len) throws IOException {
        for (int i = 0; i < len; i++) {
            write(b[i + off]);
        }
    }

    /**
     * A literal record's header is count - 1; a run's header is 257 - count, so a run of 5 gives
     * 252.
     */
    public void flush() throws IOException {
        if(runlength == 0) {
            // an empty buffer writes nothing
            if (bufferlength != 0) {
                os.write(bufferlength - 1);
                os.write(buffer, 0, bufferlength);
                bufferlength = 0;
            }
        } else {
            os.write(257 - runlength);
            os.write(buffer[0]);
            runlength = 0;
        }
    }

    public void close() throws IOException {
        // should only close the target stream once
        if(os != null) {
            // Writes the pending record and the end marker 128; os is cleared so a second close
            // does nothing.
            flush();
            // write eod byte
            os.write(128);
            os.close();
            os = null;
        }
    }

    private int runlength    = 0;
    private int bufferlength = 0;
    private byte[] buffer    = new byte[128];

    OutputStream os;

    public static void main(String[] args) {
        // Decodes standard input, encodes it again and dumps the result.
        AdobeRunLengthDecodeFilter rld = new AdobeRunLengthDecodeFilter(System.in);
        byte[] out = new byte[1024];
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            AdobeRunLengthEncodeFilter rle = new AdobeRunLengthEncodeFilter(bos);
            int bytesread;
            while ((bytesread = rld.read(out)) != -1) {
                rle.write(out, 0, bytesread);
            }
            rle.close();
            byte[] b = bos.toByteArray();
            ByteArrayInputStream bis = new ByteArrayInputStream(b);
            HexDump hd = new HexDump(bis);
            hd.dump(System.out);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

}
