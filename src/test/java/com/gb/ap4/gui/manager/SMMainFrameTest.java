/*
 * GUI integration tests that drive one SMMainFrame, built once on the event dispatch thread and
 * shared by every test; the whole class is skipped without a display. The frame persists its
 * configuration to SMConfig.cfg in the working folder, so start moves an existing file aside and
 * stop deletes the file the tests wrote and restores the saved one. Servers and log analyzer state
 * added by one test stay in the shared frame, so checks read the last server of a group or reset
 * flags instead of assuming a fresh state. Swing work goes through onEdt, while waits for
 * background log analysis poll from the test thread.
 */
package com.gb.ap4.gui.manager;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.gui.common.ActionCodes;
import com.gb.ap4.gui.manager.loganalyzer.MOLogAnalyzer;
import com.gb.ap4.gui.manager.loganalyzer.MOLogAnalyzerBase;
import com.gb.ap4.gui.manager.loganalyzer.MOLogFilterByDevice;
import com.gb.ap4.gui.manager.loganalyzer.model.SessionItem;
import com.gb.ap4.gui.manager.panels.FilterBasePanel;
import com.gb.ap4.gui.manager.panels.LogItemFilterPanel;
import com.gb.ap4.gui.manager.panels.MPServerSettingsCommon;
import com.gb.ap4.gui.manager.panels.MPServerSettingsDatabase;
import com.gb.ap4.server.config.TableVariableThresholds;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The console in a real window (skipped when headless): servers kept in SMConfig.cfg across a
 * restart, replies dispatched by action code, the log analyzer over a log file.
 */
class SMMainFrameTest
{
	/**
	 * Relative path, resolved against the working folder the tests run in.
	 */
	static final File CFG = new File("SMConfig.cfg");
	static final File BACKUP = new File("SMConfig.cfg.test-backup");
	/**
	 * Stays null when the headless assumption aborts start, which is why stop checks it before
	 * disposing.
	 */
	static SMMainFrame frame;

	@BeforeAll
	static void start() throws Exception
	{
		// Called in a BeforeAll method, so a failed assumption skips every test in the class.
		assumeFalse(GraphicsEnvironment.isHeadless());
		// The file is moved before the frame is built so the frame starts from an empty
		// configuration. REPLACE_EXISTING overwrites a backup left behind by an aborted run.
		if (CFG.exists())
			Files.move(CFG.toPath(), BACKUP.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The static instance is cleared before each new SMConfig in this class, and here again
		// when stop runs.
		SMConfig.xs_instance = null;
		frame = onEdt(() -> new SMMainFrame(new SMConfig()));
	}

	@AfterAll
	static void stop() throws Exception
	{
		if (frame != null)
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		// Removes the configuration written by the tests before the saved one is moved back.
		CFG.delete();
		if (BACKUP.exists())
			Files.move(BACKUP.toPath(), CFG.toPath(), StandardCopyOption.REPLACE_EXISTING);
		SMConfig.xs_instance = null;
	}

	/**
	 * Runs c on the event dispatch thread and returns its result. The Runnable passed to
	 * invokeAndWait cannot throw checked exceptions, so the result and any Exception are carried
	 * out in one-element arrays and rethrown on the calling thread. Errors such as failed
	 * assertions are not caught here; invokeAndWait reports them as an InvocationTargetException,
	 * so the test still fails.
	 */
	static <T> T onEdt(Callable<T> c) throws Exception
	{
		Object[] r = new Object[1];
		Exception[] ex = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try { r[0] = c.call(); } catch (Exception e) { ex[0] = e; }
		});
		if (ex[0] != null)
			throw ex[0];
		// Unchecked cast to the type the caller expects.
		return (T) r[0];
	}

	/**
	 * Builds a server with fixed connection settings. Refresh type 3 and autorefresh time 60 are
	 * checked again after the configuration is reloaded from disk.
	 */
	static MOServer server(String name, String ip)
	{
		MOServer s = new MOServer();
		s.setName(name);
		s.setIp(ip);
		s.setPort(8081);
		s.setUsername("admin");
		s.setPwd("pwd");
		s.setDataRefreshType(3);
		s.setDataAutorefreshTime(60);
		return s;
	}

	@Test
	void serversAndGroupsSurviveARestartOnce() throws Exception
	{
		MOGroup second = onEdt(() -> {
			SMConfig cfg = frame.getConfig();
			// Holds only because start moved any existing configuration file away.
			assertEquals(1, cfg.getGroupsCount(), "an empty configuration gets one group");
			MOGroup g = new MOGroup("Second");
			cfg.addGroups(g);
			// The group is added to the configuration list and to the tree model in two separate
			// steps.
			frame.getTreeModel().insertNodeInto(g, frame.getRoot(), 1);
			assertTrue(frame.addServer(server("alpha", "127.0.0.1"), cfg.getGroups(0)));
			assertTrue(frame.addServer(server("beta", "127.0.0.2"), g));
			// A non-null result reports a clash: "ALPHA" collides with "alpha" in the same group
			// regardless of case, yet is accepted in another group.
			assertNotNull(frame.checkNewServer(server("ALPHA", "127.0.0.3"), cfg.getGroups(0)), "names are unique in a group");
			assertNull(frame.checkNewServer(server("ALPHA", "127.0.0.3"), g));
			// Saving twice checks that a repeated save does not make the reloaded file hold each
			// server twice.
			frame.saveConfig();
			frame.saveConfig();
			return g;
		});
		MOGroup first = frame.getConfig().getGroups(0);
		// The last server of the group is read because other tests may have added servers to this
		// shared group.
		MOServer alpha = (MOServer) first.getServer(first.getServersCount() - 1);
		assertEquals("alpha", alpha.getName());
		// A server node is expected to carry four children.
		assertEquals(4, alpha.getChildCount(), "activity, logs, config, activity log");
		assertSame(frame.getConfig().getGroups(0), alpha.getParent());

		// With the static cleared, a new SMConfig reads the saved file. The finally block puts the
		// frame's configuration back so later tests see it.
		SMConfig.xs_instance = null;
		SMConfig read = new SMConfig();
		try
		{
			assertTrue(read.isPropertiesReaded());
			assertEquals(2, read.getGroupsCount());
			// Compared with the live count rather than a fixed number, since the group's size
			// depends on which tests ran before.
			assertEquals(first.getServersCount(), read.getGroups(0).getServersCount(), "each server is read once");
			MOServer back = (MOServer) read.getGroups(1).getServer(0);
			assertEquals("beta", back.getName());
			assertEquals("127.0.0.2", back.getIp());
			assertEquals(3, back.getDataRefreshType());
			assertEquals(60, back.getDataAutorefreshTime());
		}
		finally
		{
			SMConfig.xs_instance = frame.getConfig();
		}
		assertNotNull(second);
	}

	@Test
	void repliesGoWhereTheirActionCodeSays() throws Exception
	{
		onEdt(() -> {
			MOServer s = server("gamma", "127.0.0.9");
			s.setDataRefreshType(SMConfig.ITEMS_REFRESH_MANUALLY);
			assertTrue(frame.addServer(s, frame.getConfig().getGroups(0)));
			// The arguments are an error code of 0, no message, the reply, the action and the
			// target node. A PING reply should mark the server running, and a PAUSE reply should
			// mark it paused.
			frame.postActionCommand(0, null, reply(710), ActionCodes.PING, s, null);
			assertEquals(MOServer.SERVER_STATUS_RUNNING, s.getStatus());
			frame.postActionCommand(0, null, reply(740), ActionCodes.PAUSE, s, null);
			assertEquals(MOServer.SERVER_STATUS_PAUSED, s.getStatus());

			MOServerActivity act = (MOServerActivity) s.getAttributes().get(0);
			BxmlElement rsp = reply(743);
			// The element that reply(743) created under the path 1, 2, 743 gets two numeric
			// children. The 400 stored under 749 is expected to appear as free memory in the
			// activity text.
			BxmlElement st = rsp.getElement(new int[] { 1, 2, 743 }, 0);
			st.addChild(748, 1000L, StrConversionEnv.SCE_CLIENT);
			st.addChild(749, 400L, StrConversionEnv.SCE_CLIENT);
			frame.setCurrentTreeObject(act);
			frame.postActionCommand(0, null, rsp, ActionCodes.REFRESH_ACTIVITY, act, null);
			assertTrue(act.getCurrentActivity().contains("Free memory: 400"));
			assertTrue(act.isRefreshed());

			// the server answers manager commands with MiscError (220); the reply is reported
			frame.postActionCommand(1, "Connection refused", null, ActionCodes.PING, s, null, true);
			assertEquals(MOServer.SERVER_STATUS_UNKNOWN, s.getStatus());
			BxmlElement err = reply(150);
			// A reply carrying 220 under 204 is expected to have that number shown in the status
			// bar.
			err.getElement(new int[] { 1, 2, 150 }, 0).addChild(204, 220, StrConversionEnv.SCE_CLIENT);
			frame.postActionCommand(0, null, err, ActionCodes.REFRESH_LOGS, s.getAttributes().get(1), null, true);
			assertTrue(frame.getStatusText().contains("220"), frame.getStatusText());
			return null;
		});
	}

	/**
	 * Builds the nesting 1 → 2 → tag that the getElement paths above walk through.
	 */
	static BxmlElement reply(int tag)
	{
		BxmlElement root = new BxmlElement(1);
		root.addChild(2).addChild(tag);
		return root;
	}

	@Test
	void logAnalyzerReadsSessionsFromLogFiles() throws Exception
	{
		// In this log format, each marker line carries comma-separated fields of one command, the
		// tenth being the thread number. The two commands of thread 7 from one device are expected
		// to form one session, and thread 8 forms another. The "saved to file" line is expected to
		// be attached to thread 7's first command.
		File log = File.createTempFile("server-", ".log");
		log.deleteOnExit();
		String mark = "+!+!+!+!+!+!+!+!+!+!+!+!+ ";
		Files.write(log.toPath(), String.join("\r\n",
				"++++++++++++++++++++++++ 4.2.1200 12/01/2026 +++++++++++++++++++++++",
				"12/10/2026 10:00:00.050 I ClientThread-7: UserName=john Version=4.2",
				"12/10/2026 10:00:00.100 I ClientThread-7: done",
				mark + "0,2,PPC-111111111111,100,200,142,152,50,0,7,john",
				"12/10/2026 10:00:00.200 I Transaction for ClientThread=7 saved to file 1-a.inbxml",
				"12/10/2026 10:00:01.000 I ClientThread-7: done",
				mark + "1,2,PPC-111111111111,300,400,1003,151,20,900,7,john",
				"12/11/2026 11:00:00.000 I ClientThread-8: done",
				mark + "0,1,W32-222222222222,10,20,709,220,5,5,8,", "").getBytes());
		File serverLog = File.createTempFile("server-", ".log");
		serverLog.deleteOnExit();
		// Shared bracketed header of the other log format, the one the server writes itself.
		String h = "|C:ClientThread|D:1|L:1|E:x|I:127.0.0.1] ";
		Files.write(serverLog.toPath(), String.join("\r\n",
				"++++++++++++++++++++++++ null null +++++++++++++++++++++++",
				"[12/12/2026 17:21:23.553|M" + h + "Incoming connection from 127.0.0.1. Starting client thread #ClientThread-1",
				"[12/12/2026 17:21:23.560|I" + h + "DeviceID is 'PPC-333333333333'",
				"[12/12/2026 17:21:23.561|I" + h + "processing command #0. CommandID=MCPing(709)",
				"[12/12/2026 17:21:23.567|I" + h + "Sending response: isZip=false(N) isEncrypt=false Datasize=48",
				"[12/12/2026 17:21:23.598|M" + h + "Client thread #1 has been ended. DeviceID is 'PPC-333333333333'. Work time=45 ms.", "").getBytes());
		// the analyzer node is selected as the analysis starts
		MOLogAnalyzer analyzer = onEdt(() -> {
			// Read on the dispatch thread right after analyzeLogs, because the analyzer node is
			// expected to be selected as soon as analysis starts.
			frame.analyzeLogs(new File[] { log, serverLog });
			return (MOLogAnalyzer) frame.getSelectedManagementObject();
		});
		// Polls for up to 20 seconds in 100 ms steps from the test thread, which leaves the
		// dispatch thread free for the analysis.
		long end = System.currentTimeMillis() + 20000;
		while (!analyzer.isRefreshed() && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertTrue(analyzer.isRefreshed());
		java.util.List<SessionItem> data = analyzer.getData();
		assertEquals(3, data.size(), "the two commands of one device make one session; the server's own log adds one");
		// Expected order: the sessions of the first file, then the session from the server's own
		// log at index 2.
		SessionItem first = data.get(0);
		SessionItem fromServerLog = data.get(2);
		assertEquals("PPC-333333333333", fromServerLog.getDeviceId());
		assertEquals(1, fromServerLog.getCommands().size());
		// 48 is the Datasize of the server log's "Sending response" line.
		assertEquals(48, fromServerLog.getCommands().get(0).getOutgoingDataSize());
		assertEquals(2, first.getCommands().size());
		assertEquals("john", first.getUserName());
		assertEquals("1-a.inbxml", first.getCommands().get(0).getIncomingTransactionName());

		// The filter type is set before apply, so every session still matches. After apply, the
		// lower-case text "w32" is expected to match only the session whose device id starts with
		// W32.
		LogItemFilterPanel filter = onEdt(() -> {
			LogItemFilterPanel p = new LogItemFilterPanel(null);
			((javax.swing.JComboBox) field(p, "x_filterTypeCombo")).setSelectedItem(FilterBasePanel.TYPE_NAMES[FilterBasePanel.TYPE_DEVICE_ID]);
			assertTrue(p.itemMatches(data.get(1)), "before apply every session matches");
			((javax.swing.JComboBox) field(p, "x_deviceId")).getEditor().setItem("w32");
			assertTrue(p.apply());
			return p;
		});
		int matches = 0;
		for (Iterator<SessionItem> it = data.iterator(); it.hasNext();)
			if (filter.itemMatches(it.next()))
				matches++;
		assertEquals(1, matches);
	}

	@Test
	void logAnalyzerKeepsTheTransactionsOfEachFile() throws Exception
	{
		// the same client thread number in two logs, each with its own saved transaction
		String mark = "+!+!+!+!+!+!+!+!+!+!+!+!+ ";
		// The index i goes into the date, the device id and the transaction name, so each
		// session's transaction can be traced back to its own file.
		File[] logs = new File[2];
		for (int i = 0; i < 2; i++)
		{
			logs[i] = File.createTempFile("server-", ".log");
			logs[i].deleteOnExit();
			Files.write(logs[i].toPath(), String.join("\r\n",
					"++++++++++++++++++++++++ 4.2.1200 12/01/2026 +++++++++++++++++++++++",
					"12/1" + i + "/2026 10:00:00.100 I ClientThread-7: done",
					mark + "0,2,PPC-" + i + "00000000000,100,200,142,152,50,0,7,john",
					"12/1" + i + "/2026 10:00:00.200 I Transaction for ClientThread=7 saved to file " + i + "-in.inbxml", "").getBytes());
		}
		MOLogAnalyzer analyzer = onEdt(() -> {
			MOLogAnalyzer a = null;
			// Reuses the analyzer node already on the root. Its refreshed flag is cleared first so
			// the wait below sees this analysis rather than the earlier one.
			for (int i = 0; i < frame.getRoot().getChildCount(); i++)
				if (frame.getRoot().getChildAt(i) instanceof MOLogAnalyzer)
					a = (MOLogAnalyzer) frame.getRoot().getChildAt(i);
			a.setRefreshed(false);
			frame.analyzeLogs(logs);
			return a;
		});
		try
		{
			long end = System.currentTimeMillis() + 20000;
			while (!analyzer.isRefreshed() && System.currentTimeMillis() < end)
				Thread.sleep(100);
			assertTrue(analyzer.isRefreshed());
			java.util.List<SessionItem> data = analyzer.getData();
			assertEquals(2, data.size());
			for (SessionItem si : data)
				assertEquals(si.getDeviceId().substring(4, 5) + "-in.inbxml", si.getCommands().get(0).getIncomingTransactionName(), si.getDeviceId());
		}
		finally
		{
			analyzer.setRefreshed(false); // the next analysis is waited for again
		}
	}

	@Test
	void deviceFilterNodesHoldWhatTheirCaptionsSay() throws Exception
	{
		MOLogAnalyzer a = new MOLogAnalyzer();
		for (String id : new String[] { "PPC-1", "ABC", "XYZ", "PPC", "IPH-2" })
			a.addItem(new SessionItem(new String[] { "12/10/2026 10:00:00.000", "0,1," + id + ",10,20,709,220,5,5,8," }));
		// Index 4 is the "IPH-2" session.
		assertTrue(a.getData().get(4).isSessionSupported(), "IPH is a known device prefix");
		MOLogFilterByDevice byDevice = new MOLogFilterByDevice(a);
		DefaultTreeModel model = new DefaultTreeModel(byDevice);
		java.util.List<Thread> threads = new java.util.Vector<Thread>();
		for (int n = 0; n < 2; n++) // a second refresh rebuilds the nodes rather than adding to them
		{
			// refresh starts worker threads and adds them to threads. All of them are joined
			// before the next round and before the checks.
			byDevice.refresh(model, threads);
			for (int i = 0; i < threads.size(); i++)
				threads.get(i).join();
		}
		// "PPC-1" falls in PPC and "IPH-2" in IPH, which leaves three sessions under Empty.
		assertEquals(3, byDevice.getChildCount(), "PPC, IPH and Empty");
		for (int i = 0; i < 3; i++)
		{
			MOLogAnalyzerBase node = (MOLogAnalyzerBase) byDevice.getChildAt(i);
			int expected = "Empty".equals(node.getTreeText()) ? 3 : 1; // ABC, XYZ and PPC have no category
			assertEquals(expected, node.getData().size(), node.getTreeText());
		}
	}

	@Test
	void serverSettingsTablesAreReloadedAndSavedBack() throws Exception
	{
		// The configuration holds one threshold row and a full set of SQL settings.
		SMServerConfig cfg = new SMServerConfig();
		cfg.setBxml(new BxmlElement(757), StrConversionEnv.SCE_CLIENT);
		cfg.addTvThresholds(new TableVariableThresholds(100, 5));
		cfg.setSqlDriver("d"); cfg.setSqlHost("h"); cfg.setSqlPort("3306");
		cfg.setSqlBaseName("b"); cfg.setSqlUser("u"); cfg.setSqlPassword("p");
		onEdt(() -> {
			MPServerSettingsCommon common = new MPServerSettingsCommon();
			// Set twice: the table must be reloaded rather than appended to, so it still holds one
			// row.
			common.setServerConfig(cfg);
			common.setServerConfig(cfg);
			assertEquals(1, ((javax.swing.table.TableModel) field(common, MPServerSettingsCommon.class, "x_thresholdTableModel")).getRowCount());

			MPServerSettingsDatabase db = new MPServerSettingsDatabase(null);
			db.setServerConfig(cfg);
			((com.gb.ap4.gui.common.APTableModel) field(db, MPServerSettingsDatabase.class, "x_propertiesTableModel")).addRow(new Object[] { "useSSL", "false" });
			// An empty result means the panel's values were taken. The property row added to the
			// table must end up as the single database property.
			assertTrue(db.applyServerConfig(cfg).isEmpty());
			assertEquals(1, cfg.getDbProperties().size());
			assertEquals("false", ((com.gb.ap4.server.sqlbase.DatabaseConfig.Entry) cfg.getDbProperties().get(0)).getValue());
			return null;
		});
	}

	@Test
	void sortedTableFollowsClearedAndAppendedRows() throws Exception
	{
		onEdt(() -> {
			// One row is loaded, the table is sorted on column 0, and then the model is cleared.
			// setRowData at index 1 is expected to grow the table back to two rows, with "b" at
			// view row 1, so the sorter must follow both changes.
			com.gb.ap4.gui.common.APTableModel m = new com.gb.ap4.gui.common.APTableModel(new Object[][] { { "a" } }, new Object[] { "Name" }, -1);
			javax.swing.JTable t = new javax.swing.JTable(m);
			t.setAutoCreateRowSorter(true);
			t.getRowSorter().toggleSortOrder(0);
			m.clear();
			assertEquals(0, t.getRowCount());
			m.setRowData(1, new Object[] { "b" });
			assertEquals(2, t.getRowCount());
			assertEquals("b", t.getValueAt(1, 0));
			return null;
		});
	}

	/**
	 * getDeclaredField sees only fields declared in c itself, so the class that declares the field
	 * is passed explicitly.
	 */
	static Object field(Object o, Class c, String name) throws Exception
	{
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * For fields that the filter panels inherit from FilterBasePanel.
	 */
	static Object field(Object o, String name) throws Exception
	{
		return field(o, FilterBasePanel.class, name);
	}
}
