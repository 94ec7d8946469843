/*
 * Distinct CommandLineParserException subtype; a handler for the parent type catches it too,
 * message included.
 */
package de.ralvimex.std.clp;

public
class CommandLineParserWrongArgumentTypeException extends CommandLineParserException {

    public CommandLineParserWrongArgumentTypeException() {
        super();
    }

    public CommandLineParserWrongArgumentTypeException(String message) {
        super(message);
    }
}
