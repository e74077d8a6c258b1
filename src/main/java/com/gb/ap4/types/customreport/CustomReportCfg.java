package com.gb.ap4.types.customreport;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.IniWork;
import com.gb.ap4.gui.surveybuilder.SBConfig;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * A custom report: the survey, the period of the responses (created or modified in it), the
 * fields to output, the filter groups (a response is taken when all filters of at least one group
 * match) and how the output is written. The report tool reads it from an ini file and sends it to
 * the server as element 1009 (CustomReportCfg), which the server reads back.
 *
 * The ini file:
 * <pre>
 * [CustomReport]
 * SurveyId=5
 * StartDate=01/31/2020       (MM/DD/YYYY, from the start of the day; the command line's
 * EndDate=12/31/2030          third and fourth arguments win; the end date counts whole)
 * DateFormat=MMDDYYYY        (MMDDYYYY, DDMMYYYY or YYYYMMDD)
 * OutFileFormat=CSV          (CSV, XLS or ReverseXLS)
 * OutFileName=report.csv
 * FileEncoding=UTF-8
 * SortBy=Question            (name of the field to sort the rows by; none when missing)
 * [Fields]
 * Field1=-2,34,Created by    (id,type,name, numbered from 1; ids below 0 are system fields)
 * [FilterGroup1]
 * Filter1=12 = yes           (id operation value, see CRFilter; groups and filters numbered from 1)
 * </pre>
 */
public class CustomReportCfg
{
	static final String SECTION = "CustomReport";

	SBConfig x_sbConfig = null;
	int x_surveyId = -1;
	long x_startTime = 0;
	long x_endTime = 0;
	/**
	 * This default and any id other than 483 or 484 fall to the MM/dd/yyyy branch of
	 * getOutDateFormat.
	 */
	int x_dateFormat = 482;
	Vector x_fields = new Vector();
	Vector x_groups = new Vector();
	/**
	 * -1 means no sorting. getSortColumn returns null for this and for any other index outside the
	 * field list.
	 */
	int x_sortColumnIdx = -1;
	int x_fileFormat = 1013;
	String x_outFileName = "";
	String x_outFileEncoding = "UTF-8";

	/**
	 * Reads the builder settings (server and login) from sbCfgName and the report from crCfgName;
	 * args[2] and args[3], when given, are the start and end dates.
	 */
	public CustomReportCfg(String sbCfgName, String crCfgName, String[] args) throws Exception
	{
		x_sbConfig = new SBConfig(sbCfgName);
		if (!x_sbConfig.isPropertiesReaded())
			throw new Exception("Unable to read " + sbCfgName);
		IniWork ini = new IniWork(crCfgName);
		if (!ini.isPropertiesReaded())
			throw new Exception("Unable to read " + crCfgName);

		x_surveyId = ini.getIntProperties(SECTION, "SurveyId", -1);
		if (x_surveyId == -1)
			throw new Exception("SurveyId is missing in " + crCfgName);
		String start = args != null && args.length > 2 ? args[2] : ini.getStringProperties(SECTION, "StartDate", null);
		String end = args != null && args.length > 3 ? args[3] : ini.getStringProperties(SECTION, "EndDate", null);
		x_startTime = start == null ? 0 : parseDay(start, false);
		// A missing start date takes responses from time 0. A missing end date stops at the moment
		// the config is read, not at the end of that day.
		x_endTime = end == null ? System.currentTimeMillis() : parseDay(end, true);
		// The ini value gets a DateFormat prefix, so MMDDYYYY is looked up as DateFormatMMDDYYYY.
		// OutFileFormat below is looked up as written.
		x_dateFormat = getTagId("DateFormat" + ini.getStringProperties(SECTION, "DateFormat", "MMDDYYYY"), "DateFormat");
		x_fileFormat = getTagId(ini.getStringProperties(SECTION, "OutFileFormat", "CSV"), "OutFileFormat");
		x_outFileName = ini.getStringProperties(SECTION, "OutFileName", "report.csv");
		x_outFileEncoding = ini.getStringProperties(SECTION, "FileEncoding", "UTF-8");

		// Numbering stops at the first missing key: with Field1 and Field3 only, Field3 is never
		// read.
		for (int i = 1; ini.isPropertyExists("Fields", "Field" + i); i++)
		{
			// The limit of 3 keeps later commas in the name: "-2,34,Created by, at" gives the name
			// "Created by, at".
			String[] parts = ini.getStringProperties("Fields", "Field" + i).split(",", 3);
			if (parts.length != 3)
				throw new Exception("Field" + i + " must be id,type,name");
			CRField fld = new CRField();
			fld.setId(Integer.parseInt(parts[0].trim()));
			fld.setType(Integer.parseInt(parts[1].trim()));
			fld.setName(parts[2].trim());
			x_fields.add(fld);
		}

		// A FilterGroupN section with no FilterN keys still adds an empty group. Groups, like
		// fields, stop at the first gap.
		for (int g = 1; ini.isSectionExists("FilterGroup" + g); g++)
		{
			CRFilterGroup grp = new CRFilterGroup();
			for (int i = 1; ini.isPropertyExists("FilterGroup" + g, "Filter" + i); i++)
				grp.addFilter(new CRFilter(ini.getStringProperties("FilterGroup" + g, "Filter" + i)));
			x_groups.add(grp);
		}

		String sort = ini.getStringProperties(SECTION, "SortBy", null);
		if (sort != null)
		{
			for (int i = 0; i < x_fields.size(); i++)
			{
				// Names match ignoring case. When several fields share the name, the last one wins
				// because the loop does not stop.
				if (getField(i).getName().equalsIgnoreCase(sort.trim()))
					x_sortColumnIdx = i;
			}
			// An unknown SortBy name fails the whole config instead of giving an unsorted report.
			if (x_sortColumnIdx == -1)
				throw new Exception("SortBy names no field: " + sort);
		}
	}

	/**
	 * Reads the element getBxml writes, tag for tag, keeping the order of fields and groups.
	 * x_sbConfig stays null here, so getSbConfig returns null for a config built this way.
	 */
	public CustomReportCfg(BxmlElement el, StrConversionEnv env)
	{
		x_surveyId = el.getElementDataAsInteger(72, 0, env);
		x_startTime = el.getElementDataAsLong(307, 0, env);
		x_endTime = el.getElementDataAsLong(308, 0, env);
		x_dateFormat = el.getElementDataAsInteger(481, 0, env);
		x_sortColumnIdx = el.getElementDataAsInteger(421, 0, env);
		x_fileFormat = el.getElementDataAsInteger(1012, 0, env);
		x_outFileName = el.getElementDataAsString(1010, 0, env);
		x_outFileEncoding = el.getElementDataAsString(963, 0, env);
		// A missing fields or groups element leaves that list empty.
		BxmlElement fields = el.getElement(660, 0);
		if (fields != null)
		{
			for (Iterator it = fields.getChildIterator(); it.hasNext();)
				x_fields.add(new CRField((BxmlElement) it.next(), env));
		}
		BxmlElement groups = el.getElement(1011, 0);
		if (groups != null)
		{
			for (Iterator it = groups.getChildIterator(); it.hasNext();)
				x_groups.add(new CRFilterGroup((BxmlElement) it.next(), env));
		}
	}

	public BxmlElement getBxml(StrConversionEnv env)
	{
		// The tags written here must stay in step with the ones the BxmlElement constructor reads.
		BxmlElement ret = new BxmlElement(1009);
		ret.addChild(72, x_surveyId, env);
		ret.addChild(307, x_startTime, env);
		ret.addChild(308, x_endTime, env);
		ret.addChild(481, x_dateFormat, env);
		ret.addChild(421, x_sortColumnIdx, env);
		ret.addChild(1012, x_fileFormat, env);
		ret.addChild(1010, x_outFileName, env);
		ret.addChild(963, x_outFileEncoding, env);
		BxmlElement fields = ret.addChild(new BxmlElement(660));
		for (int i = 0; i < x_fields.size(); i++)
			fields.addChild(getField(i).getBxml(env));
		BxmlElement groups = ret.addChild(new BxmlElement(1011));
		for (int i = 0; i < x_groups.size(); i++)
			groups.addChild(getGroup(i).getBxml(env));
		return ret;
	}

	static int getTagId(String name, String what) throws Exception
	{
		// BxmlC.getId returns -1 for an unknown name, which becomes an error naming the ini key.
		int id = BxmlC.getId(name);
		if (id == -1)
			throw new Exception("Unknown " + what + ": " + name);
		return id;
	}

	/**
	 * Start (or, with endOfDay, the last millisecond) of a day written MM/DD/YYYY.
	 */
	static long parseDay(String day, boolean endOfDay) throws Exception
	{
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		// Non-lenient parsing makes 02/30/2020 or 13/01/2020 throw instead of rolling into the
		// next month or year.
		sdf.setLenient(false);
		Calendar cal = Calendar.getInstance();
		cal.setTime(sdf.parse(day.trim()));
		// For the end of the day this takes the next local midnight minus 1 ms: 12/31/2030 gives
		// 12/31/2030 23:59:59.999. Adding a calendar day keeps days of other lengths right.
		if (endOfDay)
			cal.add(Calendar.DAY_OF_MONTH, 1);
		return cal.getTimeInMillis() - (endOfDay ? 1 : 0);
	}

	public SBConfig getSbConfig()
	{
		return x_sbConfig;
	}

	public int getSurveyId()
	{
		return x_surveyId;
	}

	public Timestamp getStartTime()
	{
		return new Timestamp(x_startTime);
	}

	public Timestamp getEndTime()
	{
		return new Timestamp(x_endTime);
	}

	public int getFieldsCount()
	{
		return x_fields.size();
	}

	public CRField getField(int idx)
	{
		return (CRField) x_fields.elementAt(idx);
	}

	/**
	 * The fields by id (Integer to CRField).
	 */
	public Hashtable getFieldsHt()
	{
		Hashtable ret = new Hashtable();
		for (int i = 0; i < x_fields.size(); i++)
			ret.put(new Integer(getField(i).getId()), getField(i));
		return ret;
	}

	public int getGroupsCount()
	{
		return x_groups.size();
	}

	public CRFilterGroup getGroup(int idx)
	{
		return (CRFilterGroup) x_groups.elementAt(idx);
	}

	public SimpleDateFormat getOutDateFormat()
	{
		switch (x_dateFormat)
		{
		case 483:
			return new SimpleDateFormat("dd/MM/yyyy");
		case 484:
			return new SimpleDateFormat("yyyy/MM/dd");
		default:
			return new SimpleDateFormat("MM/dd/yyyy");
		}
	}

	public SimpleDateFormat getOutTimeFormat()
	{
		return new SimpleDateFormat("HH:mm:ss");
	}

	public SimpleDateFormat getOutDateTimeFormat()
	{
		// Built from the two patterns, so the date-time output follows the date setting, e.g.
		// dd/MM/yyyy HH:mm:ss.
		return new SimpleDateFormat(getOutDateFormat().toPattern() + " " + getOutTimeFormat().toPattern());
	}

	public int getFileFormat()
	{
		return x_fileFormat;
	}

	/**
	 * The field the rows are sorted by, or null for no sorting.
	 */
	public CRField getSortColumn()
	{
		// Also guards an index received through the BxmlElement constructor that does not fit the
		// field list.
		if (x_sortColumnIdx < 0 || x_sortColumnIdx >= x_fields.size())
			return null;
		return getField(x_sortColumnIdx);
	}

	public int getSortColumnIdx()
	{
		return x_sortColumnIdx;
	}

	public String getOutFileName()
	{
		return x_outFileName;
	}

	public String getOutFileEncoding()
	{
		return x_outFileEncoding;
	}
}
