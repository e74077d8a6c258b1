/*
 * Places each component from constraints stored in a map keyed by the component. Constraints are
 * cloned on add and on move, so later changes to the caller's object do not move anything.
 * getComponentBounds turns stored constraints into a rectangle offset by the insets, and
 * layoutContainer, preferredLayoutSize and moveLayoutComponent all go through it, so they agree on
 * every component's position.
 */
package com.gb.ap4.gui.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.HashMap;

/**
 * Absolute layout: every component sits at the position and size of its XYConstraints, measured
 * from the container's insets. A component added without constraints goes to 0,0 at its
 * preferred size. The preferred size of the container covers every visible component.
 */
public class XYLayout implements LayoutManager2
{
	HashMap x_constraints = new HashMap();

	public void addLayoutComponent(Component comp, Object constraints)
	{
		// Any other value, including the null passed by the name-based add, becomes 0,0 at
		// preferred size.
		if (constraints instanceof XYConstraints)
			x_constraints.put(comp, ((XYConstraints) constraints).clone());
		else
			x_constraints.put(comp, new XYConstraints(0, 0, -1, -1));
	}

	public void addLayoutComponent(String name, Component comp)
	{
		addLayoutComponent(comp, null);
	}

	public void removeLayoutComponent(Component comp)
	{
		x_constraints.remove(comp);
	}

	/**
	 * Gives the component new constraints and places it at once, without relaying out the others.
	 */
	public void moveLayoutComponent(Component comp, XYConstraints constraints, Container parent)
	{
		// Only this component gets setBounds; the parent is repainted but not validated.
		x_constraints.put(comp, constraints.clone());
		comp.setBounds(getComponentBounds(comp, parent.getInsets()));
		parent.repaint();
	}

	Rectangle getComponentBounds(Component comp, Insets ins)
	{
		XYConstraints c = (XYConstraints) x_constraints.get(comp);
		if (c == null)
			c = new XYConstraints(0, 0, -1, -1);
		// The preferred size is fetched only when one side is zero or less; e.g. constraints
		// 10,20,0,30 with preferred 80x25 and insets of 5 give the rectangle 15,25,80,30.
		Dimension pref = (c.width <= 0 || c.height <= 0) ? comp.getPreferredSize() : null;
		return new Rectangle(ins.left + c.x, ins.top + c.y, c.width <= 0 ? pref.width : c.width,
				c.height <= 0 ? pref.height : c.height);
	}

	public void layoutContainer(Container parent)
	{
		synchronized (parent.getTreeLock())
		{
			Insets ins = parent.getInsets();
			for (int i = 0; i < parent.getComponentCount(); i++)
			{
				Component comp = parent.getComponent(i);
				if (comp.isVisible())
					comp.setBounds(getComponentBounds(comp, ins));
			}
		}
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		synchronized (parent.getTreeLock())
		{
			Insets ins = parent.getInsets();
			int w = 0;
			int h = 0;
			for (int i = 0; i < parent.getComponentCount(); i++)
			{
				Component comp = parent.getComponent(i);
				if (!comp.isVisible())
					continue;
				Rectangle r = getComponentBounds(comp, ins);
				// r.x and r.y already include the left and top insets.
				w = Math.max(w, r.x + r.width);
				h = Math.max(h, r.y + r.height);
			}
			// Only the right and bottom insets are added; with insets of 5 and one component at
			// 10,20 sized 80x30 the result is 100x60.
			return new Dimension(w + ins.right, h + ins.bottom);
		}
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container parent)
	{
		// No upper limit on the container's size.
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container parent)
	{
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container parent)
	{
		return 0.5f;
	}

	/**
	 * Nothing is cached between layouts, so there is nothing to drop.
	 */
	public void invalidateLayout(Container parent)
	{
	}
}
