/*
 * Renders combo box entries at a width of chars_m characters, however long their text, and shows
 * the full text as a tool tip.
 */
package de.ralvimex.std.gui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * List cell renderer of a fixed width of about the given number of characters, so that
 * long entries do not widen their combo box. The full text is the tool tip.
 */
public class WidthComboBoxRenderer
    extends DefaultListCellRenderer
{
    private int chars_m;


    public WidthComboBoxRenderer(int chars)
    {
        chars_m = chars;
    }


    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus)
    {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        setToolTipText(value == null ? null : value.toString());
        return this;
    }


    public Dimension getPreferredSize()
    {
        Dimension dim = super.getPreferredSize();
        // The width counts in widths of the letter 'm'; for example, 20 chars at 10 pixels per 'm'
        // give 200 pixels. The height stays as computed by the superclass.
        dim.width = chars_m * getFontMetrics(getFont()).charWidth('m');
        return dim;
    }
}
