package de.ralvimex.ppd;

/**
 * Interface used to test, if we are at the end of our parse loop.
 */
public interface ExitParserLoop {

    /**
     * returns true, if the parse loop is finished, false otherwise.
     */
    boolean exitParseLoop();
}
