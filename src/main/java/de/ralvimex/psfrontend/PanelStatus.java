/*
 * Shows read-only fields for the input file, the CT and LW output directories and the profile
 * name, each taken from the config. updateState refreshes the input file and profile name. It also
 * shows "-" in place of any output directory that the profile's CT/LW mode does not produce.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.error.ErrorManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 Panel showing the basic settings or status of the current run.
 */
class PanelStatus extends PSPanel
{
	private static final String rcsID =
		"$Id: PanelStatus.java,v 1.16 2010-12-07 16:16:31 hz Exp $";

	/**
	 * Width of each text field in columns.
	 */
	private final static int MAX_FIELD_LENGTH = 40;

	private JTextField textInFile_m;
	private JTextField textOutDirCT_m;
	private JTextField textOutDirLW_m;
	private JTextField textProfile_m;

	public PanelStatus(PSMediator mediator)
	{
		super(mediator);
		setBorder(null);
		add(createPanel());
	}

	public void setProfileName(String name)
	{
		// Shows the profile path followed by the name, while updateState shows the name alone.
		textProfile_m.setText(getConfig().getProfilePath() + name);
	}

	private JPanel createPanel()
	{
		JLabel labelInFile = new JLabel(getMessage("File"));
		JLabel labelOutDirCT = new JLabel(getMessage("CT"));
		JLabel labelOutDirLW = new JLabel(getMessage("LW"));
		JLabel labelSys = new JLabel(getMessage("Profile"));

		// Input file
		textInFile_m =
			new JTextField(
				getConfig().getInputFile(),
				MAX_FIELD_LENGTH);
		textInFile_m.setEditable(false);
		textInFile_m.setBorder(null);
		// Out dir CT
		textOutDirCT_m =
			new JTextField(
				getConfig().getOutputPathCT(),
				MAX_FIELD_LENGTH);
		textOutDirCT_m.setEditable(false);
		textOutDirCT_m.setBorder(null);
		// Out dir LW
		textOutDirLW_m =
			new JTextField(
				getConfig().getOutputPathLW(),
				MAX_FIELD_LENGTH);
		textOutDirLW_m.setEditable(false);
		textOutDirLW_m.setBorder(null);
		// Profile name
		String name = getConfig().getProfileName();
		textProfile_m = new JTextField(name, MAX_FIELD_LENGTH);
		textProfile_m.setEditable(false);
		textProfile_m.setBorder(null);

		JPanel panel1 = new JPanel();
		panel1.setLayout(new GridLayout(0, 1));
		panel1.add(labelInFile);
		panel1.add(labelOutDirCT);
		// The LW row is added only for the offset application type; labels and fields use the same
		// test, so each row keeps its label next to its field.
		if (getConfig().getApplicationType() == PSConfig.AT_OFFSET)
		{
			panel1.add(labelOutDirLW);
		}
		panel1.add(labelSys);

		JPanel panel2 = new JPanel();
		panel2.setLayout(new GridLayout(0, 1));
		panel2.add(textInFile_m);
		panel2.add(textOutDirCT_m);
		if (getConfig().getApplicationType() == PSConfig.AT_OFFSET)
		{
			panel2.add(textOutDirLW_m);
		}
		panel2.add(textProfile_m);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(10, 0));
		panel.add(panel1, BorderLayout.WEST);
		panel.add(panel2, BorderLayout.CENTER);
		return panel;
	}
	public void updateState()
	{
		String in = getConfig().getInputFile();
		String pn = getConfig().getProfileName();

		textInFile_m.setText(in);
		textProfile_m.setText(pn);

		// The CT/LW mode decides which output directories apply; any mode not listed here raises a
		// fatal error.
		if (getProfile().getCTLW() == PSProfile.ALL_IN_CT
			|| getProfile().getCTLW() == PSProfile.ALL_IN_CT_AHF
			|| getProfile().getCTLW() == PSProfile.ONLY_CT)
		{
			setEnabledCT(true);
			setEnabledLW(false);
		}
		else if (getProfile().getCTLW() == PSProfile.CTLW)
		{
			setEnabledCT(true);
			setEnabledLW(true);
		}
		else if (getProfile().getCTLW() == PSProfile.ONLY_LW
			|| getProfile().getCTLW() == PSProfile.ONLY_LW_BMP
			|| getProfile().getCTLW() == PSProfile.ONLY_LWWITHIMAGE)
		{
			setEnabledCT(false);
			setEnabledLW(true);
		}
		else
		{
			ErrorManager.showFatalI18NError("UnexpectedElse");
		}
	}

	/**
	 * The LW field is filled even when it is not part of the layout.
	 */
	private void setEnabledCT(boolean enable)
	{
		if (enable)
		{
			textOutDirCT_m.setText(getConfig().getOutputPathCT());
		}
		else
		{
			// A dash marks a directory that the current mode does not use.
			textOutDirCT_m.setText("-");
		}
	}
	private void setEnabledLW(boolean enable)
	{
		if (enable)
		{
			textOutDirLW_m.setText(getConfig().getOutputPathLW());
		}
		else
		{
			textOutDirLW_m.setText("-");
		}
	}
}
