/*
 * JdbcDataType describes one SQL column type, holding its name, numeric type code and
 * auto-increment flag as system properties inherited from JdbcObject. It is filled from a
 * ResultSet row or a Bxml element, or from a bare type code. It reports whether a column
 * declaration needs a length or a scale and precision, wraps its own Bxml, and orders by type
 * name.
 */
package com.gb.ap4.plugins.externaldbi;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

import java.sql.ResultSet;

public class JdbcDataType extends JdbcObject implements Comparable {

	/**
	 * These keys are where getName, getType and allowIdentity read their values.
	 */
	private static final String ATTR_TYPENAME = "TYPE_NAME";
	private static final String ATTR_TYPEINT = "DATA_TYPE";
	private static final String ATTR_AUTOINCREMENT = "AUTO_INCREMENT"; 
	
	public JdbcDataType(ResultSet rs) throws Exception{
		super(rs);
	}
	
	public JdbcDataType(BxmlElement eltbl, StrConversionEnv env){
		super(eltbl, env);
	}

	/**
	 * Dummy constructor
	 * @param type
	 */
	public JdbcDataType(int type){
		// For type code 12 this yields the name "Type_12", the code "12" and no auto-increment.
		setSystemProperties(ATTR_TYPENAME, "Type_" + type);
		setSystemProperties(ATTR_TYPEINT, "" + type);
		setSystemProperties(ATTR_AUTOINCREMENT, new Boolean(false));
	}

	public BxmlElement getBxml(StrConversionEnv env){
		BxmlElement el = new BxmlElement(83);
		// The superclass element is the only child of the wrapper.
		el.addChild(super.getBxml(env));
		return el;
	}
	
	/**
	 * Return true if this data type requires length
	 */
	public boolean requiredLength(){
		// Only the seven types listed first return true; every other code falls through to false.
		switch (getType()) {
		case java.sql.Types.BINARY:
		case java.sql.Types.CHAR:
		case java.sql.Types.NCHAR:
		case java.sql.Types.DECIMAL:
		case java.sql.Types.VARBINARY:
		case java.sql.Types.NVARCHAR:
		case java.sql.Types.VARCHAR:
			return true;
		case java.sql.Types.BIT:
		case java.sql.Types.BIGINT:
		case java.sql.Types.BLOB:
		case java.sql.Types.BOOLEAN:
		case java.sql.Types.CLOB:
		case java.sql.Types.DATE:
		case java.sql.Types.DOUBLE:
		case java.sql.Types.FLOAT:
		case java.sql.Types.INTEGER:
		case java.sql.Types.LONGNVARCHAR:
		case java.sql.Types.LONGVARCHAR:
		case java.sql.Types.LONGVARBINARY:
		case java.sql.Types.NUMERIC:
		case java.sql.Types.REAL:
		case java.sql.Types.SMALLINT:
		case java.sql.Types.TIME:
		case java.sql.Types.TIMESTAMP:
		case java.sql.Types.TINYINT:
		default:
			return false;
		}
	}
	
	/**
	 * Return true if this type requires scale and precision
	 */
	public boolean requiredDecimalLength(){
		return getType() == java.sql.Types.DECIMAL;
	}
	
	public int getType(){
		return getIntSystemProperty(ATTR_TYPEINT);
	}

	public String getName(){
		return getStringSystemProperty(ATTR_TYPENAME);
	}
	
	public boolean allowIdentity(){
		Boolean val = ((Boolean)super.getSystemProperty(ATTR_AUTOINCREMENT)); 
		// A missing flag counts as no auto-increment.
		if(val == null){
			return false;
		}
		return val.booleanValue();
	}

	public String toString(){
		String name = getName();
		if(name == null){
			name = "";
		}
		return name;
	}
	
	public void init() {
	}
	
	/**
	 * Compare type names
	 */
	public int compareTo(Object o) {
		// Objects of any other type compare as equal.
		if(!(o instanceof JdbcDataType)){
			return 0;
		}
		return getName().compareTo(((JdbcDataType)o).getName());
	}

}
