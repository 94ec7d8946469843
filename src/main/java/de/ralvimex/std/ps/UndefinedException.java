/*
 * Subclass of PSException with the same three constructors: none, a message string, or a PSObject.
 */
package de.ralvimex.std.ps;

public class UndefinedException
	extends PSException
{
	public UndefinedException()
	{
	}

	public UndefinedException(String message)
	{
		super(message);
	}

	public UndefinedException(PSObject object)
	{
	}
}
