/*
 * The constructor only stores settings and builds the glass pane, and start covers the window
 * before the worker thread begins. run calls exchange on that thread, which adds login data,
 * fetches a session key when encryption is on, then posts the command through send. send builds
 * the URL, posts over HTTP and parses the reply, encrypted with the same key. Any result or
 * failure then goes to the PostAction on the event thread.
 */
package com.gb.ap4.gui.common;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlHeader;
import com.gb.ap4.common.bxml.BxmlUtil;
import com.gb.ap4.common.transport.ApSyncServerCommunicator;
import com.gb.ap4.common.util.Huffman;

import java.awt.Container;
import java.net.URL;

import javax.swing.SwingUtilities;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

/**
 * Sends one command to a server on its own thread and hands the reply to a PostAction on the
 * event thread. While the request runs a glass pane covers the window holding the given pane.
 * With encryption on, a session password is asked for first (MCGeneratePassword on the manager
 * path, GeneratePassword otherwise) and the command travels encrypted with it. User name and
 * password, when given, are put into the command unless it already carries login data.
 */
public class GuiCommandSender extends Thread
{
	public static final int STATUS_OK = 0;
	public static final int STATUS_ERROR = 1;

	private PostAction x_postAction;
	private BxmlElement x_command;
	private Container x_pane;
	private int x_timeout;
	private String x_ip;
	private String x_port;
	private boolean x_https;
	private String x_path;
	private String x_deviceId;
	private boolean x_encrypt;
	private int x_actionCode;
	private String x_user;
	private String x_pwd;
	private LogClient x_logClient;
	private MyGlassPane x_glassPane;

	public GuiCommandSender(PostAction postAction, BxmlElement command, Container pane, int timeout,
			String ip, String port, boolean https, String path, String deviceId, boolean encrypt,
			int actionCode, String user, String pwd)
	{
		super("GuiCommandSender-" + actionCode);
		setDaemon(true);
		x_postAction = postAction;
		x_command = command;
		x_pane = pane;
		x_timeout = timeout;
		x_ip = ip;
		x_port = port;
		x_https = https;
		x_path = path;
		x_deviceId = deviceId;
		x_encrypt = encrypt;
		x_actionCode = actionCode;
		x_user = user;
		x_pwd = pwd;
		x_glassPane = new MyGlassPane(pane);
	}

	public void setLogClient(LogClient lc)
	{
		x_logClient = lc;
	}

	public MyGlassPane getGlassPane()
	{
		return x_glassPane;
	}

	public void start()
	{
		// The pane goes up before the thread starts, so the window is covered before any reply can
		// arrive.
		x_glassPane.setGlassPane();
		super.start();
	}

	public void run()
	{
		int status = STATUS_OK;
		String descr = null;
		BxmlElement rsp = null;
		try
		{
			rsp = exchange();
		}
		catch (Throwable ex)
		{
			// Throwable is caught so that any failure, not just an Exception, reaches the receiver
			// as STATUS_ERROR instead of ending the thread silently.
			status = STATUS_ERROR;
			descr = ex.getMessage() != null ? ex.getMessage() : ex.toString();
			log(0, "Request " + x_actionCode + " to " + x_ip + ":" + x_port + " failed: " + descr);
		}
		final int fstatus = status;
		final String fdescr = descr;
		final BxmlElement frsp = rsp;
		Runnable r = new Runnable() {
			public void run()
			{
				x_postAction.postActionCommand(fstatus, fdescr, frsp, x_actionCode, null, x_glassPane);
			}
		};
		// With no receiver the glass pane is taken down here; otherwise the receiver gets it
		// through gp.
		if (x_postAction == null)
			x_glassPane.clearGlassPane();
		else
			SwingUtilities.invokeLater(r);
	}

	/**
	 * Does the whole exchange in the calling thread and returns the parsed reply root.
	 */
	public BxmlElement exchange() throws Exception
	{
		// Login data goes in before the session key is fetched, so it travels inside the encrypted
		// command; a null password becomes "".
		if (x_user != null && !hasLoginInfo(x_command))
			BxmlUtil.addUserLoginInfo(x_command, x_user, x_pwd == null ? "" : x_pwd);
		byte[] sessionPwd = null;
		if (x_encrypt)
			sessionPwd = requestSessionPassword();
		log(3, "Sending command " + x_actionCode + " to " + x_ip + ":" + x_port + x_path);
		return send(x_command, sessionPwd);
	}

	static boolean hasLoginInfo(BxmlElement cmd)
	{
		BxmlElement root = cmd.getElement(BxmlUtil.BXML_COMMAND_ROOT, 0);
		// The command counts as carrying login data when element 133 exists under the command
		// root.
		return root != null && root.getElement(133, 0) != null;
	}

	byte[] requestSessionPassword() throws Exception
	{
		// Only an exact "/mc_bxmldata" picks 141; any other path, including one without the slash,
		// picks 142.
		int cmdId = "/mc_bxmldata".equals(x_path) ? 141 : 142;
		BxmlElement cmd = BxmlUtil.getCommand(cmdId);
		if (x_user != null)
			BxmlUtil.addCommandAttribute(cmd, 9, x_user, StrConversionEnv.SCE_CLIENT);
		// The key request itself travels unencrypted, because pwd is null.
		BxmlElement rsp = send(cmd, null);
		BxmlElement pwd = rsp.getElement(new int[] { 1, 2, 152 }, 0);
		if (pwd == null || pwd.getDataAsBinary() == null)
		{
			BxmlElement r = BxmlUtil.getRespond(rsp, 0);
			String d = r == null ? null : r.getElementDataAsString(203, 0, StrConversionEnv.SCE_CLIENT);
			throw new Exception("Unable to get session password" + (d != null ? ": " + d : ""));
		}
		// The key is always 16 bytes; unpack throws IllegalArgumentException on a bad table or
		// short data, and run reports that as an error.
		byte[] sessPwd = new byte[16];
		Huffman.unpack(pwd.getDataAsBinary(), sessPwd, sessPwd.length);
		byte[] didb = StrConversionEnv.SCE_UTF7.getBytes(x_deviceId);
		// The key is XORed with the UTF-7 bytes of the device id, repeated as needed: with a
		// 3-byte id, key bytes 0, 3, 6 and so on use id byte 0. An empty id leaves the key as
		// unpacked.
		for (int i = 0, j = 0; i < sessPwd.length && didb.length > 0; i++)
		{
			sessPwd[i] ^= didb[j++];
			if (j >= didb.length)
				j = 0;
		}
		return sessPwd;
	}

	BxmlElement send(BxmlElement cmd, byte[] pwd) throws Exception
	{
		// The same pwd encrypts the request and decrypts the reply; null sends and parses it
		// plain.
		byte[] data = BxmlBinaryData.getBinaryData(cmd, false, pwd != null, pwd, x_deviceId, 1);
		String path = x_path.startsWith("/") ? x_path : "/" + x_path;
		// The port string is trimmed and parsed, so a non-numeric port throws
		// NumberFormatException before any connection.
		URL url = new URL(x_https ? "https" : "http", x_ip, Integer.parseInt(x_port.trim()), path);
		ApSyncServerCommunicator.registerProtocolIfRequired(url);
		PostMethod pm = new PostMethod(url.toString());
		pm.setRequestHeader("Content-Type", "application/octet-stream");
		pm.setRequestEntity(new ByteArrayRequestEntity(data));
		HttpClient client = new HttpClient();
		HttpConnectionManagerParams params = client.getHttpConnectionManager().getParams();
		// The same value bounds both connecting and each read, in milliseconds as HttpClient takes
		// it.
		params.setConnectionTimeout(x_timeout);
		params.setSoTimeout(x_timeout);
		byte[] rsp;
		try
		{
			client.executeMethod(pm);
			if (pm.getStatusCode() != HttpStatus.SC_OK)
				throw new Exception(HttpStatus.getStatusText(pm.getStatusCode()) + " (HTTP " + pm.getStatusCode() + ")");
			rsp = pm.getResponseBody();
		}
		finally
		{
			// The body is read before this, and the connection is released even when the status
			// check throws.
			pm.releaseConnection();
		}
		if (rsp == null || rsp.length == 0)
			throw new Exception("Empty response");
		BxmlHeader hdr = BxmlBinaryData.getBxmlHeader(rsp, 0, rsp.length);
		return BxmlBinaryData.parseBinaryData(rsp, 0, rsp.length, hdr, pwd);
	}

	void log(int level, String msg)
	{
		// Without a log client nothing is logged; failures use level 0 and sends use level 3.
		if (x_logClient != null)
			x_logClient.log(level, msg);
	}
}
