/*
 * Shows a document's PDF version and info-dictionary entries in a grid of labelled text fields,
 * and adds a File menu whose actions create, open, save, save as, import, normalize, edit the info
 * and quit. A Hashtable maps each PDFName key to its field. setPdf fills the fields from the
 * trailer's info dictionary, and the Info dialog, which hosts this same panel, writes edited
 * fields back. Most actions call the mediator's saveAllStates before they either hand a document
 * to setPdf or report a change through changeState. Save stays disabled until the document is both
 * modified and not new; Save As and Info stay disabled until a document is set.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACButtonCancel;
import de.ralvimex.std.gui.ACButtonOkay;
import de.ralvimex.std.gui.ACSwingUtilities;
import de.ralvimex.std.gui.filechooser.ACFileChooser;
import de.ralvimex.std.gui.filechooser.FBFileFilter;
import de.ralvimex.std.io.ACFileFilter;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFNormalizerVisitor;
import de.ralvimex.std.pdf.PDFTraverse;
import de.ralvimex.std.pdf.objects.PDFDate;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.xmlgraphics.util.DateFormatUtil;

/**
 * This Panel displays general information about the document
 */
public class FileHandler extends IPanel {

    /**
     * The actions are built as field initializers, before the constructor body runs. Each of them
     * reads the outer panel's pdf_m, frame_m and mediator_m when it fires, not when it is built.
     */
    private Action new_m = new NewAction();
    private Action open_m = new OpenAction();
    private Action save_m = new SaveAction();
    private Action saveas_m = new SaveAsAction();
    /**
     * This is left unset here and built in the constructor, because InfoAction takes this panel
     * and places it inside its dialog.
     */
    private Action info_m;
    private Action normalize_m = new NormalizeAction();
    private Action import_m = new ImportAction();
    private Action exit_m = new ExitAction();

    /**
     * Inside the inner action classes, this means the action itself. The actions pass this field
     * to mediator_m.changeState so that the change is reported for the panel.
     */
    private FileHandler this_m = this;

    /**
     * This is the placeholder text for an absent entry. The Info dialog's Okay handler skips any
     * field whose text equals it, so a field left at it is never written to the document, and the
     * literal text itself can never be stored.
     */
    private static String NOTSET = "-not set-";

    /**
     * Constructor
     *
     * @param mediator_p the mediator
     */
    public FileHandler(IMediator mediator_p) {

        super(mediator_p);

        GridBagLayout l = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(l);

        // Each row pairs a label with the key it edits. There are ten rows: the PDF version, which
        // is stored on the document rather than in the info dictionary, and nine info-dictionary
        // keys.
        Object[][] table = {
                {"PDF-Version:", KEY_PDFVERSION},
                {"Title:", PDFInfoDictionary.KEY_Title},
                {"Author:", PDFInfoDictionary.KEY_Author},
                {"Subject:", PDFInfoDictionary.KEY_Subject},
                {"Keywords:", PDFInfoDictionary.KEY_Keywords},
                {"Creator:", PDFInfoDictionary.KEY_Creator},
                {"Producer:", PDFInfoDictionary.KEY_Producer},
                {"Creation Date:", PDFInfoDictionary.KEY_CreationDate},
                {"Modification Date:", PDFInfoDictionary.KEY_ModDate},
                {"Trapped:", PDFInfoDictionary.KEY_Trapped}
        };

        for (int i = 0; i < table.length; i++) {

            JTextField textField = new JTextField(50);
            JLabel label = new JLabel((String) table[i][0]);

            // The label takes one cell, sits right-aligned and does not stretch, so it hugs its
            // field.
            c.gridwidth = 1;
            c.anchor = GridBagConstraints.EAST;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            l.setConstraints(label, c);
            add(label);

            // With REMAINDER the field ends the grid row. A weightx of 1 and BOTH fill give it all
            // the spare width, so each table entry becomes one row.
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.BOTH;
            c.weightx = 1;
            l.setConstraints(textField, c);
            add(textField);

            // The key is the PDFName from the table. setPdf and the Okay handler look fields up by
            // key, so only the ten table keys get a field.
            textfields.put(table[i][1], textField);

        }

        // add filemenu

        JMenu file = new JMenu("File");
        file.add(new_m);
        file.add(open_m);
        file.add(save_m);
        file.add(saveas_m);
        file.addSeparator();

        file.add(import_m);
        // The Info action is built with this panel as its dialog content and is kept in info_m so
        // that setPdf can enable it.
        file.add(info_m = new InfoAction(this));
        file.add(normalize_m);
        file.addSeparator();

        file.add(exit_m);

        // The File menu is appended to the frame's existing menu bar, after whatever menus are
        // already there.
        frame_m.getJMenuBar().add(file);

        // With no document loaded yet, Save, Save As and Info start disabled. setPdf and
        // updateState change them later.
        save_m.setEnabled(false);
        saveas_m.setEnabled(false);
        info_m.setEnabled(false);

    }

    /**
     * udpate the states in the menu and buttons, eg. save enabled
     */
    public void updateState() {
        if (pdf_m != null) {
            // Save is offered only for a document that has changes and is not new. A new document
            // has no file yet, so it has to go through Save As.
            save_m.setEnabled(pdf_m.isModified() && !pdf_m.isNew());
        } else {
            save_m.setEnabled(false);
        }
    }

    /**
     * @return the title of this component
     */
    public String getTitle() {
        return "File Info";
    }

    /**
     * sets the Current Object into the GUI, calling updateState first
     */
    public void setCurrentObject(PDFObject obj_p) {
        // updateState runs before the selection changes, so the Save item follows the modified
        // flag each time another object is shown.
        updateState();
        super.setCurrentObject(obj_p);
    }

    private static final PDFName KEY_PDFVERSION = new PDFName("PDF-Version");

    /**
     * sets the new PDF in the gui
     *
     * @param pdf_p - new PDF
     */
    public void setPdf(PDF pdf_p) {

        super.setPdf(pdf_p);
        updateState();

        // Save As and Info follow only whether a document is present. Save is handled by
        // updateState above.
        saveas_m.setEnabled(pdf_p != null);
        info_m.setEnabled(pdf_p != null);

        // Every field is reset to NOTSET before the new document is read. A key that is missing
        // from the new document therefore never keeps the previous document's value.
        Enumeration e1 = textfields.keys();

        while (e1.hasMoreElements()) {
            JTextField field = (JTextField) textfields.get(e1.nextElement());
            field.setText(NOTSET);
        }

        try {

            // The frame title is reset here and replaced only if the info dictionary has a Title.
            // A null document returns right after this with the untitled title.
            frame_m.setTitle("PDFInquisitor: (Untitled Document)");

            // With no document every field stays at NOTSET.
            if (pdf_p == null) {
                return;
            }

            // The info dictionary is read only when the trailer itself holds an INFO entry.
            // Otherwise only the version field below gets a value.
            if (pdf_p.getTrailer().getImediate(PDFName.INFO) != null) {

                PDFInfoDictionary info = pdf_p.getInfoDictionary();
                Enumeration e2 = info.keys();

                while (e2.hasMoreElements()) {

                    PDFName name = (PDFName) e2.nextElement();
                    PDFObject value = info.get(name);
                    String text;
                    // The date test comes first, so a date value is shown in Date.toString form,
                    // for example "Tue Mar 05 14:30:00 CET 2019". The Okay handler parses back
                    // exactly that format.
                    if (PDFDate.isInstance(value)) {
                        text = PDFDate.getInstance(value).getDate().toString();
                    } else {
                        if (value instanceof PDFString) {
                            text = ((PDFString) value).getString();
                        } else {
                            text = value.toString();
                        }
                    }

                    // Info keys that are not among the table rows have no field and are skipped.
                    JTextField field = (JTextField) textfields.get(name);
                    if (field != null) {
                        field.setText(text);
                    }
                }

                if (info.known(PDFName.TITLE)) {
                    frame_m.setTitle("PDFInquisitor: " + info.getTitle().getString());
                }

            }

            // The version is filled in after the info dictionary, even when the dictionary is
            // absent. It comes from the document itself, not from an info entry.
            JTextField pdfVersion = (JTextField) textfields.get(KEY_PDFVERSION);
            pdfVersion.setText(pdf_p.getVersion().getString());

        } catch (PDFException e) {
            // A PDFException while reading shows a warning. Fields already filled keep their
            // values and the rest stay at NOTSET.
            ErrorManager.showError("could not get info", ErrorManager.WARNING, e);
        }
    }

    /**
     * This Action implements an Exit menu entry/toolbar button
     */
    public class ExitAction extends AbstractAction {

        /**
         * Constructor
         */
        public ExitAction() {
            super("Quit", ArtCom.getImageIcon("closetiny.gif"));
        }

        /**
         * Exit Application
         */
        public void actionPerformed(ActionEvent ev) {

            // check for saving
            if (pdf_m.isModified()) {

                // JOptionPane returns CLOSED_OPTION when the dialog is closed without an answer,
                // and that is not NO_OPTION. So only an explicit No keeps the application running.
                int result = JOptionPane.showConfirmDialog(null,
                        "File modified, discard changes?", "File modified, discard changes?",
                        JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.NO_OPTION) {
                    return; // don't exit, because of canceled change
                }
            }
            // Exit status 0 is passed to the mediator, which ends the application.
            mediator_m.exit(0);
        }
    }

    /**
     * if new Menuitem is selected this Action will be taken
     */
    public class NewAction extends AbstractAction {

        /**
         * Constructor
         */
        public NewAction() {
            super("New", ArtCom.getImageIcon("toolbarButtonGraphics/general/New16.gif"));
        }

        /**
         * If new is choosen clear the pdf
         */
        public void actionPerformed(ActionEvent ev) {

            // Here saveAllStates runs before the modified check. The Open action instead checks
            // first and saves states only after the new file has loaded.
            mediator_m.saveAllStates();

            if (pdf_m.isModified()) {
                int result = JOptionPane.showConfirmDialog(null,
                        "File modified, discard changes?", "File modified, discard changes?",
                        JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.NO_OPTION) {
                    return;
                }
            }

            // The empty document is stored in pdf_m and also given to the mediator, which passes
            // it on to the panels.
            pdf_m = new PDF();
            mediator_m.setPdf(pdf_m);
        }
    }

    /**
     * When open is selected this Action will be taken
     */
    class OpenAction extends AbstractAction {

        /**
         * Constructor
         */
        public OpenAction() {
            super("Open", ArtCom.getImageIcon("toolbarButtonGraphics/general/Open16.gif"));
        }

        /**
         * The chooser is created on first use and kept, so it reopens in the directory of the last
         * open. Its filter setup below runs again on every call.
         */
        private ACFileChooser fileChooser_m = null;

        /**
         * If open is choosen instantiate a PDF with the selected filename
         */
        public void actionPerformed(ActionEvent ev) {

            String ext = "pdf";
            if (pdf_m.isModified()) {
                int result = JOptionPane.showConfirmDialog(null,
                        "File modified, discard changes?", "File modified, discard changes?",
                        JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.NO_OPTION) {
                    return;
                }
            }

            if (fileChooser_m == null) {
                String curDir = getDefaultDir();
                fileChooser_m = new ACFileChooser(new File(curDir));
            }

            fileChooser_m.setDialogTitle("Open PDF File");
            fileChooser_m.setMultiSelectionEnabled(false);
            // Removing the accept-all filter leaves only the pdf filter selectable in the dialog.
            fileChooser_m.removeChoosableFileFilter(fileChooser_m.getAcceptAllFileFilter());
            fileChooser_m.addChoosableFileFilter(new FBFileFilter(ext));
            int ret = fileChooser_m.showDialog(frame_m, "Open PDF File");

            if (ret == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser_m.getSelectedFile();

                if (file != null) {
                    String fn = file.getPath();
                    // instantiate new PDF
                    try {

                        // If the PDF constructor throws, pdf_m is not reassigned and the previous
                        // document stays current. The failure is reported by the catch below.
                        pdf_m = new PDF(fn);
                        // An encrypted file is still opened, but only after this notice is shown.
                        // The message warns that strings and streams may display incorrectly.
                        if (pdf_m.getEncryptDictionary() != null) {
                            JOptionPane.showMessageDialog(mediator_m.getFrame(),
                                    new String[]{
                                            "This file has security features set",
                                            "String and Stream Objects may not",
                                            "be displayed correctly"
                                    },
                                    "Encrypted PDF Warning",
                                    JOptionPane.INFORMATION_MESSAGE);
                        }
                        mediator_m.saveAllStates();
                        mediator_m.setPdf(pdf_m);

                    } catch (Exception e) {
                        ErrorManager.showError("Open failed", ErrorManager.FATAL_NOEXIT, e);
                    }
                }
            }
        }
    }

    /**
     * if save is selected this action will be taken
     */
    public class SaveAction extends AbstractAction {

        /**
         * Constructor
         */
        public SaveAction() {
            super("Save", ArtCom.getImageIcon("toolbarButtonGraphics/general/Save16.gif"));
        }

        /**
         * If save is selected write the PDF to disk
         */
        public void actionPerformed(ActionEvent ev) {
            try {

                mediator_m.saveAllStates();

                // The write to disk holds the PDFLibConfig class lock. It cannot overlap with any
                // other code that synchronizes on the same class.
                synchronized (PDFLibConfig.class) {
                    pdf_m.update();
                }
                // Reporting the change lets the mediator refresh state, including the Save item
                // through updateState.
                mediator_m.changeState(this_m);
            } catch (Exception e) {
                ErrorManager.showError("Save failed. " + e.getMessage(), ErrorManager.FATAL_NOEXIT, e);
            }
        }
    }

    /**
     * If save as is selected this action will be taken
     */
    public class SaveAsAction extends AbstractAction {

        /**
         * Constructor
         */
        public SaveAsAction() {
            super("Save As...", ArtCom.getImageIcon("toolbarButtonGraphics/general/SaveAs16.gif"));
        }

        /**
         * This is a plain JFileChooser with an ACFileFilter, unlike the ACFileChooser used by Open
         * and Import. It is also kept between calls.
         */
        private JFileChooser fileChooser_m = null;

        /**
         * If save as is selected write the PDF to the filename chosen in the JFileChooser-Dialog
         */
        public void actionPerformed(ActionEvent ev) {

            String ext = "pdf";

            if (fileChooser_m == null) {
                String curDir = getDefaultDir();
                fileChooser_m = new JFileChooser(new File(curDir));
            }

            fileChooser_m.setDialogTitle("Save PDF As");
            fileChooser_m.setMultiSelectionEnabled(false);
            // Directories can be selected as well as files. Whatever path is returned goes through
            // requireSuffix before the existence check.
            fileChooser_m.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fileChooser_m.removeChoosableFileFilter(fileChooser_m.getAcceptAllFileFilter());
            fileChooser_m.addChoosableFileFilter(new ACFileFilter(ext));

            int ret = fileChooser_m.showSaveDialog(frame_m);

            if (ret == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser_m.getSelectedFile();

                if (file != null) {
                    String fn = file.getPath();

                    // The name that requireSuffix returns is the one tested for existence and then
                    // written. The overwrite prompt therefore applies to the final name.
                    fn = Filename.requireSuffix(fn, "pdf");
                    File fcheck = new File(fn);
                    if (fcheck.exists()) {
                        int result = JOptionPane.showConfirmDialog(null,
                                "File exists, overwrite?", "File exists, overwrite?",
                                JOptionPane.YES_NO_OPTION);
                        if (result == JOptionPane.NO_OPTION) {
                            return;
                        }
                    }

                    final String ffn = fn;

                    try {

                        mediator_m.saveAllStates();

                        // just make sure, that the producer is right
                        PDFInfoDictionary info = pdf_m.getInfoDictionary();
                        // On every Save As, Producer is set to the program version and Author to
                        // the user.name system property. This replaces any Author typed in the
                        // Info dialog.
                        info.setProducer(new PDFString(PDFInquisitor.VERSION));
                        info.setAuthor(new PDFString(System.getProperty("user.name")));

                        // saveAllStates runs a second time after Producer and Author are changed,
                        // just before the copy is written.
                        mediator_m.saveAllStates();

                        PDF pdfnew;
                        synchronized (PDFLibConfig.class) {
                            // writeCopyToFile returns a new PDF for the written file. That copy,
                            // not the edited pdf_m, is what the mediator installs next.
                            pdfnew = pdf_m.writeCopyToFile(ffn);
                        }
                        mediator_m.setPdf(pdfnew);

                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorManager.showError("Save failed", ErrorManager.FATAL_NOEXIT, e);
                    }

                }
            }
        }
    }

    /**
     * If info is selected this action will be taken
     */
    public class InfoAction extends AbstractAction {

        /**
         * Constructor, builds the info dialog around the given panel
         */
        public InfoAction(IPanel panel) {
            // The dialog is modal and takes the outer panel's title, "File Info". The panel passed
            // in fills its centre, so the fields shown are the same ones setPdf fills.
            super("Info", ArtCom.getImageIcon("toolbarButtonGraphics/general/Information16.gif"));
            infowin_m
                    = new JDialog(frame_m, getTitle(), true);
            Container contentPane = infowin_m.getContentPane();
            contentPane.add(panel, "Center");
            // The layout is one row with as many columns as buttons, with a 36-pixel gap between
            // Okay and Cancel.
            JPanel okaycancel = new JPanel(new GridLayout(1, 0, 36, 0));
            ACButtonOkay ok = new ACButtonOkay("Okay");
            ACButtonCancel cancel = new ACButtonCancel("Cancel");
            ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    try {
                        PDFDictionary info = null;

                        // Every field is visited. A field whose text differs from NOTSET is
                        // written: the version key goes to the document's version, and every other
                        // key goes into the info dictionary, which is fetched only on the first
                        // such key.
                        Enumeration e1 = textfields.keys();
                        while (e1.hasMoreElements()) {

                            PDFName key = (PDFName) e1.nextElement();
                            JTextField field = (JTextField) textfields.get(key);
                            String text = field.getText();
                            if (!text.equals(NOTSET)) {
                                if (key.equals(KEY_PDFVERSION)) {
                                    pdf_m.setVersion(new PDFName(text));
                                    continue;
                                }
                                if (info == null) {
                                    info = pdf_m.getInfoDictionary();
                                }
                                // A date is read back in the Date.toString form setPdf shows
                                // and stored as a PDF date. Trapped is stored as a name and every
                                // other key as a string.
                                if (PDFDate.isInstance(info.get(key))) {
                                    info.put(key, new PDFDate(DateFormatUtil.formatPDFDate(
                                            new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US)
                                                    .parse(text), TimeZone.getDefault())));
                                } else if (!key.equals(PDFName.TRAPPED)) {
                                    info.put(key, new PDFString(text));
                                } else {
                                    info.put(key, new PDFName(text));
                                }
                            }
                            // This runs once for each field visited, including those left at
                            // NOTSET.
                            mediator_m.changeState(this_m);

                        }
                    } catch (PDFException | ParseException except) {
                        // Keys not reached before the exception, or a date that cannot be read,
                        // are left unchanged; the dialog is hidden either way.
                        ErrorManager.showError("Save of Infodict failed", ErrorManager.FATAL_NOEXIT, except);
                    }
                    // Keys written before an exception are not rolled back.
                    infowin_m.setVisible(false);
                }
            });
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Cancel only hides the dialog. Text typed into the fields stays there until
                    // the next setPdf resets them.
                    infowin_m.setVisible(false);
                }
            });
            okaycancel.add(ok);
            okaycancel.add(cancel);
            contentPane.add(okaycancel, "South");
            // The dialog is packed once, here, so its size is fixed by the panel's contents at
            // construction.
            infowin_m.pack();
        }

        /**
         * The null initializer runs before the constructor body, so the dialog assigned in the
         * constructor is not overwritten.
         */
        JDialog infowin_m = null;

        /**
         * shows the info dialog centered
         */
        public void actionPerformed(ActionEvent ev) {
            // The dialog is centred each time before it is shown. Because it is modal, setVisible
            // blocks until Okay or Cancel hides it.
            ACSwingUtilities.center(infowin_m);
            infowin_m.setVisible(true);
        }
    }

    /**
     * If normalize is selected this action will be taken
     */
    public class NormalizeAction extends AbstractAction {

        /**
         * Constructor
         */
        public NormalizeAction() {
            super("Normalize Root", ArtCom.getImageIcon("toolbarButtonGraphics/text/Normal16.gif"));
        }

        /**
         * If normalizeRoot is selected this action will be taken
         */
        public void actionPerformed(ActionEvent ev) {
            try {
                mediator_m.saveAllStates();
                // The normalizer visitor is walked over the root page tree of the current
                // document, which it changes in place. The change is then reported rather than a
                // new document set.
                PDFNormalizerVisitor nv = new PDFNormalizerVisitor(pdf_m);
                PDFTraverse.traverseRootPages(pdf_m, nv);
                mediator_m.changeState(this_m);
            } catch (Exception e) {
                // Any exception from the traversal is caught, and its message is appended to the
                // error text.
                ErrorManager.showError("Normalize failed. " + e.getMessage(), ErrorManager.FATAL_NOEXIT, e);
            }
        }
    }

    /**
     * If import is selected this action will be taken
     */
    class ImportAction extends AbstractAction {

        /**
         * Constructor
         */
        public ImportAction() {
            super("Import", ArtCom.getImageIcon("toolbarButtonGraphics/general/Import16.gif"));
        }

        private ACFileChooser fileChooser_m = null;

        /**
         * If import is choosen append the pages of the selected PDF file to the current PDF
         */
        public void actionPerformed(ActionEvent ev) {

            String ext = "pdf";

            if (fileChooser_m == null) {
                String curDir = getDefaultDir();
                fileChooser_m = new ACFileChooser(new File(curDir));
            }

            fileChooser_m.setDialogTitle("Import PDF File");
            fileChooser_m.setMultiSelectionEnabled(false);
            fileChooser_m.removeChoosableFileFilter(fileChooser_m.getAcceptAllFileFilter());
            fileChooser_m.addChoosableFileFilter(new FBFileFilter(ext));
            int ret = fileChooser_m.showDialog(frame_m, "Import PDF File");

            if (ret == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser_m.getSelectedFile();

                if (file != null) {
                    String fn = file.getPath();
                    // instantiate new PDF
                    try {

                        // The imported file is loaded as a separate PDF. Only its pages are
                        // copied, and its info dictionary and version are not taken.
                        PDF pdfi = new PDF(fn);
                        if (pdfi.getEncryptDictionary() != null) {
                            JOptionPane.showMessageDialog(mediator_m.getFrame(),
                                    new String[]{
                                            "This file has security features set",
                                            "String and Stream Objects may not",
                                            "be displayed correctly"
                                    },
                                    "Encrypted PDF Warning",
                                    JOptionPane.INFORMATION_MESSAGE);
                        }

                        mediator_m.saveAllStates();
                        // Source pages are numbered from 1 to getPageCount. For each one the
                        // target's current page count is read again as the insert position. A
                        // 3-page document importing 2 pages inserts at 3 and then at 4.
                        for (int i = 1; i <= pdfi.getPageCount(); i++) {
                            pdf_m.insertPage(pdf_m.getPageCount(), new PDFPage(pdfi.getPage(i)), false);
                        }
                        // The same, now larger, pdf_m is set again so that every panel reloads it.
                        mediator_m.setPdf(pdf_m);

                    } catch (Exception e) {
                        ErrorManager.showError("Import failed", ErrorManager.FATAL_NOEXIT, e);
                    }
                }
            }
        }
    }

    /**
     * This table is created as a field initializer, so it exists before the constructor body adds
     * fields to it, even though it is declared last.
     */
    private Hashtable textfields = new Hashtable();

}
