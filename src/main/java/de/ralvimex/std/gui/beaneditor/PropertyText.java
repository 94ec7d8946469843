/*
 * Text field, 30 columns wide, that starts with the editor's text and pushes its contents back
 * through setAsText when it loses focus or when Enter is released.
 */
package de.ralvimex.std.gui.beaneditor;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyEditor;

import javax.swing.JTextField;

public class PropertyText
	extends JTextField
	implements KeyListener, FocusListener
{

	private PropertyEditor editor;
	
	public PropertyText(PropertyEditor editor)
	{
		super(editor.getAsText(),30);
		this.editor = editor;
		addKeyListener(this);
		addFocusListener(this);
	}
	
	protected void updateEditor()
	{
		try
		{
			// If the editor rejects the text with IllegalArgumentException, the editor keeps its
			// old value while the field still shows the rejected text.
			editor.setAsText(getText());
		}
		catch(IllegalArgumentException ex)
		{
			// illegal values are ignored
		}
	}
	
	public void focusGained(FocusEvent event)
	{
	}
	
	public void focusLost(FocusEvent event)
	{
		updateEditor();
	}
	
	public void keyPressed(KeyEvent event)
	{
	}
	
	public void keyReleased(KeyEvent keyEvent)
	{
		if(keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
		{
			updateEditor();
		}
	}
	
	public void keyTyped(KeyEvent event)
	{
	}
	
}
