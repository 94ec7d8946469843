/*
 * Pools reusable byte arrays and copies stream data through them. getBuffer and freeBuffer keep up
 * to two fixed-size arrays, while getBuffer2 and freeBuffer2 keep a single array of any size up to
 * a cap. copy and copyImage borrow an array from getBuffer and hand it back through freeBuffer
 * once the whole length has been transferred. The read helpers loop over InputStream.read because
 * one call may return fewer bytes than asked for. readExactlyIgnoringErrorsOnLastByte and
 * copyImage together fill a missing final byte of pixel data from the previous pixel.
 */
package de.ralvimex.std.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * Utilities for manipulating streams
 */
public class StreamUtils {

	/**
	 * Size of every array that getBuffer allocates when both pool slots are empty: 16384 bytes.
	 */
	public final static int BUFFERSIZE = 16 * 1024;
	/**
	 * Largest array freeBuffer2 will keep (8,830,080 bytes); longer arrays are left to the garbage
	 * collector.
	 */
	public final static int MAX_BUFFERSIZE = 8176 * 1080;

	/**
	 * The two slots of the fixed-size pool; null marks an empty slot.
	 */
	private static byte[] storage1 = null;
	private static byte[] storage2 = null;

	/**
	 * Single slot shared by getBuffer2 and freeBuffer2, holding the longest array returned so far.
	 */
	private static byte[] storage = null;
	/**
	 * Lock object for the pool slots.
	 */
	private static StreamUtils semaphore = new StreamUtils();

	/**
	 * Takes storage1 first, then storage2, and empties the slot it takes, so one array is never
	 * handed out twice; with both slots empty a new array is allocated outside the lock.
	 */
	public static byte[] getBuffer() {
		synchronized (semaphore) {
			if (storage1 != null) {
				byte[] result = storage1;
				storage1 = null;
				return result;
			} else if (storage2 != null) {
				byte[] result = storage2;
				storage2 = null;
				return result;
			}
		}
		return new byte[BUFFERSIZE];
	}

	/**
	 * Parks the array in the first empty slot, or drops it when both are full; the caller must not
	 * touch the array afterwards, since the next getBuffer may hand it out.
	 */
	public static void freeBuffer(byte[] buffer) {

		if (storage1 == null)
			storage1 = buffer;
		else if (storage2 == null)
			storage2 = buffer;

	}

	/**
	 * The pooled array is used only if it is at least length bytes, so the result can be longer
	 * than requested: with a pooled 4096-byte array, a request for 1000 gets that array and
	 * empties the slot, and a request for 5000 gets a new 5000-byte array.
	 */
	public static byte[] getBuffer2(int length) {
		synchronized (semaphore) {
			if (storage == null) {
				return new byte[length];
			} else if (storage.length >= length) {
				byte[] result = storage;
				storage = null;
				return result;
			} else
				return new byte[length];
		}
	}

	public static void freeBuffer2(byte[] buffer) {
		if (buffer == null)
			return;
		if (buffer.length > MAX_BUFFERSIZE)
			return;
		synchronized (semaphore) {
			// An empty slot takes any buffer, and a full slot is replaced only by a longer one, so
			// the pool tends toward the largest size in use.
			if (storage == null)
				storage = buffer;
			else if (storage.length < buffer.length)
				storage = buffer;
		}

	}

	/**
	 * Repeats read until len bytes have arrived or a read returns 0 or -1; a result below len
	 * means the stream ran short.
	 */
	public static int readExactly(InputStream is, byte[] b, int off, int len) throws IOException {

		int count = 0;
		while (count < len) {
			int n = is.read(b, off + count, (len - count));
			if (n <= 0) {
				return count;
			}
			count += n;
		}
		return count;
	}

	public static int readExactly(InputStream is, byte[] b) throws IOException {
		return readExactly(is, b, 0, b.length);
	}

	/**
	 * Reads len-1 bytes strictly, then tries the last byte on its own; if that read throws or
	 * returns nothing, the byte is copied from components bytes earlier, the same channel of the
	 * previous pixel. For example, with components 3 and len 12, bytes 0 to 10 are read and a
	 * missing byte 11 becomes a copy of byte 8.
	 */
	public static int readExactlyIgnoringErrorsOnLastByte(InputStream is, byte[] b, int off, int len, int components) throws IOException {
		// Under two pixels there is no previous pixel to copy from, so plain readExactly is used.
		if (len < 2 * components) {
			return readExactly(is, b, off, len);
		}
		int count = 0;
		while (count < len - 1) {
			int n = is.read(b, off + count, (len - 1 - count));
			if (n <= 0) {
				return count;
			}
			count += n;
		}

		// read last byte:
		int n = 0;
		try {
			n = is.read(b, off + count, 1);
			if (n > 0) {
				count += n;
			} else {
				n = 0;
			}

		} catch (Exception e) {
			n = 0;
		}
		if (n == 0) {
			// use previous pixel instead
			b[off + count] = b[off + count - components];
			count += 1;
		}
		return count;
	}

	/**
	 * Returns the bytes before LF, CR or CRLF, growing the buffer by doubling from 80 bytes; the
	 * terminator is dropped. An empty line gives "", and null comes only at end of stream with no
	 * byte read. Bytes are decoded with the platform default charset.
	 */
	public static String readLine(BufferedInputStream is) throws IOException {
		int r;
		byte[] buffer = new byte[80];
		boolean readAtLeastOneByte = false;
		int count = 0;

		while ((r = is.read()) >= 0) {
			readAtLeastOneByte = true;
			if (r == '\n') {
				break;
			} else if (r == '\r') {
				// Peeks one byte after CR so that an LF is consumed as part of CRLF, while any
				// other byte is pushed back for the next call.
				is.mark(1);
				r = is.read();
				if (r >= 0) {
					if (r != '\n') {
						// push back last byte:
						is.reset();
					}
				}
				break;
			} else {
				if (count == buffer.length) {
					byte[] newBuffer = new byte[2 * buffer.length];
					System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
					buffer = newBuffer;
				}
				buffer[count++] = (byte) r;
			}
		}

		if (readAtLeastOneByte)
			return new String(buffer, 0, count);
		else
			return null;
	}

	/**
	 * The byte count is computed in long so that width*height*components cannot overflow int. The
	 * method returns the number of bytes written and stops early at end of stream. After a full
	 * copy it returns the buffer to the pool and closes both streams, ignoring a failure to close
	 * the input.
	 */
	public static long copyImage(InputStream is, OutputStream os, int width, int height, int components) throws IOException {
		long len = (long) width * height * components;
		long count = 0;
		byte[] buffer = getBuffer();
		int blen_plus2c = buffer.length + 2 * components;
		while (count < len) {
			int n;
			long left2read = len - count;
			// always leave 2 pixels in the input to enable
			// error correction for last pixel:
			if (left2read >= blen_plus2c) {
				// The read size is chosen by what remains. With a 16384-byte buffer and components
				// 3, 16388 remaining is below 16390, so at most 16382 bytes are read; the last 6
				// then go through the tail reader, so the final byte always has a pixel before it.
				n = is.read(buffer, 0, buffer.length);
			} else if (left2read > buffer.length) {
				n = is.read(buffer, 0, (int) left2read - 2 * components);
			} else {
				n = readExactlyIgnoringErrorsOnLastByte(is, buffer, 0, (int) (len - count), components);
			}
			if (n <= 0) {
				return count;
			}
			os.write(buffer, 0, n);
			count += n;
		}
		freeBuffer(buffer);
		// try to close both streams
		try {
			is.close();
		} catch (Exception e) {
			is = null;
		}
		os.close();
		return count;
	}

	/**
	 * Caps each read at what remains of len; returns the copied count, which is less than len if
	 * the stream ended first, and leaves both streams open.
	 */
	public static long copy(InputStream is, OutputStream os, long len) throws IOException {
		long count = 0;
		int n;
		byte[] buffer = getBuffer();
		while (count < len) {
			if (len - count >= buffer.length)
				n = buffer.length;
			else
				n = (int) (len - count);
			n = is.read(buffer, 0, n);
			if (n <= 0) {
				return count;
			}
			os.write(buffer, 0, n);
			count += n;
		}
		freeBuffer(buffer);
		return count;
	}

	public static long copy(InputStream is, OutputStream os) throws IOException {
		// Long.MAX_VALUE acts as no limit, so copying runs until end of stream.
		return copy(is, os, Long.MAX_VALUE);
	}

	/**
	 * Times one million rounds of taking and returning one, two and three pooled buffers, then of
	 * plain allocation, and prints seconds to standard error; with three buffers each round
	 * allocates one array and drops one, since only two slots exist.
	 */
	public static void main(String[] args) {
		{
			// measure performance:
			final int LOOPS = 1000000;
			long start = System.currentTimeMillis();
			for (int i = 0; i < LOOPS; ++i) {
				byte[] buffer = getBuffer();
				freeBuffer(buffer);
			}
			long end = System.currentTimeMillis();
			System.err.println(LOOPS + " times calling 'getBuffer()' needed " + (end - start) / 1000.0 + " seconds");
		}
		{
			// measure performance:
			final int LOOPS = 1000000;
			long start = System.currentTimeMillis();
			for (int i = 0; i < LOOPS; ++i) {
				byte[] buffer1 = getBuffer();
				byte[] buffer2 = getBuffer();
				freeBuffer(buffer2);
				freeBuffer(buffer1);
			}
			long end = System.currentTimeMillis();
			System.err.println(LOOPS + " times calling 'getBuffer()' twice needed " + (end - start) / 1000.0 + " seconds");
		}
		{
			// measure performance:
			final int LOOPS = 1000000;
			long start = System.currentTimeMillis();
			for (int i = 0; i < LOOPS; ++i) {
				byte[] buffer1 = getBuffer();
				byte[] buffer2 = getBuffer();
				byte[] buffer3 = getBuffer();
				freeBuffer(buffer3);
				freeBuffer(buffer2);
				freeBuffer(buffer1);
			}
			long end = System.currentTimeMillis();
			System.err.println(LOOPS + " times calling 'getBuffer()' 3 times needed " + (end - start) / 1000.0 + " seconds");
		}

		{
			// measure performance:
			final int LOOPS = 1000000;
			long start = System.currentTimeMillis();
			for (int i = 0; i < LOOPS; ++i) {
				byte[] buffer = new byte[BUFFERSIZE];
			}
			long end = System.currentTimeMillis();
			System.err.println(LOOPS + " times calling 'new byte[]' needed " + (end - start) / 1000.0 + " seconds");
		}
	}

}
