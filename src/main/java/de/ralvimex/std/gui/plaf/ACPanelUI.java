/*
 * Makes panels non-opaque through one shared UI instance. Only panels whose direct parent is a
 * JTabbedPane get the vertical gradient. Other panels draw no background here before the basic
 * panel painting.
 */
package de.ralvimex.std.gui.plaf;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class ACPanelUI extends BasicPanelUI {

	public static ComponentUI createUI(JComponent c) {
		c.setOpaque(false);
		return PanelUI;
	}

	private static ACPanelUI PanelUI = new ACPanelUI();

	@Override
	public void paint(Graphics g, JComponent c) {
		// Only the immediate parent is tested, so a panel nested one level deeper inside a tab
		// gets no gradient.
		if(c.getParent() instanceof JTabbedPane) {
			Color background = c.getBackground();
			Color hiLight = background.brighter();

		    Rectangle bounds = c.getVisibleRect();
			GradientPaint gp = new GradientPaint(bounds.x, bounds.y, hiLight, bounds.x, bounds.y+bounds.height, background);
			Graphics2D g2d = (Graphics2D)g;
			g2d.setPaint(gp);
			g2d.fill(bounds);
		}
		super.paint(g, c);
	}
}
