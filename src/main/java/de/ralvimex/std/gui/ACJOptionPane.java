/*
 * Shows a confirm dialog as an option dialog with explicit buttons, so that one of them can be
 * chosen as the default, and maps the clicked button back to its option constant.
 */
package de.ralvimex.std.gui;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * JOptionPane whose confirm dialog can preselect its default button.
 */
public class ACJOptionPane
    extends JOptionPane
{
    /**
     * Like JOptionPane.showConfirmDialog; initialValue is the option value (YES_OPTION,
     * NO_OPTION, ...) of the button that is the default when the dialog opens.
     *
     * @return the option chosen, or CLOSED_OPTION
     */
    public static int showConfirmDialog(Component parent, Object message, String title,
                                        int optionType, int messageType, int initialValue)
    {
        int[] values;
        String[] keys;
        // Any option type other than the three named ones, such as DEFAULT_OPTION, gets a single
        // OK button.
        if (optionType == YES_NO_OPTION) {
            values = new int[] { YES_OPTION, NO_OPTION };
            keys = new String[] { "yes", "no" };
        } else if (optionType == YES_NO_CANCEL_OPTION) {
            values = new int[] { YES_OPTION, NO_OPTION, CANCEL_OPTION };
            keys = new String[] { "yes", "no", "cancel" };
        } else if (optionType == OK_CANCEL_OPTION) {
            values = new int[] { OK_OPTION, CANCEL_OPTION };
            keys = new String[] { "ok", "cancel" };
        } else {
            values = new int[] { OK_OPTION };
            keys = new String[] { "ok" };
        }
        // explicit buttons with the look and feel's texts, so that one can be the default
        Object[] options = new Object[keys.length];
        Object initial = null;
        for (int i = 0; i < keys.length; i++) {
            options[i] = UIManager.getString("OptionPane." + keys[i] + "ButtonText",
                parent == null ? null : parent.getLocale());
            // An initialValue that matches no button leaves initial null, so no option is passed
            // as the initial one.
            if (values[i] == initialValue)
                initial = options[i];
        }
        int index = showOptionDialog(parent, message, title, optionType, messageType,
                                     null, options, initial);
        // showOptionDialog returns the index of the clicked button or a negative value when the
        // dialog is closed. For example, with YES_NO_CANCEL_OPTION, index 1 maps to NO_OPTION.
        return index < 0 ? CLOSED_OPTION : values[index];
    }
}
