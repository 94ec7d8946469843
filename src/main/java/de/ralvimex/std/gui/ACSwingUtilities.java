/*
 * Static helpers for window placement, look and feel installation, tree expansion and
 * transparency, each working directly on the component passed in.
 */
package de.ralvimex.std.gui;

import de.ralvimex.std.gui.plaf.ArtComLAF;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JTree;
import javax.swing.UIManager;

/**
 * Static helpers for Swing windows and components.
 */
public class ACSwingUtilities
{
    private ACSwingUtilities()
    {
    }


    /**
     * Moves the window to the middle of the screen; a window larger than the screen
     * starts at its top left corner.
     */
    public static void center(Window window)
    {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = window.getSize();
        // For example, a 1920-pixel screen and an 800-pixel window give x=560, while a 2000-pixel
        // window gives -40, which is clamped to 0.
        window.setLocation(Math.max(0, (screen.width - size.width) / 2),
                           Math.max(0, (screen.height - size.height) / 2));
    }


    /**
     * Installs the ArtCom look and feel. A failure is reported on stderr and leaves the
     * current look and feel.
     */
    public static void useArtComLookAndFeel()
    {
        try {
            UIManager.setLookAndFeel(new ArtComLAF());
        }
        catch (Exception e) {
            System.err.println("ArtCom look and feel not installed: " + e);
        }
    }


    /**
     * Expands (or collapses) every row of the tree, including rows that appear while
     * expanding.
     */
    public static void expandAll(JTree tree, boolean expand)
    {
        if (expand) {
            // getRowCount is read again on each pass, so the children a row reveals are visited
            // and expanded too.
            for (int row = 0; row < tree.getRowCount(); row++)
                tree.expandRow(row);
        }
        else {
            // Collapsing runs bottom-up because collapsing a row removes the rows below it but
            // leaves the indexes of the rows above unchanged.
            for (int row = tree.getRowCount() - 1; row >= 0; row--)
                tree.collapseRow(row);
        }
    }


    /**
     * Makes every nested component non-opaque; see ArtComLAF.setTransparent.
     */
    public static void setTransparent(Container c)
    {
        ArtComLAF.setTransparent(c);
    }
}
