/*
 * Extends the separation-sequence panel with a keep-all/select-colors choice and checkbox-style
 * list rows that mark which colors belong to the separation order. The order is held in
 * separationOrder_m, which updateSeparationOrder reads from the profile, a double click on a row
 * toggles and the cell renderer draws. After each toggle, setSepSeq writes back both the full list
 * of color names and the marked subset, in list order. The radio buttons store the keep-all flag,
 * and isToBeEnabled reports the list as usable only when that flag is off.
 */
package de.ralvimex.psfrontend;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

class PanelSelectSpotColors extends PanelSepSeq {

  private static final String rcsID = "$Id: PanelSelectSpotColors.java,v 1.6 2010-12-07 16:16:31 jdoe Exp $";

  private JRadioButton keepAllColors_m, selectColors_m;

  private JTextArea helpText_m;

  private Vector separationOrder_m; 
  
  public PanelSelectSpotColors(PSMediator mediator) {
    super(mediator);

    // Each row is drawn by the checkbox renderer, whose tick shows membership in
    // separationOrder_m.
    list_m.setCellRenderer(new MyCellRenderer());
    // Double click toggles a color in the separation order
    MouseListener mouseListener = new MouseAdapter() {

      public void mouseClicked(MouseEvent e) {
          if (e.getClickCount() == 2) {
            int index = list_m.locationToIndex(e.getPoint());
            String name = (String)list_m.getModel().getElementAt(index);
            // A double click toggles the name: it is removed if already in the order, appended
            // otherwise.
            if (separationOrder_m.indexOf(name) != -1) {
              separationOrder_m.removeElement(name);
            } else {
              separationOrder_m.addElement(name);
            }
            // Repaint so the renderer redraws the ticks from the changed vector.
            list_m.repaint();
            ListModel lm = list_m.getModel();
            // The profile is written back only when the model is a DefaultListModel, whose
            // elements enumeration supplies the names.
            if (lm instanceof DefaultListModel) {
              setSepSeq(((DefaultListModel) lm).elements());
            }
          }
      }
    };
    list_m.addMouseListener(mouseListener);
  }

  protected void initAndUpdateState() {

    initPanel();

    // Select keep or select colors
    KeepColorListener colorListener = new KeepColorListener();
    // Both buttons share one listener that tells them apart by action command; the button group
    // makes them mutually exclusive.
    keepAllColors_m = new JRadioButton(getMessage("keepAllColors"));
    keepAllColors_m.setActionCommand("keepAllColors");
    keepAllColors_m.addActionListener(colorListener);
    selectColors_m = new JRadioButton(getMessage("selectColors"));
    selectColors_m.setActionCommand("selectColors");
    selectColors_m.addActionListener(colorListener);
    ButtonGroup group = new ButtonGroup();
    group.add(keepAllColors_m);
    group.add(selectColors_m);
    JPanel jp = new JPanel();
    jp.setLayout(new java.awt.GridLayout(2, 1));
    jp.add(keepAllColors_m);
    jp.add(selectColors_m);

    // Help text
    helpText_m = new JTextArea(getMessage("help"), 3, 40);
    helpText_m.setEditable(false);
    helpText_m.setLineWrap(true);
    helpText_m.setWrapStyleWord(true);

    add(jp, BorderLayout.NORTH);
    add(helpText_m, BorderLayout.SOUTH);
    updateState();
  }

  protected String getSepSeq() {
    return getProfile().getOutputSeparationColorNames();
  }

  /*
   * 1. Update OutputSeparationColorNames and
   * 2. Update OutputSeparationOrder
   */

  protected void setSepSeq(Enumeration e) {

    // Names are taken in list order, so the stored order follows the list, not the click order:
    // with list Cyan, Spot1, Black and Black then Cyan marked, the order becomes Cyan, Black.
    Vector scn = new Vector();
    Vector so = new Vector();
    while (e.hasMoreElements()) {
      String name = (String)e.nextElement();
      scn.addElement(name);
      if (separationOrder_m.indexOf(name) != -1) {
        so.addElement(name);
      }
    }

    String scnString = createSepSeqString(scn.elements());
    getProfile().setOutputSeparationColorNames(scnString);

    String soString = createSepSeqString(so.elements());
    getProfile().setOutputSeparationOrder(soString);
  }

  protected boolean isToBeEnabled() {

    // The list is to be enabled only when not all colors are kept.
    return !getProfile().isKeepAllColors();
  }

  /*
   * Update the state of the panel (enable/disable, ...).
   */

  public void updateState() {

    keepAllColors_m.setSelected(getProfile().isKeepAllColors());
    selectColors_m.setSelected(!getProfile().isKeepAllColors());
    super.updateState();
    // Refreshed after the superclass update; the renderer and the mouse handler both read
    // separationOrder_m.
    updateSeparationOrder();
  }

  private void updateSeparationOrder() {

    // Update the SeparationOrder vector
    String separationOrder = getProfile().getOutputSeparationOrder();
    try {
     separationOrder_m = createColorList(separationOrder);
    } catch (Exception e) {
      // An unparsable stored order is replaced in the profile by the four process colors; if even
      // that fails, the order becomes empty.
      String TheDefault = "(Cyan) (Magenta) (Yellow) (Black)";
      getProfile().setOutputSeparationOrder(TheDefault);
      try {
        separationOrder_m = createColorList(TheDefault);
      } catch (Exception ex) {
        separationOrder_m = new Vector();
      }
    }
  }

  /*
   * KeepColorListener
   */

  private class KeepColorListener implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      // Any command other than keepAllColors clears the flag.
      if (e.getActionCommand().equals("keepAllColors")) {
        getProfile().setKeepAllColors(true);
      } else {
        getProfile().setKeepAllColors(false);
      }
      // Refreshes the panel from the profile before changeState is called.
      updateState();
      changeState();
    }
  }

  /**
   * A single JCheckBox is reused for every row and reconfigured on each call.
   */
  private class MyCellRenderer extends JCheckBox implements ListCellRenderer {
    public Component getListCellRendererComponent(JList list,
      Object value,
      int index,
      boolean isSelected,
      boolean cellHasFocus)
    {
      String s = value.toString();
      setText(s);
      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      } else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }
      // Ticked when the row's text is in separationOrder_m, compared by string equality.
      setSelected(separationOrder_m.indexOf(s) != -1);
      setEnabled(list.isEnabled());
      setFont(list.getFont());
      return this;
    }
  }
}
