/*
 * Turns one filter condition into SQL WHERE text over a chain of tables aliased T1, T2 and so on.
 * It can be built from an element or from a FilterItem. Either way the constructor adds its level
 * to the header and group sums, adds itself to the header's field list, validates, and clears the
 * header's only-system-fields flag for non-system ids. appendFieldConditions writes the entry-id
 * test, the operator comparison and the joins between nested levels. It also stores the values to
 * bind in x_value2out and adds this field as one parameter. getValue2Out and getValue2OutBytes
 * later supply those values, with LIKE wildcards where the condition calls for them.
 */
package com.gb.ap4.server.reports;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.types.users.APUTypesTools;

import java.util.StringTokenizer;
import java.util.Vector;

public class ReportFilterField extends ReportField {
	/**
	 * These are the datatype codes accepted by checkDataType. Code 47 passes here, but
	 * getDataFieldName throws for it when SQL is built.
	 */
	static final int[] AVAILABLE_TYPES = {
		43,
		44,
		37,
		42,
		38,
		30,
		46,
		47,
		390,
		34
	};

	ReportRequestHeader x_rrh;
	int x_condition;
	String x_value;
	/**
	 * The raw value bytes are kept alongside x_value, which is the same data decoded with a string
	 * conversion environment.
	 */
	byte[] x_oroginalByteData;
	private int x_level;
	int x_specialValue;
	/**
	 * Every append method adds to this list, so calling appendFieldConditions twice on one field
	 * doubles the entries and the placeholders.
	 */
	Vector x_value2out;

	public ReportFilterField(BxmlElement el, ReportRequestHeader rrh,
			ReportRequestGroup rrg) throws Exception {
		super(el);

		// The condition is the tag id of element 263's first child; if that element is absent,
		// this line throws NullPointerException.
		x_condition = el.getElement(263, 0)
				.getChildAt(0).getTagId();
		x_oroginalByteData = el.getElementData(258, 0);
		x_value = el.getElementDataAsString(258, 0,
				StrConversionEnv.SCE_CLIENT);
		x_level = el.getElementDataAsInteger(367, 0,
				StrConversionEnv.SCE_CLIENT);
		x_value2out = new Vector();

		// Level 0 counts as 1 in the group sum but as 0 in the header sum. For example, fields at
		// levels 0 and 2 give a group sum of 3 and a header sum of 2.
		rrh.x_levelSum += x_level;
		rrh.x_fieldsInFilter.add(this);
		rrg.x_fieldLevelSum += x_level;
		if (x_level == 0) {
			rrg.x_fieldLevelSum++;
		}

		// Validation runs after registration, so a field that fails here is already in the
		// header's list and counted in both sums.
		checkData();

		if (!isSystemField()) {
			rrh.x_onlysSystemFieldsInFilter = false;
		}

		x_rrh = rrh;

	}

	/**
	 * Create filter field from FilterItem.
	 * 
	 * @param fi
	 *            the filter item from which we want create ReportFilterField
	 * @param env
	 *            the string conversion environment which is used for get string
	 *            from bytes
	 * @param rrh
	 *            the report request header in which we want to add new field
	 *            and at which we request this create
	 * @param rrg
	 *            the report request group with which is created new
	 *            ReportFilterField
	 * @throws Exception
	 */
	public ReportFilterField(FilterItem fi, StrConversionEnv env,
			ReportRequestHeader rrh, ReportRequestGroup rrg) throws Exception {
		// A null element leaves the id and datatype at -1 until the two setters below copy them
		// from the FilterItem.
		super(null);

		setId(fi.getQuestionId());
		setDatatype(fi.getDataType());

		x_condition = fi.getOperator();
		x_specialValue = fi.getSpecialValue();
		x_value = env.getString(fi.getValue());
		x_oroginalByteData = fi.getValue();
		x_level = fi.getLevel();
		x_value2out = new Vector();

		rrh.x_levelSum += x_level;
		rrh.x_fieldsInFilter.add(this);
		rrg.x_fieldLevelSum += x_level;
		if (x_level == 0) {
			rrg.x_fieldLevelSum++;
		}

		checkData();

		if (!isSystemField()) {
			rrh.x_onlysSystemFieldsInFilter = false;
		}

		x_rrh = rrh;
	}

	/**
	 * Requires a set id and datatype, a datatype listed in AVAILABLE_TYPES, and a level of 0 or
	 * more.
	 */
	void checkData() throws Exception {
		super.check();
		checkDataType();

		if (x_level < 0) {
			throw new Exception("Invalid level :" + x_level);
		}
	}

	void checkDataType() throws Exception {
		for (int i = 0; i < AVAILABLE_TYPES.length; i++) {
			if (getDatatype() == AVAILABLE_TYPES[i]) {
				return;
			}
		}

		throw new Exception("Invalid datatype : " + getDatatype());
	}

	public int getCondition() {
		return x_condition;
	}

	public void setCondition(int val) {
		x_condition = val;
	}

	public byte[] getOriginalByteData() {
		return x_oroginalByteData;
	}

	public String getValue() {
		return x_value;
	}

	public void setValue(String val) {
		x_value = val;
	}

	public int getLevel() {
		return x_level;
	}

	public void setLevel(int val) {
		x_level = val;
	}

	public int getSpecialValue() {
		return x_specialValue;
	}

	/**
	 * Appends this field's condition and returns the next free table number, adding the last table
	 * used to lastTableNames. idx 0 marks the first condition, which gets no leading "and". For
	 * example, with startTableNum 3 and level 3, it tests T3, joins T3 to T4 and T4 to T5, records
	 * "5" and returns 6. With level 0 or 1 there are no joins, it records "3" and returns 4.
	 */
	public int appendFieldConditions(int idx, int startTableNum,
			InitialReportQueryStatement irqs, Vector lastTableNames) {
		if (idx != 0) {
			irqs.append("and ");
		}

		// A system field adds no ResponseDataEntryId test and no integer parameter; its column
		// comes from getDataFieldName instead.
		if (!isSystemField()) {
			irqs.append("T" + startTableNum);
			irqs.append(".ResponseDataEntryId=? and ");
			irqs.addParameter(getId());
		}

		// Codes 353 and 354 test for an empty or non-empty value through the server's length
		// function and bind nothing. Codes 355 to 366 go to the append helpers, and any other code
		// throws with the tag name.
		switch (x_condition) {
		case 353:
			irqs.append(x_rrh.getSqlServer().getLengthFunctionName()
					+ "(T" + startTableNum + ".ResponseDataValue)=0");
			break;
		case 354:
			irqs.append(x_rrh.getSqlServer().getLengthFunctionName()
					+ "(T" + startTableNum + ".ResponseDataValue)!=0");
			break;

		case 355:
			appendEqualCondition(startTableNum, irqs);
			break;
		case 356:
			appendNotEqualCondition(startTableNum, irqs);
			break;
		case 357:
			appendLessCondition(startTableNum, irqs);
			break;
		case 358:
			appendLessOrEqualCondition(startTableNum, irqs);
			break;
		case 359:
			appendGreatCondition(startTableNum, irqs);
			break;
		case 360:
			appendGreatOrEqualCondition(startTableNum, irqs);
			break;

		case 361:
			appendIncludesCondition(startTableNum, irqs);
			break;
		case 362:
			appendExcludesCondition(startTableNum, irqs);
			break;

		case 363:
			appendStartsCondition(startTableNum, irqs);
			break;
		case 364:
			appendNotStartsCondition(startTableNum, irqs);
			break;
		case 365:
			appendContainsCondition(startTableNum, irqs);
			break;
		case 366:
			appendNotContainsCondition(startTableNum, irqs);
			break;
		default:
			throw new RuntimeException("Invalid condition: "
					+ BxmlC.getTag(x_condition));
		}
		irqs.append("\n");

		// Each extra level links a table to the next one on the same header id and a
		// parent-to-child sequence, which is why level - 1 join pairs are written.
		for (int i = 0; i < x_level - 1; i++, startTableNum++) {
			irqs.append("and T" + startTableNum + ".responseheaderid=T"
					+ (startTableNum + 1) + ".responseheaderid\n");
			irqs.append("and T" + startTableNum + ".responseparrentsequence=T"
					+ (startTableNum + 1) + ".responsesequence\n");
		}

		lastTableNames.add(startTableNum + "");

		return ++startTableNum;
	}

	/**
	 * System ids map to fixed columns, and the date and time columns are wrapped in the server's
	 * datetime function. Every system id is handled, so a system field always returns from the
	 * first switch. Other fields use their datatype: 34, 44 and 46 get the whole-datetime
	 * verification, 37 gets the decimal verification, 47 throws, and the rest read
	 * ResponseDataValue.
	 */
	String getDataFieldName(int startTableNum) {
		String tnumstr = "T" + startTableNum + ".";
		if (isSystemField()) {
			switch (getId()) {
			// create user ID
			case -2:
				return tnumstr + "CreatorUserId ";

				// create date time
			case -3:
				return x_rrh.getSqlServer().getDateTimeFunction(
						tnumstr + "CreationDateTime,0")
						+ " ";

				// modify date time
			case -5:
				return x_rrh.getSqlServer().getDateTimeFunction(
						tnumstr + "ModificationDateTime,0")
						+ " ";

				// modify user ID
			case -4:
				return tnumstr + "ModificationUserId ";

				// start time
			case -6:
				return x_rrh.getSqlServer().getDateTimeFunction(
						tnumstr + "StartTime,0")
						+ " ";

				// end time
			case -7:
				return x_rrh.getSqlServer().getDateTimeFunction(
						tnumstr + "EndTime,0")
						+ " ";

				// creator device
			case -8:
				return tnumstr + "CreatorDeviceId";

				// modification device
			case -9:
				return tnumstr + "ModificaionDeviceId";

			case -11:
				return tnumstr + "ResponseId";
			case -12:
				return tnumstr + "ResponseHeaderId";

			case -10:
				return x_rrh.getSqlServer().getDateTimeFunction(
						tnumstr + "UploadDateTime,0")
						+ " ";
			}

		}

		switch (getDatatype()) {
		case 34:
		case 44:
		case 46:
			return x_rrh.getSqlServer()
					.getDataFieldNameWithVerificationForWholeDateTime(tnumstr);

		case 37:
			return x_rrh.getSqlServer()
					.getDataFieldNameWithVerificationForDecimal(tnumstr);

		case 47:
			throw new RuntimeException("Invalid datatype in filter: Timestamp");
		}

		return tnumstr + "ResponseDataValue ";
	}

	void appendEqualCondition(int startTableNum, InitialReportQueryStatement irqs) {
		// The value is added before the loop, so the number of placeholders equals the list size,
		// which is one on a first call.
		x_value2out.add(x_value);

		irqs.append("(");

		for (int i = 0; i < x_value2out.size(); i++) {
			if (i != 0) {
				irqs.append(" or ");
			}
			irqs.append(getDataFieldName(startTableNum));
			irqs.append("= ?");
		}

		irqs.append(")");

		irqs.addParameter(this);
	}

	void appendNotEqualCondition(int startTableNum,
			InitialReportQueryStatement irqs) {

		x_value2out.add(x_value);

		irqs.append("(");

		for (int i = 0; i < x_value2out.size(); i++) {
			if (i != 0) {
				irqs.append(" and ");
			}
			irqs.append(getDataFieldName(startTableNum));
			irqs.append("!= ?");

			// For id -5, not-equal also matches rows whose column is null.
			if (getId() == -5) {
				irqs.append(" or ");
				irqs.append(getDataFieldName(startTableNum));
				irqs.append(" is null");
			}
		}

		irqs.append(")");

		irqs.addParameter(this);
	}

	void appendLessCondition(int startTableNum, InitialReportQueryStatement irqs) {
		x_value2out.add(x_value);

		irqs.append(getDataFieldName(startTableNum));
		irqs.append("< ?");
		irqs.addParameter(this);
	}

	void appendLessOrEqualCondition(int startTableNum,
			InitialReportQueryStatement irqs) {
		x_value2out.add(x_value);

		irqs.append(getDataFieldName(startTableNum));
		irqs.append("<= ?");
		irqs.addParameter(this);
	}

	void appendGreatCondition(int startTableNum,
			InitialReportQueryStatement irqs) {
		x_value2out.add(x_value);

		irqs.append(getDataFieldName(startTableNum));
		irqs.append("> ?");
		irqs.addParameter(this);
	}

	void appendGreatOrEqualCondition(int startTableNum,
			InitialReportQueryStatement irqs) {
		x_value2out.add(x_value);

		irqs.append(getDataFieldName(startTableNum));
		irqs.append(">= ?");
		irqs.addParameter(this);
	}

	void appendIncludesCondition(int startTableNum,
			InitialReportQueryStatement irqs) {
		// Each comma-separated token becomes its own placeholder, so "a,b,c" gives three.
		// StringTokenizer skips empty tokens, so "a,,b" gives two, and an empty value gives none,
		// producing "()".
		splitCommaSeparated();

		irqs.append("(");
		for (int i = 0; i < x_value2out.size(); i++) {
			if (i != 0) {
				irqs.append(" or ");
			}
			irqs.append(getDataFieldName(startTableNum));
			// Datatype 390 compares exactly. Other datatypes use LIKE, and getValue2Out adds no
			// wildcards for conditions 361 and 362.
			if (getDatatype() == 390) {
				irqs.append(" = ?");
			} else {
				irqs.append(" like ?");
			}
		}
		irqs.append(")");
		irqs.addParameter(this);
	}

	void appendExcludesCondition(int startTableNum,
			InitialReportQueryStatement irqs) {
		splitCommaSeparated();

		irqs.append("(");
		for (int i = 0; i < x_value2out.size(); i++) {
			if (i != 0) {
				irqs.append(" and ");
			}
			irqs.append(getDataFieldName(startTableNum));
			if (getDatatype() == 390) {
				irqs.append(" != ?");
			} else {
				irqs.append(" not like ?");
			}
		}
		irqs.append(")");
		irqs.addParameter(this);
	}

	void appendStartsCondition(int startTableNum,
			InitialReportQueryStatement irqs) {
		x_value2out.add(x_value);

		irqs.append("(");
		for (int i = 0; i < x_value2out.size(); i++) {
			if (i != 0) {
				irqs.append(" or ");
			}
			irqs.append(getDataFieldName(startTableNum));
			irqs.append(" like ?");
		}
		irqs.append(")");
		irqs.addParameter(this);
	}

	void appendNotStartsCondition(int startTableNum,
			InitialReportQueryStatement irqs) {
		x_value2out.add(x_value);

		irqs.append("(");
		for (int i = 0; i < x_value2out.size(); i++) {
			if (i != 0) {
				irqs.append(" and ");
			}
			irqs.append(getDataFieldName(startTableNum));
			irqs.append(" not like ?");
		}
		irqs.append(")");
		irqs.addParameter(this);
	}

	void appendContainsCondition(int startTableNum,
			InitialReportQueryStatement irqs) {
		x_value2out.add(x_value);

		irqs.append("(");
		for (int i = 0; i < x_value2out.size(); i++) {
			if (i != 0) {
				irqs.append(" or ");
			}
			irqs.append(getDataFieldName(startTableNum));
			irqs.append(" like ?");
		}
		irqs.append(")");
		irqs.addParameter(this);
	}

	void appendNotContainsCondition(int startTableNum,
			InitialReportQueryStatement irqs) {
		x_value2out.add(x_value);

		irqs.append("(");
		for (int i = 0; i < x_value2out.size(); i++) {
			if (i != 0) {
				irqs.append(" and ");
			}
			irqs.append(getDataFieldName(startTableNum));
			irqs.append(" not like ?");
		}
		irqs.append(")");
		irqs.addParameter(this);
	}

	void splitCommaSeparated() {
		StringTokenizer st = new StringTokenizer(x_value, ",");
		while (st.hasMoreElements()) {
			x_value2out.add(st.nextToken());
		}
	}

	public int getValue2outCounts() {
		return x_value2out.size();
	}

	/**
	 * The value is converted to bytes with the client conversion environment, matching how x_value
	 * was decoded in the element constructor.
	 */
	public byte[] getValue2OutBytes(int idx) {
		String str = getValue2Out(idx);
		return StrConversionEnv.SCE_CLIENT.getBytes(str);
	}

	public String getValue2Out(int idx) {
		// An index past the end returns an empty string rather than throwing.
		if (idx >= x_value2out.size()) {
			return "";
		}

		String dt = (String) x_value2out.elementAt(idx);

		// For a value "abc", conditions 363 and 364 give "abc%", 365 and 366 give "%abc%", and
		// every other condition gives "abc" unchanged.
		switch (x_condition) {
		case 363:
		case 364:
			return dt + '%';

		case 365:
		case 366:
			return '%' + dt + '%';

		default:
			return dt;
		}

	}

	public String getValue2OutMultiSingleChoice(int idx) {
		if (idx >= x_value2out.size()) {
			return "";
		}

		String dt = (String) x_value2out.elementAt(idx);

		// Wildcards go on both sides whatever the condition, around the answer as prepared by
		// APUTypesTools.
		dt = '%' + APUTypesTools.prepareMultiSingleChoiceAnswer(dt) + '%';

		return dt;

	}

	@Override
	public void init() {
	}
}
