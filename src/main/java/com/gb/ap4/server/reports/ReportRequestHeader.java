/*
 * Turns one report request command into lists of fields to show, sort, group and aggregate, plus a
 * filter tree, and then builds the SQL that selects the matching response headers. Show fields are
 * read first and indexed by key, because the sorting, grouping and aggregation readers look each
 * of their fields up in that index and throw if it is missing. The filter becomes a
 * ReportRequestGroup whose top-level children are turned into queries by getResultSql, followed by
 * one final query. The object also carries run-time state for the report: a synchronized
 * terminated flag, a temporary-table flag, a header index counter and an optional set of allowed
 * response ids.
 */
package com.gb.ap4.server.reports;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.NumberUtil;
import com.gb.ap4.server.CommandProcessor;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.exceptions.InvalidIncomingParametersException;
import com.gb.ap4.server.sqlbase.SqlServer;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ReportRequestHeader {

	/**
	 * Header columns that getSystemFieldList appends to select lists, only when
	 * x_createSystemLevelForm is set.
	 */
	private static final String[] SYSTEMFIELDS = {"CreatorUserId","CreationDateTime","ModificationUserId","ModificationDateTime","StartTime","EndTime","CreatorDeviceId","ModificationDeviceId","AP4_ResponseHeader.UploadDateTime"};

	SqlServer   x_sqlServ;
	int x_surveyId;
	int x_objectType;
	int x_objectId;

	int x_reportType;
	/**
	 * Keeps the show fields in request order, while x_fields2showHt holds the same objects by
	 * getKey(). If two fields share a key, both stay in the vector but the table keeps only the
	 * later one.
	 */
	Vector x_fields2show = new Vector();
	Hashtable x_fields2showHt = new Hashtable();
	/**
	 * Set when any show field is a system field, or always by the filter-only constructor. It
	 * controls whether getSystenFieldArray returns null.
	 */
	boolean x_createSystemLevelForm = false;

	Vector x_fieldsOrderBy = new Vector(); 

	Vector x_fieldsGrouping = new Vector(); 

	Vector x_fieldsAggregation = new Vector(); 
	boolean x_recordCount; 

	ReportRequestGroup x_groups;

	/**
	 * processThisLevel selects from the temporary table only when this vector is non-empty and
	 * x_reqTables is at least 1.
	 */
	Vector x_fieldsInFilter = new Vector();
	/**
	 * Number of top-level filter groups, set by parseFilters; it is -1 after init.
	 */
	int x_reqTables;
	boolean x_onlysSystemFieldsInFilter = true;
	int     x_levelSum = 0;
	/**
	 * Written by processThisLevel, so isEmptyFilter means something only after getResultSql has
	 * run.
	 */
	boolean x_emptyFilter;
	
	int x_decimalNumbersAfterDot;
	boolean x_assignedOnly = false;
	boolean x_showLockedRecord = false;

	boolean x_terminated = false;

	DecimalFormat x_decimalFormat;

	int x_reportId;

	boolean x_linearSummaryTmpTableCreated = false;
	/**
	 * Starts at -1, so the first getNextReportHeaderIndex call returns -1 and leaves 0.
	 */
	int x_reportHeaderIndex = -1;
	int x_linearSummaryTmpStringFieldLen = -1;
	int x_resultRowCount = 0;
	/**
	 * Null means no restriction: isIncludeResponse then accepts every id.
	 */
	Hashtable x_allowedRspIds = null;

	public ReportRequestHeader(){
	}
	
	/**
	 * Reads the survey id (required), the optional object type and id, and two flags that depend
	 * only on whether attributes 888 and 896 are present. This constructor does not call init, so
	 * the field initializers apply, for example x_onlysSystemFieldsInFilter stays true.
	 */
	public ReportRequestHeader(HttpPacketCommand cmds, int cmdIdx, CommandProcessor cp, SqlServer serv) throws Exception {
		x_sqlServ = serv;
		x_surveyId = cmds.getCommandAttrAsInt(cmdIdx, 72, cp.getStrConversionEnv(), true);
		x_objectType = cmds.getCommandAttrAsInt(cmdIdx, 472, cp.getStrConversionEnv(), false);
		x_objectId = cmds.getCommandAttrAsInt(cmdIdx, 465, cp.getStrConversionEnv(), false);
		x_assignedOnly = cmds.getCommandAttr(cmdIdx, 888, false) != null;
		x_showLockedRecord = cmds.getCommandAttr(cmdIdx, 896, false) != null;
		
		BxmlElement el = (BxmlElement)cmds.getCommandAttr(cmdIdx, 320, true);

		// the report type is the tag of the first child element
		x_reportType = el.getChildAt(0).getTagId();
		// Numbers are always formatted with six digits after the dot.
		x_decimalNumbersAfterDot = 6;
		x_decimalFormat = NumberUtil.getDoubleFormat(x_decimalNumbersAfterDot);
		
		// Must come before the switch: the sorting, grouping and aggregation readers reject any
		// field not already in x_fields2showHt.
		readFieldsToShow(cmds, cmdIdx);
		readFilter(cmds, cmdIdx);
		// 321 needs nothing more, 322 adds sorting, 323 adds grouping and aggregation; any other
		// tag rejects the request.
		switch(x_reportType){
		case 321:
			break;
		case 322:
			readSortingField(cmds, cmdIdx);
			break;
		case 323:
			readGroupingFields(cmds, cmdIdx);
			readAggregationFields(cmds, cmdIdx);
			break;
		default:
			throw new InvalidIncomingParametersException("Reporttype");

		}

	}

	/**
	 * Builds a filter-only request. init() runs first and resets every field, then the report type
	 * is fixed to 737 and system fields are forced on. No show fields are read, so isFieldForShow
	 * accepts any key.
	 */
	public ReportRequestHeader(int surveyId, BxmlElement elFilterRoot, SqlServer serv) throws Exception {
		init();
		x_surveyId = surveyId;
		x_sqlServ = serv;
		x_reportType = 737;
		x_reportId = 0;
		x_createSystemLevelForm = true;

		parseFilters(elFilterRoot);

	}
	
	/**
	 * Creates the root group (1, 0) and merges into it a FilterItem for each child of the root,
	 * parsed with the client conversion environment. A null root leaves no children, so
	 * x_reqTables becomes 0 and processThisLevel takes the unfiltered branch.
	 */
	void parseFilters(BxmlElement elFilterRoot) throws Exception {
		
		x_groups = new ReportRequestGroup(1, 0);
		if(elFilterRoot!=null){
			for(Iterator it = elFilterRoot.getChildIterator(); it.hasNext();){
				BxmlElement elfilter = (BxmlElement)it.next();
				FilterItem fi = new FilterItem(elfilter, StrConversionEnv.SCE_CLIENT, x_reportType);
				x_groups.createFromFilterItem(fi, this);
			}
		}

		x_reqTables = x_groups.x_childs.size();

	}
	
	public int getReportType(){
		return x_reportType;
	}
	public void setReportId(int id){
		x_reportId = id;
	}
	public int getReportId(){
		return x_reportId;
	}
	public int getSurveyId(){
		return x_surveyId;
	}
	public int getObjectId(){
		return x_objectId;
	}
	public int getObjectType(){
		return x_objectType;
	}
	public boolean isEmptyFilter(){
		return x_emptyFilter;
	}
	public boolean getCreateSystemLevelForm(){
		return x_createSystemLevelForm;
	}
	public int getReportShowFieldsCount(){
		return x_fields2show.size();
	}
	/**
	 * Out-of-range indexes give null instead of throwing; the grouping and aggregation getters
	 * behave the same.
	 */
	public ReportShowField getReportShowField(int idx){
		if(idx >= 0 && idx < x_fields2show.size())
			return (ReportShowField)x_fields2show.elementAt(idx);
		return null;
	}
	public ReportGroupingField getReportGroupingField(int idx){
		if(idx >= 0 && idx < x_fieldsGrouping.size())
			return (ReportGroupingField)x_fieldsGrouping.elementAt(idx);
		return null;
	}
	public int getReportGroupingFieldsCount(){
		return x_fieldsGrouping.size();
	}
	public Vector getReportGroupingFields(){
		return x_fieldsGrouping;
	}
	
	public ReportAggregationField getReportAggregationField(int idx){
		if(idx >= 0 && idx < x_fieldsAggregation.size())
			return (ReportAggregationField)x_fieldsAggregation.elementAt(idx);
		return null;
	}
	public int getReportAggregationFieldsCount(){
		return x_fieldsAggregation.size();
	}


	
	/**
	 * An empty show list means every field is shown. For example, with no 325 elements in the
	 * request, any key returns true.
	 */
	public boolean isFieldForShow(Object key){
		return x_fields2showHt.size() == 0 || x_fields2showHt.get(key)!=null;
	}


	public boolean isLinearSummaryTmpTableCreated(){
		return x_linearSummaryTmpTableCreated;
	}
	public void setLinearSummaryTmpTableCreated(boolean val){
		x_linearSummaryTmpTableCreated = val;
	}
	public int getNextReportHeaderIndex(){
		return x_reportHeaderIndex++;
	}
	public int getCurrentReportHeaderIndex(){
		return x_reportHeaderIndex;
	}
	public boolean isOnlysSystemFieldsInFilter(){
		return x_onlysSystemFieldsInFilter;
	}
	public int getLinearSummaryTmpStringFieldLen(){
		return x_linearSummaryTmpStringFieldLen;
	}
	public void setLinearSummaryTmpStringFieldLen(int val){
		x_linearSummaryTmpStringFieldLen = val;
	}
	public Vector getReportSortingFields(){
		return x_fieldsOrderBy;
	}
	
	public int getResultRowCount(){
		return x_resultRowCount;
	}
	public void setResultRowCount(int val){
		x_resultRowCount = val;
	}
	public boolean isRecordCount(){
		return x_recordCount;
	}
	public boolean isAssignedResponsesOnly(){
		return x_assignedOnly;
	}
	public boolean isShowLockedRecord(){
		return x_showLockedRecord;
	}
	public DecimalFormat getDoubleFormat(){
		return x_decimalFormat;
	}
	public void setAllowedRspIds(Hashtable ht){
		x_allowedRspIds = ht;
	}
	/**
	 * Looks the id up as a boxed Integer, so the table passed to setAllowedRspIds must use Integer
	 * keys.
	 */
	public boolean isIncludeResponse(int rspId){
		if(x_allowedRspIds == null)
			return true;
		return x_allowedRspIds.get(new Integer(rspId)) != null;
	}

	/**
	 * Only children tagged 325 become show fields; other children are skipped silently.
	 */
	private void readFieldsToShow(HttpPacketCommand cmds, int cmdIdx) throws Exception {
		BxmlElement elFields2show;
		BxmlElement el = (BxmlElement)cmds.getCommandAttr(cmdIdx, 324, false);
		if(el != null){
			for(Iterator it = el.getChildIterator(); it.hasNext();){
				elFields2show = (BxmlElement)it.next();
				if(elFields2show.getTagId() != 325)
					continue;

				ReportShowField rsf = new ReportShowField(elFields2show);
				x_fields2show.add(rsf);
				x_fields2showHt.put(rsf.getKey(), rsf);
				
				if(rsf.isSystemField())
					x_createSystemLevelForm = true;
			}
			 
		}
	}
	private void readFilter(HttpPacketCommand cmds, int cmdIdx) throws Exception {
		BxmlElement filterelement = (BxmlElement)cmds.getCommandAttr(cmdIdx, 346, false);
		parseFilters(filterelement);
	}

	/**
	 * Each child of attribute 345 becomes a sort field and must match a show field by key. That
	 * show field is then marked as an order-by field.
	 */
	private void readSortingField(HttpPacketCommand cmds, int cmdIdx) throws Exception {
			BxmlElement el = (BxmlElement)cmds.getCommandAttr(cmdIdx, 345, false);
			if(el == null || el.getChildCount() == 0)
				return;

			for(int i = 0; i < el.getChildCount(); i++){
				BxmlElement el1 = el.getChildAt(i);

				ReportSortingField rsorf = new ReportSortingField(el1);
				x_fieldsOrderBy.add(rsorf);				
				ReportShowField rsf = (ReportShowField)x_fields2showHt.get(rsorf.getKey());
				if(rsf == null)
					throw new Exception("Requested sorting field "+rsorf.getId()+" not in the show fields list");
				rsf.setOrderByField(true);
			}
	}

	private void readGroupingFields(HttpPacketCommand cmds, int cmdIdx) throws Exception {
		BxmlElement el = (BxmlElement)cmds.getCommandAttr(cmdIdx, 336, false);
		if(el == null || el.getChildCount() == 0)
			return;

		for(int i = 0; i < el.getChildCount(); i++){
			BxmlElement el1 = el.getChildAt(i);

			ReportGroupingField rgf = new ReportGroupingField(el1);
			x_fieldsGrouping.add(rgf);				
			ReportShowField rsf = (ReportShowField)x_fields2showHt.get(rgf.getKey());
			if(rsf == null)
				throw new Exception("Requested grouping field "+rgf.getId()+" not in the show fields list");
			rsf.setGroupingField(true);
		}
}
	/**
	 * The record-count flag depends only on whether attribute 329 is present, so it is set even
	 * when no aggregation fields follow.
	 */
	private void readAggregationFields(HttpPacketCommand cmds, int cmdIdx) throws Exception {
		 x_recordCount = cmds.getCommandAttr(cmdIdx, 329, false) != null;
		BxmlElement el = (BxmlElement)cmds.getCommandAttr(cmdIdx, 330, false);
		if(el == null || el.getChildCount() == 0)
			return;

		for(int i = 0; i < el.getChildCount(); i++){
			BxmlElement el1 = el.getChildAt(i);

			ReportAggregationField raf = new ReportAggregationField(el1);
			x_fieldsAggregation.add(raf);				
			ReportShowField rsf = (ReportShowField)x_fields2showHt.get(raf.getKey());
			if(rsf == null)
				throw new Exception("Requested aggregation field "+raf.getId()+" not in the show fields list");
			rsf.setAggregationField(true);
		}
	}


	
	/**
	 * For example, report id 5 and idx 2 give the base name AP4_ReportTmpTable_5_2, which the
	 * server turns into its own temporary-table name.
	 */
	public String getTmpTableName(int idx, SqlServer serv, boolean forCreate){
		return serv.getTemporaryTableName("AP4_ReportTmpTable_"+x_reportId+"_"+idx, forCreate);

	}
	/**
	 * Each name gets a leading comma and a "T<tblIdx>." prefix, so the result can be appended
	 * directly after an existing column list. It returns an empty string when system fields are
	 * off.
	 */
	public String getSystemFieldList(String tblIdx){
		String array[] = getSystenFieldArray();
		String ret = "";
		if(array == null)
			return "";
		for(int i = 0; i < array.length; i++){
			ret += ", T"+tblIdx+"."+SqlServer.prepareSysFieldName(array[i]);
		}
		return ret;
	}
	/**
	 * Same comma-first layout, but name preparation and the table prefix are optional. With
	 * (false, null) the raw names are joined, such as ",CreatorUserId,CreationDateTime,...".
	 */
	public String getSystemFieldList(boolean prepareSysField, String tmpTableName){
		String array[] = getSystenFieldArray();
		String ret = "";
		if(array == null)
			return "";
		for(int i = 0; i < array.length; i++){
			ret += ",";
			String name;
			if(prepareSysField)
				name = SqlServer.prepareSysFieldName(array[i]);
			else
				name = array[i];
			if(tmpTableName != null)
				name = tmpTableName+"."+name;
			ret += name;
		}
		return ret;
	}

	/**
	 * Returns the shared static array itself, so callers must not change its elements.
	 */
	public String[] getSystenFieldArray(){
		if(!x_createSystemLevelForm)
			return null;
		return SYSTEMFIELDS;
	}


	/**
	 * Queries for the top-level groups come first, in group order, and the final header query
	 * comes last. The result is this ordered vector of statements.
	 */
	public Vector getResultSql(SqlServer serv){

		Vector queriesVector = new Vector();

		processTopLevel(queriesVector, serv);

		processThisLevel(queriesVector, serv);

		return queriesVector;
	}

	private void processTopLevel(Vector queriesVector, SqlServer serv){
		for(int i = 0; i < x_groups.x_childs.size(); i++){
			ReportRequestGroup rrg = (ReportRequestGroup)x_groups.x_childs.elementAt(i);
			rrg.processMiddleLevel(queriesVector, i, this, serv);
		}
	}

	/**
	 * Builds the last statement and records in x_emptyFilter which branch was taken.
	 */
	void processThisLevel(Vector queriesVector, SqlServer serv){

		InitialReportQueryStatement irqs = new InitialReportQueryStatement();
		// The filtered branch joins the temporary table with index x_reqTables-1 to
		// AP4_ResponseHeader. This is the same index processTopLevel passes for the last group.
		if(x_reqTables >= 1 && x_fieldsInFilter.size() > 0){
			String tmptablename = getTmpTableName(x_reqTables -1, serv, false);

			irqs.append("select responseid,AP4_ResponseHeader.responseheaderid,responsesequencefounded "+getSystemFieldList(true, tmptablename)+" from ");
			irqs.append(tmptablename);
			irqs.append(", AP4_ResponseHeader where AP4_ResponseHeader.responseheaderid=");
			irqs.append(tmptablename);
			irqs.append(".responseheaderid");

			queriesVector.add(irqs);
			x_emptyFilter = false;
		}else{
			// The unfiltered branch selects every active header of the survey, with the survey id
			// bound as a parameter.
			irqs.append("SELECT AP4_ResponseHeader.responseid,AP4_ResponseHeader.ResponseHeaderID");
			irqs.append(getSystemFieldList(false, null));
			irqs.append(" FROM AP4_Response, AP4_ResponseHeader where AP4_Response.SurveyId=?");
			irqs.addParameter(x_surveyId);
			irqs.append(" and AP4_Response.ResponseId=AP4_ResponseHeader.ResponseId and  AP4_ResponseHeader.Active=1");

			queriesVector.add(irqs);
			x_emptyFilter = true;
		}
	}

	public SqlServer getSqlServer(){
		return x_sqlServ;
	}
	/**
	 * Synchronized so that a flag set on one thread is seen by another thread checking for
	 * termination.
	 */
	public synchronized boolean getTerminated(){
		return x_terminated;
	}
	public synchronized void setTerminated(boolean val){
		x_terminated = val;
	}

	/**
	 * Resets almost every field to -1, false, null or a new collection, for example
	 * x_onlysSystemFieldsInFilter to false and x_levelSum to -1. It does not touch x_assignedOnly,
	 * x_showLockedRecord or x_allowedRspIds.
	 */
	public void init(){
		x_sqlServ = null;
		x_surveyId = -1;
		x_objectType = -1;
		x_objectId = -1;
		x_reportType = -1;
		x_fields2show = new Vector();
		x_fields2showHt = new Hashtable();
		x_createSystemLevelForm = false;

		x_fieldsOrderBy = new Vector(); 

		x_fieldsGrouping = new Vector(); 

		x_fieldsAggregation = new Vector(); 
		x_recordCount = false; 

		x_groups = null;
		x_fieldsInFilter = new Vector();
		x_reqTables = -1;
		x_onlysSystemFieldsInFilter = false;
		x_levelSum = -1;
		x_emptyFilter = false;
		x_decimalNumbersAfterDot = -1;
		x_decimalFormat = null;
		x_reportId = -1;
		x_linearSummaryTmpTableCreated = false;
		x_reportHeaderIndex = -1;
		x_linearSummaryTmpStringFieldLen = -1;
		x_resultRowCount = -1;

		x_terminated = false;
	}
}
