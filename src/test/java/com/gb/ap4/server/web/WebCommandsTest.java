/*
 * Integration tests start one sync server in the same JVM, on a database and temporary folder of
 * their own, and drive it over HTTP exactly as clients do. BXML packets go to /bxmldata through
 * the packet, send, wc, sb and errorCode helpers, and XML requests go to /xmldata through xml. The
 * @BeforeAll method must run first, since every helper reads the static port, CFG and dir it sets.
 * All tests share that one server and database. Each test builds its own survey with survey() and
 * its own responses with post(), so the tests can run in any order.
 */
package com.gb.ap4.server.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.transport.ApSyncServerCommunicator;
import com.gb.ap4.common.transport.ApSyncServerCommunicatorConfig;
import com.gb.ap4.common.util.FileUtil;
import com.gb.ap4.common.util.PWDUtil;
import com.gb.ap4.gui.surveybuilder.SBConfig;
import com.gb.ap4.server.JettyRequestReceiver;
import com.gb.ap4.server.Server;
import com.gb.ap4.server.ServerTestSupport;
import com.gb.ap4.server.ps.LicenseStorageObject;
import com.gb.ap4.server.reports.ReportLine;
import com.gb.ap4.server.reports.ReportThread;
import com.gb.ap4.server.reports.ResponseControl;
import com.gb.ap4.server.reports.ResponseDataSet;
import com.gb.ap4.tools.PostData;
import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.DataModel;
import com.gb.ap4.types.DataSet;
import com.gb.ap4.types.DateTime;
import com.gb.ap4.types.Project;
import com.gb.ap4.types.Survey;
import com.gb.ap4.types.TypesConstant;
import com.gb.ap4.types.customreport.CustomReportCfg;
import com.gb.ap4.types.device.APDeviceLayout;
import com.gb.ap4.types.users.APUDataEntryType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Web client, report, attachment, recycle bin, subscription, SSS, security and plug-in commands
 * sent with the project's own clients (ApSyncServerCommunicator for BXML, PostData for XML) to a
 * sync server started as main starts it, on a database of its own (ap4test_web).
 */
public class WebCommandsTest {

	/**
	 * Must match everywhere it is used: createDatabase, the ini, the direct JDBC connection in
	 * update and dropDatabase all name this same database.
	 */
	static final String DB = "ap4test_web";
	/**
	 * Device id of every packet: it goes into CFG, the user2 client and the raw packets of
	 * errorCode, and projectsSurveysAndDevices expects it in the device list.
	 */
	static final String DEVICE = "TST-WEBCMDS-0001";
	/**
	 * Every element is written and read back with this one conversion environment, so strings and
	 * integers decode as they were encoded.
	 */
	static final StrConversionEnv ENV = StrConversionEnv.SCE_CLIENT;
	/** Data set and first question ids the survey builder gives the survey of survey(). */
	static final int DS = 500000, Q1 = 500002;

	/**
	 * Temporary folder for the ini, the SSS export folder and the report configuration files; stop
	 * deletes it.
	 */
	static Path dir;
	static int port;
	static Thread main;
	/**
	 * The random source fixLicenceDraw returned, kept so stop can put it back with setRnd.
	 */
	static Random savedRnd;
	/**
	 * Connection settings for user admin on DEVICE; getCommandBxml and sendCommand take their
	 * credentials and address from it.
	 */
	static ApSyncServerCommunicatorConfig CFG;

	@BeforeAll
	static void start() throws Exception {
		// The database must exist before update connects to it to add user 2.
		ServerTestSupport.createDatabase(DB);
		// a second user of the client, without admin rights
		update("INSERT INTO ap4_users (UserId, ClientId, UserName, UserPassword, UserRights, Status, CreatedOn, CreatedBy,"
				+ " ModifiedOn, ModifiedBy, FailedAttempts) VALUES (2, 1, 'user2', ?, 0, 1, NOW(3), 1, NOW(3), 1, 0)",
				PWDUtil.getMd5ForPwd("user2", "pw2"));
		// Created before the ini is written, because writeIni places the file in it.
		dir = Files.createTempDirectory("ap4web");
		port = ServerTestSupport.freePort();
		CFG = ServerTestSupport.client(port, "admin", "admin", DEVICE);
		File ini = ServerTestSupport.writeIni(dir, DB, ServerTestSupport.DBPORT, port);
		// Inserts the plug-in line after each "[Plugins]" header; if the written ini had no such
		// header, nothing would be added and pluginsFromIni would fail. The plug-in name "Echo" is
		// the one the plug-in tests call.
		String text = new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8)
				.replace("[Plugins]", "[Plugins]\nPlugin0=" + EchoPlugin.class.getName() + "::Echo::null");
		Files.write(ini.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// Done before startServer, so the licence draw the server makes while starting uses the
		// fixed source.
		savedRnd = ServerTestSupport.fixLicenceDraw();
		main = ServerTestSupport.startServer("-skipCommonTasks", ini.getPath());
		// The server must report status 1 right after startup, or no test runs.
		assertEquals(1, Server.getInstance().getStatus());
	}

	@AfterAll
	static void stop() throws Exception {
		// The server stops before its database is dropped and its folder deleted, so it no longer
		// uses them.
		ServerTestSupport.stopServer(main);
		ServerTestSupport.setRnd(savedRnd);
		ServerTestSupport.dropDatabase(DB);
		ServerTestSupport.deleteTree(dir);
	}

	/** A change made by another program, straight in the database. */
	static void update(String sql, String arg) throws Exception {
		// A connection of its own, outside the server. The server only sees these rows once it
		// reads the database again, which is why securityRights sends command 545 after its
		// insert.
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + DB + "?useSSL=false", "root", "");
				PreparedStatement ps = c.prepareStatement(sql)) {
			// A null arg means the statement has no placeholder, as in the direct insert into
			// ap4_security.
			if (arg != null)
				ps.setString(1, arg);
			ps.executeUpdate();
		}
	}

	/**
	 * Picks the element constructor by the runtime type of v: Integer gives an integer element,
	 * byte[] a binary one, null an empty element. Any other object is cast to String, so a Long
	 * would throw ClassCastException. For example, el(208, "" + rid) sends the response id as
	 * text, and el(208, rid) sends it as an integer.
	 */
	static BxmlElement el(int tag, Object v) {
		if (v instanceof Integer)
			return new BxmlElement(tag, ((Integer) v).intValue(), ENV);
		if (v instanceof byte[])
			return new BxmlElement(tag, (byte[]) v);
		return v == null ? new BxmlElement(tag) : new BxmlElement(tag, (String) v, ENV);
	}

	/** A packet of one command; a web client command (userId != -1) names its user and client. */
	static BxmlElement packet(int cmd, int userId, BxmlElement... attrs) {
		// getCommandBxml wraps the attributes in a packet carrying CFG's credentials, which are
		// always admin's.
		BxmlElement root = ApSyncServerCommunicator.getCommandBxml(cmd, attrs, CFG);
		if (userId != -1) {
			// The user block is the element reached by the path 2, then 133, and tags 134 and 135
			// are added to it. The test relies on this block to act as another user: post(..., 2)
			// is credited to user 2 although CFG logs on as admin. The 1 is the ClientId given to
			// users 2 and 3 in the inserts.
			BxmlElement usr = root.getElement(new int[] { 2, 133 }, 0);
			usr.addChild(134, userId, ENV);
			usr.addChild(135, 1, ENV);
		}
		return root;
	}

	static BxmlElement send(BxmlElement packet) throws Throwable {
		// Goes through the project's own client on /bxmldata. Tests that expect a ProcessingError
		// answer use errorCode instead, which posts the raw bytes and parses the answer itself.
		return ApSyncServerCommunicator.sendCommand(packet, false, false, null, CFG,
				"http://127.0.0.1:" + port + "/bxmldata", ServerTestSupport.LC);
	}

	static BxmlElement wc(int cmd, BxmlElement... attrs) throws Throwable {
		// Web client form: user 1, client 1, which the server treats as an admin in
		// securityRights.
		return send(packet(cmd, 1, attrs));
	}

	static BxmlElement sb(int cmd, BxmlElement... attrs) throws Throwable {
		// Packet without the user block, sent with CFG's credentials alone.
		return send(packet(cmd, -1, attrs));
	}

	/** Sends the packet and gives the error code of its ProcessingError answer. */
	static int errorCode(BxmlElement packet) throws Exception {
		// Serializes the packet without the communicator, so the answer comes back unparsed by it
		// and an error answer can be read like any other.
		byte[] data = BxmlBinaryData.getBinaryData(packet, false, false, null, DEVICE, 1);
		BxmlElement rsp = ServerTestSupport.parse(ServerTestSupport.http(port, "/bxmldata", data), null);
		// The error sits at the path 1, 2, 150 of the answer. If it is absent, the assertion fails
		// and shows the whole answer as XML.
		BxmlElement err = rsp.getElement(new int[] { 1, 2, 150 }, 0);
		assertNotNull(err, rsp.getXml());
		return err.getElementDataAsInteger(204, 0, ENV);
	}

	/** An XML request on /xmldata as the ES clients send it, through the PostData tool. */
	static String xml(String command) throws Exception {
		// The password is hashed with the same getMd5ForPwd used for the UserPassword column, so
		// the server compares like with like.
		String x = "<gb><ap4><User><UserName>admin</UserName><UserPwd>" + PWDUtil.getMd5ForPwd("admin", "admin")
				+ "</UserPwd></User><command>" + command + "</command></ap4></gb>";
		return new String(PostData.sendData("127.0.0.1", port, "xmldata", x.getBytes("UTF-8")), "UTF-8");
	}

	static String tagValue(String xml, String tag) {
		// Reads only the first occurrence of the tag and asserts it is present.
		int i = xml.indexOf("<" + tag + ">");
		assertTrue(i >= 0, xml);
		// The value starts just past "<tag>" (tag length plus 2) and ends at the first closing tag
		// after it. For example, "<ResponseId>12</ResponseId>" gives "12". A missing closing tag
		// makes indexOf return -1 and substring throw.
		return xml.substring(i + tag.length() + 2, xml.indexOf("</" + tag + ">", i));
	}

	/** Saves a survey of one data set with two text questions through SBSaveSurvey; gives its id. */
	static int survey(String name) throws Throwable {
		Survey s = Survey.createNewSurvey(APDeviceLayout.xs_layouts[0], name);
		DataModel dm = s.getDataModel();
		// Named DS_1 with integration name DS_1. The ESPostData request in subscriptionsXmlAndBxml
		// names the data set by this value.
		DataSet ds = DataSet.createNewDataset("DS_1", 277, dm);
		ds.setIntegrationName("DS_1");
		dm.addDataSet(ds);
		// Two questions. The DS and Q1 constants assume the builder numbers the data set and the
		// first question 500000 and 500002.
		for (int i = 0; i < 2; i++) {
			DataEntry de = new DataEntry();
			APUDataEntryType type = TypesConstant.DATAMODEL_AVAILABLE_USERTYPES[0];
			de.setEntryType(type);
			de.setInputType(type.getInputTypes()[0]);
			// Assigns the entry's id, which must happen before the text and integration name are
			// built from getId(). ESPostData later refers to the first question as "Q_" + Q1.
			dm.getNextDataModelId(de, ds);
			de.setText("Q_" + de.getId());
			de.setIntegrationName("Q_" + de.getId());
			dm.addDataEntry(ds, de);
		}
		// Command 147 (SBSaveSurvey). The saved survey's id is read from tag 72 of the answer.
		return sb(147, s.getBxml(null, ENV)).getElementDataAsInteger(72, 0, ENV);
	}

	/** Posts a response with answer value to Q1 by WCPostResponses as userId; gives its response id. */
	static int post(int surveyId, String value, int userId) throws Throwable {
		return post(surveyId, 30, value, userId);
	}

	/** The same, with an answer of the given data type. */
	static int post(int surveyId, int type, String value, int userId) throws Throwable {
		// Response element with survey id and three timestamps: one a minute in the past, two at
		// the current time.
		BxmlElement r = new BxmlElement(305);
		r.addChild(83, 0, ENV);
		r.addChild(72, surveyId, ENV);
		long now = System.currentTimeMillis();
		r.addChild(307, new DateTime(now - 60000).getBytesData());
		r.addChild(312, new DateTime(now).getBytesData());
		r.addChild(308, new DateTime(now).getBytesData());
		// One instance (315 = 1) of data set DS, holding one entry for Q1 with the given type and
		// value. answer() reads the value back through the same DS id.
		BxmlElement set = r.addChild(313).addChild(82);
		set.addChild(315, 1, ENV);
		set.addChild(84, DS, ENV);
		BxmlElement e = set.addChild(86).addChild(87);
		e.addChild(84, Q1, ENV);
		e.addChild(83, type, ENV);
		e.addChild(68, value, ENV);
		// Sent with the user block of userId, so the response is credited to that user.
		BxmlElement rsp = send(packet(818, userId, r));
		// The answer must carry tag 373; otherwise its XML is shown.
		assertEquals(373, rsp.getTagId(), rsp.getXml());
		return rsp.getElementDataAsInteger(208, 0, ENV);
	}

	/** Answer of Q1 in a WCGetResponse answer. */
	static String answer(BxmlElement rsp) {
		// Scans every data set of the answer and returns tag 68 of the first 249 child of the
		// first one whose id is DS. It returns null when no data set matches.
		for (int i = 0; i < rsp.getElementsCount(82); i++) {
			BxmlElement set = rsp.getElement(82, i);
			if (set.getElementDataAsInteger(84, 0, ENV) == DS)
				return set.getElement(249, 0).getElementDataAsString(68, 0, ENV);
		}
		return null;
	}

	@Test
	void projectsSurveysAndDevices() throws Throwable {
		int sid = survey("Web survey");
		// Command 223 returns the saved survey, whose element 102 carries the name given to
		// survey().
		assertEquals("Web survey", wc(223, el(72, sid)).getElement(102, 0).getElementDataAsString(70, 0, ENV));

		Project p = new Project(637);
		p.setName("P7");
		p.setIntegrationName("P7");
		// The project goes inside an outer element of the same tag 637, and command 1026 answers
		// with the stored project, whose id is under 814/84.
		BxmlElement dbi = new BxmlElement(637);
		dbi.addChild(p.getBxml(ENV));
		int pid = wc(1026, dbi).getElement(814, 0).getElementDataAsInteger(84, 0, ENV);
		assertEquals("P7", wc(925, el(84, pid)).getElement(814, 0).getElementDataAsString(85, 0, ENV));
		assertTrue(wc(924).getXml().contains("<Name>P7</Name>"));

		BxmlElement props = new BxmlElement(971);
		BxmlElement prop = props.addChild(102).addChild(257);
		prop.addChild(84, "Key", ENV);
		prop.addChild(258, "Value", ENV);
		// Properties are keyed by the project's uin (tag 278), not by the database id pid.
		assertEquals(862, wc(1001, el(278, p.getUin()), props).getTagId());
		assertTrue(wc(1000, el(278, p.getUin())).getXml().contains("<Value>Value</Value>"));

		// Deleting by id answers 388; reading the project afterwards gives error 933.
		assertEquals(388, wc(1027, el(84, pid)).getTagId());
		assertEquals(933, errorCode(packet(925, 1, el(84, pid))));
		// the project's properties went with it
		BxmlElement gone = wc(1000, el(278, p.getUin()));
		assertEquals(971, gone.getTagId());
		assertNull(gone.getElement(102, 0));

		// devices: this one is listed; more active devices than the client's 10 licences are refused
		BxmlElement devices = wc(965, el(135, 1));
		assertTrue(devices.getXml().contains(DEVICE), devices.getXml());
		BxmlElement list = new BxmlElement(937);
		// Eleven entries: this device plus TST-OTHER-1 to TST-OTHER-10, one more than the 10
		// licences, so the server answers error 1028.
		for (int i = 0; i < 11; i++) {
			LicenseStorageObject lso = new LicenseStorageObject();
			lso.setId(i == 0 ? DEVICE : "TST-OTHER-" + i);
			list.addChild(lso.getBxml(ENV, false));
		}
		assertEquals(1028, errorCode(packet(966, 1, el(135, 1), list)));
		// Removes index 10, TST-OTHER-10, which leaves ten devices, so the same command now
		// answers 862.
		list.getChildAt(10).removeFromParent();
		assertEquals(862, wc(966, el(135, 1), list).getTagId());
		assertTrue(wc(965, el(135, 1)).getXml().contains("TST-OTHER-9"));
	}

	@Test
	void responseVersionsRecycleBin() throws Throwable {
		int sid = survey("Versions");
		int rid = post(sid, "first", 1);
		BxmlElement r = wc(372, el(208, rid));
		// Tag 311 of the answer identifies the response's current version. It is given back to
		// command 812 and later used to activate version 1 again.
		int hid1 = r.getElementDataAsInteger(311, 0, ENV);
		assertEquals("first", answer(r));

		// WCUpdateResponseData makes version 2, which becomes the active one
		BxmlElement entries = new BxmlElement(86);
		BxmlElement e = entries.addChild(87);
		e.addChild(84, Q1, ENV);
		e.addChild(83, 30, ENV);
		e.addChild(68, "second", ENV);
		BxmlElement set = e.addChild(82);
		set.addChild(315, 1, ENV);
		set.addChild(84, DS, ENV);
		wc(812, el(72, sid), el(208, rid), el(311, hid1), el(312, new DateTime(System.currentTimeMillis()).getBytesData()), entries);
		assertEquals("second", answer(wc(372, el(208, rid))));
		// Two versions are listed. Command 568 with hid1 makes the first active again, so the
		// answer reads "first" once more.
		assertEquals(2, wc(567, el(208, rid)).getElementsCount(313));
		assertEquals(571, wc(568, el(208, rid), el(311, hid1)).getTagId());
		assertEquals("first", answer(wc(372, el(208, rid))));

		// recycle bin: delete, list, restore, delete by DBDeleteResponses, purge
		BxmlElement ids = new BxmlElement(445);
		ids.addChild(208, rid, ENV);
		assertEquals(448, wc(444, ids).getTagId());
		// A deleted response cannot be read: error 574.
		assertEquals(574, errorCode(packet(372, 1, el(208, rid))));
		assertTrue(wc(449).getXml().contains("<Id>" + sid + "</Id>"));
		// The survey's recycle bin count goes 1, then 0 after restore (446), then 1 after delete
		// by 898, then 0 after purge (457).
		assertEquals(1, wc(447, el(72, sid)).getElementsCount(313));
		assertEquals(459, wc(446, ids).getTagId());
		assertEquals("first", answer(wc(372, el(208, rid))));
		assertEquals(0, wc(447, el(72, sid)).getElementsCount(313));
		// This command takes the response id as a string, unlike the integer ids of the others.
		assertEquals(448, sb(898, el(208, "" + rid)).getTagId());
		assertEquals(1, wc(447, el(72, sid)).getElementsCount(313));
		assertEquals(458, wc(457, el(72, sid)).getTagId());
		assertEquals(0, wc(447, el(72, sid)).getElementsCount(313));
	}

	static BxmlElement field(int id, int type) {
		BxmlElement f = new BxmlElement(325);
		f.addChild(84, id, ENV);
		// The data type is given as the tag of an empty child of 327, not as a value. The filter
		// in reportsOverPostedResponses instead sets 327 as an integer.
		f.addChild(327).addChild(type);
		return f;
	}

	/** Runs a report request (319 or 793) and reads its whole result (368 or 794). */
	static BxmlElement report(int request, int result, int sid, int type, BxmlElement... more) throws Throwable {
		// The report type is likewise an empty child tag of 320, such as 321, 322 or 323.
		BxmlElement rt = new BxmlElement(320);
		rt.addChild(type);
		BxmlElement show = new BxmlElement(324);
		show.addChild(field(Q1, 30));
		// Column -11 of type 34. The summary check compares its aggregated value with the sum of
		// response ids, so the test takes it to carry the response id.
		show.addChild(field(-11, 34));
		BxmlElement[] attrs = new BxmlElement[3 + more.length];
		attrs[0] = el(72, sid);
		attrs[1] = rt;
		attrs[2] = show;
		System.arraycopy(more, 0, attrs, 3, more.length);
		// Command 319 is sent as web user 1, and any other request goes without the user block.
		// The result command follows the same rule: 368 as user 1, others without.
		BxmlElement req = packet(request, request == 319 ? 1 : -1, attrs);
		int repId = send(req).getElementDataAsInteger(369, 0, ENV);
		BxmlElement res = null;
		// Polls up to 100 times, 100 ms apart (about 10 seconds), until tag 393 reads 2. If that
		// never happens, the last answer is returned and the caller's assertions fail on it.
		for (int i = 0; i < 100; i++) {
			res = send(packet(result, result == 368 ? 1 : -1, el(369, repId), el(370, 0), el(371, 100)));
			if (res.getElementDataAsInteger(393, 0, ENV) == 2)
				break;
			Thread.sleep(100);
		}
		// a finished report stops without error
		assertEquals(915, wc(903, el(369, repId)).getTagId());
		return res;
	}

	@Test
	void reportsOverPostedResponses() throws Throwable {
		int sid = survey("Report");
		post(sid, "alpha", 1);
		int beta1 = post(sid, "beta", 1);
		post(sid, "alphabet", 1);

		BxmlElement tab = report(319, 368, sid, 321);
		// Tag 371 of the result reads 3, one for each posted response.
		assertEquals(3, tab.getElementDataAsInteger(371, 0, ENV), tab.getXml());
		assertTrue(tab.getXml().contains("<Data>beta</Data>"));

		// a linear report of the answers starting with "alpha" (condition 363)
		BxmlElement filter = new BxmlElement(346);
		BxmlElement fi = filter.addChild(347);
		for (int tag : new int[] { 424, 425, 426, 367 })
			fi.addChild(tag, 0, ENV);
		fi.addChild(420, Q1, ENV);
		fi.addChild(327, 30, ENV);
		fi.addChild(270, 363, ENV);
		fi.addChild(258, "alpha", ENV);
		BxmlElement lin = report(319, 368, sid, 322, filter);
		// "alpha" and "alphabet" both match, and "beta" does not, so exactly 2 rows.
		assertEquals(2, lin.getElementsCount(391), lin.getXml());
		assertTrue(!lin.getXml().contains("beta"), lin.getXml());

		// the device report commands log on as a device user
		BxmlElement uc = report(793, 794, sid, 321);
		assertEquals(3, uc.getElementsCount(391), uc.getXml());

		// a summary report grouped by the answer, with the record count and the sum of the response ids
		int beta2 = post(sid, "beta", 1);
		BxmlElement grouping = new BxmlElement(336);
		grouping.addChild(field(Q1, 30));
		BxmlElement aggregation = new BxmlElement(330);
		aggregation.addChild(field(-11, 34)).addChild(331).addChild(332);
		String sum = report(319, 368, sid, 323, grouping, aggregation, el(329, null)).getXml();
		// Cuts the XML at the beta group, so the RowCount check before the first FunctionSum
		// belongs to that group and not to alpha.
		sum = sum.substring(sum.indexOf("<GroupValue>beta</GroupValue>"));
		assertTrue(sum.substring(0, sum.indexOf("<FunctionSum/>")).contains("<RowCount>2</RowCount>"), sum);
		assertTrue(sum.contains("<FunctionSum/></Function><Control><Id>-11</Id><DataType>34</DataType><Data>"
				+ (beta1 + beta2) + "</Data>"), sum);

		// SBRunCustomReport with the configuration the CustomReport tool reads from its files, over a
		// response whose creator's name the server has not looked up yet
		update("INSERT INTO ap4_users (UserId, ClientId, UserName, UserPassword, UserRights, Status, CreatedOn, CreatedBy,"
				+ " ModifiedOn, ModifiedBy, FailedAttempts) VALUES (3, 1, 'user3', ?, 0, 1, NOW(3), 1, NOW(3), 1, 0)", "-");
		post(sid, "gamma", 3);
		String sbCfg = dir.resolve("SBConfig.cfg").toString();
		assertTrue(new SBConfig(sbCfg).save());
		String crCfg = dir.resolve("report.ini").toString();
		// Two columns: field -2 (type 34) titled "Created by", and Q1 titled "Answer". The filter
		// keeps Q1 = alpha.
		FileUtil.saveFile(crCfg, "[CustomReport]\nSurveyId=" + sid + "\nSortBy=Answer\n[Fields]\nField1=-2,34,Created by\n"
				+ "Field2=" + Q1 + ",30,Answer\n[FilterGroup1]\nFilter1=" + Q1 + " = alpha\n");
		CustomReportCfg cfg = new CustomReportCfg(sbCfg, crCfg, new String[] { sbCfg, crCfg, "01/01/2020", "12/31/2099" });
		BxmlElement custom = sb(1004, cfg.getBxml(ENV));
		// Only the response answered exactly "alpha" is listed, with its creator admin:
		// "alphabet", "beta" and "gamma" are filtered out.
		assertEquals("<Report><Fields><Field>Created by</Field><Field>Answer</Field></Fields>"
				+ "<Fields><Field>admin</Field><Field>alpha</Field></Fields></Report>", custom.getXml());

		// finished report threads leave the receiver's list of running threads
		boolean reportRunning = true;
		// Checks up to 50 times, 100 ms apart, whether any ReportThread is still in the receiver's
		// running-thread enumeration. It sleeps once more even after a clean check.
		for (int i = 0; i < 50 && reportRunning; i++) {
			reportRunning = false;
			for (Enumeration<Runnable> en = JettyRequestReceiver.getInstance().getRunningThread(); en.hasMoreElements();)
				reportRunning |= en.nextElement() instanceof ReportThread;
			Thread.sleep(100);
		}
		assertTrue(!reportRunning);
	}

	/**
	 * Linear report lines of a response with two top forms answering the same multi-choice
	 * question, the first with two child forms: only the first line joins both answers.
	 */
	@Test
	void linearLinesJoinMultiChoiceAnswersPerLine() {
		Vector top = new Vector();
		Hashtable forms = new Hashtable();
		// Data set instances 1 and 4 belong to DS and hold Q1 answers "a" and "b" (type 38).
		// Instances 2 and 3 belong to DS + 1 and hold no answers.
		ResponseDataSet a = new ResponseDataSet(top, forms, 1, 0, DS);
		a.addControl(new ResponseControl(1, Q1, 38, "a", ENV));
		new ResponseDataSet(top, forms, 2, 1, DS + 1);
		new ResponseDataSet(top, forms, 3, 1, DS + 1);
		new ResponseDataSet(top, forms, 4, 0, DS).addControl(new ResponseControl(2, Q1, 38, "b", ENV));
		// The first line must carry both answers joined by a comma, and the second only "a".
		Vector lines = ReportLine.convertTree2Line(top, 1, 1);
		assertEquals("a,b", ((ReportLine) lines.elementAt(0)).getLineObject(Q1).getControl().getStrData(ENV));
		assertEquals("a", ((ReportLine) lines.elementAt(1)).getLineObject(Q1).getControl().getStrData(ENV));
	}

	@Test
	void customReportFiltersNumbersOverEmptyAnswers() throws Throwable {
		int sid = survey("Numbers report");
		// Three answers: 7 and an empty value as type 34, and an empty value as type 37.
		post(sid, 34, "7", 1);
		post(sid, 34, "", 1);
		post(sid, 37, "", 1);
		String sbCfg = dir.resolve("SBConfigNum.cfg").toString();
		assertTrue(new SBConfig(sbCfg).save());
		String crCfg = dir.resolve("reportNum.ini").toString();
		FileUtil.saveFile(crCfg, "[CustomReport]\nSurveyId=" + sid + "\n[Fields]\nField1=" + Q1 + ",34,Answer\n"
				+ "[FilterGroup1]\nFilter1=" + Q1 + " = 7\n");
		CustomReportCfg cfg = new CustomReportCfg(sbCfg, crCfg, new String[] { sbCfg, crCfg, "01/01/2020", "12/31/2099" });
		BxmlElement custom = sb(1004, cfg.getBxml(ENV));
		// The filter Q1 = 7 leaves only the answer 7. The run must not fail on the empty answers.
		assertEquals("<Report><Fields><Field>Answer</Field></Fields><Fields><Field>7</Field></Fields></Report>",
				custom.getXml());
	}

	@Test
	void stopEndsRunningReport() throws Throwable {
		int sid = survey("Stopped report");
		// 201 responses, so a report stopped early shows fewer than 201 rows.
		for (int i = 0; i < 201; i++)
			post(sid, "v" + i, 1);
		BxmlElement rt = new BxmlElement(320);
		rt.addChild(321);
		BxmlElement show = new BxmlElement(324);
		show.addChild(field(Q1, 30));
		// a stop asked while the report thread reads the responses ends it before all are read
		int repId = wc(319, el(72, sid), rt, show).getElementDataAsInteger(369, 0, ENV);
		assertEquals(915, wc(903, el(369, repId)).getTagId());
		BxmlElement res = null;
		for (int i = 0; i < 100; i++) {
			// Up to 1000 rows are asked for, more than 201, so a full report would show all of
			// them.
			res = wc(368, el(369, repId), el(370, 0), el(371, 1000));
			if (res.getElementDataAsInteger(393, 0, ENV) == 2)
				break;
			Thread.sleep(100);
		}
		assertTrue(res.getElementsCount(391) < 201, "rows: " + res.getElementsCount(391));
	}

	@Test
	void surveysOfOtherUsersAreRefused() throws Throwable {
		// user2 is not associated with the survey, nor an admin
		int sid = survey("Not for user2");
		BxmlElement ids = new BxmlElement(445);
		ids.addChild(208, post(sid, "kept", 1), ENV);
		// Same device, but user2's credentials, so the server sees a non-admin user.
		ApSyncServerCommunicatorConfig user2 = ServerTestSupport.client(port, "user2", "pw2", DEVICE);
		// Commands 144 and 501 are sent by user2 through their credentials; 319, 223 and 444 are
		// sent as web user 2 through the user block. Each answers error 214.
		assertEquals(214, errorCode(ApSyncServerCommunicator.getCommandBxml(144, new BxmlElement[] { el(72, sid) }, user2)));
		assertEquals(214, errorCode(ApSyncServerCommunicator.getCommandBxml(501, new BxmlElement[] { el(72, sid) }, user2)));
		BxmlElement rt = new BxmlElement(320);
		rt.addChild(321);
		assertEquals(214, errorCode(packet(319, 2, el(72, sid), rt, new BxmlElement(324))));
		assertEquals(214, errorCode(packet(223, 2, el(72, sid))));
		assertEquals(214, errorCode(packet(444, 2, ids)));
		// The same delete succeeds for admin, and only admin's recycle bin list names the survey.
		assertEquals(448, wc(444, ids).getTagId());
		assertTrue(wc(449).getXml().contains("<Id>" + sid + "</Id>"));
		assertTrue(!send(packet(449, 2)).getXml().contains("<Id>" + sid + "</Id>"));
	}

	@Test
	void attachments() throws Throwable {
		int rid = post(survey("Attachments"), "photo", 1);
		// Seeded random data, the same on every run, large enough to test more than a short value.
		byte[] data = new byte[70000];
		new Random(1).nextBytes(data);
		int aid = wc(606, el(208, rid), el(85, "a.jpg"), el(68, data), el(83, "image/jpeg"), el(203, "photo"))
				.getElementDataAsInteger(84, 0, ENV);
		// the same name twice on one response, or a response that is not there, is refused
		assertEquals(610, errorCode(packet(606, 1, el(208, rid), el(85, "a.jpg"), el(68, data), el(83, "image/jpeg"))));
		assertEquals(574, errorCode(packet(606, 1, el(208, 99999), el(85, "b.jpg"), el(68, data), el(83, "image/jpeg"))));
		assertEquals(1, wc(605, el(208, rid)).getElementsCount(613));
		assertArrayEquals(data, wc(609, el(84, aid)).getElementData(68, 0));

		// Command 607 renames the attachment and replaces its data; reading it back gives the new
		// name and bytes.
		assertEquals(615, wc(607, el(84, aid), el(85, "b.jpg"), el(68, "small".getBytes())).getTagId());
		BxmlElement a = wc(609, el(84, aid));
		assertEquals("b.jpg", a.getElementDataAsString(85, 0, ENV));
		assertEquals("small", a.getElementDataAsString(68, 0, ENV));
		assertEquals(388, wc(608, el(84, aid)).getTagId());
		assertEquals(0, wc(605, el(208, rid)).getElementsCount(613));
	}

	@Test
	void subscriptionsXmlAndBxml() throws Throwable {
		int sid = survey("Subscriptions");
		assertTrue(xml("<ESGetSurveyList/><Attr/>").contains("<SurveyName>Subscriptions</SurveyName>"));
		assertTrue(xml("<ESGetSurveyStructure/><Attr><SurveyId>" + sid + "</SurveyId></Attr>").contains("<IntegrationName>Q_"));
		// Each later XML request names this subscription through subAttr.
		String sub = tagValue(xml("<ESSubscribe/><Attr><SurveyId>" + sid + "</SurveyId></Attr>"), "SubscriptionId");
		String subAttr = "<SubscriptionId>" + sub + "</SubscriptionId>";

		// the queue holds what other users post, not the subscriber's own posts
		post(sid, "own", 1);
		// Posted by user 2, so it is queued for admin's subscription, while admin's own response
		// is not.
		int rid = post(sid, "other", 2);
		String list = xml("<ESRequestDataList/><Attr>" + subAttr + "</Attr>");
		assertEquals("" + rid, tagValue(list, "ResponseId"));
		// Splitting on "<ResponseId>" gives 3 parts when the tag occurs exactly twice, so with
		// <All/> both responses are listed.
		assertTrue(xml("<ESRequestDataList/><Attr>" + subAttr + "<All/></Attr>").split("<ResponseId>").length == 3);
		String data = xml("<ESRequestData/><Attr>" + subAttr + "<ResponseId>" + rid + "</ResponseId></Attr>");
		assertTrue(data.contains("<Data>other</Data>"), data);
		assertTrue(xml("<ESResponseRetrieved/><Attr>" + subAttr + "<ResponseId>" + rid + "</ResponseId></Attr>")
				.contains("<ResponseRetrievedOk/>"));
		// Once rid is acknowledged, the list answers with an empty AvailableData element.
		assertTrue(xml("<ESRequestDataList/><Attr>" + subAttr + "</Attr>").contains("<AvailableData/>"));

		// posting from outside; the same packet circle id again is answered as a duplicate
		String postCmd = "<ESPostData/><Attr><SurveyId>" + sid + "</SurveyId>" + subAttr + "<PacketCircleId>7</PacketCircleId>"
				+ "<SurveyResponse><DataSet><Id>DS_1</Id><DataEntries><DataEntry><Id>Q_" + Q1
				+ "</Id><Data>external</Data></DataEntry></DataEntries></DataSet></SurveyResponse></Attr>";
		int posted = Integer.parseInt(tagValue(xml(postCmd), "ResponseId"));
		// Sending the same request again, with PacketCircleId 7, is answered DuplicateData.
		assertTrue(xml(postCmd).contains("<DuplicateData/>"));
		assertTrue(xml("<ESEndOfPost/><Attr>" + subAttr + "</Attr>").contains("<EndOfPostOk/>"));
		assertEquals("external", answer(wc(372, el(208, posted))));
		String users = "<Users><User>user2</User></Users><Responses><ResponseId>" + posted + "</ResponseId></Responses>";
		assertTrue(xml("<ESAssociateResponse/><Attr>" + users + "</Attr>").contains("<Associated/>"));
		assertTrue(xml("<ESUnassociateResponse/><Attr>" + users + "</Attr>").contains("<Unassociated/>"));
		assertTrue(xml("<ESSubscriptionStatus/><Attr/>").contains(subAttr));
		assertTrue(sb(494).getXml().contains(subAttr), "ES commands are answered on /bxmldata too");
		assertTrue(xml("<ESUnsubscribe/><Attr>" + subAttr + "</Attr>").contains("<Unsubscribed/>"));
		// A second unsubscribe finds nothing and is answered with "Subscription not found".
		assertTrue(xml("<ESUnsubscribe/><Attr>" + subAttr + "</Attr>").contains("Subscription not found"));

		// the web client's subscription commands on /bxmldata
		int wsub = wc(917, el(72, sid)).getElementDataAsInteger(491, 0, ENV);
		assertTrue(wc(919).getXml().contains("<SubscriptionId>" + wsub + "</SubscriptionId>"));
		int rid2 = post(sid, "later", 2);
		// Command 920 with 889 = 5 returns the queued responses; the first is rid2, posted by user
		// 2.
		assertEquals(rid2, wc(920, el(491, wsub), el(889, 5)).getElement(313, 0).getElementDataAsInteger(208, 0, ENV));
		assertEquals(516, wc(921, el(491, wsub), el(208, rid2)).getTagId());
		assertEquals(0, wc(920, el(491, wsub)).getElementsCount(313));
		// After the acknowledgment the queue is empty. The request with an empty 513 element gets
		// error 575.
		assertEquals(575, errorCode(packet(920, 1, el(491, wsub), el(513, null), el(889, 5))));
		assertEquals(493, wc(918, el(491, wsub)).getTagId());
	}

	@Test
	void sssExportFilesAndChunks() throws Throwable {
		int sid = survey("SSS");
		post(sid, "one", 1);
		post(sid, "two", 1);
		BxmlElement res = wc(626, el(72, sid));
		String csv = res.getElementDataAsString(487, 0, ENV);
		String sssFolder = dir.resolve("SSS").toFile().getCanonicalPath();
		// Each of the five file paths in the answer must be an existing file inside dir/SSS.
		// Canonical paths are compared on both sides so links in the temp path do not matter.
		for (int tag : new int[] { 736, 479, 487, 629, 630 }) {
			File f = new File(res.getElementDataAsString(tag, 0, ENV));
			assertTrue(f.isFile() && f.getCanonicalPath().startsWith(sssFolder), f.getPath());
		}
		String whole = new String(FileUtil.readFile(csv), "UTF-8");
		assertTrue(whole.contains("\"one\"") && whole.contains("\"two\""), whole);
		// the file is read back in chunks
		byte[] part = wc(542, el(537, csv), el(538, 10), el(125, 20)).getElementData(68, 0);
		assertEquals(whole.substring(10, 30), new String(part, "UTF-8"));
		assertEquals(539, errorCode(packet(542, 1, el(537, csv + ".none"), el(538, 0), el(125, 20))));
		// a file outside the SSS folder is not read
		File outside = dir.resolve("outside.txt").toFile();
		FileUtil.saveFile(outside.getPath(), "not SSS data");
		// The path is a real file, yet it is answered with the same error 539 as a missing one.
		assertEquals(539, errorCode(packet(542, 1, el(537, outside.getPath()), el(538, 0), el(125, 20))));
	}

	@Test
	void sssCsvQuotesFreeText() throws Throwable {
		int sid = survey("SSS quotes");
		post(sid, "say \"hi\", bye", 1);
		String csv = wc(626, el(72, sid)).getElementDataAsString(487, 0, ENV);
		String whole = new String(FileUtil.readFile(csv), "UTF-8");
		// The quotes inside the value are doubled and the whole value is quoted: say "hi", bye
		// becomes "say ""hi"", bye". The commas on both sides show it is neither the first nor the
		// last column.
		assertTrue(whole.contains(",\"say \"\"hi\"\", bye\","), whole);
	}

	/**
	 * kv holds tag and value pairs placed under element 140. An odd count would throw at kv[i +
	 * 1].
	 */
	static BxmlElement security(int command, int... kv) throws Throwable {
		BxmlElement attr = new BxmlElement(140);
		for (int i = 0; i < kv.length; i += 2)
			attr.addChild(kv[i], kv[i + 1], ENV);
		// Command 461 carries the operation in tag 462, and the result is the answer's first
		// child.
		return wc(461, el(462, command), attr).getChildAt(0);
	}

	@Test
	void securityRights() throws Throwable {
		// user 2 on survey 5 (object type 4): rights are added and removed bit by bit
		assertEquals(0, security(467, 470, 1, 471, 2, 472, 4, 465, 5, 473, -1).getElementDataAsInteger(476, 0, ENV));
		security(468, 470, 1, 471, 2, 472, 4, 465, 5, 475, 0, 474, 7);
		security(468, 470, 1, 471, 2, 472, 4, 465, 5, 475, 1, 474, 0);
		assertEquals(6, security(467, 470, 1, 471, 2, 472, 4, 465, 5, 473, -1).getElementDataAsInteger(476, 0, ENV));
		assertEquals(2, security(467, 470, 1, 471, 2, 472, 4, 465, 5, 473, 3).getElementDataAsInteger(476, 0, ENV));
		// the admin holds every right
		assertEquals(Integer.MAX_VALUE, security(467, 470, 1, 471, 1, 472, 4, 465, 5, 473, -1).getElementDataAsInteger(476, 0, ENV));
		// holders with both bits of mask 6 on the object
		BxmlElement holders = security(548, 470, 1, 472, 4, 465, 5, 473, 6);
		assertEquals(2, holders.getElement(445, 0).getElementsCount(471), holders.getXml());
		// kept in the database: a rebuilt hash still has them
		security(545);
		assertEquals(6, security(467, 470, 1, 471, 2, 472, 4, 465, 5, 473, -1).getElementDataAsInteger(476, 0, ENV));
		security(469, 470, 1, 471, 2, 472, 4, 465, 5);
		security(545);
		assertEquals(0, security(467, 470, 1, 471, 2, 472, 4, 465, 5, 473, -1).getElementDataAsInteger(476, 0, ENV));
		// rights another program writes are seen after UpdateHash (no read is left in an old snapshot)
		update("INSERT INTO ap4_security (RightholderId, RightholderType, ObjectType, ObjectId, Rights) VALUES (2, 1, 4, 6, 1)", null);
		security(545);
		assertEquals(1, security(467, 470, 1, 471, 2, 472, 4, 465, 6, 473, -1).getElementDataAsInteger(476, 0, ENV));
		// An unknown operation, 999, is answered with error 220.
		assertEquals(220, errorCode(packet(461, 1, el(462, 999), new BxmlElement(140))));
	}

	@Test
	void deletingRightsToOneObjectKeepsTheOthers() throws Throwable {
		// group 9 on surveys 7 and 8 (object type 4); its rights to survey 8 are deleted
		security(468, 470, 0, 471, 9, 472, 4, 465, 7, 475, 0, 474, 6);
		security(468, 470, 0, 471, 9, 472, 4, 465, 8, 475, 0, 474, 3);
		security(469, 470, 0, 471, 9, 472, 4, 465, 8);
		// Deleting the rights to survey 8 leaves the 6 on survey 7.
		assertEquals(0, security(467, 470, 0, 471, 9, 472, 4, 465, 8, 473, -1).getElementDataAsInteger(476, 0, ENV));
		assertEquals(6, security(467, 470, 0, 471, 9, 472, 4, 465, 7, 473, -1).getElementDataAsInteger(476, 0, ENV));
	}

	@Test
	void pluginsFromIni() throws Throwable {
		// Command 685 runs the plug-in named in the ini. The answer has tag 636, the data
		// upper-cased, and 134 = 1, the web user's id.
		BxmlElement rsp = wc(685, el(633, "Echo"), el(68, "hello".getBytes()));
		assertEquals(636, rsp.getTagId());
		assertEquals("HELLO", rsp.getElementDataAsString(68, 0, ENV));
		assertEquals(1, rsp.getElementDataAsInteger(134, 0, ENV));
		// UCRunPlugin logs on as a device user
		assertEquals("DEVICE", sb(632, el(633, "Echo"), el(68, "device".getBytes())).getElementDataAsString(68, 0, ENV));
		// A name not listed in the ini gets error 635.
		assertEquals(635, errorCode(packet(685, 1, el(633, "NoSuchPlugin"))));
	}
}
