/*
 * Reads 8-bit samples one byte at a time from the underlying stream, scaling each by maxvalfactor
 * and inverting it per color component as decodeInverseArray says. nextByte is left empty because
 * each sample is a whole byte read on demand.
 */
package de.ralvimex.std.ps.filter;

import java.io.IOException;
import java.io.InputStream;

public class PS8BitSampleInputStream extends PSSampleInputStreamBase {
    public PS8BitSampleInputStream(InputStream is) throws IOException {
        super(is, 8, 0);
    }

    public PS8BitSampleInputStream(InputStream is, double[] decodeArray) throws IOException {
        super(is, 8, decodeArray, 0);
    }

    public PS8BitSampleInputStream(InputStream is, int bpcOutput, double[] decodeArray) throws IOException {
        super(is, 8, bpcOutput, decodeArray, 0);
    }

    // not needed:
    protected void nextByte() throws IOException {
    }

    public int getNextSample() throws IOException {
        int result = super.read();

        // A negative value from the stream is passed through unchanged as end of data and sets eof,
        // as nextByte() does for the other sample streams.
        if (result < 0) {
            eof = true;
            return result;
        }

        // Without scaling, inversion is 255 minus the byte, so 0x10 gives 239; with scaling, the
        // scaled maximum minus the scaled sample.
        if (maxvalfactor == 1.00) {
            result = result & 0xff;

            if (decodeInverseArray[decodeInverseIndex ++ ]) {
                result = 255 - result;
            }
        } else {
            result = (int)(maxvalfactor * (result & 0xff));

            if (decodeInverseArray[decodeInverseIndex ++ ]) {
                result = (int)(maxvalfactor * 255.0 - result);
            }
        }

        // decodeInverseIndex cycles through the components, so sample n uses entry n modulo the
        // array length.
        if (decodeInverseIndex >= decodeInverseArray.length) {
            decodeInverseIndex = 0;
        }

        return result;
    }

    boolean readDirectFromStream() {
        // True when each sample equals the raw byte: no scaling and no inversion.
        if ((maxvalfactor == 1) && decodeInverseArrayAllFalse) {
            return true;
        } else {
            return false;
        }
    }

    // read liefert immer ein Sample zurueck
    public int read() throws IOException {
        return getNextSample();
    }
}
