/*
 * Persists table-variable rows in AP4_TableVariableData as binary Bxml blobs, each with an id, a
 * timestamp, flags and a filter-field value, and writes them mostly through stored procedures. A
 * flag bit of value 2 marks a removed row; every write path checks it with isRowRemoved and, for
 * removed rows, changes only flags. Readers fetch rows newer than a timestamp with a size cap,
 * count rows, or rewrite them into fixed-width records of a CommonDatabase for import. A prepared
 * archive file is stored as fixed-size chunks in AP4_TableVariableDataImage under a session id and
 * byte offset, and is later found by timestamp and read back chunk by chunk.
 */
package com.gb.ap4.server.sqls;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.ResizableByteArray;
import com.gb.ap4.common.ResizableIntArray;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.db.CommonDatabase;
import com.gb.ap4.common.external.TableVariableDbFunctions;
import com.gb.ap4.common.language.Language;
import com.gb.ap4.common.util.NumberUtil;
import com.gb.ap4.common.util.Util;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.types.FilterField;
import com.gb.ap4.types.Project;
import com.gb.ap4.types.TVTableColumn;
import com.gb.ap4.types.TVTableRow;
import com.gb.ap4.types.TableVariable;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

public class TableVariableSql {
	/**
	 * Chunk size of archive rows in AP4_TableVariableDataImage, 262144 bytes; offsets stored per
	 * chunk are multiples of it.
	 */
	private static final int IMAGECHUNKSIZE = 256 * 1024;
	/**
	 * Set number passed to dbSetOr and dbConnect when a blob is written; REC_* values are the
	 * record types given to dbRecFillNew.
	 */
	private static final int BLOBSET = 10000;
	private static final int REC_DATA = 2;
	private static final int REC_BLOBROOT = 0;
	private static final int REC_BLOBDATA = 1;
	/**
	 * Size of every blob chunk record; the last chunk is zero-padded up to it.
	 */
	private static final int BLOB_MAXSIZE = 1000;
	
	/**
	 * Indexes into the two-element array returned by getExistingSessionId.
	 */
	public static final int SESSIONID = 0;
	public static final int DATASIZE = 1;
	
	/**
	 * Passes an empty filter-field value to the overload below.
	 */
	@Deprecated
	public static void createNewRow(int tvarId, TVTableRow trow, byte[] data, SqlServer serv,LogClient lc) throws Throwable {
		createNewRow(tvarId, trow, data,"",serv,lc);
	}
	
	public static void createNewRow(int tvarId, TVTableRow trow, byte[] data,String filterField,SqlServer serv,LogClient lc) throws Throwable {
		// Binds five parameters: tvarId, data and filter value as inputs, and two BIGINT outputs
		// that receive the new row id and its timestamp.
		CallableStatement cs = serv.getConnection().prepareCall(serv.getExecStoreProcedureSql(2,5));
		cs.setInt(1, tvarId);
		cs.setBytes(2, data);
		cs.setString(3, filterField);
		cs.registerOutParameter(4, Types.BIGINT);
		cs.registerOutParameter(5, Types.BIGINT);
		cs.executeUpdate();
		// Out parameters are only readable after executeUpdate, so trow is filled after the call.
		trow.setId(cs.getLong(4));
		trow.setTimestamp(cs.getLong(5));
		cs.close();
	}
	
	/**
	 * Same as the overload below with an empty filter-field value.
	 */
	@Deprecated
	public static void updateRow(int tvarId, TVTableRow trow, long rowId, int flags, byte[] data, SqlServer serv,LogClient lc) throws Throwable {
		updateRow(tvarId, trow, rowId, flags, data,"", serv,lc);
	}
	
	public static void updateRow(int tvarId, TVTableRow trow, long rowId, int flags, byte[] data,String filterField, SqlServer serv,LogClient lc) throws Throwable {		
		// A removed row keeps its stored data; only its flags change, and trow's timestamp is left
		// as it was.
		if (TableVariableSql.isRowRemoved(flags)) {
			updateRowFlags(tvarId, rowId, flags, serv, lc);
		}
		else {
			CallableStatement cs = serv.getConnection().prepareCall(serv.getExecStoreProcedureSql(4,6));
			cs.setInt(1, tvarId);			
			cs.setLong(2, rowId);
			cs.setBytes(3, data);
			// Bit value 1 is always set on the stored flags here, e.g. flags 0 become 1 and 4
			// become 5; bit 2 cannot be set because that case took the branch above.
			cs.setInt(4, flags | 1);
			cs.setString(5, filterField);
			cs.registerOutParameter(6, java.sql.Types.BIGINT);
			cs.executeUpdate();
			trow.setTimestamp(cs.getLong(6));	
			cs.close();
		}
	}
	
	/**
	 * Same as the overload below with an empty filter-field value.
	 */
	@Deprecated
	public static void updateRowNoTsReturned(int tvarId, long rowId, byte[] data, int flags, SqlServer serv,LogClient lc) throws Throwable {
		updateRowNoTsReturned(tvarId, rowId, data, flags,"",serv, lc);
	}

	/**
	 * Like updateRow but without the timestamp out parameter, and flags are stored exactly as
	 * passed.
	 */
	public static void updateRowNoTsReturned(int tvarId, long rowId, byte[] data, int flags,String filterField,SqlServer serv,LogClient lc) throws Throwable {
		if (TableVariableSql.isRowRemoved(flags)) {
			updateRowFlags(tvarId, rowId, flags, serv, lc);
		}
		else {
			CallableStatement cs = serv.getConnection().prepareCall(serv.getExecStoreProcedureSql(6,5));
			cs.setInt(1, tvarId);			
			cs.setLong(2, rowId);
			cs.setBytes(3, data);
			cs.setInt(4, flags);
			cs.setString(5, filterField);
			cs.executeUpdate();
			cs.close();
		}
	}
	
	/**
	 * Same as the overload below with an empty filter-field value.
	 */
	@Deprecated
	public static void updateOrInsertRow(int tvarId,long rowId,byte[] data,int flags,long timestampValue,SqlServer serv,LogClient lc) throws Throwable {
		updateOrInsertRow(tvarId, rowId, data, flags, timestampValue, "", serv, lc);
	}
	
	/**
	 * Writes the row with a caller-supplied timestamp instead of one produced by the procedure;
	 * removed rows pass the same timestamp on to the flags-only update.
	 */
	public static void updateOrInsertRow(int tvarId,long rowId,byte[] data,int flags,long timestampValue,String filterField,SqlServer serv,LogClient lc) throws Throwable {
		if (TableVariableSql.isRowRemoved(flags)) {
			updateRowFlags(tvarId, rowId, flags, timestampValue, serv, lc);
		}
		else {
			CallableStatement cs = serv.getConnection().prepareCall(serv.getExecStoreProcedureSql(3,6));
			cs.setInt(1, tvarId);
			cs.setLong(2, rowId);
			cs.setLong(3, timestampValue);
			cs.setBytes(4, data);
			cs.setInt(5, flags);
			cs.setString(6, filterField);
			cs.executeUpdate();
			cs.close();
		}
	}
	
	public static void updateRowFlags(int tvarId, long rowId, int flags, SqlServer serv, LogClient lc) throws Exception {
		// -1 is passed as the timestamp when the caller has none.
		updateRowFlags(tvarId, rowId, flags, -1, serv, lc);
	}
	
	public static void updateRowFlags(int tvarId, long rowId, int flags,long timestampValue, SqlServer serv, LogClient lc) throws Exception {
		// Four inputs: tvarId, rowId, flags and timestampValue; no data is written.
		CallableStatement cs = serv.getConnection().prepareCall(serv.getExecStoreProcedureSql(5,4));
		cs.setInt(1, tvarId);			
		cs.setLong(2, rowId);
		cs.setInt(3, flags);
		cs.setLong(4, timestampValue);
		cs.executeUpdate();
		cs.close();
	}

	
	//return true if data exists (count>0)
	public static boolean isDataPresent(int tvarId,SqlServer serv, LogClient lc) throws Throwable {
		// False is also returned if the count query yields no row.
		boolean ret = false;
		String sql = "SELECT count(*) from AP4_TableVariableData where TvarId=?";
		DBPreparedStatement ps = serv.getPreparedStatement(sql);
		ps.setInt(1,tvarId);
		ResultSet rs = ps.executeGet();
		if (rs.next()) {
			ret = (rs.getInt(1) != 0);
		}
		rs.close();
		ps.close();
		return ret;
	}

	/**
	 * Rewrites every non-removed row of the project's table variable after a column change: each
	 * blob is parsed, the listed columns are dropped, the row is re-serialized, its filter-field
	 * value is taken from filterFieldColumnId and the result is written back with bit 1 set. The
	 * project id is used as the table variable id.
	 */
	public static void changeDataStructure(Project proj,ResizableIntArray columns2remove,int filterFieldColumnId,SqlServer serv, LogClient lc) throws Throwable {
		int processedRows = 0;
		String readSql = "SELECT Id,Data,Flags FROM AP4_TableVariableData where TvarId=";
		// A scrollable cursor is needed so absolute() can return to the current row after the
		// nested update.
		Statement stmt = serv.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
		int[] columnIds2Remove = columns2remove.getRealData();
		ResultSet rs = stmt.executeQuery(readSql+proj.getId());
		while (rs.next()) {
			int rowpos = rs.getRow();
			long rowid = rs.getLong(1);
			byte[] data = rs.getBytes(2);
			int flags = rs.getInt(3);
			if (TableVariableSql.isRowRemoved(flags)) 
				continue;
			BxmlElement datael = BxmlElement.parseBinary(data, 0, data.length);
			TVTableRow row = new TVTableRow(datael,StrConversionEnv.SCE_CLIENT,false);
			row.removeColumns(columnIds2Remove);
			data = row.getBxml(StrConversionEnv.SCE_CLIENT,false).getBinary(null).getRealData();
			String filterFieldValue = row.getFilterFieldValue(filterFieldColumnId);
			// The update runs on the same connection while this cursor is still open.
			TableVariableSql.updateRowNoTsReturned(proj.getId(), rowid, data, flags | 1, filterFieldValue,serv, lc);
			processedRows++;
			// Progress is logged every 10000 rewritten rows, e.g. after rows 10000 and 20000.
			if (processedRows % 10000 == 0)
				lc.log(4, "Processed "+processedRows+" rows");
			// Moves the cursor back to the row just handled so the next call to next() continues
			// from there.
			rs.absolute(rowpos);
		}
		rs.close();
		stmt.close();
	}
	
	public static boolean isRowExist(int tvarId,long rowId,SqlServer serv, LogClient lc) throws Throwable {
		boolean ret = false;
		String sql = "SELECT Id FROM AP4_TableVariableData where TvarId=? and Id=?";
		DBPreparedStatement ps = serv.getPreparedStatement(sql);
		ps.setInt(1,tvarId);
		ps.setLong(2, rowId);
		ResultSet rs = ps.executeGet();
		ret = rs.next();
		rs.close();
		ps.close();
		return ret;
	}
	
	@Deprecated
	public static long readData(int tvarId, long maxTimestamp, int maxDataSize, boolean parseBinaryData,
			boolean skipRemoved, BxmlElement elRows, StrConversionEnv env,SqlServer serv, LogClient lc) throws Throwable {
		return readData(tvarId, maxTimestamp, maxDataSize, parseBinaryData,
				skipRemoved, elRows, null, env, serv, lc);
	}
	
	/**
	 * Reads rows of tvarId newer than maxTimestamp into elRows, one child element per row carrying
	 * id, timestamp and flags, and returns the timestamp of the last row the procedure returned,
	 * or -1 if it returned none.
	 */
	public static long readData(int tvarId, long maxTimestamp, int maxDataSize, boolean parseBinaryData,
			boolean skipRemoved, BxmlElement elRows, FilterField ff, StrConversionEnv env,SqlServer serv, LogClient lc) throws Throwable {
		int totalRead = 0;
		long ret = -1;
		CallableStatement cs = serv.getConnection().prepareCall(serv.getExecStoreProcedureSql(11,4));
		cs.setInt(1, tvarId);
		cs.setLong(2, maxTimestamp);
		cs.setInt(3, skipRemoved ? 1 : 0);
		// A null filter, or one with a null or empty value, is sent as SQL NULL rather than an
		// empty string.
		if ((ff != null) && (ff.getFieldValue()!=null) && (ff.getFieldValue().length() != 0)) {
			cs.setString(4, ff.getFieldValue());
		}
		else {
			cs.setNull(4, java.sql.Types.VARCHAR);
		}
		ResultSet rs = cs.executeQuery();
		while (rs.next()) {
			long id = rs.getLong(1);
			long ts = rs.getLong(2);
			// Set before the skip check, so a skipped removed row still moves the returned
			// timestamp forward.
			ret = ts;
			int flags = rs.getInt(3);
			if (skipRemoved && isRowRemoved(flags))
				continue;			
			BxmlElement el;
			// A removed row, kept when skipRemoved is false, carries no data and counts as 32
			// bytes toward the size cap.
			if (isRowRemoved(flags)) {
				el = new BxmlElement(857);
				totalRead+=32;
			}
			else {
				byte[] data = rs.getBytes(4);
				totalRead += data.length;
				// With parseBinaryData the stored Bxml becomes the row element itself; otherwise
				// the raw bytes are wrapped as a single child of a new element.
				if (parseBinaryData) {
					//read the complete record
					el = BxmlElement.parseBinary(data, 0, data.length);
					//drop stored id, timestamp and flags elements; current ones are added below
					BxmlElement el1 = el.getElement(84, 0);
					if (el1!=null)
						el1.removeFromParent();
					el1 = el.getElement(859, 0);
					if (el1!=null)
						el1.removeFromParent();
					el1 = el.getElement(130, 0);
					if (el1!=null)
						el1.removeFromParent();
				}
				else {
					el = new BxmlElement(857);
					el.addChild(68, data);
				}
			}
			// The id, timestamp and flags from the result columns are added last, so they replace
			// any dropped stored copies.
			el.addChild(84, id, env);
			el.addChild(859, ts, env);
			el.addChild(130, flags, env);
			elRows.addChild(el);
			// The cap is checked after the row is added, so the row that crosses it is kept: with
			// maxDataSize 1000 and 400-byte rows, three rows (1200 bytes) are returned.
			if (totalRead > maxDataSize)
				break;
		}
		rs.close();
		cs.close();
		return ret;
	}
		
	public static boolean isRowRemoved(int flags) {
		return (flags & 2) == 2;
	}

	/**
	 * Copies every non-removed row of tvarId into cdb as fixed-width REC_DATA records and returns
	 * the highest timestamp seen, or 0 if no row matches. Unlike readData, a non-null ff is bound
	 * even when its value is empty.
	 */
	public static long readWriteData4import(TableVariable tv,int tvarId,TableVariableDbFunctions dbfunc,CommonDatabase cdb,int dbid,FilterField ff,StrConversionEnv env,SqlServer serv, LogClient lc) throws Throwable {
		long maxts = 0;
		String sql = "SELECT Id, TimeStampValue, Flags, Data FROM AP4_TableVariableData where TvarId=?";
		if (ff!=null) {
			sql += " and FilterField=?";
		}
		DBPreparedStatement ps = serv.getPreparedStatement(sql);
		ps.setInt(1,tvarId);
		if (ff != null) {
			ps.setString(2,ff.getFieldValue());
		}
		ResultSet rs = ps.executeGet();
		while (rs.next()) {
			long id = rs.getLong(1);
			long ts = rs.getLong(2);
			int flags = rs.getInt(3);
			byte[] data = rs.getBytes(4);
			// Removed rows still count toward the maximum timestamp, since the check comes before
			// the skip.
			if (ts > maxts)
				maxts = ts;
			if (TableVariableSql.isRowRemoved(flags)) {
				continue;
			}
			else
			{
				BxmlElement el = BxmlElement.parseBinary(data, 0, data.length);
				TVTableRow row = new TVTableRow(el,StrConversionEnv.SCE_CLIENT,false);
				ResizableByteArray rba = convertRowNew(id,row,tv,cdb);
				cdb.dbRecFillNew(REC_DATA, rba.getRealData());
			}
		}
		rs.close();
		ps.close();
		return maxts;
	}
	
	/**
	 * Builds one record: the row id as 8 bytes, then for each column of tv, in iterator order,
	 * exactly getColumnRowSize bytes, so the length is 8 plus the sum of column sizes regardless
	 * of which values the row holds.
	 */
	static ResizableByteArray convertRowNew(long id,TVTableRow row,TableVariable tv,CommonDatabase cdb) throws Throwable {
		ResizableByteArray rba = new ResizableByteArray(256);
		Iterator it = tv.getColumnsIterator();
		byte[] bytedata = new byte[8];
		NumberUtil.long2bytes8intel(id, bytedata, 0);
		rba.append(bytedata);
		while (it.hasNext()) {
			int imgid = -1;
			TVTableColumn col = (TVTableColumn)it.next();
			TVTableColumn datacol = row.findValueByColumnId(col.getId());
			bytedata = new byte[col.getColumnRowSize()];
			// A column the row lacks, or whose value is null or empty, is written as zeros of full
			// width.
			if (datacol!=null && (datacol.getDefaultValue() != null) && (datacol.getDefaultValue().length != 0)) {
				// For columns of type 48 the value is first written as a blob, and its root record
				// number is passed on; other columns pass -1.
				if (col.getType() == 48) {
					imgid = writeImage(cdb,datacol.getDefaultValue());
				}
				datacol.getBinaryDataForImport(bytedata, col,imgid);
				rba.append(bytedata);
			}
			else {
				Arrays.fill(bytedata, (byte)0);
				rba.append(bytedata);
			}
		}
		return rba;
	}
	
	/**
	 * Writes data as a blob: a REC_BLOBROOT record holding the length in 4 bytes, then
	 * REC_BLOBDATA records of BLOB_MAXSIZE bytes, each connected to BLOBSET after the root is set
	 * with dbSetOr. Returns the root record number from dbRecGet, read right after the root is
	 * written.
	 */
	static int writeImage(CommonDatabase cdb,byte[] data) throws Exception {
		int pos = 0;
		int bytes2write = data.length;
		int ret;
		byte[] szbt = new byte[4];
		//write file size
		TVTableColumn.convertInt(szbt,data.length);
		cdb.dbRecFillNew(REC_BLOBROOT, szbt);
		ret = (int)cdb.dbRecGet();
		cdb.dbSetOr(BLOBSET);
		//write rest of blob
		while (bytes2write > 0) {
			int sz;
			if (bytes2write > BLOB_MAXSIZE)
				sz = BLOB_MAXSIZE;
			else
				sz = bytes2write;
			// A fresh zeroed buffer each time pads the last chunk: 2500 bytes become chunks of
			// 1000, 1000 and 500 plus 500 zero bytes.
			byte[] tmpb = new byte[BLOB_MAXSIZE];
			System.arraycopy(data,pos,tmpb,0,sz);
			cdb.dbRecFillNew(REC_BLOBDATA, tmpb);
			cdb.dbConnect(BLOBSET);
			bytes2write -=sz;
			pos+=sz;
		}
		return ret;
	}
    
	// Offset is a reserved word in MariaDB; qualified with its table it is read as a column name.
	public static void saveTableVariableImage(String dllName,long maxts,int sessionId,String archName,Project p,String deviceId,SqlServer serv,FilterField ff) throws Exception {
		String sql = "INSERT INTO AP4_TableVariableDataImage(TvarId, SessionId, LastTimestamp, DeviceId, CreatedOn, Data, DataSize, AP4_TableVariableDataImage.Offset, DllName,FilterField) values (?,?,?,?,?,?,?,?,?,?)";
		// One creation time is shared by every chunk of this archive, so removeOldVariableImage
		// deletes them together.
		long creationTime = System.currentTimeMillis();
		InputStream is = new FileInputStream(archName);
		DBPreparedStatement ps = serv.getPreparedStatement(sql);
		// The remaining byte count of the freshly opened file serves as its total size and bounds
		// the loop.
		int dataSize = is.available();
		int i=0;
		int cnt = 0;
		while (i < dataSize) {
			ps.clearParameters();
			ps.setInt(1, p.getId());
			ps.setInt(2, sessionId);
			ps.setLong(3, maxts);
			ps.setString(4, deviceId);
			ps.setTimestamp(5, creationTime);
			byte data[] = Util.readDataFromStrem(is, IMAGECHUNKSIZE);
			// Stops early if the stream yields nothing before the expected size is reached.
			if ((data==null) || (data.length==0))
				break;
			int actualReaded = data.length;
			ps.setBytes(6, data,0, actualReaded);
			ps.setInt(7,actualReaded);
			// The byte offset of the chunk is stored so readTableVariableImage can fetch it; a
			// 614400-byte file gives offsets 0, 262144 and 524288, the last with DataSize 90112.
			ps.setInt(8,i);
			ps.setString(9, dllName);
			if (ff != null) {
				ps.setString(10, ff.getFieldValue());
			}
			else {
				// Without a filter the filter column holds an empty string, not NULL.
				ps.setString(10, "");
			}
			ps.executeUpdate();
			i+=IMAGECHUNKSIZE;
			cnt++;
		}
		ps.close();
		is.close();
		// All chunk rows are committed together after the last insert.
		serv.commit();
	}

	public static long getMaxTableVariableTimestamp(int id,FilterField ff,SqlServer serv) throws Throwable {
		long ret = -1;
		String sql = "SELECT max(TimeStampValue) FROM AP4_TableVariableData where TvarId=?";
		if (ff!=null) {
			sql += " and FilterField=?";
		}
		DBPreparedStatement ps = serv.getPreparedStatement(sql);
		ps.setInt(1,id);
		if (ff != null) {
			ps.setString(2, ff.getFieldValue());
		}
		ResultSet rs = ps.executeGet();
		// An aggregate always returns one row; with no matching rows max() is NULL and getLong
		// yields 0, not -1.
		if (rs.next()) {
			ret = rs.getLong(1);
		}
		rs.close();
		ps.close();
		return ret;
	}
	
	/**
	 * Looks for a stored archive of dllName made at exactly maxTimestamp and returns its session
	 * id and total chunk size; both stay -1 when none matches, and only the first session group
	 * returned is used.
	 */
	public static int[] getExistingSessionId(String dllName,int tvarId,long maxTimestamp,FilterField ff,SqlServer serv) throws Exception {
		int[] ret = new int[] {-1, -1};
		String ffsql = "";
		if (ff!=null) {
			ffsql = " and FilterField=? ";
		}
		String sql = "SELECT SessionId,sum(DataSize) as DS FROM AP4_TableVariableDataImage where TvarId=? and LastTimestamp=? and DllName=? " + ffsql + " group by SessionId";
		DBPreparedStatement ps = serv.getPreparedStatement(sql);
		ps.setInt(1,tvarId);
		ps.setLong(2, maxTimestamp);
		ps.setString(3,dllName);
		if (ff != null) {
			ps.setString(4, ff.getFieldValue());
		}
		ResultSet rs = ps.executeGet();
		if (rs.next()) {
			ret[SESSIONID] = rs.getInt(1);
			ret[DATASIZE] = rs.getInt(2);
		}
		rs.close();
		ps.close();
		return ret;
	}
	
	public static byte[] readTableVariableImage(int sessionId, int offset, int len,SqlServer serv, LogClient lc) throws Exception {
		// Fetches one chunk by session and the offset written by saveTableVariableImage, e.g.
		// 262144 for the second chunk.
		String sql = "select Data from AP4_TableVariableDataImage where SessionId=? and AP4_TableVariableDataImage.Offset=?";
		DBPreparedStatement ps = serv.getPreparedStatement(sql); 
		ps.setInt(1,sessionId);
		ps.setInt(2, offset);
		ResultSet rs = ps.executeGet();
		if (rs.next()) {
			byte data [] = rs.getBytes(1);
			rs.close();
			ps.close();
			return data;
		}
		else {
			rs.close();
			ps.close();
			// A missing chunk raises a localized message 31 carrying the requested offset.
			throw new Exception (_T(31,""+offset));
		}
	}
	
	/**
	 * Appends a line of the form time , offset to skiptimer.csv in the working directory; any I/O
	 * error is ignored.
	 */
	static void outSkipTimers(long offset, long time)
	{
		try {
			FileWriter fw = new FileWriter("skiptimer.csv",true);
			fw.write(""+time+" , "+offset+"\n");
			fw.flush();
			fw.close();
		} catch (Exception ex) {
		}
		
	}
	
	public static void removeOldVariableImage(long maxTime,SqlServer serv) throws Exception {
		// Removes archive chunks created before maxTime and commits.
		String sql = "delete from AP4_TableVariableDataImage where CreatedOn<?";
		DBPreparedStatement ps = serv.getPreparedStatement(sql);
		ps.setTimestamp(1,maxTime);
		ps.executeUpdate();
		ps.close();
		serv.commit();
	}
	
	public static void softDeleteAllImages(int tvarid,SqlServer serv) throws Exception {
		// LastTimestamp -1 keeps the chunks but stops getExistingSessionId from matching them for
		// any real timestamp.
		String sql = "update AP4_TableVariableDataImage set LastTimestamp=-1 where TvarId=?";
		DBPreparedStatement ps = serv.getPreparedStatement(sql);
		ps.setInt(1,tvarid);
		ps.executeUpdate();
		ps.close();
		serv.commit();
	}

	public static int hardDeleteAllImages(int tvarid,SqlServer serv) throws Exception {
		// Returns the number of deleted chunk rows; no commit is made here, unlike the two methods
		// above.
		String sql = "delete from AP4_TableVariableDataImage where TvarId=?";
		DBPreparedStatement ps = serv.getPreparedStatement(sql);
		ps.setInt(1,tvarid);
		int ret = ps.executeUpdate();
		ps.close();
		return ret;
	}

	public static int clearTableVariableData(int tvarid,SqlServer serv) throws Exception {
		// Deletes all rows of the table variable and returns the count, without committing.
		String sql = "delete from AP4_TableVariableData where TvarId=?";
		DBPreparedStatement ps = serv.getPreparedStatement(sql);
		ps.setInt(1,tvarid);
		int ret = ps.executeUpdate();
		ps.close();
		return ret;
	}
	
	//returns next unique id from the sequence procedure
	public static int getNextUniqId(SqlServer serv, LogClient lc) throws Exception {
		CallableStatement cs = serv.getConnection().prepareCall(serv.getExecStoreProcedureSql(0,2));
		cs.setInt(1, 0);
		cs.registerOutParameter(2,Types.BIGINT);
		cs.execute();
		// The BIGINT result is narrowed to int.
		int ret = (int)cs.getLong(2);
		cs.close();
		return ret;
	}
	
	private static String _T(int id,String data) {
		// Looks up the localized text for id with data as its single argument.
		return Language.getInstance().get(id, new String[] {data});
	}

	/**
	 * Returns LastNumber per Id from AP4_Sequences; with a null or empty ids string every sequence
	 * is read.
	 */
	public static Hashtable<Integer, Long> readTvarsMaxTimestamps(String ids,SqlServer serv, LogClient lc) throws Exception {
		lc.log(4, "Reading maximum timestamps for TVs: "+ids);
		Hashtable<Integer, Long> ret = new Hashtable<Integer, Long>();
		String sql = "SELECT Id,LastNumber FROM AP4_Sequences";
		String[] idList = null;
		if (ids!=null && ids.length() >0) {
			//comma separated ids are bound as parameters
			idList = ids.split(",");
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < idList.length; i++) {
				if (i > 0)
					placeholders.append(',');
				placeholders.append('?');
			}
			// For ids "3, 7" the query becomes where Id in (?,?) with 3 and 7 bound; each entry is
			// trimmed and must parse as an int, so an empty entry as in "3,,7" throws
			// NumberFormatException.
			sql+=" where Id in ("+placeholders+")";
		}
		DBPreparedStatement ps = serv.getPreparedStatement(sql);
		if (idList != null) {
			for (int i = 0; i < idList.length; i++)
				ps.setInt(i + 1, Integer.parseInt(idList[i].trim()));
		}
		ResultSet rs = ps.executeGet();
		while (rs.next()) {
			ret.put(new Integer(rs.getInt(1)), new Long(rs.getLong(2)));
		}
		rs.close();
		ps.close();
		lc.log(4,"Reading done.");
		return ret;
	}
	
	public static Hashtable<Integer,Long> readTvarsRowcount(String ids,SqlServer serv,LogClient lc) throws Exception {
		Hashtable<Integer,Long> ret = new Hashtable<Integer, Long>();
		lc.log(4,"Reading row counts (no filter fields) for TVs: "+ids);
		// The whole ids string goes to the procedure as one parameter; each result row gives a
		// table variable id and its row count.
		CallableStatement cs = serv.getConnection().prepareCall(serv.getExecStoreProcedureSql(7,1));
		cs.setString(1, ids);
		ResultSet rs = cs.executeQuery();
		while (rs.next()) {
			ret.put(new Integer(rs.getInt(1)), new Long(rs.getLong(2)));
		}
		rs.close();
		cs.close();
		lc.log(4,"Reading done.");
		return ret;
	}
	
	/**
	 * ff must not be null, since its value is read unconditionally; the count comes back in the
	 * third, BIGINT output parameter.
	 */
	public static long readTvarsRowcountWithFilterFields(int tvarId,FilterField ff, SqlServer serv,LogClient lc) throws Exception {
		CallableStatement cs = serv.getConnection().prepareCall(serv.getExecStoreProcedureSql(8, 3));
		cs.setInt(1,tvarId);
		cs.setString(2, ff.getFieldValue());
		cs.registerOutParameter(3,Types.BIGINT);
		cs.execute();
		long newCount = cs.getLong(3);
		cs.close();
		return newCount;
	}
	
	public static long readTvarsRowcountToSynchronize(int tvarId,long clientTimestamp,FilterField ff, SqlServer serv,LogClient lc) throws Exception {
		String filterFieldValue=null;
		// Only a non-empty filter value selects the filtered procedure; null or empty uses the
		// unfiltered one.
		if (ff!=null && ff.getFieldValue()!=null && ff.getFieldValue().length()>0) {
			filterFieldValue = ff.getFieldValue();
		}
		long ret;
		lc.log(4,"Reading row counts to synchronize for TVs "+tvarId+". FilterFieldValue="+filterFieldValue);
		CallableStatement cs;
		if (filterFieldValue != null) {
			// With a filter the value is parameter 3 and the count is output 4; without one the
			// count is output 3, so reading it below uses the same condition.
			cs = serv.getConnection().prepareCall(serv.getExecStoreProcedureSql(10,4));
			cs.setString(3, filterFieldValue);
			cs.registerOutParameter(4,Types.BIGINT);
		}
		else {
			cs = serv.getConnection().prepareCall(serv.getExecStoreProcedureSql(9,3));
			cs.registerOutParameter(3,Types.BIGINT);
		}
			
		cs.setInt(1,tvarId);
		cs.setLong(2, clientTimestamp);
		cs.execute();
		if (filterFieldValue != null) {
			ret = cs.getLong(4);
		}
		else {
			ret = cs.getLong(3);
		}
		cs.close();
		lc.log(4,"Reading row counts done. RC="+ret);
		return ret;
	}

	
}
