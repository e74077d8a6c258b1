/*
 * Keeps one c3p0 connection pool per distinct URL, user and password, creating and configuring it
 * on first request. Lookup and creation are synchronized, so concurrent connects to the same
 * database share a single pool.
 */
package com.gb.ap4.server.sqlbase;

import com.gb.ap4.common.LogClient;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.util.Hashtable;

public class SqlServerPoolManager {
	int x_cnt = 0;
	
	/**
	 * The key is the URL, user and password joined with "::".
	 */
	Hashtable<String, ComboPooledDataSource> x_dataSources;  //connection key -> data source
	
	public SqlServerPoolManager() {
		x_dataSources = new Hashtable<String, ComboPooledDataSource>();
	}
	
	public synchronized ComboPooledDataSource findDataSource(String url, SqlServer serv, 
			DatabaseConfig cfg, LogClient lc) throws Exception  {
		// Counts every lookup, whether it hits or misses.
		x_cnt++;
		
		String hashString = url + "::" + cfg.getUser() + "::" + cfg.getPassword();
		
		ComboPooledDataSource ret = x_dataSources.get(hashString);
		if (ret != null) {
			if (lc != null) {
				lc.log(4, "Busy connections: " + ret.getNumBusyConnections() + " " +
					" Idle connections: " + ret.getNumIdleConnections() );
			}
			return ret;
		}
		
		ret = new ComboPooledDataSource();
		// Registered before it is configured; the method is synchronized, so no other caller sees
		// it half set up.
		x_dataSources.put(hashString, ret);
		
	    ret.setDriverClass( serv.getDriverClassName() );
	    ret.setJdbcUrl( url );
	    
		// Starts with five connections and grows five at a time up to the configured maximum; the
		// checkout timeout also comes from the config.
		ret.setMinPoolSize(5);
		ret.setAcquireIncrement(5);
		ret.setMaxPoolSize( cfg.getMaxPoolSize() );
		ret.setCheckoutTimeout( cfg.getPoolAcquireTimeout() );

		// User and password are set only when non-empty, so credentials carried in the URL are not
		// overridden.
		if ( cfg.getUser() != null && cfg.getUser().length() > 0 ) {
			ret.setUser( cfg.getUser() );
		}
		if ( cfg.getPassword() != null && cfg.getPassword().length() > 0 ) {
			ret.setPassword(cfg.getPassword());
		}

		return ret;		
	}
}
