/*
 * Holds a named set of typed settings, each kept as a Variable (current value, default, optional
 * valid values, description) in a Hashtable keyed by name. Subclasses register every setting
 * through initDefaultValue from initDefaultValues, which the constructor calls, and the setting's
 * Java type is fixed by its default value's class. Typed getters and setters go through getValue
 * and setValue, which refuse a value of another class. load reads a properties file and converts
 * each known entry to the setting's type, while store writes the settings back sorted by name.
 * equals and hashCode compare the name/value pairs.
 */
package de.ralvimex.std.util;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import de.ralvimex.std.DateTime;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.lang.StringComparator;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public abstract class Configuration {
    private static final String rcsID = "$Id: Configuration.java,v 1.14 2017-02-21 13:25:47 dev Exp $";
    
    // ------------------------------------------------------------------------

    private class Variable {
        private Object defaultValue_m;
        private Object value_m;
        /**
         * Only stored and returned by getValidValues; neither setValue nor update in this class
         * consults it.
         */
        private Object[] validValues_m;
        private Class class_m;
        private String description_m;
        
        public Variable(Object defaultValue, String description) {
            this (defaultValue, null, description);
        }

        public Variable(Object defaultValue, Object[] validValues, String description) {
            value_m = defaultValue;
            defaultValue_m = defaultValue;
            validValues_m = validValues;
            // The default must be non-null, since its getClass() call would throw a
            // NullPointerException otherwise.
            class_m = defaultValue.getClass();
            description_m = description;
        }

        public void setValue(Object value) {
            value_m = value;
        }
        
        public Object getValue() {
            return value_m;
        }
        
        public Object getDefaultValue() {
            return defaultValue_m;
        }
        
        public Object[] getValidValues() {
            return validValues_m;
        }
        
        public String getDescription() {
            return description_m;
        }
        
        public Class getClassOfValue() {
            return class_m;
        }

        public void reset() {
             // Restores the same default object, not a copy.
             setValue(getDefaultValue());
        }
        
        public String toString() {
            return "{ " + getValue() + ", " + getDefaultValue() + ", "  + getDescription() + " }";
        }
    }
    
    // ------------------------------------------------------------------------
    
    private Hashtable variables_m = new Hashtable();
    private String name_m = null;

    /**
     * Passed to ACFile.chmod on the file written by store.
     */
    protected static final String FILEPERMS = "666";
    
    // ------------------------------------------------------------------------
    
    public Configuration(String name) {
        this.name_m = name;
        // Runs before any subclass field initializers or constructor body, so an initDefaultValues
        // implementation must not depend on subclass instance fields.
        initDefaultValues();
    }
    
    // ------------------------------------------------------------------------
    
    public String getName() {
        return name_m;
    }
    
    // ------------------------------------------------------------------------
    
    protected abstract void initDefaultValues();
    
    // ------------------------------------------------------------------------
    
    public void reset() {
        // Each variable is reset to its default while the set of names stays unchanged.
        for (Enumeration names = variables_m.keys(); names.hasMoreElements(); ) {
            String name = (String)names.nextElement();
            Variable var = (Variable)variables_m.get(name);
            var.reset();
        }
    }

    // ------------------------------------------------------------------------
    
    public boolean equals(Object o) {
        if ( (o == null) || (! (o instanceof Configuration) ) ) {
            return false;
        }
        if (o == this) {
            return true;
        }
        
        Configuration cfg = (Configuration)o;
        // Equal counts plus every own name being present in cfg means both hold exactly the same
        // names.
        if (getVariableCount() != cfg.getVariableCount()) {
            return false;
        }
        
        for (Enumeration names = variables_m.keys(); names.hasMoreElements(); ) {
            String name = (String)names.nextElement();
            
            if (! cfg.containsName(name)) {
                return false;
            }
            
            Object o1 = getValue(name);
            Object o2 = cfg.getValue(name);
            // Values must match by equals, so an Integer 1 and a Long 1 under the same name make
            // the configurations unequal.
            if (! o1.equals(o2)) {
                return false;
            }
        }
        
        return true;
    }
    
    // ------------------------------------------------------------------------

    public int hashCode() {
        int h = 0;
        for (Enumeration names = variables_m.keys(); names.hasMoreElements(); ) {
            String name = (String)names.nextElement();
            // Adding per-entry terms makes the result independent of Hashtable iteration order,
            // and it stays consistent with equals because equal configurations hold the same
            // name/value pairs.
            h += name.hashCode() ^ getValue(name).hashCode();
        }
        return h;
    }

    // ------------------------------------------------------------------------

    private static String escapeValue(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') sb.append("\\\\");
            else if (c == '\n') sb.append("\\n");
            else if (c == '\r') sb.append("\\r");
            else if (c == '\t') sb.append("\\t");
            else if (c == '\f') sb.append("\\f");
            else if (c == ' ' && i == 0) sb.append("\\ ");
            else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04X", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }
    
    // ------------------------------------------------------------------------

    public void load(String filename) throws IOException {
        FileInputStream in = null;
        try {
	        Properties props = new Properties();
            in = new FileInputStream(filename);
            // Properties.load decodes the escapes written by escapeValue.
            props.load(in);

            // Only names already registered are updated; entries in the file with unknown names
            // are ignored, and settings absent from the file keep their current value.
            update(props);
        }
        finally {
                // Closes the stream even when reading or updating throws.
                if (in != null) {
                    in.close();
                }
        }        
    }

	// ------------------------------------------------------------------------
    
    private void update(Properties props) {
        for (Enumeration names = variables_m.keys(); names.hasMoreElements(); ) {
            String name = (String)names.nextElement();
            
            if (props.containsKey(name)) {            
                Variable var = (Variable)variables_m.get(name);
                // The class name chosen by the default value decides how the text is parsed; a
                // setting of any type outside the five handled below is never changed by load.
                String cname = var.getClassOfValue().getName();
                String newValue = props.getProperty(name);

                try {                    
                    if (Boolean.class.getName().equals(cname)) {
                        // Any text other than true or false, in any case, leaves the Boolean
                        // unchanged.
                        if (newValue.equalsIgnoreCase("true")) {
                            var.setValue(Boolean.TRUE);
                        } else if (newValue.equalsIgnoreCase("false")) {
                            var.setValue(Boolean.FALSE);
                        }
                    } else if (Integer.class.getName().equals(cname)) {
                        // The parsers do not trim, so "12" becomes Integer 12, but "12.5" or "12 "
                        // throws and is skipped below, keeping the previous value.
                        var.setValue(Integer.valueOf(newValue));
                    } else if (Long.class.getName().equals(cname)) {
                        var.setValue(Long.valueOf(newValue));
                    } else if (Double.class.getName().equals(cname)) {
                        var.setValue(Double.valueOf(newValue));
                    } else if (String.class.getName().equals(cname)) {
                        var.setValue(newValue);
                    }
                }
                catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
    }
    
    // ------------------------------------------------------------------------

    public void store(String filename) throws IOException {
        store(filename, false);
    }

    // ------------------------------------------------------------------------
    
    public void store(String filename, boolean description) throws IOException {
        PrintWriter outw = null;
        try {
                // FileOutputStream truncates an existing file, so the file ends up holding only
                // this configuration.
                outw = new PrintWriter(new BufferedOutputStream(new FileOutputStream(filename)));
                outw.println("# Configuration: " + getName());
                outw.println("# Date: " + DateTime.getDate());
                
                int count = 0;
                // Keys are copied into an array sized to the table and sorted so the output order
                // is stable regardless of Hashtable order.
                String[] varNames = new String[variables_m.size()];
                for (Enumeration names = variables_m.keys(); names.hasMoreElements(); ) {
                    varNames[count] = (String)names.nextElement();
                    count++;
                }
                Arrays.sort(varNames, new StringComparator());
                
                for (count = 0; count < varNames.length; count++) {
                    String name = varNames[count];
                    Variable var = (Variable)variables_m.get(name);
                    // A comment line is written only when the flag is set and the description is
                    // non-empty.
                    if (description && (var.getDescription() != null) && (var.getDescription().length() > 0)) {
                        outw.println("# " + var.getDescription());
                    }
                    // Values are written with toString and escaped as Properties.load expects, so
                    // load parses them back for the five supported types. For example, a Double
                    // 1.5 is written as "1.5".
                    outw.println(name + "=" + escapeValue(String.valueOf(var.getValue())));
                }
                // PrintWriter swallows write errors, so checkError, which also flushes, is the
                // only way a failed write surfaces here.
                if (outw.checkError()) {
                    throw new IOException("Could not write " + filename);
                }
        }
        finally {
                if (outw != null) {
                    outw.close();
                    // Runs after close and also when the write failed, as long as the writer was
                    // created.
                    ACFile.chmod(filename, FILEPERMS);
                }
        }        
    }
    
    // ------------------------------------------------------------------------

    public boolean setBoolean(String name, boolean value) {
        // The boolean is autoboxed to Boolean, matching a setting whose default was a Boolean.
        return setValue(name, value);
    }

    // ------------------------------------------------------------------------

    public boolean setInteger(String name, int value) {
	// Autoboxing yields an Integer, so this returns false for a setting whose default is a Long.
	return setValue(name, value);
    }

    // ------------------------------------------------------------------------
    
    public boolean setLong(String name, long value) {
    return setValue(name, value);
    }

    // ------------------------------------------------------------------------

    public boolean setDouble(String name, double value) {
	// Boxed to Double so the class check in setValue matches a Double default.
	return setValue(name, new Double(value));
    }

    // ------------------------------------------------------------------------

    public boolean setString(String name, String value) {
	return setValue(name, value);
    }

    // ------------------------------------------------------------------------

    public boolean getBoolean(String name) {
        // For an unknown name getValue returns null and the unboxing throws a
        // NullPointerException; a setting of another type throws a ClassCastException.
        Boolean v = (Boolean)getValue(name);
        return v.booleanValue();
    }

    // ------------------------------------------------------------------------

    public int getInteger(String name) {
        Integer v = (Integer)getValue(name);
        return v.intValue();
    }

    // ------------------------------------------------------------------------

    public long getLong(String name) {
        Long v = (Long)getValue(name);
        return v.longValue();
    }

    // ------------------------------------------------------------------------

    public double getDouble(String name) {
        Double v = (Double)getValue(name);
        return v.doubleValue();
    }

    // ------------------------------------------------------------------------

    public String getString(String name) {
        // Returns null for an unknown name instead of throwing.
        return (String)getValue(name);
    }

    // ------------------------------------------------------------------------
 
    public boolean setValue(String name, Object value) {
        // Returns false for an unknown name, leaving the table unchanged.
        if (variables_m.containsKey(name)) {
            Variable var = (Variable)variables_m.get(name);
            String oldType = var.getClassOfValue().getName();
            // A null value throws a NullPointerException here.
            String valType = value.getClass().getName();
            
            // Requires the exact same class: setValue("port", 5) on a Long setting compares
            // Integer with Long and returns false.
            if (oldType.equals(valType)) {
             	var.setValue(value);
                // Puts back the same Variable object already stored under this name, so the
                // table's contents do not change.
                variables_m.put(name, var);
             	return true;
            }
        }

        return false;
    }

    // ------------------------------------------------------------------------
    
    public Object getValue(String name) {
        // Looks up the current value; null means the name is not registered, since registered
        // values come from non-null defaults or class-checked setters.
        if (variables_m.containsKey(name)) {
            Variable var = (Variable)variables_m.get(name);
            return var.getValue();
        }
        
        return null;
    }
    
    // ------------------------------------------------------------------------
    
    protected void initDefaultValue(String name, Object value, String desc) {
        // Registers a setting with no valid values.
        initDefaultValue(name, value, null, desc);
    }
    
    // ------------------------------------------------------------------------

    protected void initDefaultValue(String name, Object value, Object[] validValues, String desc) {
        // Registering an existing name replaces its Variable, discarding the current value and
        // description.
        variables_m.put(name, new Variable(value, validValues, desc));
    }
    
    // ------------------------------------------------------------------------
    
    public Object getDefaultValue(String name) {
        // Returns null for an unregistered name.
        if (variables_m.containsKey(name)) {
            Variable var = (Variable)variables_m.get(name);
            return var.getDefaultValue();
        }
        
        return null;
    }

    // ------------------------------------------------------------------------
    
    public Object[] getValidValues(String name) {
        // Null means either an unregistered name or a setting registered without valid values.
        if (variables_m.containsKey(name)) {
            Variable var = (Variable)variables_m.get(name);
            return var.getValidValues();
        }
        
        return null;
    }

    // ------------------------------------------------------------------------
    
    public String getDescription(String name) {
        // Returns null for an unregistered name; a registered setting may also have a null
        // description.
        if (variables_m.containsKey(name)) {
            Variable var = (Variable)variables_m.get(name);
            return var.getDescription();
        }
        
        return null;
    }

	// ------------------------------------------------------------------------
    
    public abstract Configuration getDefault();

	// ------------------------------------------------------------------------
    
    public void clear() {
        // Removes every setting, so afterwards setValue returns false, getValue returns null and
        // store writes only the header lines.
        variables_m.clear();
    }

	// ------------------------------------------------------------------------
    
    public Enumeration getVariableNames() {
        // The enumeration is taken over the live table's keys.
        return variables_m.keys();
    }

    // ------------------------------------------------------------------------

    public int getVariableCount() {
        return variables_m.size();
    }

    // ------------------------------------------------------------------------
    
    public boolean containsName(String name) {
        // Tells registered names from unknown ones, which matters because getValue returns null
        // for both a missing name and no value.
        return variables_m.containsKey(name);
    }

    // ------------------------------------------------------------------------
 }
