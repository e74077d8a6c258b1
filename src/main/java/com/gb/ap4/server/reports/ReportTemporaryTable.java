/*
 * Builds the SQL and the bound values for a per-report temporary table that holds linear summary
 * report rows while they are sorted. Each shown field gets a data column. Datatypes 30 and 390
 * also get a sequence column and a total-length column, datatype 48 gets a sequence column, and
 * each aggregation field gets a counting column. getSql4CreateTable, getInsertSql and getReadSql
 * walk the shown fields in the same order and add these helper columns in the same order.
 * setFieldValue must therefore be called once per shown field in that order, passing on the
 * parameter index it returns. String column lengths for grouping and ordering fields are computed
 * once, cached on the request header, and sized so that all such columns fit within
 * MAX_INDEX_TOTAL_LEN bytes.
 */
package com.gb.ap4.server.reports;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.util.NumberUtil;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.DateTime;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Vector;

/**
 * Reports use temporary table to store report data during sorting.
 * This class is a collection of static methods, which are helpful when creating
 * such a temporary table.
 */
public class ReportTemporaryTable {
	/**
	 * Column names appended unbracketed in the create, insert and select statements; they always
	 * come first in each column list.
	 */
	public static String RSP_ID_FIELDNAME = "ResponseId";
	public static String RSPHDR_ID_FIELDNAME = "ResponseHeaderId";

	/**
	 * Prefix for names built from the report id, so report 17 gets table AP4_ReportDataLinear_17
	 * and index IX_AP4RDL17.
	 */
	final static String SUMMARY_LINEAR_TABLENAME_PREFFIX = "AP4_ReportDataLinear_";
	final static String SUMMARY_LINEAR_INDEXNAME_PREFFIX = "IX_AP4RDL";
	static String UNSUPPORTED_TYPE = "Unsupported type: ";

	// Number of bytes an index key can consist of
	static int MAX_INDEX_TOTAL_LEN = 900;

	/**Maximum length of character fields*/
	static int MAX_NONINDEX_STRFIELD_LEN = 128;
	/**
	 * Column length for datatypes 38 and 42; setFieldValueFqn truncates values longer than this.
	 */
	static int MAX_FQN_FIELD_LEN = 128;

	/**
	 * Returns the bracketed column name followed by its server-specific type, using the length
	 * from getSqlFieldLength.
	 */
	public static String getSqlFieldCreationString(ReportShowField rsf,
			ReportRequestHeader rrh) throws Exception {
		// column name with brackets, followed by its type
		String ret = getDBFieldName(rsf, true, rrh.getSqlServer()) + " ";
		switch (rsf.getDatatype()) {
		case 30:
		case 38:
		case 42:
		case 43:
		case 44:
		case 46:
		case 47:
		case 48:
		case 390:
			ret += getSqlFieldType(rsf.getDatatype(), ""
					+ getSqlFieldLength(rsf, rrh), rrh.getSqlServer()) + " ";
			break;
		case 34:
			ret += getSqlFieldType(rsf.getDatatype(), "" + getSqlFieldLength(rsf, rrh),
					rrh.getSqlServer()) + " ";
			break;
		// Decimal columns get precision 28 and scale 0, so fractions survive only because
		// setFieldValueDecimalNumeric multiplies by DECIMAL_MULTIPLIER first: 12.345 is stored as
		// 1234500000.
		case 37:
			ret += getSqlFieldType(rsf.getDatatype(), " 28, 0 ",
					rrh.getSqlServer())
					+ " ";
			break;
		default:
		}

		return ret;
	}

	/**
	 * Maps a datatype to the server's type text. Text (30, 390) and date/time data (44, 46, 47) go
	 * to varbinary, FQN data (38, 42) to varchar, and 43/48 to char; any other type throws.
	 */
	private static String getSqlFieldType(int bxmlType, String lenSpecification, SqlServer serv)
			throws Exception {
		switch (bxmlType) {
		case 30:
		case 44:
		case 46:
		case 47:
		case 390: {
			return serv.getReportTmpTableTypeSpecForVarbinary(lenSpecification);
		}

		case 34: {
			return serv.getReportTmpTableTypeSpecForInt(lenSpecification);
		}
		case 37: {
			return serv.getReportTmpTableTypeSpecForDecimal(lenSpecification);
		}

		case 38:
		case 42: {
			return serv.getReportTmpTableTypeSpecForVarchar(lenSpecification);
		}
		case 43:
		case 48: {
			return serv.getReportTmpTableTypeSpecForChar(lenSpecification);
		}
		default:
			throw new Exception(UNSUPPORTED_TYPE + bxmlType);
		}

	}

	/**
	 * Gives the length counted against the index key budget and used in the column type. For
	 * 30/390 the length depends on every grouping and ordering field of the report.
	 */
	public static int getSqlFieldLength(ReportShowField rsf, ReportRequestHeader rrh)
			throws Exception {
		switch (rsf.getDatatype()) {
		case 30:
		case 390:
			return calculateStringFieldLen(rsf, rrh);

		case 34:
			return 4;
		case 37:
			return DECIMAL_LEN;
		case 38:
		case 42:
			return MAX_FQN_FIELD_LEN;

		case 44:
		case 46:
			return DATETIMELEN;

		case 43:
		case 48:
			return 1;
		case 47:
			return TIMESTAMPLEN;
		}
		throw new Exception(UNSUPPORTED_TYPE + rsf.getDatatype());
	}

	/**
	 * Non-index text fields always get MAX_NONINDEX_STRFIELD_LEN. Index text fields share what the
	 * other grouping/ordering fields leave of MAX_INDEX_TOTAL_LEN, capped at
	 * MAX_NONINDEX_STRFIELD_LEN. The header value -1 means not yet computed.
	 */
	private static int calculateStringFieldLen(ReportShowField fld, ReportRequestHeader rrh)
			throws Exception {
		int curLen = 0;
		int numCharFields = 0;
		if (!fld.isGroupingField() && !fld.isOrderByField())
			return MAX_NONINDEX_STRFIELD_LEN;
		if (rrh.getLinearSummaryTmpStringFieldLen() != -1)
			return rrh.getLinearSummaryTmpStringFieldLen(); // this method may
																											// be
																											// called twice for the same
																											// field

		for (int i = 0; i < rrh.getReportShowFieldsCount(); i++) {
			ReportShowField rsf = rrh.getReportShowField(i);
			if (rsf.isOrderByField() || rsf.isGroupingField()) {
				if (isCharField(rsf))
					numCharFields++;
				else
					curLen += getSqlFieldLength(rsf, rrh);
			}
		}
		// Keeps at least one byte per text field. Example: an int (4) and a datetime (20) give
		// curLen 24; with 10 text fields each gets (900-24)/10 = 87, and with 2 it is min(438,
		// 128) = 128.
		if (curLen > MAX_INDEX_TOTAL_LEN - numCharFields)
			throw new Exception("Too many fields in sorting");

		// With no text fields the division result is unused for sizing but is still cached.
		if (numCharFields == 0)
			numCharFields = 1; // not to divide by 0
		rrh
				.setLinearSummaryTmpStringFieldLen(NumberUtil.min(
						(MAX_INDEX_TOTAL_LEN - curLen) / numCharFields,
						MAX_NONINDEX_STRFIELD_LEN));
		return rrh.getLinearSummaryTmpStringFieldLen();
	}

	/**
	 * Only these two datatypes get the sequence and total-length helper columns and share the
	 * index byte budget.
	 */
	public static boolean isCharField(ReportShowField rsf) {
		return rsf.getDatatype() == 390 || rsf.getDatatype() == 30;
	}

	public static String getFieldName(int id, String suffix, boolean isAddBrackets, SqlServer serv) {
		return serv.getReportTmpTableFieldName(id, suffix, isAddBrackets);
	}

	/**
	 * Builds the statement creating the temporary table used in linear summary
	 * reports: the response id, the response header id and, for every shown
	 * field, its data column plus helper columns.
	 * 
	 * @throws Exception
	 */
	public static String getSql4CreateTable(ReportRequestHeader rrh) throws Exception {
		// Counts both id columns and every helper column, so the check against the server's column
		// limit sees the real table width.
		int totalFieldCount = 0;
		int totalFieldLength = 0;

		StringBuffer fieldSpecifications = new StringBuffer(128);
		fieldSpecifications.append("  ");
		fieldSpecifications.append(RSP_ID_FIELDNAME);
		totalFieldCount++;
		fieldSpecifications.append(" int ,\n");
		fieldSpecifications.append("  ");
		fieldSpecifications.append(RSPHDR_ID_FIELDNAME);
		totalFieldCount++;
		fieldSpecifications.append(" int ,\n");
		for (int i = 0; i < rrh.getReportShowFieldsCount(); i++) {
			ReportShowField rsf = rrh.getReportShowField(i);
			fieldSpecifications.append("  ");
			fieldSpecifications.append(getSqlFieldCreationString(rsf, rrh));
			totalFieldCount++;
			fieldSpecifications.append(",\n");

			if (isCharField(rsf)) {
				// two extra fields: the sequence and the total length of the data
				fieldSpecifications.append("  ");
				fieldSpecifications.append(getDBFieldNameForSequence(rsf, true, rrh.getSqlServer()));
				totalFieldCount++;
				fieldSpecifications.append(" int ,\n");
				fieldSpecifications.append("  ");
				fieldSpecifications.append(getDBFieldNameForTotalLen(rsf, true, rrh.getSqlServer()));
				totalFieldCount++;
				fieldSpecifications.append(" int ,\n");
			}
			if (rsf.getDatatype() == 48) {
				// one extra field to store the sequence
				fieldSpecifications.append("  ");
				fieldSpecifications.append(getDBFieldNameForSequence(rsf, true, rrh.getSqlServer()));
				totalFieldCount++;
				fieldSpecifications.append(" int ,\n");
			}
			// Example: one text field that is also an aggregation field adds 1 + 2 + 1 columns,
			// giving 6 with the two id columns.
			if (rsf.isAggregationField()) {
				// one extra field to store the counting flag
				fieldSpecifications.append("  ");
				fieldSpecifications.append(getDBFieldNameForCounting(rsf, true, rrh.getSqlServer()));
				fieldSpecifications.append(" smallint ,\n");
				totalFieldCount++;
			}
		}

		if (totalFieldCount > rrh.getSqlServer().getMaxColumnsCountInTable()
				|| totalFieldLength > rrh.getSqlServer().getMaxRowSize()) {
			throw new Exception("Too many columns in report");
		}
		// Every appended column spec ends with ",\n", so removing two characters drops the
		// separator after the last column.
		fieldSpecifications.setLength(fieldSpecifications.length() - 2);

		return rrh.getSqlServer().getCreateTmpTableSql4LinearSummaryReport(
				getSummaryLinearTablename(rrh.getReportId()), fieldSpecifications);
	}

	public static String getSummaryLinearTablename(int reportId) {
		return SUMMARY_LINEAR_TABLENAME_PREFFIX + reportId;
	}

	public static String getSummaryLinearIndexname(int reportId) {
		return SUMMARY_LINEAR_INDEXNAME_PREFFIX + reportId;
	}

	/**
	 * @see ReportTemporaryTable#getSql4CreateTable(ReportRequestHeader)
	 */
	public static String getInsertSql(ReportRequestHeader rrh) throws Exception {
		StringBuffer sb = new StringBuffer(128);
		int i;
		// Starts at 2 for the two id columns; each shown field adds 1 plus its helper columns.
		int numColumns = 2;

		sb.append("insert into ");
		sb.append(rrh.getSqlServer().getTemporaryTableName(
				getSummaryLinearTablename(rrh.getReportId()), false));
		sb.append("(");
		sb.append(RSP_ID_FIELDNAME);
		sb.append(",");
		sb.append(RSPHDR_ID_FIELDNAME);
		sb.append(",");

		for (i = 0; i < rrh.getReportShowFieldsCount(); i++) {
			ReportShowField rsf = rrh.getReportShowField(i);
			// The comma after the header id column is already written, so only later fields need a
			// leading separator.
			if (i != 0)
				sb.append(", ");
			sb.append(getDBFieldName(rsf, true, rrh.getSqlServer()));
			if (isCharField(rsf)) { // insert sequence and total len
				sb.append(", ");
				sb.append(getDBFieldNameForSequence(rsf, true, rrh.getSqlServer()));
				sb.append(", ");
				sb.append(getDBFieldNameForTotalLen(rsf, true, rrh.getSqlServer()));
				numColumns += 2;
			}
			if (rsf.getDatatype() == 48) { // insert sequence
				sb.append(", ");
				sb.append(getDBFieldNameForSequence(rsf, true, rrh.getSqlServer()));
				numColumns++;
			}
			if (rsf.isAggregationField()) {
				sb.append(", ");
				sb.append(getDBFieldNameForCounting(rsf, true, rrh.getSqlServer()));
				numColumns++;
			}
			numColumns++;
		}

		sb.append(") values (");
		// Example: one text field plus one int aggregation field gives 2 + 3 + 2 = 7 placeholders.
		for (i = 0; i < numColumns; i++) {
			if (i != 0)
				sb.append(',');
			sb.append('?');
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Binds the data column and helper columns of one shown field starting at fieldNum, and
	 * returns the index of the next unbound parameter. The line may have no object for the field
	 * id, which the helpers bind as nulls.
	 */
	public static int setFieldValue(int fieldNum, ReportLine rl, ReportShowField rsf,
			PreparedStatement ps, ReportRequestHeader rrh) throws Exception {
		ReportLineObject rlo = rl.getLineObject(rsf.getId());

		switch (rsf.getDatatype()) {
		case 43: { // stored as char
			fieldNum = setFieldValueBoolean(rlo, ps, fieldNum, rrh);
			break;
		}
		case 30:
		case 390: {
			fieldNum = setFieldValueCharacter(rlo, ps, fieldNum, rsf, rrh);
			break;
		}
		case 44:
		case 46: {
			fieldNum = setFieldValueDatetime(rsf, rlo, ps, fieldNum, rrh);
			break;
		}
		case 47: { // treat as number - for sorting
			fieldNum = setFieldValueTimestamp(rsf, rlo, ps, fieldNum, rrh);
			break;
		}
		case 48: {
			fieldNum = setFieldValueBinary(rlo, ps, fieldNum);
			break;
		}
		case 34: {
			fieldNum = setFieldValueWholeNumeric(rlo, ps, fieldNum, rrh);
			break;
		}
		case 37: {
			fieldNum = setFieldValueDecimalNumeric(rlo, ps, fieldNum, rrh);
			break;
		}
		case 38:
		case 42: {
			fieldNum = setFieldValueFqn(rlo, ps, fieldNum, rrh);
			break;
		}
		}
		// The counting flag is 0 when the object is missing or present in the line, and 1 when it
		// exists but is not present.
		if (rsf.isAggregationField()) {
			ps
					.setInt(fieldNum, (rlo == null || rlo.getPresentInLine()) ? 0 : 1);
			fieldNum++;
		}
		return fieldNum;
	}

	/**
	 * Stores only a "1" presence marker plus the sequence, filling the data and sequence columns;
	 * a missing or empty value nulls both.
	 */
	private static int setFieldValueBinary(ReportLineObject rlo, PreparedStatement ps, int fieldNum)
			throws Exception {
		if (rlo == null || rlo.getControl().getTotalDataLen() == 0) {
			ps.setNull(fieldNum, Types.CHAR);
			ps.setNull(fieldNum + 1, Types.INTEGER);
		} else {
			ps.setString(fieldNum, "1");
			ps.setInt(fieldNum + 1, rlo.getSequence());
		}
		fieldNum += 2;

		return fieldNum;
	}

	/**
	 * maxLen starts at 1, so only the first character is stored, matching the length-1 char
	 * column.
	 */
	private static int setFieldValueBoolean(ReportLineObject rlo, PreparedStatement ps,
			int fieldNum, ReportRequestHeader rrh) throws Exception {
		boolean val = false;
		int maxLen = 1;
		if (rlo != null && rlo.getControl().getTotalDataLen() != 0) {
			maxLen = NumberUtil.min(maxLen, rlo.getControl().getTotalDataLen());
			byte[] data = rlo.getControl().getData().getRealData();
			String strData = rrh.getSqlServer().getServerEncoding().getString(data);
			if (strData != null && strData.length() > maxLen && maxLen > 0)
				strData = strData.substring(0, maxLen);
			ps.setString(fieldNum, strData);
		} else
			ps.setNull(fieldNum, Types.CHAR);
		fieldNum += 1;

		return fieldNum;
	}

	/**
	 * Fills the data, sequence and total-length columns. Data is cut to the computed column length
	 * in bytes, while the length column keeps the full length. Example: a 300-byte value with a
	 * limit of 128 stores 128 bytes and 300.
	 */
	private static int setFieldValueCharacter(ReportLineObject rlo, PreparedStatement ps,
			int fieldNum, ReportShowField rsf, ReportRequestHeader rrh) throws Exception {
		int maxLen = calculateStringFieldLen(rsf, rrh);
		if (rlo != null) { // in order for a char field to be result of the
											// grouping, it should be non-null
			maxLen = NumberUtil.min(maxLen, rlo.getControl().getTotalDataLen());
			// in case the string is Unicode the length of the byte array and the
			// string differ!
			byte[] data = rlo.getControl().getData().getRealData(0, maxLen);
			ps.setBytes(fieldNum, data);
			ps.setInt(fieldNum + 1, rlo.getSequence());
			ps.setInt(fieldNum + 2, rlo.getControl().getTotalDataLen());
		} else {
			ps.setNull(fieldNum, Types.VARBINARY);
			ps.setNull(fieldNum + 1, Types.INTEGER);
			ps.setNull(fieldNum + 2, Types.INTEGER);
		}
		fieldNum += 3;
		return fieldNum;
	}

	/**
	 * Types 46 and 44 are stored as the decimal digits of the time or date integer respectively,
	 * encoded in the server encoding.
	 */
	private static int setFieldValueDatetime(ReportShowField rsf, ReportLineObject rlo, PreparedStatement ps, int fieldNum, ReportRequestHeader rrh) throws Exception {
		int maxLen = DATETIMELEN;
		if (rlo == null || rlo.getControl().getTotalDataLen() == 0)
			ps.setNull(fieldNum, Types.VARBINARY);
		else {
			maxLen = NumberUtil.min(maxLen, rlo.getControl().getTotalDataLen());

			ResponseControl rc = rlo.getControl();

			// simulate client timestamping
			byte[] prevData = rc.getData().getRealData();
			// Converts the control's data in place to client form; system fields are left as
			// stored.
			if (!DataEntry.isSystemField(rc.getId()))
				rrh.getSqlServer().convert2clientData(rc, true, true, StrConversionEnv.SCE_CLIENT);
			DateTime dt = new DateTime(rc.getData().getRealData());
			byte[] data;
			if (rsf.getDatatype() == 46)
				// store the time as a number
				data = rrh.getSqlServer().getServerEncoding().getBytes("" + dt.getTimeAsInt());
			else
				data = rrh.getSqlServer().getServerEncoding().getBytes("" + dt.getDateAsInt());
			ps.setBytes(fieldNum, data);
			// Puts back the original bytes so the conversion does not stay in the report line.
			rc.setData(prevData);
		}
		fieldNum += 1;
		return fieldNum;
	}

	/**
	 * Stores the digits of the timestamp as a long. A missing object binds null and moves one
	 * parameter on.
	 */
	private static int setFieldValueTimestamp(ReportShowField rsf, ReportLineObject rlo, PreparedStatement ps, int fieldNum, ReportRequestHeader rrh) throws Exception {
		int maxLen = TIMESTAMPLEN;
		if (rlo == null) {
			ps.setNull(fieldNum, Types.VARBINARY);
			return ++fieldNum;
		}

		ResponseControl rc = rlo.getControl();

		// simulate client timestamping
		byte[] prevData = rc.getData().getRealData();
		if (!DataEntry.isSystemField(rc.getId()))
			rrh.getSqlServer().convert2clientData(rc, true, true, StrConversionEnv.SCE_CLIENT);

		if (rlo.getControl().getTotalDataLen() != 0) {
			DateTime dt = new DateTime(rc.getData().getRealData());
			byte[] data = rrh.getSqlServer().getServerEncoding().getBytes("" + dt.getTimestampAsLong());
			ps.setBytes(fieldNum, data);
			rc.setData(prevData);
		} else
			ps.setNull(fieldNum, Types.VARBINARY);
		fieldNum += 1;

		return fieldNum;
	}

	/**
	 * Text that does not parse as an int is bound as null instead of failing the insert.
	 */
	private static int setFieldValueWholeNumeric(ReportLineObject rlo, PreparedStatement ps,
			int fieldNum, ReportRequestHeader rrh) throws Exception {
		int val = 0;
		boolean converted = false;
		if (rlo != null) {
			try {
				val = Integer.parseInt(rrh.getSqlServer().getServerEncoding().getString(
						rlo.getControl().getData().getRealData()));
				converted = true;
			} catch (Exception ex) {
			}
		}
		if (converted)
			ps.setInt(fieldNum, val);
		else
			ps.setNull(fieldNum, Types.INTEGER);
		fieldNum += 1;

		return fieldNum;
	}

	/**
	 * Parse failures bind null; parsed values are scaled by DECIMAL_MULTIPLIER to fit the scale-0
	 * column.
	 */
	private static int setFieldValueDecimalNumeric(ReportLineObject rlo, PreparedStatement ps,
			int fieldNum, ReportRequestHeader rrh) throws Exception {
		double val = 0;
		boolean converted = false;
		if (rlo != null) {
			try {
				val = Double.parseDouble(rrh.getSqlServer().getServerEncoding().getString(
						rlo.getControl().getData().getRealData()));
				converted = true;
			} catch (Exception ex) {
			}
		}
		if (converted)
			ps.setDouble(fieldNum, val * DECIMAL_MULTIPLIER);
		else
			ps.setNull(fieldNum, Types.DECIMAL);
		fieldNum += 1;

		return fieldNum;
	}

	private static int setFieldValueFqn(ReportLineObject rlo, PreparedStatement ps, int fieldNum,
			ReportRequestHeader rrh) throws Exception {
		if (rlo != null) {
			String str = rrh.getSqlServer().getServerEncoding().getString(
					rlo.getControl().getData().getRealData());
			// A value longer than the column keeps its first 127 characters, for example a
			// 200-character value.
			if (str.length() > MAX_FQN_FIELD_LEN)
				str = str.substring(0, MAX_FQN_FIELD_LEN - 1);
			ps.setString(fieldNum, str);
		} else {
			ps.setNull(fieldNum, Types.VARCHAR);
		}
		fieldNum += 1;

		return fieldNum;
	}

	/**
	 * Helper column names are derived from the field id with the suffixes "", "_counting",
	 * "_sequence" and "_len", so create, insert and select name them identically.
	 */
	public static String getDBFieldName(ReportField rf, boolean isAddBrackets, SqlServer serv) {
		return getFieldName(rf.getId(), "", isAddBrackets, serv);
	}

	public static String getDBFieldNameForCounting(ReportField rf, boolean isAddBrackets,
			SqlServer serv) {
		return getFieldName(rf.getId(), "_counting", isAddBrackets, serv);
	}

	public static String getDBFieldNameForSequence(ReportField rf, boolean isAddBrackets,
			SqlServer serv) {
		return getFieldName(rf.getId(), "_sequence", isAddBrackets, serv);
	}

	public static String getDBFieldNameForTotalLen(ReportField rf, boolean isAddBrackets,
			SqlServer serv) {
		return getFieldName(rf.getId(), "_len", isAddBrackets, serv);
	}

	/**
	 * Indexes only the data columns of the grouping fields (report type 323) or of the sorting
	 * fields, honouring each field's direction. It returns null when there are none, although the
	 * string is still built.
	 */
	public static String getCreateIndexSql(ReportRequestHeader rrh) {
		String sql = "CREATE INDEX "
				+ rrh.getSqlServer().getTemporaryIndexName(
						getSummaryLinearIndexname(rrh.getReportId()));
		sql += " ON "
				+ rrh.getSqlServer().getTemporaryTableName(
						getSummaryLinearTablename(rrh.getReportId()), false) + " (";
		Vector v = (rrh.getReportType() == 323) ? rrh
				.getReportGroupingFields()
				: rrh.getReportSortingFields();
		int i;
		for (i = 0; i < v.size(); i++) {
			if (i != 0)
				sql += ", ";
			ReportField fld = (ReportField) v.elementAt(i);
			boolean ascend = (rrh.getReportType() == 323) ? ((ReportGroupingField) fld)
					.isAscend()
					: ((ReportSortingField) fld).getAscend();
			sql += getDBFieldName(fld, true, rrh.getSqlServer());
			if (!ascend)
				sql += " DESC";
		}
		sql += ")";
		return v.size() != 0 ? sql : null;
	}

	/**
	 * Selects columns in the same order as getInsertSql and orders them like getCreateIndexSql.
	 * When no grouping or sorting fields exist, no order by clause is added.
	 */
	public static String getReadSql(ReportRequestHeader rrh) {
		StringBuffer sb = new StringBuffer();
		Vector v = (rrh.getReportType() == 323) ?

		rrh.getReportGroupingFields()
				: rrh.getReportSortingFields();

		sb.append("select ");
		sb.append(RSP_ID_FIELDNAME);
		sb.append(", ");
		sb.append(RSPHDR_ID_FIELDNAME);
		int i;
		for (i = 0; i < rrh.getReportShowFieldsCount(); i++) {
			sb.append(',');
			ReportShowField rsf = rrh.getReportShowField(i);
			sb.append(getDBFieldName(rsf, true, rrh.getSqlServer()));
			if (isCharField(rsf)) {
				sb.append(',');
				sb.append(getDBFieldNameForSequence(rsf, true, rrh.getSqlServer()));
				sb.append(',');
				sb.append(getDBFieldNameForTotalLen(rsf, true, rrh.getSqlServer()));
			}
			if (rsf.getDatatype() == 48) {
				sb.append(',');
				sb.append(getDBFieldNameForSequence(rsf, true, rrh.getSqlServer()));
			}
			if (rsf.isAggregationField()) {
				sb.append(',');
				sb.append(getDBFieldNameForCounting(rsf, true, rrh.getSqlServer()));
			}
		}
		sb.append(" from ");
		sb.append(rrh.getSqlServer().getTemporaryTableName(
				getSummaryLinearTablename(rrh.getReportId()), false));
		sb.append(' ');

		if (v.size() != 0) {
			sb.append(" order by ");
			for (i = 0; i < v.size(); i++) {
				if (i != 0)
					sb.append(',');
				ReportField fld = (ReportField) v.elementAt(i);
				boolean ascend = (rrh.getReportType() == 323) ? ((ReportGroupingField) fld)
						.isAscend()
						: ((ReportSortingField) fld).getAscend();
				sb.append(getDBFieldName(fld, true, rrh.getSqlServer()));
				if (!ascend)
					sb.append(" DESC");
			}
		}
		return sb.toString();
	}

	/** Stored decimal values are scaled by DECIMAL_MULTIPLIER. */
	public static String readDecimalValueFromTmpTable(ResultSet rs, String fieldName,
			ReportRequestHeader rrh) throws Exception {
		// A null column stays null rather than being formatted.
		String str = rs.getString(fieldName);
		if (str == null)
			return null;

		// Undoes the scaling: 1234500000 becomes 12.345 before it is formatted with the header's
		// number format.
		double val = Double.parseDouble(str) / DECIMAL_MULTIPLIER;
		return rrh.getDoubleFormat().format(val);
	}

	/**
	 * Length of decimal columns counted against the index key budget, not the declared precision.
	 */
	@SuppressWarnings("hiding")
	static final int DECIMAL_LEN = 13;
	@SuppressWarnings("hiding")
	static final String DECIMAL_LEN_SPECIFICATION = " 28, 0 ";
	/** This value is multiplied by all decimal values. */
	@SuppressWarnings("hiding")
	static final double DECIMAL_MULTIPLIER = 100000000;
	/**
	 * Lengths counted against the index key budget and declared for date/time (44, 46) and
	 * timestamp (47) columns.
	 */
	@SuppressWarnings("hiding")
	static final int DATETIMELEN = 20;
	@SuppressWarnings("hiding")
	static final int TIMESTAMPLEN = 40;
}
