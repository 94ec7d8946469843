/*
 * Fills the menu bar's visible area with a vertical gradient from a brightened background color at
 * the top to the plain background at the bottom, then runs the basic menu bar painting.
 */
package de.ralvimex.std.gui.plaf;

import de.ralvimex.std.gui.ACSwingUtilities;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuBarUI;

public class ACMenuBarUI extends BasicMenuBarUI
{
    public static ComponentUI createUI  (JComponent c)
    {
        // Each menu bar gets its own instance, since the superclass keeps per-component state.
        return new ACMenuBarUI ();
    }

    public void installUI (JComponent c)
    {
        super.installUI (c);
    }

    public void paint (Graphics g, JComponent c)
    {
    	ACSwingUtilities.setTransparent(c);
        Color background  = c.getBackground ();
        Color hiLight     = background.brighter ();
        // Using the visible rectangle makes the gradient span only what is on screen, not the
        // whole bar.
        Rectangle bounds  = c.getVisibleRect ();
        GradientPaint gp  =
            new GradientPaint (bounds.x, bounds.y, hiLight,
                               bounds.x, bounds.y + bounds.height, background);

        Graphics2D g2d =(Graphics2D) g;
        g2d.setPaint (gp);
        g2d.fill (bounds);

        // Called after the fill so anything the superclass draws lands on top of the gradient.
        super.paint (g, c);
    }
}
