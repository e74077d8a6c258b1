/*
 * Carries a numeric code from the SQL_ERROR_ constants, a vendor flag, an SQL state and a message,
 * all held in its own fields rather than those of SQLException. Each constructor runs init first,
 * so an unset state or message is empty, the code is SQL_ERROR_NOERROR and the vendor is
 * SQL_VENDOR_GB. Wrapping an SQLException copies its SQL state and marks the vendor as external.
 */
package com.gb.ap4.server.sqlbase;

import java.sql.SQLException;

public class SqlException extends SQLException
{
    static public final int SQL_VENDOR_GB=0;
    static public final int SQL_VENDOR_EXTERNALDB=1;

    static public final int SQL_ERROR_NOERROR=-1;
    static public final int SQL_ERROR_UNABLE_TO_CONNECT =1;
    static public final int SQL_ERROR_PREVSTATEMENT_NOT_CLOSED =2;
    static public final int SQL_ERROR_INVALID_STATEMENT =3;
    static public final int SQL_ERROR_STATEMENT_ALREADY_CLOSED =4;
    static public final int SQL_ERROR_UNABLE_TO_CLOSE_STATEMENT =5;
    static public final int SQL_ERROR_UNABLE_TO_CLOSE_CONNECTION =6;
    static public final int SQL_ERROR_STATEMENT_NOT_CLOSED =7;
    static public final int SQL_ERROR_CHANGES_NOT_COMMITED =8;
    static public final int SQL_ERROR_COMMIT_ERROR =9;
    static public final int SQL_ERROR_ROLLBACK_ERROR =10;
    static public final int SQL_ERROR_NOT_CONNECTED=11;

    private String x_state;
    private int x_errorCode;
    private int x_vendor;
    private String x_message;

    public SqlException(int errorCode)
    {
        init();
        x_errorCode=errorCode;
    }

    /**
     * Reads the message of ex, so ex must not be null. Only an SQLException also supplies an SQL
     * state and switches the vendor to SQL_VENDOR_EXTERNALDB; other exceptions keep the init
     * defaults.
     */
    public SqlException(int errorCode,Exception ex)
	{
		this(errorCode,ex.getMessage());
		if(ex instanceof SQLException)
		{
			SQLException se=(SQLException)ex;
			x_state=se.getSQLState();
			x_vendor=SQL_VENDOR_EXTERNALDB;
		}
	}

    public SqlException(int errorCode,String message)
    {
        init();
        x_errorCode=errorCode;
        x_message=message;
    }

    public String getState() {
        return x_state;
    }

    public void setState(String val) {
        x_state = val;
    }

    /**
     * Overrides SQLException.getErrorCode and returns this class's code, not the one the parent
     * holds.
     */
    public int getErrorCode() {
        return x_errorCode;
    }

    public void setErrorCode(int val) {
        x_errorCode = val;
    }

    public int getVendor() {
        return x_vendor;
    }

    public void setVendor(int val) {
        x_vendor = val;
    }

    /**
     * Returns only x_message; these constructors never set the parent's message.
     */
    public String getMessage()
    {
        return x_message;
    }

    public void setMessage(String val)
    {
        x_message = val;
    }

    public void init()
    {
        x_state="";
        x_errorCode=SQL_ERROR_NOERROR;
        x_vendor=SQL_VENDOR_GB;
        x_message="";
    }

    /**
     * For code SQL_ERROR_INVALID_STATEMENT and message "bad statement" this gives
     * "com.gb.ap4.server.sqlbase.SqlException 3: bad statement".
     */
    public String toString() {
        return getClass().getName()+" "+x_errorCode+": "+x_message;
    }
}
