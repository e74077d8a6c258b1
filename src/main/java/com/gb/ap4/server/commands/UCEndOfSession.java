/*
 * Stores the session time the client reports on the client thread and answers with an empty
 * response element; any failure adds a processing error element instead.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;

public class UCEndOfSession extends _UCCommandProcessor
{
	public int getCommandId() { return 1003; }
	
	public void process(SBUser usr,BxmlElement rspRoot,HttpPacketCommand cmds,int cmdIdx,ClientThread ct, ActivityLog al)
	{
		try
		{
			long time = cmds.getCommandAttrAsInt( cmdIdx, 682, usr.getUsedStrConversion(), true );
			// The value is scaled by 1000 in long arithmetic, so a reported 90 is stored as 90000.
			ct.setTotalSyncSessionTime( time * 1000L );
			
			rspRoot.addChild(374);
		} catch( Exception ex )
		{
			String msg = _T(1) + " : " + ex;
			ct.error( msg, ex );
			rspRoot.addChild( CommandsUtil.createProcessingErrorBxml( 220, msg, ex, ct, usr.getUsedStrConversion() ) );
		}						
	}

	public String getDescription() { return "UC command: end of sync.session"; }
}
