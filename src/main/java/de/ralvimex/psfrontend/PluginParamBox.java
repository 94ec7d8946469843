/*
 * Modal dialog for editing a plugin's parameters. showDialog loads the file through Plugin, and
 * createParamEntry adds a label to panelNames_m and a typed input to panelTextFields_m for each
 * parameter. On okay, writePlugin reads the inputs back and saves each one with
 * Plugin.setParameterAt. The two panels must stay index-aligned, and each label must keep its "
 * (type)" suffix, because writePlugin uses both to recover the parameter name.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACButtonCancel;
import de.ralvimex.std.gui.ACButtonOkay;
import de.ralvimex.std.gui.ACPanel;
import de.ralvimex.std.gui.BooleanInputField;
import de.ralvimex.std.gui.CharacterTextField;
import de.ralvimex.std.gui.DoubleTextField;
import de.ralvimex.std.gui.IntegerTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

class PluginParamBox
  extends JDialog
{
  private static final String rcsID =  "$Id: PluginParamBox.java,v 1.8 2010-12-07 16:16:31 builder Exp $";
  /**
   * Parallel columns: component i of the names panel labels component i of the inputs panel.
   */
  private ACPanel panelNames_m, panelTextFields_m;
  private JDialog dialog_m;
  private Plugin plugin_m;
  private PSConfig config_m;
  private PSProfile profile_m;

  public PluginParamBox(JFrame frame, PSConfig config, PSProfile profile)
  {
    config_m = config;
    profile_m = profile;
  }


  /**
   * Builds the dialog only when readPlugin succeeds. Otherwise it shows an information message
   * whose pattern receives the filename as argument {0}. setVisible on the modal dialog blocks
   * until a button closes it.
   */
  public void showDialog(JFrame frame, PSConfig config, String filename)
  {
    if(readPlugin(filename))
    {
	JLabel labelVersion = new JLabel(I18N.getMessage("PluginParamBox.version")
					 + ": " + plugin_m.getVersion());
      Vector info = plugin_m.getInfo();
      Enumeration e;

      ACPanel labelCenter = new ACPanel();
      // One row for the version label plus one per info line.
      labelCenter.setLayout(new GridLayout(1 + info.size(), 1));
      labelCenter.setBorder(BorderFactory.createEtchedBorder());

      labelCenter.add(labelVersion);

      e = info.elements();
      while(e.hasMoreElements())
        labelCenter.add(new JLabel((String)e.nextElement()));

      ACPanel panel = new ACPanel();
      panel.setLayout(new BorderLayout());
      panel.add(labelCenter, BorderLayout.NORTH);
      panel.add(createPanelParams(), BorderLayout.CENTER);

      ACPanel panelCenter = new ACPanel();
      panelCenter.setLayout(new FlowLayout(FlowLayout.CENTER));
      panelCenter.add(panel);

      ACPanel p = new ACPanel();
      p.setLayout(new BorderLayout());
      p.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
      p.add(panelCenter, BorderLayout.CENTER);
      p.add(createButtons(), BorderLayout.SOUTH);

      dialog_m = new JDialog(frame, I18N.getMessage("PluginParamBox.Title"), true);

      dialog_m.getContentPane().add(p);
      dialog_m.setLocationRelativeTo(frame);
      dialog_m.pack();
      dialog_m.setVisible(true);

    }
    else
    {
      String title = I18N.getMessage("PluginParamBox.infotitle");
      String pattern = I18N.getMessage("PluginParamBox.infomessage");
      MessageFormat form;
      form = new MessageFormat("");
      Object[] arguments = { filename };
      String message = form.format(pattern, arguments);

      JOptionPane.showMessageDialog(frame, message, title, JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Both buttons share one listener, which tells them apart by action command.
   */
  private ACPanel createButtons()
  {
    ACButtonOkay okay = new ACButtonOkay(I18N.getMessage("PluginParamBox.okay"));
    okay.setActionCommand("okay");
    okay.setSelected(true);

    ACButtonCancel cancel = new ACButtonCancel(I18N.getMessage("PluginParamBox.cancel"));
    cancel.setActionCommand("cancel");

    ButtonListener buttonListener = new ButtonListener();
    okay.addActionListener(buttonListener);
    cancel.addActionListener(buttonListener);

    ACPanel panelButton = new ACPanel();
    panelButton.setLayout(new GridLayout(0, 2, 10, 0));
    panelButton.add(okay);
    panelButton.add(cancel);

    ACPanel panelButtonCenter = new ACPanel();
    panelButtonCenter.setLayout(new FlowLayout(FlowLayout.CENTER));
    panelButtonCenter.add(panelButton);

    return panelButtonCenter;
  }


  private ACPanel createPanelParams()
  {
    NumberFormat numFormat = NumberFormat.getNumberInstance(Locale.GERMAN);
    numFormat.setMinimumFractionDigits(2);
    numFormat.setMaximumFractionDigits(2);

    panelNames_m = new ACPanel();
    panelNames_m.setLayout(new GridLayout(0, 1, 2, 2));

    panelTextFields_m = new ACPanel();
    panelTextFields_m.setLayout(new GridLayout(0, 1, 2, 2));

    for(int i=0; i<plugin_m.getParameterCount(); i++)
      createParamEntry(plugin_m.getParameterAt(i));

    ACPanel p = new ACPanel();
    p.setLayout(new GridLayout(1, 0));
    p.setBorder(BorderFactory.createEmptyBorder(15, 15, 25, 15));
    p.add(panelNames_m);
    p.add(panelTextFields_m);

    return p;
  }

  /**
   * Picks the input widget from the parameter type and appends " (type)" to the label. Char and
   * string values are stored with their parentheses, so a char "(x)" shows 'x' and a string
   * "(Hello)" shows "Hello". writePlugin adds the parentheses back.
   */
  private void createParamEntry(PluginParamDef ppdef)
  {
    String name;

    if(ppdef.getType() == PluginParamDef.TYPE_BOOL) {
      name = ppdef.getName() + " (bool)";
      if(ppdef.getBoolean())
	panelTextFields_m.add(new BooleanInputField("true", "false", true));
      else
	panelTextFields_m.add(new BooleanInputField("true", "false", false));

    } else if(ppdef.getType() == PluginParamDef.TYPE_INT) {
      name = ppdef.getName() + " (int)";
      panelTextFields_m.add(new IntegerTextField(ppdef.getInt(), 15));

    } else if(ppdef.getType() == PluginParamDef.TYPE_REAL) {
      name = ppdef.getName() + " (real)";
      panelTextFields_m.add(new DoubleTextField(ppdef.getDouble(), 15));

    } else if(ppdef.getType() == PluginParamDef.TYPE_CHAR) {
      name = ppdef.getName() + " (char)";
      char c = ppdef.getString().charAt(1);
      panelTextFields_m.add(new CharacterTextField(c, 1));

    } else {
      name = ppdef.getName() + " (string)";
      String value = ppdef.getString().substring(1);
      value = value.substring(0, value.length()-1);
      panelTextFields_m.add(new JTextField(value, 15));
    }

    panelNames_m.add(new JLabel(name));
  }

  /**
   * Returns false if construction throws, the file is invalid, or it has no parameters; in each
   * case showDialog shows the message instead.
   */
  private boolean readPlugin(String filename)
  {
    try {
      plugin_m = new Plugin(filename);
      if(plugin_m.isValid() && plugin_m.getParameterCount() != 0) return true;

    } catch(Exception e) {};

    return false;
  }

  /**
   * Rebuilds a PluginParamDef from each input and writes it back immediately, so the file is
   * rewritten once per parameter. Widget class decides the type; for example, an IntegerTextField
   * holding 7 produces value "7" of TYPE_INT. Only exceptions make it return false; a false result
   * from setParameterAt is not checked.
   */
  private boolean writePlugin()
  {
    try {
      Component comp;
      String value;
      String name;
      int type;

      for(int i=0; i<panelTextFields_m.getComponentCount(); i++) {
	comp = panelTextFields_m.getComponent(i);
	name = getRealName(((JLabel)panelNames_m.getComponent(i)).getText());

	if(comp instanceof BooleanInputField) {
	  value = String.valueOf(((BooleanInputField)comp).getValue());
	  type = PluginParamDef.TYPE_BOOL;

	} else if(comp instanceof IntegerTextField) {
	  value = String.valueOf(((IntegerTextField)comp).getValue());
	  type = PluginParamDef.TYPE_INT;

	} else if(comp instanceof DoubleTextField) {
	  value = String.valueOf(((DoubleTextField)comp).getValue());
	  type = PluginParamDef.TYPE_REAL;

	} else if(comp instanceof CharacterTextField) {
	  value = "(" + String.valueOf(((CharacterTextField)comp).getValue()) + ")";
	  type = PluginParamDef.TYPE_CHAR;

	} else {
	  // Any input not matched above is assumed to be a JTextField holding a string.
	  value = "(" + ((JTextField)comp).getText() + ")";
	  type = PluginParamDef.TYPE_STRING;
	}

	plugin_m.setParameterAt(new PluginParamDef(name, type, value));
      }
    } catch(Exception e) {
      ErrorManager.showError(e.getMessage(), ErrorManager.ERROR);
      return false;
    }
    return true;
  }

  /**
   * Strips the " (type)" suffix. For "width (int)", lastIndexOf('(') is 6 and the result is
   * substring(0,5) = "width". lastIndexOf is used so only the added suffix is removed.
   */
  private String getRealName(String name)
  {
    int i = name.lastIndexOf('(');

    if(i == -1) return name;
    return name.substring(0, i-1);
  }

  // Button listeners
  class ButtonListener
    implements ActionListener {
      /**
       * A failed save on okay leaves the dialog open; cancel closes without writing.
       */
      public void actionPerformed(ActionEvent e) {
        if(e.getActionCommand().equals("okay")) {
          if(!writePlugin())
            return;
        }

        dialog_m.setVisible(false);
        dialog_m.dispose();
      }
    }
}
