package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.IniWork;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.Server;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.plugins.ResponseInterceptor;
import com.gb.ap4.server.plugins.ServerPlugin;
import com.gb.ap4.server.postdata.PostDataHeader;

import java.util.Vector;

/**
 * A type-8 plug-in for the [Plugins] section of the test ini: records each response it
 * intercepts.
 */
public class RecordingInterceptor extends ServerPlugin implements ResponseInterceptor {

	/**
	 * A Vector because interceptData runs on the server's client threads while the test thread
	 * reads it.
	 */
	static final Vector<Integer> INTERCEPTED = new Vector<Integer>();

	public int getPluginType() {
		// This type is what makes the server pass posted responses to interceptData.
		return PLUIGN_TYPE_DATAINTERCEPTOR;
	}

	public int run(Object data, BxmlElement xmlObj, SBUser user, ClientThread clientThread) {
		return 0;
	}

	protected int init(IniWork ini, Server server) {
		return 0;
	}

	public String getName() {
		return "RecordingInterceptor";
	}

	public String getIniName() {
		return null;
	}

	public void interceptData(PostDataHeader pdh, SBUser user, ClientThread clThread) {
		// Records only the survey id; entries are never removed.
		INTERCEPTED.add(pdh.getSurveyId());
	}
}
