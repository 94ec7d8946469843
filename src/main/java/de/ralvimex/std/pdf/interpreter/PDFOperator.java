/*
 * Base for interpreter commands; subclasses implement exec, acting on the interpreter passed at
 * construction.
 */
package de.ralvimex.std.pdf.interpreter;

public abstract class PDFOperator
{

	protected PDFInterpreter interpreter;

	public PDFOperator(PDFInterpreter interpreter)
	{
		this.interpreter = interpreter;
	}

	public abstract void exec()
		throws Exception;
}
