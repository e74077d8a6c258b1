/*
 * Runs in the background, checking each cache store's table checksum and reloading the store when
 * the checksum has changed. action repeats the scan until the thread status becomes 2 and waits on
 * a semaphore between passes. stopThread releases that semaphore, so a waiting thread wakes and
 * exits without sleeping out the interval.
 */
package com.gb.ap4.server.cache;

import com.gb.ap4.common.Semaphore;
import com.gb.ap4.server.Server;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.ServerThread;
import com.gb.ap4.server.sqlbase.SqlException;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.CacheSql;

import java.util.Iterator;

public class CacheValidatorThread extends ServerThread
{
	/**
	 * Evaluates to 6000, the bound passed to the semaphore wait between scans.
	 */
	static final long SCAN_INTERVAL = 60 * 100;
	Cache _cache;
	Semaphore _sem;

	public CacheValidatorThread(ServerConfig _cfg, Object _attr, Server _server, Cache cache)
	{
		super(_cfg, _attr, _server);
		_cache = cache;
		_sem = new Semaphore(0);
	}


	@Override
	public String getLogPreffix()
	{
		return getMyName()+"-";
	}

	@Override
	public int getIdNumber()
	{
		return 1;
	}

	@Override
	public String getMyName()
	{
		return getClass().getSimpleName();
	}

	@Override
	public boolean preRun()
	{
		return true;
	}

	@Override
	public void action()
	{

		while (true)
		{
			scanCacheTables();
			// status 2: thread is stopping
			if(getStatus() == 2)
			{
				break;
			}

			try
			{
				// Blocks until stopThread releases _sem or the interval passes. In either case,
				// the status check below decides whether to scan again.
				_sem.attempt(SCAN_INTERVAL);
			}
			catch (Exception ex)
			{
			}


			if(getStatus() == 2)
			{
				break;
			}
		}
	}

	@Override
	public void stopThread()
	{
		super.stopThread();
		// The release comes after super.stopThread, so the loop it wakes finds the stopping status
		// when it checks.
		_sem.release();
	}

	private void scanCacheTables()
	{
		debug("Scanning all cache data. Connecting to DB");
		SqlServer serv = null;
		try
		{
			// A new connection is opened for each pass and closed in finally. An exception ends
			// the pass for any stores not yet checked, and they are retried on the next scan.
			serv = SqlServer.createSqlServer(x_cfg.getDbCfg());
			serv.connect(getClass().getSimpleName(), this);
			Iterator<CacheData> it = _cache.getAllCacheData();

			while(it.hasNext())
			{
				CacheData cd = it.next();

				// Clearing and reloading happen under the store's monitor, so any code that
				// synchronizes on the same CacheData waits until the reload finishes.
				synchronized (cd)
				{
					int newChecksum = CacheSql.getChecksum(cd.getTableName(), serv);
					if(newChecksum != cd.getCheckSum())
					{
						debug("New checksum ="+newChecksum+", oldCheckSum="+cd.getCheckSum()+" for table "+cd.getTableName());
						cd.clearCacheData();
						CacheSql.readDataToCache(cd, serv);
						// The checksum is stored only after the reload succeeds. If reading
						// throws, the old checksum stays and the next pass tries again.
						cd.setCheckSum(newChecksum);
						debug("Reading done.");
					}
				}
			}

		}
		catch (Exception ex)
		{
			error("Unable to check cache : "+ex.getMessage(), ex);
		}
		finally
		{
			if(serv != null)
			{
				try
				{
					serv.close();
				} catch (SqlException ex)
				{
				}
			}
		}

	}
}
