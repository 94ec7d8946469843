package de.ralvimex.std.pdf.cttopdf;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class filters from the specified InputStream only the specified Channels.
 */
public class ChannelSelectStream extends FilterInputStream {

	/**
	 * The InputStream to read from.
	 */
	private InputStream in;

	/**
	 * The number of Channels in the InputStream.
	 */
	private int numChannels;
	/**
	 * The Lowest Channel to ouput.
	 */
	private int startIndex;
	/**
	 * The Highest Channel to output.
	 */
	private int stopIndex;
	/**
	 * Current read position in the internal Buffer.
	 */
	private int inPointer;
	/** 
	 * Number of bytes per Channel in the internal Buffer. 
	 */
	private static final int BUFSIZE = 512; 
	/**
	 * The internal Buffer.
	 */
	private byte[] buffer;
	/**
	 * The current Size of the internal Buffer.
	 */
	private int bufferSize;
	
	/**
	 * Create a new ChannelSelectStream.
	 * @param in The InputStream to read from.
	 * @param numChannels The number of Channels in the InputStream.
	 * @param startIndex The Lowest Channel to ouput.
	 * @param stopIndex The Heighest Channel to ouput.
	 * @throws IOException If an I/O error occurs.
	 */
	public ChannelSelectStream(InputStream in, int numChannels, int startIndex, int stopIndex) throws IOException {
		super(in);
		
		this.in = in;
		this.numChannels = numChannels;
		this.startIndex = startIndex;
		this.stopIndex = stopIndex;

		buffer = new byte[BUFSIZE * numChannels];
		fillBuffer();
	}

	/**
	 * Fill the internal Buffer.
	 * @throws IOException If an I/O error occurs.
	 */
	private void fillBuffer() throws IOException {
		inPointer = 0;
		int count = 0;
		while (count < buffer.length) {
			int bytesRead = in.read(buffer, count, buffer.length-count);	
			if (bytesRead == -1) {	
				break;
			}
			count = count + bytesRead;
		}
		bufferSize = count;
	}
	
	/**
	 * Move the read pointer one byte ahead (also fills buffer if necessary)
	 * @return true, when successful, otherway false.
	 * @throws IOException If an I/O error occurs.
	 */
	private boolean nextByte() throws IOException {
		inPointer++;
		if (inPointer >= bufferSize) {
			if (bufferSize != buffer.length) {
				// The last data buffer was read, so read is finished
				return false;
			} else {
				// Fill buffer with new data
				fillBuffer();
			}
		}
		return true;
	}
	
	
	/**
	 * Read the next byte from the extracted Channel.
	 * @throws IOException If an I/O error occurs.
	 */
	@Override
	public int read() throws IOException {
		// Find the next byte in buffer to be output; a position past the data read is none
		while ((inPointer >= bufferSize) || ((inPointer % numChannels) < startIndex) || 
			     ((inPointer % numChannels) > stopIndex)) {
			if (!nextByte()) {
				// Read Finished
				return -1;
			}
		}
		
		int b = buffer[inPointer] & 0xff;
		
		// find the next byte; at the end the next call returns -1
		nextByte();
		return b;
	}

	/**
	 * Read from the extracted Channel.
	 * @throws IOException If an I/O error occurs.
	 */
	@Override
	public int read(byte b[], int off, int len) throws IOException {
		int outPointer = off; // current buffer pointer	
		
		outer : while (outPointer < off + len) {
			// find the next byte in buffer to be output; a position past the data read is none
			while ((inPointer >= bufferSize) || ((inPointer % numChannels) < startIndex) || 
			       ((inPointer % numChannels) > stopIndex)) {
				if (!nextByte()) {
					// Read Finished
					// If we already read some data, we have to return it, 
					// but the next call will read nothing.
					return (outPointer == off) ? -1 : outPointer-off;	
				}
			}		
			
			b[outPointer++] = buffer[inPointer]; 
			if (!nextByte()) {
				// Read Finished
				return (outPointer == off) ? -1 : outPointer-off;	
			}			
		}
		return outPointer-off;
	}
	
	/**
	 * Estimate the number of bytes which are available to filter.
	 * @throws IOException If an I/O error occurs.
	 */
	@Override
	public int available() throws IOException {
		return (bufferSize / numChannels) * (stopIndex - startIndex);
	}

	/**
	 * Close the Stream.
	 * @throws IOException If an I/O error occurs.
	 */
	@Override
	public void close() throws IOException {
		in.close();
	}
	
	/**
	 * Marks are not supported by this stream.
	 * @param readlimit The limit of bytes to be read before resetting is not possible.
	 */
	@Override
	public synchronized void mark(int readlimit)
	{
		throw new RuntimeException("mark not supported");
	}
	
	/**
	 * Marks are not supported by this stream.
	 * @return Since Marks are not supported, this method always returns false.
	 */
	@Override
	public boolean markSupported()
	{
		return false;
	}
	
	/**
	 * Reset is not supported by this stream.
	 * @throws IOException Never; since this operation is not supported, this method always throws a RuntimeException.
	 */
	@Override
	public synchronized void reset() throws IOException
	{
		throw new RuntimeException("mark not supported");
	}
	
	/**
	 * Skip n bytes in the filtered stream.
	 * @param n The number of filtered bytes to skip.
	 * @return The number of skipped bytes.
	 */
	@Override
	public long skip(long n) throws IOException 
	{
		int i = 0;
		while (n-- > 0) {
			if (read() == -1)
				return i;
			i++;
		}
		return i;
	}
}
