package de.ralvimex.std.ps.filter.jni;

/**
 * DCTEncodeConstants is an interface containing static constants
 * read from the native DCTEncode library.
 */
public interface DCTEncodeConstants {

    /*
     * constants for colorSpace
     */
    /** color space gray */
    public final static int DEVICE_GRAY  = DCTEncodeJNI.get_DEVICE_GRAY();
    /** color space rgb */
    public final static int DEVICE_RGB   = DCTEncodeJNI.get_DEVICE_RGB();
    /** color space cmyk */
    public final static int DEVICE_CMYK  = DCTEncodeJNI.get_DEVICE_CMYK();
    
}
