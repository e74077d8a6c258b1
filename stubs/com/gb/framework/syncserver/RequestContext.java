// Stand-in for com.gb.framework (the MPOS application framework, not served on Maven Central):
// the session and user a command runs for.
package com.gb.framework.syncserver;

public class RequestContext {

	private BxmlSession _session;
	private Credentials _credentials;

	public BxmlSession getSession() {
		return _session;
	}

	public void setSession(BxmlSession session) {
		_session = session;
	}

	public void setCredentials(Credentials credentials) {
		_credentials = credentials;
	}
}
