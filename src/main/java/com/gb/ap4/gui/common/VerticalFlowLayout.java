package com.gb.ap4.gui.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible components top to bottom in one column, vgap pixels apart, with hgap pixels
 * left and right. With horizontal fill every component takes the column width, otherwise its
 * preferred width; with vertical fill the last component takes the height that is left. The
 * alignment places the column at the TOP, MIDDLE or BOTTOM of the container.
 */
public class VerticalFlowLayout implements LayoutManager
{
	/**
	 * Values for the align argument. They matter only when vertical fill is off.
	 */
	public static final int TOP = 0;
	public static final int MIDDLE = 1;
	public static final int BOTTOM = 2;

	int x_align;
	int x_hgap;
	int x_vgap;
	boolean x_hfill;
	boolean x_vfill;

	public VerticalFlowLayout(int align)
	{
		// Defaults: 5 px gaps, components stretched to the column width, no vertical fill.
		this(align, 5, 5, true, false);
	}

	public VerticalFlowLayout(int align, int hgap, int vgap, boolean hfill, boolean vfill)
	{
		x_align = align;
		x_hgap = hgap;
		x_vgap = vgap;
		x_hfill = hfill;
		x_vfill = vfill;
	}

	public void setHgap(int hgap)
	{
		x_hgap = hgap;
	}

	public void setVgap(int vgap)
	{
		x_vgap = vgap;
	}

	/**
	 * Constraints are not kept: every layout pass reads the container's children in order.
	 */
	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		synchronized (parent.getTreeLock())
		{
			Insets ins = parent.getInsets();
			int w = 0;
			int h = 0;
			int n = 0;
			for (int i = 0; i < parent.getComponentCount(); i++)
			{
				Component c = parent.getComponent(i);
				if (!c.isVisible())
					continue;
				Dimension d = c.getPreferredSize();
				w = Math.max(w, d.width);
				h += d.height;
				n++;
			}
			// n visible components have n-1 gaps between them. For example, heights 20, 30 and 25
			// with vgap 5 give 85.
			if (n > 1)
				h += (n - 1) * x_vgap;
			// hgap is counted on both sides of the column.
			return new Dimension(w + 2 * x_hgap + ins.left + ins.right, h + ins.top + ins.bottom);
		}
	}

	/**
	 * The minimum size equals the preferred size, so a parent never shrinks the column below its
	 * stacked height.
	 */
	public Dimension minimumLayoutSize(Container parent)
	{
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent)
	{
		synchronized (parent.getTreeLock())
		{
			Insets ins = parent.getInsets();
			int width = parent.getWidth() - ins.left - ins.right - 2 * x_hgap;
			int height = parent.getHeight() - ins.top - ins.bottom;
			// Stacked height without insets, so it can be compared with the inner height.
			int used = preferredLayoutSize(parent).height - ins.top - ins.bottom;
			int y = ins.top;
			// With vertical fill the column always starts at the top, whatever the alignment.
			if (!x_vfill)
			{
				// Math.max keeps the column from starting above the top inset when it is taller
				// than the container. The excess then runs past the bottom.
				if (x_align == MIDDLE)
					y += Math.max(0, (height - used) / 2);
				else if (x_align == BOTTOM)
					y += Math.max(0, height - used);
			}

			// Index of the last visible component: the one that takes the leftover height under
			// vertical fill.
			int last = -1;
			for (int i = 0; i < parent.getComponentCount(); i++)
				if (parent.getComponent(i).isVisible())
					last = i;

			for (int i = 0; i <= last; i++)
			{
				Component c = parent.getComponent(i);
				if (!c.isVisible())
					continue;
				Dimension d = c.getPreferredSize();
				// Without horizontal fill a component is never wider than the column. The width
				// becomes negative when gaps and insets exceed the container.
				int w = x_hfill ? width : Math.min(d.width, width);
				int h = d.height;
				if (x_vfill && i == last)
					h = Math.max(d.height, ins.top + height - y);
				c.setBounds(ins.left + x_hgap, y, w, h);
				y += h + x_vgap;
			}
		}
	}
}
