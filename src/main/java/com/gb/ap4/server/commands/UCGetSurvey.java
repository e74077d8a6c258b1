/*
 * Handles a client command that returns a survey's published layout. It checks the user's access
 * to the survey, reads the survey, then loads the published binary data for the requested layout
 * and parses it. Each time parsing fails, that data is deleted and read again, up to a limit. The
 * parsed element must carry script data that compiles without error before it is nested in the
 * reply. Any exception becomes an error element in rspRoot instead.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.ResizableByteArray;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlParsingError;
import com.gb.ap4.common.external.ScriptCompiler;
import com.gb.ap4.common.util.Base64;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.SurveySql;
import com.gb.ap4.types.Survey;

public class UCGetSurvey extends _UCCommandProcessor
{
	/**
	 * Number of failed parses after which the loop gives up; with 10, the tenth failure throws.
	 */
	private static int MAXERRORS = 10;
	
	public int getCommandId() { return 202; }

	public void process(SBUser usr,BxmlElement rspRoot,HttpPacketCommand cmds,int cmdIdx,ClientThread ct, ActivityLog al)
	{
		BxmlElement el = null;
		int attempt = 0;

		StrConversionEnv env = usr.getUsedStrConversion();
		
		try
		{
			int surveyId = cmds.getCommandAttrAsInt( cmdIdx, 72, env, true );
			String layoutName = cmds.getCommandAttrAsString( cmdIdx, 96, env, false );
			
			al.setSurveyId( surveyId );
			al.setActivityAttribute( "Layout=" + layoutName );
			
			// Runs before the survey is read, so any exception it throws goes straight to the
			// error reply.
			checkSecurity( usr, surveyId, ct );

			Survey s = SurveySql.readSurvey( surveyId, 1, ct.getSqlServer(), ct , env );
			
			if( s.isOnlyUtf7() && env.isDefault() )
				throw new Exception( _T(6) );

			// Only a successful parse leaves this loop; a null read throws at once.
			while( true )
			{
				ResizableByteArray rba = SurveySql.readPublishedData( s, usr, layoutName, ct.getSqlServer(), ct, env, ct.getDeviceType() );
				if( rba == null )
					throw new Exception( _T(7) + " : " + layoutName );
				
				try
				{
					el = BxmlElement.parseBinary( rba.getRealData(), 0, rba.getDataSize() );
					break;
				} catch( BxmlParsingError ex )
				{
					ct.log( 1, ex.getMessage() + ". Data=" + Base64.byteArrayToBase64( ex.getData() ) );
					
					// drop the broken published data so the next read regenerates it
					SurveySql.deletePublishedData( s, ct.getSqlServer(), ct );
					
					attempt++;
					// attempt is raised before this test, so parsing is tried exactly MAXERRORS
					// times.
					if( attempt == MAXERRORS )
						throw new Exception( "Bxml parse error: Max # of attempt reached!" );
				}				
			}

			checkScript( el );
			
			BxmlElement respond = new BxmlElement( 212 );
			
			// The header holds the data model and then the parsed layout, in that order.
			BxmlElement hdr = respond.addChild( s.getHeaderBxml( null, env ) );
			hdr.addChild( s.getDataModel().getBxml( null, env ) );
			hdr.addChild( el );
			
			rspRoot.addChild( respond );

		} catch( Exception ex )
		{
			String msg = _T(1) + " : " + ex;
			// The message is the text from _T(1) plus the exception's string form.
			ct.error( msg, ex );
			rspRoot.addChild( CommandsUtil.createProcessingErrorBxml( 220, msg, ex, ct, env ) );
		}						
	}
	
	void checkScript( BxmlElement el ) throws Exception
	{
		byte[] allScript = el.getElementData( 69, 0 );

		if( allScript == null )
			throw new Exception( _T(5) );
		
		String err = ScriptCompiler.getErrorFromCompiledScript( allScript );
		if( err != null )
			throw new Exception( err );
	}
	
	void checkSecurity( SBUser usr, int surveyId, ClientThread ct ) throws Exception
	{
		SurveySql.checkSurveyAccess( usr, surveyId, ct.getSqlServer(), ct );
	}
	
	public String getDescription() { return "UC command: get survey"; }
}
