/*
 * Returns stored responses, either for one id or for a comma-separated list of ids. For each id,
 * the response header is read, its data sets are loaded and converted to client form, and the
 * result is added to the reply. List mode stops once an estimated data size passes a limit given
 * by the client. Any exception, including a bad id in the list, becomes a processing error
 * element.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.InvalidIncomingParametersException;
import com.gb.ap4.server.postdata.PostDataEntry;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.postdata.PostDataSet;
import com.gb.ap4.server.sqls.ResponsesSql;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class UCGetResponse extends _UCCommandProcessor
{
	/**
	 * Fixed overhead counted for every entry in the size estimate, whether or not the entry has
	 * data.
	 */
	private static int EXTRADATASIZE_PERENTRY = 30; 
	
	public int getCommandId() { return 316; }

	public void process(SBUser usr,BxmlElement rspRoot,HttpPacketCommand cmds,int cmdIdx,ClientThread ct, ActivityLog al)
	{
		StrConversionEnv env = usr.getUsedStrConversion();

		try
		{
			String rspIds = cmds.getCommandAttrAsString( cmdIdx, 935, env, false );
			int rspId = cmds.getCommandAttrAsInt( cmdIdx, 208, env, false );
			int maxDataSize = cmds.getCommandAttrAsInt( cmdIdx, 871, env, false );

			// Both attributes are optional on their own, with -1 taken as an absent id, but at
			// least one must be present.
			if( rspId == -1 && rspIds == null )
				throw new InvalidIncomingParametersException( BxmlC.getTag(208) + " or " + BxmlC.getTag(935) );
			
			// When both forms are given, the single id wins and the list is ignored.
			if( rspId != -1 )
			{
				processSingleRequest( rspId, ct, al, rspRoot, env );
			}
			else
			{
				// The size limit is validated only in list mode, because the single-id path does
				// not use it.
				if( maxDataSize < 0 )
					throw new InvalidIncomingParametersException( BxmlC.getTag(871) );
				
				processMultiRequest( rspIds, ct, al, rspRoot, env, maxDataSize );
			}
			
		} catch( Exception ex )
		{
			String msg = _T(1) + " : " + ex;
			ct.error( msg, ex );
			rspRoot.addChild( CommandsUtil.createProcessingErrorBxml( 220, msg, ex, ct, env ) );
		}						
	}
	
	void processSingleRequest( int rspId, ClientThread ct, ActivityLog al, BxmlElement rspRoot, StrConversionEnv env ) throws Exception
	{
		al.setObject( 313, rspId );
		al.setActivityAttribute( "RspId=" + rspId );
		
		PostDataHeader pdh = readSingleResponse( rspId, ct, env );
		
		rspRoot.addChild( pdh.getBxml( null, true, env ) );
	}
	
	/**
	 * The limit is checked after a response is added, so the response that crosses it is still
	 * sent, and at least one response is always returned; for example, with a limit of 1000 and
	 * estimates of 600 and 500, both are added, the total reaches 1100, and any remaining ids are
	 * skipped.
	 */
	void processMultiRequest( String rspIds, ClientThread ct, ActivityLog al, BxmlElement rspRoot, StrConversionEnv env, int maxDataSize ) throws Exception
	{
		int size = 0;
		
		StringTokenizer st = new StringTokenizer( rspIds, "," );
		
		al.setActivityAttribute( "RspIds=" + rspIds );
		
		while( st.hasMoreElements() )
		{
			String tmp = st.nextToken().trim();
			// StringTokenizer drops empty tokens between commas, but a token of only spaces trims
			// to empty and makes parseInt throw.
			int rspId = Integer.parseInt( tmp );
			
			PostDataHeader pdh = readSingleResponse( rspId, ct, env );
			
			rspRoot.addChild( pdh.getBxml( null, true, env ) );
			
			size += calculateDataSize( pdh.getResponsesVector() );
			if( size > maxDataSize )
				break;
		}
	}
	
	PostDataHeader readSingleResponse( int rspId, ClientThread ct, StrConversionEnv env ) throws Exception
	{
		PostDataHeader pdh = ResponsesSql.getResponseHeaderByResponseId( rspId, ct.getSqlServer(), ct );
		
		Vector v = ResponsesSql.readResponsesDataByResponseId( rspId, ct.getSqlServer(), ct );
		pdh.setResponsesVector( v );
		
		ct.getSqlServer().convert2clientData( pdh, env, true );
		
		return pdh;		
	}
	
	/**
	 * Sums the estimates of all top-level data sets in the response.
	 */
	int calculateDataSize( Vector v )
	{
		int ret = 0;
		
		Iterator it = v.iterator();
		while( it.hasNext() )
		{
			PostDataSet pds = (PostDataSet)it.next();
			ret += calculateDataSize( pds );
		}
		
		return ret;
	}
	
	/**
	 * Counts each entry's data length plus the fixed overhead, then recurses into nested sets; for
	 * example, entries of 100 bytes and null data plus a child set with one 10-byte entry give 130
	 * + 30 + 40 = 200.
	 */
	int calculateDataSize( PostDataSet pdsroot )
	{
		int ret = 0;
		
		for( int i = 0; i < pdsroot.getEntriesCount(); i++ )
		{
			PostDataEntry pde = pdsroot.getEntries( i );
			byte[] data = pde.getData();
			
			if( data != null )
				ret += data.length;
			ret += EXTRADATASIZE_PERENTRY;
		}
			
		Iterator it = pdsroot.getSetsIterator();
		while( it.hasNext() )
		{
			PostDataSet pds = (PostDataSet)it.next();
			ret += calculateDataSize( pds );
		}
		
		return ret;
	}
	
	public String getDescription() { return "UC command: 2way synch - get responses"; }
}
