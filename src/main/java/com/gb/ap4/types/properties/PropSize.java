package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

import java.awt.Dimension;

/**
 * Width/height property exchanged as java.awt.Dimension and stored in BXML as text "w:h" using
 * DELIMITER.
 */
public class PropSize extends APProperty 
{
	static final char DELIMITER = ':';
	
	int x_width;
	int x_height;

	/**
	 * Constructs and initializes size with undefined dimensions.
	 * Flag {@link #hasValue()} is set to false.
	 */
	public PropSize()
	{
		init();
		setHasValue(false);
	}
	
	/**
	 * Constructs and initializes Size with ( {@link java.awt.Dimension#width width},
	 * {@link java.awt.Dimension#height height}) of given dimension.
	 * Flag {@link #hasValue()} is automatically set to true.
	 * @see #setHasValue(boolean)
	 * @param dim dimension to read size from.
	 */
	public PropSize(Dimension dim)
	{
		this(dim.width, dim.height);
		setHasValue(true);
	}

	/**
	 * Constructs and initializes Size with specified dimension.
	 * Flag {@link #hasValue()} is automatically set to true.
	 * @see #setHasValue(boolean)
	 * @param	w Width of object.
	 * @param	h Height of object.
	 */
	public PropSize(int w, int h)
	{
		x_width = w;
		x_height = h;
		setHasValue(true);
	}

	/**
	 * Reads "w:h" text, e.g. "320:240". A null value or text without the delimiter keeps -1 x -1;
	 * a part that does not parse as an int clears the value flag.
	 */
	public PropSize(BxmlElement el, StrConversionEnv env)
	{
		init();
		String val = el.getDataAsString(env);
		if (val == null) return;
		int idx = val.indexOf(DELIMITER);
		if (idx == -1) return;
		try
		{
			this.x_width = Integer.parseInt(val.substring(0, idx));
			this.x_height = Integer.parseInt(val.substring(idx+1));
		}
		catch(Exception ex)
		{
			setHasValue(false);
			return;
		}
		setHasValue(true);
	}
	
	public APProperty clone(APProperty prop)
	{
		PropSize ret = (PropSize)prop;
		// The value flag is copied after the setters, because each setter forces it to true.
		if (ret == null) ret = new PropSize(0, 0);
		ret.setWidth(getWidth());
		ret.setHeight(getHeight());
		ret.setHasValue(hasValue());
		return ret;
	}

	public BxmlElement getBxml(BxmlElement el, StrConversionEnv env)
	{
		if (el == null) el = new BxmlElement(getPropertyType());
		// Always writes the numbers, so an undefined size is saved as "-1:-1".
		el.setData(""+x_width+DELIMITER+x_height, env);
		return el;
	}

	public int getPropertyType()
	{
		return 125;
	}

	public void init()
	{
		super.init();
		this.x_width = -1;
		this.x_height = -1;
	}

	/**
	 * Gets width of sized object.
	 * @return width
	 */
	public int getWidth()
	{
		return x_width;
	}

	/**
	 * Sets width for object.
	 * @param	val new width 
	 */
	public void setWidth(int val)
	{
		this.x_width = val;
		setHasValue(true);
	}

	/**
	 * Gets heigth of sized object.
	 * @return height
	 */
	public int getHeight()
	{
		return x_height;
	}

	/**
	 * Sets height for object.
	 * @param	val new height 
	 */
	public void setHeight(int val)
	{
		this.x_height = val;
		setHasValue(true);
	}

	@Override
	public void setPropertyValue(Object object)
	{
		// Unlike the setters, this leaves the value flag unchanged.
		if (!isValid(object)) return;
		Dimension dim = (Dimension)object;
		this.x_width = dim.width;
		this.x_height = dim.height;
	}

	@Override
	public Object getPropertyValue()
	{
		return new Dimension(x_width,x_height);
	}
	
	public Dimension getDimension()
	{
		return (Dimension)getValue();
	}

	@Override
	public String getPropertyName()
	{
		return "Dimension";
	}

	@Override
	public String getPropertyDescription()
	{
		return "Object size";
	}
	
	@Override
	public String getPropertyCategory()
	{
		return "Appearance";
	}

	@Override
	public Class getPropertyClass()
	{
		return Dimension.class;
	}
	
	@Override
	public boolean isValid(Object value)
	{
		if (value == null) return false;
		if (!(value instanceof Dimension)) return false;
		Dimension dim = (Dimension)value;
		// Only strictly positive sizes are accepted, so a 0x5 Dimension is rejected.
		return dim.width > 0 && dim.height > 0;
	}

	@Override
	public int compare(Object value)
	{
		if (value == null) return -1;
		if (!(value instanceof Dimension)) return -1;
		Dimension dim = (Dimension)value;
		// Returns the argument minus this size, width first and then height; a null or
		// non-Dimension argument gives -1.
		int ret = dim.width - getWidth();
		if (ret != 0) return ret;
		return dim.height - getHeight();
	}

	@Override
	public void clearValue() 
	{
		// Sets both dimensions to 0, not to -1, and keeps the value flag.
		this.x_width = 0;
		this.x_height = 0;
	}
	
	@Override
	public int getPropertyFlags()
	{
		return 1;
	}
}
