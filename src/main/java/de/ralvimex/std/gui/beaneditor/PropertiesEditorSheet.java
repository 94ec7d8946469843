/*
 * Builds a two-column form in which each key of typemap gets a label text from msgCat and a view
 * of the PropertyEditor registered for that key's Class. Every editor change is written back into
 * values as the editor's text form. showDialog reuses one static modal dialog: it clears the
 * content pane, adds a new sheet above an OK button, and blocks in setVisible(true) until that
 * button hides the dialog. When showDialog returns, values holds the edited strings.
 */
package de.ralvimex.std.gui.beaneditor;

import de.ralvimex.std.MessageProvider;
import de.ralvimex.std.gui.ACButtonOkay;
import de.ralvimex.std.gui.ACSwingUtilities;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.util.SortedEnumeration;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PropertiesEditorSheet
			extends JPanel
			implements ActionListener
{

	private GridBagLayout gridbag;
	/**
	 * Shared constraints object that addLabel and addValue reset before each use;
	 * GridBagLayout.setConstraints stores a clone, so later changes do not affect components
	 * already added.
	 */
	private GridBagConstraints c;
	
	public PropertiesEditorSheet(
		final Properties values,
		Hashtable typemap,
		MessageProvider msgCat)
	{
		
		
		// Must run before any addLabel or addValue call, because those methods use gridbag and c,
		// which stay null until this sets them.
		setLayout();

		Enumeration keys = new SortedEnumeration(typemap.keys());

		// create editors for each Property to edit
		while(keys.hasMoreElements())
		{
			final String key = (String)keys.nextElement();
			String value = values.getProperty(key);
			Class clazz = (Class)typemap.get(key);
			PropertyEditor editor =
				PropertyEditorManager.findEditor(clazz);
			if(editor == null)
			{
				// A single key whose Class has no registered editor aborts the whole sheet, so no
				// partial form is built.
				throw new RuntimeException("no editor for " + clazz);
			}
			String message = msgCat.getMessage(key);
			addLabel(new JLabel(message));
			// For a string-convertable Class, the stored text is parsed by BeanDictionaryUtility
			// and handed over as an object. Otherwise the editor parses the text itself through
			// setAsText.
			if(BeanDictionaryUtility.stringConvertable(clazz))
			{
				Object valueObject =
					BeanDictionaryUtility.fromString(clazz, value);
				editor.setValue(valueObject);
			}
			else
			{
				editor.setAsText(value);
			}
			// The listener copies the captured final locals into fields and, on each change event,
			// stores the editor's current text under the same key. Values therefore always holds
			// strings.
			editor.addPropertyChangeListener(new PropertyChangeListener()
			{
				
				private Properties props = values;

				private String propertyKey = key;
				
				public void propertyChange(PropertyChangeEvent evt)
				{
					PropertyEditor propertyEditor = (PropertyEditor)evt.getSource();
					props.put(propertyKey, propertyEditor.getAsText());
				}
				
			});
			
			// The label comes first because addValue's REMAINDER closes the row, so each key takes
			// exactly one label/value row.
			addValue(GenericPropertySheet.getView(editor));
		}
	}
	
	private void setLayout()
	{
		gridbag = new GridBagLayout();
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 5, 2, 5);
		c.ipadx = 0;
		c.ipady = 0;
		setLayout(gridbag);
	}
	
	private void addLabel(Component label)
	{
		// The label column gets no extra width (weightx 0) and keeps its natural size.
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.weightx = 0;
		gridbag.setConstraints(label, c);
		add(label);
	}
	
	private void addValue(Component view)
	{
		// The value ends the row and takes all spare width (weightx 1), stretching to fill its
		// cell.
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		gridbag.setConstraints(view, c);
		add(view);
	}
	
	
	/**
	 * A single modal dialog with no owner frame, shared by every showDialog call.
	 */
	private static JDialog dialog = new JDialog((JFrame)null, true);
	
	/**
	 * Show the Dialog.
	 * 
	 * @param values the Properties to edit.
	 * @param typemap maps each property key to its Class.
	 * @param msgCat provides the label texts.
	 */
	public static void showDialog(Properties values, Hashtable typemap, MessageProvider msgCat)
	{
		
		PropertiesEditorSheet body = new PropertiesEditorSheet(values, typemap, msgCat);
		Container contentPane = dialog.getContentPane();
		contentPane.removeAll();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(body, BorderLayout.CENTER);
		
		JButton quitButton = new ACButtonOkay();
		quitButton.addActionListener(body);
		contentPane.add(quitButton, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setResizable(false);
		ACSwingUtilities.center(dialog);
		dialog.setVisible(true);	
	}
	
	
	/**
	 * The user has quit the dialog.
	 * 
	 * @param e the event.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Only hides the dialog, so it can be refilled on the next showDialog call. Hiding also
		// ends the blocking setVisible(true) in showDialog.
		dialog.setVisible(false);
	}
	
}
