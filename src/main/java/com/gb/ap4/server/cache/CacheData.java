/*
 * Base for one cached table. Subclasses name the table and its key field and turn rows into
 * CacheObjects. This class keeps those objects by primary key, together with the table checksum
 * seen at the last load.
 */
package com.gb.ap4.server.cache;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public abstract class CacheData
{
	private int _type;
	private int	_checkSum;
	private Map<Object, CacheObject> _cacheData;

	public CacheData(int type)
	{
		_type = type;
		// -1 marks a store that has never been loaded, so the first checksum read normally differs
		// and triggers a load.
		_checkSum = -1;
		_cacheData = new HashMap<>(100);
	}

	public abstract void addCacheObject(ResultSet rs) throws SQLException;

	public int getCheckSum()
	{
		return _checkSum;
	}

	public void setCheckSum(int checkSum)
	{
		_checkSum = checkSum;
	}

	public int getType()
	{
		return _type;
	}

	public void clearCacheData()
	{
		_cacheData.clear();
	}

	abstract public String getTableName();

	abstract String getPrimaryKeyFieldName();

	abstract Object getCopy(CacheObject co);

	void addCacheData(Object pkkey, CacheObject cachedObject)
	{
		_cacheData.put(pkkey, cachedObject);
	}
}
