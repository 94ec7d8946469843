package de.ralvimex.std.util;

import java.util.Properties;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>A Properties object is a Hashtable where the keys and
 * values must be Strings.  Each property can have a default
 * list which is searched if the property key is not found
 * in the original property list.</p>
 * <p>In constrast to plain Properties this class overloads
 * all {get|set}Property() methods to allow more type specific
 * behavior compared the general behavior of Properties using
 * plain Strings.</p>
 * <p>Because of the fact that Properties extends the java.util.Hashtable
 * class this behavior can allow less type safe results depending on
 * the using of the put() method inherited from the
 * java.util.Hashtable class.</p>
 * @see java.util.Hashtable
 * @see java.util.Properties
 */
public class ACProperties extends Properties //extends java.util.Hashtable
{
    private static final String rcsID= "$Id: ACProperties.java,v 1.11 2015-09-11 09:59:23 dev Exp $";
    protected static final boolean classTrace= true;

    //------------------------------------------------------------------------
    // public setProperty() Methods							setProperty() Methods
    //------------------------------------------------------------------------
    //  Calls to setProperty methods always succeed, and return the result
    //  of calling put.
    /**
     * Set a boolean property for this property list.
     * @param key The key.
     * @param value The value.
     * @return The previous value of the specified key in this property
     *		list, or <code>null</code> if it did not have one.
     */
    public Object setProperty( String key, boolean value )
    {
        // Stored as "true" or "false", which getProperty(String, boolean) reads back.
        return setProperty_m( key, String.valueOf( value ) );
    }

    /**
     * Set a char property for this property list.
     * @param key The key.
     * @param value The value.
     * @return The previous value of the specified key in this property
     *		list, or <code>null</code> if it did not have one.
     */
    public Object setProperty( String key, char value )
    {
        // Stored as a one-character string. getProperty(String, char) returns its first character.
        return setProperty_m( key, String.valueOf( value ) );
    }

    /**
     * Set a short property for this property list.
     * @param key The key.
     * @param value The value.
     * @return The previous value of the specified key in this property
     *		list, or <code>null</code> if it did not have one.
     */
    public Object setProperty( String key, short value )
    {
        return setProperty_m( key, String.valueOf( value ) );
    }

    /**
     * Set a int property for this property list.
     * @param key The key.
     * @param value The value.
     * @return The previous value of the specified key in this property
     *		list, or <code>null</code> if it did not have one.
     */
    public Object setProperty( String key, int value )
    {
        return setProperty_m( key, String.valueOf( value ) );
    }

    /**
     * Set a float property for this property list.
     * @param key The key.
     * @param value The value.
     * @return The previous value of the specified key in this property
     *		list, or <code>null</code> if it did not have one.
     */
    public Object setProperty( String key, float value )
    {
        return setProperty_m( key, String.valueOf( value ) );
    }

    /**
     * Set a double property for this property list.
     * @param key The key.
     * @param value The value.
     * @return The previous value of the specified key in this property
     *		list, or <code>null</code> if it did not have one.
     */
    public Object setProperty( String key, double value )
    {
        return setProperty_m( key, String.valueOf( value ) );
    }

    /**
     * Set a String property for this property list.
     * @param key The key.
     * @param value The value.
     * @return The previous value of the specified key in this property
     *		list, or <code>null</code> if it did not have one.
     */
    @Override
    public Object setProperty( String key, String value )
    {
        // All typed setters and this one funnel through setProperty_m, so a subclass overriding it
        // sees every write.
        return setProperty_m( key, value );
    }

    /**
     * Set property for this property list.
     * @param key The key.
     * @param value The value.
     * @return The previous value of the specified key in this property
     *		list, or <code>null</code> if it did not have one.
     */
    protected Object setProperty_m( String key, String value )
    {
        // Values are always stored as Strings. The return value is whatever the key held before.
        return super.put( key, value );
    }

    //------------------------------------------------------------------------
    // public load() Methods									load() Method
    //------------------------------------------------------------------------
    /**
     * Reads a property list (key and element pairs) from the given file.
     * @param filename The name of the file to read.
     * @exception IOException If an I/O error occurs.
     * @see java.util.Properties
     */
    public void load( String filename ) throws IOException
    {
        FileInputStream in= null;
        try
        {
            // The stream is assigned inside the call so the finally block can close it if load
            // throws. If opening the file fails, in stays null and there is nothing to close.
            super.load( in= new FileInputStream( filename ) );
        } finally
        {
            if ( in != null )
                in.close();
        }
    }


    //------------------------------------------------------------------------
    // public getProperty() Methods							getProperty() Methods
    //------------------------------------------------------------------------
    /**
     * Get a boolean property for the specified key in this
     * property list.
     * <p>The default-list considered.</p>
     * @param key The key.
     * @param defaultValue The defaults.
     * @return Returns the found boolean value associated with this key or
     *		the default value given.
     */
    public boolean getProperty( String key, boolean defaultValue )
    {
        String def= defaultValue ? "true" : "false";
        String val= getProperty_m( key, def );
        // Comparison ignores case, and anything other than "true" yields false. For example "TRUE"
        // gives true, while "yes" or "1" gives false.
        if ( val.toLowerCase().equals( "true" ) )
            return true;
        else
            return false;
    }

    /**
     * Get a char property for the specified key in this
     * property list.
     * <p>The default-list considered.</p>
     * @param key The key.
     * @param c The defaults.
     * @return Returns the found char value associated with this key or
     *		the default value given.
     */
    public char getProperty( String key, char c )
    {
        String val= getProperty_m( key, String.valueOf( c ) );
        // A stored empty string makes charAt(0) throw StringIndexOutOfBoundsException.
        return val.charAt( 0 );
    }

    /**
     * Get a short property for the specified key in this
     * property list.
     * <p>The default-list considered.</p>
     * @param key The key.
     * @param defaultValue The defaults.
     * @return Returns the found short value associated with this key or
     *		the default value given.
     */
    public short getProperty( String key, short defaultValue )
    {
        String val= getProperty_m( key, String.valueOf( defaultValue ) );
        // The default is turned into a string and parsed back like a stored value. A non-numeric
        // or out-of-range value such as "40000" throws NumberFormatException.
        return Short.parseShort( val );
    }

    /**
     * Get a int property for the specified key in this
     * property list.
     * <p>The default-list considered.</p>
     * @param key The key.
     * @param defaultValue The defaults.
     * @return Returns the found int value associated with this key or
     *		the default value given.
     */
    public int getProperty( String key, int defaultValue )
    {
        String val= getProperty_m( key, String.valueOf( defaultValue ) );
        // Throws NumberFormatException for a stored value that is not a decimal int, e.g. "3.0" or
        // "2147483648".
        return Integer.parseInt( val );
    }

    /**
     * Get a long property for the specified key in this
     * property list.
     * <p>The default-list considered.</p>
     * @param key The key.
     * @param defaultValue The defaults.
     * @return Returns the found long value associated with this key or
     *		the default value given.
     */
    public long getProperty( String key, long defaultValue )
    {
        String val= getProperty_m( key, String.valueOf( defaultValue ) );
        // Throws NumberFormatException for a stored value that is not a decimal long.
        return Long.parseLong( val );
    }

    /**
     * Get a float property for the specified key in this
     * property list.
     * <p>The default-list considered.</p>
     * @param key The key.
     * @param defaultValue The defaults.
     * @return Returns the found float value associated with this key or
     *		the default value given.
     */
    public float getProperty( String key, float defaultValue )
    {
        String val= getProperty_m( key, String.valueOf( defaultValue ) );
        // String.valueOf and parseFloat round-trip, so the default comes back unchanged. A
        // malformed stored value throws NumberFormatException.
        return Float.parseFloat( val );
    }

    /**
     * Get a double property for the specified key in this
     * property list.
     * <p>The default-list considered.</p>
     * @param key The key.
     * @param defaultValue The defaults.
     * @return Returns the found double value associated with this key or
     *		the default value given.
     */
    public double getProperty( String key, double defaultValue )
    {
        String val= getProperty_m( key, String.valueOf( defaultValue ) );
        // A malformed stored value throws NumberFormatException.
        return Double.parseDouble( val );
    }

    /**
     * Get a String property for the specified key in this
     * property list, or the given default value if it did not have one.
     * <p>The default-list considered.</p>
     * @param key The key.
     * @param value The default value.
     * @return Returns the found String value associated with this key or
     *		the default value given.
     */
    protected String getProperty_m( String key, String value )
    {
        // Every typed getter comes through here with its default already in string form.
        return super.getProperty( key, value );
    }


    /**
     * Saves this property list to the given file.
     * @param filename The name of the file to write.
     * @param header A description of the property list.
     * @exception IOException If an I/O error occurs.
     */
    public void store( String filename, String header ) throws IOException
    {
        FileOutputStream out= null;
        try
        {
            // The stream is assigned inside the call so the finally block closes it even when
            // store throws.
            super.store( out= new FileOutputStream( filename ), header );
        } finally
        {
            if ( out != null )
                out.close();
        }
    }

    @Override
    public boolean equals( Object o )
    {
        // A null argument is never equal.
        if ( o == null && !( o instanceof ACProperties ) )
            return false;

        // Identity shortcut before the content comparison.
        if ( o == this )
            return true;


        return super.equals( o );
    }

    @Override
    public int hashCode()
    {
        // Delegates to the same superclass as equals, so equal objects keep equal hash codes.
        return super.hashCode();
    }
}
