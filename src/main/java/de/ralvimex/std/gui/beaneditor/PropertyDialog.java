/*
 * Shows a PropertyEditor's custom editor component. If that component is already a Window, it is
 * only made visible and this dialog itself is never filled or shown. Otherwise the component goes
 * above an OK button in this modal dialog, which is shown at once. The constructor then blocks
 * until OK hides and disposes it.
 */
package de.ralvimex.std.gui.beaneditor;

import de.ralvimex.std.gui.ACButtonOkay;
import de.ralvimex.std.gui.ACSwingUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditor;

import javax.swing.JButton;
import javax.swing.JDialog;

public class PropertyDialog
	extends JDialog
	implements ActionListener
{
	private PropertyEditor	editor;

	private Component		body;

	private static final int vPad = 5, hPad = 4;

	private JButton quitButton;

	/**
	 * Constructor
	 * 
	 * @param editor PropertyEditor
	 */
	public PropertyDialog(PropertyEditor editor)
	{
		super((Frame)null, "", true);

		this.editor = editor;
		body = editor.getCustomEditor();
		if(body instanceof Window)
		{
			if(!((Container)body).isVisible())
			{
				((Container)body).setVisible(true);
			}
		}
		else
		{
			Container contentPane = getContentPane();
			contentPane.setLayout(new BorderLayout());
			contentPane.add(body, BorderLayout.CENTER);
			
			quitButton = new ACButtonOkay();
			quitButton.addActionListener(this);
			contentPane.add(quitButton, BorderLayout.SOUTH);
			pack();
			ACSwingUtilities.center(this);
			// Because the dialog is modal, this call returns only after actionPerformed hides it.
			setVisible(true);
		}
	}

	public void actionPerformed(ActionEvent event)
	{
		setVisible(false);
		dispose();
	}

}
