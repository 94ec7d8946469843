/*
 * Defines the five page box names as fixed TaggedString constants built through a private
 * constructor, plus a table of instances.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.rules.TaggedString;

import java.util.Hashtable;

/**
 * Eine <b>PageBoxType</b> 
 *
 */
public class PageBoxType extends TaggedString {

private PageBoxType(String s) {
	super(s);
}
	public static PageBoxType MEDIABOX = new PageBoxType("MediaBox");
	public static PageBoxType CROPBOX = new PageBoxType("CropBox");
	public static PageBoxType ARTBOX = new PageBoxType("ArtBox");
	public static PageBoxType TRIMBOX = new PageBoxType("TrimBox");
	public static PageBoxType BLEEEDBOX = new PageBoxType("BleedBox");
	
private static Hashtable instances;	   
  

/**
 * Creates the table on the first call; it starts empty.
 */
public Hashtable getInstances() {
	if (instances == null)
		instances = new Hashtable();
	return instances;
}

}
