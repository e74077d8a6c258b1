/*
 * Base for server command handlers. Each subclass supplies its command id, the way a user is
 * obtained, and the processing itself. This class keeps per-command settings for logging and
 * transaction saving and runs the common request flow. The settings start from defaults, are read
 * from the ServerCommands ini section under keys prefixed with the command's tag, and can be
 * written back to Properties. processRequest resolves the user first. If no user is found, it
 * writes an error response and stops. Otherwise it calls process and appends a timestamp element
 * and, when known, a device id element.
 */
package com.gb.ap4.server;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.log.Log;
import com.gb.ap4.common.util.IniWork;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.ps.LicenseException;
import com.gb.framework.model.security.LoginInfo;
import com.gb.framework.syncserver.BxmlSession;
import com.gb.framework.syncserver.Credentials;
import com.gb.framework.syncserver.RequestContext;

import java.util.Properties;

public abstract class CommandProcessor {
	
	/**
	 * Defaults: save neither incoming nor outgoing transactions, keep the activity log, and use
	 * log level 3.
	 */
	void initDefaultConfig()
	{
		x_saveIncomingTransaction=false;
		x_saveOutgoingTransaction=false;
		x_saveActivityLog=true;
		x_logLevel=3;
	}
	
	
	/**
	 * Must run before processRequest or the instance _T methods, since it is where x_cfg is set.
	 */
	void readProperties(ServerConfig cfg,IniWork iw)
	{
		String myBxmlName=BxmlC.getTag(getCommandId());
		x_cfg=cfg;
		String str=iw.getStringProperties("ServerCommands", myBxmlName+"."+"Transaction", null);
		if (str!=null)
		{
			str=str.toUpperCase();
			x_saveIncomingTransaction=(str.indexOf("I")!=-1);
			x_saveOutgoingTransaction=(str.indexOf("O")!=-1);
			x_saveActivityLog=(str.indexOf("A")!=-1);
		}
		x_logLevel=iw.getIntProperties("ServerCommands",
				myBxmlName+"."+"Log",
				3);
	}
	
	void saveProperties(Properties prop)
	{
		String transaction="";
		String myBxmlName=BxmlC.getTag(getCommandId());
		String propNamePrefix=ServerConfig.constructPN("ServerCommands", myBxmlName);
		
		// Letters are written in I, O, A order. With all three flags false an empty string is
		// stored, and readProperties reads that back as all false.
		if (x_saveIncomingTransaction)
			transaction+="I";
		if (x_saveOutgoingTransaction)
			transaction+="O";
		if (x_saveActivityLog)
			transaction+="A";
		
		prop.setProperty(propNamePrefix+"."+"Transaction", transaction);
		prop.setProperty(propNamePrefix+"."+"Log", x_logLevel+"");
	}


	ServerConfig x_cfg;
	boolean x_saveIncomingTransaction;
	boolean x_saveOutgoingTransaction;
	boolean x_saveActivityLog;
	int x_logLevel;
	
	public boolean getSaveIncomingTransaction()
	{return x_saveIncomingTransaction;}
	
	public void setSaveIncomingTransaction(boolean val)
	{x_saveIncomingTransaction=val;}
	
	public boolean getSaveOutgoingTransaction()
	{return x_saveOutgoingTransaction;}
	
	public void setSaveOutgoingTransaction(boolean val)
	{x_saveOutgoingTransaction=val;}
	
	public boolean getSaveActivityLog()
	{return x_saveActivityLog;}
	
	public void setSaveActivityLog(boolean val)
	{x_saveActivityLog=val;}

	public int getLogLevel()
	{return x_logLevel;}
	
	
	public void setLogLevel(int val)
	{x_logLevel=val;}
	
	
	public String getCommandShortName()
	{
		// Strips the package, so "a.b.LoginCmd" gives "LoginCmd". A name with no dot is returned
		// whole.
		String ret=getClass().getName();
		int idx=ret.lastIndexOf('.');
		if (idx!=-1)
			ret=ret.substring(idx+1);
		return ret;
	}
	
	
	public abstract void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al);
	public abstract int getCommandId();
	public abstract boolean isDbConnectionRequired();
	public abstract String getDescription();
	public abstract boolean isAllowThisConnectionType(int connectionType);
	public abstract StrConversionEnv getStrConversionEnv();
	public abstract  SBUser getUser(BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct,StrConversionEnv stce, ActivityLog al);
	public abstract boolean isAuthenticationRequired();
	
	public void processRequest(BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al) {
		SBUser usr=null;
		
		String errMsg=null;
		// Default error id for a failed user lookup. A LicenseException replaces it with 1028 and
		// supplies its message. Any other exception propagates to the caller.
		int errorId=217;
		ct.log(3,getDescription()+" from deviceId="+cmds.getSendersDeviceId());
		try {
			if (isAuthenticationRequired())
			{
				usr=x_cfg.getUserAuthenticationModule().getUser(this, rspRoot, cmds, cmdIdx, ct, getStrConversionEnv(),al);
			}
			else
			{
				usr=getUser(rspRoot, cmds, cmdIdx, ct, getStrConversionEnv(),al);
			}
		} catch (LicenseException ex)
		{
			usr=null;
			errMsg=ex.getMessage();
			errorId=1028;
			ct.error("LicenseException", ex);
		}
		if (usr==null)
		{
			// An error element is added only when the response root is still empty, so an error
			// already written during the user lookup is kept. Without an exception message the
			// text is "Login failed".
			if (rspRoot.getChildCount()==0)
			{
				rspRoot.addChild(
						CommandsUtil.createProcessingErrorBxml(errorId,errMsg==null?"Login failed":errMsg,null,ct,getStrConversionEnv())
						);
			}
			return;
		}
		Log.x_userId.set(usr.getUserName());
		process(usr, rspRoot, cmds, cmdIdx, ct,al);
		// Appended after process: element 859 carries the current time in milliseconds, and
		// element 895 is added only when the device uin is not -1.
		rspRoot.addChild(859, System.currentTimeMillis(),StrConversionEnv.SCE_CLIENT);
		if (usr.getDeviceUin()!=-1)
			rspRoot.addChild(895, getDeviceUinString(usr.getDeviceUin()),StrConversionEnv.SCE_CLIENT);
	}


	public static String getDeviceUinString(long deviceUinLong) {
		// Offsets the uin by 479890 and renders it in base 36, upper-cased. For example, uin 0
		// gives 479890 = 10·36³+10·36²+10·36+10, which is "AAAA".
		return Long.toString(479890+deviceUinLong,36).toUpperCase();	
	}


	/**
	 * Default for subclasses; a subclass can override it to change the answer.
	 */
	public boolean isWriteActivityLog()
	{
		return true;
	}
	
	public boolean isUnknownCommandProcessor()
	{
		return false;
	}
	
	/**
	 * Static form for callers without an instance; the instance forms below use x_cfg.
	 */
	public static String _T(int id,ServerConfig cfg)
	{
		return cfg.getLanguage().get(id, (Object[])null);
	}
	
	public String _T(int id)
	{
		return x_cfg.getLanguage().get(id, (Object[])null);
	}
	

	public String _T(int id,Object[] args)
	{
		return x_cfg.getLanguage().get(id, args);
	}


	/**
	 * Builds credentials from the user's name, password, user id and client id, plus a new session
	 * keyed by the given device id, and bundles them into a context for the parser.
	 */
	public RequestContext getRequestContext(com.gb.ap4.server.common.SBUser usr,String deviceId){
		// Define username and password
		Credentials credentials = new Credentials();
		credentials.setUsername(usr.getUserName());
		credentials.setPassword(usr.getPwd());
		LoginInfo li=new LoginInfo();
		li.setUserId(usr.getUserId());
		li.setClientId(usr.getClientId());
		credentials.setLoginInfo(li);
			
		// Define session
		BxmlSession session = new BxmlSession(deviceId, // device id passed from client
												1800000 // session timeout in millisec, 30min
											);
			
		//create request context in order to pass it to parser
		RequestContext context=new RequestContext();
		context.setSession(session);
		context.setCredentials(credentials);
		return context;
	}

}
