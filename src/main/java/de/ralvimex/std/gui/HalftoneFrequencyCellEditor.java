/*
 * Edits a halftone model's screen frequency in a shared combo box listing its available Resolution
 * values, editable only when the resolution is free. A NumberFormatException while selecting the
 * current value replaces the list with "n/a". On commit, typed text is parsed back into a
 * Resolution.
 */
package de.ralvimex.std.gui;

import de.ralvimex.std.ps.SingleColorHalftoneModel;
import de.ralvimex.std.util.Resolution;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.table.TableCellRenderer;

public class HalftoneFrequencyCellEditor extends ComboBoxTableCellEditor implements TableCellRenderer
{
    private static final String N_A = "n/a";

    public HalftoneFrequencyCellEditor()
    {
        super(new JComboBox());
    }

    protected Component getEditor(Object object)
    {
        Component c = getComponent();

        if (c instanceof JComboBox && object instanceof SingleColorHalftoneModel)
        {
            JComboBox cb = (JComboBox) c;
            SingleColorHalftoneModel ht = (SingleColorHalftoneModel) object;
            Resolution[] availableResolutions = ht.getAvailableFrequencies();

            cb.setModel(new DefaultComboBoxModel(availableResolutions));
            cb.setEditable(ht.isResolutionFree());

            try
            {
                cb.setSelectedItem(ht.getScreenResolution());
            }
            catch (NumberFormatException nfe)
            {
                cb.setModel(new DefaultComboBoxModel(new String[]{N_A}));

                cb.setSelectedItem(N_A);
            }

            return cb;
        }
        else
        {
            throw new RuntimeException("Invalid Editor for this cell");
        }
    }

    public Object getCellEditorValue()
    {
        // A chosen list item arrives as a Resolution and is returned as is; typed text arrives as
        // a String.
        Object value = super.getCellEditorValue();

        if (value instanceof String)
        {
            Resolution resolution;

            try
            {
                // If the text alone fails to parse, it is retried with "lpcm" appended, so "60"
                // becomes "60lpcm"; if that fails too, null is returned.
                resolution = Resolution.valueOf((String) value);
            }
            catch (NumberFormatException e)
            {
                try
                {
                    resolution = Resolution.valueOf(
                            new StringBuffer().append((String) value).append("lpcm").toString());
                }
                catch (NumberFormatException e1)
                {
                    return null;
                }
            }

            // Applied to every successfully parsed value before it is returned.
            resolution.setNominatorLines();

            return resolution;
        }
        else
        {
            return value;
        }
    }
}
