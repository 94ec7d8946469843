/*
 * Runs an external pdfEngine program to convert a PDF to a PDF/X standard, to apply a KFP, or to
 * register a new output intent built from an ICC profile. A caller sets the mode and optional
 * intent name in the constructor, may call saveApplicationInfo(Object, String, PDFDictionary), and
 * then calls doIt. doIt creates a private working directory and links pdfEngine into it. It puts
 * one output intent file into the OutputIntent subdirectory, runs the engine against temporary
 * paths, stamps the saved application info into the result, and moves the output and report to
 * their final names. Intents are found by the PDF/XSetName info entry of template PDFs in the
 * library and customer intent directories.
 */
package de.ralvimex.std.pdf.utilities;

import de.ralvimex.libartcom.CXRuleSet;
import de.ralvimex.libartcom.DirAcces;
import de.ralvimex.libartcom.SClMatch2;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.cmm.PDFOutputIntent;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.util.ACFileUtils;
import de.ralvimex.tools.ExecCmd;
import de.ralvimex.tools.FormatCallasPreflight;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class Callas
{
	//////////////////////////////////////////////////////////////////////
	// Constants

	public static final int MODE_DUMMY = 0;
	/**
	 * Mode values chosen in the constructor. PDFStandard2Mode maps standard names onto the three
	 * conversion modes, and doIt turns those into the number passed after --runpdfx, while
	 * MODE_APPLY_KFP runs a KFP instead of a conversion.
	 */
	public static final int MODE_CONVERT2PDFX1A = 1;
	public static final int MODE_CONVERT2PDFX3 = 2;
	public static final int MODE_CONVERT2PDFX4 = 3;
	public static final int MODE_APPLY_KFP = 4;

	private int mode;
	/**
	 * Intent name as stored under PDF/XSetName in a template. When it is null, doIt derives an
	 * intent from the input PDF's own output intent. createNewIntent overwrites it with the ICC
	 * profile name.
	 */
	private String intent;

	/**
	 * Map from intent name to template pathname, filled on the first searchIntent call and then
	 * kept for the life of the instance.
	 */
	private Hashtable intentCache;

	/**
	 * Working directory path. File names such as "pdfEngine" are appended to it directly, with no
	 * separator added in between.
	 */
	private String myTmpDir;
	/**
	 * Null when the private directory could not be created. This also keeps doIt's cleanup from
	 * deleting the shared fallback directory or restoring savedTempDirPath.
	 */
	private File myTmpDirFile;
	/**
	 * ArtCom temporary path in effect before getMyTmpDir replaced it; doIt's cleanup puts it back.
	 */
	private String savedTempDirPath;

	/**
	 * Subdirectory in which pdfEngine finds or creates the output intent file; set by
	 * createTemporaryWorkingDir.
	 */
	private String outputIntentWorkingDirName;

	/**
	 * Leaves mode at 0, which is MODE_DUMMY, and intent at null.
	 */
	public Callas()
	{
	}

	/**
	 * The intent name is not looked up here; doIt resolves it and reports a fatal error if no
	 * template carries that name.
	 */
	public Callas(int mode, String intent)
		throws IOException, PDFException
	{
		this.mode = mode;
		this.intent = intent;
	}

	public Callas(int mode)
		throws IOException
	{
		this.mode = mode;
	}

	//////////////////////////////////////////////////////////////////////
	// Static support methods

	public static int PDFStandard2Mode(String pdfStandard)
	{
		// Starts at -1, which stays the result for an unknown name after the fatal error has been
		// reported.
		int mode = -1;

		// Names must match exactly, including case: "PDF/X-3" gives MODE_CONVERT2PDFX3, while
		// "pdf/x-3" goes to the error branch.
		if (pdfStandard.equals("PDF/X-1a"))
			mode = MODE_CONVERT2PDFX1A;
		else if (pdfStandard.equals("PDF/X-3"))
			mode = MODE_CONVERT2PDFX3;
		else if (pdfStandard.equals("PDF/X-4"))
			mode = MODE_CONVERT2PDFX4;
		else
			ErrorManager.showError("Internal error: Unknown PDF standard '" + pdfStandard + "'", ErrorManager.FATAL_EXIT);

		return mode;
	}

	public static String getCustomerCallasIntentsPath()
	{
		// getIntentCache scans this customer directory after the library directory, so a customer
		// template replaces a library template of the same intent name.
		return ArtCom.getProjectsPath() + "callas/OutputIntents/";
	}

	public static String createCustomerCallasIntentsPath()
		throws IOException
	{
		String targetDirName = getCustomerCallasIntentsPath();
		File targetDir = new File(targetDirName);

		// mkdirs also creates missing parents; an existing directory is accepted as it is.
		if (!targetDir.exists() && !targetDir.mkdirs())
			throw new IOException("Failed to create the directory " + targetDirName);

		return targetDirName;
	}

	public static String getCallasIntentsPath()
	{
		return ArtCom.getBitslibPath()
			   +
			   "postscript/callas/var/OutputIntents/";
	}

	public static String[] searchIntents()
		throws IOException, PDFException
	{
		// Always a fresh scan that opens every template PDF in both directories; this static path
		// does not use any instance cache.
		Hashtable intentCache = getIntentCache();
		String[] result = new String[intentCache.size()];
		int i = 0;

		Enumeration e = intentCache.keys();

		while (e.hasMoreElements())
		{
			result[i++] = (String) e.nextElement();
		}

		// Sorted in natural String order, so the result does not depend on the Hashtable's key
		// order.
		Arrays.sort(result);
		return result;
	}

	private static Hashtable getIntentCache()
		throws PDFException, IOException
	{
		Hashtable intentCache = new Hashtable();
		String[] intentPaths = {getCallasIntentsPath(), getCustomerCallasIntentsPath()};

		// j = 0 scans the library directory and j = 1 the customer directory. A later put with the
		// same name overwrites the earlier one.
		for (int j = 0; j <= 1; ++j)
		{
			File file = new File(intentPaths[j]);
			// listFiles returns null for a missing path or one that is not a directory; such a
			// path is skipped without error.
			File[] files = file.listFiles();

			if (files != null)
			{

				for (int i = 0; i < files.length; ++i)
				{
					// Only names ending in lowercase ".pdf" are opened.
					if (files[i].getName().endsWith(".pdf"))
					{
						String pathname = files[i].getAbsolutePath();
						PDF pdf = new PDF(pathname);
						PDFDictionary infoDict = pdf.getInfoDictionary();
						// The intent name comes from the document info entry PDF/XSetName and is
						// cast directly to PDFString.
						PDFString pdfString = (PDFString) infoDict.get(new PDFName("PDF/XSetName"));

						if (pdfString == null)
							System.err.println("Info: Can't read intent name from file '" + pathname + "'.");
						else
						{
							String intentName = pdfString.getString();
							intentCache.put(intentName, pathname);
						}
						// Every opened template is closed, including those without a readable
						// name.
						pdf.close();
					}
				}
			}
		}
		return intentCache;
	}

	/**
	 * Search the pdf template for the given output intent name.
	 *
	 * @param  intent             Search for a pdf template with this name and
	 *                            return its pathname.
	 * @return                    The pathname of the found file or null if not
	 *                            found.
	 * @exception  PDFException   Thrown by the pdf library.
	 * @exception  IOException    Thrown by file methods.
	 */
	private String searchIntent(String intent)
		throws PDFException, IOException
	{
		// Built once per instance, so templates added afterwards, for example by createNewIntent,
		// are not seen by this instance.
		if (intentCache == null)
		{
			intentCache = getIntentCache();
		}

		return (String) intentCache.get(intent);
	}

	public String getMyTmpDir()
	{
		// Created lazily and reused until doIt's cleanup sets myTmpDir back to null.
		if (myTmpDir == null)
		{
			// Create a new temporary working directory.
			myTmpDirFile = ArtCom.getTempFile("-callas", this, false);
			// A fresh temporary file name is used as the name of the new directory.
			myTmpDir = ArtCom.checkPath(myTmpDirFile.getAbsolutePath());

			// On success the directory becomes the process-wide ArtCom temporary path, so
			// temporary files made elsewhere during the run land inside it and are deleted with
			// it.
			if (myTmpDirFile.mkdir())
			{
				//Use the new temporary working directory as preset
				//working directory for ArtCom.getTempDirPath().
				savedTempDirPath = ArtCom.getTempDirPath();
				ArtCom.setTempDirPath(myTmpDir);
			}
			else
			{
				System.err.println("Warning: Failed to create temporary directory '" + myTmpDir + "'.");
				// Fallback to the shared temporary directory. myTmpDirFile is null here, so
				// cleanup later leaves this directory and the global path untouched.
				myTmpDir = ArtCom.getTempDirPath();
				myTmpDirFile = null;
			}
		}
		return myTmpDir;
	}

	private static String ensurePath(String filename)
	{
		// A path not starting with "/" is resolved against the current directory; for example
		// "in.pdf" run from /work becomes /work/in.pdf.
		if (!filename.startsWith("/"))
		{
			File file = new File(filename);
			filename = file.getAbsolutePath();
		}
		return filename;
	}

	private static String escape(String s)
	{
		return s;
	}

	private void createTemporaryWorkingDir()
	{
		// Must run first, because both paths below are built on myTmpDir.
		getMyTmpDir();
		// Prepare temporary working directory
		String callasPath = ArtCom.getBitslibPath() + "postscript/callas/";
		// Every pdfEngine command runs the link created here, with the working directory as its
		// first argument.
		DirAcces.createSymlink(callasPath + "pdfEngine", myTmpDir + "pdfEngine");
		// doIt and createNewIntent both rely on this directory holding exactly one intent file
		// once its preparation step is done.
		outputIntentWorkingDirName = myTmpDir + "/OutputIntent";
		File outputIntentDir = new File(outputIntentWorkingDirName);
		outputIntentDir.mkdir();
	}

	//////////////////////////////////////////////////////////////////////
	// Methods

	public void createNewIntent(String iccFilename, String outputCondition, String outputConditionIdentifier)
		throws IOException
	{
		// A relative ICC file name is taken from the profiles directory of CXRuleSet.
		if (!iccFilename.startsWith("/"))
		{
			iccFilename = CXRuleSet.getProfilesDir() + iccFilename;
		}
		// The profile's name becomes the intent field and the default for both condition values.
		intent = SClMatch2.getProfileName(iccFilename);
		if (intent == null || intent.length() == 0)
		{
			throw new IOException("Can't read icc profile " + iccFilename);
		}
		// A null or all-blank value falls back to the profile name; for example "  " trims to ""
		// and is replaced by intent.
		if (outputCondition == null)
		{
			outputCondition = intent;
		}
		else
		{
			outputCondition = outputCondition.trim();
			if (outputCondition.length() == 0) outputCondition = intent;
		}
		if (outputConditionIdentifier == null)
		{
			outputConditionIdentifier = intent;
		}
		else
		{
			outputConditionIdentifier = outputConditionIdentifier.trim();
			if (outputConditionIdentifier.length() == 0) outputConditionIdentifier = intent;
		}
		// Embedded newlines become spaces before the values are passed to pdfEngine as command
		// arguments.
		outputCondition = outputCondition.replace('\n', ' ');
		outputConditionIdentifier = outputConditionIdentifier.replace('\n', ' ');
		// The working directory stays in place after this method returns; only doIt removes it.
		createTemporaryWorkingDir();
		String cmdStdout = myTmpDir + "createNewIntent.out";
		String cmdStderr = myTmpDir + "createNewIntent.err";
		String[] cmdArray =
		{
			myTmpDir + "pdfEngine",
			myTmpDir,
			"--addoutputintent", intent, outputCondition, outputConditionIdentifier, iccFilename
		};

		// Run pdfEngine, create the output intent.
		ExecCmd.exec(cmdArray, System.out, System.err, cmdStdout, cmdStderr, false);

		// Finally, check if a file has been created and move it to
		// the callas intent directory.
		File outputIntentDir = new File(outputIntentWorkingDirName);
		// The file name pdfEngine chose is kept. An empty directory and a directory with several
		// files both end in IOException.
		File[] intents = outputIntentDir.listFiles();

		if (intents.length == 0)
		{
			throw new IOException("The backend failed to create an output intent.");
		}
		if (intents.length > 1)
		{
			throw new IOException("The backend created more than one file. This is an error.");
		}
		String targetDirName = createCustomerCallasIntentsPath();
		// An existing file of the same name is replaced, with only a warning printed.
		File target = new File(targetDirName + intents[0].getName());
		if (target.exists())
		{
			System.err.println("Warning: The file to create already exists and will be replaced: "
										   + target.getAbsolutePath());
		}
		// Moved into the customer directory, where the next getIntentCache scan finds it under its
		// PDF/XSetName.
		ACFileUtils.move(intents[0], target);
	}

	/** The result of doIt. */
	private boolean outputPDFWritten;
	/**
	 * Both flags are set to true only by doIt and are never reset, so after one success they stay
	 * true for later calls on the same instance.
	 */
	private boolean outputReportWritten;

	public boolean isOutputPDFWritten()
	{
		return outputPDFWritten;
	}

	public boolean isOutputReportWritten()
	{
		return outputReportWritten;
	}


	/**
	 * Returns the locale's language code only when it appears in the supported list, otherwise
	 * null.
	 */
	private String getLanguage(Locale locale)
	{
		String language = locale.getLanguage();
		// Following languages identifiers are available:
		String[] supported =
		{"cz", "da", "de", "en", "es", "fi", "fr", "it", "ja", "ko", "nl", "no", "pl", "pt", "sv", "zh_CN", "zh_TW"};
		for (int i = 0; i < supported.length; ++i)
		{
			if (supported[i].equals(language))
				return language;	// Available.
		}
		return null;
	}

	/**
	 * Tries the ArtCom locale, then the default locale, then "en"; for example a language of "ru"
	 * in both locales gives "en".
	 */
	private String getLanguage()
	{
		Locale locale = ArtCom.getLocale();
		String language = getLanguage(locale);
		if (language != null)
			return language;
		locale = ArtCom.getDefaultLocale();
		language = getLanguage(locale);
		if (language != null)
			return language;
		return "en"; // English.
	}

	/** Set by saveApplicationInfo(). */
	private Object applicationInfoApplication;
	private String applicationInfoProducer;
	private PDFDictionary applicationInfoCatalog;

	/**
	 * Apply Callas program to convert an input pdf to an customer chosen PDF standard.
	 * <p/>
	 * The variables 'mode' and 'intent' have been set in the
	 * constructor.
	 *
	 * @param  input              The input file name.
	 * @param  output             The output file name.
	 * @return                    Any value returned by the Callas program.
	 * @exception  IOException    Thrown by doIt(String, String, String, String).
	 * @exception  PDFException   Thrown by doIt(String, String, String, String).
	 */
	public int doIt(String input, String output)
		throws IOException, PDFException
	{
		return doIt(input, output, null, null);
	}

	/**
	 * Apply Callas program to convert an input pdf to an customer chosen PDF standard.
	 * <p/>
	 * The variables 'mode' and 'intent' have been set in the
	 * constructor.
	 *
	 * @param  input              The input file name.
	 * @param  output             The output file name.
	 * @param  kfp                The KFP file name to execute in
	 *      MODE_APPLY_KFP. May be null.
	 * @param  report             The output report name for the
	 *      kfp process. May be null.
	 * @return                    Any value returned by the Callas program.
	 * @exception  IOException    Thrown by file and process methods.
	 * @exception  PDFException   Thrown by PDF methods.
	 */
	public int doIt(String input, String output, String kfp, String report)
		throws IOException, PDFException
	{
		// A local copy, so an intent derived from the input does not change the field. Repeated
		// doIt calls with a null field derive the intent again each time.
		String intent = this.intent;
		boolean inputNeedsOutputIntent = false;

		// Paths are made absolute so that the arguments given to pdfEngine and the later moves do
		// not depend on the current directory.
		input = ensurePath(input);
		output = ensurePath(output);
		if (kfp != null) kfp = ensurePath(kfp);
		if (report != null) report = ensurePath(report);

		// Get the temporary working directory.
		getMyTmpDir();

		File finalOutputFile = new File(output);
		// The engine writes into the working directory under the final file's name, and the file
		// is moved to its real target only if it is non-empty.
		String tempOutput = myTmpDir + finalOutputFile.getName();
		File tempOutputFile = new File(tempOutput);

		// The empty string is what --runkfp receives as the report argument when no report was
		// requested.
		String tempReport = "";
		File finalReportFile = null;
		File tempReportFile = null;
		if (report != null)
		{
			finalReportFile = new File(report);
			tempReport = myTmpDir + finalReportFile.getName();
			tempReportFile = new File(tempReport);
		}

		// Prepare resources.
		createTemporaryWorkingDir();

		///////////////////////////
		// Find Callas parameters.
		int modeValue = -1;

		// Only --runpdfx uses modeValue. MODE_APPLY_KFP and MODE_DUMMY leave it at -1.
		switch (mode)
		{
			case MODE_CONVERT2PDFX1A:
				modeValue = 0;
				break;

			case MODE_CONVERT2PDFX3:
				modeValue = 1;
				break;

			case MODE_CONVERT2PDFX4 :
				modeValue = 4;
				break;
		}

		String language = getLanguage();

		/////////////////////////////////////////////////
		// Check for output intent configuration files.
		if (intent != null)
		{
			// Named intent: its template is copied into the OutputIntent directory, so the library
			// or customer copy stays where it is.
			String intentPathname = searchIntent(intent);

			if (intentPathname == null)
				ErrorManager.showError("Callas: Specified output intent '" + intent
																	+ "' seems to be unavailable.", ErrorManager.FATAL_EXIT);
			// Copy the intent file.
			File intentFile = new File(intentPathname);
			ACFileUtils.copy(intentPathname, outputIntentWorkingDirName + '/' + intentFile.getName());
		}
		else if (mode != MODE_APPLY_KFP)
		{
			// Isolate output intent information from the input file.
			PDF pdf = new PDF(input);
			// No named intent and no KFP: the intent is rebuilt from the input's /OutputIntents
			// array. A missing catalog, a missing array and an empty array all lead to the same
			// fatal error.
			PDFOutputIntent outputIntent = null;
			PDFDictionary catalog = pdf.getCatalog();

			if (catalog != null)
			{
				PDFArray intents = (PDFArray) catalog.get(PDFName.OUTPUTINTENTS);

				if (intents != null)
				{
					if (intents.size() > 0)
					{
						outputIntent = new PDFOutputIntent(intents);
					}
				}
			}

			if (outputIntent == null)
			{
				ErrorManager.showError("Callas: The input pdf '" + input + "' does not specify an output intent.",
											 ErrorManager.FATAL_EXIT);
			}

			String outputCondition = outputIntent.getOutputCondition();
			String outputConditionIdentifier = outputIntent.getOutputConditionIdentifier();

			String iccProfileFileName = null;

			// An embedded profile is saved as profile.icc in the working directory; otherwise
			// findICCProfile looks for the profile file on disk.
			if (outputIntent.isEmbedded())
			{
				iccProfileFileName = getMyTmpDir() + "profile.icc";
				outputIntent.saveICCProfile(new File(iccProfileFileName));
			}
			else
			{
				File file = outputIntent.findICCProfile();

				if (file != null)
				{
					iccProfileFileName = file.getAbsolutePath();
				}
			}

			if (iccProfileFileName == null)
			{
				ErrorManager.showError("Callas: The icc profile used by the output intent of the input file is not available.",
											 ErrorManager.FATAL_EXIT);
			}

			// Extract the name of this ICC profile from the file.
			intent = SClMatch2.getProfileName(iccProfileFileName);
			// If the profile file yields no name, the output intent's info string is used instead.
			if (intent == null || intent.length() == 0)
			{
				intent = outputIntent.getInfo(); // Param from output intent in file.
			}
			// Empty condition values default to the intent name, the same rule createNewIntent
			// applies.
			if (outputCondition == null || outputCondition.length() == 0)
			{
				outputCondition = intent;
			}
			if (outputConditionIdentifier == null || outputConditionIdentifier.length() == 0)
			{
				outputConditionIdentifier = intent;
			}
			// The input is closed before pdfEngine runs, which reads the same file again.
			pdf.close();

			// Create output intent configuration file.
			// Run pdfEngine.
			String cmdStdout = myTmpDir + "pdfEngine.out";
			String cmdStderr = myTmpDir + "pdfEngine.err";
			String[] cmdArray =
			{
				myTmpDir + "pdfEngine",
				myTmpDir,
				"--lang",     // Set UI language for Callas messages.
				language,
				"--addoutputintent", intent, outputCondition, outputConditionIdentifier, iccProfileFileName
			};

			ExecCmd.exec(cmdArray, System.out, System.err, cmdStdout, cmdStderr, false);

			File outputIntentDir = new File(outputIntentWorkingDirName);
			File[] files = outputIntentDir.listFiles();

			// Exactly one non-empty file must result; zero files, several files or a zero-length
			// file is a fatal error.
			if (files.length != 1 || files[0].length() == 0)
			{
				ErrorManager.showError("Callas: The backend failed to create the output intent configuration file.",
											 ErrorManager.FATAL_EXIT);
			}
		}

		// Execute pdf conversion or kfp.
		String[] cmdArray;

		// KFP mode passes kfp, the input, the temporary output and tempReport. Conversion mode
		// passes modeValue and the intent name instead.
		if (mode == MODE_APPLY_KFP)
		{
			cmdArray = new String[]
			{
				myTmpDir + "pdfEngine",
				myTmpDir,
				"--lang",     // Set UI language for Callas messages.
				language,
				"--runkfp", kfp, input, tempOutput, tempReport
			};
		}
		else
		{
			cmdArray = new String[]
			{
				myTmpDir + "pdfEngine",
				myTmpDir,
				"--lang",     // Set UI language for Callas messages.
				language,
				"--runpdfx", Integer.toString(modeValue), intent, input, tempOutput
			};
		}

		int exitStatus = -1;
		// Started directly so the exit status can be read. The two pipe threads drain stderr and
		// stdout while the process runs, so it cannot stall on a full output buffer.
		Process p = Runtime.getRuntime().exec(cmdArray);
		Thread t1 = ExecCmd.pipe(p.getErrorStream(), System.err);
		Thread t2 = ExecCmd.pipe(p.getInputStream(), System.out);

		try
		{
			p.waitFor();
			// Joining both pipe threads makes sure all engine output has been copied before the
			// exit code is printed.
			t1.join();
			t2.join();
			exitStatus = p.exitValue();
			System.err.println("pdfEngine terminated with exit code " + exitStatus);
		}
		catch (InterruptedException e)
		{
			// An interruption becomes an IOException; this path skips the cleanup at the end.
			throw new IOException("Callas pdfEngine was interrupted.");
		}

		// Success is judged by a non-empty output file, not by the exit status, which is only
		// printed and returned.
		if (tempOutputFile.exists() && tempOutputFile.length() > 0)
		{
			// The application info is written into the temporary copy before the move, using
			// whatever the public saveApplicationInfo stored; fields never set are null.
			outputPDFWritten = true;
			// Add application info to the output pdf.
			saveApplicationInfo(tempOutput, input, kfp);
			System.err.println("Moving resulting pdf to " + finalOutputFile);
			ACFileUtils.move(tempOutputFile, finalOutputFile);

		}
		else
		{
			System.err.println("No output pdf created.");
		}

		// Format the output report as pdf and move it to its target.
		if (tempReportFile != null && tempReportFile.exists())
		{
			// The engine's text report is formatted into a PDF, and that PDF is what goes to the
			// report target.
			FormatCallasPreflight fcp = new FormatCallasPreflight(input, kfp, tempReportFile);
			System.err.println("Formatting output txt report as pdf");
			File tempPDFFile = fcp.formatTxtReport();
			outputReportWritten = true;
			System.err.println("Moving report to " + finalReportFile);
			ACFileUtils.move(tempPDFFile, finalReportFile);

		}
		else
		{
			System.err.println("No report created.");
		}

		// Cleanup.
		if (myTmpDirFile != null && DirAcces.envVar("TEST") == null)
		{ // Don't destroy if we are testing
			// Removed unless the TEST environment variable is set. Clearing myTmpDir makes the
			// next call create a fresh directory.
			ArtCom.deleteRecursivly(myTmpDirFile);
			// Restores the process-wide temporary path that getMyTmpDir replaced.
			ArtCom.setTempDirPath(savedTempDirPath);
			myTmpDir = null;
			myTmpDirFile = null;
		}
		// Set from exitValue once the process has ended; -1 remains only if waiting never
		// completed.
		return exitStatus;
	}

	/**
	 * Important note: This method must be called before doIt() is
	 * called or the output pdf won't have Application information
	 * updated.
	 *
	 * @param  application        the application information object
	 * @param  producer           the producer string for the output pdf
	 * @param  catalog            entries copied into the catalog of the
	 *      output pdf document; may be null
	 */
	public void saveApplicationInfo(Object application, String producer, PDFDictionary catalog)
	{
		// Only the references are stored; nothing is written until a later doIt produces an output
		// PDF.
		applicationInfoApplication = application;
		applicationInfoProducer = producer;
		applicationInfoCatalog = catalog;
	}

	/**
	 * Write the saved application information into the output file.
	 *
	 * @param  outputFile         the output file which has been modified by Callas
	 * @param  inputFile          the input file submitted to Callas
	 * @param  inputKFP           the input kfp file submitted to Callas, could be
	 *      null;
	 * @exception  PDFException   if the PDF can't be parse, return an invalid
	 *      value, or the PDF can't be updated
	 */
	private void saveApplicationInfo(String outputFile, String inputFile, String inputKFP)
		throws PDFException
	{
		// The engine's output is opened in place, changed, updated and closed before doIt moves
		// it.
		PDF pdf = new PDF(outputFile);

		// The input and, if given, the KFP are recorded as the source files of the application
		// info.
		Vector files = new Vector(2);
		files.add(inputFile);
		if (inputKFP != null)
		{
			files.add(inputKFP);
		}

		BeanDictionaryUtility.addApplicationInfo(pdf, applicationInfoApplication, files);

		pdf.setProducer(applicationInfoProducer);

		// Each entry of the saved dictionary is put into the output catalog, so keys already
		// present there take the saved value.
		if (applicationInfoCatalog != null)
		{
			PDFCatalog catalog = pdf.getCatalog();
			Enumeration keys = applicationInfoCatalog.keys();
			while (keys.hasMoreElements())
			{
				PDFName key = (PDFName) keys.nextElement();
				PDFObject value = applicationInfoCatalog.get(key);
				catalog.put(key, value);
			}
		}

		// update must come before close, or the changes are not written.
		pdf.update();
		pdf.close();
	}

	//////////////////////////////////////////////////////////////////////
	// Statics for testing and debugging

	public static void main(String[] args)
	{
		PDFAppErrorDisplayDevice.initErrorManager(args, "Callas");
		try
		{
			// Demonstration run: PDF/X-1a without a named intent, so the intent is derived from
			// the input file's own output intent.
			Callas callas = new Callas(MODE_CONVERT2PDFX1A);
			callas.saveApplicationInfo(callas, "Callas", null);
			callas.doIt("/home/user/out/cmmout.pdf", "/home/user/out/callasout.pdf");
		}
		catch (Throwable t)
		{
			ErrorManager.showError("Callas: " + t.getMessage(), ErrorManager.FATAL_EXIT, t);
		}
	}
}
