package com.gb.ap4.plugins.externaldbi;

import com.gb.ap4.common.StrConversionEnv;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * Holds one typed column value that moves between a JDBC result set, a prepared statement and a
 * text byte form. Only the field matching x_myType is meaningful, and every setter switches
 * x_myType to its own type.
 */
public class JdbcDataObject {

	/**
	 * x_dataInited is set only by a typed setter; setDataInPreparedStatement and
	 * getByteRepresentation throw while it is false.
	 */
	boolean x_wasNull, x_dataInited;

	//debug parameters:
	String x_conversionError;

	private String x_conversionWarning;
	
	int x_myType;

	//the map object the data came from
	MapObject x_mo;
	
	long x_bigintData;

	byte[] x_binaryData;

	byte[] x_blobData;

	boolean x_booleanData;

	String x_charData;

	String x_clobData;

	java.sql.Date x_dateData;

	double x_decimalData;

	double x_doubleData;

	float x_floatData;

	int x_integerData;

	int x_bitData;

	byte[] x_longvarbinaryData;

	String x_longvarcharData;

	double x_numericData;

	double x_realData;

	int x_smallIntData;

	java.sql.Time x_timeData;

	java.sql.Timestamp x_timestampData;

	int x_tinyintData;

	byte[] x_varbinaryData;

	String x_varcharData;

	/**
	 * Leaves the object uninitialised with type -1 until a typed setter is called.
	 */
	public JdbcDataObject() {
		super();
		init();
	}

	/**
	 * Create a data object from result set
	 * @throws Exception 
	 */
	public JdbcDataObject(ResultSet rs, int columnIdx, int dataType, MapObject mo) throws Exception {
		// Fills the one field matching dataType. A type with no case leaves the object
		// uninitialised, so a later bind or byte conversion throws.
		super();
		init();
		x_mo = mo;
		x_myType = dataType;
		switch (x_myType) {
		// Each setter also sets x_myType, so NCHAR, NVARCHAR and LONGNVARCHAR end up stored as
		// CHAR, VARCHAR and LONGVARCHAR.
		case java.sql.Types.BINARY:
			// A null field descriptor means no size check or truncation is applied to values read
			// from the database.
			setBinaryData(rs.getBytes(columnIdx), null);
			break;
		case java.sql.Types.BIT:
			setBitData(rs.getInt(columnIdx));
			break;
		case java.sql.Types.BIGINT:
			setBigintData(rs.getLong(columnIdx));
			break;
		case java.sql.Types.BLOB:
			setBlobData(rs.getBytes(columnIdx));
			break;
		case java.sql.Types.BOOLEAN:
			setBooleanData(rs.getBoolean(columnIdx));
			break;
		case java.sql.Types.CHAR:
		case java.sql.Types.NCHAR:
			setCharData(rs.getString(columnIdx), null);
			break;
		case java.sql.Types.CLOB:
			setClobData(rs.getString(columnIdx));
			break;
		case java.sql.Types.DATE:
			setDateData(rs.getDate(columnIdx));
			break;
		case java.sql.Types.DECIMAL:
			setDecimalData(rs.getDouble(columnIdx));
			break;
		case java.sql.Types.DOUBLE:
			setDoubleData(rs.getDouble(columnIdx));
			break;
		case java.sql.Types.FLOAT:
			setFloatData(rs.getFloat(columnIdx));
			break;
		case java.sql.Types.INTEGER:
			setIntegerData(rs.getInt(columnIdx));
			break;
		case java.sql.Types.LONGNVARCHAR:
		case java.sql.Types.LONGVARCHAR:
			setLongvarcharData(rs.getString(columnIdx), null);
			break;
		case java.sql.Types.LONGVARBINARY:
			setLongvarbinaryData(rs.getBytes(columnIdx), null);
			break;
		case java.sql.Types.NUMERIC:
			setNumericData(rs.getDouble(columnIdx));
			break;
		case java.sql.Types.REAL:
			// REAL is read as a string and parsed as a double. A SQL NULL stores the empty marker
			// 0.0, and x_wasNull becomes true.
			String str = rs.getString(columnIdx);
			if(str != null){
				setRealData(Double.parseDouble(str));
			} else {
				setRealData(0.0);
			}
			break;
		case java.sql.Types.SMALLINT:
			setSmallIntData(rs.getInt(columnIdx));
			break;
		case java.sql.Types.TIME:
			setTimeData(rs.getTime(columnIdx));
			break;
		case java.sql.Types.TIMESTAMP:
			setTimestampData(rs.getTimestamp(columnIdx));
			break;
		case java.sql.Types.TINYINT:
			setTinyintData(rs.getInt(columnIdx));
			break;
		case java.sql.Types.VARBINARY:
			setVarbinaryData(rs.getBytes(columnIdx), null);
			break;
		case java.sql.Types.VARCHAR:
		case java.sql.Types.NVARCHAR:
			setVarcharData(rs.getString(columnIdx), null);
			break;
		default:
			break;
		}
		// wasNull only reports on the most recent getter call, so it must run after the switch has
		// read the column.
		x_wasNull = rs.wasNull();
	}

	/**
	 * Looks up the column type from the metadata and then delegates to the typed constructor.
	 */
	public JdbcDataObject(ResultSet rs, int columnIdx, ResultSetMetaData mdata, MapObject mo) throws Exception {
		this(rs, columnIdx, mdata.getColumnType(columnIdx), mo);
	}

	/**
	 * Create an object of a certain type from a byte array
	 */
	public JdbcDataObject(byte[] data, int type, EDField fld) throws Exception {
		// init() is not called, so fields keep their Java defaults (0, null) rather than the -1
		// markers.
		super();
		x_myType = type;
		// A null array only marks the value as null. Numeric parsers still receive it, so
		// numeric types may fail on null, while date parsers return null.
		x_wasNull = (data == null);
		switch (x_myType) {
		case java.sql.Types.BINARY:
			setBinaryData(data, fld);
			break;
		case java.sql.Types.BIT:
			setBitData(getIntFromByteRepresentation(data));
			break;
		case java.sql.Types.BIGINT:
			setBigintData(getLongFromByteRepresentation(data));
			break;
		case java.sql.Types.BLOB:
			setBlobData(data);
			break;
		case java.sql.Types.BOOLEAN:
			setBooleanData(getBooleanFromByteRepresentation(data));
			break;
		case java.sql.Types.CHAR:
			// A non-null field descriptor truncates over-long text to the field size and records a
			// warning.
			setCharData(getStringFromByteRepresentation(data), fld);
			break;
		case java.sql.Types.CLOB:
			setClobData(getStringFromByteRepresentation(data));
			break;
		case java.sql.Types.DATE:
			setDateData(getDateFromByteRepresentation(data));
			break;
		case java.sql.Types.DECIMAL:
			setDecimalData(getDoubleFromByteRepresentation(data));
			break;
		case java.sql.Types.DOUBLE:
			setDoubleData(getDoubleFromByteRepresentation(data));
			break;
		case java.sql.Types.FLOAT:
			setFloatData(getFloatFromByteRepresentation(data));
			break;
		case java.sql.Types.INTEGER:
			setIntegerData(getIntFromByteRepresentation(data));
			break;
		case java.sql.Types.LONGVARCHAR:
			setLongvarcharData(getStringFromByteRepresentation(data), fld);
			break;
		case java.sql.Types.LONGVARBINARY:
			setLongvarbinaryData(data, fld);
			break;
		case java.sql.Types.NUMERIC:
			setNumericData(getDoubleFromByteRepresentation(data));
			break;
		case java.sql.Types.REAL:
			setRealData(getDoubleFromByteRepresentation(data));
			break;
		case java.sql.Types.SMALLINT:
			setSmallIntData(getIntFromByteRepresentation(data));
			break;
		case java.sql.Types.TIME:
			setTimeData(getTimeFromByteRepresentation(data));
			break;
		case java.sql.Types.TIMESTAMP:
			setTimestampData(getTimestampFromByteRepresentation(data));
			break;
		case java.sql.Types.TINYINT:
			setTinyintData(getIntFromByteRepresentation(data));
			break;
		case java.sql.Types.VARBINARY:
			setVarbinaryData(data, fld);
			break;
		case java.sql.Types.VARCHAR:
			setVarcharData(getStringFromByteRepresentation(data), fld);
			break;
		default:
			throw new Exception("Unsupported type "
					+ JdbcDatabaseUtils.getSqlTypeString(x_myType));
		}
	}

	/**
	 * Binds the value to parameter variableID and returns a short description for logging.
	 * Character types return the text itself, and date and time types return epoch milliseconds.
	 */
	public String setDataInPreparedStatement(PreparedStatement ps,
			int variableID) throws Exception {
		String ret = "Data for type " + x_myType;
		if (!isDataInited()){
			throw new Exception("Data is not inited");
		}
		// A recorded conversion error blocks binding, while a conversion warning such as
		// truncation does not.
		if(getConversionError() != null){
			throw new Exception("Conversion error: " + getConversionError());
		}
		// SQL NULL is bound with the stored type code, so x_myType must be a valid java.sql.Types
		// value at this point.
		if (x_wasNull) {
			ps.setNull(variableID, x_myType);
			return ret;
		}
		switch (x_myType) {
		case java.sql.Types.BINARY:
			ps.setBytes(variableID, getBinaryData());
			break;
		case java.sql.Types.BIT:
			ps.setInt(variableID, getBitData());
			break;
		case java.sql.Types.BIGINT:
			ps.setLong(variableID, getBigintData());
			break;
		case java.sql.Types.BLOB:
			ps.setBytes(variableID, getBlobData());
			break;
		case java.sql.Types.BOOLEAN:
			ps.setBoolean(variableID, getBooleanData());
			break;
		case java.sql.Types.CHAR:
			ps.setString(variableID, getCharData());
			ret = getCharData();
			break;
		case java.sql.Types.CLOB:
			ps.setString(variableID, getClobData());
			break;
		case java.sql.Types.DATE:
			ps.setDate(variableID, getDateData());
			// Throws NullPointerException if the date is null while x_wasNull is false. TIME below
			// behaves the same way.
			ret = "" + getDateData().getTime();
			break;
		case java.sql.Types.DECIMAL:
			ps.setDouble(variableID, getDecimalData());
			break;
		case java.sql.Types.DOUBLE:
			ps.setDouble(variableID, getDoubleData());
			break;
		case java.sql.Types.FLOAT:
			ps.setFloat(variableID, getFloatData());		
			break;
		case java.sql.Types.INTEGER:
			ps.setInt(variableID, getIntegerData());
			break;
		case java.sql.Types.LONGVARCHAR:
			ps.setString(variableID, getLongvarcharData());
			break;
		case java.sql.Types.LONGVARBINARY:
			ps.setBytes(variableID, getLongvarbinaryData());
			break;
		case java.sql.Types.NUMERIC:
			ps.setDouble(variableID, getNumericData());
			break;
		case java.sql.Types.REAL:
			// REAL is held as a double and bound with setDouble, not setFloat.
			ps.setDouble(variableID, getRealData());
			break;
		case java.sql.Types.SMALLINT:
			ps.setInt(variableID, getSmallIntData());
			break;
		case java.sql.Types.TIME:
			ps.setTime(variableID, getTimeData());
			ret = "" + getTimeData().getTime();
			break;
		case java.sql.Types.TIMESTAMP:
			// Only TIMESTAMP guards against a null value that was not flagged through x_wasNull.
			if (getTimestampData() == null) {
				ps.setNull(variableID, java.sql.Types.TIMESTAMP);
				ret = "TIMESTAMP is null";
			} else {
				ps.setTimestamp(variableID, getTimestampData());
				ret = "" + getTimestampData().getTime();
			}
			break;
		case java.sql.Types.TINYINT:
			ps.setInt(variableID, getTinyintData());
			break;
		case java.sql.Types.VARBINARY:
			ps.setBytes(variableID, getVarbinaryData());
			break;
		case java.sql.Types.VARCHAR:
			ps.setString(variableID, getVarcharData());
			ret = getVarcharData();
			break;
		default:
			// NCHAR and NVARCHAR never reach here because their setters store them as CHAR and
			// VARCHAR.
			throw new Exception("Unsupported datatype");
		}
		return ret;
	}
	
	

	boolean isDataInited() {
		return x_dataInited;
	}
	
	
	public void setDataInited(boolean val) {
		x_dataInited = val;
	}

	public String getConversionError(){
		return x_conversionError;
	}
	
	public void setConversionError(String str){
		x_conversionError = str;
	}
	
	public String getConversionWaraning(){
		return x_conversionWarning;
	}
	
	public void setConversionWaraning(String str){
		x_conversionWarning = str;
	}
	
	public int getMyType() {
		return x_myType;
	}

	public void setMyType(int type) {
		x_myType = type;
	}

	/**
	 * Take current data and produce a byte array out of it
	 * 
	 * @throws Exception
	 */
	public byte[] getByteRepresentation() throws Exception {
		if (!isDataInited()){
			throw new Exception("Data is not inited");
		}
		// SQL NULL gives a null array, as a null date or text does.
		if (x_wasNull) {
			return null;
		}
		switch (x_myType) {
		case java.sql.Types.BINARY:
			return getBinaryData();
		case java.sql.Types.BIT:
			return getByteRepresentation(getBitData());
		case java.sql.Types.BIGINT:
			return getByteRepresentation(getBigintData());
		case java.sql.Types.BLOB:
			return getBlobData();
		case java.sql.Types.BOOLEAN:
			return getByteRepresentation(getBooleanData());
		case java.sql.Types.CHAR:
			return getByteRepresentation(getCharData());
		case java.sql.Types.CLOB:
			return getByteRepresentation(getClobData());
		case java.sql.Types.DATE:
			return getByteRepresentation(getDateData());
		case java.sql.Types.DECIMAL:
			return getByteRepresentation(getDecimalData());
		case java.sql.Types.DOUBLE:
			return getByteRepresentation(getDoubleData());
		case java.sql.Types.FLOAT:
			return getByteRepresentation(getFloatData());
		case java.sql.Types.INTEGER:
			return getByteRepresentation(getIntegerData());
		case java.sql.Types.LONGVARCHAR:
			return getByteRepresentation(getLongvarcharData());
		case java.sql.Types.LONGVARBINARY:
			return getLongvarbinaryData();
		case java.sql.Types.NUMERIC:
			return getByteRepresentation(getNumericData());
		case java.sql.Types.REAL:
			return getByteRepresentation(getRealData());
		case java.sql.Types.SMALLINT:
			return getByteRepresentation(getSmallIntData());
		case java.sql.Types.TIME:
			return getByteRepresentation(getTimeData());
		case java.sql.Types.TIMESTAMP:
			return getByteRepresentation(getTimestampData());
		case java.sql.Types.TINYINT:
			return getByteRepresentation(getTinyintData());
		case java.sql.Types.VARBINARY:
			return getVarbinaryData();
		case java.sql.Types.VARCHAR:
			return getByteRepresentation(getVarcharData());
		default:
			throw new Exception("Unsupported type "
					+ JdbcDatabaseUtils.getSqlTypeString(x_myType));
		}
	}

	/**
	 * All numeric overloads use String.valueOf, so a double 1.0 becomes "1.0", and the matching
	 * parse* methods read it back.
	 */
	private byte[] getByteRepresentation(int data) {
		return StrConversionEnv.SCE_CLIENT.getBytes(String.valueOf(data));
	}

	private int getIntFromByteRepresentation(byte[] data) throws Exception {
		return Integer.parseInt(StrConversionEnv.SCE_CLIENT.getString(data));
	}

	private byte[] getByteRepresentation(long data) {
		return StrConversionEnv.SCE_CLIENT.getBytes(String.valueOf(data));
	}

	private long getLongFromByteRepresentation(byte[] data) throws Exception {
		return Long.parseLong(StrConversionEnv.SCE_CLIENT.getString(data));
	}

	private byte[] getByteRepresentation(boolean data) {
		return StrConversionEnv.SCE_CLIENT.getBytes(String.valueOf(data));
	}

	private boolean getBooleanFromByteRepresentation(byte[] data)
			throws Exception {
		return Boolean.parseBoolean(StrConversionEnv.SCE_CLIENT.getString(data));
	}

	private byte[] getByteRepresentation(String data) {
		return StrConversionEnv.SCE_CLIENT.getBytes(data);
	}

	private String getStringFromByteRepresentation(byte[] data)
			throws Exception {
		return StrConversionEnv.SCE_CLIENT.getString(data);
	}

	/**
	 * A null date yields a null array, which the byte-array constructor treats as SQL NULL.
	 */
	private byte[] getByteRepresentation(java.sql.Date data) {
		if (data == null) {
			return null;
		}
		return StrConversionEnv.SCE_CLIENT.getBytes(data.toString());
	}

	private java.sql.Date getDateFromByteRepresentation(byte[] data)
			throws Exception {
		if (data == null) {
			return null;
		}
		// Date.valueOf only accepts the yyyy-mm-dd form that Date.toString produces, so both
		// directions must keep the same format.
		return java.sql.Date.valueOf(StrConversionEnv.SCE_CLIENT.getString(data));
	}

	private byte[] getByteRepresentation(java.sql.Time data) {
		if (data == null) {
			return null;
		}
		return StrConversionEnv.SCE_CLIENT.getBytes(data.toString());
	}

	private java.sql.Time getTimeFromByteRepresentation(byte[] data)
			throws Exception {
		if (data == null) {
			return null;
		}
		return java.sql.Time.valueOf(StrConversionEnv.SCE_CLIENT.getString(data));
	}

	private byte[] getByteRepresentation(java.sql.Timestamp data) {
		if (data == null) {
			return null;
		}
		return StrConversionEnv.SCE_CLIENT.getBytes(data.toString());
	}

	private java.sql.Timestamp getTimestampFromByteRepresentation(byte[] data)
			throws Exception {
		if (data == null) {
			return null;
		}
		// Timestamp.valueOf expects yyyy-mm-dd hh:mm:ss[.f...], matching Timestamp.toString.
		return java.sql.Timestamp.valueOf(StrConversionEnv.SCE_CLIENT
				.getString(data));
	}

	private byte[] getByteRepresentation(double data) {
		return StrConversionEnv.SCE_CLIENT.getBytes(String.valueOf(data));
	}

	private double getDoubleFromByteRepresentation(byte[] data)
			throws Exception {
		return Double.parseDouble(StrConversionEnv.SCE_CLIENT.getString(data));
	}

	private float getFloatFromByteRepresentation(byte[] data) throws Exception {
		return Float.parseFloat(StrConversionEnv.SCE_CLIENT.getString(data));
	}

	/**
	 * Resets every slot to its empty marker: -1 for integer types, 0.0 for floating types, false
	 * and null for the rest. It also clears the type, the map object and the null and init flags.
	 */
	public void init() {
		x_bitData = -1;
		x_dataInited = false;
		x_bigintData = -1;
		x_binaryData = null;
		x_blobData = null;
		x_booleanData = false;
		x_charData = null;
		x_clobData = null;
		x_dateData = null;
		x_decimalData = 0.0;
		x_doubleData = 0.0;
		x_floatData = (float) 0.0;
		x_integerData = -1;
		x_longvarbinaryData = null;
		x_longvarcharData = null;
		x_numericData = 0.0;
		x_realData = 0.0;
		x_smallIntData = -1;
		x_timeData = null;
		x_timestampData = null;
		x_tinyintData = -1;
		x_varbinaryData = null;
		x_varcharData = null;

		x_conversionError = null;
		x_conversionWarning = null;
		x_myType = -1;
		x_mo = null;

		x_wasNull = false;

	}

	public MapObject getMapObject() {
		return x_mo;
	}

	public void setMapObject(MapObject val) {
		x_mo = val;
	}

	public long getBigintData() {
		return x_bigintData;
	}

	/**
	 * Sets the X_BIGINTData attribute of the JdbcDataObject object
	 * 
	 * @param val
	 *            The new X_BIGINTData value
	 */
	public void setBigintData(long val) {
		x_bigintData = val;
		x_dataInited = true;
		x_myType = java.sql.Types.BIGINT;
	}

	/**
	 * Gets the X_BINARYData attribute of the JdbcDataObject object
	 * 
	 * @return The X_BINARYData value
	 */
	public byte[] getBinaryData() {
		return x_binaryData;
	}

	/**
	 * Sets the X_BINARYData attribute of the JdbcDataObject object
	 * 
	 * @param val
	 *            The new X_BINARYData value
	 */
	public void setBinaryData(byte[] val, EDField fld) {
		x_binaryData = checkBinaryData(val, fld);
		x_dataInited = true;
		x_myType = java.sql.Types.BINARY;
	}

	/**
	 * Gets the X_BLOBData attribute of the JdbcDataObject object
	 * 
	 * @return The X_BLOBData value
	 */
	public byte[] getBlobData() {
		return x_blobData;
	}

	/**
	 * Sets the X_BLOBData attribute of the JdbcDataObject object
	 * 
	 * @param val
	 *            The new X_BLOBData value
	 */
	public void setBlobData(byte[] val) {
		x_blobData = val;
		x_dataInited = true;
		x_myType = java.sql.Types.BLOB;
	}

	/**
	 * Gets the X_BOOLEANData attribute of the JdbcDataObject object
	 * 
	 * @return The X_BOOLEANData value
	 */
	public boolean getBooleanData() {
		return x_booleanData;
	}

	/**
	 * Sets the X_BOOLEANData attribute of the JdbcDataObject object
	 * 
	 * @param val
	 *            The new X_BOOLEANData value
	 */
	public void setBooleanData(boolean val) {
		x_booleanData = val;
		x_dataInited = true;
		x_myType = java.sql.Types.BOOLEAN;
	}

	/**
	 * Gets the X_CHARData attribute of the JdbcDataObject object
	 * 
	 * @return The X_CHARData value
	 */
	public String getCharData() {
		return x_charData;
	}

	/**
	 * Sets the X_CHARData attribute of the JdbcDataObject object
	 * 
	 * @param val
	 *            The new X_CHARData value
	 */
	public void setCharData(String val, EDField fld) {
		x_charData = checkStringData(val, fld);
		x_dataInited = true;
		x_myType = java.sql.Types.CHAR;
	}

	/**
	 * Gets the X_CLOBData attribute of the JdbcDataObject object
	 * 
	 * @return The X_CLOBData value
	 */
	public String getClobData() {
		return x_clobData;
	}

	/**
	 * Sets the X_CLOBData attribute of the JdbcDataObject object
	 * 
	 * @param val
	 *            The new X_CLOBData value
	 */
	public void setClobData(String val) {
		x_clobData = val;
		x_dataInited = true;
		x_myType = java.sql.Types.CLOB;
	}

	/**
	 * Gets the X_DATEData attribute of the JdbcDataObject object
	 * 
	 * @return The X_DATEData value
	 */
	public java.sql.Date getDateData() {
		return x_dateData;
	}

	/**
	 * Sets the X_DATEData attribute of the JdbcDataObject object
	 * 
	 * @param val
	 *            The new X_DATEData value
	 */
	public void setDateData(java.sql.Date val) {
		x_dateData = val;
		x_dataInited = true;
		x_myType = java.sql.Types.DATE;
	}

	/**
	 * Gets the X_DECIMALData attribute of the JdbcDataObject object
	 * 
	 * @return The X_DECIMALData value
	 */
	public double getDecimalData() {
		return x_decimalData;
	}

	/**
	 * Sets the X_DECIMALData attribute of the JdbcDataObject object
	 * 
	 * @param val
	 *            The new X_DECIMALData value
	 */
	public void setDecimalData(double val) {
		x_decimalData = val;
		x_dataInited = true;
		x_myType = java.sql.Types.DECIMAL;
	}

	/**
	 * Gets the X_DOUBLEData attribute of the JdbcDataObject object
	 * 
	 * @return The X_DOUBLEData value
	 */
	public double getDoubleData() {
		return x_doubleData;
	}

	/**
	 * Sets the X_DOUBLEData attribute of the JdbcDataObject object
	 * 
	 * @param val
	 *            The new X_DOUBLEData value
	 */
	public void setDoubleData(double val) {
		x_doubleData = val;
		x_dataInited = true;
		x_myType = java.sql.Types.DOUBLE;
	}

	/**
	 * Gets the X_FLOATData attribute of the JdbcDataObject object
	 * 
	 * @return The X_FLOATData value
	 */
	public float getFloatData() {
		return x_floatData;
	}

	/**
	 * Sets the X_FLOATData attribute of the JdbcDataObject object
	 * 
	 * @param val
	 *            The new X_FLOATData value
	 */
	public void setFloatData(float val) {
		x_floatData = val;
		x_dataInited = true;
		x_myType = java.sql.Types.FLOAT;
	}

	/**
	 * Gets the X_INTEGERData attribute of the JdbcDataObject object
	 * 
	 * @return The X_INTEGERData value
	 */
	public int getIntegerData() {
		return x_integerData;
	}

	/**
	 * Sets the X_INTEGERData attribute of the JdbcDataObject object
	 * 
	 * @param val
	 *            The new X_INTEGERData value
	 */
	public void setIntegerData(int val) {
		x_integerData = val;
		x_dataInited = true;
		x_myType = java.sql.Types.INTEGER;
	}

	public int getBitData() {
		return x_bitData;
	}

	public void setBitData(int val) {
		x_bitData = val;
		x_dataInited = true;
		x_myType = java.sql.Types.BIT;
	}
	
	/**
	 * Gets the X_LONGVARBINARYData attribute of the JdbcDataObject object
	 * 
	 * @return The X_LONGVARBINARYData value
	 */
	public byte[] getLongvarbinaryData() {
		return x_longvarbinaryData;
	}

	/**
	 * Sets the X_LONGVARBINARYData attribute of the JdbcDataObject object
	 * 
	 * @param val
	 *            The new X_LONGVARBINARYData value
	 */
	public void setLongvarbinaryData(byte[] val, EDField fld) {
		x_longvarbinaryData = checkBinaryData(val, fld);
		x_dataInited = true;
		x_myType = java.sql.Types.LONGVARBINARY;
	}

	/**
	 * Gets the X_LONGVARCHARData attribute of the JdbcDataObject object
	 * 
	 * @return The X_LONGVARCHARData value
	 */
	public String getLongvarcharData() {
		return x_longvarcharData;
	}

	/**
	 * Sets the X_LONGVARCHARData attribute of the JdbcDataObject object
	 * 
	 * @param val
	 *            The new X_LONGVARCHARData value
	 */
	public void setLongvarcharData(String val, EDField fld) {
		x_longvarcharData = checkStringData(val, fld);
		x_dataInited = true;
		x_myType = java.sql.Types.LONGVARCHAR;
	}

	/**
	 * Gets the X_NUMERICData attribute of the JdbcDataObject object
	 * 
	 * @return The X_NUMERICData value
	 */
	public double getNumericData() {
		return x_numericData;
	}

	/**
	 * Sets the X_NUMERICData attribute of the JdbcDataObject object
	 * 
	 * @param val
	 *            The new X_NUMERICData value
	 */
	public void setNumericData(double val) {
		x_numericData = val;
		x_dataInited = true;
		x_myType = java.sql.Types.NUMERIC;
	}

	/**
	 * Gets the X_REALData attribute of the JdbcDataObject object
	 * 
	 * @return The X_REALData value
	 */
	public double getRealData() {
		return x_realData;
	}

	/**
	 * Sets the X_REALData attribute of the JdbcDataObject object
	 * 
	 * @param val
	 *            The new X_REALData value
	 */
	public void setRealData(double val) {
		x_realData = val;
		x_dataInited = true;
		x_myType = java.sql.Types.REAL;
	}

	/**
	 * Gets the X_SMALLINTData attribute of the JdbcDataObject object
	 * 
	 * @return The X_SMALLINTData value
	 */
	public int getSmallIntData() {
		return x_smallIntData;
	}

	/**
	 * Sets the X_SMALLINTData attribute of the JdbcDataObject object
	 * 
	 * @param val
	 *            The new X_SMALLINTData value
	 */
	public void setSmallIntData(int val) {
		x_smallIntData = val;
		x_dataInited = true;
		x_myType = java.sql.Types.SMALLINT;
	}

	/**
	 * Gets the X_TIMEData attribute of the JdbcDataObject object
	 * 
	 * @return The X_TIMEData value
	 */
	public java.sql.Time getTimeData() {
		return x_timeData;
	}

	/**
	 * Sets the X_TIMEData attribute of the JdbcDataObject object
	 * 
	 * @param val
	 *            The new X_TIMEData value
	 */
	public void setTimeData(java.sql.Time val) {
		x_timeData = val;
		x_dataInited = true;
		x_myType = java.sql.Types.TIME;
	}

	/**
	 * Gets the X_TIMESTAMPData attribute of the JdbcDataObject object
	 * 
	 * @return The X_TIMESTAMPData value
	 */
	public java.sql.Timestamp getTimestampData() {
		return x_timestampData;
	}

	/**
	 * Sets the X_TIMESTAMPData attribute of the JdbcDataObject object
	 * 
	 * @param val
	 *            The new X_TIMESTAMPData value
	 */
	public void setTimestampData(java.sql.Timestamp val) {
		x_timestampData = val;
		x_dataInited = true;
		x_myType = java.sql.Types.TIMESTAMP;
	}

	/**
	 * Gets the X_TINYINTData attribute of the JdbcDataObject object
	 * 
	 * @return The X_TINYINTData value
	 */
	public int getTinyintData() {
		return x_tinyintData;
	}

	/**
	 * Sets the X_TINYINTData attribute of the JdbcDataObject object
	 * 
	 * @param val
	 *            The new X_TINYINTData value
	 */
	public void setTinyintData(int val) {
		x_tinyintData = val;
		x_dataInited = true;
		x_myType = java.sql.Types.TINYINT;
	}

	/**
	 * Gets the X_VARBINARYData attribute of the JdbcDataObject object
	 * 
	 * @return The X_VARBINARYData value
	 */
	public byte[] getVarbinaryData() {
		return x_varbinaryData;
	}

	/**
	 * Sets the X_VARBINARYData attribute of the JdbcDataObject object
	 * 
	 * @param val
	 *            The new X_VARBINARYData value
	 */
	public void setVarbinaryData(byte[] val, EDField fld) {
		x_varbinaryData = checkBinaryData(val, fld);
		x_dataInited = true;
		x_myType = java.sql.Types.VARBINARY;
	}

	/**
	 * Gets the X_VARCHARData attribute of the JdbcDataObject object
	 * 
	 * @return The X_VARCHARData value
	 */
	public String getVarcharData() {
		return x_varcharData;
	}

	/**
	 * Sets the X_VARCHARData attribute of the JdbcDataObject object
	 * 
	 * @param val
	 *            The new X_VARCHARData value
	 */
	public void setVarcharData(String val, EDField fld) {
		x_varcharData = checkStringData(val, fld);
		x_dataInited = true;
		x_myType = java.sql.Types.VARCHAR;
	}

	/**
	 * Gets the ResultSetWasNull attribute of the JdbcDataObject object
	 * 
	 * @return The ResultSetWasNull value
	 */
	public boolean wasNull() {
		return this.x_wasNull;
	}



	/**
	 * Truncates binary data longer than the field size and records a warning. A null field or null
	 * data passes through unchanged.
	 */
	byte[] checkBinaryData(byte[] incomingData, EDField fld) {
		if (fld == null || incomingData == null) {
			return incomingData;
		}
		int fldsize = fld.getSize();
		// LONGVARBINARY fields are never truncated, whatever size they declare.
		if (fld.getJdbcDataType().getType() == java.sql.Types.LONGVARBINARY) {
			fldsize = Integer.MAX_VALUE;
		}
		if (fldsize < incomingData.length) {
			setConversionWaraning("Data for field " + fld.getName() + " was "
					+ incomingData.length + " bytes truncated to "
					+ fldsize + " bytes");
			// The copy uses fld.getSize(), which equals fldsize here because only
			// non-LONGVARBINARY fields can reach this branch.
			byte[] ret = new byte[fld.getSize()];
			System.arraycopy(incomingData, 0, ret, 0, fld.getSize());
			return ret;
		}
		return incomingData;
	}

	/**
	 * Truncates the string to the field size; a size of -1 means variable length
	 */
	String checkStringData(String incomingData, EDField fld) {
		if (fld == null || incomingData == null) {
			return incomingData;
		}
		if (fld.getSize() == -1) {
			return incomingData;
		}
		// Lengths are counted in chars even though the warning says bytes. For example, size 5 and
		// "abcdefg" give "abcde".
		if (fld.getSize() < incomingData.length()) {
			setConversionWaraning("Data for field " + fld.getName() + " was "
					+ incomingData.length() + " bytes truncated to "
					+ fld.getSize() + " bytes");
			return incomingData.substring(0, fld.getSize());
		}
		return incomingData;
	}

}
