/*
 * Applies a rule set to PDF files from the command line, or shows a Swing window for editing which
 * rules are selected. doIt loads the bundled default rule set and takes its defaults. It overlays
 * them with the rule selection file when that file exists. Then it either applies the rules to
 * each input PDF and writes the result into targetDir, or builds the selection window. In the
 * window the selection is written back to the rule selection file, and ruleSelectionPropsOriginal
 * keeps a clone taken after each load or save so checkChangesInRuleselection can tell whether
 * edits would be lost. With admin set, main hands control to PDFImproveAdmin, which calls doIt
 * again each time a selection is loaded.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.libartcom.LibArtCom;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.MessageProvider;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.DialogDisplayDevice;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACButton;
import de.ralvimex.std.gui.ACButtonCancel;
import de.ralvimex.std.gui.ACButtonOkay;
import de.ralvimex.std.gui.ACSwingUtilities;
import de.ralvimex.std.gui.BlendLabel;
import de.ralvimex.std.gui.VerticalLayoutPanel;
import de.ralvimex.std.gui.rules.SelectRuleList;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.ArtComPDFName;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.rules.PDFImproveTemplate;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.rules.RuleSet;
import de.ralvimex.std.util.ApplicationThreadManager;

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
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PDFImprove implements IACConstants
{
  /**
   * Rule selection file
   */
  private String ruleSelection = "PDFImprove.ruleselection";

  /**
   * Zielverzeichnis
   */
  private String targetDir = System.getProperty("user.dir");

  /**
   * GUI parameter flag
   */
  private boolean GUI = false;
  
  /**
   * Admin parameter flag, Parameter -admin
   */
  private boolean admin = false;
  
  /**
   * Beinhaltet Ruleselection properties zum Speichern.
   */
  private Properties ruleSelectionProps;
  
  /**
   * Standard-Modus.
   */
  private static final int MODE_STANDARD = 0;

  /**
   * Web-Check-Modus.
   */
  private static final int MODE_WEBCHECK = 1;

  /**
   * Aktueller Mode.
   */
  private int mode = MODE_STANDARD;
  
  /**
   * Icc file für den Web-Check-Modus.
   */
  private String icc = "/path/to/file.icc";

  /**
   * Window built by showGUI; gtFrame creates an empty one when showGUI has not run, so
   * PDFImproveAdmin always has a content pane to embed.
   */
  private JFrame frame;
  /**
   * Set at the start of doIt, so the getMessage methods throw a NullPointerException if called
   * before doIt.
   */
  private MessageProvider msgCat;
  /**
   * ruleselection properties copy for decision if changes has done in Gui opt out
   */
  private Properties ruleSelectionPropsOriginal;
  /**
   * Panel whose current selection the save paths write to disk; it stays null until showGUI runs,
   * which makes checkChangesInRuleselection return early.
   */
  private SelectRuleList ruleList;
  /**
   * Set by doIt; in admin mode showGUI writes the file at once when this is false.
   */
  private boolean filePropExists = false; //wahr wenn propertyfile exisitiert.
  /**
   * The files vector is read only when GUI is false; PDFImproveAdmin calls this with null while
   * GUI is true.
   */
  public void doIt(Vector files) throws Exception
    {
            //first touch Lib
            LibArtCom.getInstance();
      if (GUI) ErrorManager.addErrorDisplayDevice(new DialogDisplayDevice());
      msgCat = MessageCatalogue.msgCatForObject(this);
      ArtCom.setHasGUI(GUI);

      PDFImproveTemplate.getInstance();
      // A relative resource name resolves against this class's package, so the rule set must ship
      // next to the class in a resources folder.
      URL defaultRuleSet = getClass().getResource("resources/PDFImprove.ruleset");
      RuleSet ruleSet = RuleSet.fromURL(defaultRuleSet);
      
      ruleSet.importRuleSets("PDFImprove", GUI);
      // The defaults depend on GUI and mode, so setGUI and setMode must be called before doIt.
      ruleSelectionProps = ruleSet.getDefaults(GUI, mode);
      
      //Check, ob RUled selection file vorhanden ist.
      if (new File(ruleSelection).exists()) {
        filePropExists = true;
        
        //IN Datei verwendete Properties ändern, damit dort nicht Defaults herangezogen werden.
        overrideSomeDefaultValues();
        
        // Loading after overrideSomeDefaultValues lets keys present in the file overwrite both the
        // defaults and the derived min/max entries, while keys absent from the file keep their
        // defaults.
        FileInputStream file = new FileInputStream(ruleSelection);
        ruleSelectionProps.load(file);
        file.close();
      
      } else {
        filePropExists = false;
      }
      
      // Only a command-line run in web-check mode forces the ICC path, and because this comes
      // after the file load it wins over any value saved there.
      if (!GUI && mode == MODE_WEBCHECK) {
        // ICC im Web-Check-Modus setzen.
        ruleSelectionProps.setProperty("PDFImprove.outputIntentWriter.icc",icc);          
      }
      
      // The baseline is taken after every overlay, so a freshly loaded selection counts as
      // unchanged.
      ruleSelectionPropsOriginal = (Properties)ruleSelectionProps.clone();
      
        ruleSet.applyRuleSelection(ruleSelectionProps,GUI,mode);
      
      if (GUI) {
        showGUI(ruleSet,ruleSelectionProps);
      } else {
        // Files are processed in the order given. The directory part of each input path is
        // dropped, and the base name left after Filename.getWithoutSuffix gets ".pdf" inside
        // targetDir.
        for (int i = 0; i < files.size(); i++) {
          String file = (String)files.elementAt(i);
          PDF pdf = new PDF(file);

          // Encrypted input is reported through ErrorManager with FATAL_EXIT before any rule
          // touches the document.
          if (pdf.isEncrypted()) {
            ErrorManager.showError("PDF File has security features set", ErrorManager.FATAL_EXIT);
          }

          // Rules run before saveApplicationInfo, so the embedded selection is attached to the
          // already processed document.
          ruleSet.apply(pdf,null,null);

          // Properties File als PDFStream anhängen                                           
          saveApplicationInfo(pdf,file);

          pdf.normalize(false);
          pdf.writeToFile(targetDir+FSEP+Filename.getWithoutSuffix(new File(file).getName())+".pdf");
        }
        // The count is the number of names given, printed to stderr after the loop.
        System.err.println(files.size() + " files ready");
      }
    }

  /**
   * Covers three font-size rules. When the selection file sets a single fontSize but neither
   * fontSize0Min nor fontSize1Max, it writes a range from 0.0point up to that size into
   * ruleSelectionProps. Example: a file with enlargeSmallFonts.fontSize=6point and no min or max
   * yields fontSize0Min=0.0point and fontSize1Max=6point. A missing or empty fontSize leaves the
   * defaults. The file is read into a separate Properties, so nothing else is loaded here.
   */
  private void overrideSomeDefaultValues() throws Exception {
    String min = "0.0point";
    FileInputStream file = new FileInputStream(ruleSelection);
    Properties p = new Properties();
    p.load(file);
    String max = p.getProperty("PDFImprove.negativeTextEnlargement.fontSize");
    //Check, max != null && max != "" && min und max in Ruleselection nicht gegeben
    if (max != null && !max.equals("") 
        && p.getProperty("PDFImprove.negativeTextEnlargement.fontSize0Min") == null
        && p.getProperty("PDFImprove.negativeTextEnlargement.fontSize1Max") == null) {
      //min und max explizit setzen.
      ruleSelectionProps.put(
          "PDFImprove.negativeTextEnlargement.fontSize0Min",min);
      ruleSelectionProps.put(
          "PDFImprove.negativeTextEnlargement.fontSize1Max",max);
    }
    max = p.getProperty("PDFImprove.overPrintBlackFonts.fontSize");
    if (max != null && !max.equals("") 
        && p.getProperty("PDFImprove.overPrintBlackFonts.fontSize0Min") == null
        && p.getProperty("PDFImprove.overPrintBlackFonts.fontSize1Max") == null) {
      ruleSelectionProps.put(
          "PDFImprove.overPrintBlackFonts.fontSize0Min",min);
      ruleSelectionProps.put(
          "PDFImprove.overPrintBlackFonts.fontSize1Max",max);
    }
    max = p.getProperty("PDFImprove.enlargeSmallFonts.fontSize");
    if (max != null && !max.equals("") 
        && p.getProperty("PDFImprove.enlargeSmallFonts.fontSize0Min") == null
        && p.getProperty("PDFImprove.enlargeSmallFonts.fontSize1Max") == null) {
      ruleSelectionProps.put(
          "PDFImprove.enlargeSmallFonts.fontSize0Min",min);
      ruleSelectionProps.put(
          "PDFImprove.enlargeSmallFonts.fontSize1Max",max);
    }
    file.close();
  }
    
  /**
   * Add ruleselection-file und PRoduce="PDFImprove" to PDF
   */
  private void saveApplicationInfo(PDF pdf, String inputFile) throws PDFException, PDFInvalidObjectException, IOException {
    BeanDictionaryUtility.addApplicationInfo(pdf,this,inputFile);
    PDFCatalog catalog = pdf.getCatalog();
    PDFStream stream = new PDFStream();
    OutputStream os = stream.createOutputStream();
    // The stored selection is the in-memory ruleSelectionProps, including defaults and the
    // web-check ICC, with the build date in the header comment. It goes into the catalog under the
    // key ruleSelection.
    ruleSelectionProps.store(os,"BuildDate: " + ArtCom.getBuildDate());
    os.close();
    catalog.put(new ArtComPDFName("ruleSelection"),stream);
    pdf.setProducer("PDFImprove");    
  }
  
  
  /**
   * Builds the selection window around ruleSelectionProperties. In admin mode the frame is never
   * made visible, because PDFImproveAdmin embeds its content pane instead.
   */
  private void showGUI(RuleSet ruleSet, Properties ruleSelectionProperties) {
    ACSwingUtilities.useArtComLookAndFeel();
    ApplicationThreadManager.start();
    // The calling thread is captured so the button and window handlers, which run on the event
    // thread, can end it through ApplicationThreadManager.exit.
    final Thread applicationThread = Thread.currentThread();
    ruleList = new
    SelectRuleList(ruleSet,ruleSelectionProperties,null,false,GUI,mode);
    ruleList.setBorder(BorderFactory.createTitledBorder(getMessage("applyRules")));
    frame = new JFrame();
    ApplicationThreadManager.registerWindow(frame);
    Container contentPane = frame.getContentPane();
    contentPane.setLayout(new BorderLayout());
    JPanel okaycancel = new JPanel();
    ACButton okay;
    // In admin mode the okay button is labelled "save" and no cancel button is added, since the
    // window stays open for further edits.
    if (isAdmin()) {
      okay = new ACButtonOkay(getMessage("save"));
    } else {
      okay = new ACButtonOkay();
    } 
    
    okay.addActionListener(new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent e) {
      try {
        // Writes the list's current selection to the ruleSelection path with the user name as
        // header comment, then refreshes the baseline so no save prompt follows.
        OutputStream ruleSelectionFile = new FileOutputStream(ruleSelection);
        Properties lRuleSelection = ruleList.getRuleSelection();
        lRuleSelection.store(ruleSelectionFile,System.getProperty("user.name"));
        ruleSelectionFile.close();
        //Wenn rule selection erfolgreich gespeichert wurde, Kopie dieser als Original aktualiseren.
        ruleSelectionPropsOriginal = (Properties)ruleSelectionProps.clone();
      } catch (IOException e1) {
        ErrorManager.showError("error saving ruleselection file",ErrorManager.FATAL_EXIT, e1);
      }
      //Im Admin Modus nicht verlassen, sondern weiter existieren.
      if (!isAdmin()) {
        ApplicationThreadManager.exit(applicationThread,0);
      }
    }
    });
    okaycancel.add(okay);
    if (!isAdmin()) {
      ACButton cancel = new ACButtonCancel();
      cancel.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          ApplicationThreadManager.exit(applicationThread,0);
      }
      });
      okaycancel.add(cancel);
    }
    
    VerticalLayoutPanel vp = new VerticalLayoutPanel();
    vp.add(ruleList);
    vp.add(okaycancel);
    contentPane.add(vp,BorderLayout.CENTER);
    
    contentPane.add(new BlendLabel(ArtCom.getImageIcon("PDFImprove.gif")),BorderLayout.EAST);
    
    frame.setTitle(getMessage("title"));
    frame.setIconImage(ArtCom.getImageIcon("artcomt.gif").getImage());
    frame.pack();
    frame.setResizable(true);
    // DO_NOTHING_ON_CLOSE leaves closing to the window listener below, which first offers to save
    // changed settings and then exits.
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    ACSwingUtilities.center(frame);
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        checkChangesInRuleselection();
        ApplicationThreadManager.exit(applicationThread,0);
      }
    });

    // Generiere ruleselection file sofort,falls im Admin Mode nicht vorhanden ist.
    if (isAdmin()) {
      if (!filePropExists) { 
        try {
          OutputStream ruleSelectionFile = new FileOutputStream(ruleSelection);
          Properties lRuleSelection = ruleList.getRuleSelection();
          lRuleSelection.store(ruleSelectionFile,System.getProperty("user.name"));
          ruleSelectionFile.close();
          ruleSelectionPropsOriginal = (Properties)ruleSelectionProps.clone();
          filePropExists = true; //Sobald einmal abgespeichert wurde, wird File vorhanden sein.
        } catch (IOException e1) {
          ErrorManager.showError("error saving ruleselection file",ErrorManager.FATAL_EXIT, e1);
        }
      }
    } else {
      //Im NON-Admin-Modus immer die GUI anzeigen.
      frame.setVisible(true);
    }
    
  }
    
    public static void main(String[] args)
      {
        // Error handling is set up before options are parsed, so parse errors already go through
        // ErrorManager.
        PDFAppErrorDisplayDevice.initErrorManager(args,"PDFImprove");

        PDFImprove instance = new PDFImprove();
        // The instance itself goes to the parser; the remaining arguments come back as the input
        // file names.
        Vector files = BeanCLParser.parseOptionsAndFileNames(instance,args);

        try {
          // Admin mode forces GUI on before PDFImproveAdmin takes over, so each later doIt builds
          // a window instead of processing files, and the parsed file names are not used.
          if (instance.isAdmin()) {
            //Im Admin-Modus immer die GUI anzeigen.
            instance.setGUI(true);
            
            PDFImproveAdmin pdfImproveAdmin = new PDFImproveAdmin(instance);
            pdfImproveAdmin.doIt(false);
          } else {
            instance.doIt(files);
          }
        } catch (Throwable t)
          {
            ErrorManager.showError("PDFImprove: " + t.getMessage(),ErrorManager.FATAL_EXIT,t);
          }
      }
    

  /**
   * Every key gets the "PDFImprove." prefix, so getMessage("title") looks up "PDFImprove.title".
   */
  public String getMessage(String key) throws RuntimeException
  {
    return msgCat.getMessage("PDFImprove." + key);
  }

  public String getMessage(String key,Object[] args) throws RuntimeException
  {
    return msgCat.getMessage("PDFImprove." + key,args);
  }

  public String getMessage(String key,String defMsg) throws RuntimeException
  {
    return msgCat.getMessage("PDFImprove." + key, defMsg);
  }   
 
  ///////////////////////////////////////////////////////
  // GETTERS AND SETTERS AND STUFF ... 
  ////////////////////////////////////////////////////////
  public boolean isGUI()
  {
    return GUI;
  }

  public void setGUI(boolean gUI)
  {
    GUI = gUI;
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

  public boolean isAdmin()
  {
    return admin;
  }

  public void setAdmin(boolean b)
  {
    this.admin = b;
  }

  /**
   * @return Returns the mode.
   */
  public int getMode()
  {
    return mode;
  }

  /**
   * @param mode The mode to set.
   */
  public void setMode(int mode)
  {
    this.mode = mode;
  }

  /**
   * Creates an empty frame lazily when showGUI has not run yet.
   */
  public JFrame gtFrame() {
    if (frame == null) frame = new JFrame();
    return frame;
    
  }

  
  /**
   * @return Returns the icc.
   */
  public String getIcc()
  {
    return icc;
  }


  /**
   * @param icc The icc to set.
   */
  public void setIcc(String icc)
  {
    this.icc = icc;
  }


  /**
   * Prompts only in admin mode; a normal run returns without asking.
   */
  public void confirmChangesInRuleselection() {
    if (!isAdmin()) return;
      
    checkChangesInRuleselection();
    }


  /**
   * pruefen, ob, aenderungen in der ruleselection vorgenommen wurden ,
   * wenn ja, nachfragen, ob speichern. 
   * 
   * Wird auch innerhalb des Windows-Close-X-Listener ausgefuehrt.  
   */
  public void checkChangesInRuleselection() {
    // Returns quietly before doIt and showGUI have run, and after resetRuleSelectionPropsOriginal
    // has cleared the baseline.
    if (ruleSelectionPropsOriginal == null || ruleSelectionProps == null || ruleList == null)
      return; // nix zu retten
    boolean hasChanged = false;
    /**
     * aktuelle ruleselection in objekt speichern.
     */
    ruleList.getRuleSelection();
    // Only keys of the current properties are compared, so a key present only in the baseline does
    // not count as a change. The first differing value ends the scan.
    for (Enumeration e = ruleSelectionProps.keys(); e.hasMoreElements();) {
      String key = (String)e.nextElement();
      if (!ruleSelectionProps.get(key).equals(ruleSelectionPropsOriginal.get(key))) {
        hasChanged = true;
        break;
      }
    }
    
    if(hasChanged) {
      // The same text serves as message and title. Cancel writes nothing and keeps the old
      // baseline, so the next check prompts again.
      String msg = getMessage("saveConfirm");
      int ret = JOptionPane.showConfirmDialog(null,
          msg, msg,
          JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE );            
      if (ret == JOptionPane.OK_OPTION) {
        //Save changes!
        try {
          OutputStream ruleSelectionFile = new FileOutputStream(ruleSelection);
          Properties lRuleSelection = ruleList.getRuleSelection();
          lRuleSelection.store(ruleSelectionFile,System.getProperty("user.name"));
          ruleSelectionFile.close();
          //Wenn rule selection erfolgreich gespeichert wurde, Kopie dieser als Original aktualiseren.
          ruleSelectionPropsOriginal = (Properties)ruleSelectionProps.clone();
        } catch (IOException e1) {
          ErrorManager.showError("error saving ruleselection file",ErrorManager.FATAL_EXIT, e1);
        }
      }
    }
  }


  /**
   * resetten dieser temporaeren Variable, wenn eine rule selection entfernt wird. 
   */
  public void resetRuleSelectionPropsOriginal() {
    // Clearing the baseline makes the next checkChangesInRuleselection return without a prompt,
    // which keeps a removed selection from being offered for saving.
    ruleSelectionPropsOriginal = null;
  }



}
