/*
 * Lays out components row by row in a grid whose row heights and column widths come from the
 * largest component in each row or column. sizes() derives the grid shape from the component count
 * and the configured rows or columns, then measures every cell. layoutSize() adds gaps and insets
 * to give the preferred and minimum sizes, and layoutContainer() places each component at its
 * row's height and its column's width, all under the tree lock.
 */
package de.ralvimex.colorlogic;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;

/**
 * A GridLayout whose rows and columns are not all of one size: each row takes the height of its
 * tallest component and each column the width of its widest one.
 */
public class GridLayout2 extends GridLayout {

   public GridLayout2(int rows, int cols) {
      super(rows, cols);
   }

   public Dimension preferredLayoutSize(Container parent) {
      return layoutSize(parent, true);
   }

   public Dimension minimumLayoutSize(Container parent) {
      return layoutSize(parent, false);
   }

   private Dimension layoutSize(Container parent, boolean preferred) {
      synchronized (parent.getTreeLock()) {
         int[][] sizes = sizes(parent, preferred);
         Insets insets = parent.getInsets();
         // Gaps lie only between columns: widths 50 and 30 with hgap 5 give 50 + 30 + 1 * 5 = 85
         // before the insets.
         int w = sum(sizes[1]) + (sizes[1].length - 1) * getHgap();
         int h = sum(sizes[0]) + (sizes[0].length - 1) * getVgap();
         return new Dimension(insets.left + insets.right + w, insets.top + insets.bottom + h);
      }
   }

   /**
    * Returns the heights of the rows and the widths of the columns.
    */
   private int[][] sizes(Container parent, boolean preferred) {
      int n = parent.getComponentCount();
      int rows = getRows();
      int cols = getColumns();
      if (rows > 0) {
         // With rows fixed the column count follows from the components, ignoring the configured
         // one: 7 components in 3 rows give (7 + 2) / 3 = 3 columns.
         cols = (n + rows - 1) / rows;
      } else {
         // GridLayout rejects rows and columns both zero, so cols is positive here.
         rows = (n + cols - 1) / cols;
      }
      // At least one entry each, so an empty container yields sizes of zero and the gap count
      // above never goes negative.
      int[] heights = new int[Math.max(rows, 1)];
      int[] widths = new int[Math.max(cols, 1)];
      for (int i = 0; i < n; i++) {
         Component c = parent.getComponent(i);
         Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
         // Components fill row-major: with 3 columns, component 4 sits in row 1, column 1.
         int r = i / widths.length;
         int col = i % widths.length;
         heights[r] = Math.max(heights[r], d.height);
         widths[col] = Math.max(widths[col], d.width);
      }
      return new int[][] { heights, widths };
   }

   private static int sum(int[] values) {
      int s = 0;
      for (int i = 0; i < values.length; i++) {
         s += values[i];
      }
      return s;
   }

   public void layoutContainer(Container parent) {
      synchronized (parent.getTreeLock()) {
         int n = parent.getComponentCount();
         if (n == 0) {
            return;
         }
         // Always uses preferred sizes; the parent's actual size is not consulted, so spare space
         // stays empty and too little space lets components reach past its bounds.
         int[][] sizes = sizes(parent, true);
         int[] heights = sizes[0];
         int[] widths = sizes[1];
         Insets insets = parent.getInsets();
         int y = insets.top;
         for (int r = 0; r < heights.length; r++) {
            int x = insets.left;
            for (int col = 0; col < widths.length; col++) {
               int i = r * widths.length + col;
               // The last row can be short; cells past the component count stay empty but still
               // advance x.
               if (i < n) {
                  parent.getComponent(i).setBounds(x, y, widths[col], heights[r]);
               }
               x += widths[col] + getHgap();
            }
            y += heights[r] + getVgap();
         }
      }
   }
}
