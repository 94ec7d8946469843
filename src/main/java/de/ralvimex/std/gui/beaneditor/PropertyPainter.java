/*
 * Swing UI delegate that sizes and paints a PropertyCanvas by asking the canvas for its
 * PropertyEditor. A PaintableEditor supplies its minimal size for the minimum, preferred and
 * maximum size alike, and any other editor gets a fixed 92 by 22. Painting draws a raised grey
 * frame and lets the editor paint its value inside it.
 */
package de.ralvimex.std.gui.beaneditor;

import de.ralvimex.std.gui.rules.PaintableEditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditor;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class PropertyPainter extends ComponentUI {
	/**
	 * Fallback for editors that are not PaintableEditor, returned unchanged as the minimum,
	 * preferred and maximum size.
	 */
	private Dimension size = new Dimension(92,22);
 
	public PropertyPainter() {
	}
 
	public Dimension getMaximumSize(JComponent jComponent) {
		PropertyEditor editor = getEditor(jComponent);
		if (editor instanceof PaintableEditor) {
			PaintableEditor paintableEditor = (PaintableEditor) editor;
			return paintableEditor.getMinimalSize();
		}
		return size;
	}

	public Dimension getMinimumSize(JComponent jComponent) {
		PropertyEditor editor = getEditor(jComponent);
		if (editor instanceof PaintableEditor) {
			PaintableEditor paintableEditor = (PaintableEditor) editor;
			return paintableEditor.getMinimalSize();
		}
		return size;
	}
 
	public Dimension getPreferredSize(JComponent jComponent) {
		PropertyEditor editor = getEditor(jComponent);
		if (editor instanceof PaintableEditor) {
			PaintableEditor paintableEditor = (PaintableEditor) editor;
			return paintableEditor.getMinimalSize();
		}
		return size;
	}
 
	public void paint(Graphics graphics, JComponent jComponent) {
		PropertyEditor editor = getEditor(jComponent);
		// The cast cannot fail here, because getEditor has already rejected any component that is
		// not a PropertyCanvas.
		PropertyCanvas c = (PropertyCanvas) jComponent;
		Dimension s = c.getSize();
 
		graphics.setColor(Color.lightGray);
		graphics.fill3DRect(0,0,s.width,s.height,true);
		graphics.fill3DRect(1,1,s.width-2,s.height-2,true);
		// The value box is inset 2 pixels on every side; for a 92 by 22 canvas it is 88 by 18 at
		// (2,2).
		Rectangle box = new Rectangle(2,2,s.width-4,s.height-4);
		editor.paintValue(graphics, box);
	}
	
	
	// since different PropertyPainters only handle different
	// PropertyCanvases we also get the PropertyEditor from the
	// given component.
	private PropertyEditor getEditor(JComponent jComponent) {
		if (jComponent instanceof PropertyCanvas) {
			PropertyCanvas c = (PropertyCanvas) jComponent;
			return c.getEditor();
		}
		// Installing this painter on any other component type makes sizing and painting fail.
		throw new RuntimeException("painter not for this component");
	}
   
}// end of class PropertyPainter
