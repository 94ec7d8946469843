/*
 * Packs one-bit samples into bytes, most significant bit first, and sends long runs of equal bits
 * to the run-length encoder as whole-byte runs.
 */
package de.ralvimex.std.ps.filter;

import java.io.IOException;

public class PS1BitSampleOutputStream extends PSSampleOutputStream {
    private int bitpointer = 0;
    private byte curByte;
    AdobeRunLengthEncodeFilter os;

    public PS1BitSampleOutputStream(AdobeRunLengthEncodeFilter os) {
        super(os, 1);
        this.os = os;
    }

    public void writeSample(int sample) throws IOException {
        sample = sample & 1;
        // The shift count is 17 + bitpointer, since + binds tighter than >>>; bitpointer 0 sets
        // 0x80.
        curByte += (byte)(sample << 24 >>> 17 + bitpointer);

        bitpointer ++ ;

        if (bitpointer == 8) {
            os.write(curByte);
            bitpointer = 0;
            curByte = 0;
        }
    }

    public void writeSampleRun(int sample, int length) throws IOException {
        // A run fills the partial byte, then writes length/8 bytes of 0 or 255 as one run, then
        // the leftover bits; 21 samples from bitpointer 5 give 3 bits, 2 bytes, 2 bits.
        while ((bitpointer != 0) && (length != 0)) {
            writeSample(sample);
            length -- ;
        }

        if ((length >> 3) != 0) {
            if (sample == 0) {
                os.writeRun(0, length >> 3);
            } else {
                os.writeRun(255, length >> 3);
            }
        }

        length = length % 8;

        while (length != 0) {
            writeSample(sample);
            length -- ;
        }
    }

    public void nextLine() throws IOException {
        // A partial byte is written with its unused low bits zero.
        if (bitpointer != 0) {
            os.write(curByte);
            bitpointer = 0;
            curByte = 0;
        }
    }

}
