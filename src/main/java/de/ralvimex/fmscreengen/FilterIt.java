package de.ralvimex.fmscreengen;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.io.Filename;
import de.ralvimex.tools.ExecCmd;

import java.io.File;
import java.io.FileWriter;

/**
 * Runs the external GenFilt tool on one image and moves the result back over the input, so the
 * filtered image replaces the input file.
 */
public class FilterIt {

	/**
	 * Input File
	 */
	protected String input = null;

	/**
	 * Input File
	 * 
	 * @return input as String
	 */
	public String getInput() {
		return input;
	}

	/**
	 * Input File
	 * 
	 * @param input
	 *            as String
	 */
	public void setInput(String input) {
		this.input = input;
	}

	/**
	 * FilterName
	 */
	protected String filterName = "Smooth";

	/**
	 * FilterName
	 * 
	 * @return filter name
	 */
	public String getFilterName() {
		return filterName;
	}

	/**
	 * FilterName
	 * 
	 * @param filterName
	 *            the name of filter to use
	 */
	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	/**
	 * FilterParams. Depending on filter name these may have different
	 * parameters. for Smooth this should be radius=$val1 factor=$val2
	 */
	protected String filterParams = "radius=2 factor=50";

	/**
	 * The Filterparamaters as a String
	 * 
	 * @return Filter parameters
	 */
	public String getFilterParams() {
		return filterParams;
	}

	/**
	 * set filter parameters
	 * 
	 * @param filterParams
	 *            the filter parameters
	 */
	public void setFilterParams(String filterParams) {
		this.filterParams = filterParams;
	}

	/**
	 * do the filtering.
	 * 
	 * @throws Exception
	 */
	public void doIt()
	throws Exception {
		// The filter description holds one line of name and parameters, e.g. "Smooth radius=2
		// factor=50".
		File filterFile = ArtCom.getTempFile(".flt", this, false);
		FileWriter fltFile = new FileWriter(filterFile);
		fltFile.write(this.filterName + " " + this.filterParams + "\n");
		fltFile.close();

		if (input == null) {
			throw new RuntimeException("inputfile missing");
		}
		final String suffix = Filename.getSuffix(input);
		if (suffix == null) {
			throw new RuntimeException("inputfile without suffix: " + input);
		}
		// Both files carry the same suffix when imgmv moves the output onto the input.
		File outputFile = ArtCom.getTempFile("." + suffix, this, false);

		String filterCommand = "GenFilt -i " + input + " -o " + outputFile.getCanonicalPath() + " " + filterFile.getCanonicalPath();
		ExecCmd.exec(filterCommand, System.out, System.out);

		String imgMvCommand = "imgmv " + outputFile.getCanonicalPath() + " " + input;

		ExecCmd.exec(imgMvCommand, System.out, System.out);
	}

	/**
	 * program entry point
	 * 
	 * @param args
	 *            the command line arguments.
	 */
	public static void main(String[] args) {
		FilterIt instance = new FilterIt();

		BeanCLParser.parseOptions(instance, args);

		try {
			instance.doIt();
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.exit(0);
	}

}
