package com.gb.ap4.server.reports;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.types.DateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * Summary group.
 */
public class SummaryGroup
{
	ReportRequestHeader x_rrh;
	SummaryGroup x_parent;
	SummaryGroup x_child;

	ReportGroupingField x_rgf;
	String x_groupingFieldData = "";
	byte[] x_groupingFieldByteData = null;
	int x_level = -1;
	int x_rowCount;
	
	/** Holds SummaryFunctions objects keyed by aggregation field key. */
	Hashtable x_functions = new Hashtable();

	/**
	 * Creates summary group object.
	 * @param parent
	 */
	public SummaryGroup(ReportRequestHeader rrh, SummaryGroup parent, ReportGroupingField rgf)
	{
		x_rrh = rrh;
		x_parent = parent;
		if (x_parent != null)
		{
			x_parent.x_child = this;
			// The root keeps level -1, so its first child is level 0. Creating a group replaces
			// the parent's current child, which discards the old branch below it.
			x_level = x_parent.x_level + 1;
		}
		x_rgf = rgf;
		x_child = null;

		x_rowCount = 0;
	}

	/** 
	 * Sets the grouping field data as string and as raw bytes.
	 */
	public void setData(ResponseControl rc, StrConversionEnv env)
	{
		x_groupingFieldData = rc.getStrData(env);
		// The raw bytes are kept alongside the string because timestamp fields are reparsed from
		// bytes in compareTime and getHeaderXml.
		x_groupingFieldByteData = rc.getData().getRealData();
	}

	public String getStrData()
	{
		return x_groupingFieldData;
	}
	
	public byte[] getBytesData()
	{
		return x_groupingFieldByteData;
	}
	
	public SummaryGroup getChild()
	{
		return x_child;
	}
	
	public void setChild(SummaryGroup sg)
	{
		x_child = sg;
	}
	
	public SummaryGroup getParent()
	{
		return x_parent;
	}

	/**
	 * Finds a summary group to put data in. Iterates the grouping fields going one level
	 * down each time; on the first mismatch returns the parent of the mismatching group,
	 * otherwise the last group in the branch.
	 * @return summary group
	 */
	public SummaryGroup findGroup(ReportRequestHeader rrh, Hashtable controlsht)
	{
		// Only the root may start the search; calling this on any child returns null rather than a
		// group.
		if ( x_parent != null )
			return null;
		
		// The root alone with no child means no grouping branch exists yet, so the root itself
		// receives the data.
		if ( x_child == null )
			return this;
		
		boolean isSame;
		int i = 0;
		SummaryGroup sg = x_child;
		while (i < rrh.getReportGroupingFieldsCount())
		{
			ReportGroupingField rgp = rrh.getReportGroupingField(i);
		
			// compare
			ResponseControl rc = (ResponseControl)controlsht.get(rgp.getKey());
			if ( rgp.getDateGrouping() == -1 )
				isSame = compareStrings(rc, sg, rrh.getSqlServer().getServerEncoding());
			else
				isSame = compareTime(	rc,
										sg,
										rgp.getDateGrouping());
			if ( isSame == false )
			{
				// On a mismatch, the parent is the deepest group still shared with this row, so
				// new groups start below it. A mismatch on the first field returns the root.
				return sg.getParent();
			}
			i++;
			// Each grouping field index maps to one level of the chain, so the chain must hold as
			// many children as there are grouping fields, or sg becomes null here.
			sg = sg.getChild();
		}
		// Every grouping field matched, so the row belongs to the deepest existing group.
		return getLastGroupInBranch();
	}

	/**
	 * Compares the control's string data with the group's string data, ignoring case.
	 * @param rc
	 * @param sg
	 * @param env
	 * @return true if strings are equal
	 */
	boolean compareStrings(ResponseControl rc, SummaryGroup sg, StrConversionEnv env)
	{
		// Both sides are compared using client-side conversion; the env argument passed in is not
		// used.
		if ((rc.getStrData(StrConversionEnv.SCE_CLIENT)) != null && (sg.getStrData()) != null )
		{
			if ( sg.getStrData().compareToIgnoreCase(rc.getStrData(StrConversionEnv.SCE_CLIENT)) == 0 )
				return true;
			return false;
		}
		if ( (rc.getStrData(StrConversionEnv.SCE_CLIENT)) == null && (sg.getStrData()) == null )
			return true;
		return false;
	}

	/**
	 * Compares 2 time fields
	 * @param rc
	 * @param sg
	 * @param dateGrouping
	 * @return true if both fall into the same date group
	 */
	boolean compareTime(ResponseControl rc, 
						SummaryGroup sg, 
						int dateGrouping)
	{
		// data is null
		if ( rc.getData() == null || (sg.getStrData()) == null)
		{
			if ( rc.getData() == null && (sg.getStrData()) == null )
				return true;
			return false;
		}

		long dt1;
		long dt2;
		
		int l1 = 0, l2 = 0;
	    if (rc.getData() != null && rc.getData().getRealData() != null)
	    	l1 = rc.getData().getRealData().length;
	    if ((sg.getStrData()) != null)
	    	l2 = (sg.getStrData()).length();
		// An empty value only matches another empty value; this also avoids parsing empty data as
		// a date.
		if ((l1 == 0) || (l2 == 0))
			return (l1 == l2);

		DateTime tmpdt1;
		DateTime tmpdt2;

		// Fields with id -5 or -3 carry a numeric timestamp as text rather than a formatted date,
		// so they are parsed through getTimestamp.
		if ( rc.getId() != -5 && rc.getId() != -3) 
			tmpdt1 = ReportCommon.getDateTime(	rc.getData().getRealData(), 
                							StrConversionEnv.SCE_CLIENT, 
                							rc.getDataType());
		else
			tmpdt1 = getTimestamp(rc.getData().getRealData());
		
		if ( sg.x_rgf.getId() != -5 && sg.x_rgf.getId() != -3) 
			tmpdt2 = ReportCommon.getDateTime(	sg.getStrData(),
											sg.x_rgf.getDatatype(),
                							StrConversionEnv.SCE_CLIENT);
		else
			tmpdt2 = getTimestamp(sg.getBytesData());

		dt1 = tmpdt1.getTime();
		dt2 = tmpdt2.getTime();

		GregorianCalendar gc1 = new GregorianCalendar();
		GregorianCalendar gc2 = new GregorianCalendar();
		gc1.setTime(new Date(dt1));
		gc2.setTime(new Date(dt2));
		// Every bucket below compares only within the same calendar year. So week 1 of two
		// different years never matches, and week 52 never matches the following January.
		if ( gc1.get(Calendar.YEAR) != gc2.get(Calendar.YEAR))
			return false;
		
		int data1 = 0, data2 = 0;
		// An unknown grouping code leaves both values at 0, so any two dates within the same year
		// compare equal.
		switch (dateGrouping)
		{
		// by hour
		case 340:
			data1 = gc1.get(Calendar.DAY_OF_YEAR);
			data2 = gc2.get(Calendar.DAY_OF_YEAR);
			if (data1 != data2)
				return false;
			data1 = gc1.get(Calendar.HOUR_OF_DAY);
			data2 = gc2.get(Calendar.HOUR_OF_DAY);
			break;
			
		// by day
		case 341:
			data1 = gc1.get(Calendar.DAY_OF_YEAR);
			data2 = gc2.get(Calendar.DAY_OF_YEAR);
			break;
		// by week
		case 342:
			data1 = gc1.get(Calendar.WEEK_OF_YEAR);
			data2 = gc2.get(Calendar.WEEK_OF_YEAR);
			break;
		// by month
		case 343:
			data1 = gc1.get(Calendar.MONTH);
			data2 = gc2.get(Calendar.MONTH);
			break;
		// by year
		case 344:
			data1 = gc1.get(Calendar.YEAR);
			data2 = gc2.get(Calendar.YEAR);
			break;
		}
	
		if ( data1 == data2 )
			return true;
		return false;
	}
	
	public int getRowCount()
	{
		return x_rowCount;
	}

	public void addRowCount(int cnt)
	{
		x_rowCount += cnt;
	}

	public void setRowCount(int cnt)
	{
		x_rowCount = cnt;
	}
	
	
	/**
	 * Finds a last group in a branch
	 * @return SummaryGroup object
	 */
	public SummaryGroup getLastGroupInBranch()
	{
		SummaryGroup ret = this;
		while (ret.getChild() != null)
			ret = ret.getChild();
		return ret;
	}
	
	/**
	 * Gets the level of this group
	 * @return level
	 */
	public int getLevel()
	{
		return x_level;
	}
	
	public ReportRequestHeader getReportRequestHeader()
	{
		return x_rrh;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		SummaryGroup sg = x_child;
		
		sb.append("[root");
		sb.append(" (");
		sb.append("" + x_rowCount);
		sb.append(") ]");
		
		while ( sg != null )
		{
			sb.append(" [");
			sb.append(sg.x_rgf.getId());
			sb.append(" (");
			sb.append("" + sg.getRowCount());
			sb.append(")");
			sb.append(" : ");
			sb.append(sg.getStrData());
			sb.append(" ]");
			sg = sg.getChild();
		}
		
		return sb.toString();
	}

	/**
	 * Gets a header XML element for this summary group (field).
	 * @param env 
	 * @return BxmlElement, or null for the root group
	 */
	public BxmlElement getHeaderXml(StrConversionEnv env)
	{
		BxmlElement el;
		String data = null;
		int type = 30;

		// The root (level -1) has no grouping field, so it produces no header.
		if ( x_level == -1)
			return null;

		el = new BxmlElement(391);
		el.addChild(394, x_level, env);

		data = getStrData();
		if ( x_rgf != null )
			type = x_rgf.getDatatype();
		
		// This dereferences x_rgf, so only groups created with a grouping field reach this point.
		el.addChild(398, x_rgf.getId(), env);

		// date/time data types are sent as DateTime bytes
		if ( x_rgf.getDatatype() == 44 || 
			 x_rgf.getDatatype() == 46 ||
			 x_rgf.getDatatype() == 47 )
		{
			if ( x_rgf.getId() != -5 && x_rgf.getId() != -3) 
				el.addChild(396, ReportCommon.getDateTime(data, x_rgf.getDatatype(), x_rrh.getSqlServer().getServerEncoding()).getBytesData());
			else
				el.addChild(396, getTimestamp(getBytesData()).getBytesData());
		}
		else
		{
			el.addChild(396, data, env);
		}
		el.addChild(397, type, env);
		return el;
	}

	/**
	 * Gets a line count element.
	 * @param env
	 * @return BxmlElement with the level and row count
	 */
	public BxmlElement getLineCountXml(StrConversionEnv env)
	{
		BxmlElement el;
		el = new BxmlElement(391);
		el.addChild(394, x_level, env);
		el.addChild(371, x_rowCount, env);
		return el;
	}
	
	/**
	 * Goes throught all the aggregation fields and performs calculations if any
	 * @param controlsht
	 * @param env
	 * @throws Exception 
	 */
	public void functions(Hashtable controlsht, StrConversionEnv env) throws Exception
	{
		for ( int i = 0; i < x_rrh.getReportAggregationFieldsCount(); i++ )
		{
			ReportAggregationField raf = x_rrh.getReportAggregationField(i);
			SummaryFunctions sf = (SummaryFunctions)x_functions.get(raf.getKey());
			// Accumulators are created lazily per aggregation key, so a group that never saw a row
			// has no entry. getFunctionBxml then skips that field.
			if ( sf == null )
			{
				sf = new SummaryFunctions(raf, x_rrh);
				x_functions.put(raf.getKey(), sf);
			}
			sf.calculate(controlsht, env);
		}
	}

	/**
	 * Calculates a function for this group
	 * @param function - function element id
	 * @return bxml element ready for sending, or null if no field runs this function
	 */
	public BxmlElement getFunctionBxml(int function, StrConversionEnv env)
	{
		// create
		BxmlElement data;
		BxmlElement fnc;
		BxmlElement ctl;
		BxmlElement elData;
		boolean isAdded = false;
		
		data = new BxmlElement(391);
		fnc = data.addChild(new BxmlElement(331)); 
		fnc.addChild(new BxmlElement(function));
		for ( int i = 0; i < x_rrh.getReportAggregationFieldsCount(); i++ )
		{
			ReportAggregationField raf = x_rrh.getReportAggregationField(i);
			SummaryFunctions sf = (SummaryFunctions)x_functions.get(raf.getKey());
			// is this functions called?
			if ( sf != null && raf.isRunFunction(function) )
			{
				isAdded = true;
				ctl = data.addChild(new BxmlElement(249));
				ctl.addChild(84, raf.getId(), env);
				// number of rows taken in account with count
				if ( sf.getProcessedLinesCount() != 0 )
				{
					ctl.addChild(327, raf.getDatatype(), env);
					elData = new BxmlElement(68);
					sf.getFunctionValue(elData, function, this, env);
					ctl.addChild(elData);
				}
				else
				{
					ctl.addChild(327, 30, env);
					ctl.addChild(68, "N/A", env);
				}
			}
		}
		// Returning null lets callers skip sending a function that no aggregation field runs at
		// this level.
		if ( isAdded == false )
			return null;
		
		return data;
	}

	/**
	 * Converts (from a relational dbase) converted byte array of timestamp into an usable timestamp (longint)
	 * @param data
	 * @return DateTime
	 */
	static DateTime getTimestamp(byte[] data)
	{
        try
		{
        	long tm;

        	// The bytes hold the decimal text of a long. For example, the text "1000" parses to tm
        	// = 1000.
        	tm = Long.parseLong(StrConversionEnv.SCE_CLIENT.getString(data));
			return DateTime.fromTimestampLong(tm);
		}
		catch (Exception ex)
		{
		}
        // Unparseable or null data turns into NO_DATETIME rather than an exception.
        return DateTime.NO_DATETIME;
	}
}
