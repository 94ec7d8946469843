/*
 * Exception type that hands a message, and optionally an argument array, straight to
 * ACExceptionI18N; the no-argument form supplies the fixed message "wrongvalue".
 */
package de.ralvimex.std.gui;

import de.ralvimex.std.error.ACExceptionI18N;

public class ValueTextFieldException extends ACExceptionI18N
{
    private static final String rcsID = "$Id: ValueTextFieldException.java,v 1.6 2007-02-26 18:30:57 jdoe Exp $";

    public ValueTextFieldException()
    {
        super("wrongvalue");
    }

    /**
     * @param msg
     */
    public ValueTextFieldException(String msg)
    {
        super(msg);
    }

    /**
     * @param msg
     * @param args
     */
    public ValueTextFieldException(String msg, Object[] args)
    {
        // The message and args are passed on together unchanged.
        super(msg, args);
    }
}
