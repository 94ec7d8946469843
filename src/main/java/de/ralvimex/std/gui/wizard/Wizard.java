/*
 * Shows a modal dialog that steps through the pages of a WizardModel, one CardLayout card per
 * page, with a WizardCommonPanel supplying the "next", "previous", "cancel" and "finish" commands
 * to actionPerformed. update() reflects the current index and the model's readiness in the title
 * and buttons, and it runs after every navigation and every model change event. showWizard blocks
 * until the dialog is hidden and returns the model, or null after cancel or window close.
 */
package de.ralvimex.std.gui.wizard;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.gui.ACImagePanel;
import de.ralvimex.std.gui.ACSwingUtilities;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public
class Wizard
implements ActionListener,
		   WizardModelListener
{

	private WizardModel model;
	/**
	 * Index of the visible page, kept in step with the card shown by moving the CardLayout by the
	 * same number of steps.
	 */
	private int currentIndex = 0;
	private CardLayout cardLayout;
	private JPanel cards;
	private WizardCommonPanel commonPanel;
	private JDialog frame;
	private ImageIcon icon = ArtCom.getImageIcon("ArtComBlue.jpg");

public
Wizard(WizardModel model)
{
	super();
	this.model = model;
	// Model events call update(), which needs the frame and commonPanel that only showWizard
	// creates.
	model.addWizardListener(this);
}//Wizard(WizardModel)

////////////////////////WizardModelListener interface//////////////////////////

public
void	wizardModelChanged(WizardChangeEvent e)
{
	update();
}//wizardModelChanged(WizardChangeEvent)

public
WizardModel	showWizard()
{
	// Modal with no owner, so setVisible(true) below blocks until the dialog is hidden.
	frame = new JDialog((JFrame)null, true);
	frame.getContentPane().setLayout(new BorderLayout());
	cardLayout = new CardLayout();
	cards = new JPanel(cardLayout);
	for(int i = 0; i < model.size(); i++) {
		WizardPage page = model.get(i);
		// Cards are added in model order, so each CardLayout next/previous matches one index step.
		cards.add(page.getContent(), page.getTitle());
	}//for i
	commonPanel = new WizardCommonPanel(this);
	frame.getContentPane().add(cards, BorderLayout.CENTER);
	frame.getContentPane().add(new ACImagePanel(icon), BorderLayout.EAST);
	frame.getContentPane().add(commonPanel, BorderLayout.SOUTH);
	frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
			// Closing the window counts as cancel: showWizard then returns null.
			model = null;
			frame.setVisible(false);
		}//windowClosing(WindowEvent)
	});//WindowAdapter
	frame.pack();
	frame.setResizable(true);
	ACSwingUtilities.center(frame);
	update();
	frame.setVisible(true);
	return model;
}//showWizard()

/**
 * Update all displayed content
 */
private
void	update()
{
	frame.setTitle(model.get(currentIndex).getTitle());
	if(currentIndex == 0)
		commonPanel.setPreviousEnabled(false);
	else
		commonPanel.setPreviousEnabled(model.isReady(currentIndex-1));
	// Next needs the following page ready and the current one finished; on the last page it is
	// always disabled.
	if(currentIndex == (model.size()-1))
		commonPanel.setNextEnabled(false);
	else
		commonPanel.setNextEnabled(model.isReady(currentIndex+1) && model.isFinished(currentIndex));
	commonPanel.setLast(model.isReady());
}//update()

//////////////////////////ActionListener interface/////////////////////////////

public
void	actionPerformed(ActionEvent e)
{
	String actionCommand = e.getActionCommand();
	if(actionCommand.equals("next"))
	{
		// nextPage may skip pages, e.g. from 1 to 3 gives diff 2 and two card steps.
		int nextIndex = model.nextPage(currentIndex);
		int diff = nextIndex - currentIndex;
		currentIndex = nextIndex;
		model.get(currentIndex).activated();
		while(diff--!=0)
		cardLayout.next(cards);
	}//if next
	if(actionCommand.equals("previous"))
	{
		// Previous always goes back exactly one page.
		currentIndex--;
		model.get(currentIndex).activated();
		cardLayout.previous(cards);
	}
	if(actionCommand.equals("cancel"))
	{
		model = null;
		frame.setVisible(false);
		return;
	}
	if(actionCommand.equals("finish"))
	{
		frame.setVisible(false);
		return;
	}
	update();
}//actionPerformed(ActionEvent)

public
WizardModel	getModel()
{
	return model;
}//getModel()

public
void	setModel(WizardModel model)
{
	// The listener is moved from the old model to the new one.
	this.model.removeWizardListener(this);
	this.model = model;
	model.addWizardListener(this);
}//setModel(WizardModel)

public
ImageIcon	getIcon()
{
	return icon;
}//getIcon()

public
void	setIcon(ImageIcon icon)
{
	this.icon = icon;
}//setIcon(ImageIcon)

}//class Wizard
