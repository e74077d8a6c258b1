/*
 * Returns a window of rows from a stored report. It reads the report's header, trims the requested
 * range to the rows the report holds, writes status, type and start index, then appends the rows
 * and their count.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.ReportSql;

public class WCReportRequestResult extends _WCCommandProcessor {

	@Override
	public int getCommandId() {
		return (368);
	}

	@Override
	public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds,
			int cmdIdx, ClientThread ct, ActivityLog al) {
				try {
					int reportId = cmds.getCommandAttrAsInt(cmdIdx, 369, getStrConversionEnv(), true);
					int startIdx = cmds.getCommandAttrAsInt(cmdIdx, 370, getStrConversionEnv(), true);
					int rowCount = cmds.getCommandAttrAsInt(cmdIdx, 371, getStrConversionEnv(), true);
					al.setObject(391, reportId);
					al.setActivityAttribute("IDX="+startIdx+" COUNT="+rowCount);
					
					// The header layout used here is index 0 status, index 1 total rows and index
					// 2 report type.
					int []reportHeader = ReportSql.getReportHeader(reportId, ct);
					int reportStatus = reportHeader[0];
					int rowCountInReport = reportHeader[1];
					int reportType = reportHeader[2];
					
					// Clamps the window to the report's end: with 50 rows, start 40 and count 20,
					// the count becomes 10. A start past the end yields a count of zero or less.
					if (startIdx+rowCount>rowCountInReport)
						rowCount = rowCountInReport-startIdx; 
					BxmlElement repdata = rspRoot.addChild(new BxmlElement(392));
					repdata.addChild(393, reportStatus, getStrConversionEnv());
					repdata.addChild(320, reportType, getStrConversionEnv());
					repdata.addChild(370, startIdx, getStrConversionEnv());
					// The count starts as 0 and is overwritten below with the number of rows
					// actually read.
					BxmlElement cntdata = repdata.addChild(371, 0, getStrConversionEnv());
					// There is nothing to read, so the reply ends here without querying any rows.
					if (rowCount<1){
						repdata.addChild(371, rowCount, getStrConversionEnv());
						return;
					}
					
					int cnt = ReportSql.readReportResult(reportId, startIdx, rowCount, repdata, ct);
					cntdata.setData(""+cnt, getStrConversionEnv());
					
				}catch(Exception ex){
					String msg = _T(1)+" : "+ex;
					ct.error(msg, ex); 
					rspRoot.addChild(
							CommandsUtil.createProcessingErrorBxml(220,msg,ex, ct, getStrConversionEnv()));
				}
	}
	@Override
	public String getDescription() {
		return ("WC command: get report result");
	}
}
