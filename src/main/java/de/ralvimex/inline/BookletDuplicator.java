/*
 * A Swing tool that copies each PDF in an input directory into an output directory, once for every
 * record of a semicolon-separated catalogue CSV whose print-version column matches a version taken
 * from the PDF's file name. Each copy is named from a file name mask. The mask holds `<KW>`,
 * `<DateRange>` and `<n>` placeholders, where n is a CSV column number. Settings are read from a
 * properties file under the custom path into labels and text fields, and are written back when the
 * window closes. Run copies the form into the value fields through loadVariablesFromGUI, checks
 * the paths and opens the log. doIt then resolves the mask with validateDsnStructure, which must
 * run first because it stores dsnStructVal for getOutputFileName, and calls processFile once per
 * PDF.
 */
package de.ralvimex.inline;

import de.ralvimex.colorlogic.GridLayout2;
import de.ralvimex.profilecom.SpringUtilities;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.gui.ACSwingUtilities;
import de.ralvimex.std.util.ACFileUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Holds the form components together with plain value fields copied from them. The value fields
 * are filled only by loadVariablesFromGUI. They therefore reflect the form as it was at the last
 * Run, save or close, not as it is now.
 */
public class BookletDuplicator {

    // constants
    private static final String CHAR_BIGGER_THAN = ">";
    /**
     * Empty string used as the "no print version" result of getPrintVersionFromInputFile and as
     * the cleared value readConfig stores for unusable paths.
     */
    private static final String CHAR_EMPTY_STRING = "";
    private static final String CHAR_LOWER_THAN = "<";
    private static final String CHAR_NEW_LINE = "\n";
    private static final String CHAR_QUOTATION = "'";
    private static final String CHAR_SEMI_COLON = ";";
    private static final String CHAR_SPACE = " ";
    private static final String CHAR_UNDER_SCORE  = "_";
    /**
     * Property keys shared by readConfig, updateConfiguration and the load-settings button. A
     * settings file written under other keys loads as if those values were missing, so readConfig
     * resets them to defaults or empty.
     */
    private static final String CONFIG_CSV_FILE = "csv";
    private static final String CONFIG_COLUMN = "column";
    private static final String CONFIG_INPUT_DIR = "input";
    private static final String CONFIG_OUTPUT_DIR = "output";
    private static final String CONFIG_CALENDER_WEEK = "cw";
    private static final String CONFIG_DSN_STRUCTURE = "dsn";

    private static final String BOOKLET_DUPLICATOR = "Booklet Duplicator";
    private static final String CONFIG_FILE_NAME = "BookletDuplicator.properties";
    private static final String SETTINGS_DIR = "BookletDuplicator-Settings";
    /**
     * Two-digit day, month and year, so Sunday 3 January 2010 formats as 030110.
     */
    private static final String DATE_FORMAT = "ddMMyy";
    private static final String FILE_EXT_CSV = "csv";
    /**
     * Joined between directory and file names when building input, output and settings paths.
     */
    private static final String FILE_SEPARATOR = System.getProperty("file.separator");
    private static final int GUI_ELEMENTS_HEIGHT = 24;
    private static final String ICON_OPEN_FILE = "open18.gif";
    /**
     * Concatenated directly onto the path returned by getBitsdatPath in openLog, with no separator
     * added there.
     */
    private static final String LOG_FILE = "BookletDuplicator.log";
    
    // defaults from properties file
    private static final String DEFAULT_COLUMN = "1";
    private static final String DEFAULT_CW = "1";
    /**
     * Default mask. For week 50 it becomes KW50_ plus the resolved date range plus an underscore,
     * then the value of CSV column 6 and .pdf.
     */
    private static final String DEFAULT_DSN_STRUCTURE = "KW<KW>_<DateRange>_<6>.pdf";
    /**
     * Starting value of the parsed file print version. It differs from the -2 start used for the
     * CSV value, so two non-numeric versions can never match through the integer comparison.
     */
    private static final int DEFAULT_PRINT_VERSION_INT = -1;
    private static final String DEFAULT_PRINT_VERSION_STR = CHAR_EMPTY_STRING;
    
    /**
     * Placeholders resolved in validateDsnStructure before the numeric column keys are collected,
     * so they are never taken for keys.
     */
    private static final String KEY_DATE_RANGE = "<DateRange>";
    private static final String KEY_KW = "<KW>";
    
    // GUI objects
    private JLabel txtCsv;
    private JLabel txtInput;
    private JLabel txtOutput;
    /**
     * Week and column fields carry digit-only document filters installed in createPanelCW and
     * createPanelColumn.
     */
    private JTextField cwTF;
    private JTextField dsnTF;
    private JTextField columnTF;

    // GUI values
    private String csv;
    private String input;
    private String output;
    private String dsnStruct;
    /**
     * Mask after `<KW>` and `<DateRange>` have been replaced. It is set by validateDsnStructure
     * and read by getOutputFileName for every copy.
     */
    private String dsnStructVal;
    /**
     * Calendar week parsed from the form. Any integer is accepted, including 0 or values above 53.
     */
    private int cw;
    /**
     * One-based CSV column holding the print version. loadVariablesFromGUI guarantees it is at
     * least 1.
     */
    private int column;
    
    // log
    private BufferedWriter log;
        
    /**
     * Builds and shows the window directly on the calling thread. All further work happens in
     * button and window listeners.
     */
    public static void main(String[] args) {
        BookletDuplicator bd = new BookletDuplicator();
        bd.showGUI();
    }
    
    /**
     * Returns how many copies were made across all PDFs. Any exception aborts the remaining files,
     * and copies already written stay in the output directory.
     */
    private int doIt() throws Exception {
        
        // counter for newly created pdf file
        int c = 0;
        File dirInput = new File(input);
        
        // read directory and filter pdf files
        String[] files = dirInput.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".pdf");
            }
        });

        if (files == null || files.length == 0) {
            throw new BookletDuplicatorException("Input directory contains no pdf files");
        }
        else {

            // read structure/mask of output file name and extract keys/column numbers from blaetterkatalog.csv file
            List keys = validateDsnStructure(dsnStruct);
            if (keys.isEmpty()) {
                throw new BookletDuplicatorException("At least one field from the Blaetterkatalog.csv file must be selected, eg. <6>");
            }
            
            // process files
            for (int i = 0; i < files.length; i++) {
                
                // get input (pdf) file name
                String from = input + FILE_SEPARATOR + files[i];
                
                // process file
                c += processFile(from, keys);
            }
        }
        
        // return nr of created files
        return c;
    }

    /**
     * Copies one PDF once per CSV record whose print-version column equals the file's print
     * version, and returns the number of copies. The CSV is opened and read in full for every
     * input file.
     */
    private int processFile(String from, List keys) throws Exception {
        
        // counter of created files
        int c = 0;

        // log the processed file
        writeLog("  processing file "+getStr(from));
        
        // get print version (value from column) ie. numerical part of the right hand site of input file name separated by '-'
        String printVersion = getPrintVersionFromInputFile(from);
        
        // numerical print version, also matches csv values like "05" against "5"
        int printVersionInt = DEFAULT_PRINT_VERSION_INT;
        // Parsing lets "05" in the file name match "5" in the CSV. A non-numeric version such as
        // "A1" keeps the -1 start value.
        try {
            printVersionInt = Integer.parseInt(printVersion);
        }
        catch (NumberFormatException nfe) {
            // print version is an alphanumeric string
        }
        
        // skip/ignore file without print version (ie. numerical part of input file name)
        if (printVersion.equals(DEFAULT_PRINT_VERSION_STR)) {
        }
        else {
            
            // read blaetterkatalog.csv file
            InputStreamReader isr = new InputStreamReader(new FileInputStream(csv));
            BufferedReader br = new BufferedReader(isr);
            
            // read and process line by line
            while (br.ready()) {
                String line = br.readLine();
                
                // skip(ignore) empty line
                if (line != null && line.trim().length() > 0) {

                    // trim line
                    line = line.trim();
                    
                    // split line into columns/fields - delimiter ';'
                    String[] fields = line.split(CHAR_SEMI_COLON);
                    
                    if (fields != null && fields.length > 0) {
                        
                        // Column 3 against the record "a;b" throws. The exception ends the whole
                        // run, not just this file.
                        if (column > fields.length) {
                            throw new BookletDuplicatorException("Record in Blaetterkatalog.csv file does not contain column "+column);
                        }
                        else {
                            
                            // read columns.....
                            String pv = fields[column - 1];
                            
                            // alphanumeric print version?
                            int pvInt = -2;
                            try {
                                pvInt = Integer.parseInt(pv);
                            }
                            catch (NumberFormatException nfe) {
                                // print version is an alphanumeric string
                            }
                            
                            // ... and compare print versions of input file name and csv file
                            if (printVersion.equals(pv) || printVersionInt == pvInt) {
                                
                                // build destination file name and execute copy command
                                String to = getOutputFileName(keys, fields);

                                // print destination file name, eg. KW50_101282_6.pdf
                                System.out.println(to);
                                
                                try {
                                    // Target path is the output directory plus the resolved name,
                                    // for example KW50_101282_6.pdf as printed above.
                                    ACFileUtils.copy(from, to);
                                    
                                    // log the created file
                                    writeLog("     created file "+getStr(to));
                                    
                                    // count created file
                                    c++;
                                }
                                catch (IOException ioe) {
                                    // Only the message is passed on, so showError has no cause to
                                    // append for copy failures.
                                    throw new BookletDuplicatorException("IOException when copying file "+getStr(from));
                                }
                            }
                        }
                    }
                }
            }

            // close blaetterkatalog.csv file
            br.close();

        }

        // return nr of newly created booklets
        return c;
    }
    
    /**
     * Substitutes every `<n>` key in dsnStructVal with field n of the current record and prefixes
     * the output directory. For keys ["6"], record fields f1..f6 and mask KW50_x_<6>.pdf, the
     * result is output/KW50_x_f6.pdf.
     */
    private String getOutputFileName(List keys, String[] fields) throws Exception {
        
        // get resolved file name structure
        String out = dsnStructVal;
        
        // replace each key with the value of its field
        for (int i = 0; i < keys.size(); i++) {

            // get key, eg. '6' equivalent to nr of column
            String key = (String)keys.get(i);

            // surround key with '<' and '>', eg. '6' -> '<6>'
            String k = CHAR_LOWER_THAN + key + CHAR_BIGGER_THAN;
            
            // Cannot fail to parse, because validateDsnStructure adds only strings that
            // Integer.parseInt accepted.
            int ki = Integer.parseInt(key);
            
            // make sure key is in range of columns
            if (ki > fields.length) {
                throw new BookletDuplicatorException("Record in Blaetterkatalog.csv file does not contain field "+ki);
            }
            else {
                
                // replace '<6>' with value, eg. 'KW50_091228_<6>.pdf' with 'KW50_091228_12.pdf' 
                out = out.replace(k, fields[ki - 1]);
            }
        }
        
        // add output directory path and file separator
        out = output + FILE_SEPARATOR + out;
        
        return out;
    }
    
    /**
     * Returns the numeric placeholder contents of the mask in order of appearance, duplicates
     * included. As a side effect it stores the mask with week and date range filled in into
     * dsnStructVal. Throws on a null or blank mask.
     */
    private List validateDsnStructure(String in) throws Exception {

        // create list of keys(integers) for csv column extraction
        List keys = new ArrayList();
        
        // check null and empty
        if (in == null || in.trim().length() == 0) {
            throw new BookletDuplicatorException("File name structure is empty");                
        }
        else {
            
            // trim input string
            in = in.trim();
            
            // replace <KW> with configured week
            if (in.indexOf(KEY_KW) > -1) {
                in = in.replace(KEY_KW, String.valueOf(cw));
            }
            
            // replace <DateRange> with range of configured week, eg. '091227_100102'
            if (in.indexOf(KEY_DATE_RANGE) > -1) {
                in = in.replace(KEY_DATE_RANGE, getDateRange(cw));
            }
            
            // keep resolved structure for building the output file names
            dsnStructVal = in;

            // search for '<' and grab column name from csv file
            int openPos = in.indexOf(CHAR_LOWER_THAN, 0);
            while (openPos > -1) {
                int closePos = in.indexOf(CHAR_BIGGER_THAN, openPos);                
                // A '<' with no later '>' is ignored. The scan still moves on to any further '<'.
                if (closePos > -1) {
                    
                    // get column name
                    String s = in.substring(openPos + 1, closePos);
                    try {
                        Integer.parseInt(s);
                        keys.add(s);
                    }
                    catch (NumberFormatException nfe) {
                        // invalid key
                    }
                }
                
                // next '<'
                openPos = in.indexOf(CHAR_LOWER_THAN, openPos + 1);
            }
        }
        
        // do not check keys for validity here - if not exists in csv file then fail
        return keys;
    }
    
    /**
     * Returns the first and last day of the given week as two ddMMyy dates joined by an
     * underscore. Weeks start on Sunday, and week 1 is the first week with at least 3 days in the
     * year. The current year is used unless that week started more than seven days ago, in which
     * case the same week of next year is used.
     */
    private String getDateRange(int week) {
        
        String out = CHAR_EMPTY_STRING;

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        // Uses the default time zone and locale for the current year and for the "a week ago"
        // comparison.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        // Clearing removes the current time fields. Only week and year are then set, so getTime
        // resolves to the week's first day, Sunday, at midnight.
        calendar.clear();
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.setMinimalDaysInFirstWeek(3);
        calendar.set(Calendar.WEEK_OF_YEAR, week);
        calendar.set(Calendar.YEAR, year);

        // first day of the week in the current year
        Date firstDay = calendar.getTime();

        // weekAgo is now minus 7 days. For example, asking for week 2 in December gives a start
        // date in the past, so the same week of the next January is used.
        Calendar weekAgo = Calendar.getInstance();
        // Adding -7 to DAY_OF_WEEK rolls into month and year as needed, giving the moment exactly
        // seven days ago.
        weekAgo.add(Calendar.DAY_OF_WEEK, - 7);
        // A week that began earlier than seven days ago is taken to mean next year. Asking for
        // week 2 in December therefore gives January dates of the following year.
        if (firstDay.before(weekAgo.getTime())) {
            
            // week lies more than a week in the past, so it belongs to the next year

            calendar.clear();
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);
            calendar.setMinimalDaysInFirstWeek(3);
            calendar.set(Calendar.WEEK_OF_YEAR, week);
            calendar.set(Calendar.YEAR, year + 1);

            firstDay = calendar.getTime();
        }
        out = sdf.format(firstDay);

        // last day of the week
        calendar.add(Calendar.DAY_OF_WEEK, 6);
        Date lastDay = calendar.getTime();

        out = out + CHAR_UNDER_SCORE + sdf.format(lastDay);
        
        return out;
    }

    /**
     * Takes the text between the last '-' and the next '.' after it. With no '-' the search starts
     * at index 0, so 123.pdf yields "123"; a-1.2.pdf yields "1". A name without a '.' after the
     * last '-' yields "".
     */
    private String getPrintVersionFromInputFile(String in) {
        
        // empty string if no print version is found
        String out = CHAR_EMPTY_STRING;

        // get file name from input file(path)
        File f = new File(in);
        String dsn = f.getName();
        
        // get index of last '-' (dash)
        int dashPos = dsn.lastIndexOf("-");
        
        // get index of first '.' (dot) after last '-' (dash)
        int dotPos = dsn.indexOf(".", dashPos + 1);
        
        // extract print version
        if (dotPos > -1) {
            // The result is kept whole if any character is a digit, so "A1" is accepted while "AB"
            // falls through to the empty string.
            String printVersion = dsn.substring(dashPos + 1, dotPos);
            
            // accept the print version if it contains at least one digit
            for (int i = 0; i < printVersion.length(); i++) {
                String c = printVersion.substring(i, i + 1);
                try {
                    // Parsing one character at a time succeeds exactly for a single digit
                    // character.
                    Integer.parseInt(c);
                    return printVersion;
                }
                catch (NumberFormatException n) {
                    
                }
            }
        }
        
        return out;        
    }

    /**
     * Stacks the settings management, settings and button panels in one column inside a scroll
     * pane. The management panel's listeners use txtCsv and the other fields, which
     * createPanelSettings assigns afterwards; this works only because the listeners run after the
     * window is built.
     */
    private void showGUI() {

        // apply look and feel
        ACSwingUtilities.useArtComLookAndFeel();
        
        // create panel - sizes already set
        JPanel panelAll = new JPanel();
        panelAll.setLayout(new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        
        panelAll.add(createPanelSettingsManagement(), c);
        
        c.gridy = 1;
        panelAll.add(createPanelSettings(), c);
        
        c.gridy = 2;
        panelAll.add(createPanelButtons(), c);

        JFrame frame = new JFrame(BOOKLET_DUPLICATOR);
        // Closing must not end the application directly, so that the listener can save the form to
        // the default properties file first. The exit happens even if that save reports an error.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                updateConfiguration(ArtCom.getCustomPath() + FILE_SEPARATOR + CONFIG_FILE_NAME);
                System.exit(0);
            }  
        });
        
        // wrap panel in a scroll pane
        JScrollPane scroll = new JScrollPane(panelAll);
        frame.add(scroll);
        
        // Centered on the default screen's current display mode. setBounds repeats the size, and
        // on a screen narrower than 1000 the x position becomes negative.
        int width = 1000;
        int height = 400;
        frame.setSize(width, height);
        
        // center on display
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd = ge.getDefaultScreenDevice();
        
        DisplayMode dm = gd.getDisplayMode();
        Dimension screen = new Dimension(dm.getWidth(), dm.getHeight());
        
        int x = (screen.width - width)/2;
        int y = (screen.height - height)/2;
        
        frame.setBounds(x, y, width, height);
        
        frame.setVisible(true);
    }

    /**
     * Builds the Load, Save and Delete rows for named settings files kept in the settings
     * directory under the custom path.
     */
    private JPanel createPanelSettingsManagement() {
        
        JPanel settingsMngtPanel = new JPanel();
        settingsMngtPanel.setBorder(BorderFactory.createTitledBorder("Settings Management"));
        
        GridLayout2 gridLayout = new GridLayout2(3, 2);
        gridLayout.setVgap(5);
        gridLayout.setHgap(10);
        settingsMngtPanel.setLayout(gridLayout);
        
        // create settings dir for selection of user/department specific settings files for load, save and delete operations
        File settings_dir = new File(ArtCom.getCustomPath() + FILE_SEPARATOR + SETTINGS_DIR);
        // Created on first use so the choosers have a starting directory. mkdir creates only the
        // last directory level.
        if (!settings_dir.exists()) {
            settings_dir.mkdir();
        }
        
        // load settings dialog
        JLabel lblSetLoad = new JLabel("Load settings file", JLabel.LEFT);
        final JFileChooser chooserLoad = new JFileChooser();
        chooserLoad.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooserLoad.setCurrentDirectory(settings_dir);
        
        // button, icon, load settings file...
        ImageIcon openFileIcon = ArtCom.getImageIcon(ICON_OPEN_FILE);
        JButton btnLoad = new JButton(openFileIcon);
        if (openFileIcon != null) {
            btnLoad.setPreferredSize(new Dimension(openFileIcon.getIconWidth(), openFileIcon.getIconHeight()));
        }
        btnLoad.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int returnVal = chooserLoad.showOpenDialog(settingsMngtPanel);
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    File f = chooserLoad.getSelectedFile();
                    // readConfig validates the chosen file as it does the default one. Paths that
                    // no longer exist come back empty, a bad week becomes 1, a bad column 1, and a
                    // blank mask the default.
                    Properties prop = readConfig(f.getAbsolutePath());

                    // update UI elements                    
                    txtCsv.setText(prop.getProperty(CONFIG_CSV_FILE));
                    
                    // disable document filter so the loaded value is not rejected by it
                    AbstractDocument ad = (AbstractDocument)columnTF.getDocument();
                    DocumentFilter df = ad.getDocumentFilter();
                    ad.setDocumentFilter(null);

                    columnTF.setText(prop.getProperty(CONFIG_COLUMN));
                    // These targets are labels and have no filter. Their place between removing
                    // and restoring the filter has no effect on them.
                    txtInput.setText(prop.getProperty(CONFIG_INPUT_DIR));
                    txtOutput.setText(prop.getProperty(CONFIG_OUTPUT_DIR));

                    // enable document filter
                    ad.setDocumentFilter(df);

                    ad = (AbstractDocument)cwTF.getDocument();
                    df = ad.getDocumentFilter();
                    ad.setDocumentFilter(null);

                    cwTF.setText(prop.getProperty(CONFIG_CALENDER_WEEK));
                    
                    ad.setDocumentFilter(df);

                    // The mask field has no document filter, so it is set directly.
                    dsnTF.setText(prop.getProperty(CONFIG_DSN_STRUCTURE));
                }
            }
        });
        
        settingsMngtPanel.add(lblSetLoad);
        settingsMngtPanel.add(btnLoad);
        
        // save settings dialog
        JLabel lblSetSave = new JLabel("Save current settings", JLabel.LEFT);
        
        // button, icon, save settings file...
        JButton btnSave = new JButton(openFileIcon);
        if (openFileIcon != null) {
            btnSave.setPreferredSize(new Dimension(openFileIcon.getIconWidth(), openFileIcon.getIconHeight()));
        }
        btnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The entered name is placed in the settings directory. Cancel returns null, and
                // both null and blank end the action without saving.
                String dsn = JOptionPane.showInputDialog("Enter a file name, please.");
                if (dsn == null || dsn.trim().length() == 0) {
                    // gracefully return if no file name is specified
                }
                else {
                    String filename = settings_dir.getAbsolutePath() + FILE_SEPARATOR + dsn;
                    File f = new File(filename);
                    if (f.exists()) {
                        String message = "file '" + dsn + "' already exists. Overwrite?";
                        String title = "File already exists";
                        int reply = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION);
                        // Only an explicit No cancels. Closing the confirm dialog returns neither
                        // Yes nor No, and the file is then overwritten.
                        if (reply == JOptionPane.NO_OPTION) {
                            return;
                        }
                    }
                    // Saves the current form, not a loaded file. On failure updateConfiguration
                    // has already shown its own error, so only success is reported here.
                    boolean rc = updateConfiguration(filename);
                    if (rc) {
                        String msg = "file '" + dsn + "' created";
                        JOptionPane.showMessageDialog(null, msg);
                    }
                }
            }
        });
        settingsMngtPanel.add(lblSetSave);
        settingsMngtPanel.add(btnSave);
        
        // delete settings dialog
        JLabel lblSetDelete = new JLabel("Delete settings file", JLabel.LEFT);
        final JFileChooser chooserDelete = new JFileChooser();
        chooserDelete.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooserDelete.setCurrentDirectory(settings_dir);

        // button, icon, delete settings file...
        JButton btnDelete = new JButton(openFileIcon);
        if (openFileIcon != null) {
            btnDelete.setPreferredSize(new Dimension(openFileIcon.getIconWidth(), openFileIcon.getIconHeight()));
        }
        btnDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chooser opens in the settings directory but may navigate to and delete any
                // file after confirmation.
                int returnVal = chooserDelete.showOpenDialog(settingsMngtPanel);
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    File f = chooserDelete.getSelectedFile();
                    if (f.exists()) {
                        String message = "Delete the file '"+f.getName()+"'?";
                        String title = "Delete settings file";
                        int reply = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION);
                        if (reply == JOptionPane.YES_OPTION) {
                            f.delete();
                        }
                    }
                }
            }
        });
        settingsMngtPanel.add(lblSetDelete);
        settingsMngtPanel.add(btnDelete);
        
        return settingsMngtPanel;
    }

    /**
     * Builds a six-row, three-column grid. Components fill it left to right, so every row must add
     * exactly three: label, value, and button or spacer. Initial values come from the default
     * properties file, validated by readConfig.
     */
    private JPanel createPanelSettings() {
        
        JPanel settingsPanel = new JPanel();
        settingsPanel.setBorder(BorderFactory.createTitledBorder("Settings"));
        
        GridLayout2 gridLayout = new GridLayout2(6, 3);
        gridLayout.setVgap(5);
        gridLayout.setHgap(10);
        settingsPanel.setLayout(gridLayout);
        
        // A missing default file yields an empty Properties object that readConfig fills with
        // defaults, so first start shows empty paths, week 1, column 1 and the default mask.
        Properties prop = readConfig(ArtCom.getCustomPath() + FILE_SEPARATOR + CONFIG_FILE_NAME);
        
        // blaetterkatalog.csv file row/record
        JLabel lblCsv = new JLabel("Blaetterkatalog.csv file:", JLabel.RIGHT);
        
        // The path is shown in a label, so it changes only through the chooser or by loading a
        // settings file.
        txtCsv = new JLabel(prop.getProperty(CONFIG_CSV_FILE));
        txtCsv.setPreferredSize(new Dimension(670, GUI_ELEMENTS_HEIGHT));
        
        final JFileChooser chooserCsv = new JFileChooser();
        chooserCsv.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooserCsv.setFileFilter(new FileFilter() {
            public boolean accept(File file) {
                String filename = file.getName();
                // Accepts names ending in "csv", without requiring a dot, and directories so the
                // user can navigate.
                return filename.toLowerCase().endsWith(FILE_EXT_CSV) || file.isDirectory();
            }
            public String getDescription() {
                return FILE_EXT_CSV;
            }
        });

        // icon for select button
        ImageIcon openFileIcon = ArtCom.getImageIcon(ICON_OPEN_FILE);
        
        JButton btnCsv = new JButton(openFileIcon);
        if (openFileIcon != null) {
            btnCsv.setPreferredSize(new Dimension(openFileIcon.getIconWidth(), openFileIcon.getIconHeight()));
        }
        btnCsv.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int returnVal = chooserCsv.showOpenDialog(settingsPanel);
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    File f = chooserCsv.getSelectedFile();
                    txtCsv.setText(f.getAbsolutePath());
                }
            }
        });
        settingsPanel.add(lblCsv);
        settingsPanel.add(txtCsv);
        settingsPanel.add(btnCsv);

        // print version
        JLabel lblColumn = new JLabel("Druckversion in column:", JLabel.RIGHT);
        settingsPanel.add(lblColumn);

        JPanel pv = createPanelColumn(prop);
        settingsPanel.add(pv);
        
        // Spacer filling the third cell of the row so the following rows stay aligned.
        settingsPanel.add(new JLabel(CHAR_SPACE));
        
        // input dir
        JLabel lblInput = new JLabel("Input directory:", JLabel.RIGHT);
        
        txtInput = new JLabel(prop.getProperty(CONFIG_INPUT_DIR));
        txtInput.setPreferredSize(new Dimension(500, GUI_ELEMENTS_HEIGHT));
        
        final JFileChooser chooserInput = new JFileChooser();
        // Directory-only selection. The selected folder itself becomes the input path.
        chooserInput.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooserInput.addChoosableFileFilter(new FileFilter() {
            public boolean accept(File file) {
                return file.isDirectory();
            }
            public String getDescription() {
                return "Directories";
            }
        });

        JButton btnInput = new JButton(openFileIcon);
        if (openFileIcon != null) {
            btnInput.setPreferredSize(new Dimension(openFileIcon.getIconWidth(), openFileIcon.getIconHeight()));
        }
        btnInput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int returnVal = chooserInput.showOpenDialog(settingsPanel);
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    File f = chooserInput.getSelectedFile();
                    txtInput.setText(f.getAbsolutePath());
                }
            }
        });

        settingsPanel.add(lblInput);
        settingsPanel.add(txtInput);
        settingsPanel.add(btnInput);
        
        // output dir
        JLabel lblOutput = new JLabel("Output directory:", JLabel.RIGHT);

        txtOutput = new JLabel(prop.getProperty(CONFIG_OUTPUT_DIR));
        txtOutput.setPreferredSize(new Dimension(500, GUI_ELEMENTS_HEIGHT));
        
        final JFileChooser chooserOutput = new JFileChooser();
        chooserOutput.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooserOutput.addChoosableFileFilter(new FileFilter() {
            public boolean accept(File file) {
                return file.isDirectory();
            }
            public String getDescription() {
                return "Directories";
            }
        });
        
        JButton btnOutput = new JButton(openFileIcon);
        if (openFileIcon != null) {
            btnOutput.setPreferredSize(new Dimension(openFileIcon.getIconWidth(), openFileIcon.getIconHeight()));
        }
        btnOutput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int returnVal = chooserOutput.showOpenDialog(settingsPanel);
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    File f = chooserOutput.getSelectedFile();
                    txtOutput.setText(f.getAbsolutePath());
                }
            }
        });
        settingsPanel.add(lblOutput);
        settingsPanel.add(txtOutput);
        settingsPanel.add(btnOutput);
        
        // calendar week
        JLabel lblCW = new JLabel("Calendar week:", JLabel.RIGHT);
        settingsPanel.add(lblCW);
        
        JPanel cw = createPanelCW(prop);
        settingsPanel.add(cw);
        
        settingsPanel.add(new JLabel(CHAR_SPACE));
        
        // structure/mask of output file name
        JLabel lblDsn = new JLabel("File name structure:", JLabel.RIGHT);
        settingsPanel.add(lblDsn);
        
        JPanel dsn = createPanelDsn(prop);
        settingsPanel.add(dsn);
        
        settingsPanel.add(new JLabel(CHAR_SPACE));
        
        return settingsPanel;
    }
    
    /**
     * Puts the mask field alone in a one-cell grid so it spans the full middle column.
     */
    private JPanel createPanelDsn(Properties prop) {
        
        JPanel dsnPanel = new JPanel();
        
        GridLayout gridLayout = new GridLayout(1, 1);
        dsnPanel.setLayout(gridLayout);
        
        dsnTF = new JTextField();
        dsnTF.setText(prop.getProperty(CONFIG_DSN_STRUCTURE));
        dsnTF.setPreferredSize(new Dimension(dsnTF.getPreferredSize().width, GUI_ELEMENTS_HEIGHT));
        dsnPanel.add(dsnTF);
        
        return dsnPanel;
    }
    
    // column
    private JPanel createPanelColumn(Properties prop) {
        
        JPanel columnPanel = new JPanel();
        
        // The field takes the first of ten equal cells and nine blank labels fill the rest,
        // keeping the two-digit field narrow.
        GridLayout gridLayout = new GridLayout(1, 10);
        columnPanel.setLayout(gridLayout);
        
        columnTF = new JTextField();
        columnTF.setPreferredSize(new Dimension(columnTF.getPreferredSize().width, GUI_ELEMENTS_HEIGHT));
        columnTF.setText(prop.getProperty(CONFIG_COLUMN));
        
        // document filter accepting up to two digits
        ((AbstractDocument)columnTF.getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int off, String str, AttributeSet attr) throws BadLocationException {
                
                // reject non-digits
                int len = str.length();
                // The existing text is counted whole, including any selected part. With "7" in the
                // field, typing "5" gives 1 + 1 = 2 and is allowed, while a third digit gives 3
                // and is dropped silently without a beep.
                if (columnTF.getText().length() + len > 2) {
                    // max 2 characters, ie. 99
                    return;
                }
                
                boolean isValidInteger = true;
                // Only non-digit input beeps. Paste of "1a" is rejected as a whole.
                for (int i = 0; i < len; i++) {
                    if (!Character.isDigit(str.charAt(i))) {
                        isValidInteger = false;
                        break;
                    }
                }
                if (isValidInteger) {
                    super.insertString(fb, off, str, attr);
                }
                else {
                    Toolkit.getDefaultToolkit().beep();                    
                }
            }

            @Override
            public void replace(FilterBypass fb, int off, int length, String str, AttributeSet attr) throws BadLocationException {
                
                // reject non-digits
                int len = str.length();
                // Same rule for replacements such as paste or typing over a selection, again
                // measured against the full current text.
                if (columnTF.getText().length() + len > 2) {
                    // max 2 characters, ie. 99
                    return;
                }
                
                boolean isValidInteger = true;
                for (int i = 0; i < len; i++) {
                    if (!Character.isDigit(str.charAt(i))) {
                        isValidInteger = false;
                        break;
                    }
                }
                if (isValidInteger) {
                    super.replace(fb, off, length, str, attr);
                }
                else {
                    Toolkit.getDefaultToolkit().beep();                    
                }
            }
            
        });

        columnPanel.add(columnTF);
        columnPanel.add(new JLabel(CHAR_SPACE));
        columnPanel.add(new JLabel(CHAR_SPACE));
        columnPanel.add(new JLabel(CHAR_SPACE));
        columnPanel.add(new JLabel(CHAR_SPACE));
        columnPanel.add(new JLabel(CHAR_SPACE));
        columnPanel.add(new JLabel(CHAR_SPACE));
        columnPanel.add(new JLabel(CHAR_SPACE));
        columnPanel.add(new JLabel(CHAR_SPACE));
        columnPanel.add(new JLabel(CHAR_SPACE));
        
        return columnPanel;
    }
    
    // calendar week
    private JPanel createPanelCW(Properties prop) {
        
        JPanel cwPanel = new JPanel();
        
        // Same ten-cell layout as the column panel so both narrow fields line up.
        GridLayout gridLayout = new GridLayout(1, 10);
        cwPanel.setLayout(gridLayout);
        
        cwTF = new JTextField();
        cwTF.setPreferredSize(new Dimension(cwTF.getPreferredSize().width, GUI_ELEMENTS_HEIGHT));
        cwTF.setText(prop.getProperty(CONFIG_CALENDER_WEEK));
        
        // document filter accepting up to two digits
        ((AbstractDocument)cwTF.getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int off, String str, AttributeSet attr) throws BadLocationException {
                
                // reject non-digits
                int len = str.length();
                // Limits the week to two digits. With "5" present, typing "2" gives "52", while a
                // third digit is dropped without a beep.
                if (cwTF.getText().length() + len > 2) {
                    // max 2 characters, ie. 99
                    return;
                }
                
                boolean isValidInteger = true;
                for (int i = 0; i < len; i++) {
                    if (!Character.isDigit(str.charAt(i))) {
                        isValidInteger = false;
                        break;
                    }
                }
                if (isValidInteger) {
                    super.insertString(fb, off, str, attr);
                }
                else {
                    Toolkit.getDefaultToolkit().beep();                    
                }
            }

            @Override
            public void replace(FilterBypass fb, int off, int length, String str, AttributeSet attr) throws BadLocationException {
                
                // reject non-digits
                int len = str.length();
                // Replacement path of the week filter, measured against the full current text like
                // the insert path.
                if (cwTF.getText().length() + len > 2) {
                    // max 2 characters, ie. 99
                    return;
                }
                
                boolean isValidInteger = true;
                for (int i = 0; i < len; i++) {
                    if (!Character.isDigit(str.charAt(i))) {
                        isValidInteger = false;
                        break;
                    }
                }
                if (isValidInteger) {
                    super.replace(fb, off, length, str, attr);
                }
                else {
                    Toolkit.getDefaultToolkit().beep();                    
                }
            }
            
        });

        cwPanel.add(cwTF);
        cwPanel.add(new JLabel(CHAR_SPACE));
        cwPanel.add(new JLabel(CHAR_SPACE));
        cwPanel.add(new JLabel(CHAR_SPACE));
        cwPanel.add(new JLabel(CHAR_SPACE));
        cwPanel.add(new JLabel(CHAR_SPACE));
        cwPanel.add(new JLabel(CHAR_SPACE));
        cwPanel.add(new JLabel(CHAR_SPACE));
        cwPanel.add(new JLabel(CHAR_SPACE));
        cwPanel.add(new JLabel(CHAR_SPACE));
        
        return cwPanel;
    }
    
    /**
     * Builds the Run and Close buttons side by side in a one-row, two-column grid.
     */
    private JPanel createPanelButtons() {
        JPanel buttonsPanel = new JPanel(new SpringLayout());

        // Button Run...
        final JButton btnRun = new JButton("Run");
        btnRun.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // The work runs on the event thread, so the window does not repaint until the
                    // run finishes. The wait cursor shows only over the button.
                    btnRun.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    
                    // validate and load gui values
                    loadVariablesFromGUI();
                    
                    // check csv file
                    File f = new File(csv);
                    // Passes when the CSV exists and is readable. An empty path from readConfig
                    // fails here.
                    if (f.exists() && f.canRead()) {
                    }
                    else {
                        throw new BookletDuplicatorException("Blaetterkatalog.csv file "+getStr(csv)+" cannot be read");
                    }
                    
                    // check input directory
                    f = new File(input);
                    if (f.exists() && f.canRead()) {
                    }
                    else {
                        throw new BookletDuplicatorException("input directory "+getStr(input)+" cannot be read");
                    }
                    
                    // check output directory
                    f = new File(output);
                    // The output directory must already exist and be writable. It is not created.
                    if (f.exists() && f.canWrite()) {
                    }
                    else {
                        throw new BookletDuplicatorException("output directory "+getStr(output)+" cannot be written");
                    }
                    
                    // open log file
                    openLog();
                    
                    // do it...
                    int c = doIt();
                    
                    btnRun.setCursor(Cursor.getDefaultCursor());
                    
                    // finished with message
                    String msg = c+" files generated";
                    
                    writeLog(msg);
                    // A new, never-shown frame serves as dialog parent. Its title also gives the
                    // dialog a taskbar entry on some platforms.
                    JOptionPane.showMessageDialog(new JFrame(BOOKLET_DUPLICATOR), msg, BOOKLET_DUPLICATOR, JOptionPane.INFORMATION_MESSAGE);
                }
                catch(Exception ex) {
                    btnRun.setCursor(Cursor.getDefaultCursor());
                    // Errors from validation, copying and reading the CSV all end here. Copies
                    // made before the error remain.
                    showError(ex, ex.getMessage());
                }
                finally {
                 
                    // close log file
                    closeLog();
                }
            }
        });
        
        // Close
        JButton btnClose = new JButton("Close");
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Same save-then-exit path as closing the window. An invalid week or column shows
                // an error, but the application still exits without saving.
                updateConfiguration(ArtCom.getCustomPath() + FILE_SEPARATOR + CONFIG_FILE_NAME);
                System.exit(0);  
            }
        });
        
        // add components to panel
        buttonsPanel.add(btnRun);
        buttonsPanel.add(btnClose);
        
        // Lay out the panel
        SpringUtilities.makeCompactGrid(buttonsPanel, 1, 2, 6, 6, 6, 6);

        return buttonsPanel;
    }
    
    // methods for logging
    
    // opens log file for appending
    private void openLog() throws IOException {
        
        // Append mode keeps earlier runs. Each run starts with a blank line and a timestamp so
        // entries can be told apart.
        FileWriter fw = new FileWriter(ArtCom.getBitsdatPath() + LOG_FILE, true);
        log = new BufferedWriter(fw);

        String currentDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date());
        log.write(CHAR_NEW_LINE + currentDate + CHAR_NEW_LINE);
    }
    
    /**
     * Closing also flushes the buffered entries. Before that, nothing written by writeLog is
     * guaranteed to be in the file.
     */
    private void closeLog() {
        // log is not open yet if validation failed before the first run
        if (log == null) {
            return;
        }
        try {
            log.close();
        }
        catch (IOException ioe) {
            // gracefully return
        }
    }
    
    /**
     * Write errors are ignored so logging problems never stop a copy run. It relies on openLog
     * having run first.
     */
    private void writeLog(String s) {
        try {
            log.write(s + CHAR_NEW_LINE);
        }
        catch (IOException ioe) {
            // gracefully return
        }
    }

    // methods for reading/validating configuration
    
    private void loadVariablesFromGUI() throws BookletDuplicatorException {
        
        // csv file
        csv = txtCsv.getText();
        
        // input directory
        input = txtInput.getText();
        
        // output directory
        output = txtOutput.getText();
        
        // calender week
        String s = cwTF.getText();
        // An empty week field fails here. The NumberFormatException is kept as cause, and
        // showError appends its message.
        try {
            cw = Integer.parseInt(s);
        }
        catch (NumberFormatException e) {
            
            // calendar week field is empty
            throw new BookletDuplicatorException("Week must be a number "+getStr(s), e);
        }

        // column
        s = columnTF.getText();
        try {
            column = Integer.parseInt(s);
            // Thrown inside the try but not caught by the NumberFormatException handler below, so
            // it reaches the caller unchanged.
            if (column < 1) {
                throw new BookletDuplicatorException("Column must be a positive number "+getStr(s));                
            }
        }
        catch (NumberFormatException e) {
            
            // column field is empty
            throw new BookletDuplicatorException("Column must be a positive number "+getStr(s), e);
        }

        // structure/mask of output file name
        dsnStruct = dsnTF.getText();
    }

    /**
     * Loads the file if possible, then replaces each missing or unusable value. Unreadable CSV and
     * input paths and non-writable output paths become empty; a non-numeric week and a missing,
     * non-numeric or sub-1 column become 1; a blank mask becomes the default. Never throws for a
     * missing file.
     */
    private Properties readConfig(String dsn) {
        Properties p = new Properties();
        try {
            FileInputStream fis = new FileInputStream(dsn);
            p.load(fis);
            fis.close();
        }
        catch (IOException ioe) {
            // gracefully return
        }

        // validate and adjust loaded values for { csv file, input dir, output dir, cw, column, dsn structure } if they dont exists or are not valid
        
        // csv
        String csv = p.getProperty(CONFIG_CSV_FILE);
        if (csv == null) {
            csv = CHAR_EMPTY_STRING;
        }
        File f = new File(csv);
        if (f.exists() && f.canRead()) {
        }
        else {
            p.setProperty(CONFIG_CSV_FILE, CHAR_EMPTY_STRING);
        }
        
        // input dir
        String input = p.getProperty(CONFIG_INPUT_DIR);
        if (input == null) {
            input = CHAR_EMPTY_STRING;
        }
        f = new File(input);
        if (f.exists() && f.canRead()) {
        }
        else {
            p.setProperty(CONFIG_INPUT_DIR, CHAR_EMPTY_STRING);
        }
        
        // output dir
        String output = p.getProperty(CONFIG_OUTPUT_DIR);
        if (output == null) {
            output = CHAR_EMPTY_STRING;
        }
        f = new File(output);
        // Only writability is checked here. File.canWrite is false for a path that does not exist,
        // so a vanished output directory is cleared too.
        if (f.canWrite()) {
        }
        else {
            p.setProperty(CONFIG_OUTPUT_DIR, CHAR_EMPTY_STRING);
        }        

        // cw
        String cw = p.getProperty(CONFIG_CALENDER_WEEK);
        if (cw == null) {
            cw = CHAR_EMPTY_STRING;
        }
        // Any integer week is kept, so "0" or "-3" survive and are later set into the week field.
        try {
            Integer.parseInt(cw);
        }
        catch (NumberFormatException e) {
            p.setProperty(CONFIG_CALENDER_WEEK, DEFAULT_CW);
        }
        
        // column (corresponds in mask to the nr of column in the csv file, similar to print version)
        String column = p.getProperty(CONFIG_COLUMN);
        if (column == null) {
            column = CHAR_EMPTY_STRING;
        }
        try {
            // "0" and "-2" become 1, and so does non-numeric text.
            int i = Integer.parseInt(column);
            if (i < 1) {
                p.setProperty(CONFIG_COLUMN, DEFAULT_COLUMN);
            }
        }
        catch (NumberFormatException e) {
            p.setProperty(CONFIG_COLUMN, DEFAULT_COLUMN);
        }
        
        // dsn structure
        String dsnStruct = p.getProperty(CONFIG_DSN_STRUCTURE);
        if (dsnStruct == null || dsnStruct.trim().length() == 0) {
            p.setProperty(CONFIG_DSN_STRUCTURE, DEFAULT_DSN_STRUCTURE);
        }
        
        return p;
    }
    
    /**
     * Copies the form into the value fields and stores them under the config keys in the given
     * file. Returns true only when the file was written. An invalid week or column stops before
     * the file is opened, shows the error and returns false.
     */
    private boolean updateConfiguration(String dsn) {
        boolean rc = false;

        Properties p = new Properties();
        try {
            loadVariablesFromGUI();
            p.setProperty(CONFIG_CSV_FILE, csv);
            p.setProperty(CONFIG_INPUT_DIR, input);
            p.setProperty(CONFIG_OUTPUT_DIR, output);
            p.setProperty(CONFIG_CALENDER_WEEK, String.valueOf(cw));
            p.setProperty(CONFIG_COLUMN, String.valueOf(column));
            p.setProperty(CONFIG_DSN_STRUCTURE, dsnStruct);
            
            // save to properties file
            FileOutputStream fos = new FileOutputStream(dsn);
            // Properties.store also writes a timestamp comment line, so identical settings still
            // produce a changed file.
            p.store(fos, null);
            fos.close();
            
            rc = true;
        }
        catch (BookletDuplicatorException bde) {
            showError(bde, bde.getMessage());
        }
        catch (FileNotFoundException e) {
            showError(e, "error creating file "+getStr(dsn));
        }
        catch (IOException e) {
            showError(e, "error saving file "+getStr(dsn));
        }
        return rc;
    }
    
    /**
     * Wraps text in single quotes for messages. A null argument appears as 'null'.
     */
    private String getStr(String in) {
        return CHAR_QUOTATION + in + CHAR_QUOTATION;
    }
    
    /**
     * Prints the message and the cause's message to standard error. The error dialog appears only
     * for a non-empty message, with the cause's message on a second line. An exception whose
     * message is null therefore produces no dialog.
     */
    private void showError(Exception e, String s) {
        if (s != null) {
            System.err.println(s);
        }
        if (e != null && e.getCause() != null) {
            System.err.println(e.getCause().getMessage());
        }
        if (s != null && !s.equals(CHAR_EMPTY_STRING)) {
            if (e != null && e.getCause() != null) {
                s += CHAR_NEW_LINE + e.getCause().getMessage();
            }
            JOptionPane.showMessageDialog(new JFrame(BOOKLET_DUPLICATOR), s, BOOKLET_DUPLICATOR, JOptionPane.ERROR_MESSAGE);
        }
    }
}
