/*
 * Holds one name/value pair and converts it to and from the text form `name = value;`. The typed
 * constructors record whether the value was a string, int or boolean, and encode uses that to
 * decide on quotes. The parsing constructor always records a string. So encoding `a = "v";` and
 * parsing it again gives name a and value v.
 */
package de.ralvimex.std.io;

public class Attribute
{
	private static final int INT_TYPE = 0;
	private static final int STR_TYPE = 1;
	private static final int BOOL_TYPE = 2;
	
	private String attribute;
	private String value;
	
	// type of the value, one of INT_TYPE, STR_TYPE, BOOL_TYPE
	private int type;
	
	
	public Attribute(String a, String v)
	{
		attribute = a;
		value = v;
		type = STR_TYPE;
	}
	
	public Attribute(String a, int v)
	{
		attribute = a;
		value = v + "";
		type = INT_TYPE;
	}
	
	public Attribute(String a, boolean v)
	{
		attribute = a;
		if (v)
		{
			value = "true";
		}
		else 
		{
			value = "false";
		}
		
		type = BOOL_TYPE;
		
	}
	
	public Attribute(String s)
	{
		String name = "";
		String text = "";
		
		// split into name and value
		
		String[] sp = s.trim().split("=", 2);
		
		// The input is split at the first "=" only, so "a=b=c" gives
		// the value "b=c". For "x = 5;" the part up to the last ";" remains, giving attribute "x"
		// and value "5".
		name = sp[0];
		
		// A whitespace-only value passes this check but fails the trimmed check below, leaving
		// text empty. A missing "=" also leaves the value empty.
		if (sp.length > 1 && sp[1].length() > 0)
		{
			String afterEquals = sp[1].trim();
			if (afterEquals.length() > 0)
			{
				if (afterEquals.lastIndexOf(";") >= 0)
				{
					text = afterEquals.substring(0, afterEquals.lastIndexOf(";"));							
				}
				else 
				{
					text = afterEquals;
				}
			}
		}
		attribute = name.trim();
		value = handleString(text.trim());
		type = STR_TYPE;
	}
	
	/**
	 * Drops one leading quote and everything from the last quote on. For example `"abc"` gives
	 * abc, `ab"c` gives ab, and a lone quote gives the empty string.
	 */
	private String handleString(String s)
	{
		int startinx = 0;
		if (s.length() > 0)
		{
			if (s.charAt(0) == '\"')
			{
				startinx = 1;
			}
			if (s.lastIndexOf("\"") >= startinx)
			{
				return s.substring(startinx, s.lastIndexOf("\""));
			}
			else 
			{
				return s.substring(startinx);
			}
		}
		else 
		{
			return s;
		}
	}
	
	/**
	 * True for parsed input with nothing before the "=", such as "=x".
	 */
	public boolean isEmpty()
	{
		return attribute.equals("");
	}
	
	public String attribute()
	{
		return attribute;
	}
	
	public String value()
	{
		return value;
	}
	
	public boolean equalAttribute(Attribute to)
	{
		return attribute().equals(to.attribute());
	}
	
	public boolean is(String a)
	{
		return attribute.equalsIgnoreCase(a);
	}
	
	public String getValueAsStr()
	{
		return handleString(value);
	}
	
	public int getValueAsInt()
	{
		// Throws NumberFormatException when the value is not a decimal int.
		return Integer.parseInt(value);
	}
	
	public boolean getValueAsBool()
	{
		// Any value other than "true" (in any case) gives false.
		return value.equalsIgnoreCase("true");
	}
	
	public String encode()
	{
		if (attribute.equals(""))
		{
			return "";
		}
		
		if (type == STR_TYPE)
		{
			return attribute + " = " + "\"" + value + "\"" + ";";
		}
		else 
		{
			return attribute + " = " + value + ";";
		}
	}
	
	public String toString()
	{
		return "Attribute " + attribute + "=" + value;
	}
	
}
