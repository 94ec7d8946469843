/*
 * Looks up operators by name for one interpreter; names not in the table get a default operator.
 */
package de.ralvimex.std.pdf.interpreter;

import java.util.Hashtable;

public class PDFOperatorDict
{

	protected Hashtable operators;
	protected PDFInterpreter interpreter;

	public PDFOperatorDict(PDFInterpreter interpreter)
	{
		this.interpreter = interpreter;
		operators = new Hashtable();
		// Only q and Q are registered; each is one shared instance reused on every lookup.
		operators.put("q", new GSave(interpreter));
		operators.put("Q", new GRestore(interpreter));

	}

	public PDFOperator get(String name)
	{
		PDFOperator op = (PDFOperator) operators.get(name);
		// Fallback operators are built anew per call and never added to the table.
		if (op == null)
			op = createDefaultOperator(name);
		return op;
	}

	public void exec(String name) throws Exception
	{
		get(name).exec();
	}

	public PDFOperator createDefaultOperator(String name)
	{
		return new DefaultOperator(interpreter, name);
	}

}
