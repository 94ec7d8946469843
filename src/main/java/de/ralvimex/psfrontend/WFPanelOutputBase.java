/*
 * Builds a one-row panel with a text label on the left and an output-format sub-panel on the
 * right, where each subclass supplies that sub-panel through createPanelOutputFormat. The row is
 * assembled inside the constructor, so the factory runs before any subclass constructor body or
 * field initializer. The created sub-panel is cached and later receives updateState calls.
 */
package de.ralvimex.psfrontend;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

abstract class WFPanelOutputBase extends PSPanel {
  protected PSPanel panelFormat_m = null;

  public WFPanelOutputBase(PSMediator mediator) {
    super(mediator);
    // getPanel runs only after panelFormat_m has been set to null by its initializer, so the first
    // getFormatPanel call here creates the sub-panel.
    add(getPanel());
  }

  protected JPanel getPanel() {
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    c.fill       = GridBagConstraints.NONE;
    c.anchor     = GridBagConstraints.WEST;
    c.insets     = new Insets(2,2,2,2);
    c.weightx    = 0.5;
    c.ipadx      = 0;
    c.ipady      = 0;
    c.gridx      = 0;
    c.gridy      = 1;
    JComponent labelFormat = getFormatLabel();
    gridbag.setConstraints(labelFormat, c);

    c.gridx      = 1;
    c.gridy      = 1;
    JComponent panFormat = getFormatPanel();
    gridbag.setConstraints(panFormat, c);

    JPanel panel = new JPanel();
    panel.setLayout(gridbag);

    panel.add(labelFormat);
    panel.add(panFormat);

    return panel;
  }

  protected JComponent getFormatLabel() {
    JLabel  labelFormat = new JLabel(getMessage("Format"));
    return (labelFormat);
  }

  protected JComponent getFormatPanel() {
    // Creates the sub-panel on the first request only; later calls return the same instance.
    if (panelFormat_m == null) {
      panelFormat_m = createPanelOutputFormat();
      panelFormat_m.setBorder(null);
    }
    return panelFormat_m;
  }

  protected abstract PSPanel createPanelOutputFormat();

  /** {@inheritDoc} */
  @Override
  public void updateState() {
    // There is nothing to refresh until the sub-panel exists.
    if (panelFormat_m != null) {
      panelFormat_m.updateState();
    }
  }
}
