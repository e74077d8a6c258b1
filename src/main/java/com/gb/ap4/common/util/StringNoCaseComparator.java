package com.gb.ap4.common.util;

import java.util.Comparator;

/**
 * Orders strings ignoring case; null sorts first.
 */
public class StringNoCaseComparator implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		if(o1==null) return (o2==null) ? 0 : -1;
		if(o2==null) return 1;
		// Values that are not strings are compared by their toString text.
		return o1.toString().compareToIgnoreCase(o2.toString());
	}
}
