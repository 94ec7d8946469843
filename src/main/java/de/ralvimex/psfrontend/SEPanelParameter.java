package de.ralvimex.psfrontend;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * Content is dedicated to tab with parameter settings.
 * For example: <i>Fonts</i>.
 */
class SEPanelParameter extends PSPanel {
	
    /**
	 * Creates the parameter tab containing the fonts panel.
	*/
    public SEPanelParameter(PSMediator mediator) {
    	super(mediator);
		
    	// The fonts panel is given the mediator passed to this tab.
    	JPanel panelFonts=new PanelFonts(mediator);
        
		GridBagLayout       gridbag;
		GridBagConstraints  c;
        
        gridbag = new GridBagLayout();
        c = new GridBagConstraints();
        c.fill   = GridBagConstraints.BOTH;
        // With weights left at 0, the single cell keeps its preferred size.
        c.anchor = GridBagConstraints.NORTH;
        
        // Panel for Fonts Table
        c.gridx = 0; c.gridy = 0;
        gridbag.setConstraints(panelFonts,c);
        
        // SEPanelParameter (root) config
        setLayout(gridbag);
        // This tab has no border.
        setBorder(null);

        add(panelFonts);
  }
}
