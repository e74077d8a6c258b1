package com.gb.ap4.gui.common;

/**
 * Position and size of one component in an XYLayout. A width or height of zero or less means the
 * component's preferred width or height.
 */
public class XYConstraints implements Cloneable
{
	int x;
	int y;
	int width;
	int height;

	public XYConstraints(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * The layout stores copies, so changing a constraints object after adding it does not move the
	 * component.
	 */
	public Object clone()
	{
		return new XYConstraints(x, y, width, height);
	}
}
