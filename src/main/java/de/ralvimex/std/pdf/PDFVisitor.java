/*
 * Declares the callbacks a PDF traversal calls for each array index and dictionary key, with int
 * return codes, a Hashtable accessor and a context pop.
 */
package de.ralvimex.std.pdf;

import de.ralvimex.std.pdf.objects.PDFAbstractDictionary;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;

import java.util.Hashtable;

//=====================================================================================
/**
 * Visitor-Interface for traversing a PDF object.
 */
public interface PDFVisitor {

   public static final int CONTINUE = 0;
   public static final int SKIP = 10;
   public static final int STOP = 11;

   /**
    * The result is a plain int, so callers compare it against the codes declared above.
    */
   public int onIndex (int index, PDFArray array) throws PDFException;
   public int onKey (PDFName key, PDFAbstractDictionary dict) throws PDFException;
   public Hashtable getVisitedTable();

   public void popContext ();
}
