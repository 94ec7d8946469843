package de.ralvimex.std.pdf.interpreter;

import java.util.EmptyStackException;

/**
 * popping the graphic state from the stack
 */
public class GRestore extends PDFOperator
{
    public GRestore(PDFInterpreter interpreter)
    {
        super(interpreter);
    }

    public void exec()
    throws EmptyStackException
    {
        // Pops the interpreter's own state stack; a Q with nothing saved ends in
        // EmptyStackException.
        interpreter.getGStack().restoreGState();
    }
}
