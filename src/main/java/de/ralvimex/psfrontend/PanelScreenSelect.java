/*
 * Lets the user switch screening on or off for the profile, and pick, create, copy, delete, edit
 * and print a strip for the named halftone profiles kept under the configured halftone path. The
 * halftone store is loaded at construction. An adapter model presents its names to the combo box
 * and observes it, so changes the store reports refresh the list. The toolbar buttons share one
 * listener that dispatches on the action command to the onNew, onCopy, onRemove, onEdit and
 * onControllStrip handlers. updateState copies the profile's output bits and halftone name into
 * the widgets and enables the panel only when the profile allows output bits.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.classic.jobqueue.SJobQues;
import de.ralvimex.dotgain.PDFStripGObject;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.HalftoneDialog;
import de.ralvimex.std.gui.JLFGR;
import de.ralvimex.std.gui.WidthComboBoxRenderer;
import de.ralvimex.std.ps.HalftoneModelType5;
import de.ralvimex.std.ps.HalftoneProfilesModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * PSPanel for screen options
 * 
 * 
 * @see PSProfile
 */
public class PanelScreenSelect extends PSPanel {
   
    private static final String SEP = System.getProperty("file.separator");

    private JCheckBox screenCheckBox_m;
    private HalftoneProfilesModel halftoneProfiles_m;
    private HalftoneComboBoxModel modProfs_m;
    
    private JComboBox cboxScreenProfs_m;
    
    /**
     * Created with the field, so it exists before createToolbar attaches it to the buttons.
     */
    private final ButtonListener listenerButton_m =  new ButtonListener();
    private JToolBar toolbar_m;
    
    
    /**
     * Creates a new instance
     * 
     * @param mediator 
     *          Mediator with Info about the current profile and all settings
     */
    public PanelScreenSelect(PSMediator mediator) {
        super(mediator);

        setBorder(null);
        
        screenCheckBox_m = new JCheckBox(getMessage("Screen"));
        add(screenCheckBox_m);
        // A ticked box selects screened output bits and a cleared box selects CT output bits;
        // changeState then runs with the new setting.
        screenCheckBox_m.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (screenCheckBox_m.isSelected()) {
                    getProfile().setOutputBits(PSProfile.OUTPUTBITSSCREEN);
                }
                else {
                    getProfile().setOutputBits(PSProfile.OUTPUTBITSCT);
                }

                changeState();     
            }
        });

        
        try {
            // Failing to read or parse the halftone directory is reported as a fatal error.
            String halftonedir = getConfig().getHalftonePath();
            halftoneProfiles_m = 
                HalftoneProfilesModel.getInstance(new File(halftonedir));
        }
        catch(IOException ioe) {
            ErrorManager.showError("Reading Halftones: ",
                ErrorManager.FATAL_EXIT,ioe);        
        }
        catch(ParseException pe) {
            ErrorManager.showError("Parsing Halftones: ",
                ErrorManager.FATAL_EXIT,pe);        
        }
        
        // The adapter registers itself as an observer of the store here.
        modProfs_m = new HalftoneComboBoxModel(halftoneProfiles_m);
        
        cboxScreenProfs_m = new JComboBox(modProfs_m);
        cboxScreenProfs_m.setRenderer(new WidthComboBoxRenderer(20));
        
        add(cboxScreenProfs_m);
        
        // Every action on the box stores the currently selected halftone name in the profile.
        cboxScreenProfs_m.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getProfile().setHalftoneProfileName( 
                    (String)modProfs_m.getSelectedItem());
            }
        });
        
        toolbar_m = createToolbar();
        add(toolbar_m);
    }
      
    
     /**
     * Creates the toolbar
     *
     * @return The <b>JToolBar</b> for the Toolbar 
     *
     */  
    private JToolBar createToolbar() {
        // Each button takes a 16-pixel toolbar icon from the general group, a tooltip key and a
        // lowercase action command that the listener dispatches on.
        JButton butNew = createButtonJLFGR("general","New",
            "PanelScreenSelect.TT_New","new");
        JButton butCopy = createButtonJLFGR("general","Copy",
            "PanelScreenSelect.TT_Copy","copy");
        JButton butRemove = createButtonJLFGR("general","Delete",
            "PanelScreenSelect.TT_Remove","remove");
        JButton butEdit = createButtonJLFGR("general","Edit",
            "PanelScreenSelect.TT_Edit","edit");
        JButton butControllStrip = createButtonJLFGR("general","Export",
            "PanelScreenSelect.TT_ControllStrip","controllstrip");
        
        JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);        
        // Not floatable, so the toolbar stays inside the panel.
        toolBar.setFloatable(false);
        
        toolBar.add(butNew);
        toolBar.add(butCopy);
        toolBar.add(butRemove);
        toolBar.add(butEdit);
        toolBar.add(butControllStrip);
        
        return toolBar;
    }
    
    private JButton createButton(String icon,String tip,String cmd) {
        JButton button = new JButton(ArtCom.getImageIcon(icon));
        button.setActionCommand(cmd);
        button.addActionListener(listenerButton_m);
        button.setToolTipText(I18N.getMessage(tip));
        button.setEnabled(true);
        return button;
    }

    private JButton createButtonJLFGR(
    String group,String icon,String tip,String cmd) {
        ImageIcon image = JLFGR.getToolbarImageIcon(group,icon,16);
        JButton button = new JButton(image);
        button.setActionCommand(cmd);
        button.addActionListener(listenerButton_m);
        button.setToolTipText(I18N.getMessage(tip));
        button.setEnabled(true);
        return button;
    }
    /**
     * Listendener for the Buttons
     *
     */
    private class ButtonListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Lowercased before comparing, so the commands match in any case. A command matching
            // none of them raises the fatal error in the last branch.
            String cmd = e.getActionCommand().toLowerCase();
            
            if (cmd.equals("new")) {
                onNew();
            }
            else
            if (cmd.equals("copy")) {
                onCopy();
            }
            else
            if (cmd.equals("remove")) {
                onRemove();
            }
            else
            if (cmd.equals("edit")) {
                onEdit();
            }
            else
            if (cmd.equals("controllstrip")) {
                onControllStrip();
            }
            else {
                ErrorManager.showFatalI18NError("UnexpectedElse");
            }
      
        }
    }
    
    /**
     * This method is called if the <b>New</b> button was hit
     *
     */    
    private void onNew() {
        // showInputDialog returns null when the user cancels, and then nothing changes.
        String halftoneProfile = 
            JOptionPane.showInputDialog(getMessage("EnterNewName"));
 
        if (halftoneProfile != null){
            if (halftoneProfiles_m.containsName(halftoneProfile)) {
                String msg = getMessage("ConfirmExistOverwrite",
                    new Object[]{halftoneProfile});
                // PLAIN_MESSAGE makes the dialog show no icon.
                int ret = JOptionPane.showConfirmDialog(getFrame(),msg,msg ,
                                                    JOptionPane.OK_CANCEL_OPTION,
                                                    JOptionPane.PLAIN_MESSAGE);
                // Only OK goes on and replaces the existing profile of that name.
                if (ret != JOptionPane.OK_OPTION) {
                    //don't change anything
                    return;
                }
            }
            
            
            try {
                // The confirmation above treats adding under an existing name as overwriting that
                // profile.
                halftoneProfiles_m.addModel(
                    halftoneProfile,
                    new HalftoneModelType5());
            }
            catch(IOException ioe) {
                ErrorManager.showError("Could not add Profile ",
                    ErrorManager.FATAL_EXIT,ioe);        
            }
            
            // The new profile is selected and opened at once, because onEdit works on the selected
            // name.
            modProfs_m.setSelectedItem(halftoneProfile);
            onEdit();
        }
    }
    
    /**
     * This method is called if the <b>Copy</b> button was hit
     *
     */    
    private void onCopy() {
        // Read before the prompt, so the copy is made from the profile selected when the button
        // was hit.
        String name = (String)modProfs_m.getSelectedItem();
        HalftoneModelType5 ht = halftoneProfiles_m.getModel(name);
        String halftoneProfile = JOptionPane.showInputDialog(
            getMessage("EnterCopyName",new Object[]{name}));
        if (halftoneProfile != null){
            if (halftoneProfiles_m.containsName(halftoneProfile)) {
                String msg = getMessage("ConfirmExistOverwrite",
                    new Object [] { halftoneProfile } );
                int ret = JOptionPane.showConfirmDialog(getFrame(),msg,msg ,
                                                    JOptionPane.OK_CANCEL_OPTION,
                                                    JOptionPane.PLAIN_MESSAGE);
                if (ret != JOptionPane.OK_OPTION) {
                    //don't change anything
                    return;
                }
            }
            
            try {
                // The copy is stored under the new name and then selected and edited, as in onNew.
                halftoneProfiles_m.addModel(halftoneProfile, ht.getCopy());
            }
            catch(IOException ioe) {
                 ErrorManager.showError("Could not add Profile ",
                    ErrorManager.FATAL_EXIT,ioe);        
            }
            
            modProfs_m.setSelectedItem(halftoneProfile);
            onEdit();
        }
    }
    
    /**
     * This method is called if the <b>Remove</b> button was hit
     *
     */    
    private void onRemove() {
        String name = (String)modProfs_m.getSelectedItem();
        
        // Standard cannot be removed from here; updateState falls back to it when a profile names
        // an unknown halftone.
        if (name.equals("Standard")) {
            JOptionPane.showMessageDialog(getFrame(), getMessage("CantRemoveStandard"));
            return;
        }
        
        int ret = JOptionPane.showConfirmDialog(getFrame(),
                                            getMessage("ConfirmDelete",
                                                new Object [] { name } ),
                                            getMessage("Delete"),
                                            JOptionPane.OK_CANCEL_OPTION,
                                            JOptionPane.PLAIN_MESSAGE);
                                                  
        // Only OK deletes, and cancelling or closing the dialog keeps the profile. If the store
        // notifies its observers, update() pulls the index back into range when the last entry was
        // removed.
        if (ret == JOptionPane.OK_OPTION) {
            try {
                halftoneProfiles_m.removeModel(name);
            }
            catch(IOException ioe) {
                 ErrorManager.showError("Could not delete Profile ",
                    ErrorManager.FATAL_EXIT,ioe);        
            }        
        }
    }
    
    /**
     * This method is called if the <b>Edit</b> button was hit
     *
     */    
    private void onEdit() {
        String name = (String)modProfs_m.getSelectedItem();
        // The dialog works on the object returned by getCopy. Only OK stores it back under the
        // same name through addModel, and any other answer drops it.
        HalftoneModelType5 ht = halftoneProfiles_m.getModel(name).getCopy();
        
        int ret = HalftoneDialog.showDialog(
            getFrame(),getMessage("Edit") + " " + name,ht);
        
        switch(ret){
            case JOptionPane.OK_OPTION:           
                try {
                    halftoneProfiles_m.addModel(name, ht);
                }
                catch(IOException ioe){
                        ErrorManager.showError("Could not change Profile ", 
                            ErrorManager.FATAL_EXIT,ioe);        
                }
            break;
            default:
                //Do nothing
            break;
        }       
    }
    
    /**
     * This method is called if the <b>Controllstrip</b> button was hit
     *
     */    
    private void onControllStrip() {
        String name = (String)modProfs_m.getSelectedItem();
        HalftoneModelType5 ht = halftoneProfiles_m.getModel(name).getCopy();
        try {
           // The strip PDF goes to the temporary directory and is named after the profile, so a
           // profile called Fine gives ControllStripFine.pdf.
           File fileName = 
               new File(new File(ArtCom.getTempDirPath()),
                       "ControllStrip"+name+".pdf");
           
           PDFStripGObject.createStrip(name,ht,fileName);
           
           String command = PSConfig.getRipWrapperCommand();
           String options = PSConfig.getRipWrapperOptions();
           String ctlw = getCTLWTypeDescription();
           String path = fileName.getParent();
           
           // The RIP options come first, then the profile's parameter string for this file in
           // single quotes with its newlines turned into spaces, so the whole parameter set stays
           // on one command line.
           String param = 
               options + " '" + 
               profile_m.getParameterString(config_m,fileName.toString()).
               replace('\n',' ') + "' ";
           
           // The job is queued with the file, a title such as "PostScript: ControllStripFine.pdf
           // CT" and the file's directory.
           SJobQues.submit(command, param ,
               fileName.toString(),
               "PostScript: "+fileName.getName() + " "+ctlw,
               path ,null,null);
        }
        catch(Exception e) {
            // Any failure while building or submitting the strip is reported as fatal.
            ErrorManager.showError("Controllstrip failed",
                ErrorManager.FATAL_EXIT,e);        
        }
    }
    
    
   
   /**
     * Enables or disables Panel and all its children
     * @param enabled  <b>boolean</b> Flag for enabling or disabling 
     *
     */ 
    
    @Override
    public void setEnabled(boolean enabled) {
        // JComponent.setEnabled does not reach child components, so each toolbar button is
        // switched separately.
        super.setEnabled(enabled);
        Component[] c = toolbar_m.getComponents();
        for (int i=0; i < c.length; i++) {
            c[i].setEnabled(enabled);
        }
    }
    
    
    /**
     * Indicates that the underlying profile was changed
     * so update the gui.
     */
    @Override
    public void updateState() {
        screenCheckBox_m.setSelected( getProfile().getOutputBits() == PSProfile.OUTPUTBITSSCREEN);
        String halftoneProfile = getProfile().getHalftoneProfileName();
        
        // A name the store does not know falls back to Standard with a warning. It is written back
        // to the profile, so later reads agree with what the box shows.
        if (halftoneProfiles_m.getIndexOf(halftoneProfile) == -1) {
            ErrorManager.showError("Could not find Halftoneprofile " + 
                halftoneProfile + " using Standard", 
                ErrorManager.WARNING);
            halftoneProfile = "Standard";
            getProfile().setHalftoneProfileName(halftoneProfile);
        }
        modProfs_m.setSelectedItem(halftoneProfile);
        
        // Enabling goes through the override above, so the toolbar buttons follow the panel.
        setEnabled(getProfile().isOutputBitsEnabled());        
    }

    
    /**
     * Adapts the halftone store to ComboBoxModel. The selection is kept as an index into the
     * store, not as a name, so getSelectedItem returns whatever name sits at that index now.
     */
    private class HalftoneComboBoxModel 
    implements ComboBoxModel,Observer {
        HalftoneProfilesModel hpm;
        Vector listeners = new Vector();
        int index;
        
        public HalftoneComboBoxModel(HalftoneProfilesModel hpm) {
            this.hpm = hpm;
            index=0;
            hpm.addObserver(this);
        }
        
        @Override
        public void setSelectedItem(Object anItem) {
            // Stores only the index; the name is looked up again on each read.
            index = hpm.getIndexOf((String)anItem);
        }
        
        @Override
        public Object getSelectedItem() {
            return hpm.getName(index);
        }
        
        @Override
        public int getSize() {
            return hpm.size();
        }
        
        @Override
        public Object getElementAt(int index) {
            return hpm.getName(index);
        }
        
        @Override
        public void addListDataListener(ListDataListener l) {
            listeners.addElement(l);
        }
        
        @Override
        public void removeListDataListener(ListDataListener l) {
            listeners.removeElement(l);
        }
        
        @Override
        public void update(Observable o, Object arg) {
            // After removals the index is clamped to the last entry. With 5 profiles and index 4,
            // removing one gives size 4 and index 3, and an empty store leaves index -1.
            if (index >= hpm.size()) {
                index = hpm.size() -1;
            }
            // Reports the whole range from 0 to size as changed, so views reload every name.
            ListDataEvent le = new ListDataEvent(this,0,0,getSize());
            Enumeration enumeration = listeners.elements();
            while (enumeration.hasMoreElements()) {
                ((ListDataListener) enumeration.nextElement()).contentsChanged(le);
            }
        }
    
    }
    
    /**
     * Es wird der CT/LW-Bereich abgefragt und der String fuer den Namen
     * wird bestimmt
     *
     */
    private String getCTLWTypeDescription(){
        // Gives CT for the three CT modes, LW for ONLY_LW and ONLY_LW_BMP, and CT/LW for every
        // other mode. The result ends the title of the submitted strip job.
        String ctlwType = "CT/LW"; 
        int type = profile_m.getCTLW();
        if ((type == PSProfile.ALL_IN_CT) ||
            (type == PSProfile.ALL_IN_CT_AHF) ||
            (type == PSProfile.ONLY_CT))
            {
                ctlwType = "CT";
            }
            else
               if ((type == PSProfile.ONLY_LW) ||
                   (type == PSProfile.ONLY_LW_BMP))
                    {ctlwType = "LW";}
               else
                    {ctlwType = "CT/LW";}
        
        return ctlwType;
    }
}
