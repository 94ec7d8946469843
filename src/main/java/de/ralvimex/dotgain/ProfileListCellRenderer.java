/*
 * Renders profile models in a JList with their icon and name, showing selected cells in white on
 * black and shortening names that are too wide by cutting out their middle when painting.
 */
package de.ralvimex.dotgain;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ProfileListCellRenderer extends JLabel implements ListCellRenderer {
	
	private static final long serialVersionUID = 4203319953835450266L;
	private static final int CHARWIDTH = 9;
	private static final String DOTS = "...";
	private String modelName;
	
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		AbstractProfileModel model = (AbstractProfileModel) value;
		ImageIcon icon = model.getIcon();
		modelName = model.toString();
		setOpaque(true);
		setBackground(isSelected ? Color.black : Color.white);
		setForeground(isSelected ? Color.white : Color.black);
		setIcon(icon);
		setText(modelName);
		setToolTipText(modelName);
		return this;
	}
	
	public void paint(Graphics g) {
		String s = modelName;
		// Assumes 9 pixels per character. Example: width 90 gives display 10 and half 5, and
		// "abcdefghijklmn" becomes "abcde" + "..." + "mn".
		int display = getSize().width / CHARWIDTH;
		int half = (display / 2);
		if (s.length() > display) {
			s = s.substring(0, half) + DOTS + modelName.substring(modelName.length() - Math.max(0, (half - DOTS.length())));
		}
		setText(s);
		super.paint(g);
	}
	
}
