package com.gb.ap4.common;

import com.gb.ap4.common.bxml.BxmlElement;

/**
 * An id with a name, as a user or survey entry of a database integration: an element holding
 * Id (84), Name (85) and Flags (130). Bit 1 of the flags marks the entry as selected.
 */
public class NamedObject
{
	int x_id;
	String x_name;
	int x_flags;

	public NamedObject(BxmlElement el, StrConversionEnv env)
	{
		x_id = el.getElementDataAsInteger(84, 0, env);
		x_name = el.getElementDataAsString(85, 0, env);
		// A missing Flags element reads as -1, which would set every bit.
		x_flags = (el.getElement(130, 0) == null) ? 0 : el.getElementDataAsInteger(130, 0, env);
	}

	public BxmlElement getBxmlElement(int tag, StrConversionEnv env)
	{
		BxmlElement ret = new BxmlElement(tag);
		ret.addChild(84, x_id, env);
		if (x_name != null)
			ret.addChild(85, x_name, env);
		ret.addChild(130, x_flags, env);
		return ret;
	}

	public int getId()
	{
		return x_id;
	}

	public String getName()
	{
		return x_name;
	}

	public boolean isBitSet(int bit)
	{
		return (x_flags & (1 << bit)) != 0;
	}

	public void clearBit(int bit)
	{
		x_flags &= ~(1 << bit);
	}
}
