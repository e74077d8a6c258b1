/*
 * Takes a batch of log entries sent by a device and appends each one as a text line to a log file.
 * The file name comes from the device id and the entry's timestamp. Consecutive entries that map
 * to the same file share one open writer. When the name changes, the current writer is closed and
 * the next file is opened in append mode. On success an empty response element is added; any
 * exception adds a processing error element instead, and the finally block closes whatever writer
 * is still open.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.log.LICommonLog;
import com.gb.ap4.common.log.Log;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Iterator;

public class UCDeviceLog extends _UCCommandProcessor
{

	public int getCommandId() { return 1037; }
	
	public void process(SBUser usr,BxmlElement rspRoot,HttpPacketCommand cmds,int cmdIdx,ClientThread ct, ActivityLog al)
	{			
        StrConversionEnv env = usr.getUsedStrConversion();

        String prevFilename = "";
        FileWriter fw = null;
        BufferedWriter bw = null;

        try
		{
            // Each child of this element is one log entry, read in order; the file switching below
            // relies on that order.
            BxmlElement logs = (BxmlElement)cmds.getCommandAttr( cmdIdx, 781, true );

        	Iterator it = logs.getChildIterator();
        	while( it.hasNext() )
    		{
            	BxmlElement elmsg = (BxmlElement)it.next();

            	String level = getStr( elmsg,  367, env );
				// seconds (with fraction) converted to milliseconds
				long timestamp = (long)(Double.parseDouble( elmsg.getElementDataAsString( 859, 0, env ) ) * 1000);
        		String name = getStr( elmsg,  85, env );
        		String method = getStr( elmsg,  1039, env );
    			String battery = getStr( elmsg,  1042, env );
    			String message = getStr( elmsg,  1040, env );

        		// Because the name depends on each entry's timestamp, one batch can span several
        		// files; for example, entries A and B mapping to file X and C to file Y open X
        		// once, reuse it for B, then close it and open Y for C.
        		String newfilename = getFilename( ct.getDeviceId(), timestamp );
        		// The initial empty previous name never matches a real name, so the first entry
        		// always opens a file.
        		if( !newfilename.equals(prevFilename) )
        		{
        			if( bw != null )
        			{
        				bw.flush();
        				bw.close();
        				bw = null;
        			}
        			if( fw != null )
        				fw.close();
        			fw = null;
        		
            		// The append flag keeps what earlier batches already wrote to the same file.
            		fw = new FileWriter( newfilename, true);
                	bw = new BufferedWriter(fw);
                	ct.debug( "Savinmg log to " + newfilename );
                	
                	prevFilename = newfilename;
        		}
        		
        		// Optional parts are decorated only when present, so a battery value of 80 becomes
        		// " (80) " and an empty one adds nothing.
        		if( battery.length() > 0 )
        			battery = " (" + battery + ") ";
    			if( message.length() > 0 )
    				message = " : " + message;
    			
    			// Each line is the formatted time, the level character, the padded name and
    			// method, then battery and message, ending with CRLF.
    			bw.write( TimeUtil.getDateTimeString(timestamp) + getLevelChar(level) + getString4log(name) + getString4log(method) + battery + message + "\r\n" );
    		}
        	
            BxmlElement response = new BxmlElement(522);
            rspRoot.addChild(response);
		} catch( Exception ex )
		{
			String msg = _T(1) + " : " + ex;
			ct.error( msg, ex );
			rspRoot.addChild( CommandsUtil.createProcessingErrorBxml( 220, msg, ex, ct, env ) );
		}
		finally
		{
			// Close failures are swallowed so they cannot replace the response already built
			// above.
			try
			{
				if( bw != null )
				{
					bw.flush();
					bw.close();
				}
				if( fw != null )
					fw.close();
			} catch( Exception ex )
			{
			}
		}
	}
	
	/**
	 * Pads a non-empty value with a space on each side; an empty value contributes nothing to the
	 * line.
	 */
	String getString4log( String str )
	{
		if( str.length() > 0 )
			return " " + str + " ";
		return "";
	}
	
	/**
	 * Maps the level strings "10" to "50" onto indexes 0 to 4 of Log.LOGLEVEL_CHARS; any other
	 * value, including an empty one, yields a single space.
	 */
	String getLevelChar( String level )
	{
		if( "10".equals(level) )
			return Log.LOGLEVEL_CHARS[0];
		else if( "20".equals(level) )
			return Log.LOGLEVEL_CHARS[1];
		else if( "30".equals(level) )
			return Log.LOGLEVEL_CHARS[2];
		else if( "40".equals(level) )
			return Log.LOGLEVEL_CHARS[3];
		else if( "50".equals(level) )
			return Log.LOGLEVEL_CHARS[4];
		return " ";
	}

	/**
	 * Turns a missing value into an empty string and trims it, so the length checks in process
	 * never see null.
	 */
	String getStr( BxmlElement el,  int tag, StrConversionEnv env )
	{
		String ret = el.getElementDataAsString( tag, 0, env );
		if( ret == null )
			ret = "";
		return ret.trim();
	}
	

	String getFilename( String deviceId, long timestamp )
	{
		LICommonLog cl = Log.getDefaultLog();
		
		return cl.createLogFilename( deviceId, timestamp );
	}

	public String getDescription() { return "UC command: device log"; }
}
