/*
 * All five policy calls funnel into step, which walks the array round from a start slot. indexOf
 * turns the current component into that slot, so focus on a child of a listed container counts as
 * being on that container. The first and last components start the walk just outside the array, at
 * -1 going forward or at length going back, so slot 0 or the last slot is tried first.
 */
package com.gb.ap4.gui.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

/**
 * Focus order given as a list of components; Tab walks it round, skipping components that are
 * hidden, disabled or not focusable.
 */
public class DlgFocusTraversalPolicy extends FocusTraversalPolicy
{
	private Component[] x_order;

	public DlgFocusTraversalPolicy(Component[] order)
	{
		x_order = order;
	}

	public Component getComponentAfter(Container root, Component c)
	{
		return step(indexOf(c), 1);
	}

	public Component getComponentBefore(Container root, Component c)
	{
		return step(indexOf(c), -1);
	}

	public Component getFirstComponent(Container root)
	{
		return step(-1, 1);
	}

	public Component getLastComponent(Container root)
	{
		return step(x_order.length, -1);
	}

	public Component getDefaultComponent(Container root)
	{
		return getFirstComponent(root);
	}

	int indexOf(Component c)
	{
		for (int i = 0; i < x_order.length; i++)
			if (x_order[i] == c || (c != null && x_order[i] instanceof Container && ((Container) x_order[i]).isAncestorOf(c)))
				return i;
		return -1;
	}

	Component step(int from, int dir)
	{
		int n = x_order.length;
		if (n == 0)
			return null;
		int idx = from;
		for (int k = 0; k < n; k++)
		{
			// The double modulo keeps a negative index in range: with 4 slots, idx 0 and dir -1
			// give (-1 % 4 + 4) % 4 = 3.
			idx = ((idx + dir) % n + n) % n;
			Component c = x_order[idx];
			if (c != null && c.isShowing() && c.isEnabled() && c.isFocusable())
				return c;
		}
		// Each slot has been tried once, and none was shown, enabled and focusable; this is also
		// the result when every slot is null.
		return null;
	}
}
