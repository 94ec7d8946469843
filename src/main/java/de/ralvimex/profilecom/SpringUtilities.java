/*
 * Lays a SpringLayout container's children out as a grid in two passes. Each column gets a shared
 * x and width, then each row a shared y and height. Finally the parent's east and south edges are
 * pinned to the summed springs, so the parent's size covers the whole grid.
 */
package de.ralvimex.profilecom;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Lays the components of a container out in a grid with SpringLayout.
 */
public class SpringUtilities
{
	/**
	 * Puts the first rows * cols components of parent, which must use SpringLayout, into a grid
	 * in which each column is as wide as its widest component and each row as high as its
	 * highest one.
	 *
	 * @param initialX x of the first column
	 * @param initialY y of the first row
	 * @param xPad space between the columns and after the last one
	 * @param yPad space between the rows and after the last one
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols,
					   int initialX, int initialY, int xPad, int yPad)
	{
		SpringLayout layout = (SpringLayout) parent.getLayout();

		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++) {
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++) {
				// Children are read row by row: with rows=2 and cols=3, column 1 is made of
				// children 1 and 4.
				width = Spring.max(width, layout.getConstraints(parent.getComponent(r * cols + c)).getWidth());
			}
			for (int r = 0; r < rows; r++) {
				SpringLayout.Constraints cons = layout.getConstraints(parent.getComponent(r * cols + c));
				cons.setX(x);
				cons.setWidth(width);
			}
			// x grows by each width plus xPad, so widths 40 and 60 with initialX 5 and xPad 5 end
			// at 5+40+5+60+5 = 115.
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++) {
				height = Spring.max(height, layout.getConstraints(parent.getComponent(r * cols + c)).getHeight());
			}
			for (int c = 0; c < cols; c++) {
				SpringLayout.Constraints cons = layout.getConstraints(parent.getComponent(r * cols + c));
				cons.setY(y);
				cons.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		SpringLayout.Constraints pCons = layout.getConstraints(parent);
		// Tying the parent's edges to the final sums makes its size include the trailing padding.
		pCons.setConstraint(SpringLayout.SOUTH, y);
		pCons.setConstraint(SpringLayout.EAST, x);
	}
}
