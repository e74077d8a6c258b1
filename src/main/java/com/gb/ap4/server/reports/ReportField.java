/*
 * Forms the base of the report field types, holding an integer id, a datatype and an Integer key
 * boxed from the id. Each constructor sets id and datatype to -1, runs the subclass init hook, and
 * then fills them either from arguments or from an element. From an element, the id comes from tag
 * 84 and the datatype from the tag id of element 327's first child. check treats -1 in either
 * value as missing and throws.
 */
package com.gb.ap4.server.reports;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

public abstract class ReportField {
	private int x_id;
	private int x_datatype;
	private Integer x_key;

	public ReportField(int id, int datatype) {
		x_id = -1;
		x_datatype = -1;

		// init runs before any subclass field initializer or constructor body, so an override
		// cannot rely on its own fields yet.
		init();

		setId(id);
		setDatatype(datatype);
	}

	public ReportField(BxmlElement el) throws Exception {
		x_id = -1;
		x_datatype = -1;

		init();

		// With a null element, the id and datatype stay -1 and the key stays null until the caller
		// uses the setters.
		if (el != null) {
			setId(el.getElementDataAsInteger(84, 0,
					StrConversionEnv.SCE_CLIENT));

			BxmlElement child = el.getElement(327, 0);
			if (child != null && child.getChildCount() != 0) {
				setDatatype(child.getChildAt(0).getTagId());
			}
		}
	}

	public void check() throws Exception {
		if (x_id == -1) {
			throw new Exception("Invalid id");
		}

		if (x_datatype == -1) {
			throw new Exception("Invalid datatype for ID=" + x_id);
		}
	}

	public int getId() {
		return x_id;
	}

	public void setId(int val) {
		// The key is rebuilt on every id change so that getKey always matches getId.
		x_id = val;
		x_key = new Integer(x_id);
	}

	public int getDatatype() {
		return x_datatype;
	}

	public void setDatatype(int val) {
		x_datatype = val;
	}

	public Object getKey() {
		return x_key;
	}

	public boolean isSystemField() {
		// The check covers every id from -2 through -12, eleven in all; -1 is the unset marker and
		// does not count as a system field.
		return x_id == -2 || x_id == -3 || x_id == -4 || x_id == -5
				|| x_id == -12 || x_id == -11 || x_id == -6 || x_id == -7
				|| x_id == -8 || x_id == -9 || x_id == -10;
	}
	
	public abstract void init(); 
}
