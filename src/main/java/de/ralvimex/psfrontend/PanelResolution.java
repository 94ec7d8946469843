package de.ralvimex.psfrontend;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ResolutionPanel;
import de.ralvimex.std.gui.UnitGroup;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Panel fuer Raster, Aufloesung, ... */
class PanelResolution extends PSPanel {
	private static final String rcsID = "$Id: PanelResolution.java,v 1.18 2015-09-11 09:59:22 dev Exp $";

	// fkt. Parameter

	private static final String LINESPERMM = "l/mm";
	/**
	 * Raster choices in lines per cm. The combo is editable, so other values can be typed.
	 */
	private static final String[] rasterStrings = { "40", "54", "60", "70", "80" };
	private static final double DEFAULT_RASTER = 60; // Linienanzahl/cm

	/**
	 * Technology factor choices 1 to 12.
	 */
	private static final String[] tFactorStrings = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };
	private static final int DEFAULT_TFACTOR = 8;

	private static final int COLUMNS = 9;

	private ResolutionPanel pResolution; // urspr. Aufloesung
	private ResolutionPanel pEffective; // effektive Aufloesung
	private JComboBox cboxRaster_m;
	private JComboBox cboxTFactor_m;
	private ComboBoxListener listenerAction_m;
	private TextFieldFocusListener listenerTextField_m;
	private DecimalFormat form_m = new DecimalFormat();
	private double resolution_m; // urspr. Aufloesung
	private double effective_m; // effektive Aufloesung
	private double raster_m;
	private int tFactor_m;

	public PanelResolution(PSMediator mediator) {
		super(mediator);

		// With grouping off, 1200 is written as "1200" and not with a grouping separator, which
		// parseDouble would reject. At most two decimals are kept, e.g. 60.333 becomes "60.33".
		form_m.setGroupingUsed(false); // Machmal wird bei Nachkommastellen
										// ein
		form_m.setMaximumFractionDigits(2); // Punkt durch ein Komma getrennt

		listenerAction_m = new ComboBoxListener();
		listenerTextField_m = new TextFieldFocusListener();

		JLabel labelRaster = new JLabel(getMessage("raster"));
		JLabel labelTFactor = new JLabel(getMessage("tfactor"));
		JLabel labelEffective = new JLabel(getMessage("effective"));
		JLabel labelEffective2 = new JLabel(getMessage("effective"));

		cboxRaster_m = new JComboBox(rasterStrings);
		// Twice the natural width. The factor combo below uses this same Dimension, so both combos
		// get equal sizes.
		int w = cboxRaster_m.getPreferredSize().width * 2;
		int h = cboxRaster_m.getPreferredSize().height;
		Dimension cbrDim = new Dimension(w, h);
		cboxRaster_m.setEditable(true);
		cboxRaster_m.setMinimumSize(cbrDim);
		cboxRaster_m.setPreferredSize(cbrDim);
		cboxRaster_m.setMaximumSize(cbrDim);
		cboxRaster_m.setActionCommand("comboRaster");
		cboxRaster_m.addActionListener(listenerAction_m);

		Dimension cbtDim = cbrDim; // Breite aus combobox uebernehmen
		cboxTFactor_m = new JComboBox(tFactorStrings);
		cboxTFactor_m.setMinimumSize(cbtDim);
		cboxTFactor_m.setPreferredSize(cbtDim);
		cboxTFactor_m.setMaximumSize(cbtDim);
		cboxTFactor_m.setActionCommand("comboTFactor");
		cboxTFactor_m.addActionListener(listenerAction_m);

		UnitGroup unitGroup = new UnitGroup();

		// updateState at the end of the constructor overwrites this value with the profile's
		// resolution.
		pResolution = new ResolutionPanel(new Resolution(120.0, DistanceUnit.CM));
		pResolution.setColumns(COLUMNS);
		pResolution.setActionCommand("resolution");
		pResolution.addFocusListener(listenerTextField_m);
		pResolution.addActionListener(new TextFieldActionListener());
		unitGroup.addUnitWidget(pResolution);

		pEffective = new ResolutionPanel(new Resolution(120.0, DistanceUnit.CM));
		pEffective.setColumns(COLUMNS);
		pEffective.setActionCommand("effective");
		pEffective.addFocusListener(listenerTextField_m);
		pEffective.addActionListener(new TextFieldActionListener());
		unitGroup.addUnitWidget(pEffective);

		// layout

		final int WIDTH = 3;

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0.5;
		c.ipadx = 0;
		c.ipady = 0;

		c.gridx = 0;
		c.gridy = 0;
		gridbag.setConstraints(labelRaster, c);

		c.insets = new Insets(0, 3, 0, 0);

		c.gridx = 1;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		gridbag.setConstraints(cboxRaster_m, c);

		c.gridx = 2;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		JLabel panEmpty0 = new JLabel("");
		gridbag.setConstraints(panEmpty0, c);

		c.insets = new Insets(3, 0, 0, 0);

		c.gridx = 0;
		c.gridy = 1;
		gridbag.setConstraints(labelEffective, c);

		c.insets = new Insets(3, 3, 0, 0);

		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 2;
		gridbag.setConstraints(pResolution, c);

		c.insets = new Insets(6, 3, 6, 3);

		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		JLabel panEmpty = new JLabel("");
		gridbag.setConstraints(panEmpty, c);

		c.insets = new Insets(0, 0, 0, 0);

		c.gridx = 0;
		c.gridy = 3;
		gridbag.setConstraints(labelTFactor, c);

		c.insets = new Insets(0, 3, 0, 0);

		c.gridx = 1;
		c.gridy = 3;
		c.fill = GridBagConstraints.NONE;
		gridbag.setConstraints(cboxTFactor_m, c);

		c.gridx = 2;
		c.gridy = 3;
		c.fill = GridBagConstraints.BOTH;
		JLabel panEmpty1 = new JLabel("");
		gridbag.setConstraints(panEmpty1, c);

		c.insets = new Insets(3, 0, 0, 0);

		c.gridx = 0;
		c.gridy = 4;
		gridbag.setConstraints(labelEffective2, c);

		c.insets = new Insets(3, 3, 0, 0);

		c.gridx = 1;
		c.gridy = 4;
		c.gridwidth = 2;
		gridbag.setConstraints(pEffective, c);

		// Ende Layout

		JPanel panel = new JPanel();
		panel.setLayout(gridbag);
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		panel.add(labelRaster);
		panel.add(cboxRaster_m);
		panel.add(panEmpty0);
		panel.add(labelEffective);
		panel.add(pResolution);

		// Application type 2 hides the factor rows. checkTFactor also forces CTLW 1, and so factor
		// 1, for that type.
		if (getConfig().getApplicationType() != PSConfig.AT_GRAVURE) {
			panel.add(panEmpty);
			panel.add(labelTFactor);
			panel.add(cboxTFactor_m);
			panel.add(panEmpty0);
			panel.add(labelEffective2);
			panel.add(pEffective);
		}

		add(panel);

		// aktiviere Combo Darstellung entsprechend CTLW
		if (getProfile().getCTLW() == PSProfile.ALL_IN_CT_AHF || getProfile().getCTLW() == PSProfile.ALL_IN_CT
				|| getProfile().getCTLW() == PSProfile.ONLY_CT)
			cboxTFactor_m.setEnabled(false);
		else
			cboxTFactor_m.setEnabled(true);

		updateState();
	}

	/** Uebernehme Aenderungen des Profils */
	public void updateState() {
		tFactor_m = getProfile().getTFactor();
		resolution_m = getProfile().getResolution();
		// Resolution is in pixels per mm and one line is two pixels, e.g. 12 px/mm gives 12 * 10 /
		// 2 = 60 lines/cm.
		raster_m = resolution_m * 10.0 / 2.0; // 1 Zeile = 2 Pixel

		// reine Darstellungsaenderungen bei der effektiven Aufloesung
		effective_m = tFactor_m * resolution_m;

		pResolution.setValue(new Resolution(resolution_m, DistanceUnit.MM));
		pEffective.setValue(new Resolution(effective_m, DistanceUnit.MM));

		setComboBoxValue(cboxRaster_m, raster_m);

		// TFactor erzeugt bei SETSELECTEDITEM ein Event und setzt
		// somit den neuen Wert, der nach dem Darstellungswechsel
		// nicht der gewuenschte ist, hier bitte nicht mit Event
		cboxTFactor_m.removeActionListener(listenerAction_m);
		cboxTFactor_m.setSelectedItem("" + tFactor_m);
		// The listener is attached again before checkTFactor. Its setSelectedItem calls therefore
		// reach ComboBoxListener, which copies a forced factor into tFactor_m and the effective
		// display.
		cboxTFactor_m.addActionListener(listenerAction_m);

		checkTFactor();
	}

	/**
	 * Hole Technologiefaktor NUR/LUR: ----------- Standard 8 NUR GrayScan: ----------------
	 * Werte von 1 bis 12 fuer Laserdruck. Wenn aktives Druckwerk="Laser" mind. 1.
	 * 
	 * Standard: 8 LUR wird immer 1 fuer EG, bei NEG bleibt Wert gesperrt!!! Andere
	 * Geraeteklassen sind gesperrt und bleiben unberuehrt
	 * 
	 * Beachte auch Sonderverhalten bei NUR. Bei NUR wird der alte TFAktor
	 * gespeichert und bei GrayScan restauriert. Der alte TFaktor wird auf 1 EG
	 * gesetzt.
	 * 
	 * Der TFaktor wird gesperrt, d.h. die ComboBox desaktiviert. TFaktor wird auf
	 * Standardwerte gesetzt.
	 */
	private void checkTFactor() {
		// geraeteabhaengigen TFactor setzen
		if (getConfig().getApplicationType() == PSConfig.AT_GRAVURE)
			getProfile().setCTLW(PSProfile.ALL_IN_CT); // tFactor = 1

		// CTLW 2 locks the factor at 8, and CTLW 1 or 4 lock it at 1. For any other CTLW, a
		// disabled combo means the factor was locked before: the saved old factor is restored and
		// the combo enabled again. An enabled combo is left as it is.
		if (getProfile().getCTLW() == PSProfile.ALL_IN_CT_AHF) // NUR
		{
			setOldAndNewTFactor(DEFAULT_TFACTOR);
		} else if (getProfile().getCTLW() == PSProfile.ALL_IN_CT || getProfile().getCTLW() == PSProfile.ONLY_CT) // LUR
		{
			setOldAndNewTFactor(1);
		} else if (!cboxTFactor_m.isEnabled()) { // EG
			// nur wenn Combo gleich false. Damit faellt der alte TFactor
			// in der Combo auf jeden Fall an, wenn man vorher NUR eingestellt
			// hatte
			getProfile().setTFactor(getProfile().getOldTFactor());
			cboxTFactor_m.setSelectedItem("" + getProfile().getOldTFactor());
			cboxTFactor_m.setEnabled(true);
		}
	}

	/** Setze den neuen Tfaktor */
	private void setOldAndNewTFactor(int newTFactor) {
		// Der neue TFaktor wird gesetzt.
		// Der alte TFaktor wird temporaer im Profile gespeichert.
		// Wenn die ComboBox bereits gesperrt ist, bleibt der letzte
		// abgezogene TFaktor erhalten
		if (cboxTFactor_m.isEnabled())
			getProfile().setOldTFactor(getProfile().getTFactor());

		getProfile().setTFactor(newTFactor);
		// Fires an action event, so ComboBoxListener updates tFactor_m and the effective value.
		// The combo is disabled only afterwards.
		cboxTFactor_m.setSelectedItem("" + newTFactor);
		cboxTFactor_m.setEnabled(false);
	}

	/** Speichere Aenderung in der Combobox ab */
	private class ComboBoxListener implements ActionListener {
		/**
		 * Ruf auf, wenn RETURN in die moegliche Edit-Combobox gedrueckt wird oder eine
		 * Auswahl getroffen wurde
		 */
		public void actionPerformed(ActionEvent e) {
			JComboBox cb = (JComboBox) e.getSource();
			String val;

			String actionCommand = e.getActionCommand();

			// set ActionCommand
			if (actionCommand.equals("comboBoxEdited"))
				if (cb == cboxRaster_m)
					actionCommand = "comboRaster";
				else if (cb == cboxTFactor_m)
					actionCommand = "comboTFactor";
				else
					ErrorManager.showFatalI18NError("UnexpectedElse");

			if (actionCommand.equals("comboRaster")) {
				try {
					// Neuer Raster-String
					val = (String) cb.getEditor().getItem();

					// If the text does not parse, raster_m keeps its previous value and the line
					// below writes that value back into the editor.
					raster_m = Double.parseDouble(val);
				} catch (Exception e1) {
				}

				// Transformiere mit Punkt als Dezimaltrennzeichen zum String, um
				// Fehler mit dem Dezimaltrennzeichen zu vermeiden
				setComboBoxValue(cb, raster_m);

				// speichere neuen Rasterwert
				resolution_m = raster_m * 2.0 / 10.0; // 1 Zeile=2px, 1cm = 10mm
				pResolution.setValue(new Resolution(resolution_m, DistanceUnit.MM));
				getProfile().setResolution(resolution_m);
			} else if (actionCommand.equals("comboTFactor")) {
				try {
					// Neuer TFaktor
					val = (String) cb.getSelectedItem();
					// If parsing fails, both tFactor_m and the profile keep their previous factor.
					tFactor_m = Integer.parseInt(val);
					getProfile().setTFactor(tFactor_m);
				} catch (Exception e1) {
				}
			} else {
				ErrorManager.showError("UnexpectedElse " + actionCommand, ErrorManager.FATAL_EXIT);
			}

			// Hier braucht die urspruengliche Aufloesung nicht geaendert werden
			effective_m = tFactor_m * resolution_m;
			pEffective.setValue(new Resolution(effective_m, DistanceUnit.MM));
		}
	}

	/**
	 * Ein TextField koennte fokus bekommen und verlieren. Wir uebernehmen gleich
	 * den umgewandelten Wert. Aufloesung = Ausloesung * TFactor
	 */
	private class TextFieldActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Pressing Enter in a field is handled the same way as leaving it.
			listenerTextField_m.focusLost(new FocusEvent((Component) e.getSource(), FocusEvent.FOCUS_LOST));
		}
	}

	private class TextFieldFocusListener implements FocusListener {
		/** Focus von einem der beiden Textfeldren haben? */
		public void focusGained(FocusEvent e) {
		}

		/** Focus an einem der beiden Textfeldren verlieren! */
		public void focusLost(FocusEvent e) {
			if (pResolution.isEventSource(e)) {
				resolution_m = pResolution.getValue().getValue(DistanceUnit.MM);
				effective_m = tFactor_m * resolution_m;
				pEffective.setValue(new Resolution(effective_m, DistanceUnit.MM));
			} else if (pEffective.isEventSource(e)) {
				effective_m = pEffective.getValue().getValue(DistanceUnit.MM);
				// Editing the effective value derives the base resolution, e.g. 96 / 8 = 12 px/mm.
				resolution_m = effective_m / tFactor_m;
				pResolution.setValue(new Resolution(resolution_m, DistanceUnit.MM));
			} else {
				ErrorManager.showFatalI18NError("UnexpectedElse");
			}

			// Keeps the raster combo in step with the new resolution, e.g. 12 px/mm gives 60
			// lines/cm.
			raster_m = resolution_m * 10.0 / 2.0; // 1 Zeile = 2 Pixel
			// Transformiere mit Punkt als Dezimaltrennzeichen zum String, um
			// Fehler mit dem Dezimaltrennzeichen zu vermeiden
			setComboBoxValue(cboxRaster_m, raster_m);

			// Speichere Aufloesung
			getProfile().setResolution(resolution_m);
		}
	}

	/**
	 * Vorsicht, Komma const. Dezimaltrennzeichen, da es sonst zu Fehlern mit dem
	 * Dezimaltrennzeichen kommen kann.
	 */
	private void setComboBoxValue(JComboBox cb, double value) {
		// Transformiere mit DECIMALSEPARATOR zum String, um
		// Fehler mit dem Dezimaltrennzeichen zu vermeiden
		String s = form_m.format(value);
		// DecimalFormat uses the default locale's decimal separator, but parseDouble in
		// ComboBoxListener accepts only a dot. For example, "60,5" becomes "60.5".
		s = s.replace(',', '.');
		cb.getEditor().setItem(s);
	}
}
