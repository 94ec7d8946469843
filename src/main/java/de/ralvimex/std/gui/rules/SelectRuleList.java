/*
 * Builds a vertical list of rows, one per non-meta rule in a RuleSet, and writes the user's
 * choices back into the rules and a caller-supplied Properties object. Each row holds a
 * warning-only checkbox when ignoreWarnings is set, an active checkbox, a plugin icon for imported
 * rules, and a "..." button when the rule declares parameters. Each control's action command is a
 * prefix plus the rule's index in the set, which actionPerformed splits apart to find the rule;
 * getRuleSelection later copies every rule's flags into the same Properties.
 */
package de.ralvimex.std.gui.rules;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.gui.VerticalLayoutPanel;
import de.ralvimex.std.gui.beaneditor.PropertiesEditorSheet;
import de.ralvimex.std.rules.Rule;
import de.ralvimex.std.rules.RuleSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SelectRuleList extends JPanel implements ActionListener {

	private RuleSet ruleSet;

	/**
	 * The caller's map itself: parameter edits are written into it, and getRuleSelection fills and
	 * returns it.
	 */
	private Properties ruleSelection;

	private boolean ignoreWarnings;

	private static final String EDIT = "Edit";

	private static final String SELECT = "Select";

	private static final String WARNING_ONLY = "Warn";

	public SelectRuleList(RuleSet ruleSet, Properties ruleSelection, MessageCatalogue msgCat, boolean ignoreWarnings,
			boolean isGUI, int mode) {
		super(new BorderLayout());
		this.ruleSet = ruleSet;
		this.ruleSelection = ruleSelection;
		this.ignoreWarnings = ignoreWarnings;
		VerticalLayoutPanel panel = new VerticalLayoutPanel();
		// i also counts meta rules, so the index in each action command matches ruleAt even though
		// meta rows are skipped.
		for (int i = 0; i < ruleSet.size(); i++) {
			Rule rule = ruleSet.ruleAt(i);
			if (!rule.isMeta()) {
				JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
				rule.registerParameters(isGUI, mode);
				Hashtable declaredVariables = rule.declaredParameters();

				JCheckBox chkWarning = null;
				if (ignoreWarnings) {
					chkWarning = new JCheckBox();
					chkWarning.setToolTipText(msgCat.getMessage("PDFPreflight.WarningOnly"));
					chkWarning.setSelected(rule.isWarningOnly());
					chkWarning.setActionCommand(WARNING_ONLY + i);
					chkWarning.addActionListener(this);
				}

				JCheckBox checkBox = new JCheckBox(rule.toString());
				if (ignoreWarnings) {
					checkBox.setToolTipText(msgCat.getMessage("PDFPreflight.SelectRule"));
				}
				checkBox.setSelected(rule.isActive());
				checkBox.setActionCommand(SELECT + i);
				checkBox.addActionListener(this);

				if (rule.isImported()) {
					p.add(new JLabel(ArtCom.getImageIcon("Plugin.gif")));
				}
				// The warning checkbox is usable only while the rule is active; setCheckBoxEnabled
				// keeps this in step when the rule is toggled.
				if (chkWarning != null) {
					if (checkBox.isSelected()) {
						chkWarning.setEnabled(true);
					} else {
						chkWarning.setEnabled(false);
					}
					p.add(chkWarning);
				}
				p.add(checkBox);

				if (declaredVariables.size() != 0) {
					JButton varsButton = new JButton("..."); //$NON-NLS-1$
					varsButton.setActionCommand(EDIT + i);
					varsButton.addActionListener(this);
					p.add(varsButton);
				}
				panel.add(p);
			}
		}
		add(panel, BorderLayout.CENTER);
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		int option = 0;
		String actionCommand = e.getActionCommand();
		// Select, Warn and Edit are not prefixes of one another, so one test decides; for example
		// "Warn12" gives option 2 and index 12. Any other command is treated as an Edit command.
		if (actionCommand.startsWith(SELECT)) {
			option = 1;
			actionCommand = actionCommand.substring(SELECT.length());
		} else if (actionCommand.startsWith(WARNING_ONLY)) {
			option = 2;
			actionCommand = actionCommand.substring(WARNING_ONLY.length());
		} else {
			option = 3;
			actionCommand = actionCommand.substring(EDIT.length());
		}
		int index = Integer.parseInt(actionCommand);
		Rule rule = ruleSet.ruleAt(index);
		switch (option) {
		case 1:
			JCheckBox checkBox = (JCheckBox) e.getSource();
			rule.setActive(checkBox.isSelected());
			if (checkBox.isSelected())
				setCheckBoxEnabled(checkBox, true);
			else
				setCheckBoxEnabled(checkBox, false);
			break;
		case 2:
			checkBox = (JCheckBox) e.getSource();
			rule.setWarningOnly(checkBox.isSelected());
			break;
		case 3:
			// The new Properties is backed by the rule's defaults, and each default key that
			// already has a value in ruleSelection is overlaid, so the dialog shows saved values
			// and falls back to defaults for the rest.
			Properties defaults = rule.getDefaults();
			Properties variableValues = new Properties(defaults);
			Enumeration keys = defaults.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				String value = ruleSelection.getProperty(key);
				if (value != null) {
					variableValues.put(key, value);
				}
			}
			PropertiesEditorSheet.showDialog(variableValues, rule.declaredParameters(), ruleSet);
			// keys() lists only entries put directly into variableValues, not the backing
			// defaults, so defaults the dialog did not set are not copied into ruleSelection.
			keys = variableValues.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				String value = variableValues.getProperty(key);
				ruleSelection.put(key, value);
			}
			break;
		}
	}

	/**
	 * Enables or disables the warning-only checkbox in the same row, found as the first sibling
	 * checkbox whose command starts with Warn; if the row has none, nothing changes.
	 */
	private void setCheckBoxEnabled(JCheckBox checkBox, boolean enabled) {
		Container p = checkBox.getParent();
		for (int i = 0; i < p.getComponentCount(); ++i) {
			Component c = p.getComponent(i);
			if (c instanceof JCheckBox) {
				JCheckBox checkBox2 = (JCheckBox) c;
				if (checkBox2.getActionCommand().startsWith(WARNING_ONLY)) {
					checkBox2.setEnabled(enabled);
					break;
				}
			}
		}
	}

	/**
	 * Maps each non-meta rule's id to "true" or "false" for active, and id + ".warningOnly" to its
	 * flag when warnings are shown; existing entries are overwritten.
	 */
	public Properties getRuleSelection() {
		for (int i = 0; i < ruleSet.size(); i++) {
			Rule rule = ruleSet.ruleAt(i);
			if (!rule.isMeta()) {
				ruleSelection.put(rule.getId(), Boolean.toString(rule.isActive()));
				if (ignoreWarnings) {
					ruleSelection.put(rule.getId() + ".warningOnly", Boolean.toString(rule.isWarningOnly()));
				}
			}
		}
		return ruleSelection;
	}

}
