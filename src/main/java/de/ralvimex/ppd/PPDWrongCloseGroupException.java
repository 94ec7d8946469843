/*
 * Catch blocks for PPDWrongCloseGroupCaselessException also catch this subtype, which differs from
 * its parent only by implementing PPDFatalExceptionInterface; its constructors just forward their
 * arguments upward.
 */
package de.ralvimex.ppd;

public class PPDWrongCloseGroupException extends PPDWrongCloseGroupCaselessException implements PPDFatalExceptionInterface
{
	private static String rcsID = "$Id: PPDWrongCloseGroupException.java,v 1.3 2004-06-09 13:10:29 dev Exp $";

    	public PPDWrongCloseGroupException(String message, int line, Object[] args)
	{
	    	super(message,line,args);
	}

	public PPDWrongCloseGroupException(String message, int line)
	{
		super(message, line);
	}

	public PPDWrongCloseGroupException()
	{
		super();
	}

}
