/*
 * Records the object numbers of indirect objects reached by the traversal through array entries
 * and dictionary values, so that isUsed can later tell whether an indirect object was reached.
 */
package de.ralvimex.std.pdf;

import de.ralvimex.std.pdf.objects.PDFAbstractDictionary;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNormalObject;
import de.ralvimex.std.pdf.objects.PDFObject;

import java.util.Hashtable;

public class ObjectUsedVisitor extends PDFBaseVisitor {

  private Hashtable usedObjects;

  public ObjectUsedVisitor(PDF pdf) {
    super(pdf);
    usedObjects = new Hashtable();
  }

  public int onIndex(int index, PDFArray array) throws PDFException {
    PDFObject obj = array.get(index);
    if (obj.isIndirect()) {
      // The object number is narrowed to an int and stored as both key and value.
      Integer l = (int) ((PDFNormalObject) obj).getReference().getObjNumber().getInt();
      usedObjects.put(l, l);
    }
    return CONTINUE;
  }

  public int onKey(PDFName key, PDFAbstractDictionary dict) throws PDFException {
    PDFObject obj = dict.get(key);
    if (obj.isIndirect()) {
      Integer l = (int) ((PDFNormalObject) obj).getReference().getObjNumber().getInt();
      usedObjects.put(l, l);
    }
    return CONTINUE;
  }

  /**
   * contains searches the values, and each value equals its key, so the lookup finds the recorded
   * numbers.
   */
  public boolean isUsed(PDFObject obj) {
    if (obj.isIndirect())
      return usedObjects.contains((int) ((PDFNormalObject) obj).getReference().getObjNumber().getInt());
    else
      // TRUE, sonst werden direct -Objekte nicht gespeichert
      return true;
  }

  public Hashtable getUsedObjects() {
    return usedObjects;
  }

}
