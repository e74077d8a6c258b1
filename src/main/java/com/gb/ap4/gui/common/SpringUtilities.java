package com.gb.ap4.gui.common;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid helper for containers laid out by SpringLayout.
 */
public class SpringUtilities
{
	/**
	 * Lays the first rows*cols children out as a grid read row by row, each column as wide as its
	 * widest cell and each row as tall as its tallest, starting at (initialX, initialY) with xPad
	 * and yPad between cells. The container gets the grid's size plus the pads as its own.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY,
			int xPad, int yPad)
	{
		// The cast runs before the rows/cols check, so the parent needs a SpringLayout even for an
		// empty grid. Any other layout throws ClassCastException.
		SpringLayout layout = (SpringLayout) parent.getLayout();
		if (rows <= 0 || cols <= 0)
			return;
		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++)
		{
			Spring width = Spring.constant(0);
			// A column is as wide as its widest cell. Setting that spring on every cell of the
			// column then makes all its cells equally wide.
			for (int r = 0; r < rows; r++)
				width = Spring.max(width, cons(layout, parent, r, c, cols).getWidth());
			for (int r = 0; r < rows; r++)
			{
				SpringLayout.Constraints cc = cons(layout, parent, r, c, cols);
				cc.setX(x);
				cc.setWidth(width);
			}
			// The x spring after the last column keeps its trailing xPad. For example, with
			// initialX 5, columns 50 and 70 wide and xPad 4, x ends at 5+50+4+70+4 = 133.
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}
		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++)
		{
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++)
				height = Spring.max(height, cons(layout, parent, r, c, cols).getHeight());
			for (int c = 0; c < cols; c++)
			{
				SpringLayout.Constraints cc = cons(layout, parent, r, c, cols);
				cc.setY(y);
				cc.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}
		// The parent's south and east edges take the final springs, so its size includes one pad
		// past the last row and column.
		SpringLayout.Constraints pCons = layout.getConstraints(parent);
		pCons.setConstraint(SpringLayout.SOUTH, y);
		pCons.setConstraint(SpringLayout.EAST, x);
	}

	static SpringLayout.Constraints cons(SpringLayout layout, Container parent, int row, int col, int cols)
	{
		// Children are read row by row: in a 3-column grid, row 1, column 2 is child 5. Fewer than
		// rows*cols children throws ArrayIndexOutOfBoundsException.
		Component c = parent.getComponent(row * cols + col);
		return layout.getConstraints(c);
	}
}
