/*
 * Lets the user choose the page orientation with four icon buttons for 0, 90, 180 and 270 degrees,
 * each shown beside its label in its own row. A click stores the matching orientation in the
 * profile and then redraws the buttons, so the profile alone holds the choice. updateState marks
 * the active button with a lowered bevel border and every other button with a raised one.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.ArtCom;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * PSPanel for rotate option
 *
 *
 * @see PSProfile
 */
class PanelRotate extends PSPanel {
    /**
     * Id for RCS
     */
    private static final String rcsID =
            "$Id: PanelRotate.java,v 1.10 2010-12-07 16:16:31 hz Exp $";
    
    private JButton but0_m;
    private JButton but90_m;
    private JButton but180_m;
    private JButton but270_m;
    
    /**
     * Shared by all four buttons; it reads the action command set in createButton.
     */
    private ButtonListener buttonListener_m;
    
    /**
     * Kept as a field because createPanel sets each row's constraints on it, so it must exist
     * before the first createPanel call.
     */
    private GridBagLayout gridbag_m;
    
    /**
     * Creates a new instance
     * 
     * @param mediator 
     *          Mediator with Info about the current profile and all settings
     */
    public PanelRotate(PSMediator mediator) {
        super(mediator);
 
        buttonListener_m = new ButtonListener();
        gridbag_m = new GridBagLayout();

        // One constraints object is reused, and only gridy changes per row, giving rows 0 to 3 in
        // column 0. GridBagLayout copies the constraints, so earlier rows keep their own values.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 0.5;
        c.ipadx = 0;
        c.ipady = 0;
        
        c.gridx = 0;
        c.gridy = 0;
        // Icons and commands pair up as dirN with rotate0, dirW with rotate90, dirS with rotate180
        // and dirE with rotate270.
        but0_m = createButton("dirN.gif","rotate0");
        JPanel pan0 = createPanel(c, getMessage("Flip0"), but0_m);

        c.gridy = 1;
        but90_m = createButton("dirW.gif","rotate90");
        JPanel pan90 = createPanel(c, getMessage("Flip90"), but90_m);

        
        c.gridy = 2;
        but180_m = createButton("dirS.gif","rotate180");
        JPanel pan180 = createPanel(c, getMessage("Flip180"), but180_m);

        
        c.gridy = 3;
        but270_m = createButton("dirE.gif","rotate270");
        JPanel pan270 = createPanel(c, getMessage("Flip270"), but270_m);
       
        
        setLayout(gridbag_m);
        add(pan0);
        add(pan90);
        add(pan180);
        add(pan270);

        updateState();
    }
    
    /**
     * Creates a button with the given picture
     *
     * @param picName  the name of the picture
     * @param cmdName  the Actioncommand
     *
     * @return the Button
     *
     */      
    private JButton createButton(String picName, String cmdName){
        JButton but = new JButton(ArtCom.getImageIcon(picName));
        but.addActionListener(buttonListener_m);
        but.setActionCommand(cmdName);
        return but;
    }
    
    private JPanel createPanel(GridBagConstraints c, String labName, AbstractButton but) {
        // The label colour comes from the look-and-feel's CheckBox.color entry.
        JLabel lab = new JLabel(labName);
        lab.setForeground((Color) UIManager.get("CheckBox.color"));
        JPanel pan = new JPanel();
        pan.add(but);
        pan.add(lab);
       
        gridbag_m.setConstraints(pan, c);

        return pan;
    }
    
    /**
     * Indicates that the underlying profile was changed
     * so update the gui.
     */
    @Override
    public void updateState() {
        // All four buttons are reset first, so only one of them looks pressed afterwards.
        selectTheButton(but0_m,false);
        selectTheButton(but90_m,false);
        selectTheButton(but180_m,false);
        selectTheButton(but270_m,false);
        if ( getProfile().getOrientation() == PSProfile.ORIENTATION_90){
            selectTheButton(but90_m,true);
        }
        else 
        if ( getProfile().getOrientation() == PSProfile.ORIENTATION_180){
            selectTheButton(but180_m,true);
        }
        else 
        if ( getProfile().getOrientation() == PSProfile.ORIENTATION_270){
            selectTheButton(but270_m,true);
        }
        else {
            // Any orientation other than 90, 180 or 270 marks the 0 degree button.
            selectTheButton(but0_m,true);
        }
    }
    
    private void selectTheButton(AbstractButton button, boolean select) {
        if (select) {                
            // A lowered bevel marks the active button. The inner 1-pixel empty border is the same
            // in both states, so the button size does not change.
            button.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLoweredBevelBorder(),
                BorderFactory.createEmptyBorder(1,1,1,1)));     
        }
        else {
            button.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createRaisedBevelBorder(),
                BorderFactory.createEmptyBorder(1,1,1,1)));     
        }
        
    }
    
    /**
     * Listener for the 4 buttons
     *
     */
    class ButtonListener implements ActionListener{
        @Override
        public void actionPerformed(ActionEvent e) {
            // rotate0 and any unknown command both set ORIENTATION_0.
            String cmd = e.getActionCommand();
            
            if (cmd.equals("rotate90")) {
                getProfile().setOrientation(PSProfile.ORIENTATION_90);
            }
            else 
            if (cmd.equals("rotate180")) {
                getProfile().setOrientation(PSProfile.ORIENTATION_180);
            }
            else 
            if (cmd.equals("rotate270")) {
                getProfile().setOrientation(PSProfile.ORIENTATION_270);
            }
            else {
                getProfile().setOrientation(PSProfile.ORIENTATION_0);
            }
            // Redraws from the profile, so the borders show what was stored.
            updateState(); 
        }
    }
}
