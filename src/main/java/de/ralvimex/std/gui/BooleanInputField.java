package de.ralvimex.std.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Erzeugt ein Panel mit zwei beschrifteten Radiobuttons
 * zur Eingabe eines Wahrheitswertes.
 */
public class BooleanInputField extends JPanel
{
	protected JRadioButton buttonTrue, buttonFalse;
	protected char buttonTrueMNE, buttonFalseMNE;
	protected boolean value = true;


	/**
	 * textTrue and textFalse must both be non-empty, otherwise charAt throws.
	 */
	public BooleanInputField(String textTrue, String textFalse, boolean value)
	{
                // Inner-Klasse
		MyActionListener actionListener = new MyActionListener();
                // Inner-Klasse
		MyKeyListener keyListener = new MyKeyListener();

		// Definiere den Pfad fuer den Auswahl-Button "true"
		buttonTrue = new JRadioButton(textTrue);
		buttonTrue.setActionCommand("true");
		// auf den Anfangsbuchstaben reagieren
		buttonTrueMNE = textTrue.charAt(0);
		buttonTrue.setMnemonic(buttonTrueMNE);
		// Zuordnungen des Listeners mit den Auswahl-Buttons verbinen.
		buttonTrue.addActionListener(actionListener);
		buttonTrue.addKeyListener(keyListener);

		// Definiere den Pfad fuer den Auswahl-Button "false"
		buttonFalse = new JRadioButton(textFalse);
		buttonFalse.setActionCommand("false");
		// erstes Zeichen suchen, das nicht dem Mnemonic von "true" entspricht
		int commonLength = 0;
		// Skips the leading characters of textFalse that equal the first character of textTrue.
		// Example: "On"/"Off" gives 'f', "Ja"/"Nein" gives 'N'. If every character matches, the
		// last one is used.
		while (commonLength < textFalse.length() && textTrue.charAt(0) == textFalse.charAt(commonLength)) { commonLength++; }
		buttonFalseMNE = textFalse.charAt(Math.min(commonLength, textFalse.length()-1));
		buttonFalse.setMnemonic(buttonFalseMNE);
		// Zuordnungen des Listeners mit den Auswahl-Buttons verbinen.
		buttonFalse.addActionListener(actionListener);
		buttonFalse.addKeyListener(keyListener);

		// Erzeugen einer Buttongruppe
		ButtonGroup group = new ButtonGroup();
		group.add(buttonTrue);
		group.add(buttonFalse);

		// ... und ab damit ...
		add(buttonTrue);
		add(buttonFalse);

		// und Defaults
		setValue(value);
	} // BooleanInputField


	public boolean getValue()
	{
		return value;
	} // getValue


	public void setValue(boolean value)
	{
		this.value = value;
		buttonTrue.setSelected(value);
		buttonFalse.setSelected(!value);
	} // setValue





	class MyActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if(e.getActionCommand().equals("true")) {
				setValue(true);
			} else {
				setValue(false);
			} // if
		} // actionPerformed
	} // MyActionListener

	// ...und ein KeyListener

	class MyKeyListener implements KeyListener {
		@Override
		public void keyPressed(KeyEvent e) {
			// With Meta held, a mnemonic character selects its button. setSelected fires no action
			// event, so value is set here directly. The comparison with getKeyChar is
			// case-sensitive.
			if (e.isMetaDown()) {
				if (e.getKeyChar() == buttonTrueMNE) {
					buttonTrue.setSelected(true);
					value = true;
				} else if (e.getKeyChar() == buttonFalseMNE) {
					buttonFalse.setSelected(true);
					value = false;
				} // if
			} // if
		} // keyPressed
		@Override
		public void keyReleased(KeyEvent e) {}
		@Override
		public void keyTyped(KeyEvent e) {}
	} // MyKeyListener
} // BooleanInputField
