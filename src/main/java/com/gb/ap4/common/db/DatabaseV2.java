/*
 * Wraps a native database engine reached through JNI. Each instance holds one opaque engine handle
 * and passes it to static native functions. Construction reads or receives a configuration byte
 * array and asks the engine to fill in the handle; after that, every public db method forwards to
 * the matching native call. Integer status codes become exceptions through check, which fails on
 * any negative status, or through checkIterate, which returns true on zero, false when the
 * engine's last error is positive, and throws otherwise. The library named by DLLNAME must be
 * loaded, as loadLib does, before any native call is made.
 */
package com.gb.ap4.common.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DatabaseV2 {
    /**
     * Not final, so it can be reassigned: loadLib reads it at call time, and a new value set
     * before that call picks the library name. System.loadLibrary adds the platform's prefix and
     * suffix to this name.
     */
    public static String DLLNAME = "ap4_db_engine2";

    /**
     * Starts as a single zero byte. connect passes it as the contents of each new linking record.
     * The array is public and mutable, so any write to it changes what later connect calls store.
     */
    public static final byte[] TAG_BYTES = new byte[1];
    
    /**
     * Native engine handle, written only after initialize succeeds. It stays 0 if initialization
     * fails, and finalize sets it back to 0 once the handle has been released.
     */
    private long database;

    // ================================================================================================================
    // PUBLIC INTERFACE
    // ================================================================================================================

    public DatabaseV2(String dbInfoFile, int pageCacheSize, String transLogFileName) throws IOException, DatabaseEngineException {
        // Declared outside the try so the finally block can close it; it stays null if opening the
        // file throws.
        FileInputStream input = null;
        byte[] dbInfoBytes;

        try {
            File file = new File(dbInfoFile);
            input = new FileInputStream(file);
            
            // Sized to the whole file so the entire configuration reaches the engine as a single
            // array.
            dbInfoBytes = new byte[(int) file.length()];
            input.read(dbInfoBytes);
        }
        finally {
            // The null test covers the case where the FileInputStream constructor threw, for
            // example on a missing file, before input was assigned.
            if (input != null) {
                input.close();
            }
        }
        
        // Runs only after the stream is closed and the read succeeded. An IOException leaves the
        // method before any engine handle is requested.
        this.initialize(dbInfoBytes, pageCacheSize, transLogFileName);
    }

    /**
     * Takes configuration bytes already in memory and passes them to the engine without any file
     * access.
     */
    public DatabaseV2(byte[] dbInfoBytes, int pageCacheSize, String transLogFileName) throws DatabaseEngineException {
        this.initialize(dbInfoBytes, pageCacheSize, transLogFileName);
    }

    protected void initialize(byte[] dbInfoBytes, int pageCacheSize, String transLogFileName) throws DatabaseEngineException {
    	// A one-element array serves as an out-parameter, because Java cannot pass a long by
    	// reference; the native code writes the handle into slot 0.
    	long[] handle = new long[1];
        // check runs before the handle is stored. On a negative status the exception leaves the
        // constructor with database still 0.
        this.check(initialize(handle, dbInfoBytes, pageCacheSize, transLogFileName));
        this.database = handle[0];
    }

    /**
     * Hands the handle to the native finalize when the object is collected. Setting the field to 0
     * afterwards stops a second call from passing the same handle again. It does not call dbClose
     * first.
     */
    protected void finalize() throws Throwable {
    	if (database != 0) {
    		finalize(database);
    		database = 0;
    	}
    }

    /**
     * Returns the engine's last error code as-is, with no check. This is the same code that check
     * and checkIterate place in their exceptions.
     */
    public int dbGetLastError() {
        return this.getLastError(this.database);
    }

    public void dbSetPath(String path) throws DatabaseEngineException {
        this.check(this.setPath(this.database, path));
    }

    public void dbCreate() throws DatabaseEngineException {
        this.check(this.create(this.database));
    }

    public void dbDrop() throws DatabaseEngineException {
        this.check(this.drop(this.database));
    }

    public void dbOpen() throws DatabaseEngineException {
        this.check(this.open(this.database));
    }

    public void dbClose() throws DatabaseEngineException {
        this.check(this.close(this.database));
    }

    public void dbFlush() throws DatabaseEngineException {
        this.check(this.flush(this.database));
    }


    public void dbResetInternalPointers() throws DatabaseEngineException {
        this.check(this.resetInternalPointers(this.database));
    }

    /**
     * Sets the database cursor on the record at the specified address
     */
    public void dbRecSet(long adr) throws DatabaseEngineException {
        this.check(this.recSet(this.database, adr));
    }

    /**
     * returns The address of the record at the current cursor
     */
    public long dbRecGet() throws DatabaseEngineException {
    	// The native call writes the current record's address into slot 0 of this out-parameter.
    	long[] adr = new long[1];
        this.check(this.recGet(this.database, adr));
        return adr[0];
    }

    public int dbRecType() throws DatabaseEngineException {
        // The native result is both a status and the answer: a negative value is an error, and any
        // other value is returned as the record type.
        int type = this.recType(this.database);
        this.check(type);
        return type;
    }

    public boolean dbRecFirst(int typeId) throws DatabaseEngineException {
        // True when the engine returns status 0. False when the status is nonzero but the last
        // error is positive, which callers use as the signal to stop looping.
        return this.checkIterate(this.recFirst(this.database, typeId));
    }

    public boolean dbRecLast(int typeId) throws DatabaseEngineException {
        return this.checkIterate(this.recLast(this.database, typeId));
    }

    public boolean dbRecNext() throws DatabaseEngineException {
        return this.checkIterate(this.recNext(this.database));
    }

    public boolean dbRecPrev() throws DatabaseEngineException {
        return this.checkIterate(this.recPrev(this.database));
    }

    public void dbRecFillNew(int typeId, byte[] data) throws DatabaseEngineException {
        // The caller supplies a buffer already laid out for typeId; Record.insert builds it from
        // getSize and toBytes.
        this.check(this.recFillNew(this.database, typeId, data));
    }

    /**
     * Reads the contents of the current record into the specified buffer and
     * returns that buffer for convenience
     */
    public byte[] dbRecRead(byte[] data) throws DatabaseEngineException {
        // The caller must size data; the native call fills it in place, and the same array
        // reference is returned rather than a copy.
        this.check(this.recRead(this.database, data));
        return data;
    }

    /**
     * Writes the contents of the specified buffer into the current record
     */
    public void dbRecWrite(byte[] data) throws DatabaseEngineException {
        this.check(this.recWrite(this.database, data));
    }

    public void dbRecDel() throws DatabaseEngineException {
        this.check(this.recDel(this.database));
    }

    public void dbRecFormKey(int refType) throws DatabaseEngineException {
        this.check(this.recFormKey(this.database, refType));
    }

    public long dbRecGetTimestamp() throws DatabaseEngineException {
    	long[] ts = new long[1];
        // The timestamp arrives through slot 0 of the out-parameter, in the same way as the
        // addresses in dbRecGet.
        this.check(this.recGetTimestamp(this.database, ts));
        return ts[0];
    }

    public long dbRecGetIndent(int typeId) throws DatabaseEngineException {
    	long[] adr = new long[1];
        this.check(this.recGetIndent(this.database, typeId, adr));
        return adr[0];
    }

    /**
     * Reads the contents of a field of the current record and returns that
     * field
     */
    public byte[] dbRecFldRead(int fieldType, byte[] data) throws DatabaseEngineException {
        // Same in-place pattern as dbRecRead, limited to the field chosen by fieldType.
        this.check(this.recFldRead(this.database, fieldType, data));
        return data;
    }

    /**
     * Writes new contents to a field of the current record
     */
    public void dbRecFldWrite(int fieldType, byte[] data) throws DatabaseEngineException {
        this.check(this.recFldWrite(this.database, fieldType, data));
    }

    public boolean dbKeyFirst(int refType) throws DatabaseEngineException {
        return this.checkIterate(this.keyFirst(this.database, refType));
    }

    public boolean dbKeyLast(int refType) throws DatabaseEngineException {
        return this.checkIterate(this.keyLast(this.database, refType));
    }

    public boolean dbKeyNext(int refType) throws DatabaseEngineException {
        return this.checkIterate(this.keyNext(this.database, refType));
    }

    public boolean dbKeyPrev(int refType) throws DatabaseEngineException {
        return this.checkIterate(this.keyPrev(this.database, refType));
    }

    public boolean dbKeyFind(int refType, byte[] keyBuf) throws DatabaseEngineException {
        // Goes through checkIterate, so a search that fails with a positive last error returns
        // false instead of throwing.
        return this.checkIterate(this.keyFind(this.database, refType, keyBuf));
    }

    public boolean dbKeyFindExact(int refType, byte[] keyBuf, long adr) throws DatabaseEngineException {
        return this.checkIterate(this.keyFindExact(this.database, refType, keyBuf, adr));
    }

    /**
     * @return The buffer passed as keyBuf
     */
    public byte[] dbKeyRead(int refType, byte[] keyBuf) throws DatabaseEngineException {
        // keyBuf must be sized by the caller for the key of refType; the native code fills it in
        // place.
        this.check(this.keyRead(this.database, refType, keyBuf));
        return keyBuf;
    }

    public void dbKeyRebuild(KeyBuildProgress progress, Object cookie) throws DatabaseEngineException {
        // The progress object and cookie go to the native rebuild. KeyBuildProgress.update takes a
        // matching cookie parameter, so the caller's context can be handed back with each report.
        this.check(this.keyRebuild(this.database, progress, cookie));
    }

    public void dbSetOr(int setId) throws DatabaseEngineException {
        this.check(this.setOr(this.database, setId));
    }

    public void dbConnect(int setId) throws DatabaseEngineException {
        this.check(this.connect(this.database, setId));
    }

    public void dbDiscon(int setId) throws DatabaseEngineException {
        this.check(this.discon(this.database, setId));
    }

    public void dbDisDel() throws DatabaseEngineException {
        this.check(this.disDel(this.database));
    }

    public boolean dbFirstMbr(int setId) throws DatabaseEngineException {
        return this.checkIterate(this.firstMbr(this.database, setId));
    }

    public boolean dbLastMbr(int setId) throws DatabaseEngineException {
        return this.checkIterate(this.lastMbr(this.database, setId));
    }

    public boolean dbNextMbr(int setId) throws DatabaseEngineException {
        return this.checkIterate(this.nextMbr(this.database, setId));
    }

    public boolean dbPrevMbr(int setId) throws DatabaseEngineException {
        return this.checkIterate(this.prevMbr(this.database, setId));
    }

    public void dbOrFind(int setId) throws DatabaseEngineException {
        this.check(this.orFind(this.database, setId));
    }

    public void dbOrSet(int ssetId, long adr) throws DatabaseEngineException {
        this.check(this.orSet(this.database, ssetId, adr));
    }

    public long dbOrGet(int ssetId) throws DatabaseEngineException {
        long[] adr = new long[1];
        this.check(this.orGet(this.database, ssetId, adr));
        return adr[0];
    }

    public void dbMbrSet(int mbrId, long adr) throws DatabaseEngineException {
        this.check(this.mbrSet(this.database, mbrId, adr));
    }

    public long dbMbrGet(int mbrId) throws DatabaseEngineException {
        long[] adr = new long[1];
        this.check(this.mbrGet(this.database, mbrId, adr));
        return adr[0];
    }

    public boolean dbIsOr(int setId) throws DatabaseEngineException {
        // Uses checkIterate, so an engine "no" reported as a positive last error becomes false
        // instead of an exception.
        return this.checkIterate(this.isOr(this.database, setId));
    }

    public boolean dbIsMbr(int setId) throws DatabaseEngineException {
        return this.checkIterate(this.isMbr(this.database, setId));
    }

    public void dbSetRecOr(int setId) throws DatabaseEngineException {
        this.check(this.setRecOr(this.database, setId));
    }

    public void dbSetRecMbr(int setId) throws DatabaseEngineException {
        this.check(this.setRecMbr(this.database, setId));
    }

    public void dbSetOrOr(int setToId, int setFromId) throws DatabaseEngineException {
        this.check(this.setOrOr(this.database, setToId, setFromId));
    }

    public void dbSetOrMbr(int setToId, int mbrFromId) throws DatabaseEngineException {
        this.check(this.setOrMbr(this.database, setToId, mbrFromId));
    }

    public void dbSetMbrOr(int mbrToId, int setFromId) throws DatabaseEngineException {
        this.check(this.setMbrOr(this.database, mbrToId, setFromId));
    }

    public void dbSetMbrMbr(int mbrToId, int mbrFromId) throws DatabaseEngineException {
        this.check(this.setMbrMbr(this.database, mbrToId, mbrFromId));
    }

    public void dbTrBegin() throws DatabaseEngineException {
        this.check(this.trBegin(this.database));
    }

    public int dbTrMark() throws DatabaseEngineException {
        // The mark arrives through slot 0 of the out-parameter and can later be passed to
        // dbTrRollback.
        int[] adr = new int[1];
        this.check(this.trMark(this.database, adr));
        return adr[0];
    }

    public void dbTrRollback(int mark) throws DatabaseEngineException {
        this.check(this.trRollback(this.database, mark));
    }

    public void dbTrDiscard() throws DatabaseEngineException {
        this.check(this.trDiscard(this.database));
    }

    public void dbTrCommit() throws DatabaseEngineException {
        this.check(this.trCommit(this.database));
    }

    public void dbTrRepair() throws DatabaseEngineException {
        this.check(this.trRepair(this.database));
    }

    public void dbTrUnfinished() throws DatabaseEngineException {
        this.check(this.trUnfinished(this.database));
    }

    // ================================================================================================================
    // HIGH-LEVEL INTERFACE
    // ================================================================================================================

    public void insert(Record record) throws DatabaseEngineException, DatabaseRecordException {
        // Delegates to the record, which chooses the DatabaseV2 overload of Record.insert.
        record.insert(this);
    }

    public void connect(long oExRecAddr, int refOX, long nExRecAddr, int refNX, int typeXRec) throws DatabaseEngineException {
        // Order matters: each dbSetOr runs while the cursor is on the record that dbRecSet has
        // just selected. The new record is created and connected only after both sets are
        // prepared. For connect(100, 1, 200, 2, 7), record 100 is selected for set 1, then record
        // 200 for set 2. A type-7 record holding TAG_BYTES is then created and connected to set 1
        // and then to set 2.
        this.dbRecSet(oExRecAddr);
        this.dbSetOr(refOX);
        this.dbRecSet(nExRecAddr);
        this.dbSetOr(refNX);

        this.dbRecFillNew(typeXRec, TAG_BYTES);
        this.dbConnect(refOX);
        this.dbConnect(refNX);
    }

    // ================================================================================================================
    // PRIVATE AND PROTECTED
    // ================================================================================================================

    /**
     * Checks for an error from the engine and throws an exception if an error
     * occurred
     */
    private void check(int sts) throws DatabaseEngineException {
        // Only negative statuses fail, so zero and positive results pass through. The exception
        // carries the raw status together with the engine's last error.
        if (sts < 0)
            throw new DatabaseEngineException(sts, this.getLastError(this.database));
    }

    /**
     * For iteration methods. Checks if there was an error from the engine
     */
    protected boolean checkIterate(int sts) throws DatabaseEngineException {
        // Zero means the engine positioned itself or found what was asked for.
        if (sts == 0)
            return true;

        // For a nonzero status, the last error decides between a normal end and a real failure.
        int lastError = this.getLastError(this.database);

        // Example: status -1 with last error 3 returns false, so the caller stops iterating
        // without an exception.
        if (lastError > 0)
            return false;

        // Reached when the last error is zero or negative. For example, status -1 with last error
        // -5 throws with both codes.
        throw new DatabaseEngineException(sts, lastError);
    }

    // ================================================================================================================
    // NATIVE METHODS
    // ================================================================================================================

    public static void loadLib() {
        // Must run before any instance is built. Until the library is loaded, calling a native
        // method throws UnsatisfiedLinkError.
        System.loadLibrary(DLLNAME);
    }

    /**
     * All natives are static and stateless on the Java side: engine state lives behind the handle
     * argument, and each returns an int status for check or checkIterate.
     */
    private static native int initialize(long[] handle, byte[] dbInfoBytes, int pageCacheSize,
            String transLogFileName);

    private static native int setPath(long handle, String path);

    private static native int create(long handle);

    private static native int drop(long handle);

    private static native int open(long handle);

    private static native int close(long handle);

    private static native int flush(long handle);

    private static native int resetInternalPointers(long handle);

    private static native int recSet(long handle, long adr);

    private static native int recGet(long handle, long[] adr);

    private static native int recType(long handle);

    private static native int recFirst(long handle, int typeId);

    private static native int recLast(long handle, int typeId);

    private static native int recNext(long handle);

    private static native int recPrev(long handle);

    private static native int recFillNew(long handle, int typeId, byte[] newData);

    private static native int recRead(long handle, byte[] data);

    private static native int recWrite(long handle, byte[] data);

    private static native int recDel(long handle);

    private static native int recFormKey(long handle, int refType);

    private static native int recGetTimestamp(long handle, long[] ts);

    private static native int recGetIndent(long handle, int typeId, long[] adr);

    private static native int recFldRead(long handle, int fldTag, byte[] dest);

    private static native int recFldWrite(long handle, int fldTag, byte[] data);

    private static native int keyFirst(long handle, int refType);

    private static native int keyLast(long handle, int refType);

    private static native int keyNext(long handle, int refType);

    private static native int keyPrev(long handle, int refType);

    private static native int keyFind(long handle, int refType, byte[] keyBuf);

    private static native int keyFindExact(long handle, int refType, byte[] keyBuf, long adr);

    private static native int keyRead(long handle, int refType, byte[] keyBuf);

    private static native int keyRebuild(long handle, KeyBuildProgress progress, Object cookie);

    private static native int setOr(long handle, int setId);

    private static native int connect(long handle, int mbrId);

    private static native int discon(long handle, int mbrId);

    private static native int disDel(long handle);

    private static native int firstMbr(long handle, int setId);

    private static native int lastMbr(long handle, int setId);

    private static native int nextMbr(long handle, int setId);

    private static native int prevMbr(long handle, int setId);

    private static native int orFind(long handle, int setId);

    private static native int orSet(long handle, int setId, long adr);

    private static native int orGet(long handle, int setId, long[] adr);

    private static native int mbrSet(long handle, int mbrId, long adr);

    private static native int mbrGet(long handle, int mbrId, long[] adr);

    private static native int isOr(long handle, int setId);

    private static native int isMbr(long handle, int mbrId);

    private static native int setRecOr(long handle, int setId);

    private static native int setRecMbr(long handle, int mbrId);

    private static native int setOrOr(long handle, int setToId, int setFromId);

    private static native int setOrMbr(long handle, int setToId, int mbrFromId);

    private static native int setMbrOr(long handle, int mbrToId, int setFromId);

    private static native int setMbrMbr(long handle, int mbrToId, int mbrFromId);

    private static native int trBegin(long handle);

    private static native int trMark(long handle, int[] mark);

    private static native int trRollback(long handle, int mark);

    private static native int trDiscard(long handle);

    private static native int trCommit(long handle);

    private static native int trRepair(long handle);

    private static native int trUnfinished(long handle);

    /**
     * An overload taking the handle. Its signature differs from Object.finalize, so it does not
     * override it.
     */
    private static native void finalize(long handle);

    /**
     * Called after a failed or nonzero status to fetch the code that explains it.
     */
    private static native int getLastError(long handle);

}
