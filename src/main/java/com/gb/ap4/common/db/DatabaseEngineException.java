/*
 * Carries the negative status from a native engine call and the engine's last error code, and
 * reports both in getMessage.
 */
package com.gb.ap4.common.db;

public class DatabaseEngineException extends DatabaseException {
	
	DatabaseEngineException(int status, int code) {
		super();
		this.status = status;
		this.code = code;
	}

	@Override
	public String getMessage() {
		return "AP4 DB Engine: " + status + "; Code: " + code;
	}
	
	public int getStatus() { return status; }
	public int getCode() { return code; }
	
	private int status = ADB_RC_NOERROR;
	private int code = ADB_RC_NOERROR;
}
