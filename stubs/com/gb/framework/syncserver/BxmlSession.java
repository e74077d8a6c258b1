// Stand-in for com.gb.framework (the MPOS application framework, not served on Maven Central):
// the session of a device.
package com.gb.framework.syncserver;

public class BxmlSession {

	private String _deviceId;
	private long _timeout;

	public BxmlSession(String deviceId, long timeout) {
		_deviceId = deviceId;
		_timeout = timeout;
	}

	public String getDeviceId() {
		return _deviceId;
	}
}
