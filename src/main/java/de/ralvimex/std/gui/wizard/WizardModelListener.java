/*
 * Callback that WizardModel invokes on each registered listener in turn.
 */
package de.ralvimex.std.gui.wizard;

public interface WizardModelListener {

  public void wizardModelChanged(WizardChangeEvent e);
}
