package de.ralvimex.psfrontend;

import java.awt.GridLayout;

/**
 * Diese Klasse zeigt die Panels für die CT- und die LW-Ausgabe an.
 * Wurde das Programm aus dem Workflow gestartet, werden die
 * Workflow-Varianten der Panels verwendet.
 */

class PanelOutput extends PSPanel
{
    private PSPanel panelCT_m;
    private PSPanel panelLW_m;

  /**
   * Erzeugt das Panel mit den CT- und LW-Ausgabepanels.
   * @param mediator a mediator object that our panel will connect with
   */
  public PanelOutput(PSMediator mediator)
  {
    super(mediator);
    
    // The workflow or standard variants are chosen once, at construction.
    if (getConfig().isStartedFromWorkflow())
    {
        panelCT_m = new WFPanelOutputCT(mediator);
        panelLW_m = new WFPanelOutputLW(mediator);
    }
    else
    {
        panelCT_m = new PanelOutputCT(mediator);
        panelLW_m = new PanelOutputLW(mediator);
    }

    setLayout(new GridLayout(0, 1, 0, 12));
    setBorder(null);

    add(panelCT_m);
    add(panelLW_m);
  }

  //
  // Methods from PSPanel
  //

  public void updateState()
  {
    // 3 shows both panels, while 1, 2 and 4 show only CT; any other value shows only LW.
    if (getProfile().getCTLW() == PSProfile.CTLW)
    {
        panelCT_m.setVisible(true);
        panelLW_m.setVisible(true);
    }
    else if (getProfile().getCTLW() == PSProfile.ALL_IN_CT ||
             getProfile().getCTLW() == PSProfile.ALL_IN_CT_AHF ||
             getProfile().getCTLW() == PSProfile.ONLY_CT)
    {
        panelCT_m.setVisible(true);
        panelLW_m.setVisible(false);
    }
    else
    {
        panelCT_m.setVisible(false);
        panelLW_m.setVisible(true);
    }

    // Both children are updated even when hidden, so they are current when shown later.
    panelCT_m.updateState();
    panelLW_m.updateState();
  }
}
