package de.ralvimex.ppd;

/**
 * Should be overwritet by all PPDExceptions concerning
 * syntax errors of the PPD File
 **/
public class PPDSyntaxException extends PPDException
{
	private static String rcsID = "$Id: PPDSyntaxException.java,v 1.2 1999-08-05 11:32:52 dev Exp $";

    	/**
    	 * message is a key such as "ppderror.missingChar", line is the reported line, and args
    	 * fill the message.
    	 */
    	public PPDSyntaxException(String message, int line, Object[] args)
	{
	    	super(message,line,args);
	}

	public PPDSyntaxException(String message, int line)
	{
		super(message, line);
	}

	public PPDSyntaxException()
	{
		super();
	}

}
