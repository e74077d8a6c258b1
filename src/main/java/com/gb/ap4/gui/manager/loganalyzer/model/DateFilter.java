/*
 * Matches sessions against the date of a reference session, comparing only the single Calendar
 * field chosen by the filter type.
 */
package com.gb.ap4.gui.manager.loganalyzer.model;

import java.util.Calendar;

public class DateFilter extends DataFilter
{
	public DateFilter(DateFilterType type, SessionItem item)
	{
		x_type = type;
		x_date.setTime(item.getDate());
	}
	
	public boolean matches(SessionItem item)
	{
		if (item == null || item.getDate() == null)
			return false;
		
		// This Calendar is overwritten on every call, so one instance serves one caller at a time.
		// A type with no field, such as CONTAINER, matches nothing.
		x_comparingDate.setTime(item.getDate());
		
		if (x_type == DateFilterType.FILTER_BY_YEAR)
		{
			return x_comparingDate.get(Calendar.YEAR) == x_date.get(Calendar.YEAR);
		}
		
		if (x_type == DateFilterType.FILTER_BY_MONTH)
		{
			// Only the month is compared, so the same month in different years also matches.
			return x_comparingDate.get(Calendar.MONTH) == x_date.get(Calendar.MONTH);
		}
		
		if (x_type == DateFilterType.FILTER_BY_DAY)
		{
			return x_comparingDate.get(Calendar.DAY_OF_MONTH) == x_date.get(Calendar.DAY_OF_MONTH);
		}

		return false;
	}
	
	private DateFilterType x_type;
	private Calendar x_date = Calendar.getInstance();
	private Calendar x_comparingDate = Calendar.getInstance();

}
