/*
 * A report field that also records its sort direction; both constructors start with ascending.
 */
package com.gb.ap4.server.reports;

import com.gb.ap4.common.bxml.BxmlElement;

public class ReportSortingField extends ReportField{
	
	/**
	 * True means ascending; only the element constructor can turn it off.
	 */
	boolean x_ascend = true;
	
	public ReportSortingField(int id, int datatype){
		super(id, datatype);
	}

	public ReportSortingField(BxmlElement el) throws Exception {
		super(el);
		// ascending unless element 338 is present
		x_ascend = el.getElement(338, 0) == null;
		check();
	}
	
	
	public boolean getAscend(){
		return x_ascend;
	}
	
	public void setAscend(boolean val){
		x_ascend = val;
	}

	@Override
	public void init() {
	}

}
