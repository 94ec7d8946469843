/*
 * Provides a JFrame that can center itself through ACSwingUtilities, and an initFrame that sets up
 * Swing localization, puts a component in the content pane's center, then sizes and centers the
 * frame.
 */
package de.ralvimex.std.gui;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * A special JFrame with centering method
 */
public class ACFrame extends JFrame
{
    private static String rcsID = "$Id: ACFrame.java,v 1.7 2009-02-10 19:31:21 dev2 Exp $";

    public ACFrame()
    { }
    public ACFrame(String title)
    { super(title); }


    public void center()
    { center(this); }


    public static void center(JFrame frame)
    { ACSwingUtilities.center(frame); }


    public static void setupI18N() // static
    { SwingI18N.setup(); } // setupI18N


    protected void initFrame(JComponent comp)
    {
        setupI18N();

        getContentPane().add(comp, BorderLayout.CENTER);
        // Packing before centering gives the frame its preferred size before it is positioned.
        pack();
        // The close button neither hides nor disposes the frame, and the added adapter overrides
        // no method.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() { });

        center(this);
    }
}
