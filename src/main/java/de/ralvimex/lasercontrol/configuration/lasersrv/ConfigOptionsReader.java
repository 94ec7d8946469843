/*
 * Reads the optional key=value file options.cfg from the custom path once, into a shared
 * singleton, and answers typed lookups on it. Keys are stored and looked up in upper case, values
 * are trimmed and stripped of trailing comments. Each getter falls back to a default (false, 0, a
 * given value or null) when a key is missing, and prints a message when a value cannot be parsed.
 * Keys outside the supported list are reported but still stored.
 */
package de.ralvimex.lasercontrol.configuration.lasersrv;

import java.util.Arrays;
import java.util.List;

import de.ralvimex.lasercontrol.Logging;
import de.ralvimex.std.ArtCom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

public class ConfigOptionsReader {
	
	//
	// Constants
	
	private static final String OPTIONS_FILE = "options.cfg";
	private static final String CHAR_EQUAL = "=";
	private static final String CHAR_QUOTATION = "'";
	private static final String CHAR_SPACE = " ";
	private static final String[] supportedKeys = {
		"MOREOVERLOAD",
		"OLDEXHAUST",
		"PERMCLEANEXHAUSTER",
		"CLEANEXHAUST",
		"WAITEXHAUST",
		"EXTGRAVINT",
		"BRUSHROTATIONS",
		"REP3DSTEP",
		"LENZE4SLOWDELAY"
	};
	/**
	 * Created on the first getInstance call and reused afterwards, so the file is parsed only once
	 * per run.
	 */
	private static ConfigOptionsReader instance;
	
	
	//
	// Datenelemente
	
	private Logger log;
	/**
	 * Uppercased key mapped to the trimmed value with its comment removed.
	 */
	private Hashtable<String, String> options = new Hashtable<String, String>();
	
	
	//
	// Konstruktor(en)
	
	private ConfigOptionsReader() {
		log = Logging.getLogger();
	}
	
	
	//
	// Methoden
	
	public static ConfigOptionsReader getInstance() {
		// A failed parse is only logged; the instance is still returned with whatever entries were
		// read before the failure.
		if (instance == null) {
			instance = new ConfigOptionsReader();
			try {
				instance.parseFile();
			} catch (ConfigException e) {
				instance.log.severe("error when parsing config file: " + instance.getStr(e.getMessage()));
			}
		}
		return instance;
	}
	
	
	private void parseFile() throws ConfigException {
		try {
			// Datei nur einlesen wenn vorhanden
			File file = new File(ArtCom.getCustomPath(), OPTIONS_FILE);
			// Without the file the table stays empty and every getter returns its default.
			if (!file.exists()) {
				return;
			}
			InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
			BufferedReader br = new BufferedReader(isr);
			String line;
			while (br.ready()) {
				line = br.readLine();
				// Lines without '=' are skipped; only the first '=' splits the line, so the value
				// may contain further '=' characters.
				int equalsIndex = line.indexOf(CHAR_EQUAL);
				if (equalsIndex > -1) {
					String key = line.substring(0, equalsIndex).trim();
					String val = line.substring (equalsIndex + 1).trim();
					// "#" is searched first, and "//" only when there is no "#". Example: "500 #
					// ms" becomes "500".
					int commentIndex = val.indexOf("#");
					if (commentIndex == -1) commentIndex = val.indexOf("//");
					if (commentIndex > -1) val = val.substring(0, commentIndex).trim();
					// A key starting with '#' marks a commented-out line, and an empty key is
					// ignored.
					if (key.length() > 0 && key.charAt(0) != '#') {
						// A later line with the same key replaces the earlier value.
						options.put(key.toUpperCase(), val);
					}
				}
			}
			br.close();
			
			// Unknown keys are only reported on standard output; they remain stored and can still
			// be queried.
			Enumeration<String> keys = options.keys();
			List supportedKeysList = Arrays.asList(supportedKeys);
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				if (!supportedKeysList.contains(key)) {
					System.out.println(file.getPath() + ": entry not supported: " + key);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Wraps the text in single quotes for the log message.
	 */
	private String getStr(String in) {
		return CHAR_QUOTATION + in + CHAR_QUOTATION;
	}
	
	
	public String getValue(String key) {
		// Returns null when the key is absent.
		return options.get(key.toUpperCase());
	}
	
	
	public boolean getBooleanValue(String key) {
		String value = getValue(key);
		if (value == null) return false;
		// Only "TRUE" or "JA" in any case, or exactly "1", count as true; "yes" or "2" give false.
		return value.equalsIgnoreCase("TRUE") || value.equalsIgnoreCase("JA") || value.equals("1");
	}
	
	
	/**
	 * A value such as "12.5" fails Integer.parseInt, so the default is returned after a message.
	 */
	public int getIntegerValue(String key, int defaultValue) {
		String value = getValue(key);
		if (value == null) return defaultValue;
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			System.out.println("options.cfg: cannot parse int: " + value + " (entry " + key + ")");
			return defaultValue;
		}
	}
	
	
	public int getIntegerValue(String key) {
		return getIntegerValue(key, 0);
	}
	
	
	public double getDoubleValue(String key, double defaultValue) {
		String value = getValue(key);
		if (value == null) return defaultValue;
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			System.out.println("options.cfg: cannot parse double: " + value + " (entry " + key + ")");
			return defaultValue;
		}
	}
	
	/**
	 * Words are split on single spaces, so a double space creates an empty word that fails to
	 * parse and leaves 0.0. Example: "1.0 2.0" with length 3 gives [1.0, 2.0, 0.0] and prints a
	 * message, and extra words are ignored. A missing key returns null instead of an array.
	 */
	public double[] getDoubleArrayValue(String key, int length) {
		String value = getValue(key);
		if (value == null) return null;
		String[] word = value.split(CHAR_SPACE);
		double[] arr = new double[length];
		for (int i = 0; i < length; i++) {
			arr[i] = 0.0;
			if (i < word.length) {
				try {
					arr[i] = Double.parseDouble(word[i]);
				} catch (NumberFormatException e) {
					System.out.println("options.cfg: cannot parse double array: " + value + " (entry " + key + ")");
				}
			} else {
				System.out.println("options.cfg: " + length + " double elements expected: " + value + " (entry " + key + ")");
			}
		}
		return arr;
	}

	
	/**
	 * Hashtable enumeration order is unspecified, so the printed order can differ from the file.
	 */
	private void printAllOptions() {
		Enumeration<String> keys = options.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			System.out.println(key + "=" +  options.get(key));
		}
	}
	
	
	public static void main(String[] args) {
		ConfigOptionsReader clr = ConfigOptionsReader.getInstance();
		clr.printAllOptions();
	}
}
