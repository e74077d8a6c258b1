package com.gb.ap4.common.util;

/**
 * Class name helpers.
 */
public class ClassesUtil
{
	/**
	 * Class name of the object without its package ("a.b.Outer$Inner" gives "Outer$Inner");
	 * "null" for null.
	 */
	public static String getClassShortName(Object o)
	{
		if(o==null) return "null";
		String name=o.getClass().getName();
		// With no package, lastIndexOf gives -1 and the whole name is kept.
		return name.substring(name.lastIndexOf('.')+1);
	}
}
