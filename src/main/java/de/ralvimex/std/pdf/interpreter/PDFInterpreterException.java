package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.pdf.PDFException;

/**
 * includes the state of the interpreter while processing the error 
 * and the occured error itself.
 *
 */
public class PDFInterpreterException extends PDFException
{

	/**
	 * The message is used as given. err() adds the offset and state.
	 */
	public PDFInterpreterException(String error)
	{
		super(error);
	}

}
