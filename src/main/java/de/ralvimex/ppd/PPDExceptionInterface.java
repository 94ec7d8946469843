/*
 * Callback that receives a PPDException and may throw it, or another PPDException, back to the
 * caller.
 */
package de.ralvimex.ppd;

public interface PPDExceptionInterface
{
    void
    handlePPDException(PPDException error) throws PPDException;
}
