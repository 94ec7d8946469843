/*
 * Provides a Swing editor for halftone profiles, usable as a standalone window or as an embeddable
 * panel. The constructor loads the shared HalftoneProfilesModel from the custom path's
 * psfrontend/halftone directory, wraps it in a list model and creates the frame and a
 * HalftoneDialog. createPanel places a list of profiles beside that dialog, and the toolbar sits
 * above both. Selecting a list entry passes that profile to the dialog through setHalftoneModel.
 * The New, Copy and Delete buttons go through ButtonListener to onNew, onCopy and onRemove, which
 * change the shared profiles model and then reselect a profile. createPanel must run before any
 * button or list event, because halftoneList and butRemove are created there.
 */
package de.ralvimex.artripx.halftonemanager;

import de.ralvimex.artripx.curvemanager.ProfileModelEditor;
import de.ralvimex.libartcom.LibArtCom;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.error.DialogDisplayDevice;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACSwingUtilities;
import de.ralvimex.std.gui.HalftoneDialog;
import de.ralvimex.std.gui.JLFGR;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.ps.HalftoneModelType5;
import de.ralvimex.std.ps.HalftoneProfilesModel;
import de.ralvimex.std.util.ApplicationThreadManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Instances of this class implement a Halftone Manager which may be used to
 * manage or view Halftone profiles.
 */
public class HalftoneManager implements IACConstants, ListSelectionListener {
  /**
   * getMessage looks up a key in the psfrontend catalogue first and falls back to this catalogue.
   */
  private static MessageCatalogue artRipXMessages = new MessageCatalogue("de.ralvimex.artripx");
  private static MessageCatalogue psFrontendMessages = new MessageCatalogue("de.ralvimex.psfrontend");
  private JFrame frame;
  private JList halftoneList;
  private JSplitPane splitPane;
  private HalftoneComboBoxModel halftoneComboBoxModel;
  private ButtonListener buttonListener = new ButtonListener();
  /**
   * Shared by the list model, the dialog and the toolbar checkbox; a read or parse failure in the
   * constructor is reported with FATAL_EXIT.
   */
  private HalftoneProfilesModel halftoneProfilesModel = null;
  private HalftoneDialog halftoneDialog;
  /**
   * Set only in doIt; the quit button and the window-close handler pass it to
   * ApplicationThreadManager.exit.
   */
  private Thread applicationThread;
  /**
   * Assigned in createToolbar; setHalftoneModel enables it only for profiles that are not
   * read-only.
   */
  private JButton butRemove;
  /**
   * Name of the profile that createPanel selects first.
   */
  private String halftoneProfile = "Standard";
  /**
   * Lazily created singleton used by main through getInstance.
   */
  private static HalftoneManager theInstance;
  private JCheckBox showPredefinedScreens;


  public HalftoneManager() {
    LibArtCom.getInstance();
    ACSwingUtilities.useArtComLookAndFeel();

    try {
      // FSEP joins the parts, giving <custom path>/psfrontend/halftone.
      String halftonedir = ArtCom.getCustomPath() + FSEP + "psfrontend" + FSEP + "halftone";
      this.halftoneProfilesModel = HalftoneProfilesModel.getInstance(new File(halftonedir));
    }
    catch(IOException ioe) {
      ErrorManager.showError("Reading Halftones: ", ErrorManager.FATAL_EXIT, ioe);
    }
    catch(ParseException pe) {
      ErrorManager.showError("Parsing Halftones: ", ErrorManager.FATAL_EXIT, pe);
    }
    // The JList built in createPanel displays the profiles through this wrapper.
    this.halftoneComboBoxModel = new HalftoneComboBoxModel(halftoneProfilesModel);

    frame = new JFrame();
    halftoneDialog = new HalftoneDialog(frame);
    // The dialog shows the first profile (index 0) until the list exists and a selection replaces
    // it.
    halftoneDialog.setHalftoneModel(halftoneProfilesModel.getModel(0));
  }


  private JToolBar createToolbar(boolean withQuitButton) {
    JButton butNew = createButtonJLFGR("general", "New", "PanelScreenSelect.TT_New", "new");
    JButton butCopy = createButtonJLFGR("general", "Copy", "PanelScreenSelect.TT_Copy", "copy");
    butRemove = createButtonJLFGR("general", "Delete", "PanelScreenSelect.TT_Remove", "remove");
    // Always created, but it gets a listener and is added to the bar only for the standalone
    // window.
    JButton butQuit = new JButton(ArtCom.getImageIcon("Close24.gif"));
    if(withQuitButton) {
      butQuit.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          ApplicationThreadManager.exit(applicationThread, 0);
        }
      });
    }

    JToolBar newToolBar = new JToolBar(JToolBar.HORIZONTAL);
    newToolBar.setFloatable(false);

    if(withQuitButton) {
      newToolBar.add(butQuit);
    }
    newToolBar.add(butNew);
    newToolBar.add(butCopy);
    newToolBar.add(butRemove);

    // If selected, the standard screens are exposed in the list
    showPredefinedScreens = new JCheckBox(getMessage("PanelScreenSelect.showStandardScreens"));
    // Starts with the model's current setting, and each toggle writes the new state back into the
    // shared model.
    showPredefinedScreens.setSelected(halftoneProfilesModel.isExposeStandards());
    showPredefinedScreens.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        halftoneProfilesModel.setExposeStandards(showPredefinedScreens.isSelected());
      }
    });
    newToolBar.add(showPredefinedScreens);

    return newToolBar;
  }


  /**
   * Builds a 24-pixel toolbar button from a JLFGR icon group. It gives the button a localized
   * tooltip and the command string that ButtonListener dispatches on.
   */
  private JButton createButtonJLFGR(String group, String icon, String tip, String cmd) {
    ImageIcon image = JLFGR.getToolbarImageIcon(group, icon, 24);
    JButton button = new JButton(image);
    button.setActionCommand(cmd);
    button.addActionListener(buttonListener);
    button.setToolTipText(getMessage(tip));
    button.setEnabled(true);
    return button;
  }


  private class ButtonListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // The commands come from createToolbar ("new", "copy", "remove"); any other command is
      // reported as a fatal error.
      String cmd = e.getActionCommand().toLowerCase();

      if(cmd.equals("new")) {
        onNew();
      }
      else if(cmd.equals("copy")) {
        onCopy();
      }
      else if(cmd.equals("remove")) {
        onRemove();
      }
      else {
        ErrorManager.showFatalI18NError("UnexpectedElse");
      }
    }
  }


  /**
   * Cancelling the prompt (null) or entering an empty name does nothing. Reusing the name of a
   * read-only profile is refused, and reusing a writable one needs an OK to overwrite.
   */
  private void onNew() {
    String newHalftoneProfile = JOptionPane.showInputDialog(frame, getMessage("PanelScreenSelect.EnterNewName"));
    HalftoneModelType5 ht5;

    if(newHalftoneProfile != null && newHalftoneProfile.length() > 0) {
      if(halftoneProfilesModel.containsName(newHalftoneProfile)) {
        ht5 = halftoneProfilesModel.getModel(newHalftoneProfile);
        if(ht5.isReadOnly()) {
          JOptionPane.showMessageDialog(frame, getMessage("PanelScreenSelect.CantRemoveStandard"));
          return;
        }
        String msg = getMessage("PanelScreenSelect.ConfirmExistOverwrite", new Object[]{newHalftoneProfile});
        int ret = JOptionPane.showConfirmDialog(frame, msg, msg, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if(ret != JOptionPane.OK_OPTION) {
          return;
        }
      }
      ht5 = null;
      try {
        ht5 = new HalftoneModelType5();
        halftoneProfilesModel.addModel(newHalftoneProfile, ht5);
      }
      catch(IOException ioe) {
        ErrorManager.showError("Could not add Profile ", ErrorManager.FATAL_NOEXIT, ioe);
      }
      // Selecting the new model in the list and pushing it to the dialog must come before the
      // order colours are added, since the dialog adds them to its current model.
      halftoneList.setSelectedValue(ht5, true);
      setHalftoneModel(ht5);

      // create 12 color orders
      for(int i = 0; i < 12; i++) {
        halftoneDialog.onNewOrderColor();
      }
    }
  }


  private void onCopy() {
    // Relies on a profile being selected, which createPanel and onRemove keep in place.
    HalftoneModelType5 ht5 = (HalftoneModelType5) halftoneList.getSelectedValue();
    String halftoneProfileCopy = JOptionPane.showInputDialog(frame,
        getMessage("PanelScreenSelect.EnterCopyName", new Object[]{ht5.getModelName()}));
    if(halftoneProfileCopy != null && halftoneProfileCopy.length() > 0) {
      if(halftoneProfilesModel.containsName(halftoneProfileCopy)) {
        HalftoneModelType5 oldHt5 = halftoneProfilesModel.getModel(halftoneProfileCopy);
        if(oldHt5.isReadOnly()) {
          JOptionPane.showMessageDialog(frame, getMessage("PanelScreenSelect.CantRemoveStandard"));
          return;
        }
        String msg = getMessage("PanelScreenSelect.ConfirmExistOverwrite", new Object[]{halftoneProfileCopy});
        int ret = JOptionPane.showConfirmDialog(frame, msg, msg, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if(ret != JOptionPane.OK_OPTION) {
          return;
        }
      }
      try {
        // The copy, not the selected profile, is stored under the new name, so the source profile
        // stays unchanged.
        ht5 = ht5.getCopy();
        halftoneProfilesModel.addModel(halftoneProfileCopy, ht5);
      }
      catch(IOException ioe) {
        ErrorManager.showError("Could not add Profile ", ErrorManager.FATAL_NOEXIT, ioe);
      }
      halftoneList.setSelectedValue(ht5, true);
      setHalftoneModel(ht5);
      // add color orders until the last one exists, at most 12
      for(int i = 0; i < 12; i++) {
        if(halftoneDialog.getHalftoneModel().containsKey(HalftoneDialog.MAX_ORDER_COLOR_NAME)) {
          break;
        }
        halftoneDialog.onNewOrderColorAtDefaultAngle();
      }
    }
  }


  private void onRemove() {
    HalftoneModelType5 ht5 = (HalftoneModelType5) halftoneList.getSelectedValue();
    String name = ht5.getModelName();
    int index = halftoneList.getSelectedIndex();

    // The profile named "Standard" is refused before the in-use check or any confirmation.
    if(name.equals("Standard")) {
      JOptionPane.showMessageDialog(frame, getMessage("PanelScreenSelect.CantRemoveStandard"));
      return;
    }
    // isHalftoneInUse shows its own message when it returns true, so this branch just returns.
    if(isHalftoneInUse(name)) {
      return;
    }

    int ret = JOptionPane.showConfirmDialog(
        frame, getMessage("PanelScreenSelect.ConfirmDelete", new Object[]{name}),
        getMessage("PanelScreenSelect.Delete"),
        JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE);

    if(ret == JOptionPane.OK_OPTION) {
      try {
        halftoneProfilesModel.removeModel(name);
      }
      catch(IOException ioe) {
        ErrorManager.showError("Could not delete Profile ", ErrorManager.FATAL_NOEXIT, ioe);
      }
      // Clamps the old index to the shrunken list: with five profiles and index 4 removed, the
      // size drops to 4 and index 3 is selected.
      if(index >= halftoneProfilesModel.size()) {
        index = halftoneProfilesModel.size() - 1;
      }
      halftoneList.setSelectedIndex(index);
      setHalftoneModel((HalftoneModelType5) halftoneList.getSelectedValue());
    }
  }


  /**
   * Scans the custom path's i2k_pdfs.cfg (default encoding) for DESC entries that are directly
   * followed by a FILENAME entry. For each pair it reads the PDF named in FILENAME and compares
   * that file's halftone name with the given name. On the first match it shows a message naming
   * the profile and the DESC text, then returns true. A missing file or read error yields false.
   */
  private boolean isHalftoneInUse(String name) {
    boolean rc = false;

    String filename = ArtCom.getCustomPath();
    filename += FSEP + "i2k_pdfs.cfg";
    try {
      //Buffered Reading of FileInputStream with Default Encoding
      BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
      String line;
      int idx;
      String key;
      // Lines without "=" are skipped, and so are keys other than DESC; keys are trimmed, so "DESC
      // = x" matches.
      while(br.ready()) {
        line = br.readLine();
        idx = line.indexOf("=");
        if(idx < 0) {
          continue;
        }
        key = line.substring(0, idx);
        key = key.trim();
        if(!key.equals("DESC")) {
          continue;
        }
        String desc = line.substring(idx + 1);
        desc = desc.trim();
        // The line after DESC is read here. If it is not a FILENAME entry, it is dropped without
        // being checked as a new DESC line.
        line = br.readLine();
        if(line == null) {
          break;
        }
        idx = line.indexOf("=");
        if(idx < 0) {
          continue;
        }
        key = line.substring(0, idx);
        key = key.trim();
        if(!key.equals("FILENAME")) {
          continue;
        }
        String dsn = line.substring(idx + 1);
        dsn = dsn.trim();
        // Drops the first and last characters of the value, so "\"a.pdf\"" becomes a.pdf.
        dsn = dsn.substring(1, dsn.length() - 1);
        String ht = getHalftoneFromConfigFile(dsn);
        if(name.equals(ht)) {
          rc = true;
          JOptionPane.showMessageDialog(frame, getMessage("PanelScreenSelect.HalftoneInUse", new Object[]{name, desc}));
          break;
        }
      }
      br.close();
    }
    catch(FileNotFoundException e) {
    }
    catch(IOException e) {
    }
    return rc;
  }


  /**
   * Follows the PDF trailer to Info, then to APDF.ArtRipXProfile, then to the HalftoneDict string.
   * Any exception along the way, such as an unreadable file, a missing entry or a wrong type,
   * leaves the result as "".
   */
  private static String getHalftoneFromConfigFile(String dsn) {
    String halftone = "";
    try {
      PDF pdf = new PDF(dsn);
      PDFDictionary trailer = pdf.getTrailer();
      PDFDictionary info = (PDFDictionary) trailer.get(new PDFName("Info"));
      PDFDictionary artRipXProfile = (PDFDictionary) info.get(new PDFName("APDF.ArtRipXProfile"));
      PDFString halftoneDict = (PDFString) artRipXProfile.get(new PDFName("HalftoneDict"));

      halftone = halftoneDict.getString();
    }
    catch(Exception e) {
    }

    return halftone;
  }


  /**
   * Static method used to return the Message which is registered in the MessageCatalogue either
   * for psfrontend or for ArtRipX.
   *
   * @param key String the key of a message
   * @return String the translated message
   */
  public static String getMessage(String key) {
    // The "##NotFound" default marks a miss in the psfrontend catalogue and triggers the ArtRipX
    // lookup.
    String message = psFrontendMessages.getMessage(key, "##NotFound");
    if(message.equals("##NotFound")) {
      message = artRipXMessages.getMessage(key);
    }
    return message;
  }


  /**
   * Static method used to return the Message which is registered in the MessageCatalogue either
   * for psfrontend or for ArtRipX.
   *
   * @param key  String the key of a message
   * @param args Object[] the Objects are used to replace placeholders in translated messages.
   * @return String the translated message
   */
  public static String getMessage(String key, Object[] args) {
    // With arguments there is no default parameter, so a result equal to the key itself is treated
    // as a miss.
    String message = psFrontendMessages.getMessage(key, args);

    if(message.equals(key)) {
      message = artRipXMessages.getMessage(key, args);
    }

    return message;
  }


  /**
   * For embedding elsewhere: no quit button, and none of doIt's frame setup. The hidden frame
   * still serves as the dialog parent, and setHalftoneModel still sets its title.
   */
  public JPanel getContentPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    createPanel(panel, false);
    return panel;
  }


  @SuppressWarnings("rawtypes")
  private void createPanel(Container panel, boolean withQuitButton) {
    // Single selection keeps getSelectedValue unambiguous for onCopy and onRemove.
    halftoneList = new JList(halftoneComboBoxModel);
    halftoneList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    halftoneList.setCellRenderer(new HalftoneComboBoxRenderer());
    halftoneList.addListSelectionListener(this);

    // The list pane prefers 160x480. Its minimum width follows the list's own minimum, with the
    // height held at 480.
    JScrollPane listScrollPane = new JScrollPane(halftoneList) {
      @Override
      public Dimension getPreferredSize() {
        return new Dimension(160, 480);
      }


      @Override
      public Dimension getMinimumSize() {
        return new Dimension(getViewport().getView().getMinimumSize().width, 480);
      }
    };

    JScrollPane halftoneScrollPane = new JScrollPane(halftoneDialog.getContentPanel()) {
      @Override
      public Dimension getPreferredSize() {
        // The width is the table width plus 50, but at least 840: a 900-wide table gives 950, and
        // a 600-wide one gives 840.
        return new Dimension(Math.max(halftoneDialog.getTableWidth() + 50, 840), 480);
      }
    };

    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listScrollPane, halftoneScrollPane);

    panel.add(splitPane, BorderLayout.CENTER);
    // The toolbar must exist before the selection below, because that selection fires valueChanged
    // and setHalftoneModel uses butRemove.
    panel.add(createToolbar(withQuitButton), BorderLayout.NORTH);

    halftoneList.setSelectedValue(halftoneProfilesModel.getModel(halftoneProfile), true);
  }


  /**
   * Prepares the standalone window: errors are shown in dialogs, and the calling thread is
   * recorded for later exit. The window is registered with ApplicationThreadManager, then laid out
   * with a quit button, centered and shown.
   */
  public void doIt() throws Exception {
    ErrorManager.addErrorDisplayDevice(new DialogDisplayDevice());
    applicationThread = Thread.currentThread();
    ApplicationThreadManager.start();
    ApplicationThreadManager.registerWindow(frame);

    frame.getContentPane().setLayout(new BorderLayout());
    createPanel(frame.getContentPane(), true);
    frame.setTitle(getMessage("ArtRipX.HalftoneManager"));
    frame.setIconImage(ArtCom.getImageIcon("artcomt.gif").getImage());
    frame.pack();
    frame.setResizable(true);
    // Closing does nothing by itself; the listener below exits through ApplicationThreadManager
    // with the recorded thread.
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        ApplicationThreadManager.exit(applicationThread, 0);
      }
    });
    frame.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        // Each time the frame is resized, the divider returns to the panes' preferred sizes.
        splitPane.resetToPreferredSizes();
      }
    });

    ACSwingUtilities.center(frame);
    frame.setVisible(true);
  }


  public boolean isVisible() {
    return frame.isVisible();
  }


  public void setVisible(boolean b) {
    frame.setVisible(b);
  }


  /**
   * The first call builds the window and shows it through doIt; a failure there is reported with
   * FATAL_EXIT. Later calls return the same instance.
   */
  private static HalftoneManager getInstance() {
    if(theInstance == null) {
      theInstance = new HalftoneManager();
      try {
        theInstance.doIt();
      }
      catch(Throwable t) {
        ErrorManager.showError("HalftoneManager failed:" + t.getMessage(), ErrorManager.FATAL_EXIT, t);
      }
    }
    return theInstance;
  }


  public static void main(String[] args) {
    // The error manager is set up from the arguments before any window code runs.
    PDFAppErrorDisplayDevice.initErrorManager(args, "HalftoneManager");
    ArtCom.setHasGUI(true);
    HalftoneManager instance = HalftoneManager.getInstance();
    try {
      // Makes the window visible again if it was hidden, then brings it to the front.
      if(!instance.isVisible()) {
        instance.setVisible(true);
      }
      instance.frame.toFront();
    }
    catch(Throwable t) {
      ErrorManager.showError("HalftoneManager failed:" + t.getMessage(), ErrorManager.FATAL_EXIT, t);
    }
  }


  public void valueChanged(ListSelectionEvent e) {
    // Events during an ongoing selection change are ignored. A null value means the selection was
    // cleared, and the dialog keeps its last model.
    if(!e.getValueIsAdjusting()) {
      HalftoneModelType5 ht5 = (HalftoneModelType5) halftoneList.getSelectedValue();
      if(ht5 != null) {
        setHalftoneModel(ht5);
      }
    }
  }


  /**
   * Shows the profile in the dialog and disables Delete for read-only profiles. It also puts the
   * profile name in the frame title.
   */
  private void setHalftoneModel(HalftoneModelType5 ht5) {
    halftoneDialog.setHalftoneModel(ht5);
    butRemove.setEnabled(!ht5.isReadOnly());
    frame.setTitle("HalftoneManager: " + ht5.getModelName());
  }


  /**
   * Passes the editor straight through to the halftone dialog; the setter below does the same.
   */
  public ProfileModelEditor getProfileModelEditor() {
    return halftoneDialog.getProfileModelEditor();
  }


  public void setProfileModelEditor(ProfileModelEditor profileModelEditor) {
    halftoneDialog.setProfileModelEditor(profileModelEditor);
  }

}
