/*
 * Groups session items by date: the root groups by year, and child nodes group further using month
 * names and day-of-month numbers taken from a Calendar set to the item's date. The base class
 * drives the grouping and recursion; this class supplies the caption, icons, the DateFilter for
 * each node and the factory for child nodes.
 */
package com.gb.ap4.gui.manager.loganalyzer;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.manager.loganalyzer.model.DateFilter;
import com.gb.ap4.gui.manager.loganalyzer.model.DateFilterType;
import com.gb.ap4.gui.manager.loganalyzer.model.SessionItem;

import java.util.Calendar;

public class MOLogFilterByDate extends MOLogAnalyzerFilter<DateFilterType, DateFilter>
{
	/**
	 * Indexed by Calendar.MONTH, which counts from 0, so index 2 gives "March"; index 12 matches
	 * Calendar.UNDECIMBER.
	 */
	private static String[] xs_month = 
		{ 	"January", "February", "March",		"April",	"May",
			"June",		"July",		"August",	"September", "October",
			"November", "December",	"Undecimber"
		};
	//==========================================
	public MOLogFilterByDate(MOLogAnalyzerBase in_parentFilter)
	{
		super(in_parentFilter);
	}
	//==========================================
	public MOLogFilterByDate(DateFilterType in_type, SessionItem in_item, MOLogAnalyzerFilter<DateFilterType, DateFilter> in_parentFilter)
	{
		super(in_type, in_item, in_parentFilter);
	}
	//==========================================
	@Override
	protected void init()
	{
		super.init();
		x_treeText = "Filter by Date";
		x_panelIcon = GuiUtil.loadImage("pic48x48/notebook.png");
		x_treeIcon = GuiUtil.loadImage("pic24x24/notebook.png");
	}
	//==========================================
	@Override
	protected MOLogAnalyzerFilter<DateFilterType, DateFilter> createChildFilter(DateFilterType in_type, SessionItem in_item, MOLogAnalyzerFilter<DateFilterType, DateFilter> in_parentFilter)
	{
		return new MOLogFilterByDate(in_type, in_item, in_parentFilter);
	}
	//==========================================
	@Override
	protected String getCaptionFor(DateFilterType in_type, SessionItem in_item)
	{
		// The calendar uses the default time zone and locale, so captions follow them; any
		// exception, such as one from a null item, is swallowed and gives "", which the base class
		// shows as "Empty".
		try
		{
			Calendar c = Calendar.getInstance();
			c.setTime(in_item.getDate());
			
			// Types other than year, month and day, such as CONTAINER, fall through to "".
			if (in_type == DateFilterType.FILTER_BY_YEAR) return Integer.toString(c.get(Calendar.YEAR));
			if (in_type == DateFilterType.FILTER_BY_MONTH) return xs_month[c.get(Calendar.MONTH)];
			if (in_type == DateFilterType.FILTER_BY_DAY) return Integer.toString(c.get(Calendar.DAY_OF_MONTH));
		}
		catch(Exception ex){}
			
		return "";
	}
	//==========================================
	@Override
	protected DateFilterType getContainerType()
	{
		return DateFilterType.CONTAINER;
	}
	//==========================================
	@Override
	protected DateFilterType getFirstFilterType()
	{
		// The root node groups its parent's items by year first.
		return DateFilterType.FILTER_BY_YEAR;
	}
	//==========================================
	@Override
	protected DateFilter getFilterFor(DateFilterType in_type, SessionItem in_item)
	{
		// Each child node's DateFilter is built from the item that first produced its caption.
		return new DateFilter(in_type, in_item);
	}
	//==========================================
}
