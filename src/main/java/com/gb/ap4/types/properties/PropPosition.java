/*
 * Stores an integer x/y position as a property, reading and writing a Bxml element's text in the
 * form "x:y" and exposing the pair as a java.awt.Point for editing. The Bxml constructor and
 * getBxml share that colon format, and clone copies both coordinates and the has-value flag into a
 * reused or new instance.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

import java.awt.Point;

public class PropPosition extends APProperty
{
	/**
	 * Coordinates; init sets both to -1 before any parsing.
	 */
	int x_x;
	int x_y;
	
	
	public PropPosition()
	{
		init();
		setHasValue(false);
	}
	
	public PropPosition(Point pnt)
	{
		this(pnt.x, pnt.y);
		setHasValue(true);
	}

	public PropPosition(int x, int y)
	{
		this.x_x = x;
		this.x_y = y;
		setHasValue(true);
	}

	/**
	 * Parses the text before and after the first colon, so "12:34" gives x 12 and y 34. Text
	 * without a colon returns early with -1,-1. A bad number clears the has-value flag, and since
	 * x is assigned first, "5:z" leaves x 5 and y -1.
	 */
	public PropPosition(BxmlElement el, StrConversionEnv env)
	{
		init();
		String val = el.getDataAsString(env);
		if (val == null) return;
		int idx = val.indexOf(':');
		if (idx == -1) return;
		try
		{
			this.x_x = Integer.parseInt(val.substring(0, idx));
			this.x_y = Integer.parseInt(val.substring(idx+1));
		}
		catch(Exception ex)
		{
			setHasValue(false);
			return;
		}
		setHasValue(true);
	}
	
	
	@Override
	public APProperty clone(APProperty prop)
	{
		// A given target must be a PropPosition or the cast throws.
		PropPosition ret = (PropPosition)prop;
		if (ret == null) ret = new PropPosition(0, 0);
		ret.setX(getX());
		ret.setY(getY());
		ret.setHasValue(hasValue());
		return ret;
	}

	@Override
	public BxmlElement getBxml(BxmlElement el, StrConversionEnv env)
	{
		if (el == null) el = new BxmlElement(getPropertyType());
		el.setData(""+x_x+':'+x_y, env);
		return el;
	}

	@Override
	public int getPropertyType()
	{
		return 126;
	}

	@Override
	public void init()
	{
		super.init();
		this.x_x = -1;
		this.x_y = -1;
	}

	public int getX()
	{
		return x_x;
	}

	public void setX(int val)
	{
		this.x_x = val;
		setHasValue(true);
	}

	public int getY()
	{
		return x_y;
	}

	public void setY(int val)
	{
		this.x_y = val;
		setHasValue(true);
	}

	@Override
	public void setPropertyValue(Object object)
	{
		if (!isValid(object)) return;
		Point pnt = (Point)object;
		this.x_x = pnt.x;
		this.x_y = pnt.y;
		setHasValue(true);
	}

	@Override
	public Object getPropertyValue()
	{
		// A fresh Point each call, so changing it does not change this property.
		return new Point(x_x,x_y);
	}
	
	public Point getPoint()
	{
		return (Point)getValue();
	}

	@Override
	public String getPropertyName()
	{
		return "Position";
	}

	@Override
	public String getPropertyDescription()
	{
		return "Object position";
	}

	@Override
	public String getPropertyCategory()
	{
		return "Appearance";
	}

	@Override
	public Class getPropertyClass()
	{
		return Point.class;
	}

	@Override
	public boolean isValid(Object value)
	{
		if (value == null) return false;
		if (value instanceof Point)
			return true;
		return false;
	}

	@Override
	public int compare(Object value)
	{
		if (value == null) return -1;
		if (!(value instanceof Point)) return -1;
		Point pnt = (Point)value;
		// Orders by x difference, then y: comparing (5,7) with stored (3,7) returns 2.
		int ret = pnt.x - getX();
		if (ret != 0) return ret;
		return pnt.y - getY();
	}

	@Override
	public void clearValue()
	{
		this.x_x = 0;
		this.x_y = 0;
	}
	
	@Override
	public int getPropertyFlags()
	{
		return 1;
	}
}
