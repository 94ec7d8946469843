/*
 * Builds a 256-point transfer function from an image's histogram and writes it to a file. Each
 * gray level i maps to i/255 on x and to the histogram's relative summed count on y. main fills
 * the two file-name properties from the command line through BeanCLParser, then calls doIt.
 */
package de.ralvimex.fmscreengen;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.image.RasterImageHistogram;
import de.ralvimex.std.util.DiscreteTransferFunction;

public class HistogramGenerator {

	private String imageFileName;
	/**
	 * Output file used unless an option sets another name.
	 */
	private String transferFunctionName = "histogram.transfer";
	
	public HistogramGenerator() {
		super();
	}

	public void setImageFileName(String fileName) {
		this.imageFileName = fileName;
	}
	
	public String getImageFileName() {
		return this.imageFileName;
	}
	
	public void setTransferFunctionName(String fileName) {
		this.transferFunctionName = fileName;
	}
	
	public String getTransferFunctionName() {
		return this.transferFunctionName;
	}
	
	public void doIt() {
		try {
			RasterImageHistogram histogram = new RasterImageHistogram(imageFileName);
			
			double[] x = new double[256];
			double[] y = new double[256];
			for (int i=0; i<256; i++) {
				// For example, level 128 gives x = 128/255 ≈ 0.502, and level 255 gives exactly
				// 1.0.
				x[i] = ((double)i)/255.0;
				y[i] = histogram.getRelSummedCount(i);
				System.err.println("x[i] = " + x[i] + " y[i] = " + y[i]);
			}
		
			DiscreteTransferFunction df = new DiscreteTransferFunction(x, y);
			df.toFile(transferFunctionName);
		} catch (Throwable t) {
			ErrorManager.showError("HistogramGenerator failed", ErrorManager.FATAL_EXIT, t);
		}
	}
	
	public static void main(String[] args) {
		HistogramGenerator instance = new HistogramGenerator();
		BeanCLParser.parseOptions(instance, args);
		try {
			instance.doIt();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}
}
