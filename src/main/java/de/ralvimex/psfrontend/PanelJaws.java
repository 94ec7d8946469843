/*
 * Swing panel for viewing and editing the JAWS wrapper command, its option string and the memory
 * buffer size held in the current profile. Edits reach the profile in two ways: the three text
 * fields write back through one shared focus listener when they lose focus, and the checkbox
 * writes back as soon as it changes. The info button shows the resulting parameter string in a
 * read-only dialog. updateState pulls every value back from the profile, so call it whenever the
 * profile is changed from outside this panel.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.gui.ACButton;
import de.ralvimex.std.gui.DoubleTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Panel showing and allowing to adjust JAWSWrapper specific parameter.
 */
class PanelJaws extends PSPanel {
  private static final String rcsID =
    "$Id: PanelJaws.java,v 1.15 2002-08-30 14:00:37 jdoe Exp $";

  /**
   * Column count used for the command and option text fields.
   */
  private static final int MAXWIDTH = 30;

  private JTextField tfCmd_m;
  private JTextField tfOpt_m;
  private ACButton butInfo_m;

  private JCheckBox cbDefaultMem_m;
  private DoubleTextField tfMemory_m;

  /**
   * One listener instance serves all three text fields, and focusLost tells them apart by object
   * identity.
   */
  private TextFieldFocusListener listenerFocus_m = new TextFieldFocusListener();


  public PanelJaws(PSMediator mediator) {
    super(mediator);

    // Text fields
    tfCmd_m = new JTextField(getProfile().getJawsWrapperCmd(), MAXWIDTH);
    tfCmd_m.addFocusListener(listenerFocus_m);

    tfOpt_m = new JTextField(getProfile().getJawsWrapperOpt(), MAXWIDTH);
    tfOpt_m.addFocusListener(listenerFocus_m);

    JPanel panTF = new JPanel();
    panTF.setLayout(new GridLayout(0, 1));
    panTF.add(new JLabel(getMessage("Command")));
    panTF.add(tfCmd_m);
    panTF.add(new JLabel(getMessage("Option")));
    panTF.add(tfOpt_m);

    // Button
    butInfo_m = new ACButton(getMessage("ButtonInfo"));
    butInfo_m.addActionListener(new ButtonListener());
    butInfo_m.setAlignmentX(CENTER_ALIGNMENT);

    JPanel panBut = new JPanel();
    panBut.setLayout(new BorderLayout());
    panBut.add(butInfo_m, BorderLayout.WEST);

    // memory spec
    JPanel panMem = createMemoryPanel();


    // put everything together
    JPanel panel = new JPanel();
    // The vertical gap of 12 separates the text-field block, the button row and the memory row.
    panel.setLayout(new BorderLayout(0, 12));
    panel.add(panTF, BorderLayout.NORTH);
    panel.add(panBut, BorderLayout.CENTER);
    panel.add(panMem, BorderLayout.SOUTH);


    add(panel);
  }

  /**
   * Updates the panel's fields from the current profile.
   */
  public void updateState() {
    tfCmd_m.setText(getProfile().getJawsWrapperCmd());
    tfOpt_m.setText(getProfile().getJawsWrapperOpt());

    // The checkbox is the inverse of the profile flag: checked means use the default size. The
    // memory field is editable only while a custom size is in use.
    cbDefaultMem_m.setSelected(!getProfile().useRIPTotalBufferSize());
    tfMemory_m.setValue(getProfile().getRIPTotalBufferSize());
    tfMemory_m.setEnabled(getProfile().useRIPTotalBufferSize());
  }

  /**
   * Creates cbDefaultMem_m and tfMemory_m, so it must run in the constructor before updateState or
   * any listener touches them.
   */
  private JPanel createMemoryPanel() {
    // GUI elements
    cbDefaultMem_m = new JCheckBox(getMessage("DefaultSize"));
    cbDefaultMem_m.setSelected(!getProfile().useRIPTotalBufferSize());
    cbDefaultMem_m.addItemListener(new CheckBoxListener());

    tfMemory_m = new DoubleTextField(getProfile().getRIPTotalBufferSize(), 4);
    tfMemory_m.setEnabled(getProfile().useRIPTotalBufferSize());
    tfMemory_m.addFocusListener(listenerFocus_m);

    JPanel panMem = new JPanel();
    panMem.add(tfMemory_m);
    panMem.add(Box.createRigidArea(new Dimension(3,0))); // gap
    panMem.add(new JLabel(getMessage("Megabyte")));

    // horizonal placing
    JPanel pan = new JPanel();
    pan.add(new JLabel(getMessage("Memory")));
    pan.add(Box.createRigidArea(new Dimension(10,0))); // gap
    pan.add(panMem);
    pan.add(Box.createRigidArea(new Dimension(10,0))); // gap
    pan.add(cbDefaultMem_m);

    // border placement
    JPanel pan2 = new JPanel(new BorderLayout());
    // Placing the row in WEST keeps it left-aligned at its preferred width instead of stretching
    // it.
    pan2.add(pan, BorderLayout.WEST);

    return pan2;
  }

  class ButtonListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Builds the text from the profile together with the configuration and its current input
      // file, so it reflects any edits already committed by focus loss.
      String para =
          getProfile().getFormattedParameterString(
              getConfig(),
              getConfig().getInputFile());
      // A 30-row, 40-column read-only area inside a scroll pane lets a long parameter string be
      // read without enlarging the dialog.
      JTextArea ta = new JTextArea(para, 30, 40);
      ta.setEditable(false);
      JScrollPane scroll = new JScrollPane(ta);
      JOptionPane.showMessageDialog(getFrame(), scroll);
    }
  }

  class TextFieldFocusListener implements FocusListener {
    public void focusGained(FocusEvent e) {
    }

    // updates the profile;
    public void focusLost(FocusEvent e) {
      // This cast holds because the listener is only registered on tfCmd_m, tfOpt_m and
      // tfMemory_m.
      JTextField tf = (JTextField)e.getSource();
      if (tf == tfCmd_m) {
        getProfile().setJawsWrapperCmd(tf.getText());
      }
      else if (tf == tfOpt_m) {
        getProfile().setJawsWrapperOpt(tf.getText());
      }
      else if (tf == tfMemory_m) {
        getProfile().setRIPTotalBufferSize(tfMemory_m.getValue());
        // Writes the profile's stored value back into the field, so the field shows what the
        // profile actually kept after the setter ran.
        tfMemory_m.setValue(getProfile().getRIPTotalBufferSize());
      }
    }
  }

  class CheckBoxListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      Object cb = e.getItemSelectable();
      boolean set = e.getStateChange() == ItemEvent.SELECTED;

      if (cb == cbDefaultMem_m) {
        // Checked means default size, so the profile's custom-size flag is set to the negation,
        // and the memory field is disabled while the default applies.
        getProfile().setUseRIPTotalBufferSize(!set);
        tfMemory_m.setEnabled(!set);
      }
    }
  }
}
