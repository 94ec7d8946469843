/*
 * Checked base exception; catching it also catches every subclass declared below.
 */
package de.ralvimex.std.clp;

public
class CommandLineParserException extends Exception {

    public CommandLineParserException() {
        super();
    }

    public CommandLineParserException(String message) {
        super(message);
    }
}
