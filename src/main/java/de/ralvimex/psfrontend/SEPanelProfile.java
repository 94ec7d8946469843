/*
 * Manages named profiles through a combo box and a tool bar with load, save, remove and refresh
 * buttons. Entry 0 of the combo box model is always the STANDARD label, which stands for
 * PSConfig's standard profile. The other entries are readable and writable subdirectories of the
 * configured profile path, and updateComboBox rebuilds and sorts them. Choosing an entry or
 * pressing load goes through onLoad, which may offer to save the current profile first, then loads
 * into the shared profile, records the name in the config and calls changeState. Save and remove
 * open modal option panes built from SaveDialog and RemoveDialog, then refresh the combo box.
 */
package de.ralvimex.psfrontend;

import java.util.Arrays;
import java.util.Comparator;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.JLFGR;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * SEPanelProfile for the frontend plugin.
 *
 * <p>This class represents a panel, that manages {@link PSProfile}s. The
 * profile is represented by a combo box plus several buttons. With the combo
 * box the current profile can be choosen and loaded. Via buttons profiles can
 * be saved or removed and the profile list can be refreshed.</p>
 *
 * @see PSConfig
 * @see PSProfile
 * @version $Revision: 1.11 $
 */
public class SEPanelProfile extends PSPanel {

    /** RCS identifier. */
    private static final String rcsID =
         "$Id: SEPanelProfile.java,v 1.11 2017-03-09 14:49:18 user1 Exp $";

    /** constant string for standard profile. */
    private static final String STANDARD = "standard";

    /** model of the profiles available combo box: [0] = standard. */
    private DefaultComboBoxModel modProfs_m;

    /** combo box with available profiles. */
    private JComboBox cboxProfs_m;

    /** if false don't load any profile when selected in combo box. */
    private boolean loadProfile_m = true;

    /** name of current profile. */
    private String profileName_m;

    /** comparator for sorting the profile names. */
    private final NameComparator comparator_m = new NameComparator();

    /** listener for state of the buttons. */
    private final ButtonListener listenerButton_m = new ButtonListener();

    // public methods

    /**
     * Construct a profile panel by the provided {@link PSMediator
     * PSMediator}.
     *
     * @param mediator The mediator to come.
     */
    public SEPanelProfile(PSMediator mediator) {
        // The panel is built before updateComboBox runs, because updateComboBox fills modProfs_m
        // and selects through cboxProfs_m, and createPanel creates both.
        super(mediator);
        // set border
        setBorder(null);
        // create panel and add it to this
        add(createPanel());
        // perhaps there are new profiles in profile path
        updateComboBox();
    }

    /**
     * Starts profileName_m at the standard profile name, which matches entry 0 of the model.
     */
    private JPanel createPanel() {
        // set current profile name
        profileName_m = PSConfig.getStdProfileName();

        // create combo boxes
        modProfs_m = new DefaultComboBoxModel(new Object[] {STANDARD});
        // The model starts with only the STANDARD entry; updateComboBox appends the profile
        // directories later.
        cboxProfs_m = new JComboBox(modProfs_m);
        // This listener fires on model changes and on setSelectedItem as well as on user choices,
        // so updateComboBox clears loadProfile_m while it rebuilds the model.
        cboxProfs_m.addActionListener(new ComboBoxActionListener());

        // create panel for combo box and tool bar
        JPanel panPro = new JPanel(new BorderLayout(12, 0));

        panPro.add(cboxProfs_m, BorderLayout.WEST);
        panPro.add(createToolbar(), BorderLayout.CENTER);

        // create panel for label 'Profile' and combo box
        JLabel labelSys = new JLabel(getMessage("Profile"));
        JPanel panel = new JPanel(new BorderLayout(12, 0));

        panel.add(labelSys, BorderLayout.WEST);
        panel.add(panPro, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Three buttons take 16-pixel icons from the JLFGR toolbar set and refresh uses an ArtCom
     * image; all four share listenerButton_m, which tells them apart by action command.
     */
    private JToolBar createToolbar() {
        JButton butLoad = createButtonJLFGR("general", "Open",    "PanelProfile.TT_Load",   "load");
        JButton butSave = createButtonJLFGR("general", "Save",    "PanelProfile.TT_Save",   "save");
        JButton butRemove = createButtonJLFGR("general", "Delete",  "PanelProfile.TT_Remove", "remove");
        JButton butRefresh = createButton("refresh.gif", "PanelProfile.TT_Refresh", "refresh");

        JToolBar toolBar = new JToolBar(SwingConstants.HORIZONTAL);

        toolBar.setFloatable(false);

        toolBar.add(butLoad);
        toolBar.add(butSave);
        toolBar.add(butRemove);
        toolBar.add(butRefresh);

        return toolBar;
    }

    /**
     * The action command chooses the branch in ButtonListener, and the tooltip key is resolved
     * through I18N.
     */
    private JButton createButton(String icon, String tip, String cmd) {
        JButton button = new JButton(ArtCom.getImageIcon(icon));
        button.setActionCommand(cmd);
        button.addActionListener(listenerButton_m);
        button.setToolTipText(I18N.getMessage(tip));
        button.setEnabled(true);

        return button;
    }

    /**
     * Same as createButton, except that the icon comes from the JLFGR set at 16 pixels.
     */
    private JButton createButtonJLFGR(String group, String icon, String tip, String cmd) {
        ImageIcon image = JLFGR.getToolbarImageIcon(group, icon, 16);
        JButton button = new JButton(image);
        button.setActionCommand(cmd);
        button.addActionListener(listenerButton_m);
        button.setToolTipText(I18N.getMessage(tip));
        button.setEnabled(true);

        return button;
    }

    /** @see PSPanel#updateState(). */
    public void updateState() {
        ;
    }

    // private inner classes

    private class ComboBoxActionListener implements ActionListener {

        /**
         * Loads the chosen entry unless loadProfile_m is false during a model rebuild. Index 0 is
         * the STANDARD label, so it is translated to PSConfig's standard profile name; other
         * entries are directory names and are used as they are. An index of -1, meaning no
         * selection, is ignored.
         */
        public void actionPerformed(ActionEvent e) {
            JComboBox cb = (JComboBox) e.getSource();
            int i = cb.getSelectedIndex();

            if (i >= 0 && i < modProfs_m.getSize() && loadProfile_m) {
                // set the profile name
                if (i == 0) {
                    profileName_m = PSConfig.getStdProfileName();
                } else {
                    profileName_m = (String) modProfs_m.getElementAt(i);
                }

                // load this profile
                onLoad(profileName_m);
            }
        }
    }

    private class ButtonListener implements ActionListener {

        /**
         * Commands are compared in lower case. Load reuses profileName_m, the last name chosen in
         * the combo box or saved, instead of reading the box again. A command with no branch
         * reports a fatal error.
         */
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand().toLowerCase();

            if (cmd.equals("load")) {
                onLoad(profileName_m);
            } else if (cmd.equals("save")) {
                onSave();
            } else if (cmd.equals("remove")) {
                onRemove();
            } else if (cmd.equals("print")) {
                onPrint();
            } else if (cmd.equals("refresh")) {
                onRefresh();
            } else {
                // just an dead end
                ErrorManager.showFatalI18NError("UnexpectedElse");
            }
        }
    }

    // private helper methods

    private void onLoad(String name) {
        // compare to profile on disk
        String oldPro = getProfilePath(getConfig().getProfileName());

        // The save prompt appears only when the profile in memory differs from its copy on disk
        // and a different profile is being loaded. If reading the disk copy fails,
        // areProfilesEqual returns false, so that case also counts as different.
        if (!areProfilesEqual(oldPro, getProfile()) && !name.equals(getConfig().getProfileName())) {
            // save old profile
            checkSaveOldProfile(getConfig().getProfileName());
        }

        // load profile
        try {
            // create new profile
            new PSProfile(getProfile());

            traceln("load profile " + getProfilePath(name));
            // Loads into the shared profile object. The config name and changeState follow only
            // after a successful load, so on IOException the config still names the previous
            // profile.
            getProfile().load(getProfilePath(name));

            // set config's profile name
            getConfig().setProfileName(name);

            // update state of all panels
            changeState();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(getFrame(), getMessage("errload") +
                                          " <" + name + ">.");
        }
    }

    /**
     * Loops until the user cancels or a save succeeds. A declined overwrite or a failed creation
     * shows the dialog again, and break is reached only after a name has been stored.
     */
    private void onSave() {
        SaveDialog dialog = new SaveDialog();

        while (true) {
            // Each round resets the dialog to profileName_m, so text typed in an earlier round is
            // replaced.
            dialog.setSelectedName(profileName_m);

            int ret = JOptionPane.showConfirmDialog(getFrame(), dialog,
                           getMessage("SaveProfileTitle"),
                           JOptionPane.OK_CANCEL_OPTION);

            if (ret != JOptionPane.OK_OPTION) {
                return;
            }
            // This is the name the dialog last recorded, either from a list selection or from the
            // text field losing focus.
            String name = dialog.getSelectedName();

            // Any spelling of the standard profile name that differs only in case is replaced by
            // PSConfig's exact spelling before the lookup.
            if (name.equalsIgnoreCase(PSConfig.getStdProfileName())) {
                name = PSConfig.getStdProfileName();
            }
            // profile name already exists ?
            if (modProfs_m.getIndexOf(name) != -1) {
                // exists
                String msg = getMessage("ForceSave", new Object[]{name});
                // Overwriting needs a Yes; any other answer goes back to the name dialog.
                ret = JOptionPane.showConfirmDialog(getFrame(), msg, getMessage("ForceSaveTitle"),
                                                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                if (ret != JOptionPane.YES_OPTION) {
                    continue;
                }
                // store the profile and set config's profile name
                saveProfile(name);
                traceln("save profile " + getProfilePath(name));
                getConfig().setProfileName(name);

                profileName_m = name;

                // Rereads the directory and selects the config's profile, which is now the saved
                // one.
                updateComboBox();
            } else {
                try {
                    // create new profile
                    getProfile().create(getProfilePath(name), getConfig().getPluginPath());

                    traceln("new profile " + getProfilePath(name));

                    getConfig().setProfileName(name);
                    profileName_m = name;

                    updateComboBox();
                } catch (Exception e) {
                    // If creation fails, whatever was made under that path is destroyed and errors
                    // from that cleanup are ignored. The name and the permission hint are then
                    // shown, and the dialog opens again.
                    try {
                        // ... destroy profile if it could not created
                        getProfile().destroy(getProfilePath(name));
                    } catch (Exception e1) {
                        ;
                    }
                    JOptionPane.showMessageDialog(getFrame(), getMessage("errnew") +
                                                  " <" + name + ">.\n" + getMessage("errrights"));

                    continue;
                }
            }
            break;
        }
    }

    private void onRemove() {
        // Needs at least one entry besides STANDARD, because entry 0 can never be removed.
        if (modProfs_m.getSize() > 1) {
            String key = "OptionPane.okButtonText";
            // The option pane's OK text is a global UIManager default. It is swapped for the
            // CloseDialog message and restored in finally, so other dialogs keep their usual label
            // even if showing this one throws.
            String val = (String) UIManager.get(key);

            UIManager.put(key, getMessage("CloseDialog"));

            try {
                // Removal happens through RemoveDialog's own button while this modal pane is open;
                // the pane's button only closes it.
                JOptionPane.showMessageDialog(getFrame(),
                       new RemoveDialog(), getMessage("TT_Remove"),
                       JOptionPane.PLAIN_MESSAGE);
            } finally {
                UIManager.put(key, val);
            }
        } else {
            JOptionPane.showMessageDialog(getFrame(), getMessage("NoProfileToRemove"),
                                          getMessage("TT_Remove"), JOptionPane.INFORMATION_MESSAGE);
        }
        // Rebuilds afterwards, because removed directories must leave the combo box and the config
        // may now name the standard profile.
        updateComboBox();
    }

    private void onRefresh() {
        updateComboBox();
    }

    private void onPrint() {
        ;
    }

    /**
     * Lists every combo box entry, STANDARD included, above a text field for a new name;
     * selectedName_m holds whichever of the two was used last.
     */
    private class SaveDialog extends JPanel {

        private DefaultListModel listModel_m;

        private JList list_m;

        private JTextField tfSaveAs_m;

        private String selectedName_m = null;

        public SaveDialog() {
            // create profile name list
            listModel_m = new DefaultListModel();

            for (int i = 0; i < modProfs_m.getSize(); i++) {
                listModel_m.addElement(modProfs_m.getElementAt(i));
            }
            list_m = new JList(listModel_m);
            list_m.addListSelectionListener(new ListListener());
            list_m.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // create field for a new profile name
            tfSaveAs_m = new JTextField();
            // A typed name is recorded only when the field loses focus, not on each keystroke.
            tfSaveAs_m.addFocusListener(new TextFieldListener());

            JPanel panSaveAs = new JPanel(new BorderLayout(6, 0));

            panSaveAs.add(new JLabel(getMessage("SaveAs")), BorderLayout.WEST);
            panSaveAs.add(tfSaveAs_m, BorderLayout.CENTER);

            JPanel panList = new JPanel(new BorderLayout(0, 6));
            panList.add(list_m, BorderLayout.CENTER);

            JLabel lab = new JLabel(getMessage("SaveProfile"));

            // create component
            this.setLayout(new BorderLayout(0, 12));
            this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            this.add(lab, BorderLayout.NORTH);
            this.add(panList, BorderLayout.CENTER);
            this.add(panSaveAs, BorderLayout.SOUTH);
        }

        public void setSelectedName(String name) {
            // Selecting a name that is in the list also fires ListListener, which sets
            // selectedName_m. An unknown name fills the text field and sets selectedName_m here.
            list_m.setSelectedValue(name, true);
            tfSaveAs_m.setText(name);
            selectedName_m = name;
        }

        public String getSelectedName() {
            return selectedName_m;
        }

        // inner classes

        private class ListListener implements ListSelectionListener {

            /**
             * Events that leave no selection are ignored, so selectedName_m keeps its last value.
             */
            public void valueChanged(ListSelectionEvent e) {
                JList list = (JList) e.getSource();

                if (list.getSelectedIndex() != -1) {
                    selectedName_m = (String) list.getSelectedValue();
                    tfSaveAs_m.setText(selectedName_m);
                }
            }
        }

        private class TextFieldListener implements FocusListener {

            public void focusGained(FocusEvent e) {
                ;
            }

            public void focusLost(FocusEvent e) {
                JTextField tf = (JTextField) e.getSource();

                selectedName_m = tf.getText();
            }
        }
    }

    /**
     * Shows every profile except STANDARD in a list that allows multiple selection, with a remove
     * button that deletes all selected directories at once; indices_m keeps the last non-empty
     * selection.
     */
    private class RemoveDialog extends JPanel {

        private int[] indices_m = null;

        private DefaultListModel listModel_m = new DefaultListModel();

        private JList list_m;

        public RemoveDialog() {
            // Starts at 1 so STANDARD is never offered; list index i therefore matches model index
            // i + 1.
            for (int i = 1; i < modProfs_m.getSize(); i++) {
                listModel_m.addElement(modProfs_m.getElementAt(i));
            }
            list_m = new JList(listModel_m);
            // set minimum size to preferred size as well to avoid
            // a JOptionPane.showMessageDialog message box with one
            // char size wide.
            int w = list_m.getPreferredSize().width;
            int h = list_m.getPreferredSize().height;

            list_m.setPreferredSize(new Dimension(w, h));
            list_m.setMinimumSize(new Dimension(w, h));
            list_m.addListSelectionListener(new ListListener());

            JButton butRem = new JButton(getMessage("remove"));
            butRem.setActionCommand("remove");
            // This is RemoveDialog's own inner ButtonListener, not the tool bar listener of the
            // outer class.
            butRem.addActionListener(new ButtonListener());

            JPanel panBut = new JPanel();
            panBut.setLayout(new BoxLayout(panBut, BoxLayout.X_AXIS));
            panBut.add(butRem);

            JPanel panList = new JPanel(new BorderLayout(0, 6));
            panList.add(new JLabel(getMessage("RemoveSelectProfiles")), BorderLayout.NORTH);
            panList.add(list_m, BorderLayout.CENTER);

            // create component
            this.setLayout(new BorderLayout(6, 0));
            this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            this.add(panList, BorderLayout.WEST);
            this.add(panBut, BorderLayout.EAST);
        }

        // inner classes

        private class ListListener implements ListSelectionListener {

            public void valueChanged(ListSelectionEvent e) {
                JList list = (JList) e.getSource();

                if (list.getSelectedIndex() != -1) {
                    indices_m = list.getSelectedIndices();
                }
            }
        }

        private class ButtonListener implements ActionListener {

            public void actionPerformed(ActionEvent e) {
                String cmd = e.getActionCommand().toLowerCase();

                if (cmd.equals("remove") && indices_m != null) {
                    int   count = 0;

                    for (int i = 0; i < indices_m.length; i++) {
                        // Each successful removal shifts the later entries down by one, so count
                        // is subtracted from the original indices, which getSelectedIndices
                        // returns in ascending order. Example: with indices 1 and 3 selected,
                        // removing index 1 makes count 1, so the second entry is read at 3 - 1 =
                        // 2. A failed removal leaves both the entry and count unchanged, which
                        // keeps the later offsets right.
                        int index = indices_m[i] - count;
                        String name = (String) listModel_m.getElementAt(index);

                        if (removeProfile(name)) {
                            count++;

                            listModel_m.removeElementAt(index);
                            // After any removal the config switches to the standard profile,
                            // whether or not the removed one was current; the combo box is rebuilt
                            // only when onRemove continues after the dialog closes.
                            profileName_m = PSConfig.getStdProfileName();
                            // set config's profile name
                            getConfig().setProfileName(profileName_m);
                        }
                    }
                    // Clearing the selection fires ListListener with no selection, which it
                    // ignores, so indices_m must be reset here.
                    list_m.clearSelection();
                    indices_m = null;
                }
            }
        }
    }

    private void updateComboBox() {
        // While the flag is false, selection changes caused by removing and adding model entries
        // do not load a profile. It is set back before selectProfile, so the selection made there
        // can reach onLoad through ComboBoxActionListener.
        loadProfile_m = false;

        updateComboBoxModel();

        loadProfile_m = true;

        // select profile
        selectProfile(getConfig().getProfileName());
    }

    /**
     * Returns false and leaves the model untouched when the directory cannot be listed.
     */
    private boolean updateComboBoxModel() {
        try {
            // read directories
            File   dir = new File(getConfig().getProfilePath());
            String profs[] = dir.list(new ArtCom.FilenameFilterNoApple());

            // File.list returns null when the path cannot be listed as a directory; throwing here
            // sends that case to the catch block before the model changes.
            if (profs == null) {
                throw new Exception();
            }
        
            // remove model elements without standard profile
            removeAllElements(modProfs_m);

            // add profiles to combo box of profiles
            for (int i = 0; i < profs.length; i++) {
                // Only readable and writable subdirectories count as profiles. The standard
                // profile's directory is skipped because entry 0 already stands for it.
                if (!profs[i].equals(PSConfig.getStdProfileName()) && isValidProfile(profs[i])) {
                    modProfs_m.addElement(profs[i]);
                }
            }
        } catch (Exception e) {
            traceln("can't read profiles from directory " +
                            getConfig().getProfilePath());
            traceln(e.getMessage());
            return false;
        }
        // sort profile name list
        sort(comparator_m);

        return true;
    }

    private boolean isValidProfile(String filename) {
        // The file name is appended without a separator, which is the same joining that
        // getProfilePath uses.
        File f = new File(getConfig().getProfilePath() + filename);

        if (f.isDirectory() && f.canRead() && f.canWrite()) {
            return true;
        }
        return false;
    }

    private void checkSaveOldProfile(String name) {
        String msg = getMessage("CheckSave", new Object[]{name});
        // The profile is saved only on Yes; closing the dialog has the same effect as No.
        if (JOptionPane.showConfirmDialog(getFrame(), msg, null, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
        {
            saveProfile(name);
        }
    }

    /**
     * Stores the shared profile into the named directory. The result reports success, and on
     * failure it is returned after the error message has been shown.
     */
    private boolean saveProfile(String name) {
        try {
            getProfile().store(getProfilePath(name));

            traceln("save profile " + name);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(getFrame(), getMessage("errsave") + " <" + name + ">.\n" +
                                          getMessage("errrights"));
            return false;
        }
        return true;
    }

    /**
     * RemoveDialog relies on the result to decide whether to drop the entry from its list.
     */
    private boolean removeProfile(String name) {
        try {
            getProfile().destroy(getProfilePath(name));

            traceln("remove profile " + getProfilePath(name));
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(getFrame(), getMessage("errdelete") + " <" + name + ">.");
            return false;
        }
        return true;
    }

    private void selectProfile(String name) {
        // Maps PSConfig's standard profile name to the STANDARD label at entry 0; other names are
        // selected as given.
        if (name.equals(PSConfig.getStdProfileName())) {
            name = STANDARD;
        }
        cboxProfs_m.setSelectedItem(name);
    }

    /**
     * Reads the profile at path into a fresh PSProfile and compares it with equals; any exception,
     * such as a missing directory, yields false.
     */
    private static boolean areProfilesEqual(String path, PSProfile pro) {
        try {
            // create profile
            PSProfile profile = new PSProfile(path);

            // load profile
            profile.load(path);

            // compare profiles
            return profile.equals(pro);
        } catch (Exception e) {
            return false;
        }
    }

    private String getProfilePath(String name) {
        // The trailing separator makes the result a directory path for the profile.
        return getConfig().getProfilePath() + name + System.getProperty("file.separator");
    }

    private static void removeAllElements(DefaultComboBoxModel cbm) {
        // Removes from the end down to index 1 and never touches index 0, so STANDARD stays. For
        // example, with size 3 the loop removes 2, then 1, and stops when i reaches 0. Removing
        // backwards keeps the remaining indices valid.
        for (int i = cbm.getSize(); --i > 0; ) {
            cbm.removeElementAt(i);
        }
    }

    private class NameComparator implements Comparator {
        /**
         * Orders names by String.compareTo, which is case-sensitive and sorts by character value,
         * so "Zeta" comes before "alpha".
         */
        public int compare(Object o1, Object o2) {
            if ((o1 instanceof String) && (o1 instanceof String)) {
                String s1 = (String) o1;
                String s2 = (String) o2;

                return s1.compareTo(s2);
            }
            return 0;
        }
    }

    /**
     * Only entries 1 onward are sorted, so STANDARD stays first.
     */
    private void sort(Comparator c) {
        // create array from model
        String[] a = convertToArray();

        // sort array
        Arrays.sort(a, c);

        // convert array to model
        convertToModel(a);
    }

    private String[] convertToArray() {
        // The array is one shorter than the model because entry 0 is left out; when the model
        // holds only STANDARD, the array is empty.
        String[] a = new String[modProfs_m.getSize() - 1];

        for (int i = 1; i < modProfs_m.getSize(); i++) {
            a[i - 1] = (String) modProfs_m.getElementAt(i);
        }
        return a;
    }

    private void convertToModel(String[] a) {
        // Clears all entries except entry 0, then appends the sorted names in order.
        removeAllElements(modProfs_m);

        for (int i = 0; i < a.length; i++) {
            modProfs_m.addElement(a[i]);
        }
    }

}
