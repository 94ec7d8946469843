/*
 * Edits and renders a halftone model's angle in one shared combo box. Each call refills it with
 * the model's available angles and makes it editable only when the angle is free. It then selects
 * the current angle, and a NumberFormatException there reduces the list to "n/a".
 */
package de.ralvimex.std.gui;

import de.ralvimex.std.ps.SingleColorHalftoneModel;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.table.TableCellRenderer;

public class HalftoneAngleCellEditor extends ComboBoxTableCellEditor implements TableCellRenderer
{
    private static final String N_A = "n/a";

    public HalftoneAngleCellEditor()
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
            double[] availableAngles = ht.getAvailableAngles();

            String[] anglesAsString = new String[availableAngles.length];

            for (int i = 0; i < anglesAsString.length; ++i)
            {
                // Appending a double and "°" gives text such as "45.0°"; the current angle is
                // built the same way below so selection matches by equality.
                anglesAsString[i] = new StringBuffer().append(
                        availableAngles[i]).append("°").toString().intern();
            }

            cb.setModel(new DefaultComboBoxModel(anglesAsString));
            cb.setEditable(ht.isAngleFree());

            try
            {
                cb.setSelectedItem(
                        new StringBuffer().append(ht.getAngle()).append("°").toString().intern());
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
            // Any value that is not a SingleColorHalftoneModel, or a component that is not a combo
            // box, is rejected.
            throw new RuntimeException("Invalid Editor for this cell");
        }
    }
}
