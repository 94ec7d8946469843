package de.ralvimex.libartcom;

import de.ralvimex.libartcom.jni.JNIIMAGE;
import de.ralvimex.libartcom.jni.SWIGTYPE_p_void;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class implements an {@link java.io.InputStream} which reads an image
 * scan by scan and delivers its pixels as interleaved bytes.
 * Behind the scene, it uses a SImage and SScan which are
 * accessed through JNIIMAGE JNI-wrappers.
 */
public class ArtComImageReader extends InputStream{
    /** The image to read from. */
    SWIGTYPE_p_void image;
    
    /** A temporary scan used for receiving the scans and composing the channels. */
    SWIGTYPE_p_void scan;
    
    /** The number of scans read so far. */
    int scanNumber;
    
    /** The number of channels in the image. */
    int nChannels;
    
    /** The width (Anzahl Spalten) of the image. */
    int width;
    
    /** The height (Anzahl Zeilen) of the image. */
    int height;
    
    /** The bytes of the current scan. */
    byte[] buffer;
    
    /** The position of the next byte to be read from the buffer (index, 0 - buffer.length-1) */
    int iBuffer;
    
    /** True if the image data must be inverted after reading, false if no inversion is done. */
    boolean invert;
    
    /**
     * Create a ArtComImageReader for reading the given image file.
     * @param filename The file name of the image, as accepted by SImage_Open().
     * @param invert True if the image needs to be inverted while reading.
     * @throws IOException if there is an error opening the image.  
     */
    public ArtComImageReader(String filename, boolean invert) throws IOException{
        // Native image calls lock the LibArtCom instance, so they run one at a time with the other
        // wrappers that use the same lock.
        synchronized(LibArtCom.getInstance()) {
	        //open the file
	        image = JNIIMAGE.JNI_SImage_Open(filename, 1, 0, 0);
	        // Nothing has been allocated yet at this point, so a failed open leaves no handle to
	        // close.
	        if(image == null) {
	            throw(new IOException("Opening image '"+filename+"' failed."));
	        }
	
	        //create a temporary place to hold the scans
	        nChannels = JNIIMAGE.JNI_SImage_getChannels(image);
	        width = JNIIMAGE.JNI_SImage_getWidth(image);
	        height = JNIIMAGE.JNI_SImage_getHeight(image);
	        scan = JNIIMAGE.JNI_SScan_Create(nChannels, width, 0);
        }
        // The buffer holds one scan of interleaved pixels. For example, width 1000 with 4 channels
        // gives 4000 bytes.
        buffer = new byte[width * nChannels];
        // This marks the buffer as used up, so the first read loads scan 0.
        iBuffer = buffer.length;
        this.invert = invert;
    }
    
    /** Returns the number of channels. */
    public int getChannels(){
        return nChannels;
    }
    
    /** Returns the image width, i.e. the number of pixels on each scan. */
    public int getWidth(){
        return width;
    }
    
    /** Returns the image height, i.e. the number of scans. */
    public int getHeight(){
        return height;
    }
    
    
    private void readNextScan(){
        synchronized(LibArtCom.getInstance()) {
	        //read the next scan into the temp scan
	        JNIIMAGE.JNI_SImage_readScan(image, scan);
	        
	        //compose the scan into a buffer
	        JNIIMAGE.JNI_SScan_ComposeInterleaved(scan, nChannels, width, buffer);
        }
        //if we're required to invert, invert the data in the buffer
        if(invert){
            // Inversion runs outside the lock because it only touches the Java buffer.
            Utilities.invertBytes(buffer);
        }
        //reset the pointer into the buffer 
        iBuffer = 0;
        // This counts the scans loaded so far. Once it equals height, reads report the end of the
        // image.
        scanNumber++;
    }

    /**
     * Reads the next byte of data from the image. The value byte is returned as an int in the range 0 to 255.
     * If the end of the image has been reached, the value -1 is returned.
     * @return the next byte of data, or -1 if the end of the stream is reached.
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public int read() throws IOException{
        if(iBuffer < buffer.length){
            // Masking maps negative bytes to 128..255, so a data byte is never mistaken for -1.
            return 0xFF & (int)buffer[iBuffer++];
        }
        // An image with height 0 reports the end on the first read.
        if(scanNumber == height)
            return -1;
        readNextScan();
        return 0xFF & (int)buffer[iBuffer++];
    }
    
    /**
     * Reads up to len bytes into b, starting at b[off]. At most the rest of the current
     * scan is returned; a new scan is read only if the current one is used up.
     * @param b the buffer into which the data is read.
     * @param off the start offset in b.
     * @param len the maximum number of bytes to read.
     * @return the number of bytes read into the buffer, or -1 if the end of the image has been reached.
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public int read(byte b[], int off, int len) throws IOException{
        if(iBuffer == buffer.length){
            if(scanNumber == height)
                return -1;
            // The next scan is read only after the current one is used up.
            readNextScan();
        }
        // At most the rest of the current scan is copied, so callers must loop. With a 4000-byte
        // scan and len 512, seven calls return 512 bytes each and the eighth returns 416.
        int n = buffer.length - iBuffer;
        if(n > len) n = len;
        System.arraycopy(buffer, iBuffer, b, off, n);
        iBuffer += n;
        return n;
    }
    
    /**
     * Returns the number of bytes left in the current scan.
     * @return the number of bytes that can be read without reading a new scan.
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public int available() throws IOException{
        // This counts only the current scan, so it is 0 between scans even when more scans remain.
        return buffer.length - iBuffer;
    }
    
    /**
     * Closes the image and releases the temporary scan.
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public void close() throws IOException{
        synchronized(LibArtCom.getInstance()) {
	        // Both handles are set to null, so calling close a second time does nothing.
	        if(image != null){
	            JNIIMAGE.JNI_SImage_Close(image);
	            image = null;
	        }
	        if(scan != null){
	            JNIIMAGE.JNI_SScan_Destroy(scan);
	            scan = null;
	        }
        }
    }
    
    /**
     * For testing this class only: read a fixed test image and copy its interleaved data
     * behind a simple header into a fixed output file.
     * @param args not used.
     */
    public static void main(String args[]){
    	try{
    		String inputTestImage  = "/home/user/out/tiger.1.atf";
    		String outputTestImage = "/home/user/out/ArtComImageReader.ppm";
	        ArtComImageReader image = new ArtComImageReader(inputTestImage, false);
	        
	        System.err.println("The image is "+image.getWidth()+" * "+image.getHeight()+" pixels * "+image.getChannels()+" channels");
	        System.err.println("The image size should be "+(image.getHeight()*image.getWidth()*image.getChannels()));
	        if(image.getChannels() != 4){
	        	throw(new IOException("This test program expects a CMYK image. Either the image is not CMYK, or there is a bug in this class."));
	        }
	        System.err.flush();
	        
	        FileOutputStream fos = new FileOutputStream(outputTestImage);
	        
	        //write a simple header, followed by the interleaved image data
	        String headerString =
	            "Pf\n"+
	            image.getWidth()+" "+
	            image.getHeight()+"\n"+
	            "   255\n";
	        // ISO-8859-15 is a single-byte charset, so the header's byte count equals its
	        // character count.
	        byte header[] = headerString.getBytes("ISO-8859-15");
	        fos.write(header);
	
	        byte buffer[] = new byte[512];
	        int n=0;
	        while(true){
	            int result = image.read(buffer);
	            // The loop stops at -1, which marks the end of the image.
	            if(result <= 0) { break; }
	            n += result;
	            fos.write(buffer, 0, result);
	        }
	        image.close();
	        fos.close();
	        System.err.println("Successfully copied "+n+" bytes to "+outputTestImage);
	        System.err.println("Try 'ICopy "+outputTestImage+"' to see if the image data was corrupted.");
        }catch(Throwable t){
        	System.err.println("Failed: "+t);
        }
    }
    
}
