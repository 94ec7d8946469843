/*
 * Entry point of a command-line and Swing front end that loads a rip profile, sets its CT and LW
 * output paths and passes PDF files to the Jaws or the APPE rip through an ArtRipXUtils subclass.
 * main parses the arguments into this instance and then calls doIt. doIt then takes one of four
 * paths: it lists the profile's file names, opens a skinned window, rips the command-line files
 * with the loaded profile, or rips each file with the profile embedded in it. In the window,
 * submit rips the selected files on new threads kept in threads, and close saves the profile and
 * waits for those threads. retRip reads the rip choice from the radio group once the window
 * exists, and from useAdobeRip before that.
 */
package de.ralvimex.artripx;

import de.ralvimex.artripx.curvemanager.ProfileModelEditor;
import de.ralvimex.artripx.halftonemanager.HalftoneManager;
import de.ralvimex.artripx.panel.ARXPanel;
import de.ralvimex.artripx.panel.PanelHalftoneDict;
import de.ralvimex.dotgain.PDFStripGObject;
import de.ralvimex.dotgain.PlateProfileGroup;
import de.ralvimex.dotgain.ProfileManagerPanel;
import de.ralvimex.dotgain.ProfileModel;
import de.ralvimex.libartcom.DirAcces;
import de.ralvimex.libartcom.LibArtCom;
import de.ralvimex.psfrontend.I18N;
import de.ralvimex.rip.RipParameter;
import de.ralvimex.rip.RipParameterDict;
import de.ralvimex.rip.RipWrapper;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.DialogDisplayDevice;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACButton;
import de.ralvimex.std.gui.ACButtonCancel;
import de.ralvimex.std.gui.ACButtonOkay;
import de.ralvimex.std.gui.ACSwingUtilities;
import de.ralvimex.std.gui.BlendLabel;
import de.ralvimex.std.gui.JLFGR;
import de.ralvimex.std.gui.SkinedPanel;
import de.ralvimex.std.gui.filechooser.ACFileChooser;
import de.ralvimex.std.gui.filechooser.FBFileFilter;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;
import de.ralvimex.std.ps.HalftoneModelType1;
import de.ralvimex.std.ps.HalftoneModelType5;
import de.ralvimex.std.ps.HalftoneProfilesModel;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSString;
import de.ralvimex.std.util.ApplicationThreadManager;
import de.ralvimex.std.util.XMLUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ArtRipX
	implements IACConstants {
	/**
	 * Created in showGUI around the loaded profile; its components table is where the skin looks
	 * up widgets by name, and the control strip handler reads its RipParameterDict.
	 */
	private ARXMediator mediator;

	private ACButton butSubmit;
	private ACButton butCancel;
	private ACButton butOkay;
	private ACButton butClose;
	private JCheckBox toggleHybrid;
	private ACFileChooser fileChooser;
	/**
	 * Captured in doIt and passed to ApplicationThreadManager.exit by the button handlers, so exit
	 * is requested for the thread that started the application, not the Swing event thread.
	 */
	private Thread applicationThread;
	/**
	 * Every rip thread started by the submit button is appended here and never removed;
	 * waitForThreads walks this list when the window is closed.
	 */
	private Vector threads = new Vector();
	/**
	 * Set once in doIt, either loaded from profileFileName or created empty, and shared by all GUI
	 * handlers and rip calls; it stays null on the embedded-profile path, which uses one profile
	 * per file instead.
	 */
	private ArtRipXProfile artRipXProfile;

	/**
	 * Static, and switched on in doIt when DirAcces reports the RIP_ALLOW_SELECT flag; when on,
	 * both rip radio buttons stay visible and the standalone window uses the APPE skin.
	 */
	private static boolean RIP_ALLOW_SELECT = false;
	private static boolean RIP_DEFAULT_APPE = false;
	private static final String RIP_JAWS_NAME = "Jaws";
	private static final String RIP_APPE_NAME = "APPE";

	/**
	 * Stays null until showGUI runs, so on the no-GUI and embedded-profile paths retRip falls back
	 * to useAdobeRip.
	 */
	private ButtonGroup ripGroup;
	private boolean noGUI;
	private boolean workflowGUI;
	/**
	 * Must run after the command-line options have been applied, because it branches on noGUI,
	 * profileInInput, listFiles and the GUI flags; all paths except showGUI end by requesting an
	 * exit with a code.
	 */
	public void doIt(Vector files) throws Exception {
		ApplicationThreadManager.start();
		applicationThread = Thread.currentThread();

		if (DirAcces.checkFlag("RIP_ALLOW_SELECT")) {
			RIP_ALLOW_SELECT = true;
		}
		// Sets useAdobeRip directly as well, because that field took its initial value from
		// RIP_DEFAULT_APPE when the instance was built, before this line runs.
		if (RipWrapper.useAPPE()) { //wenn der Parameter APPE gesetzt ist, wird immer APPE verwendet
			RIP_DEFAULT_APPE = true;
			useAdobeRip = true;
		}
		// Without a GUI, errors have no dialog device, so any error is set to end the program
		// instead.
		if (!this.noGUI) {
			ErrorManager.addErrorDisplayDevice(new DialogDisplayDevice());
			ACSwingUtilities.useArtComLookAndFeel();
		} else {
			ErrorManager.setExitOnError(true);
		}

		if (!profileInInput) {
			File profileFile = new File(profileFileName);

			// A missing profile file is not an error in GUI mode: an empty profile is used, and
			// the user is warned only in the standalone window. In no-GUI mode it is reported at
			// FATAL_EXIT level.
			if (profileFile.exists()) {
				artRipXProfile = new ArtRipXProfile(profileFileName, false);
			} else {
				artRipXProfile = new ArtRipXProfile();
				if (this.noGUI) {
					ErrorManager.showError(
						ARXPanel.getMessage(
							"ArtRipX.NoProfileFound",
							new String[] { this.profileFileName }),
						ErrorManager.FATAL_EXIT);

				} else
					if (!this.workflowGUI && !i2kGUI) {
					ErrorManager.showError(
						ARXPanel.getMessage(
							"ArtRipX.NewProfileCreated",
							new String[] { profileFileName }),
						ErrorManager.WARNING);
				}
			}

			// The command-line output paths override whatever the profile holds; both default to
			// ".".
			RipParameterDict jawsParameterDict =
				artRipXProfile.getRipParameterDict();
			jawsParameterDict
				.getParameter("OutputPathCT")
				.setValue(new PSString(this.outputPathCT));

			jawsParameterDict
				.getParameter("OutputPathLW")
				.setValue(new PSString(this.outputPathLW));
			// Collects the file names referenced by the rip parameters, and by the hybrid halftone
			// model when hybrid is on, writes them, and requests exit 0 without ripping.
			if (listFiles) { //einfugen der Dateinamen in ein Dictionary zum listen
				FileNameSet fileNameSet = new FileNameSet();
				jawsParameterDict.addFileNames(fileNameSet);
				if (artRipXProfile.isHybrid()) {
					artRipXProfile.getHybridHalftoneModel().addFileNames(fileNameSet);
				}
				fileNameSet.write();
				ApplicationThreadManager.exit(0);
			}

			if (!noGUI) {
				LibArtCom.getInstance();
				showGUI();
			} else {

				int exitCode = ripFiles(files);
				ApplicationThreadManager.exit(exitCode);
			}
		} else {
			// profileInInput skips the profile file entirely; each input PDF supplies its own
			// profile.
			int exitCode = ripFilesWithEmbededProfile(files);
			ApplicationThreadManager.exit(exitCode);
		}
	}

	/**
	 * Builds the components table, keyed by the names the skin XML refers to, picks a skin
	 * resource for the workflow, I2K or standalone layout, and shows it in a frame. Components
	 * must all be put into the table before the SkinedPanel is built from it.
	 */
	private void showGUI() throws Exception {

		RipParameterDict jawsParameterDict =
			artRipXProfile.getRipParameterDict();

		mediator = new ARXMediator(artRipXProfile);
		ARXPanel halftoneDict =
			new PanelHalftoneDict(
				mediator,
				(HalftoneParameter) jawsParameterDict.getParameter("HalftoneDict"));

		mediator.addPanel(halftoneDict);

		Hashtable components = mediator.getComponents();

		components.put(
			"deko",
			new BlendLabel(ArtCom.getImageIcon("ArtRipX.gif"), Color.red, Color.white, true));

		MessageCatalogue[] catalogues = {
			new MessageCatalogue("de.ralvimex.psfrontend"),
			new MessageCatalogue("de.ralvimex.artripx")
		};

		//----------------- Hybrid Combobox

		final HalftoneComboBox hybridHalftoneComboBox =
			new HalftoneComboBox(artRipXProfile.getHalftoneProfilesModel());
		// The combo box offers the halftones from the profile's halftone profiles model and starts
		// on the profile's stored hybrid name.
		hybridHalftoneComboBox.setSelectedHalftoneName(
			artRipXProfile.getHybridName());
		components.put("HybridHalftoneDict", hybridHalftoneComboBox);
		//--------------- toggle button
		toggleHybrid = new JCheckBox("Hybrid");
		toggleHybrid.setSelected(artRipXProfile.isHybrid());

		// Keeps the combo box enabled state and the profile's hybrid flag in step with the check
		// box; submit reads the check box, and saving stores the profile flag.
		toggleHybrid.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				hybridHalftoneComboBox.setEnabled(toggleHybrid.isSelected());
				artRipXProfile.setHybrid(toggleHybrid.isSelected());
			}
		});
		// Applies the initial enabled state once, because the listener fires only on user action.
		hybridHalftoneComboBox.setEnabled(toggleHybrid.isSelected());
		hybridHalftoneComboBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				artRipXProfile.setHybridName(
					hybridHalftoneComboBox.getSelectedHalftoneName());
			}
		});

		components.put("toggleHybrid", toggleHybrid);
		JRadioButton ripJaws = new JRadioButton(RIP_JAWS_NAME);
		ripJaws.setActionCommand(RIP_JAWS_NAME);
		JRadioButton ripAppe = new JRadioButton(RIP_APPE_NAME);
		ripAppe.setActionCommand(RIP_APPE_NAME);

		// Exactly one button starts selected, so ripGroup.getSelection() in retRip is not null
		// after this.
		if (this.getUseAdobeRip()) {
			ripAppe.setSelected(true);
		} else {
			ripJaws.setSelected(true);
		}

		// Without RIP_ALLOW_SELECT the user cannot switch rips: only the button of the rip already
		// chosen is shown. For example, with useAdobeRip true, only "APPE" is visible.
		if (!RIP_ALLOW_SELECT) {
			if (this.getUseAdobeRip()) {
				ripJaws.setVisible(false);
			} else {
				ripAppe.setVisible(false);
			}
		}

		ripGroup = new ButtonGroup();
		ripGroup.add(ripJaws);
		ripGroup.add(ripAppe);
		components.put("ripJaws", ripJaws);
		components.put("ripAppe", ripAppe);
		//hier die Unterscheidung der verschiedenen Oberflaechen


		HalftoneManager halftoneManager = null;
		String skinFileName;
		// workflowGUI takes precedence over i2kGUI; only the standalone branch creates the file
		// chooser, the submit/close buttons and the control strip button.
		if (this.workflowGUI) {
			skinFileName = "WorkflowSkin.xml";
			components.put("okaycancel", createPanelOkayCancel());
		} else if (i2kGUI) {
			skinFileName = "I2KSkin.xml";
			components.put("okaycancel", createPanelOkayCancel());
			halftoneManager = new HalftoneManager();
			components.put("halftoneManager", halftoneManager.getContentPanel());

			PlateProfileGroup plateProfileGroup =
				HalftoneModelType1.getPlateProfileGroup();
			ProfileManagerPanel profileManagerPanel =
				new ProfileManagerPanel(plateProfileGroup);
			components.put("curveManager", profileManagerPanel);
		} else
			{
			if (RIP_ALLOW_SELECT) {
				skinFileName = "StandaloneSkinAPPE.xml";
			} else {
				skinFileName = "StandaloneSkin.xml";
			}
			fileChooser = new ACFileChooser();
			FBFileFilter fileFilter = new FBFileFilter(new String[] { "pdf" }, "PDF");
			fileChooser.addChoosableFileFilter(fileFilter);
			fileChooser.setFileFilter(fileFilter);
			fileChooser.setPreferredSize(new Dimension(500, 300));
			fileChooser.setLeftMinimumSize(new Dimension(200, 300));
			components.put("files", fileChooser);
			components.put("submitclose", createPanelSubmitClose());
			components.put("ControllStrip", createControllStripPanel());
		}

		// The skin is a resource next to this class; its element names must match the keys put
		// into components above.
		Document skin = XMLUtils.readDocument(getClass().getResourceAsStream(skinFileName));

		// Expert mode replaces the standalone skin with one generated from the rip parameter
		// names.
		if (isExpertMode() && !workflowGUI && !i2kGUI) //Experte mode wird ignoriert wenn i2kGui bzw. workflowGUI
			skin = createExpertSkin(jawsParameterDict);
		//create panel

		final SkinedPanel skinedPanel = new SkinedPanel(skin, components, catalogues);

		// halftoneManager is only non-null in the I2K branch, which is why the editor hook is tied
		// to i2kGUI; selecting a model switches the skin to the curve manager tab and shows that
		// model there.
		if (i2kGUI) {
			halftoneManager.setProfileModelEditor(new ProfileModelEditor() {

				public void selectModel(ProfileModel model) {
					skinedPanel.selectComponent("curveManager");
					JComponent componentByName = skinedPanel.getComponentByName("curveManager");
					if (componentByName instanceof ProfileManagerPanel) {
						ProfileManagerPanel profileManagerPanel = (ProfileManagerPanel) componentByName;
						profileManagerPanel.selectModel(model);
					}
				}
			});
		}
		//create frame

		JFrame frame = new JFrame();
		ApplicationThreadManager.registerWindow(frame);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(skinedPanel.getPanel(), BorderLayout.CENTER);
		frame.setTitle(skinedPanel.getTitle());
		frame.setIconImage(ArtCom.getImageIcon("ArtRipX.gif").getImage());
		frame.pack();
		frame.setResizable(true);
		// The close control does not dispose the frame by itself; the buttons built here save the
		// profile and request exit.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		ACSwingUtilities.center(frame);
		frame.setVisible(true);

	}

	/**
	 * Rips the command-line files with the loaded profile. Hybrid takes precedence over
	 * noJobQueue, and ripFiles is used with the job queue; the returned code becomes the process
	 * exit code.
	 */
	private int ripFiles(Vector files) {
		File[] toRip = new File[files.size()];
		for (int i = 0; i < files.size(); i++) {
			toRip[i] = new File((String) files.elementAt(i));
		}
		ArtRipXUtils utils;
		if (retRip().equals(RIP_JAWS_NAME))
			utils = new ArtRipXUtilsJaws();
		else
			utils = new ArtRipXUtilsAPPE();
		int exitCode = 0;
		if (artRipXProfile.isHybrid()) {
			exitCode =
				utils.ripFilesHybrid(artRipXProfile, toRip, this.noJobQueue);
		} else if (this.noJobQueue) {
			exitCode = utils.ripFilesDirect(artRipXProfile, toRip, true);
		} else {
			exitCode =
				utils.ripFiles(artRipXProfile, toRip, null, true);
		}

		return exitCode;
	}

	/**
	 * Rips each file with the profile read from that file, always directly and never through the
	 * job queue, so noJobQueue must be set or a fatal error is reported first.
	 */
	private int ripFilesWithEmbededProfile(Vector files) {
		File[] toRip = new File[files.size()];
		for (int i = 0; i < files.size(); i++) {
			toRip[i] = new File((String) files.elementAt(i));
		}

		if (!noJobQueue) {
			ErrorManager
				.showError(
					"Can not rip files with embedded profile in the job-queue, due to the limitations of the job-queue",
					ErrorManager.FATAL_EXIT);
		}

		// Keeps the last non-zero code. For example, per-file codes 0, 3, 0, 2 give 2, and all
		// zeros give 0.
		int finalExitCode = 0;
		for (int i = 0; i < toRip.length; i++) {
			File file = toRip[i];
			ArtRipXProfile embededProfile =
				ArtRipXProfile.getEmbeddedProfile(file);

			RipParameterDict dict = embededProfile.getRipParameterDict();
			// Checks the halftone references of each embedded profile before its output paths are
			// overwritten and the file is ripped.
			checkReferences(dict);

			dict.getParameter("OutputPathCT").setValue(
				new PSString(this.outputPathCT));
			dict.getParameter("OutputPathLW").setValue(
				new PSString(this.outputPathLW));
			ArtRipXUtils utils;
			// The rip is chosen again for each file; with no window, retRip always answers from
			// useAdobeRip.
			if (retRip().equals(RIP_JAWS_NAME))
				utils = new ArtRipXUtilsJaws();
			else
				utils = new ArtRipXUtilsAPPE();
			int exitCode;
			if (embededProfile.isHybrid()) {
				exitCode =
					utils.ripFilesHybrid(
						embededProfile,
						new File[] { file },
						true);
			} else {
				exitCode = utils.ripFilesDirect(embededProfile, new File[]{file}, true);
			}
			if (exitCode != 0) {
				finalExitCode = exitCode;
			}
		}
		return finalExitCode;
	}

	private void checkReferences(RipParameterDict dict) {

		PSObject value = dict.getValue_HalftoneDict();

		ArtRipXUtils.checkReferences(value);
	}

	/**
	 * Generates a skin with a Files tab holding the chooser and submit/close buttons, plus one tab
	 * per 20 parameter keys, each tab titled with its first key and "...". For example, 45 keys
	 * give three tabs holding 20, 20 and 5 elements; an empty dictionary gives only the Files tab.
	 */
	private Document createExpertSkin(RipParameterDict dict) {
		Document result = XMLUtils.createDocument("skin");

		result.getDocumentElement().setAttribute("title", "ArtRipX - Expert Mode");

		Element root = XMLUtils.addElement(result, "tree");
		Element rootContent = XMLUtils.addElement(root, "content");
		Element rootLayout = XMLUtils.addElement(rootContent, "allignedlayout");
		rootLayout.setAttribute("columns", "1");
		Element rootElement = XMLUtils.addElement(rootLayout, "element");
		rootElement.setAttribute("name", "files");
		rootElement.setAttribute("fill", "true");
		rootElement = XMLUtils.addElement(rootLayout, "element");
		rootElement.setAttribute("name", "submitclose");

		root.setAttribute("title", "Files");

		Element currentNode = null;
		int counter = 0;
		for (Enumeration enumeration = dict.keys(); enumeration.hasMoreElements();) {
			PSName key = (PSName) enumeration.nextElement();
			// currentNode is null before the first key, and counter 0 always starts a new tab, so
			// every element gets a parent.
			if (counter % 20 == 0) {
				currentNode = XMLUtils.addElement(root, "tree");
				currentNode.setAttribute("title", key.getName() + "...");
				currentNode = XMLUtils.addElement(currentNode, "content");
				currentNode = XMLUtils.addElement(currentNode, "allignedlayout");
				currentNode.setAttribute("columns", "1");
			}
			Element element = XMLUtils.addElement(currentNode, "element");
			element.setAttribute("name", key.getName());
			element.setAttribute("fill", "true");
			counter++;
		}
		return result;
	}

	/**
	 * Writes the shared profile back to profileFileName; a failure is reported at FATAL_NOEXIT
	 * level, so closing goes on.
	 */
	private void saveProfile() {
		File profileFile = new File(profileFileName);
		try {
			artRipXProfile.save(profileFile.getPath());
		} catch (Exception ex) {
			ErrorManager.showError("Saving Profile: " + ex.getMessage(), ErrorManager.FATAL_NOEXIT, ex);
		}
	}

	/**
	 * Used by the workflow and I2K layouts: okay saves the profile and requests exit, while cancel
	 * requests exit without saving.
	 */
	private JPanel createPanelOkayCancel() {
		String okayMessage = I18N.getMessage("PSFrontend.Okay");
		String cancelMessage = I18N.getMessage("PSFrontend.Cancel");

		butOkay = new ACButtonOkay(okayMessage);
		butOkay.setActionCommand("okay");
		butOkay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveProfile();
				ApplicationThreadManager.exit(applicationThread, 0);
			}
		});

		butCancel = new ACButtonCancel(cancelMessage);
		butCancel.setActionCommand("cancel");
		butCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ApplicationThreadManager.exit(applicationThread, 0);
			}
		});

		JPanel buttonPanel = new JPanel();

		buttonPanel.setLayout(new GridLayout(1, 0, 36, 0));
		buttonPanel.add(butOkay);
		buttonPanel.add(butCancel);

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER));
		panel.add(buttonPanel);

		return panel;
	}

	/**
	 * Used by the standalone layout. Submit rips the files selected in the chooser on a background
	 * thread, so the window stays usable. Close saves the profile, waits for every started rip
	 * thread and then requests exit.
	 */
	private JPanel createPanelSubmitClose() {
		String submitMessage = I18N.getMessage("PSFrontend.Submit");
		String closeMessage = I18N.getMessage("PSFrontend.Close");

		butSubmit = new ACButtonOkay(submitMessage);
		butSubmit.setActionCommand("submit");
		butSubmit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				RipParameterDict jawsParameterDict =
					artRipXProfile.getRipParameterDict();

				final File[] selectedFiles = fileChooser.getSelectedFiles();

				// An empty selection only shows a message; no thread is started.
				if (selectedFiles == null || selectedFiles.length == 0) {
					JOptionPane.showMessageDialog(
						null,
						ARXPanel.getMessage("PSFrontend.PleaseChooseFile"));
					return;
				}
				// With the default CT path ".", output goes next to the first selected file. For
				// example, /jobs/a.pdf sets OutputPathCT to /jobs on the shared profile.
				if (outputPathCT.equals(".")) {
					String outputPathName = selectedFiles[0].getParent();
					RipParameter outputPath =
						jawsParameterDict.getParameter("OutputPathCT");
					outputPath.setValue(new PSString(outputPathName));
				}
				// The rip and the hybrid mode are read when the thread runs, not when submit is
				// clicked; the exit codes of these calls are not used.
				Runnable doWorkRunnable = new Runnable() {
					public void run() {
						ArtRipXUtils utils;
						if (retRip().equals(RIP_JAWS_NAME))
							utils = new ArtRipXUtilsJaws();
						else
							utils = new ArtRipXUtilsAPPE();
						if (!toggleHybrid.isSelected()) {
							utils.ripFiles(
								artRipXProfile,
								selectedFiles,
								null,
								true);
						} else {
							utils.ripFilesHybrid(
								artRipXProfile,
								selectedFiles,
								false);
						}
					}
				};

				final Thread ripThread = new Thread(doWorkRunnable);
				ripThread.start();
				threads.addElement(ripThread);

			}
		});

		butClose = new ACButtonCancel(closeMessage);
		butClose.setActionCommand("close");
		// The profile is saved before waiting, and the wait blocks the event thread until all
		// submitted rips are done.
		butClose.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				saveProfile();
				waitForThreads();
				ApplicationThreadManager.exit(applicationThread, 0);
			}
		});

		JPanel buttonPanel = new JPanel();

		buttonPanel.setLayout(
			new GridLayout(1, 0, 36, 0));
		buttonPanel.add(butSubmit);
		buttonPanel.add(butClose);

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER));
		panel.add(buttonPanel);

		return panel;
	}

	/**
	 * Builds a one-button panel. The button writes a control strip PDF for the current halftone
	 * into the temp directory, for example ControllStripX.pdf for halftone X, and rips it. Any
	 * exception is reported without exiting.
	 */
	private JPanel createControllStripPanel() {
		JPanel result = new JPanel();
		JButton butControllStrip = createButtonJLFGR("general", "Export", "PanelScreenSelect.TT_ControllStrip", "controllstrip");
		butControllStrip.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					RipParameterDict jawsParameterDict =
						artRipXProfile.getRipParameterDict();
					HalftoneParameter halftoneParameter =
						(HalftoneParameter) jawsParameterDict.getParameter(
							"HalftoneDict");
					String name = halftoneParameter.getHalftoneName();
					HalftoneProfilesModel htpModel =
						halftoneParameter.getHalftoneProfilesModel();
					HalftoneModelType5 ht = htpModel.getModel(name);
					File file =
						new File(
							new File(ArtCom.getTempDirPath()),
							"ControllStrip" + name + ".pdf");
					PDFStripGObject.createStrip(name, ht, file);
					RipParameterDict parameterDict =
						mediator.getRipParameterDict();
					parameterDict = new RipParameterDict(parameterDict);
					if (outputPathCT.equals(".")) {
						String outputPathName = ArtCom.getTempDirPath();
						RipParameter outputPath =
							parameterDict.getParameter("OutputPathCT");
						outputPath.setValue(new PSString(outputPathName));
					}
					ArtRipXUtils utils;
					if (retRip().equals(RIP_JAWS_NAME))
						utils = new ArtRipXUtilsJaws();
					else
						utils = new ArtRipXUtilsAPPE();
					utils.ripFile(artRipXProfile, file);
				} catch (Exception exception) {
					ErrorManager.showError(
						"Could not create controllstrip :"
							+ exception.getMessage(),
						ErrorManager.FATAL_NOEXIT,
						exception);
				}
			}
		});
		result.add(butControllStrip);
		return result;
	}

	/**
	 * The tip argument is a message key resolved through ARXPanel, and the icon comes from the
	 * JLFGR toolbar set at 16 pixels.
	 */
	private JButton createButtonJLFGR(String group, String icon, String tip, String cmd) {

		ImageIcon image = JLFGR.getToolbarImageIcon(group, icon, 16);
		JButton button = new JButton(image);
		button.setActionCommand(cmd);
		button.setToolTipText(ARXPanel.getMessage(tip));
		button.setEnabled(true);
		return button;
	}

	/**
	 * waits until all threads started by the submit button have finished.
	 */
	private void waitForThreads() {
		for (int i = 0; i < threads.size(); i++) {
			Thread t = (Thread) threads.elementAt(i);
			// Polls every 100 ms, through the static Thread.sleep on the calling thread, until
			// this thread ends, then goes on to the next one; an interrupt is printed and polling
			// continues.
			while (t.isAlive()) {
				try {
					t.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * main method
	 */

	public static void main(String[] args) {
		// Set up before parsing, so errors during option parsing are already reported through the
		// error manager.
		PDFAppErrorDisplayDevice.initErrorManager(args, "ArtRipX");

		ArtRipX instance = new ArtRipX();
		// The parser is given this instance to fill and returns the remaining arguments as file
		// names; the public get/set pairs below are what the instance exposes.
		Vector files = BeanCLParser.parseOptionsAndFileNames(instance, args);

		// Must follow parsing, since noGUI is only known once the options have been applied.
		ArtCom.setHasGUI(!instance.getNoGUI());

		try {
			instance.doIt(files);
		} catch (Throwable t) {
			ErrorManager.showError("ArtRipX failed:" + t.getMessage(), ErrorManager.FATAL_EXIT, t);
			ApplicationThreadManager.exit(1);
		}
	}

	private String outputPathCT = ".";
	private String outputPathLW = ".";
	/**
	 * Relative to the working directory unless the option gives another path.
	 */
	private String profileFileName = ".artripx.rc";
	private boolean noJobQueue;
	private boolean accurateScreens = true;
	private boolean expertMode = false;
	private boolean listFiles = false;
	private boolean profileInInput = false;
	private boolean i2kGUI;
	/**
	 * Initialized when the instance is constructed, which in main is before doIt can set
	 * RIP_DEFAULT_APPE.
	 */
	private boolean useAdobeRip = RIP_DEFAULT_APPE;

	public void setUseAdobeRip(boolean useAdobeRip) {
		this.useAdobeRip = useAdobeRip;
	}

	public boolean getUseAdobeRip() {
		return this.useAdobeRip;
	}

	public void setNoGUI(boolean noGUI) {
		this.noGUI = noGUI;
	}
	public void setWorkflowGUI(boolean workflowGUI) {
		this.workflowGUI = workflowGUI;
	}

	public void setOutputPathCT(String outputPathCT) {
		this.outputPathCT = outputPathCT;
	}
	public void setOutputPathLW(String outputPathLW) {
		this.outputPathLW = outputPathLW;
	}
	public boolean getNoGUI() {
		return noGUI;
	}
	public boolean getWorkflowGUI() {
		return this.workflowGUI;
	}
	public String getOutputPathCT() {
		return outputPathCT;
	}
	public String getOutputPathLW() {
		return outputPathLW;
	}
	public void setProfileFileName(String profileFileName) {
		this.profileFileName = profileFileName;
	}
	public String getProfileFileName() {
		return profileFileName;
	}
	public void setNoJobQueue(boolean noJobQueue) {
		this.noJobQueue = noJobQueue;
	}
	public boolean getNoJobQueue() {
		return noJobQueue;
	}

	/**
	 * @return - ohne GUI: "APPE" wenn 'getUseAdobeRip()' wahr ist, sonst "Jaws"
	 * - mit GUI: das im Selektor ausgewaehlte RIP ("Jaws" oder "APPE")
	 *
	 * */
	public String retRip() {
		String rip;
		rip = "";
		// Before showGUI, and always without a GUI, the answer comes from useAdobeRip. Otherwise
		// it is the action command of the selected radio button, which equals its label.
		if (this.getNoGUI() || ripGroup == null) {
			rip = getUseAdobeRip() ? RIP_APPE_NAME : RIP_JAWS_NAME;
		} else {
			rip = ripGroup.getSelection().getActionCommand();
		}
		System.err.println("RIP to be used: " + rip);
		return rip;
	}

	/**
	 * The debug level is held statically in ArtRipXUtils, so setting it here affects every utils
	 * instance created later.
	 */
	public int getJawsDebugLevel() {
		return ArtRipXUtils.getJawsDebugLevel();

	}

	public void setJawsDebugLevel(int level) {

		ArtRipXUtils.setJawsDebugLevel(level);
	}

	public boolean isAccurateScreens() {
		return accurateScreens;
	}

	public void setAccurateScreens(boolean accurateScreens) {
		this.accurateScreens = accurateScreens;
	}

	public boolean isExpertMode() {
		return expertMode;
	}

	public void setExpertMode(boolean expertMode) {
		this.expertMode = expertMode;
	}

	public boolean isListFiles() {
		return listFiles;
	}

	public void setListFiles(boolean listFiles) {
		this.listFiles = listFiles;
	}

	public boolean isI2kGUI() {
		return i2kGUI;
	}

	public void setI2kGUI(boolean i2kgui) {
		i2kGUI = i2kgui;
	}

	public boolean isProfileInInput() {
		return profileInInput;
	}

	public void setProfileInInput(boolean profileInInput) {
		this.profileInInput = profileInInput;
	}
	/**
	 * Plain holder for a hybrid halftone profile name, default "PaperClass1", and a hybrid flag,
	 * default off.
	 */
	public class HybridState {
		private String hybridHalftoneProfile = "PaperClass1";
		private boolean hybrid = false;

		/**
		 * Gets the hybridHalftoneProfile
		 * @return Returns a String
		 */
		public String getHybridHalftoneProfile() {
			return hybridHalftoneProfile;
		}

		/**
		 * Sets the hybridHalftoneProfile
		 * @param hybridHalftoneProfile The hybridHalftoneProfile to set
		 */
		public void setHybridHalftoneProfile(String hybridHalftoneProfile) {
			this.hybridHalftoneProfile = hybridHalftoneProfile;
		}

		/**
		 * Gets the hybrid
		 * @return Returns a boolean
		 */
		public boolean isHybrid() {
			return hybrid;
		}

		/**
		 * Sets the hybrid
		 * @param hybrid The hybrid to set
		 */
		public void setHybrid(boolean hybrid) {
			this.hybrid = hybrid;
		}

	}
};
