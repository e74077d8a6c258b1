/*
 * Collects SQL text in a growable buffer together with an ordered list of parameters. Callers
 * append or insert text and add parameters in the order the values must be bound. A single
 * filter-field parameter can stand for several '?' placeholders, one for each entry in that
 * field's value list.
 */
package com.gb.ap4.server.reports;

import java.util.Vector;

public class InitialReportQueryStatement {
	StringBuffer x_queryBuffer;
	Vector x_parameters;

	public InitialReportQueryStatement() {
		x_queryBuffer = new StringBuffer(128);
		x_parameters = new Vector();
	}

	public void append(String sql) {
		x_queryBuffer.append(sql);
	}

	/**
	 * pos is a character offset into the buffer, for example a length saved earlier from
	 * getCurrentQueryBuferSize; text after that offset shifts right.
	 */
	public void insert(int pos, String str) {
		x_queryBuffer.insert(pos, str);
	}

	public int getCurrentQueryBuferSize() {
		return x_queryBuffer.length();
	}

	public String getSqlQuery() {
		return x_queryBuffer.toString();
	}

	public void addParameter(ReportFilterField rff) {
		x_parameters.add(new InitialReportQueryParameter(rff));
	}

	public void addParameter(int val) {
		x_parameters.add(new InitialReportQueryParameter(val));
	}

	public int getParametersCount() {
		return x_parameters.size();
	}

	public InitialReportQueryParameter getParameter(int idx) {
		return (InitialReportQueryParameter) x_parameters.elementAt(idx);
	}
}
