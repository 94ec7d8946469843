/*
 * Lets callers get the option keyword of a PPD entry as a PPDString.
 */
package de.ralvimex.ppd;

public interface PPD_OptionKeywordInterface
{
    public PPDString getOptionKeyword();
}
