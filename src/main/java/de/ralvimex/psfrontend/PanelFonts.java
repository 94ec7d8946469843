/*
 * Presents the installed font directories as two lists, inactive and active, lets the user move
 * selected entries between them, and adds new directories either by picking one or by converting
 * the old font directory into a new one. Installed directories come from the configuration and
 * active ones from the profile, both kept as "(path)(path)" strings; updateState rebuilds the
 * visible lists from them, dropping active entries that are not installed. The list listeners
 * store the selected indices in a shared vector that the ">>" and "<<" buttons consume, and every
 * move rewrites the profile's active list. A conversion runs on a low-priority background thread
 * while a modal progress dialog blocks; the thread's console output drives the bar, a message
 * reports the outcome, and on success the new directory is registered as both installed and
 * active.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.fonts.ConvFont;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.DateTime;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.EqualButtonGroup;
import de.ralvimex.std.gui.filechooser.FileChooser;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.CaptureStderr;
import de.ralvimex.std.io.CaptureStdout;
import de.ralvimex.std.io.CaptureTargetLogFile;
import de.ralvimex.std.io.Filename;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.FontMetrics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Gives a list of preselected fonts to work with. Allows installing new
 * fonts.
 */
class PanelFonts extends PSPanel 
{
    /* -- Member class variables. ---------------------------------- */
    static private final String  rcsID    = "$Id: PanelFonts.java,v 1.31 2017-02-21 13:25:46 dev Exp $";
    /* ------------------------------------------------------------- */
    
    private static final int BWIDTH    = 4;
    private static final String FSEP   = System.getProperty("file.separator");
    /**
     * Source directory for a conversion: the projects path plus "fonts", always ending with the
     * file separator.
     */
    private static final String OLDFONTDIR = ArtCom.getProjectsPath()+FSEP+"fonts"+FSEP;
    private static final String STANDARD_NAME = "Standard";

    private JButton        butActive_m;
    private JButton        butNotActive_m;
    private JButton        butAdd_m;
    private JButton        butUpdate_m;
    private JPanel         panelLists_m;
    private JList          listActive_m;
    private JList          listNotActive_m;
    private DefaultListModel        activeFonts_m;
    private DefaultListModel        notActiveFonts_m;
    private DefaultListModel        instFonts_m;
    private ButtonListener listenerButton_m;
    private FileChooser    fileChooser_m;
    /**
     * Indices selected in whichever list was selected last, written by fillVector from the list
     * listeners and consumed and cleared by moveFonts.
     */
    private Vector         vecInd_m = new Vector(20);

    /**
     * Target directory of a conversion, derived once from the configured standard font directory
     * by getNewFontDirectoryName.
     */
    private String         newFontDir_m;

    public PanelFonts(PSMediator mediator)
    {
        super(mediator);
        newFontDir_m = getNewFontDirectoryName(
                getConfig().getStandardFontDir());
        instFonts_m = new DefaultListModel();
        notActiveFonts_m = new DefaultListModel();
        activeFonts_m = new DefaultListModel();
        // The installed list is filled once here from the configuration; the active and inactive
        // lists stay empty until updateState runs.
        stringToFontList(getConfig().getFontDirList(), instFonts_m);

        listenerButton_m = new ButtonListener();
        fileChooser_m = GUIFactory.createFileChooser();
        // directories only
        fileChooser_m.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // The chooser opens in the font path stored in the profile; selectFontDirectory later
        // overrides this with the projects path.
        fileChooser_m.setCurrentDirectory(new File(getProfile().getFontPath()));
        fileChooser_m.setApproveButtonText(getMessage("Select"));

        // create the lists
        panelLists_m = createLists();

        // put all together
        JPanel panel = new JPanel(new BorderLayout(0, BWIDTH*6));
        panel.setBorder(BorderFactory.createEmptyBorder(BWIDTH+1, BWIDTH+1, BWIDTH+1, BWIDTH+1));
        panel.add(panelLists_m, BorderLayout.CENTER);
        this.add(panel);
    }

    private JPanel createLists()
    {
        // East, active
        listActive_m = new JList(activeFonts_m);
        listActive_m.addListSelectionListener(new ListListenerActive());

        // West, inactive
        listNotActive_m = new JList(notActiveFonts_m);
        listNotActive_m.addListSelectionListener(new ListListenerNotActive());

        // make a scrollpane
        JScrollPane scrollInactive = new JScrollPane(listNotActive_m);

        // make a boarder for the list
        JPanel ps1 = new JPanel();
        ps1.setLayout(new GridLayout(1, 1));
        ps1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(BWIDTH, BWIDTH, BWIDTH, BWIDTH),
                getMessage("InActive")));
        ps1.add(scrollInactive);

        // make a scrollpane
        JScrollPane scrollActive = new JScrollPane(listActive_m);

        // make a boarder for the list
        JPanel ps2 = new JPanel();
        ps2.setLayout(new GridLayout(1, 1));
        ps2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(BWIDTH, BWIDTH, BWIDTH, BWIDTH),
                getMessage("Active")));
        ps2.add(scrollActive);

        // sizes
        JLabel ll = new JLabel();
        // Both list panels get the same fixed width, the wider of the two title texts measured in
        // the default label font, with a height of zero so the layout decides the height.
        FontMetrics fm = ll.getFontMetrics(ll.getFont());
        int w1 = fm.stringWidth(getMessage("InActive"));
        int w2 = fm.stringWidth(getMessage("Aactive"));
        w1 = Math.max(w1, w2);
        Dimension dim = new Dimension(w1, 0);
        ps1.setPreferredSize(dim);
        ps1.setMaximumSize(dim);
        ps1.setMinimumSize(dim);
        ps2.setPreferredSize(dim);
        ps2.setMaximumSize(dim);
        ps2.setMinimumSize(dim);

        JPanel psb = new JPanel();
        // The large bottom inset of the button panel pushes the buttons toward the top of the
        // centre area.
        psb.setBorder(BorderFactory.createEmptyBorder(0, 3*BWIDTH, 18*BWIDTH, 3*BWIDTH));
        psb.add(createButtons());

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(ps1, BorderLayout.WEST);
        panel.add(psb, BorderLayout.CENTER);
        panel.add(ps2, BorderLayout.EAST);

        return panel;
    }

    private JPanel createButtons()
    {
        // create the buttons
        butActive_m = new JButton(">>");
        butActive_m.addActionListener(listenerButton_m);
        // Both move buttons start disabled; a list listener enables the matching one when
        // something is selected.
        butActive_m.setEnabled(false);
        butNotActive_m = new JButton("<<");
        butNotActive_m.addActionListener(listenerButton_m);
        butNotActive_m.setEnabled(false);
        butAdd_m = new JButton(getMessage("AddFont"));
        butAdd_m.addActionListener(listenerButton_m);
        butAdd_m.setActionCommand("addfont");
        butUpdate_m = new JButton(getMessage("Update"));
        butUpdate_m.addActionListener(listenerButton_m);
        butUpdate_m.setActionCommand("update");

        EqualButtonGroup eqBut = new EqualButtonGroup(22);
        eqBut.addButton(butActive_m);
        eqBut.addButton(butNotActive_m);
        eqBut.addButton(butAdd_m);
        eqBut.addButton(butUpdate_m);

        return eqBut.getPanel();
    }

    public void updateState()
    {
        // The active list must be rebuilt before the inactive one, because the inactive list is
        // derived as installed minus active.
        activeFonts_m.removeAllElements();
        notActiveFonts_m.removeAllElements();
        createActiveFontDirList();
        createNotActiveFontsList(instFonts_m, activeFonts_m, notActiveFonts_m);
    }

    // This procedure creates the active font directory list.
    private void createActiveFontDirList()
    {
        // create the active list
        stringToFontList(getProfile().getFontDirList(), activeFonts_m);
        // check if installed
        for (int i=0; i < activeFonts_m.size(); i++) {
            // Active entries that are not installed are removed; after a removal the later
            // elements shift left, so i is stepped back to look at the same slot again, e.g. with
            // three entries and index 1 removed, the former third entry is checked next at index
            // 1.
            if (!instFonts_m.contains(activeFonts_m.elementAt(i))) {
                activeFonts_m.remove(i);
                --i;
            }
        }
    }

    /**
     * Produces the stored form "(path)(path)"; for fonts with paths /a and /b the result is
     * "(/a)(/b)", and an empty list gives an empty string.
     */
    private String fontListToString(DefaultListModel list)
    {
        String str = "";
        PSFont font;

        for (int i=0; i < list.getSize(); i++) {
            font = (PSFont)list.getElementAt(i);
            str += "("+font.getPath()+")";
        }
        return str;
    }

    /**
     * Splitting on ")" turns "(/a)(/b)" into the tokens "(/a" and "(/b"; after trimming, the first
     * character is dropped, whatever it is, to leave the path.
     */
    private void stringToFontList(String str, DefaultListModel list)
    {
        String path;
        PSFont font;
        StringTokenizer st = new StringTokenizer(str, ")");

        while (st.hasMoreTokens()) {
            try {
                path = st.nextToken().trim();
                // A token that is empty after trimming, such as trailing blanks after the last
                // ")", ends the parsing instead of being skipped.
                if (path.length() >= 1) {
                    path = path.substring(1, path.length());
                    font = new PSFont(path.trim());
                    // Only entries whose PSFont reports that it exists are added; any exception
                    // while handling a token drops just that token.
                    if (font.exists()) list.addElement(font);
                } else {
                    break;
                }
            } catch (Exception e) {}
        }
    }

    private DefaultListModel vectorToList(Vector vec)
    {
        DefaultListModel list = new DefaultListModel();

        for (int i=0; i < vec.size(); i++) {
            list.addElement(vec.elementAt(i));
        }
        return list;
    }

    private Vector listToVector(DefaultListModel list)
    {
        Vector vec = new Vector();

        for (int i=0; i < list.size(); i++) {
            vec.addElement(list.elementAt(i));
        }
        return vec;
    }

    // Compares all fonts from 'installed' with all fonts in 'active' and
    // puts the not active fonts into the 'notActive' list.
    private void createNotActiveFontsList(DefaultListModel installed,
            DefaultListModel active, DefaultListModel notActive)
    {
        boolean found = false;
        PSFont font;
        // The target list is cleared first, and membership in the active list is decided by
        // contains, that is by PSFont equality, not by identity.
        notActive.removeAllElements();
        
        for (int i=0; i < installed.size(); i++) {
            font = (PSFont)installed.elementAt(i);
            if (!active.contains(font)) {
                notActive.addElement(font);
            }
        }
    }

    private void printList(DefaultListModel list)
    {
        PSFont font;
        
        for (int i=0; i < list.size(); i++) {
            font = (PSFont)list.elementAt(i);
            // Writes each path to standard output prefixed with "> ".
            System.out.println("> "+font.getPath());
        }
    }
    
    /**
     * Clearing the other list's selection fires that list's listener too, but there
     * getSelectedIndex is -1, so it changes nothing and only one list holds a selection at a time.
     */
    class ListListenerNotActive implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
            // Adjusting events are ignored so the indices are recorded once, when the selection
            // has settled.
            if (!e.getValueIsAdjusting()) {
                if (listNotActive_m.getSelectedIndex() != -1) {
                    listActive_m.clearSelection();
                    // create index vector
                    fillVector(vecInd_m, listNotActive_m.getSelectedIndices());
                    butActive_m.setEnabled(true);
                    butNotActive_m.setEnabled(false);
                }
            }
        }
    }

    class ListListenerActive implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
            if (!e.getValueIsAdjusting()) {
                if (listActive_m.getSelectedIndex() != -1) {
                    listNotActive_m.clearSelection();
                    // create index vector
                    fillVector(vecInd_m, listActive_m.getSelectedIndices());
                    butActive_m.setEnabled(false);
                    butNotActive_m.setEnabled(true);
                }
            }
        }
    }

    // This procedure fills the argument vector with the values of the indices array.
    private void fillVector(Vector vec, int[] ind)
    {
        // JList returns selected indices in increasing order, and moveFonts relies on that order;
        // each int is boxed to an Integer.
        vec.removeAllElements();
        
        for (int i=0; i < ind.length; i++) {
            vec.addElement(ind[i]);
        }
    }

    class ButtonListener implements ActionListener
    {
        private final int MAXBARVALUE = 1000;
        /**
         * The progress bar is created once and reused for every conversion, with its value and
         * maximum reset before each dialog.
         */
        private JProgressBar pb_m = new JProgressBar(0, MAXBARVALUE);
        private JDialog dialog_m = null;
        private JPanel panel_m = null;
        
        public void actionPerformed(ActionEvent e)
        {
            String cmd = e.getActionCommand();

            if (cmd.equals(">>")) {
                // active
                moveFonts(notActiveFonts_m, activeFonts_m, vecInd_m);
                if (notActiveFonts_m.size() == 0) {
                    butActive_m.setEnabled(false);
                }
                // Each move writes the new active list back to the profile at once.
                getProfile().setFontDirList(fontListToString(activeFonts_m));
            } else if (cmd.equals("<<")) {
                // inactive
                moveFonts(activeFonts_m, notActiveFonts_m, vecInd_m);
                if (activeFonts_m.size() == 0) {
                    butNotActive_m.setEnabled(false);
                }
                getProfile().setFontDirList(fontListToString(activeFonts_m));
            } else if (cmd.equals("addfont")) {
                onAddFonts();
            } else if (cmd.equals("update")) {
                onUpdateFonts();
            } else {
                ErrorManager.showFatalI18NError("UnexpectedElse");
            }
        }

        private void moveFonts(DefaultListModel from, DefaultListModel to,
                               Vector indices)
        {
            Integer    index;
            PSFont     font = null;

            for (int i=0; i < indices.size(); i++) {
                index = (Integer)indices.elementAt(i);
                // Each earlier removal shifts later items left by one, so the i-th stored index is
                // reduced by i; selecting indices 1 and 3 in [a,b,c,d] removes b, leaving [a,c,d],
                // then removes index 2, which is d.
                font = (PSFont)from.elementAt(index.intValue()-i);
                from.remove(index.intValue()-i);
                to.addElement(font);
            }
            // The field is cleared rather than the parameter; every caller passes vecInd_m, so the
            // indices cannot be applied twice.
            vecInd_m.removeAllElements();
        }

        private void onAddFonts()
        {
            if (!newFontDirExists()) {
                if (convertNow()) {
                    // The thread is started before the dialog is shown, because the modal show
                    // blocks this call until the thread disposes the dialog.
                    ConvertThread ct = new ConvertThread(ConvFont.REPLACE_ALL);
                    ct.start();
                    pb_m.setValue(0);
                    // The maximum is the file count under the old font directory, but at least
                    // 1000: 250 files gives 1000, 4000 files gives 4000.
                    pb_m.setMaximum(Math.max(countFontFiles(OLDFONTDIR), MAXBARVALUE));
                    showProgressDialog(pb_m);
                }
            } else {
                selectFontDirectory();
            }
        }

        private void onUpdateFonts()
        {
            // Without a converted directory an update falls back to the full add-and-convert flow.
            if (!newFontDirExists()) {
                onAddFonts();
            } else {
                ConvertThread ct = new ConvertThread(ConvFont.REPLACE_NONE);
                ct.start();
                pb_m.setValue(0);
                // With a maximum of only 50 the bar wraps back to zero repeatedly, since runit
                // resets it on reaching the maximum.
                pb_m.setMaximum(50);
                showProgressDialog(pb_m);
            }
        }
        
        private boolean newFontDirExists()
        {
            return (new File(newFontDir_m)).exists();
        }
        
        private boolean convertNow()
        {
            final String title = getMessage("ConvertTitle");
            final String msg   = getMessage(
                    "ConvertText",
                    new Object[] {OLDFONTDIR, newFontDir_m});
            final String okayButton = getMessage("OkayButton");
            final String cancelButton = getMessage("CancelButton");
            Object[] options = { okayButton, cancelButton };

            int answer = JOptionPane.showOptionDialog(
                    null,                         // the parent that the dialog blocks
                    msg,                          // the dialog message array
                    title,                        // the title of the dialog window
                    JOptionPane.YES_NO_OPTION,    // option type
                    JOptionPane.QUESTION_MESSAGE, // message type
                    null,                         // optional icon, use null to use the default icon
                    options,                      // options string array, will be made into buttons
                    options[0]                    // option that should be made into a default button
            ); // show a question-message dialog

            // 0 is the index of the okay option; cancel gives 1 and closing the dialog gives
            // CLOSED_OPTION, so both count as declining.
            if (answer == 0) {
                return true;
            }
            return false;
        }

        private int countFontFiles(String path)
        {
            int count = 0;
            File source = new File(path);
            // list is null when the path is not a readable directory, which makes the count 0;
            // subdirectories are counted recursively and only regular files add to the count.
            String list[] = source.list();

            if (list != null) {
                for (int i=0; i < list.length; i++) {
                    File sf = new File(path, list[i]);
                    if (sf.isFile()) {
                        count++;
                    } else if (sf.isDirectory()) {
                        count += countFontFiles(sf.getPath());
                    }
                }
            }
            return count;
        }

        private void selectFontDirectory()
        {
            fileChooser_m.setSelectedFile(new File(newFontDir_m));
            fileChooser_m.setCurrentDirectory(new File(ArtCom.getProjectsPath()));
            // The chooser is preselected on the conversion target and opened in the projects path.
            int retval = fileChooser_m.showDialog(getFrame(),
                                getMessage("Select"));
            
            // 0: approved
            if (retval == JFileChooser.APPROVE_OPTION) {
                fileChooser_m.getSelectedFile();
                String path = Filename.cleanPath(fileChooser_m.getSelectedFile().getAbsolutePath());
                PSFont font = new PSFont(path);
                // A directory already installed is rejected with a warning; otherwise it is added
                // and its parent becomes the profile's starting font path for next time.
                if (!instFonts_m.contains(font)) {
                    addFontDirectory(path);
                    getProfile().setFontPath(
                        Filename.cleanPath(fileChooser_m.getSelectedFile().getParent()));
                } else {
                    ErrorManager.showError(
                        getMessage("AddFontError", new Object[] {path}), ErrorManager.WARNING);
                }
            }
        }

        private void addFontDirectory(String path)
        {
            // A new directory becomes both installed and active, and both lists are persisted:
            // active to the profile, installed to the configuration. Adding a duplicate does
            // nothing.
            PSFont font = new PSFont(path);
            if (!instFonts_m.contains(font)) {
                instFonts_m.addElement(font);
                activeFonts_m.addElement(font);
                getProfile().setFontDirList(fontListToString(activeFonts_m));
                getConfig().setFontDirList(fontListToString(instFonts_m));
            }
        }

        private void showProgressDialog(JProgressBar pb)
        {
            //--- modal dialog, no close button ------------------
      
            JPanel panLab = new JPanel(new GridLayout(0, 1, 0, BWIDTH+2));
            panLab.setBorder(BorderFactory.createEmptyBorder(BWIDTH+2, BWIDTH+2, BWIDTH+1, BWIDTH+1));
            panLab.add(new JLabel(getMessage("PleaseWait1")));
            panLab.add(new JLabel(getMessage("PleaseWait2")));

            panel_m = new JPanel(new BorderLayout(0, 1));
            panel_m.setBorder(BorderFactory.createEmptyBorder(3*BWIDTH, 3*BWIDTH, 3*BWIDTH-1, 3*BWIDTH-1));
            panel_m.add(panLab, BorderLayout.CENTER);
            panel_m.add(pb, BorderLayout.SOUTH);

            dialog_m = new JDialog(getFrame(),
                        getMessage("WaitDialogTitle"), true);
            dialog_m.getContentPane().add(panel_m, BorderLayout.CENTER);
            dialog_m.pack();
            // Together with the modal flag this leaves the dialog to be closed only by the
            // conversion thread's dispose.
            dialog_m.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            dialog_m.addWindowListener(new WindowAdapter() { });
    
            // center
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice gd = ge.getDefaultScreenDevice();
            DisplayMode dm = gd.getDisplayMode();

            Dimension scSize = new Dimension(dm.getWidth(),dm.getHeight());
            Dimension size = dialog_m.getPreferredSize();

            // Centring halves the screen size and the dialog size and subtracts: a 1920x1080
            // screen with a 300x100 dialog puts it at (810, 490).
            scSize.height /= 2;
            scSize.width  /= 2;
            size.height   /= 2;
            size.width    /= 2;
    
            dialog_m.setLocation(scSize.width - size.width,
                         scSize.height - size.height);
    
            // show blocks here until the dialog is disposed; the panel is then revalidated and
            // repainted to reflect any added directory.
            dialog_m.show();

            revalidate();
            repaint();
        }

        private class ConvertThread extends Thread
        {
            private Runnable runit;
            private Runnable finish;
            private int      value = 0;
            private int      replace = ConvFont.REPLACE_ALL;

            // update: 1: new, 2: update
            public ConvertThread(int replace)
            {
                // The thread runs at minimum priority; replace selects between a full conversion
                // from the add flow and a non-replacing update from the update flow.
                this.setPriority(Thread.MIN_PRIORITY);
                this.replace = replace;
                
                // advances the progress bar, wrapping around at its maximum
                this.runit = new Runnable()
                    {
                        public void run()
                        {
                            // value is counted up by MyPrintStream on the worker thread, and this
                            // runnable copies it into the bar on the event thread.
                            if (value >= pb_m.getMaximum()) {
                                value = 0;
                            }
                            pb_m.setValue(value);
                        }
                    };
                
                // registers the converted font directory
                this.finish = new Runnable()
                    {
                        public void run()
                        {
                            // Runs on the event thread and registers the converted directory as
                            // installed and active.
                            addFontDirectory(newFontDir_m);
                        }
                    };
            }

            public void run()
            {
                String message = "";
                try {
                    // Waits two seconds before converting; an interruption only shortens the wait.
                    Thread.sleep(2000);
                } catch (Exception e) {
                    // ignore
                }
                
                // The original System.out is kept so the finally block can restore it whatever the
                // outcome.
                PrintStream oldPS = System.out;
                try {
                    // a new print stream to capture the output
                    MyPrintStream ps = new MyPrintStream(System.out);
                    System.setOut(ps);

                    final String date    = DateTime.getDate(
                            new SimpleDateFormat("ddMMyyyy"));
                    final String time    = DateTime.getTime(
                            new SimpleDateFormat("HHmmss"));
                    // The log name is the config base path, then "convfontD", the date as
                    // ddMMyyyy, "T" and the time as HHmmss, then ".log".
                    final String logfile = getConfig().getBasePath()+
                            "convfontD"+date+"T"+time+".log";
                    final BufferedOutputStream log = new BufferedOutputStream(
                            new CaptureTargetLogFile(logfile));

                    // The same log stream is registered for both standard output and standard
                    // error, so all console output of the run ends up in one file.
                    CaptureStdout.addTarget(log);
                    CaptureStdout.start(true);

                    CaptureStderr.addTarget(log);
                    CaptureStderr.start(true);

                    // do the converting
                    final ConvFont    cf = new ConvFont(OLDFONTDIR, newFontDir_m, true, replace);

                    // With no errors the message reports the file count; otherwise it also gives
                    // the error count and the log file to read.
                    if (cf.getErrorCount() == 0) {
                        message = getMessage(
                                "ConvertOkay", new Object[] {cf.getFileCount()});
                    } else {
                        message = getMessage(
                                "ConvertWarn", new Object[] {
                                cf.getFileCount(),
                                cf.getErrorCount(),
                                logfile});
                    }

                    // The directory is registered even when some files failed, as long as no
                    // exception ended the conversion.
                    SwingUtilities.invokeLater(finish);
                } catch (Exception x) {
                    message = getMessage("ConvertFail");
                    // After a failed full conversion the new directory is deleted; in update mode
                    // it is kept, so an existing conversion survives.
                    if (replace != ConvFont.REPLACE_NONE) {
                        ACFile f = new ACFile(newFontDir_m);
                        f.deleteRecursive();
                    }
                } finally {
                    // delete the temp files AdobeFnt13.lst
                    File dir = new File(newFontDir_m);
                    String list[] = dir.list();
                    File file;
                    if (list != null) {
                        for (int i=0; i < list.length; i++) {
                            // In every outcome, files in the new directory whose names start with
                            // "AdobeFnt13.lst." are deleted.
                            if (list[i].startsWith("AdobeFnt13.lst.")) {
                                String filename = newFontDir_m+'/'+list[i];
                                file = new File(filename);
                                file.delete();
                            }
                        }
                    }

                    // Capturing is stopped and the original System.out restored before the result
                    // is reported.
                    CaptureStdout.stop();
                    CaptureStderr.stop();
                    System.setOut(oldPS);

                    SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                // Disposing on the event thread lets the blocked show call in
                                // showProgressDialog return.
                                dialog_m.dispose();
                            }
                        });
                    JOptionPane.showMessageDialog(null, message);
                }
            }

            class MyPrintStream extends PrintStream
            {
                public MyPrintStream(PrintStream ps)
                {
                    super(ps);
                }
                
                public void write(int b)
                {
                    // Single bytes are routed to the array write so they advance the progress as
                    // well.
                    super.write(new byte[] { (byte) b }, 0, 1);
                }

                public void write(byte[] b, int off, int len)
                {
                    super.write(b, off, len);
                    // Each array write counts as one step, however many bytes it carries, and
                    // schedules a bar update.
                    value++;
                    SwingUtilities.invokeLater(runit);
                }
                
            }

        } // end of ConvertThread
        
    } // end of ButtonListener

    private String getNewFontDirectoryName(String name)
    {
        // Trailing separators are stripped from both paths so the comparison is not affected by
        // them.
        String oldDir = OLDFONTDIR;
        
        if (oldDir.endsWith(FSEP)) {
            oldDir = oldDir.substring(0, oldDir.length()-1);
        }
        if (name.endsWith(FSEP)) {
            name = name.substring(0, name.length()-1);
        }
        
        if (name.equals(oldDir)) {
            // If the configured directory is the old font directory itself, the target becomes a
            // sibling: "/p/fonts" with old dir "/p/fonts/" gives "/p/fonts.ps3/", so the source is
            // never converted into itself. Any other name is returned without a trailing
            // separator.
            return oldDir+".ps3"+FSEP;
        }
        return name;
    }

}
