/*
 * A Swing action labelled and iconed from the message catalogue that, when fired, asks the editor
 * to select the profile model last stored with setCurrentModel. That model is null until the
 * setter has been called.
 */
package de.ralvimex.dotgain;

import de.ralvimex.artripx.curvemanager.ProfileModelEditor;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.gui.JLFGR;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Edit Action.
 *
 *
 */
public class EditAction extends AbstractAction {
    private ProfileModelEditor editor;
    private ProfileModel currentModel;

    /** Creates new EditAction. */
    public EditAction(ProfileModelEditor anEditor) {
        super(getMessage("Edit"), JLFGR.getToolbarImageIcon("general", "Edit", 16));
        editor = anEditor;
    }
    public String toString() {
        return "EditAction";
    }

    /**
     * This method is called when the action is fired.
     */
    public void actionPerformed(ActionEvent event) {
        // Passes whatever was last set, which is null if setCurrentModel was never called.
        editor.selectModel(currentModel);
    }

    private static final MessageCatalogue msgCat_m =
        new MessageCatalogue("de.ralvimex.dotgain", "DotGain");

    protected static String getMessage(String key) {
        // Keys are looked up with the prefix "Action.".
        return msgCat_m.getMessage("Action." + key);
    }

    protected static String getMessage(String key, Object[] arg) {
        return msgCat_m.getMessage("Action." + key, arg);
    }

    public ProfileModel getCurrentModel() {
        return currentModel;
    }

    public void setCurrentModel(ProfileModel currentModel) {
        this.currentModel = currentModel;
    }

}
