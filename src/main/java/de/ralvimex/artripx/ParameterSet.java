/*
 * Keeps JawsParameter objects in a Hashtable keyed by PSName and a Vector index of those keys in
 * ascending order of their string form. elementAt(i) therefore walks the parameters in sorted key
 * order, and size counts the index. join and remove(ParameterSet) apply add or remove to each
 * member of another set.
 */
package de.ralvimex.artripx;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ParameterSet {

  private Hashtable members = new Hashtable();
  private Vector    index   = new Vector();

  /**
   * Adds the parameter, keeping the keys sorted by their string form.
   */
  public void add(JawsParameter newMember) {
    // Re-adding an existing key replaces the parameter but keeps its index position.
    members.put(newMember.getKey(), newMember);
    if (!index.contains(newMember.getKey())) {
      // Scans linearly to the first key whose string sorts after the new one, so an equal string
      // goes after existing ones. For example, with index [A, C], adding B stops at i=1 and gives
      // [A, B, C].
      int i = 0;
      for (i=0;i<index.size();i++) {
        final String currentKey = index.elementAt(i).toString();
        final String newKey = newMember.getKey().toString();
        if (currentKey.compareTo(newKey)>0)
          break;
      }
      index.insertElementAt(newMember.getKey(), i);
    }
  }

  public void remove(JawsParameter exMember) {
    members.remove(exMember.getKey());
    index.removeElement(exMember.getKey());
  }

  public void join(ParameterSet set) {
    final Enumeration values = set.members.elements();
    while (values.hasMoreElements()) {
      final JawsParameter element = (JawsParameter)values.nextElement();
      this.add(element);
    }
  }

  public void remove(ParameterSet set) {
    final Enumeration values = set.members.elements();
    while (values.hasMoreElements()) {
      final JawsParameter element = (JawsParameter)values.nextElement();
      this.remove(element);
    }
  }

  public int size() {
    return index.size();
  }

  /**
   * Delegates to Vector.elementAt, which throws ArrayIndexOutOfBoundsException outside 0 to
   * size()-1.
   */
  public JawsParameter elementAt(int i) {
    return (JawsParameter)members.get(index.elementAt(i));
  }
}
