/*
 * Packs image samples of 1, 2, 4, 8 or 12 bits into bytes, most significant bits first, and writes
 * them to the wrapped stream. Samples arrive as integers or as fractions scaled by the bit depth's
 * largest value. A partly filled byte waits in curByte until it is full or nextLine flushes it.
 */
package de.ralvimex.std.ps.filter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PSSampleOutputStream
    extends FilterOutputStream {

  private int BitsPerComponent;
  /**
   * Bits already filled in curByte, counted from the top; in 12-bit mode it is only ever 0 or 4.
   */
  private int bitpointer = 0;
  private byte curByte;
  private double maxval = 0;

  public PSSampleOutputStream(final OutputStream os,
                              final int BitsPerComponent) {
    super(os);
    if (BitsPerComponent != 1 && BitsPerComponent != 2 &&
        BitsPerComponent != 4 && BitsPerComponent != 8 &&
        BitsPerComponent != 12) {
      throw new IllegalArgumentException("Value for BitsPerSample " +
                                         "not supported");
    }
    this.BitsPerComponent = BitsPerComponent;

    switch (BitsPerComponent) {
      case 1:
        maxval = 1.;
        break;
      case 2:
        maxval = 3.;
        break;
      case 4:
        maxval = 15.;
        break;
      case 8:
        maxval = 255.;
        break;
      case 12:
        maxval = 4095.;
        break;
      default:
        break;
    }
  }

  public void writeSample(final double sample)
      throws IOException {
    // The cast truncates toward zero, so 0.5 at 8 bits gives 127.
    writeSample( (int) (sample * maxval));
  }

  public void writeSample(int sample)
      throws IOException {
    switch (BitsPerComponent) {
      case 1:
        (sample) &= 1;
        // A 1 at bitpointer 0 lands on 0x80, then 0x40 and so on; the compound addition narrows
        // back to byte.
        curByte += ( (byte) (sample) << 24) >>> (17 + bitpointer);
        bitpointer++;
        if (bitpointer == 8) {
          write(curByte);
          bitpointer = 0;
          curByte = 0;
        }
        break;
      case 2:
        sample &= 3;
        curByte += ( (byte) (sample) << 24) >>> (18 + bitpointer);
        bitpointer += 2;
        if (bitpointer == 8) {
          write(curByte);
          bitpointer = 0;
          curByte = 0;
        }
        break;
      case 4:
        sample &= 0xf;
        curByte += ( (byte) (sample) << 24) >>> (20 + bitpointer);
        bitpointer += 4;
        if (bitpointer == 8) {
          write(curByte);
          bitpointer = 0;
          curByte = 0;
        }
        break;
      case 8:
        sample &= 0xff;
        write(sample);
        break;
      case 12:
        sample &= 0xfff;

        if (bitpointer == 0) {
          write(sample >> 4);
          // The low nibble moves to the high half: 0xABC leaves 0xC0, completed by the next
          // sample, so two samples fill three bytes.
          curByte = (byte) ( (sample << 24) >>> 20);
          bitpointer = 4;
        }
        else {
          curByte += sample >> 8;
          write(curByte);
          write(sample & 0xff);
          bitpointer = 0;
        }
        break;
      default:
        break;
    }
  }

  public void nextLine() throws IOException {
    // Unused low bits stay zero, so the next line starts on a byte boundary.
    if (bitpointer != 0) {
      write(curByte);
      bitpointer = 0;
      curByte = 0;
    }
  }

}
