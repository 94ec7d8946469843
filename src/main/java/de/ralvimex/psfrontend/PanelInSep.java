/*
 * Lets the user pick the profile's standard input format, full colour, separated or auto, with
 * three mutually exclusive radio buttons, writing each choice to the profile and then calling
 * changeState.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.error.ErrorManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Configuration Module (Panel) for input separator.
 */
class PanelInSep extends PSPanel
{
    /* -- Member class variables. ---------------------------------- */
    static private final String  rcsID    = "$Id: PanelInSep.java,v 1.10 2010-12-07 16:16:30 dev Exp $";
    /* ------------------------------------------------------------- */

    private JRadioButton     butSepa_m;
    private JRadioButton     butFull_m;
    private JRadioButton     butError_m;

    public PanelInSep(PSMediator mediator)
    {
        super(mediator);
        // One listener serves all three buttons and tells them apart by their action command.
        ButtonListener buttonListener = new ButtonListener();

        // create components
        butFull_m = new JRadioButton(getMessage("FullColor"));
        butFull_m.addActionListener(buttonListener);
        butFull_m.setActionCommand("butfull");

        butSepa_m = new JRadioButton(getMessage("Separated"));
        butSepa_m.addActionListener(buttonListener);
        butSepa_m.setActionCommand("butsepa");

        butError_m = new JRadioButton(getMessage("Auto"));
        butError_m.addActionListener(buttonListener);
        butError_m.setActionCommand("buterror");

        // The group makes the buttons exclusive; the on-screen order, auto first, is set
        // separately by the add calls below.
        ButtonGroup group = new ButtonGroup();
        group.add(butSepa_m);
        group.add(butFull_m);
        group.add(butError_m);

        // layouting
        this.setLayout(new GridLayout(0, 1));
        this.add(butError_m);
        this.add(butSepa_m);
        this.add(butFull_m);

        // display the current state
        updateState();
    }

    // input formats: 80 full color, 81 separated, 82 auto
    public void updateState()
    {
        // Each button's selected state comes from comparing the profile's format with its
        // constant, so a format matching none of the three selects no button.
        butFull_m.setSelected(getProfile().getStdInputFormat() == PSProfile.INPUT_COMPOSITE);
        butSepa_m.setSelected(getProfile().getStdInputFormat() == PSProfile.INPUT_SEPARATED);
        butError_m.setSelected(getProfile().getStdInputFormat() == PSProfile.INPUT_ERROR);
    }

    class ButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            String cmd = e.getActionCommand();
            
            if (cmd.equals("butsepa")) {
                // Each command maps to one input format constant, and changeState follows the
                // profile update.
                getProfile().setStdInputFormat(PSProfile.INPUT_SEPARATED);
            } else if (cmd.equals("butfull")) {
                getProfile().setStdInputFormat(PSProfile.INPUT_COMPOSITE);
            } else if (cmd.equals("buterror")) {
                getProfile().setStdInputFormat(PSProfile.INPUT_ERROR);
            } else {
                ErrorManager.showFatalI18NError("UnexpectedElse");
            }
            // update state
            changeState();
        }
    }
}
