// Stand-in for com.gb.framework (the MPOS application framework, not served on Maven Central):
// who is logged in.
package com.gb.framework.model.security;

public class LoginInfo {

	private int _userId;
	private int _clientId;

	public void setUserId(int userId) {
		_userId = userId;
	}

	public void setClientId(int clientId) {
		_clientId = clientId;
	}
}
