package de.ralvimex.std.pdf;

import de.ralvimex.std.pdf.objects.ArtComPDFName;
import de.ralvimex.std.pdf.objects.PDFAbstractDictionary;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNormalObject;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFReference;

import java.util.Enumeration;

/**
 * PDFTraverse is a class used for traversing all (possibly reachable) objects
 * in a PDF file.
 * <p>
 * The class is only usable via the static methods <code>traverseXXX</code>. 
 * In particular, there is {@link #traverseInfoDictionary(PDF, PDFVisitor) 
 * traverseInfoDictionary},
 * {@link #traverseRootPages(PDF, PDFVisitor) traverseRootPages},
 * {@link #traversePage(PDF, int, PDFVisitor) traversePage},
 * {@link #traverseObject(PDF, PDFObject, PDFVisitor) traverseObject},
 * {@link #traverseArray(PDF, PDFArray, PDFVisitor) traverseArray},
 * and
 * {@link #traverseAbstractDictionary(PDF, PDFAbstractDictionary, PDFVisitor) 
 * traverseDictionary}.
 * <p>
 * Traversing will be performed by visiting all children (and children of 
 * children) of a dictionary/array or the object itself with the help of 
 * a visitor.
 * <p>
 * <code>PDFTraverse</code> is also their own main method, implementing a kind 
 * of "look into the inner life" of a pdf file.
 * 
 * @see de.ralvimex.std.pdf.PDFVisitor
 */
public class PDFTraverse
{
	/**
	 * Signed version
	 */
	private static final String AUTHOR = "PDFTraverse 1.00 - Copyright (c) 2000 ArtCom GmbH";

	/**
	 * Debug level for tracing
	 */
	private static final int TRACELEVEL = 0;

	/**
	 * Private constructor. All traversing functions can be used statically
	 * without the help of an instance
	 */
	private PDFTraverse()
	{
		// currently nothing
	}
	
	/**
	 * Traverse an info-dictionary.
	 * 
	 * @param pdf The PDF file
	 * @param visitor The visitor to use
	 * @throws PDFException If there was some error on traversing
	 */
	public static synchronized void traverseInfoDictionary(PDF pdf, PDFVisitor visitor)
			throws PDFException
	{
		PDFDictionary info = pdf.getInfoDictionary();
		traverseAbstractDictionary(pdf, info, visitor);
	}

	/**
	 * Traverse "rooted" from the Pages-object
	 * 
	 * @param pdf The PDF file
	 * @param visitor The visitor to use
	 * @throws PDFException If there was some error on traversing
	 */
	public static synchronized void traverseRootPages(PDF pdf, PDFVisitor visitor) throws PDFException
	{
		PDFDictionary dict = pdf.getRootPages();
		traverseAbstractDictionary(pdf, dict, visitor);
	}

	/**
	 * Traverse a page
	 * 
	 * @param pdf The PDF file
	 * @param pageNumber The number of the page to use
	 * @param visitor The visitor to use
	 * @throws PDFException If there was some error on traversing
	 */
	public static synchronized void traversePage(PDF pdf, int pageNumber, PDFVisitor visitor)
			throws PDFException
	{
		PDFDictionary dict = pdf.getPage(pageNumber);
		traverseAbstractDictionary(pdf, dict, visitor);
	}

	/**
	 * Traverse an object, which can be either an array or a dictionary
	 * (better use the typespecific methods)
	 * 
	 * @param pdf The PDF file
	 * @param obj an antry point for from where to start traversal
	 * @param visitor The visitor to use
	 * @throws PDFException If there was some error on traversing
	 */
	public static synchronized void traverseObject(PDF pdf, PDFObject obj, PDFVisitor visitor)
			throws PDFException
	{
		// resolve references before traversing
		if (obj instanceof PDFReference)
		{
			// Resolving first lets the type checks below see the target object rather than the
			// reference.
			obj = ((PDFReference) obj).resolve();
		}
		if (obj instanceof PDFArray)
		{
			traverseArray(pdf, (PDFArray) obj, visitor);
		}
		else if (obj instanceof PDFAbstractDictionary)
		{
			PDFAbstractDictionary dict = (PDFAbstractDictionary) obj;
			// The file name is read before descending so that a failure anywhere below can be
			// tagged with it.
			String pdfName = null;
			if (dict.known(ArtComPDFName.RealFileName))
			{
				pdfName = dict.get(ArtComPDFName.RealFileName).toString();
			}
			try
			{
				traverseAbstractDictionary(pdf, dict, visitor);
			}
			catch (PDFException pdfe)
			{
				if (pdfName != null)
				{
					pdfe.addExtraMessage(pdfName);
				}
				// The same exception is rethrown, so an outer dictionary with its own RealFileName
				// adds its name as well.
				throw pdfe;
			}
		}
		// reached the end: rescue stack and continue with visitor
		visitor.popContext();
	}

	/**
	 * The main method for recursively traversing an array
	 * 
	 * @param pdf The PDF file
	 * @param array an antry point for from where to start traversal
	 * @param visitor The visitor to use
	 * @throws PDFException If there was some error on traversing
	 */
	public static synchronized void traverseArray(PDF pdf, PDFArray array, PDFVisitor visitor) throws PDFException
	{
		// The argument strings are built on every call, even when the level is above TRACELEVEL
		// and nothing is printed.
		trace("traverseArray. ref = " + array.getReference(), 1);
		trace("traverseArray. hashcode = " + System.identityHashCode(array), 1);
		// SPACE is static and shared by all traversals, which is why every traverse method
		// synchronizes on the class; nested calls re-enter the same lock.
		SPACE++;
		for (int i = 0; i < array.size(); i++)
		{
			trace("traverseArray: " + i, 2);
			int cmd = visitor.onIndex(i, array);
			// 10: skip this entry, 11: abort traversal, anything else: descend
			switch (cmd)
			{
				case PDFVisitor.SKIP :
					continue;
				case PDFVisitor.STOP :
					// This ends only this array's loop; the enclosing level carries on with its
					// next entry. On this path SPACE is not decremented.
					return;
				default :
					// The entry is read again after onIndex because the visitor may have replaced
					// it.
					PDFObject obj = array.getImediate(i);
					if (obj instanceof PDFReference)
					{
						PDFReference ref = (PDFReference) obj;
						// The visited table is keyed by reference, so each shared or cyclic
						// indirect object is descended at most once per visitor. Direct objects
						// are not recorded and are descended each time they occur. popContext
						// keeps the visitor's context balanced, as traverseObject does when it
						// returns.
						if (visitor.getVisitedTable().get(ref) != null)
						{
							visitor.popContext();
							continue;
						}
						else
						{
							// The reference is marked before descending so that a cycle leading
							// back to it stops here.
							visitor.getVisitedTable().put(ref, dummy);
						}
					}
					// Values that are neither arrays nor dictionaries still pass through
					// traverseObject, which then only pops the context.
					traverseObject(pdf, obj, visitor);
			}
		}
		SPACE--;
	}

	/**
	 * Dummy object for hashtable entry
	 */
	private static Object dummy = new Object();

	/**
	 * The main method for recursively traversing a dictionary
	 * 
	 * @param pdf The PDF file
	 * @param dict an antry point for from where to start traversal
	 * @param visitor The visitor to use
	 * @throws PDFException If there was some error on traversing
	 */
	public static synchronized void traverseAbstractDictionary(PDF pdf, 
			PDFAbstractDictionary dict, 
		   PDFVisitor visitor)
		throws PDFException
	{
		// The cast runs on every call regardless of TRACELEVEL, so every dictionary passed in must
		// be a PDFNormalObject.
		trace("traverseDictionary. ref = " + ((PDFNormalObject) dict).getReference(), 1);
		trace("traverseDictionary. hashcode = " + System.identityHashCode(dict), 1);
		SPACE++;
		Enumeration e = dict.keys();
		while (e.hasMoreElements())
		{
			PDFName key = (PDFName) e.nextElement();
			trace("traverseDictionary: " + key, 2);
			int cmd = visitor.onKey(key, dict);
			// 10: skip this entry, 11: abort traversal, anything else: descend
			switch (cmd)
			{
				case PDFVisitor.SKIP :
					continue;
				case PDFVisitor.STOP :
					return;
				default :
					// The value is read again after onKey because the visitor may have put a new
					// value under this key.
					PDFObject obj = dict.getImediate(key);
					if (obj instanceof PDFReference)
					{
						PDFReference ref = (PDFReference) obj;
						if (visitor.getVisitedTable().get(ref) != null)
						{
							visitor.popContext();
							continue;
						}
						else
						{
							visitor.getVisitedTable().put(ref, dummy);
						}
					}
					traverseObject(pdf, obj, visitor);
			}
		}
		// The count comes from the visitor's table and so includes every reference visited so far,
		// not just those under this dictionary.
		trace("traverseDictionary: traversed " + visitor.getVisitedTable().size() + " objects", 1);
		SPACE--;
	}

	/**
	 * Trace-Method for debugging purposes
	 * 
	 * @param msg The debug-message
	 * @param level The debug-level
	 */
	private static void trace(String msg, int level)
	{
		// With TRACELEVEL 0, only level 0 messages print; the level 1 and 2 calls in this class
		// print nothing.
		if (level <= TRACELEVEL)
		{
			for (int i = 0; i < SPACE; i++)
				System.out.print(" ");
			System.out.println(msg);
			System.out.flush();
		}
	}
	
	/**
	 * Interesting view to the inside of a pdf file
	 * 
	 * @param args the command line parameters
	 */
	public static void main(String[] args)
	{
		// The process exits here, so args[0] is only read when it is present.
		if (args.length < 1)
		{
			System.err.println("usage: PDFTraverse <pdf>");
			System.exit(1);
		}
		try
		{
			PDF pdf = new PDF(args[0]);
			// This visitor descends everywhere and prints each dictionary key together with its
			// value.
			PDFVisitor visitor = new PDFBaseVisitor(pdf)
			{
				public int onIndex(int i, PDFArray a) throws PDFException
				{
					return CONTINUE;
				}

				public int onKey(PDFName n, PDFAbstractDictionary a) throws PDFException
				{
					PDFObject o = a.get(n);
					System.out.println("{" + n + ", " + o + "}");
					return CONTINUE;
				}
			};
			traverseRootPages(pdf, visitor);
		}
		catch (PDFException pe)
		{
			System.err.println("Error: parsing pdf file " + args[0]);
			System.err.println(pe.getMessage());
			System.exit(1);
		}
		System.exit(0);
	}

	/**
	 * Counter for debugging purposes
	 */
	private static int SPACE = 0;
}
