package com.gb.ap4.gui.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lines the visible components up left to right in one row at their preferred sizes, hgap pixels
 * apart and vgap pixels below the top. The alignment places the row at the LEFT, CENTER or RIGHT
 * of the container. Unlike FlowLayout the row never wraps.
 */
public class HorizontalFlowLayout implements LayoutManager
{
	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;

	int x_align;
	int x_hgap = 5;
	int x_vgap = 5;

	public HorizontalFlowLayout(int align)
	{
		x_align = align;
	}

	public void setHgap(int hgap)
	{
		x_hgap = hgap;
	}

	public void setVgap(int vgap)
	{
		x_vgap = vgap;
	}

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
				// Hidden components take neither space nor a gap.
				if (!c.isVisible())
					continue;
				Dimension d = c.getPreferredSize();
				w += d.width;
				h = Math.max(h, d.height);
				n++;
			}
			// Gaps lie only between components: three 40-pixel components with hgap 5 make 130.
			if (n > 1)
				w += (n - 1) * x_hgap;
			// vgap is added both above and below the row.
			return new Dimension(w + ins.left + ins.right, h + 2 * x_vgap + ins.top + ins.bottom);
		}
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		// Minimum equals preferred because the row never wraps or shrinks.
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent)
	{
		synchronized (parent.getTreeLock())
		{
			Insets ins = parent.getInsets();
			int width = parent.getWidth() - ins.left - ins.right;
			int used = preferredLayoutSize(parent).width - ins.left - ins.right;
			int x = ins.left;
			// When the container is narrower than the row, the offset stays 0, so the row starts
			// at the left edge and is cut off on the right.
			if (x_align == CENTER)
				x += Math.max(0, (width - used) / 2);
			else if (x_align == RIGHT)
				x += Math.max(0, width - used);

			for (int i = 0; i < parent.getComponentCount(); i++)
			{
				Component c = parent.getComponent(i);
				if (!c.isVisible())
					continue;
				Dimension d = c.getPreferredSize();
				// Components keep their preferred height; they are neither stretched nor centred
				// vertically.
				c.setBounds(x, ins.top + x_vgap, d.width, d.height);
				x += d.width + x_hgap;
			}
		}
	}
}
