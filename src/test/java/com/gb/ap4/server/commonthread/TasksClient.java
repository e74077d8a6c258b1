package com.gb.ap4.server.commonthread;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.Version;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.transport.ApSyncServerCommunicator;
import com.gb.ap4.common.transport.ApSyncServerCommunicatorConfig;
import com.gb.ap4.server.ServerTestSupport;

import java.util.Random;

/**
 * Test client of the tasks, LDAP and MPOS tests: sends commands over HTTP with the project's
 * ApSyncServerCommunicator, and keeps ClientThread's random licence draw off (tests begin behind it).
 */
public class TasksClient {

	/**
	 * Holds the generator fixLicenceDraw replaced, for restoreLicenceDraw to put back. It is
	 * static, so a second skip before a restore would overwrite the first saved one.
	 */
	static Random xs_savedRnd;

	/** The licence draw of ClientThread (below 20 of 1000) is kept at 999 until restoreLicenceDraw. */
	public static void skipLicenceDraw() throws Exception {
		xs_savedRnd = ServerTestSupport.fixLicenceDraw();
	}

	public static void restoreLicenceDraw() throws Exception {
		ServerTestSupport.setRnd(xs_savedRnd);
	}

	ApSyncServerCommunicatorConfig x_cfg;

	public TasksClient(int port, String user, String pwd) {
		// Every client of this class presents the same device id.
		x_cfg = ServerTestSupport.client(port, user, pwd, "TST-TASKS0000001");
	}

	/** Sends one command with the MD5 password the default login checks; gives the first answer (an error answer throws). */
	public BxmlElement send(int cmd, BxmlElement... attr) throws Throwable {
		return send(ApSyncServerCommunicator.getCommandBxml(cmd, attr, x_cfg));
	}

	/**
	 * Sends one command with the password open, as a client does when the login module asks for it
	 * (the LDAP modules bind with it); gives the first answer (an error answer throws).
	 */
	public BxmlElement sendOpen(int cmd, BxmlElement... attr) throws Throwable {
		// Built by hand rather than with getCommandBxml, so the password element carries the
		// configured password as given, not its MD5.
		BxmlElement root = new BxmlElement(1);
		BxmlElement ap4 = root.addChild(2);
		BxmlElement usr = ap4.addChild(133);
		usr.addChild(9, x_cfg.getSyncUserName(), StrConversionEnv.SCE_CLIENT);
		usr.addChild(10, x_cfg.getSyncPassword(), StrConversionEnv.SCE_CLIENT);
		usr.addChild(136, Version.getVersion(), StrConversionEnv.SCE_CLIENT);
		BxmlElement c = ap4.addChild(138);
		c.addChild(cmd);
		BxmlElement attrEl = c.addChild(140);
		// Attributes go in the order given; none leaves an empty attribute element.
		for (int i = 0; i < attr.length; i++) {
			attrEl.addChild(attr[i]);
		}
		return send(root);
	}

	public BxmlElement send(BxmlElement cmd) throws Throwable {
		return ApSyncServerCommunicator.sendCommand(cmd, false, false, null, x_cfg, ServerTestSupport.LC);
	}
}
