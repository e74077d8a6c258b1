// Stand-in for com.gb.framework (the MPOS application framework, not served on Maven Central):
// one BXML command and the response a handler builds for it.
package com.gb.framework.syncserver;

import com.gb.ap4.common.bxml.BxmlElement;

public class CommandInfo {

	private BxmlElement _command;
	private BxmlElement _response;

	public CommandInfo(BxmlElement command) {
		_command = command;
	}

	public BxmlElement getResponseBxml() {
		return _response;
	}
}
