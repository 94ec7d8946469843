/*
 * A JPanel that passes enable or disable on to the components it holds, and centers itself by
 * being wrapped in a padded GridBagLayout panel. The instance center also puts the wrapper into
 * the panel's old slot in its parent. Every constructor ends with init, an empty hook for
 * subclasses.
 */
package de.ralvimex.std.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A panel with helpers to enable/disable its components and to center it
 */
public class ACPanel extends JPanel
{
    public ACPanel()
    {
        super();

        init();
    }
    public ACPanel(boolean isDoubleBuffered)
    {
        super(isDoubleBuffered);

        init();
    }
    public ACPanel(LayoutManager layout)
    {
        super(layout);

        init();
    }
    public ACPanel(LayoutManager layout, boolean isDoubleBuffered)
    {
        super(layout, isDoubleBuffered);

        init();
    }


    /**
     * Applies the enabled state to the child components through the static helper rather than
     * through the JPanel implementation.
     */
    @Override
    public void setEnabled(boolean enable)
    { setEnabled(this, enable); }


    protected void init()
    { }


    //##############################################################
    ////////////////////////////////////////////////////////////////
    //
    // Hilfsmethoden
    //
    ////////////////////////////////////////////////////////////////


    /**
     * Aktiviert/Deaktiviert alle Komponenten eines Containers
     */
    public static void setEnabled(ACPanel cont, boolean enable) // static
    {
        // Only direct children are visited, by index, and the component count is read again on
        // each pass.
        for(int i = 0; i < cont.getComponentCount(); i++) {
            Component comp = cont.getComponent(i);

            if ( ACPanel.class.getClass().isAssignableFrom(comp.getClass()) ) {
                setEnabled((ACPanel)comp, enable);
            } else {
                comp.setEnabled(enable);
            }
        }
    } // setEnabled


    public void center()
    {
        Container parent = getParent();
        if (parent == null) {
            center(this);
            return;
        }
        // Index and constraints are read before wrapping, because adding this panel to the wrapper
        // removes it from the parent. The wrapper then goes back in at the same index: a panel at
        // position 2 of 4 leaves 3 children, and the wrapper is inserted at position 2 again.
        // Parents with other layouts get null constraints.
        int index = parent.getComponentZOrder(this);
        Object constraints = null;
        if (parent.getLayout() instanceof BorderLayout) {
            constraints = ((BorderLayout)parent.getLayout()).getConstraints(this);
        } else if (parent.getLayout() instanceof GridBagLayout) {
            constraints = ((GridBagLayout)parent.getLayout()).getConstraints(this);
        }
        ACPanel wrapper = center(this);
        parent.add(wrapper, constraints, index);
        parent.revalidate();
        parent.repaint();
    }


    /**
     * The panel sits alone in cell 0/0 with fill NONE and zero weight, so it keeps its preferred
     * size. GridBagLayout's default CENTER anchor places it in the middle of any extra space,
     * inside a 5-pixel empty border.
     */
    public static ACPanel center(ACPanel panel) // static
    {
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c  = new GridBagConstraints();
        c.fill = GridBagConstraints.NONE;                         // component grows not

        ACPanel p = new ACPanel();
        p.setLayout(gridbag);
        p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Die Komponente liegt allein in Zelle 0/0 eines Containers mit
        // GridBagLayout und erscheint dadurch mittig.
        c.weightx = 0.0;                                                     // no expansion

        c.gridx = 0; c.gridy = 0;                                            // position

        gridbag.setConstraints(panel, c);                                    // set layout
        p.add(panel);
        return p;
    } // center
}
