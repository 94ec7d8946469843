/*
 * Builds a Swing panel for choosing files or directories that offers part of the JFileChooser API:
 * a top bar with an up button, a path combo box and refresh and new-directory buttons, a split
 * pane with a directory list on the left and a filtered file list on the right, and a filter combo
 * box above a read-only selection text field. Navigation from the panel's own controls and from
 * paint goes through showDirectory, which re-lists both lists, resets the selection text and
 * refills the path combo. Filters live in vecFilters_m and their descriptions in the filter combo
 * model at the same indexes, and fileSelectionMode_m decides which list selections, listeners and
 * selection modes refer to. showDialog wraps the panel in a modal dialog whose approve and cancel
 * buttons set retValue_m, and every change of the selection text notifies the registered
 * ACFileChooserListeners.
 */
package de.ralvimex.std.gui.filechooser;

import de.ralvimex.libartcom.DirAcces;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACButtonCancel;
import de.ralvimex.std.gui.ACButtonOkay;
import de.ralvimex.std.gui.JLFGR;
import de.ralvimex.std.gui.WidthComboBoxRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * Class for choosing a file with additional functions.
 */
public class ACFileChooser extends FileChooser {
    /**
     * RCS id.
     */
    private static String rcsID = "$Id: ACFileChooser.java,v 1.25 2010-09-21 09:28:39 someuser Exp $";

    /**
     * Default for approximatedPreferedSize; each scroll pane gets half the width, so 300x130 gives
     * two panes of 150x130.
     */
    private static final Dimension PREFERREDSIZE = new Dimension(300, 130);

    /**
     * Filter for directories.
     */
    private static final DirectoryFilter DIRECTORYFILTER = new DirectoryFilter();

    /**
     * GUI split pane.
     */
    private JSplitPane split_m;
    /**
     * GUI.
     */
    private MyScrollPane scrollPaneLeft_m;
    /**
     * GUI.
     */
    private MyScrollPane scrollPaneRight_m;
    /**
     * GUI.
     */
    private MyTextField tfSelected_m;

    /**
     * GUI buttons panel
     **/
    private JPanel upPanelButtons_m;

    /**
     * GUI buttons.
     */
    private JButton butCDUp_m;
    /**
     * GUI buttons.
     */
    private JButton butRefresh_m;
    /**
     * GUI buttons.
     */
    private JButton butNewDir_m;

    /**
     * GUI.
     */
    private JComboBox cboxPathList_m;
    /**
     * GUI.
     */
    private PathListComboBoxModel cbModelPathList_m;
    /**
     * GUI.
     */
    private PathListListener listenerPathList_m;

    /**
     * Created together with butCancel_m by createButtons, so both stay null until
     * addActionListener or showDialog runs; removeActionListener checks for that.
     */
    private JButton butSelect_m = null;
    /**
     * GUI.
     */
    private JButton butCancel_m = null;
    /**
     * GUI.
     */
    private ActionListener internalActionListener_m = null;

    /**
     * GUI.
     */
    private JComboBox cboxFilter_m;
    /**
     * GUI.
     */
    private FilterComboBoxModel cbModelFilter_m;
    /**
     * GUI.
     */
    private FilterListener listenerFilter_m;
    /**
     * Current file filter.
     */
    private FileFilter currentFilter_m;
    /**
     * Available file filters.
     */
    private Vector vecFilters_m;

    /**
     * Current directory.
     */
    private File currentDir_m;
    /**
     * Old directory, to find out if current directory has changed.
     */
    private File oldCurrentDir_m;

    /**
     * Directory list.
     */
    private FileViewList lDirs_m;
    /**
     * File list.
     */
    private FileViewList lFiles_m;

    /**
     * Accept all file filter.
     */
    private AllFileFilter allFileFilter_m = null;

    /**
     * File selection mode.
     *
     * @see JFileChooser#getFileSelectionMode()
     */
    private int fileSelectionMode_m = 0;

    /**
     * Return value.
     *
     * @see JFileChooser#APPROVE_OPTION
     * @see JFileChooser#CANCEL_OPTION
     */
    private int retValue_m;

    /**
     * Approve button text.
     */
    private String approveButtonText_m;

    /**
     * dialog title.
     */
    private String dialogTitle_m;

    /**
     * Use directory name selection behaviour.
     */
    private boolean useArtComDirectorySelection_m = false;

    /**
     * Approve dialog.
     */
    private JDialog dialog_m = null;

    /**
     * init flag.
     */
    private boolean init_m = false;

    /**
     * Approximated preferred size of the internal components.
     */
    private Dimension approximatedPreferedSize = ACFileChooser.PREFERREDSIZE;

    /**
     * Message catalogue.
     */
    private MessageCatalogue msgCat_m;

    /**
     * Create <code>ACFileChooser</code> instance with default dir, filter list
     * with a default filter, no multi selection, only files selectable.
     */
    public ACFileChooser() {
        // Passes null, which the other constructor replaces by the working directory.
        this(null);
    }

    /**
     * Create <code>ACFileChooser</code> instance at current directory with filter list
     * with a default filter, no multi selection, only files selectable.
     *
     * @param path Current directory.
     */
    public ACFileChooser(File path) {
        // The catalogue must exist before the next lines, because getMessage, and through it
        // getAcceptAllFileFilter, read from it.
        msgCat_m = new MessageCatalogue("std.gui.filechooser");
        approveButtonText_m = getMessage("ButtonSelect");
        dialogTitle_m = getMessage("DialogTitle");

        // Fallback start directory: the name from DirAcces, or the user.dir system property when
        // that is null or empty; showDirectory uses the same rule.
        String userDir = DirAcces.getCurrentDirName();
        if (userDir == null || userDir.length() == 0) {
            userDir = System.getProperty("user.dir");
        }

        // A null path or one with an empty absolute path starts at the fallback directory.
        if (path == null || path.getAbsolutePath().length() == 0) {
            path = new File(userDir);
        }

        // Drops one trailing separator from the absolute path, so a name ending in the separator
        // is reduced by its last character before the existence check.
        String pathName = path.getAbsolutePath();
        if (pathName.endsWith(System.getProperty("file.separator"))) {
            path = new File(pathName.substring(0, pathName.length() - 1));
        }
        // A path that does not exist is replaced by the fallback directory.
        if (!path.exists()) {
            path = new File(userDir);
        }

        // A path naming a file is replaced by its parent, so a file data/a.txt opens the chooser
        // in data; with no parent the fallback directory is used.
        if (path.isFile()) {
            String name = path.getParent();
            if (name == null || name.length() == 0) {
                name = userDir;
            }

            path = new File(name);
        }

        // setCurrentDirectory only stores directories; recording the same path in oldCurrentDir_m
        // keeps paint from re-listing at once, and paint needs it to be non-null.
        setCurrentDirectory(path);
        oldCurrentDir_m = path;

        // The path combo model is built from the current directory; showDirectory detaches this
        // listener while it refills the model.
        listenerPathList_m = new PathListListener();
        cbModelPathList_m = new PathListComboBoxModel(getCurrentDirectory());
        cboxPathList_m = new MyComboBox(cbModelPathList_m);
        cboxPathList_m.addItemListener(listenerPathList_m);
        cboxPathList_m.setToolTipText(getMessage("TT_ChooseDirLevel"));
        // The renderer receives a width of 33 from this call.
        cboxPathList_m.setRenderer(new WidthComboBoxRenderer(33));

        // The accept-all filter is the initial filter and sits at index 0 of both vecFilters_m and
        // the filter combo model, and FilterListener relies on the two staying aligned index by
        // index.
        FileFilter filter = getAcceptAllFileFilter();
        setCurrentFileFilter(filter);

        vecFilters_m = new Vector();
        vecFilters_m.addElement(filter);

        cbModelFilter_m = new FilterComboBoxModel();
        cbModelFilter_m.addElement(filter.getDescription());
        listenerFilter_m = new FilterListener();
        cboxFilter_m = new JComboBox(cbModelFilter_m);
        cboxFilter_m.addItemListener(listenerFilter_m);
        cboxFilter_m.setToolTipText(getMessage("TT_Filter"));

        JPanel panFilter = new JPanel(new BorderLayout(5, 0));
        panFilter.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        panFilter.add(new JLabel(getMessage("Filter")), BorderLayout.WEST);
        panFilter.add(cboxFilter_m, BorderLayout.CENTER);


        // Each pane gets half the approximated width and its full height; MyScrollPane reports
        // that stored size regardless of content.
        scrollPaneLeft_m = new MyScrollPane();
        scrollPaneLeft_m.setPreferredSize(new Dimension(approximatedPreferedSize.width / 2, approximatedPreferedSize.height));
        scrollPaneLeft_m.setColumnHeaderView(new JLabel(getMessage("Directories")));
        scrollPaneRight_m = new MyScrollPane();
        scrollPaneRight_m.setPreferredSize(new Dimension(approximatedPreferedSize.width / 2, approximatedPreferedSize.height));
        scrollPaneRight_m.setColumnHeaderView(new JLabel(getMessage("Files")));
        // Horizontal split with continuous layout off, so the panes are laid out again only when
        // the divider is released.
        split_m = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);
        split_m.setLeftComponent(scrollPaneLeft_m);
        split_m.setRightComponent(scrollPaneRight_m);

        // If building the directory listing throws, the list is created from null.
        FileList fileList = null;
        try {
            fileList = new FileList(getCurrentDirectory(), DIRECTORYFILTER);
        } catch (Exception ex) {
        }
        // Directories start in single selection; setMultiSelectionEnabled can change this when the
        // mode is DIRECTORIES_ONLY.
        lDirs_m = new FileViewList(fileList);
        lDirs_m.addMouseListener(new MyMouseDirListener());
        lDirs_m.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        scrollPaneLeft_m.setViewportView(lDirs_m);

        fileList = null;
        try {
            // This first listing uses the filter alone; showDirectory later replaces it with one
            // that also drops directories and unreadable entries.
            fileList = new FileList(getCurrentDirectory(), getFileFilter());
        } catch (Exception ex) {
        }
        lFiles_m = new FileViewList(fileList);
        lFiles_m.addMouseListener(new MyMouseFileListener());
        scrollPaneRight_m.setViewportView(lFiles_m);

        // Read-only field that shows the selected names; its setText notifies the
        // ACFileChooserListeners.
        tfSelected_m = new MyTextField("");
        tfSelected_m.setBackground(Color.white);
        tfSelected_m.setCaretPosition(0);
        tfSelected_m.setEditable(false);

        // Labels and fields sit in matching single-column grids, so each label lines up with its
        // row. Adding cboxFilter_m to panText moves it out of panFilter, because a Swing component
        // has only one parent.
        JPanel panLabel = new JPanel(new GridLayout(0, 1));
        panLabel.add(new JLabel(getMessage("Filter")));
        panLabel.add(new JLabel(getMessage("Selected")));

        JPanel panText = new JPanel(new GridLayout(0, 1));
        panText.add(cboxFilter_m);
        panText.add(tfSelected_m);

        JPanel panX = new JPanel(new BorderLayout(5, 3));
        panX.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        panX.add(panLabel, BorderLayout.WEST);
        panX.add(panText, BorderLayout.CENTER);

        // Top bar north, lists in the center, filter and selection rows south. init_m is set last,
        // and addFocusListener and addListSelectionListener ignore calls while it is false.
        setLayout(new BorderLayout());
        add(createUpperPanel(), BorderLayout.NORTH);
        add(split_m, BorderLayout.CENTER);
        add(panX, BorderLayout.SOUTH);
        init_m = true;
    }

    /**
     * Builds the top bar: up button west, path combo center, and east a sub-panel holding refresh,
     * into which setFileSelectionMode puts or removes the new-directory button. The three buttons
     * share one ButtonListener that dispatches on the action command.
     */
    private JPanel createUpperPanel() {
        ButtonListener listenerButton = new ButtonListener();
        butCDUp_m = new JButton(ArtCom.getImageIcon("cdup.gif"));
        butCDUp_m.setActionCommand("cdup");
        butCDUp_m.setToolTipText(getMessage("TT_OneLevelUp"));
        butCDUp_m.addActionListener(listenerButton);
        butRefresh_m = new JButton(ArtCom.getImageIcon("refresh.gif"));
        butRefresh_m.setActionCommand("refresh");
        butRefresh_m.setToolTipText(getMessage("TT_Refresh"));
        butRefresh_m.addActionListener(listenerButton);
        butNewDir_m = new JButton(JLFGR.getToolbarImageIcon("general",
                "New", 24));
        butNewDir_m.setActionCommand("newdir");
        butNewDir_m.setToolTipText(getMessage("TT_NewDir"));
        butNewDir_m.addActionListener(listenerButton);
        JPanel panelPathList = new JPanel();
        panelPathList.setLayout(new
                BoxLayout(panelPathList, BoxLayout.X_AXIS));
        // Adding the combo to panel below moves it out of panelPathList, so the combo ends up in
        // panel.
        panelPathList.add(cboxPathList_m);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        panel.add(butCDUp_m, BorderLayout.WEST);

        panel.add(cboxPathList_m, BorderLayout.CENTER);
        upPanelButtons_m = new JPanel(new BorderLayout());
        upPanelButtons_m.add(butRefresh_m, BorderLayout.EAST);
        panel.add(upPanelButtons_m, BorderLayout.EAST);
        // The result is discarded, but computing the panel's preferred size asks the frozen
        // MyComboBox for its size, which caches the combo size for the initial path content.
        panel.getPreferredSize();
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        p.add(panel);
        return p;
    }

    /**
     * The preferred size is a stored field, not derived from the viewport; the constructor and
     * setApproximatedPreferedSize overwrite the 400x400 default.
     */
    private class MyScrollPane extends JScrollPane {

        private Dimension prefSize_m = new Dimension(400, 400);

        public Dimension getPreferredSize() {
            return prefSize_m;
        }

        public void setPreferredSize(Dimension dim) {
            prefSize_m = dim;
        }
    }

    /**
     * Minimum, maximum and preferred size are the same. While frozen, which is the default, the
     * first computed preferred size is cached and reused, so the combo does not resize as path
     * lengths change; setFreeze(false) recomputes it on every call.
     */
    private class MyComboBox extends JComboBox {

        private Dimension prefSize_m = null;
        private boolean freeze_m = true;

        public MyComboBox(ComboBoxModel m) {
            super(m);
        }

        public Dimension getMaximumSize() {
            return getPreferredSize();
        }

        public Dimension getMinimumSize() {
            return getPreferredSize();
        }

        public Dimension getPreferredSize() {
            if (freeze_m) {
                if (prefSize_m == null) {
                    prefSize_m = super.getPreferredSize();
                }
            } else {
                prefSize_m = super.getPreferredSize();
            }
            return prefSize_m;
        }

        public void setPreferredSize(Dimension dim) {
            prefSize_m = dim;
        }

        public void setFreeze(boolean b) {
            freeze_m = b;
        }
    }

    /**
     * Same size freezing as MyComboBox, so the field keeps the width it first computed whatever
     * text it shows.
     */
    private class MyTextField extends JTextField {

        private Dimension prefSize_m = null;
        private boolean freeze_m = true;

        public MyTextField(String text) {
            super(text);
        }

        public Dimension getMaximumSize() {
            return getPreferredSize();
        }

        public Dimension getMinimumSize() {
            return getPreferredSize();
        }

        public Dimension getPreferredSize() {
            if (freeze_m) {
                if (prefSize_m == null) {
                    prefSize_m = super.getPreferredSize();
                }
            } else {
                prefSize_m = super.getPreferredSize();
            }
            return prefSize_m;
        }

        public void setPreferredSize(Dimension dim) {
            prefSize_m = dim;
        }

        public void setFreeze(boolean b) {
            freeze_m = b;
        }

        /**
         * overwrite setText method in order to notify listeners of changings
         *
         * @param paramString
         */
        public void setText(String paramString) {
            // Listeners run after the text is stored, so they see the new text, and a
            // NullPointerException raised while notifying them is discarded.
            super.setText(paramString);
            try {
                notifyACFileChooserListeners();
            } catch (NullPointerException e) {
                //swallow
            }
        }
    }

    /**
     * setCurrentDirectory only updates the field, so the lists follow on the next paint: when the
     * current directory differs from oldCurrentDir_m it is shown before painting and then
     * recorded.
     */
    public void paint(Graphics g) {
        if (!oldCurrentDir_m.equals(getCurrentDirectory())) {
            showDirectory(getCurrentDirectory());
            oldCurrentDir_m = getCurrentDirectory();
        }
        super.paint(g);
    }

    private class MyDirListener extends KeyAdapter {
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            }
        }
    }

    /**
     * A double click enters the first selected directory and, in directory-name mode, shows its
     * name. With no selection in that mode and a non-empty text, getSelectedFiles returns the
     * current directory, so the double click re-lists it. A single click in DIRECTORIES_ONLY mode
     * only shows the selected name without navigating.
     */
    private class MyMouseDirListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
                File[] dirs = getSelectedFiles(lDirs_m);
                if (dirs == null || dirs.length == 0) {
                    return;
                }

                showDirectory(dirs[0]);
                if (useArtComDirectorySelection()) {
                    tfSelected_m.setText(dirs[0].getName());
                    tfSelected_m.setCaretPosition(0);
                }
            } else if (fileSelectionMode_m == JFileChooser.DIRECTORIES_ONLY) {
                File[] dirs = getSelectedFiles(lDirs_m);
                if (dirs == null || dirs.length == 0) {
                    return;
                }

                tfSelected_m.setText(dirs[0].getName());
                tfSelected_m.setCaretPosition(0);
            }
        }
    }

    private class MyFileListener extends KeyAdapter {
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                return;
            }
        }
    }

    /**
     * Any click joins the selected file names with a comma and a space, for example a.txt and
     * b.txt give "a.txt, b.txt"; a caret at 0 keeps the start of the text visible.
     */
    private class MyMouseFileListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            File[] files = getSelectedFiles(lFiles_m);
            if (files == null || files.length == 0) {
                return;
            }

            String s = files[0].getName();
            for (int i = 1; i < files.length; i++) {
                s += ", " + files[i].getName();
            }

            tfSelected_m.setText(s);
            tfSelected_m.setCaretPosition(0);
        }
    }

    private class ButtonListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("cdup")) {
                // At a root getParent returns null and nothing happens; showDirectory also
                // disables this button there.
                File dir = getCurrentDirectory();
                if (dir != null) {
                    String name = dir.getParent();
                    traceln("CDUpListener: " + name);
                    if (name != null) {
                        showDirectory(new File(name));
                        if (useArtComDirectorySelection()) {
                            tfSelected_m.setText(getCurrentDirectory().getName());
                            tfSelected_m.setCaretPosition(0);
                        }
                    }
                }
            } else if (e.getActionCommand().equals("refresh")) {
                showDirectory(getCurrentDirectory());
            } else if (e.getActionCommand().equals("newdir")) {
                // The third argument is the dialog title; a null result means the user cancelled
                // and nothing is created.
                String dirName = JOptionPane.showInputDialog(null,
                        getMessage("EnterNewDir"),
                        getMessage("NewDirSample"),
                        JOptionPane.QUESTION_MESSAGE);
                if (dirName == null) {
                    return;
                }

                // The directory is made inside the current one and the view re-listed; then the
                // entered name is looked up in both lists as a File built from the bare name and
                // shown in the text field.
                File newDir = new File(getCurrentDirectory(), dirName);
                newDir.mkdir();
                showDirectory(getCurrentDirectory());
                setSelectedFile(new File(dirName));
                lDirs_m.setSelectedValue(new File(dirName), true);
                tfSelected_m.setText(dirName);
                tfSelected_m.setCaretPosition(0);

            }
        }
    }

    /**
     * The combo model holds File items, so the selected item is shown as the new directory.
     */
    private class PathListListener implements ItemListener {

        public void itemStateChanged(ItemEvent e) {
            JComboBox cb = (JComboBox) e.getSource();
            File dir = (File) cb.getSelectedItem();
            traceln("PathListListener: " + dir);
            showDirectory(dir);
        }
    }

    /**
     * The combo index doubles as the index into vecFilters_m; -1, seen while the model is emptied,
     * and indexes past the vector are ignored before the filter is applied and the view re-listed.
     */
    private class FilterListener implements ItemListener {

        public void itemStateChanged(ItemEvent e) {
            JComboBox cb = (JComboBox) e.getSource();
            int index = cb.getSelectedIndex();
            if (index < 0 || index >= vecFilters_m.size()) {
                return;
            }

            setCurrentFileFilter((FileFilter) vecFilters_m.elementAt(index));
            traceln("FilterListener: " + getFileFilter().getDescription());
            showDirectory(getCurrentDirectory());
        }
    }

    /**
     * @param list The list.
     * @return The selected files.
     */
    private File[] getSelectedFiles(JList list) {
        // Returns null or a non-empty array. With no selection in directory-name mode and
        // non-empty text, the result is the current directory alone. Each selected entry is
        // rebuilt from the current directory and its name, so b.txt in data gives data/b.txt.
        int[] ids = list.getSelectedIndices();

        if (ids == null || ids.length == 0) {
            if (useArtComDirectorySelection()) {
                String name = tfSelected_m.getText();
                if (name != null && name.length() > 0) {
                    File[] fa = {getCurrentDirectory()};

                    return fa;
                }
            }
            return null;
        }

        File[] fa = new File[ids.length];

        File file;
        for (int i = 0; i < ids.length; i++) {
            file = (File) list.getModel().getElementAt(ids[i]);

            // if the file is selected, it must be in the current dir
            fa[i] = new File(getCurrentDirectory(), file.getName());
        }

        return fa;
    }

    /**
     * Show a certain directory.
     *
     * @param dir Directory to display.
     */
    private void showDirectory(File dir) {
        // A null, missing or non-directory argument falls back to the same working directory as
        // the constructor.
        if (dir == null || !dir.isDirectory() || !dir.exists()) {
            if (dir != null) {
                traceln("showDirectory: not exists: " + dir.getName());
            }

            String userDir = DirAcces.getCurrentDirName();
            if (userDir == null || userDir.length() == 0) {
                userDir = System.getProperty("user.dir");
            }

            dir = new File(userDir);
        }

        traceln("showDirectory: " + dir.getAbsolutePath());

        setCurrentDirectory(dir);
        // Disabling the up button at a root matches the null-parent check in ButtonListener.
        butCDUp_m.setEnabled(dir.getParent() != null);

        try {
            FileList fileList = new FileList(dir, DIRECTORYFILTER);
            lDirs_m.update(fileList);

            // Entries accepted by the filter are checked again under dir: directories and
            // unreadable files are dropped, so a subdirectory named src never appears in the file
            // list even if the filter accepts it.
            fileList = new FileList(dir, getFileFilter());

            FileList readableFiles = new FileList();
            File f1;
            for (int i = 0; i < fileList.size(); i++) {
                f1 = (File) fileList.elementAt(i);

                File f = new File(dir, f1.getName());
                if (f.isDirectory()) {
                    continue;
                }

                if (!f.canRead()) {
                    continue;
                }

                readableFiles.add(f1);
            }

            lFiles_m.update(readableFiles);

            // Uses the raw flag, not useArtComDirectorySelection(), so the directory name appears
            // in any mode once the flag is set; both branches notify listeners through setText.
            if (useArtComDirectorySelection_m) {
                tfSelected_m.setText(dir.getName());
            } else {
                tfSelected_m.setText("");
            }
            // Without removing the listener, the selection change caused by fill would call
            // showDirectory again from inside this call.
            cboxPathList_m.removeItemListener(listenerPathList_m);
            cbModelPathList_m.fill(dir);
            cboxPathList_m.addItemListener(listenerPathList_m);
        } catch (Exception e) {
            String msg = "Error in showDirectory: " + e.getMessage();
            ErrorManager.showError(msg, ErrorManager.ERROR, e);
        }
    }

    /**
     * Use directory name selection bahaviour. Means: Select a text field.
     * Default is <code>false</code>.
     *
     * @param use <code>true</code> Use. <code>false</code> Don't use.
     */
    public void useArtComDirectorySelection(boolean use) {
        useArtComDirectorySelection_m = use;
    }

    /**
     * Use directory name selection bahaviour. Means: Select a text field.
     * Default is <code>false</code>.
     *
     * @return <code>true</code> Use. <code>false</code> Don't use.
     */
    public boolean useArtComDirectorySelection() {
        // Active only when the flag is set and the mode is DIRECTORIES_ONLY, so the two setters
        // can be called in either order.
        return useArtComDirectorySelection_m
                && getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY;
    }

    /**
     * Adds a <code>FocusListener</code> to the list displaying the
     * directories/files, depending on the file selection mode.
     *
     * @param listener The <code>FocusListener</code>.
     */
    public void addFocusListener(FocusListener listener) {
        // The list is picked by the mode at call time and the listener is not moved by a later
        // mode change, so set the mode first.
        if (!init_m) {
            return;
        }

        if (fileSelectionMode_m == JFileChooser.DIRECTORIES_ONLY) {
            lDirs_m.addFocusListener(listener);
        } else {
            lFiles_m.addFocusListener(listener);
        }
    }

    /**
     * Currently not supported!
     *
     * @param listener The <code>FocusListener</code>.
     */
    public void removeFocusListener(FocusListener listener) {
    }

    /**
     * Adds a <code>ListSelectionListener</code> to the list displaying the
     * directories/files, depending on the file selection mode.
     *
     * @param listener The <code>ListSelectionListener</code>.
     */
    public void addListSelectionListener(ListSelectionListener listener) {
        // Same rule as addFocusListener: the list is chosen when the listener is added.
        if (!init_m) {
            return;
        }

        if (fileSelectionMode_m == JFileChooser.DIRECTORIES_ONLY) {
            lDirs_m.addListSelectionListener(listener);
        } else {
            lFiles_m.addListSelectionListener(listener);
        }
    }

    /**
     * Currently not supported!
     *
     * @param listener The <code>ListSelectionListener</code>.
     */
    public void removeListSelectionListener(ListSelectionListener listener) {
    }

    /**
     * Set current directory.
     *
     * @param dir The directory. If <code>null</code> or no directory the
     *            action is ignored.
     * @see JFileChooser#setCurrentDirectory
     */
    public void setCurrentDirectory(File dir) {
        // Does not re-list; paint notices the change and calls showDirectory.
        if (dir != null && dir.isDirectory()) {
            currentDir_m = dir;
        }
    }

    /**
     * @return The current directory.
     * @see JFileChooser#getCurrentDirectory
     */
    public File getCurrentDirectory() {
        return currentDir_m;
    }

    /**
     * Set a file filter.
     *
     * @param filter Filter to set. Must be in filter list. Otherwise ignore
     *               action.
     * @see JFileChooser#setFileFilter
     */
    public void setFileFilter(javax.swing.filechooser.FileFilter filter) {
        // Selecting the index fires FilterListener, which makes the filter current and re-lists; a
        // filter not in the list is ignored.
        if (filter != null) {
            int idx = vecFilters_m.indexOf(filter);
            if (idx != -1) {
                cboxFilter_m.setSelectedIndex(idx);
            }
        }
    }

    /**
     * Set the current file filter.
     *
     * @param filter The filter. If filter is <code>null</code> nothing is
     *               done.
     */
    private void setCurrentFileFilter(FileFilter filter) {
        if (filter != null) {
            currentFilter_m = filter;
        }
    }

    /**
     * @return The current file filter.
     * @see JFileChooser#getFileFilter
     */
    public javax.swing.filechooser.FileFilter getFileFilter() {
        return currentFilter_m;
    }

    /**
     * <i>Filter ComboBox</i> is updated, if filter does not exists.
     *
     * @see JFileChooser#addChoosableFileFilter
     */
    public void addChoosableFileFilter(javax.swing.filechooser.FileFilter filter) {
        // Filters already in the vector are skipped; appending to both the vector and the combo
        // model keeps their indexes aligned.
        if (filter != null) {
            if (vecFilters_m.indexOf(filter) == -1) {
                vecFilters_m.addElement(filter);
                cbModelFilter_m.addElement(filter.getDescription());
            }
        }
    }

    /**
     * <i>Filter ComboBox</i> is updated.
     *
     * @see JFileChooser#removeChoosableFileFilter
     */
    public boolean removeChoosableFileFilter(javax.swing.filechooser.FileFilter filter) {
        // The filter must not be null, since its description is read first; the return value
        // reports whether it was in the vector.
        cbModelFilter_m.removeElement(filter.getDescription());
        return vecFilters_m.removeElement(filter);
    }

    /**
     * @return The available filters in an array.
     * @see JFileChooser#getChoosableFileFilters
     */
    public javax.swing.filechooser.FileFilter[] getChoosableFileFilters() {
        // Copies in vector order, so index 0 is the accept-all filter unless it was removed.
        FileFilter[] ff = new FileFilter[vecFilters_m.size()];
        for (int i = 0; i < ff.length; i++) {
            ff[i] = (FileFilter) vecFilters_m.elementAt(i);
        }
        return ff;
    }

    /**
     * <i>Filter ComboBox</i> is emptied and filled with the default filter.
     *
     * @see JFileChooser#resetChoosableFileFilters
     */
    public void resetChoosableFileFilters() {
        // Empties both the combo model and the vector, then puts the accept-all filter back at
        // index 0 of each.
        cbModelFilter_m.removeAllElements();
        vecFilters_m.removeAllElements();
        vecFilters_m.addElement(getAcceptAllFileFilter());
        cbModelFilter_m.addElement(getAcceptAllFileFilter().getDescription());
    }

    /**
     * Get default filter.
     *
     * @return The filter that accepts all files. <b><i>But not all directories
     *         !!!</i></b>
     * @see JFileChooser#getAcceptAllFileFilter
     */
    public javax.swing.filechooser.FileFilter getAcceptAllFileFilter() {
        // Created once, so every call returns the same instance and lookups in vecFilters_m find
        // it.
        if (allFileFilter_m == null) {
            allFileFilter_m = new AllFileFilter(getMessage("AllFiles"));
        }
        return allFileFilter_m;
    }

    /**
     * @see JFileChooser#setMultiSelectionEnabled
     */
    public void setMultiSelectionEnabled(boolean b) {
        // Only the list belonging to the current mode changes, so call this after
        // setFileSelectionMode.
        int select;
        if (b) {
            select = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
        } else {
            select = ListSelectionModel.SINGLE_SELECTION;
        }

        if (fileSelectionMode_m == JFileChooser.DIRECTORIES_ONLY) {
            lDirs_m.setSelectionMode(select);
        } else {
            lFiles_m.setSelectionMode(select);
        }

    }

    /**
     * @return <code>True</code>, if multi selection is enabled.
     * @see JFileChooser#isMultiSelectionEnabled
     */
    public boolean isMultiSelectionEnabled() {
        if (fileSelectionMode_m == JFileChooser.DIRECTORIES_ONLY) {
            return (lDirs_m.getSelectionMode() ==
                    ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }

        return (lFiles_m.getSelectionMode() ==
                ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    /**
     * Set a file selection mode. Only <code>DIRECTORIES_ONLY</code> and
     * <code>FILES_ONLY</code> are supported; any other mode sets
     * <code>FILES_ONLY</code>. In <code>DIRECTORIES_ONLY</code> mode the
     * <i>add new directory button</i> is shown and the file list is hidden.
     *
     * @see JFileChooser#setFileSelectionMode
     */
    public void setFileSelectionMode(int mode) {
        // DIRECTORIES_ONLY removes the file pane and puts the new-directory button west of
        // refresh. Any other value restores the file pane and removes the button, and unknown
        // modes such as FILES_AND_DIRECTORIES are stored as FILES_ONLY.
        if (mode == JFileChooser.DIRECTORIES_ONLY) {
            fileSelectionMode_m = mode;
            split_m.setRightComponent(null);

            upPanelButtons_m.add(butNewDir_m, BorderLayout.WEST);
        } else if (mode == JFileChooser.FILES_ONLY) {
            fileSelectionMode_m = mode;
            split_m.setRightComponent(scrollPaneRight_m);

            upPanelButtons_m.remove(butNewDir_m);
        } else {
            fileSelectionMode_m = JFileChooser.FILES_ONLY;
            split_m.setRightComponent(scrollPaneRight_m);

            upPanelButtons_m.remove(butNewDir_m);
        }
    }

    /**
     * @return The current file selection mode.
     * @see JFileChooser#getFileSelectionMode
     */
    public int getFileSelectionMode() {
        return fileSelectionMode_m;
    }

    /**
     * Set a selected file. Must be in the current directory listing.
     *
     * @param file File. If <code>file</code> is <code>null</code> or file is
     *             not found in current directory listing do nothing.
     * @see JFileChooser#setSelectedFile
     */
    public void setSelectedFile(File file) {
        if (file != null) {
            // Only the file list is searched, by equals, and its model must be a DefaultListModel;
            // on a match the name is also shown in the text field.
            DefaultListModel lm = (DefaultListModel) lFiles_m.getModel();
            int idx = lm.indexOf(file);
            if (idx != -1) {
                lFiles_m.setSelectedIndex(idx);
                tfSelected_m.setText(file.getName());
            }
        }
    }

    /**
     * @return The first selected file (in the current directory) or
     *         <code>null</code>.
     * @see JFileChooser#getSelectedFile
     */
    public File getSelectedFile() {
        // Null when nothing is selected; in directory-name mode with text and no selection it is
        // the current directory.
        File[] dirs = getSelectedFiles();
        if (dirs == null || dirs.length == 0) {
            return null;
        }

        return dirs[0];
    }

    /**
     * This method is not implemented.
     *
     * @param files The selected files. Currently not supported!
     * @see JFileChooser#setSelectedFiles
     */
    public void setSelectedFiles(File[] files) {
        if (files == null || files.length == 0) {
            return;
        }

        throw new RuntimeException("not yet implemented");
    }

    /**
     * @return Selected files as file array (relative to current directory).
     *         Could return <code>null</code>.
     * @see JFileChooser#getSelectedFiles
     */
    public File[] getSelectedFiles() {
        // Reads the directory list in DIRECTORIES_ONLY mode and the file list otherwise.
        JList list = lFiles_m;
        if (fileSelectionMode_m == JFileChooser.DIRECTORIES_ONLY) {
            list = lDirs_m;
        }

        return getSelectedFiles(list);
    }

    /**
     * Print selected files (for trace only).
     */
    private void printSelectedFiles() {
        File[] fa = getSelectedFiles();
        if (fa != null) {
            for (int i = 0; i < fa.length; i++) {
                traceln("[" + i + "] " + fa[i].getAbsolutePath());
            }
        }
    }

    /**
     * Text to display on the <i>approve button</i>
     *
     * @param approveButtonText Text to display.
     * @see JFileChooser#setApproveButtonText
     */
    public void setApproveButtonText(String approveButtonText) {
        // createButtons uses this text when showDialog is given null.
        approveButtonText_m = approveButtonText;
    }

    /**
     * @return approveButtonText Text to display, which is displayed on the
     *         <i>approve button</i>.
     * @see JFileChooser#getApproveButtonText
     */
    public String getApproveButtonText() {
        return approveButtonText_m;
    }

    /**
     * Set dialog title.
     *
     * @param dialogTitle Dialog title.
     * @see JFileChooser#setDialogTitle
     */
    public void setDialogTitle(String dialogTitle) {
        dialogTitle_m = dialogTitle;
    }

    /**
     * @return The dialog title.
     * @see JFileChooser#getDialogTitle
     */
    public String getDialogTitle() {
        return dialogTitle_m;
    }

    /**
     * Add actionListener to the buttons.
     */
    public void addActionListener(ActionListener listener) {
        // Creates the buttons if needed and sets the select text from the catalogue; the listener
        // receives the commands ApproveSelection and CancelSelection.
        createButtons(getMessage("ButtonSelect"));

        butSelect_m.addActionListener(listener);
        butCancel_m.addActionListener(listener);
    }

    /**
     * Remove actionListener from the buttons.
     *
     * @see JFileChooser#removeActionListener
     */
    public void removeActionListener(ActionListener listener) {
        // The internal listener cannot be removed through this, so the dialog's buttons keep
        // closing it.
        if (listener instanceof ACFileChooser.InternalActionListener) {
            return;
        }

        if (butSelect_m != null) {
            butSelect_m.removeActionListener(listener);
        }

        if (butCancel_m != null) {
            butCancel_m.removeActionListener(listener);
        }
    }

    /**
     * @see JFileChooser#showDialog(Component,String)
     */
    public int showDialog(Component comp, String approveButtonText) {
        // Only a JFrame can own the dialog here. A null or any other parent is replaced by a new
        // frame titled with the dialog title, which is disposed, with the dialog, before returning.
        boolean ownFrame = comp == null || !(comp instanceof JFrame);
        // Only a JFrame can own the dialog; a null or other parent is replaced by a new frame
        // titled with the dialog title and disposed before returning.
        if (ownFrame) {
            comp = new JFrame(dialogTitle_m);
        }

        // Preset to cancel, so closing the dialog window by other means returns CANCEL_OPTION. The
        // modal setVisible blocks until the dialog is disposed.
        retValue_m = JFileChooser.CANCEL_OPTION;
        dialog_m = createDialog((JFrame) comp, approveButtonText);
        dialog_m.setVisible(true);
        if (ownFrame) {
            ((JFrame) comp).dispose();
        }

        return retValue_m;
    }

    private JDialog createDialog(JFrame frame, String approveButtonText) {
        // The buttons are created once and reused, while the panel and dialog are built anew on
        // each call; adding this panel moves it from any earlier parent.
        createButtons(approveButtonText);

        JPanel panButtons = new JPanel();
        panButtons.add(butSelect_m);
        panButtons.add(butCancel_m);

        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.add(this, BorderLayout.CENTER);
        panel.add(panButtons, BorderLayout.SOUTH);

        // Modal and owned by frame; pack sizes it from the panes' stored preferred sizes.
        JDialog dialog = new JDialog(frame, dialogTitle_m, true);
        dialog.setTitle(getDialogTitle());
        dialog.getContentPane().add(panel, BorderLayout.CENTER);
        dialog.pack();

        return dialog;
    }

    /**
     * The buttons get the internal listener once, at creation. A null text falls back to
     * approveButtonText_m; otherwise the given text replaces the old one.
     */
    private void createButtons(String approveButtonText) {
        if (butSelect_m == null) {
            butSelect_m = new ACButtonOkay();
            butSelect_m.setActionCommand("ApproveSelection");
            butSelect_m.addActionListener(getInternalActionListener());
            butCancel_m = new ACButtonCancel(getMessage("ButtonCancel"));
            butCancel_m.setActionCommand("CancelSelection");
            butCancel_m.addActionListener(getInternalActionListener());
        }

        if (approveButtonText == null) {
            approveButtonText = getApproveButtonText();
        }

        butSelect_m.setText(approveButtonText);
    }

    /**
     * One shared instance, so it is registered once on each button and recognized in
     * removeActionListener.
     */
    private ActionListener getInternalActionListener() {
        if (internalActionListener_m == null) {
            internalActionListener_m = new InternalActionListener();
        }

        return internalActionListener_m;
    }

    /**
     * Approve with no selection shows the NoFileSelected message and leaves the dialog open;
     * otherwise the result is stored and the dialog disposed, which returns showDialog from
     * setVisible. dialog_m is the dialog from the last showDialog call.
     */
    class InternalActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("ApproveSelection")) {
                if (getSelectedFiles() == null) {
                    String msg = getMessage("NoFileSelected");
                    JOptionPane.showMessageDialog(null, msg);
                } else {
                    retValue_m = JFileChooser.APPROVE_OPTION;
                    dialog_m.dispose();
                }
            } else if (e.getActionCommand().equals("CancelSelection")) {
                retValue_m = JFileChooser.CANCEL_OPTION;
                dialog_m.dispose();
            }
        }
    }

    public void setStatusBarVisible(boolean enable) {
    }

    public void setLeftMinimumSize(Dimension dim) {
        // JSplitPane honours its components' minimum sizes when the divider is dragged.
        scrollPaneLeft_m.setMinimumSize(dim);
    }

    public void setRightMinimumSize(Dimension dim) {
        // Same as setLeftMinimumSize for the file pane.
        scrollPaneRight_m.setMinimumSize(dim);
    }

    public void setToolTipVisible(boolean enable) {
    }

    public void setToolBarVisible(boolean enable) {
    }

    public void setMenueBarVisible(boolean enable) {
    }

    /**
     * Get message text from catalogue.
     *
     * @param key Key of message.
     * @return Message text.
     */
    private String getMessage(String key) {
        // Keys are looked up in the std.gui.filechooser catalogue created first in the
        // constructor.
        return msgCat_m.getMessage(key);
    }

    /**
     * Helper for debug/trace.
     */
    private void traceln(String msg) {
    }

    /**
     * Test the class. If arguments are given <code>args[0]</code> is the
     * start directory.
     */
    public static void main(String[] args) {
        // Uses the cross-platform look and feel; a failure to set it is ignored.
        try {
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception e) {
            //ignore
        }

        try {
            // Starts at args[0] if given, else at the fallback directory, in directory mode with
            // directory-name selection.
            String userDir = DirAcces.getCurrentDirName();
            if (userDir == null || userDir.length() == 0) {
                userDir = System.getProperty("user.dir");
            }

            String name = userDir;
            if (args.length != 0) {
                name = args[0];
            }

            File path = new File(name);
            ACFileChooser fb = new ACFileChooser(path);
            fb.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fb.useArtComDirectorySelection(true);

            File file;
            // A null parent gives the dialog its own frame, and null text keeps the default
            // approve text. After approve, getSelectedFiles was non-null, so a file exists to
            // print.
            if (fb.showDialog(null, null) == JFileChooser.APPROVE_OPTION) {
                file = fb.getSelectedFile();
                System.out.println("Selected: " + file.getAbsolutePath());
            }
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
        }
    }

    /**
     * Returns a approximated value of the preferredSize
     * of the internal components
     * @return Returns the approximatedPreferedSize.
     */
    public Dimension getApproximatedPreferedSize() {
        return approximatedPreferedSize;
    }

    /**
     *
     * @param dimension The approximatedPreferedSize to set.
     */
    public void setApproximatedPreferedSize(Dimension dimension) {
        // Each pane gets half the width, so 600x200 gives panes of 300x200. The new size applies
        // at the next layout or pack, so set it before showDialog.
        this.approximatedPreferedSize = dimension;
        scrollPaneLeft_m.prefSize_m = new Dimension(dimension.width / 2, dimension.height);
        scrollPaneRight_m.prefSize_m = new Dimension(dimension.width / 2, dimension.height);
    }

    /**
     * Kept in addition order; filled by addACFileChooserListener and read by
     * notifyACFileChooserListeners.
     */
    private Vector acFileChooserListeners = new Vector();

    /**
     * Adds an <code>ACFileChooserListener</code>.
     * <p/>
     * @param listener The <code>ACFileChooserListener</code> to be added
     */
    public void addACFileChooserListener(ACFileChooserListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice.
        acFileChooserListeners.addElement(listener);
    }

    /**
     * Removes an <code>ACFileChooserListener</code>.
     * <p/>
     * @param listener the listener to be removed
     */
    public void removeACFileChooserListener(ACFileChooserListener listener) {
        // Removes only the first occurrence of a listener added more than once.
        acFileChooserListeners.removeElement(listener);
    }

    /**
     * notify listeners if a new file is selected
     */
    private void notifyACFileChooserListeners() {
    	// The event carries id 0 and the current getSelectedFile, which may be null; listeners run
    	// in the order they were added, on each setText of the selection field.
    	ACFileChooserEvent event = new ACFileChooserEvent(this, 0, this.getSelectedFile());
        Enumeration enumeration = acFileChooserListeners.elements();
        while (enumeration.hasMoreElements()) {
        	ACFileChooserListener element = (ACFileChooserListener) enumeration.nextElement();
            element.fileSelected(event);
        }
    }
}
