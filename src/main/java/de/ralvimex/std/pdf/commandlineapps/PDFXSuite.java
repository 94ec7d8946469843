package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.libartcom.CXRuleSet;
import de.ralvimex.libartcom.LibArtCom;
import de.ralvimex.libartcom.SClMatch2;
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
import de.ralvimex.std.gui.VerticalLayoutPanel;
import de.ralvimex.std.pdf.cmm.PDFOutputIntent;
import de.ralvimex.std.pdf.objects.ArtComPDFName;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.utilities.Callas;
import de.ralvimex.std.util.ApplicationThreadManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

//////////////////////////////////////////////////////////////////////
/**
 * The PDFXSuite sets up an ICC profile as an OutputIntent in a PDF
 * document. It has a GUI mode to choose and save the settings and a
 * command line mode that applies the saved settings to a PDF document.
 * It provides functionality to choose a version of the PDF/X
 * standard and an OutputIntent.
 */
public class PDFXSuite implements IACConstants {

    //////////////////////////////////////////////////////////////////////
    // member variables
    private String selection = "PDFXSuite.selection";
    private boolean GUI = false;
    private String input = "in.pdf";
    private String output = "out.pdf";
    private static final String  PDF_STANDARD  = "PDFStandard";
    private static final String  OUTPUT_INTENT = "OutputIntent";
    private JFrame frame;
    private MessageProvider msgCat;
    private Properties selectionProps;
    private Properties selectionPropsOriginal; // cloned on load
    private SelectPanel selectPanel;
    private boolean filePropExists = false;
    private int debug;
    //////////////////////////////////////////////////////////////////////
    // methods

    public int doIt() throws Exception{
        LibArtCom.getInstance();
        if(GUI){
            // Error dialogs are registered only in GUI mode; otherwise errors go to the default
            // devices.
            ErrorManager.addErrorDisplayDevice(new DialogDisplayDevice());
        }
        msgCat = MessageCatalogue.msgCatForObject(this);
        ArtCom.setHasGUI(GUI);

        // Read selection parameter in the properties from the selection file
        // or use defaults otherwise
        getClass().getResource("resources/PDFXSuite.ruleselection");
        // Defaults go in first and the file is loaded over them, so keys missing from the file
        // keep their default values.
        selectionProps = getDefault();
        if (new File(selection).exists()) {
            filePropExists = true;
            FileInputStream propertyFile = new FileInputStream(selection);
            try {
                selectionProps.load(propertyFile);
            } finally {
                propertyFile.close();
            }
        } else {
            filePropExists = false;
        }
        // The snapshot is taken after loading, so it matches the file on disk, or the defaults
        // when there is no file.
        selectionPropsOriginal = (Properties)selectionProps.clone();
        
        int exitstat=0;
        if(GUI){
            showGUI();
        }else{
            // set the settings
            String pdfStandard = selectionProps.getProperty(PDF_STANDARD);
            String outputIntent = selectionProps.getProperty(OUTPUT_INTENT);
            int mode = Callas.PDFStandard2Mode(pdfStandard);
            Callas c = new Callas(mode, outputIntent);

            // save selection props in the Catalog
            PDFDictionary myCatalog = new PDFDictionary();
            PDFStream s = new PDFStream();
            OutputStream os = s.createOutputStream();
            // The selection is embedded in store format, with the build date as the comment line.
            // It ends up under the key "Selection" in the application info.
            selectionProps.store(os, "BuildDate: "+ArtCom.getBuildDate());
            os.close();
            myCatalog.put(new ArtComPDFName("Selection"), s);
            c.saveApplicationInfo(this, "PDFXSuite", myCatalog);
            
            // apply the settings to the PDF
            exitstat = c.doIt(input, output);
            // An exit status of 0 alone is not accepted. If no output PDF was written, 1 is
            // returned instead.
            if (exitstat==0 && !c.isOutputPDFWritten()) {
                System.err.println("No output pdf created.");
                return 1;
            }
            System.err.println("PDFXSuite ready");
        }


        return exitstat;

    }
    
    /**
     * Creates instance of properties with default values.
     * The properties are the parameter values that define the settings
     * for the profile. Default: {@link PDF_STANDARD="PDF/X-3"}, 
     * {@link OUTPUT_INTENT="ISO Coated v2 (ECI)"}
     */
    private static Properties getDefault() {
        Properties properties = new Properties();
        properties.setProperty(PDF_STANDARD, "PDF/X-3");
        properties.setProperty(OUTPUT_INTENT, "ISO Coated v2 (ECI)");
        return properties;
    }

    /**
     * Class that defines behaviour of the panel that allows to select parameters
     * in the dialogs.
     */
    public class SelectPanel extends JPanel implements ActionListener {
        private Properties selection;
        JComboBox selectPDFX;
        JComboBox selectIntent;

        /**
         * @param selection Properties giving the selected items
         */
        public SelectPanel(Properties selection) {
            super(new GridBagLayout());
            // The panel edits the passed Properties in place. In this program that is
            // selectionProps itself, so changes in the combo boxes change selectionProps directly.
            this.selection = selection;
            String pdfStandard = selection.getProperty(PDF_STANDARD);
            GridBagConstraints c;
            c = new GridBagConstraints();
            // A stored standard outside this list cannot be selected in a non-editable combo box.
            // The first entry then stays selected, and updateState below overwrites the property
            // with it. For example, "PDF/X-5" becomes "PDF/X-1a".
            String[] valuesStandard = {"PDF/X-1a", "PDF/X-3", "PDF/X-4"};
            selectPDFX = new JComboBox(valuesStandard);
            selectPDFX.setSelectedItem(pdfStandard);
            selectPDFX.addActionListener(this);
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.LINE_START;
            add(new JLabel(getMessage("pdfXVersion")), c);
            c.gridx = 1;
            c.gridy = 0;
            c.anchor = GridBagConstraints.LINE_START;
            add(selectPDFX, c);

            //get the values of installed Intents from LibCALLAS
            String[] valuesIntent = getValuesIntent();

            selectIntent = new JComboBox(valuesIntent);
            selectIntent.setSelectedItem(selection.getProperty(OUTPUT_INTENT));
            selectIntent.addActionListener(this);
            c.gridx = 0;
            c.gridy = 1;
            c.anchor = GridBagConstraints.LINE_START;
            add(new JLabel(getMessage("outputIntent")), c);
            c.gridx = 1;
            c.gridy = 1;
            c.anchor = GridBagConstraints.LINE_START;
            add(selectIntent, c);
            // This brings the properties in line with what the combo boxes actually show, which
            // can differ from the stored values.
            updateState();
        }

        public void actionPerformed(ActionEvent e) {
            updateState();
        }

        /**
         * Sets the properties according to the selected values in the 
         * Combo boxes in the dialog.
         */
        private void updateState() {
            String pdfx = (String) selectPDFX.getSelectedItem();
            String intent = (String) selectIntent.getSelectedItem();
            // getSelectedItem is null when the combo box is empty. The property then keeps its
            // previous value instead of being removed.
            if (pdfx != null) {
                selection.setProperty(PDF_STANDARD, pdfx);
            }
            if (intent != null) {
                selection.setProperty(OUTPUT_INTENT, intent);
            }
        }

        public Properties getSelection() {
            return selection;
        }

        /**
         * Reread the list of installed intents and update the contents of
         * combo box intent and keep the previously selected intent if it is still valid.
         */
        private void refreshIntents() {
            // removeAllItems and addItem fire action events, so updateState briefly stores the
            // first re-added intent. Restoring the old selection afterwards writes it back only if
            // that intent is still listed.
            String intent = (String) selectIntent.getSelectedItem();
            selectIntent.removeAllItems();
            String[] valuesIntent = getValuesIntent();
            for (int i = 0; i < valuesIntent.length; i++) {
                selectIntent.addItem(valuesIntent[i]);
            }
            selectIntent.setSelectedItem(intent);
            // The window is repacked because new intent names may need a wider combo box.
            frame.pack();
        }

        /**
         * Get the set of {@link valuesIntent} from Callas Add-On that
         * are available (listed in Callas) for using.
         *
         * @return array of strings giving the names of Intents available to use
         */
        private String[] getValuesIntent() {
            // If the search throws, the error is reported and null is returned.
            String[] valuesIntent = null;
            try {
                valuesIntent = Callas.searchIntents();
            } catch (Throwable t) {
                ErrorManager.showError("PDFXSuite: "+t.getMessage(), ErrorManager.FATAL_EXIT, t);
            }
            return valuesIntent;
        }
    }

    /**
     * Class that defines behaviour of the 'AddNewIntent' dialog: appears,
     * gives list of ICC profiles available in the defined profiles folder to chose,
     * asks for the Output Condition, and registers the new intent in Callas.
     */
    public class AddIntentDialog extends Dialog
    implements ActionListener {
        JComboBox selectICC;
        JTextArea outputCondition;

        AddIntentDialog(Frame parent) {
            // The dialog is modal, so setVisible(true) in showAddIntentDialog blocks until it is
            // hidden or disposed.
            super(parent, getMessage("addNewIntent"), true);
            // Window events are enabled so that processEvent receives WINDOW_CLOSING without a
            // registered listener.
            enableEvents(AWTEvent.WINDOW_EVENT_MASK);

            String[] availableProfiles = PDFOutputIntent.findICCProfiles();
            String[] availableIntents = null;
            try {
                availableIntents = Callas.searchIntents();
            } catch (Exception e) {
                ErrorManager.showError(getMessage("errorReadingAvailableIntents"), ErrorManager.FATAL_EXIT, e);
            }
            // Find out which ICC profiles have already been installed and remove them
            // from the list
            String profilesDirPathname = CXRuleSet.getProfilesDir();
            // There are two passes. The first marks profiles whose embedded name matches an
            // installed intent as null and counts the rest. The second copies the survivors in
            // their original order. For example, 5 profiles with 2 installed give an array of 3.
            int count = 0;
            for (int i=0; i<availableProfiles.length; i++) {
                // This is plain concatenation, so the profiles directory string must already end
                // with a path separator to name the file.
                String filename = profilesDirPathname+availableProfiles[i];
                String intent = SClMatch2.getProfileName(filename);
                boolean found = false;
                // A profile whose name cannot be read (null) skips the search and stays in the
                // list.
                for (int j=0; intent!=null && j<availableIntents.length; j++) {
                    if (intent.equals(availableIntents[j])) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    availableProfiles[i] = null;
                } else {
                    ++count;
                }
            }
            String[] remainingProfiles = new String[count];
            int j=0;
            for (int i=0; i<availableProfiles.length; i++) {
                if (availableProfiles[i] != null) {
                    remainingProfiles[j++] = availableProfiles[i];
                }
            }
            availableProfiles = remainingProfiles;
            // handle widgets
            selectICC = new JComboBox(availableProfiles);
            outputCondition = new JTextArea(12, 50);

            // define the layout of the dialog
            JPanel panel = new JPanel(new GridBagLayout());
            GridBagConstraints c;

            // Display the path to the directory of ICC profiles with the label
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.NORTHWEST;
            panel.add(new JLabel(getMessage("ProfileSearchPath")), c);
            c.gridx = 1;
            c.gridy = 0;
            c.anchor = GridBagConstraints.NORTHWEST;
            panel.add(new JLabel(profilesDirPathname), c);

            // Choose the ICC profile
            c.gridx = 0;
            c.gridy = 1;
            c.anchor = GridBagConstraints.NORTHWEST;
            panel.add(new JLabel(getMessage("ICCprofile")),c);
            c.gridx = 1;
            c.gridy = 1;
            c.anchor = GridBagConstraints.NORTHWEST;
            panel.add(selectICC, c);

            // Write the Output Condition
            c.gridx = 0;
            c.gridy = 2;
            c.anchor = GridBagConstraints.NORTHWEST;
            panel.add(new JLabel(getMessage("outputCondition")), c);
            c.gridx = 1;
            c.gridy = 2;
            c.anchor = GridBagConstraints.NORTHWEST;
            panel.add(new JScrollPane(outputCondition), c);

            // Add the buttons OKAY and CANCEL with ActionListeners for them
            JPanel okaycancel = new JPanel();
            ACButton okay = new ACButtonOkay();
            okay.addActionListener(this);
            okaycancel.add(okay);
            ACButton cancel = new ACButtonCancel();
            cancel.addActionListener(this);
            okaycancel.add(cancel);
            
            // Put all together to make the layout of the window
            VerticalLayoutPanel vp = new VerticalLayoutPanel();
            vp.add(panel);
            vp.add(okaycancel);
            add(vp, BorderLayout.CENTER);
            pack();
            ACSwingUtilities.center(this);
        }

        /**
         * Handle the actions: register the selected ICC profile with
         * the given Output Condition for OutputIntent in Callas library
         * and refresh the list of intents. In any case the dialog
         * is hidden afterwards.
         */
        public void actionPerformed(ActionEvent event) {
            if(event.getSource() instanceof ACButtonOkay) {
                String icc = (String) selectICC.getSelectedItem();
                String oc = outputCondition.getText();
                Callas c = new Callas();
                try {
                    c.createNewIntent(icc, oc, null);
                } catch (IOException e) {
                    ErrorManager.showError("PDFXSuite: "+e.getMessage(), ErrorManager.ERROR, e);
                }
                // The list is reread even after a failed registration, so the combo box always
                // shows what the search reports now.
                selectPanel.refreshIntents();
            }
            // Both buttons only hide the dialog; it is disposed only when its window is closed.
            setVisible(false);
        }

        /**
         * Dispose the dialog when its window is closed.
         */
        public void processEvent(AWTEvent e) {
            if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                dispose();
            } else {
                super.processEvent(e);
            }
        }
    }

    /**
     * Handle the 'Add New Intent' dialog.
     * 
     * @param parent Parameter required for dialog
     */
    private void showAddIntentDialog(Frame parent) {
        Dialog dlg = new AddIntentDialog(parent);
        dlg.setVisible(true);
    }

    /**
     * Create the main GUI interface with the Properties defining the
     * parameters for the PDF/X profile to chose. 
     * 'Okay' button saves the settings to the selection file
     * and exits.
     * 'Cancel' button just exits without saving the settings.
     */
    private void showGUI() {
        ACSwingUtilities.useArtComLookAndFeel();
        ApplicationThreadManager.start();
        // This is captured here so the button handlers, which run on the event thread, can end the
        // application thread rather than their own.
        final Thread applicationThread =  Thread.currentThread();
        selectPanel = new SelectPanel(selectionProps);
        frame = new JFrame();
        ApplicationThreadManager.registerWindow(frame);
        Container contentPane = frame.getContentPane();
        contentPane.setLayout(new BorderLayout());
        
        ACButton addIntent = new ACButton(getMessage("addNewIntent"));
        addIntent.addActionListener(
            new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showAddIntentDialog(frame);
            }
        }
        );

        JPanel okaycancel = new JPanel();
        ACButton okay = new ACButtonOkay();
        okay.addActionListener(
            new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    OutputStream selectionFile = new FileOutputStream(selection);
                    Properties lSelection = selectPanel.getSelection();
                    // The user name becomes the comment line of the saved file.
                    lSelection.store(selectionFile, System.getProperty("user.name"));
                    selectionFile.close();
                    // selectionProps is the same object the panel edited, so the new snapshot
                    // equals what was just saved.
                    selectionPropsOriginal = (Properties)selectionProps.clone();
                }catch (IOException e1) {
                    ErrorManager.showError("Error saving selection file", ErrorManager.FATAL_EXIT, e1);
                }
                // The application exits with status 0 even when saving failed; the error is only
                // shown.
                ApplicationThreadManager.exit(applicationThread, 0);
            }
        }
        );
        okaycancel.add(okay);
        ACButton cancel = new ACButtonCancel();
        cancel.addActionListener(
            new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ApplicationThreadManager.exit(applicationThread, 0);
            }
        }
        );
        okaycancel.add(cancel);
        VerticalLayoutPanel vp = new VerticalLayoutPanel();
        vp.add(selectPanel);
        vp.add(addIntent);
        vp.add(okaycancel);
        contentPane.add(vp, BorderLayout.CENTER);

        frame.setTitle("PDF/X-Suite");
        frame.setIconImage(ArtCom.getImageIcon("artcomt.gif").getImage());
        frame.pack();
        frame.setResizable(true);
        // Closing through the window frame goes to the WindowAdapter below and ends the
        // application the same way as Cancel, without saving.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        ACSwingUtilities.center(frame);
        frame.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e){
                ApplicationThreadManager.exit(applicationThread, 0);
            }
        });
        frame.setVisible(true);
    }

    //////////////////////////////////////////////////////////////////////
    // main

    /**
     * main method of the PDFXSuite: initialises the run, calls the parser
     * of command-line options if called as a standalone application,
     * runs the {@link doIt()} method.
     */
    public static void main(String[] args) {
        PDFAppErrorDisplayDevice.initErrorManager(args, "PDFXSuite");
        PDFXSuite instance = new PDFXSuite();
        // Options and file names are applied to the instance before doIt reads them.
        BeanCLParser.parseOptionsAndFileNames(instance, args);
        int exitstat = 0;
        
        try {
            exitstat = instance.doIt();        
        } catch (Throwable t) {
            // On any failure, temporary files are kept and the exit code is set to 2.
            ArtCom.neverDeleteTempFiles(true);
            ErrorManager.setExitCode(2);
            ErrorManager.showError("PDFXSuite: "+t.getMessage(), ErrorManager.FATAL_EXIT, t);
        }
        // A debug level above 0 or a non-zero status also keeps temporary files.
        if (instance.debug>0 || exitstat!=0) {
            ArtCom.neverDeleteTempFiles(true);
        }
        
        // In GUI mode main returns without exiting so the window stays open. The exit then comes
        // from ApplicationThreadManager.exit in the button and window handlers.
        if (!instance.GUI) {
            // call exit if not GUI
            ErrorManager.setExitCodeAndExit(exitstat);
        }
    }


    // get i18n messages
    public String getMessage(String key) throws RuntimeException {
        // Keys are prefixed with the class name, e.g. "pdfXVersion" is looked up as
        // "PDFXSuite.pdfXVersion". msgCat is set only in doIt, so these methods work only after it
        // has run.
        return msgCat.getMessage("PDFXSuite." + key);
    }
    public String getMessage(String key, Object[] args) throws RuntimeException {
        return msgCat.getMessage("PDFXSuite." + key, args);
    }
    public String getMessage(String key, String defMsg) throws RuntimeException {
        return msgCat.getMessage("PDFXSuite." + key, defMsg);
    }

    // get and set methods

    public boolean isGUI() {
        return GUI;
    }

    public void setGUI(boolean gui) {
        this.GUI = gui;
    }

    public String getSelection() {
        return selection;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String pdfInput) {
        this.input = pdfInput;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }
    
    public void setDebug(int debug){
        this.debug=debug;
    }
    
    public int getDebug(){
        return debug;
    }
    
    /**
     * This creates a frame only if none exists yet; showGUI always assigns a new one.
     */
    public JFrame gtFrame() {
            if (frame==null) {
                frame=new JFrame();
            }

            return frame;
    }

    public void resetSelectionPropsOriginal() {
        this.selectionPropsOriginal = null;
    }
    //////////////////////////////////////////////////////////////////////
}
