/*
 * Modal dialog titled from ArtCom.getClassName of the bean's class. It places the editing
 * component from BeanEditorUtil.getComponentForBean above an OK button. That component is the
 * registered editor's custom editor if there is one, otherwise a GenericPropertySheet. The
 * constructor blocks until OK hides and disposes the dialog.
 */
package de.ralvimex.std.gui.beaneditor;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.gui.ACButtonOkay;
import de.ralvimex.std.gui.ACSwingUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditor;

import javax.swing.JButton;
import javax.swing.JDialog;

public class PropertySheetDialog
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
	 * @param bean the Bean to edit
	 */
	public PropertySheetDialog(Object bean)
	{
		super((Frame)null, ArtCom.getClassName(bean.getClass()), true);

		body = BeanEditorUtil.getComponentForBean(bean);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(body, BorderLayout.CENTER);
			
		quitButton = new ACButtonOkay();
		quitButton.addActionListener(this);
		contentPane.add(quitButton, BorderLayout.SOUTH);
		pack();
		ACSwingUtilities.center(this);
		// Being modal, this call does not return until actionPerformed hides the dialog.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent event)
	{
		setVisible(false);
		dispose();
	}

}
