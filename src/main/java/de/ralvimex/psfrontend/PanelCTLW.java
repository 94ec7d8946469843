/*
 * Offers the CTLW output modes stored in PSProfile as radio buttons and keeps them in step with
 * the profile. Each button carries an action command that the inner listener maps to a PSProfile
 * constant, stores with setCTLW and follows with the inherited changeState. updateState goes the
 * other way, selecting whichever button matches the profile's current mode, and the constructor
 * calls it last so the initial selection reflects the profile. The all-in-CT button is always
 * shown; the split and only-CT/LW options are added to the panel only for the offset application
 * type.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.error.ErrorManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class PanelCTLW extends PSPanel
{
    private static final String rcsID = "$Id: PanelCTLW.java,v 1.14 2010-12-07 16:16:30 user1 Exp $";

    /**
     * One field per CTLW mode; the action command set on each is the key CTLWListener compares
     * against.
     */
    private JRadioButton allInCT_m, allInCT_AHF_m, splitCTLW_m, onlyCT_m, onlyLW_m, onlyLW_BMP_m, onlyLW_Image_m;

    public PanelCTLW(PSMediator mediator)
    {
        super(mediator);

        // create listener for all radiobuttons
        ActionListener listener = new CTLWListener();

        // create one radiobutton for all needed properties
        allInCT_m = new JRadioButton(getMessage("allinct"));
        allInCT_m.setMnemonic('a');
        allInCT_m.setActionCommand("allinct");
        // Preselected only until updateState at the end of the constructor applies the profile's
        // mode.
        allInCT_m.setSelected(true);
        allInCT_m.addActionListener(listener);

        allInCT_AHF_m = new JRadioButton(getMessage("allinctahf"));
        allInCT_AHF_m.setMnemonic('h');
        allInCT_AHF_m.setActionCommand("allinctahf");
        allInCT_AHF_m.addActionListener(listener);

        splitCTLW_m = new JRadioButton(getMessage("splitctlw"));
        splitCTLW_m.setMnemonic('x');
        splitCTLW_m.setActionCommand("splitctlw");
        splitCTLW_m.addActionListener(listener);

        onlyCT_m = new JRadioButton(getMessage("onlyct"));
        onlyCT_m.setMnemonic('c');
        onlyCT_m.setActionCommand("onlyct");
        onlyCT_m.addActionListener(listener);

        onlyLW_m = new JRadioButton(getMessage("onlylw"));
        onlyLW_m.setMnemonic('l');
        onlyLW_m.setActionCommand("onlylw");
        onlyLW_m.addActionListener(listener);

        onlyLW_BMP_m = new JRadioButton(getMessage("onlylwbmp"));
        onlyLW_BMP_m.setMnemonic('b');
        onlyLW_BMP_m.setActionCommand("onlylwbmp");
        onlyLW_BMP_m.addActionListener(listener);

        onlyLW_Image_m = new JRadioButton(getMessage("LWWithImage"));
        onlyLW_Image_m.setMnemonic('b');
        onlyLW_Image_m.setActionCommand("LWWithImage");
        onlyLW_Image_m.addActionListener(listener);

        // create a button group, only one is selectable
        ButtonGroup group = new ButtonGroup();

        // add the grouped buttons
        group.add(allInCT_m);
        // Buttons in the ButtonGroup deselect each other, so at most one of them is on.
        group.add(splitCTLW_m);
        group.add(onlyCT_m);
        group.add(onlyLW_m);
        group.add(onlyLW_Image_m);

        // create a panel where the button group is layed out
        JPanel radioPanel = new JPanel();
        radioPanel.setLayout(new GridLayout(0, 1));

        // add the buttons to the panel
        radioPanel.add(allInCT_m);
        // For any other application type the panel shows only the all-in-CT button.
        if (getConfig().getApplicationType() == PSConfig.AT_OFFSET)
        {
            // application type 1: show the further buttons
            radioPanel.add(splitCTLW_m);
            radioPanel.add(onlyCT_m);
            radioPanel.add(onlyLW_m);
            radioPanel.add(onlyLW_Image_m);
        }

        setLayout(new BorderLayout());
        add                  (radioPanel, BorderLayout.WEST);

        updateState();
    }

    public void updateState()
    {
        // In a ButtonGroup setSelected(false) is ignored, so only the call whose comparison is
        // true changes the grouped selection.
        allInCT_m.setSelected     (getProfile().getCTLW() == PSProfile.ALL_IN_CT);
        allInCT_AHF_m.setSelected (getProfile().getCTLW() == PSProfile.ALL_IN_CT_AHF);
        splitCTLW_m.setSelected   (getProfile().getCTLW() == PSProfile.CTLW);
        onlyCT_m.setSelected      (getProfile().getCTLW() == PSProfile.ONLY_CT);
        onlyLW_m.setSelected      (getProfile().getCTLW() == PSProfile.ONLY_LW);
        onlyLW_BMP_m.setSelected  (getProfile().getCTLW() == PSProfile.ONLY_LW_BMP);
        onlyLW_Image_m.setSelected(getProfile().getCTLW() == PSProfile.ONLY_LWWITHIMAGE);
    }

    class CTLWListener implements ActionListener
    {
        // Listens to the radio buttons
        public void actionPerformed(ActionEvent e)
        {
            // Matched on the action command strings set in the constructor; an unknown command is
            // reported through ErrorManager as a fatal error and the profile is left unchanged.
            if (e.getActionCommand().equals("allinct"))
                getProfile().setCTLW(PSProfile.ALL_IN_CT);
            else if (e.getActionCommand().equals("allinctahf"))
                getProfile().setCTLW(PSProfile.ALL_IN_CT_AHF);
            else if (e.getActionCommand().equals("splitctlw"))
                getProfile().setCTLW(PSProfile.CTLW);
            else if (e.getActionCommand().equals("onlyct"))
                getProfile().setCTLW(PSProfile.ONLY_CT);
            else if (e.getActionCommand().equals("onlylw"))
                getProfile().setCTLW(PSProfile.ONLY_LW);
            else if (e.getActionCommand().equals("onlylwbmp"))
                getProfile().setCTLW(PSProfile.ONLY_LW_BMP);
            else if (e.getActionCommand().equals("LWWithImage"))
                getProfile().setCTLW(PSProfile.ONLY_LWWITHIMAGE);
            else
                ErrorManager.showFatalI18NError("UnexpectedElse");

            // Called after the profile holds the new mode, including after the unexpected-command
            // branch.
            changeState();
        }
    }
}
