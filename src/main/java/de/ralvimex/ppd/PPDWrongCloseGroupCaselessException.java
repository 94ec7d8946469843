/*
 * Syntax-error subtype with no behaviour of its own, serving as the catchable parent of
 * PPDWrongCloseGroupException; each constructor forwards message, line and args unchanged to
 * PPDSyntaxException.
 */
package de.ralvimex.ppd;

public class PPDWrongCloseGroupCaselessException extends PPDSyntaxException
{
	private static String rcsID = "$Id: PPDWrongCloseGroupCaselessException.java,v 1.1 2004-06-09 13:10:29 dev Exp $";

    	public PPDWrongCloseGroupCaselessException(String message, int line, Object[] args)
	{
	    	super(message,line,args);
	}

	public PPDWrongCloseGroupCaselessException(String message, int line)
	{
		super(message, line);
	}

	public PPDWrongCloseGroupCaselessException()
	{
		super();
	}

}
