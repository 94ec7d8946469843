/*
 * Edits a halftone model through the content panel of a HalftoneDialog that works on a copy of the
 * value. The editor observes that copy, and on each notification stores a further copy with
 * setValue, so the object being edited in the dialog is not itself the stored value.
 */
package de.ralvimex.std.gui.rules;

import de.ralvimex.std.gui.HalftoneDialog;
import de.ralvimex.std.ps.HalftoneModelType5;

import java.awt.Component;
import java.awt.Frame;
import java.util.Observable;
import java.util.Observer;

public class HalftoneModelType5Editor
extends PropertyEditorPaintSupport
implements Observer
{
	
	
	/* (non-Javadoc)
	 * @see java.beans.PropertyEditorSupport#getCustomEditor()
	 */
	public Component getCustomEditor()
	{
		HalftoneModelType5 ht5 = (HalftoneModelType5) getValue();
		// Working on a copy leaves the current value untouched until a change notification writes
		// a copy back.
		ht5 = ht5.getCopy();
		ht5.addObserver(this);
		// The dialog has no owner frame; only its content panel is returned, for embedding.
		HalftoneDialog dialog = new HalftoneDialog((Frame) null);
		dialog.setHalftoneModel(ht5);
		return dialog.getContentPanel();
	}
	/* (non-Javadoc)
	 * @see java.beans.PropertyEditorSupport#isPaintable()
	 */
	public boolean isPaintable()
	{
		return true;
	}
	/* (non-Javadoc)
	 * @see java.beans.PropertyEditorSupport#supportsCustomEditor()
	 */
	public boolean supportsCustomEditor()
	{
		return true;
	}
	/* (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable o, Object arg)
	{
		if (o instanceof HalftoneModelType5)
		{
			HalftoneModelType5 ht5 = (HalftoneModelType5) o;
			// Copying again keeps later edits in the dialog from altering a value that has already
			// been stored.
			setValue(ht5.getCopy());
		}
		
	}
}
