// Stand-in for com.gb.framework (the MPOS application framework, not served on Maven Central):
// the framework's checked exception.
package com.gb.framework.base;

public class GBException extends Exception {

	public GBException(String msg) {
		super(msg);
	}

	public GBException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
