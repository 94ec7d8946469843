package de.ralvimex.std.pdf.objects;

import java.util.Enumeration;

/** This interface marks an object as composite.
  * It should be subclassed by all objects, that can
  * contain references to other objects.
  */

public interface PDFCompositeObject {

	/** return the number of contained objects. */
	public int size();

	/** return an enumeration of contained objects. */
	public Enumeration elements();

	/** remove all child elements. */
	public void removeAllElements();

   /** mark this object as modified.
     */
	public void setModified (boolean v);

   /** query modification status.
     */
	public boolean isModified ();

} // PDFCompositeObject
