/*
 * Adapts a TaggedString to a property editor by handing tags, parsing and display text to the
 * current value, so a value must be set before any of these methods is called.
 */
package de.ralvimex.std.gui.rules;

import de.ralvimex.std.rules.TaggedString;

import java.beans.PropertyEditorSupport;

public class TaggedStringEditor extends PropertyEditorSupport {
	
	/* (non-Javadoc)
	 * @see java.beans.PropertyEditor#getTags()
	 */
	public String[] getTags() {
		// Tags come from the current value, so the offered choices can differ from one value to
		// the next.
		TaggedString taggedString = (TaggedString)getValue();
		return taggedString.getTags();
	}
	/* (non-Javadoc)
	 * @see java.beans.PropertyEditorSupport#setAsText(java.lang.String)
	 */
	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		TaggedString oldValue = (TaggedString)getValue();
		setValue(oldValue.getInstanceFromDisplayText(text));
	}
	/* (non-Javadoc)
	 * @see java.beans.PropertyEditorSupport#getAsText()
	 */
	@Override
	public String getAsText() {
		return ((TaggedString)getValue()).getDisplayText();
	}
}
