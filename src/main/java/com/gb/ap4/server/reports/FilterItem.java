/*
 * Holds one filter condition read from a BxmlElement, for use by the ReportFilterField constructor
 * that takes a FilterItem. The constructor first calls init so every field starts at -1 and the
 * value starts as an empty array. It then reads each integer field and the raw value bytes by tag
 * id. For list-of-responses reports with a date, time or datetime data type, it rewrites the value
 * bytes into DateTime byte form. Last, it takes the special value from the tag id of the
 * special-value element's first child.
 */
package com.gb.ap4.server.reports;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.types.DateTime;

public class FilterItem {
	int x_andIndex;
	int x_orIndex;
	int x_innerIndex;
	int x_level;
	int x_questionId;
	int x_dataType;
	int x_operator;
	byte[] x_value;
	int x_specialValue;

	public FilterItem(BxmlElement el, StrConversionEnv env, int reportType) {
		// init must run first so that x_specialValue stays -1 when the special-value element is
		// absent or has no children.
		init();

		x_andIndex = el.getElementDataAsInteger(_INDEX_COND_AND, 0, env);
		x_orIndex = el.getElementDataAsInteger(_INDEX_COND_OR, 0, env);
		x_innerIndex = el.getElementDataAsInteger(_INDEX_COND_INNER, 0, env);
		x_level = el.getElementDataAsInteger(_LEVEL, 0, env);
		x_questionId = el.getElementDataAsInteger(_QUESTION_ID, 0, env);
		x_dataType = el.getElementDataAsInteger(_DATA_TYPE, 0, env);
		x_operator = el.getElementDataAsInteger(_OPERATOR, 0, env);
		x_value = el.getElementData(_VALUE, 0);

		// Only report type 737 converts date and time values; every other report type keeps the
		// raw bytes as received.
		if (reportType == _RT_LIST_OF_RESPONSES
				&& (x_dataType == _DT_DATETIME
						|| x_dataType == _DT_DATE || x_dataType == _DT_TIME)) {
			convert2datetime();
		}

		// The special value is carried as the tag id of a child element, not as element data.
		BxmlElement tmp = el.getElement(_SPECIAL_VALUE, 0);
		if (tmp != null && tmp.getChildCount() != 0) {
			x_specialValue = tmp.getChildAt(0).getTagId();
		}
	}

	/**
	 * Decodes the value bytes as UTF-7 text and parses it as a decimal long to build a DateTime.
	 * For a date type it clears the time part, and for a time type it clears the date part, then
	 * it replaces x_value with the DateTime byte encoding. If parsing or any other step throws,
	 * for example on an empty value, the exception is caught and x_value keeps its original bytes.
	 */
	void convert2datetime() {
		try {
			DateTime dt = new DateTime(Long.parseLong(StrConversionEnv.SCE_UTF7
					.getString(x_value)));

			if (x_dataType == _DT_DATE) {
				dt.setNoTime();
			} else if (x_dataType == _DT_TIME) {
				dt.setNoDate();
			}
			x_value = dt.getBytesData();
		} catch (Exception ex) {
		}
	}

	public int getAndIndex() {
		return x_andIndex;
	}

	public void setAndIndex(int val) {
		x_andIndex = val;
	}

	public int getOrIndex() {
		return x_orIndex;
	}

	public void setOrIndex(int val) {
		x_orIndex = val;
	}

	public int getInnerIndex() {
		return x_innerIndex;
	}

	public void setInnerIndex(int val) {
		x_innerIndex = val;
	}

	public int getLevel() {
		return x_level;
	}

	public void setLevel(int val) {
		x_level = val;
	}

	public int getQuestionId() {
		return x_questionId;
	}

	public void setQuestionId(int val) {
		x_questionId = val;
	}

	public int getDataType() {
		return x_dataType;
	}

	public void setDataType(int val) {
		x_dataType = val;
	}

	public int getOperator() {
		return x_operator;
	}

	public void setOperator(int val) {
		x_operator = val;
	}

	public byte[] getValue() {
		return x_value;
	}

	public void setValue(byte[] val) {
		x_value = val;
	}

	public int getSpecialValue() {
		return x_specialValue;
	}

	@Override
	public String toString() {
		String ret = "";
		ret += "  x_andIndex=" + x_andIndex;
		ret += "  x_orIndex=" + x_orIndex;
		ret += "  x_innerIndex=" + x_innerIndex;
		ret += "  x_level=" + x_level;
		ret += "  x_questionId=" + x_questionId;
		ret += "  x_dataType=" + x_dataType;
		ret += "  x_operator=" + x_operator;
		return ret;
	}

	// *** FIELDS OF BxmlArchive report request BEGIN ***
	final static int _INDEX_COND_AND = 424;
	final static int _INDEX_COND_OR = 425;
	final static int _INDEX_COND_INNER = 426;

	final static int _LEVEL = 367;
	final static int _QUESTION_ID = 420;
	final static int _DATA_TYPE = 327;
	final static int _OPERATOR = 270;
	final static int _VALUE = 258;
	final static int _SPECIAL_VALUE = 744;
	
	// *** FIELDS OF BxmlArchive report request END ***

	// *** VALUES OF BxmlArchive report request BEGIN ***
	final static int _DT_DATE = 44;
	final static int _DT_TIME = 46;
	final static int _DT_DATETIME = 47;

	final static int _RT_LIST_OF_RESPONSES = 737;

	// *** VALUES OF BxmlArchive report request END ***
	
	public void init() {
		// -1 serves as the "not supplied" marker for every integer field.
		x_andIndex = -1;
		x_orIndex = -1;
		x_innerIndex = -1;
		x_level = -1;
		x_questionId = -1;
		x_dataType = -1;
		x_operator = -1;
		x_value = new byte[0];
		x_specialValue = -1;
	}
}
