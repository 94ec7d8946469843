/*
 * Shows a title label followed by one button per action: add, copy, rename and remove, all bound
 * to one ProfileSelectionModel. setEnabled switches the actions rather than the panel. setModel
 * rebinds every action to a new selection model and refreshes the title.
 */
package de.ralvimex.dotgain;

import de.ralvimex.std.gui.ACButton;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Group panel for profile group.
*/
public class GroupPanel extends JPanel {
    private ProfileSelectionModel model;
    private Vector actions = new Vector();
    private JLabel titleLabel = new JLabel();

    public GroupPanel(ProfileSelectionModel m) {
        model = m;
        actions.addElement(new AddAction(m));
        actions.addElement(new CopyAction(m));
        actions.addElement(new RenameAction(m));
        actions.addElement(new RemoveAction(m));

        // The title comes from the selected model, which must be a non-null AbstractProfileModel,
        // or construction fails with a cast or null error.
        titleLabel.setText(((AbstractProfileModel)m.getSelectedModel()).getClassTitle());
        add(titleLabel);

        Enumeration e = actions.elements();
        while (e.hasMoreElements()) {
            Action act = (Action) e.nextElement();
            add(new ACButton(act));
        }
    }

    /** Set enabled/disabled */
    public void setEnabled(boolean enable) {
        // Switches the enabled state of each stored action.
        Enumeration e = actions.elements();
        while (e.hasMoreElements()) {
            Action act = (Action) e.nextElement();
            act.setEnabled(enable);
        }
    }

    public String toString() {
        // Reads the name of the model list from the current selection model.
        return "Panel:" + model.getModels().getName();
    }

    public void setModel(ProfileSelectionModel m) {
        model = m;
        titleLabel.setText(((AbstractProfileModel)model.getSelectedModel()).getClassTitle());
        Enumeration e = actions.elements();
        while (e.hasMoreElements()) {
            // The cast requires every stored action to be a BaseAction so it can be rebound to the
            // new model.
            BaseAction act = (BaseAction) e.nextElement();
            act.setModel(m);
        }
    }

    public ProfileSelectionModel getModel() {
        return model;
    }

}
