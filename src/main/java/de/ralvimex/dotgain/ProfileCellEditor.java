/*
 * Table cell editor that reuses one combo box for profile cells, choosing the plate or the print
 * adapter from the type of the cell value and installing a fresh model and renderer on each edit.
 */
package de.ralvimex.dotgain;

import de.ralvimex.std.gui.ComboBoxTableCellEditor;

import java.awt.Component;

import javax.swing.JComboBox;

/**
 * Cell editor for the DotGain model to select the correct profile.
 */
public class ProfileCellEditor extends ComboBoxTableCellEditor {
    public ProfileCellEditor() {
        super(new JComboBox());
    }

    /**
     * @see de.ralvimex.std.gui.ComboBoxTableCellEditor#getEditor(Object)
     */
    protected Component getEditor(Object value) {
        Component c = getComponent();
        // Plate selection models get the plate adapter; print selection models are handled in the
        // next branch.
        if (c instanceof JComboBox && value instanceof PlateProfileSelectionModel) {
            JComboBox cb = (JComboBox) c;
            cb.setRenderer(new ProfileListCellRenderer());

            PlateProfileSelectionModel group = (PlateProfileSelectionModel) value;
            // Captured before the new model is installed, then written back through the combo box
            // so it appears selected.
            ProfileModel selectedModel = group.getSelectedModel();
            PlateProfilesCBModel cbm = new PlateProfilesCBModel(group);
            cb.setModel(cbm);
            cb.setSelectedItem(selectedModel);
            return cb;
        } else if (c instanceof JComboBox && value instanceof PrintProfileSelectionModel) {
            JComboBox cb = (JComboBox) c;
            cb.setRenderer(new ProfileListCellRenderer());

            PrintProfileSelectionModel group = (PrintProfileSelectionModel) value;
            ProfileModel selectedModel = group.getSelectedModel();
            PrintProfilesCBModel cbm = new PrintProfilesCBModel(group);
            cb.setModel(cbm);
            cb.setSelectedItem(selectedModel);
            return cb;
        } else {
            // Any other value type raises an unchecked exception instead of returning an editor.
            throw new RuntimeException("Invalid Editor for this cell");
        }
    }
}
