/*
 * Subtype of CommandLineParserException, catchable separately; both constructors forward to the
 * parent, adding no state.
 */
package de.ralvimex.std.clp;

public
class CommandLineParserMissingArgumentException extends CommandLineParserException {

    public CommandLineParserMissingArgumentException() {
        super();
    }

    public CommandLineParserMissingArgumentException(String message) {
        super(message);
    }
}
