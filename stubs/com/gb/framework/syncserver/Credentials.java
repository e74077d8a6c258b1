// Stand-in for com.gb.framework (the MPOS application framework, not served on Maven Central):
// the user of a request.
package com.gb.framework.syncserver;

import com.gb.framework.model.security.LoginInfo;

public class Credentials {

	private String _username;
	private String _password;
	private LoginInfo _loginInfo;

	public void setUsername(String username) {
		_username = username;
	}

	public void setPassword(String password) {
		_password = password;
	}

	public void setLoginInfo(LoginInfo loginInfo) {
		_loginInfo = loginInfo;
	}
}
