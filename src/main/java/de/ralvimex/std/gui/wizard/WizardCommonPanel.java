/*
 * Builds a wizard button bar with previous, next, finish and cancel buttons. All four report to
 * one shared action listener, which tells them apart by their action commands. Callers toggle
 * navigation and finish through the setters, and the finish and cancel labels come from this
 * panel's message catalogue.
 */
package de.ralvimex.std.gui.wizard;

import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.gui.ACButton;
import de.ralvimex.std.gui.ACButtonCancel;
import de.ralvimex.std.gui.ACButtonOkay;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class WizardCommonPanel extends JPanel {

    private ActionListener actionListener;

    private ACButton next;
    private ACButton previous;
    private ACButton cancel;
    private ACButton finish;

    public WizardCommonPanel(ActionListener actionListener) {
        // This must be stored before any addButton call, since addButton attaches this field to
        // each button.
        this.actionListener = actionListener;
        previous = addButton("<<", "previous");
        next = addButton(">>", "next");
        finish = addButton(getMessage("finish"), "finish");
        finish.setBackground(ACButtonOkay.BACKGROUND);
        cancel = addButton(getMessage("cancel"), "cancel");
        cancel.setBackground(ACButtonCancel.BACKGROUND);
    }

    private ACButton addButton(String text, String actionCommand) {
        ACButton b = new ACButton(text);
        b.setActionCommand(actionCommand);
        b.addActionListener(actionListener);
        add(b);
        return b;
    }

    public void setNextEnabled(boolean enabled) {
        next.setEnabled(enabled);
    }

    public void setPreviousEnabled(boolean enabled) {
        previous.setEnabled(enabled);
    }

    /**
     * Only the finish button changes: true enables it and false disables it.
     */
    public void setLast(boolean last) {
        finish.setEnabled(last);
    }

    /**
     * Field initializers run before the constructor body, so the catalogue is ready when the
     * constructor looks up the finish and cancel labels.
     */
    private MessageCatalogue msgCat = MessageCatalogue.msgCatForObject(
        this);
    public String getMessage(String key)
        throws RuntimeException {
        return msgCat.getMessage(key);
    }
    public String getMessage(String key, Object [] args)
        throws RuntimeException {
        return msgCat.getMessage(key, args);
    }
    public String getMessage(String key, String defMsg)
        throws RuntimeException {
        return msgCat.getMessage(key,defMsg);
    }
}
