/*
 * Reads a grouping field from an element by way of ReportField. Sorting is ascending unless
 * element 338 is present. The date grouping is the tag id of element 339's first child, and stays
 * -1 when that element is missing or has no children. check then requires a valid id and datatype.
 */
package com.gb.ap4.server.reports;

import com.gb.ap4.common.bxml.BxmlElement;

public class ReportGroupingField extends ReportField {
	boolean x_ascend;
	int x_dateGrouping;

	public ReportGroupingField(BxmlElement el) throws Exception {
		super(el);

		// This is set after the super constructor because the empty init override does not
		// initialise this field.
		x_dateGrouping = -1;

		BxmlElement child = el.getElement(339, 0);

		// ascending unless a descending sort element is present
		setAscend(el.getElement(338, 0) == null);

		if (child != null && child.getChildCount() != 0) {
			setDateGrouping(child.getChildAt(0).getTagId());
		}

		check();
	}

	public boolean isAscend() {
		return x_ascend;
	}

	public void setAscend(boolean val) {
		x_ascend = val;
	}

	public int getDateGrouping() {
		return x_dateGrouping;
	}

	public void setDateGrouping(int val) {
		x_dateGrouping = val;
	}

	@Override
	public void init() {
	}
}
