/*
 * Checked exception carrying a message and, optionally, the exception that caused it.
 */
package de.ralvimex.tools;

public class OverlayTiffException extends Exception
{
    private static final long serialVersionUID = -6723890444550459361L;

    public OverlayTiffException(String msg)
    {
        super(msg);
    }

    public OverlayTiffException(
        String msg,
        Exception e
    )
    {
        super(msg,e);
    }
}
