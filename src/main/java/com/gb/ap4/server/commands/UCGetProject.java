/*
 * Answers a request for one project by id. Clients that the server config marks as MPOS mode are
 * passed to a separate handler, which fills the response from a CommandInfo wrapping the incoming
 * command. For other clients, the project header and data are read through ProjectsSql, a missing
 * project is rejected, the header's own Bxml is attached to the data, and the result goes out
 * under a wrapper element. Both paths report failures as processing error elements.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.ProjectNotFoundException;
import com.gb.ap4.server.sqls.ProjectsSql;
import com.gb.ap4.types.Project;
import com.gb.framework.base.GBException;
import com.gb.framework.db.HibernateHelper;
import com.gb.framework.syncserver.CommandInfo;
import com.gb.modules.mpos.syncserver.handlers.MposUCGetProject;

public class UCGetProject extends _UCCommandProcessor
{
	public int getCommandId() { return 872; }

	/**
	 * Only GBException is turned into an error element here; the Hibernate session is closed in
	 * the finally block on every exit.
	 */
	public void processMposMode(SBUser usr,BxmlElement rspRoot,HttpPacketCommand cmds,int cmdIdx,ClientThread ct, ActivityLog al)
	{
		try
		{
			CommandInfo ci = new CommandInfo( cmds.getCommand(cmdIdx).getCommandBxmlElement() );
			MposUCGetProject webcmd = new MposUCGetProject();
			webcmd.processBefore( ci, getRequestContext(usr, ct.getDeviceId()) );
			
			rspRoot.addChild( ci.getResponseBxml() );
		} catch( GBException ex )
		{
			String msg = _T(1) + " : " + ex;
			ct.error( msg, ex );
			rspRoot.addChild( CommandsUtil.createProcessingErrorBxml( 220, msg, ex, ct, getStrConversionEnv() ) );
		}
		finally
		{
			HibernateHelper.closeSession();
		}		
	}
	
	public void process(SBUser usr,BxmlElement rspRoot,HttpPacketCommand cmds,int cmdIdx,ClientThread ct, ActivityLog al)
	{
		if( ServerConfig.getInstance().isMposModeClient( usr.getClientId() ) )
		{
			ct.debug( "ClientId=" + usr.getClientId() + " :::  MPOS mode is on");
			processMposMode( usr, rspRoot, cmds, cmdIdx, ct, al );
			// Returning here keeps the database path below from also running and adding a second
			// response.
			return;
		}
		
		try
		{
			int id = cmds.getCommandAttrAsInt( cmdIdx, 84, getStrConversionEnv(), true );
			
			al.setActivityAttribute( "" + id );
			
			Project p = ProjectsSql.readProjectHeader( id, ct.getSqlServer() );
			// A missing header and missing data both raise ProjectNotFoundException for the same
			// id.
			if( p == null )
				throw new ProjectNotFoundException( id );
			
			BxmlElement el = ProjectsSql.readProjectData(p, ct.getSqlServer(), ct );
			if( el == null )
				throw new ProjectNotFoundException( id );
			
			// A child with tag 875 in the project data fails the command only for device types 24
			// and 25; other device types receive the data with that child included.
			BxmlElement elerror = el.getElement( 875, 0 );
			if( elerror != null && (ct.getDeviceType() == 24 || ct.getDeviceType() == 25) ) 
			{
				throw new Exception( "TV Structure generation error : " + elerror.getDataAsString( StrConversionEnv.SCE_CLIENT ) );
			}
			
			// The header Bxml is added as a child of the data element itself, so the client
			// receives both in one element.
			el.addChild( p.getBxml( getStrConversionEnv() ) );
			
			rspRoot.addChild( 814 ).addChild( el );
		} catch( Exception ex )
		{
			String msg = _T(1) + " : " + ex;
			ct.error( msg, ex );
			rspRoot.addChild( CommandsUtil.createProcessingErrorBxml( 220, msg, ex, ct, getStrConversionEnv() ) );
		}						
	}

	public String getDescription() { return "UC command: load project"; }
}
