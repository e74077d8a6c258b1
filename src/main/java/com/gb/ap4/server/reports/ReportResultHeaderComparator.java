/*
 * Orders ReportResultHeader objects by ascending response header id.
 */
package com.gb.ap4.server.reports;

import java.util.Comparator;

public class ReportResultHeaderComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2){
		return ((ReportResultHeader)o1).x_responseHeaderId - ((ReportResultHeader)o2).x_responseHeaderId;

	}


}
