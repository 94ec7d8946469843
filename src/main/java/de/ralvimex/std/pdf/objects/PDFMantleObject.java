/*
 * Wraps a constant object so it can stand where a referenceable normal object is expected; writing
 * and both copy variants pass straight through to the wrapped constant.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.xreftable.ObjectTable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public class PDFMantleObject extends PDFNormalObject
{
	PDFConstantObject object;
	
	public PDFMantleObject (PDFConstantObject obj)
	{
		object = obj;
	}
	
	
	public PDFConstantObject getConstantObject()
	{
		return object;
	}
	
	
	/**
	 * Returns the wrapped constant itself, not a new object, so the copy loses the wrapper.
	 */
	public PDFObject copy(ObjectTable ot)
	{
		return object;
	}
	
	
	public PDFObject copy(Hashtable h)
	{
		return object;
	}
	
	
	public Object clone() throws CloneNotSupportedException
	{
		PDFMantleObject result = new PDFMantleObject (object);
		result.setReference(getReference());
		result.setModified(isModified());
		result.setParentObject(getParentObject());
		return result;
	}
	
	
	public long writeTo(OutputStream os) throws IOException
	{
		return object.writeTo(os);
	}
}
