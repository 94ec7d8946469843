package de.ralvimex.std.ps;

import java.util.Enumeration;
import java.util.Hashtable;

/**
   Provides functions to copy PSObjects
*/
public class CopyUtility
{

    private CopyUtility ()
    {
    }


    /**
       Creates a copy of <code>source</code>.
       Dictionaries and arrays are copied deeply; other
       objects are shared with the source.
     */
    public static PSObject copy (PSObject source)
    {
	// source must not be null, because Hashtable rejects null keys. The same holds for null keys
	// or values inside a dict.
	return (copy (source, new Hashtable ()));
    }


    private static PSObject copy (PSObject source, Hashtable copyContext)
    {
	//
	// Check context first (we hit a copied object)
	//
	if (copyContext.containsKey (source))
        {
	    return ((PSObject) copyContext.get (source));
	}

	if (source instanceof PSDict)
	{
	    PSDict sourceDict = (PSDict) source;
	    PSDict result = new PSDict ();

	    // Do not allow recursive references to the dict blow up our stack
	    copyContext.put (sourceDict, result); 

	    for (Enumeration en = sourceDict.keys (); en.hasMoreElements (); )
	    {
		PSObject key = (PSObject) en.nextElement ();
		PSObject value = sourceDict.get (key);

		// Keys are copied as well as values, so dict or array keys are not shared with the source.
		PSObject keyCopy = copy (key, copyContext);
		PSObject valueCopy = copy (value, copyContext);

		result.put (keyCopy, valueCopy);
	    }

	    // Access and the executable or literal flag are carried over, so the copy behaves like the
	    // source when it is executed.
	    sourceDict.copyAccess (result);

	    if (sourceDict.isExecutable ())
	    {
		result.setExecutable ();
	    }
	    else
	    {
		result.setLiteral ();
	    }

	    return (result);
	}
	else if (source instanceof PSArray)
	{
	    PSArray sourceArray = (PSArray) source;
	    PSArray result = new PSArray ();

	    // Do not allow recursive references to the array blow up our stack
	    copyContext.put (sourceArray, result); 

	    for (int i = 0; i < sourceArray.length (); i++)
	    {
		PSObject value = sourceArray.get (i);
		PSObject valueCopy = copy (value, copyContext);

		result.put (valueCopy);
	    }

	    sourceArray.copyAccess (result);

	    if (sourceArray.isExecutable ())
	    {
		result.setExecutable ();
	    }
	    else
	    {
		result.setLiteral ();
	    }

	    return (result);
	}

	// Simple objects map to themselves, so they are shared with the source and not duplicated.
	copyContext.put (source, source);

	return (source);
    }

}
