/*
 * Drives ActionPauseServer.pauseServer against an embedded HTTP server on /mc_bxmldata that
 * answers in two steps. The step is chosen by pwd[0]: while it is null, the plain request is
 * checked and answered with a fresh Password; after that, requests are decrypted with that
 * password and answered with an encrypted error element. The PostAction hands its arguments to a
 * CompletableFuture, and the test checks status, code, login data and the error text through
 * SBActionUtil. A second call after the server stops must report failure as a status.
 */
package com.gb.ap4.gui.common;

import static org.junit.jupiter.api.Assertions.*;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlHeader;
import com.gb.ap4.common.bxml.BxmlUtil;
import com.gb.ap4.gui.manager.MOServer;
import com.gb.ap4.gui.manager.SMConfig;
import com.gb.ap4.gui.manager.actions.ActionPauseServer;
import com.gb.ap4.server.common.Password;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * A manager action goes through GuiCommandSender to a server on the manager path: session password
 * first (MCGeneratePassword, made by the server's own Password class), then the command encrypted
 * with it; the encrypted reply comes back to the PostAction.
 */
class GuiCommandSenderTest
{
	@Test
	void pauseIsSentEncryptedWithLoginAndItsReplyReachesThePostAction() throws Exception
	{
		// Reuses the SMConfig singleton when one already exists.
		final SMConfig cfg = SMConfig.getInstance() != null ? SMConfig.getInstance() : new SMConfig();
		// One-element arrays let the handler lambda keep state between the two requests and pass
		// the decrypted request back to the test.
		final Password[] pwd = new Password[1];
		final BxmlElement[] received = new BxmlElement[1];
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/mc_bxmldata", ex -> {
			byte[] in = readAll(ex.getRequestBody());
			byte[] out;
			try
			{
				String did = BxmlBinaryData.getDeviceIdFromBinaryData(in, 0, in.length);
				BxmlHeader hdr = BxmlBinaryData.getBxmlHeader(in, 0, in.length);
				BxmlElement rsp = new BxmlElement(1);
				BxmlElement ap = rsp.addChild(2);
				if (pwd[0] == null)
				{
					// The first request is parsed with a null password, so it must arrive
					// unencrypted and carry tag path 1/2/138/141.
					BxmlElement cmd = BxmlBinaryData.parseBinaryData(in, 0, in.length, hdr, null);
					assertNotNull(cmd.getElement(new int[] { 1, 2, 138, 141 }, 0));
					pwd[0] = new Password(did);
					// The packed session password goes back as the data of tag 152, in a plain
					// reply.
					ap.addChild(new BxmlElement(152, pwd[0].encryptPassword()));
					out = BxmlBinaryData.getBinaryData(rsp, false, false, null, did, 1);
				}
				else
				{
					received[0] = BxmlBinaryData.parseBinaryData(in, 0, in.length, hdr, pwd[0].getPassword());
					// Error element 150 with text 203 and code 220 in 204; these are what the
					// getLastPostActionError checks below find.
					BxmlElement err = ap.addChild(150);
					err.addChild(203, "MCPauseServer - outdated command", StrConversionEnv.SCE_CLIENT);
					err.addChild(204, 220, StrConversionEnv.SCE_CLIENT);
					out = BxmlBinaryData.getBinaryData(rsp, false, true, pwd[0].getPassword(), did, 1);
				}
			}
			catch (Exception e)
			{
				// HttpHandler may throw only IOException, so parse failures are wrapped.
				throw new RuntimeException(e);
			}
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody())
			{
				os.write(out);
			}
		});
		http.start();
		try
		{
			MOServer server = new MOServer();
			server.setName("local");
			server.setIp("127.0.0.1");
			server.setPort(http.getAddress().getPort());
			server.setUsername("admin");
			server.setPwd("secret");
			final CompletableFuture<Object[]> reply = new CompletableFuture<>();
			// The future carries the callback's arguments back to the test, which waits at most 20
			// seconds.
			ActionPauseServer.pauseServer(server, cfg, (status, descr, rsp, code, attr, gp) -> {
				gp.clearGlassPane();
				reply.complete(new Object[] { status, descr, rsp, code });
			}, new JPanel());
			Object[] r = reply.get(20, TimeUnit.SECONDS);
			// Status 0 means success; the description is shown if it is not.
			assertEquals(0, r[0], String.valueOf(r[1]));
			assertEquals(27, r[3]);
			assertNotNull(received[0].getElement(new int[] { 1, 2, 138, 738 }, 0), "MCPauseServer sent");
			// UserName_VMaD15C3Kh36Bish is the key under which getUserLoginInfo returns the user
			// name sent with the command.
			assertEquals("admin", BxmlUtil.getUserLoginInfo(received[0], StrConversionEnv.SCE_CLIENT).get("UserName_VMaD15C3Kh36Bish"));
			// Given the encrypted reply, code 27 and tag list 740, processError must return true
			// and record a message holding both 220 and the error text.
			assertTrue(SBActionUtil.processError(null, 0, null, (BxmlElement) r[2], 27, new int[] { 740 }));
			assertTrue(SBActionUtil.getLastPostActionError().contains("220"), SBActionUtil.getLastPostActionError());
			assertTrue(SBActionUtil.getLastPostActionError().contains("outdated command"));

			// nothing listens any more: the failure comes back as a status, not an exception
			http.stop(0);
			final CompletableFuture<Object[]> fail = new CompletableFuture<>();
			// Same call against the stopped server; the wait here is 30 seconds.
			ActionPauseServer.pauseServer(server, cfg, (status, descr, rsp, code, attr, gp) -> fail.complete(new Object[] { status, descr }), new JPanel());
			Object[] f = fail.get(30, TimeUnit.SECONDS);
			assertNotEquals(0, f[0]);
			// With a non-zero status, its description and no reply element, processError must
			// record a message starting "Unable to connect".
			assertTrue(SBActionUtil.processError(null, (Integer) f[0], (String) f[1], null, 27, null));
			assertTrue(SBActionUtil.getLastPostActionError().startsWith("Unable to connect"));
		}
		finally
		{
			http.stop(0);
		}
	}

	static byte[] readAll(InputStream is) throws java.io.IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Reads until read returns -1 at end of stream.
		while ((n = is.read(buf)) > 0)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}
}
