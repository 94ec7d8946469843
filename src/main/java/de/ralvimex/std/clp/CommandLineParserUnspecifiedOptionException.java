/*
 * Checked CommandLineParserException subtype with no extra state; its no-argument and message
 * constructors call super.
 */
package de.ralvimex.std.clp;

public
class CommandLineParserUnspecifiedOptionException extends CommandLineParserException {

    public CommandLineParserUnspecifiedOptionException() {
        super();
    }

    public CommandLineParserUnspecifiedOptionException(String message) {
        super(message);
    }
}
