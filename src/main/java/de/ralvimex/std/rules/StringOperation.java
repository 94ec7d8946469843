/*
 * Defines a fixed set of named string comparisons as TaggedString constants. compare chooses its
 * test by the identity of the receiving constant. All constants register themselves in one shared
 * static table, which getInstances creates on first use.
 */
package de.ralvimex.std.rules;

import java.util.Hashtable;

/**
 * defines string operations<br><br>
 * <b>NOTE</b> an instance of this class defines the operation and
 * should not contain any other state. Only the compare function is interesting
 * for instances.
 */
public class StringOperation extends TaggedString {

	private StringOperation(String value) {
		super(value);
	}

	public static final StringOperation EQUAL = new StringOperation("isEqual");
	public static final StringOperation CONTAINS = new StringOperation("contains");
	public static final StringOperation NOTEQUAL = new StringOperation("isNotEqual");
	public static final StringOperation CONTAINSNOT = new StringOperation("doesNotContain");
	public static final StringOperation STARTSWITH = new StringOperation("startsWith");
	public static final StringOperation ENDSWITH = new StringOperation("endsWith");
	public static final StringOperation GREATERTHEN = new StringOperation("greaterThen");
	public static final StringOperation LESSTHEN = new StringOperation("lessThen");

	/**
	 * Has no initializer: the constants above call getInstances from the TaggedString constructor
	 * during class initialization, and an initializer here would run after them and wipe their
	 * entries.
	 */
	private static Hashtable instances;

	/**
	 * Comparisons are case-sensitive, and the ordering tests use String.compareTo, so "b"
	 * greaterThen "a" is true while "B" greaterThen "a" is false because upper case sorts first. A
	 * null op1 throws NullPointerException for every test.
	 */
	public boolean compare(String op1, String op2) {
		if (this == EQUAL)
			return op1.equals(op2);
		else if (this == CONTAINS)
			return (op1.indexOf(op2) != -1);
		else if (this == NOTEQUAL)
			return !(op1.equals(op2));
		else if (this == CONTAINSNOT)
			return (op1.indexOf(op2) == -1);
		else if (this == STARTSWITH)
			return (op1.startsWith(op2));
		else if (this == ENDSWITH)
			return (op1.endsWith(op2));
		else if (this == GREATERTHEN)
			return (op1.compareTo(op2) > 0);
		else if (this == LESSTHEN)
			return (op1.compareTo(op2) < 0);
		throw new IllegalArgumentException("unknown operation");
	}

	public Hashtable getInstances() {
		if (instances == null)
			instances = new Hashtable();
		return instances;
	}

}
