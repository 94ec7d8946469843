/*
 * Shows and edits a halftone spot function name in one combo box built from the model's name list.
 * The same box is reused as the renderer, selected to the cell value and coloured by selection
 * state, and editing starts on one click.
 */
package de.ralvimex.std.gui;

import de.ralvimex.std.ps.SingleColorHalftoneModel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class HalftoneDotShapeCellEditor extends DefaultCellEditor implements TableCellRenderer
{
    public HalftoneDotShapeCellEditor ()
    {
        super (new JComboBox (SingleColorHalftoneModel.getSpotFunctionNames ()));
    }

    private Component getEditor (Object object)
    {
        Component component = getComponent ();

        if (component instanceof JComboBox)
        {
            JComboBox comboBox = (JComboBox) component;

            // Selects the cell value when it is one of the list items.
            comboBox.setSelectedItem (object);
        }

        return component;
    }

    public Component getTableCellRendererComponent (JTable table, Object value,
                                                    boolean isSelected, boolean hasFocus, int row, int column)
    {
        Component editor = getEditor (value);

        if (editor instanceof JComboBox)
        {
            JComboBox comboBox = (JComboBox) editor;

            // Opaque so the background set below is painted in the table.
            comboBox.setOpaque (true);
        }

        if (isSelected)
        {
            editor.setBackground (Color.DARK_GRAY);
            editor.setForeground (Color.WHITE);
        }
        else
        {
            editor.setBackground (Color.WHITE);
            editor.setForeground (Color.BLACK);
        }

        return editor;
    }

    public int getClickCountToStart ()
    {
        return 1;
    }
}
