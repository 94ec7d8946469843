/*
 * AWT event type that WizardModel passes to its listeners when a page reports a change.
 */
package de.ralvimex.std.gui.wizard;

import java.awt.Event;

public class WizardChangeEvent extends Event {

    public WizardChangeEvent(Object target, int id, Object arg) {
        super(target, id, arg);
    }

}
