/*
 * Wraps one native database engine instance, held as a long handle that initialize obtains and
 * finalize releases. Almost every public method passes the handle to a private native function. It
 * then feeds the returned status to check, which throws on a negative value, or to checkIterate,
 * which turns a status and the engine's last error into a boolean for stepwise navigation. Values
 * the engine produces come back through one-element arrays that are read only after the status is
 * checked. connect builds a multi-step operation out of these single calls.
 */
package com.gb.ap4.common.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Database {
	/**
	 * Name passed to System.loadLibrary, which maps it to the platform file name, such as
	 * libap4_db_engine.so on Linux.
	 */
	public static String DLLNAME = "ap4_db_engine";
	/**
	 * A single zero byte used as the data of the record that connect creates.
	 */
	public static final byte[] TAG_BYTES = new byte[1];
	/**
	 * Native handle; zero means none is held, which lets finalize release it at most once.
	 */
	private long database;
	
	//---------------------------------------------------------------------------
	// loadLib()
	//
	// Loads native library to call DB Engine functions
	//---------------------------------------------------------------------------
	public static void loadLib() {
		// Must run before any native method here is called, or the first such call throws
		// UnsatisfiedLinkError.
		System.loadLibrary(DLLNAME);
	}
	
	//-------------------------------------------------------------------------
	// Constructors, destructor
	//-------------------------------------------------------------------------
	
	public Database(String databaseInfoFile, int cacheSize, String trNameWithPath) throws IOException, DatabaseEngineException {
		byte[] databaseInfo = null;
		FileInputStream inputStream = null;
		try {
			File file = new File(databaseInfoFile);
			inputStream = new FileInputStream(file);
			databaseInfo = new byte[(int)file.length()];
			inputStream.read(databaseInfo);
		} finally {
			// The stream is closed in finally even if reading fails, and initialize runs only
			// after it is closed.
			if (inputStream != null) inputStream.close();
		}
		// Reading the file only supplies the bytes; all setup then goes through the same
		// initialize as the byte-array constructor.
		initialize(databaseInfo, cacheSize, trNameWithPath);
	}
	
	public Database(byte[] databaseInfo, int cacheSize, String trNameWithPath) throws DatabaseEngineException {
		initialize(databaseInfo, cacheSize, trNameWithPath);
	}
	
	protected void initialize(byte[] databaseInfo, int cacheSize, String trNameWithPath) throws DatabaseEngineException {
		long[] handle = new long[1];
		// The native call stores the new handle in handle[0]; check throws on a negative status
		// before the field is assigned, so a failed initialize leaves database at zero.
		check(initialize(handle, databaseInfo, cacheSize, trNameWithPath));
		database = handle[0];	
	}
	
	@Override
	protected void finalize() throws Throwable{
		// Zeroing the handle after release keeps a repeated finalize from passing the same handle
		// to the native side twice.
		if (database != 0) {
			finalize(database);
			database = 0;
		}
    }

	//-------------------------------------------------------------------------
	// Public methods
	//-------------------------------------------------------------------------
	public int dbGetLastError() {
		// Unlike the other methods, this returns the engine's last error code as is, with no
		// check.
		return getLastError(database);
	}
	
	public void dbSetPath(String path) throws DatabaseEngineException {
		check(setPath(database, path));
	}
	
	public void dbCreate() throws DatabaseEngineException {
		check(create(database));
	}
	
	public void dbDrop() throws DatabaseEngineException {
		check(drop(database));
	}

	public void dbOpen() throws DatabaseEngineException {
		check(open(database));
	}
	
	public void dbClose() throws DatabaseEngineException {
		check(close(database));
	}
	
	public void dbFlush() throws DatabaseEngineException {
		check(flush(database));
	}
	
	
	
	public void dbResetInternalPointers() throws DatabaseEngineException {
		check(resetInternalPointers(database));
	}

	
	
	public void dbRecSet(long offset) throws DatabaseEngineException {
		check(recSet(database, offset));
	}
    
	public long dbRecGet() throws DatabaseEngineException {
		long[] address = new long[1];
		// The address is read from the array only after check passes, so a failure throws instead
		// of returning the default 0.
		check(recGet(database, address));
		return address[0];
	}
    
	public int dbRecType() throws DatabaseEngineException {
		// A negative result is an error and throws; otherwise the same value is returned as the
		// record type.
		int type = recType(database);
		check(type);
		return type;
	}

	public boolean dbRecFirst(int recType) throws DatabaseEngineException {
		// Returns true on a zero status and false when the engine reports a positive last error
		// such as ADB_ERR_ENDOFRECORDS; the other navigation methods behave the same way.
		return checkIterate(recFirst(database, recType));
	}
    
	public boolean dbRecLast(int recType) throws DatabaseEngineException {
		return checkIterate(recLast(database, recType));
	}

	public boolean dbRecNext() throws DatabaseEngineException {
		return checkIterate(recNext(database));
	}
    
	public boolean dbRecPrev() throws DatabaseEngineException {
		return checkIterate(recPrev(database));
	}

	public void dbRecFillNew(int recType, byte[] data) throws DatabaseEngineException {
		check(recFillNew(database, recType, data));
	}

	public byte[] dbRecRead(byte[] data) throws DatabaseEngineException {
		// The native call fills the caller's buffer in place, and the same array is returned.
		check(recRead(database, data));
		return data;
	}

	public void dbRecWrite(byte[] data) throws DatabaseEngineException {
		check(recWrite(database, data));
	}

	public void dbRecDel() throws DatabaseEngineException {
		check(recDel(database));
	}

	public void dbRecFormKey(int key) throws DatabaseEngineException {
		check(recFormKey(database, key));
	}

	public long dbRecGetTimestamp() throws DatabaseEngineException {
		long[] timestamp = new long[1];
		check(recGetTimestamp(database, timestamp));
		return timestamp[0];
	}

	public long dbRecGetIndent(int recType) throws DatabaseEngineException {
		long[] indent = new long[1];
		check(recGetIndent(database, recType, indent));
		return indent[0];
	}
	
	public byte[] dbRecFldRead(int fieldId, byte[] fieldBuf) throws DatabaseEngineException {
		// The field is written into fieldBuf in place and the same array is returned; dbKeyRead
		// works the same way.
		check(recFldRead(database, fieldId, fieldBuf));
		return fieldBuf;
	}

	public void dbRecFldWrite(int fieldId, byte[] fieldBuf) throws DatabaseEngineException {
		check(recFldWrite(database, fieldId, fieldBuf));
	}

	
	
	public boolean dbKeyFirst(int keyId) throws DatabaseEngineException {
		return checkIterate(keyFirst(database, keyId));
	}
	
	public boolean dbKeyLast(int keyId) throws DatabaseEngineException {
		return checkIterate(keyLast(database, keyId));
	}

	public boolean dbKeyNext(int keyId) throws DatabaseEngineException {
		return checkIterate(keyNext(database, keyId));
	}
	
	public boolean dbKeyPrev(int keyId) throws DatabaseEngineException {
		return checkIterate(keyPrev(database, keyId));
	}

	public boolean dbKeyFind(int keyId, byte[] keyBuf) throws DatabaseEngineException {
		// A positive last error such as ADB_ERR_NOTFOUND gives false instead of an exception.
		return checkIterate(keyFind(database, keyId, keyBuf));
	}

	public boolean dbKeyFindExact(int keyId, byte[] keyBuf, long offset) throws DatabaseEngineException {
		return checkIterate(keyFindExact(database, keyId, keyBuf, offset));
	}

	public byte[] dbKeyRead(int keyId, byte[] keyBuf) throws DatabaseEngineException {
		check(keyRead(database, keyId, keyBuf));
		return keyBuf;
	}

	/**
	 * progress and cookie go straight to the native rebuild; this class does not use them itself.
	 */
	public void dbKeyRebuild(KeyBuildProgress progress, Object cookie) throws DatabaseEngineException {
		check(keyRebuild(database, progress, cookie));
	}
	
	
	
	public void dbSetOr(int setId) throws DatabaseEngineException {
		check(setOr(database, setId));
	}
	
	public void dbConnect(int setId) throws DatabaseEngineException {
		check(connect(database, setId));
	}

	public void dbDiscon(int setId) throws DatabaseEngineException {
		check(discon(database, setId));
	}
    
	public void dbDisDel() throws DatabaseEngineException {
		check(disDel(database));
	}

	public boolean dbFirstMbr(int setId) throws DatabaseEngineException {
		// A positive last error ends with false, and dbNextMbr and dbPrevMbr follow the same
		// pattern, so loops can run while the result is true.
		return checkIterate(firstMbr(database, setId));
	}
	
	public boolean dbLastMbr(int setId) throws DatabaseEngineException {
		return checkIterate(lastMbr(database, setId));
	}

	public boolean dbNextMbr(int setId) throws DatabaseEngineException {
		return checkIterate(nextMbr(database, setId));
	}
	
	public boolean dbPrevMbr(int setId) throws DatabaseEngineException {
		return checkIterate(prevMbr(database, setId));
	}
	
	public void dbOrFind(int setId) throws DatabaseEngineException {
		check(orFind(database, setId));
	}

	public void dbOrSet(int mbrId, long offset) throws DatabaseEngineException {
		check(orSet(database, mbrId, offset));
	}
	
	public long dbOrGet(int mbrId) throws DatabaseEngineException {
		// Like dbRecGet, the address for mbrId comes back through a one-element array filled by
		// the native call.
		long[] address = new long[1];
		check(orGet(database, mbrId, address));
		return address[0];
	}
	
	public void dbMbrSet(int mbrId, long offset) throws DatabaseEngineException {
		check(mbrSet(database, mbrId, offset));
	}
	
	public long dbMbrGet(int mbrId) throws DatabaseEngineException {
		long[] address = new long[1];
		check(mbrGet(database, mbrId, address));
		return address[0];
	}

	public boolean dbIsOr(int setId) throws DatabaseEngineException {
		// Uses checkIterate, so a positive last error reads as false instead of throwing.
		return checkIterate(isOr(database, setId));
	}

	public boolean dbIsMbr(int setId) throws DatabaseEngineException {
		return checkIterate(isMbr(database, setId));
	}

	public void dbSetRecOr(int setId) throws DatabaseEngineException {
		check(setRecOr(database, setId));
	}

	public void dbSetRecMbr(int setId) throws DatabaseEngineException {
		check(setRecMbr(database, setId));
	}

	public void dbSetOrOr(int setIdTo, int setIdFrom) throws DatabaseEngineException {
		check(setOrOr(database, setIdTo, setIdFrom));
	}

	public void dbSetOrMbr(int setIdTo, int mbrIdFrom) throws DatabaseEngineException {
		check(setOrMbr(database, setIdTo, mbrIdFrom));
	}

	public void dbSetMbrOr(int mbrIdTo, int setIdFrom) throws DatabaseEngineException {
		check(setMbrOr(database, mbrIdTo, setIdFrom));
	}

	public void dbSetMbrMbr(int mbrIdTo, int mbrIdFrom) throws DatabaseEngineException {
		check(setMbrMbr(database, mbrIdTo, mbrIdFrom));
	}


	
	public void dbTrBegin() throws DatabaseEngineException {
		check(trBegin(database));
	}
	
	public int dbTrMark() throws DatabaseEngineException {
		int[] mark = new int[1];
		check(trMark(database, mark));
		return mark[0];
	}

	public void dbTrRollback(int mark) throws DatabaseEngineException {
		check(trRollback(database, mark));
	}

	public void dbTrDiscard() throws DatabaseEngineException {
		check(trDiscard(database));
	}
	
	public void dbTrCommit() throws DatabaseEngineException {
		check(trCommit(database));
	}

	public void dbTrRepair() throws DatabaseEngineException {
		check(trRepair(database));
	}

	public void dbTrUnfinished() throws DatabaseEngineException {
		check(trUnfinished(database));
	}



	public void insert(Record record) throws DatabaseEngineException, DatabaseRecordException {
		record.insert(this);
	}

	public void connect(long recA, int setIdA, long recB, int setIdB, int recId) throws DatabaseEngineException {
		// Each dbRecSet is followed by the dbSetOr for its set, so recA is current for setIdA and
		// recB for setIdB. The new record of type recId is then filled with TAG_BYTES and
		// connected to both sets in turn. A failed step throws and leaves the earlier steps in
		// place, since no transaction is started here.
		this.dbRecSet(recA);
		this.dbSetOr(setIdA);
		
		this.dbRecSet(recB);
		this.dbSetOr(setIdB);
		
		this.dbRecFillNew(recId, TAG_BYTES);
		this.dbConnect(setIdA);
		this.dbConnect(setIdB);
	}

	//-------------------------------------------------------------------------
	// Private implementation
	//-------------------------------------------------------------------------
	private void check(int opStatus) throws DatabaseEngineException {
		// Any negative status throws and carries both the status and the engine's last error code;
		// zero and positive statuses pass.
		if (opStatus < 0)
			throw new DatabaseEngineException(opStatus, getLastError(database));
	}

	protected boolean checkIterate(int opStatus) throws DatabaseEngineException {
		// Zero means success. For any other status the last error decides: positive codes, for
		// example 1 for end of records, mean the walk has ended and give false, while zero or
		// negative codes throw.
		if (opStatus == 0)
			return true;
		int errorCode = getLastError(database);
		if (errorCode > 0)
			return false;
		throw new DatabaseEngineException(opStatus, errorCode);
	}
	
	//-------------------------------------------------------------------------
	// Native methods
	//-------------------------------------------------------------------------
	private static native int initialize(long[] handle, byte[] struct, int cache, String transactionFilename);
	
	private static native int setPath(long database, String path);

	private static native int create(long database);
	private static native int drop(long database);

	private static native int open(long database);
	private static native int close(long database);
	private static native int flush(long database);
	private static native int resetInternalPointers(long database);

	private static native int recSet(long database, long offset);
	private static native int recGet(long database, long[] address);
	private static native int recType(long database);
	private static native int recFirst(long database, int recType);
	private static native int recLast(long database, int recType);
	private static native int recNext(long database);
	private static native int recPrev(long database);
	private static native int recFillNew(long database, int recType, byte[] recBuf);
	private static native int recRead(long database, byte[] recBuf);
	private static native int recWrite(long database, byte[] recBuf);
	private static native int recDel(long database);
	private static native int recFormKey(long database, int key);
	private static native int recGetTimestamp(long database, long[] timestamp);
	private static native int recGetIndent(long database, int recType, long[] indent);
	private static native int recFldRead(long database, int fieldId, byte[] fieldBuf);
	private static native int recFldWrite(long database, int fieldId, byte[] fieldBuf);
	
	private static native int keyFirst(long database, int keyId);
	private static native int keyLast(long database, int keyId);
	private static native int keyNext(long database, int keyId);
	private static native int keyPrev(long database, int keyId);
	private static native int keyFind(long database, int keyId, byte[] keyBuf);
	private static native int keyFindExact(long database, int keyId, byte[] keyBuf, long offset);
	private static native int keyRead(long database, int keyId, byte[] keyBuf);
	private static native int keyRebuild(long database, KeyBuildProgress progress, Object cookie);
	
	private static native int setOr(long database, int setId);
	private static native int connect(long database, int setId);
	private static native int discon(long database, int setId);
	private static native int disDel(long database);
	private static native int firstMbr(long database, int setId);
	private static native int lastMbr(long database, int setId);
	private static native int nextMbr(long database, int setId);
	private static native int prevMbr(long database, int setId);
	private static native int orFind(long database, int setId);
	private static native int orSet(long database, int mbrId, long offset);
	private static native int orGet(long database, int mbrId, long[] address);
	private static native int mbrSet(long database, int mbrId, long offset);
	private static native int mbrGet(long database, int mbrId, long[] address);
	private static native int isOr(long database, int setId);
	private static native int isMbr(long database, int setId);
	private static native int setRecOr(long database, int setId);
	private static native int setRecMbr(long database, int setId);
	private static native int setOrOr(long database, int setIdTo, int setIdFrom);
	private static native int setOrMbr(long database, int setIdTo, int mbrIdFrom);
	private static native int setMbrOr(long database, int mbrIdTo, int setIdFrom);
	private static native int setMbrMbr(long database, int mbrIdTo, int mbrIdFrom);
	
	private static native int trBegin(long database);
	private static native int trMark(long database, int[] mark);
	private static native int trRollback(long database, int mark);
	private static native int trDiscard(long database);
	private static native int trCommit(long database);
	private static native int trRepair(long database);
	private static native int trUnfinished(long database);

	/**
	 * Releases the native handle; it is called only from the instance finalize, which skips a zero
	 * handle.
	 */
	private static native void finalize(long database);
	/**
	 * Used by check and checkIterate to fetch the code stored in each exception, or to tell the
	 * end of an iteration from a failure.
	 */
	private static native int getLastError(long database);
}
