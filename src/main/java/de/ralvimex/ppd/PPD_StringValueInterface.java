/*
 * Lets callers get the string value of a PPD entry as a PPDString.
 */
package de.ralvimex.ppd;

public interface PPD_StringValueInterface
{
    public PPDString getStringValue();
}
