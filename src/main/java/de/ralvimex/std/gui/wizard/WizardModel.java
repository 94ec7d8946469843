package de.ralvimex.std.gui.wizard;

import java.util.Vector;

/**
 * Abstract model used by {@link Wizard}.  Holds a sequence
 * of {@link WizardPage}s.
 *
 */

public abstract class WizardModel {

    /**
     * Page order here is the display order and the card order in Wizard.
     */
    private Vector pages = new Vector();
    private Vector listeners = new Vector();

    public int size() {
        return pages.size();
    }

    public WizardPage get(int i) {
        return (WizardPage)pages.elementAt(i);
    }

    /**
     * Add a <code>WizardPage</code>.  The <code>Wizard</code> will
     * show the pages in the order added.
     */
    public void addPage(WizardPage page) {
        pages.addElement(page);
        // Back-link used by WizardPage.modelChanged; a page added to a second model points only to
        // the last one.
        page.setWizardModel(this);
    }

    public boolean isReady(int i) {
        return get(i).isReady();
    }

    public boolean isFinished(int i) {
        return get(i).isFinished();
    }

    /**
     * Whole-wizard readiness; drives the Finish button.
     */
    public abstract boolean isReady();

    /**
     * Callback for {@link Wizard}.
     */
    public int nextPage(int currentIndex)
    {
        // Wizard indexes pages with the result, so an override must stay within 0..size()-1.
        return currentIndex+1;
    }

    public void addWizardListener(WizardModelListener l) {
        listeners.addElement(l);
    }

    public void removeWizardListener(WizardModelListener l) {
        listeners.removeElement(l);
    }

    /**
     * Notify all listeners when WizardModel has changed.
     */
    protected void wizardModelChanged(WizardChangeEvent event)
    {
        // Listeners are called in registration order on the caller's thread.
        for(int i=0 ; i<listeners.size() ; i++) {
            WizardModelListener wml = (WizardModelListener)listeners.elementAt(i);
            wml.wizardModelChanged(event);
        }
    }
}
