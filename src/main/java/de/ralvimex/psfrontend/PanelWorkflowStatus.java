/*
 * Shows five caption/value pairs in one column: workflow name, directory, creation and
 * last-modified values from the profile, plus the config's profile name. The constructor calls
 * updateState after building the labels, so the values always go through the same padding.
 */
package de.ralvimex.psfrontend;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 Panel showing basic information on a workflow.
 */
class PanelWorkflowStatus extends PSPanel
{
	private static final String rcsID =
		"$Id: PanelWorkflowStatus.java,v 1.11 2010-12-07 16:16:31 hz Exp $";

	private final static int MAX_FIELD_LENGTH = 42;

	private JLabel lWorkflow_m;
	private JLabel lDir_m;
	private JLabel lCreated_m;
	private JLabel lModified_m;
	private JLabel lProfile_m;

	public PanelWorkflowStatus(PSMediator mediator)
	{
		super(mediator);
		add(createPanel());
		updateState();
	}

	private JPanel createPanel()
	{
		JLabel labelWF = new JLabel(getMessage("Workflow"));
		JLabel labelWFDir = new JLabel(getMessage("Dir"));
		JLabel labelWFCreate = new JLabel(getMessage("Create"));
		JLabel labelWFModi = new JLabel(getMessage("LastModified"));
		JLabel labelSys = new JLabel(getMessage("Profile"));

		// Populate value labels with data
		lWorkflow_m = createLabel(getProfile().getWorkflowName());
		lDir_m = createLabel(getProfile().getWorkflowDir());
		lCreated_m = createLabel(getProfile().getWorkflowCreated());
		lModified_m = createLabel(getProfile().getWorkflowLastModified());
		lProfile_m = createLabel(getConfig().getProfileName());

		JPanel panel1 = new JPanel();
		panel1.setLayout(new GridLayout(0, 1));
		panel1.add(labelWF);
		panel1.add(lWorkflow_m);
		panel1.add(labelWFDir);
		panel1.add(lDir_m);
		panel1.add(labelWFCreate);
		panel1.add(lCreated_m);
		panel1.add(labelWFModi);
		panel1.add(lModified_m);
		panel1.add(labelSys);
		panel1.add(lProfile_m);

		return panel1;
	}

	private JLabel createLabel(String text)
	{
		JLabel label = new JLabel(text);
		// Value labels use the text-field font and black text, so they look different from the
		// caption labels.
		label.setFont((Font) UIManager.get("TextField.font"));
		label.setForeground(Color.black);
		return label;
	}

	public void updateState()
	{
		setLabelText(lWorkflow_m, getProfile().getWorkflowName());
		setLabelText(lDir_m, getProfile().getWorkflowDir());
		setLabelText(lCreated_m, getProfile().getWorkflowCreated());
		setLabelText(lModified_m, getProfile().getWorkflowLastModified());
		setLabelText(lProfile_m, getConfig().getProfileName());
		// The new text can change the label widths, so the layout is redone and the panel
		// repainted.
		revalidate();
		repaint();
	}

	private static void setLabelText(JLabel label, String text)
	{
		// Puts sixteen spaces before each value, moving it to the right of where the captions
		// start.
		label.setText("                " + text);
	}
}
