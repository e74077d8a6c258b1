/*
 * Describes the AP4_Clients table to the cache, keyed by ClientId, so the validator thread can
 * checksum it.
 */
package com.gb.ap4.server.cache;

import java.sql.ResultSet;

public class CDClients extends CacheData
{
	public CDClients(int type)
	{
		super(type);
	}

	@Override
	public void addCacheObject(ResultSet rs)
	{
	}

	@Override
	public String getTableName()
	{
		return "AP4_Clients";
	}

	@Override
	String getPrimaryKeyFieldName()
	{
		return "ClientId";
	}

	@Override
	Object getCopy(CacheObject co)
	{
		return null;
	}
}
