package de.ralvimex.libartcom;

import de.ralvimex.libartcom.jni.JNIIMAGE;
import de.ralvimex.libartcom.jni.SWIGTYPE_p_void;

import java.io.IOException;

/**
 * This class writes an image scan by scan from interleaved pixel data.
 * Behind the scene, it uses a SImage and SScan which are
 * accessed through class JNIIMAGE.
 */
public class ArtComImageWriter{
    /** The name of the file which is being written. */
    protected String filename;
    
    /** The image to write to. */
    SWIGTYPE_p_void image;
    
    /** A temporary scan used for decomposing the scans and and the channels. */
    SWIGTYPE_p_void scan;
    
    /** The number of channels in the image. */
    int nChannels;
    
    /** The width (Anzahl Spalten) of the image. */
    int width;
    
    /** The height (Anzahl Zeilen) of the image. */
    int height;
    
    boolean invert;
    
    /**
     * Create a ArtComImageWriter.
     * @param filename The file name of the image, as accepted by SImage_Create().
     * @param width The width of the image in pixels.
     * @param height The height of the image in pixels.
     * @param channels The number of channels of the image. Only one channel is currently supported.   
     * @param linesCMx The horizontal line resolution in lines per cm. Set to zero for "don't bother". 
     * @param linesCMy The vertical line resolution in lines per cm. Set to zero for "don't bother". 
     * @param creator The creator written into the image information, or null.  
     * @throws IOException if there is an error creating the image.
     *  
     */
    public ArtComImageWriter(String filename, int width, int height, int channels, double linesCMx, double linesCMy, String creator) throws IOException{
    	this.filename = filename;
        this.width = width;
        this.height = height;
        this.nChannels = channels;
        // This check runs before any native call, so a rejected writer holds no native handles.
        if(channels > 1) throw(new IOException("Handling of more than one channel is not yet implemented in class ArtComImageWriter."));
        synchronized(LibArtCom.getInstance()) {
	        //create the image and the temporary scan used for decomposing
	        if(linesCMx != 0 && linesCMy != 0)
	        	JNIIMAGE.JNI_SImage_SetLineRes(linesCMx, linesCMy);
	        // If this fails, the exception is thrown before the scan is created, so neither handle
	        // is held.
	        image = JNIIMAGE.JNI_SImage_Create(filename, width, height, channels);
	        if(image == null) {
	            throw(new IOException("Creating image '"+filename+"' failed."));
	        }
	        if(creator != null)
	        	JNIIMAGE.JNI_SImage_SetCreator(creator);
	        scan = JNIIMAGE.JNI_SScan_Create(nChannels, width, 0);
        }
    }
    /**
     * Writes one scan to the image.
     * @param buffer The data (interleaved pixels) to write
     * @param offset The first byte of the buffer to write
     * @exception IOException If an I/O error has occurred.
     */
    
    public void writeScan(byte buffer[], int offset) throws IOException{
        synchronized(LibArtCom.getInstance()) {
	        //decompose the scan into the temporary scan
	        JNIIMAGE.JNI_SScan_DecomposeInterleaved(buffer, offset, width, 1, scan);
	        //write the scan to the image
	        JNIIMAGE.JNI_SImage_writeScan(image, scan);
        }
    }
    
    /**
     * Closes the image and releases the temporary scan.
     * @throws IOException if an I/O error occurs.
     */
    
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
}
