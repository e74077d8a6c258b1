/*
 * Checked exception whose constructor argument is a device id, placed inside a fixed message.
 */
package com.gb.ap4.common.bxml;

public class BxmlRequiredPasswordMissingException extends Exception {
	public BxmlRequiredPasswordMissingException(String msg) {
		super("Password not found for deviceId='" + msg + "'");
	}
}
