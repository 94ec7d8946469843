/*
 * Writes each 8-bit sample as one byte; with no bit packing, nextLine has nothing to flush.
 */
package de.ralvimex.std.ps.filter;

import java.io.IOException;
import java.io.OutputStream;

public class PS8BitSampleOutputStream extends PSSampleOutputStream {
    public PS8BitSampleOutputStream(OutputStream os) {
        super(os, 8);
    }

    public void writeSample(double sample) throws IOException {
        // A sample from 0.0 to 1.0 becomes 0 to 255 by truncation, so 0.5 gives 127.
        out.write(0xff & (int)(255. * sample));
    }

    public void writeSample(int sample) throws IOException {
        out.write(0xff & sample);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public void nextLine() {
    }

}
