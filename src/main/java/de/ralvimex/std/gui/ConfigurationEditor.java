/*
 * A Swing window for viewing and editing a Configuration whose values are read from and written to
 * one resource file. The constructor loads the file into the configuration, builds a sorted
 * two-column grid of variable names and typed editors, and wraps it with a description area and
 * Load, Save, Default and Close buttons. Each editor writes its value straight into the shared
 * field cfg_m as soon as it is committed, so Save only has to store that object. Hovering over a
 * variable name shows its description below the grid. Close compares the edited configuration with
 * a fresh copy read from the file and asks before discarding changes.
 */
package de.ralvimex.std.gui;

import java.util.Arrays;
import java.util.Enumeration;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.filechooser.ACFileChooser;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.lang.ACString;
import de.ralvimex.std.lang.StringComparator;
import de.ralvimex.std.util.Configuration;
import de.ralvimex.std.util.configuration.DirectoryPath;
import de.ralvimex.std.util.configuration.FilePath;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Scrollable;

public class ConfigurationEditor extends ACFrame {
  private final static String rcsID = "$Id: ConfigurationEditor.java,v 1.6 2003-03-03 17:52:38 af Exp $";

  private final static String APPLICATIONNAME = "Configuration Editor";
  /**
   * Pixel budget shared by the value column width and the description area's preferred width.
   */
  private final static int TABLE_WIDTH = 500;

  private static MessageCatalogue msgCat_m = new MessageCatalogue("std.gui", "ConfigurationEditor");
  private JTextArea taDescription_m;
  private JScrollPane scrollpane_m;
  /**
   * Current configuration; every editor listener reads this field when it fires, so after Default
   * replaces it, newly built editors write into the new object.
   */
  private Configuration cfg_m;
  /**
   * Single file used by both load and store.
   */
  private String rcFilename_m;

  /**
   * Create the application.
   */
  public ConfigurationEditor(Configuration cfg, String rcFilename) {
    rcFilename_m = rcFilename;
    cfg_m = cfg;
    // Loading happens before the edit panel is built so the editors show the file's values; if
    // loading fails an error is shown and the values passed in are displayed instead.
    this.load(cfg);

    scrollpane_m = new JScrollPane(createEditPanel(cfg_m));
    JPanel panel = createPanel(scrollpane_m);
    initFrame(panel);
    this.setTitle("Configuration Editor - $Revision: 1.6 $");

    this.setVisible(true);
  }

  /**
   * Create Panel
   *
   * @return JPanel
   */
  private JPanel createPanel(JComponent comp) {
    // panel top
    JTextField tfName = new JTextField(cfg_m.getName());
    tfName.setBorder(null);
    tfName.setEditable(false);

    JPanel panelT = new JPanel();
    panelT.add(new JLabel(getMessage("Configuration")));
    panelT.add(Box.createRigidArea(new Dimension(6, 0)));
    panelT.add(tfName);

    // panel north
    JPanel panelN = new JPanel();
    panelN.setLayout(new BorderLayout());
    panelN.add(panelT, BorderLayout.WEST);

    // panel center
    taDescription_m = new MyTextArea();
    JScrollPane scrollPane = new JScrollPane(taDescription_m);

    JPanel panelTA = new JPanel();
    panelTA.setLayout(new BoxLayout(panelTA, BoxLayout.X_AXIS));
    panelTA.setBorder(BorderFactory.createTitledBorder(getMessage("Description")));
    panelTA.add(scrollPane);

    JPanel panelComp = new JPanel();
    panelComp.setLayout(new BoxLayout(panelComp, BoxLayout.X_AXIS));
    panelComp.setBorder(BorderFactory.createEtchedBorder());
    panelComp.setMinimumSize(new Dimension(200, 100));
    // The scroll pane holding the edit grid fills the etched centre area, with the description box
    // below it.
    panelComp.add(comp);

    JPanel panelC = new JPanel(new BorderLayout(0, 6));
    panelC.add(panelComp, BorderLayout.CENTER);
    panelC.add(panelTA, BorderLayout.SOUTH);

    // panel main
    JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panel.setLayout(new BorderLayout(0, 6));

    panel.add(panelN, BorderLayout.NORTH);
    panel.add(panelC, BorderLayout.CENTER);
    // Save, Load and Default sit to the right of the grid and Close sits under everything.
    panel.add(createButtonsPanel(), BorderLayout.EAST);
    panel.add(createCloseButtonPanel(), BorderLayout.SOUTH);

    return panel;
  }

  private JPanel createCloseButtonPanel() {
    ButtonListener butListener = new ButtonListener();

    // button Close
    JButton butClose = new JButton(getMessage("ButtonClose"));
    butClose.setActionCommand("buttonclose");
    butClose.setToolTipText(getMessage("TT_ButtonClose"));
    butClose.addActionListener(butListener);

    JPanel panel = new JPanel();
    panel.add(butClose);

    return panel;
  }

  private JPanel createButtonsPanel() {
    ButtonListener butListener = new ButtonListener();

    // button Save
    JButton butSave = new JButton(getMessage("ButtonSave"));
    butSave.setActionCommand("buttonsave");
    butSave.setToolTipText(getMessage("TT_ButtonSave"));
    butSave.addActionListener(butListener);

    // button Load
    JButton butLoad = new JButton(getMessage("ButtonLoad"));
    butLoad.setActionCommand("buttonload");
    butLoad.setToolTipText(getMessage("TT_ButtonLoad"));
    butLoad.addActionListener(butListener);

    // button Default
    JButton butDefault = new JButton(getMessage("ButtonDefault"));
    butDefault.setActionCommand("buttondefault");
    butDefault.setToolTipText(getMessage("TT_ButtonDefault"));
    butDefault.addActionListener(butListener);

    // button Help
    JButton butHelp = new JButton(getMessage("ButtonHelp"));
    butHelp.setActionCommand("buttonhelp");
    butHelp.setToolTipText(getMessage("TT_ButtonHelp"));
    butHelp.addActionListener(butListener);

    // equal button group
    EqualButtonGroup eqBut = new EqualButtonGroup(22);
    eqBut.addButton(butLoad);
    eqBut.addButton(butSave);
    eqBut.addButton(butDefault);

    JLabel labArtCom = new JLabel(ArtCom.getVendorImageIcon());

    // JPanel
    JPanel panel = new JPanel(new BorderLayout(0, 48));
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panel.add(eqBut.getPanel(), BorderLayout.NORTH);
    panel.add(labArtCom, BorderLayout.SOUTH);

    return panel;
  }

  /**
   * Dispatches all buttons by action command, lowercased so matching does not depend on case.
   */
  private class ButtonListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand().toLowerCase();
      if (cmd.equals("buttonclose")) {        // close
        boolean end = true;
        // A fresh configuration is filled from the file and compared with the edited one; on load
        // failure it stays as returned by getDefault, so the comparison is then against that.
        Configuration cfg = cfg_m.getDefault();
        load(cfg);
        if (!cfg.equals(cfg_m)) {
          int ret = JOptionPane.showConfirmDialog(ConfigurationEditor.this, getMessage("SaveProperties"), getMessage("SavePropertiesTitle"), JOptionPane.YES_NO_CANCEL_OPTION);
          if (ret == JOptionPane.YES_OPTION) {
            // If storing fails, end becomes false and the window stays open so the edits are not
            // lost.
            end = store(cfg_m);
          } else if (ret != JOptionPane.NO_OPTION) {
            // Cancel or closing the dialog keeps the editor open with the edits intact. No skips
            // saving but still closes.
            end = false;
          }
        }
        if (end) {
          dispose();
        }
      } else if (cmd.equals("buttonsave")) {  // save
        // The null parent centres the dialog on the screen rather than on this frame; the result
        // of store is not checked here because store already reports failures itself.
        int ret = JOptionPane.showConfirmDialog(null, getMessage("SaveCfg"), getMessage("SaveCfgTitle"), JOptionPane.YES_NO_OPTION);
        if (ret == JOptionPane.YES_OPTION) {
          store(cfg_m);
        }
      } else if (cmd.equals("buttonload")) {  // load
        // Reloads the file into the current object and rebuilds the editors only on success, so a
        // failed load leaves the old editors on screen.
        if (load(cfg_m)) {
          scrollpane_m.setViewportView(createEditPanel(cfg_m));
          scrollpane_m.revalidate();
        }
        repaint();
      } else if (cmd.equals("buttondefault")) {  // default
        // Replaces the edited object rather than changing it; the file is untouched until Save is
        // pressed.
        cfg_m = cfg_m.getDefault();
        scrollpane_m.setViewportView(createEditPanel(cfg_m));
      }
    }
  }

  /**
   * Returns false after showing an error naming the file, so callers can skip rebuilding or
   * closing.
   */
  private boolean load(Configuration cfg) {
    try {
      cfg.load(rcFilename_m);
      return true;
    } catch (Exception ex) {
      ErrorManager.showError(getMessage("ErrorLoadCfg", new String[] {rcFilename_m}), ErrorManager.ERROR);
      return false;
    }
  }

  /**
   * Mirrors load: any exception from store is turned into an error dialog and a false result.
   */
  private boolean store(Configuration cfg) {
    try {
      cfg.store(rcFilename_m);
      return true;
    } catch (Exception ex) {
      ErrorManager.showError(getMessage("ErrorStoreCfg"), ErrorManager.ERROR);
      return false;
    }
  }

  private String getMessage(String key) {
    return msgCat_m.getMessage(key);
  }

  private String getMessage(String key, String[] vars) {
    return msgCat_m.getMessage(key, vars);
  }

  /**
   * Create edit panel.
   *
   * @return JPanel
   */
  private JPanel createEditPanel(Configuration cfg) {
    // Two single-column grids with zero rows grow one row per added component, so name i and
    // editor i line up in the same row.
    JPanel panelName = new JPanel(new GridLayout(0, 1 ));
    JPanel panelValue = new JPanel(new GridLayout( 0, 1 ));

    JComponent comp = null;
    int widthName = -1;

    // sort names
    int size = cfg.getVariableCount();
    // The array is sized from getVariableCount and filled from getVariableNames, so both must
    // report the same set of names.
    String [] keyWords = new String[size];
    int elem = 0;
    Enumeration keys = cfg.getVariableNames();
    while( keys.hasMoreElements() ){
      String key = (String)keys.nextElement();
      keyWords [elem] = key;
      elem += 1;
    }
    Arrays.sort(keyWords, new StringComparator());

    for (elem = 0; elem < size; elem++) {
      String key = keyWords[elem];

      JTextField tf = new VarName(key);
      // The motion listener is also attached to each editor, but only events from VarName fields
      // change the description.
      tf.addMouseMotionListener(new MouseMotionEventDemo());
      comp = createComponent(key);
      comp.addMouseMotionListener(new MouseMotionEventDemo());

      widthName = Math.max(widthName, tf.getPreferredSize().width);   // calculate max width

      panelName.add(tf);
      panelValue.add(comp);
    }

    // Every name field and editor is forced to 18 pixels high so both grids have equal row
    // heights.
    int height = 18;
    for (int i = 0; i < panelName.getComponentCount(); i++) {
      JComponent c = (JComponent) panelName.getComponent(i);
      int width = c.getPreferredSize().width;
      c.setPreferredSize(new Dimension(width, height));
      c = (JComponent) panelValue.getComponent(i);
      width = c.getPreferredSize().width;
      c.setPreferredSize(new Dimension(width, height));
    }

    height = panelValue.getPreferredSize().height;
    // The value column gets whatever is left of TABLE_WIDTH after the name column and a 40 pixel
    // margin; for example, names 160 wide give a value column of 500 - 160 - 40 = 300.
    int width = TABLE_WIDTH - panelName.getPreferredSize().width - 40;
    panelValue.setPreferredSize(new Dimension(width, height));

    // MyPanel uses JPanel's default FlowLayout, which places the name grid and value grid side by
    // side.
    JPanel panel = new MyPanel();
    panel.add(panelName);
    panel.add(panelValue);

    return panel;
  }

  /**
   * Create the edit component for a variable.
   *
   * @param name variable name
   * @return JComponent
   */
  private JComponent createComponent(String name) {
    JComponent comp = null;

    Object value = cfg_m.getValue(name);
    Object[] validValues;
    // A list of valid values takes precedence over the value's type, so even a Boolean with valid
    // values gets a combo box.
    if ((validValues = cfg_m.getValidValues(name)) != null) {
      comp = new MyComboBox(name, validValues);
      ((JComboBox)comp).setSelectedItem(value);
    } else {
      if (value instanceof Boolean) {
        comp = new MyCheckBox(name, ((Boolean)value).booleanValue());
      } else if (value instanceof Double) {
        comp = new MyDoubleTextField(name, ((Double)value).doubleValue());
      } else if (value instanceof Integer) {
        comp = new MyIntegerTextField(name, ((Integer)value).intValue());
      } else if (value instanceof FilePath) {
        FilePath fp = (FilePath)value;
        comp = new MyPath(name, fp.getPath(), true);
      } else if (value instanceof DirectoryPath) {
        DirectoryPath dp = (DirectoryPath)value;
        comp = new MyPath(name, dp.getPath(), false);
      } else {
        // Any other type is edited as plain text and written back as a String, whatever the
        // original type was.
        comp = new MyTextField(name, value.toString());
      }
    }

    return comp;
  }

  /**
   * Scrollable content for the edit scroll pane; because it tracks neither viewport width nor
   * height, scrollbars appear once the grid is larger than the 450 by 300 viewport.
   */
  private class MyPanel extends JPanel implements Scrollable {

    public MyPanel() {
      super();
    }

    public MyPanel(LayoutManager lm) {
      super(lm);
    }

    /**
     *
     * Method: getPreferredScrollableViewportSize
     * Description: very important for if the Dimension width and height are smaller than the size of the Panel,
     * autoscrollbars will be there ...
     **/
    public Dimension getPreferredScrollableViewportSize() {
      return new Dimension(450, 300);
    }

    public boolean getScrollableTracksViewportHeight() {
      return false;
    }

    public boolean getScrollableTracksViewportWidth() {
      return false;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
      // A page scroll moves 100 pixels and an arrow click 30, in both directions and orientations.
      return 100;
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
      return 30;
    }
  }

  /**
   * Read-only, borderless field that looks like a label; its text is also the key used for
   * description lookups on hover.
   */
  private class VarName extends JTextField {
    public VarName(String text) {
      super(text);
      setBorder(null);
      setEditable(false);
      setForeground(Color.black);
    }
  }

  private class MyCheckBox extends JCheckBox {
    private String varName_m;

    public MyCheckBox(String name, boolean isSelected) {
      super("", isSelected);
      varName_m = name;
      addActionListener(new MyActionListener());
    }

    private class MyActionListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
        JCheckBox cbox = (JCheckBox)e.getSource();
        // Each click writes the new state immediately; there is no separate commit step.
        cfg_m.setBoolean(varName_m, cbox.isSelected());
        traceln("CheckBox: "+varName_m+" = "+cbox.isSelected());
      }
    }
  }

  private class MyComboBox extends JComboBox {
    private String varName_m;

    public MyComboBox(String name, Object[] values) {
      super(values);
      setEditable(false);
      varName_m = name;
      addActionListener(new MyActionListener());
    }

    private class MyActionListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
        JComboBox cb = (JComboBox)e.getSource();
        // The selected item object from the valid values is stored as is, not converted to a
        // String.
        cfg_m.setValue(varName_m, cb.getSelectedItem());
        traceln("ComboBox: "+varName_m+" = "+cb.getSelectedItem());
      }
    }
  }

  private class MyTextField extends JTextField {
    private String varName_m;

    public MyTextField(String name, String text) {
      super(text);
      varName_m = name;
      // Both Enter and losing focus commit the text, so one edit may be written twice, which has
      // the same result.
      addActionListener(new MyActionListener());
      addFocusListener(new MyFocusListener());
    }

    private class MyActionListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
        onEvent(e);
      }
    }

    private class MyFocusListener implements FocusListener {
      public void focusGained(FocusEvent e) {
      }

      public void focusLost(FocusEvent e) {
        onEvent(e);
      }
    }

    private void onEvent(EventObject e) {
      JTextField tf = (JTextField)e.getSource();
      cfg_m.setValue(varName_m, tf.getText());
      traceln("TextField: "+varName_m+" = "+tf.getText());
    }
  }

  private class MyDoubleTextField extends DoubleTextField {
    private String varName_m;

    public MyDoubleTextField(String name, double value) {
      // The 5 is passed through to DoubleTextField's constructor together with the initial value.
      super(value, 5);
      varName_m = name;
      addActionListener(new MyActionListener());
      addFocusListener(new MyFocusListener());
    }

    private class MyActionListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
        onEvent(e);
      }
    }

    private class MyFocusListener implements FocusListener {
      public void focusGained(FocusEvent e) {
      }

      public void focusLost(FocusEvent e) {
        onEvent(e);
      }
    }

    private void onEvent(EventObject e) {
      DoubleTextField tf = (DoubleTextField)e.getSource();
      // Starts from the configuration's current value so unparsable text can fall back to it.
      Double value = (Double)cfg_m.getValue(varName_m);
      try {
        value = Double.valueOf(tf.getText());
      } catch (Exception ex) {
        // keep last value
      }
      cfg_m.setValue(varName_m, value);
      // The field is rewritten with the stored value, so invalid input such as "abc" reverts to
      // the previous number, e.g. "2.5", and valid input shows in Double's canonical form, e.g.
      // "3" becomes "3.0".
      tf.setText(value.toString());
      traceln("DoubleTextField: "+varName_m+" = "+value);
    }
  }

  private class MyIntegerTextField extends IntegerTextField {
    private String varName_m;

    public MyIntegerTextField(String name, int value) {
      super(value, 5);
      varName_m = name;
      addActionListener(new MyActionListener());
      addFocusListener(new MyFocusListener());
    }

    private class MyActionListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
        onEvent(e);
      }
    }

    private class MyFocusListener implements FocusListener {
      public void focusGained(FocusEvent e) {
      }

      public void focusLost(FocusEvent e) {
        onEvent(e);
      }
    }

    private void onEvent(EventObject e) {
      IntegerTextField tf = (IntegerTextField)e.getSource();
      // Same fallback as the double field: a failed Integer.valueOf leaves the previously stored
      // Integer in place.
      Integer value = (Integer)cfg_m.getValue(varName_m);
      try {
        value = Integer.valueOf(tf.getText());
      } catch (Exception ex) {
        // keep last value
      }
      cfg_m.setValue(varName_m, value);
      // Input such as "12x" reverts the field to the stored number; input like "007" is
      // redisplayed as "7".
      tf.setText(value.toString());
      traceln("IntergerTextField: "+varName_m+" = "+value);
    }
  }

  /**
   * Path editor made of a text field and a Browse button; isFile_m selects whether a FilePath or
   * DirectoryPath is stored and which chooser mode is used.
   */
  private class MyPath extends JPanel {
    private String varName_m;
    private String origPath_m;
    private String path_m;
    private boolean isFile_m;
    private JTextField tfPath_m;

    public MyPath(String name, String path, boolean isFile) {
      varName_m = name;
      origPath_m = path;
      path_m = path;
      isFile_m = isFile;

      tfPath_m = new JTextField(path);
      tfPath_m.addFocusListener(new MyFocusListener());

      JButton button = new JButton(getMessage("ButtonBrowse"));
      button.addActionListener(new MyActionListener());

      setLayout(new BorderLayout());
      add(tfPath_m, BorderLayout.CENTER);
      add(button, BorderLayout.EAST);
    }

    private class MyActionListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
        // One trailing separator is removed first, e.g. "/data/logs/" becomes "/data/logs", before
        // Filename.getPath reduces the path to the chooser's starting location.
        if (path_m.endsWith(System.getProperty("file.separator"))) {
          path_m = path_m.substring(0, path_m.length() - 1);
        }
        path_m = Filename.getPath(path_m);
        traceln("fc: "+path_m);
        ACFileChooser fc = new ACFileChooser(new File(path_m));
        fc.setMultiSelectionEnabled(false);
        if (isFile_m) {
          fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        } else {
          fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        // Only an approved selection changes the value; cancelling leaves both path_m and the
        // configuration unchanged.
        int ret = fc.showDialog(null, getMessage("ButtonSelect"));
        if (ret == JFileChooser.APPROVE_OPTION) {
          updatePath(fc.getSelectedFile().toString());
        }
      }
    }

    private class MyFocusListener implements FocusListener {
      public void focusGained(FocusEvent e) {
      }

      public void focusLost(FocusEvent e) {
        JTextField tf = (JTextField)e.getSource();
        // Every loss of focus stores the field's text, even when it was not edited.
        updatePath(tf.getText());
      }
    }

    /**
     * Common commit point for typed and browsed paths: updates the remembered path, the
     * configuration entry and the visible text together.
     */
    private void updatePath(String path) {
      path_m = path;
      if (isFile_m) {
        cfg_m.setValue(varName_m, new FilePath(path));
      } else {
        cfg_m.setValue(varName_m, new DirectoryPath(path));
      }
      tfPath_m.setText(path);
      traceln("Path: "+varName_m+" = "+path);
    }
  }

  private class MouseMotionEventDemo implements MouseMotionListener {
    public void mouseMoved(MouseEvent e) {
      displayDescription(e);
    }

    public void mouseDragged(MouseEvent e) {
      displayDescription(e);
    }

    /**
     * Only VarName fields update the description; movement over editors leaves the last text in
     * place, and names with a null or empty description show the catalogue's NoDescription
     * message.
     */
    private void displayDescription(MouseEvent e) {
      Component comp = e.getComponent();
      if (comp instanceof VarName) {
        String name = ((VarName)comp).getText();
        String text = cfg_m.getDescription(name);
        if (text != null && text.length() > 0) {
          taDescription_m.setText(text);
        } else {
          taDescription_m.setText(getMessage("NoDescription"));
        }
      }
    }
  }

  private class MyTextArea extends JTextArea {
    public MyTextArea() {
      super();
      setLineWrap(true);
      setWrapStyleWord(true);
      setEditable(false);
    }

    /**
     * Line breaks are turned into spaces so the description wraps as one paragraph in the
     * word-wrapping area; "\n" is replaced before the platform separator.
     */
    public void setText(String text) {
        final String NL = System.getProperty("line.separator");
        // replace line breaks with spaces
        text = ACString.replace(text, "\n", " ");
        text = ACString.replace(text, NL, " ");
        super.setText(text);
    }

    public Dimension getPreferredScrollableViewportSize() {
      // Matches the edit table's width and shows about 100 pixels of description before scrolling.
      return new Dimension(TABLE_WIDTH, 100);
    }
  }

  private void traceln(String message) {
  }

} // class
