/*
 * Lays out five sub-panels that share one mediator in a GridBag grid: extra options in row 0,
 * pictures in row 1, page size and rotation side by side in row 2, and page selection in row 3.
 * updateState forwards to each of them in turn.
 */
package de.ralvimex.psfrontend;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * SEPanelSpecialOptions.
 *
 * @see PSProfile
 * @version $Revision: 1.4 $
 */
class SEPanelSpecialOptions extends PSPanel {

    /** RCS identifier. */
    private static final String rcsID =
         "$Id: SEPanelSpecialOptions.java,v 1.4 2004-02-23 12:50:24 user2 Exp $";

    private PSPanel panelExtraOptions_m;

    private PSPanel panelPictures_m;
    
    private PSPanel panelPageSize_m;

    private PSPanel panelRotate_m;

    private PSPanel panelSelectPage_m;

    /**
     * Constructs SEPanelSpecialOptions with given {@link PSMediator PSMediator}.
     *
     * @param mediator The mediator to use for the panel.
     */
    public SEPanelSpecialOptions(PSMediator mediator) {
        super(mediator);

        setBorder(null);
        add(createPanel(mediator));
    }

    private JPanel createPanel(PSMediator mediator) {
        // create layout manager
        GridBagLayout gridbag = new GridBagLayout();
        // One constraints object is reused for all panels; setConstraints stores a copy, so a
        // later change affects only the panels set after it.
        GridBagConstraints c = new GridBagConstraints();

        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 0.5;
        c.ipadx = 0;
        c.ipady = 0;
        // REMAINDER makes a panel fill the rest of its row.
        c.gridwidth  = GridBagConstraints.REMAINDER;

        panelExtraOptions_m = new SEPanelExtraOptions(mediator);
        c.gridx = 0;
        c.gridy = 0;
        gridbag.setConstraints(panelExtraOptions_m, c);

        panelPictures_m = new PanelPictures(mediator);
        c.gridx = 0;
        c.gridy = 1;
        gridbag.setConstraints(panelPictures_m, c);

        panelPageSize_m = new SEPanelPageSize(mediator);
        // Width 1 places page size and rotation in separate cells of row 2, and this width stays
        // in force for the rotation panel.
        c.gridwidth  = 1;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 2;
        gridbag.setConstraints(panelPageSize_m, c);

        panelRotate_m = new SEPanelRotate(mediator);
        c.gridx = 1;
        c.gridy = 2;
        gridbag.setConstraints(panelRotate_m, c);

        panelSelectPage_m = new PanelSelectPage(mediator);
        // Reset to REMAINDER so that page selection spans the whole row again.
        c.gridwidth  = GridBagConstraints.REMAINDER;
        c.gridx = 0;
        c.gridy = 3;
        gridbag.setConstraints(panelSelectPage_m, c);
        
        JPanel panel = new JPanel();
        panel.setLayout(gridbag);
 
        // The add order does not matter here, because the positions come from the constraints set
        // above.
        panel.add(panelExtraOptions_m);
        panel.add(panelPictures_m);
        panel.add(panelPageSize_m);
        panel.add(panelRotate_m);
        panel.add(panelSelectPage_m);
        
        return panel;  
    }

    /** @see PSPanel#updateState(). */
    public void updateState() {
        panelExtraOptions_m.updateState();
        panelPictures_m.updateState();
        panelPageSize_m.updateState();
        panelRotate_m.updateState();
        panelSelectPage_m.updateState();
    }
}
