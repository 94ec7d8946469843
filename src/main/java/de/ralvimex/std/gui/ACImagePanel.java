/*
 * Shows one icon, centred, in a panel whose preferred size is the icon's.
 */
package de.ralvimex.std.gui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A panel of the icon's size that shows the icon centred; without an icon it is empty
 * and takes no room.
 */
public class ACImagePanel
    extends JPanel
{
    private ImageIcon icon_m;


    public ACImagePanel(ImageIcon icon)
    {
        icon_m = icon;
        if (icon != null)
            setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
        else
            setPreferredSize(new Dimension(0, 0));
    }


    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        // The offset centres the icon: a 100-pixel-wide panel with a 40-pixel icon draws at x=30.
        // A smaller panel gives a negative offset, which clips both sides.
        if (icon_m != null)
            icon_m.paintIcon(this, g, (getWidth() - icon_m.getIconWidth()) / 2,
                             (getHeight() - icon_m.getIconHeight()) / 2);
    }
}
