/*
 * Reads a report field together with the aggregation functions to run on it. Each function is the
 * tag id of one child of element 331. Construction ends with check, which throws when no function
 * was found. isRunFunction does a linear search over the stored ids.
 */
package com.gb.ap4.server.reports;

import com.gb.ap4.common.bxml.BxmlElement;

import java.util.Iterator;
import java.util.Vector;

public class ReportAggregationField extends ReportField {
	private Vector x_functions;

	public ReportAggregationField(BxmlElement el) throws Exception {
		super(el);

		x_functions = new Vector();

		BxmlElement child = el.getElement(331, 0);
		if (child != null) {
			Iterator it = child.getChildIterator();
			while (it.hasNext()) {
				addFunction(((BxmlElement) it.next()).getTagId());
			}
		}

		check();
	}

	public int getFunctionCount() {
		return x_functions.size();
	}

	public int getFunction(int idx) {
		// Returns -1 for an index outside the list; isRunFunction only passes indexes within
		// range.
		return (idx < 0 || idx >= x_functions.size() ? -1
				: ((Integer) x_functions.elementAt(idx)).intValue());
	}

	public void addFunction(int val) {
		x_functions.add(new Integer(val));
	}

	@Override
	public void check() throws Exception {
		super.check();
		if (x_functions.size() == 0) {
			throw new Exception(
					"Invalid function type for Aggregation field with fqn="
							+ getId());
		}
	}

	public boolean isRunFunction(int function) {
		for (int i = 0; i < getFunctionCount(); i++) {
			if (getFunction(i) == function) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void init() {
		x_functions = new Vector();
	}
}
