/*
 * Holds a page's component and title, while subclasses supply activation and the readiness and
 * finished checks. WizardModel.addPage sets the back-reference, which the page then uses to notify
 * the model's listeners.
 */
package de.ralvimex.std.gui.wizard;

import javax.swing.JComponent;

public abstract class WizardPage {

    private JComponent content;
    private String title;
    private WizardModel wizardModel;

    public WizardPage(JComponent content, String title) {
        this.title = title;
        this.content = content;
    }

    public JComponent getContent() {
        return content;
    }

    public void setContent(JComponent content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public abstract void activated();

    public abstract boolean isReady();

    public abstract boolean isFinished();

    public WizardModel getWizardModel() {
        return wizardModel;
    }

    public void setWizardModel(WizardModel wizardModel) {
        this.wizardModel = wizardModel;
    }

    /**
     * Calls {@link WizardModel#wizardModelChanged}
     */
    public void modelChanged() {
        // Requires a model set first. The event carries this page as its target, with id 0 and no
        // argument.
        wizardModel.wizardModelChanged(new WizardChangeEvent(this,0,null));
    }

}
