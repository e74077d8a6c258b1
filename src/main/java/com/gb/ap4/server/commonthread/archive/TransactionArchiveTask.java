/*
 * Archives and deletes aged data, either as a periodic server task or standalone through main.
 * archive() first runs calculateMaxAge, which sets the cutoff x_maxAge, the grouping field
 * x_archiveType and x_curTime; every later step reads these. Old transaction and log files are
 * zipped into archives grouped by month or day, and the originals are deleted once their archive
 * closes. Activity log rows are zipped the same way and then removed from the database, and old
 * SSS files are deleted. The fields x_outputSize and x_filecount count the current zip's bytes and
 * entries, shared by the zip helpers to split large archives.
 */
package com.gb.ap4.server.commonthread.archive;

import com.gb.ap4.common.Constant;
import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.FileUtil;
import com.gb.ap4.common.util.NumberUtil;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.Server;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.commonthread.CommonServerThread;
import com.gb.ap4.server.commonthread.CommonThreadTask;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.ActivityLogSql;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TransactionArchiveTask extends CommonThreadTask
	implements Comparator<ArchivedFileInfo>
	{
	/**
	 * The limits are 536,870,912 uncompressed bytes and 16384 entries. Both are checked only after
	 * an entry is added, so an archive can go past them by one entry.
	 */
	static final long MAXUNZIPSIZE=512*1024*1024;
	static final int MAXFILESPERARCHIVE=(1024*16);
	
	static final int BLOCK_SIZE=16384;
	
	/**
	 * -1 means the task has not run yet in this instance; action() compares its day of year with
	 * the current day.
	 */
	long x_lastProcessedTime;
	LogClient x_log=null;
	GregorianCalendar x_curTime;
	ServerConfig x_cfg;
	long x_maxAge;
	long x_outputSize;
	int x_filecount;
	Random x_rnd=new Random(System.currentTimeMillis());
	boolean x_standaloneVersion;
	boolean x_enabled;
	int x_archiveType;
	
	public TransactionArchiveTask(CommonServerThread cst)
		{
		super(cst);
		x_cfg=cst.getServer().getConfig();
		x_lastProcessedTime=-1;
		x_standaloneVersion=false;
		// The common server thread doubles as the log client; the standalone constructor leaves
		// x_log null, so log() falls back to stdout.
		x_log=cst;
		}
	
	public TransactionArchiveTask(ServerConfig cfg, boolean standaloneVersion)
		{
		super(null);
		x_cfg=cfg;
		x_lastProcessedTime=-1;
		x_standaloneVersion=standaloneVersion;
		}
	
	public void action(ServerConfig cfg, Server s)
		{
		int lastRunDay=-1;
		GregorianCalendar
			gcLastRuntime=new GregorianCalendar(),
			gcCurTime=new GregorianCalendar();
			gcCurTime.setTimeInMillis(System.currentTimeMillis());
		if (x_lastProcessedTime!=-1)
			{
			gcLastRuntime.setTimeInMillis(x_lastProcessedTime);
			lastRunDay=gcLastRuntime.get(GregorianCalendar.DAY_OF_YEAR);
			}
		int curDay=gcCurTime.get(GregorianCalendar.DAY_OF_YEAR);
		// Only DAY_OF_YEAR is compared, so a run four hours later on the same day returns here,
		// and the next day's first call archives.
		if (curDay==lastRunDay)
			{
			log(3, "DD: waiting till next day");
			//already processed on current day, skip
			return;
			}
		// The timestamp is set before archive() runs, so an archive run that fails part-way is not
		// repeated the same day.
		x_lastProcessedTime=System.currentTimeMillis();
		
		archive();
		}
	
	void setLogClient(LogClient lc)
		{
		x_log=lc;
		}
	
	/**
	 * Removes old logs and transactions, the activity log when standalone or master, and old SSS files.
	 */
	public void archive()
		{
		x_enabled=true;
		calculateMaxAge();
		// The disabled path only logs and returns; nothing is removed. With age 0, x_maxAge
		// keeps its previous value, or 0 on the first run.
		if (!x_enabled)
			{
			log(3, "Autoarchive disabled");
			return;
			} 
		removeLogsAndTransactions();
		// Activity log removal runs only standalone or on the master, whereas files are processed
		// on every node.
		if (x_standaloneVersion || x_cfg.isMaster())
			{
			removeActivityLog();
			}
		removeSSSfiles();
		}

	void calculateMaxAge()
		{
		GregorianCalendar calendar=new GregorianCalendar();
		String ma;
		int field;
		int diff;
		
		ma=x_cfg.getLogMaxAge();
		x_curTime=new GregorianCalendar();
		x_curTime.setTimeInMillis(System.currentTimeMillis());
		//at least one month backwards, 1W or 5D
		field=GregorianCalendar.MONTH;
		try {
			// The setting is a count followed by a unit letter: "5D" gives diff 5 with days, "2W"
			// gives weeks, and any other letter gives months. A null, empty or non-numeric value
			// lands in the catch and means one month.
			diff=Integer.parseInt(ma.substring(0,ma.length()-1));
			if (diff==0)
				{
				//means infinity
				x_enabled=false;
				return;
				}
			char c=ma.substring(ma.length()-1).toUpperCase().charAt(0);
			switch (c)
				{
				case 'D': field=GregorianCalendar.DAY_OF_MONTH; break;
				case 'W': field=GregorianCalendar.WEEK_OF_YEAR; break;
				default: field=GregorianCalendar.MONTH; break;
				}
			}catch (Throwable ex)
				{
				diff=1;
				field=GregorianCalendar.MONTH;
				}
		x_archiveType=field;
		calendar.setTimeInMillis(x_curTime.getTimeInMillis());
		// getLeastMaximum gives 23, 59, 59 and 999 here, so the calendar moves to the last
		// millisecond of the current day.
		calendar.set(GregorianCalendar.HOUR_OF_DAY, 
			calendar.getLeastMaximum(GregorianCalendar.HOUR_OF_DAY));
		calendar.set(GregorianCalendar.MINUTE, 
				calendar.getLeastMaximum(GregorianCalendar.MINUTE));
		calendar.set(GregorianCalendar.SECOND, 
				calendar.getLeastMaximum(GregorianCalendar.SECOND));
		calendar.set(GregorianCalendar.MILLISECOND, 
			calendar.getLeastMaximum(GregorianCalendar.MILLISECOND));
		switch (field)
			{
			case GregorianCalendar.MONTH:
				// Month mode moves to the month's last day, so "1M" gives the end of the same day
				// number one month back, clamped by add() to that month's length.
				calendar.set(GregorianCalendar.DAY_OF_MONTH, 
						calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
				break;
			case GregorianCalendar.WEEK_OF_YEAR:
				// Week mode moves to the week's last day (the DAY_OF_WEEK maximum) before stepping
				// back diff weeks.
				calendar.set(GregorianCalendar.DAY_OF_WEEK, 
						calendar.getActualMaximum(GregorianCalendar.DAY_OF_WEEK));
				break;
			}
		calendar.add(field, -diff);
		x_maxAge=calendar.getTimeInMillis();
		log(3, "Maximum log age="+TimeUtil.getDateTimeString(x_maxAge));
		}
	
	void removeActivityLog()
		{
		ZipOutputStream zos=null;
		Hashtable<String, String> entries=new Hashtable<String, String>();
		x_outputSize=0;
		x_filecount=0;
		int curYearMonth = 0;
		try {
			SqlServer serv=SqlServer.createSqlServer(x_cfg);
			serv.connect("TransactionArchiveTask", null);
			
			if (!x_cfg.getLogAutoarchiveRemoveOnly())
				{
				log(4, "Start reading activity log");
				ResultSet rs=ActivityLogSql.readActivityLog(x_maxAge, serv);
				while (rs.next())
					{
					ActivityLog al=new ActivityLog(rs);
					int newYearMonth = calculateYearMonthDate(al.getTimestampForArchive(x_curTime.getTimeInMillis()));
					// Rows are zipped by the year-month or day key from calculateYearMonthDate, so
					// a key change closes the current zip and processOneFile opens a new one.
					if ((zos!=null) && (curYearMonth != newYearMonth))
						{
						closeZip(zos, null);
						zos = null;
						}
					curYearMonth=newYearMonth;
					zos=processOneFile(al, zos, entries);
					try {
						Thread.yield();
						}catch (Exception ex_) {}
					}
				closeZip(zos, null);
				rs.getStatement().close();
				rs.close();
				}
			// This runs even in remove-only mode, so rows are deleted whether or not they were
			// archived.
			ActivityLogSql.removeOldActivityLog(x_maxAge, serv, this);
			serv.close();
			}catch (Throwable ex)
				{
				error("Exception in actionRemoveActivityLog: "+ex.getMessage(), ex);
				}
		}
	
	ZipOutputStream processOneFile(ActivityLog al, ZipOutputStream zos, Hashtable<String, String> entries)
			throws Exception
		{
		BxmlElement el;
		byte[] data;
		el=al.getBxml(null, StrConversionEnv.SCE_CLIENT, false);
		data=el.getBinary(null).getRealData();
		// A null zos means no archive is open, so a new one is named from this row's timestamp and
		// the per-archive counters and entry-name set are reset.
		if (zos==null)
			{
			zos=openZip(al.getTimestampForArchive(x_curTime.getTimeInMillis()), "ActivityLog");
			x_outputSize=0;
			x_filecount=0;
			entries.clear();
			}
		String entryName=getActivityLogEntryName(al, entries);
		ZipEntry ze=new ZipEntry(entryName);
		ze.setMethod(ZipEntry.DEFLATED);
		ze.setTime(al.getActivityDate());
		zos.putNextEntry(ze);
		//add data to the stream and flush
		zos.write(data, 0, data.length);
		zos.closeEntry();
		zos.flush();
		x_outputSize+=data.length;
		x_filecount++;
		// Once a limit is passed, the archive is closed and null is returned, so the next row
		// opens a new numbered archive.
		if (needToOpenNewZip())
			{
			closeZip(zos, null);
			zos=null;
			x_outputSize=0;
			x_filecount=0;
			entries.clear();
			}
		return zos;
		}

	
	String getActivityLogEntryName(ActivityLog al, Hashtable<String, String> entries)
		{
		int i=0;
		// Entries are filed under a date folder and a half-hour folder, named with the activity
		// time and device id. A repeated name gets "_0", then "_1", and so on. The entries map
		// holds only names used in the current zip.
		String entryName=FileUtil.appendFileSeparator2path(TimeUtil.getDateString4File(al.getActivityDate()));
		entryName+=FileUtil.appendFileSeparator2path(TimeUtil.getHoutHalfHour(al.getActivityDate()))+
			al.getActivityDate()+"-";
		
		if ((al.getDeviceId()!=null) && (al.getDeviceId().length()!=0))
			{
			entryName+=al.getDeviceId();
			}
		else
			{
			//unknown device ID - put random number
			
			entryName+="UNKNOWN-"+x_rnd.nextInt();
			}
		String tmpe=entryName;
	     while (entries.containsKey(tmpe))
	    	 {
	    	 tmpe=entryName+"_"+i;
	         i++;
	         }
	     entryName=tmpe;
	     entries.put(entryName, entryName);
		entryName+=".albxml";
		return entryName;
		
		}
	
	void removeLogsAndTransactions()
		{		
		Vector<ArchivedFileInfo> filelistTransactions=new Vector<ArchivedFileInfo>();
		Vector<ArchivedFileInfo> filelistLogs=new Vector<ArchivedFileInfo>();
		Vector<File> folderListTransactions=new Vector<File>();
		Vector<File> folderListLogs=new Vector<File>();
		
		// Both scans record every subfolder, but only files older than x_maxAge.
		scanFolder(filelistTransactions, folderListTransactions, new File(x_cfg.getTransactionFolder()), ArchivedFileInfo.TYPE_TRANSACTION);
		scanFolder(filelistLogs, folderListLogs, new File(x_cfg.getLogPath()), ArchivedFileInfo.TYPE_LOG);
		log(3, "Scanning complete. Founded "+filelistLogs.size()+" logs and "+filelistTransactions.size()+" transactions.");
		if (!x_cfg.getLogAutoarchiveRemoveOnly())
			{
			try {
				zipFiles(filelistTransactions, "Transactions");
				zipFiles(filelistLogs, "Logs");
				}catch (Exception ex)
					{
					error("Error in file processing: "+ex.getMessage() +" "+ex);
					ex.printStackTrace();
					}
			}
		else
			{
			removeProcessedFiles(filelistLogs);
			removeProcessedFiles(filelistTransactions);
			}	
		//remove empty folders in backwards order
		removeEmptyFolder(folderListTransactions);
		removeEmptyFolder(folderListLogs);
		}
	
	void removeEmptyFolder(Vector<File> folderList)
		{
		//remove empty folders in backwards order
		for (int i=folderList.size()-1; i>=0; i--)
			{
			File f=folderList.elementAt(i);
			File list[]=f.listFiles();
			// A null listing (not a directory or unreadable) still reaches delete().
			if ((list!=null) && (list.length>0)) continue;
			boolean rc=f.delete();
			if (!rc)
				{
				log(3, "Unable to remove folder "+f.getAbsolutePath());
				}
			}
		}
		
	void zipFiles(Vector<ArchivedFileInfo> filelist, String filenamePrefix) throws Exception
		{
		ZipOutputStream zos=null;
		Vector<ArchivedFileInfo> localProcFile=new Vector<ArchivedFileInfo>();
		ArchivedFileInfo curFile;
		int curYearMonth=0, newYearMonth;
		//sort files by date and time
		Collections.sort(filelist, this);

		for (int i=0; i<filelist.size(); i++)
			{
			curFile=filelist.elementAt(i);
			newYearMonth = calculateYearMonthDate(curFile.getTime());
			if ((zos==null) || (curYearMonth!=newYearMonth))
				{
				// Files are deleted only when closeZip receives localProcFile. Files added to an
				// archive closed for size are therefore deleted at the next such call, after that
				// archive is complete.
				closeZip(zos, localProcFile);
				zos=openZip(curFile.getTime(), filenamePrefix);
				curYearMonth=newYearMonth;
				x_outputSize=0;
				x_filecount=0;
				}
			x_outputSize+=addFile2Zip(zos, curFile);
			x_filecount++;
			localProcFile.add(curFile);
			if (needToOpenNewZip())
				{
				closeZip(zos, null);
				zos=null;
				x_outputSize=0;
				x_filecount=0;
				}
			}
		if (zos!=null)
			{
			closeZip(zos, localProcFile);
			}
		}

	long addFile2Zip(ZipOutputStream zos, ArchivedFileInfo fi) throws Exception
		{
		long size=0;
		byte[] data=new byte[BLOCK_SIZE];
		File rootFolder=new File(x_cfg.getTransactionFolder());
		String rootFolderName=FileUtil.appendFileSeparator2path(rootFolder.getAbsolutePath());
		String entryName;
		// Paths are taken relative to the transaction folder, even for logs: with root "/t/" the
		// file "/t/a/b.lll" becomes "a/b.lll". Files outside it keep only their name.
		if (fi.getFullpath().startsWith(rootFolderName))
			{
			entryName=fi.getFullpath().substring(rootFolderName.length());
			}
		else
			{
			//file from another place
			entryName=fi.getName();
			}
		ZipEntry ze=new ZipEntry(entryName);
		ze.setMethod(ZipEntry.DEFLATED);
		ze.setTime(fi.getTime());
		zos.putNextEntry(ze);
		FileInputStream fis=new FileInputStream(fi.getFullpath());
		BufferedInputStream bis=new BufferedInputStream(fis);
		// The return value is the uncompressed byte count, which needToOpenNewZip compares with
		// MAXUNZIPSIZE.
		while (bis.available()!=0)
			{
			 int actualReaded=bis.read(data);
			 if (actualReaded==0) continue;
			 zos.write(data, 0, actualReaded);
			 size+=actualReaded;
			}
		fis.close();
		bis.close();
		zos.closeEntry();
		return size;
		}
	
	ZipOutputStream openZip(long curFileTime, String filenamePrefix) throws Exception
		{
		String zipName, folderName;
		folderName=createFolder(curFileTime);
		
		// If the year folder cannot be created, the archive goes into the working directory with
		// no folder prefix.
		if (folderName!=null)
			{
			zipName=folderName+filenamePrefix;
			}
		else
			{
			zipName=filenamePrefix;
			}
		File zipfile=getArchiveName(curFileTime, zipName);
		BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(zipfile, false));
		ZipOutputStream zos=new ZipOutputStream(bos);
		log(3, "Create new zip archive: "+zipfile.getAbsolutePath());
		return zos;
		}
	
	String createFolder(long curFileTime)
		{
		String ret;
		GregorianCalendar gc=(GregorianCalendar)GregorianCalendar.getInstance();
		gc.setTimeInMillis(curFileTime);
		// The folder path is relative, so "Archive.<year>" is created in the process's working
		// directory.
		ret="Archive."+gc.get(GregorianCalendar.YEAR);
		File f=new File(ret);
		if (!f.exists())
			{
			if (!f.mkdir()) return null;
			}
		return ret+Constant.fileSeparator;
		
		}
	
	void closeZip(ZipOutputStream zos, Vector<ArchivedFileInfo> procFile) throws Exception
		{
		if (zos!=null)
			{
			zos.flush();
			zos.close();
			// Setting the parameter to null affects only this method; callers null their own
			// reference.
			zos=null;
			x_outputSize=0;
			x_filecount=0;
			}
		if ((procFile!=null) && (procFile.size()>0))
			{
			//remove all processed files
			removeProcessedFiles(procFile);
			}
		}
	
	void removeProcessedFiles(Vector<ArchivedFileInfo> procFile)
		{
		//remove all processed files
		for (int i=0; i<procFile.size(); i++)
			{
			ArchivedFileInfo afi=procFile.elementAt(i);
			File f=new File(afi.getFullpath());
			boolean rc=f.delete();
			if (!rc && f.exists())
				{
				log(1, "Unable to remove file '"+f+"'");
				}
			if (!x_standaloneVersion)
				{
				// Outside standalone mode, deletions are throttled. Every 10th index sleeps 10 ms,
				// every 100th adds 100 ms, and every 1000th logs and adds 1000 ms. Index 200 waits
				// 110 ms in total, and index 0 waits 1110 ms.
				Thread.yield();
				if ((i%10)!=0) {continue;}
				try {Thread.sleep(10);}catch (InterruptedException ex_){}
				if ((i%100)!=0) continue;
				try {Thread.sleep(100);}catch (InterruptedException ex_){}
				if ((i%1000)!=0) continue;
				debug("Removing file #"+i+" out of "+procFile.size());
				try {Thread.sleep(1000);}catch (InterruptedException ex_){}
				}
			}
		}
	
	File getArchiveName(long time, String prefix)
		{
		int idx=0;
		String strIdx, ret;
		File newf;
		ret=prefix+"-";
		// Week mode uses the month-year name, matching calculateYearMonthDate, which groups weeks
		// by month too.
		switch (x_archiveType)
			{
			case GregorianCalendar.MONTH:
			case GregorianCalendar.WEEK_OF_YEAR:
				ret+=TimeUtil.getMonthYearDate(time);
				break;
			case GregorianCalendar.DAY_OF_MONTH:
				ret+=TimeUtil.getDateString4File(time);
				break;
			}
		// The counter starts at 0 and rises until an unused name appears, so repeated runs for the
		// same period add new numbered archives and never overwrite earlier ones.
		while (true)
			{
			strIdx=StrUtil.adjustNumericString(""+idx, 5);
			
			newf=new File(ret+"."+strIdx+".zip");
			if (!newf.exists()) {break;}
			idx++;
			}		
		return newf;
		}
	
	int calculateYearMonthDate(long date)
		{
		GregorianCalendar gc=new GregorianCalendar();
		gc.setTimeInMillis(date);
		switch (x_archiveType)
			{
			case GregorianCalendar.MONTH:
			case GregorianCalendar.WEEK_OF_YEAR:
				// MONTH is zero-based: month index 2 in year Y gives Y*100+2, and the same month
				// on day 15 in day mode gives Y*10000+215. Distinct periods yield distinct keys.
				return gc.get(GregorianCalendar.YEAR)*100+
					gc.get(GregorianCalendar.MONTH);
			default:
				//day
				return gc.get(GregorianCalendar.YEAR)*10000+
					gc.get(GregorianCalendar.MONTH)*100+gc.get(GregorianCalendar.DAY_OF_MONTH);
			}
		}
	
	//gather old enough files and all subfolders recursively
	void scanFolder(Vector<ArchivedFileInfo> filelist, Vector<File> folderList, File path, int type)
		{
		log(4, "Scan folder "+path);
		File list[]=path.listFiles();
		if (list==null) return;
		//check files in the current folder
		for (int i=0; i<list.length; i++)
			{
			if (list[i].isDirectory())
				{
				// A folder is added before recursing into it; removeEmptyFolder depends on this
				// parent-first order.
				folderList.add(list[i]);
				scanFolder(filelist, folderList, list[i], type);
				}
			else
				{
				ArchivedFileInfo afi=new ArchivedFileInfo(list[i], type);
				if (canProcessFile(afi)) {filelist.add(afi);}
				}
			}
		}
	
	boolean canProcessFile(ArchivedFileInfo afi)
		{
		// The comparison is strict, so a file whose time equals the cutoff is kept. removeSSSfile
		// instead uses <=.
		return afi.getTime()<x_maxAge;
		}
	
	public String log(int lvl, String str)
		{
		if (x_log!=null)
			{
			return x_log.log(lvl, str);
			}
		else
			{
			// Without a log client, every level is printed, not just the important ones.
			System.out.println(TimeUtil.getDateTimeString()+" : "+str);
			return "";
			}
		}
	
	public String error(String msg, Throwable ex)
		{
		if (x_log!=null)
			{
			return x_log.error(msg, ex);
			}
		else
			{
			log(1, "Error: "+msg);
			ex.printStackTrace(System.err);
			return "";
			}
		}

	public int compare(ArchivedFileInfo o1, ArchivedFileInfo o2)
		{
		// The long difference is reduced through NumberUtil.sign and not cast to int, which could
		// drop high bits and flip the sign.
		return NumberUtil.sign(o1.getTime()-o2.getTime());
		}

	public long getRunInterval()
		{
		//run every 4 hours
		return 4*60*60*1000;
		}
	
	public boolean delayRunUntillNextDay()
		{
		return false;
		}

	public boolean requiredMasterModeToExecute()
		{
		return false;
		}
	
	boolean needToOpenNewZip()
		{
		return ((x_outputSize>MAXUNZIPSIZE) || (x_filecount>MAXFILESPERARCHIVE));
		}
	
	void removeSSSfiles()
		{
		File f=new File(x_cfg.getSssFolderName());
		File[] list=f.listFiles();
		if (list==null) return;
		for (int i=0; i<list.length; i++)
			{
			removeSSSfile(list[i]);
			}
		}
	
	void removeSSSfile(File f)
		{
		long modificationTime;
		// The time is read before the children are deleted, so clearing a folder does not refresh
		// its own age check. A folder that is still non-empty is not removed by File.delete().
		modificationTime=f.lastModified();
		if (f.isDirectory())
			{
			File[] list=f.listFiles();
			if (list!=null)
				{
				for (int i=0; i<list.length; i++)
					{
					removeSSSfile(list[i]);
					}
				}
			}
		if (modificationTime<=x_maxAge)
			{
			f.delete();
			}
		}

	public static void main(String[] args)
		{
		// Exactly one argument, the server ini name, is required; otherwise usage() exits with
		// status 1.
		if (args.length!=1) usage();
		ServerConfig cfg=new ServerConfig(args, false);
		TransactionArchiveTask tat=new TransactionArchiveTask(cfg, true);
		tat.archive();
		}
	
	static void usage()
		{
		System.out.println("Usage: TransactionArchiveTask <AP server iniName>");
		System.exit(1);
		}
	}
