package com.gb.ap4.tools.tvtest;

import com.gb.ap4.common.util.IniWork;
import com.gb.ap4.server.sqlbase.DatabaseConfig;

public class TestTvReadAndInsert
{
	public static void main(String[] args)
	{
		DatabaseConfig dbcfg = new DatabaseConfig( new IniWork(args[0]) );
		// Starts 100 writer and 100 reader threads, each with its own connection, that run until the
		// process is killed.
		for (int i=0; i<100; i++) {
			new WriteTvTest(dbcfg, i).start();
			new ReadTvTest(dbcfg, i).start();
		}
	}
}
