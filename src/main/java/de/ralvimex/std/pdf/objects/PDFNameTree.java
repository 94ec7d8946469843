/*
 * Looks up a string key in a PDF name tree, wrapping each node dictionary in TreeNodeDictionary.
 * Nodes with Kids recurse into the first child whose upper limit is at or above the key, and nodes
 * with Names are scanned pairwise. An absent key yields null, and a node with neither entry raises
 * an error.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

import java.util.Enumeration;

public class PDFNameTree extends PDFDictionary {
  public PDFNameTree(PDFDictionary p) {
    super(p);
  }
  
  public PDFObject get(PDFString k) throws PDFInvalidObjectException {
    return getInternal(new TreeNodeDictionary(this), k.getString());
  }
  
  private PDFObject getInternal(TreeNodeDictionary node, String key) throws PDFInvalidObjectException {
    if (node.known(PDFName.KIDS)) {
      PDFArray kids = node.getKids();
      for (Enumeration enumeration = kids.elements();
           enumeration.hasMoreElements();) {
        PDFObject obj = (PDFObject) enumeration.nextElement();
        if (!TreeNodeDictionary.isInstance(obj)) obj.err("Must be a TreeNodeDictionary");
        TreeNodeDictionary kid = new TreeNodeDictionary((PDFDictionary) obj);
        PDFString upperLimit = (PDFString) kid.getLimits().get(1);
        // descend into the first kid whose upper limit is not below the key
        if (upperLimit.getString().compareTo(key) >= 0) {
          return getInternal(kid, key);
        }
      }
      // The key lies above every kid's upper limit, so it is absent.
      return null;
    } else if (node.known(PDFName.NAMES)) {
      PDFArray names = node.getNames();
      // Entries alternate key and value, so the array [a, x, b, y] gives y for key b.
      for (int i = 0; i < names.size(); i += 2) {
        PDFString keyI = (PDFString) names.get(i);
        if (keyI.getString().equals(key)) {
          return names.get(i+1);
        }
      }
      return null;
    } else throw node.err("Not a valid tree node dictionary");
  }
}
