/*
 * Reads a byte stream as one-bit samples, most significant bit first, returning each bit scaled by
 * maxvaloutInt and inverted when the decode array is [1, 0]. At the end of each scan line the rest
 * of the current byte is skipped.
 */
package de.ralvimex.std.ps.filter;

import java.io.IOException;
import java.io.InputStream;

public class PS1BitSampleInputStream extends PSSampleInputStreamBase {
    private boolean decodeIsInverse = false;

    public PS1BitSampleInputStream(InputStream is) throws IOException {
        super(is, 1, 0);
        initialize();
    }

    public PS1BitSampleInputStream(InputStream is, double[] decodeArray) throws IOException {
        super(is, 1, decodeArray, 0);
        initialize();
    }

    public PS1BitSampleInputStream(InputStream is, int bpcOutput, double[] decodeArray) throws IOException {
        super(is, 1, bpcOutput, decodeArray, 0);
        initialize();
    }

    public PS1BitSampleInputStream(InputStream is, int bpcOutput, double[] decodeArray, int scanLineLength) throws IOException {
        super(is, 1, bpcOutput, decodeArray, scanLineLength);
        initialize();
    }

    private void initialize() throws IOException {
        decodeIsInverse = false;

        // A decode array must hold exactly two values; only the pair 1.0, 0.0 counts as inverted.
        if (decodeArray != null) {
            if (decodeArray.length != 2) {
                throw new IllegalArgumentException("The length of decodeArray must be 2.");
            }

            if ((decodeArray[0] == 1.0) && (decodeArray[1] == 0.0)) {
                decodeIsInverse = true;
            }
        }
    }

    private int sampleCount = 0;

    /**
     * gibt Samples als ganze zahlen zurueck
     */
    public int getNextSample() throws IOException {
        if (eof) {
            return -1;
        }

        // After the shift by 24, byte bit 7-bitpointer sits at bit 31-bitpointer, so the unsigned
        // shift brings it to bit 0; bitpointer 0 reads bit 7 first.
        int result = maxvaloutInt * (((curByte & bitMask1[bitpointer]) << 24) >>> (31-bitpointer));

        bitpointer ++ ;

        // hier wird der zeilenumbruch eingebaut!:
        if (samplesPerLine > 0) {
            sampleCount ++ ;

            // Forcing bitpointer to 8 drops the padding bits so the next line starts on a fresh
            // byte; with 10 samples per line, six bits of the second byte go unread.
            if (sampleCount >= samplesPerLine) {
                bitpointer = 8;
                sampleCount = 0;
            }
        }

        if (bitpointer == 8) {
            bitpointer = 0;
            nextByte();
        }

        if (decodeIsInverse) {
            result = maxvaloutInt - result;
        }

        return result;
    }

    public double getNextSample(double decodeMin, double decodeMax) throws IOException {
        // Only decodeMin picks the branch: a nonzero minimum returns 1.0 minus the integer sample.
        if (decodeMin == 0.0) {
            return getNextSample();
        } else {
            return 1.0 - getNextSample();
        }
    }

    // read liefert immer ein bit zurueck
    public int read() throws IOException {
        return getNextSample();
    }

    public int available() throws IOException {
        if (eof) {
            return 0;
        }

        // Each unread byte counts as eight samples, plus the bits still left in the current byte.
        double result = super.available();
        result *= 8.0;

        result += (8 - bitpointer);

        return (int)result;
    }

}
