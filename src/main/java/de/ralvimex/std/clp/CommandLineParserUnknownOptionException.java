/*
 * Narrower CommandLineParserException that callers may catch on its own; constructors forward to
 * the parent.
 */
package de.ralvimex.std.clp;

public
class CommandLineParserUnknownOptionException extends CommandLineParserException {

    public CommandLineParserUnknownOptionException() {
        super();
    }

    public CommandLineParserUnknownOptionException(String message) {
        super(message);
    }
}
