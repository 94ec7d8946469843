/*
 * Edits the OutputCompressionCT parameter with a combo box whose model shows the display column of
 * COMPRESSION_TIFF1, while the parameter holds the code column as a PSString. Rows are matched by
 * index. actionPerformed turns the selected index into a code and submits it to the mediator, and
 * setValue searches the code column to choose the index. The constructor installs the model before
 * calling update, so the initial selection already reflects the stored code.
 */
package de.ralvimex.artripx.panel;

import de.ralvimex.artripx.ARXMediator;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSString;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class PanelOutputCompressionCT extends ARXPanel implements
		ActionListener {

	/**
	 * Read-only model over the static table. setSelectedItem only stores the item and fires no
	 * model events. Its initial selection is row 1, the CCITT Group 4 text.
	 */
	public class Model extends DefaultComboBoxModel {

		private Object selectedItem = getElementAt(1);

		@Override
		public Object getSelectedItem() {
			return selectedItem;
		}

		@Override
		public void setSelectedItem(Object anItem) {
			selectedItem = anItem;
		}

		@Override
		public Object getElementAt(int index) {
			return PanelOutputCompressionCT.COMPRESSION_TIFF1[index][1];
		}

		@Override
		public int getSize() {
			return PanelOutputCompressionCT.COMPRESSION_TIFF1.length;
		}

	}

	public static final String PARAM_OUTPUT_COMPRESSION_CT = "OutputCompressionCT";

	/** COL_COMPRESSION_CODE_INTERN=0 COL_COMPRESSION_DISPLAY=1 */
	protected static final String[][] COMPRESSION_TIFF1 = {
			{ "LZW", "LZW" }, { "CCITT4", "CCITT Group 4 (Fax G4)" },
			{ "CCITT3", "CCITT Group 3 (Fax G3)" }, { "Packbits", "Packbits" } };

	private JComboBox comboBox = new JComboBox();

	public PanelOutputCompressionCT(ARXMediator mediator) {
		super(mediator, mediator.getRipParameterDict().getParameter(
				PARAM_OUTPUT_COMPRESSION_CT));
		comboBox.setModel(new Model());
		add(new JLabel(getMessage("PanelOutputCT.Compression")));
		add(comboBox);
		comboBox.addActionListener(this);
		update(ripParameter, null);
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		int i = comboBox.getSelectedIndex();
		// Index to code: selecting Packbits gives index 3 and the string Packbits, and the CCITT
		// Group 3 text gives index 2 and the code CCITT3.
		PSString newValue = new PSString(COMPRESSION_TIFF1[i][0]);
		if (mediator.checkValueChange(this, newValue)) {
			ripParameter.setValue(newValue);
		} else {
			setValue(ripParameter.getValue());
		}

	}

	/**
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable o, Object arg) {
		PSObject value = ripParameter.getValue();
		setValue(value);
		super.update(o, arg);
	}

	private void setValue(PSObject value) {
		PSString valueAsString = (PSString) value;
		int i = 0;
		// A stored code that matches no row leaves the current selection unchanged.
		while (i < COMPRESSION_TIFF1.length) {
			if (valueAsString.getString().equals(COMPRESSION_TIFF1[i][0])) {
				comboBox.setSelectedIndex(i);
				return;
			}
			i++;
		}
	}

	/**
	 * @return Returns the comboBox.
	 */
	public JComboBox getComboBox() {
		return comboBox;
	}

}
