/*
 * Generates load: each round builds a random response for the configured survey and posts it to
 * the server. If the server answers with a response id, the round then asks for that response
 * back. Counts, sizes and timings go into the shared ResponsesSender. Rounds are separated by the
 * send interval and stop once the shutdown file exists or the limit on ok responses is reached,
 * after which the thread reports itself finished. Generation walks the data model recursively,
 * creating data set instances with sequence numbers and random numbers of child instances.
 */
package com.gb.ap4.tools.performancetest;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlHeader;
import com.gb.ap4.common.util.PWDUtil;
import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.DataModel;
import com.gb.ap4.types.DataSet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.Iterator;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

public class PTTestThread  extends Thread{ 
	int x_threadNum;
	ResponsesSender x_rs;

	public PTTestThread(int threadNum, ResponsesSender rs){
		x_threadNum=threadNum;
		x_rs=rs;
	}
	
	public void run(){
		System.out.println("Thread # "+x_threadNum+" started.");
		PTResponseHeader hdr=null;
		BxmlElement rsp;
		do{
			try{
				hdr=generatResponse(x_rs);
			}catch(Exception ex){
				ex.printStackTrace();
				x_rs.error("Exception in response generation: "+ex.getMessage());
				x_rs.outStatistics();
				System.exit(0);
			}
			rsp=hdr.getBxml(x_rs.x_username,x_rs.x_pwd);
			// -1 means the post failed or the reply lacked the expected element, and only then is
			// the read-back skipped.
			int responseId=sendData(rsp,true);
			if(responseId!=-1){
				x_rs.addDataSendedCount(1);
				x_rs.addEntriesCount(hdr.getEntriesCount());
				rsp=getResponseRequestBxml(responseId,x_rs.x_username,x_rs.x_pwd);
				int datasize=sendData(rsp,false);
				if(datasize>0){
					x_rs.addDataReceivedCount(1);
					x_rs.addDataReceivedSize(datasize);
				}
			}
			waitms(x_rs.x_sendInterval);
			x_rs.addStatCount(1);
		}while(!isShutdown());
		x_rs.threadFinished();
	}
	
	/**
	 * -1 in x_maxrsp means no limit. The check runs only after a round has finished.
	 */
	boolean isShutdown(){
		File f=new File(x_rs.x_shutdownFile);
		if(f.exists())
			return true;
		if(x_rs.x_maxrsp==-1)
			return false;
		return x_rs.getOkResponses()>=x_rs.x_maxrsp;
	}
	
	/**
	 * For a post, returns the new response id or -1; for a read, returns the reply's byte length
	 * when it holds the expected element, else -1. Any exception is counted as a communication
	 * error and gives -1. Only post payloads add to the sent size.
	 */
	int sendData(BxmlElement hdr, boolean postResponse){	
		URL url=null;
		int rspid=-1;
		try {
			byte[] data2send=BxmlBinaryData.getBinaryData(hdr,x_rs.x_zip,false,null,x_rs.x_deviceId,1);
			if(postResponse)
				x_rs.addDataSendedSize(data2send.length);
			long st=System.currentTimeMillis();
			url = new URL("http",x_rs.x_ip,x_rs.x_port, "//bxmldata");
			PostMethod pm=new PostMethod(url.toString());
			ByteArrayInputStream bis = new ByteArrayInputStream(data2send);
			pm.setRequestHeader("Content-Type","application/octet-stream");
			pm.setRequestBody(bis);
			// available() on a fresh byte array stream equals the full payload length.
			pm.setRequestContentLength(bis.available());
			HttpClient httpclient = new HttpClient();
			httpclient.setConnectionTimeout(60*1000);
			httpclient.setTimeout(60*1000);
			httpclient.executeMethod(pm);
			long et=System.currentTimeMillis();
			if(postResponse)
				x_rs.addCommTimePost(et-st);
			else
				x_rs.addCommTimeRead(et-st);
			byte[] rspData=pm.getResponseBody();
			// The connection is released once the body is in memory, before parsing starts.
			pm.releaseConnection();
			BxmlHeader hdrRsp = BxmlBinaryData.getBxmlHeader(rspData,0,rspData.length);
			BxmlElement rootRecv = BxmlBinaryData.parseBinaryData(rspData,0,rspData.length,hdrRsp,null);
			if(postResponse){
				BxmlElement elrsp=rootRecv.getElement(new int[]{2,373},0);
				if(elrsp!=null){
					x_rs.addOkResponses(1);
					rspid=elrsp.getElementDataAsInteger(208, 0, StrConversionEnv.SCE_CLIENT);
				}else
					x_rs.addBadResponses(1);
			}else{
				BxmlElement elrsp=rootRecv.getElement(new int[]{2,305},0);
				if(elrsp==null)
					return rspid;
				return rspData.length;
			}
		} catch (Exception ex) {
			x_rs.addCommError(1);
			x_rs.error("data send: "+ex.getMessage());
		}
		return rspid;
	}
	
	/**
	 * Builds a request for the stored response with the given id, using the same user block layout
	 * as the response header.
	 */
	static BxmlElement getResponseRequestBxml(int rspid, String usr, String pwd){
		BxmlElement ret=new BxmlElement(1);
			BxmlElement ap4=ret.addChild(2);
				BxmlElement user=ap4.addChild(133);
					user.addChild(9,usr, StrConversionEnv.SCE_CLIENT);
					synchronized(usr){					
						user.addChild(10,PWDUtil.getMd5ForPwd(usr,pwd), StrConversionEnv.SCE_CLIENT);
					}
				BxmlElement cmd=ap4.addChild(138);
					cmd.addChild(316);
					BxmlElement rsrr=cmd.addChild(140);
					rsrr.addChild(208,rspid,StrConversionEnv.SCE_CLIENT);
		return ret;
	}
	
	static PTResponseHeader generatResponse(ResponsesSender rs) throws Exception{
		DataModel dm=rs.x_survey.getDataModel();
		PTResponseHeader hdr=new PTResponseHeader(rs.x_survey);
		Iterator it=dm.getDataSetIterator();
		while(it.hasNext()){
			DataSet ds=(DataSet)it.next();
			generatResponse(ds,null,hdr,rs);
		}
		return hdr;
	}
	
	/**
	 * The instance takes its sequence number before its children are made, so numbering runs
	 * depth-first in pre-order: a top set gets 0 and its first child gets 1.
	 */
	static void generatResponse(DataSet ds, PTResponseDataSet ptdsParent, PTResponseHeader hdr, ResponsesSender rs) throws Exception{
		PTResponseDataSet ptds=new PTResponseDataSet(hdr,ds);
		ptds.setSequence(hdr.getNextSequence());
		if(ptdsParent==null)
			hdr.addDataSet(ptds);
		else
			ptdsParent.addDataSet(ptds);
		generateEntries(ptds,ds);
		hdr.addtEntriesCount(ds.getEntriesCount());
		Iterator it=ds.getSetsIterator();
		while(it.hasNext()){
			DataSet childDs=(DataSet)it.next();
			int num;
			// For each child definition the count is drawn uniformly in [min, max]; min 1 and max
			// 3 give nextInt(3)+1, which is 1 to 3. A max of 0 turns off child instances whatever
			// min is.
			if(rs.getMaxChildDs()!=0)
				num=ResponsesSender.x_rnd.nextInt(rs.getMaxChildDs()-rs.getMinChildDs()+1)+rs.getMinChildDs();
			else
				num=0;
			for(int i=0;i<num;i++){
				generatResponse(childDs,ptds,hdr,rs);
			}
		}
	}
	
	static void generateEntries(PTResponseDataSet ptds, DataSet ds) throws Exception{
		PTResponseDataEntry ptde;
		Iterator it=ds.getEntriesIterator();
		while(it.hasNext()){
			DataEntry de=(DataEntry)it.next();
			ptde=new PTResponseDataEntry(de,ds.getDataModel());
			ptds.addDataEntry(ptde);
		}
	}
	
	/**
	 * An interrupt during the sleep is swallowed, and the round carries on.
	 */
	void waitms(int ms){
		if(ms==0)
			return;
		try{
			sleep(ms);
		}catch(Exception ex){}
	}
	
}
