package de.ralvimex.std.pdf.interpreter;

/**
 * saving the current graphics state to stack
 */
public class GSave extends PDFOperator
{
    public GSave(PDFInterpreter interpreter)
    {
        super(interpreter);
    }

    public void exec()
    {
        // Pushes onto the interpreter's state stack; each push is paired with a GRestore.
        interpreter.getGStack().saveGState();
    }
}
