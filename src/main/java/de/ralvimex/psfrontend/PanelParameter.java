package de.ralvimex.psfrontend;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Parameter Panel
 *
 */
class PanelParameter extends PSPanel
{
    /**
     * Konstruktor.
     * @param mediator zentrales Austauschobjekt
     */
    public PanelParameter(PSMediator mediator)
    {
        super(mediator);

        // Panels zusammenstellen (ArtCom panels)
        PanelResolution panelRes = new PanelResolution(mediator);
        // This stays null unless the application type is 1.
        PanelCTLW panelCTLW = null;

        // Layoutmanager
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        // With NONE, each panel keeps its preferred size instead of stretching to fill its cell.
        constraints.fill = GridBagConstraints.NONE;
        setLayout(gridbag);
        setBorder(null);

        // Resolution in the first column
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.gridx = 0;
        constraints.gridy = 0;
        gridbag.setConstraints(panelRes, constraints);
        add(panelRes);

        // Charakterisation in the second column
        if (getConfig().getApplicationType() == PSConfig.AT_OFFSET)
        {
            panelCTLW = new PanelCTLW(mediator);

            // One constraints object is reused for both panels. This works because
            // GridBagLayout.setConstraints stores a copy of it.
            constraints.anchor = GridBagConstraints.NORTH;
            constraints.gridx = 1;
            constraints.gridy = 0;
            gridbag.setConstraints(panelCTLW, constraints);
            add(panelCTLW);
        }
    }
} // End of class PanelParameter
