/*
 * Exposes a TreeSet through the Swing list model, so elements come out in natural order with
 * duplicates dropped. Every change fires one contentsChanged event over the whole range.
 */
package de.ralvimex.colorlogic;

import java.util.TreeSet;

import javax.swing.AbstractListModel;

/**
 * A list model that keeps its elements sorted and each only once.
 */
public class SortedListModel extends AbstractListModel {

   /**
    * Natural ordering: elements must be mutually Comparable, and a null element makes TreeSet
    * throw.
    */
   private final TreeSet model = new TreeSet();

   public int getSize() {
      return model.size();
   }

   public Object getElementAt(int index) {
      // Copies the whole set to an array on every call, so reading all rows costs time quadratic
      // in the size.
      return model.toArray()[index];
   }

   public void add(Object element) {
      if (model.add(element)) {
         // Fired only when the element was new; adding a duplicate leaves listeners undisturbed.
         fireContentsChanged(this, 0, getSize());
      }
   }

   public void addAll(Object[] elements) {
      for (int i = 0; i < elements.length; i++) {
         model.add(elements[i]);
      }
      // Fired even when every element was already present.
      fireContentsChanged(this, 0, getSize());
   }

   public void clear() {
      model.clear();
      // After clearing, the reported range is 0 to 0.
      fireContentsChanged(this, 0, getSize());
   }

   public boolean removeElement(Object element) {
      boolean removed = model.remove(element);
      if (removed) {
         fireContentsChanged(this, 0, getSize());
      }
      return removed;
   }
}
