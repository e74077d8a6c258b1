/*
 * Represents one entry in a query's parameter list, either an integer or a ReportFilterField whose
 * values are bound later. getFilterField returns null for integer entries, and getIntField returns
 * 0 for filter-field entries.
 */
package com.gb.ap4.server.reports;

public class InitialReportQueryParameter {
	int x_intValue;
	ReportFilterField x_rff = null;

	public InitialReportQueryParameter(int value) {
		x_intValue = value;
		x_rff = null;
	}

	public InitialReportQueryParameter(ReportFilterField rff) {
		x_rff = rff;
	}

	public ReportFilterField getFilterField() {
		return x_rff;
	}

	public int getIntField() {
		return x_intValue;
	}
}
