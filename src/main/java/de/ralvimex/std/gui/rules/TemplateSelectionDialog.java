/*
 * Provides one reused modal dialog for picking a single value from a list. The only instance is
 * built when the class loads; show fills the list, preselects the first entry, clears the shared
 * result and blocks until the dialog is hidden. OK stores the selected value, Cancel stores null,
 * and a double-click on an entry stores that entry and closes the dialog.
 */
package de.ralvimex.std.gui.rules;

import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.gui.ACButton;
import de.ralvimex.std.gui.ACButtonCancel;
import de.ralvimex.std.gui.ACButtonOkay;
import de.ralvimex.std.gui.ACSwingUtilities;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class TemplateSelectionDialog implements ActionListener {

	private MessageCatalogue msgCat = MessageCatalogue.msgCatForObject(this);
	
	private JDialog dialog;
	
	private ACButton okay, cancel;
	
	private JList list;
	
	private static TemplateSelectionDialog instance = new TemplateSelectionDialog();
	
	/**
	 * Static so that show can return what the listeners wrote; it stays null when the dialog is
	 * closed from its title bar, since a JDialog is hidden on close by default.
	 */
	private static Object result = null;
	
	
	private TemplateSelectionDialog() {
		super();
		
		// init fields
		this.dialog = new JDialog((JFrame)null, msgCat.getMessage("TemplateSelectionDialog.SelectOne"), true); //$NON-NLS-1$ 
		this.okay = new ACButtonOkay();
		this.cancel = new ACButtonCancel();
		this.list = new JList();
		
		// register listeners
		this.okay.addActionListener(this);
		this.cancel.addActionListener(this);
		
		// GUI - Build-up
		Container contentPane = dialog.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(new JScrollPane(list), BorderLayout.CENTER);
		this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		MouseListener mouseListener = new MouseAdapter() {
		    public void mouseClicked(MouseEvent e) {
		        if (e.getClickCount() == 2) {
		            int index = list.locationToIndex(e.getPoint());
		            // locationToIndex gives -1 only for an empty list; otherwise a click below the
		            // last entry maps to the nearest one, the last entry.
		            if (index == -1) {
		            	return;
		            }
	            	list.setSelectedIndex(index);
	            	result = list.getSelectedValue();
	            	dialog.setVisible(false);
		        }
		     }
		};
		list.addMouseListener(mouseListener);
		
		JPanel okcancel = new JPanel(); 
		okcancel.add(okay); 
		okcancel.add(cancel); 
		
		contentPane.add(okcancel, BorderLayout.SOUTH);
		
		// Sized once here, while the list is empty; show does not re-pack, so the size stays the
		// same whatever data is shown.
		dialog.pack();
		ACSwingUtilities.center(dialog);
		
	}
	
	/**
	 * Shows the modal selection dialog for the given values.
	 * 
	 * @param possibleValues
	 * @return the selected value, or null if nothing was chosen
	 */
	public static Object show(Object[] possibleValues) {
		instance.list.setListData(possibleValues);
		instance.list.setSelectedIndex(0);
		result = null;
		instance.dialog.setVisible(true);
		return result;
	}
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		// Hiding first is harmless: the blocked show call resumes only after this handler returns,
		// so it sees the result set below.
		dialog.setVisible(false);
		if(actionEvent.getSource() == okay) {
			result = list.getSelectedValue();
		} else {
			result = null;
		}
	}
}
