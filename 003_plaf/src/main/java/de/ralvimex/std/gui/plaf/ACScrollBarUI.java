package de.ralvimex.std.gui.plaf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalScrollBarUI;

public class ACScrollBarUI extends MetalScrollBarUI
{
    /**
     * A new instance per scroll bar, because the inherited UI keeps per-scroll-bar state.
     */
    public static ComponentUI createUI (JComponent c)
    {
        return new ACScrollBarUI ();
    }

    /**
     * These hide the inherited fields of the same name, so the paint methods below always use
     * these fixed greys rather than colours installed from UIManager.
     */
    protected Color thumbColor = new Color (196, 196, 196);
    protected Color trackColor = new Color (164, 164, 164);

    /**
     * Paints the thumb.
     *
     * @param g a <code>Graphics</code> object for painting.
     * @param c a <code>JComponent</code> object for determining
     *          the orientation.
     * @param r a <code>Rectangle</code> object for
     *          determining the thumb bounds.
    **/
    protected void paintThumb (Graphics g, JComponent c, Rectangle r)
    {
        g.setColor (thumbColor);
        g.draw3DRect (r.x, r.y, r.width, r.height, true);
        // The fill is inset by one pixel so the raised border drawn above stays visible.
        g.fill3DRect (r.x + 1, r.y + 1, r.width - 2, r.height - 2, true);

        // Components that are not a JScrollBar get only the plain raised thumb, with no grips.
        if  (c instanceof JScrollBar)
        {
            JScrollBar sb = (JScrollBar) c;

            if  (sb.getOrientation () == JScrollBar.HORIZONTAL)
            {
                // Vertical grips
                if  (r.width >= 9)
                {
                    // Three grip pairs span 8 pixels around the centre, so they are drawn only
                    // when the thumb is at least 9 pixels across.
                    for (int i = 0; i < 3; i++)
                    {
                        // Offsets from the centre are -4, -1 and 2. For r.x 0 and width 20, the
                        // pairs fall at 6/7, 9/10 and 12/13.
                        int x = r.x + (r.width / 2) + (i * 3) - 4;

                        g.setColor (thumbColor.brighter ());
                        // A light line followed by a dark line one pixel over gives each grip a
                        // raised look.
                        g.drawLine (x, r.y + 2, x, r.y + r.height - 4);

                        g.setColor (thumbColor.darker ());
                        g.drawLine (x + 1, r.y + 2, x + 1, r.y + r.height - 4);
                    }
                }
            }
            else
            {
                // Horizontal grips
                if  (r.height >= 9)
                {
                    for (int i = 0; i < 3; i++)
                    {
                        // Same layout as the vertical grips, turned on its side. For height 20,
                        // the pairs fall at rows 6/7, 9/10 and 12/13 from r.y.
                        int y = r.y + (r.height / 2) + (i * 3) - 4;

                        g.setColor (thumbColor.brighter ());
                        g.drawLine (r.x + 2, y, r.x + r.width - 4, y);

                        g.setColor (thumbColor.darker ());
                        g.drawLine (r.x + 2, y + 1, r.x + r.width - 4, y + 1);
                    }
                }
            }
        }
    }

    /**
     * Paints the track.
     *
     * @param g a <code>Graphics</code> object for painting.
     * @param c a <code>JComponent</code> object for determining
     *          the orientation.
     * @param r a <code>Rectangle</code> object for
     *          determining the track bounds.
     *
    **/
    protected void paintTrack (Graphics g, JComponent c, Rectangle r)
    {
        g.setColor (trackColor);
        // The track is a flat fill with no border.
        g.fillRect (r.x, r.y, r.width, r.height);
    }
}
