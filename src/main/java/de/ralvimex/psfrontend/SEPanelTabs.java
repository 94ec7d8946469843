package de.ralvimex.psfrontend;

import de.ralvimex.std.ArtCom;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * With this class you can use the differently specified panels in tabs.
 */
public class SEPanelTabs extends PSPanel {
  /** Identification String.                                                                                                                           */
  private static final String rcsID = "$Id: SEPanelTabs.java,v 1.7 2011-09-07 14:21:55 dev1 Exp $";

  /** The panel for the tabs.                                                                                                                          */
  private JTabbedPane panelTab_m;

  /**
   * Constructor. Create all panel tabs.
   * 
   * @param mediator the mediator
   */
  public SEPanelTabs(PSMediator mediator) {
    super(mediator);

    // The field is also assigned inside createTabbedPane, because addToTab adds to the field while
    // the pane is being built.
    panelTab_m = createTabbedPane(mediator);

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBorder(null);

    add(panelTab_m);
  }

  /**
   * Create a tabbed pane with all sub-panels.
   * 
   * @param mediator the mediator
   * @return the tabbed pane
   */
  private JTabbedPane createTabbedPane(PSMediator mediator) {
    // This must be assigned to the field before any addToTab call, because addToTab writes to
    // panelTab_m and not to a local pane.
    panelTab_m = new JTabbedPane();

    // Tab order, and so tab indices, depends on configuration. CPD and proof tabs are left out
    // when started from a workflow, and the plugin tab appears only when configured.
    if (!getConfig().isStartedFromWorkflow()) { 
      if (PanelCPD.useCPD(getConfig().getReportCfgFilename())) {
        addToTab(new PanelCPD(mediator), true);
      }
    }

    addToTab(new SEPanelOptions(mediator),        true);
    addToTab(new SEPanelSpecialOptions(mediator), true);

    if (!getConfig().isStartedFromWorkflow()) {
      addToTab(new PanelProof(mediator), true);
    }
    addToTab(new SEPanelParameter(mediator), true);

    if (getConfig().usePanelPlugins()) {
      addToTab(new PanelPlugins(mediator), true);
    }

    addToTab(new PanelAbout(mediator), true);

    // The options, special options, parameter and about tabs are always added, so index 0 exists.
    panelTab_m.setSelectedIndex(0);
    panelTab_m.setTabPlacement(getConfig().getTabPlacementSE());

    return panelTab_m;
  }

  /**
   * Add a panel to the tabbed pane. 
   * @param p the panel to add as a tab
   * @param center if true, center the panel
   */
  private void addToTab(JPanel p, boolean center) {
    // The name is taken before wrapping, so the title key "<name>.TabTitle" follows the added
    // panel's class, not the centering wrapper.
    String cname = ArtCom.getClassName(p.getClass());

    if (center) {
      p = centerPanel(p);
    }

    panelTab_m.addTab(I18N.getMessage(cname + ".TabTitle"), p);
  }

  /**
   * Center a panel inside a empty one. 
   * @param panel the panel to center
   * @return the new panel with the old panel centered 
   */
  private JPanel centerPanel(JPanel panel) {
    GridBagLayout      gridbag = new GridBagLayout();
    GridBagConstraints c       = new GridBagConstraints();

    // NONE keeps the panel at its preferred size. With one cell and the default centered anchor,
    // the spare space goes around it.
    c.fill = GridBagConstraints.NONE;

    JPanel  p = new JPanel();         
    
    p.setLayout(gridbag);
    p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    
    c.weightx = 0.5;
    c.gridx   = 0;
    c.gridy   = 0;
    
    gridbag.setConstraints(panel, c);
    p.add(panel);

    return p;
  }

  /**
   * Select the tab with the given index; an invalid index selects the first tab.
   * @param idx the index of the tab
   */
  public void setSelectedIndex(int idx) {
    // An out-of-range index, including -1, falls back to the first tab.
    if (idx < 0 || idx >= panelTab_m.getTabCount()) {
      idx = 0;
    }
    panelTab_m.setSelectedIndex(idx);
  }

  /**
   * Select the tab with the given title; an unknown title selects the first tab.
   * @param title the title of the tab
   */
  public void setSelectedIndex(String title) {
    // indexOfTab returns -1 for an unknown title. The title must match the translated tab text.
    int idx = panelTab_m.indexOfTab(title);
    setSelectedIndex(Math.max(0, idx));
  }
}
