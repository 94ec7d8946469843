/*
 * Base for enum-like constants that each carry a fixed string value and a translated display text.
 * The constructor registers TaggedStringEditor as the property editor for the subclass and puts
 * the new instance into the subclass's table under its display text. The message catalogue must
 * therefore already resolve that text when the constants are created. Lookups then go either by
 * display text through the table or by stored value through a scan.
 */
package de.ralvimex.std.rules;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.gui.rules.TaggedStringEditor;

import java.beans.PropertyEditorManager;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * holds a String and a table that maps the readable tag to the instance
 * usage: define the instances in the subclass as if they are an enum.
 * Set PropertyDescriptor.setPropertyEditorClass("...TaggedStringEditor.class")
 * for all fields who use an instance of the subclass.<br>
 * the String is only stored and must be unique. It must not be changed after instanciation.<br>
 * subclasses have to implement getInstances.<br>
 * create your instances with a private constructor.
 */
public abstract class TaggedString {

	private String value;
	private MessageCatalogue msgCat;

	/**
	 * getDisplayText is called here, before any subclass constructor body runs, so it can rely
	 * only on value and the subclass's static table.
	 */
	protected TaggedString(String string) {
		value = string;
		PropertyEditorManager.registerEditor(getClass(), de.ralvimex.std.gui.rules.TaggedStringEditor.class);
		getInstances().put(getDisplayText(), this);
	}

	/**
	 * returns all tags of this class
	 */
	public final String[] getTags() {
		// The order follows Hashtable enumeration, not declaration order.
		Hashtable instances = getInstances();
		String result[] = new String[instances.size()];
		Enumeration keys = instances.keys();
		int i = 0;
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			result[i++] = key;
		}
		return result;
	}

	/**
	 * return the instance of tag or null if it does not exist
	 */
	public final Object getInstanceFromDisplayText(String tag) {
		return getInstances().get(tag);
	}

	/**
	 * return the field of this class that is represented by tag<br>
	 * throws IllegalArgumentException when not found
	 */
	public final Object getInstanceFromValue(String tag) {
		// Linear scan that matches the stored value, not the display text, e.g. "isEqual" for
		// StringOperation.EQUAL.
		Enumeration values = getInstances().elements();
		while (values.hasMoreElements()) {
			TaggedString taggedString = (TaggedString) values.nextElement();
			if (taggedString.value.equals(tag))
				return taggedString;
		}
		throw new IllegalArgumentException(tag);
	}

	/**
	 * for managing the instances
	 */
	public abstract Hashtable getInstances();

	public int hashCode() {
		return value.hashCode();
	}

	/**
	 * Two instances are equal when they have exactly the same class and the same value; comparing
	 * with o.toString() works because toString returns value.
	 */
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass())
			return false;
		return value.equals(o.toString());
	}

	public String toString() {
		return value;
	}

	/**
	 * The catalogue key is the class name as ArtCom.getClassName returns it, a dot, and the value;
	 * the catalogue is looked up once and then cached.
	 */
	public String getDisplayText() {
		if (msgCat == null)
			msgCat = MessageCatalogue.msgCatForObject(this);
		return msgCat.getMessage(ArtCom.getClassName(getClass()) + "." + value);
	}

}
