/*
 * Subclass of PSException built from nothing, a message string passed upward, or a PSObject.
 */
package de.ralvimex.std.ps;

public class TypeCheckException extends PSException
{
	public TypeCheckException()
	{
	}

	public TypeCheckException(String message)
	{
		super(message);
	}

	public TypeCheckException(PSObject object)
	{
	}
}
