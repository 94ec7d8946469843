/*
 * Two named constants, Even and Odd, as tagged strings; getInstances returns one static table
 * shared by every instance, recreating it only if the field is null.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.rules.TaggedString;

import java.util.Hashtable;

public class EvenOrOdd extends TaggedString {

	public static final EvenOrOdd EVEN = new EvenOrOdd("Even");
	public static final EvenOrOdd ODD = new EvenOrOdd("Odd");

	/**
	 * Parameter konstruktor
	 * 
	 * @param value Wert
	 */
	public EvenOrOdd(String value) {
		super(value);
	}
	
	/** Instances.
	 */
	static private Hashtable instances = new Hashtable();
	
	/**
	 * @return Instances
	 */
	public Hashtable getInstances(){
		if(instances==null)
			instances = new Hashtable();
		return instances;
	}

}
