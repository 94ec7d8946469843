/*
 * Keeps combo box items in natural order. The constructor sorts a copy of the given items, and
 * addElement inserts each new item at its sorted place by a linear scan.
 */
package de.ralvimex.colorlogic;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/**
 * A combo box model whose items stay sorted, also those added later.
 */
public class SortedComboBoxModel extends DefaultComboBoxModel {

   public SortedComboBoxModel(Object[] items) {
      super(sorted(items));
   }

   private static Object[] sorted(Object[] items) {
      // Sorting a clone leaves the caller's array in its order; the items must be mutually
      // Comparable or Arrays.sort throws.
      Object[] copy = items.clone();
      Arrays.sort(copy);
      return copy;
   }

   /**
    * Inserts the element in front of the first larger one.
    */
   public void addElement(Object element) {
      int i = 0;
      // Equal elements go after the existing ones: adding "b" to [a, b, c] stops at index 2.
      while (i < getSize() && ((Comparable) getElementAt(i)).compareTo(element) <= 0) {
         i++;
      }
      insertElementAt(element, i);
   }
}
