/*
 * Builds the monitor's Swing window and refreshes it from the monitor's shared status. The
 * constructor lays out a header text area, a tabbed signal area (one tab with all signals plus
 * four connector tabs) and titled panels for positions, status and job data, then calls
 * finishWindowCreation once every component is in place. update reads myMonitor.status, rewrites
 * every label, and repaints signal states and connector tabs only when both physical in and out
 * signal sets are present. It then drains the pending error chain into the log. onClose hands
 * shutdown to the monitor's terminate.
 */
package de.ralvimex.lasercontrol.monitor;

import de.ralvimex.lasercontrol.Configuration;
import de.ralvimex.lasercontrol.InSignals;
import de.ralvimex.lasercontrol.LaserControlSignalWindow;
import de.ralvimex.lasercontrol.MachineStatus;
import de.ralvimex.lasercontrol.OutSignals;
import de.ralvimex.lasercontrol.StatusInfo;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class MonitorWindow extends LaserControlSignalWindow
{
	LaserControlMonitor	myMonitor;
	/**
	 * When true, update passes each raw signal bit through the Configuration conversion before
	 * showing it. The checkbox rewrites this flag, and the change appears on the next update.
	 */
	boolean logicalSignals;
	JCheckBox logicalSignalsToggle;
	JButton connectButton;
	JLabel focusPosLabel;
	JLabel advancePosLabel;
	JLabel circumfencePosLabel;
	JLabel rotationsLabel;
	JLabel lastErrorLabel;
	JLabel jobFileLabel;
	JLabel jobFilePercentLabel;
	JLabel masterLabel;
	JLabel gravRemainTimeLabel;
	JLabel jobStatusLabel;
	JLabel advanceStatusLabel;
	JLabel focusStatusLabel;
	JLabel advanceCalibratedLabel;
	JLabel focusCalibratedLabel;
	/**
	 * Connector tabs in creation order, so that update can refresh each one from the same status.
	 * The initial capacity of four matches the four tabs added in the constructor.
	 */
	Vector<ConnectorPanel> allConnectors;

	protected MonitorWindow(LaserControlMonitor monitor)
	{
		super("LaserControlMonitor", 8, false, true);

		myMonitor = monitor;
		logicalSignals = true;
		allConnectors = new Vector<ConnectorPanel>(4);

		logicalSignalsToggle = new JCheckBox("show logical signals", logicalSignals);
		logicalSignalsToggle.setFont(myFontPlain);
		logicalSignalsToggle.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						logicalSignals = logicalSignalsToggle.isSelected();
					}
				});
		
		connectButton = new JButton("Connect");
		connectButton.setFont(myFontBold);
		connectButton.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						// update disables this button whenever myMonitor.socket is non-null, so it
						// can only be clicked while there is no socket.
						myMonitor.createSocketConnection();
					}
				});

		JComponent textArea = getLaserControlWindowContent();
		JComponent signalWindow = getLaserControlSignalWindowContent();

		JPanel signalPanel = new JPanel();
		signalPanel.setLayout(new GridBagLayout());
		
		// One constraints object is reused for every add. GridBagLayout stores its own copy per
		// component, so later changes to c do not move components that were already added.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		signalPanel.add(logicalSignalsToggle, c);

		c.gridx = 2;
		c.gridy = 1;
		c.anchor = GridBagConstraints.EAST;
		signalPanel.add(connectButton, c);

		// Fill and weight let the signal window stretch horizontally across both columns, below
		// the toggle and the button.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 2;
		c.weightx = 1.0;
		signalPanel.add(signalWindow, c);
		
		JTabbedPane signalArea = new JTabbedPane();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// On screens shorter than 1080 pixels, the tab titles drop to an 8-point plain font to
		// save space.
		if (screenSize.height < 1080)
		{
			signalArea.setFont(signalArea.getFont().deriveFont(Font.PLAIN, 8.0F));
		}
		signalArea.add(signalPanel, "All signals");
		// Each connector tab is also recorded in allConnectors, because update refreshes only the
		// connectors listed there.
		ConnectorPanel connector = new ConnectorPanel(true, 0);
		signalArea.add(connector, "ST2");
		allConnectors.add(connector);
		connector = new ConnectorPanel(true, 32);
		signalArea.add(connector, "ST3");
		allConnectors.add(connector);
		connector = new ConnectorPanel(false, 0);
		signalArea.add(connector, "ST4");
		allConnectors.add(connector);
		connector = new ConnectorPanel(false, 32);
		signalArea.add(connector, "ST5");
		allConnectors.add(connector);

		lastErrorLabel = new JLabel("last error: -");
		lastErrorLabel.setFont(myFontPlain);
		masterLabel = new JLabel("master: -");
		masterLabel.setFont(myFontPlain);
		jobFileLabel = new JLabel("file: ");
		jobFileLabel.setFont(myFontPlain);
		jobFilePercentLabel = new JLabel("file percent: ");
		jobFilePercentLabel.setFont(myFontPlain);
		jobStatusLabel = new JLabel("status: ");
		jobStatusLabel.setFont(myFontPlain);

		focusPosLabel = new JLabel("focus position: ");
		focusPosLabel.setFont(myFontPlain);
		advancePosLabel = new JLabel("advance position: ");
		advancePosLabel.setFont(myFontPlain);
		circumfencePosLabel = new JLabel("circumfence position: ");
		circumfencePosLabel.setFont(myFontPlain);
		rotationsLabel = new JLabel("rotations: ");
		rotationsLabel.setFont(myFontPlain);

		gravRemainTimeLabel = new JLabel("GRAV remain time: ");
		gravRemainTimeLabel.setFont(myFontPlain);
		advanceStatusLabel = new JLabel("advance status: ");
		advanceStatusLabel.setFont(myFontPlain);
		focusStatusLabel = new JLabel("focus status: ");
		focusStatusLabel.setFont(myFontPlain);
		advanceCalibratedLabel = new JLabel("advance calibrated: ");
		advanceCalibratedLabel.setFont(myFontPlain);
		focusCalibratedLabel = new JLabel("focus calibrated: ");
		focusCalibratedLabel.setFont(myFontPlain);

		JPanel jobPanel = new JPanel();
		TitledBorder border = BorderFactory.createTitledBorder("job");
		border.setTitleFont(myFontBold);
		jobPanel.setBorder(border);
		jobPanel.setLayout(new GridBagLayout());
		// These are fresh constraints for the info panels. The fill and weightx set here carry
		// over to posPanel, statPanel and the frame layout, because c is not reset again.
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = 0;
		jobPanel.add(masterLabel, c);
		c.gridx = 1;
		c.gridy = 0;
		jobPanel.add(gravRemainTimeLabel, c);
		c.gridx = 0;
		c.gridy = 1;
		jobPanel.add(jobFileLabel, c);
		c.gridx = 0;
		c.gridy = 2;
		jobPanel.add(jobFilePercentLabel, c);
		c.gridx = 0;
		c.gridy = 3;
		jobPanel.add(lastErrorLabel, c);

		JPanel posPanel = new JPanel();
		border = BorderFactory.createTitledBorder("positions");
		border.setTitleFont(myFontBold);
		posPanel.setBorder(border);
		posPanel.setLayout(new GridBagLayout());
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = 0;
		posPanel.add(advancePosLabel, c);
		c.gridx = 0;
		c.gridy = 1;
		posPanel.add(focusPosLabel, c);
		c.gridx = 0;
		c.gridy = 2;
		posPanel.add(circumfencePosLabel, c);
		c.gridx = 0;
		c.gridy = 3;
		posPanel.add(rotationsLabel, c);

		JPanel statPanel = new JPanel();
		border = BorderFactory.createTitledBorder("status");
		border.setTitleFont(myFontBold);
		statPanel.setBorder(border);
		statPanel.setLayout(new GridBagLayout());
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = 0;
		statPanel.add(jobStatusLabel, c);
		c.gridx = 0;
		c.gridy = 1;
		statPanel.add(advanceStatusLabel, c);
		c.gridx = 0;
		c.gridy = 2;
		statPanel.add(focusStatusLabel, c);
		c.gridx = 0;
		c.gridy = 3;
		statPanel.add(advanceCalibratedLabel, c);
		c.gridx = 0;
		c.gridy = 4;
		statPanel.add(focusCalibratedLabel, c);


		// Frame grid: the text area on row 0, the signal tabs on row 2, positions and status side
		// by side on row 3, and the job panel spanning both columns on row 4.
		frame.setLayout(new GridBagLayout());
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy = 0;
		frame.add(textArea, c);
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy = 2;
		frame.add(signalArea, c);
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 3;
		frame.add(posPanel, c);
		c.gridx = 1;
		c.gridy = 3;
		frame.add(statPanel, c);
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy = 4;
		frame.add(jobPanel, c);

		// Called only after every component has been added to the frame.
		finishWindowCreation();
	}
	
	@Override
	protected void onClose()
	{
		myMonitor.terminate();
	}

	@Override
	protected void update()
	{
		// Every label below is read from this one StatusInfo reference, taken at the start of the
		// call.
		StatusInfo status = myMonitor.status;

		connectButton.setEnabled(myMonitor.socket == null);

		// Positions are divided by 1000 and shown in mm; for example, a focusPosition of 12345
		// appears as 12.345mm.
		focusPosLabel.setText("focus position: " + (status.focusPosition / 1000.0) + "mm");
		advancePosLabel.setText("advance position: " + (status.advancePosition / 1000.0) + "mm");
		circumfencePosLabel.setText("circumfence position: " + (status.circumferencePosition / 1000.0) + "mm");
		// Rounds to three decimals: 12.34567 becomes 12345.67 + 0.5 = 12346.17, is cast to 12346,
		// and then shows as 12.346.
		rotationsLabel.setText("rotations per minute: " + ((int)(status.rotations * 1000.0 + 0.5) / 1000.0));
		lastErrorLabel.setText("last error: " + status.lastError);
		jobFileLabel.setText("file: " + status.jobFile);
		jobFilePercentLabel.setText("file percent: " + status.currentEngravingPercent);
		masterLabel.setText("master: " + status.master);
		gravRemainTimeLabel.setText("GRAV remain time: " + status.engravingTimeLeft);
		jobStatusLabel.setText("status: " + status.status);
		advanceStatusLabel.setText("advance status: " + status.advanceStatus);
		focusStatusLabel.setText("focus status: " + status.focusStatus);
		advanceCalibratedLabel.setText("advance calibrated: " + status.advanceCalibrated);
		focusCalibratedLabel.setText("focus calibrated: " + status.focusCalibrated);

		InSignals inSignals = status.physicalInSignals;
		OutSignals outSignals = status.physicalOutSignals;
		Configuration config = Configuration.getInstance();

		// When either signal set is null, the signal states and connector tabs keep their previous
		// display.
		if ((inSignals != null) && (outSignals != null))
		{
			for (int i = 0; i < allSignals.size(); ++i)
			{
				OneSignal oneSignal = allSignals.get(i);
				boolean  flag;

				// Each entry reads from the in or out set according to its inSignal flag, using
				// signalNumber as the index.
				if (oneSignal.inSignal)
				{
					flag = inSignals.getSignal(oneSignal.signalNumber);
					if (logicalSignals)
					{
						flag = config.getConvertedInSignalValue(oneSignal.signalNumber, flag);
					}
				}
				else
				{
					flag = outSignals.getSignal(oneSignal.signalNumber);
					if (logicalSignals)
					{
						flag = config.getConvertedOutSignalValue(oneSignal.signalNumber, flag);
					}
				}
				oneSignal.setSignal(flag);
			}

			for (int i = 0; i < allConnectors.size(); ++i)
			{
				ConnectorPanel connector = allConnectors.get(i);
				connector.update(status);
			}
		}

		// Errors form a chain headed by status.errors. Each pass detaches the head while holding
		// the status monitor and logs it outside the lock, so messages are logged in chain order
		// and the chain ends empty.
		while (status.errors != null)
		{
			MachineStatus.MachineStatusError  e;
			String msg;

			synchronized (status)
			{
				e = status.errors;
				status.errors = e.getNext();
			}
			msg = e.getError();
			log(msg);
		}
	}
}
