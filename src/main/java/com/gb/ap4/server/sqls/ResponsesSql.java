/*
 * Stores and reads survey responses in SQL tables: a response row, its versioned headers with one
 * flagged Active, the data entries grouped into nested data sets by sequence number, extra binary
 * chunks for values over 768 bytes, user-to-response associations and chunked attachments. Order
 * matters when saving: createResponseRecord sets the ResponseId that createResponseHeaderRecord
 * needs, and that sets the ResponseHeaderId that the data inserts use. prepareDataToSave splits
 * entries into the lists for insertNormalResponse and insertBigResponse, and setActiveHeader then
 * switches the current header and commits. Reads rebuild the data-set tree from sequence and
 * parent-sequence numbers, then append any extra chunks. Only setActiveHeader,
 * removeDataAssociation and removeAllDataAssociation commit; every other write leaves the
 * transaction to the caller.
 */
package com.gb.ap4.server.sqls;

import com.gb.ap4.common.CommonSql;
import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.ResizableByteArray;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.ArrayUtils;
import com.gb.ap4.common.util.NumberUtil;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.server.common.ResponseAttach;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.DuplicateNameException;
import com.gb.ap4.server.exceptions.ResponseNotFoundException;
import com.gb.ap4.server.postdata.PostDataEntry;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.postdata.PostDataSet;
import com.gb.ap4.server.reports.ResponseControl;
import com.gb.ap4.server.reports.ResponseDataSet;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sss.SSSConfig;
import com.gb.ap4.server.sss.SSSObject;
import com.gb.ap4.server.sss.SSSOutput;
import com.gb.ap4.types.DateTime;

import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Holds no state: every member is static, so each call works only on the SqlServer connection and
 * objects passed to it.
 */
public class ResponsesSql {
/**
 * Upper bound in bytes for SystemData when a header row is written; longer arrays are cut to this
 * length by ArrayUtils.getLimitArray.
 */
static final int MAX_SYSTEM_DATA_LEN = 1024;

/**
 * Finds the active header of a response by the client-assigned response id and the creating
 * device. It returns a PostDataHeader that carries only the two ids, or null when nothing matches.
 * If several rows match, only the first is used.
 */
public static PostDataHeader getExistingResponseHeaderUsingClientResponseId(PostDataHeader pdh, SqlServer serv, LogClient lc) throws Exception{
	String sql  = "SELECT AP4_Response.ResponseId, AP4_ResponseHeader.ResponseHeaderID "+
	" FROM AP4_Response,AP4_ResponseHeader where AP4_Response.ClientResponseId=? and AP4_Response.CreatorDeviceId=? and " +
	"AP4_Response.ResponseId=AP4_ResponseHeader.ResponseId and AP4_ResponseHeader.Active=1";
	lc.log(3,"Finding existing header for new(?) responses: ClientResponseId="+pdh.getClientResponseId()+ " deviceid="+pdh.getDeviceId());
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, pdh.getClientResponseId());
	ps.setString(2, pdh.getDeviceId());
	ResultSet res = ps.executeGet();
	// No matching active header: the caller gets null, not an exception, and can create a new
	// response.
	if (!res.next()){
		lc.log(3,"No records found.");
		ps.close();
		res.close();
		return null;
	}
	int rspId = res.getInt("ResponseId");
	int rspHeaderId = res.getInt("ResponseHeaderID");
	ps.close();
	res.close();
	PostDataHeader ret = new PostDataHeader(rspId,rspHeaderId);
	lc.log(3,"Found: ResponseId="+ret.getResponseId()+" , ResponseHeaderID="+ret.getResponseHeaderId());
	return ret;
}


/**
 * Same lookup, keyed by survey, exact start time and creating device instead of the client
 * response id.
 */
public static PostDataHeader getExistingResponseHeader(PostDataHeader pdh, SqlServer serv, LogClient lc) throws Exception{
	String sql  = "SELECT AP4_Response.ResponseId, AP4_ResponseHeader.ResponseHeaderID "+
	" FROM AP4_Response,AP4_ResponseHeader where AP4_Response.SurveyId=? and AP4_Response.StartTime=? and AP4_Response.CreatorDeviceId=? and " +
	"AP4_Response.ResponseId=AP4_ResponseHeader.ResponseId and AP4_ResponseHeader.Active=1";
	lc.log(3,"Finding existing header for new(?) responses: surveyId="+pdh.getSurveyId()+ " timestamp="+TimeUtil.getSqlDateTimeString(pdh.getStartTime().getTime())+" deviceid="+pdh.getDeviceId());
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, pdh.getSurveyId());
	// Uses the same CommonSql.setDatetime helper that createResponseRecord uses for StartTime, so
	// the key is converted the same way as the stored value.
	CommonSql.setDatetime(pdh.getStartTime(), 2, ps);
	ps.setString(3, pdh.getDeviceId());
	ResultSet res = ps.executeGet();
	if (!res.next()){
		lc.log(3,"No records found.");
		ps.close();
		res.close();
		return null;
	}
	int rspId = res.getInt("ResponseId");
	int rspHeaderId = res.getInt("ResponseHeaderID");
	ps.close();
	res.close();
	PostDataHeader ret = new PostDataHeader(rspId,rspHeaderId);
	lc.log(3,"Found: ResponseId="+ret.getResponseId()+" , ResponseHeaderID="+ret.getResponseHeaderId());
	return ret;
}


/**
 * Same lookup, but the match is on survey and the ClientData of the active header, cut to the
 * 128 bytes that are stored.
 */
public static PostDataHeader getExistingResponseHeaderByClientData(PostDataHeader pdh, SqlServer serv, LogClient lc) throws Exception{
	String sql  = "select AP4_Response.ResponseID, AP4_ResponseHeader.ResponseHeaderID "+
	"from AP4_Response,AP4_ResponseHeader where AP4_Response.SurveyID=? and " +
	"AP4_Response.ResponseID=AP4_ResponseHeader.ResponseID and " +
	"AP4_ResponseHeader.Active=1 and AP4_ResponseHeader.ClientData=?";
	lc.log(3,"Finding existing header for new(?) responses: surveyId="+pdh.getSurveyId());
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, pdh.getSurveyId());
	// The bound value is cut to 128 bytes, the same limit createResponseHeaderRecord applies when
	// it stores ClientData, so a longer ClientData still compares equal to its stored prefix.
	ps.setBytes(2, ArrayUtils.getLimitArray(pdh.getClientData(),128));
	ResultSet res = ps.executeGet();
	if (!res.next()){
		lc.log(3,"No records found.");
		ps.close();
		res.close();
		return null;
	}
	int rspId = res.getInt("ResponseId");
	int rspHeaderId = res.getInt("ResponseHeaderID");
	ps.close();
	res.close();
	PostDataHeader ret = new PostDataHeader(rspId,rspHeaderId);
	lc.log(3,"Found: ResponseId="+ret.getResponseId()+" , ResponseHeaderID="+ret.getResponseHeaderId());
	return ret;
}

/**
 * Inserts the AP4_Response row from pdh, then writes the new identity and creation details back
 * into pdh. The user's id is read directly for CreatorUserId, so pdh must carry a user.
 */
public static void createResponseRecord(PostDataHeader pdh, SqlServer serv, LogClient lc) throws Exception{
	String sql = "INSERT INTO AP4_Response "+serv.getRowlockString()+" (SurveyId, StartTime, EndTime, CreatorUserId, CreationDateTime, CreatorDeviceId, UploadDateTime,ClientResponseId) "+
	" VALUES(?,?,?,?,?,?,?,?)";
	lc.log(3,"Create new AP4_Response record");
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, pdh.getSurveyId());
	CommonSql.setDatetime(pdh.getStartTime(), 2, ps);
	CommonSql.setDatetime(pdh.getEndTime(), 3, ps);
	ps.setInt(4, pdh.getUsr().getUserId());
	// CreationDateTime is filled from the start time, not the upload time; setCreationTime below
	// mirrors this in pdh.
	CommonSql.setDatetime(pdh.getStartTime(), 5, ps);
	ps.setString(6, pdh.getDeviceId());
	CommonSql.setDatetime(pdh.getUploadTime(), 7, ps);
	ps.setInt(8, pdh.getClientResponseId());
	ps.executeUpdate();
	ps.close();
	// The identity value is fetched right after this insert; another insert on serv in between
	// would return that row's id instead.
	pdh.setResponseId(serv.getIdentFieldValue());
	lc.log(3,"new ResponseId="+pdh.getResponseId());
	if (pdh.getUsr() != null){
		pdh.setCreationUserId(pdh.getUsr().getUserId());
		pdh.setCreationUserName(pdh.getUsr().getUserName());
	}
	pdh.setCreationTime(pdh.getStartTime());
	pdh.setCreationDeviceId(pdh.getDeviceId());
}


/**
 * Inserts a header row for pdh.getResponseId(), which must already be set (by createResponseRecord
 * or a lookup), and stores the new ResponseHeaderId in pdh for the data inserts that follow.
 */
public static void createResponseHeaderRecord(PostDataHeader pdh, SqlServer serv, LogClient lc) throws Exception{
	String sql = "INSERT INTO AP4_ResponseHeader "+serv.getRowlockString()+" (ResponseId, Active, ClientData, SystemData, ModificationUserId,"+
	"ModificationDateTime, ModificationDeviceId, UploadDateTime) VALUES(?,?,?,?,?,?,?,?)";
	lc.log(3,"Create new AP4_ResponseHeader record");
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, pdh.getResponseId());
	ps.setInt(2, pdh.getActive());
	ps.setBytes(3, ArrayUtils.getLimitArray(pdh.getClientData(),128));
	ps.setBytes(4, ArrayUtils.getLimitArray(pdh.getSystemData(),MAX_SYSTEM_DATA_LEN));
	// No modification time, or a no-datetime value, marks the header as never modified:
	// ModificationUserId is stored as -1 and pdh's modification fields stay untouched.
	if (pdh.getModificationTime() == null || pdh.getModificationTime().isNoDateTime()){
		ps.setInt(5, -1);
	}
	else{
		ps.setInt(5, pdh.getUsr().getUserId());
		pdh.setModificationUserId(pdh.getUsr().getUserId());
		pdh.setModificationUserName(pdh.getUsr().getUserName());
		pdh.setModificationDeviceId(pdh.getDeviceId());
	}
	CommonSql.setDatetime(pdh.getModificationTime(), 6, ps);
	ps.setString(7, pdh.getDeviceId());
	CommonSql.setDatetime(pdh.getUploadTime(), 8, ps);
	ps.executeUpdate();
	ps.close();
	// Later calls to insertNormalResponse, insertBigResponse and insertWholeResponse bind this id,
	// so they must run after this method.
	pdh.setResponseHeaderId(serv.getIdentFieldValue());
	lc.log(3,"new ResponseHeaderId="+pdh.getResponseHeaderId());
}


/**
 * Convenience overload that checks the ResponseId already held in pdh.
 */
public static boolean isResponseExists(PostDataHeader pdh, SqlServer serv, LogClient lc) throws Exception{
	return isResponseExists(pdh.getResponseId(), serv, lc);
}


/**
 * A response counts as existing if it has any header row, active or not; a response row with no
 * header reports false.
 */
public static boolean isResponseExists(int responseId, SqlServer serv, LogClient lc) throws Exception{
	String sql = "SELECT ResponseHeaderID from AP4_ResponseHeader where ResponseID=?";
	lc.log(3,"Check if response with ResponseId="+responseId +" exists");
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, responseId);
	ResultSet rs = ps.executeGet();
	boolean ret = rs.next();
	rs.close();
	ps.close();
	lc.log(3,"Result="+ret);
	return ret;
}

/**
 * Checks the header id in pdh against AP4_ResponseHeader, whatever its Active flag.
 */
public static boolean isResponseHeaderExists(PostDataHeader pdh, SqlServer serv, LogClient lc) throws Exception{
	String sql = "SELECT ResponseHeaderID from AP4_ResponseHeader where ResponseHeaderID=?";
	lc.log(3,"Check if responseheader with ResponseHeaderId="+pdh.getResponseHeaderId() +" exists");
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, pdh.getResponseHeaderId());
	ResultSet rs = ps.executeGet();
	boolean ret = rs.next();
	rs.close();
	ps.close();
	lc.log(3,"Result="+ret);
	return ret;
}

/**
 * Clears Active on every header of the response. It does not commit; setActiveHeader commits after
 * setting the new flag.
 */
public static void cleanActiveStatusFlag(int responseId, SqlServer serv, LogClient lc) throws Exception{
	String sql = "UPDATE AP4_ResponseHeader "+serv.getRowlockString()+" SET Active=0 WHERE ResponseId=?";
	lc.log(3,"Clean Active flag for responseid="+ responseId);
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, responseId);
	int rc = ps.executeUpdate();
	ps.close();
	lc.log(3,"Done. Row count="+ rc);
}

public static void setActiveHeader(int responseId, int responseHeaderId,SqlServer serv, LogClient lc) throws Exception{
	//clean active flag on previous header with same responseId
	String sql = "UPDATE AP4_ResponseHeader "+serv.getRowlockString()+" SET Active=1 WHERE ResponseHeaderId=?";
	lc.log(3,"Set active status for responseHeaderId="+responseHeaderId);
	// Clearing must come before setting: run afterwards, it would also clear the header just
	// marked active.
	cleanActiveStatusFlag(responseId, serv, lc);
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, responseHeaderId);
	int rc = ps.executeUpdate();
	ps.close();
	// The commit covers the clear and the set together, plus any earlier uncommitted work on serv.
	serv.commit();
	lc.log(3,"Done. Row count="+ rc);
}


/**
 * Stores one entry longer than 768 bytes. The first 768 bytes go into the AP4_ResponseData row
 * along with the full length, and the rest goes into AP4_ResponseDataBinaryData rows of at most
 * 8000 bytes each, linked by the new ResponseDataId. Callers pass only entries that
 * prepareDataToSave put in the big list.
 */
public static void insertBigResponse(PostDataHeader pdh, PostDataEntry pde, SqlServer serv, LogClient lc) throws Exception{
	int offset = 768;
	String sql = "INSERT INTO AP4_ResponseData "+serv.getRowlockString()+" (ResponseHeaderID, ResponseDataEntryId, ResponseSequence, ResponseParrentSequence,"+
	"ResponseDataSetId, ResponseDataType, ResponseDataValue, ResponseDataValueSizeTotal) values (?,?,?,?,?,?,?,?)";
	String sql2 = "INSERT INTO AP4_ResponseDataBinaryData "+serv.getRowlockString()+" (ResponseDataId, ResponseDataValue) values (?,?)";
	int datalen = pde.getData().length;
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, pdh.getResponseHeaderId());
	ps.setInt(2, pde.getId());
	ps.setInt(3, pde.getDataSet().getSequence());
	ps.setInt(4, pde.getDataSet().getParentSequence());
	ps.setInt(5, pde.getDataSet().getId());
	ps.setInt(6, pde.getType());
	// Only the 768-byte prefix is kept here; ResponseDataValueSizeTotal records the full length so
	// readers know to fetch the extra chunks.
	ps.setBytes(7, pde.getData(), 0,768);
	ps.setInt(8, datalen);
	ps.executeUpdate();
	ps.close();
	// Identity of the data row just inserted, read before any other insert; every extra chunk is
	// keyed by it.
	int id = serv.getIdentFieldValue();
	ps = serv.getPreparedStatement(sql2);
	int bytes2insert;
	// Splits the tail into chunks, for example 20000 bytes: 768 in the main row, then 8000, 8000
	// and 3232 (768+8000+8000+3232=20000).
	while (offset < datalen){
		bytes2insert = datalen - offset;
		if (bytes2insert > 8000){
			bytes2insert = 8000;
		}
		ps.setInt(1, id);
		ps.setBytes(2, pde.getData(), offset, bytes2insert);
		offset+=bytes2insert;
		ps.addBatch();
	}
	// All chunks go in one batch; readBigResponses joins them back in ResponseBinaryDataId order.
	ps.executeBatch();
	ps.close();
}

/**
 * Batch-inserts entries of at most 768 bytes for the header in pdh. Each row's set, parent-set
 * sequence and data-set id come from the entry's PostDataSet.
 */
public static void insertNormalResponse(PostDataHeader pdh, Vector responses, SqlServer serv, LogClient lc) throws Exception{
	Iterator it = responses.iterator();
	String sql = "INSERT INTO AP4_ResponseData "+serv.getRowlockString()+" (ResponseHeaderID, ResponseDataEntryId, " +
			"ResponseSequence, ResponseParrentSequence,"+
	"ResponseDataSetId, ResponseDataType, ResponseDataValue, ResponseDataValueSizeTotal) values (?,?,?,?,?,?,?,?)";
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	while (it.hasNext()){
		PostDataEntry pde = (PostDataEntry)it.next();
		ps.setInt(1, pdh.getResponseHeaderId());
		ps.setInt(2, pde.getId());
		ps.setInt(3, pde.getDataSet().getSequence());
		ps.setInt(4, pde.getDataSet().getParentSequence());
		ps.setInt(5, pde.getDataSet().getId());
		ps.setInt(6, pde.getType());
		byte[] data = pde.getData();
		// A null value is stored as an empty array with total size 0, so readers get no null data
		// from these rows.
		ps.setBytes(7, data== null ? new byte[0]:data);
		ps.setInt(8, (data== null ? 0:pde.getData().length));
		ps.addBatch();
	}
	ps.executeBatch();
	ps.close();
}

/**
 * Resolves the active header of the response and loads its data. If there is no active header, it
 * returns an empty Vector rather than throwing. lc may be null here.
 */
public static Vector readResponsesDataByResponseId(int responseId, SqlServer serv, LogClient lc) throws Exception{
	int headerid = -1;
	String sql = "SELECT ResponseHeaderID FROM AP4_ResponseHeader,AP4_Response where " +
			"AP4_Response.ResponseId=?  and AP4_Response.ResponseId=AP4_ResponseHeader.ResponseId and " +
			"AP4_ResponseHeader.Active=1";
	if(lc!=null)
		lc.log(3,"Read response for responseId="+responseId);
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, responseId);
	ResultSet res = ps.executeGet();
	if (res.next()){
		headerid = res.getInt("ResponseHeaderID");
	}
	res.close();
	ps.close();
	// -1 stays only when no active header row was found.
	if (headerid != -1) return readResponsesDataByHeaderId(headerid,serv,lc);
	return new Vector();
}

/**
 * Rebuilds the data-set tree for one header from its rows, ordered by ResponseDataId, and returns
 * the top-level sets. Each ResponseSequence maps to one PostDataSet, made on its first row. A
 * parent sequence of -1 marks a top-level set; otherwise the set is attached to the set with that
 * sequence. Values over 768 bytes are then completed by readBigResponses.
 */
public static Vector readResponsesDataByHeaderId(int headerId, SqlServer serv, LogClient lc) throws Exception{                                                                             
	Vector ret = new Vector();
	Hashtable ht = new Hashtable();
	Hashtable bigEntries = new Hashtable();
	Hashtable orphanSets = new Hashtable();
	int cnt = 0;
	String bigids = "";
	String sql = "SELECT ResponseDataId, ResponseDataEntryId, ResponseSequence, ResponseParrentSequence, ResponseDataSetId, ResponseDataType, " +
			"ResponseDataValue, ResponseDataValueSizeTotal FROM AP4_ResponseData where ResponseHeaderID=? order by ResponseDataId";
	if(lc!=null)
		lc.log(3,"Read response for responseHeaderId="+headerId);
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, headerId);
	ResultSet res = ps.executeGet();
	while (res.next()){
		cnt++;
		int entryId = res.getInt(2);		//can be -1
		int seq = res.getInt(3);
		int type = res.getInt(6);
		byte[] data = res.getBytes(7);
		int sizetotal = res.getInt(8);
		// Rows of one set share a sequence, so the set is looked up first and only the first row
		// of a sequence supplies the parent sequence and data-set id.
		PostDataSet pds = (PostDataSet)ht.get(new Integer(seq));
		if (pds == null){
			int parseq = res.getInt(4);
			int datasetId = res.getInt(5);
			pds = new PostDataSet(datasetId,seq);
			ht.put(new Integer(seq), pds);
			if (parseq != -1){
				Integer parSeqKey = new Integer(parseq);
				PostDataSet pdsParent = (PostDataSet)ht.get(parSeqKey);
				// The parent row may come later in id order; the child is parked under the
				// parent's sequence and linked after all rows are read.
				if (pdsParent == null){
					Vector tmpv = (Vector)orphanSets.get(parSeqKey);
					if (tmpv == null){
						tmpv = new Vector();
						orphanSets.put(parSeqKey, tmpv);
					}
					tmpv.add(pds);
				}
				else{
					pdsParent.addSets(pds);
					pds.setParent(pdsParent);
				}
			}
			else
				ret.add(pds);
		}
		PostDataEntry pde = new PostDataEntry(entryId,type,data,pds);
		// Entry id -1 is the placeholder that prepareDataToSave writes for an empty set; it
		// recreates the set above but adds no entry to it.
		if (entryId != -1){
			pds.addEntry(pde);
		}
		// Rows longer than 768 bytes hold only their prefix here. Their ResponseDataIds are
		// collected into a comma list, e.g. "15,22", and mapped to their entries for the second
		// query.
		if (sizetotal > 768){
			int id = res.getInt(1);
			if (bigids.length() != 0) bigids+= ",";
			bigids+=id;
			bigEntries.put(new Integer(id), pde);
		}
	}
	// Second pass over the parked children: by now every set of the header has been read, so a
	// parent still missing does not exist among these rows.
	Enumeration en = orphanSets.keys();
	while(en.hasMoreElements()){
		Integer parSeqKey= (Integer)en.nextElement(); 
		PostDataSet pdsParent = (PostDataSet)ht.get(parSeqKey);
		Vector tmpv = (Vector)orphanSets.get(parSeqKey);
		Iterator it = tmpv.iterator();
		while (it.hasNext()){
			PostDataSet pds = (PostDataSet)it.next();
			if (pdsParent != null){
				pdsParent.addSets(pds);
				pds.setParent(pdsParent);
			}
			else{
				if(lc!=null)
					lc.log(1,"Unable to find parent DS with sequence="+parSeqKey+" for response with HeaderID="+headerId);
				// A set whose parent sequence never appeared is logged at level 1 and returned as
				// a top-level set, so its data is not lost.
				ret.add(pds);
			}
		}
	}
	res.close();
	ps.close();
	// The extra chunks are read only when at least one big entry exists, which also keeps the IN
	// list from being empty.
	if (bigEntries.size() > 0){
		readBigResponses(bigids, bigEntries, serv, lc);
	}
	return ret;
}

/**
 * Re-creates a comma-separated id list with each part parsed as an int and trimmed, e.g. " 3, 17"
 * becomes "3,17". An empty string or any non-numeric part makes Integer.parseInt throw
 * NumberFormatException, so no SQL is built.
 */
private static String toIdList(String ids){
	String[] parts = ids.split(",");
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < parts.length; i++){
		if (i > 0) sb.append(',');
		sb.append(Integer.parseInt(parts[i].trim()));
	}
	return sb.toString();
}

/**
 * Completes big entries: starting from each entry's stored prefix, it appends every chunk for that
 * ResponseDataId and then replaces the entry's data with the result. bigEntries must map each id
 * in bigids to its PostDataEntry.
 */
public static void readBigResponses(String bigids, Hashtable bigEntries, SqlServer serv, LogClient lc) throws Exception{
	Hashtable tmpdata = new Hashtable();
	// Chunks are ordered by their own id, the order insertBigResponse batched them in, so
	// appending restores the original byte order.
	String sql = "SELECT ResponseDataId, ResponseDataValue FROM AP4_ResponseDataBinaryData "+serv.getNolockString()+" where ResponseDataId in ("+toIdList(bigids)+")" +
			" order by ResponseBinaryDataId";
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ResultSet rs = ps.executeGet();
	while (rs.next()){
		int id = rs.getInt(1);
		byte[] data = rs.getBytes(2);
		Integer key = new Integer(id);
		ResizableByteArray rba = (ResizableByteArray)tmpdata.get(key);
		if (rba == null){
			PostDataEntry pde = (PostDataEntry)bigEntries.get(key);	
			// The buffer starts from the 768-byte prefix already on the entry; a ResponseDataId
			// without an entry in bigEntries would fail here.
			rba = new ResizableByteArray(pde.getData());
			tmpdata.put(key, rba);
		}
		rba.append(data);
	}
	Enumeration keys = tmpdata.keys();
	while (keys.hasMoreElements()){
		Integer key =(Integer)keys.nextElement();
		ResizableByteArray rba = (ResizableByteArray)tmpdata.get(key);
		PostDataEntry pde = (PostDataEntry)bigEntries.get(key);
		// Only entries that received at least one chunk are updated; an entry with no chunk rows
		// keeps just its prefix.
		pde.setData(rba.getRealData());
	}
	rs.close();
	ps.close();
}

/**
 * Loads the active header of a response together with its response-level fields; it throws
 * ResponseNotFoundException when there is none.
 */
public static PostDataHeader getResponseHeaderByResponseId(int responseId, SqlServer serv, LogClient lc) 
throws Exception{
String sql = "SELECT AP4_Response.SurveyId, AP4_Response.StartTime, AP4_Response.EndTime, AP4_Response.ResponseId, " +
		"AP4_ResponseHeader.ResponseHeaderID, AP4_ResponseHeader.ClientData, AP4_ResponseHeader.SystemData, " +
		"AP4_ResponseHeader.ModificationDateTime,  AP4_ResponseHeader.ModificationUserId, AP4_Response.CreatorUserId, " +
		"AP4_Response.CreationDateTime,AP4_Response.CreatorDeviceId,  AP4_ResponseHeader.ModificationDeviceId, AP4_ResponseHeader.UploadDateTime, AP4_Response.ClientResponseId "+
 " FROM AP4_Response,AP4_ResponseHeader where AP4_Response.ResponseId=? and " +
  " AP4_Response.ResponseId=AP4_ResponseHeader.ResponseId "+
  " and AP4_ResponseHeader.Active=1";
return getResponseHeader(responseId, sql, serv, lc);
}

/**
 * Loads a header by its own id, with an option to return it only while it is active. Both queries
 * select the same 15 columns in the same order because getResponseHeader reads them by position.
 */
public static PostDataHeader getResponseHeaderByHeaderId(int responseHeaderId,boolean onlyActive, SqlServer serv, LogClient lc) 
throws Exception{
String sql = "SELECT AP4_Response.SurveyId, AP4_Response.StartTime, AP4_Response.EndTime, AP4_Response.ResponseId, " +
		"AP4_ResponseHeader.ResponseHeaderID, AP4_ResponseHeader.ClientData, AP4_ResponseHeader.SystemData, " +
		"AP4_ResponseHeader.ModificationDateTime, AP4_ResponseHeader.ModificationUserId, " +
		"AP4_Response.CreatorUserId, AP4_Response.CreationDateTime, AP4_Response.CreatorDeviceId, AP4_ResponseHeader.ModificationDeviceId, " +
		"AP4_ResponseHeader.UploadDateTime, AP4_Response.ClientResponseId "+
 " FROM AP4_Response,AP4_ResponseHeader where AP4_ResponseHeader.ResponseHeaderID=? and " +
  " AP4_Response.ResponseId=AP4_ResponseHeader.ResponseId";
if(onlyActive) sql+=" and AP4_ResponseHeader.Active=1";
return getResponseHeader(responseHeaderId, sql, serv, lc);
}

/**
 * Maps the first row, by column position, into a PostDataHeader, or throws
 * ResponseNotFoundException carrying the id that was searched for.
 */
private static PostDataHeader getResponseHeader(int id,String sql,SqlServer serv,LogClient lc)throws Exception{
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1,id);
	ResultSet res = ps.executeGet();
	if (res.next()){	
		PostDataHeader pdh = new PostDataHeader(res.getInt(4), res.getInt(5));
		pdh.setSurveyId(res.getInt(1));
		// StartTime is converted directly, so a NULL start time would fail here, while the other
		// times go through CommonSql.getDateTime.
		pdh.setStartTime(new DateTime(res.getTimestamp(2).getTime()));
		pdh.setEndTime(CommonSql.getDateTime(3, res));
		pdh.setClientData(res.getBytes(6));
		pdh.setSystemData(res.getBytes(7));
		pdh.setModificationTime(CommonSql.getDateTime(8, res));
		pdh.setModificationUserId(res.getInt(9));
		pdh.setCreationUserId(res.getInt(10));
		pdh.setCreationTime(CommonSql.getDateTime(11, res));
		pdh.setCreationDeviceId(res.getString(12));
		pdh.setModificationDeviceId(res.getString(13));
		pdh.setUploadTime(CommonSql.getDateTime(14, res));
		pdh.setClientResponseId(res.getInt(15));
		// getInt returns 0 for SQL NULL, so wasNull is checked to store -1 for a missing
		// ClientResponseId instead.
		if (res.wasNull()) pdh.setClientResponseId(-1);
		res.close();
		ps.close();
		return pdh;
	}
	res.close();
	ps.close();
	throw new ResponseNotFoundException(id);
}


/**
 * Links a user to a response, with AssociationId fixed at 0. oneTimeAssociation is stored as 1 or
 * 0, which removeDataAssociation can filter on.
 */
public static void createAssociation(int responseId, int userId, boolean oneTimeAssociation, SqlServer serv, LogClient lc) throws Exception{
	String sql = "INSERT INTO AP4_Users2Response "+serv.getRowlockString()+" (UserId, ResponseID, OneTimeAssociation, AssociationId) values (?,?,?,?)";
	lc.log(3,"Create User2Response association for userid="+userId + " and responseid="+responseId);
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, userId);
	ps.setInt(2,responseId);
	ps.setInt(3, (oneTimeAssociation ? 1 : 0));
	ps.setInt(4, 0);
	ps.executeUpdate();
	ps.close();
}

/**
 * Lists responses linked to the user that have an active header. The headers carry survey id and
 * modification time, with a header id of 0 because no header id is selected.
 */
public static Vector getAssociatedResponses(SBUser usr, SqlServer serv, LogClient lc) throws Exception{
	Vector ret = new Vector();
	String sql = "SELECT distinct AP4_Users2Response.ResponseID,SurveyId,ModificationDateTime " +
			"FROM AP4_Users2Response,AP4_Response,AP4_ResponseHeader "+
	"where AP4_Users2Response.Userid=? and AP4_Users2Response.ResponseID=AP4_Response.ResponseID and " +
	" AP4_Response.ResponseID=AP4_ResponseHeader.ResponseID and AP4_ResponseHeader.active=1";
	lc.log(3,"Load associated responses for user="+usr.getUserId());
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, usr.getUserId());
	ResultSet res = ps.executeGet();
	while (res.next()){
		PostDataHeader pdh = new PostDataHeader(res.getInt(1),0);
		pdh.setSurveyId(res.getInt(2));
		pdh.setModificationTime(CommonSql.getDateTime(3, res));
		ret.add(pdh);
	}
	res.close();
	ps.close();
	return ret;
}

/**
 * Reads dynamic-profile links: association rows with ResponseID -1 joined to AP4_DataAssociations
 * of type 1.
 */
public static Vector getAssociatedDynamicProfilesResponses(SBUser usr, SqlServer serv
		, LogClient lc) throws Exception{
	Vector ret = new Vector();
	String sql = "SELECT AP4_DataAssociations.QueryId,AP4_DataAssociations.SurveyId FROM AP4_Users2Response, AP4_DataAssociations "+
	"where AP4_Users2Response.Userid=? and AP4_Users2Response.Responseid=-1 and AP4_DataAssociations.AssociationId=AP4_Users2Response.AssociationId " +
	"and AP4_DataAssociations.AssociationType=1";
	lc.log(3,"Load associated dynamic profiles for user="+usr.getUserId());
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, usr.getUserId());
	ResultSet res = ps.executeGet();
	while (res.next()){
		int queryId = res.getInt(1);
		int surveyId = res.getInt(2);
		// Each element is int[]{surveyId, queryId}, the reverse of the selected column order.
		ret.add(new int[]{surveyId,queryId});
	}
	res.close();
	ps.close();
	return ret;
}


/**
 * Joins all QueryData chunks of the query in QueryDataId order into one buffer; an unknown query
 * id gives an empty buffer.
 */
public static ResizableByteArray readDynamicProfileQuerry(int queryId, SqlServer serv
		, LogClient lc) throws Exception{
	ResizableByteArray rba = new ResizableByteArray(256);
	String sql = "SELECT QueryData FROM AP4_QueryData where queryid=? order by QueryDataId";
	lc.log(3,"Read Dynamic Profile Querry for queryId="+queryId);
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, queryId);
	ResultSet res = ps.executeGet();
	while (res.next()){
		rba.append(res.getBytes(1));
	}
	res.close();
	ps.close();
	return rba;
}


public static void removeDataAssociation(int userId,int responseId,boolean isOneTime, SqlServer serv, LogClient lc) throws Exception{
	String removeSql = "delete from  AP4_Users2Response "+serv.getRowlockString()+"  where UserId=? and ResponseID=?";
	lc.log(3,"Remove data association for userId="+userId+ " and ResponseId="+responseId+" isOneTime="+isOneTime);
	// With isOneTime, only one-time links are removed, so a permanent link for the same user and
	// response survives.
	if (isOneTime) removeSql+= "  and OneTimeAssociation=1"; 
	DBPreparedStatement ps = serv.getPreparedStatement(removeSql);
	ps.setInt(1, userId);
	ps.setInt(2,responseId);
	int rc = ps.executeUpdate();
	lc.log(3,"Removed row count="+rc);
	ps.close();
	// Commits right away, including any earlier uncommitted work on serv.
	serv.commit();
}	

/**
 * Deletes every response link of the user, one-time or not, and commits.
 */
public static void removeAllDataAssociation(int userId, SqlServer serv, LogClient lc) throws Exception{
	String removeSql = "delete from  AP4_Users2Response  "+serv.getRowlockString()+" where UserId=?";
	lc.log(3,"Remove data association for userId="+userId);
	DBPreparedStatement ps = serv.getPreparedStatement(removeSql);
	ps.setInt(1, userId);
	int rc = ps.executeUpdate();
	lc.log(3,"Removed row count="+rc);
	ps.close();
	serv.commit();
}	

/**
 * Returns every header of the response, active or not, each with its data-set tree loaded, costing
 * one data query per header plus any chunk query.
 */
public static Vector readAllResponses(int responseId, SqlServer serv
		, LogClient lc) throws Exception{
	Vector ret = readAllHeaders(responseId,serv,lc);
	Iterator it = ret.iterator();
	while(it.hasNext()){
		PostDataHeader pdh = (PostDataHeader)it.next();
		Vector v = readResponsesDataByHeaderId(pdh.getResponseHeaderId(), serv, lc);
		pdh.setResponsesVector(v);
	}
	return ret;
}

/**
 * Reads all headers of a response with creation, modification and active fields; UploadDateTime is
 * not read here. A NULL ClientResponseId becomes -1.
 */
public static Vector readAllHeaders(int responseId, SqlServer serv
		, LogClient lc) throws Exception{
	Vector ret = new Vector();
	String sql = "SELECT AP4_Response.SurveyId, AP4_Response.StartTime, AP4_Response.EndTime, " +
			"AP4_Response.CreatorUserId, AP4_Response.CreationDateTime, AP4_Response.CreatorDeviceId, " +
			"AP4_ResponseHeader.ResponseHeaderID, AP4_ResponseHeader.Active, AP4_ResponseHeader.ClientData, AP4_ResponseHeader.SystemData," +
			"AP4_ResponseHeader.ModificationUserId, AP4_ResponseHeader.ModificationDateTime, AP4_ResponseHeader.ModificationDeviceId, " +
			"AP4_Response.ClientResponseId "+
 " FROM AP4_Response, AP4_ResponseHeader where AP4_Response.ResponseId=? and " +
  "AP4_Response.ResponseId=AP4_ResponseHeader.ResponseId";
	lc.log(3,"Read all headers for responseId="+responseId);
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1,responseId);
	ResultSet rs = ps.executeGet();
	while (rs.next()){
		PostDataHeader pdh = new PostDataHeader(responseId,rs.getInt(7));
		pdh.setSurveyId(rs.getInt(1));
		pdh.setStartTime(new DateTime(rs.getTimestamp(2).getTime()));
		pdh.setEndTime(CommonSql.getDateTime(3, rs));
		pdh.setCreationUserId(rs.getInt(4));
		pdh.setCreationTime(CommonSql.getDateTime(5, rs));
		pdh.setCreationDeviceId(rs.getString(6));
		pdh.setActive(rs.getInt(8));
		pdh.setClientData(rs.getBytes(9));
		pdh.setSystemData(rs.getBytes(10));
		pdh.setModificationUserId(rs.getInt(11));
		pdh.setModificationTime(CommonSql.getDateTime(12, rs));
		pdh.setModificationDeviceId(rs.getString(13));
		pdh.setClientResponseId(rs.getInt(14));
		if (rs.wasNull()) pdh.setClientResponseId(-1);
		ret.add(pdh);
	}
	rs.close();
	ps.close();
	return ret;
}

/**
 * Deletes a response's data, headers and user links; the AP4_Response row itself is not among
 * these statements. It does not commit.
 */
public static void removeResponse(int responseId, SqlServer serv, LogClient lc) throws Exception{
	String sql1 = "DELETE FROM AP4_ResponseDataBinaryData "+serv.getRowlockString()+"  WHERE ResponseDataId in ("+
	" select ResponseDataId from AP4_ResponseData where ResponseHeaderId in ("+
	" select ResponseHeaderId from AP4_ResponseHeader where ResponseId=? ) )";
	String sql2 = "delete from AP4_ResponseData "+serv.getRowlockString()+"  where ResponseHeaderId in ("+
	" select ResponseHeaderId from AP4_ResponseHeader where ResponseId=? )";
	String sql3 = "delete from AP4_ResponseHeader where ResponseId=?";
	String sql5 = "delete from AP4_Users2Response where ResponseID=?";
	lc.log(3,"Remove responses data for responseId="+responseId);
	// Order matters: the chunk delete finds its rows through AP4_ResponseData and the data delete
	// through AP4_ResponseHeader, so each must run before the rows it searches through are
	// removed.
	runDeleteResponseSql(responseId, sql1, serv);
	runDeleteResponseSql(responseId, sql2, serv);
	runDeleteResponseSql(responseId, sql3, serv);
	runDeleteResponseSql(responseId, sql5, serv);
	lc.log(3, "Done.");
}	

/**
 * Runs one statement with the response id bound as its only parameter.
 */
static void runDeleteResponseSql(int rspId, String sql, SqlServer serv) throws Exception{
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1,rspId);
	ps.executeUpdate();
	ps.close();
}


/**
 * Splits all entries of pdh's data sets, depth first, into normalResponses and bigResponses for
 * the two insert methods; both Vectors are appended to, not cleared.
 */
public static void prepareDataToSave(PostDataHeader pdh, Vector normalResponses, Vector bigResponses){
	Iterator it = pdh.getResponseDataSetsIterator();
	while(it.hasNext()){
		PostDataSet pds = (PostDataSet)it.next();
		prepareDataToSave(pds, normalResponses, bigResponses);
	}
}

private static void prepareDataToSave(PostDataSet pds, Vector normalResponses, Vector bigResponses){
	Iterator it = pds.getEntriesIterator();
	while (it.hasNext()){
		PostDataEntry pde = (PostDataEntry)it.next();
		byte[] data = pde.getData();
		// The 768-byte cut matches insertBigResponse's prefix; null data goes to the normal list,
		// where insertNormalResponse stores it as empty.
		if (data != null && data.length > 768){
			bigResponses.add(pde);
		}
		else{
			normalResponses.add(pde);
		}
	}
	//special case for empty set
	if (pds.getEntriesCount() == 0 && !pds.getDeleted())
		normalResponses.add(new PostDataEntry(-1,-1,new byte[0],pds));
	// Child sets are handled after the parent's own entries, so a parent's rows precede its
	// children's in the lists.
	it = pds.getSetsIterator();
	while (it.hasNext()){
		PostDataSet pdstmp = (PostDataSet)it.next();
		prepareDataToSave(pdstmp, normalResponses, bigResponses);
	}
}

/**
 * Returns the ResponseIds of every response in the survey as Integer objects, whatever their
 * header state.
 */
public static Vector readAllResponsesForSurvey(int surveyId, SqlServer serv, LogClient lc) throws Exception{
	String sql = "SELECT ResponseId from AP4_Response where SurveyId=?";
	Vector ret = new Vector();
	lc.log(3, "Read all responsesId for surveyId="+surveyId);
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, surveyId);
	ResultSet rs = ps.executeGet();
	while (rs.next()){
		ret.add(new Integer(rs.getInt(1)));
	}
	lc.log(3, "Done. Founded: "+ret.size()+" responses.");
	ps.close();
	rs.close();
	return ret;
}


/**
 * For each entry id, finds the longest stored value across the survey's responses and stores it on
 * the matching SSSObject in the config.
 */
public static void getResponsesLength(int surveyId, SSSConfig scfg, SqlServer serv, LogClient lc) throws Exception{
	String sql = "SELECT ResponseDataEntryId, max(ResponseDataValueSizeTotal) AS LEN FROM AP4_ResponsesView " +
			"where surveyid=? group by ResponseDataEntryId";
	lc.log(3, "Find max responses entries length for surveyId="+surveyId);
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, surveyId);
	ResultSet rs = ps.executeGet();
	while (rs.next()){
		int entryId = rs.getInt(1);
		int len = rs.getInt(2);
		// Entry ids with no object in the config, including the -1 placeholder rows, are skipped.
		SSSObject sobj = (SSSObject)scfg.getEntriesHash().get(new Integer(entryId));
		if (sobj != null){
			sobj.setDatabaseLen(len);
		}
	}
	lc.log(3, "End");
	rs.close();
	ps.close();
}

/**
 * Streams the survey's rows from AP4_ResponsesView and sends one response at a time to SSSOutput.
 * Rows are grouped by ResponseHeaderID: a response is flushed when the header id changes, so each
 * header's rows must arrive consecutively, and the last one is flushed after the loop.
 */
public static void readResponsesDataForSSS(	SSSConfig scfg,SqlServer serv, LogClient lc) throws Exception{
	PostDataHeader pdh = null;
	Hashtable datasets = new Hashtable();
	Vector topLevel = new Vector();
	Vector bigResponses = new Vector();
	int prevHeaderId = -1;
	String sql = "SELECT ResponseId, StartTime, EndTime, UploadDateTime,CreatorUserId, " +
			"ModificationDateTime, ResponseHeaderID, ResponseSequence, ResponseDataValue, " + 
			" ResponseParrentSequence, ResponseDataType, ResponseDataValueSizeTotal, ResponseDataId, " +
			"ResponseDataEntryId, ResponseDataSetId,CreationDateTime,ModificationUserId,ModificationDeviceId,CreatorDeviceId " +
			"FROM AP4_ResponsesView where SurveyId=? order by StartTime";
	lc.log(3, "Read responses for SSS export for SurveyId="+scfg.getSurveyId());
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, scfg.getSurveyId());
	ResultSet rs = ps.executeGet();
	while (rs.next()){
		int responseId = rs.getInt(1);
		DateTime startTime = CommonSql.getDateTime(2, rs);
		DateTime endTime = CommonSql.getDateTime(3, rs);
		DateTime uploadTime = CommonSql.getDateTime(4, rs);
		int createdById = rs.getInt(5);
		// The user name is looked up for every row, not once per response.
		String createdBy =UserSqls.getUserName(createdById, serv, lc);
		DateTime modificationTime = CommonSql.getDateTime(6, rs);
		int responseHeaderId = rs.getInt(7);
		int seq = rs.getInt(8);
		byte[] data = rs.getBytes(9);
		int parSeq = rs.getInt(10);
		int dataType = rs.getInt(11);
		int sizeTotal = rs.getInt(12);
		int rspDataId = rs.getInt(13);
		int entryId = rs.getInt(14);
		int dataSetId = rs.getInt(15);
		DateTime creationDatetime = CommonSql.getDateTime(16, rs);
		int modifUserId= rs.getInt(17);
		String modifDeviceId = rs.getString(18);
		String creatDeviceId = rs.getString(19);
		// Header changed: complete pending big values first so the output sees full data, write
		// the previous response, then reset the per-response collections.
		if (prevHeaderId != responseHeaderId && prevHeaderId != -1){
			if (bigResponses.size() != 0)
				ReportSql.readBigResponses(serv, bigResponses, lc);
			SSSOutput.outputOneResponse(pdh, topLevel, datasets, scfg, lc, serv);
			datasets = new Hashtable();
			topLevel = new Vector();
			bigResponses = new Vector();
			pdh = null;
		}
		// The header fields come from the first row of each response; later rows of the same
		// header only add controls.
		if (pdh == null){
			pdh = new PostDataHeader(responseId,responseHeaderId);
			pdh.setStartTime(startTime);
			pdh.setEndTime(endTime);
			pdh.setUploadTime(uploadTime);
			pdh.setModificationTime(modificationTime);
			pdh.setCreationUserId(createdById);
			pdh.setCreationUserName(createdBy);
			pdh.setCreationTime(creationDatetime);
			pdh.setModificationUserId(modifUserId);
			pdh.setModificationDeviceId(modifDeviceId);
			pdh.setCreationDeviceId(creatDeviceId);
		}
		Integer key = new Integer(seq);
		ResponseDataSet rds = (ResponseDataSet)datasets.get(key);
		// A data set is built once per sequence and receives both the top-level list and the
		// datasets map.
		if (rds == null)
			rds = new ResponseDataSet(topLevel, datasets, seq, parSeq, dataSetId);
		ResponseControl ctl = new ResponseControl(rspDataId, entryId, dataType, data, sizeTotal);
		ctl.setRspHeaderId(responseHeaderId);
		rds.addControl(ctl);
		// Controls over 768 bytes hold only their prefix and are completed by
		// ReportSql.readBigResponses before output.
		if (sizeTotal > 768)
			bigResponses.add(ctl);
		prevHeaderId = responseHeaderId;
	}
	if (bigResponses.size() != 0)
		ReportSql.readBigResponses(serv, bigResponses, lc);
	// pdh stays null when the survey has no rows, so nothing is written.
	if (pdh != null)
		SSSOutput.outputOneResponse(pdh, topLevel, datasets, scfg, lc, serv);
	ps.close();
	rs.close();
	lc.log(3, "Done.");
}

/**
 * Stores the element's full binary form as one value in AP4_ResponseWhole for the header in pdh,
 * which must already have its header id.
 */
public static void insertWholeResponse(PostDataHeader pdh,BxmlElement el, SqlServer serv, LogClient lc) throws Exception{
	byte[] data = el.getBinary(null).getRealData();
	String sql = "INSERT INTO AP4_ResponseWhole "+serv.getRowlockString()+ " (ResponseHeaderID, WholeResponse) VALUES(?,?)";
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, pdh.getResponseHeaderId());
	ps.setBytes(2, data);
	ps.executeUpdate();
	ps.close();
}

/**
 * Lists every header of a response in ResponseHeaderID order with its active flag and audit
 * fields, without data.
 */
public static Vector getResponsesHeaderList(int responseId, SqlServer serv, LogClient lc) throws Exception{
	Vector ret = new Vector();
	String sql = "SELECT Active,ResponseHeaderID,CreatorUserId, CreationDateTime, CreatorDeviceId,"+
	" AP4_ResponseHeader.UploadDateTime,ModificationUserId,ModificationDateTime,ModificationDeviceId"+
 " FROM AP4_Response,AP4_ResponseHeader where AP4_Response.ResponseId=? and "+
  " AP4_ResponseHeader.ResponseId=AP4_Response.ResponseId order by ResponseHeaderID"	;
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1,responseId);
	ResultSet rs = ps.executeGet();
	while(rs.next()){
		PostDataHeader pdh = new PostDataHeader(responseId,rs.getInt(2));
		pdh.setActive(rs.getInt(1));
		pdh.setCreationUserId(rs.getInt(3));
		pdh.setCreationTime(CommonSql.getDateTime(4, rs));
		pdh.setCreationDeviceId(rs.getString(5));
		pdh.setUploadTime(CommonSql.getDateTime(6, rs));
		pdh.setModificationUserId(rs.getInt(7));
		pdh.setModificationTime(CommonSql.getDateTime(8, rs));
		pdh.setModificationDeviceId(rs.getString(9));
		ret.add(pdh);
	}
	rs.close();
	ps.close();
	return ret;
}

/**
 * Lists attachment metadata for a response without the binary data; an unknown response gives an
 * empty Vector.
 */
public static Vector getAttachList(int responseId, SqlServer serv, LogClient lc) throws Exception{
	Vector ret = new Vector();
	String sql = "SELECT Id, Name, DataSize, CreatedOn, CreatedBy, ModifiedOn, ModifiedBy, Type,Description FROM AP4_Attach where ResponseId=?";
	lc.log(3,"Load attaches list for responseId="+responseId);
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, responseId);
	ResultSet res = ps.executeGet();
	while (res.next()){
		ResponseAttach ra = new ResponseAttach();
		ra.setId(res.getInt(1));
		ra.setName(res.getString(2));
		ra.setDataSize(res.getInt(3));
		ra.setCreatedOn(CommonSql.getDateTime(4, res));
		ra.setCreatedBy(res.getInt(5));
		ra.setModifiedOn(CommonSql.getDateTime(6, res));
		ra.setModifiedBy(res.getInt(7));
		ra.setType(res.getString(8));
		ra.setDescription(res.getString(9));
		ret.add(ra);
	}
	res.close();
	ps.close();
	return ret;
}


/**
 * Creates an attachment: name check, header insert, identity read, then chunked data insert, in
 * that order.
 */
public static void createResponseAttach(ResponseAttach ra, SqlServer serv, LogClient lc) throws Exception{
	String sql = "INSERT INTO AP4_Attach "+serv.getRowlockString()+" (ResponseId, Name, DataSize, CreatedOn, CreatedBy, Type, Description) VALUES(?,?,?,?,?,?,?)";
	lc.log(3,"Create new attach for responseId="+ra.getResponseId());
	// Runs before the insert, so a duplicate name throws DuplicateNameException and nothing is
	// written.
	checkAttachName(ra, serv, lc);
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, ra.getResponseId());
	ps.setString(2, ra.getName());
	ps.setInt(3, ra.getDataSize());
	CommonSql.setDatetime(ra.getCreatedOn(), 4, ps);
	ps.setInt(5, ra.getCreatedBy());
	ps.setString(6, ra.getType());
	ps.setString(7, ra.getDescription());
	ps.executeUpdate();
	ps.close();
	// The data rows need this new id, so insertAttachData must come after it.
	ra.setId(serv.getIdentFieldValue());
	insertAttachData(ra, serv, lc);
}

/**
 * Rejects a name already used by another attachment of the same response, ignoring case, e.g.
 * "Photo.jpg" against "photo.JPG". The attachment's own id is skipped, so an update may keep its
 * name.
 */
public static void checkAttachName(ResponseAttach ra, SqlServer serv, LogClient lc) throws Exception{
	Vector existingAttaches = getAttachList(ra.getResponseId(), serv, lc);
	Iterator it = existingAttaches.iterator();
	while (it.hasNext()){
		ResponseAttach ratmp = (ResponseAttach)it.next();
		if (ratmp.getName().equalsIgnoreCase(ra.getName()) && ra.getId() != ratmp.getId())
			throw new DuplicateNameException(ra.getName());
	}
}

public static void insertAttachData(ResponseAttach ra, SqlServer serv, LogClient lc) throws Exception{
	String sql = "INSERT INTO AP4_AttachData "+serv.getRowlockString()+" (AttachId, Data) VALUES(?,?)";	
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	int offset = 0;
	int sz;
	while (offset < ra.getDataSize()){
		// Chunks of at most 7900 bytes, e.g. 20000 bytes become 7900, 7900 and 4200. A data size
		// of 0 adds no rows.
		sz = NumberUtil.min(7900, ra.getDataSize()-offset);
		ps.setInt(1, ra.getId());
		ps.setBytes(2, ra.getData(offset, sz));
		ps.addBatch();
		offset+=sz;
	}
	ps.executeBatch();
	ps.close();
}

/**
 * Returns the attachment's header fields without data, or null when the id is unknown.
 */
public static ResponseAttach readAttachHeader(int attachId, SqlServer serv, LogClient lc) throws Exception{
	String sql="SELECT Id, ResponseId, Name, DataSize, CreatedOn, CreatedBy, ModifiedOn, ModifiedBy, Type, Description FROM AP4_Attach where id=?";
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ResponseAttach attach = null;
	ps.setInt(1, attachId);
	ResultSet rs = ps.executeGet();
	if (rs.next()){
		attach = new ResponseAttach();
		attach.setId(rs.getInt(1));
		attach.setResponseId(rs.getInt(2));
		attach.setName(rs.getString(3));
		attach.setDataSize(rs.getInt(4));
		attach.setCreatedOn(CommonSql.getDateTime(5, rs));
		attach.setCreatedBy(rs.getInt(6));
		attach.setModifiedOn(CommonSql.getDateTime(7, rs));
		attach.setModifiedBy(rs.getInt(8));
		attach.setType(rs.getString(9));
		attach.setDescription(rs.getString(10));
	}
	rs.close();
	ps.close();
	return attach;
}

/**
 * Updates only the header fields of the attachment; its data rows are untouched.
 */
public static void updateAttachHeader(ResponseAttach ra, SqlServer serv, LogClient lc) throws Exception{
	String sql = "update AP4_Attach "+serv.getRowlockString()+" " +
	" set name=?,DataSize=?,ModifiedBy=?,ModifiedOn=?, Type=?, Description=? where id=?";
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setString(1, ra.getName());
	ps.setInt(2, ra.getDataSize());
	ps.setInt(3, ra.getModifiedBy());
	CommonSql.setDatetime(ra.getModifiedOn(), 4, ps);
	ps.setString(5, ra.getType());
	ps.setString(6, ra.getDescription());
	ps.setInt(7, ra.getId());
	ps.executeUpdate();
	ps.close();
}

/**
 * Deletes all data chunks of the attachment and keeps its header row.
 */
public static void removeAttachData(ResponseAttach ra, SqlServer serv, LogClient lc) throws Exception{
	String sql = "delete from AP4_AttachData "+serv.getRowlockString()+" " +
	" where attachid=?";
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1, ra.getId());
	ps.executeUpdate();
	ps.close();
}

/**
 * Deletes the attachments of the listed responses. The data rows go first because they are found
 * through AP4_Attach.
 */
public static void	deleteAttachByResponseId(String responseIds, SqlServer serv, LogClient lc) throws Exception{
	// Re-parsed as ints before being put into the SQL; a malformed list throws before any delete
	// runs.
	String idList = toIdList(responseIds);
	String sql1 = "DELETE FROM AP4_AttachData  "+serv.getRowlockString()+" " +
	"where attachId in (SELECT Id FROM AP4_Attach where ResponseId in ("+idList+"))";
	String sql2  =	"DELETE from AP4_Attach  "+serv.getRowlockString()+" where ResponseId in ("+idList+")";
	DBPreparedStatement st = serv.getPreparedStatement(sql1);
	st.executeUpdate();
	st.close();
	st = serv.getPreparedStatement(sql2);
	st.executeUpdate();
	st.close();
}

/**
 * Same two-step delete for every response of the survey, data before headers.
 */
public static void	deleteAttachBySurveyId(int surveyId, SqlServer serv, LogClient lc) throws Exception{
	String sql1 = "DELETE FROM AP4_AttachData  "+serv.getRowlockString()+" " +
	"where attachId in (SELECT Id FROM AP4_Attach where ResponseId in (SELECT ResponseId FROM AP4_Response where SurveyId="+surveyId+"))";
	String sql2  =	"DELETE from AP4_Attach  "+serv.getRowlockString()+" where ResponseId in("+
	"SELECT ResponseId FROM AP4_Response where SurveyId="+surveyId+")";
	DBPreparedStatement st = serv.getPreparedStatement(sql1);
	st.executeUpdate();
	st.close();
	st = serv.getPreparedStatement(sql2);
	st.executeUpdate();
	st.close();
}


/**
 * Deletes one attachment's data, then its header.
 */
public static void	deleteAttachByAttachId(int attachId, SqlServer serv, LogClient lc) throws Exception{
	String sql1 = "DELETE FROM AP4_AttachData "+serv.getRowlockString()+"  where attachId="+attachId;
	String sql2  =	"DELETE from AP4_Attach "+serv.getRowlockString()+"  where Id="+attachId;
	DBPreparedStatement st = serv.getPreparedStatement(sql1);
	st.executeUpdate();
	st.close();
	st = serv.getPreparedStatement(sql2);
	st.executeUpdate();
	st.close();
}

/**
 * Appends the attachment's chunks to ra in row id order, rebuilding the bytes written by
 * insertAttachData.
 */
public static void	readAttachData(ResponseAttach ra, SqlServer serv, LogClient lc) throws Exception{
	String sql = "SELECT Data FROM AP4_AttachData where AttachId=? order by id";
	DBPreparedStatement ps= serv.getPreparedStatement(sql);
	ps.setInt(1, ra.getId());
	ResultSet rs = ps.executeGet();
	while(rs.next()){
		ra.appendData(rs.getBytes(1));
	}
	rs.close();
	ps.close();
}


/**
 * Lists the active header of every response in the survey, with only ids, modification time and
 * survey id filled.
 */
public static Vector getAllResponsesListForSurvey(int surveyid, SqlServer serv, LogClient lc) throws Exception{
	Vector ret = new Vector();
	String sql1  = "select ResponseId,ResponseHeaderId,modificationDateTime from AP4_ResponseHeader "+
	" where ResponseId in ( SELECT ResponseId FROM AP4_Response where surveyid=?) and Active=1";
	DBPreparedStatement ps = serv.getPreparedStatement(sql1);
	ps.setInt(1,surveyid);
	ResultSet rs = ps.executeGet();
	while (rs.next()){
		PostDataHeader pdh = new PostDataHeader(rs.getInt(1),rs.getInt(2));
		pdh.setModificationTime(CommonSql.getDateTime(3, rs));
		pdh.setSurveyId(surveyid);
		ret.add(pdh);
	}
	ps.close();
	rs.close();
	return ret;
}

public static void getResponsesListForDbiOldStyle(int surveyid,BxmlElement recs, StrConversionEnv env, SBUser usr, SqlServer serv, LogClient lc) throws Exception{
	String sql1  = "select ResponseId,ResponseHeaderId,modificationDateTime from AP4_ResponseHeader "+
	" where ResponseId in ( SELECT ResponseId FROM AP4_Response where surveyid=?) and Active=1";
	DBPreparedStatement ps = serv.getPreparedStatement(sql1);
	ps.setInt(1,surveyid);
	ResultSet rs = ps.executeGet();
	while (rs.next()){
		// One child tagged 207 per active header, holding children with the response id, header id
		// and modification time bytes.
		BxmlElement rec = recs.addChild(207);
		rec.addChild(208, rs.getInt(1), env);
		rec.addChild(311, rs.getInt(2), env);
		rec.addChild(312, CommonSql.getDateTime(3, rs).getBytesData());
	}
	ps.close();
	rs.close();
}

public static void getResponsesListForDbiNewStyle(int surveyid,BxmlElement recs, StrConversionEnv env, SBUser usr, SqlServer serv, LogClient lc) throws Exception{
	String sql1  = "select ResponseId,ResponseHeaderId,modificationDateTime from AP4_ResponseHeader "+
	" where ResponseId in ( SELECT ResponseId FROM AP4_Response where surveyid=?) and Active=1";
	DBPreparedStatement ps = serv.getPreparedStatement(sql1);
	ps.setInt(1,surveyid);
	ResultSet rs = ps.executeGet();
	while (rs.next()){
		ResizableByteArray rba = new ResizableByteArray(32);
		// Packs one record into a single value: response id, comma, header id, comma, then the raw
		// time bytes, e.g. "12,40," followed by the date bytes.
		rba.append(env.getBytes(""+rs.getInt(1)));
		rba.appendByte((byte)',');
		rba.append(env.getBytes(""+rs.getInt(2)));
		rba.appendByte((byte)',');
		rba.append(CommonSql.getDateTime(3, rs).getBytesData());
		recs.addChild(207,rba.getRealData());
	}
	ps.close();
	rs.close();
}

/**
 * Loads every user who created a response in the survey or modified any of its headers, keyed by
 * user id, and records the longest user name length on the config.
 */
public static Hashtable readUserInfoForResponse(int surveyid, SSSConfig scfg, SqlServer serv, LogClient lc) throws Exception{
	int maxLen = -1;
	Hashtable ret = new Hashtable();
	String sql = "SELECT UserId, UserName FROM AP4_Users "+
	"where userid in ( select distinct(CreatorUserId) from AP4_Response where surveyid=? " +
			"union select distinct(ModificationUserId) from AP4_ResponseHeader,AP4_Response " +
			"where  AP4_ResponseHeader.ResponseID=AP4_Response.ResponseID and surveyid=?)";
	DBPreparedStatement ps = serv.getPreparedStatement(sql);
	ps.setInt(1,surveyid);
	ps.setInt(2,surveyid);
	ResultSet rs = ps.executeGet();
	while (rs.next()){
		SBUser usr = new SBUser(1,rs.getInt(1));
		usr.setUserName(rs.getString(2));
		// maxLen stays -1 when no user is found, and that value is passed to setMaxUsernameLen.
		if (usr.getUserName().length() > maxLen) maxLen =usr.getUserName().length(); 
		ret.put(new Integer(usr.getUserId()), usr);
	}
	scfg.setMaxUsernameLen(maxLen);
	ps.close();
	rs.close();
	return ret;
}

}
