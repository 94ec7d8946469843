/*
 * Lets a user build and edit an ObjectList: new elements come from named Copyable templates,
 * picked through a dialog when there are several and shown in a property sheet if they have
 * properties before insertion, while the other methods pass indexes straight to the ObjectList.
 */
package de.ralvimex.std.gui.rules;

import de.ralvimex.std.gui.beaneditor.BeanEditorUtil;
import de.ralvimex.std.gui.beaneditor.PropertySheetDialog;
import de.ralvimex.std.rules.Copyable;
import de.ralvimex.std.rules.ObjectList;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class EditableList {
 	Vector v = new Vector();
	Hashtable templates = new Hashtable();
 	ObjectList objectList;

	public EditableList(Copyable template, ObjectList objectList) {
		// The single template is stored under the key "default", so createElementAt never shows
		// the selection dialog.
		this.templates.put("default", template);
		this.objectList = objectList;
	}

	public EditableList(Hashtable templates, ObjectList objectList) {
		this.templates = templates;
		this.objectList = objectList;
	}

	public void addElementAt( Object o, int i) {
		objectList.insertElementAt( o, i);
	}

	public void createElementAt( int i) {
		Object[] possibleValues = new Object[ templates.size()];
		int j = 0;
		for( Enumeration enumeration = templates.keys(); enumeration.hasMoreElements(); ) {
			possibleValues[ j++] = enumeration.nextElement();
		}
		// With exactly one template its key is used directly; an empty template map makes this
		// index throw.
		Object selectedValue = possibleValues[0];
		if( templates.size() > 1) {
			selectedValue = TemplateSelectionDialog.show(possibleValues);
		}
		// A null selection returns without changing the list.
		if( selectedValue == null) {
			return;
		}
		Object element = ((Copyable)templates.get(selectedValue)).createCopy();
		// Editing happens before insertion, so the list receives the already configured element.
		if( BeanEditorUtil.hasProperties(element)) {
			new PropertySheetDialog(element);
		}
		objectList.insertElementAt( element, i);
	}

	public void editElementAt(int i) {
		Object element = elementAt( i);
		new PropertySheetDialog( element);
	}

	public Object elementAt(int i) {
		return objectList.elementAt( i);
	}

	public void removeElementAt( int i) {
		objectList.removeElementAt( i);
	}

	public int size() {
		return objectList.size();
	}

	public boolean hasProperties( int i) {
		return BeanEditorUtil.hasProperties( elementAt(i));
	}
}
