/*
 * Holds the single set of per-table cache stores, with a users store and a clients store
 * registered under integer type keys. The validator thread reaches them through an iterator.
 */
package com.gb.ap4.server.cache;

import com.gb.ap4.server.Server;
import com.gb.ap4.server.ServerConfig;

import java.util.HashMap;
import java.util.Iterator;

public class Cache
{
	private static Cache xs_instance = null;

	private static final int	CACHEOBJECT_USERS 				= 0;
	private static final int	CACHEOBJECT_CLIENTS				= 1;
	private static final int	CACHEOBJECT_PROJECTS			= 2;
	private static final int	CACHEOBJECT_USERS2PROJECTS		= 3;
	private static final int	CACHEOBJECT_SESSIONPASSWORDS	= 4;

	private ServerConfig _scfg;

	private HashMap<Integer, CacheData> _cacheData;

	public Cache(ServerConfig scfg, Server server)
	{
		// Only one Cache may exist. A second construction throws before any state is touched.
		if(xs_instance != null)
			throw new RuntimeException(getClass().getSimpleName()+" already created.");
		xs_instance = this;
		_scfg = scfg;

		_cacheData = new HashMap<>();

		initCache();


	}

	private void initCache() {
		_cacheData.put(CACHEOBJECT_USERS, new CDUsers(CACHEOBJECT_USERS));
		_cacheData.put(CACHEOBJECT_CLIENTS, new CDClients(CACHEOBJECT_CLIENTS));
	}

	/**
	 * Iterates the live values view of the map, so the entries are not snapshotted.
	 */
	Iterator<CacheData> getAllCacheData()
	{
		return _cacheData.values().iterator();
	}


}
