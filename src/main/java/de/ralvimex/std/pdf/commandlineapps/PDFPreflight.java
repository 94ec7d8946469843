/*
 * Runs a PDF preflight check. It loads a default rule set from a class resource and overlays it
 * with an optional rule-selection properties file and with command-line options. It then either
 * checks each named PDF file or builds a Swing window for editing the rule selection. For each
 * file, checkFile writes a PDF log through a PDFLogger, routes error messages into that log,
 * applies the rule set to the document and then to every page, and uses shared rule variables to
 * decide whether to keep the log and which return code to give. doIt folds the per-file codes into
 * one exit code, and the window handlers compare the edited selection with a snapshot before
 * writing the properties file.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.libartcom.DirAcces;
import de.ralvimex.libartcom.LibArtCom;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.DialogDisplayDevice;
import de.ralvimex.std.error.ErrorDisplayDevice;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACButton;
import de.ralvimex.std.gui.ACButtonCancel;
import de.ralvimex.std.gui.ACButtonOkay;
import de.ralvimex.std.gui.ACSwingUtilities;
import de.ralvimex.std.gui.BlendLabel;
import de.ralvimex.std.gui.VerticalLayoutPanel;
import de.ralvimex.std.gui.rules.SelectRuleList;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.logger.PDFLogger;
import de.ralvimex.std.pdf.objects.ArtComPDFName;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFPredefinedEncoding;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.rules.LogEndRuleSetHook;
import de.ralvimex.std.pdf.rules.PDFPreflightTemplate;
import de.ralvimex.std.pdf.rules.ProblemsContainer;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.rules.RuleSet;
import de.ralvimex.std.rules.Variables;
import de.ralvimex.std.util.ApplicationThreadManager;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

/**
 * This class implements the functionality of the Preflight application. With the options specifiable as program arguments and with the set
 * of rules found in the ruleselection file (whose name may also be specified as a program argument), PDF files are checked for their validity.
 * It is also possible to make changes to the ruleselection file via dialog.
 * 
 */
public class PDFPreflight implements IACConstants
{
    /*
     * Public static constants
     */
    /**
     * Do not display warnings as errors; the error rc will be returned anyway
     */
    public static final String IGNORE_WARNINGS_FLAG = "PDFPREFLIGHT_IGNORE_WARNINGS";

    /*
     * Private static constants
     */
    /**
     * Decide about admins behaviour on workflow manager errors and prevent changing of this flag by admins
     */
    private static final boolean ADMIN_WFMANAGER_ERROR = true;
    
    /**
     * PDFPreflight with GUI in standard mode
     */
    private static final int MODE_STANDARD = 0;
    /**
     * PDFPreflight without GUI in WebCheck mode
     */
    private static final int MODE_WEBCHECK = 1;
    
    /**
     * TrimBox check is not done
     */
    private static final String TRIM_BOX_NO_CHECK = "0mmx0mm";

    /**
     * error codes
     */
    private static final int RC_OK = 0;
    /**
     * The numeric values 0, 1, 2, 3 do not follow severity, which runs OK < WARNINGS < ERROR <
     * FATAL, so code that picks the most serious result cannot just take the numeric maximum when
     * warnings can occur.
     */
    private static final int RC_ERROR = 1;
    private static final int RC_FATAL = 2;
    private static final int RC_WARNINGS = 3;
    
    /*
     * Member 
     */
    private int mode = MODE_STANDARD;
    /**
     * Holds two distances joined by "x", for example "210mmx297mm", which doIt splits into
     * horizontal and vertical page sizes in WebCheck mode.
     */
    private String trimBoxCheck = TRIM_BOX_NO_CHECK;

    /**
     * Handed to the rules unchanged as the temporary variable "logLevel" for every checked file.
     */
    private int logLevel = 2;
    private MessageCatalogue msgCat;

    /**
     * Relative path, so by default the file is looked up in the working directory. It is read in
     * doIt and overwritten when the GUI saves.
     */
    private String ruleSelection = "PDFPreflight.ruleselection";
    /**
     * Directory for both the temporary log file and the kept "-log.pdf" file. It defaults to the
     * JVM working directory.
     */
    private String targetDir = System.getProperty("user.dir");
    private boolean GUI = false;
    private boolean admin = false;
    private boolean ignoreWarnings = false;

    private JFrame frame;

    /**
     * Property keys stored in the rule-selection file next to the rule choices. Each is read with
     * its own default when absent.
     */
    private static final String WFMANAGERERROR = "WFManager.Error";
    private static final String IGNORE_ERRORS_OUTSIDE_TRIM_BOX =
        "ErrorsOutsideTrimBox.Ignore";
    private static final String LOG_THUMBNAILS = "Log.PageThumbnails";

    /**
     * Working selection: defaults, then file values, then WebCheck overrides. Its contents are
     * also embedded into each log's info dictionary.
     */
    private Properties ruleSelectionProps;
    /**
     * Snapshot used by checkChangesInRuleselection to detect edits. It is refreshed after every
     * successful save, and while it is null the check does nothing.
     */
    private Properties ruleSelectionPropsOriginal;

    private SelectRuleList ruleList;
    private JCheckBox trimBox;
    private JCheckBox logThumbnails;
    private JRadioButton workflowError;

    /**
     * Set when any file in the batch returns a code other than RC_OK. testSuiteFile reads it after
     * doIt returns.
     */
    private boolean error;
    private boolean filePropExists = false;  // check, if ruleSelection file exists 

    /**
     * Must run before any getMessage call, because it assigns msgCat. In GUI mode it shows the
     * window and returns. Otherwise it checks every file in order and exits through
     * ApplicationThreadManager only when at least one check failed.
     */
    public void doIt(Vector files) throws Exception
    {
	// Adds a dialog device only when a GUI exists, so batch runs report errors solely through the
	// devices added later in checkFile.
	if (GUI) {
	    ErrorManager.addErrorDisplayDevice(new DialogDisplayDevice());
	}
		
	ArtCom.setHasGUI(GUI);
		PDFPreflightTemplate.getInstance();
	// getMessage depends on this catalogue, so nothing before this point may call it.
	msgCat = MessageCatalogue.msgCatForObject(this);
	    
	URL defaultRuleSet =
	    getClass().getResource("resources/PDFPreflight.ruleset");

	// The packaged rule set is the base. importRuleSets and getDefaults then add to it and produce
	// defaults for the GUI flag and mode.
	RuleSet ruleSet = RuleSet.fromURL(defaultRuleSet);

	ruleSet.importRuleSets("PDFPreflight", GUI);
			ruleSelectionProps = ruleSet.getDefaults(GUI, mode);

	// try to read ruleSelection file and override default properties
	if (new File(ruleSelection).exists()) {
		filePropExists = true;
	    // Properties.load keeps defaults for keys the file does not mention and replaces those it
	    // does.
	    FileInputStream propertyFile = new FileInputStream(ruleSelection);
	    ruleSelectionProps.load(propertyFile);
	}
	else {
		filePropExists = false;
	}
	
	// Only batch WebCheck runs use trimBoxCheck. The parse is a validity check only, because the
	// Distance values are discarded and the raw strings are stored.
	if ((! GUI) && (mode == MODE_WEBCHECK)) {
		if (trimBoxCheck != null) {
			String [] size = trimBoxCheck.split("x");
			if (size.length == 2) {
				try {
					// A NumberFormatException from either half ends the program with RC_FATAL
					// before any file is checked.
					Distance.valueOf(size[0]);
					Distance.valueOf(size[1]);
				} catch (java.lang.NumberFormatException e) {
					System.err.println(e);
					System.err.println("parameter trimBoxCheck has an invalid value");
					System.exit(RC_FATAL);
				}
				// These are set after the file is loaded, so they override any page-size values
				// the rule-selection file contains. With the default "0mmx0mm" both sizes become
				// "0mm".
				ruleSelectionProps.setProperty("PDFPreflight.pageSize.delta", "0.5mm");
				ruleSelectionProps.setProperty("PDFPreflight.pageSize.horizontal", 
											   size[0]);
				ruleSelectionProps.setProperty("PDFPreflight.pageSize.vertical", 
											   size[1]);
			}
			else {
				// Any value that does not split into exactly two parts, such as "210mm" or
				// "1x2x3", is fatal.
				System.err.println("parameter trimBoxCheck has an invalid value");
				System.exit(RC_FATAL);
			}
		}
	}
	// Save the original ruleselection to show a dialog on window closing
	ruleSelectionPropsOriginal = (Properties) ruleSelectionProps.clone();

	// Applied only after the snapshot is cloned, so the snapshot matches what the GUI starts from.
	ruleSet.applyRuleSelection(ruleSelectionProps, GUI, mode);

	// An absent key counts as false here. showGUI treats the same absent key as true when it sets
	// the checkbox.
	String trimBoxError =
	    ruleSelectionProps.getProperty(IGNORE_ERRORS_OUTSIDE_TRIM_BOX);
	if (trimBoxError == null) {
	    trimBoxError = "false";
	}
	ruleSet.setIgnoreErrorsOutsideTrimBox(Boolean.valueOf(trimBoxError));

	if (GUI) {
	    LibArtCom.getInstance();
	    showGUI(ruleSet, ruleSelectionProps);
	}
	else {
	    error = false;
		int errorcode;
		int maxErrorcode = RC_OK;
	    // Each file is checked independently, and a failed file does not stop the remaining ones.
	    for (int i = 0; i < files.size(); i++) {
			String file = (String) files.elementAt(i);
			errorcode = checkFile(file, ruleSet);
			if (errorcode != RC_OK) {
				error |= true;
				// When warnings can occur, the switch ranks by severity rather than by number. For
				// example, a batch giving RC_WARNINGS (3) and then RC_ERROR (1) ends with 1. A
				// batch giving RC_FATAL and then RC_WARNINGS stays RC_FATAL, because there is no
				// FATAL case.
				if (ignoreWarnings()) {
					// return the most serious error code
					// RC_OK < RC_WARNINGS < RC_ERROR < RC_FATAL
					switch (maxErrorcode) {
					case RC_OK:
						maxErrorcode = errorcode;
						break;
					case RC_ERROR:
						if (errorcode == RC_FATAL) {
							maxErrorcode = RC_FATAL;
						}
						break;
					case RC_WARNINGS:
						if ((errorcode == RC_ERROR) || (errorcode == RC_FATAL)) {
							maxErrorcode = errorcode;
						}
						break;
					}
				}
				else {
					// Without ignore-warnings, checkFile only returns 0, 1 or 2, so the numeric
					// maximum equals the most severe code.
					if (errorcode > maxErrorcode) {
						maxErrorcode = errorcode;
					}
				}
			}
	    }
	    // A batch with no failures returns normally instead of exiting, which lets testSuiteFile
	    // continue after doIt.
	    if (error) {
			ApplicationThreadManager.exit(maxErrorcode);
	    }
	}
    }

    /**
     * Returns RC_FATAL if opening or applying rules throws. Otherwise the code comes from whether
     * the rules set the "Error" variable, mapped according to ignoreWarnings(). The log is written
     * to a temporary file and renamed to "<name>-log.pdf" in targetDir only when the "KepLogfile"
     * variable is true. Otherwise it is deleted.
     */
    private int checkFile(String file, RuleSet ruleSet) throws Exception
    {
		int result = RC_OK;
		// Resets the rule set's error state, because one RuleSet instance is reused for every file
		// in the batch.
		ruleSet.initErrors();
		Variables vars = ruleSet.getVariables();
	
		System.err.println(getMessage("Checking", new String[] { file }));
	
		String fileName = (new File(file)).getName();
		// A leftover file with the same temporary name is removed first so the logger starts from
		// an empty file.
		File logFile = ArtCom.getTempFile(".pdf", fileName, false, targetDir);
		if (logFile.exists()) {
			logFile.delete();
		}
		// Find out if page thumbnails should be written into log
		String logPageThumbnails = ruleSelectionProps.getProperty(LOG_THUMBNAILS);
		if (logPageThumbnails == null) {
			logPageThumbnails = "false";
		}
		PDFLogger logger = new PDFLogger(logFile, file, Boolean
			.valueOf(logPageThumbnails).booleanValue());
		PDFLoggerDisplayDevice errorDisplayDevice = new PDFLoggerDisplayDevice(
			logger, vars);
		// From here on, every error shown through ErrorManager is written into this file's log and
		// marks the log as kept.
		ErrorManager.addErrorDisplayDevice(errorDisplayDevice);
		PDFLibConfig.setStrictContentStreamChecking(false);
		// The rules read the logger, log level and current page number through these temporary
		// variables.
		vars.putTemp("Logger", logger);
		vars.putTemp("logLevel", logLevel);
	
		try {
	
			PDF pdf = logHeaderTemplate(logger, file);
			// The rule set is applied once to the whole document, with null resources, and then
			// once per page with that page's resources.
			ruleSet.apply(pdf, null, null);
			Enumeration pages = pdf.getPages();
			int pageCount = 1;
	
			while (pages.hasMoreElements()) {
				vars.putTemp("pageNum", pageCount);
				// Page numbers start at 1. The post-increment makes "pageNum" and the printed
				// number match for each page.
				System.err.println("[Processing page " + pageCount++
						   + "]");
				PDFPage page = (PDFPage) pages.nextElement();
				ruleSet.apply(page, null, page.getResources());
			}
			
		}
		catch (Exception e) {
			// Any failure, including the exceptions thrown by logHeaderTemplate for unreadable or
			// encrypted files, is downgraded to a warning message. The file is then marked fatal
			// and its log is kept.
			ErrorManager.showError(e.getMessage(), ErrorManager.WARNING);
			// Make sure the log is kept after an exception
			LogEndRuleSetHook.register(vars);
			vars.putTemp("KepLogfile", Boolean.TRUE);
			result = RC_FATAL;
		}
	
		// The rules signal problems only through the presence of the "Error" variable, whatever
		// its value.
		boolean errorVar = (vars.value("Error") != null);
		boolean keepLog = false;
		Object object = vars.value("KepLogfile");
		if (object != null && object instanceof Boolean) {
			keepLog = ((Boolean) object).booleanValue();
		}
		// Clean up temp images used for page thumbnails
		ProblemsContainer container = (ProblemsContainer) vars
			.value("problemsContainer");
		if (container != null) {
			container.deleteThumbnails();
		}
		// Runs after the thumbnails are deleted and before the log file is renamed or removed.
		ruleSet.endRuleSet();
	
		if (keepLog) {
			// File.renameTo can fail, for example across file systems, so ACFile.renameTo is tried
			// as a fallback. If both fail, the log stays under its temporary name.
			boolean rename = logFile.renameTo(new File(targetDir + FSEP
					+ Filename.getWithoutSuffix(fileName) + "-log.pdf"));
			if (!rename) {
				rename = ACFile.renameTo(logFile, new File(targetDir + FSEP
						+ Filename.getWithoutSuffix(fileName) + "-log.pdf"));
			}
			if (!rename) {
				System.err.println("Renaming of the temporary file failed two times");
			}
		}
		else {
			logFile.delete();
		}
	
		// With ignore-warnings, the rule set's own return code replaces RC_OK, so it may be
		// RC_WARNINGS or RC_ERROR. A fatal result is never overwritten.
		if (ignoreWarnings()) {
			if (errorVar && (result != RC_FATAL)) {
				result = ruleSet.getRC();
				if (result == RC_ERROR) {
					System.err.println(getMessage("CheckFailed"));
				}
				if (result == RC_WARNINGS) {
					System.err.println(getMessage("Warnings"));
				}
			}
		}
		else {
			// Without ignore-warnings, any error variable turns RC_OK into RC_ERROR, so warnings
			// also fail the file.
			if (errorVar) {
				if (result == RC_OK) {
					result = RC_ERROR;
				}
				System.err.println(getMessage("CheckFailed"));
			}
		}
	
		return result;
    }

    /**
     * Each show method ends in the same log call, so errors, fatals and warnings all become one
     * text line. The header and stacktrace are not written.
     */
    public class PDFLoggerDisplayDevice implements ErrorDisplayDevice {
	PDFLogger logger;
	Variables vars;

	public PDFLoggerDisplayDevice(PDFLogger logger, Variables vars)
	{
	    this.logger = logger;
	    this.vars = vars;
	}

	private void log(String header, String message)
	{
	    try {
		// The line is prefixed with the catalogue text "PDFLibMessage". A failure to write is only
		// printed, and the log is still marked to be kept.
		logger.addTextLineWORepeats(getMessage("PDFLibMessage") + " " + message);
	    }
	    catch (PDFException e) {
		e.printStackTrace();
	    }
	    // Registering the end hook and setting "KepLogfile" means any reported message keeps the
	    // log file for this PDF.
	    LogEndRuleSetHook.register(vars);
	    vars.putTemp("KepLogfile", Boolean.TRUE);
	}

	public void showError(String header, String message, String stacktrace)
	{
	    log(header, message);
	}

	public void showFatal(String header, String message, String stacktrace)
	{
	    log(header, message);
	}

	public void showIgnorableWarning(String header,
					 String message,
					 String stacktrace)
	{
	    log(header, message);
	}

	public void showWarning(String header,
				String message,
				String stacktrace)
	{
	    log(header, message);
	}
    }

	// create log file with date, rule set, file name and directory at fixed
	// positions, then the document info of the opened PDF
	private PDF logHeaderTemplate(PDFLogger logger, String file) throws PDFException {
		
			PDFStandardFont font = new PDFStandardFont(PDFStandardFontName.Helvetica);
			font.setEncoding(PDFPredefinedEncoding.createEncoding(PDFName.ISOLATIN1ENCODING));
			logger.setFont(font);
			logger.setFontSize(new Distance(10.0, DistanceUnit.POINT));
		
		// The day comes from the default time zone but the clock time is formatted in a fixed zone
		// with its name appended.
		String date = new SimpleDateFormat("dd.MM.yyyy").format(new Date()); 
		DateFormat dfm = new SimpleDateFormat("HH:mm:ss z"); 
		dfm.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		String datetime = date + " " + dfm.format(new Date());
		// The date goes at 365pt by 793pt in 10pt type. The rule-set name, file name and directory
		// follow at x 100pt with y 758, 732 and 702 in 12pt type.
		Distance x = new Distance(365.0, DistanceUnit.POINT);
		Distance y = new Distance(793.0, DistanceUnit.POINT);
		logger.addText(datetime, x, y);
		logger.setFontSize(new Distance(12.0, DistanceUnit.POINT));
			File rulesetfile = new File(ruleSelection);
		String rulesetDsn = rulesetfile.getName();
		if (rulesetDsn.endsWith(".ruleselection"))	{
			// 14 is the length of ".ruleselection", so "PDFPreflight.ruleselection" becomes
			// "PDFPreflight".
			rulesetDsn = rulesetDsn.substring(0, rulesetDsn.length() - 14);
		}
		// Names over 50 characters keep their first and last 23 characters around "[...]". For
		// example, a 60-character name becomes 23 + 5 + 23 = 51 characters.
		if (rulesetDsn.length() > 50) {
			String s1 = rulesetDsn.substring(0, 23);
			String s2 = rulesetDsn.substring(rulesetDsn.length() - 23);
			rulesetDsn = s1 + "[...]" + s2;
		}
		x = new Distance(100.0, DistanceUnit.POINT);
		y = new Distance(758.0, DistanceUnit.POINT);
		logger.addText(rulesetDsn, x, y);
		File inputFile = new File(file);
		String dsn = inputFile.getName();
		// drop everything from "_#" up to the file extension
		if (dsn.length() > 7) {
			// Cuts from "_#" up to the last four characters, which are taken as the extension. For
			// example, "report_#123.pdf" has "_#" at index 6 and becomes "report" + ".pdf". Names
			// of seven characters or fewer are left alone.
			int i = dsn.indexOf("_#");
			if (i > -1) {
				String  ext = dsn.substring(dsn.length()-4);
				dsn = dsn.substring(0,i).concat(ext);
			}
		}
		if (dsn.length() > 50) {
			String s1 = dsn.substring(0, 23);
			String s2 = dsn.substring(dsn.length() - 23);
			dsn = s1 + "[...]" + s2;
		}
		x = new Distance(100.0, DistanceUnit.POINT);
		y = new Distance(732.0, DistanceUnit.POINT);
		logger.addText(dsn, x, y);
		// "path": 70 byte
		String pdfPath =  (new File(inputFile.getAbsolutePath())).getParent();
		// Paths over 70 characters keep 33 characters at each end, giving 71 characters in total.
		if (pdfPath.length() > 70) {
			String s1 = pdfPath.substring(0, 33);
			String s2 = pdfPath.substring(pdfPath.length() - 33);
			pdfPath = s1 + "[...]" + s2;
		}
		y = new Distance(702.0, DistanceUnit.POINT);
		logger.addText(pdfPath, x, y);
		// Emits eleven line feeds after the fixed-position text so that the following addTextLine
		// calls come after the header.
		logger.newLines(11);
	
		PDF pdf = null;
		try
			{
			pdf = new PDF(file);
			}
			catch (PDFException pdfe)
			{
			logger.addTextLine(getMessage("CanNotOpenPDF") + " " + pdfe.getLocalizedMessage());
			// The log is saved before rethrowing so that checkFile can still keep and rename it.
			logger.save();
			throw pdfe;
			}
	
			// Encrypted documents are rejected before any info-dictionary access.
			if (pdf.isEncrypted())
			{
			logger.addTextLine(getMessage("CanNotPreflightEncrypted"));
			logger.save();
			throw new PDFException("can not preflight encrypted file");
			}

			PDFInfoDictionary infoDict = pdf.getInfoDictionary();

			// Title, creator and author are each written only when present in the info dictionary.
			PDFString title = infoDict.getTitle();
			if (title != null) {
			logger.addTextLine(getMessage("pdfTitle") + " "
					   + title.getString());
			}
			PDFString creator = infoDict.getCreator();
			if (creator != null) {
			logger.addTextLine(getMessage("pdfCreator") + " "
					   + creator.getString());
			}
			PDFString author = infoDict.getAuthor();
			if (author != null) {
			logger.addTextLine(getMessage("pdfAuthor") + " "
					   + author.getString());
			}

			logger.newLine();
		
			try
			{
			logger.setProducer("$Id: PDFPreflight.java,v 1.69 2017-02-21 13:25:46 jdoe Exp $");
			logger.setTitle(getMessage("ProtocolTitle") + " - " + file);
			logger.addApplicationInfo(this);
	
			// Save ruleselection in logger info entry
			PDFStream ruleSelectionAsPDFObj = new PDFStream();
			OutputStream os = ruleSelectionAsPDFObj.createOutputStream();
			// The full working rule selection, with a build-date comment, is embedded as a stream
			// in the log's info dictionary under "RuleSelection".
			ruleSelectionProps.store(os, "BuildDate: " + ArtCom.getBuildDate());
			os.close();
			logger.enterIntoInfoEntry(new ArtComPDFName("RuleSelection"),
						  ruleSelectionAsPDFObj);
			}
			catch (IOException e)
			{
			// An IOException here is wrapped so callers only handle PDFException.
			throw new PDFIOException("can not save ruleselection into logger", e);
			}

		return pdf;

	}
	
    /**
     * Writes a line-based header with icon, title, rule set, file, directory and localized date
     * and time at 15pt, then switches to 12pt. On open failure or encryption it saves the log and
     * exits the application with RC_FATAL instead of throwing. The following null return covers
     * the case where exit returns.
     */
    private PDF logHeader(PDFLogger logger, String file) throws PDFException
    {
	PDFStandardFont font =
	    new PDFStandardFont(PDFStandardFontName.Helvetica);
	font.setEncoding(PDFPredefinedEncoding
	    .createEncoding(PDFName.ISOLATIN1ENCODING));
	logger.setFont(font);
	logger.setFontSize(new Distance(15.0, DistanceUnit.POINT));

	logger.addArtComIcon();
	logger.addTextLine(getMessage("ProtocolTitle"));
	logger.newLine();

	File rulesetfile = new File(ruleSelection);
	String rulesetDsn = rulesetfile.getName();
	if (rulesetDsn.endsWith(".ruleselection"))
	    rulesetDsn =
		rulesetDsn.substring(0, rulesetDsn.length() - 14);

	File pdfFile = new File(file);
	String pdfPath = (new File(pdfFile.getAbsolutePath())).getParent();
	File inputFile = new File(file);
	logger.addTextLine(getMessage("Ruleset", new String[] { rulesetDsn }));
	logger.addTextLine(getMessage("File", new String[] { inputFile.getName() }));
	logger.addTextLine(getMessage("Dir", new String[] { pdfPath }));
	logger.addTextLine(getMessage("TestDate",
		new String[] {
		    DateFormat.getDateInstance(DateFormat.LONG, ArtCom
			.getLocale()).format(new Date()),
		    DateFormat.getTimeInstance(DateFormat.LONG, ArtCom
			.getLocale()).format(new Date()) }));

	logger.newLine();

	logger.setFontSize(new Distance(12.0, DistanceUnit.POINT));
	PDF pdf;
	try {
	    pdf = new PDF(file);

	}
	catch (PDFException pdfe) {
	    logger.addTextLine(getMessage("CanNotOpenPDF") + " " + pdfe.getLocalizedMessage());
	    logger.save();
	    ApplicationThreadManager.exit(RC_FATAL);
	    return null;
	}

	if (pdf.isEncrypted()) {
	    logger.addTextLine(getMessage("CanNotPreflightEncrypted"));
	    logger.save();
	    ApplicationThreadManager.exit(RC_FATAL);
	    return null;
	}

	PDFInfoDictionary infoDict = pdf.getInfoDictionary();

	PDFString title = infoDict.getTitle();
	if (title != null) {
	    logger.addTextLine(getMessage("pdfTitle") + " "
			       + title.getString());
	}

	PDFString creator = infoDict.getCreator();
	if (creator != null) {
	    logger.addTextLine(getMessage("pdfCreator") + " "
			       + creator.getString());
	}

	PDFString author = infoDict.getAuthor();
	if (author != null) {
	    logger.addTextLine(getMessage("pdfAuthor") + " "
			       + author.getString());
	}

	logger.newLine();

	try {
	    logger.setProducer("$Id: PDFPreflight.java,v 1.69 2017-02-21 13:25:46 jdoe Exp $");
	    logger.setTitle(getMessage("ProtocolTitle") + " - " + file);
	    logger.addApplicationInfo(this);

	    // Save ruleselection in logger info entry
	    PDFStream ruleSelectionAsPDFObj = new PDFStream();
	    OutputStream os =
		ruleSelectionAsPDFObj.createOutputStream();
	    ruleSelectionProps.store(os, "BuildDate: " + ArtCom.getBuildDate());
	    os.close();
	    logger.enterIntoInfoEntry(new ArtComPDFName("RuleSelection"),
				      ruleSelectionAsPDFObj);
	}
	catch (IOException e) {
	    throw new PDFIOException("can not save ruleselection into logger", e);
	}

	return pdf;
    }

    /**
     * In admin mode the window is built but not shown: the OK button is labelled "save", there is
     * no cancel button and no workflow panel, and a default selection file is written if none
     * existed. Otherwise the window is shown, and OK saves and exits while cancel exits without
     * saving.
     */
    private void showGUI(RuleSet ruleSet,
			 Properties ruleSelectionProperties)
    {
	ACSwingUtilities.useArtComLookAndFeel();
	ApplicationThreadManager.start();
	// Captured so the button and window handlers, which run on the event thread, end this
	// application thread rather than their own.
	final Thread applicationThread = Thread.currentThread();

	ruleList =
	    new SelectRuleList(ruleSet,
			       ruleSelectionProperties,
			       msgCat,
			       ignoreWarnings(),
				   GUI,
				   mode);
	ruleList.setBorder(BorderFactory.createTitledBorder(getMessage("CheckFor")));

	frame = new JFrame();
	ApplicationThreadManager.registerWindow(frame);

	Container contentPane = frame.getContentPane();
	contentPane.setLayout(new BorderLayout());

	// workflow manager error option

	ButtonGroup bg = new ButtonGroup();
	VerticalLayoutPanel workflowPanel = new VerticalLayoutPanel();

	// Created even in admin mode, because the save code below and checkChangesInRuleselection read
	// its selection.
	workflowError = new JRadioButton(getMessage("workflowError"));
	JRadioButton workflowCollect =
	    new JRadioButton(getMessage("workflowCollect"));
	bg.add(workflowError);
	bg.add(workflowCollect);

	String wfManagerError =
	    ruleSelectionProperties.getProperty(WFMANAGERERROR);
	// An absent workflow flag defaults to selecting the error option.
	if (wfManagerError == null) {
	    wfManagerError = "true";
	}
	boolean workflowErrorSelected = Boolean.valueOf(wfManagerError);
	workflowError.setSelected(workflowErrorSelected);
	workflowCollect.setSelected(!workflowErrorSelected);

	workflowPanel.add(workflowError);
	workflowPanel.add(workflowCollect);

	workflowPanel.setBorder(BorderFactory
	    .createTitledBorder(getMessage("IrregularFiles")));

	// options

	VerticalLayoutPanel optionsPanel = new VerticalLayoutPanel();
	trimBox = new JCheckBox(getMessage("ignore"));
	String trimBoxError =
	    ruleSelectionProperties.getProperty(IGNORE_ERRORS_OUTSIDE_TRIM_BOX);
	if (trimBoxError == null) {
	    trimBoxError = "true";
	}
	trimBox.setSelected(Boolean.valueOf(trimBoxError));

	logThumbnails = new JCheckBox(getMessage("logThumbnails"));
	String logPageThumbnails =
	    ruleSelectionProperties.getProperty(LOG_THUMBNAILS);
	if (logPageThumbnails == null) {
	    logPageThumbnails = "false";
	}
	logThumbnails.setSelected(Boolean.valueOf(logPageThumbnails));

	optionsPanel.add(trimBox);
	optionsPanel.add(logThumbnails);
	optionsPanel.setBorder(BorderFactory.createTitledBorder(getMessage("options")));

	// ok and cancel buttons

	JPanel okaycancel = new JPanel();
	ACButton okay;

	if (isAdmin()) {
	    okay = new ACButtonOkay(getMessage("save"));
	}
	else {
	    okay = new ACButtonOkay();
	}
	// Writes the rule choices plus the three option keys to the selection file and then refreshes
	// the snapshot, so the close check sees no change. A non-admin window exits afterwards, while
	// an admin window stays open.
	okay.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e)
	    {
		try {
		    OutputStream ruleSelectionFile =
			new FileOutputStream(ruleSelection);
		    Properties lRuleSelection = ruleList.getRuleSelection();

			// Admins always store the fixed workflow manager error flag
			if (isAdmin()) {
				// Admins always store the fixed constant, whatever the hidden radio button shows.
				lRuleSelection.put(WFMANAGERERROR, Boolean.toString(ADMIN_WFMANAGER_ERROR));
			}
			else {
				lRuleSelection.put(WFMANAGERERROR,
					Boolean.toString(workflowError.isSelected()));
			}

		    lRuleSelection.put(IGNORE_ERRORS_OUTSIDE_TRIM_BOX,
				       Boolean.toString(trimBox.isSelected()));

		    lRuleSelection.put(LOG_THUMBNAILS,
				       Boolean.toString(logThumbnails.isSelected()));

		    lRuleSelection.store(ruleSelectionFile, System
					 .getProperty("user.name"));
		    ruleSelectionFile.close();

			// Save the original ruleselection to show a dialog on window closing
			ruleSelectionPropsOriginal = (Properties) ruleSelectionProps.clone();

		}
		catch (IOException e1) {
		    ErrorManager.showError("error saving ruleselection file",
					   ErrorManager.FATAL_EXIT,
					   e1);
		}
		if (!isAdmin()) {
		    ApplicationThreadManager.exit(applicationThread, 0);
		}
	    }
	});
	okaycancel.add(okay);
	if (!isAdmin()) {
	    ACButton cancel = new ACButtonCancel();
	    cancel.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e)
		{
		    ApplicationThreadManager.exit(applicationThread, 0);
		}
	    });
	    okaycancel.add(cancel);
	}

	VerticalLayoutPanel vp = new VerticalLayoutPanel();

	// Admins get no workflow error options
	if (!isAdmin()) {
	    vp.add(workflowPanel);
	}
	vp.add(optionsPanel);
	vp.add(ruleList);
	vp.add(okaycancel);

	contentPane.add(vp, BorderLayout.CENTER);
	contentPane.add(new BlendLabel(ArtCom.getImageIcon("PDFPreflight.gif")), BorderLayout.EAST);
	frame.setTitle(getMessage("title"));
	frame.setIconImage(ArtCom.getImageIcon("artcomt.gif").getImage());
	frame.pack();
	frame.setResizable(true);
	// Closing is handled only by the listener below, which offers to save unsaved changes before
	// exiting.
	frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	ACSwingUtilities.center(frame);
	frame.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
			checkChangesInRuleselection();
		    ApplicationThreadManager.exit(applicationThread, 0);
	    }
	});

		// Store default ruleselection if not yet a ruleselection file is available 
		// In admin mode the frame is not shown here
		if (isAdmin()) {
			// Only the first admin run with no selection file writes one, using the widgets'
			// initial values, which reflect the defaults.
			if (!filePropExists) {
				try {
					OutputStream ruleSelectionFile =
					new FileOutputStream(ruleSelection);
					Properties lRuleSelection = ruleList.getRuleSelection();
					lRuleSelection.put(WFMANAGERERROR,
					Boolean.toString(workflowError.isSelected()));
					lRuleSelection.put(IGNORE_ERRORS_OUTSIDE_TRIM_BOX,
					Boolean.toString(trimBox.isSelected()));
					lRuleSelection.put(LOG_THUMBNAILS,
					Boolean.toString(logThumbnails.isSelected()));
					lRuleSelection.store(ruleSelectionFile, System.getProperty("user.name"));
				
					ruleSelectionFile.close();

					// Save the original ruleselection to show a dialog on window closing
					ruleSelectionPropsOriginal = (Properties) ruleSelectionProps.clone();
					filePropExists = true;
				}
				catch (IOException e1) {
					ErrorManager.showError("error saving ruleselection file",
					ErrorManager.FATAL_EXIT,
					e1);
				}
			}
		}	
		else {
			frame.setVisible(true);	
		}
    }

    /**
     * Command-line options are written into the instance through its setters before any work
     * starts. Admin runs force GUI mode and hand the instance to PDFPreflightAdmin. All others run
     * doIt with the parsed file names. Any Throwable ends in a fatal error report.
     */
    public static void main(String[] args)
    {
	// Prepare the handling of different unhandled errors.
	PDFAppErrorDisplayDevice.initErrorManager(args,
					"PDFPreflight");
	// The parser stores the options directly into this instance
	PDFPreflight instance = new PDFPreflight();
	Vector files = BeanCLParser.parseOptionsAndFileNames(instance, args);

	try
	{
	if (instance.isAdmin())
	{
		instance.setGUI(true);
		PDFPreflightAdmin  pdfPreflightAdmin = new PDFPreflightAdmin(instance);
		pdfPreflightAdmin.doIt(true);
	}
	else
	{
		instance.doIt(files);
	}
	}
	catch (Throwable t)
	{
	ErrorManager.showError("PDFPreflight:" + t.getMessage(),
				   ErrorManager.FATAL_EXIT,
				   t);
	}
    }

    public int getLogLevel()
    {
	return logLevel;
    }

    public void setLogLevel(int logLevel)
    {
	this.logLevel = logLevel;
    }

    /**
     * Every key is prefixed with "PDFPreflight.", so getMessage("Checking") looks up
     * "PDFPreflight.Checking". msgCat is assigned only in doIt, so these methods need doIt to have
     * run first.
     */
    public String getMessage(String key) throws RuntimeException
    {
	return msgCat.getMessage("PDFPreflight." + key);
    }

    public String getMessage(String key, Object[] args) throws RuntimeException
    {
	return msgCat.getMessage("PDFPreflight." + key, args);
    }

    public String getMessage(String key, String defMsg) throws RuntimeException
    {
	return msgCat.getMessage("PDFPreflight." + key, defMsg);
    }

    public boolean isGUI()
    {
	return GUI;
    }
    
    public boolean isAdmin()
    {
	return admin;
    }
 
    public void setGUI(boolean gui)
    {
	GUI = gui;
    }
    
    public void setAdmin(boolean b)
    {
	admin = b;
    }
    
    public String getRuleSelection()
    {
	return ruleSelection;
    }

    public void setRuleSelection(String ruleSelection)
    {
	this.ruleSelection = ruleSelection;
    }

    public String getTargetDir()
    {
	return targetDir;
    }

    public void setTargetDir(String targetDir)
    {
	this.targetDir = targetDir;
    }

    public boolean isIgnoreWarnings()
    {
	return ignoreWarnings;
    }

    public void setIgnoreWarnings(boolean ignoreWarnings)
    {
	this.ignoreWarnings = ignoreWarnings;
    }

    public int getMode()
    {
	return mode;
    }

    public void setMode(int mode)
    {
	this.mode = mode;
    }

    public String getTrimBoxCheck()
    {
	return trimBoxCheck;
    }

    public void setTrimBoxCheck(String trimBoxCheck)
    {
	this.trimBoxCheck = trimBoxCheck;
    }

  /**
   * True when either the command-line option is set or DirAcces reports IGNORE_WARNINGS_FLAG. This
   * decides both how checkFile maps codes and how doIt ranks them.
   */
  private boolean ignoreWarnings()
  {
	if (!isIgnoreWarnings()
		&& !DirAcces.checkFlag(IGNORE_WARNINGS_FLAG)) { 
		return false;
	}
	else {
		return true;
	}
  }

	/**
	 * Creates a bare frame on first use when showGUI has not set one. Later calls return the same
	 * frame.
	 */
	public JFrame gtFrame()
	{
		if (frame == null) {
			frame = new JFrame();
		}
		return frame;
	}

	/**
	 * Only admin sessions get the save prompt through this method. For other sessions the
	 * window-closing handler calls checkChangesInRuleselection directly.
	 */
	public void	confirmChangesInRuleselection()
	{
		if (!isAdmin()) {
			return;
		}
		checkChangesInRuleselection();
	}
  
	/**
	 * Does nothing until showGUI has built the rule list, or after
	 * resetRuleSelectionPropsOriginal. On a detected change it asks for confirmation and, on OK,
	 * writes the widgets' values to the selection file.
	 */
	public void	checkChangesInRuleselection()
	{
		if ((ruleSelectionPropsOriginal == null) || (ruleSelectionProps == null) || (ruleList == null)) {
		return;
		}

		boolean	hasChanged = false;
		ruleList.getRuleSelection();
		// The workflow flag is forced to the fixed admin value before comparing, so that key never
		// differs from a snapshot holding the same value.
		ruleSelectionProps.put(WFMANAGERERROR, Boolean.toString(ADMIN_WFMANAGER_ERROR));

		Enumeration e = ruleSelectionProps.keys();
		String key;
		while (e.hasMoreElements()) {
			key = (String) e.nextElement();
			// Only keys of the current selection are compared, and a key missing from the snapshot
			// compares as changed. The loop stops at the first difference.
			if (! ruleSelectionProps.get(key).equals(ruleSelectionPropsOriginal.get(key))) {
				hasChanged = true;
				break;
			}
		}
		if (hasChanged) {
			String msg = getMessage("saveConfirm");
			int ret = JOptionPane.showConfirmDialog(null, msg, msg, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			if (ret == JOptionPane.OK_OPTION) {
				try {
					OutputStream ruleSelectionFile =
						new FileOutputStream(ruleSelection);
					Properties lRuleSelection = ruleList.getRuleSelection();
					lRuleSelection.put(WFMANAGERERROR,
						Boolean.toString(workflowError.isSelected()));
					lRuleSelection.put(IGNORE_ERRORS_OUTSIDE_TRIM_BOX,
						Boolean.toString(trimBox.isSelected()));
					lRuleSelection.put(LOG_THUMBNAILS,
						Boolean.toString(logThumbnails.isSelected()));
				
					lRuleSelection.store(ruleSelectionFile, System
						.getProperty("user.name"));
					ruleSelectionFile.close();

					// Save the original ruleselection to show a dialog on window closing
					ruleSelectionPropsOriginal = (Properties) ruleSelectionProps.clone();
				}
				catch (IOException e1) {
					ErrorManager.showError("error saving ruleselection file",
										   ErrorManager.FATAL_EXIT,
										   e1);
				}
			}
		}
	}

	/**
	 * Clearing the snapshot makes the next checkChangesInRuleselection return without prompting.
	 */
	public void resetRuleSelectionPropsOriginal()
	{
		ruleSelectionPropsOriginal = null;
	}

	// TEST SUITE IF

	private static PDFPreflight theInstance = null;

	/**
	 * Lazily creates one shared instance with a fixed absolute selection path. Every later test
	 * call reuses it, along with its error flag.
	 */
	private static PDFPreflight getTestSuiteInstance ()
	{
	if (theInstance == null) {
		theInstance = new PDFPreflight();
		theInstance.setRuleSelection("/projects/tmp/PDFPreflight.ruleselection");
	}
	return theInstance;
	}

	/**
	 * Runs doIt for one file on a new thread and waits for it. It returns true when no file
	 * failed. The error flag is cleared before each run because the instance is shared.
	 */
	public static boolean testSuiteFile(String fileName)
	{
	final PDFPreflight testSuiteInstance = getTestSuiteInstance();
	final Vector vector = new Vector();
	vector.addElement(fileName);

	Runnable runnable = new Runnable()
	{
	public void run()
	{
	    try {
		ApplicationThreadManager.start();
		testSuiteInstance.error = false;
		testSuiteInstance.doIt(vector);
	    }
	    catch (Exception e) {
		ErrorManager.showError("unhandled exception",
					   ErrorManager.FATAL_EXIT,
					   e);
	    }
	}
	};
	Thread thread = new Thread(runnable);
	thread.start();
	try {
	    thread.join();
	}
	catch (InterruptedException e) {
	    ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
	}
	return !testSuiteInstance.error;
    }

}
