/*
 * Returns a byte range of a table variable image, selected by id, offset and length. Clients in
 * MPOS mode are refused by an exception that becomes a processing error element.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.TableVariableSql;

public class UCGetTableVarDatabase extends _UCCommandProcessor
{
	public int getCommandId() { return 879; }
	
	public void process(SBUser usr,BxmlElement rspRoot,HttpPacketCommand cmds,int cmdIdx,ClientThread ct, ActivityLog al)
	{
		try
		{
			if( ServerConfig.getInstance().isMposModeClient( usr.getClientId() ) )
				throw new Exception( "Server in MPOS mode for this client. Command not supported");

			int id = cmds.getCommandAttrAsInt( cmdIdx, 84, getStrConversionEnv(), true );
			int offset = cmds.getCommandAttrAsInt( cmdIdx, 538, getStrConversionEnv(), true );
			int len = cmds.getCommandAttrAsInt( cmdIdx, 880, getStrConversionEnv(), true );
			
			// The activity log records the id together with the requested range.
			al.setActivityAttribute( "" + id + " offset=" + offset + " len=" + len );

			// An offset and length of zero return the element with no data and skip the database
			// read.
			if( offset == 0 && len == 0 ) 
				rspRoot.addChild( 881 );
			else
			{
				byte[] data = TableVariableSql.readTableVariableImage( id, offset, len, ct.getSqlServer(), ct );					
				rspRoot.addChild( 881, data );
			}
		} catch( Exception ex )
		{
			String msg = _T(1) + " : " + ex;
			ct.error( msg, ex );
			rspRoot.addChild( CommandsUtil.createProcessingErrorBxml( 220, msg, ex, ct, getStrConversionEnv() ) );
		}						
	}

	public String getDescription() { return "UC command: get table variable datafiles"; }
}
