/*
 * Compares the structure of two PDF files by walking the master's page tree with the base visitor
 * while keeping, on a parallel stack, the matching object from the slave. At each array index or
 * dictionary key, onIndex and onKey compare the two containers and print any differences to
 * standard error. They then push the slave child and a path segment, and popContext pops both, so
 * the stacks follow the master traversal step by step. The visited table keeps each master
 * container from being compared more than once, and main starts both sides at their root pages.
 */
package de.ralvimex.std.pdf;

import de.ralvimex.std.pdf.objects.PDFAbstractDictionary;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFReference;
import de.ralvimex.std.pdf.objects.PDFStream;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * This class is a visitor, which traverses the pdf file and makes it possible to find differences between two pdf files.
 */
public class FileCompareVisitor extends PDFBaseVisitor {

  private PDF master;
  private PDF slave;
  /**
   * Its top is the slave object that matches the master object now being visited; it starts with
   * slaveStart.
   */
  private Stack<PDFObject> slaveStack;
  /**
   * Path segments such as "Root", "->Kids" and "[0]", joined together to show where each message
   * belongs.
   */
  private Stack<String> context;
  /**
   * Keyed by master container; only the presence of a key matters, and the stored PDFNull is a
   * marker.
   */
  private Hashtable<Object, PDFObject> visited;

  public FileCompareVisitor(PDF master, PDF slave, PDFObject slaveStart) {
    super(master);
    this.master = master;
    this.slave = slave;
    slaveStack = new Stack<PDFObject>();
    slaveStack.push(slaveStart);
    context = new Stack<String>();
    context.push("Root");
    visited = new Hashtable<Object, PDFObject>();
  }

  /**
   * Joins the segments from bottom to top, so Root, ->Kids and [0] give "Root->Kids[0]".
   */
  private String getContext() {
    String c = "";
    for (Enumeration enu = context.elements(); enu.hasMoreElements();)
      c += (String) enu.nextElement();
    return c;
  }

  // utilities

  private void msg(String m) {
    // Indents the message by the current depth of the slave stack.
    for (int i = 0; i < slaveStack.size(); i++)
      System.err.print(" ");
    System.err.println(getContext());
    System.err.println(m);
  }

  /**
   * Checks only the size and, for each shared index, whether exactly one side holds a reference;
   * deeper entries are reached through onIndex. If master has 5 entries and slave has 3, one
   * message is printed and indices 0 to 2 are checked.
   */
  private void compareArrays(PDFArray master, PDFArray slave) {
    // onIndex runs once for each index of the same array, so only its first call does the
    // comparison.
    if (visited.get(master) != null) return;

    int max = master.size();
    if (master.size() > slave.size()) {
      msg("master has more entrys then slave");
      max = slave.size();
    } else if (master.size() < slave.size()) {
      msg("slave has more entrys then master");
      max = master.size();
    }

    for (int i = 0; i < max; i++) {
      PDFObject me = master.getImediate(i);
      PDFObject se = slave.getImediate(i);
      if (me instanceof PDFReference && !(se instanceof PDFReference)) msg("Master uses indirect reference but slave doesn't");
      if (!(me instanceof PDFReference) && (se instanceof PDFReference)) msg("Slave uses indirect reference but master doesn't");
    }
    visited.put(master, PDFNull.PDFNULL);
  }

  /**
   * Walks only master's keys, so keys that exist only in the slave are not reported; a key the
   * slave lacks is reported and then skipped.
   */
  private void compareDicts(PDFAbstractDictionary master, PDFAbstractDictionary slave) {
    if (visited.get(master) != null) return;

    Enumeration keys = master.keys();
    while (keys.hasMoreElements()) {
      PDFName key = (PDFName) keys.nextElement();
      PDFObject me = master.getImediate(key);
      PDFObject se = slave.getImediate(key);
      if (se == null) {
        msg("Slave has no entry for " + key);
        continue;
      }
      if (me instanceof PDFReference && !(se instanceof PDFReference)) msg("Master uses indirect reference for " + key
          + " but slave doesn't");
      if (!(me instanceof PDFReference) && (se instanceof PDFReference)) msg("Slave uses indirect reference for " + key
          + " but master doesn't");
    }
    visited.put(master, PDFNull.PDFNULL);
  }

  // PDFVisitor interface

  public int onIndex(int index, PDFArray array) throws PDFException {
    // The stack may hold a reference, so it is resolved against the slave's own PDF.
    PDFObject currentSlave = slave.resolve(slaveStack.peek());
    if (!(currentSlave instanceof PDFArray)) {
      msg("Slave object is not an array " + currentSlave);
      // A type mismatch is reported once, and the visitor does not descend any further from this
      // point.
      return STOP;
    }
    PDFArray slaveArray = (PDFArray) currentSlave;
    compareArrays(array, slaveArray);
    // If the slave array is shorter, PDFNULL is pushed so the stacks stay in step; the next visit
    // below it then reports a non-array.
    if (slaveArray.size() > index)
      slaveStack.push(slaveArray.get(index));
    else
      slaveStack.push(PDFNull.PDFNULL);
    context.push("[" + index + "]");

    return CONTINUE;
  }

  public int onKey(PDFName key, PDFAbstractDictionary dict) throws PDFException {
    PDFObject currentSlave = slave.resolve(slaveStack.peek());
    // A stream's dictionary is compared with the master dictionary.
    if (currentSlave instanceof PDFStream) currentSlave = ((PDFStream) currentSlave).getStreamDictionary();
    if (!(currentSlave instanceof PDFDictionary)) {
      msg(" Slave object is not a dict " + currentSlave);
      return STOP;
    }
    PDFDictionary slaveDict = (PDFDictionary) currentSlave;
    compareDicts(dict, slaveDict);
    // The base visitor decides which keys, such as Parent, are not followed.
    int skip = super.onKey(key, dict);
    // Nothing is pushed for a key that is not followed, which keeps the stacks balanced.
    if (skip != CONTINUE) return skip;
    // A key that is missing in the slave gets PDFNULL, so the descent still has a partner object.
    if (slaveDict.get(key) != null)
      slaveStack.push(slaveDict.get(key));
    else
      slaveStack.push(PDFNull.PDFNULL);
    context.push("->" + key);
    return CONTINUE;
  }

  /**
   * Undoes exactly one push made by onIndex or onKey when the traversal leaves that child.
   */
  public void popContext() {
    slaveStack.pop();
    context.pop();

  }

  /**
   * the main-method only makes this class to an runnable programm. The programm needs always two parameters for the filenames of
   * the two files.
   */

  public static void main(String args[]) {
    // The first argument is the master file and the second is the slave file.
    if (args.length != 2) {
      System.err.println("usage: FileCompareVisitor <pdf>");
      System.exit(1);
    }
    PDF master = null;
    PDF slave = null;

    try {
      master = new PDF(args[0]);
    } catch (PDFException pe) {
      System.err.println("Error: parsing pdf file " + args[0]);
      System.err.println(pe.getMessage());
      System.exit(1);
    }

    try {
      slave = new PDF(args[1]);
    } catch (PDFException pe) {
      System.err.println("Error: parsing pdf file " + args[1]);
      System.err.println(pe.getMessage());
      System.exit(1);
    }

    try {
      // The slave starts at its root pages to match the master traversal, which also starts at its
      // root pages.
      PDFObject slaveStart = slave.getRootPages();
      FileCompareVisitor cv = new FileCompareVisitor(master, slave, slaveStart);
      PDFTraverse.traverseRootPages(master, cv);
    } catch (PDFException pe) {
      System.err.println("Error: traversing pdf file " + args[1]);
      System.err.println(pe.getMessage());
      System.exit(1);
    }
  }
}
