/*
 * Handles command 860, which writes a batch of rows into table variable tvarid (attribute 84) and
 * replies with element 862. Clients in MPOS mode and projects with flag 16 are rejected. Each row
 * element is created when its id is -1 and updated otherwise. The filter-field value is taken from
 * the row's own binary data when the table variable has a filter column. The reply has one element
 * 857 per row with the server id, the client's local id and the timestamp. All rows are committed
 * together, and any failure rolls back the whole batch.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.ProjectsSql;
import com.gb.ap4.server.sqls.TableVariableSql;
import com.gb.ap4.types.TVTableColumn;
import com.gb.ap4.types.TVTableRow;
import com.gb.ap4.types.TableVariable;

import java.util.Iterator;
import java.util.Vector;

public class SBSaveTableVariableData extends _SBCommandProcessor
{
	public SBSaveTableVariableData()
	{
		super();
	}

	@Override
	public int getCommandId()
	{
		return 860;
	}	

	@Override
	public void process(final SBUser usr, BxmlElement rspRoot, final  HttpPacketCommand cmds, final int cmdIdx, final ClientThread ct, final ActivityLog al) 
	{
		// The reply is built first but added to rspRoot only after the commit, so a failed batch
		// returns only the error element.
		BxmlElement elRsp = new BxmlElement(862);
		int newRow = 0;
		int updatedRows = 0;
		int cnt = 0;
		int filterFieldId = -1;
		
		try
		{
			if (ServerConfig.getInstance().isMposModeClient(usr.getClientId()))
				throw new Exception("Server in MPOS mode for this client. Command not supported");
			
			BxmlElement rowsBxml = (BxmlElement)cmds.getCommandAttr(cmdIdx, 861, true);
			int tvarid = cmds.getCommandAttrAsInt(cmdIdx, 84, getStrConversionEnv(), true);
			
			TableVariable tv = ProjectsSql.readTableVariable(tvarid, ct.getSqlServer(), ct);
			// The lock test runs only when both the table variable and its project were found.
			if ((tv != null) && (tv.getProject() != null) && tv.getProject().isFlagSet(16))
				throw new Exception("Unable to save data for locked project");
			
			/**
			 * Prepare tmp data for unique indexes
			 */
			Vector uniqIndexes = tv.getUniqIndexes();
			ct.log(3, "Save table variable data fot TVid="+tvarid + ". Row count = " + rowsBxml.getChildCount() + ". Uniq index count=" + uniqIndexes.size());
			// prepareTmpData is called only when the table variable has unique indexes.
			if (uniqIndexes.size() != 0)
			{
				prepareTmpData(tv, uniqIndexes, ct.getSqlServer(), ct);
			}
			
			Iterator it = rowsBxml.getChildIterator();
			// The filter column is resolved once and reused for every row.
			TVTableColumn filterColumn = tv.getFilterFieldColumn();
			if (filterColumn != null)
				filterFieldId = filterColumn.getId();
			else
				filterFieldId = -1;
			
			while (it.hasNext())
			{
				TVTableRow trow = new TVTableRow();
				BxmlElement elRow = (BxmlElement)it.next();
				long id = elRow.getElementDataAsLong(84, 0, getStrConversionEnv());
				int localId = elRow.getElementDataAsInteger(858, 0, getStrConversionEnv()); 
				byte data[] = elRow.getElementData(68, 0);
				int flags = elRow.getElementDataAsInteger(130, 0, getStrConversionEnv());
				String filterFieldData = "";
				
				if (filterFieldId != -1)
				{
					// The row bytes are parsed as binary Bxml with the client conversion env just
					// to read the filter value; without a filter column an empty string is stored.
					TVTableRow rowtmp = new TVTableRow(BxmlElement.parseBinary(data, 0, data.length), StrConversionEnv.SCE_CLIENT, false);
					filterFieldData = rowtmp.getFilterFieldValue(filterFieldId);
				}
				
				// A flags value of -1 is written as 0.
				if (flags == -1)
					flags = 0;
				
				if (id == -1)
				{
					// trow is passed in, and the reply reads its id and timestamp from it
					// afterwards.
					TableVariableSql.createNewRow(tvarid, trow, data, filterFieldData, ct.getSqlServer(), ct);
					newRow++;
				}
				else 
				{
					trow.setId(id);
					trow.setLocalId(localId);
					// The update uses the id from the request; tvarid, flags, data and filter
					// value are written for that row.
					TableVariableSql.updateRow(tvarid, trow, id, flags, data, filterFieldData, ct.getSqlServer(), ct);
					updatedRows++;
				}
					
				BxmlElement el = elRsp.addChild(857);
				el.addChild(84, trow.getId(), getStrConversionEnv());
				// The local id echoed back is the one read from the request, next to the server
				// id.
				el.addChild(858, localId, getStrConversionEnv());
				el.addChild(859,  trow.getTimestamp(), getStrConversionEnv());
				cnt++;
			}
			
			// A single commit for the whole batch: either all rows are stored or, through the
			// rollback below, none are.
			ct.getSqlServer().commit();	
			ct.log(3, "Done. NewRows=" + newRow + " Updated=" + updatedRows);
			rspRoot.addChild(elRsp);
		}
		catch (Throwable ex)
		{
			String msg = _T(1) + " : " + ex;
			ct.error(msg, ex);
			rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220 ,msg, ex, ct, getStrConversionEnv()));
			try
			{
				// The rollback runs after the error element is added; if it fails, the failure is
				// only logged.
				ct.getSqlServer().rollback();
			}
			catch (Exception ex1)
			{
				ct.error("Exception in rollback data request: " + ex1.getMessage(), ex1);
			}
		}
	}
	
	@Override
	public String getDescription()
	{
		return "SB command: save table variable data";
	}
	
	/**
	 * Currently does nothing.
	 **/
	public static void prepareTmpData(TableVariable tv, Vector uniqIndexes, final SqlServer serv, final LogClient lc) throws Exception
	{
	}
	
}
