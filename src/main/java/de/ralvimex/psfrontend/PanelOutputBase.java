package de.ralvimex.psfrontend;

import de.ralvimex.std.gui.filechooser.FileChooser;
import de.ralvimex.std.io.Filename;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Output panel base.
 */
@SuppressWarnings("serial")
abstract class PanelOutputBase extends PSPanel
{
    /** File chooser. */
    private FileChooser fileChooser_m;
    /** Check box. */
    private JCheckBox cbox_m = null;
    /** File chooser button. */
    private JButton butFC_m = null;
    /** Compression panel label. */
    private JComponent labelCompression_m = null;
    
    /** Button listener. */
    private ActionListener butListener_m = null;
    /** Check box listener. */
    private ActionListener cboxListener_m = null;
    
    /** Constructor. */
    public PanelOutputBase(PSMediator mediator)
    {
        super(mediator);
      
        // getPanel runs while the subclass is still inside its super() call, so the overrides it
        // reaches must not depend on anything the subclass constructor sets up.
        add(getPanel());
    }
    
    /** Get the panel that displays the output options. */
    protected JPanel getPanel()
    {
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,0,0,0);
        // Every cell gets the same horizontal weight, so spare width is split evenly between the
        // label column and the option column.
        c.weightx = 0.5;
            
        c.ipadx = 0;
        c.ipady = 0;
        JPanel panel = new JPanel();
        
        // 1st row: Path
        c.gridx = 0; c.gridy = 0;
        JComponent labelPath = getPathLabel();
        gridbag.setConstraints(labelPath, c);
        panel.add(labelPath);
        
        c.gridx = 1;
        JComponent panPath = getPathPanel();
        gridbag.setConstraints(panPath, c);
        panel.add(panPath);
        
        // 2nd row: Format
        c.gridx = 0; c.gridy++;
        JComponent labelFormat = getFormatLabel();
        gridbag.setConstraints(labelFormat, c);
        panel.add(labelFormat);
        
        c.gridx = 1;
        JComponent panFormat = getFormatPanel();
        gridbag.setConstraints(panFormat, c);
        panel.add(panFormat);
        
        // Optional, 3rd row: Compression
        if (getCompressionPanel() != null) {
            c.gridx = 0; c.gridy++;
            // Kept in a field so updateState can enable or disable the label. It stays null when
            // there is no compression row.
            labelCompression_m = getCompressionLabel();
            gridbag.setConstraints(labelCompression_m, c);
            panel.add(labelCompression_m);
            
            c.gridx = 1;
            JComponent panCompression = getCompressionPanel();
            gridbag.setConstraints(panCompression, c);
            panel.add(panCompression);
        }
        
        // The layout may be set after the components are added, because setConstraints has already
        // stored each component's constraints in this GridBagLayout.
        panel.setLayout(gridbag);
        
        return panel;
    }
    
    /** Get the path label. */
    protected JComponent getPathLabel() {
        return new JLabel(getMessage("Path"));
    }

    /** Get the format label. */
    protected JComponent getFormatLabel() {
        return new JLabel(getMessage("Format"));
    }

    /** Get the compression label. */
    protected JComponent getCompressionLabel() {
        return new JLabel(getMessage("Compression"));
    }

    /** Get the panel that displays the path options. */
    protected JComponent getPathPanel()
    {
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,5,0,5);
        c.weightx = 0.5;
        c.gridx = 0; c.gridy = 0;
        
        JPanel panel = new JPanel();

        JComponent comp = getFileChooserButton();
        gridbag.setConstraints(comp, c);
        panel.add(comp);
        
        c.gridy++;
        comp = getFollowInputCheckBox();
        gridbag.setConstraints(comp, c);
        panel.add(comp);
        
        panel.setLayout(gridbag);
        
        return panel;
    }
    
    /** Get the panel that displays the format options. */
    protected JComponent getFormatPanel()
    {
        return new JLabel(getMessage("FormatType"));
    }
    
    /** Get the panel that displays the compression options. */
    protected JComponent getCompressionPanel() {
        return null;    // only optional
    }
    
    // Getter/Setter for the ui components
    /** Get the button.
     * This button is used to open the FileChooser.
     */
    protected JComponent getFileChooserButton() {
        // Created once, so the button exists only once and its listener is registered only once,
        // however often the getter is called.
        if (butFC_m == null) {
            butFC_m = new JButton(getMessage("Select"));
            butFC_m.setActionCommand("openFileChooser");
            butFC_m.addActionListener(getActionListener());
        }
        return butFC_m;
    }

    /** Get the check box. This box is used to indicate if the
     * output folder shall be the same than the input folder.
     */
    protected JCheckBox getFollowInputCheckBox()
    {
        // Created once, so the listener is added a single time and every caller sees the same box.
        if (cbox_m == null)
        {
            cbox_m = new JCheckBox(getMessage("FollowInput"));
            cbox_m.setActionCommand("followInput");
            cbox_m.addActionListener(getFollowInputCheckBoxListener());
        }
        return cbox_m;
    }
    
    /** Get the file chooser. */
    protected FileChooser getFileChooser()
    {
        if (fileChooser_m == null)
        {
            fileChooser_m = GUIFactory.createFileChooser(); 
            fileChooser_m.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY); // directories only
            fileChooser_m.useArtComDirectorySelection(getConfig().useArtComDirectorySelection());
        }
        return fileChooser_m;
    }

    /** Get the listener for the buttons. */
    protected ActionListener getActionListener()
    {
        if (butListener_m == null) 
            butListener_m = new FileChooserButtonListener();
        return butListener_m;
    }

    /** Action listener for the file chooser button listener. */
    class FileChooserButtonListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e) {
            onOpenFileChooser();
        }
    }
    
    /** Action listener for the check box. */
    protected ActionListener getFollowInputCheckBoxListener()
    {
        if (cboxListener_m == null)
        {
            cboxListener_m = new CheckBoxListener();
        }
        
        return cboxListener_m;
    }
    
    /** Action listener for the check box. */
    class CheckBoxListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e) {
            // This assumes the listener is attached only to check boxes.
            JCheckBox cb = (JCheckBox)e.getSource();
            setOutputFollowsInput(cb.isSelected());
            changeState();
        }
    }
    
    /**
     * Open a file chooser for the output folder.
     */
    protected void onOpenFileChooser()
    {
        // A null path means the dialog was cancelled, and nothing is changed.
        String path = openFileChooser();
        if (path != null) {
            // The follow flag is cleared before the path is stored, because a following setter may
            // overwrite the output path with the input path. setSelected fires no ActionEvent, so
            // CheckBoxListener is not triggered by it.
            setOutputFollowsInput(false);         // not uses the input path for output
            setOutputPath(path);
            getFollowInputCheckBox().setSelected(false);
            changeState();
        }
    }

    /** Open the file chooser. 
     * @return  Full path, or NULL if the user hits the cancel button.
     */
    protected String openFileChooser()
    {
        String newPath = null;
        String path = getOutputPath();
        // getOutputPath must not return null here. Only one trailing separator is removed, so
        // "/data/out/" is handled like "/data/out".
        if (path.endsWith(System.getProperty("file.separator"))) // clean the ends off
            path = path.substring(0, path.length()-1);
        File file = new File(Filename.getParent(path));

        // show the file chooser
        getFileChooser().setCurrentDirectory(file);
        int ret = getFileChooser().showDialog(getFrame(), getMessage("Select"));
        if (ret  == JFileChooser.APPROVE_OPTION) { // approved
            newPath = getFileChooser().getSelectedFile().getAbsolutePath();
            // Check if selected path can be written
            newPath = Filename.cleanPath(newPath);
            if (!canWrite(newPath)) {
                String msg = getMessage("NoPermission",new Object[]{newPath});
                JOptionPane.showMessageDialog(getFrame(), msg);
                // On missing permission the current path is returned instead of null. The caller
                // then treats it as a selection: it clears follow-input and stores the unchanged
                // path again.
                newPath = getOutputPath();  // reset selected path
            }
        }
        return newPath;
    }
    
    /** Check if a file can be written. 
     * @return  True, if the file can be written.
     */
    protected boolean canWrite(String path)
    {
        File file = new File(path);
        // This applies to the chosen directory itself.
        return file.canWrite();
    }

    /** Update the state of the dialog components. */
    @Override
    public void updateState()
    {
        // The label exists only when a subclass supplies a compression panel. It is enabled by the
        // same profile flag that the compression combo box uses.
        if (labelCompression_m != null)
            labelCompression_m.setEnabled(getProfile().isOutputCompressionEnabled());
    }

    // Abstract methods to be implemented in concerete derived classes
    /** Set the input path as current output path true/false. */
    protected abstract void setOutputFollowsInput(boolean follow);
    
    /** Set the output path. */
    protected abstract void setOutputPath(String path);
    
    /** Get the output path. */
    protected abstract String getOutputPath();
}
