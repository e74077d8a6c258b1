package com.gb.ap4.server.commonthread;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.Version;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.transport.ApSyncServerCommunicator;
import com.gb.ap4.common.transport.ApSyncServerCommunicatorConfig;
import com.gb.ap4.common.util.Util;

import java.lang.reflect.Field;
import java.util.Random;

/**
 * Test client of the tasks, LDAP and MPOS tests: sends commands over HTTP with the project's
 * ApSyncServerCommunicator, and keeps ClientThread's random licence draw off (tests begin behind it).
 */
public class TasksClient implements ApSyncServerCommunicatorConfig {

	public static final LogClient LC = new LogClient() {
		public String log(int status, String message) {
			return message;
		}

		public String error(String message) {
			return message;
		}

		public String error(String message, Throwable e) {
			return message;
		}
	};

	static Random xs_savedRnd;

	/** The licence draw of ClientThread (below 20 of 1000) is kept at 999 until restoreLicenceDraw. */
	public static void skipLicenceDraw() throws Exception {
		Field f = Util.class.getDeclaredField("rnd");
		f.setAccessible(true);
		xs_savedRnd = (Random) f.get(null);
		f.set(null, new Random() {
			public int nextInt(int bound) {
				return bound == 1000 ? 999 : super.nextInt(bound);
			}
		});
	}

	public static void restoreLicenceDraw() throws Exception {
		Field f = Util.class.getDeclaredField("rnd");
		f.setAccessible(true);
		f.set(null, xs_savedRnd);
	}

	int x_port;
	String x_user;
	String x_pwd;
	byte[] x_sessPwd;

	public TasksClient(int port, String user, String pwd) {
		x_port = port;
		x_user = user;
		x_pwd = pwd;
	}

	/** Sends one command with the MD5 password the default login checks; gives the first answer (an error answer throws). */
	public BxmlElement send(int cmd, BxmlElement... attr) throws Throwable {
		return send(ApSyncServerCommunicator.getCommandBxml(cmd, attr, this));
	}

	/**
	 * Sends one command with the password open, as a client does when the login module asks for it
	 * (the LDAP modules bind with it); gives the first answer (an error answer throws).
	 */
	public BxmlElement sendOpen(int cmd, BxmlElement... attr) throws Throwable {
		BxmlElement root = new BxmlElement(1);
		BxmlElement ap4 = root.addChild(2);
		BxmlElement usr = ap4.addChild(133);
		usr.addChild(9, x_user, StrConversionEnv.SCE_CLIENT);
		usr.addChild(10, x_pwd, StrConversionEnv.SCE_CLIENT);
		usr.addChild(136, Version.getVersion(), StrConversionEnv.SCE_CLIENT);
		BxmlElement c = ap4.addChild(138);
		c.addChild(cmd);
		BxmlElement attrEl = c.addChild(140);
		for (int i = 0; i < attr.length; i++) {
			attrEl.addChild(attr[i]);
		}
		return send(root);
	}

	public BxmlElement send(BxmlElement cmd) throws Throwable {
		return ApSyncServerCommunicator.sendCommand(cmd, false, false, null, this, LC);
	}

	public String getSyncServerIp() { return "127.0.0.1"; }
	public int getSyncServerPort() { return x_port; }
	public String getSyncUserName() { return x_user; }
	public String getSyncPassword() { return x_pwd; }
	public String getProxyIp() { return null; }
	public String getProxyPort() { return null; }
	public String getProxyUsername() { return null; }
	public String getProxyPwd() { return null; }
	public boolean getUseProxy() { return false; }
	public String getDeviceId() { return "TST-TASKS0000001"; }
	public long getSocketTimeout() { return 60000; }
	public byte[] getSessionPassword() { return x_sessPwd; }
	public void setSessionPassword(byte[] p) { x_sessPwd = p; }
}
