/*
 * Holds one file's size, path, name and an archive timestamp, so archiving code can sort and
 * filter files by age. The timestamp starts as the modification time; for log and transaction
 * files, a time parsed from the name replaces it when parsing succeeds.
 */
package com.gb.ap4.server.commonthread.archive;

import com.gb.ap4.common.log.Log;
import com.gb.ap4.common.util.TimeUtil;

import java.io.File;
import java.util.Date;

public class ArchivedFileInfo 
	{
	public static final int TYPE_LOG=0;
	public static final int TYPE_TRANSACTION=1;
	public static final int TYPE_ACTIVITYLOG=2;
	private long x_time;
	private int x_type;
	private long x_size;
	private String x_fullpath;
	private String x_name;
	
	public ArchivedFileInfo(File f, int type)
		{
		x_type=type;
		x_size=f.length();
		x_time=f.lastModified();
		x_fullpath=f.getAbsolutePath();
		x_name=f.getName();
		// Only TYPE_LOG and TYPE_TRANSACTION names are parsed; TYPE_ACTIVITYLOG and any other
		// value keep the modification time.
		switch (x_type)
			{
			case TYPE_LOG:					convertLogTime(f.getName(), f);break;
			case TYPE_TRANSACTION:			convertTransactionTime(f.getName(), f); break;
			}
		}
	
	public long getTime() {
		return x_time;
	}
	public void setTime(long val_) {
		x_time = val_;
	}
	public int getType() {
		return x_type;
	}
	public void setType(int val_) {
		x_type = val_;
	}
	public long getSize() {
		return x_size;
	}
	public void setSize(long val_) {
		x_size = val_;
	}
	public String getFullpath() {
		return x_fullpath;
	}
	public void setFullpath(String val_) {
		x_fullpath = val_;
	}
	public String getName() {
		return x_name;
	}
	
	private void convertLogTime(String name, File f)
		{
		//TB-2010-01-05.log
		//LG-2010-01-05.log
		//test-2010-01-05.log
		String[] prefx=Log.getLogPreffixesForArchive();
		int i;
		// When no prefix matches, i ends equal to prefx.length, the indexing below throws, and the
		// catch keeps the modification time.
		for (i=0; i<prefx.length; i++)
			{
			if (name.startsWith(prefx[i]+"-")) {break;}
			}
		try {
			//got prefix
			name=name.substring(prefx[i].length()+1);
			//2010-01-05.log
			int idx=name.indexOf(".log");
			// A name without ".log" gives idx -1, so substring throws and the modification time is
			// kept.
			name=name.substring(0,idx);
			Date dt=TimeUtil.parseDateStringFromLog(name);
			x_time=dt.getTime();
			}catch (Exception ex)
				{
				x_time=f.lastModified();
				}
		}
	
	private void convertTransactionTime(String name, File f)
		{
		//1268311430608-FTPServer.lll
		try {
			// The text before the first '-' is read as epoch milliseconds, so "12345-x.lll" gives
			// 12345; a missing '-' or a non-numeric prefix throws and falls back to the
			// modification time.
			int idx= name.indexOf('-');
			String str=name.substring(0, idx);
			x_time=Long.parseLong(str);
			}catch (Exception ex)
				{
				x_time=f.lastModified();
				}
		}
	}
