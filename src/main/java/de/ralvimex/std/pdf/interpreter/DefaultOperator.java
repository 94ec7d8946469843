package de.ralvimex.std.pdf.interpreter;

/**
 * This operator is used if no operator class corresponds to an operator name found in the
 * content stream
 */
public class DefaultOperator extends PDFOperator
{
    String name;

    public DefaultOperator(PDFInterpreter interpreter, String name)
    {
        super(interpreter);
        this.name=name;
    }

    /**
     * Outside a compatibility section an unknown operator is fatal; inside one it is only reported
     * on stderr and skipped.
     */
    public void exec()
    throws PDFInterpreterException
    {
        if(!interpreter.getChecker().isInCompatibilitySection())
        {
            throw interpreter.err("Operator " + name + " unknown");
        }
        else
        {
            System.err.println("Warning: Operator " + name + " ignored inside compatibility section");
        }
    }
}
