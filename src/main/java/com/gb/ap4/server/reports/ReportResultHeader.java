/*
 * Holds one result row per response header: creation and modification details, start and end
 * times, device ids, upload time and the list of sequence numbers found for that header.
 * addReportResultHeader uses a hashtable keyed by header id to add each header only once, while a
 * vector keeps the order in which headers were first seen. The sequence count excluding the marker
 * value is computed lazily and cached.
 */
package com.gb.ap4.server.reports;

import java.util.Hashtable;
import java.util.Vector;

public class ReportResultHeader {


	ReportThread x_repThread;

	int x_responseHeaderId,x_responseId;
    long createdOn, modifiedOn,x_startTime, x_endTime;
    String x_creatorDeviceId,x_modifiedDeviceId;
    long x_uploadTime;
    String createdBy;
    int createdById;
    String modifiedBy;
    int modifiedById;
	/**
	 * -1 means the count has not been computed yet. After the first getNumSequences4cutTails call,
	 * sequences added later are not counted.
	 */
	int numSequences4cutTails = -1;
	Vector x_sequence;
	/**
	 * Times default to -1 and texts default to empty strings, so unset values are never null.
	 */
	public ReportResultHeader(int rspHeaderId, int responseid){
		x_responseHeaderId = rspHeaderId;
		x_responseId = responseid;
		x_sequence = new Vector();
		createdOn = 0;
		modifiedOn = 0;
		createdBy="";
		modifiedBy="";
		x_startTime = -1;
		x_endTime = -1;
		x_creatorDeviceId="";
		x_modifiedDeviceId="";
		x_uploadTime = -1;
	}
	
	
	public int getResponseId(){
		return x_responseId;
	}
	public int getResponseHeaderId(){
		return x_responseHeaderId;
	}
	public void setResponseHeaderId(int val){
		x_responseHeaderId = val;
	}
	public int getSequenceCount(){
		return x_sequence.size();
	}
	public int getSequence(int idx){
		return ((Integer)x_sequence.elementAt(idx)).intValue();
	}
	public void addSequence(int val){
		x_sequence.add(new Integer(val));
	}
	public ReportThread getReportThread(){
		return x_repThread;
	}
	public void setReportThread(ReportThread rt){
		x_repThread = rt;
	}
	public long getCreatedOn(){
		return createdOn;
	}
	public void setCreatedOn(long val){
		createdOn = val;
	}
	public long getModifiedOn(){
		return modifiedOn;
	}
	public void setModifiedOn(long val){
		modifiedOn = val;
	}
	public long getStartTime(){
		return x_startTime;
	}
	public void setStartTime(long val){
		x_startTime = val;
	}
	public long getEndTime(){
		return x_endTime;
	}
	public void setEndTime(long val){
		x_endTime = val;
	}
	public String getCreatorDeviceId(){
		return x_creatorDeviceId;
	}
	public void setCreatorDeviceId(String val){
		x_creatorDeviceId = val;
	}
	public String getModifiedDeviceId(){
		return x_modifiedDeviceId;
	}
	public void setModifiedDeviceId(String val){
		x_modifiedDeviceId = val;
	}
	public long getUploadTime(){
		return x_uploadTime;
	}
	public void setUploadTime(long val){
		x_uploadTime = val;
	}
	public String getCreatedBy(){
		return createdBy;
	}
	public void setCreatedBy(String val){
		createdBy = val;
	}
	public int getCreatedById(){
		return createdById;
	}
	public void setCreatedById(int val){
		createdById = val;
	}
	public String getModifiedBy(){
		return modifiedBy;
	}
	public void setModifiedBy(String val){
		modifiedBy = val;
	}
	public int getModifiedById(){
		return modifiedById;
	}
	public void setModifiedById(int val){
		modifiedById = val;
	}
	/**
	 * The first call counts and caches the result; later calls return the cached value.
	 */
	public int getNumSequences4cutTails(){
		if(numSequences4cutTails != -1)
			return numSequences4cutTails;
		numSequences4cutTails = 0;
		// counts every sequence except the -99999 marker
		for(int i = 0; i < x_sequence.size(); i++){
			int sq = getSequence(i);
			if(sq != -99999)
				numSequences4cutTails++;
		}
		return numSequences4cutTails;
	}

	/**
	 * Finds or creates the header for this id and appends the sequence to it. For example, calls
	 * with (10,1), (10,2) and (11,1) leave two headers in the list, with header 10 holding [1,2].
	 * For an existing header, the responseId argument is ignored. The caller must pass the same
	 * list and table on every call.
	 */
	static public ReportResultHeader addReportResultHeader(int responseHeaderId, int sequence, int responseId, Vector list, Hashtable rtHt){
		ReportResultHeader rrh = null;

		Integer key = new Integer(responseHeaderId);
		rrh = (ReportResultHeader)rtHt.get(key);
		if(rrh == null){
			rrh = new ReportResultHeader(responseHeaderId, responseId);
			list.add(rrh);
			rtHt.put(key, rrh);
		}
		rrh.addSequence(sequence);
		return rrh;


	}

}
