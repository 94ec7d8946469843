/*
 * Builds the tab pane that holds the input panels. Output, Options, Profile and About are always
 * shown. Input and Proof appear only when the program is not started from a workflow. CPD also
 * needs that, plus a report configuration that accepts it, and Plugins appears only when the
 * config enables it. Each tab is titled from the message key "<class name>.TabTitle" and holds its
 * panel centred.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.ArtCom;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 Panel showing all input panels for the current run.
 The panels are tabbed.
 */
class PanelTabs extends PSPanel
{
	private static final String rcsID =
		"$Id: PanelTabs.java,v 1.21 2010-12-07 16:16:31 hz Exp $";

	private JTabbedPane panelTab_m;

	public PanelTabs(PSMediator mediator)
	{
		super(mediator);

		panelTab_m = createTabbedPane(mediator);

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(null);
		add(panelTab_m);
	}

	private JTabbedPane createTabbedPane(PSMediator mediator)
	{
		// The field is set here because addToTab uses it while the pane is still being filled.
		panelTab_m = new JTabbedPane();

		// Report only standalone
		if (!getConfig().isStartedFromWorkflow())
		{
			if (PanelCPD.useCPD(getConfig().getReportCfgFilename()))
			{
				addToTab(new PanelCPD(mediator), true);
			}
			// Only standalone
			addToTab(new PanelInput(mediator), true);
		}
		addToTab(new PanelOutput(mediator), true);
		addToTab(new PanelOptions(mediator), true);

		// Proof panel only standalone
		if (!getConfig().isStartedFromWorkflow())
		{
			addToTab(new PanelProof(mediator), true);
		}
		addToTab(new PanelProfile(mediator), true);

		if (getConfig().usePanelPlugins())
		{
			addToTab(new PanelPlugins(mediator), true);
		}
		addToTab(new PanelAbout(mediator), true);

		// The first tab added is shown first; which tab that is depends on the config.
		panelTab_m.setSelectedIndex(0);
		panelTab_m.setTabPlacement(JTabbedPane.TOP);
		return panelTab_m;
	}

	private void addToTab(JPanel p, boolean center)
	{
		String cname = ArtCom.getClassName(p.getClass());
		if (center)
			p = centerPanel(p);
		panelTab_m.addTab(I18N.getMessage(cname + ".TabTitle"), p);
	}

	/**
	 * Places the panel in a GridBagLayout without fill, so it keeps its preferred size and sits in
	 * the middle of the tab, with a 5-pixel empty border.
	 */
	private JPanel centerPanel(JPanel panel)
	{
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		JPanel p = new JPanel();
		p.setLayout(gridbag);
		p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		c.weightx = 0.5;
		c.gridx = 0;
		c.gridy = 0;
		gridbag.setConstraints(panel, c);
		p.add(panel);
		return p;
	}
}
