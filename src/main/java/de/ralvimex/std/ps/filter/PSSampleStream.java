package de.ralvimex.std.ps.filter;

/** This class reads data from the specified InputStream and interprets it as
    PostScript Sample Data. Supported are 1, 2, 4, 8 and 12 Bits per Component. */
public class PSSampleStream extends PSSampleInputStreamBase {

    /** Constructs a PSSampleStream with the specified number of bits per
        component and of samples per line. The output has the same BitsPerComponent as the input.
        No decode array is defined.
        @param BitsPerComponent The Number of Bits per Component.
        @param samplesPerLine The Number of Samples per Line of input */
    public PSSampleStream(java.io.InputStream is, int BitsPerComponent, int samplesPerLine) throws java.io.IOException{
	super(is, BitsPerComponent, samplesPerLine);
    }

    /** Constructs a PSSampleStream with the specified number of bits per component
        and of samples per line, and the specified Decode Array. The output has the same BitsPerComponent as the input.
        @param BitsPerComponent The Number of Bits per Component.
        @param decodeArray The Decode Array
        @param samplesPerLine The Number of Samples per Line of input */
    public PSSampleStream(java.io.InputStream is, int BitsPerComponent, double[] decodeArray, int samplesPerLine) throws java.io.IOException{
	super(is, BitsPerComponent, decodeArray, samplesPerLine);
    }

    /** Constructs a PSSampleStream with the specified number of bits per component
        and of samples per line, and the specified Decode Array.
        @param bpcInput The Number of Bits per Component of the Input.
        @param bpcOutput The Number of Bits per Component of the Output
        @param decodeArray The Decode Array
        @param samplesPerLine The Number of Samples per Line of input */
    public PSSampleStream(java.io.InputStream is, int bpcInput, int bpcOutput, double[] decodeArray, int samplesPerLine) throws java.io.IOException{
	super(is, bpcInput, bpcOutput, decodeArray, samplesPerLine);
    }

    /** read the next sample
	@see    read() */
    public int getNextSample() throws java.io.IOException{
	// eof is checked before curByte is used, because after the end curByte holds (byte) -1.
	if (eof) return -1;

	int result = -1;

	switch (BitsPerComponentInput) {
	case 1:
	    // PS locates the first Bit in the MSB !
	    result = ((curByte & bitMask1[bitpointer]) << 24) >>> (31 - bitpointer);
	    bitpointer ++;
	    if (bitpointer == 8) {
		bitpointer = 0;
		nextByte();
	    }
	    break;
	case 2:
	    result = ((curByte & bitMask2[bitpointer / 2]) << 24) >>> (30 - bitpointer);
	    bitpointer += 2;
	    if (bitpointer == 8) {
		bitpointer = 0;
		nextByte();
	    }
	    break;
	case 4:
	    result = ((curByte & bitMask4[bitpointer / 4]) << 24) >>> (28 - bitpointer);
	    bitpointer += 4;
	    if (bitpointer == 8) {
		bitpointer = 0;
		nextByte();
	    }
	    break;
	case 8:
	    result = curByte & 0xFF;
	    nextByte();
	    break;
	case 12:
	    if (bitpointer == 0) {
		// Two 12-bit samples share three bytes. Bytes AB CD EF yield 0xABC and then 0xDEF, with
		// bitpointer 4 marking the middle nibble.
		result = (curByte << 24) >>> 20;
		nextByte();
		if (eof) return -1;
		result += ((curByte & bitMask4[0]) << 24) >>> 28;
		bitpointer = 4;
	    }
	    else {
		result = ((curByte & bitMask4[1]) << 24) >>> 16;
		nextByte();
		if (eof) return -1;
		result += (curByte << 24) >>> 24;
		nextByte();
		bitpointer = 0;
	    }
	}

	// The cast truncates. Example: 8 to 4 bits, 200 * 15/255 = 11.76 becomes 11.
	if (maxvalfactor != 1.0) result = (int) (result * maxvalfactor);

	// Inversion uses the output maxval, so it must come after scaling. The flag index cycles once
	// per component.
	if (decodeInverseArray[decodeInverseIndex ++]) {
	    result = maxvaloutInt - result;
	}

	if (decodeInverseIndex >= decodeInverseArray.length) decodeInverseIndex = 0;

	sampleIndex ++;
	// At a line end the unused bits of a partial byte are dropped, so every line starts on a byte
	// boundary. Example: 3 one-bit samples per line leave 5 bits unused.
	if (sampleIndex == samplesPerLine) {
	    if (bitpointer != 0) {
		bitpointer = 0;
		nextByte();
	    }
	    sampleIndex = 0;
	}

	return result;
    }

    /** read the next sample
	@see    read() */
    public double getNextSample(double decodeMin, double decodeMax) throws java.io.IOException{
	return interpolate(getNextSample(), decodeMin, decodeMax);
    }

    /** read the next sample. This function introduces some overhead because
	of an additional call.

	@see    read(byte[], int, int) */
    public int read() throws java.io.IOException{
	return getNextSample();
    }


    public int available() throws java.io.IOException {
	if (eof) return 0;
	// This is an estimate that ignores line-end padding. Example: 10 bytes left, bitpointer 4 and
	// 4 bits give (80 + 4) / 4 = 21 samples.
	double result = super.available();
	result = result * 8;
	result += 8 - bitpointer;
	result /= BitsPerComponentInput;
	return (int) result;
    }

    public double getMaxvalout() {
	return maxvaloutDouble;
    }
}
