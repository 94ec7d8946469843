package de.ralvimex.std.error;

/**
* The <EM>ACIOExceptionI18N</EM> is a specialized Exception to 
* help the Application Programmer signaling Input/Output errors 
* not covered by standard java.io.IOExceptions.
* <p>
* Typical Exceptions would be:
* <UL>
*   <LI>Invalid format of some input
*   <LI>One EndOfFile too early or to late.
* </UL>
*
* @see     IOException
*/

public class ACIOExceptionI18N extends ACExceptionI18N	{
	
	/**
	* Creates a new ACIOExceptionI18N object.
	*/
	public ACIOExceptionI18N()	{
		// Uses the same "Unknown" key as the parent's default.
		super("Unknown");
	}

	/**
	* Creates a new ACIOExceptionI18N object.
	*/
	public ACIOExceptionI18N(String key)	{
		super(key);
	}

	/**
	* Creates a new ACIOExceptionI18N object.
	*/
	public ACIOExceptionI18N(String key, Object[] args)	{
		// The arguments fill the message placeholders in the parent's getMessage, using this
		// subclass's catalogue.
		super(key, args);
	}
		
}
// end of class ACIOExceptionI18N
