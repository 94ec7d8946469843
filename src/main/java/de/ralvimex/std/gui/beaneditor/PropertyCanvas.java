/*
 * Displays a PropertyEditor's value through a PropertyPainter UI and opens a PropertyDialog for
 * that editor on a mouse click. Because it listens to the editor's change events, each edit
 * triggers a repaint.
 */
package de.ralvimex.std.gui.beaneditor;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;

import javax.swing.JComponent;

public class PropertyCanvas
	extends JComponent
	implements MouseListener, PropertyChangeListener
{
	private boolean ignoreClick = false;

	private PropertyEditor editor;
	
	protected PropertyPainter pp;
	
	public PropertyCanvas(PropertyEditor editor)
	{
		this.editor = editor;
		addMouseListener(this);
		editor.addPropertyChangeListener(this);
		setUI(pp = new PropertyPainter());
	}
	
	public void mouseClicked(MouseEvent mouseEvent)
	{
		if(!ignoreClick)
		{
			try
			{
				// The flag stays true for as long as the PropertyDialog constructor runs, which
				// for a non-window editor lasts until the modal dialog closes. A nested click
				// delivered meanwhile opens no second dialog.
				ignoreClick = true;
				new PropertyDialog(editor);
			}
			finally
			{
				ignoreClick = false;
			}
		}
	}
	
	public void mousePressed(MouseEvent mouseEvent)
	{
		
	}
	
	public void mouseReleased(MouseEvent mouseEvent)
	{
		
	}
	
	public void mouseEntered(MouseEvent mouseEvent)
	{
		
	}
	
	public void mouseExited(MouseEvent mouseEvent)
	{
		
	}
	
	/**
	 * The change listener stays on the editor given to the constructor, so repaints still follow
	 * that editor's events.
	 */
	public void setEditor(PropertyEditor editor)
	{
		this.editor = editor;
	}
	
	public PropertyEditor getEditor()
	{
		return editor;
	}
	
	public void propertyChange(PropertyChangeEvent evt)
	{
		repaint();
	}
	
}
