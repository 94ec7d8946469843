package de.ralvimex.lasercontrol.fileformats;

/** Holds a run length data object of a scanline. */
public class Scan {
	public enum BitsPerSample {
		ONE_BIT, EIGHT_BIT
	};

	public byte[] data;
	public BitsPerSample bitsPerSample;
	public int pixel;
	public int size; // number of byte in data

	public Scan(int pixel_, BitsPerSample bps) {

		bitsPerSample = bps;
		pixel = pixel_;

		if (bps == BitsPerSample.EIGHT_BIT) {
			size = pixel;
		} else {
			// Rounds up: 10 pixels need 2 bytes.
			size = (pixel + 7) / 8;
		}
		data = new byte[size];
	}

	/**
	 * Adds a new run of grey values.
	 * 
	 * @param length
	 *            Length of the run.
	 * @param grey
	 *            Grey value of the run. Pixel with grey > 127 are black,
	 *            othrwise white.
	 */
	public void addGreyRun(int length, byte grey) {
		if (bitsPerSample == BitsPerSample.ONE_BIT) {
			addBinaryRun(length, (grey & 0xff) > 127);
		} else {
			for (int i = 0; i < length; i++) {
				data[pixel] = grey;
				pixel++;
			}
		}
	}

	/**
	 * Adds a new run of binary values.
	 * 
	 * @param length
	 *            Length of the run.
	 * @param on
	 *            Pixel value. If true, then pixel are black, otherwise white.
	 */
	public void addBinaryRun(int length, boolean on) {
		// just in case
		if (length <= 0)
			return;
		// Express as a 8-bit run for 8-bit printers
		if (bitsPerSample == BitsPerSample.EIGHT_BIT) {
			byte grey;
			grey = (byte) (on ? 255 : 0);
			addGreyRun(length, grey);
			// native 1-bit printer
		} else {
			// Bits are packed highest bit first: pixel 13 is bit 5 from the left (counting from 0)
			// of data[1].
			int bytePos = pixel / 8; // pos in data[]
			int bits = pixel % 8; // pos in data[bytePos]

			pixel += length;
			byte fillByte;
			fillByte = (byte) (on ? 255 : 0);

			// Is there an original partial byte to fill up?
			if (bits > 0) {
				// Can we fill it up?
				byte edgeByte;
				// Here the run ends inside this byte. For example, with bits 2, length 3 and on,
				// edgeByte is 0xF8 and the merge sets pixels 2 to 4, keeps pixels 0 and 1 and
				// clears pixels 5 to 7.
				if (bits + length < 8) {
					// leaving bits(fillByte) after fill
					edgeByte = (byte) (((fillByte >> (8 - (bits + length))) << (8 - (bits + length))));
				} else {
					edgeByte = fillByte;
				}

				// overwrite remained part in data[bytePos] by edgeByte
				data[bytePos] = (byte) (((data[bytePos] >> (8 - bits)) << (8 - bits))
						| ((edgeByte << bits & 255) >> bits));

				// Goes negative when the run ends inside the partial byte. Then length / 8 is 0
				// and length % 8 is not positive, so nothing more is written.
				length -= 8 - bits; // remaining length of this run
				bytePos++; // next (new) byte
			} // if

			for (int i = 0; i < length / 8; i++) {
				data[bytePos] = fillByte;
				bytePos++;
			}

			bits = length % 8;
			if (bits > 0)
				data[bytePos] = (byte) ((fillByte >> (8 - bits)) << (8 - bits));
		} // else
	}

	/* Copies the data of this Scan object to the parameter 'scan'. */
	public Scan copyData(Scan scan) {
		// Runs append at pixel, which the constructor sets to the full width, so the target is
		// rewound to 0 first.
		scan.pixel = 0;
		if (bitsPerSample == BitsPerSample.ONE_BIT) {
			for (int i = 0; i < pixel; i++) {
				int bytePos = i / 8;
				int bitPos = i % 8;
				byte bite = (byte) (((data[bytePos] << bitPos) & 255) >> 7);
				boolean on = bite != 0;
				byte grey=0;
				if (on)
				grey=(byte) 255;
				scan.addGreyRun(1, grey);
			}
		} else {
			for (int i = 0; i < pixel; i++) {
				byte grey = data[i];
				scan.addBinaryRun(1, (grey & 0xff) > 127);
			}
		}
		scan.pixel = pixel;
		return scan;
	}
}
