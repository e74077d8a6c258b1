/*
 * Signals record conversion failures, such as an unsupported charset during encoding.
 */
package com.gb.ap4.common.db;

public class DatabaseRecordException extends DatabaseException {
	
	public DatabaseRecordException(Throwable T)
	{
		super(T);
	}
	
	public DatabaseRecordException(String message)
	{
		super(message);
	}		
}
