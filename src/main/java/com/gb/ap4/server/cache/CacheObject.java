/*
 * Pairs a cached value with its primary key, so one map type can hold rows of any class.
 */
package com.gb.ap4.server.cache;

public class CacheObject
{
	Object _primaryKey;
	Object _cachedObject;

	public CacheObject(Object primaryKey, Object cachedObject)
	{
		_primaryKey = primaryKey;
		_cachedObject = cachedObject;
	}

	public Object getPrimaryKey()
	{
		return _primaryKey;
	}

	public Object getCachedObject()
	{
		return _cachedObject;
	}
}
