/*
 * Runs a Swing frame that edits a PostScript processing profile, either standalone or as a service
 * driven over RPC. init loads the rc-file into a PSConfig and a profile into a PSProfile, builds
 * the panels through a PSMediator, and centers the frame. Standalone, the Submit button checks the
 * input and output paths and queues one job per input file, while Close stores the settings and
 * exits. In RPC mode, handleRequest("OPEN") applies the caller's properties to the profile, shows
 * the frame and waits on sync_m. The okay or cancel handler then hides the frame and notifies
 * sync_m, and the profile properties go back with COMMAND and MODIFIED entries.
 */
package de.ralvimex.psfrontend;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

import de.ralvimex.classic.jobqueue.SJobQues;
import de.ralvimex.libartcom.DirAcces;
import de.ralvimex.libartcom.LibArtCom;
import de.ralvimex.server.RPCError;
import de.ralvimex.server.RPCService;
import de.ralvimex.server.RPCSocket;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.DateTime;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.error.LogFileDisplayDevice;
import de.ralvimex.std.gui.ACButtonCancel;
import de.ralvimex.std.gui.ACButtonHelp;
import de.ralvimex.std.gui.ACButtonOkay;
import de.ralvimex.std.gui.ACSwingUtilities;
import de.ralvimex.std.gui.SwingI18N;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.lang.StringComparator;
import de.ralvimex.std.ps.HalftoneModelType1;
import de.ralvimex.std.util.ACProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.FlowLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.Vector;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * PostScript Frontend
 */
public class PSFrontend extends JFrame implements RPCService {

  private static final String rcsID = "$Id: PSFrontend.java,v 1.89 2014-07-14 13:56:17 jdoe Exp $";

  /**
   * Used to build file paths, to cut trailing separators in convertACProperties, and its first
   * character replaces dots in the help-set path.
   */
  private static final String SEP = System.getProperty("file.separator");
  
  private static final String NL = System.getProperty("line.separator");

  /**
   * Passed to ACFile.chmod for each directory this class creates.
   */
  private static final String PERMISSIONS = "777";

  /**
   * Static initializers run in text order, so SEP must stay above this line, because
   * getDefaultConfigFilename reads it. The five-argument constructor overwrites this value before
   * init, and setLookAndFeel, loadConfig and saveConfigAndProfile all read it.
   */
  private static String rcFilename_m = getDefaultConfigFilename();

  /**
   * Used only to sort trace lines in printHashtable.
   */
  private Comparator comparator_m = new StringComparator();

  private RPCSocket connection_m;
  private PSConfig  config_m;
  private PSProfile profile_m;
  private PSMediator mediator_m;
  /**
   * Set only for the first-edition layout in createPanel; it stays null in Second Edition mode.
   */
  private PanelTabs panelTabs_m;
  private ACButtonOkay butSubmit_m;
  private ACButtonCancel butCancel_m;
  private ACButtonHelp butHelp_m;

  static final String HELPSETNAME = "PSFrontend";

  /**
   * Must be decided before createPanel runs, because createPanelButtons reads it to wire and place
   * the help button.
   */
  private boolean isOnlineHelpExist_m = false;
  private HelpSet mainHS_m = null;
  private HelpBroker mainHB_m;

  /**
   * Monitor for the RPC handshake: handleRequest waits on it after showing the frame, and
   * onOkayWorkflow or onCancelWorkflow notify it after hiding the frame.
   */
  private Object sync_m = new Object();

  /**
   * Reset to false at the start of every handleRequest call, set by the workflow button handlers,
   * and returned as MODIFIED after OPEN.
   */
  private boolean profileChanged_m = false;

  /** true: Application run in Second Edition Mode*/
  private boolean secondEdition_m = false;
  

  /** für den server */
  public PSFrontend() {
    traceln("PSFrontend()");
    // When DirAcces gives null or an empty name, the JVM's user.dir is used instead.
    String userDir = DirAcces.getCurrentDirName();
    if (userDir==null || userDir.length()==0) {
       userDir = System.getProperty("user.dir");
    }
    String cwd = userDir; 
    // The frame starts hidden in workflow mode with the default rc-file; handleRequest("OPEN")
    // shows it later.
    init(false, cwd, true, false, "PSFrontend.Workflow", false);
  }

  /**
   * @param filename rc-file
   * @param cwd      current working directory
   */
  public PSFrontend(String filename, String cwd, boolean workflow, boolean secondEdition,  boolean doLogging) {
    traceln("PSFrontend(" + filename + ").");
    // The field is static, so this choice also applies to any later instance.
    rcFilename_m = filename;
    init(true, cwd, workflow, secondEdition, "PSFrontend.PSFrontend", doLogging);
  }

  /**
   * Order matters here: the look and feel is set before any component exists, the config is loaded
   * before the mediator and panels read it, and isOnlineHelpExist_m is set before createPanel.
   */
  private void init(boolean visible, String cwd, boolean workflow, boolean secondEdition, String title, boolean doLogging) {
    traceln("start initialization ...");

    // Use the selected look and feel
    setLookAndFeel();
    
    // The look-and-feel call above reads the rc-file directly because config_m does not exist yet.
    SwingI18N.setup();

    // init 5D-Error-Manager
    String logFilename =  ArtCom.getBitsdatPath() +  "PSFrontend.err";
    // The error log goes into the directory returned by ArtCom.getBitsdatPath.
    LogFileDisplayDevice log = new LogFileDisplayDevice(logFilename);
    ErrorManager.addErrorDisplayDevice(log);

    // configuration and profile
    config_m = new PSConfig();

    // Workflow mode builds its profile from the config object, while standalone mode builds it
    // from the profile path and name the new config holds before the rc-file is read.
    if (workflow) {
      profile_m = new PSProfileWorkflow(config_m);
    } else {
      profile_m = new PSProfile(config_m.getProfilePath() + config_m.getProfileName());
    }

    // Runs before loadConfig, so it uses the paths the fresh PSConfig holds, not those from the
    // rc-file; a failure here is fatal.
    createStandardDirs(config_m);

    loadConfig(rcFilename_m, config_m, profile_m);

    // User activates the tracing?
    activateTracing(doLogging || config_m.getDoLogging());

    // use the accurate screen model?
    HalftoneModelType1.setUseAccurateScreens(config_m.useAccurateScreens());

    config_m.setStartDirectory(cwd);  // current working directory
    config_m.setStartedFromWorkflow(workflow);
    
    // A one-shot switch: when set, it is cleared and Second Edition is turned on, and the cleared
    // flag is written back the next time the config is stored.
    if (config_m.changeEditionAtStart()) {
    	config_m.setChangeEditionAtStart(false);
        config_m.setSecondEdition(true);
     }

    // Second Edition Mode ?
    secondEdition_m = config_m.isSecondEdition();
    // secondEdition_m keeps only the configured value, while the config also takes the -se
    // argument. saveConfigAndProfile restores secondEdition_m before storing, so a -se start is
    // not written into the rc-file.
    config_m.setSecondEdition( secondEdition_m || secondEdition);
    // init online help, if exist and config.isHelpAvailable
    isOnlineHelpExist_m = false;
    if (config_m.isHelpAvailable()) {
      // Help is only looked up when the config allows it; otherwise the help button is left out of
      // the panel.
      isOnlineHelpExist_m = addOnlineHelp();
    }
    GUIFactory.setConfig(config_m);

    ACSwingUtilities.useArtComLookAndFeel();

    // initialize mediator
    mediator_m = new PSMediator(this, config_m, profile_m);
    // The start window stays open only while the panels are built, and only in standalone mode; it
    // closes again further down.
    if (!workflow && config_m.useStartWindow()) {
      mediator_m.openStartWindow();
    }

    // create new GUI panel
    JPanel panel = createPanel(mediator_m);
    // Called after the panels exist so that every control shows the values of the loaded profile.
    mediator_m.updateAllStates();

    // init frame for a single ACTabbedPane
    setTitle(I18N.getMessage(title));
    setIconImage(ArtCom.getImageIcon("Jaws.gif").getImage());
    getContentPane().add(panel, BorderLayout.CENTER);
    pack();
    setResizable(config_m.isResizable());
    // Closing the window does nothing, so the frame is left only through the okay or cancel
    // buttons, which save settings or notify the waiting RPC call.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() { });

    if (!workflow && config_m.useStartWindow()) {
      mediator_m.closeStartWindow();
    }

    // Place the  window at the center of the screen
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice gd = ge.getDefaultScreenDevice();
    DisplayMode dm = gd.getDisplayMode();
    if (dm==null) {
      traceln("Failed to get the display size.");
    } else {
      Dimension scSize = new Dimension(dm.getWidth(), dm.getHeight());
      Dimension size  = getSize();
      scSize.height /= 2; scSize.width /= 2;
      size.height /= 2;   size.width  /= 2;
      int xPosition = scSize.width  - size.width;
      int yPosition = scSize.height - size.height;
      if (xPosition<0)  xPosition = 0;
      if (yPosition<0)  yPosition = 0;
      setLocation(xPosition, yPosition);
    }

    // false for the no-argument server constructor, which keeps the frame hidden until OPEN.
    setVisible(visible);

    traceln("end initialization.");
    
    // loadConfig reports load warnings only when this flag is true, so a run whose config had it
    // false shows no load warnings. After this line the flag is true for later stores of the
    // config.
    if (!config_m.isFiveDInfo()) {
        config_m.setFiveDInfo(true);
    }    
  }
  
  /** Erzeugt die Verzeichnisse die vom Programm benötigt werden, falls diese
   *  noch nicht existieren, und vergibt für neu erzeugte Verzeichnisse die Rechte. 
   *
   *  @param config die Konfiguration
   */
  private void createStandardDirs(PSConfig config) {
     // Each call creates only a missing directory, and any failure ends the program through
     // FATAL_EXIT.
     createDirectory(config.getBasePath(), "PSFrontend.CreateBasePath");
     createDirectory(config.getPluginPath(), "PSFrontend.CreatePluginPath");
     createDirectory(config.getPreviewPath(), "PSFrontend.CreatePreviewPath");
  }

  /** Erzeugt ein Verzeichnis und setzt für dieses die Rechte.
   *  
   *  @param path das Verzeichnis
   *  @param error die Fehlermeldung im Fehlerfall
   */
  private void createDirectory(String path, String error) {
     // mkdir creates only the last path element, so a missing parent makes it fail. Any
     // IOException in this block is reported as fatal, and in workflow mode showError throws a
     // RuntimeException instead.
     try {
        File dir = new File(path);
        if (!dir.exists()) {
           traceln("creating directory: " + path);
           if (!dir.mkdir()) {
              throw new IOException();
           }
           ACFile.chmod(path, PERMISSIONS);           
        }
     } catch (IOException ex) {
        showError(error, path, ErrorManager.FATAL_EXIT);
     }
  }
  
  /**
   * Liest die RC-Datei und das Profile
   * 
   * @param filename der Name der RC-Datei
   * @param config die Konfiguration
   * @param profile das Profile
   */  
  private void loadConfig(String filename, PSConfig config, PSProfile profile) {
    // These flags decide whether the standard-profile fallback below must run.
    boolean loadRC = false;
    boolean loadPro = false;    
    try {
      traceln("loading rc-file " + filename);
      config.load(filename);
      loadRC = true;
      // The profile name is reset to the standard name right after the rc-file loads, so the first
      // profile path and the fallback path below are the same.
      config.setProfileName(PSConfig.getStdProfileName());
      String pname = config.getProfilePath() + config.getProfileName();
      try {
        traceln("loading profile " + pname);
        profile.load(pname);
        loadPro = true;
      } catch (IOException ex1) {
        traceln("loading profile failed.");
        // Load warnings appear only when the FiveDInfo flag of the config is set.
        if (config_m.isFiveDInfo()) {
            showError("PSProfile.Load", pname, ErrorManager.WARNING);
        }
      }
    } catch (IOException ex2) {
      traceln("loading rc-file failed.");
      if (config_m.isFiveDInfo()) {
          showError("PSConfig.Load", filename, ErrorManager.WARNING);
      }
    }
    // konnten rc-Datei oder Profile nicht geladen werden
    // dann das Standard-Profile laden
    if (!loadRC || !loadPro) {
      String pname = config.getProfilePath() + PSConfig.getStdProfileName();
      try {
        traceln("loading standard profile " + pname);
        profile.load(pname);
      } catch (IOException ex3) {
        traceln("loading standard profile failed.");
        if (config_m.isFiveDInfo()) {
            showError("PSProfile.LoadStd", pname, ErrorManager.WARNING);
        }
        // wenn es das Standard-Profile nicht gibt, dann eines erzeugen
        try {
          traceln("creating standard profile ...");
          File dir = new File(config.getProfilePath());
          // The directory is created only when it is missing, but chmod below runs in both cases.
          if (!dir.exists() && !dir.mkdir()) {
            throw new IOException(I18N.getMessage("PSProfile.CreatePath", new Object[]{config.getProfilePath(),PSConfig.getStdProfileName()}));
          }
          ACFile.chmod(config.getProfilePath(), PERMISSIONS);
          profile.create(pname, config.getPluginPath());
        } catch (IOException ex4) {
          traceln("creating standard profile failed: " + ex4.getMessage());
          showError("PSProfile.StoreStd", pname, ErrorManager.FATAL_EXIT);
        }
      }
      // Whatever failed, the config ends up pointing at the standard profile.
      config.setProfileName(PSConfig.getStdProfileName());
    }
  }

  /**
   * Returns true only when the help set is found and its broker is set up; any exception is traced
   * and gives false.
   */
  private boolean addOnlineHelp() {
    try {
      ClassLoader cl = PSFrontend.class.getClassLoader();
      String path = ArtCom.getPackageName(getClass()) + ".help.";
      path = "help.";
      // Dots become the file separator and the help-set name is added, so with '/' the lookup path
      // is "help/PSFrontend".
      path = path.replace('.', SEP.charAt(0));
      path += HELPSETNAME;

      traceln("help-file " + path);
      URL url = HelpSet.findHelpSet(cl, path);
      if (url==null) return false;

      traceln("read help-file " + url.getFile());
      mainHS_m = new HelpSet(cl, url);
      mainHB_m = mainHS_m.createHelpBroker();
      // Binds the help key on the root pane to the help-set entry "top".
      mainHB_m.enableHelpKey(getRootPane(), "top", null);
      return true;
    }
    catch (Exception x) {
      traceln("help initialization error: " + x.getMessage());
    }
    return false;
  }

  /**
   * In Second Edition mode the bottom row puts the profile panel next to the buttons and the
   * center holds SEPanelTabs. Otherwise a status panel goes on top, PanelTabs in the center, and
   * the buttons alone at the bottom.
   */
  private JPanel createPanel(PSMediator mediator) {
    JPanel panelS = new JPanel();
    JPanel panelN = new JPanel();
    JPanel panel  = new JPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    panel.setLayout(new BorderLayout(0,6));
    JPanel panelCenter;

    if (config_m.isSecondEdition()) {
      panelS.setLayout (new GridLayout(1,2));
      panelS.add(new SEPanelProfile(mediator));
      panelS.add(createPanelButtons(mediator));
      panelCenter = new SEPanelTabs(mediator);

    } else {
      panelS.add(createPanelButtons(mediator));
      JPanel panelNorth = new PanelStatus(mediator);
      panelCenter = new PanelTabs(mediator);
      panelTabs_m = (PanelTabs)panelCenter;
      panelN.setLayout(new BorderLayout());
      panelN.add(panelNorth, "West");
      panelN.setBorder(BorderFactory.createEtchedBorder());
      panel.add(panelN, "North");
    }

    JPanel panelC = new JPanel();
    panelC.setBorder(BorderFactory.createEtchedBorder());
    panelC.add(panelCenter);
    panel.add(panelC,     "Center");
    panel.add(panelS,      "South");
    return panel;
  }

  private JPanel createPanelButtons(PSMediator mediator) {
    String textOkay;
    String textCancel;
    // Button texts depend on the mode: Okay/Cancel for a workflow and Submit/Close standalone.
    // ButtonListener branches on the same flag.
    if (mediator.getConfig().isStartedFromWorkflow()) {
      textOkay = I18N.getMessage("PSFrontend.Okay");
      textCancel = I18N.getMessage("PSFrontend.Cancel");
    } else {
      textOkay = I18N.getMessage("PSFrontend.Submit");
      textCancel = I18N.getMessage("PSFrontend.Close");
    }
    butSubmit_m = new ACButtonOkay(textOkay);
    butSubmit_m.setActionCommand("okay");
    butCancel_m = new ACButtonCancel(textCancel);
    butCancel_m.setActionCommand("cancel");
    butHelp_m   = new ACButtonHelp();
    butHelp_m.setActionCommand("help");
    ButtonListener butListener = new ButtonListener();
    butSubmit_m.addActionListener(butListener);
    butCancel_m.addActionListener(butListener);
    // With online help the button opens context help after the user clicks a component; without it
    // the button goes to ButtonListener, but it is also not added to the panel below.
    if (isOnlineHelpExist_m) {
      // Invokes the help system when the help button is pressed
      butHelp_m.addActionListener(new CSH.DisplayHelpAfterTracking(mainHB_m));
    } else {
      butHelp_m.addActionListener(butListener);
    }

    JPanel p = new JPanel();
    // One row with as many columns as buttons and a 36-pixel gap between them.
    p.setLayout (new GridLayout(1,0,36,0));
    p.add (butSubmit_m);
    p.add (butCancel_m);
    if (isOnlineHelpExist_m) {
      p.add (butHelp_m);
    }

    JPanel panelButton = new JPanel();
    panelButton.setLayout(new FlowLayout(FlowLayout.CENTER));
    panelButton.add(p);

    return panelButton;
  }

  /**
   * Reads the stored profile into a new PSProfile and compares it with the one in memory using
   * equals. Any failure, such as a missing file, counts as a change.
   */
  private boolean hasProfileChanged() {
    try {
      String path = config_m.getProfilePath() + config_m.getProfileName();
      PSProfile profile = new PSProfile(path);
      profile.load(path);
      return !profile.equals(profile_m);
    } catch (Exception ex) {
      return true;
    }
  }

  // ************************************************************************
  // Messages
  // ************************************************************************

  protected void showI18NMessage(String key, Object[] objs) {
    // A key without a dot gets the runtime class name as prefix, so "NoHelp" becomes "<class
    // name>.NoHelp".
    if (key.indexOf('.')==-1) {
      key = ArtCom.getClassName(getClass()) + '.' + key;
    }
    if (objs!=null) {
      JOptionPane.showMessageDialog(mediator_m.getFrame(), I18N.getMessage(key, objs));
    } else {
      JOptionPane.showMessageDialog(mediator_m.getFrame(), I18N.getMessage(key));
    }
  }

  private void showError(String key, String filename, int errorType) {
    int max = 60;
    // Long paths keep only their last 55 characters behind "...": a 100-character path shows as 58
    // characters.
    if (filename.length()>max) {
      filename = "..." + filename.substring(filename.length() - (max - 5));
    }
    String msg = I18N.getMessage("PSFrontend.PSFrontend") + ":\n";
    msg += I18N.getMessage(key, new Object[]{filename});
    // In workflow mode every error, even a WARNING, becomes a RuntimeException that interrupts the
    // caller instead of a dialog.
    if (config_m.isStartedFromWorkflow()) {
      throw new RuntimeException(msg);
    } else {
      ErrorManager.showError(msg, errorType);
    }
  }

  // ************************************************************************
  // Button Listener
  // ************************************************************************

  class ButtonListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();
      if (cmd.equals("okay")) {
        // Workflow okay skips the path checks. Standalone checks the input files first, and the
        // output paths are checked only if those exist.
        if (config_m.isStartedFromWorkflow()) {
          onOkayWorkflow();
        } 
        else if( areInputFilesValid() && areOutputPathsValid()) {
          onOkay();
        }
      } 
      else if (cmd.equals("cancel")) {
        if (config_m.isStartedFromWorkflow()) {
          onCancelWorkflow();
        } else {
          onCancel();
        }
      } 
      else if (cmd.equals("help")) {
        showI18NMessage("PSFrontend.NoHelp", null);
      }
    }
    /**
     * Needs a non-empty main input file, then collects every entry of getInputFiles that does not
     * exist on disk. Missing files are listed in one dialog and the check fails.
     */
    private boolean areInputFilesValid() {
      Vector vec = null;
      String fn = config_m.getInputFile();
      String fns[] = config_m.getInputFiles();
      if (fn==null || fn.length()==0) {
        showI18NMessage("PSFrontend.PleaseChooseFile", null);
        return false;
      }else {
        for (int i=0; i<fns.length; i++) {
          File file = new File(fns[i]);
          if (file != null && ! file.exists()){
            if (vec == null){
              vec = new Vector();
            }
            vec.addElement(fns[i]);
          }
        }
        if (vec == null){
          return true;
        } else{
          JPanel panel = new JPanel(new GridLayout(0, 1, 0, 12));
          panel.add(new JLabel(I18N.getMessage("PSFrontend.InputFileNotExists")));
          panel.add(new JList(vec));
          JOptionPane.showMessageDialog(mediator_m.getFrame(), panel);
          return false;
        }
      }
    }
    /**
     * CTLW needs both paths; ALL_IN_CT, ALL_IN_CT_AHF and ONLY_CT need the CT path; ONLY_LW and
     * ONLY_LW_BMP need the LW path. The first missing directory ends the check.
     */
    private boolean areOutputPathsValid(){      
            // CT output types
            if( profile_m.getCTLW() == PSProfile.CTLW ||
                profile_m.getCTLW() == PSProfile.ALL_IN_CT ||
                profile_m.getCTLW() == PSProfile.ALL_IN_CT_AHF ||
                profile_m.getCTLW() == PSProfile.ONLY_CT){
              File ct = new File(config_m.getOutputPathCT());
              if ( ct == null|| !ct.exists()){
                showI18NMessage("PSFrontend.CTPathNotExists", null);
                return false;
              }
            }
            // LW output types
            if( profile_m.getCTLW() == PSProfile.CTLW ||
                profile_m.getCTLW() == PSProfile.ONLY_LW ||
                profile_m.getCTLW() == PSProfile.ONLY_LW_BMP){
              File lw = new File(config_m.getOutputPathLW());
              if ( lw == null|| !lw.exists()){
                showI18NMessage("PSFrontend.LWPathNotExists", null);
                return false;
              }
            }      
      return true;
    }  
    private void onOkay() {
      // Only an explicit No stops the job, because closing the dialog returns CLOSED_OPTION, which
      // differs from NO_OPTION.
      if (JOptionPane.showConfirmDialog(mediator_m.getFrame(), I18N.getMessage("PSFrontend.StartJob"), null, JOptionPane.YES_NO_OPTION) != JOptionPane.NO_OPTION) {
        if (config_m.isDemoVersion()) {
          showI18NMessage("PSFrontend.NoSubmitInDemoVersion", null);
        } else {
          submit();
        }
        traceln("submit done.");
      }
    }
    /**
     * Queues one job per input file. Cost center and id are passed only when production data
     * capture is on; otherwise both stay null.
     */
    private void submit() {
      String fn = config_m.getInputFile();
      String fns[] = config_m.getInputFiles();
      String command = PSConfig.getRipWrapperCommand();
      String options = PSConfig.getRipWrapperOptions();
      String ctlw = getCTLWTypeDescription();
      String cc = null;
      String id = null;
      
      if (fn==null || fn.length()==0) {
        showI18NMessage("PSFrontend.PleaseChooseFile", null);
      } else {            
          
        if (profile_m.captureProductionData()) {
          cc = profile_m.getCPDCostCenter();
          id = profile_m.getCPDExecutionStr();
          traceln("cost center=" + cc + ", id=" + id);
        }          
          
        for (int i=0; i<fns.length; i++) {
          String path = Filename.getPath(fns[i]);
          String name = Filename.getName(fns[i]);
          String full = path + SEP + name;
          // The parameter string has its newlines replaced by spaces and is quoted: options "-x"
          // with parameters "a\nb" gives "-x 'a b' ".
          String param = options + " '" + profile_m.getParameterString(config_m, full).replace('\n', ' ') + "' ";
          try {
            SJobQues.submit(command, param, full, "PostScript: " + name + " " + ctlw, path, cc, id);
          } catch (IOException ioe) {
            showI18NMessage("PSFrontend.SubmitFailed", new Object[]{ioe.getMessage()});
            // The first failed submit stops the loop, and jobs already queued for earlier files
            // stay queued.
            return;
          }
          traceln("\n-----\n" + command + "\n" + param + "\n" + full);
        }
      }
    }

    /**
     * Maps ALL_IN_CT, ALL_IN_CT_AHF and ONLY_CT to "CT", ONLY_LW and ONLY_LW_BMP to "LW", and
     * every other type, CTLW included, to "CT/LW" for the job description.
     */
    private String getCTLWTypeDescription(){
      String ctlwType = "CT/LW";
      int type = profile_m.getCTLW();
      if( type == PSProfile.ALL_IN_CT ||
          type == PSProfile.ALL_IN_CT_AHF ||
          type == PSProfile.ONLY_CT){
          ctlwType = "CT";
      } else if( type == PSProfile.ONLY_LW ||
                 type == PSProfile.ONLY_LW_BMP  ){
        ctlwType = "LW";
      } else{
        ctlwType = "CT/LW";
      }
      return ctlwType;
    }
    
    private void onCancel() {
      // false means the profile is stored only if checkSaveProfile allows it; the process then
      // ends.
      saveConfigAndProfile(false);
      mediator_m.cleanUp();
      System.exit(0);
    }
    private void onOkayWorkflow() {
      // The check must come before saving, because after the store the file on disk matches memory
      // and the comparison would find no change.
      profileChanged_m = hasProfileChanged();
      try {
        saveConfigAndProfile(true);
      } finally {
        setVisible(false);
        synchronized (sync_m) {
          sync_m.notify();
        }
      }
    }
    private void onCancelWorkflow() {
      try {
        // Changes are discarded by reloading the profile from disk. If the reload fails, the
        // in-memory profile is stored and reported as modified. An unchanged profile leaves both
        // files untouched.
        if (hasProfileChanged()) {
          try {
            profile_m.load(config_m.getProfilePath() + config_m.getProfileName());
            profileChanged_m = false;
          } catch (Exception ex) {
            profileChanged_m = true;
            saveConfigAndProfile(true);
          }
        }
      } finally {
        setVisible(false);
        synchronized (sync_m) {
          sync_m.notify();
        }
      }
    }
    private void saveConfigAndProfile(boolean save) {
      // Puts back the Second Edition value from the config, not the one forced by -se, before the
      // rc-file is written.
      config_m.setSecondEdition(secondEdition_m);
      try {
        config_m.store(rcFilename_m);
      } catch (Exception ex) {
        showError("PSConfig.Store", rcFilename_m, ErrorManager.WARNING);
      }
      try {
        // true always stores the profile; false stores it only when checkSaveProfile agrees. Store
        // failures are reported as warnings.
        if (save) {
          profile_m.store(config_m.getProfilePath() + config_m.getProfileName());
        } else if (checkSaveProfile(config_m.getProfileName())) {
          profile_m.store(config_m.getProfilePath() + config_m.getProfileName());
        }
      } catch (Exception ex) {
        showError("PSConfig.Store", config_m.getProfilePath() + config_m.getProfileName(), ErrorManager.WARNING);
      }
    }

    /**
     * The standard profile is always stored. Any other profile is stored only if it differs from
     * the file on disk and the user answers Yes.
     */
    private boolean checkSaveProfile(String name) {
      // Das Standardprofil wird immer gespeichert
      if (config_m.getProfileName().equals(PSConfig.getStdProfileName())) return true;
      // Wurde keine Änderung gefunden, dann muss man nicht speichern
      if (!hasProfileChanged()) return false;
      String msg = I18N.getMessage("PanelProfile.CheckSave", new Object[] {name});
      return JOptionPane.showConfirmDialog(mediator_m.getFrame(), msg, null, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

  } // class ButtonListener

  // ************************************************************************
  // Socket
  // ************************************************************************

  private static void traceln(String msg) {
    PSTrace.traceln("[PSFrontend] " + msg);
  }

  /**
   * Keeps the RPC connection handed over by the server.
   */
  public void setConnection(RPCSocket connection, Object arg) {
    traceln("RPC.setConnection");
    connection_m = connection;
  }

  public void close() {
    traceln("RPC.close");
    setVisible(false);
  }

  /**
   * Knows the commands OPEN, SETDEFAULTS and SETNEWOUTDIRS; any other command gets an RPCError
   * with code -1.
   */
  public Object handleRequest(String cmd, Object arg, boolean waiting) {
    traceln("");
    traceln("RPC.handleRequest(" + cmd + ") >>>>>>>>>>>>>>>>>>>>");
    Object retVal = new RPCError(-1, cmd);
    profileChanged_m = false;

    if (cmd.equals("OPEN")) {
      // Modifiziere das globale Profile und zeige das GUI.
      Hashtable propertiesAsHashtable = (Hashtable)arg;

      // Der Pluginspfad wird hier immer explizit neu gesetzt
      propertiesAsHashtable.remove("PluginsDir");
      
      // Both keys are removed from the caller's Hashtable itself, so the caller sees them gone.
      propertiesAsHashtable.remove("HalftoneProfileName");
      
      ACProperties props = convertHashtable(propertiesAsHashtable);
      
      // The plugin directory is set from the profile: profile path "/p/" and name "std" give
      // "/p/std/plugins".
      props.setProperty("PluginsDir", config_m.getProfilePath() + config_m.getProfileName() + "/plugins");
      
      // Treiber-Profil aktualisieren
      profile_m.setProperties(props);
      mediator_m.updateAllStates();
      setVisible(true);
      // warten, bis der Benutzer den Dialog beendet
      synchronized(sync_m) {
        try {
          sync_m.wait();
        } catch (InterruptedException ex) {
          // An interrupt ends the wait and returns an error instead of the profile.
          return new RPCError(-1, "PSFrontend.handleRequest: " + ex.getMessage());
        }
      }

      // MODIFIED here reports what the okay or cancel handler decided.
      retVal = getHashtable(profileChanged_m);
      traceln("PSFrontend ==> Workflow: ");
      printHashtable(retVal);
    } else if (cmd.equals("SETDEFAULTS")) {
      // Returns the current profile marked as modified without showing the frame.
      retVal = getHashtable(true);
      printHashtable(retVal);
    } else if (cmd.equals("SETNEWOUTDIRS")) {
      traceln("Workflow ==> PSFrontend: ");
      printHashtable(arg);

      // Unlike OPEN, no keys are removed here, so a PluginsDir sent by the caller reaches the
      // profile.
      Hashtable propertiesAsHashtable = (Hashtable)arg;
      ACProperties props = convertHashtable(propertiesAsHashtable);
      // Treiber-Profil aktualisieren
      profile_m.setProperties(props);
      mediator_m.updateAllStates();

      retVal = getHashtable(true);
      traceln("PSFrontend ==> Workflow: ");
      printHashtable(retVal);
    } else {
      traceln("RPC.handleRequest(" + cmd + ").unknown.");
      retVal = new RPCError(-1, cmd);
    }
    traceln("RPC.handleRequest(" + cmd + ") <<<<<<<<<<<<<<<<<<<<");
    return retVal;
  }

  private Hashtable getHashtable(boolean modified) {
    ACProperties p = getProperties(modified);
    return convertACProperties(p);
  }

  private ACProperties getProperties(boolean modified) {
    ACProperties p = profile_m.getProperties();
    // COMMAND holds the command string built with "%s" as the file placeholder, and MODIFIED
    // carries the given flag.
    p.setProperty("COMMAND", profile_m.getJawsCommandString(config_m, "%s"));
    p.setProperty("MODIFIED", modified);   
    traceln("MODIFIED="+modified);    
    
    return p;
  }

  /**
   * Every value must be a String, or the cast fails. Extensions lose their dot: ".tif" becomes
   * "tif". The three path keys are also copied into the config.
   */
  private ACProperties convertHashtable(Hashtable ht) {
    ACProperties prop = new ACProperties();
    Enumeration keys = ht.keys();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      String val = (String)ht.get(key);
      if (val.equals(".aif")) {
        val = "aif";
      } else if (val.equals(".alf")) {
        val = "alf";
      } else if (val.equals(".atf")) {
        val = "atf";
      } else if (val.equals(".tif")) {
        val = "tif";
      }
      prop.setProperty(key, val);

      // die Pfade müssen auch in der Konfiguration gesetzt werden
      if (key.equals("InputPath")) {
        config_m.setInputPath(val);
      } else if (key.equals("OutputPathCT")) {
        config_m.setOutputPathCT(val);
      } else if (key.equals("OutputPathLW")) {
        config_m.setOutputPathLW(val);
      }
      
      // Bei den Workflows dürfen die Follow-Buttons nicht zum Tragen kommen
      else if (key.equals("CTOutputPathFollowsInput")){
        // The three follow flags are always stored as false, overwriting whatever the workflow
        // sent for them.
        prop.setProperty(key, false);
      }
      else if (key.equals("LWOutputPathFollowsInput")){
        prop.setProperty(key, false);
      }
      else if (key.equals("LWOutputPathFollowsCT")){
           prop.setProperty(key, false);
         }
      }
    return prop;
  }

  /**
   * Reverses convertHashtable for the caller, so ".tif" comes back as ".tif". With '/' as
   * separator, "/out/ct/" becomes "/out/ct" and "/" becomes "".
   */
  private Hashtable convertACProperties(ACProperties prop) {
    Hashtable ht = new Hashtable();
    Enumeration keys = prop.keys();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      String val = (String)prop.get(key);
      // Pfade werden ohne abschließendes "<SEP>" weitergegeben,
      // ein Pfad, der nur aus "<SEP>" besteht, wird zu "":
      if (val.equals(SEP)) {
        val = "";
      } else if (val.endsWith(SEP)) {
        val = val.substring(0, val.length()-SEP.length());
      } else if (val.equals("aif")) {
        val = ".aif";
      } else if (val.equals("alf")) {
        val = ".alf";
      } else if (val.equals("atf")) {
        val = ".atf";
      } else if (val.equals("tif")) {
        val = ".tif";
      }

      ht.put(key, val);
    }
    return ht;
  }

  private void printHashtable(Object o) {
    // Does nothing without tracing; objects that are not a Hashtable, such as an RPCError, are
    // skipped.
    if (!PSTrace.isTracing()) return;
    if (o!=null && o instanceof Hashtable) {
      Hashtable ht = (Hashtable)o;
      String sa[] = new String[ht.size()];
      int i = 0;
      Enumeration keys = ht.keys();
      while (keys.hasMoreElements()) {
        String key = (String)keys.nextElement();
        String val = (String)ht.get(key);
        sa[i++] = "{ " + key + " = " + val + " } ";
      }
      // Sorting keeps the trace output in a stable order, since Hashtable enumeration order is not
      // defined.
      Arrays.sort(sa, comparator_m);
      for (i = 0; i < sa.length; i++) {
        traceln(sa[i]);
      }
    }
  }

  public static void showFiveDInfo() {
    // Shows the trademark notices in a dialog without a parent frame.
    JOptionPane.showMessageDialog(null,
        "\n5D is a trademark of 5D Solutions Limited." +
        "\nJAWS is a trademark of 5D Solutions Limited." +
        "\nRIPPED BY JAWS is a trademark of 5D Solutions Limited.\n");
  }

  // ************************************************************************
  // Main
  // ************************************************************************

  public static String getDefaultConfigFilename(){
    // Runs when the class loads, since rcFilename_m is initialized with it.
    return ArtCom.getCustomPath()+ "psfrontend" + SEP + "PSFrontend.rc";
  }
  
  private void activateTracing(boolean tracing) {
    if (tracing) {
      // Tracing is switched on before the log file opens, so it stays on even if the file cannot
      // be created.
      PSTrace.setTracing(true);
      try {
        // FileOutputStream without append replaces the log of the previous run, and autoflush
        // writes each line out at once.
        PrintStream out = new PrintStream(new FileOutputStream(getLogFile()), true);
        PSTrace.addDevice(out);
        traceln("Started: " + DateTime.getDate() + " - " + DateTime.getTime());
      } catch (Exception e) {
        System.err.println("Warning: Cannot open "+ getLogFile());
        System.err.println(""+ e.getMessage());
      }
    }
  }

  private static String getLogFile() {
    return ArtCom.getTempDirPath() + "PSFrontend.log";
  }

  private static void setLookAndFeel(){
    // Reads the rc-file directly because it runs before config_m is created and loaded.
    String laf = getLookAndFeelManager(rcFilename_m);
    if (laf!=null) {
      try {
        UIManager.setLookAndFeel(laf);
      } catch (Exception e) {
        String msg = "warning: can't set look&feel manager: " + laf;
        traceln(msg);
      }
    }
  }

  /**
   * Returns null when the file cannot be read or has no LookAndFeel key, which leaves the default
   * look and feel in place.
   */
  private static String getLookAndFeelManager(String filename) {
    String laf = null;
    try {
      FileInputStream in = new FileInputStream(filename);
      ACProperties prop = new ACProperties();
      prop.load(in);
      in.close();
      return prop.getProperty("LookAndFeel", laf);
    } catch (Exception e) {
      return laf;
    }
  }

  private static String getUsage() {
    String usage = NL;
    usage = "PSFrontend [options]"+ NL;
    usage += "[options]"+ NL;
    usage += "-cwd\t\tSet current working directory"+ NL;
    usage += "-help\t\tPrint this usage"+ NL;
    usage += "-log\t\tActivate the tracing to stdout and to the logfile "+ NL;
    usage += "\t\t'"+ getLogFile() +"'"+ NL;
    usage += "-rc <rc-file>\tThe rc-file (default is "+ getDefaultConfigFilename() +")"+ NL;
    usage += "-se\t\tStart Second Edition"+ NL;
    usage += "-version\tPrint Version"+ NL;
    usage += "-wf\t\tWorkflow-Version"+ NL;
    return usage;
  }
  
  /**
   * Options may come in any order. A later -rc or -cwd replaces an earlier one.
   */
  public static void main(String args[]) {

    String userDir = DirAcces.getCurrentDirName();
    if (userDir==null || userDir.length()==0) {
       userDir = System.getProperty("user.dir");
    }
    String cwd = userDir; 
    String rcname = rcFilename_m;
    boolean workflowVersion = false;
    boolean secondEdition = false;
    boolean doLogging = false;

    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("-rc")) {
        // An argument that starts with '-' is not taken as a value: with "-rc -wf" the default
        // rc-file stays and -wf is still handled.
        if (i+1<args.length && !args[i+1].startsWith("-")) {
          rcname = args[++i];
        }
      } else if (args[i].equals("-log")) {
        doLogging = true;
        // -log takes no value, but a following argument without '-' is skipped.
        if (i+1<args.length && !args[i+1].startsWith("-")) {
          // nächsten Parameter ignorieren
          i++;
        }
      } else if (args[i].equals("-cwd")) {
        if (i+1<args.length && !args[i+1].startsWith("-")) {
          cwd = args[++i];
        }
      } else if (args[i].equals("-wf")) {
        workflowVersion = true;
      } else if (args[i].equals("-version")) {
        System.out.println(ArtCom.getPackageVersion());
        // -version and -help exit with status 1 before any window is built.
        System.exit(1);
      } else if (args[i].equals("-se")) {
        secondEdition = true;
      } else if (args[i].equals("-help")) {
        System.err.println(getUsage());
        System.exit(1);
      } else {
        System.err.println("Warning: Unknown option: "+ args[i]);
      }
    }

    try {
      // The library instance is created before the frame, whose init relies on it.
      LibArtCom.getInstance();
      new PSFrontend(rcname, cwd, workflowVersion, secondEdition, doLogging);
    } catch (RuntimeException e) {
      ErrorManager.showError(e.getClass().getName() + ": "+  e.getMessage(),
          ErrorManager.FATAL_EXIT, e);
    }
  }

}
