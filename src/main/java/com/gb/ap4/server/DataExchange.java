/*
 * Carries out one request and response for a ClientThread, either over a raw socket or over a
 * servlet request/response pair. Which constructor is used fixes the transport for every later
 * call. receiveData reads the packet and settles the thread's device id. For encrypted input it
 * also loads that device's password. It then parses the command. On any failure it ends the
 * thread's work itself and returns null. sendData encodes the response as XML or binary BXML to
 * match the request format. On the socket path it adds HTTP framing; on the servlet path it sets
 * the headers. It keeps the response and password for later access.
 */
package com.gb.ap4.server;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.transport.DebugInputDataSaver;
import com.gb.ap4.common.transport.HttpPacket;
import com.gb.ap4.common.transport.Receiver;
import com.gb.ap4.common.transport.Sender;
import com.gb.ap4.common.transport.UnknownCommandException;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.sqls.PasswordsSqls;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DataExchange {
	HttpServletRequest x_request;
	HttpServletResponse x_response;
	Socket x_sock;
	BxmlElement x_incomingData;
	String x_remoteAddress;
	/**
	 * Set by receiveData from the incoming packet. It decides the response encoding in sendData
	 * and stays false (binary) until a packet is read.
	 */
	boolean x_isXmlData=false;
	BxmlElement x_outData;
	String x_deviceId;
	int x_reqType;
	/**
	 * Filled only for encrypted input, then reused to encrypt the response.
	 */
	byte[] x_pwd=null;
	String x_command;

	public DataExchange(Socket s)
	{
		x_sock=s;
		x_incomingData=null;
		// The socket peer's numeric IP address as text.
		x_remoteAddress=((InetSocketAddress)(x_sock.getRemoteSocketAddress())).getAddress().getHostAddress();
	}
	
	public DataExchange(String target, HttpServletRequest request, HttpServletResponse response)
	{
		x_sock=null;
		// Servlet path: the remote host as the servlet reports it, and the command is taken from
		// the request target.
		x_remoteAddress=request.getRemoteHost();
		x_incomingData=null;
		x_request=request;
		x_response=response;
		// Like HttpPacket.prepareCommandStr on the socket path: only the last path part counts, so "//bxmldata" is "/bxmldata".
		x_command=target.substring(target.lastIndexOf('/'));
	}
	
	public String getRemoteAddress()
	{
		return x_remoteAddress;
	}
	
	public void setRemoteAddress(String ip)
	{
		x_remoteAddress=ip;
	}

	
	HttpPacketCommand receiveData(ClientThread ct)
	{
		HttpPacket inPacket=null;
		HttpPacketCommand cmd=null;
		DebugInputDataSaver dids=null;
		boolean isCorrectData=false;
		
		try {
			// The debug saver exists only when input saving is configured, and it is passed to
			// whichever receive path runs.
			if (ct.getConfig().getDebugInputSave())
			{
				dids=new DebugInputDataSaver(ClientThread.getTransactionFolderName(ct.getStartTime(), ct.getConfig()),ct.getStartTime(),ct);
			}
		  if (x_sock!=null)
		  {
			inPacket=Receiver.receiveData(x_sock,ct.x_cfg.getSocketTimeout(),ct.x_rcvAcceptor,dids);
		  }
		  else
		  if (x_request!=null)
		  {
			  inPacket=new HttpPacket();
			  // The servlet path builds the packet by hand from the declared content length, the
			  // request body, the command taken from the target and the remote address.
			  int payloadSize=x_request.getContentLength();
			  inPacket.setReceivedSize(payloadSize);
			  byte[] payload=Receiver.receiveContent(payloadSize,x_request.getInputStream(),ServerConfig.getInstance().getSocketTimeout(),dids);
			  inPacket.setPayload(payload);
			  inPacket.setCommand(x_command);
			  inPacket.setSourceIp(x_remoteAddress);
		  }
			// Kept for sendData, which picks XML or binary output from it.
			x_isXmlData=inPacket.isXmlData();
		} catch (UnknownCommandException uce)
		  {
		  	ct.x_activityLogInfo.setActivityAttribute(ClientThread.EXCEPTION_RECEIVING_INCOMING+uce.toString());
		  	ct.error(ClientThread.EXCEPTION_RECEIVING_INCOMING, uce);
		  	// Every failure path ends the thread's work before returning null.
		  	ct.endWork(null,null, false, false, null, ct.x_activityLogInfo, true);
			return null;
		} catch (Exception ex)
		  {
		  	ct.x_activityLogInfo.setActivityAttribute(ClientThread.EXCEPTION_RECEIVING_INCOMING+ex.toString());
		  	ct.error(ClientThread.EXCEPTION_RECEIVING_INCOMING, ex);
		  	ct.endWork(cmd,null, false, false, null, ct.x_activityLogInfo, true);
			return null;
		  }

	    ct.x_activityLogInfo.setIncomingDataSize(inPacket.getReceivedSize());
		ct.log(3,"Receiving packet: "+inPacket.getDescription4Log());
		
        byte[] payload=inPacket.getPayload();
        try {
        	// Only special commands may arrive without a payload; any other command goes to the
        	// error response below.
        	if (payload==null)
        	{
        		// We must have payload for all commands, except the special ones
        		if (!inPacket.isSpecialCommand())
        		{
        			throw new Exception("Payload is null!");
        		}
        	}
            if (inPacket.isBxmlData())
        	{
        		// The device id is read from the raw binary data first, so the password can be
        		// looked up by device before the packet is decrypted and parsed. Non-BXML packets
        		// start with an empty id.
        		ct.setDeviceId(BxmlBinaryData.getDeviceIdFromBinaryData(payload, 0, payload.length));
        	}
        	else
        	{
        		ct.setDeviceId("");
        	}
	        if (inPacket.isEncryptedData())
	        {
	        	x_pwd=PasswordsSqls.readPassword(ct.getDeviceId(), ct.getSqlServer());
	        }
            cmd=HttpPacketCommand.getCommand(inPacket,ct,x_pwd);
            // Replaced by the id from the parsed command. A null id is an error for BXML packets
            // and becomes "" otherwise.
            ct.setDeviceId(cmd.getSendersDeviceId());
            if (ct.getDeviceId()==null)
        	{
        		if (inPacket.isBxmlData())
        		{
        			throw new Exception("DeviceId is null!");
        		}
        		ct.setDeviceId("");
        	}
            // Set only after parsing succeeds; failures before this point report an incorrect
            // request to endWork.
            isCorrectData=true;
            ct.x_activityLogInfo.setDeviceId(ct.getDeviceId());
        	ct.log(3,"DeviceID is '"+ct.getDeviceId()+"'");
	        return cmd;
	    } catch (Throwable ex)
	    {
	    	// Saves the packet as a bad transaction, then answers with error 215 in a fresh
	    	// response root. Encryption is requested only if a command was parsed and its input
	    	// was encrypted.
	    	ClientThread.saveBadTransaction(ct.x_cfg, inPacket, (Exception)ex, ct);
	    	String msg="Exception when parsing incoming data: "+ex.getMessage();
		  	ct.x_activityLogInfo.setActivityAttribute(msg);
		    ct.error(msg, ex);
			BxmlElement rspRoot=ClientThread.createRespondRoot();
			BxmlElement rsp=CommandsUtil.createProcessingErrorBxml(215, msg, ex, ct,StrConversionEnv.SCE_CLIENT);
			ClientThread.addRespond2respondRoot(rspRoot, rsp);
			ct.endWork(cmd,rspRoot, cmd==null?false:cmd.isIncomingDataEncrypted(), !(inPacket.isBxmlData()), null, ct.x_activityLogInfo, isCorrectData);
			return null;
	    }
	}

	void close(ClientThread ct)
	{
		if (x_sock!=null)
			try {x_sock.close();} catch (Exception ex) {ct.error("Exception when closing socket: ", ex);};
	}
	
	
	void sendData(BxmlElement rspRoot,ClientThread ct,boolean isEncrypt,HttpPacketCommand cmd, ActivityLog activityLogInfo,boolean wasCorrectRequest)
	{
		byte[] data2send;
		String deviceId="";
		boolean isZip=false;
		String zipType="";
		x_outData=rspRoot;
		// With no transport nothing is sent, but the response is already stored for getResponse.
		if ((x_sock==null)&&(x_response==null)) return;
		
		int httpCode; 

		// A correct request is answered with 200, anything else with 404.
		if (wasCorrectRequest)
			httpCode=200;
		else
			httpCode=404;
		
		if (cmd!=null)
		{
			deviceId=cmd.getSendersDeviceId();
			isZip=cmd.isIncomingDataZipped();
		}
		long startTime=System.currentTimeMillis();
		try {
			if (x_isXmlData)
			{
				String sb=rspRoot.getXml();
				// Only the socket path adds HTTP framing; on the servlet path the status and
				// headers are set on the response object instead.
				if (x_sock!=null)
					data2send=HttpPacket.createHttpOutputpacketAsBytes(StrConversionEnv.SCE_CLIENT.getXmlAsBytes(sb),httpCode);
				else
					data2send=StrConversionEnv.SCE_CLIENT.getXmlAsBytes(sb);
			}
			else
			{
				// Zipping and encryption follow the request, using the stored password and device
				// id. Without a command, zip type 1 is passed.
				data2send=BxmlBinaryData.getBinaryData(rspRoot, isZip, isEncrypt, x_pwd, deviceId,cmd==null?1:cmd.getIncomingDataZipType());
				if (x_sock!=null)
					data2send=HttpPacket.createHttpOutputpacket(data2send,httpCode);
			}
			
			if (data2send!=null)
			{
				activityLogInfo.setOutgoingDataSize(data2send.length);
			}
			if (cmd!=null) zipType=cmd.getIncomingDataZipTypeStr();
		if (ct.getConfig().getDebugOutputSave())
		{
			saveDebugOutdata(data2send, ct);
		}

			
			if (x_sock!=null)
			{
				ct.log(3,"Sending response: isZip="+isZip+"("+zipType+") isEncrypt="+isEncrypt+" Datasize="+data2send.length);
	    		// The timer restarts just before transmission, so the logged time covers sending
	    		// only, not encoding.
	    		startTime=System.currentTimeMillis();
				Sender.sendData(data2send,x_sock,ct.x_cfg.getSocketTimeout());
			}
			else
			if (x_response!=null)
			{
				ct.log(3,"Sending response: isZip="+isZip+"("+zipType+") isEncrypt="+isEncrypt+" Datasize="+data2send.length);
	    		startTime=System.currentTimeMillis();
				
		        if (x_isXmlData)
		        {
		        	x_response.setContentType("text/xml; charset=utf-8");
		        }
		        else
		        {
		        	x_response.setContentType("application/octet-stream");
		        }
		        // Status and length are set before the body is written.
		        x_response.setStatus(httpCode);
		        x_response.setContentLength(data2send.length);
		        x_response.getOutputStream().write(data2send);

				x_response.getOutputStream().flush();
			}
		} catch (Exception ex) {
			// Send failures are only logged; sendData never throws.
			ct.error("Exception when sending response:",ex);
		};
		ct.log(4,"Time to sent response : "+(System.currentTimeMillis()-startTime)+" ms.");
	}
	
	
	/**
	 * Writes the encoded response to "<startTime>_outdata.out" in the transaction folder, creating
	 * the folder if needed. Null or empty data still leaves an empty file. Failures are logged and
	 * not thrown.
	 */
	void saveDebugOutdata(byte[] data2send,ClientThread ct)
	{
		String trname=ClientThread.getTransactionFolderName(ct.getStartTime(), ct.getConfig());
		File folder=new File(trname);
		folder.mkdirs();
		File f=new File(folder,""+ct.getStartTime()+"_outdata.out");
		FileOutputStream fos;
		try {
		ct.log(4,"Saving header to file: "+f.getAbsolutePath());
			fos=new FileOutputStream(f);
			if ((data2send!=null)&&(data2send.length>0))
			{
				fos.write(data2send);
			}
			fos.flush();
			fos.close();
		} catch (Exception ex)
		{
			ct.error("Unable to save input header: "+ex.getMessage(),ex);
			// Do not throw exception here!
		}
		
	}
	
	public BxmlElement getResponse()
	{
		return x_outData;
	}
	
	/**
	 * Null unless the incoming data was encrypted.
	 */
	byte[] getPassword()
	{
		return x_pwd;
	}
}
