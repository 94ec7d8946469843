/*
 * Lets callers get the invocation text of a PPD entry as a String.
 */
package de.ralvimex.ppd;

public interface PPD_InvocationValueInterface
{
    public String getInvocationValue();
}
