/*
 * Holds the settings of a multi-thread sync test and keeps them in a file as one flat JSON object.
 * The String constructor either loads that file through parseMap or, when the file is absent,
 * writes the field defaults to it with saveConfig. getMap and parseMap use the same sixteen keys,
 * so a saved file reads back into the same values. Setters change fields only in memory until
 * saveConfig is called again.
 */
package com.gb.ap4.tools.multisynctest;

import com.gb.ap4.common.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class MSConfig {

	private String x_url = "http://127.0.0.1:81/bxmldata";
	private String x_userName = "tester@shop.example";
	private String x_password = "PASSWORD_PLACEHOLDER";
	private int x_threadCount = 3;
	private String x_transactionDir = null;
	private boolean x_testTvRows = true;
	private boolean x_saveSqLite = false;
	private boolean x_testTvImage = false;
	private boolean x_logToFile = true;
	private boolean x_logToConsole = true;
	private boolean x_traceBxml = false;
	private boolean x_runInLoop = false;
	private String x_appInfo = "2.68";
	private int x_requestInterval = 750;
	private String x_filterFieldName = "StoreNo";
	/**
	 * Starts as an empty list, so the join helper returns an empty string until values are set.
	 */
	private List<String> x_filterFieldValues = new ArrayList<String>();

	/**
	 * Path of the backing JSON file; it stays null when the object is built from a map.
	 */
	private String x_configName;
	
	/**
	 * Builds from an already parsed map without touching any file; every key that parseMap reads
	 * must be present.
	 */
	public MSConfig(Map<String, Object> map) {
		parseMap(map);
	}

	/**
	 * Copies each key into its field and replaces the defaults. A missing or null number or
	 * boolean key throws NullPointerException on unboxing, and a wrong type throws
	 * ClassCastException. A missing string key sets its field to null.
	 */
	private void parseMap(Map<String, Object> map) {
		x_url = (String) map.get("url");
		x_userName = (String) map.get("userName");
		x_password = (String) map.get("password");
		// Read as Number because json-simple parses integers as Long while getMap stores Integer,
		// so both forms convert.
		x_threadCount = ((Number)(map.get("threadCount"))).intValue();
		x_transactionDir = (String) map.get("transactionDir");
		x_testTvRows = (Boolean)(map.get("testTvRows"));
		x_saveSqLite = (Boolean)(map.get("saveSqLite"));
		x_testTvImage = (Boolean)(map.get("testTvImage"));
		x_logToFile = (Boolean)(map.get("logToFile"));
		x_logToConsole = (Boolean)(map.get("logToConsole"));
		x_traceBxml = (Boolean)(map.get("traceBxml"));
		x_runInLoop = (Boolean)(map.get("runInLoop"));
		x_appInfo = (String) map.get("appInfo");
		x_requestInterval = ((Number)(map.get("requestInterval"))).intValue();
		x_filterFieldName = (String)(map.get("filterFieldName"));
		// The cast is unchecked, so nothing here verifies that the list elements are strings.
		x_filterFieldValues = (List<String>) (map.get("filterFieldValues"));
	}
	
	/**
	 * Loads the named file, or creates it from the current defaults when it does not exist yet.
	 */
	public MSConfig(String configName) throws Exception {
		x_configName = configName;
		File file = new File(x_configName);
		if (!file.exists()) {
			saveConfig();
			return;
		}
		// The bytes are decoded with the platform default charset.
		String jsonStr = new String(FileUtil.readFile(x_configName));
		JSONObject obj = (JSONObject) JSONValue.parse(jsonStr);
		parseMap(obj);
				
	}

	private Map<String, Object> getMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("url", x_url);
		map.put("userName", x_userName);
		map.put("password", x_password);
		map.put("threadCount", x_threadCount);
		map.put("transactionDir", x_transactionDir);
		map.put("testTvRows", x_testTvRows);
		map.put("saveSqLite", x_saveSqLite);
		map.put("testTvImage", x_testTvImage);
		map.put("logToFile", x_logToFile);
		map.put("logToConsole", x_logToConsole);
		map.put("traceBxml", x_traceBxml);
		map.put("runInLoop", x_runInLoop);
		map.put("appInfo", x_appInfo);
		map.put("requestInterval", x_requestInterval);
		map.put("filterFieldName", x_filterFieldName);
		map.put("filterFieldValues", x_filterFieldValues);
		return map;
	}
	
	/**
	 * Overwrites the file at x_configName with all current field values, serialized from getMap.
	 */
	public void saveConfig() {
		Map<String, Object> map = getMap();
		String jsonstr = JSONValue.toJSONString(map);
		FileUtil.saveFile(x_configName, jsonstr);
	}

	public String getUrl() {
		return x_url;
	}

	public void setUrl(String url) {
		this.x_url = url;
	}

	public String getUserName() {
		return x_userName;
	}

	public void setUserName(String userName) {
		this.x_userName = userName;
	}

	public String getPassword() {
		return x_password;
	}

	public void setPassword(String password) {
		this.x_password = password;
	}

	public int getThreadCount() {
		return x_threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.x_threadCount = threadCount;
	}

	public String getTransactionDir() {
		return x_transactionDir;
	}

	public void setTransactionDir(String transactionDir) {
		this.x_transactionDir = transactionDir;
	}

	public boolean isTestTvRows() {
		return x_testTvRows;
	}

	public void setTestTvRows(boolean testTvRows) {
		this.x_testTvRows = testTvRows;
	}

	public boolean isSaveSqLite() {
		return x_saveSqLite;
	}

	public void setSaveSqLite(boolean saveSqLite) {
		this.x_saveSqLite = saveSqLite;
	}

	public boolean isTestTvImage() {
		return x_testTvImage;
	}

	public void setTestTvImage(boolean testTvImage) {
		this.x_testTvImage = testTvImage;
	}

	public boolean isLogToFile() {
		return x_logToFile;
	}

	public void setLogToFile(boolean logToFile) {
		this.x_logToFile = logToFile;
	}

	public boolean isLogToConsole() {
		return x_logToConsole;
	}

	public void setLogToConsole(boolean logToConsole) {
		this.x_logToConsole = logToConsole;
	}

	public boolean isTraceBxml() {
		return x_traceBxml;
	}

	public void setTraceBxml(boolean traceBxml) {
		this.x_traceBxml = traceBxml;
	}

	public boolean isRunInLoop() {
		return x_runInLoop;
	}

	public void setRunInLoop(boolean runInLoop) {
		this.x_runInLoop = runInLoop;
	}

	public String getAppInfo() {
		return x_appInfo;
	}

	public void setAppInfo(String appInfo) {
		this.x_appInfo = appInfo;
	}

	public int getRequestInterval() {
		return x_requestInterval;
	}

	public void setRequestInterval(int requestInterval) {
		this.x_requestInterval = requestInterval;
	}

	public String getFilterFieldName() {
		return x_filterFieldName;
	}

	public void setFilterFieldName(String filterFieldName) {
		this.x_filterFieldName = filterFieldName;
	}

	public List<String> getFilterFieldValues() {
		return x_filterFieldValues;
	}

	public void setFilterFieldValues(List<String> filterFieldValues) {
		this.x_filterFieldValues = filterFieldValues;
	}

	/**
	 * Joins the values with ", ", so ["12","40"] gives "12, 40". A separator is added only once
	 * the result is non-empty, so a leading empty value leaves no stray comma.
	 */
	public String getFilterFieldValuesAsString() {
		String ret = "";

		for (String str : x_filterFieldValues) {
			if (ret.length() > 0) {
				ret += ", ";
			}
			ret += str;
		}
		return ret;
	}

	/**
	 * Reverses the join by splitting on commas and trimming each token, and replaces the list
	 * instead of appending to it. StringTokenizer skips empty runs, so "12,,40 " gives
	 * ["12","40"]. A blank between two commas still yields an empty string.
	 */
	public void setFilterFieldValues(String str) {
		x_filterFieldValues = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(str, ",");
		while (st.hasMoreTokens()) {
			x_filterFieldValues.add(st.nextToken().trim());
		}
	}

}
