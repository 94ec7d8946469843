/*
 * Converts a PostScript input into PDF either by running an external wrapper command or by driving
 * the in-process Normalizer class. parseOptions validates the options and converts them into the
 * forms both paths need: a per-inch resolution, a PDF filter name for compression, and a mapped
 * quality value. doIt chooses the path from the USE_JAWS_NORMALIZER flag, any job options file and
 * the license packages that CppsProtect reports. It then runs that path, prints "ok" or "error" on
 * standard output, and exits with the resulting status.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.libartcom.CppsProtect;
import de.ralvimex.libartcom.DirAcces;
import de.ralvimex.rip.APPEException;
import de.ralvimex.rip.Normalizer;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.clp.CommandLineParserWrongArgumentTypeException;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.util.ACStringBuilder;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;
import de.ralvimex.tools.ExecCmd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class either calls Jawswrapper as a command line program or runs the Normalizer,
 * depending on the licenses available.
 * If both licenses are available, customer flag USE_JAWS_NORMALIZER decides.
 */
public class PDFNormalizer extends PDFApp {
    /** Flag to decide which normalizer is used. */
    public static final String USE_JAWS_FLAG = "USE_JAWS_NORMALIZER";
    /* Command line parameter names. */
    private static final String PARAM_dontDownsample = "dontDownsample";
    private static final String PARAM_compression = "compression";
    private static final String PARAM_input = "input";
    private static final String PARAM_outputDir = "outputDir";
    private static final String PARAM_jobOptions = "joboptions";
    private static final String PARAM_quality = "quality";
    private static final String PARAM_resolution = "resolution";
    private static final String PARAM_scaling = "scaling";
    private static final String PARAM_fontNotFoundError = "fontNotFoundError";
    private static final String PARAM_pdfVersion = "pdfVersion";
    private static final String PARAM_debug = "debug";
    /* Command parameter values. */
    private static final String CMP_jpeg = "jpeg";
    private static final String CMP_jpeg2000 = "jpeg2000";
    private static final String CMP_zip = "zip";
    /** return text for errors. */
    private static final String ERROR = "error";
    /** return text for success. */
    private static final String OK = "ok";
    /** slash char. */
    private static final String SLASH = "/";
    /** space char. */
    private static final char SPACE = ' ';
    /* options. */
    private Boolean dontDownsample;
    private Boolean fontNotFoundError;
    /**
     * Holds the option word until parseOptions replaces it with a PDF filter name such as
     * /FlateEncode.
     */
    private String compression = "";
    private String input = "";
    private String outputDir = "";
    private String jobOptions = "";
    /**
     * The value passed to Normalizer, mapped from the percent option into 0.15..2.4, where a
     * higher percentage gives a lower value.
     */
    private Double quality;
    /**
     * The raw percentage, 0..100, kept for the quality factor of the external command.
     */
    private double qualityPercent;
    private Double resolution;
    private String scaling = "";
    private String pdfVersion;
    private int debugLevel = 0;

    /**
     * Main method.
     * @param args command line args
     */
    public static void main(String[] args) {
	new PDFNormalizer(args);
    }

    /**
     * Constructor calls super.
     * @param args command line args
     */
    public PDFNormalizer(String[] args) {
	super(args);
    }

    /**
     * Create and initialize the CommandLineParser.
     * @return a valid parser
     */
    @Override
    protected CommandLineParser createCommandLineParser() {
	CommandLineParser clp = super.createCommandLineParser();
	clp.setUsageText(
		"This tool converts PostScript to PDF.\n"
		+ "To do so it either calls Jaws or the Adobe Normalizer, depending on\n"
		+"the available licenses, and if both licenses are available on the\n"
		+"customer flag " + USE_JAWS_FLAG + "."
		+ "\n");
	clp.put(PARAM_input, "Name of the input pdf file", String.class);
	clp.put(PARAM_outputDir, "Directory for the output pdf", String.class, System.getProperty("user.dir"));
	clp.put(PARAM_jobOptions,
		"Adobe Job options file. Options specified in this file have highest priority. This does not work with Jaws!",
		String.class, "");
	clp.put(PARAM_resolution, "Resolution for the output pdf in l/mm", Double.class, new Double(12));
	clp.put(PARAM_dontDownsample, "Do not downsample images to output resolution.", Boolean.class, Boolean.FALSE);
	clp.put(PARAM_scaling, "Scaling method: Average, Bicubic, Subsample or None", String.class, "Average");
	clp.put(PARAM_compression, "Compression: jpeg, jpeg2000 or zip", String.class, "zip");
	clp.put(PARAM_quality, "Compression quality in per cent", Double.class, new Double(80.0));
	clp.put(PARAM_fontNotFoundError, "Cancel job when a font was not found", Boolean.class, Boolean.FALSE);
	clp.put(PARAM_pdfVersion,
		"The version of the PDF file to produce (1.2, 1.3, 1.4, 1.5, 1.6, or 1.7), ignored by Jaws distiller.",
		String.class, "1.5");
	clp.put(PARAM_debug,
		"A number specifying the debug level. A level >= 1 will keep the temporary files.",
		Integer.class, Integer.valueOf(0));
	return clp;
    }

    /**
     * Parse commandline options.
     * @param clp instance of CommnadLineParser
     * @param args command line args
     * @throws CommandLineParserException is thrown for missing or invalid parameters in command line arguments
     * @throws PDFException is thrown by the superclass
     */
    @Override
    protected void parseOptions(final CommandLineParser clp, final String[] args)
	    throws CommandLineParserException, PDFException {
	super.parseOptions(clp, args);

	debugLevel = ((Integer) clp.get(PARAM_debug)).intValue();
	// Any level above 0 keeps the temporary files.
	if (debugLevel > 0) {
	    ArtCom.neverDeleteTempFiles(true);
	}
	input = (String) clp.get(PARAM_input);
	// A missing or empty input skips every other check and ends in the wrong-argument exception
	// below.
	if (input != null && !input.equals("")) {
	    File f = new File(input);
	    // An unreadable file prints "error", the same result line doIt prints, and ends the
	    // process with status 1.
	    if (!f.canRead()) {
		System.err.println("file " + input + " cannot be read");
		System.out.println(ERROR);
		System.exit(1);
	    }
	    input = f.getAbsolutePath();

	    outputDir = (String) clp.get(PARAM_outputDir);
	    // Only a leading slash counts as absolute; any other value is resolved against the working
	    // directory.
	    if (!outputDir.startsWith(SLASH)) {
		outputDir = System.getProperty("user.dir") + SLASH + outputDir;
	    }

	    jobOptions = (String) clp.get(PARAM_jobOptions);

	    // Resolution
	    Double r = (Double) clp.get(PARAM_resolution);
	    // The option is given in lines per millimetre, and both paths receive it converted to
	    // per-inch units.
	    resolution = new Double(new Resolution(r, DistanceUnit.MM).getValue(DistanceUnit.INCH));

	    scaling = (String) clp.get(PARAM_scaling);
	    if (!scaling.equals("Average") && !scaling.equals("Bicubic")
		    && !scaling.equals("Subsample") && !scaling.equals("None")) {
		throw new CommandLineParserWrongArgumentTypeException(PARAM_scaling);
	    }

	    dontDownsample = ((Boolean) clp.get(PARAM_dontDownsample));
	    fontNotFoundError = ((Boolean) clp.get(PARAM_fontNotFoundError));

	    compression = (String) clp.get(PARAM_compression);
	    if (!compression.equals(CMP_jpeg) && !compression.equals(CMP_jpeg2000) && !compression.equals(CMP_zip)) {
		throw new CommandLineParserWrongArgumentTypeException(PARAM_compression);
	    }

	    // The check above allows only these three words, so exactly one of the replacements
	    // applies.
	    if (compression.equals(CMP_jpeg)) {
		compression = "/DCTEncode";
	    }
	    if (compression.equals(CMP_jpeg2000)) {
		compression = "/JPXEncode";
	    }
	    if (compression.equals(CMP_zip)) {
		compression = "/FlateEncode";
	    }

	    Double q = (Double) clp.get(PARAM_quality);
	    if (q < 0 || q > 100) {
		throw new CommandLineParserWrongArgumentTypeException(PARAM_quality);
	    }
	    qualityPercent = q.doubleValue();
	    // linear mapping of the per cent value to the range 0.15 .. 2.4
	    quality = new Double(2.4 - 0.024 * q.doubleValue());
	    if (quality > 2.4) {
		quality = new Double(2.4);
	    }
	    if (quality < 0.15) {
		quality = new Double(0.15);
	    }

	    // PDF version
	    pdfVersion = (String) clp.get(PARAM_pdfVersion);
	    // Accepts exactly three characters of the form "1.d", so "1.7" passes while "1.10" and
	    // "2.0" are rejected.
	    if (pdfVersion.length() != 3 || pdfVersion.charAt(0) != '1' || pdfVersion.charAt(1) != '.'
		    || !Character.isDigit(pdfVersion.charAt(2))) {
		throw new CommandLineParserWrongArgumentTypeException(
			"PDF version of the form '1.x' expected in parameter " + PARAM_pdfVersion);
	    }

	} else {
	    throw new CommandLineParserWrongArgumentTypeException(PARAM_input);
	}
    }

    /**
     * Decide witch Normalizer to use, initialize Normalizer with the given parameters and generate the PDF.
     * If exception is thrown print the message on System.err and set the return value to 1.
     */
    @Override
    protected void doIt() throws Exception {
	// The starting choice comes from the flag. It is overridden when the chosen path has no
	// license but the other one does, and the process exits with status 1 when neither has a
	// license.
	boolean jaws = DirAcces.checkFlag(USE_JAWS_FLAG);
	// A job options file rules out the external command: the Normalizer is used when ANORM is
	// licensed, and otherwise the run stops.
	if (jaws && jobOptions != null && jobOptions.length() > 0) {
	    if (CppsProtect.CheckPackage("ANORM")) {
		System.err.println("Warning: Jaws distiller can't process a job options file. Using Normalizer instead.");
	        jaws = false;
	    } else {
		System.err.println("Error: Jaws distiller can't process a job options file.");
		System.out.println(ERROR);
		System.exit(1);
	    }
	}
	if (jaws) {
	    // The external command needs both the AJAWS and the JDIST package.
	    boolean jawsAvailable = CppsProtect.CheckPackage("AJAWS") && CppsProtect.CheckPackage("JDIST");
	    if (!jawsAvailable) {
		boolean normAvailable = CppsProtect.CheckPackage("ANORM");
		if (normAvailable) {
		    System.err.println("Warning: There is no license for Jaws distiller available. Using Normalizer instead.");
		    jaws = false;
		} else {
		    System.err.println("Error: There is no license available neither for Jaws distiller nor Normalizer.");
		    System.out.println(ERROR);
		    System.exit(1);
		}
	    }
	} else {
	    boolean normAvailable = CppsProtect.CheckPackage("ANORM");
	    if (!normAvailable) {
		boolean jawsAvailable = CppsProtect.CheckPackage("AJAWS") && CppsProtect.CheckPackage("JDIST");
		if (jawsAvailable) {
		    jaws = true;
		} else {
		    System.err.println("Error: There is no license available neither for Normalizer nor Jaws distiller.");
		    System.out.println(ERROR);
		    System.exit(1);
		}
	    }
	}
	// The status of the chosen path becomes the exit status of the process, and only 0 prints
	// "ok".
	int rc = -1;
	if (jaws) {
	    String cmd = createCommandJaws();
	    rc = runCommand(cmd);
	} else { // Normalizer
	    Normalizer normalizer = createNormalizer();
        try {
            normalizer.doIt(null);
            rc = 0;
        } catch (Exception e) {
            // preserve the temporary directory
            ArtCom.neverDeleteTempFiles(true);
            // Any exception from the Normalizer is reported with its stack trace and becomes
            // status 1 instead of propagating.
            System.err.println("Normalizing " + input + " failed: " + e);
            e.printStackTrace();
            rc = 1;
        }
	}
	String msg = (rc == 0 ? OK : ERROR);
	System.out.println(msg);
	System.exit(rc);
    }

    /**
     * Create Normalize instance, set attributes and init Normalizer.
     * @return an instance of Normalizer
     * @throws FileNotFoundException
     * @throws IOException
     * @throws APPEException
     */
    private Normalizer createNormalizer() throws FileNotFoundException, IOException, APPEException {
	// Reads the fields that parseOptions set, so it must run after parseOptions.
	Normalizer normalizer = new Normalizer(input, outputDir, false);
	if (jobOptions != null && jobOptions.length() > 0) {
	    normalizer.setJobOptionsFile(jobOptions);
	}
	normalizer.setCompatibility(pdfVersion);
	normalizer.setHWResolution(resolution.doubleValue());
	normalizer.setDownsampleImages(!dontDownsample.booleanValue());
	// The leading slash turns the scaling word into a PDF name such as /Bicubic.
	normalizer.setImageDownsampleType(SLASH + scaling);
	normalizer.setImageCompressionType(compression);
	normalizer.setJpgQuality(quality);
	if (fontNotFoundError.booleanValue()) {
	    normalizer.setFontNotFoundError();
	}
	return normalizer;
    }

    /**
     * Creates the command to call Jawswrapper.
     * @return command as String
     */
    private String createCommandJaws() {
        // Builds one string holding a dictionary of settings in PostScript syntax, with the file
        // name and its directory split out of the input path.
        File f = new File(input);
	ACStringBuilder sb = new ACStringBuilder(300);
	sb.append("Jawswrapper -ps << ");
	sb.append("/InputFile (").append(f.getName()).append(") ");
	sb.append("/InputPath (").append(f.getParent()).append(") ");
	sb.append("/OutputPathCT (").append(outputDir).append(") ");
	sb.append("/OutputFormatCT (pdf) ");
	sb.append("/RoundPageSz false ");
	// The same per-inch resolution is given for both axes.
	sb.append("/HWResolution [ ").append(resolution.doubleValue()).append(SPACE).append(resolution.doubleValue()).append(" ] ");
	sb.append("/FontReplaceError ").append(fontNotFoundError.toString()).append(SPACE);
	sb.append("/DistillerParams << ");
	// Only jpeg selects DCT with a quality factor; every other compression choice takes the Flate
	// branch.
	if (compression.equals("/DCTEncode")) {
	    double qFactor = 0;
	    if (qualityPercent < 100) {
		    // The missing fraction is cubed and scaled by 26: 80 percent gives 0.2^3 * 26 = 0.208,
		    // 50 percent gives 3.25, and 100 percent stays 0.
		    qFactor = (1.0 - qualityPercent / 100) * (1.0 - qualityPercent / 100) * (1.0 - qualityPercent / 100) * 26.0;
		}
	    sb.append("/ColorImageFilter /DCTEncode /ColorImageDict << /QFactor ").append(qFactor).append(" >> ");
	} else {
	    sb.append("/ColorImageFilter /FlateEncode /ColorImagePredictor true ");
	}
	// Only Average and Subsample add downsample entries; Bicubic and None add nothing to the
	// dictionary.
	if (scaling.equals("Average")) {
	    sb.append("/ColorImageDownsampleType /Average /GrayImageDownsampleType /Average /MonoImageDownsampleType /Average ");
	}
	if (scaling.equals("Subsample")) {
	    sb.append("/ColorImageDownsampleType /Subsample /GrayImageDownsampleType /Subsample /MonoImageDownsampleType /Subsample ");
	}
	// Closes the DistillerParams dictionary and then the outer dictionary.
	sb.append(" >> ");
	sb.append(" >>");
	return sb.toString();
    }

    /**
     * Returns the exit status of the command, or -1 if starting it or waiting for it throws.
     * exec(String) splits the string at whitespace, so each token reaches the program as a
     * separate argument.
     */
    private int runCommand(String cmd) {
        int rc = -1;
	try {
	    Process p = Runtime.getRuntime().exec(cmd);
	    // Each output stream is copied on its own thread so the child cannot stall on a full pipe.
	    // Joining both threads first means all output is copied before the status is read.
	    Thread t1 = ExecCmd.pipe(p.getErrorStream(), System.err);
	    Thread t2 = ExecCmd.pipe(p.getInputStream(), System.out);
	    t1.join();
	    t2.join();
	    p.waitFor();
	    rc = p.exitValue();
	} catch (IOException ioe) {
	    ioe.printStackTrace();
	} catch (InterruptedException ie) {
	    ie.printStackTrace();
	}
	return rc;
    }
}
