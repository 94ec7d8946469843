package de.ralvimex.std.image;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;

/**
 * simple read access to a raster image file.  
 * the image uncompressed data is accessible as an input stream
 * in band by band order. Every value of the color model 
 * color is represented with "bits per pixel". 
 *
 * @see <code>AbstractRasterImageFileReader</code>
 */
public class RasterImageFileReader extends AbstractRasterImageFileReader
{
	/**
	 * the real reader implementation used in this reader.
	 */
	private AbstractRasterImageFileReader implementation;

	/**
	 * standard constructor. will use <code>ICopyRasterImageFileReader</code>
	 * as implementation.
	 * @param imagefile file to open for reading.
	 * @throws Exception if the image file cannot be read.
	 */
	public RasterImageFileReader(String imagefile) 
		throws Exception
	{
		// Default implementation. Every getter below forwards to it, and exceptions from its
		// constructor reach the caller unchanged.
		implementation = new ICopyRasterImageFileReader(imagefile);

	}
	/**
	 * standard constructor. will use the implementation as given as parameter.
	 * Must be derived from <code>AbstractRasterImageFileReader</code>.
	 * @param imagefile file to open for reading.
	 * @param impl the implementation to use
	 * @throws Exception if the image file cannot be read.
	 */
	public RasterImageFileReader(String imagefile, Class impl) 
		throws Exception
	{
		try {
			// Only a public constructor taking exactly one String is looked up. An impl without
			// one fails in getConstructor and is reported as NoSuchImplementation.
			Class[] constsig = {Class.forName("java.lang.String")};
			Constructor con = impl.getConstructor(constsig);
			// The String[] cast to Object[] is spread as the argument list, so imagefile is the
			// single argument. A class that is not an AbstractRasterImageFileReader fails the cast
			// with ClassCastException, which is reported as NoSuchImplementation.
			implementation = (AbstractRasterImageFileReader)con.newInstance((Object[]) new String[] {imagefile});			
		} catch (InvocationTargetException ioe) {
			// Exceptions thrown inside the implementation's constructor are unwrapped, so callers
			// see the original read failure. Because this catch comes first, such failures are not
			// reported as NoSuchImplementation.
			if (ioe.getTargetException() instanceof Exception)
				throw (Exception)ioe.getTargetException();
			// A Throwable that is not an Exception, such as an Error, is only printed and replaced
			// by an Exception with no message.
			ioe.getTargetException().printStackTrace();
			throw new Exception();
		} catch (Exception e) {
			// Every other reflection failure, such as an abstract class, access denied or the
			// wrong type, ends here. The original exception is passed as the message argument.
			throw new Exception(
					getMessage("NoSuchImplementation", 
							new Object[] {e})
			);
		}
	}
	
	/**
	 * standard constructor. will use the implementation as given 
	 * as parameter.
	 * Must be derived from <code>AbstractRasterImageFileReader</code>.
	 * @param imagefile file to open for reading.
	 * @param className the name of the  implementation to use
	 * @throws Exception if the image file cannot be read.
	 */
	public RasterImageFileReader(String imagefile, String className) 
		throws Exception
	{
		// Class.forName runs before the try block, so an unknown class name propagates as
		// ClassNotFoundException and is not reported as NoSuchImplementation.
		this(imagefile, Class.forName(className));
	}
	
	/** 
	 * get the implementation this reader is using
	 * @return the object implementing this reader.
	 */
	public AbstractRasterImageFileReader getImplementation()
	{
		// The returned object is the one this reader delegates to, so options set on it or a pixel
		// stream taken from it also affect this reader.
		return implementation;
	}
	
	/**
	 * sets a read option on the reader. will pass the call on to
	 * the implementation used.
	 * @param key key for the option
	 * @param value value pairs for the option
	 */
	public boolean setOption(Object key, Object value)
	{
		return implementation.setOption(key, value);
	}
	
	/**
	 * return the width of the raster image.
	 * @return width of the raster image
	 */
	public int getWidth()
	{
		return implementation.getWidth();
	}
	/**
	 * return the height of the raster image.
	 * @return height of the raster image
	 */
	public int getHeight() 
	{
		return implementation.getHeight();
	}
	/**
	 * return the x resolution of the raster image.
	 * @return x resolution of the raster image
	 */
	public double getDPIX() 
	{
		return implementation.getDPIX();
	}
	/**
	 * return the y resolution of the raster image.
	 * @return y resolution of the raster image
	 */
	public double getDPIY() 
	{
		return implementation.getDPIY();
	}
	/**
	 * return the color channels this raster image provides.
	 * values returned:<br>
	 * 1: a palette was used to generate the color value<br>
	 * 3: the color data is returned in R, G, B order<br>
	 * 4: the color data is returned in C, M, Y, K color space or in
	 *    R, G, B order with transparency information<br>
	 * 20:the color data is returned as YCbCr values<br>
	 * @return color channels or -1 if unknown format
	 */
	public int getChannels() 
	{
		return implementation.getChannels();
	}
	/**
	 * return the bits per pixel value this raster image provides.
	 * values returned:
	 * PLTE: 1, 2, 4, 8, 16<br>
	 * GRAY: 1, 2, 4, 8, 16<br>
	 * RGB: 8, 16<br>
	 * RGBA: 8, 16<br>
	 * ICMYK: 8, 16<br>
	 * ITRH: 8<br>
	 * @return bits per pixel or -1 if unknown
	 * @see <code>getChannels</code>
	 */
	public int getBitsPerPixel()
	{
		return implementation.getBitsPerPixel();
	}
	/**
	 * return a property as named in the argument. should
	 * be used only after <code>readImageInfo</code> was
	 * called at least once.
	 * @param key name of the property requested
	 * @return property or null if key does not exist
	 */
	public String getProperty(String key)
	{
		return implementation.getProperty(key);
	}
	/**
	 * return the properties as an enumeration.
	 * @return enumeration of key/value pairs
	 */
	public Enumeration getProperties()
	{
		return implementation.getProperties();
	}

	/**
	 * return the uncompressed image as read stream. return null, if already
	 * called once. use a <code>BufferdInputStream</code> for faster reading.
	 * @return InputStream for the uncompressed image data or null
	 * @see java.io.BufferedInputStream
	 */
	public InputStream getPixelData()
	{
		// Per the contract above, the stream can be taken only once; later calls return null.
		return implementation.getPixelData();
	}

	//
	// i18n support
	//
	
    private MessageCatalogue msgCat = new MessageCatalogue("de.ralvimex.std.image");
    
    /**
     * get the message string according to the key provided.
     * @param key key for message string
     * @return the message as string
     */
    protected String getMessage (String key) {
        // The key is prefixed with the name ArtCom.getClassName gives for the runtime class, so a
        // subclass looks up its own entries. For example, "NoSuchImplementation" becomes "<that
        // name>.NoSuchImplementation".
        String cname = ArtCom.getClassName(getClass());
        key = cname + "." + key;        
        return msgCat.getMessage (key);
    }
    
    /**
     * get the message string according to the key provided. will substitute ${x}
     * with the correct entry from args where 0 &lt;= x &lt;= 9.
     * @param key key for message string
     * @return the message as string
     * @param args substitute variables for message
     */
    protected String getMessage (String key, Object[] args) {
        // Same key prefixing as above; args fill the ${0}..${9} placeholders.
        String cname = ArtCom.getClassName(getClass());
        key = cname + "." + key;        
        return msgCat.getMessage (key, args);
    }    	

	
	
	private static String rcsID = "$Id: RasterImageFileReader.java,v 1.6 2014-10-16 11:30:42 dev Exp $";
}
