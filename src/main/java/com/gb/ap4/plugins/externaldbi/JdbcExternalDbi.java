/*
 * Converts values between the application's typed data objects and JDBC column values, and moves
 * nested record trees in and out of an external relational database through the JDBC Connection
 * held by a DataBaseIntegrationDescriptor. The convert*2Db methods turn an APDataObject into a
 * JdbcDataObject for a target SQL type, and the convertDb2* methods do the reverse. A pair with no
 * rule throws UnsupportedConversionException; a value that fails to parse is recorded as a
 * conversion error on the result instead. readData queries the top-level row by key, follows
 * foreign keys down into child tables, and then converts the raw column objects. writeData updates
 * or inserts each header's table parent-first, optionally bracketing a top-level update with
 * active-flag marking and deletion; commit and rollback are separate calls.
 */
package com.gb.ap4.plugins.externaldbi;

import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.DataSet;
import com.gb.ap4.types.DateTime;
import com.gb.ap4.types.users.APUBinary;
import com.gb.ap4.types.users.APUTypesTools;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class JdbcExternalDbi extends ExternalDbi {
	/**
	 * Message prefixes for parse failures; each call site appends the offending text and a closing
	 * quote, so a bad integer "abc" yields "Unable to convert to Int: 'abc'".
	 */
	private static final String CONVERT2INTERROR = "Unable to convert to Int: '";
	private static final String CONVERT2LONGERROR = "Unable to convert to Long: '";
	private static final String CONVERT2DOUBLEERROR = "Unable to convert to Double: '";
	private static final String CONVERT2DATEERROR = "Unable to convert to Date: '";
	private static final String CONVERT2TIMEERROR = "Unable to convert to Time: '";
	private static final String CONVERT2TIMESTAMPERROR = "Unable to convert to Timestamp: '";
	/**
	 * Text form of booleans in character columns. On reading, only the exact string "1" counts as
	 * true, so "true", " 1" or "" all read back as false.
	 */
	private static final String BOOLEAN_TRUE = "1";
	private static final String BOOLEAN_FALSE = "0";
	
	/**
	 * Passes the jar file straight to ExternalDbi; no other state is set up here.
	 */
	public JdbcExternalDbi(File jarFile) {
		super(jarFile);
	}
	
	/**
	 * Each subclass supplies the JDBC driver class name for its database.
	 */
	public abstract String getDriverClassname();

	/**
	 * Returns default AP data type using jdbc type supplied as input parameter.
	 * AP type codes: 30 text, 34 whole number, 37 decimal, 38 single choice,
	 * 42 multiple choice, 43 boolean, 44 date, 46 time, 47 timestamp, 48 image, 932 binary.
	 */
	@Override
	public int getDefaultApType(int dbtype){
		// BIT and BOOLEAN both give 43, and every integer width gives 34. Any code not listed,
		// such as Types.ARRAY, falls back to 30, so an unknown column is still offered as text.
		switch (dbtype) {
		case Types.BIT:			return 43;
		case Types.TINYINT:		return 34;
		case Types.BIGINT:		return 34;
		case Types.INTEGER:		return 34;
		case Types.SMALLINT:	return 34;
		case Types.LONGVARBINARY:return 48;
		case Types.VARBINARY:	return 48;
		case Types.BINARY:		return 48;
		case Types.BLOB:		return 48;
		case Types.LONGVARCHAR:	return 30;
		case Types.CHAR:		return 30;
		case Types.VARCHAR:		return 30;
		case Types.CLOB:		return 30;
		case Types.NUMERIC:		return 37;
		case Types.DECIMAL:		return 37;
		case Types.FLOAT:		return 37;
		case Types.REAL:		return 37;
		case Types.DOUBLE:		return 37;
		case Types.BOOLEAN:		return 43;
		case Types.DATE:		return 44;
		case Types.TIME:		return 46;
		case Types.TIMESTAMP:	return 47;
		default:
			return 30;
		}
	}
	
	/**
	 * Not an exact inverse of getDefaultApType. 37 becomes FLOAT although NUMERIC, DECIMAL and
	 * DOUBLE also map to 37; 38 and 42 become VARCHAR, which reads back as 30; 932 becomes
	 * LONGVARBINARY, which reads back as 48. Unknown AP codes default to VARCHAR.
	 */
	@Override
	public int getDefaultDbType(int aptype){
		switch (aptype) {
		case 30:	return Types.VARCHAR;
		case 34:	return Types.INTEGER;
		case 37:	return Types.FLOAT;
		case 38:	return Types.VARCHAR;
		case 42:	return Types.VARCHAR;
		case 43:	return Types.BOOLEAN;
		case 44:	return Types.DATE;
		case 46:	return Types.TIME;
		case 47:	return Types.TIMESTAMP;
		case 48:	return Types.LONGVARBINARY;
		case 932:	return Types.LONGVARBINARY;
		default:
			return Types.VARCHAR;
		}
	}
	
	/**
	 * Left to subclasses, which render a JDBC type code as database-specific text.
	 */
	public abstract String getDefaultDbTypeAsString(int dbtype);

	/**
	 * Parses the AP text value into the requested SQL type. Numeric parse failures do not throw:
	 * the helpers record an error on ret and store 0. Date, time and timestamp text must match the
	 * java.sql valueOf formats "yyyy-[m]m-[d]d", "hh:mm:ss" and "yyyy-[m]m-[d]d hh:mm:ss[.f...]".
	 * Any SQL type not listed throws UnsupportedConversionException tagged with source code 30.
	 */
	@Override
	public JdbcDataObject convertText2Db(APDataObject data,int sqlType,EDField fld)throws ExternalDbiException{
		JdbcDataObject ret = new JdbcDataObject();
		String td = data.getTextData();
		switch(sqlType){
		case Types.LONGNVARCHAR:
		case Types.LONGVARCHAR:
			ret.setLongvarcharData(td,fld);
			break;
		case Types.BIGINT:
			// BIGINT goes through the long parser, so text such as "3000000000" survives; the
			// narrower integer types use the int parser and would reject it.
			ret.setBigintData(convertText2long(ret,td));
			break;
		case Types.TINYINT:
			ret.setTinyintData(convertText2int(ret,td));
			break;
		case Types.SMALLINT:
			ret.setSmallIntData(convertText2int(ret,td));
			break;
		case Types.INTEGER:
			ret.setIntegerData(convertText2int(ret,td));
			break;
		// FLOAT is parsed at float precision, while REAL, DOUBLE, NUMERIC and DECIMAL are parsed
		// as double.
		case Types.FLOAT:
			ret.setFloatData(convertText2Float(ret,td));
			break;
		case Types.REAL:
			ret.setRealData(convertText2Double(ret,td));
			break;
		case Types.DOUBLE:
			ret.setDoubleData(convertText2Double(ret,td));
			break;
		case Types.NUMERIC:	
			ret.setNumericData(convertText2Double(ret,td));
			break;
		case Types.DECIMAL:
			ret.setDecimalData(convertText2Double(ret,td));
			break;
		case Types.NCHAR:
		case Types.CHAR:
			ret.setCharData(td,fld);
			break;
		case Types.NVARCHAR:
		case Types.VARCHAR:
			ret.setVarcharData(td,fld);
			break;
		case Types.BOOLEAN:
			// Only the exact text "1" becomes true, which matches what convertDb2Text writes for a
			// BOOLEAN column.
			ret.setBooleanData(td.equals(BOOLEAN_TRUE));
			break;
		case Types.DATE:
			try {
				ret.setDateData(java.sql.Date.valueOf(td));
			} catch (Exception ex) {
				// The parse exception is swallowed so the caller sees the problem through the
				// conversion error; ret then carries no date value.
				ret.setConversionError(CONVERT2DATEERROR + td + "'");
			}
			break;
		case Types.TIME:
			try {
				ret.setTimeData(java.sql.Time.valueOf(td));
			} catch (Exception ex) {
				ret.setConversionError(CONVERT2TIMEERROR + td + "'");
			}
			break;
		case Types.TIMESTAMP:
			try {
				ret.setTimestampData(java.sql.Timestamp.valueOf(td));
			} catch (Exception ex) {
				ret.setConversionError(CONVERT2TIMESTAMPERROR + td + "'");
			}
			break;
		case Types.CLOB:
			ret.setClobData(td);
			break;
		default:
			// The first argument identifies the source AP type (30, text) in the exception.
			throw new UnsupportedConversionException(30,sqlType);
		}
		return ret;
	}
	
	/**
	 * Widens the whole-number value into each numeric column type, and writes its decimal string
	 * into character columns. For BOOLEAN only the value 1 gives true, so 2 or -1 are stored as
	 * false. Date, time and binary targets are rejected with code 34.
	 */
	@Override
	public JdbcDataObject convertWhole2Db(APDataObject data,int sqlType,EDField fld)throws ExternalDbiException{
		JdbcDataObject ret = new JdbcDataObject();
		switch(sqlType){
		case Types.LONGNVARCHAR:
		case Types.LONGVARCHAR:
			ret.setLongvarcharData(String.valueOf(data.getWholeData()),fld);
			break;
		case Types.BIGINT:
			ret.setBigintData(data.getWholeData());
			break;
		case Types.TINYINT:
			// No range check is made here; the value goes to the setter as is, even for the narrow
			// TINYINT and SMALLINT columns.
			ret.setTinyintData(data.getWholeData());
			break;
		case Types.SMALLINT:
			ret.setSmallIntData(data.getWholeData());
			break;
		case Types.INTEGER:
			ret.setIntegerData(data.getWholeData());
			break;
		case Types.FLOAT:
			ret.setFloatData(data.getWholeData());
			break;
		case Types.REAL:
			ret.setRealData(data.getWholeData());
			break;
		case Types.DOUBLE:
			ret.setDoubleData(data.getWholeData());
			break;
		case Types.NUMERIC:	
			ret.setNumericData(data.getWholeData());
			break;
		case Types.DECIMAL:
			ret.setDecimalData(data.getWholeData());
			break;
		case Types.NCHAR:
		case Types.CHAR:
			ret.setCharData(String.valueOf(data.getWholeData()),fld);
			break;
		case Types.NVARCHAR:
		case Types.VARCHAR:
			ret.setVarcharData(String.valueOf(data.getWholeData()),fld);
			break;
		case Types.BOOLEAN:
			ret.setBooleanData(data.getWholeData()==1);
			break;
		default:
			throw new UnsupportedConversionException(34,sqlType);
		}
		return ret;
	}
	
	/**
	 * Casts to integer types truncate toward zero, so 2.9 stores 2 and -2.9 stores -2, and values
	 * out of range saturate under Java narrowing: 1e10 becomes 2147483647 for INTEGER. Character
	 * columns receive String.valueOf, so 5.0 is written as "5.0". Unsupported targets are rejected
	 * with code 37.
	 */
	@Override
	public JdbcDataObject convertDecimal2Db(APDataObject data,int sqlType,EDField fld)throws ExternalDbiException{
		JdbcDataObject ret = new JdbcDataObject();
		switch(sqlType){
		case Types.LONGNVARCHAR:
		case Types.LONGVARCHAR:
			ret.setLongvarcharData(String.valueOf(data.getDecimalData()),fld);
			break;
		case Types.BIGINT:
			ret.setBigintData((long)data.getDecimalData());
			break;
		case Types.TINYINT:
			ret.setTinyintData((int)data.getDecimalData());
			break;
		case Types.SMALLINT:
			ret.setSmallIntData((int)data.getDecimalData());
			break;
		case Types.INTEGER:
			ret.setIntegerData((int)data.getDecimalData());
			break;
		case Types.FLOAT:
			ret.setFloatData((float)data.getDecimalData());
			break;
		case Types.REAL:
			ret.setRealData(data.getDecimalData());
			break;
		case Types.DOUBLE:
			ret.setDoubleData(data.getDecimalData());
			break;
		case Types.NUMERIC:	
			ret.setNumericData(data.getDecimalData());
			break;
		case Types.DECIMAL:
			ret.setDecimalData(data.getDecimalData());
			break;
		case Types.NCHAR:
		case Types.CHAR:
			ret.setCharData(String.valueOf(data.getDecimalData()),fld);
			break;
		case Types.NVARCHAR:
		case Types.VARCHAR:
			ret.setVarcharData(String.valueOf(data.getDecimalData()),fld);
			break;
		default:
			throw new UnsupportedConversionException(37,sqlType);
		}
		return ret;
	}
	
	/**
	 * Replaces the stored answer IDs with their answer texts before choosing a column, so only
	 * character column types are accepted. A lookup failure is recorded on ret rather than thrown.
	 */
	@Override
	public JdbcDataObject convertSingle2Db(APDataObject data,int sqlType,EDField fld)throws ExternalDbiException{
		JdbcDataObject ret = new JdbcDataObject();
		String convertedData = convertAnswers2String(ret,data.getSingleData(),data.getMapObject());
		switch(sqlType){
		case Types.LONGNVARCHAR:
		case Types.LONGVARCHAR:
			ret.setLongvarcharData(convertedData,fld);
			break;
		case Types.NCHAR:
		case Types.CHAR:
			ret.setCharData(convertedData,fld);
			break;
		case Types.NVARCHAR:
		case Types.VARCHAR:
			ret.setVarcharData(convertedData,fld);
			break;
		default:
			throw new UnsupportedConversionException(38,sqlType);
		}
		return ret;
	}
	
	@Override
	public JdbcDataObject convertMultiple2Db(APDataObject data,int sqlType,EDField fld)throws ExternalDbiException{
		JdbcDataObject ret = new JdbcDataObject();
		String convertedData = convertAnswers2String(ret,data.getMultipleData(),data.getMapObject());
		switch(sqlType){
		case Types.LONGNVARCHAR:
		case Types.LONGVARCHAR:
			ret.setLongvarcharData(convertedData,fld);
			break;
		case Types.NCHAR:
		case Types.CHAR:
			ret.setCharData(convertedData,fld);
			break;
		case Types.NVARCHAR:
		case Types.VARCHAR:
			ret.setVarcharData(convertedData,fld);
			break;
		default:
			throw new UnsupportedConversionException(42,sqlType);
		}
		return ret;
	}
	/**
	 * Maps the encoded answer IDs to answer texts joined by the map object's delimiter. For
	 * example, IDs 3 and 7 with texts Red and Blue and delimiter ";" give "Red;Blue". Null input
	 * returns null and empty input returns "". At the first non-numeric ID or unknown answer, an
	 * error is recorded on jdo and the loop stops, so the texts gathered so far are still
	 * returned.
	 */
	String convertAnswers2String(JdbcDataObject jdo,String answersData,MapObject mo){
		StringBuffer sb = new StringBuffer();
		if (answersData == null){
			return null;
		}
		else if (answersData.length() == 0 ){
			return "";
		}
		final Vector ids = APUTypesTools.parseMultiSingleChoiceAnswers(answersData);
		Iterator it = ids.iterator();
		while (it.hasNext()){
			String tmpdata = (String)it.next();
			int id;
			try {
				id = Integer.parseInt(tmpdata);
			} catch (Exception ex) {
				jdo.setConversionError("Unable to convert answer ID='"+tmpdata+"' to integer for "+mo.getTableName()+"."+mo.getFieldName());
				break;
			}
			MapObjectAnswer moa = mo.findAnswerById(id);
			if (moa == null){
				jdo.setConversionError("Unable to find Answer text for ID="+id+" for "+mo.getTableName()+"."+mo.getFieldName());
				break;
			}
			// The delimiter goes only between texts, never before the first one or after the last.
			if (sb.length() != 0){
				sb.append(mo.getDelimiter());
			}
			sb.append(moa.getText());
		}
		return sb.toString();
	}
	/**
	 * The reverse of convertAnswers2String: it splits the stored text, trims each token, looks
	 * each up by text, and re-encodes the IDs with APUTypesTools. StringTokenizer treats every
	 * character of the delimiter as a separator and skips empty tokens, so "Red;;Blue" with ";"
	 * yields Red and Blue. At the first unknown text an error is recorded on ado and the loop
	 * stops, but the IDs found so far are still encoded.
	 */
	String convertString2Answers(APDataObject ado,String answersData,MapObject mo){
		Vector answerids = new Vector();
		if (answersData == null){
			return null;
		}
		else if (answersData.length() == 0 ){
			return "";
		}
		final Vector answersText = new Vector();
		// With no delimiter the whole string is one answer text, and unlike the tokenized branch
		// it is not trimmed.
		if (mo.getDelimiter() == null || mo.getDelimiter().length() == 0 ){
			answersText.add(answersData);
		}
		else {
			StringTokenizer st = new StringTokenizer(answersData,mo.getDelimiter());
			while (st.hasMoreTokens()){
				answersText.add(st.nextToken().trim());
			}
		}
		Iterator it = answersText.iterator();
		while (it.hasNext()){
			String tmpdata = (String)it.next();
			MapObjectAnswer moa = mo.findAnswerByText(tmpdata);
			if (moa == null){
				ado.setConversionError("Unable to find Answer Id for TEXT='"+tmpdata +"' for "+mo.getTableName()+"."+mo.getFieldName());
				break;
			}
			answerids.add(String.valueOf(moa.getId()));
		}
		return APUTypesTools.createMultiSingleChoiceAnswers(answerids);
	}
	/**
	 * Character columns receive "1" or "0", BIT receives 1 or 0, and BOOLEAN receives the value
	 * itself. These forms are what convertDb2Boolean expects when reading back.
	 */
	@Override
	public JdbcDataObject convertBoolean2Db(APDataObject data,int sqlType,EDField fld)throws ExternalDbiException{
		JdbcDataObject ret = new JdbcDataObject();
		switch(sqlType){
		case Types.LONGNVARCHAR:
		case Types.LONGVARCHAR:
			ret.setLongvarcharData((data.getBooleanData())?BOOLEAN_TRUE:BOOLEAN_FALSE,fld);
			break;
		case Types.NCHAR:
		case Types.CHAR:
			ret.setCharData((data.getBooleanData())?BOOLEAN_TRUE:BOOLEAN_FALSE,fld);
			break;
		case Types.NVARCHAR:
		case Types.VARCHAR:
			ret.setVarcharData(((data.getBooleanData())?BOOLEAN_TRUE:BOOLEAN_FALSE),fld);
			break;
		case Types.BIT:
			ret.setBitData((data.getBooleanData())?1:0);
			break;
		case Types.BOOLEAN:
			ret.setBooleanData(data.getBooleanData());
			break;
		default:
			throw new UnsupportedConversionException(43,sqlType);
		}
		return ret;
	}
	/**
	 * Character columns get java.sql.Date.toString, in the form yyyy-mm-dd. A TIMESTAMP column
	 * keeps the full millisecond value, including any time of day carried by the DateTime.
	 */
	@Override
	public JdbcDataObject convertDate2Db(APDataObject data,int sqlType,EDField fld)throws ExternalDbiException{
		JdbcDataObject ret = new JdbcDataObject();
		switch(sqlType){
		case Types.LONGNVARCHAR:
		case Types.LONGVARCHAR:
			ret.setLongvarcharData((new java.sql.Date(data.getDateData().getTime())).toString(),fld);
			break;
		case Types.NCHAR:
		case Types.CHAR:
			ret.setCharData((new java.sql.Date(data.getDateData().getTime())).toString(),fld);
			break;
		case Types.NVARCHAR:
		case Types.VARCHAR:
			ret.setVarcharData((new java.sql.Date(data.getDateData().getTime())).toString(),fld);
			break;
		case Types.DATE:
			ret.setDateData(new java.sql.Date(data.getDateData().getTime()));
			break;
		case Types.TIMESTAMP:
			ret.setTimestampData(new java.sql.Timestamp(data.getDateData().getTime()));
			break;
		default:
			throw new UnsupportedConversionException(44,sqlType);
		}
		return ret;
	}
	/**
	 * Character columns get java.sql.Time.toString, hh:mm:ss, so milliseconds are dropped in text
	 * form. TIME and TIMESTAMP columns keep the full millisecond value.
	 */
	@Override
	public JdbcDataObject convertTime2Db(APDataObject data,int sqlType,EDField fld)throws ExternalDbiException{
		JdbcDataObject ret = new JdbcDataObject();
		switch(sqlType){
		case Types.LONGNVARCHAR:
		case Types.LONGVARCHAR:
			ret.setLongvarcharData((new java.sql.Time(data.getTimeData().getTime())).toString(),fld);
			break;
		case Types.NCHAR:
		case Types.CHAR:
			ret.setCharData((new java.sql.Time(data.getTimeData().getTime())).toString(),fld);
			break;
		case Types.NVARCHAR:
		case Types.VARCHAR:
			ret.setVarcharData((new java.sql.Time(data.getTimeData().getTime())).toString(),fld);
			break;
		case Types.TIME:
			ret.setTimeData(new java.sql.Time(data.getTimeData().getTime()));
			break;
		case Types.TIMESTAMP:
			ret.setTimestampData(new java.sql.Timestamp(data.getTimeData().getTime()));
			break;
		default:
			throw new UnsupportedConversionException(46,sqlType);
		}
		return ret;
	}
	/**
	 * Only a TIMESTAMP column can hold an AP timestamp; every other target is rejected with code
	 * 47.
	 */
	@Override
	public JdbcDataObject convertTimeStamp2Db(APDataObject data,int sqlType,EDField fld)throws ExternalDbiException{
		JdbcDataObject ret = new JdbcDataObject();
		switch(sqlType){
		case Types.TIMESTAMP:
			// A DateTime flagged as having no date-time is written as a null timestamp rather than
			// as its millisecond value.
			if (data.getTimestampData().isNoDateTime()){
				ret.setTimestampData(null);
			} else {
				ret.setTimestampData(new java.sql.Timestamp(data.getTimestampData().getTime()));
			}
			break;
		default:
			throw new UnsupportedConversionException(47,sqlType);
		}
		return ret;
	}
	/**
	 * The image bytes are passed unchanged. The sized binary setters also receive fld, but BLOB
	 * does not.
	 */
	@Override
	public JdbcDataObject convertImage2Db(APDataObject data,int sqlType,EDField fld)throws ExternalDbiException{
		JdbcDataObject ret = new JdbcDataObject();
		switch(sqlType){
		case Types.LONGVARBINARY:
			ret.setLongvarbinaryData(data.getImageData(),fld);
			break;
		case Types.VARBINARY:
			ret.setVarbinaryData(data.getImageData(),fld);
			break;
		case Types.BINARY:
			ret.setBinaryData(data.getImageData(),fld);
			break;
		case Types.BLOB:
			ret.setBlobData(data.getImageData());
			break;
		default:
			throw new UnsupportedConversionException(48,sqlType);
		}
		return ret;
	}
	@Override
	public JdbcDataObject convertBinary2Db(APDataObject data,int sqlType,EDField fld)throws ExternalDbiException{
		// The stored binary is unwrapped to raw bytes before the switch; convertDb2Binary wraps
		// them again with APUBinary.createFromRawData, so the two are inverse steps.
		byte rawData[] = APUBinary.extractRawData(data.getBinaryData());
		JdbcDataObject ret = new JdbcDataObject();
		switch(sqlType){
		case Types.LONGVARBINARY:
			ret.setLongvarbinaryData(rawData,fld);
			break;
		case Types.VARBINARY:
			ret.setVarbinaryData(rawData,fld);
			break;
		case Types.BINARY:
			ret.setBinaryData(rawData,fld);
			break;
		case Types.BLOB:
			ret.setBlobData(rawData);
			break;
		default:
			throw new UnsupportedConversionException(932,sqlType);
		}
		return ret;
	}
	
	/**
	 * Dispatches on the type recorded in the JDBC object itself rather than on a parameter.
	 * Numbers use Java's string forms, so a DOUBLE of 3 becomes "3.0". BOOLEAN becomes "1" or "0",
	 * which convertText2Db turns back into the same boolean. Dates and times use the java.sql
	 * toString forms.
	 */
	@Override
	public APDataObject convertDb2Text(JdbcDataObject data)throws ExternalDbiException{
		APDataObject ret = new APDataObject();
		switch (data.getMyType()) {
		case Types.LONGNVARCHAR:
		case Types.LONGVARCHAR:
			ret.setTextData(data.getLongvarcharData());
			break;
		case Types.BIGINT:
			ret.setTextData(String.valueOf(data.getBigintData()));
			break;
		case Types.TINYINT:
			ret.setTextData(String.valueOf(data.getTinyintData()));
			break;
		case Types.SMALLINT:
			ret.setTextData(""+data.getSmallIntData());
			break;
		case Types.INTEGER:
			ret.setTextData(""+data.getIntegerData());
			break;
		case Types.FLOAT:
			ret.setTextData(""+data.getFloatData());
			break;
		case Types.REAL:
			ret.setTextData(""+data.getRealData());
			break;
		case Types.DOUBLE:
			ret.setTextData(""+data.getDoubleData());
			break;
		case Types.NUMERIC:	
			ret.setTextData(""+data.getNumericData());
			break;
		case Types.DECIMAL:
			ret.setTextData(""+data.getDecimalData());
			break;
		case Types.NCHAR:
		case Types.CHAR:
			ret.setTextData(data.getCharData());
			break;
		case Types.NVARCHAR:
		case Types.VARCHAR:
			ret.setTextData(data.getVarcharData());
			break;
		case Types.BOOLEAN:
			ret.setTextData((data.getBooleanData())?BOOLEAN_TRUE:BOOLEAN_FALSE);
			break;
		case Types.DATE:
			ret.setTextData(data.getDateData().toString());
			break;
		case Types.TIME:
			ret.setTextData(data.getTimeData().toString());
			break;
		case Types.TIMESTAMP:
			ret.setTextData(data.getTimestampData().toString());
			break;
		case Types.CLOB:
			ret.setTextData(data.getClobData());
			break;
		default:
			throw new UnsupportedConversionException(30,data.getMyType());
		}
		return ret;
	}
	/**
	 * Character sources are parsed as int, so "12.5" fails, records an error and stores 0.
	 * Floating-point sources are truncated, so 7.9 becomes 7. BOOLEAN becomes 1 or 0.
	 */
	@Override
	public APDataObject convertDb2Whole(JdbcDataObject data)throws ExternalDbiException{
		APDataObject ret = new APDataObject();
		switch (data.getMyType()) {
		case Types.LONGNVARCHAR:
		case Types.LONGVARCHAR:
			ret.setWholeData(convertText2int(ret,data.getLongvarcharData()));
			break;
		case Types.BIGINT:
			// The int cast keeps only the low 32 bits, so a BIGINT of 4294967297 becomes 1.
			ret.setWholeData((int)data.getBigintData());
			break;
		case Types.TINYINT:
			ret.setWholeData(data.getTinyintData());
			break;
		case Types.SMALLINT:
			ret.setWholeData(data.getSmallIntData());
			break;
		case Types.INTEGER:
			ret.setWholeData(data.getIntegerData());
			break;
		case Types.FLOAT:
			ret.setWholeData((int)data.getFloatData());
			break;
		case Types.REAL:
			ret.setWholeData((int)data.getRealData());
			break;
		case Types.DOUBLE:
			ret.setWholeData((int)data.getDoubleData());
			break;
		case Types.NUMERIC:	
			ret.setWholeData((int)data.getNumericData());
			break;
		case Types.DECIMAL:
			ret.setWholeData((int)data.getDecimalData());
			break;
		case Types.NCHAR:
		case Types.CHAR:
			ret.setWholeData(convertText2int(ret,data.getCharData()));
			break;
		case Types.NVARCHAR:
		case Types.VARCHAR:
			ret.setWholeData(convertText2int(ret,data.getVarcharData()));
			break;
		case Types.BOOLEAN:
			ret.setWholeData(data.getBooleanData()?1:0);
			break;
		default:
			throw new UnsupportedConversionException(34,data.getMyType());
		}
		return ret;
	}
	/**
	 * Integer sources are widened to double, and BIGINT values above 2^53 can lose precision.
	 * Character sources go through Double.parseDouble, which ignores surrounding whitespace and
	 * accepts forms such as "1e3", giving 1000.0.
	 */
	@Override
	public APDataObject convertDb2Decimal(JdbcDataObject data)throws ExternalDbiException{
		APDataObject ret = new APDataObject();
		switch (data.getMyType()) {
		case Types.LONGNVARCHAR:
		case Types.LONGVARCHAR:
			ret.setDecimalData(convertText2Double(ret,data.getLongvarcharData()));
			break;
		case Types.BIGINT:
			ret.setDecimalData(data.getBigintData());
			break;
		case Types.TINYINT:
			ret.setDecimalData(data.getTinyintData());
			break;
		case Types.SMALLINT:
			ret.setDecimalData(data.getSmallIntData());
			break;
		case Types.INTEGER:
			ret.setDecimalData(data.getIntegerData());
			break;
		case Types.FLOAT:
			ret.setDecimalData(data.getFloatData());
			break;
		case Types.REAL:
			ret.setDecimalData(data.getRealData());
			break;
		case Types.DOUBLE:
			ret.setDecimalData(data.getDoubleData());
			break;
		case Types.NUMERIC:	
			ret.setDecimalData(data.getNumericData());
			break;
		case Types.DECIMAL:
			ret.setDecimalData(data.getDecimalData());
			break;
		case Types.NCHAR:
		case Types.CHAR:
			ret.setDecimalData(convertText2Double(ret,data.getCharData()));
			break;
		case Types.NVARCHAR:
		case Types.VARCHAR:
			ret.setDecimalData(convertText2Double(ret,data.getVarcharData()));
			break;
		default:
			throw new UnsupportedConversionException(37,data.getMyType());
		}
		return ret;
	}
	/**
	 * Takes the text from a character column and maps each answer text back to its ID, using the
	 * map object carried by the JDBC object. Lookup errors are recorded on ret.
	 */
	@Override
	public APDataObject convertDb2Single(JdbcDataObject data)throws ExternalDbiException{
		APDataObject ret = new APDataObject();
		String strdata;
		switch (data.getMyType()) {
		case Types.LONGNVARCHAR:
		case Types.LONGVARCHAR:
			strdata = data.getLongvarcharData();
			break;
		case Types.NCHAR:
		case Types.CHAR:
			strdata = data.getCharData();
			break;
		case Types.NVARCHAR:
		case Types.VARCHAR:
			strdata = data.getVarcharData();
			break;
		default:
			throw new UnsupportedConversionException(38,data.getMyType());
		}
		ret.setSingleData(convertString2Answers(ret,strdata,data.getMapObject()));
		return ret;
	}
	/**
	 * Same flow as convertDb2Single, storing the result as multiple-choice data and rejecting
	 * non-character sources with code 42.
	 */
	@Override
	public APDataObject convertDb2Multiple(JdbcDataObject data)throws ExternalDbiException{
		APDataObject ret = new APDataObject();
		String strdata;
		switch (data.getMyType()) {
		case Types.LONGNVARCHAR:
		case Types.LONGVARCHAR:
			strdata = data.getLongvarcharData();
			break;
		case Types.NCHAR:
		case Types.CHAR:
			strdata = data.getCharData();
			break;
		case Types.NVARCHAR:
		case Types.VARCHAR:
			strdata = data.getVarcharData();
			break;
		default:
			throw new UnsupportedConversionException(42,data.getMyType());
		}
		ret.setMultipleData(convertString2Answers(ret,strdata,data.getMapObject()));
		return ret;
	}
	/**
	 * Character sources are true only when they equal "1" exactly, and BIT only when it equals 1,
	 * mirroring convertBoolean2Db.
	 */
	@Override
	public APDataObject convertDb2Boolean(JdbcDataObject data)throws ExternalDbiException{
		APDataObject ret = new APDataObject();
		switch (data.getMyType()) {
		case Types.LONGNVARCHAR:
		case Types.LONGVARCHAR:
			ret.setBooleanData(data.getLongvarcharData().equals(BOOLEAN_TRUE));
			break;
		case Types.NCHAR:
		case Types.CHAR:
			ret.setBooleanData(data.getCharData().equals(BOOLEAN_TRUE));
			break;
		case Types.NVARCHAR:
		case Types.VARCHAR:
			ret.setBooleanData(data.getVarcharData().equals(BOOLEAN_TRUE));
			break;
		case Types.BIT:
			ret.setBooleanData(data.getBitData()==1);
			break;
		case Types.BOOLEAN:
			ret.setBooleanData(data.getBooleanData());
			break;
		default:
			throw new UnsupportedConversionException(43,data.getMyType());
		}
		return ret;
	}
	/**
	 * Character sources must parse with java.sql.Date.valueOf, otherwise the error is recorded and
	 * no date is set. A TIMESTAMP source keeps its full value and is then marked as having no time
	 * part.
	 */
	@Override
	public APDataObject convertDb2Date(JdbcDataObject data)throws ExternalDbiException{
		APDataObject ret = new APDataObject();
		switch (data.getMyType()) {
		case Types.LONGNVARCHAR:
		case Types.LONGVARCHAR:
			try {
				ret.setDateData(new DateTime(java.sql.Date.valueOf(data.getLongvarcharData()).getTime()));
			} catch (Exception ex) {
				ret.setConversionError(CONVERT2DATEERROR + data.getLongvarcharData() + "'");
			}
			break;
		case Types.NCHAR:
		case Types.CHAR:
			try {
				ret.setDateData(new DateTime(java.sql.Date.valueOf(data.getCharData()).getTime()));
			} catch (Exception ex) {
				ret.setConversionError(CONVERT2DATEERROR + data.getCharData() + "'");
			}
			break;
		case Types.NVARCHAR:
		case Types.VARCHAR:
			try {
				ret.setDateData(new DateTime(java.sql.Date.valueOf(data.getVarcharData()).getTime()));
			} catch (Exception ex) {
				ret.setConversionError(CONVERT2DATEERROR + data.getVarcharData() + "'");
			}
			break;
		case Types.DATE:
			ret.setDateData(new DateTime(data.getDateData().getTime()));
			break;
		case Types.TIMESTAMP:
			ret.setDateData(new DateTime(data.getTimestampData().getTime()));
			// setNoTime runs after the DateTime is stored, so it changes the object the result
			// holds.
			ret.getDateData().setNoTime();
			break;
		default:
			throw new UnsupportedConversionException(44,data.getMyType());
		}
		return ret;
	}
	/**
	 * Mirrors convertDb2Date for times. Text must match hh:mm:ss, and a TIMESTAMP source is marked
	 * as having no date part.
	 */
	@Override
	public APDataObject convertDb2Time(JdbcDataObject data)throws ExternalDbiException{
		APDataObject ret = new APDataObject();
		switch (data.getMyType()) {
		case Types.LONGNVARCHAR:
		case Types.LONGVARCHAR:
			try {
				ret.setTimeData(new DateTime(java.sql.Time.valueOf(data.getLongvarcharData()).getTime()));
			} catch (Exception ex) {
				ret.setConversionError(CONVERT2TIMEERROR + data.getLongvarcharData() + "'");
			}
			break;
		case Types.NCHAR:
		case Types.CHAR:
			try {
				ret.setTimeData(new DateTime(java.sql.Time.valueOf(data.getCharData()).getTime()));
			} catch (Exception ex) {
				ret.setConversionError(CONVERT2TIMEERROR + data.getCharData() + "'");
			}
			break;
		case Types.NVARCHAR:
		case Types.VARCHAR:
			try {
				ret.setTimeData(new DateTime(java.sql.Time.valueOf(data.getVarcharData()).getTime()));
			} catch (Exception ex) {
				ret.setConversionError(CONVERT2TIMEERROR + data.getVarcharData() + "'");
			}
			break;
		case Types.TIME:
			ret.setTimeData(new DateTime(data.getTimeData().getTime()));
			break;
		case Types.TIMESTAMP:
			ret.setTimeData(new DateTime(data.getTimestampData().getTime()));
			ret.getTimeData().setNoDate();
			break;
		default:
			throw new UnsupportedConversionException(46,data.getMyType());
		}
		return ret;
	}
	/**
	 * Only a TIMESTAMP column converts; its milliseconds become the DateTime.
	 */
	@Override
	public APDataObject convertDb2TimeStamp(JdbcDataObject data)throws ExternalDbiException{
		APDataObject ret = new APDataObject();
		switch (data.getMyType()) {
		case Types.TIMESTAMP:
			ret.setTimestampData(new DateTime(data.getTimestampData().getTime()));
			break;
		default:
			throw new UnsupportedConversionException(47,data.getMyType());
		}
		return ret;
	}
	/**
	 * The raw bytes of any binary column type become the image value unchanged.
	 */
	@Override
	public APDataObject convertDb2Image(JdbcDataObject data)throws ExternalDbiException{
		APDataObject ret = new APDataObject();
		switch (data.getMyType()) {
		case Types.LONGVARBINARY:
			ret.setImageData(data.getLongvarbinaryData());
			break;
		case Types.VARBINARY:
			ret.setImageData(data.getVarbinaryData());
			break;
		case Types.BINARY:
			ret.setImageData(data.getBinaryData());
			break;
		case Types.BLOB:
			ret.setImageData(data.getBlobData());
			break;
		default:
			throw new UnsupportedConversionException(48,data.getMyType());
		}
		return ret;
	}
	/**
	 * The raw column bytes are wrapped with APUBinary.createFromRawData, the inverse of the
	 * extractRawData step in convertBinary2Db.
	 */
	@Override
	public APDataObject convertDb2Binary(JdbcDataObject data)throws ExternalDbiException{
		APDataObject ret = new APDataObject();
		switch (data.getMyType()) {
		case Types.LONGVARBINARY:
			ret.setBinaryData(APUBinary.createFromRawData(data.getLongvarbinaryData()));
			break;
		case Types.VARBINARY:
			ret.setBinaryData(APUBinary.createFromRawData(data.getVarbinaryData()));
			break;
		case Types.BINARY:
			ret.setBinaryData(APUBinary.createFromRawData(data.getBinaryData()));
			break;
		case Types.BLOB:
			ret.setBinaryData(APUBinary.createFromRawData(data.getBlobData()));
			break;
		default:
			throw new UnsupportedConversionException(48,data.getMyType());
		}
		return ret;
	}
	/**
	 * Shared by both conversion directions, so it takes Object and records the error on whichever
	 * result type it receives. On failure it returns 0, so the caller stores 0 alongside the
	 * error. A null td makes parseDouble throw, which is caught and recorded as "'null'".
	 */
	private double convertText2Double(Object ret, String td) {
		try {
			double d = Double.parseDouble(td);
			return d;
		} catch (Exception ex) {
			if (ret instanceof APDataObject){
				((APDataObject)ret).setConversionError(CONVERT2DOUBLEERROR + td + "'");
			} else if (ret instanceof JdbcDataObject){
				((JdbcDataObject)ret).setConversionError(CONVERT2DOUBLEERROR + td + "'");
			}
			return 0;
		}
	}
	/**
	 * Same pattern as convertText2Double, using Float.parseFloat.
	 */
	private float convertText2Float(Object ret, String td) {
		try {
			float f = Float.parseFloat(td);
			return f;
		} catch (Exception ex) {
			if (ret instanceof APDataObject){
				((APDataObject)ret).setConversionError(CONVERT2DOUBLEERROR + td + "'");
			} else if (ret instanceof JdbcDataObject){
				((JdbcDataObject)ret).setConversionError(CONVERT2DOUBLEERROR + td + "'");
			}
			return 0;
		}
	}
	/**
	 * Integer.parseInt accepts no whitespace and no fraction, so " 5" and "5.0" both record an
	 * error and return 0.
	 */
	private int convertText2int(Object ret, String td) {
		try {
			int d = Integer.parseInt(td);
			return d;
		} catch (Exception ex) {
			if (ret instanceof APDataObject){
				((APDataObject)ret).setConversionError(CONVERT2INTERROR + td + "'");
			} else if (ret instanceof JdbcDataObject){
				((JdbcDataObject)ret).setConversionError(CONVERT2INTERROR + td + "'");
			}
			return 0;
		}
	}
	/**
	 * Same pattern for long values, so "3000000000" parses here though it fails in
	 * convertText2int.
	 */
	private long convertText2long(Object ret, String td) {
		try {
			long l = Long.parseLong(td);
			return l;
		} catch (Exception ex) {
			if (ret instanceof APDataObject){
				((APDataObject)ret).setConversionError(CONVERT2LONGERROR + td + "'");
			} else if (ret instanceof JdbcDataObject){
				((JdbcDataObject)ret).setConversionError(CONVERT2LONGERROR + td + "'");
			}
			return 0;
		}
	}
	
	/**
	 * Requires a timestamp field on the top-level table and throws before any SQL if there is
	 * none. It returns the ResultSet while its Statement stays open, because closing the Statement
	 * would close the ResultSet the caller reads.
	 */
	@Override
	public ResultSet querryForDataHeaders(DataBaseIntegrationDescriptor dbi,Vector columnNames) throws Exception {
		Connection conn = (Connection)dbi.getConnector();
		final EDTable tbd = dbi.getMapper().getToplevelDataTable();
		final EDField tsfld = getTimestampField(tbd);
		if (tsfld == null) throw new Exception("Timestamp field is not defined for table "+tbd.getName());
		// columnNames belongs to the caller and is read inside createquerryDataHeadersSql after
		// the table call, so it also tells the caller the order of the key columns in each row.
		final String sql = createquerryDataHeadersSql(tbd,dbi.getMapper().getFilter(),tsfld,columnNames);
		final Statement st = conn.createStatement();
		final ResultSet rs = st.executeQuery(sql);
		return rs;
	}
	/**
	 * Builds "select <key columns>, <timestamp> from <table>" followed by the filter. The key
	 * columns are read from columnNames after the call on tbd, in that vector's order.
	 */
	private String createquerryDataHeadersSql(final EDTable tbd,final DbFilter flt,final EDField tsfld,final Vector columnNames) {
		final String specialFilter = getSpecialFilter();
		final StringBuffer sb = new StringBuffer(128);
		sb.append("select ");
		tbd.getSortedPkIndexColumnNames(columnNames);
		for (int i=0;i<columnNames.size();i++){
			if (i!=0) sb.append(", ");
			sb.append(getSafeName((String)columnNames.elementAt(i)));
		}
		// The timestamp column is always appended after the key columns, so it is the last column
		// in each result row.
		sb.append(", ");
		sb.append(getSafeName(tsfld.getName()));
		sb.append(" from ");
		sb.append(getSafeName(tbd.getName()));
		// When a subclass supplies a special filter, its text follows the table name and is
		// followed by the filter's raw SQL, if any. Otherwise the DbFilter appends its own clause.
		if (specialFilter != null){
			sb.append(specialFilter);
			sb.append(" ");
			if (flt.getSql()!=null ){
				sb.append(flt.getSql());
			}
		} else {
			flt.appendSqlStatement(sb);
		}
		return sb.toString();
	}
	/**
	 * Hook that returns null by default, which keeps the DbFilter's own clause in
	 * createquerryDataHeadersSql.
	 */
	public String getSpecialFilter(){
		return null;
	}
	
	/**
	 * Loads the top-level row matching the header's primary-key values, together with all child
	 * rows reachable through foreign keys. It requires exactly one match, then converts every
	 * column value to AP form in place.
	 */
	@Override
	public APDataHeader readData(DataBaseIntegrationDescriptor dbi, JdbcDataHeader hdr)throws Exception {
		final EDTable tbl = dbi.getMapper().getToplevelDataTable();
		final Vector headers = readDataForTable(dbi, tbl, hdr.getPkKeyValueHt(),null);
		if (headers.size()==0) throw new Exception("Unable to find record. Deleted?");
		if (headers.size()>1) throw new Exception("Multiple records found for primary key");
		final APDataHeader ret = (APDataHeader)headers.elementAt(0);
		convertData(dbi,ret);
		return ret;
	}

	/**
	 * For each raw column object, it skips unmapped columns and system fields, converts the rest
	 * to the type of the mapped data entry, and adds the result to the header. The first
	 * conversion error is thrown as an exception. It then recurses so that child headers are
	 * converted the same way.
	 */
	void convertData(DataBaseIntegrationDescriptor dbi,APDataHeader hdr) throws Exception {
		for (Enumeration en = hdr.getAllJdbcObjects();en.hasMoreElements();){
			final JdbcDataObject doj = (JdbcDataObject)en.nextElement();
			if (doj.getMapObject()==null || DataEntry.isSystemField(doj.getMapObject().getDataEntryId())) continue;
			final DataEntry de = dbi.getDataModel().getDataEntryById(doj.getMapObject().getDataEntryId());
			final APDataObject apdo = convertDb2Ap(doj,de.getEntryType().getDataEntryType(),doj.getMapObject().getDataEntryId());
			if (apdo.getConversionError() != null) throw new Exception(apdo.getConversionError());
			hdr.addEntry(apdo);
		}
		for (Iterator it=hdr.getHeadersIterator();it.hasNext();){
			convertData(dbi,(APDataHeader)it.next());
		}
	}
	/**
	 * Reads the matching rows of tbl, then follows each child data set of the table's data set to
	 * its table. For every row read, it builds the foreign-key lookup and recurses. Only this
	 * table's rows are returned; child rows hang off their parent headers through addHeader.
	 */
	Vector readDataForTable(DataBaseIntegrationDescriptor dbi, EDTable tbl,Hashtable pkkeysHt,APDataHeader parentHeader) throws Exception {
		final Vector headers = readDataForOneTable(dbi, tbl, pkkeysHt,parentHeader);
		final DataSet ds = dbi.getMapper().getDataSetByTableName(tbl.getName());
		if (ds == null) return headers;
		for (Iterator it = ds.getSetsIterator();it.hasNext();){
			final DataSet childds = (DataSet)it.next();
			final EDTable childTable = dbi.getMapper().getDbTableByDsId(childds.getId());
			if (childTable == null) continue;
			for (Iterator itHeaders=headers.iterator();itHeaders.hasNext();){
				final APDataHeader header = (APDataHeader)itHeaders.next();
				final Hashtable ht = createKeyToFindChildRecords(dbi.getMapper(),tbl,childTable,header);
				// A null key means the child table has no foreign key to this table, so that row
				// has no children to read.
				if (ht == null) continue;
				readDataForTable(dbi, childTable, ht,header);
			}
		}
		return headers;
	}
	/**
	 * Picks the first foreign key on the child whose referenced table name equals the parent's,
	 * ignoring case, and maps each foreign-key column to the parent row's value for the matching
	 * key column. If no foreign key matches, it returns null. Hashtable rejects null values, so a
	 * parent row lacking that key column makes put throw NullPointerException.
	 */
	Hashtable createKeyToFindChildRecords(Mapper map, EDTable parentTbl,
			EDTable childTbl, APDataHeader parentTblData) {
		final Hashtable ret = new Hashtable();
		EDForeignKey foundedFk = null;
		Iterator it = childTbl.getFkIndexesIterator();
		while(it.hasNext()){
			final EDForeignKey fk = (EDForeignKey)it.next();
			if (fk.getPkTableName().equalsIgnoreCase(parentTbl.getName())){
				foundedFk = fk;
				break;
			}
		}
		if (foundedFk==null) return null;
		for (it=foundedFk.getCorrespondingFieldsIterator();it.hasNext();){
			final EDForeignKey.CorrespondingFields cf = (EDForeignKey.CorrespondingFields)it.next();
			final JdbcDataObject dobj = parentTblData.findJdbcObject(cf.getPkField());
			ret.put(cf.getFkField(), dobj);
		}
		return ret;
	}

	/**
	 * Runs "select * from T where k1 = ? and k2 = ?", with one condition per entry of keysHt, and
	 * builds a new header for each row. Columns whose value was SQL NULL are left out of the
	 * header. When a parent header is given, each new header is also attached to it.
	 */
	Vector readDataForOneTable(DataBaseIntegrationDescriptor dbi, EDTable tbl,Hashtable keysHt,APDataHeader parentHeader) throws Exception {
		final Vector ret = new Vector();
		APDataHeader newHeader=null;
		final Vector fieldnames = new Vector();
		int numfields1=0;
		final Connection conn = (Connection)dbi.getConnector();
		final Mapper m = dbi.getMapper();
		final StringBuffer sb = new StringBuffer(128);
		sb.append("select * from ");
		sb.append(getSafeName(tbl.getName()));
		sb.append(" where ");
		int i=0;
		// The Hashtable enumeration order is not fixed, so fieldnames records the order used in
		// the SQL, and the binding loop below uses it to put each value at the matching parameter
		// index.
		for (final Enumeration en=keysHt.keys();en.hasMoreElements();){
			final String fn=(String)en.nextElement();
			if (fieldnames.size() != 0) sb.append(" and ");
			fieldnames.add(fn);
			sb.append(getSafeName(fn));
			sb.append(" = ? ");
		}
		final String sql = sb.toString();
		final PreparedStatement ps = conn.prepareStatement(sql);
		for (i=0;i<fieldnames.size();i++){
			final String fn = (String)fieldnames.elementAt(i);
			final JdbcDataObject dobj = (JdbcDataObject)keysHt.get(fn);
			dobj.setDataInPreparedStatement(ps, i+1);
		}
		final ResultSet rs = ps.executeQuery();
		final ResultSetMetaData rsmd = rs.getMetaData();
		while (rs.next()){
			newHeader = new APDataHeader();
			for (i=1;i<=rsmd.getColumnCount();i++){
				final String columnName = rsmd.getColumnName(i);
				final MapObject mo = m.findMapObject(tbl.getName(), columnName);
				final JdbcDataObject newdo = new JdbcDataObject(rs,i,rsmd,mo);
				// wasNull reports on the last column read from rs, so this depends on the
				// JdbcDataObject constructor having just read column i.
				if (!rs.wasNull()) newHeader.addJdbcObject(columnName, newdo);
				// The data set ID is overwritten for each mapped column, so the last mapped column
				// decides it.
				if (mo != null) newHeader.setDatasetId(mo.getDataSetId());
			}
			ret.add(newHeader);
			if (parentHeader != null){
				parentHeader.addHeader(newHeader);
			}
		}
		ps.close();rs.close();
		return ret;
	}
	/**
	 * Compares the project UIN with one fixed identifier. When it matches, the active-flag columns
	 * and the flag marking and deletion steps are skipped.
	 */
	public boolean isSpecialUKCase(DataBaseIntegrationDescriptor dbi) {
		return dbi.getProject().getUin().equals("3c8dbad4eae41edd_6b819e7a_134614641a3_-7ffd");
	}

	/**
	 * Writes this header's row, then recurses into child headers, so a parent row and any identity
	 * it generates exist before the children read the parent's key values in checkPkFk. For a
	 * top-level update with active-flag handling, existing rows are first marked inactive, and
	 * rows still inactive after the whole tree is written are removed afterwards.
	 */
	@Override
	public void writeData(DataBaseIntegrationDescriptor dbi, APDataHeader hdr,boolean isUpdate) throws Exception {
		if ((hdr.getParentHeader() == null) && isUpdate && dbi.isHandleActiveFlag()){
			processActiveFlagUpdateBeforeDataUpdate(dbi,hdr);
		}
		writeOneTable(dbi,hdr, isUpdate);
		for (int i=0;i<hdr.getHeadersCount();i++){
			writeData(dbi,hdr.getHeader(i),isUpdate);
		}
		if ((hdr.getParentHeader() == null) && isUpdate && dbi.isHandleActiveFlag()){
			processActiveFlagUpdateAfterDataUpdate(dbi,hdr);
		}
	}
	/**
	 * Headers whose data set maps to no table are skipped here, though writeData still visits
	 * their children. An update that changes no row falls back to an insert. Only the top-level
	 * row has its timestamp read back afterwards.
	 */
	void writeOneTable(DataBaseIntegrationDescriptor dbi,APDataHeader hdr,boolean isUpdate) throws Exception {
		final  Mapper map = dbi.getMapper();
		final EDTable tbl = map.getDbTableByDsId(hdr.getDatasetId());
		if (tbl == null) return;
		final Vector mapobjects = map.getMapObjectsForDataset(hdr.getDatasetId());
		if (isUpdate){
			final boolean recordUpdated = updateOneTable(hdr,mapobjects,  tbl,dbi);
			if (!recordUpdated) insertOneTable(hdr, mapobjects,  tbl,dbi);
		} else {
			insertOneTable(hdr, mapobjects,  tbl,dbi);
		}
		if (hdr.getParentHeader() == null){
			dbi.getDatabase().getDbi().readTimestampField(hdr,tbl,dbi);
		}
	}
	/**
	 * Adds the table's system-field map objects to the given list, leaving its other entries in
	 * place.
	 */
	void appendSystemFields(Vector mapobjects, Mapper map, EDTable tbl) {
		final Vector mos = map.getMapObjectsForTable(tbl.getName());
		for (Iterator it=mos.iterator();it.hasNext();){
			final MapObject mo = (MapObject)it.next();
			if (!DataEntry.isSystemField(mo.getDataEntryId())) continue;
			mapobjects.add(mo);
		}
	}

	/**
	 * Binds each entry of columnList in order. A parent foreign-key value from addParentObj wins
	 * over the header's own value. A missing value for an identity column returns false without
	 * executing, so writeOneTable inserts instead; a missing nullable column is bound as NULL; any
	 * other missing value throws with the SQL. It returns true when at least one row changed.
	 */
	boolean updateOneTable(APDataHeader hdr, Vector mapobjects, EDTable tbl,DataBaseIntegrationDescriptor dbi) throws Exception {
		final Hashtable addParentObj = new Hashtable();
		final Connection conn = (Connection)dbi.getConnector();
		final Vector columnList = new Vector();
		final String sql = getUpdateSql(mapobjects,tbl,dbi,columnList,hdr,addParentObj);
		final PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < columnList.size(); i++) {
			final String columnName = (String)columnList.elementAt(i);
			JdbcDataObject jobj = (JdbcDataObject)addParentObj.get(columnName);
			if (jobj == null) jobj = hdr.findJdbcObject(columnName);
			if (jobj != null) {
				jobj.setDataInPreparedStatement(ps, i + 1);
			} else {
				final EDField fld = tbl.getFieldByName(columnName);
				// No identity value is known for this header, so there is no row to update.
				if (fld.isIdentity()) {
					ps.close();
					return false;
				}
				if (fld.getAllowNull()) {
					ps.setNull(i + 1, fld.getDatatype());
				} else {
					throw new Exception("Unable to find value for Table="+ tbl.getName() + " and Column="+ columnName + ". SQL='" + sql + "'");
				}
			}
		}
		final int updatedRows = ps.executeUpdate();
		ps.close();
		return updatedRows==0?false:true;
	}
	/**
	 * Binds the columns as updateOneTable does, then executes the insert. If the table has an
	 * identity column, the generated value is fetched, stored in the header, and recorded under
	 * the header's sequence, so a later update of the same sequence can target that row.
	 */
	void insertOneTable(APDataHeader hdr,Vector mapobjects,EDTable tbl,DataBaseIntegrationDescriptor dbi) throws Exception {
		boolean debugOut = false;
		FileWriter fw = null;
		final Connection conn = (Connection) dbi.getConnector();
		EDField fldIdentity = null;
		final Vector columnList = new Vector();
		final Hashtable addParentObj = new Hashtable();
		final String sql = getInsertSql(mapobjects, tbl, dbi, columnList,hdr, addParentObj);
		if (debugOut){
			fw = new FileWriter("InsertDataDebug.log", true);
			fw.write("------ "+tbl.getName()+" ------\n" + "SQL="+ sql + "\n");
		}
		final PreparedStatement ps = conn.prepareStatement(sql);
		int i =0;
		for (i = 0; i < columnList.size(); i++) {
			final String columnName = (String) columnList.elementAt(i);
			if (debugOut) fw.write("\nColumn " + columnName);
			final EDField fld = tbl.getFieldByName(columnName);
			JdbcDataObject jobj = (JdbcDataObject)addParentObj.get(columnName);
			if (jobj == null) jobj = hdr.findJdbcObject(columnName);
			if (jobj != null) {
				final String val = jobj.setDataInPreparedStatement(ps, i + 1);
				if (debugOut) fw.write(" value='"+val+"'");
			} else {
				if (fld.getAllowNull()) {
					ps.setNull(i + 1, fld.getDatatype());
					if (debugOut) fw.write(" is null");
				} 
				else {
					throw new Exception("Unable to find value for Table="+ tbl.getName() + " and Column="+ columnName);
				}
			}
		}
		// After the loop, i equals the number of listed columns, so with three columns the active
		// flag is parameter 4 (set to 1) and the response ID is parameter 5. This matches the
		// order in which getInsertSql appends them.
		if (dbi.isHandleActiveFlag() && !isSpecialUKCase(dbi)){
			ps.setInt(i+1,1);
			if (hdr.getParentHeader() != null){
				ps.setInt(i+2,hdr.getTopLevelHeader().getApResponseId());
			}
		}
		if (debugOut && fw != null) { fw.close();fw=null;}
		ps.executeUpdate();
		ps.close();
		fldIdentity = tbl.getIdentityField();
		if (fldIdentity != null) {
			final MapObject mo = dbi.getMapper().findMapObject(fldIdentity.getTable().getName(),fldIdentity.getName());
			final JdbcDataObject identityObj = dbi.getDatabase().getDbi().getIdentityValue(dbi,tbl,fldIdentity,mo);
			if (identityObj != null){
				hdr.addJdbcObject(fldIdentity.getName(), identityObj);
				hdr.addIdentityObject(hdr.getSequence(),identityObj,fldIdentity);
			}
		}
	}

	/**
	 * Lists the mapped columns except identity columns and foreign-key columns, whose values
	 * checkPkFk takes from the parent. Placeholders are built in parallel, and each name is added
	 * to columnList so binding positions line up. A child with columns NAME and AGE, foreign key
	 * PARENT_ID and flag handling gives insert into T(NAME,AGE,
	 * PARENT_ID,ACTIVE_STATUS_FLD,GB_RESPONSE_ID) values (?,?,?,?,?), before any quoting by
	 * getSafeName.
	 */
	String getInsertSql(Vector mapobjects, EDTable tbl,DataBaseIntegrationDescriptor dbi, Vector columnList,APDataHeader hdr,Hashtable addParentObj) throws Exception {
		int fldcount = 0;
		final StringBuffer sql = new StringBuffer(128);
		final StringBuffer qs = new StringBuffer(16);
		sql.append("insert into ");
		sql.append(dbi.getDatabase().getDbi().getSafeName(tbl.getName()));
		sql.append('(');
		for (Iterator it = mapobjects.iterator(); it.hasNext();) {
			MapObject mo = (MapObject) it.next();
			EDField fld = tbl.getFieldByName(mo.getFieldName());
			if (fld.isIdentity() || tbl.isPartOfFkKey(fld.getName(),true)) continue;
			if (fldcount != 0) {
				sql.append(',');
				qs.append(',');
			}
			sql.append(dbi.getDatabase().getDbi().getSafeName(fld.getName()));
			qs.append('?');
			fldcount++;
			columnList.add(fld.getName());
		}
		checkPkFk(false,sql,qs,tbl,columnList,hdr,addParentObj,dbi.getDatabase().getDbi());
		// The flag columns are not added to columnList; insertOneTable binds them separately after
		// the listed columns.
		if (dbi.isHandleActiveFlag() && !isSpecialUKCase(dbi)){
			sql.append(',');sql.append("ACTIVE_STATUS_FLD");qs.append(',');qs.append('?');
			if (hdr.getParentHeader() != null){
				sql.append(',');sql.append("GB_RESPONSE_ID");qs.append(',');qs.append('?');
			}
		}
		sql.append(") values (");
		sql.append(qs);
		sql.append(')');
		final String ret = sql.toString();
		return ret;
	}

	/**
	 * If an earlier insert recorded a generated identity for this header's sequence, that value is
	 * put into the header as the identity column, so the update's key condition matches the row
	 * the database created. It does nothing when the table has no identity column or no value was
	 * recorded.
	 */
	void replaceIdentityFieldWithCorrectForUpdate(APDataHeader hdr, EDTable tbl) throws Exception {
		final EDField fld = tbl.getIdentityField();
		if (fld == null) return;
		final IdentityValue iv = hdr.getTopLevelHeader().findIdentityValue(hdr.getSequence());
		if (iv==null) return;
		final JdbcDataObject jdo = new JdbcDataObject(iv.getData(), iv.getFieldType(),fld);
		hdr.addJdbcObject(fld.getName(), jdo);
	}

	/**
	 * Builds "update T set A=?,B=?, FK=?,ACTIVE_STATUS_FLD=1 where ID=?". The primary-key columns
	 * are appended to columnList after the set columns, so with [A, B, FK, ID] the key binds as
	 * parameter 4. The active flag is a literal and takes no parameter. It throws when the table
	 * has no primary key.
	 */
	String getUpdateSql(Vector mapobjects, EDTable tbl,DataBaseIntegrationDescriptor dbi, Vector columnList,APDataHeader hdr,Hashtable addParentObj) throws Exception {
		int fldcount = 0;
		final StringBuffer sql = new StringBuffer(128);
		sql.append("update ");
		sql.append(dbi.getDatabase().getDbi().getSafeName(tbl.getName()));
		sql.append(" set ");
		// This runs before updateOneTable binds the values, so the key condition picks up the
		// replaced identity value.
		replaceIdentityFieldWithCorrectForUpdate(hdr,tbl);
		for (Iterator it = mapobjects.iterator(); it.hasNext();) {
			MapObject mo = (MapObject) it.next();
			EDField fld = tbl.getFieldByName(mo.getFieldName());
			if (fld.isIdentity() || tbl.isPartOfFkKey(fld.getName(),true)) continue;
			if (fldcount != 0) {
				sql.append(',');
			}
			sql.append(dbi.getDatabase().getDbi().getSafeName(fld.getName()));
			sql.append("=?");
			fldcount++;
			columnList.add(fld.getName());
		}
		checkPkFk(true, sql,null,tbl,columnList,hdr,addParentObj,dbi.getDatabase().getDbi());
		if (dbi.isHandleActiveFlag() && !isSpecialUKCase(dbi)){
			sql.append(',');sql.append("ACTIVE_STATUS_FLD");sql.append("=1");
		}
		sql.append(" where ");
		final EDIndex pkindex = tbl.getPkIndex();
		if (pkindex == null)
			throw new Exception("Primary key is not defined for table '"+ tbl.getName() + "'");
		for (int i = 0; i < pkindex.getColumnsCount(); i++) {
			if (i != 0)
				sql.append(" and ");
			sql.append(dbi.getDatabase().getDbi().getSafeName(pkindex.getColumns(i)));
			sql.append("=?");
			columnList.add(pkindex.getColumns(i));
		}
		final String ret = sql.toString();
		return ret;
	}
	/**
	 * Applies only to child headers whose table has a foreign key, and only to the first foreign
	 * key, and only when that key comes from the database. Each foreign-key column not already
	 * listed is added to columnList, and the parent's value is kept in addParentObj so binding
	 * uses it. A missing parent value makes Hashtable.put throw NullPointerException.
	 */
	void checkPkFk(boolean updateSql,StringBuffer sqlbuf,StringBuffer qs,EDTable tbl,Vector columnList,APDataHeader hdr,Hashtable addParentObj,ExternalDbi exdbi){
		final APDataHeader parenthdr = hdr.getParentHeader();
		if (tbl.getFkIndexesCount() == 0 || hdr.getParentHeader() == null){
			return;
		}
		final EDForeignKey fk = tbl.getFkIndex(0);
		if (!fk.isFrkFromDatabase()) return;
		for (Iterator it = fk.getCorrespondingFieldsIterator();it.hasNext();){
			final EDForeignKey.CorrespondingFields fld = (EDForeignKey.CorrespondingFields)it.next();
			if (isFkFieldInColumnList(fld.getFkField(),columnList)) continue;
			final JdbcDataObject obj = parenthdr.findJdbcObject(fld.getPkField());
			columnList.add(fld.getFkField());
			addParentObj.put(fld.getFkField(),obj);
			// Update SQL takes ", col=?", while insert SQL takes ", col" in the column list and
			// ",?" in the placeholder list.
			if (updateSql){
				sqlbuf.append(", ");
				sqlbuf.append(exdbi.getSafeName(fld.getFkField()));
				sqlbuf.append("=?");
			} else {
				sqlbuf.append(", ");
				sqlbuf.append(exdbi.getSafeName(fld.getFkField()));
				qs.append(",?");
			}
		}
	}
	/**
	 * Matches names exactly and case-sensitively, so "ID" and "id" count as different columns.
	 */
	boolean isFkFieldInColumnList(String fldname,Vector columnList){
		for (int i=0;i<columnList.size();i++){
			final String name=(String)columnList.elementAt(i);
			if (name.equals(fldname)) return true; 
		}
		return false;
	}
	/**
	 * None of the write methods commit, so a whole tree of writes stays one unit until the caller
	 * calls this or rollback.
	 */
	@Override
	public void commit(DataBaseIntegrationDescriptor dbi) throws Exception {
		((Connection)dbi.getConnector()).commit();
	}
	@Override
	public void rollback(DataBaseIntegrationDescriptor dbi) throws Exception {
		((Connection)dbi.getConnector()).rollback();
	}
	/**
	 * Selects the timestamp column by primary key and stores its raw bytes on the header. Every
	 * key column must already have a value in the header, which holds after an insert because the
	 * generated identity is added before writeOneTable calls this. It throws if no row matches.
	 */
	@Override
	public void readTimestampField(APDataHeader hdr,EDTable tbl,DataBaseIntegrationDescriptor dbi) throws Exception {
		final Connection conn = (Connection) dbi.getConnector();
		final EDField timestFld = dbi.getDatabase().getDbi().getTimestampField(tbl);
		final EDIndex pkindex = tbl.getPkIndex();
		if (timestFld == null) throw new Exception("Timestamp field is not defined for table " + tbl.getName());
		if (pkindex == null) throw new Exception("Primary key is not defined for table " + tbl.getName());
		final StringBuffer sqlb = new StringBuffer(128);
		sqlb.append("select ");
		sqlb.append(getSafeName(timestFld.getName()));
		sqlb.append(" from ");
		sqlb.append(getSafeName(tbl.getName()));
		sqlb.append(" where ");
		int i=0;
		for (i = 0; i < pkindex.getColumnsCount(); i++) {
			if (i !=0) sqlb.append(" and ");
			sqlb.append(getSafeName(pkindex.getColumns(i)));
			sqlb.append("=?");
		}
		final String sql = sqlb.toString();
		final PreparedStatement ps = conn.prepareStatement(sql);
		for (i = 0; i < pkindex.getColumnsCount(); i++) {
			final JdbcDataObject dobj = hdr.findJdbcObject(pkindex.getColumns(i));
			dobj.setDataInPreparedStatement(ps, i + 1);
		}
		final ResultSet rs = ps.executeQuery();
		if (rs.next()){
			hdr.setTimestampValue(rs.getBytes(1));
			rs.close();
			ps.close();
			return;
		}
		rs.close();
		ps.close();
		throw new Exception("Unable to read timestamp value for "+tbl.getName());
	}

	/**
	 * Returns each distinct value of the column as a string, skipping SQL NULL.
	 */
	@Override
	public Vector getUniqListOfFieldValues(DataBaseIntegrationDescriptor dbi,EDField fld) throws Exception {
		final Vector ret = new Vector();
		final Connection conn = (Connection)dbi.getConnector();
		final PreparedStatement ps=conn.prepareStatement("select distinct "+getSafeName(fld.getName())+" from "+getSafeName(fld.getTable().getName()));
		final ResultSet rs=ps.executeQuery();
		while (rs.next()){
			final String str = rs.getString(1);
			if (str==null) continue;
			ret.add(str);
		}
		rs.close();
		ps.close();
		return ret;
	}

	/**
	 * Checks run in order and the first failure throws. The order is: at least one field, a
	 * non-empty name, a primary key with columns, a foreign key with fields when there is a parent
	 * table, then unique field names and a positive size for types that need a length. Duplicate
	 * detection is case-sensitive, because Hashtable keys compare with equals.
	 */
	@Override
	public void checkNewTable(EDTable tbl) throws Exception {
		final Hashtable fieldnames = new Hashtable();
		final String name=tbl.getName();
		if (tbl.getFieldsCount()==0){
			throw new Exception("At least one field required");
		}
		if (name == null || name.length()==0){
			throw new Exception("Empty table name");
		}
		if (tbl.getPkIndex() == null || tbl.getPkIndex().getColumnsCount()==0){
			throw new Exception("Primary key is not defined");
		}
		if (tbl.getParentTable() !=null && (tbl.getFkIndexesCount() == 0 || tbl.getFkIndex(0).getCorrespondingFieldsCount() == 0)){
			throw new Exception("Parent/Child relationship is missing");
		}
		for (Iterator it = tbl.getFieldsIterator();it.hasNext();){
			final EDField fld = (EDField)it.next();
			if (fieldnames.get(fld.getName())!=null){
				throw new Exception("Duplicate field name '"+fld.getName()+"'");
			}
			fieldnames.put(fld.getName(),"");
			if (fld.getJdbcDataType().requiredLength()){
				if (fld.getSize() <= 0 ){
					throw new Exception("Invalid data size for field '"+fld.getName()+"'");
				}
			}
		}
	}
	/**
	 * Emits one definition line per field, with commas between them. Indexes and the foreign key
	 * are created by separate calls.
	 */
	@Override
	public void createTable(EDTable tbl,DataBaseIntegrationDescriptor dbi) throws Exception {
		final Connection conn = (Connection)dbi.getConnector();
		final Statement st = conn.createStatement();
		final StringBuffer sb = new StringBuffer(256);
		sb.append("create table ");
		sb.append(getSafeName(tbl.getName()));
		sb.append("(\n");
		for (Iterator it=tbl.getFieldsIterator();it.hasNext();){
			final EDField fld = (EDField)it.next();
			appendFieldDefinition(sb,fld);
			if (it.hasNext()) sb.append(',');
			sb.append('\n');
		}
		sb.append(")");
		st.execute(sb.toString());
		st.close();
	}
	/**
	 * Each index except the primary key becomes its own create index statement, with its columns
	 * in index order.
	 */
	@Override
	public void createIndexes(EDTable tbl,DataBaseIntegrationDescriptor dbi) throws Exception {
		final Connection conn = (Connection)dbi.getConnector();
		for (Iterator it = tbl.getIndexesIterator();it.hasNext();){
			final EDIndex idx = (EDIndex)it.next();
			if (idx.isPrimaryKey()) continue;
			String sql = "create index ";
			sql = sql + getSafeName(idx.getName())+" ON ";
			sql = sql + getSafeName(tbl.getName())+"(";
			for (int i=0;i<idx.getColumnsCount();i++){
				if (i!=0) sql = sql + ", ";
				sql = sql + getSafeName(idx.getColumns(i));
			}
			sql = sql + ")";
			final Statement st = conn.createStatement();
			st.execute(sql);
			st.close();
		}
	}
	/**
	 * Uses only the table's first foreign key. The referencing columns and the referenced parent
	 * columns are both taken from the same corresponding-field order, so the pairs line up by
	 * position.
	 */
	@Override
	public void createFkIndex(EDTable tbl,DataBaseIntegrationDescriptor dbi) throws Exception {
		final Connection conn = (Connection)dbi.getConnector();
		final  Statement st = conn.createStatement();
		final EDForeignKey idx = tbl.getFkIndex(0);
		final StringBuffer sb = new StringBuffer(256);
		sb.append("ALTER TABLE ");
		sb.append(getSafeName(tbl.getName()));
		sb.append(" ADD CONSTRAINT\n");
		sb.append(getSafeName(idx.getName()));
		sb.append(" FOREIGN KEY (\n");
		Iterator it = idx.getCorrespondingFieldsIterator();
		while (it.hasNext()){
			final EDForeignKey.CorrespondingFields cf = (EDForeignKey.CorrespondingFields)it.next();
			sb.append(getSafeName(cf.getFkField()));
			if (it.hasNext()) sb.append(',');
			sb.append("\n");
		}
		sb.append(") REFERENCES ");
		sb.append(getSafeName(tbl.getParentTable().getName()));
		sb.append("(\n");
		it = idx.getCorrespondingFieldsIterator();
		while (it.hasNext()){
			final EDForeignKey.CorrespondingFields cf = (EDForeignKey.CorrespondingFields)it.next();
			sb.append(getSafeName(cf.getPkField()));
			if (it.hasNext()) sb.append(',');
			sb.append("\n");
		}
		sb.append(")");
		st.execute(sb.toString());
		st.close();
	}
	/**
	 * If the descriptor has no connection yet, it connects for this call and disconnects
	 * afterwards; an existing connection is left open. It returns the catalog names reported by
	 * the driver metadata.
	 */
	@Override
	public Vector getDatabasesList(DataBaseIntegrationDescriptor dbi)throws Exception{
		boolean disconnect = false;
		final Vector ret = new Vector();
		Connection conn = (Connection)dbi.getConnector();
		if (conn == null) {
			dbi.getDatabase().getDbi().connect(dbi);
			disconnect = true;
			conn = (Connection)dbi.getConnector();
		}
		final ResultSet rs = conn.getMetaData().getCatalogs();
		while (rs.next()){
			ret.add(rs.getString(1));
		}
		rs.close();
		if (disconnect) dbi.getDatabase().getDbi().disconnect(dbi);
		return ret;
	}
	/**
	 * Hook that returns the type code unchanged by default.
	 */
	public int getTypeReplacement(int type){ return type; }

	/**
	 * Marks every row carrying this response ID as inactive in all mapped tables. If none matched,
	 * it stamps the response ID onto the rows reachable from the recorded top-level identity, so
	 * the later cleanup can find them.
	 */
	void processActiveFlagUpdateBeforeDataUpdate(DataBaseIntegrationDescriptor dbi,APDataHeader hdr) throws Exception {
		if (isSpecialUKCase(dbi)) return;
		final int cnt = changeActiveFlagToZero(dbi,hdr);
		if (cnt == 0){
			repopulateResponseIdForOldStyleTables(dbi,hdr.getTopLevelHeader());
		}
	}

	/**
	 * Runs one update per mapped table and returns the total count of changed rows; the integer
	 * response ID is written directly into the SQL text.
	 */
	int changeActiveFlagToZero(DataBaseIntegrationDescriptor dbi,APDataHeader hdr) throws Exception {
		int updateCount = 0;
		final Connection conn = (Connection)dbi.getConnector();
		final Statement st = conn.createStatement();
		final int responseId = hdr.getTopLevelHeader().getApResponseId();
		for (final Enumeration en = dbi.getMapper().getTablesEnumerarion();en.hasMoreElements();){
			final String name = (String)en.nextElement();
			final String sql = "update "+dbi.getDatabase().getDbi().getSafeName(name)+" set "+"ACTIVE_STATUS_FLD"+"=0 where "+"GB_RESPONSE_ID"+"="+responseId;
			final int cnt = st.executeUpdate(sql);
			updateCount += cnt;
		}
		st.close();
		return updateCount;
	}

	/**
	 * Runs only when obsolete records are to be removed. It deletes the rows still inactive after
	 * the write, then keeps only the identity values whose sequence still exists in the header
	 * tree.
	 */
	void processActiveFlagUpdateAfterDataUpdate(DataBaseIntegrationDescriptor dbi,APDataHeader hdr) throws Exception {
		if (isSpecialUKCase(dbi)) return;
		final Vector<IdentityValue> ivs = new Vector<IdentityValue>();
		if (!dbi.isRemoveObsoleteUsersRecords()) return;
		EDTable tbl = dbi.getMapper().getToplevelDataTable();
		processActiveFlagUpdateAfterDataUpdate(dbi,hdr,tbl);
		for (Iterator it=hdr.getIdentityValuesIterator();it.hasNext();){
			final IdentityValue iv = (IdentityValue)it.next();
			if (hdr.isSequenceExists(iv.getSequence())){
				ivs.add(iv);
			}
		}
		// The list is cleared and refilled from ivs, so identity values for sequences no longer
		// present are dropped.
		hdr.removeAllIdentityValues();
		for (Iterator it=ivs.iterator();it.hasNext();){
			hdr.addIdentityValue((IdentityValue)it.next());
		}
	}
	/**
	 * Recurses into child tables before deleting from this one, so child rows go before the parent
	 * rows they reference.
	 */
	void processActiveFlagUpdateAfterDataUpdate(DataBaseIntegrationDescriptor dbi,APDataHeader hdr,EDTable tbl) throws Exception {
		final int responseId = hdr.getTopLevelHeader().getApResponseId();
		for (int i=0;i<tbl.getChildTablesCount();i++){
			processActiveFlagUpdateAfterDataUpdate(dbi,hdr,tbl.getChildTable(i));
		}
		final String name = tbl.getName();
		final String sql = "delete from "+dbi.getDatabase().getDbi().getSafeName(name)+" where "
		+"GB_RESPONSE_ID"+"="+responseId+" and "
		+"ACTIVE_STATUS_FLD"+" = 0";
		final Statement st = ((Connection)dbi.getConnector()).createStatement();
		st.executeUpdate(sql);
		st.close();
	}

	/**
	 * Finds the identity value recorded for the top-level header's own sequence and returns if
	 * there is none. Otherwise it reads that value as an integer ID, stamps the top-level row, and
	 * walks each child table.
	 */
	void repopulateResponseIdForOldStyleTables(DataBaseIntegrationDescriptor dbi, APDataHeader topLevelHdr) throws Exception {
		IdentityValue iv = null;
		for (Iterator it=topLevelHdr.getIdentityValuesIterator();it.hasNext();){
			iv = (IdentityValue)it.next();
			if (iv.getSequence() == topLevelHdr.getSequence()) break;
			iv = null;
		}
		if (iv == null) return;
		final JdbcDataObject jobj = new JdbcDataObject(iv.getData(), iv.getFieldType(),null);
		final int id = jobj.getIntegerData();
		final EDTable root = dbi.getMapper().getToplevelDataTable();
		updateActiveFlagResponseIdForExistingData(topLevelHdr.getApResponseId(),""+id,dbi,root);
		for (Iterator it = root.getChildTablesIterator();it.hasNext();){
			update(topLevelHdr.getApResponseId(),(EDTable)it.next(),""+id,dbi);
		}
	}

	/**
	 * Finds child rows whose "<parent table>_ID" column is in the given list of parent IDs. Their
	 * ID values are joined with commas, so parent "5" might yield "11,12". Those rows are stamped
	 * with the response ID and flag 0, and the walk continues with their IDs. A table with no data
	 * set, or no matching rows, ends that branch.
	 */
	void update(int responseId, EDTable table, String parentPkValues,DataBaseIntegrationDescriptor dbi) throws Exception {
		String idsStr = "";
		if (dbi.getMapper().getDataSetByTableName(table.getName())==null) return;
		final String safename = dbi.getDatabase().getDbi().getSafeName(table.getName());
		final String sql = "select ID from "+safename+" where "+dbi.getDatabase().getDbi().getSafeName(table.getParentTable().getName()+"_ID")+" in ("+parentPkValues+")";
		final Statement st = ((Connection)dbi.getConnector()).createStatement();
		final ResultSet rs = st.executeQuery(sql);
		while (rs.next()){
			final int id = rs.getInt(1);
			if (idsStr.length()>0)idsStr += ",";
			idsStr += String.valueOf(id);
		}
		if (idsStr.length() == 0) return;
		updateActiveFlagResponseIdForExistingData(responseId,idsStr,dbi,table);
		st.close();
		for (Iterator it = table.getChildTablesIterator();it.hasNext();){
			final EDTable child = (EDTable)it.next();
			update(responseId,child,idsStr,dbi);
		}
	}
	/**
	 * Sets the response ID and an inactive flag (0) on every row whose ID appears in the
	 * comma-separated list.
	 */
	void updateActiveFlagResponseIdForExistingData(int responseId, String ids,DataBaseIntegrationDescriptor dbi,EDTable tbl) throws Exception {
		final String safename = dbi.getDatabase().getDbi().getSafeName(tbl.getName());
		final String sql = "update "+safename+" set "+"GB_RESPONSE_ID"+" = "+responseId+", "+"ACTIVE_STATUS_FLD"+" = 0 where ID in ("+ids+")";
		final Statement st = ((Connection)dbi.getConnector()).createStatement();
		st.executeUpdate(sql);
		st.close();
	}
}
