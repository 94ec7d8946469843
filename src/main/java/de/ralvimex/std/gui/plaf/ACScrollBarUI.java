/*
 * Draws scroll bars with a flat grey track and a raised grey thumb with three grip grooves at its
 * centre. Each scroll bar gets its own UI instance.
 */
package de.ralvimex.std.gui.plaf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalScrollBarUI;

public class ACScrollBarUI extends MetalScrollBarUI {

	public static ComponentUI createUI(JComponent c) {
		return new ACScrollBarUI();
	}

	/**
	 * Fixed greys: 196 for the thumb face, 244 and 100 for the light and dark groove lines, 164
	 * for the track.
	 */
	protected Color thumbColor = new Color(196, 196, 196);
	protected Color brighterThumbColor = new Color(244, 244, 244);
	protected Color darkerThumbColor = new Color(100, 100, 100);
	protected Color trackColor = new Color(164, 164, 164);

	protected void paintThumb(Graphics g, JComponent c, Rectangle r) {
		g.setColor(thumbColor);
		g.draw3DRect(r.x, r.y, r.width, r.height, true);
		g.fill3DRect(r.x + 1, r.y + 1, r.width - 1, r.height - 1, true);

		if (c instanceof JScrollBar) {
			JScrollBar sb = (JScrollBar) c;
			if (sb.getOrientation() == JScrollBar.HORIZONTAL) {
				// The three grooves need 8 pixels around the centre, so a thumb narrower than 9
				// pixels gets none; vertical thumbs use the same test on height.
				if (r.width >= 9) {
					for (int i = 0; i < 3; i++) {
						// Offsets from the centre are -4, -1 and 2. Each groove is a light line
						// plus a dark line one pixel after it. For r.x 0 and width 20 this gives x
						// 6, 9, 12 and dark lines at 7, 10, 13, inset 3 pixels top and bottom.
						int x = r.x + r.width / 2 + i * 3 - 4;
						g.setColor(brighterThumbColor);
						g.drawLine(x, r.y + 3, x, r.y + r.height - 4);
						g.setColor(darkerThumbColor);
						g.drawLine(x + 1, r.y + 3, x + 1, r.y + r.height - 4);
					}
				}
			} else if (r.height >= 9) {
				for (int i = 0; i < 3; i++) {
					int y = r.y + r.height / 2 + i * 3 - 4;
					g.setColor(brighterThumbColor);
					g.drawLine(r.x + 3, y, r.x + r.width - 4, y);
					g.setColor(darkerThumbColor);
					g.drawLine(r.x + 3, y + 1, r.x + r.width - 4, y + 1);
				}
			}
		}
	}

	/**
	 * Fills the whole track with one colour and draws no border.
	 */
	protected void paintTrack(Graphics g, JComponent c, Rectangle r) {
		g.setColor(trackColor);
		g.fillRect(r.x, r.y, r.width, r.height);
	}
}
