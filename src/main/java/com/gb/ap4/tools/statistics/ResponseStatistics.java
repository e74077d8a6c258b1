/*
 * Loads the survey and client tables into memory, scans response rows and recycle-bin rows, and
 * aggregates them per survey into out.csv in the working directory. The constructor runs the whole
 * job in order. Surveys must be loaded before responses and recycle-bin rows, because both passes
 * match their rows against the survey map. Any exception stops the run and is only logged.
 */
package com.gb.ap4.tools.statistics;

import com.gb.ap4.common.util.IniWork;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.gb.ap4.server.sqlbase.SqlServer;

import java.io.FileWriter;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;

public class ResponseStatistics
{
	/**
	 * Survey id (Integer) maps to SSSurveyInfo, and client id maps to client name; both are filled
	 * once and read by the later passes.
	 */
	Hashtable	x_surveys = new Hashtable();
	Hashtable	x_clients = new Hashtable();
	
	public ResponseStatistics(String iniName)
	{
		IniWork iw = new IniWork(iniName);
		try {
			log("Connecting to DB");
			DatabaseConfig		cfg = new DatabaseConfig(iw);
			SqlServer			serv = SqlServer.createSqlServer(cfg);
			serv.connect(getClass().getName(), null);
			log("Connected");
			
			readSurveys(serv);
			readClients(serv);
			
			readResponses(serv);
			readRecycleBin(serv);
			
			outinfo();
			
			serv.close();
			log("Disconnected");
		}
		catch (Exception ex) {
			log("Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads one result row per response-data row of the three-table join. Rows whose survey is not
	 * in x_surveys count as unknown. A row that throws, such as one with a null upload timestamp,
	 * counts as an error and the scan continues.
	 */
	void readResponses(SqlServer serv) throws Exception
	{
		int cnt = 0;
		int unknown = 0;
		int errors = 0;
		log("Reading responses");
		DBPreparedStatement ps = serv.getPreparedStatement("select SurveyId, RD.ResponseDataValueSizeTotal,RH.UploadDateTime,RH.ResponseId,RH.ResponseHeaderID from AP4_Response R,AP4_ResponseHeader RH,AP4_ResponseData RD where R.ResponseId=RH.ResponseId and RH.ResponseHeaderID=RD.ResponseHeaderID order by SurveyId");
		ResultSet rs = ps.executeGet();
		while (rs.next()) {
			cnt++;
			try {
				int sid = rs.getInt(1);
				int sizetotal = rs.getInt(2);
				long uploadtime = rs.getTimestamp(3).getTime();
				int responseId = rs.getInt(4);
				int hdrId = rs.getInt(5);
				
				SSSurveyInfo ssi = (SSSurveyInfo)x_surveys.get(new Integer(sid));
				if (ssi == null) {
					unknown++;
					continue;
				}
				ssi.x_counttotal++;
				ssi.x_sizetotal += sizetotal;
				if (uploadtime > ssi.x_maxtime) ssi.x_maxtime=uploadtime;
				// These hashtables act as sets of distinct ids. A response with two headers, each
				// joined to three data rows, adds 6 to x_counttotal but only 1 key to x_responses
				// and 2 keys to x_rspHeaders.
				ssi.x_responses.put(new Integer(responseId), "");
				ssi.x_rspHeaders.put(new Integer(hdrId), "");
			}
			catch (Exception ex) {
				errors++;
			}
			if (cnt%100000 == 0) log("Processed " + cnt);
		}
		rs.close();
		ps.close();
		log("Done. Processed " + cnt + ". Unknown=" + unknown + ". Errors=" + errors);
	}
	
	void readSurveys(SqlServer serv) throws Exception
	{
		log("Reading survey");
		DBPreparedStatement ps = serv.getPreparedStatement("SELECT SurveyId, SurveyName, ClientId FROM AP4_Survey");
		ResultSet rs = ps.executeGet();
		while (rs.next()) {
			SSSurveyInfo ssi = new SSSurveyInfo();
			ssi.x_id = rs.getInt(1);
			ssi.x_name = rs.getString(2);
			ssi.x_clientId = rs.getInt(3);
			x_surveys.put(ssi.getKey(), ssi);
		}
		rs.close();
		ps.close();
		log("Done. Found " + x_surveys.size());
	}
	
	void readClients(SqlServer serv) throws Exception
	{
		log("Reading clients");
		DBPreparedStatement ps = serv.getPreparedStatement("SELECT ClientId, ClientName FROM AP4_Clients");
		ResultSet rs = ps.executeGet();
		while (rs.next()) {
			x_clients.put(new Integer(rs.getInt(1)), rs.getString(2));
		}
		rs.close();
		ps.close();
		log("Done. Found " + x_clients.size());
	}
	
	/**
	 * Counts recycle-bin rows per survey. Rows for surveys not in the map still count in the
	 * logged total but are added to no survey.
	 */
	void readRecycleBin(SqlServer serv) throws Exception
	{
		int cnt = 0;
		log("Reading RecycleBin");
		DBPreparedStatement ps = serv.getPreparedStatement("SELECT SurveyId FROM AP4_rbResponse ");
		ResultSet rs = ps.executeGet();
		while (rs.next()) {
			cnt++;
			int sid = rs.getInt(1);
			SSSurveyInfo ssi = (SSSurveyInfo)x_surveys.get(new Integer(sid));
			if (ssi == null) {
				continue;
			}
			ssi.x_recycleBins++;
		}
		rs.close();
		ps.close();
		log("Done. Found " + cnt);
	}
	
	/**
	 * Hashtable enumeration gives no fixed row order. Surveys with neither responses nor
	 * recycle-bin rows are skipped. A survey with only recycle-bin rows is still written, with
	 * x_maxtime left at 0.
	 */
	void outinfo() throws Exception
	{
		FileWriter fw = new FileWriter("out.csv");
		Enumeration keys = x_surveys.keys();
		fw.write("SurveyID,SurveyName,ClientId,ClientName,Logic size,Count Total,Number of Responses,Number of RspHeaders,RecycleBin,Last Upload Time\r\n");
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			SSSurveyInfo si = (SSSurveyInfo)x_surveys.get(key);
			if (si.x_counttotal == 0 && si.x_recycleBins == 0) continue;
			// A client id missing from x_clients is concatenated as the text null.
			fw.write("" + si.x_id + ",\"" + si.x_name + "\"," + si.x_clientId + ",\"" + x_clients.get(new Integer(si.x_clientId)));
			fw.write("\"," + si.x_sizetotal + "," + si.x_counttotal + "," + si.x_responses.size()+ "," + si.x_rspHeaders.size() + "," + si.x_recycleBins + "," + TimeUtil.getDateTimeStringNoMs(si.x_maxtime));
			fw.write("\r\n");
		}
		fw.flush();
		fw.close();
	}
	
	static void log(String str)
	{
		System.out.println(TimeUtil.getDateTimeString() + " " + str);
	}
	
	/**
	 * Exits with status 1 when the ini path argument is missing.
	 */
	public static void main(String[] args)
	{
		if (args.length == 0) {
			System.out.println("Usage: ResponseStatistics <sync server ini>");
			System.exit(1);
		}
		
		new ResponseStatistics(args[0]);
	}
	
}
