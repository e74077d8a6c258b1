/*
 * Keeps a survey's initial and last application version strings and its encoding names, stored as
 * one comma-separated TAG=value string in a single Bxml element with tag 544. parseString reads
 * that string, and toString writes CV, MV and ENC in fixed order plus OLDENC when set. The
 * encoding name is turned into a StrConversionEnv on first request and cached in x_env, which
 * parseString clears. The static getStrConversionEnv probes a raw survey element to choose a
 * conversion.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.Version;
import com.gb.ap4.common.bxml.BxmlElement;

import java.util.StringTokenizer;

public class SurveyExtraData
{
	private static final String SED_TAG_INITIALSBVERSION = "CV";
	private static final String SED_TAG_LASTSBVERSION = "MV";
	private static final String SED_TAG_ENCODING = "ENC";
	private static final String SED_TAG_OLDENCODING = "OLDENC"; 

	private String x_sbInitialVersion;
	private String x_sbLastVersion;
	private String x_sbEncoding;
	private String x_sbOldEncoding;
	/**
	 * Cache built from x_sbEncoding, null until first requested.
	 */
	private StrConversionEnv x_env;

	public SurveyExtraData()
	{
		init();
	}


	/**
	 * init is not called, so tags missing from the string leave their fields null: "CV=1" sets
	 * only the initial version.
	 */
	public SurveyExtraData(String strdata)
	{
		parseString(strdata);
	}

	public SurveyExtraData(BxmlElement el, StrConversionEnv env)
	{
		String strdata = null;
		if(el != null) strdata = el.getDataAsString(env);
		parseString(strdata);
	}
	
	public StrConversionEnv getStrConversionEnv()
	{
		if(x_env != null) return x_env;
		x_env = StrConversionEnv.getConversionEnvironmentFromEncodingNameString(x_sbEncoding);
		return x_env;
	}

	/**
	 * Null element gives SCE_CLIENT and no tag-544 child gives SCE_UTF7; then the text decoded as
	 * client and as UTF-16 is checked in turn for both "CV=" and "MV=".
	 */
	public static StrConversionEnv getStrConversionEnv(BxmlElement surveyEl)
	{
		if (surveyEl == null) return StrConversionEnv.SCE_CLIENT;
		BxmlElement el = surveyEl.getElement(544,0);
		if (el == null) return StrConversionEnv.SCE_UTF7;
		String data = el.getDataAsString(StrConversionEnv.SCE_CLIENT);
		if (data.indexOf("CV=") != -1 && data.indexOf("MV=") != -1)
		{
			SurveyExtraData sed = new SurveyExtraData(el,StrConversionEnv.SCE_CLIENT);
			return StrConversionEnv.getConversionEnvironmentFromEncodingNameString(
				sed.getSbEncoding());
		}
		data = el.getDataAsString(StrConversionEnv.SCE_UTF16);
		if (data.indexOf("CV=") != -1 && data.indexOf("MV=") != -1) 
			return StrConversionEnv.SCE_UTF16;
		return StrConversionEnv.SCE_UTF7;
	}
	
	void init()
	{
		// New data takes the running application version for both initial and last version.
		x_sbInitialVersion = Version.getVersion();
		x_sbLastVersion = Version.getVersion();
		x_sbEncoding = StrConversionEnv.SCE_CLIENT.getEncodingName();
		x_env = null;
		x_sbOldEncoding = null;
	}
	
	public SurveyExtraData copy()
	{
		SurveyExtraData ret = new SurveyExtraData();
		ret.setSbInitialVersion(this.getSbInitialVersion());
		ret.setSbLastVersion(this.getSbLastVersion());
		ret.setSbEncoding(this.getSbEncoding());
		ret.setSbOldEncoding(this.getSbOldEncoding());
		ret.x_env = x_env;
		return ret;				
	}


	private void parseString(String strdata)
	{
		x_env = null;
		// Null input gets fixed default versions and a null encoding; the old encoding is left
		// unchanged.
		if(strdata == null)
		{
			setSbInitialVersion("4.1.206");
			setSbLastVersion("4.1.206");
			setSbEncoding(null);
			return;
		}
		// Values cannot hold commas; tokens without '=' and unknown tags are skipped, tags match
		// ignoring case, and a later repeated tag wins: " enc = X " sets the encoding to "X".
		StringTokenizer st = new StringTokenizer(strdata,",");
		while(st.hasMoreTokens())
		{
			String tmp = st.nextToken().trim();
			int idx = tmp.indexOf('=');
			if(idx == -1) continue;
			String tag = tmp.substring(0,idx).trim();
			String value = tmp.substring(idx+1).trim();
			if(tag.equalsIgnoreCase(SED_TAG_INITIALSBVERSION)) setSbInitialVersion(value);
			else if(tag.equalsIgnoreCase(SED_TAG_LASTSBVERSION)) setSbLastVersion(value);
			else if(tag.equalsIgnoreCase(SED_TAG_ENCODING)) setSbEncoding(value);	
			else if(tag.equalsIgnoreCase(SED_TAG_OLDENCODING)) setSbOldEncoding(value);
		}
	}
	
	public BxmlElement getBxml(BxmlElement el, StrConversionEnv env)
	{
		if(el == null)
		{
			el = new BxmlElement(544);
		}
		el.setData(toString(),env);
		return el;
	}

	
	public String getSbInitialVersion() {
		return x_sbInitialVersion;
	}

	public void setSbInitialVersion(String val) {
		x_sbInitialVersion = val;
	}

	public String getSbLastVersion() {
		return x_sbLastVersion;
	}

	public void setSbLastVersion(String val) {
		x_sbLastVersion = val;
	}

	public String getSbEncoding() {
		return x_sbEncoding;
	}

	public void setSbEncoding(String val) {
		x_sbEncoding = val;
	}	

	public String getSbOldEncoding() {
		return x_sbOldEncoding;
	}

	public void setSbOldEncoding(String val) {
		x_sbOldEncoding = val;
	}	

	public String toString()
	{
		StringBuffer sb = new StringBuffer(128);
		sb.append(SED_TAG_INITIALSBVERSION);
		sb.append('=');
		sb.append(getSbInitialVersion());
		sb.append(',');
		sb.append(SED_TAG_LASTSBVERSION);
		sb.append('=');
		sb.append(getSbLastVersion());
		sb.append(',');
		sb.append(SED_TAG_ENCODING);
		sb.append('=');
		// A null encoding is written as the text "null" by StringBuffer.append.
		sb.append(getSbEncoding());
		if(getSbOldEncoding() != null)
		{
			sb.append(',');
			sb.append(SED_TAG_OLDENCODING);
			sb.append('=');
			sb.append(getSbOldEncoding());
		}
		return sb.toString();
	}
}
