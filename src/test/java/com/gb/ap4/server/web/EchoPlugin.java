package com.gb.ap4.server.web;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.IniWork;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.Server;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.plugins.ServerPlugin;

/**
 * Test data: a standalone plug-in for the [Plugins] section of the test ini. It answers the data
 * it is given, upper-cased, with the id of the user who ran it.
 */
public class EchoPlugin extends ServerPlugin {

	public int getPluginType() {
		// The constant's name is used as it stands.
		return PLUIGN_TYPE_STANDALONE;
	}

	public int run(Object data, BxmlElement xmlObj, SBUser user, ClientThread clientThread) {
		// Bytes are decoded with the platform charset; data of any other type, null included,
		// gives empty text.
		String text = data instanceof byte[] ? new String((byte[]) data).toUpperCase() : "";
		xmlObj.addChild(68, text, StrConversionEnv.SCE_CLIENT);
		// The test compares this id with the user the command was sent as.
		xmlObj.addChild(134, user.getUserId(), StrConversionEnv.SCE_CLIENT);
		return 0;
	}

	protected int init(IniWork ini, Server server) {
		return 0;
	}

	public String getName() {
		// Must equal the name in the Plugin0 line of the test ini and the name the test sends.
		return "Echo";
	}

	public String getIniName() {
		// The ini line ends in "::null", which matches this null.
		return null;
	}
}
