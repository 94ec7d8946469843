package de.ralvimex.std.pdf;

import de.ralvimex.std.pdf.objects.PDFAbstractDictionary;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;

import java.util.Hashtable;
import java.util.Stack;

/**
 * Klasse, die einfach nur von PDFVisitor ableitet.
 * Dadurch wird es nicht immer notwendig, alle Methoden
 * von PDFVisitor in der eigenen, abgeleiteten Visitor-Klasse
 * zu implementieren, wenn das Verhalten bei dünn besiedelten
 * Objekten dem Verhalten der Klasse PDFVisitor entsprechen
 * soll.
 * 
 */
public class PDFBaseVisitor implements PDFVisitor {

  /** Ur-PDF */
  private PDF _pdf;
  /** frames, die wir schon besucht haben */
  protected Hashtable _iwashere;
  // just for exceptions / messages
  private Stack exceptionInfoStack = new Stack();

  public PDFBaseVisitor(PDF pdf) {
    _pdf = pdf;
    // Starts empty; this class never fills it.
    _iwashere = new Hashtable();
  }

  public PDF getPDF() {
    return _pdf;
  }

  public int onIndex(int index, PDFArray array) throws PDFException {
    return CONTINUE;
  }

  // If the key is Parent, don't descend
  public int onKey(PDFName key, PDFAbstractDictionary dict) throws PDFException {
    // Parent points back up the page tree. Descending into it would revisit the nodes already
    // being walked.
    if (key.equals(PDFName.PARENT)) return SKIP;
    return CONTINUE;
  }

  // table of the objects already visited
  public Hashtable getVisitedTable() {
    // Returns the live table itself, not a copy.
    return _iwashere;
  }

  // does nothing by default
  public void popContext() {

  } // popContext

}
