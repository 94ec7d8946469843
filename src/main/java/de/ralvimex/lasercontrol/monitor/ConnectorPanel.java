package de.ralvimex.lasercontrol.monitor;

import de.ralvimex.lasercontrol.InSignals;
import de.ralvimex.lasercontrol.OutSignals;
import de.ralvimex.lasercontrol.StatusInfo;
import de.ralvimex.std.ArtCom;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** A panel for the read or written signals of one AddiData connector. */
public class ConnectorPanel extends JPanel {

	/** Icon of red turned on lamp. */
	protected final static ImageIcon iconRedOn = ArtCom.getImageIconScaled(
			"redLampOn.gif", 1.0f);

	/** Icon of red turned off lamp. */
	protected final static ImageIcon iconRedOff = ArtCom.getImageIconScaled(
			"redLampOff.gif", 1.0f);

	private boolean inSignals; // true=read signals, false=written signals

	private Vector<Signal> allSignals;


	/** Panel to show the state of a signal. */
	public class Signal extends JPanel {
		public int signalNumber;

		private boolean on;

		private JLabel icon;

		public Signal(int sigNrIn, String ledNumberStr,
				boolean labelAboveIconIn) {
			signalNumber = sigNrIn;
			on = false;
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			icon = new JLabel(ConnectorPanel.iconRedOff);
			icon.setAlignmentX(Component.CENTER_ALIGNMENT);
			JLabel label= new JLabel(ledNumberStr);
			label.setAlignmentX(Component.CENTER_ALIGNMENT);
			new JLabel("");
			if( labelAboveIconIn ){
				add(label);
				add(icon);
			} else {
				add(icon);
				add(label);
			}
		}

		/* Switch of on.
		 * @param newOn The new state.
		 */
		public void setSignal(boolean newOn) {
			// Skips unchanged states, so repeated updates do not reset the icon.
			if(newOn == on )
				return;
			if (newOn)
				icon.setIcon(ConnectorPanel.iconRedOn);
			else
				icon.setIcon(ConnectorPanel.iconRedOff);
			on = newOn;
		}

	}


	/** Paints the signals of one connector and their names.
	 * @param inSignalsIn
	 *            If true, then these are the read signals, otherwise the
	 *            written signals.
	 * @param minSignalNumber
	 *            The lowest signal number of this connector.
	 */
	public ConnectorPanel(boolean inSignalsIn, int minSignalNumber) {

		inSignals = inSignalsIn;

		allSignals = new Vector<Signal>(32);

		// create layouts of contained components
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		JPanel ledPanel = new JPanel();
		// Each row holds 17 signals and 16 empty spacers, 33 cells. Row 1 starts with a spacer, so
		// its LEDs sit under the gaps of row 0 and the rows interleave.
		GridLayout layout = new GridLayout(2, 33);
		ledPanel.setLayout(layout);

		JPanel namesPanel = new JPanel();

		GridBagLayout gridBagLayout = new GridBagLayout();
		namesPanel.setLayout(gridBagLayout);
		GridBagConstraints c = new GridBagConstraints();

		// indent of first column
		c.insets = new Insets(0, 16, 0, 0);

		Font fontPlain = ledPanel.getFont().deriveFont(Font.PLAIN);

		for (int y = 0; y < 2; y++) {
			for (int x = 0; x < 17; x++) {

				int signalNumber;
				if (y == 0)
					signalNumber = 2 * x + minSignalNumber;
				else
					signalNumber = 2 * x + 1 + minSignalNumber;

				int offset;
				// The LED labels are 1 to 8 and 11 to 19 in row 0, and 20 to 27 and 30 to 38 in
				// row 1.
				if (y == 0)
					offset = 1;
				else
					offset = 20;
				if (x >= 8)
					offset += 2; // skip some numbers
				String ledNumber = String.format("%d", x + offset);

				Signal signal = new Signal(signalNumber, ledNumber, y==0);
				allSignals.add(signal);

				JLabel empty = new JLabel("");

				if (y == 0) {
					ledPanel.add(signal);
					if ( x < 16 )
					ledPanel.add(empty);
				} else {
					ledPanel.add(empty);
					// The 17th signal of row 1 is kept in allSignals and updated, but it is never
					// added to the panel.
					if ( x < 16 )
					ledPanel.add(signal);
				}

				// That signal also gets no name line, so the left name columns have 17 lines and
				// the right ones 16.
				if (y == 1 && x == 16)
					continue; // skip 2nd signal on 17th column
				// Row 0 uses grid columns 0 and 1 and row 1 uses columns 2 and 3. gridy = x puts
				// both LEDs of one column on the same line.
				if (y == 0)
					c.gridx = 0;
				else
					c.gridx = 2;

				// name of the signal
				String signalName = "";
				String signalPin = null;
				if (inSignals) {
					// physical ouput are the signal input from AddiData
					// connectors
					if (InSignals.isSignalUsed(signalNumber)) {
						signalName = InSignals.getSignalName(signalNumber);
						// Only these signal numbers get their AddiData pin appended to the name.
						switch (signalNumber) {
						case 3:
						case 5:
						case 11:
						case 12:
						case 13:
							signalPin = InSignals.getAddiDataPin(signalNumber, true);
							break;
						}
					}
				} else {
					// physical output are signals sent to Addi Data
					// connectors
					if (OutSignals.isSignalUsed(signalNumber)) {
						signalName = OutSignals.getSignalName(signalNumber);
						switch (signalNumber) {
						case 0:
						case 1:
						case 8:
						case 9:
							signalPin = OutSignals.getAddiDataPin(signalNumber);
							break;
						default:
							break;
						}
					}
				}
				if (signalPin != null) {
					signalName += " (" + signalPin + ")";
				}

				JLabel signalNameLabel = new JLabel(signalName);
				signalNameLabel.setFont(fontPlain);

				JLabel ledNumberLabel = new JLabel(ledNumber);
				ledNumberLabel.setHorizontalAlignment(JTextField.RIGHT);

				c.anchor = GridBagConstraints.EAST; // anchor right
				c.gridy = x;
				namesPanel.add(ledNumberLabel, c);

				c.anchor = GridBagConstraints.WEST; // anchor left
				c.gridx++;
				namesPanel.add(signalNameLabel, c);
			}
		}
		// Capping at the preferred size keeps BoxLayout from stretching the panels. The glue
		// around them centres them vertically.
		ledPanel.setMaximumSize(ledPanel.getPreferredSize());
		namesPanel.setMaximumSize(namesPanel.getPreferredSize());
		add(Box.createVerticalGlue()); // center vertiacally
		add(ledPanel);
		add(Box.createVerticalStrut(64));
		add(namesPanel);
		add(Box.createVerticalGlue());
	} // ConnectorPanel

	/** Updates the states of the panels.
	 * @param systemStatus
	 *            The system status holding the new signal states.
	 */
	public void update(StatusInfo systemStatus) {
		if (inSignals) {
			InSignals inSignals = systemStatus.physicalInSignals;
			for (int i = 0; i < allSignals.size(); i++) {
				Signal signal = allSignals.get(i);
				signal.setSignal(inSignals.getSignal(signal.signalNumber));
			}
		} else {
			OutSignals outSignals =  systemStatus.physicalOutSignals;
			for (int i = 0; i < allSignals.size(); i++) {
				Signal signal = allSignals.get(i);
				signal.setSignal(outSignals.getSignal(signal.signalNumber));
			}			
		}
	}
} // class ConnectorPanel
