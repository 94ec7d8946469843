package de.ralvimex.std.clp;

import java.util.Iterator;
import java.util.TreeSet;

import de.ralvimex.std.lang.StringComparator;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;
import de.ralvimex.std.util.XMLUtils;

import java.io.PrintStream;
import java.text.BreakIterator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is used to parse command line arguments.
 * The class accepts options with a given character prefix (- is default).
 * Strings, integers, moreover boolean options are supported.
 * Options have to be specified with a short description,
 * strings, integers and boolean keys may also contain a value that is
 * displayed by using the printUsage method.
 *
 * <dl><dt><b>Typical Usage of CommandLine Parser</b></dt><dd>
 * <pre>
 * CommandLineParser clp = new CommandLineParser();
 * clp.put("k", "Print key");
 * clp.put("v", "Print value");
 * clp.put("i", "Print index", Integer.class);
 * try {
 *     Vector files = clp.parse(args);
 *     boolean k = ((Boolean) clp.get("k")).booleanValue();
 *     boolean v = ((Boolean) clp.get("v")).booleanValue();
 *     Integer i = (Integer) clp.get("i");
 * } catch (CommandLineParserUnknownOptionException e) {
 *     System.err.println("Error: Unknown option " + e.getMessage());
 * } catch (CommandLineParserMissingArgumentException e) {
 *     System.err.println("Error: Missing argument of option " + e.getMessage());
 * } catch (CommandLineParserWrongArgumentTypeException e) {
 *     System.err.println("Error: Wrong argument type for " + e.getMessage());
 * }
 * </pre></dd></dl>
 */

public class CommandLineParser {

	/**
	 * Container for a option. Each option has a name (string), parameter
	 * class of the argument (if any; value maybe <code>null</code>), a short
	 * description of the option (if provided) and value (if any)
	 * @see #put
	 */
	private class Option {
		
		private String	_name;		// Option name
		private String	_desc;		/* Description */
		private Class	_type;		/* Type of key */
		private Object	_value;		/* Value of key or null */
		private Object	_default;	/* Default key value */

		/**
		 * Constructor of Option object.
		 * @param name Option name without prefix character.
		 * @param description Description of option.
		 * @param c Class object to be used for argument. May be null.
		 */

		public Option(String name, String description, Class c) {
			_name  = name;
			_desc  = description;
			_type  = c;
			_value = null;
			_default = null;
		}

		/** Return option name */
		public String getName() {
			return _name;
		}

		/** Return the Class of the associated type */
		public Class getType() {
			return _type;
		}

		/** Return the description of the option. */
		public String getDescription() {
			return _desc;
		}

		/** Set value of option */
		public void setValue(Object v) {
			_value = v;
		}

		/** Return value of option. (Maybe <code>null</code>) */
		public Object getValue() {
			return _value;
		}

		/** Sets the default value of an option */
		public void setDefault(Object v) {
			_default = v;
		}

		/** Gets the default value of an option */
		public Object getDefault() {
			return _default;
		}
	}

	/** Hash table containing CLI options */
	private Hashtable	_opt = new Hashtable();
	/** Key character prefix */
	private String _prefix = "-";
	/** Prefix for the end of key list */
	private String	_prefix_prefix = _prefix + _prefix;	
	/** Text that appears before the list of options when {@link #printUsage(java.lang.String)} is invoked */
	private String usageText;

	/**
	 * Constructor for CommandLineParser. Default key char is <code>-</code>.
	 */
	public CommandLineParser() {
		// This option- is used to stop further option parsing and is detected
		// by the parse method only (special handling).
		put(_prefix, "All following parameters are not handled as options, even when beginning with '" + _prefix + "'.");
	}
	
	/**
	 * Sets the text that appears above the list of options when printUsage() is invoked.
	 * 
	 * @param text
	 */
	public void setUsageText(String text) {
		usageText = text;
	}

	/**
	 * Add option <code>name</code> (without prefix) to the list of valid
	 * options with a <code>description</code> that is printed if the
	 * <code>printUsage</code> method is called.
	 * If an argument type is specified, a parameter is accepted after
	 * the current option. The argument value can be read using the get
	 * method. <code>arg</code> may be one of the following objects
	 * <ul>
	 * <li><code>String</code></li>
	 * <li><code>Character</code></li>
	 * <li><code>Integer</code></li>
	 * <li><code>Long</code></li>
	 * <li><code>Float</code></li>
	 * <li><code>Double</code></li>
	 * <li><code>Boolean</code></li>
	 * </ul>
	 * @param name Option name to add.
	 * @param description Description of the option.
	 * @param c Class object of argument (null = no argument)
	 * @param defaulty Default option value (if undefined option, you can read this default with 
	 * the get function)
	 * @see #get
	 * @see #parse
	 * @see #printUsage
	 * @see #getDefault
	 */

	public void put(String name, String description, Class c, Object defaulty) {
		Option o = new Option(name, description, c);
		o.setDefault(defaulty);
		// The table key carries the prefix, which matches the raw argument form that parse looks
		// up. Putting the same name twice replaces the earlier option together with its value and
		// default.
		_opt.put(_prefix + name, o);
	}
	
	/**
	 * @see #put(java.lang.String, java.lang.String, java.lang.Class, java.lang.Object)
	 */
	public void put(String name, String description, Class c) {
		// No default is stored here, so get(name) returns null until parse sets a value.
		_opt.put(_prefix + name, new Option(name, description, c));
	}

	/**
	 * Add option <code>name</code> (without prefix) to the list of valid
	 * boolean options with a <code>description</code> that is printed if
	 * the <code>printUsage</code> method is called.
	 * @param name Option name to add, without key char prefix
	 * @param description Description of the option.
	 */

	public void put(String name, String description) {
		// Plain flags default to Boolean.FALSE, so get(name) returns FALSE rather than null when
		// the flag is absent. Parse can only set them to TRUE.
		put(name, description, Boolean.class, Boolean.FALSE);
	}

	/**
	 * Return a parsed option value. This method can only be called
	 * after the CLI arguments of an application are read using the
	 * parse method. If no option value is set or no default value exists,
	 * the value <code>null</code> is returned.
	 * @param name Name (without key prefix character) of an option
	 * @return <code>Object</code> if entry found, <code>null</code> if
	 * option value is unset (which usually can be dealt as false).
	 * @throws CommandLineParserUnknownOptionException if <code>name</code>
	 * is not a valid option.
	 */
	public Object get(String name)
		throws CommandLineParserUnknownOptionException {
		// A value set by parse wins over the default; the default is returned only while no value
		// has been set.
		Option o = (Option) _opt.get(_prefix + name);

		if (o == null)
			throw new CommandLineParserUnknownOptionException(name);
		else
			if (o.getValue() == null)
				return o.getDefault();
			else
				return o.getValue();
	}

	/**
	 * Return a parsed option value. This method can only be called
	 * after the CLI arguments of an application are read using the
	 * parse method. If no option value is set, the provided default value
	 * is returned.
	 * @param name Name (without key prefix character) of an option
	 * @param defValue Default value the the key has not been set or
	 * <code>null</code> if not deafult is provided.
	 * @return <code>Object</code> if entry found, <code>defValue</code> if
	 * option value is unset.
	 * @throws CommandLineParserUnknownOptionException if <code>name</code>
	 * is not a valid option.
	 */

	public Object get(String name, Object defValue)
		throws CommandLineParserUnknownOptionException {
		// The supplied defValue replaces any default given to put; the stored default is ignored
		// here.
		Option o = (Option) _opt.get(_prefix + name);
		if (o == null)
			throw new CommandLineParserUnknownOptionException(name);
		else
			if (o.getValue() == null)
				return defValue;
			else
				return o.getValue();
	}

	/**
	 * Return description of option.
	 * @param name Name (without key prefix character) of an option
	 * @return Description as string, <code>null</code> if <code>name</code>
	 * is not a valid option.
	 */

	public String getDescription(String name) {
		Option o = (Option) _opt.get(_prefix + name);
		if (o == null)
			return null;
		else
			return o.getDescription();
	}

	/**
	 * Return default value of option.
	 * @param name Name (without key prefix character) of an option
	 * @return Default value of key. <code>null</code> if <code>name</code>
	 * is not a valid option.
	 */

	public Object getDefault(String name) {
		Option o = (Option) _opt.get(_prefix + name);
		if (o == null)
			return null;
		else
			return o.getDefault();
	}

	/**
	 * Parse list of entry <code>args</code> according to internal hashtable
	 * containing valid arguments. Depending on the program call the
	 * parser reads string, character, integer and boolean arguments,
	 * stores the values in an internal table and returns a string vector
	 * containing valid file names found in the arguments. The parser accepts
	 * "--" that stops parsing of further arguments as options.
	 * @param args Argument string list passed to <code>main</code> as each
	 * <code>String</code> argument surrounded with whitespace.
	 * @return A vector with all non-key arguments.
	 * @see #put
	 * @see #get
	 */
	public Vector parse (String[] args)
		throws
			CommandLineParserUnknownOptionException,
			CommandLineParserMissingArgumentException,
			CommandLineParserWrongArgumentTypeException {
		// Options are updated in place while scanning. An exception therefore leaves every option
		// before the failing argument already set. A second parse call keeps values from the first
		// and overwrites only options seen again.
		Vector noOpts = new Vector();	// Store lonely "no option" entries here
		// Declared outside the loop so the catch blocks below can name the option or value that
		// failed.
		String key=null, value=null;	// Referenced by catch outside for-loop
		boolean endOfOptions = false;
		/*
		 * The loop tries to obtain the option from the _opt hash table.
		 * If an entry is found, it is set to true (boolean keys) or
		 * the value is stored as retrieved from the command line. In
		 * all other cases (not a valid option, no valid number) an appropriate
		 * exception is thrown.
		 */
		try {
			for (int i = 0; i < args.length; i++) {
				Option o = null;
				key = args[i];	/* Try access table */
				// The "--" entry is registered by the constructor, so this lookup finds it and the
				// equals test picks it out from all other options. Once endOfOptions is set the
				// lookup is skipped and o stays null. Every later argument then goes into the
				// returned vector, including a second "--".
				if (!endOfOptions && ((o = (Option) _opt.get(key)) != null) && key.equals(_prefix_prefix)) {
					// We found the _prefix "--". Ignore it but switch off
					// further handling of options. (This allows filenames that
					// are beginning with "-").
					endOfOptions = true;
				}
				else if (o == null) {
					// Before "--", any unregistered argument starting with the prefix is rejected,
					// including a bare "-" and a negative number meant as a plain argument. After
					// "--" such arguments are kept as plain names.
					if (!endOfOptions && key.startsWith(_prefix))
						// Given key isn't defined in hashtable
						throw new CommandLineParserUnknownOptionException(key);
					else
						noOpts.addElement(key);	/* A lonely file name */
				}
				else // Key seems to be ok
					if (o.getType() == Boolean.class || o.getType() == null)
						// A boolean key
						o.setValue(Boolean.TRUE);
					else
					if (o.getType() == boolean.class)
						// A boolean key
						o.setValue(Boolean.TRUE);
					else // A key with arguments
					{
						// The value is taken from the next argument without any lookup, so "-i -5"
						// yields -5 even though "-5" on its own would be rejected as an unknown
						// option. If this option is the last argument, the index runs past the
						// array and the catch below reports a missing argument naming the option.
						// For Character options only the first character is kept, e.g. "xyz" gives
						// 'x'.
						value = args[++i];
						if (o.getType() == Character.class)
							// A character key
							o.setValue(new Character(value.charAt(0)));
						else
						if (o.getType() == Boolean.class)
							// A boolean key
							o.setValue(Boolean.TRUE);
						else
						if (o.getType() == boolean.class)
							// A boolean key
							o.setValue(Boolean.TRUE);
						else
						if (o.getType() == Double.class)
							// A double precision float key
							o.setValue(Double.valueOf(value));
						else
						if (o.getType() == double.class)
							// A double precision float key
							o.setValue(Double.valueOf(value));
						else
						if (o.getType() == Float.class)
							// A float key
							o.setValue(Float.valueOf(value));
						else
						if (o.getType() == float.class)
							// A float key
							o.setValue(Float.valueOf(value));
						else
						if (o.getType() == Integer.class)
							// A integer key
							o.setValue(Integer.valueOf(value));
						else
						if (o.getType() == int.class)
							// A integer key
							o.setValue(Integer.valueOf(value));
						else
						if (o.getType() == Long.class)
							// A long key
							o.setValue(Long.valueOf(value));
						else
						if (o.getType() == long.class)
							// A long key
							o.setValue(Long.valueOf(value));
						else
						if (o.getType() == String.class)
							// A string key
							o.setValue(value);
						else
						if (o.getType() == Distance.class)
							// A Distance key
							o.setValue(Distance.valueOf(value));
						else
						if (o.getType() == DistanceUnit.class)
							// A DistanceUnit key
							o.setValue(DistanceUnit.valueOf(value));
						else
						if (o.getType() == Resolution.class)
							// A Resolution key
							o.setValue(Resolution.valueOf(value));
						else {
							// Types not listed above are converted through BeanDictionaryUtility.
							// A null result and any RuntimeException, NumberFormatException
							// included, become a wrong-type error naming the option rather than
							// the value. This inner catch sees them before the outer one does.
							if (BeanDictionaryUtility.stringConvertable(o.getType())) {
								try {
									Object handleValue = BeanDictionaryUtility.fromString(o.getType(), value);
									if (handleValue == null) {
										throw new CommandLineParserWrongArgumentTypeException(key);
									}
									o.setValue(handleValue);
								} catch (RuntimeException e) {
									throw new CommandLineParserWrongArgumentTypeException(key);
								}
							} else {
								// Key exists but type is not implemented
								throw new CommandLineParserWrongArgumentTypeException(key);
							}
						}
					}
			} // for
		}
		catch (NumberFormatException nfe) {
			// Here the exception message is the offending value text, not the option name, e.g.
			// "abc" for "-i abc".
			throw new CommandLineParserWrongArgumentTypeException(value);
		}
		catch (ArrayIndexOutOfBoundsException aie) {
			// Reached when an option that needs an argument is the last element of args.
			throw new CommandLineParserMissingArgumentException(key);
		}
		return noOpts;
	}

	/**
	 * Print usage of options. This method prints information about all
	 * the options entered to the internal hash table. In contrast to the
	 * printXMLUsage that prints output as special xml entries, this method
	 * prints ordinary text.
	 * @param usage is a text message that appears first, <code>usage</code>
	 * should contain hints about the arguments like <code>[options] filename*</code>.
	 * @see #printXMLUsage(java.io.PrintStream, java.lang.String)
	 */
	public void printUsage(String usage) { printUsage(System.err, usage); }

	/**
	 * Print usage of options. This method prints information about all
	 * the options entered to the internal hash table. In contrast to
	 * the <tt>printXMLUsage</tt> method that prints output as special
	 * <tt>xml</tt> entries, this method prints ordinary text.
	 * @param out Stream to be used for output (normally <tt>System.err</tt>)
	 * @param usage is a text message that appears first, <tt>usage</tt>
	 * should contain hints about the arguments like <code>[options] filename*</code>.
	 * @see #printXMLUsage
	 * @see #parse
	 * @see #get
	 */
	public void printUsage(PrintStream out, String usage) {
		out.println(usage);
		if(usageText != null) {
			out.print('\n');
			out.println(usageText);
		}
		out.println("[options]");

		// A sorted set of all keys is build
		TreeSet sortedKeys = new TreeSet(new StringComparator());
		// Hashtable enumeration order is unspecified, so the keys are copied into a TreeSet to
		// list options in a stable order.
		Enumeration enumeration = _opt.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			sortedKeys.add(key);
		}

		// Now print the output line option by option
		Iterator e = sortedKeys.iterator();
		while (e.hasNext()) {
			Option o = (Option) _opt.get(e.next());
			// Only Boolean.class options and options without an argument class print without a
			// type tag. This includes the built-in "--"
			// entry, whose name is the prefix itself. Options declared with boolean.class get a
			// "<boolean>" tag.
			if (o.getType() == Boolean.class || o.getType() == null)
				// "-o <sp><sp><sp>description"
				out.println(formatLines(_prefix + o.getName() + "   " + o.getDescription(),72,Locale.ENGLISH));
			else { // Extract simple class name and format
				String t = o.getType().getName();
				// Keeps the part after the last dot, e.g. "java.lang.Integer" becomes "Integer".
				t = t.substring(t.lastIndexOf('.') + 1);
				out.print(formatLines(_prefix + o.getName() + " <" + t + "> " + o.getDescription(),72,Locale.ENGLISH));
				// The default is appended after wrapping, so it is not counted against the
				// 72-column limit.
				if(o.getDefault() != null)
					out.print(" (Default: " + o.getDefault() + ")");
				out.println();
			}
		}
	}

	/**
	 * Print usage of options as <tt>xml</tt> fragment.  This method prints
	 * information about all the options entered to the internal hash table
	 * as a segmented list.
	 * @param out Stream to be used for output (normally <tt>System.err</tt>)
	 * @param usageText Text/segmented line that appears before the options.
	 * @see #printUsage
	 * @see #parse
	 * @see #get
	 */
	public void printXMLUsage(PrintStream out, String usageText) {
		// The usageText parameter hides the field of the same name, so text set through
		// setUsageText does not appear in the XML output.
		Document usage = XMLUtils.createDocument("segmentedlist");

		Element title = XMLUtils.addElement(usage, "title");
		XMLUtils.addText(title, usageText);
		
		// There are three segtitle columns. Each seglistitem below adds exactly three seg elements
		// in the same order so values line up with their titles.
		Element optionTitle = XMLUtils.addElement(usage, "segtitle");
		XMLUtils.addText(optionTitle, "Option");
		Element descriptionTitle = XMLUtils.addElement(usage, "segtitle");
		XMLUtils.addText(descriptionTitle, "Description");
		Element defaultTitle = XMLUtils.addElement(usage, "segtitle");
		XMLUtils.addText(defaultTitle, "Default");

		// A sorted set of all keys is build
		TreeSet sortedKeys = new TreeSet(new StringComparator());
		Enumeration enumeration = _opt.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			sortedKeys.add(key);
		}

		// Now print the output line option by option
		Iterator e = sortedKeys.iterator();
		while (e.hasNext()) {
			Option o = (Option) _opt.get(e.next());
			Element segListItem = XMLUtils.addElement(usage, "seglistitem");

			Element segOption = XMLUtils.addElement(segListItem, "seg");
			Element option = XMLUtils.addElement(segOption, "option");
			XMLUtils.addText(option, _prefix + o.getName());

			Element segDescription = XMLUtils.addElement(segListItem, "seg");
			XMLUtils.addText(segDescription, o.getDescription());

			// The default seg is added even when it stays empty, so every item keeps three
			// columns.
			Element segDefault = XMLUtils.addElement(segListItem, "seg");
			if(o.getDefault() != null)
				XMLUtils.addText(segDefault, o.getDefault().toString());
		}
		out.println();
		XMLUtils.saveDocument(usage, out, "ISO-8859-1");
		out.println();
	}
	
	/**
	 * <code>formatLines</code> makes every line smaller then
	 * maxLength, trying to keep words together (doesn't split 
	 * words if possible.
	 * 
	 * @param str String to be edited
	 * @param maxLength Maximum colum number for line break
	 * @param loc Locale the string content should follow
	 * @return The same string <code>str</code> as given but with formatted line breaks.
	 */
	private static String formatLines(String str, int maxLength, Locale loc) {
		String LSEP = System.getProperty("line.separator");

		// Line-break segments run from one permitted break to the next, so each one usually holds
		// a word with its trailing space.
		BreakIterator boundary = BreakIterator.getLineInstance(loc);
		boundary.setText(str);
		int start = boundary.first();
		int end = boundary.next();
		int lineLength = 0;
		String newStr = "";

		while (end != BreakIterator.DONE) {
			String word = str.substring(start, end);
			lineLength = lineLength + word.length();
			// Once the running length including this segment reaches maxLength, the segment moves
			// to a new line indented by seven spaces. With 72, a count of 69 plus a 5-character
			// segment gives 74, so a break is inserted and the count restarts at 5 + 8 = 13. A
			// single segment longer than maxLength is never split.
			if (lineLength >= maxLength) {
				newStr = newStr + LSEP + "       ";
				// Continuation lines start with an indentation
				lineLength = word.length() + 8;
			} else if (word.endsWith(LSEP)) {
				// A segment that ends in the line separator already starts a fresh line, so the
				// count restarts at zero.
				lineLength = 0;
			}
			newStr = newStr + word;
			start = end;
			end = boundary.next();
		}
		return newStr;
	}

/* ================================================================= */
/* Debug: main Methode                                               */
/* ================================================================= */

	public static void main(String[] args) {
		try {
			CommandLineParser clp = new CommandLineParser();
			clp.put("k", "Print key", String.class);
			clp.put("i", "Print index", Integer.class);
			clp.put("r", "Resolve reference");
			// Without arguments the usage text goes to System.err and the process exits with
			// status 1.
			if (args.length < 1) {
				clp.printUsage("usage: clp [options] < file>");
				System.exit(1);
			}
			Vector files = clp.parse(args);
			String key = (String) clp.get("k", null);
			// When "-i" is absent this gives 42, because the default passed here is used, not one
			// registered with put.
			int idx = ((Integer) clp.get("i", Integer.valueOf(42))).intValue();
			boolean res = ((Boolean) clp.get("r", Boolean.FALSE)).booleanValue();
			System.out.println("key: " + key);
			System.out.println("idx: " + idx);
			System.out.println("res: " + res);
			for (int i = 0; i < files.size(); i++) {
				System.out.println(files.elementAt(i));
			}
		} catch (CommandLineParserUnknownOptionException e1) {
			System.err.println("Error: Unknown option " + e1.getMessage());
		} catch (CommandLineParserMissingArgumentException e2) {
			System.err.println("Error: Missing argument of option " + e2.getMessage());
		} catch (CommandLineParserWrongArgumentTypeException e3) {
			System.err.println("Error: Wrong argument type for " + e3.getMessage());
		}
		// The exit status is 0 also when one of the errors above was printed.
		System.exit(0);
	}
}
