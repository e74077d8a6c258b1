/*
 * Checked exception that keeps a message and a byte array, which getData returns as it was passed
 * in.
 */
package com.gb.ap4.common.bxml;

public class BxmlParsingError extends Exception {
	byte[] x_data;
	public BxmlParsingError(String msg, byte[] data) {
		super(msg);
		x_data = data;
	}
	public byte[] getData() { return x_data; }
}
