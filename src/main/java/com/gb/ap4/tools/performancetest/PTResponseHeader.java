/*
 * Root of one generated survey response: it owns the top-level data set instances, hands out their
 * sequence numbers and totals the entries generated. getBxml builds the full request, with the
 * user name and password hash, the survey id, start and end times taken from construction time,
 * the header's own sequence number, and every data set instance nested beneath.
 */
package com.gb.ap4.tools.performancetest;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.PWDUtil;
import com.gb.ap4.types.DateTime;
import com.gb.ap4.types.Survey;

import java.util.ArrayList;
import java.util.Iterator;

public class PTResponseHeader {
	
	Survey x_survey;
	int x_lastSeq;
	ArrayList x_sets;
	long x_startTime;
	int x_entriesCount;
	
	public PTResponseHeader(Survey s){
		x_entriesCount=0;
		x_survey=s;
		x_lastSeq=0;
		x_sets=new ArrayList();
		x_startTime=System.currentTimeMillis();
	}
	
	public int getNextSequence(){
		// Post-increment, so the first call returns 0. Data sets draw their numbers while being
		// generated, so the header's own number in getBxml comes after all of theirs, and each
		// getBxml call uses up one more.
		return x_lastSeq++;
	}
	
	public void addDataSet(PTResponseDataSet ptds){
		x_sets.add(ptds);
	}
	
	public BxmlElement getBxml(String usr, String pwd){
		BxmlElement ret=new BxmlElement(1);
			BxmlElement ap4=ret.addChild(2);
				BxmlElement user=ap4.addChild(133);
					user.addChild(9,usr,StrConversionEnv.SCE_CLIENT);
					// The hash is computed while holding the survey's monitor, so threads sharing
					// this survey compute it one at a time.
					synchronized(x_survey){	
						user.addChild(10,PWDUtil.getMd5ForPwd(usr,pwd),StrConversionEnv.SCE_CLIENT);
					}
				BxmlElement cmd=ap4.addChild(138);
					cmd.addChild(304);
					BxmlElement sr=cmd.addChild(140).addChild(305);
						sr.addChild(72,x_survey.getId(),StrConversionEnv.SCE_CLIENT);
						sr.addChild(311,-1,StrConversionEnv.SCE_CLIENT);
						sr.addChild(208,-1,StrConversionEnv.SCE_CLIENT);
						sr.addChild(83,0,StrConversionEnv.SCE_CLIENT);
						sr.addChild(307,new DateTime(x_startTime).getBytesData());
						// The end time is placed 100 ms after the start time.
						sr.addChild(308,new DateTime(x_startTime+100).getBytesData());
						sr.addChild(312,DateTime.NO_DATETIME.getBytesData());
						sr.addChild(309);
						sr.addChild(310,""+getNextSequence(), StrConversionEnv.SCE_CLIENT);
						BxmlElement rsp=sr.addChild(313);
						Iterator it=x_sets.iterator();
						while(it.hasNext()){
							PTResponseDataSet ptds=(PTResponseDataSet)it.next();
							ptds.getBxml(rsp);
						}
		return ret;
	}

	/**
	 * @return Returns the entriesCount.
	 */
	public int getEntriesCount() {
		return x_entriesCount;
	}
	
	/**
	 * Called once per data set instance with the definition's entry count, so repeated child
	 * instances each add their count again.
	 */
	public void addtEntriesCount(int cnt) {
		x_entriesCount +=cnt;
	}
}
