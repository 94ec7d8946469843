package de.ralvimex.ppd;

/**
 * Marker interface for fatal PPD exceptions.
 */
public interface PPDFatalExceptionInterface
{
    // empty, just something to test for.
}
