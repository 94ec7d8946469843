package de.ralvimex.std.gui.filechooser;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * You can use this for fill our combobox of a filechooser. 
 */
public class FilterComboBoxModel extends DefaultComboBoxModel {
    
    /**
     * Creates a new instance of FilterComboBoxModel.
     */
    public FilterComboBoxModel() {
    }
    
    /**
     * Creates a new instance of FilterComboBoxModel.
     */
    public FilterComboBoxModel(Object items[]) {
        // Adds nothing to DefaultComboBoxModel; the items are forwarded as given.
        super(items);
    }

    /**
     * Creates a new instance of FilterComboBoxModel.
     */
    public FilterComboBoxModel(Vector vec) {
        super(vec);
    }
}
