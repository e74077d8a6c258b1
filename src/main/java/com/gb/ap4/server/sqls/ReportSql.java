/*
 * Builds reports from stored responses and saves each result as binary BXML rows in
 * AP4_ReportData, keyed by report id and a running header index. A header row in AP4_ReportHeader
 * is created first, and its id is used by every later insert and update. runInitialTabularReport
 * runs the report's SQL to get the matching response headers, and readResponse loads the data for
 * a range of them, builds a ResponseDataSet tree per header, prunes it and saves it through
 * saveOneResponse. Types 322 and 323 go through a temporary table that
 * outputLinearSummaryReportData reads back, and type 323 adds group headers and footers. Clients
 * read stored elements back by index range, and removeExpiredReport deletes reports whose
 * expiration time has passed.
 */
package com.gb.ap4.server.sqls;

import com.gb.ap4.common.CommonSql;
import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.ResizableByteArray;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.language.Language;
import com.gb.ap4.common.util.NumberUtil;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.ServerException;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.reports.InitialReportQueryParameter;
import com.gb.ap4.server.reports.InitialReportQueryStatement;
import com.gb.ap4.server.reports.ReportFilterField;
import com.gb.ap4.server.reports.ReportGroupingField;
import com.gb.ap4.server.reports.ReportLine;
import com.gb.ap4.server.reports.ReportRequestHeader;
import com.gb.ap4.server.reports.ReportResultHeader;
import com.gb.ap4.server.reports.ReportShowField;
import com.gb.ap4.server.reports.ReportTemporaryTable;
import com.gb.ap4.server.reports.ReportThread;
import com.gb.ap4.server.reports.ResponseControl;
import com.gb.ap4.server.reports.ResponseDataSet;
import com.gb.ap4.server.reports.SummaryGroup;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.types.DateTime;
import com.gb.ap4.types.users.APUBinary;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class ReportSql {
	/**
	 * Maximum bytes per AP4_ReportData row: saveBxmlReportData writes a serialized element in rows
	 * starting at offsets 0, 8000, 16000 and so on, so a 20000-byte element takes three rows that
	 * share one ReportHeaderIndex.
	 */
	static final int REPORTDATA_CHUNK_SIZE = 8000;
	/**
	 * 1000*60*60*5 = 18,000,000 ms, added to the creation time to get ExpirationTime.
	 */
	static final long REPORT_TTL = 1000 * 60 * 60 * 5; // REPORT EXPIRATION TIME = 5 hour
	/**
	 * Shared by all threads and accessed only through the synchronized accessors below; it is true
	 * while removeExpiredReport is deleting rows.
	 */
	static boolean x_expirationCheckRunning = false;

    /** Creates a new instance of ReportSql */
    public ReportSql() {
    }

    // Creates the report header row and stores its id in rrh.
    public static void createNewReportHeader(ReportRequestHeader rrh, SBUser usr, SqlServer serv, LogClient lc) throws Exception {
     	// ExpirationTime is the creation time plus REPORT_TTL, so a report created at 10:00
     	// expires at 15:00, after which removeExpiredReport deletes it.
     	long st = System.currentTimeMillis();     		
     	long et = st + REPORT_TTL; 
     	
     	lc.log(3, "Create new report header id for " + usr + ". StartTime=" + TimeUtil.getDateTimeString(st) + " End time=" + TimeUtil.getDateTimeString(et));
     	// ResultHeadersCount and ExecutionStatus start at 0 and are filled in later by
     	// updateReportHeaderTable and updateReportStatusHeaderTable.
     	String sql="INSERT INTO AP4_ReportHeader " + serv.getRowlockString() + " (CreationTime, ExpirationTime, ReportType,ResultHeadersCount,ExecutionStatus,ExecutionStatusString) VALUES(?,?,?,?,?,?)";
     	DBPreparedStatement ps = serv.getPreparedStatement(sql);
     	ps.setTimestamp(1, new Timestamp(st));
     	ps.setTimestamp(2, new Timestamp(et));
     	ps.setInt(3,rrh.getReportType());
     	ps.setInt(4,0);
     	ps.setInt(5,0);
     	ps.setString(6,"new report");
     	ps.executeUpdate();
     	ps.close();

     	// The generated ReportId is read right after the insert and before the commit.
     	int id = serv.getIdentFieldValue();
     	serv.commit();
      	
		// Later data inserts and header updates find the report through rrh.getReportId(), so this
		// must run before them.
		rrh.setReportId(id);     	
		lc.log(3, "Create new report header end. New report Id=" + id);
    }
	
	/**
	 * Runs each statement from rrh.getResultSql in turn and builds ReportResultHeader objects only
	 * from the result set of the last one. ret and ht are handed to addReportResultHeader for each
	 * accepted row. Rows whose response id the request does not include are skipped. The returned
	 * list's size is stored as ResultHeadersCount, and the whole run is committed at the end.
	 */
	public static Vector runInitialTabularReport(ReportRequestHeader rrh, SBUser usr, SqlServer serv, LogClient lc) throws Exception {
		Vector ret = new Vector();
		Hashtable ht = new Hashtable();
		ResultSet rs = null;
		int sequenceId = -1;		
     	long st = System.currentTimeMillis();     		
     	long et = st + REPORT_TTL; 
     	
		Vector queries = rrh.getResultSql(serv);
		Vector headersForUsersRequests = new Vector();
		DBPreparedStatement ps = null;
     	lc.log(3, "Run initial sql report request for " + usr + ". StartTime=" + TimeUtil.getDateTimeString(st) + " End time=" + TimeUtil.getDateTimeString(et) + ".");

		// With no statements there would be no result set to read, so the request is rejected
		// before any SQL runs.
		if(queries.size() == 0)
			throw new  Exception("QuerySize=0");
			        	
		for(int i = 0;i < queries.size();i++){
			InitialReportQueryStatement irqs = (InitialReportQueryStatement)queries.elementAt(i);	
			String sql = irqs.getSqlQuery();
			lc.log(3, "SQL #" + i + " = " + sql);
			ps = serv.getPreparedStatement(sql);		
			// Placeholder indexes start at 1 and move forward once per bound value across all
			// parameters of the statement, so a filter field with three output values takes three
			// consecutive placeholders.
			int currentPsIndex=1;
			
			for(int j=0;j<irqs.getParametersCount();j++){
				InitialReportQueryParameter par = irqs.getParameter(j);
				// A parameter without a filter field carries one plain int value.
				if(par.getFilterField() == null){ 
					ps.setInt(currentPsIndex,par.getIntField());				
					currentPsIndex++;
				}
				else {
					ReportFilterField rrf = par.getFilterField();
					// Each output value of the filter field fills its own placeholder, and the
					// field's datatype chooses how the value is bound.
					for(int k=0;k<rrf.getValue2outCounts();k++){
						switch(rrf.getDatatype()){
							case 30:
							{
								ps.setString(currentPsIndex, rrf.getValue2Out(k));
							}
							break;
							case 34:
							{
								// The output string is parsed here, so a value that is not a
								// number throws NumberFormatException and ends the report run.
								ps.setInt(currentPsIndex, Integer.parseInt(rrf.getValue2Out(k)));
							}
							break;
							case 37:
							{
								ps.setDouble(currentPsIndex, Double.parseDouble(rrf.getValue2Out(k)));
							}
							break;
							case 38:
							case 42:{
								ps.setString(currentPsIndex, rrf.getValue2OutMultiSingleChoice(k));
							}
							break;
							case 43:
							{
								ps.setString(currentPsIndex, rrf.getValue2Out(k));
							}
							break;
							// The value is passed to UserSqls.getUserId, and the id it returns is
							// bound as text.
							case 390:{
								ps.setString(currentPsIndex, "" + UserSqls.getUserId(rrf.getValue2Out(k), serv, lc));
							}
							break;
							case 44:
							{
								// A special value other than -1 is used instead of the original
								// byte data to build the date.
								if(rrf.getSpecialValue() != -1)
					  				ps.setInt(currentPsIndex,new DateTime(rrf.getSpecialValue()).getDateAsInt());
					  			else	
					  				ps.setInt(currentPsIndex,new DateTime(rrf.getOriginalByteData()).getDateAsInt());
							}
						  	break;
							case 46:
							{
			  					// Only the time part of the stored datetime is bound, as an int.
			  					ps.setInt(currentPsIndex, new DateTime(rrf.getOriginalByteData()).getTimeAsInt());
							}
						  	break;
							case 47:{
		  	 						// System date/time filters are bound as date parts, others as raw 8-byte values
		  	 						if(rrf.getId() == -3 ||
		  	 						rrf.getId() == -5 ||
		  	 						rrf.getId() == -7 ||
		  	 						rrf.getId() == -6 ||
		  	 						rrf.getId() == -10)
		  	 							ps.setInt(currentPsIndex, new DateTime(rrf.getValue2OutBytes(k)).getDatetimePart(0));	
		  	 						else		
		  	 							ps.setLong(currentPsIndex,  NumberUtil.byte8toLong(rrf.getValue2OutBytes(k), 0)); 
							}
		  					break;
		  					default:
								// An unsupported datatype aborts the run with localized text 23,
								// which carries the datatype's tag.
								throw new  Exception( _T(23, BxmlC.getTag(rrf.getDatatype())));
						}
						// Moves to the next placeholder after every bound value, whatever its
						// datatype.
						currentPsIndex++;
					}	
				}	
			}
			// execute() is used, so getResultSet returns the rows when the statement is a query.
			ps.execute();
			rs = ps.getResultSet();
			// Every statement except the last is closed at once; the last stays open because rs
			// still reads from it below.
			if(i != queries.size() - 1)
				ps.close();
		}
		if(rs != null) {
			while(rs.next()) {
				int responseId = rs.getInt("responseid");
				if(!rrh.isIncludeResponse(responseId))
					continue;
				int headerId = rs.getInt("responseheaderid");
	  			// With an empty filter the responsesequencefounded column is not read and -1 is
	  			// stored; cutTails later returns early for such requests, so every data set is
	  			// kept.
	  			if(rrh.isEmptyFilter())
					sequenceId = -1;
				else
			  		sequenceId = rs.getInt("responsesequencefounded");
			  		
		  		// Several rows can name the same header, one per matched sequence, and ret and ht
		  		// are passed so addReportResultHeader can build one list for the report.
		  		ReportResultHeader resh = ReportResultHeader.addReportResultHeader(headerId,sequenceId,responseId,ret,ht);
					
				// System-form details are copied only when the request asks for a system-level
				// form, and only those headers get user names resolved further down.
				if(rrh.getCreateSystemLevelForm())	{
					resh.setModifiedById(rs.getInt("modificationuserid"));
					Timestamp ts = rs.getTimestamp("modificationdatetime");
					// A missing modification time becomes 0, and createSystemForm turns a time of
					// 0 or less into NO_DATETIME with an empty modifier name.
					if(ts != null)
						resh.setModifiedOn(ts.getTime());
					else
						resh.setModifiedOn(0);
					resh.setStartTime(CommonSql.getDateTimeAsLong(rs, "StartTime"));
					resh.setEndTime(CommonSql.getDateTimeAsLong(rs, "EndTime"));
					resh.setCreatorDeviceId(rs.getString("CreatorDeviceId"));
					resh.setModifiedDeviceId(rs.getString("ModificationDeviceId"));
					resh.setUploadTime(CommonSql.getDateTimeAsLong(rs, "UploadDateTime"));
					resh.setCreatedById(rs.getInt("creatoruserid"));
					resh.setCreatedOn(CommonSql.getDateTimeAsLong(rs, "creationdatetime"));
					headersForUsersRequests.add(resh);
				}
	  		}
	  	}
	  	// Type 737 reports skip the user-name lookups, and the header-table updates below return
	  	// early for the same type.
	  	if(rrh.getReportType() != 737)	{	
	  		for(int i=0;i<headersForUsersRequests.size();i++)	{
				ReportResultHeader resh = (ReportResultHeader)headersForUsersRequests.elementAt(i);				
				resh.setModifiedBy(UserSqls.getUserName(resh.getModifiedById(), serv, lc));
				resh.setCreatedBy(UserSqls.getUserName(resh.getCreatedById(), serv, lc));
			}
		}
		rs.close();
		ps.close();
		// With no matching rows ResultHeadersCount keeps the 0 written by createNewReportHeader.
		if(ret.size() != 0)
			updateReportHeaderTable(ret.size(),rrh, serv, lc);
			
		serv.commit();
		 
		et = System.currentTimeMillis();     		
		
     	lc.log(3, "Run initial sql report request ends. Row count=" + ret.size() + ". Time=" +  (et - st));
		return ret;
	}

	/**
	 * Writes the number of result headers into ResultHeadersCount without committing, so the
	 * caller's commit makes it visible; type 737 reports are left unchanged.
	 */
	static void updateReportHeaderTable(int rowCount, ReportRequestHeader rrh, SqlServer serv, LogClient lc) throws Exception {
		String sql = "UPDATE AP4_ReportHeader " + serv.getRowlockString() + " SET ResultHeadersCount=? WHERE ReportId=?";
		if(rrh.getReportType() == 737)
			return;
		lc.log(4, "Update report header table for ReportId=" + rrh.getReportId());					
		DBPreparedStatement ps = serv.getPreparedStatement(sql);					
		ps.setInt(1, rowCount);
		ps.setInt(2, rrh.getReportId());
		ps.executeUpdate();
	   	lc.log(4, "Update report header table end.");					
		ps.close();
	}

	/**
	 * Stores the execution status and its text and commits at once. getReportHeader treats status
	 * 3 as a failure and returns this text to the client as a ServerException.
	 */
	public static void updateReportStatusHeaderTable(int executionStatus, String executionStatusString, ReportRequestHeader rrh, SqlServer serv, LogClient lc) throws Exception {
		String sql = "UPDATE AP4_ReportHeader " + serv.getRowlockString() + " SET ExecutionStatus=?,ExecutionStatusString=? WHERE ReportId=?";
		if(rrh.getReportType() == 737)
			return;
		lc.log(4, "Update report status header table for ReportId=" + rrh.getReportId());					
		// The SQL is lowercased with Locale.ROOT so that table and column names do not change
		// under locale-specific case rules, such as Turkish dotted and dotless i.
		java.sql.PreparedStatement ps = serv.getConnection().getLowLevelConnection().prepareStatement(sql.toLowerCase(Locale.ROOT));					
		ps.setInt(1, executionStatus);
		// A null text becomes a fixed message and an empty text a single space, so a non-empty
		// string is always written.
		if(executionStatusString == null)
			executionStatusString = "Nullpointer exception";
		if(executionStatusString.length() == 0)
			executionStatusString = " ";
		ps.setString(2, executionStatusString);
		ps.setInt(3, rrh.getReportId());
		
		ps.executeUpdate();
	   	lc.log(4, "Update report status header table end.");					
		ps.close();
		serv.commit();
	}

	/**
	 * Sets ExpirationTime to 0 and commits; removeExpiredReport deletes reports whose
	 * ExpirationTime is before the current time.
	 */
	public static void updateReportStatusHeaderTableSetExpired(int reportId, SqlServer serv, LogClient lc) throws Exception {
		String sql = "UPDATE AP4_ReportHeader " + serv.getRowlockString() + " SET ExpirationTime=0 WHERE ReportId=?";
		lc.log(4, "Set report to expired for ReportId=" + reportId);					
		java.sql.PreparedStatement ps = serv.getConnection().getLowLevelConnection().prepareStatement(sql.toLowerCase(Locale.ROOT));					
		ps.setInt(1, reportId);
		ps.executeUpdate();
	   	lc.log(4, "Update report status header table end.");					
		ps.close();
		serv.commit();
	}
	
	/**
	 * Reads the data rows for result headers startIdx to startIdx+cnt-1 in one query sorted by
	 * header id and sequence, and builds one tree of ResponseDataSet per header. Each time the
	 * header id changes, the finished tree is passed to saveOneResponse. The return value is the
	 * sum of saveOneResponse results, 1 per saved response. Reading stops early when the request
	 * is marked terminated.
	 */
	public static int readResponse(int startIdx, int cnt, ReportThread rt, StrConversionEnv env) throws Exception{
		Vector topLevel = null;
		Hashtable forms = null;
		// -2 means no header has been seen yet, and the prevResponseHeaderId > 0 test stops the
		// first row from triggering a save of an empty tree.
		int prevResponseHeaderId = -2;
		int prevSequence = -1;
		int numSequences = 0;
		int headerid = -2;
		int responseId = -2;
		SqlServer serv = rt.getSqlServer();
		int processedCounter = 0;
		ReportRequestHeader rrh = rt.getReportRequestHeader();
		String sql="select AP4_ResponseData.ResponseHeaderID,ResponseDataId,ResponseDataEntryId, ResponseSequence, ResponseParrentSequence, ResponseDataType, " +
			"ResponseDataValue,ResponseDataValueSizeTotal,AP4_ResponseHeader.ResponseId,ResponseDataSetId " +
			" FROM AP4_ResponseData, AP4_ResponseHeader " +
			" where AP4_ResponseData.ResponseHeaderID in " + getHeaderIdsStrings(startIdx, cnt, rt) + " and AP4_ResponseData.ResponseHeaderID=AP4_ResponseHeader.ResponseHeaderID" +
			" order by AP4_ResponseData.ResponseHeaderID,ResponseSequence";

		rt.log(4, "Read responses: startIdx=" + startIdx + " count=" + cnt);
		DBPreparedStatement ps=serv.getPreparedStatement(sql);
		ResultSet rs = ps.executeGet();
		while(rs.next() && !rt.getReportRequestHeader().getTerminated()){
			headerid = rs.getInt(1);
			// The ORDER BY keeps rows of one header together, so a new header id means the
			// previous tree is complete and can be saved.
			if(headerid != prevResponseHeaderId){
				if(prevResponseHeaderId > 0){
					ReportResultHeader repResult = rt.getReportResultHeader(startIdx, cnt,prevResponseHeaderId);
					processedCounter += saveOneResponse(forms, topLevel, rt, prevResponseHeaderId, responseId, repResult, numSequences, env);
					numSequences = 0;
					prevSequence = -1;
				}
				// Fresh containers for the new header; each ResponseDataSet constructor is given
				// these, and later rows with the same sequence are looked up in forms.
				topLevel = new Vector();
				forms = new Hashtable();
				prevResponseHeaderId = headerid;
			}
			responseId = rs.getInt(9);
			int rspseq = rs.getInt(4);
			// Counts distinct sequences per header, and the sort by sequence makes each change a
			// new one: sequences 1,1,2,2,5 give 3.
			if(rspseq != prevSequence){
				prevSequence = rspseq;
				numSequences++;
			}
			int rspparseq = rs.getInt(5);
			int id = rs.getInt(3);
			Integer formKey = new Integer(rspseq);
			ResponseDataSet frm = (ResponseDataSet)forms.get(formKey);
			if(frm == null){
				int datasetId = rs.getInt(10);
				frm = new ResponseDataSet(topLevel, forms, rspseq, rspparseq, datasetId);
			}
			// The data set is created before this check, so a sequence whose fields are all hidden
			// still leaves an empty set, which cutEmptyTails removes later.
			if(!rrh.isFieldForShow(new Integer(id)))
				continue;
			byte[] datavalue = rs.getBytes(7);
			int datatype = rs.getInt(6);
			int datasizetotal = rs.getInt(8);
			int rspdataid = rs.getInt(2);
			// For datatype 48 any stored content is replaced by a single space with total size 1,
			// so the real bytes never reach the report.
			if(datatype == 48){
				if(datasizetotal > 0){
					datasizetotal = 1;
					datavalue = new byte[]{(byte)' '};
				}
			}
			else if(datatype == 932 && datasizetotal >= APUBinary.getStandardHeaderLength() &&
					datavalue != null && datavalue.length > APUBinary.getStandardHeaderLength()){
				// For datatype 932 a value longer than APUBinary's standard header is cut to
				// exactly the header bytes, and its total size is set to the header length.
				datasizetotal = APUBinary.getStandardHeaderLength();
				byte[] datavaluetmp = new byte[APUBinary.getStandardHeaderLength()];
				System.arraycopy(datavalue, 0, datavaluetmp, 0, APUBinary.getStandardHeaderLength());
				datavalue = datavaluetmp;
			}
			ResponseControl ctl = new ResponseControl(rspdataid, id, datatype, datavalue, datasizetotal);
			frm.addControl(ctl);
		}
		rs.close();
		ps.close();
		
		// Save the last one.
		ReportResultHeader repResult = rt.getReportResultHeader(startIdx, cnt, headerid);
		if(repResult != null)
			processedCounter += saveOneResponse(forms, topLevel, rt, headerid, responseId, repResult, numSequences, env);

		return processedCounter;
	}

	/**
	 * Reads one response into a tree and returns its top-level data sets. A reqSeq of -1 takes
	 * every sequence, and any other value keeps only that sequence. An empty fields2show keeps
	 * every entry id, otherwise only ids present as keys. Values whose total size is larger than
	 * the bytes in their row are completed from the binary table before returning.
	 */
	public static Vector getResponse(int headerId, Hashtable fields2show, int reqSeq, SqlServer serv, LogClient ct) throws Exception {
		Vector topLevel = new Vector();
		Hashtable forms = new Hashtable();
		Vector bigResponses = new Vector();
		String sql = "select ResponseDataId,ResponseDataEntryId, ResponseSequence, ResponseParrentSequence, ResponseDataType, " +
			"ResponseDataValue,ResponseDataValueSizeTotal,ResponseDataSetId " +
			" FROM AP4_ResponseData " +
			" where ResponseHeaderID=" + headerId + " order by ResponseSequence";
			
		ct.log(4, "Read responses: ResponseHeaderId" + headerId);
		DBPreparedStatement ps=serv.getPreparedStatement(sql);
		ResultSet rs = ps.executeGet();
		while(rs.next()){
			int seq = rs.getInt(3);
			int parSeq = rs.getInt(4);
			if(reqSeq != -1 && reqSeq != seq)
				continue;

			int id = rs.getInt(2);
			if(fields2show.size() > 0){
				if(fields2show.get(new Integer(id)) == null)
					continue;
			}
			ResponseDataSet rds = (ResponseDataSet)forms.get(new Integer(seq));
			if(rds == null){
				int datasetId = rs.getInt(8);
				rds = new ResponseDataSet(topLevel, forms, seq, parSeq, datasetId);
			}
			int sizeTotal = rs.getInt(7);
			byte[] datavalue = rs.getBytes(6);
			int datatype = rs.getInt(5);
			int rspdataid = rs.getInt(1);
			ResponseControl ctl = new ResponseControl(rspdataid, id, datatype, datavalue, sizeTotal);
			rds.addControl(ctl);
			// The row holds only the first part of the value, and readBigResponses appends the
			// rest from AP4_ResponseDataBinaryData.
			if(datavalue != null && sizeTotal > datavalue.length){
				bigResponses.add(ctl);
			}
		}
		ps.close();
		rs.close();
		// Links are made only after every set exists, so a parent is found by its sequence
		// whatever the row order.
		checkParentChildRelations(forms, ct);
		readBigResponses(serv, bigResponses, ct);
		return topLevel;
	}


	/**
	 * Prepares one response tree and stores it as the report type requires. The steps run in
	 * order: optional system form, parent and child links, cut to the matched sequences, drop
	 * empty sets, fetch long values. Returns 0 when nothing is left; otherwise returns 1, also for
	 * report types the switch does not handle, which store nothing.
	 */
	static int saveOneResponse(Hashtable forms, Vector topLevel, ReportThread rt, int headerid, int responseId, ReportResultHeader repResult, int numSequences, StrConversionEnv env) throws Exception{
		Vector lines;
		ReportRequestHeader rrh = rt.getReportRequestHeader();
		int reportType = rt.getReportRequestHeader().getReportType();
		rt.log(4, "Saving one report header for response header Id=" + headerid + " Report type: " + BxmlC.getTag(reportType));
		// The system form must exist before cutTails, which keeps sequence -99999 in place and
		// marks it through the sequence added by createSystemForm.
		ResponseDataSet sysform = createSystemForm(topLevel, forms, repResult, rt.getReportRequestHeader());
		checkParentChildRelations(forms, rt);
		cutTails(forms, topLevel, rt, repResult, numSequences);
		cutEmptyTails(topLevel, rt);
		checkForBigResponses(rt.getSqlServer(), topLevel, rt);
	    if(topLevel.size() == 0){
	    	rt.log(4, "Skip saving headerid=" + headerid + " no results.");
	    	return 0;
		}
	    switch(reportType){
	    	
	    	// For type 321 the system form goes through convertClientDataToServerData here, and
	    	// the whole tree then goes through convert2clientData in saveTabularOneResponse.
	    	case 321:
			if(sysform != null)
			    	rt.getSqlServer().convertClientDataToServerData(sysform);
	    		saveTabularOneResponse(topLevel, headerid, responseId, rt, reportType, env);
	    		break;
	    	// Types 322 and 323 flatten the tree into lines and insert them into the report's
	    	// temporary table, which is created on first use and marked on rrh.
	    	case 322:{
	    		lines = ReportLine.convertTree2Line(topLevel, headerid, responseId);
	    		if(!rrh.isLinearSummaryTmpTableCreated())
	    			createLinearSummaryTmpTable(rrh, rt);
	    		createLinearSummaryLines(lines, rrh, rt);  
	    	}
	    	break;
	    	case 323:{
	    		lines = ReportLine.convertTree2Line(topLevel, headerid, responseId);

	    		if(!rrh.isLinearSummaryTmpTableCreated())
	    			createLinearSummaryTmpTable(rrh, rt);

	    		createLinearSummaryLines(lines, rrh, rt);  
	    	}
	    	break;
	    	
	    	default:
	    		break;
	    }
		return 1;
	}
	
	static void saveTabularOneResponse(Vector topLevel, int headerid, int responseId, ReportThread rt, int reportType, StrConversionEnv env) throws Exception {
		rt.log(4, "saveTabularOneResponse start for ResponseId=" + responseId);					
		// Converts the tree to client form, serializes it with getBxml and stores it as one report
		// element.
		rt.getSqlServer().convert2clientData(topLevel, true, true, StrConversionEnv.SCE_CLIENT);		
		BxmlElement el = getBxml(rt.getReportRequestHeader(), topLevel, headerid, responseId, reportType, env);
		saveBxmlReportData(headerid, rt.getReportRequestHeader(), rt.getSqlServer(), el);
		rt.log(4, "saveTabularOneResponse end for ResponseId=" + responseId);					
	}	
	
	/**
	 * Serializes el and inserts it in REPORTDATA_CHUNK_SIZE rows, then commits once after all
	 * rows.
	 */
	static void saveBxmlReportData(int rspHeaderid, ReportRequestHeader rrh, SqlServer serv, BxmlElement el) throws Exception {
		String sql = "INSERT INTO AP4_ReportData " + serv.getRowlockString() + " (ReportId, ReportHeaderID,ReportHeaderIndex, ReportData) VALUES (?,?,?,?)";
		java.sql.PreparedStatement ps = serv.getConnection().getLowLevelConnection().prepareStatement(sql.toLowerCase(Locale.ROOT));
		final ResizableByteArray rba = el.getBinary(null);
		// Called once per element, and getCurrentReportHeaderIndex is then used for every chunk,
		// so all chunks share one ReportHeaderIndex; readReportResult joins them again by that
		// index.
		rrh.getNextReportHeaderIndex();
		
		// A 20000-byte element gives rows at offsets 0, 8000 and 16000. An element of 0 bytes
		// writes no rows, but its index has still been taken.
		for(int i=0;i<rba.getDataSize();i+=REPORTDATA_CHUNK_SIZE){
			ps.setInt(1, rrh.getReportId());
			ps.setInt(2, rspHeaderid);
			ps.setInt(3, rrh.getCurrentReportHeaderIndex());
			ps.setBytes(4, rba.getRealData(i, REPORTDATA_CHUNK_SIZE));
			ps.executeUpdate();
		}
		serv.commit();
		ps.close();
	}	
	
	
	/**
	 * Root element 391 gets children 311 for the response header id, 208 for the response id and
	 * 320 for the report type, then each top-level data set adds its own content; createLinearXml
	 * uses the same layout.
	 */
	static BxmlElement getBxml(ReportRequestHeader rrh, Vector topLevel, int headerId, int responseId, int reportType, StrConversionEnv env){
		BxmlElement el = new BxmlElement(391);
		el.addChild(311, headerId, StrConversionEnv.SCE_CLIENT);
		el.addChild(208, responseId, StrConversionEnv.SCE_CLIENT);
		el.addChild(320, reportType, StrConversionEnv.SCE_CLIENT);
		for(int i=0;i<topLevel.size();i++){		
			ResponseDataSet rf = (ResponseDataSet)topLevel.elementAt(i);
			rf.getBxml(rrh, el, env);
		}
		return el;
	}
	
	/**
	 * Returns null unless the request asks for a system-level form.
	 */
	static ResponseDataSet createSystemForm(Vector topLevel, Hashtable forms, ReportResultHeader resh, ReportRequestHeader rrh) throws Exception{
		if(!rrh.getCreateSystemLevelForm())
			return null;
		ResponseDataSet rf = createSystemForm(topLevel, forms, resh.getCreatedBy(), resh.getCreatedOn(), resh.getModifiedBy(), resh.getModifiedOn(), rrh.getSqlServer(), resh);
		// Recording sequence -99999 on the result header makes cutTails mark the system form for
		// output in the same way as a matched sequence.
		resh.addSequence(-99999);
		return rf;
	}

	/**
	 * Builds the system data set with sequence -99999, parent -1 and dataset -1 from fixed
	 * negative control ids: -2 creator, -3 creation time, -4 modifier and -5 modification time.
	 * When resh is given, it adds -6 start, -7 end, -8 creator device, -9 modifier device, -10
	 * upload time, -12 response header id and -11 response id. Datetime controls carry 8 bytes.
	 */
	public static ResponseDataSet createSystemForm(Vector topLevel, Hashtable forms, String createdBy, long createdOn, String modifiedBy, long modifiedOn, SqlServer serv, ReportResultHeader resh) throws Exception{	
		DateTime dt;
		// A modification time of 0 or less means the response was never modified, so the date is
		// NO_DATETIME and the modifier name is emptied.
		if(modifiedOn <= 0){
			dt = DateTime.NO_DATETIME;
			modifiedBy = "";
		}
		else
			dt = new DateTime(modifiedOn);
		
		ResponseDataSet rf = new ResponseDataSet(topLevel, forms, -99999, -1, -1);
		rf.addControl(new ResponseControl(-1, -2, 390, createdBy, serv.getServerEncoding()));
		rf.addControl(new ResponseControl(-1, -3, 47, new DateTime(createdOn).getBytesData(), 8));
		rf.addControl(new ResponseControl(-1, -4, 390, modifiedBy, serv.getServerEncoding()));
		
		rf.addControl(new ResponseControl(-1, -5, 47, dt.getBytesData(), 8));
		if(resh != null){
			rf.addControl(new ResponseControl(-1, -6, 47, new DateTime(resh.getStartTime()).getBytesData(), 8));
			rf.addControl(new ResponseControl(-1, -7, 47, new DateTime(resh.getEndTime()).getBytesData(), 8));
			rf.addControl(new ResponseControl(-1, -8, 30, resh.getCreatorDeviceId(), serv.getServerEncoding()));
			// The modifier device is filled only together with a real modification time, so it
			// stays consistent with controls -4 and -5.
			if(modifiedOn > 0)
				rf.addControl(new ResponseControl(-1, -9, 30, resh.getModifiedDeviceId(), serv.getServerEncoding()));
			else
				rf.addControl(new ResponseControl(-1, -9, 30, "", serv.getServerEncoding()));
			rf.addControl(new ResponseControl(-1, -10, 47, new DateTime(resh.getUploadTime()).getBytesData(), 8));
			rf.addControl(new ResponseControl(-1, -12, 34, "" + resh.getResponseHeaderId(), serv.getServerEncoding()));
			rf.addControl(new ResponseControl(-1, -11, 34, "" + resh.getResponseId(), serv.getServerEncoding()));
		}
		return rf;
	}	
	
	/**
	 * Removes empty data sets bottom-up, children before their parents, so a parent whose children
	 * were all removed can then be found empty too.
	 */
	public static void cutEmptyTails(Vector topLevel, LogClient rt){
		for(int i=0;i<topLevel.size();i++){		
			ResponseDataSet rf = (ResponseDataSet)topLevel.elementAt(i);
			cutEmptyTailsFromForm(rf);
			if(isEmptyChild(rf)){
				// Stepping i back after a removal keeps the next element from being skipped: with
				// [A,B,C] and B empty, B is removed and C is checked next at index 1.
				topLevel.remove(i);
				i--;
			}
		}
		return;
	}
	
	static void cutEmptyTailsFromForm(ResponseDataSet rf){
		for(int i=0;i<rf.getChildsCount();i++){
			ResponseDataSet child = rf.getChilds(i);
			cutEmptyTailsFromForm(child);
			if(isEmptyChild(child)){
				rf.removeChild(i);
				i--;
			}
		}
	}
	/**
	 * A set counts as empty when it has no children and either no controls or exactly one control
	 * whose id is -1.
	 */
	static boolean isEmptyChild(ResponseDataSet rds){
		if(rds.getChildsCount() == 0 && rds.getControlsCount() == 0)
			return true;
		if(rds.getChildsCount() != 0)
			return false;
		else if(rds.getControlsCount() != 1)
			return false;
		ResponseControl rc = rds.getControl(0);
		if(rc.getId() == -1)
			return true;
		return false;
	}
	
	/**
	 * Collects, across the whole tree, controls whose total length is over 768 bytes and fetches
	 * the rest of their data in one query.
	 */
	static void checkForBigResponses(SqlServer serv, Vector topLevel, LogClient rt) throws Exception{
		Vector bigResponseContols = new Vector();
		for(int i=0;i<topLevel.size();i++){
			ResponseDataSet rf = (ResponseDataSet)topLevel.elementAt(i);
			checkForBigResponsesLevel(rf, bigResponseContols);
		}
		readBigResponses(serv, bigResponseContols, rt);
	}
	
	/**
	 * Appends the extra data for every given control using a single IN query on their data ids.
	 * Rows are sorted by ResponseBinaryDataId, so the pieces of one value are appended in that
	 * order. An empty list runs no query. When two controls share a data id, only the last one put
	 * in ctls receives the data.
	 */
	static void readBigResponses(SqlServer serv, Vector bigResponseContols, LogClient rt) throws Exception{
		String ids = "";
		Hashtable ctls = new Hashtable();
		if(bigResponseContols.size() == 0)
			return;
		for(int i=0;i<bigResponseContols.size();i++){
			ResponseControl rc = (ResponseControl)bigResponseContols.elementAt(i);
			if(i != 0)
				ids += ", ";
			ids += rc.getDataId();
			ctls.put(new Integer(rc.getDataId()), rc);
		}
		String sql = "SELECT ResponseDataId, ResponseDataValue FROM AP4_ResponseDataBinaryData " + serv.getNolockString() + " where " +
			"ResponseDataId" + " in (" + ids + ") order by ResponseBinaryDataId";
			
		rt.log(4, "Read big responses for data IDS=" + ids);
		java.sql.PreparedStatement ps = serv.getConnection().getLowLevelConnection().prepareStatement(sql.toLowerCase(Locale.ROOT));
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			int i = rs.getInt(1);
			byte[] data = rs.getBytes(2);
			ResponseControl rc = (ResponseControl)ctls.get(new Integer(i));
			// Rows whose data id matches no collected control are only logged.
			if(rc != null)
				rc.appendData(data);
			else
				rt.log(4, "Unable to find response control for dataid=" + i);
		}
		rs.close();
		ps.close();
	}
	
	static void checkForBigResponsesLevel(ResponseDataSet rf, Vector bigResponseContols){
		for(int i=0;i<rf.getControlsCount();i++){
			ResponseControl rc = rf.getControl(i);
			if(rc.getTotalDataLen() > 768){
				bigResponseContols.add(rc);
			}
		}
		for(int i=0;i<rf.getChildsCount();i++){
			checkForBigResponsesLevel(rf.getChilds(i), bigResponseContols);
		}
	}
	
	/**
	 * Links each set without a parent to the set whose sequence equals its parent sequence. Sets
	 * whose parent sequence is not in forms stay unlinked, and sets that already have a parent are
	 * skipped, so calling this again adds no duplicate children.
	 */
	static void checkParentChildRelations(Hashtable forms, LogClient rt) throws Exception{
		Collection allForms = forms.values();
		for(Iterator it=allForms.iterator();it.hasNext();){
			ResponseDataSet frm = (ResponseDataSet)it.next();
			if(frm.getParentForm() != null)
				continue;
			ResponseDataSet parForm = (ResponseDataSet)forms.get(new Integer(frm.getParentSequence()));
			if(parForm == null)
				continue;
			frm.setParentForm(parForm);
			parForm.addChilds(frm);
		}
		
	}
	
	/**
	 * Keeps only the data sets on the paths of the sequences matched for this response. Each
	 * matched set, its ancestors and all its descendants are marked; a sequence of -1 marks every
	 * top-level tree. Unmarked top-level sets other than the system form are then removed, and
	 * unmarked children are removed recursively. Example: for tree 1 with children 2 and 3 and a
	 * match on 2, sets 1 and 2 stay and 3 is removed.
	 */
	static void cutTails(Hashtable forms, Vector topLevel, ReportThread rt, ReportResultHeader repResult, int numSequences){
		ReportRequestHeader rrh = rt.getReportRequestHeader();
		// Without a filter, without a result header, or when only system fields are filtered,
		// nothing is cut.
		if(rrh.isEmptyFilter() || repResult == null || rrh.isOnlysSystemFieldsInFilter())
			return;
		int i;
		for(i=0;i<repResult.getSequenceCount();i++){
			int seq = repResult.getSequence(i);
			if(seq == -1){
				Iterator it = topLevel.iterator();
				while(it.hasNext()){
					ResponseDataSet rf = (ResponseDataSet)it.next();
					setOutputForParrents(rf);
					setOutputForChildrens(rf);
				}				
			}
			else{
				ResponseDataSet rf = (ResponseDataSet)forms.get(new Integer(seq));
				if(rf != null){
					setOutputForParrents(rf);
					setOutputForChildrens(rf);
				}
			}
		}
		for(i=0;i<topLevel.size();i++){		
			ResponseDataSet rf = (ResponseDataSet)topLevel.elementAt(i);
			if(rf.getSequence() == -99999)
				continue;
			if(!rf.getOutput()){
				topLevel.remove(i);
				i--;
			}
			else{
				cutTailsFromForm(rf, rrh, repResult);
			}
		}
	}
	
	/**
	 * Removes unmarked children at every depth and steps i back after each removal so the next
	 * child is still checked.
	 */
	static void cutTailsFromForm(ResponseDataSet rf, ReportRequestHeader rrh, ReportResultHeader repResult){
		for(int i=0;i<rf.getChildsCount();i++){
			ResponseDataSet child = rf.getChilds(i);
			if(!child.getOutput()){
				rf.removeChild(i);
				i--;
			}
			else{
				cutTailsFromForm(child, rrh, repResult);
			}
		}
	}

	/**
	 * Marks every ancestor up to the root and adds 1 to the counter of each.
	 */
	static void setOutputForParrents(ResponseDataSet rf){
		ResponseDataSet par=rf.getParentForm();
		while(par != null){
			par.setOutput(true);
			par.addTopLevelAndCounter(1);
			par = par.getParentForm();
		}
	}
	
	/**
	 * Marks this set and all its descendants and adds 1 to the counter of each.
	 */
	static void setOutputForChildrens(ResponseDataSet rf){
		int cnt = rf.getChildsCount();
		rf.setOutput(true);
		rf.addTopLevelAndCounter(1);
		for(int i=0;i<cnt ;i++){
			ResponseDataSet child = rf.getChilds(i);
			setOutputForChildrens(child);
		}
	}
	
	
	/**
	 * Builds the IN list of response header ids for indexes startIdx to startIdx+cnt-1, such as
	 * "(12, 15, 19)"; a cnt of 0 gives "()".
	 */
	private static String getHeaderIdsStrings(int startIdx, int cnt, ReportThread rt){
		StringBuffer ret = new StringBuffer("(");
		for(int i=0;i<cnt;i++){
			if(i != 0)
				ret.append(", ");
			ret.append(rt.getReportResultHeader(i + startIdx).getResponseHeaderId());
		}
		ret.append(")");
		return ret.toString();
	}	

	public static void removeExpiredReport(SqlServer serv, LogClient lc) throws Exception{
		lc.log(3, "Removing expired report(s).");
		// Only one removal runs at a time. The check and the set are two separate synchronized
		// calls, and the flag is set back when removal ends, also after an exception.
		if(isExpirationCheckRunning()){
			lc.log(3, "Removing expired report already running.");
			return;
		}
		setExpirationCheckRunning(true);
		try {
		// One timestamp is used for both deletes, so they select the same reports.
		Timestamp ct = new Timestamp(System.currentTimeMillis());
		// Data rows are deleted first because they are found through their header rows; deleting
		// the headers first would leave their data rows behind.
		DBPreparedStatement ps = serv.getPreparedStatement("DELETE FROM AP4_ReportData " + serv.getRowlockString() + "  WHERE ReportID in(select ReportId from AP4_ReportHeader where ExpirationTime<?)");
		ps.setTimestamp(1, ct);
		int rc = ps.executeUpdate();
		lc.log(4, rc + " rows Removed from report data table");
		ps.close();

		ps = serv.getPreparedStatement("DELETE FROM AP4_ReportHeader where ExpirationTime<?");
		ps.setTimestamp(1, ct);
		rc = ps.executeUpdate();
		ps.close();
		serv.commit();		
		lc.log(3, "Done. " + rc + " rows Removed from report header table");
		} finally {
			setExpirationCheckRunning(false);
		}
	}
	
	/**
	 * Both accessors synchronize on the class, so each read and each write of the flag is atomic.
	 */
	private synchronized static boolean isExpirationCheckRunning(){
		return x_expirationCheckRunning;
	}
	private synchronized static void setExpirationCheckRunning(boolean val){
		x_expirationCheckRunning = val;
	}

	/**
	 * Returns {ExecutionStatus, ResultHeadersCount, ReportType} for a report. An unknown id throws
	 * localized text 24 with the id, and status 3 throws a ServerException with code 735 that
	 * carries the stored status text.
	 */
	public static int[] getReportHeader(int reportId, ClientThread ct) throws Exception{
		String sql = "SELECT ResultHeadersCount, ExecutionStatus, ExecutionStatusString, ReportType FROM AP4_ReportHeader where ReportId=?";
		ct.log(4, "Read report header where reportId=" + reportId);
		DBPreparedStatement ps = ct.getSqlServer().getPreparedStatement(sql);
		ps.setInt(1, reportId);
		
		ResultSet res = ps.executeGet();
		if(!res.next()){
			res.close();
			ps.close();
			throw new  Exception(_T(24, "" + reportId));
		}
		int status = res.getInt("ExecutionStatus");
		if(status == 3){
			String strStatus = res.getString("ExecutionStatusString");
			ps.close();
			res.close();
			throw new ServerException(strStatus, 735);
		}
		int rowCount = res.getInt("ResultHeadersCount");
		int reportType = res.getInt("ReportType");
		ps.close();
		res.close();
		return new int[]{status, rowCount, reportType};
	}

	// Return row out counter 
	public static int readReportResult(int reportId, int startIdx, int rowCount, BxmlElement repdata, ClientThread ct) throws Exception{
		// Reads chunks whose ReportHeaderIndex lies in [startIdx, startIdx+rowCount), ordered by
		// id, and joins consecutive chunks with the same index into one element appended to
		// repdata. startIdx 10 and rowCount 5 read indexes 10 to 14. The chunks of one element
		// must come back together and in insertion order for its binary form to parse.
		SqlServer serv = ct.getSqlServer();
		ResizableByteArray rba = new ResizableByteArray(4096);
		int prevHeaderInedx = -1;
		int rowOut = 0;
		String sql = "SELECT ReportHeaderIndex,  ReportData FROM AP4_ReportData where reportId=? and reportheaderindex>=? and reportheaderindex<? order by id";
		ct.log(4, "Reading report result for reportId=" + reportId + " startIdx=" + startIdx + " rowCount=" + rowCount);
		DBPreparedStatement ps = serv.getPreparedStatement(sql);
		ps.setInt(1, reportId);
		ps.setInt(2, startIdx);
		ps.setInt(3, startIdx + rowCount);

		ResultSet rs = ps.executeGet();
		while(rs.next()){
			int headerIndex = rs.getInt(1);
			byte[] data = rs.getBytes(2);
			if(headerIndex != prevHeaderInedx){
				if(prevHeaderInedx != -1){
					rowOut = appendReportResult(rba, repdata, rowOut);
					rba = new ResizableByteArray(4096);
				}
				prevHeaderInedx = headerIndex;
			}
			rba.append(data);
		}
		// Flushes the last element; with no rows the buffer is empty and nothing is added.
		rowOut = appendReportResult(rba, repdata, rowOut);
		
		ps.close();
		return rowOut;
	}
	
	/**
	 * Parses the joined bytes as one element, adds it to el and returns the counter plus 1; an
	 * empty buffer adds nothing and leaves the counter unchanged.
	 */
	static int appendReportResult(ResizableByteArray rba, BxmlElement el, int rowOut) throws Exception {
		if(rba.getDataSize() == 0)
			return rowOut;
		BxmlElement eltmp = BxmlElement.parseBinary(rba.getRealData(), 0, rba.getDataSize());
		el.addChild(eltmp);
		return rowOut + 1;
	}

	/**
	 * Creates the report's temporary table from SQL built by ReportTemporaryTable and sets the
	 * flag on rrh, so saveOneResponse creates it only once per report.
	 */
	private static void createLinearSummaryTmpTable(ReportRequestHeader rrh, ReportThread rt) throws Exception {
		rt.log(3, "Creating table for linear/summary report: " + ReportTemporaryTable.getSummaryLinearTablename(rrh.getReportId()));
		String sql =  ReportTemporaryTable.getSql4CreateTable(rrh);
		rt.log(3, "Sql: \n" + sql + "\n\n");
		java.sql.PreparedStatement ps = rt.getSqlServer().getConnection().getLowLevelConnection().prepareStatement(sql.toLowerCase(Locale.ROOT));
		ps.executeUpdate();
		ps.close();
		rrh.setLinearSummaryTmpTableCreated(true);
	}
	/**
	 * Inserts one row per line in a single batch: response id, response header id, then each show
	 * field starting at index 3. setFieldValue returns the next free index, so a field can take
	 * more than one column. The line count is added to rrh's result row count, which
	 * outputLinearSummaryReportData writes to the header.
	 */
	private static void createLinearSummaryLines(Vector lines, ReportRequestHeader rrh, ReportThread rt) throws Exception {
		String sql = ReportTemporaryTable.getInsertSql(rrh);
       	java.sql.PreparedStatement ps = rt.getSqlServer().getConnection().getLowLevelConnection().prepareStatement(sql.toLowerCase(Locale.ROOT));
       	for(int i=0;i<lines.size();i++){
       		ReportLine rl = (ReportLine)lines.elementAt(i);
       		ps.setInt(1, rl.getResponseId());
			ps.setInt(2, rl.getResponseHeaderId());
			int fieldNum = 3;
			for(int j=0;j<rrh.getReportShowFieldsCount();j++){
				ReportShowField rsf = rrh.getReportShowField(j);
				fieldNum = ReportTemporaryTable.setFieldValue(fieldNum, rl, rsf, ps, rrh);
			}
			ps.addBatch();
       	}		
		ps.executeBatch();
		ps.close();
		rrh.setResultRowCount(rrh.getResultRowCount() + lines.size()); 
	}	
	
	/**
	 * Only types 322 and 323 use a temporary table, so other types return at once; a null index
	 * SQL means no index is created.
	 */
	public static void createIndex(ReportRequestHeader rrh, SqlServer serv, ReportThread rt) throws Exception {
		if(rrh.getReportType() != 323 && rrh.getReportType() != 322)
			return;		
		rt.log(3, "Creating indexes for liner/summary report: " + ReportTemporaryTable.getSummaryLinearTablename(rrh.getReportId()));
		String sql = ReportTemporaryTable.getCreateIndexSql(rrh);
		rt.log(3, "Sql:\n" + sql + "\n");
		if(sql == null){
			rt.log(3, "Skip creating index");
			return;
		}
		DBPreparedStatement ps = serv.getPreparedStatement(sql);
		ps.executeUpdate();
		ps.close();
		rt.log(3, "Index creating - done.");
	}


	/**
	 * Reads the temporary table back and stores each row as one report element. For type 323 every
	 * row also passes through summary grouping, which adds group header and footer elements. After
	 * the last row the remaining footers and the grand-total footer are written. Reading stops
	 * when the request is terminated.
	 */
	public static void outputLinearSummaryReportData(ReportRequestHeader rrh, SqlServer serv, ReportThread rt, StrConversionEnv env) throws Exception {
        String strResult="";
        ResponseControl rc = null;
        SummaryGroup rootSg = null;
        Hashtable controlsht = null;
        boolean isSummary = rrh.getReportType() == 323;
		if(rrh.getTerminated())
			return;
		rt.log(4, "Saving temporary linear/summary report data to the output table");
		// The row count is written before reading; for type 323 it is replaced at the end with the
		// number of stored elements, because headers and footers add elements.
		updateReportHeaderTable(rrh.getResultRowCount(), rrh, serv, rt);
		String sql = ReportTemporaryTable.getReadSql(rrh);
		rt.log(4, "Sql:\n" + sql + "\n");
		DBPreparedStatement ps = serv.getPreparedStatement(sql);
		ResultSet rs = ps.executeGet();
		if(isSummary)
			rootSg = new SummaryGroup(rrh, null, null);
		while(rs.next() && !rrh.getTerminated()){
			int rspHeaderId = rs.getInt(ReportTemporaryTable.RSPHDR_ID_FIELDNAME);
			int rspId = rs.getInt(ReportTemporaryTable.RSP_ID_FIELDNAME);
			Vector allControls = new Vector();
			Vector bigControls = new Vector();
			if(isSummary)
				controlsht = new Hashtable(rrh.getReportShowFieldsCount()/2+1);
			for(int i=0;i<rrh.getReportShowFieldsCount() && !rrh.getTerminated();i++){
				ReportShowField rsf = rrh.getReportShowField(i);
				String fieldName = ReportTemporaryTable.getDBFieldName(rsf, false, rrh.getSqlServer());
				rc = null;
				byte[] byteResult;
				switch(rsf.getDatatype()){
					// For datatypes 30 and 390 the sequence and total-length columns are read too.
					// A value shorter than its total length goes to readBigResponses, which sets
					// its grouping data after loading the rest; other values set it here.
					case 30:
					case 390:{
						byteResult = rs.getBytes(fieldName);
						strResult = serv.getServerEncoding().getString(byteResult);
						int seq = rs.getInt(ReportTemporaryTable.getDBFieldNameForSequence(rsf, false, rrh.getSqlServer()));
						int totalLen = rs.getInt(ReportTemporaryTable.getDBFieldNameForTotalLen(rsf, false, rrh.getSqlServer()));
						rc = new ResponseControl(rsf, strResult, rspHeaderId, seq, StrConversionEnv.SCE_CLIENT);
						allControls.add(rc);
						if(byteResult != null && totalLen > byteResult.length){
							rc.setTotalLen(totalLen);
							bigControls.add(rc);
						}
						else
							rc.setGroupingAggregationStrData(rc.getData().getRealData());
					}
					break;
					case 34:{
						strResult=rs.getString(fieldName);
						rc = new ResponseControl(rsf, strResult, rspHeaderId, -1, StrConversionEnv.SCE_CLIENT);
						allControls.add(rc);						
					}
					break;
					
					case 37:{
						strResult = ReportTemporaryTable.readDecimalValueFromTmpTable(rs, fieldName, rrh);
						rc = new ResponseControl(rsf, strResult, rspHeaderId, -1, StrConversionEnv.SCE_CLIENT);
						allControls.add(rc);						
					}
					break;
					
					case 38:
					case 42: {
						strResult = rs.getString(fieldName);
						rc = new ResponseControl(rsf, strResult, rspHeaderId, -1, StrConversionEnv.SCE_CLIENT);
						allControls.add(rc);
					}						
					break;

					case 43:
					{
						strResult = rs.getString(fieldName);
						rc = new ResponseControl(rsf, strResult, rspHeaderId, -1, StrConversionEnv.SCE_CLIENT);
						allControls.add(rc);          
					}
					break;
					case 44:
					case 46:
					case 47:{
						byteResult =rs.getBytes(fieldName);
						strResult = serv.getServerEncoding().getString(byteResult);
						rc = new ResponseControl(rsf, strResult, rspHeaderId, -1, StrConversionEnv.SCE_CLIENT);
						allControls.add(rc);
					}							
					break;
					case 48:{
						strResult = rs.getString(fieldName);
						// A datatype 48 field gets a control only when its value is "1", so other
						// values leave it out of the element.
						if(strResult != null && strResult.equals("1")) {
								int seq = rs.getInt(ReportTemporaryTable.getDBFieldNameForSequence(rsf, false, rrh.getSqlServer()));
								rc = new ResponseControl(rsf, strResult, rspHeaderId, seq, StrConversionEnv.SCE_CLIENT);
								allControls.add(rc);
						}
					}					
					break;
				}
				
				// In summary reports each grouping and aggregation control is keyed by its field.
				// rc can be null here, for example for a type 48 field whose value is not "1"; such a
				// field has no control, which the summary functions skip.
				if(isSummary && rc != null && (rsf.isAggregationField() || rsf.isGroupingField())){
					controlsht.put(rsf.getKey(), rc);
					if(rsf.isAggregationField()){
						// The counting column decides whether this aggregation control is flagged
						// as counting.
						int isCounting = rs.getInt(ReportTemporaryTable.getDBFieldNameForCounting(rsf, false, rrh.getSqlServer()));
						rc.setIsCounting(isCounting == 1);
					}
				}
			}
			// Long values are completed, and their grouping data set, before grouping, so groups
			// compare full values.
			readBigResponses(bigControls, serv, rt);
			
			if(isSummary)
				processSummaryGrouping(rrh, controlsht, rootSg, serv, rspHeaderId, env);
					
			// Controls are converted to client form before being serialized into the element.
			rt.getSqlServer().convert2clientData(allControls, false, true, StrConversionEnv.SCE_CLIENT);	
			BxmlElement el = createLinearXml(rrh, rspHeaderId, rspId, allControls, env);
			saveBxmlReportData(rspHeaderId, rrh, serv, el);
		}
		ps.close();
		if(isSummary){
			// Writes the footers of all open groups from the deepest up to the root's child.
			outputFooterDataAll(rootSg, serv, -1, env);
			rootSg.setChild(null);
			// With the child chain cleared and rspHeaderId -1, outputFooterData writes the root's
			// footer, which is skipped for any other header id.
			outputFooterData(rootSg, serv, -1, env);
			// The stored count is the current header index plus one, so it covers the header and
			// footer elements too.
			updateReportHeaderTable(rrh.getCurrentReportHeaderIndex() + 1, rrh, serv, rt);
		}
		rt.log(4, "Saving temporary data - done");
    }
	
	/**
	 * Finds the group for the current row's values. When the group found is the root or still has
	 * a child, the footers below it are written and new groups are opened beneath it. The row is
	 * then counted on every group and the summary functions are run.
	 */
	static void processSummaryGrouping(ReportRequestHeader rrh, Hashtable controlsht, SummaryGroup rootSg, SqlServer serv, int rspHeaderId, StrConversionEnv env) throws Exception {
		SummaryGroup sg = rootSg.findGroup(rrh, controlsht);
		if(sg.getParent() == null || sg.getChild() != null){
			outputFooterDataAll(sg, serv, rspHeaderId, env);
			createNewGroups(rrh, sg, controlsht, serv, rspHeaderId, env);
		}
		addRowCount(rootSg);
		runFunctions(rrh, rootSg, controlsht, env);
	}
	
	/**
	 * Gathers the chain of groups below sg and writes their footers deepest first: for root, A and
	 * B, B's footer is written before A's.
	 */
	static void outputFooterDataAll(SummaryGroup sg, SqlServer serv, int rspHeaderId, StrConversionEnv env) throws Exception {
		Vector v = new Vector();
		for(SummaryGroup sgtmp = sg.getChild();sgtmp != null;sgtmp = sgtmp.getChild()){
			v.add(sgtmp);
		}
		for(int i=v.size()-1;i>=0;i--){
			outputFooterData((SummaryGroup)v.elementAt(i), serv, rspHeaderId, env);
		}
		
	}
	/**
	 * Writes one group's footer elements: the record count when enabled, then function elements
	 * 332, 333, 335 and 334 in that order, each only when present.
	 */
	static void outputFooterData(SummaryGroup sg, SqlServer serv, int rspHeaderId, StrConversionEnv env) throws Exception {
		ReportRequestHeader rrh = sg.getReportRequestHeader();
		// The root's footer is written only by the final call with rspHeaderId -1.
		if(sg.getParent() == null && rspHeaderId != -1)
			return;
		if(rrh.isRecordCount()){
			BxmlElement el = sg.getLineCountXml(env);
			saveBxmlReportData(rspHeaderId, sg.getReportRequestHeader(), serv, el);
		}
		BxmlElement el = sg.getFunctionBxml(332, env);
		if(el != null)
			saveBxmlReportData(rspHeaderId, sg.getReportRequestHeader(), serv, el);
		el = sg.getFunctionBxml(333, env);
		if(el != null)
			saveBxmlReportData(rspHeaderId, sg.getReportRequestHeader(), serv, el);
		el = sg.getFunctionBxml(335, env);
		if(el != null)
			saveBxmlReportData(rspHeaderId, sg.getReportRequestHeader(), serv, el);
		el = sg.getFunctionBxml(334, env);
		if(el != null)
			saveBxmlReportData(rspHeaderId, sg.getReportRequestHeader(), serv, el);
	}

	/**
	 * Opens one group per grouping field from sg's level plus one to the last field, each nested
	 * in the previous one, and writes each group's header. With three grouping fields and sg at
	 * level 0, groups for fields 1 and 2 are created.
	 */
	static void createNewGroups(ReportRequestHeader rrh, SummaryGroup sg, Hashtable controlsht, SqlServer serv, int rspHeaderId, StrConversionEnv env) throws Exception {
		for(int i=sg.getLevel()+1;i<rrh.getReportGroupingFieldsCount();i++){
			ReportGroupingField rgf = rrh.getReportGroupingField(i);
			SummaryGroup newsg = new SummaryGroup(rrh, sg, rgf);
			// The group's value is the row's control stored under the grouping field's key in
			// controlsht.
			newsg.setData((ResponseControl)controlsht.get(rgf.getKey()), env);
			sg = newsg;
			outputHeaderData(sg, serv, rspHeaderId, env);
		}
	}
	static void outputHeaderData(SummaryGroup sg, SqlServer serv, int rspHeaderId, StrConversionEnv env) throws Exception {
		BxmlElement el = sg.getHeaderXml(env);
		if(el != null)
			saveBxmlReportData(rspHeaderId, sg.getReportRequestHeader(), serv, el);
	}
	/**
	 * Runs the summary functions from the deepest group of the branch up to the root.
	 */
	static void runFunctions(ReportRequestHeader rrh, SummaryGroup sg, Hashtable controlsht, StrConversionEnv env) throws Exception {
		sg = sg.getLastGroupInBranch();
		while(sg != null){
			sg.functions(controlsht, env);
			sg = sg.getParent();
		}
	}
	/**
	 * Adds one row to every group from the root down the child chain.
	 */
	static void addRowCount(SummaryGroup sg){
		while(sg != null){
			sg.addRowCount(1); 
			sg = sg.getChild();
		}
	}
	
	/**
	 * The temporary table holds only a prefix, so each control's full row is read again from
	 * AP4_ResponseData by header id, entry id and sequence. That sets the data and the data id.
	 * Controls still longer than their row then go to the binary-table reader, which needs the
	 * data id just set. Finally every control is converted to client form and its grouping data
	 * set.
	 */
	static void readBigResponses(Vector bigControls, SqlServer serv, ReportThread rt) throws Exception {
		String sql1 = "select responsedataid,responsedatavalue from AP4_ResponseData where responseheaderid=? and ResponseDataEntryId=? and responsesequence=?";
		java.sql.PreparedStatement ps1 = serv.getConnection().getLowLevelConnection().prepareStatement(sql1.toLowerCase(Locale.ROOT));
		Vector bigControls2 = new Vector();
		for(int i=0;i<bigControls.size();i++){
			ResponseControl rc = (ResponseControl)bigControls.elementAt(i);
			ps1.setInt(1, rc.getRspHeaderId());
			ps1.setInt(2, rc.getId());
			ps1.setInt(3, rc.getSequence());
			ResultSet res = ps1.executeQuery();
			// When no row matches, the control keeps the data it already had.
			if(res.next()){
				byte[] readedData = res.getBytes("responsedatavalue");
				rc.setData(readedData);
				rc.setDataId(res.getInt("responsedataid"));
				if(readedData != null && rc.getTotalDataLen() > readedData.length ){
					bigControls2.add(rc);
				}
			}
		}
		if(bigControls2.size() != 0)
			readBigResponses(serv, bigControls2, rt);			
		// Runs after the binary-table pieces are appended, so conversion and grouping see the
		// complete value.
		for(int i=0;i<bigControls.size();i++){
			ResponseControl rc = (ResponseControl)bigControls.elementAt(i);
			serv.convert2clientData(rc, true, false, StrConversionEnv.SCE_CLIENT);
			rc.setGroupingAggregationStrData(rc.getData());
		}
		ps1.close();
	}

	/**
	 * Same layout as getBxml: root 391 with header id, response id and report type, then each
	 * control serializes itself.
	 */
	private static BxmlElement createLinearXml(ReportRequestHeader rrh, int rspHeaderId, int rspId, Vector allControls, StrConversionEnv env) {
		BxmlElement el = new BxmlElement(391);
		el.addChild(311, rspHeaderId, env);
		el.addChild(208, rspId, env);
		el.addChild(320, rrh.getReportType(), env);
		for(int i=0;i<allControls.size();i++){
			ResponseControl rc = (ResponseControl)allControls.elementAt(i);
			rc.getBxml(el, env);
			
		}
		return el;
	}

    /**
     * Looks up localized text by id, with data1 as its single argument.
     */
    private static String _T(int id, String data1) {
    	return Language.getInstance().get(id, new String[]{data1});
    }
}
