/*
 * Root of the engine and record exceptions in this package, and home of the status and error codes
 * the native engine reports. Negative codes from ADB_ERR_BASE downward are failures, while small
 * positive codes are conditions that Database.checkIterate turns into a false result. ADB_RC_ERROR
 * and ADB_RC_NOERROR are generic return codes.
 */
package com.gb.ap4.common.db;

public class DatabaseException extends Exception {
	
	/**
	 * The constructors are package-private, so only classes in this package can create these
	 * exceptions directly.
	 */
	DatabaseException()
	{
		super();
	}

	DatabaseException(String message)
	{
		super(message);
	}

	DatabaseException(Throwable T)
	{
		super(T);
	}
	
	public static final int ADB_ERR_BASE = -100;
	
	/**
	 * Codes count down from -100: ADB_ERR_NULL_POINTER is -100, ADB_ERR_NOMEMORY is -101, and
	 * ADB_ERR_NOTIMESTAMP is -136.
	 */
	public static final int ADB_ERR_NULL_POINTER = ADB_ERR_BASE + 0;
	public static final int ADB_ERR_NOMEMORY = ADB_ERR_BASE - 1;
	public static final int ADB_ERR_CREATEFILE = ADB_ERR_BASE - 2;
	public static final int ADB_ERR_OPENFILE = ADB_ERR_BASE - 3;
	public static final int ADB_ERR_READFILE = ADB_ERR_BASE - 4;
	public static final int ADB_ERR_WRITEFILE = ADB_ERR_BASE - 5;
	public static final int ADB_ERR_NOTDBFILE = ADB_ERR_BASE - 6;
	public static final int ADB_ERR_DBVERSION = ADB_ERR_BASE - 7;
	public static final int ADB_ERR_RECORDSIZE = ADB_ERR_BASE - 8;
	public static final int ADB_ERR_FILENOTFOUND = ADB_ERR_BASE - 9;
	public static final int ADB_ERR_FILEEXISTS = ADB_ERR_BASE - 10;
	public static final int ADB_ERR_INVALIDHANDLE = ADB_ERR_BASE - 11;
	public static final int ADB_ERR_INVALIDCLUSTER = ADB_ERR_BASE - 12;
	public static final int ADB_ERR_SEEKFILE = ADB_ERR_BASE - 13;
	public static final int ADB_ERR_FILEOVERFLOW = ADB_ERR_BASE - 14;
	public static final int ADB_ERR_FREECLUSTER = ADB_ERR_BASE - 15;
	public static final int ADB_ERR_NOT_INITIALIZED = ADB_ERR_BASE - 16;
	public static final int ADB_ERR_DBOPENED = ADB_ERR_BASE - 17;
	public static final int ADB_ERR_DBCLOSED = ADB_ERR_BASE - 18;
	public static final int ADB_ERR_INVALIDDBADDR = ADB_ERR_BASE - 19;
	public static final int ADB_ERR_NOCURREC = ADB_ERR_BASE - 20;
	public static final int ADB_ERR_INVALIDRECID = ADB_ERR_BASE - 21;
	public static final int ADB_ERR_INVALIDFIELDID = ADB_ERR_BASE - 22;
	public static final int ADB_ERR_INVALIDKEYID = ADB_ERR_BASE - 23;
	public static final int ADB_ERR_INVALIDSETID = ADB_ERR_BASE - 24;
	public static final int ADB_ERR_FIELDNOTINDEX = ADB_ERR_BASE - 25;
	public static final int ADB_ERR_FIELDNOTINREC = ADB_ERR_BASE - 26;
	public static final int ADB_ERR_CONNECTED = ADB_ERR_BASE - 27;
	public static final int ADB_ERR_NOTCONNECTED = ADB_ERR_BASE - 28;
	public static final int ADB_ERR_NOTOWNER = ADB_ERR_BASE - 29;
	public static final int ADB_ERR_NOTMEMBER = ADB_ERR_BASE - 30;
	public static final int ADB_ERR_NOCURROWNER = ADB_ERR_BASE - 31;
	public static final int ADB_ERR_NOCURRMEMBER = ADB_ERR_BASE - 32;
	public static final int ADB_ERR_DUPLICATED = ADB_ERR_BASE - 33;
	public static final int ADB_ERR_IDENTOWERFLOW = ADB_ERR_BASE - 34;
	public static final int ADB_ERR_TMSTMPOWERFLOW = ADB_ERR_BASE - 35;
	public static final int ADB_ERR_NOTIMESTAMP = ADB_ERR_BASE - 36;
	/**
	 * The sequence jumps here: ADB_ERR_INVALIDPATH is -175, the transaction codes run from -180 to
	 * -183, and the corruption codes from -197 to -199, so a code can't be inferred from its
	 * neighbors.
	 */
	public static final int ADB_ERR_INVALIDPATH = ADB_ERR_BASE - 75;
	public static final int ADB_ERR_TRANSACTACTIVE = ADB_ERR_BASE - 80;
	public static final int ADB_ERR_NOTRANSACTION = ADB_ERR_BASE - 81;
	public static final int ADB_ERR_TRMARKOVERFLOW = ADB_ERR_BASE - 82;
	public static final int ADB_ERR_TRMARKINVALID = ADB_ERR_BASE - 83;
	public static final int ADB_ERR_TRFILECORRUPT = ADB_ERR_BASE - 97;
	public static final int ADB_ERR_INDEXCORRUPT = ADB_ERR_BASE - 98;
	public static final int ADB_ERR_DATACORRUPT = ADB_ERR_BASE - 99;

	/**
	 * ADB_ERR_USERINTERRUPT is -200, the lowest code here; the positive codes 1 to 5 after it are
	 * the ones checkIterate treats as a normal false result.
	 */
	public static final int ADB_ERR_USERINTERRUPT = ADB_ERR_BASE - 100;
	public static final int ADB_ERR_ENDOFRECORDS = 1;
	public static final int ADB_ERR_ENDOFKEYS = 2;
	public static final int ADB_ERR_NOTFOUND = 3;
	public static final int ADB_ERR_NOMEMBERS = 4;
	public static final int ADB_ERR_NOTOWNED = 5;

	public static final int ADB_RC_ERROR = -1;
	/**
	 * ADB_RC_NOERROR, 0, is also the default status and code in DatabaseEngineException.
	 */
	public static final int ADB_RC_NOERROR = 0;
}
