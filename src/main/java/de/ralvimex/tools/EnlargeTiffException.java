/*
 * Checked exception carrying a message and, optionally, the exception that caused it.
 */
package de.ralvimex.tools;

public class EnlargeTiffException extends Exception
{
    private static final long serialVersionUID = 2887182570378872655L;

    public EnlargeTiffException(String msg)
    {
        super(msg);
    }

    public EnlargeTiffException(
        String msg,
        Exception e
    )
    {
        super(msg,e);
    }
}
