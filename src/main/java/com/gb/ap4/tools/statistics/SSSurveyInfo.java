/*
 * Per-survey accumulator filled by ResponseStatistics: identity from the survey table, response
 * totals, latest upload time and distinct-id sets.
 */
package com.gb.ap4.tools.statistics;

import java.util.Hashtable;

public class SSSurveyInfo
{
	int 		x_id;
	String		x_name;
	int			x_clientId;

	
	long		x_sizetotal = 0;
	long		x_counttotal = 0;
	long		x_maxtime = 0;
	long		x_recycleBins = 0;
	Hashtable	x_responses = new Hashtable();
	Hashtable	x_rspHeaders = new Hashtable();
	
	
	public Object getKey() {return new Integer(x_id);}
}
