package de.ralvimex.std.image;

import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;

/**
<p>This class is a sample implementation of an image reader which generates fractal
grayscale images using the diamond-square algorithm.
</p>
*/

public class
FractalImage
extends AbstractRasterImageFileReader
{

	/**
	 * Nothing in this class adds entries, so getProperty returns null and getProperties is empty.
	 */
	private Properties properties;

	/**
	<p>Image data </p>
	*/
	private int width;
	private int height;
	private long randomSeed;
	private double shiftFactor;
	private double iterationFactor;
	private Resolution resolution;

	/**
	<p>Range of the generated values</p>
	*/
	private double maxShift;
	private double minShift;

	private double[][] shiftArray;

	/**
	<p>Constructor with default resolution of 72 dots per inch</p>
	@param int width Pixels in x direction
	@param int height Pixels in y direction
	@param long randomSeed Freely choosable randomseed
	@param double shiftFactor Shifting factor
	@param double iterationFactor Iteration factor
	*/
	public FractalImage(int width,
						int height,
						long randomSeed,
						double shiftFactor,
						double iterationFactor)
	{
		this(width,height,randomSeed,shiftFactor,iterationFactor,new Resolution(72, DistanceUnit.INCH));
	}//FractalImage(int,int,long,double,double)

	/**
	<p>Constructor which allows to choose the resolution</p>
	@param int width Pixels in x direction
	@param int height Pixels in y direction
	@param long randomSeed Freely choosable randomseed
	@param double shiftFactor Shifting factor
	@param double iterationFactor Iteration factor
	@param Resolution resolution Resolution
	*/
	public FractalImage(int width,
						int height,
						long randomSeed,
						double shiftFactor,
						double iterationFactor,
						Resolution resolution)
	{
		properties = new Properties();
		this.width = width;
		this.height = height;
		this.shiftFactor = shiftFactor;
		this.iterationFactor = iterationFactor;
		this.resolution = resolution;
		this.randomSeed = randomSeed;

		maxShift = Double.MIN_VALUE;
		minShift = Double.MAX_VALUE;

		// The grid has one more column and row than the image, because diamond() reads corners at
		// index width and height. For example, a 4x3 image uses a 5x4 grid. Only
		// [0..width-1][0..height-1] becomes pixels.
		shiftArray = new double[width + 1][height + 1];
	}

	public String toString(){
		return "FractalImage: shiftFactor = " + shiftFactor + " iterationFactor = " + iterationFactor;
	}

	public
	String	getProperty(String key)
	{
		return(properties.getProperty(key));
	}//getProperty(String)

	public
	Enumeration	getProperties()
	{
		return(properties.keys());
	}//getProperties()

	public
	int	getWidth()
	{
		return(width);
	}//getWidth()

	public
	int	getHeight()
	{
		return(height);
	}//getHeight()

	public
	int	getBitsPerPixel()
	{
		// One 8-bit grey channel, matching the single byte per pixel from getPixelData.
		return(8);
	}//getBitsPerPixel()

	public
	int	getChannels()
	{
		return(1);
	}//getChannels()

	/**
	<p>Return the X-resolution in DPI.</p>
	@return double X-resolution in DPI
	*/
	public
	double	getDPIX()
	{
		return(this.resolution.getValue(DistanceUnit.INCH));
	}//getDPIX()

	/**
	<p>Return the Y-resolution in DPI.</p>
	@return double Y-resolution in DPI
	*/
	public
	double	getDPIY()
	{
		// Both axes use the same resolution.
		return(this.resolution.getValue(DistanceUnit.INCH));
	}//getDPIY()

	/**
	<p>Generate the image and return its data as a stream of bytes, one byte per pixel,
	row by row from top to bottom.
	</p>
	@return InputStream The pixel data
	*/
	public
	InputStream	getPixelData()
	{
		// generate the values and determine their min and max

		Random r = new Random(randomSeed);

		maxShift = Double.MIN_VALUE;
		minShift = Double.MAX_VALUE;

		diamond(r,0,width,0,height,shiftFactor);

		for(int x=0;x<width;x++)
		{
			for(int y=0;y<height;y++)
			{
				if (shiftArray[x][y]<minShift)
					minShift = shiftArray[x][y];
				if (shiftArray[x][y]>maxShift)
					maxShift = shiftArray[x][y];
			}//for
		}//for

		// Values are scaled linearly to 0..255. For example, with min -2 and max 2, the value 0
		// gives 127. The 255 stored as a signed byte is read back as 255 from the stream.
		byte[] result = new byte[width * height];

		for(int y = 0; y < height; y++)
			for(int x = 0; x < width; x++) {
				result[(y * width) + x] = (byte) (((shiftArray[x][y] - minShift) / (maxShift - minShift)) * 255.0);
			}//for x

		// Advancing the seed makes the next call produce a different image. A new instance given
		// this seed generates that next image.
		randomSeed = r.nextLong();

		return(new ByteArrayInputStream(result));
	}//getPixelData()

	/**
	<p>Return current random seed used for next image beeing generated.</p>
	@return long The random seed
	*/
	public
	long getRandomSeed() {
		return randomSeed;
	}//getRandomSeed()

	/**
	 * Sets each midpoint to the average of its neighbours plus Gaussian noise scaled by
	 * shiftFactor. Each deeper level multiplies shiftFactor by iterationFactor.
	 */
	private
	void diamond(Random r, int xlow, int xhigh, int ylow, int yhigh, double shiftFactor){

		// Stops when neither span has a midpoint left to set.
		if((xhigh - xlow < 2) && (yhigh - ylow < 2)){
			return;
		}

		// Below 0.5 the noise is switched off and deeper levels only interpolate. For example, 4
		// with factor 0.5 gives 4, 2, 1, 0.5, then 0.
		if(shiftFactor < 0.5) {
				shiftFactor = 0.0;
			}

		int ymiddle = (ylow + yhigh) / 2;
		int xmiddle = (xlow + xhigh) / 2;

		double average = (
								shiftArray[xlow][ylow] +
								shiftArray[xlow][yhigh] +
								shiftArray[xhigh][yhigh] +
								shiftArray[xhigh][ylow]
						 ) * 0.25;

		shiftArray[xmiddle][ymiddle] = average + (r.nextGaussian() * shiftFactor);

		// Midpoints on the left and top border are copied to the right and bottom border, so
		// opposite edges match and the image tiles.
		if(xlow == 0) {
				average = (
							shiftArray[xlow][ylow] +
							shiftArray[xlow][yhigh]
							) * 0.5;
			shiftArray[xlow][ymiddle] = average + (r.nextGaussian() * shiftFactor);

			shiftArray[width][ymiddle] = shiftArray[xlow][ymiddle];
		}

		if(ylow == 0) {
			average = (
							shiftArray[xlow][ylow] +
							shiftArray[xhigh][ylow]
						  ) * 0.5;
			shiftArray[xmiddle][ylow] = average + (r.nextGaussian() * shiftFactor);

			shiftArray[xmiddle][height] = shiftArray[xmiddle][ylow];
		}

		// Skipped on the bottom and right border, which already hold values copied from the
		// opposite edge.
		if(yhigh != height) {
				average = (
							shiftArray[xhigh][yhigh] +
							shiftArray[xlow][yhigh]
							) * 0.5;
				shiftArray[xmiddle][yhigh] = average + r.nextGaussian() * shiftFactor;
		}

		if(xhigh != width) {
				average = (
							shiftArray[xhigh][yhigh] +
							shiftArray[xhigh][ylow]
							) * 0.5;
				shiftArray[xhigh][ymiddle] = average + r.nextGaussian() * shiftFactor;
		}

		// The quadrant order fixes the sequence of random draws. Reordering changes the image
		// produced by a given seed.
		diamond(r, xlow, xmiddle, ylow, ymiddle, shiftFactor * iterationFactor);
		diamond(r, xmiddle, xhigh, ylow, ymiddle, shiftFactor * iterationFactor);
		diamond(r, xlow, xmiddle, ymiddle, yhigh, shiftFactor * iterationFactor);
		diamond(r, xmiddle, xhigh, ymiddle, yhigh, shiftFactor * iterationFactor);

	}//diamond(Random,int,int,int,int,double)

}//FractalImage
