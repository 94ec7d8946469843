/*
 * Keeps a fixed list of names, each with a selected flag, in one flat array of name/Boolean pairs.
 * It converts the list to and from the text of a PDF array of alternating strings and booleans.
 * add and remove only change the flag of a name already in the list; they never grow or shrink it.
 */
package de.ralvimex.std.util;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.utilities.TypeCheck;

import java.util.Vector;

public class SelectableSet {

  /**
   * Each even index holds a name and the next odd index holds its Boolean, so the length is twice
   * the number of names.
   */
  Object[] set;

  public SelectableSet(String[] base, String[] selected) {
    set = new Object[base.length * 2];
    Vector selectedVector = new Vector();
    for (int i = 0; i < selected.length; i++) {
      selectedVector.add(selected[i]);
    }
    for (int i = 0; i < base.length; i++) {
      set[i*2] = base[i];
      // Names in selected that do not appear in base are dropped.
      set[i*2 +1] = selectedVector.contains(set[i*2]) ? Boolean.TRUE : Boolean.FALSE;
    }
  }

  private SelectableSet(Object[] set) {
    this.set = set;
  }

  public static SelectableSet valueOf(String setString) throws PDFException {
    PDFArray array = TypeCheck.asPDFArray(PDF.parseObject(setString));
    Object[] newSet = new Object[array.size()];
    for (int i = 0; i < array.size(); i += 2) {
      newSet[i] = TypeCheck.asString(array.get(i));
      newSet[i+1] = TypeCheck.asBoolean(array.get(i+1));
    }
    return new SelectableSet(newSet);
  }

  @Override
  public String toString() {
    PDFArray result = new PDFArray();
    for (int i = 0; i < set.length; i += 2) {
      result.put(new PDFString((String)set[i]));
      result.put(PDFBoolean.getConstant(((Boolean)set[i+1]).booleanValue()));
    }
    // Newlines become spaces so that the text stays on one line.
    return (result.toString()).replace('\n', ' ');
  }

  private int indexOf(String obj) {
    for (int i = 0; i < set.length; i += 2) {
      // Returns the first match, so when a name appears twice only its first pair is read or
      // changed.
      if (obj.equals(set[i])) return i;
    }
    return -1;
  }

  public void add(String name) {
    int i = indexOf(name);
    if (i != -1) set[i + 1] = Boolean.TRUE;
  }

  public void remove(String name) {
    int i = indexOf(name);
    if (i != -1) set[i + 1] = Boolean.FALSE;
  }

  public boolean contains(String name) {
    int i = indexOf(name);
    if (i != -1) return ((Boolean) set[i + 1]).booleanValue();
    else         return false;
  }

  public String[] getBaseSet() {
    String[] result = new String[set.length / 2];
    for (int i = 0; i < result.length; i++) {
      result[i] = (String) set[i*2];
    }
    return result;
  }
}
