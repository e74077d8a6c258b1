/*
 * Adds to LogClient a secureLog call that takes a status and a message.
 */
package com.gb.ap4.common;

public interface SecureLogClient extends LogClient
{
	public String secureLog(int status, String message);
}
