/*
 * Holds one generated instance of a data set: its entries, nested child instances and a sequence
 * number taken from the shared header. getBxml writes the set id and sequence, then every entry
 * under one child element and every nested instance under another, recursing through the children.
 */
package com.gb.ap4.tools.performancetest;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.types.DataSet;

import java.util.ArrayList;
import java.util.Iterator;

public class PTResponseDataSet {
	
	PTResponseHeader x_hdr;
	DataSet x_ds;
	/**
	 * Stays 0 until the caller runs setSequence after construction.
	 */
	int x_seq;
	ArrayList x_sets;
	ArrayList x_entries;
	
	public PTResponseDataSet(PTResponseHeader hdr, DataSet ds){
		x_hdr=hdr;
		x_ds=ds;
		x_sets=new ArrayList();
		x_entries=new ArrayList();
	}
	
	void setSequence(int s){
		x_seq=s;
	}
	
	public void addDataSet(PTResponseDataSet ptds){
		x_sets.add(ptds);
	}
	
	public void addDataEntry(PTResponseDataEntry ptde){
		x_entries.add(ptde);
	}
	
	BxmlElement getBxml(BxmlElement parbxml){
		BxmlElement ds=new BxmlElement(82);
		if(parbxml!=null)
			parbxml.addChild(ds);
		ds.addChild(84,x_ds.getId(),StrConversionEnv.SCE_CLIENT);
		ds.addChild(315,x_seq,StrConversionEnv.SCE_CLIENT);
		BxmlElement de=ds.addChild(86);
		Iterator it=x_entries.iterator();
		while(it.hasNext()){
			PTResponseDataEntry ptde=(PTResponseDataEntry)it.next();
			ptde.getBxml(de);
		}
		BxmlElement sets=ds.addChild(92);
		it=x_sets.iterator();
		while(it.hasNext()){
			PTResponseDataSet ptds=(PTResponseDataSet) it.next();
			ptds.getBxml(sets);
		}
		return ds;
	}
}
