/*
 * Runs a rule set over PDF files, either from the command line or through a Swing editor window.
 * main fills the bean properties from the arguments, and doIt then picks the preflight or improve
 * template from type and loads or creates the rule set. After that, doIt either exports the
 * variables, processes one file or a directory of PDFs and exits, or opens a frame listing the
 * rules for editing. The menu actions share the ruleSet, ruleSetName, type and fileChooser fields,
 * so opening or creating a rule set replaces what the list panel shows and what a later Save or
 * ApplyRules acts on. Every file run goes through applyFile(String), which seeds the rule
 * variables, starts a preflight log PDF when needed and deletes it when no error was recorded.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.DialogDisplayDevice;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACSwingUtilities;
import de.ralvimex.std.gui.filechooser.ACFileChooser;
import de.ralvimex.std.gui.filechooser.FBFileFilter;
import de.ralvimex.std.gui.rules.EditableList;
import de.ralvimex.std.gui.rules.EditableListPanel;
import de.ralvimex.std.gui.rules.TemplateSelectionDialog;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.ACFileFilter;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;
import de.ralvimex.std.pdf.content.ContentPaintOperation;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.logger.PDFLogger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFPredefinedEncoding;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.rules.CompositeAction;
import de.ralvimex.std.rules.CompositeCondition;
import de.ralvimex.std.rules.Rule;
import de.ralvimex.std.rules.RuleSerializationException;
import de.ralvimex.std.rules.RuleSet;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.FileEnumeration;
import de.ralvimex.std.util.XMLUtils;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class PDFRuler implements IACConstants {

	/**
	 * Name undefiniert.
	 */
	private static final String NO_SUBJECT = "none";

	/**
	 * Both templates are shared single instances; doIt, newRuleSet and readRuleSet call init on
	 * whichever one they select before using it.
	 */
	private final static PDFPreflightTemplate PREFLIGHT_TEMPLATE =
		PDFPreflightTemplate.getInstance();

	private final static PDFImproveTemplate IMPROVE_TEMPLATE =
		PDFImproveTemplate.getInstance();

	/**
	 * These are keys and values for the rule set's Variables. LOGGER holds the PDFLogger of a
	 * preflight run, and ERROR marks the file as failed when it has any non-null value.
	 * PDFPREFLIGHT and PDFIMPROVE are the accepted values of type and of the stored Template
	 * variable.
	 */
	public static final String LOGGER = "Logger";
	public static final String PROBLEMSCONTAINER = "problemsContainer";
	public static final String PAGENUM = "pageNum";
	public static final String ERROR = "Error";
	public static final String KEEPLOG = "KepLogfile";
	public static final String OUTPUTCONTENT = "OutputContent";
	public static final String PDFPREFLIGHT = "PDFPreflight";
	public static final String PDFIMPROVE = "PDFImprove";

	/**
	 * This is the default ruleSetName; while it is set, doIt starts from the template's start rule
	 * set instead of reading a file.
	 */
	public static final String NEWFILE = "newfile";

	private RuleSet ruleSet;
	private EditableListPanel list;
	/**
	 * Maps localized display names to empty rule prototypes, one per subject type, and is passed
	 * to every EditableList the editor builds.
	 */
	private Hashtable ruleTemplates;
	private String ruleSetName = NEWFILE;
	/**
	 * Both directories default to the temporary directory and are copied into the rule variables
	 * before every file run.
	 */
	private String outputDirName = ArtCom.getTempDirPath();
	private String errorDirName = ArtCom.getTempDirPath();
	/**
	 * An empty string means unused. doIt loads variables from readVarsFrom, and when outputVarsTo
	 * is set it writes the variables there and returns without processing anything.
	 */
	private String outputVarsTo = "";
	private String readVarsFrom = "";
	/**
	 * Selects the template. It is changed by setType, by New, and by readRuleSet from the rule
	 * set's Template variable, and it also names the subdirectory that getRuleSetDir returns.
	 */
	private String type = PDFPREFLIGHT;
	private MessageCatalogue msgCat;

	/**
	 * Created by the first Open or ApplyRules and reused afterwards, so its starting directory
	 * comes from whichever of the two ran first; each use swaps the PDF and rule set filters.
	 */
	private ACFileChooser fileChooser;

	/**
	 * msgCat is assigned first because the four rule prototypes (content objects, pages, whole
	 * documents, paint operations) are registered under localized names.
	 */
	public PDFRuler() {
		msgCat = MessageCatalogue.msgCatForObject(this);
		ruleTemplates = new Hashtable();
		ruleTemplates
			.put(
				getMessage("PDFRuler.RuleForContent"),
				createRule(ContentObject.class));
		ruleTemplates
			.put(
				getMessage("PDFRuler.RuleForPages"),
				createRule(PDFPage.class));
		ruleTemplates.put(
			getMessage("PDFRuler.RuleForPDF"),
			createRule(PDF.class));
		ruleTemplates
			.put(
				getMessage("PDFRuler.RuleForPaintOperations"),
				createRule(ContentPaintOperation.class));

	}

	/**
	 * Creates one of the standard rules, which are used to define a <code>RuleSet</code>.
	 * Each <code>Rule</code> contains a composite Action.
	 * @param subjectType the class of the subjects you can apply the rule to e.g. <code>PDF.class, PDFPage.class</code>
	 */
	public Rule createRule(Class subjectType) {
		if (!Subject.class.isAssignableFrom(subjectType))
			throw new IllegalArgumentException("this is not a rule Subject"
					+ subjectType);
		// The new rule starts with an empty composite condition and an empty composite action,
		// both bound to the same subject type.
		CompositeAction action = new CompositeAction(subjectType);
		CompositeCondition andCondition = new CompositeCondition(subjectType);
		return new Rule(andCondition, action);
	}

	public void doIt() throws Exception {
		// With neither a file nor a directory given, the run ends in the editor, so errors during
		// loading already appear as dialogs.
		if (subjectDir.equals(NO_SUBJECT) && subjectFileName.equals(NO_SUBJECT))
			ErrorManager.addErrorDisplayDevice(new DialogDisplayDevice());

		PDFRuleSetTemplate template;
		// Any type other than the two known values aborts before a rule set is loaded.
		if (type.equals(PDFPREFLIGHT)) {
			template = PREFLIGHT_TEMPLATE;
		} else if (type.equals(PDFIMPROVE)) {
			template = IMPROVE_TEMPLATE;
		} else {
			throw new RuntimeException("type unknown: " + type);
		}
		template.init();
		// readRuleSet sets type and initializes the template named in the file itself, so the
		// template chosen above only supplies the start rule set for a new file.
		if (ruleSetName.equals(NEWFILE)) {
			ruleSet = template.getStartRuleSet();
		} else {
			try {
				readRuleSet(new File(ruleSetName));
			} catch (Throwable t) {
				ErrorManager.showError(
					"could not load file " + ruleSetName,
					ErrorManager.FATAL_EXIT,
					t);
			}
		}
		// The variables are loaded into the rule set before any export or run, so both see them.
		if (readVarsFrom.length() != 0)
			ruleSet.getVariables().load(new File(readVarsFrom));

		// Exporting variables ends doIt here, with no file processed and no window opened; the
		// header records the rule set name and the current ISO date.
		if (outputVarsTo.length() != 0) {
			ruleSet.getVariables().write(
				new File(outputVarsTo),
				"Vars for " + ruleSetName + " " + ArtCom.getISODate());
				return;
		}
		// A single file takes precedence over a directory, and the process exits right after, even
		// if applyFile reported a warning.
		if (!subjectFileName.equals(NO_SUBJECT)) {
			applyFile(subjectFileName);
			System.exit(0);
		}
		// applyFile catches each file's failures itself, so only enumeration errors reach the
		// fatal handler below.
		if (!subjectDir.equals(NO_SUBJECT)) {
			try {
				Enumeration enumeration =
					new FileEnumeration(
						new File(subjectDir),
						new ACFileFilter(
							new String[] { "pdf" },
							"Alle PDF-Dateien"));
				while (enumeration.hasMoreElements()) {
					ACFile element =
						new ACFile((File) enumeration.nextElement());
					applyFile(element.getPath());
				}
			} catch (Throwable t) {
				ErrorManager.showError(
					"PDFRuler failed:" + t.getMessage(),
					ErrorManager.FATAL_EXIT,
					t);
			}
			System.exit(0);
		}
		// Editor mode: the frame shows the current rule set together with the prototypes, and
		// closing the window ends the process.
		ErrorManager.addErrorDisplayDevice(new DialogDisplayDevice());
		ACSwingUtilities.useArtComLookAndFeel();
		try {
			JFrame frame = new JFrame();
			frame.setTitle("PDFRuler");
			frame.setJMenuBar(createMenuBar());
			list =
				new EditableListPanel(
					new EditableList(ruleTemplates, ruleSet));
			frame.getContentPane().add(list);
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					System.exit(0);
				}
			});
			frame.pack();
			// The fixed size overrides the size that pack computed.
			frame.setSize(900, 526);
			ACSwingUtilities.center(frame);
			frame.setVisible(true);
		} catch (Throwable t) {
			ErrorManager.showError(
				"PDFRuler failed:" + t.getMessage(),
				ErrorManager.FATAL_EXIT,
				t);
		}
	}

	/**
	 * Each item's action command is the bare name, such as Save, which MenuAction dispatches on.
	 */
	private JMenuBar createMenuBar() {
		JMenuBar result = new JMenuBar();
		JMenu file = new JMenu(getMessage("PDFRuler.File"));
		file.add(new MyMenuItem(new MenuAction("New")));
		file.add(new MyMenuItem(new MenuAction("Open")));
		file.add(new MyMenuItem(new MenuAction("Save")));
		file.add(new MyMenuItem(new MenuAction("SaveAs")));
		file.add(new MyMenuItem(new MenuAction("ApplyRules")));
		file.add(new MyMenuItem(new MenuAction("Quit")));
		result.add(file);
		return result;
	}
	
	/**
	 * Lets the user pick one PDF and runs the current rule set on it; the rule set filter is
	 * swapped for the PDF filter, and failures are only warnings, so the editor stays open.
	 */
	private void applyFile() {
		try {
			if (fileChooser == null) {
				String curDir = System.getProperty("user.dir");
				fileChooser = new ACFileChooser(new File(curDir));
			}
			fileChooser.setDialogTitle("Filter PDF File");
			fileChooser.setMultiSelectionEnabled(false);
			fileChooser.removeChoosableFileFilter(fileChooser
				.getAcceptAllFileFilter());
			fileChooser
				.removeChoosableFileFilter(ruleSetFilter);
			fileChooser
				.addChoosableFileFilter(pdfFilter);
			int ret =
				fileChooser.showDialog(null, "Filter PDF File");
			if (ret == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				if (file != null) {
					String fn = file.getPath();
					applyFile(fn);
				}
			}
		} catch (Throwable t) {
			ErrorManager.showError("Applying failed", ErrorManager.WARNING, t);
		}	
	}
	
	/**
	 * These shared filters are removed and added on the one chooser to switch it between PDF and
	 * rule set selection.
	 */
	private static ACFileFilter pdfFilter = new FBFileFilter("pdf");
	private static ACFileFilter ruleSetFilter =
		XMLUtils.getXMLFilter("ruleset", "PDFRuler rulset", "rules");

	/**
	 * When the dialog returns null nothing changes. Otherwise type follows the chosen template,
	 * and the list panel is rebuilt on the template's start rule set.
	 */
	private void newRuleSet() {
		PDFRuleSetTemplate template =
			(PDFRuleSetTemplate) TemplateSelectionDialog.show(
				new PDFRuleSetTemplate[] { PREFLIGHT_TEMPLATE, IMPROVE_TEMPLATE });
		if (template != null) {
			if (template == PREFLIGHT_TEMPLATE) {
				type = PDFPREFLIGHT;
			} else {
				type = PDFIMPROVE;
			}
			template.init();
			ruleSet = template.getStartRuleSet();
			list.setEditableList(new EditableList(ruleTemplates, ruleSet));
			// With this name, a later Save writes untitled.ruleset relative to the working
			// directory.
			ruleSetName = "untitled.ruleset";
		}
	}

	/**
	 * After a successful read the list panel is rebuilt, because readRuleSet only replaces the
	 * ruleSet field.
	 */
	private void open() {
		try {
			if (fileChooser == null) {
				String curDir = getRuleSetDir();
				fileChooser = new ACFileChooser(new File(curDir));
			}
			fileChooser.setDialogTitle("Select Rule Set");
			fileChooser.setMultiSelectionEnabled(false);
			// Filter, um nur XML Dateien zum Laden anzuzeigen:
			fileChooser.removeChoosableFileFilter(fileChooser
				.getAcceptAllFileFilter());
			fileChooser
				.removeChoosableFileFilter(pdfFilter);
			fileChooser
				.addChoosableFileFilter(ruleSetFilter);
			int ret =
				fileChooser.showDialog(null, "Select Rule Set");
			if (ret == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				if (file != null) {
					readRuleSet(file);
					list.setEditableList(new EditableList(ruleTemplates, ruleSet));
				}
			}
		} catch (Throwable t) {
			ErrorManager.showError("Opening failed", ErrorManager.WARNING, t);
		}	
	}
	
	/**
	 * Derives type from the Template variable and falls back to preflight when it is missing. An
	 * unknown value throws after ruleSet and type were already replaced, so ruleSetName still
	 * names the previous file.
	 */
	private void readRuleSet(File file) throws IOException, RuleSerializationException {
			ruleSet = RuleSet.fromFile(file);
			String templateType =
				(String) ruleSet.getVariables().value("Template");
			setType(templateType == null ? PDFPREFLIGHT : templateType);
			PDFRuleSetTemplate template;
			if (templateType == null || templateType.equals(PDFPREFLIGHT)) {
				template = PREFLIGHT_TEMPLATE;
			} else if (templateType.equals(PDFIMPROVE)) {
				template = IMPROVE_TEMPLATE;
			} else {
				throw new RuntimeException("type unknown: " + templateType);
			}
			template.init();
			ruleSetName = file.getPath();
	}

	/**
	 * Writes to ruleSetName as it stands, which is untitled.ruleset after New and newfile if
	 * nothing was loaded at startup.
	 */
	private void save() {
		try {
			ruleSet.saveAs(new File(ruleSetName));
		} catch (Throwable t) {
			ErrorManager.showError("save as  failed", ErrorManager.WARNING, t);
		}
	}

	/**
	 * Uses its own chooser rather than the shared field. The chosen path goes through
	 * Filename.ensureSuffix with ruleset, and the result becomes the new ruleSetName.
	 */
	private void saveAs() {
		try {
			String curDir = getRuleSetDir();
			JFileChooser fileChooser = new JFileChooser(new File(curDir));
			fileChooser.setDialogTitle("Save Rule Set");
			fileChooser.setMultiSelectionEnabled(false);
			// Filter, um nur XML Dateien anzuzeigen:
			fileChooser.removeChoosableFileFilter(fileChooser
				.getAcceptAllFileFilter());
			fileChooser
				.addChoosableFileFilter(ruleSetFilter);
			int ret = fileChooser.showDialog(null, "Save Rule Set");
			if (ret == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				String withSuffix = Filename.ensureSuffix(file.getAbsolutePath(), "ruleset");
				if (file != null) {
					ruleSet.saveAs(new File(withSuffix));
					ruleSetName = withSuffix;
				}
			}
		} catch (Throwable t) {
			ErrorManager.showError("save as  failed", ErrorManager.WARNING, t);
		}
	}

	/**
	 * Output and error directories are stored as permanent variables and the rule selection is
	 * reset to its defaults. The file name and its directory, or . when it has none, are stored as
	 * temporary variables before the rules run.
	 */
	private void applyFile(String fileName) {
		ruleSet.getVariables().put("outputDirName", outputDirName);
		ruleSet.getVariables().put("errorDirName", errorDirName);
		ruleSet.applyRuleSelection(ruleSet.getDefaults(false, 0), false, 0);
		File f = new File(fileName);
		try {
			PDF pdfi = new PDF(fileName);
			// Encrypted files are rejected and, like any other failure in this method, end as a
			// warning, so a directory run continues with the next file.
			if (pdfi.isEncrypted())
				throw new PDFException("Can't apply rules to files with security");
			Variables vars = ruleSet.getVariables();
			String fileNameWithoutPath = f.getName();
			vars.putTemp("subjectFileName", fileNameWithoutPath);
			String subjectDirName = f.getParent();
			if (subjectDirName == null)
				subjectDirName = ".";
			vars.putTemp("subjectDirName", subjectDirName);

			// The log is named after the file without its suffix plus log.pdf, so report.pdf gives
			// reportlog.pdf, and it is written in the working directory.
			File logFile =
				new File(
					Filename.getWithoutSuffix(fileNameWithoutPath) + "log.pdf");
			// Only preflight runs log. An old log is removed, a new one starts with a 15 pt
			// heading and 12 pt body text, and the logger and log level 2 are handed to the rules
			// as temporary variables.
			if (type.equals(PDFPREFLIGHT)) {
				// delete old logfile.
				if (logFile.exists())
					logFile.delete();
				// PDFPreflight writes just log stuff
				PDFLogger logger = new PDFLogger(logFile, fileName, false);
				PDFStandardFont font =
					new PDFStandardFont(
						PDFStandardFontName.Helvetica);
				font.setEncoding(
					PDFPredefinedEncoding.createEncoding(
						PDFName.ISOLATIN1ENCODING));
				logger.setFont(font);
				logger.setFontSize(new Distance(15.0, DistanceUnit.POINT));
				logger.addArtComIcon();
				logger.addTextLine(
					" Acme PDFPreflight Protocol for " + fileName);
				logger.newLine();
				logger.setFontSize(new Distance(12.0, DistanceUnit.POINT));
				vars.putTemp(LOGGER, logger);
				vars.putTemp("logLevel", Integer.valueOf(2));
			}
			ruleSet.apply(pdfi, null, null);
			// ERROR counts as set for any non-null value; it is read before endRuleSet runs.
			boolean error = vars.value(PDFRuler.ERROR) != null;
			// For a failed file, LogEndRuleSetHook saves the log in endRuleSet(); otherwise the
			// log is deleted.
			ruleSet.endRuleSet();
			if (type.equals(PDFPREFLIGHT) && !error) {
				logFile.delete();
			}
		} catch (Throwable t) {
			ErrorManager.showError(
				"Applying rules to " + fileName + " failed. " + t.getMessage(),
				ErrorManager.WARNING,
				t);
		}
	}

	/**
	 * Creates rules and then the type subdirectory under the custom path with mkdir when they are
	 * missing, so preflight and improve rule sets are kept apart.
	 */
	private String getRuleSetDir() {
		String customPath = ArtCom.getCustomPath();
		File rulesDir = new File(customPath, "rules");
		if (!rulesDir.exists())
			rulesDir.mkdir();
		File ruleSetDir = new File(rulesDir, type);
		if (!ruleSetDir.exists())
			ruleSetDir.mkdir();
		return ruleSetDir.toString();
	}

	/**
	 * The accessors below expose the run options as bean properties; main hands this object to
	 * BeanCLParser.parseOptions before doIt.
	 */
	public void setRuleSetName(String ruleSetName) {
		this.ruleSetName = ruleSetName;
	}

	public void setOutputVarsTo(String outputVarsTo) {
		this.outputVarsTo = outputVarsTo;
	}

	public void setreadVarsFrom(String readVarsFrom) {
		this.readVarsFrom = readVarsFrom;
	}

	public String getOutputVarsTo() {
		return outputVarsTo;
	}

	public String getreadVarsFrom() {
		return readVarsFrom;
	}

	public String getRuleSetName() {
		return ruleSetName;
	}

	/**
	 * Both subject fields default to NO_SUBJECT, and doIt reads them to choose between a file run,
	 * a directory run and the editor.
	 */
	private String subjectFileName = NO_SUBJECT;

	public void setSubjectFileName(String subjectFileName) {
		this.subjectFileName = subjectFileName;
	}

	public String getSubjectFileName() {
		return subjectFileName;
	}

	private String subjectDir = NO_SUBJECT;

	public void setSubjectDir(String subjectDir) {
		this.subjectDir = subjectDir;
	}

	public String getSubjectDir() {
		return subjectDir;
	}

	public void setOutputDirName(String outputDirName) {
		this.outputDirName = outputDirName;
	}

	public void setErrorDirName(String errorDirName) {
		this.errorDirName = errorDirName;
	}

	public String getOutputDirName() {
		return outputDirName;
	}
	public String getErrorDirName() {
		return errorDirName;
	}

	public String getType() {
		return type;
	}

	/**
	 * Any string is accepted here; an unknown value only fails when doIt selects the template.
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Errors escaping doIt are reported as fatal and the process exits with status 1, while doIt
	 * itself exits with 0 after batch runs.
	 */
	public static void main(String[] args) {
		PDFAppErrorDisplayDevice.initErrorManager(args, "PDFRuler");
		PDFRuler instance = new PDFRuler();
		BeanCLParser.parseOptions(instance, args);
		try {
			instance.doIt();
		} catch (Throwable t) {
			ErrorManager.showError(
				"PDFRuler failed:" + t.getMessage(),
				ErrorManager.FATAL_EXIT,
				t);
			System.exit(1);
		}
	}

	public class MenuAction extends AbstractAction {

		public MenuAction(String command) {
			super(command);
		}

		/**
		 * The command set by MyMenuItem is printed to standard error first. Quit exits before the
		 * other checks, and an unknown command does nothing.
		 */
		public void actionPerformed(ActionEvent e) {
			String actionCommand = e.getActionCommand();
			System.err.println(actionCommand);
			if (actionCommand.equals("Quit")) {
				System.exit(0);
			}
			if (actionCommand.equals("New")) {
				newRuleSet();
			} else if (actionCommand.equals("Open")) {
				open();
			} else if (actionCommand.equals("Save")) {
				save();
			} else if (actionCommand.equals("SaveAs")) {
				saveAs();
			} else if (actionCommand.equals("ApplyRules")) {
				applyFile();
			}
		}
	}

	public class MyMenuItem extends JMenuItem {
		public MyMenuItem(MenuAction action) {
			// The label is looked up under PDFRuler. plus the action name, while the raw name
			// stays the action command, so labels can be localized without changing dispatch.
			super((String) action.getValue(javax.swing.Action.NAME));
			setText(
				getMessage("PDFRuler." + (String) action.getValue(javax.swing.Action.NAME)));
			setActionCommand((String) action.getValue(javax.swing.Action.NAME));
			addActionListener(action);
		}
	}
	/**
	 * Every lookup goes to the catalogue obtained in the constructor.
	 */
	public String getMessage(String key)
		throws java.lang.RuntimeException {
		return msgCat.getMessage(key);
	}
	
	public String getMessage(String key, Object[] args)
		throws java.lang.RuntimeException {
		return msgCat.getMessage(key, args);
	}
	public String getMessage(String key, String defMsg)
		throws java.lang.RuntimeException {
		return msgCat.getMessage(key, defMsg);
	}

}
