package de.ralvimex.psfrontend;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Output panel for the linework.
 */

@SuppressWarnings("serial")
class PanelOutputLW extends PanelOutputBase
{
    /** Format panel. */
    private PSPanel panelFormat_m = null;
    
    /** Check box for following the CT output. */
    private JCheckBox cboxFollowCT_m = null;
    
    /** Constructor. */
    public PanelOutputLW(PSMediator mediator)    {
        super(mediator);
    }

    /** Get the panel that displays the output path options. */
    @Override
    protected JComponent getPathPanel()
    {
        // The base path panel (button plus follow-input box) becomes the first row, and the
        // follow-CT box is placed under it.
        JComponent comp = super.getPathPanel();

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 0.5;
        c.gridx = 0; c.gridy = 0;
        
        JPanel panel = new JPanel(gridbag);
        
        gridbag.setConstraints(comp, c);
        panel.add(comp);
        
        c.gridx = 0; c.gridy++;
        JCheckBox cb = getFollowCTCheckBox();
        JPanel panCB = new JPanel();
        // The default FlowLayout of panCB leaves a 5 px gap above the box. The -5 top border pulls
        // it up by that amount so it sits close to the row above.
        panCB.setBorder(BorderFactory.createEmptyBorder(-5, 0, 0, 0));
        panCB.add(cb);
        gridbag.setConstraints(panCB, c);
        panel.add(panCB);
        
        c.gridx = 0; c.gridy++;
        
        return panel;
    }
    
    /** Get the panel that displays the format options. */
    @Override
    protected JComponent getFormatPanel()
    {
        if (panelFormat_m == null) {
            panelFormat_m = new PanelOutputFormatLW(getMediator());
            panelFormat_m.setBorder(null);
        }
        return panelFormat_m;
    }
    
    /** Get the check box. This box is used to indicate if the
     * output folder shall be the same than the CT folder.
     */
    protected JCheckBox getFollowCTCheckBox()
    {
        if (cboxFollowCT_m == null)
        {
            cboxFollowCT_m = new JCheckBox(getMessage("FollowCT"));
            cboxFollowCT_m.setActionCommand("followCT");
            // This resolves to PanelOutputLW.CheckBoxListener, which sets follow-CT. The
            // follow-input box keeps the base class listener.
            cboxFollowCT_m.addActionListener(new CheckBoxListener());
        }
        return cboxFollowCT_m;
    }
    
    /** Action listener for the check box. */
    class CheckBoxListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e) {
            JCheckBox cb = (JCheckBox)e.getSource();
            setOutputFollowsCT(cb.isSelected());
            changeState();
        }
    }
    
    //-----------------------------------------------------.
    // Abstract methods to be implemented
    //-----------------------------------------------------.
    /** Set the input path as current output path true/false. */
    @Override
    protected void setOutputFollowsInput(boolean follow) {
        getProfile().setOutputPathLWFollowsIn(follow);
        // The two follow flags are kept mutually exclusive, and at most one is set.
        if (follow) // now there is no saved LW path
            getProfile().setOutputPathLWFollowsCT(false);
        // updateState copies the followed path into the LW configuration and syncs both boxes.
        updateState();
    }
    
    /** Set the CT output path as current output path true/false. */
    protected void setOutputFollowsCT(boolean follow)
    {
        getProfile().setOutputPathLWFollowsCT(follow);
        if (follow) // now there is no saved LW path
            getProfile().setOutputPathLWFollowsIn(false);
        updateState();
    }
    
    /** Set the output path. */
    @Override
    protected void setOutputPath(String path)
    {
        // move to the configuration
        getConfig().setOutputPathLW(path);
        
        // no input/ct follows
        getProfile().setOutputPathLWFollowsCT(false);
        // Storing an explicit path clears both follow flags, so the chosen path is kept as the LW
        // path.
        getProfile().setOutputPathLWFollowsIn(false);
        updateState();
    }
    
    /** Get the output path. */
    @Override
    protected String getOutputPath() {
        return getConfig().getOutputPathLW();
    }
    
    //-----------------------------------------------------.
    // Update functions
    //-----------------------------------------------------.
    /** Update the state of the dialog components. */
    @Override
    public void updateState()
    {
        super.updateState();
        
        // check box state
        boolean followsIn = getProfile().isOutputPathLWFollowsIn();
        boolean followsCT = getProfile().isOutputPathLWFollowsCT();
        
        // If both flags were ever set, follow-input takes precedence.
        if (followsIn)
        {
            getFollowInputCheckBox().setSelected(true);
            getFollowCTCheckBox().setSelected(false);
            // follow the input dir ===> no saved LW path
            getConfig().setOutputPathLW(getConfig().getInputPath());
        }
        else if (followsCT)
        {
            // The CT path is copied at the time of this update, so the LW path matches it only
            // after the next updateState.
            getFollowInputCheckBox().setSelected(false);
            getFollowCTCheckBox().setSelected(true);
            // use the same output path as for CT data
            getConfig().setOutputPathLW(getConfig().getOutputPathCT());
        }
        else
        {
            // no path follows or a saved (individual) LW path exists
            getFollowInputCheckBox().setSelected(false);
            // The configured LW path is left as it is.
            getFollowCTCheckBox().setSelected(false);
        }
        
        // update panel
        if (panelFormat_m != null)
            panelFormat_m.updateState();
    }
}
