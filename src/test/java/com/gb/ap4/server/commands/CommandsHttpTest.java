package com.gb.ap4.server.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlUtil;
import com.gb.ap4.common.transport.ApSyncServerCommunicator;
import com.gb.ap4.common.transport.ApSyncServerCommunicatorConfig;
import com.gb.ap4.server.Server;
import com.gb.ap4.server.ServerTestSupport;
import com.gb.ap4.server.postdata.PostDataEntry;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.postdata.PostDataSet;
import com.gb.ap4.types.Project;
import com.gb.ap4.types.TVTableColumn;
import com.gb.ap4.types.TVTableRow;
import com.gb.ap4.types.TableVariable;
import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.DataModel;
import com.gb.ap4.types.DataSet;
import com.gb.ap4.types.DateTime;
import com.gb.ap4.types.Survey;
import com.gb.ap4.types.TypesConstant;
import com.gb.ap4.types.device.APDeviceLayout;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Survey builder, device download, posting, table variable and DB export commands sent over HTTP
 * with the project's client (ApSyncServerCommunicator) to a server started from its ini, on a
 * database of its own made from the shipped schema.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class CommandsHttpTest {

	static final String DB = "ap4test_cmds";
	static final StrConversionEnv ENV = StrConversionEnv.SCE_CLIENT;

	static int port;
	static Thread main;
	static Random savedRnd;
	static Path dir;

	static int surveyId = -1;
	static byte[] surveyModifiedOn;
	static int questionsSetId;
	static int questionId;
	static int tvId = -1;
	static int responseId = -1;

	@BeforeAll
	static void start() throws Exception {
		ServerTestSupport.createDatabase(DB);
		dir = Files.createTempDirectory("ap4cmds");
		port = ServerTestSupport.freePort();
		File ini = ServerTestSupport.writeIni(dir, DB, ServerTestSupport.DBPORT, port);
		String text = new String(Files.readAllBytes(ini.toPath()), "UTF-8");
		text = text.replace("[Plugins]", "[Plugins]\nPlugin0=" + RecordingInterceptor.class.getName() + "::interceptor::null");
		Files.write(ini.toPath(), text.getBytes("UTF-8"));
		// the licence draw of ClientThread (below 20 of 1000) is kept at 999: the tests start behind it
		savedRnd = ServerTestSupport.fixLicenceDraw();
		main = ServerTestSupport.startServer("-skipCommonTasks", ini.getPath());
		assertEquals(1, Server.getInstance().getStatus());
	}

	@AfterAll
	static void stop() throws Exception {
		ServerTestSupport.stopServer(main);
		ServerTestSupport.setRnd(savedRnd);
		ServerTestSupport.dropDatabase(DB);
	}

	static ApSyncServerCommunicatorConfig client(String user, String pwd) {
		return ServerTestSupport.client(port, user, pwd, "TST-CMDS00000001");
	}

	/** Sends one command as admin and gives the first answer element (an error answer throws). */
	static BxmlElement send(int cmd, BxmlElement... attr) throws Throwable {
		ApSyncServerCommunicatorConfig cfg = client("admin", "admin");
		return ApSyncServerCommunicator.sendCommand(ApSyncServerCommunicator.getCommandBxml(cmd, attr, cfg),
				false, false, null, cfg, ServerTestSupport.LC);
	}

	/** A new survey of admin: a data set "Questions" (tasks_shops) with a text entry "Shop name" (shop_name). */
	public static Survey newSurvey(String name) {
		Survey s = Survey.createNewSurvey(APDeviceLayout.xs_layouts[0], name);
		s.setStandardAttributesForNewSurvey("admin");
		DataModel dm = s.getDataModel();
		DataSet questions = DataSet.createNewDataset("Questions", 277, dm);
		questions.setIntegrationName("tasks_shops");
		dm.addDataSet(questions);
		DataEntry q = new DataEntry();
		q.setEntryType(TypesConstant.DATAMODEL_AVAILABLE_USERTYPES[0]);
		q.setInputType(TypesConstant.DATAMODEL_AVAILABLE_USERTYPES[0].getInputTypes()[0]);
		dm.getNextDataModelId(q, questions);
		q.setText("Shop name");
		q.setIntegrationName("shop_name");
		dm.addDataEntry(questions, q);
		// what the builder's (Windows) script compiler leaves in a device set: a linked script
		s.getDeviceSet(0).setAllScript(new byte[] { 'W', 'N', 'A', 'S', 0, 0, 0, 0 });
		questionsSetId = questions.getId();
		questionId = q.getId();
		return s;
	}

	/** Save a survey, list it, lock and unlock it, read it back, search, DBI info, updates. */
	@Test
	@Order(1)
	void surveyBuilderSavesListsLocksAndReadsBack() throws Throwable {
		Survey s = newSurvey("Shop visit");
		BxmlElement saved = send(147, s.getBxml(null, ENV));
		assertEquals(153, saved.getTagId(), saved.getXml());
		surveyId = saved.getElementDataAsInteger(72, 0, ENV);
		assertTrue(surveyId > 0);
		surveyModifiedOn = saved.getElementData(76, 0);

		BxmlElement list = send(695);
		assertEquals(696, list.getTagId());
		assertTrue(list.getXml().contains("Shop visit"), list.getXml());

		BxmlElement read = send(144, new BxmlElement(72, surveyId, ENV));
		Survey back = new Survey(read, 0, ENV);
		assertEquals("Shop visit", back.getName());
		assertEquals(surveyId, back.getId());

		// a new survey stays locked by its creator until unlocked
		assertEquals(158, send(146, new BxmlElement(72, surveyId, ENV)).getTagId());
		BxmlElement locked = send(145, new BxmlElement(72, surveyId, ENV), new BxmlElement(76, surveyModifiedOn));
		assertNotNull(locked);
		// a lock held by someone is not taken again, and a second survey may not take the same name
		assertThrows(Exception.class, () -> send(145, new BxmlElement(72, surveyId, ENV), new BxmlElement(76, surveyModifiedOn)));
		assertEquals(158, send(146, new BxmlElement(72, surveyId, ENV)).getTagId());
		assertThrows(Exception.class, () -> send(147, newSurvey("Shop visit").getBxml(null, ENV)));

		// the builder saves twice in a row, each time with the modifier and time the last save gave
		back.getDeviceSet(0).setAllScript(new byte[] { 'W', 'N', 'A', 'S', 0, 0, 0, 0 });
		for (int i = 0; i < 2; i++) {
			back.setLockedBy(null);
			BxmlElement again = send(147, back.getBxml(null, ENV));
			assertEquals(153, again.getTagId(), again.getXml());
			back.setModifiedBy(again.getElementDataAsString(77, 0, ENV));
			back.setModifiedOn(new DateTime(again.getElementData(76, 0)));
		}

		BxmlElement so = new BxmlElement(580);
		so.addChild(581, 0, ENV);
		so.addChild(582, 0, ENV);
		so.addChild(583, "Shop", ENV);
		so.addChild(586, 0, ENV);
		BxmlElement found = send(592, so);
		assertEquals(593, found.getTagId());

		BxmlElement dbi = send(651);
		assertEquals(652, dbi.getTagId());
		assertTrue(dbi.getXml().contains("Shop visit"), dbi.getXml());

		BxmlElement forDbi = send(656, new BxmlElement(72, surveyId, ENV));
		assertEquals("Shop visit", new Survey(forDbi, 0, ENV).getName());

		BxmlElement upd = send(795, new BxmlElement(714, "SurveyBuilder", ENV), new BxmlElement(715, "1", ENV));
		assertEquals(720, upd.getTagId());
		// a product the update folder holds is answered with its update
		new File(Server.getInstance().getConfig().getUpdateProductsFolder(), "Loader").mkdirs();
		upd = send(795, new BxmlElement(714, "Loader", ENV), new BxmlElement(715, "1", ENV));
		assertEquals(716, upd.getTagId());
	}

	/** Web client commands log on with a user id and client id instead of a name and password. */
	static BxmlElement sendWeb(int cmd, BxmlElement... attr) throws Throwable {
		ApSyncServerCommunicatorConfig cfg = client("admin", "admin");
		BxmlElement root = ApSyncServerCommunicator.getCommandBxml(cmd, attr, cfg);
		BxmlUtil.addUserLoginInfo(root, 1, 1);
		return ApSyncServerCommunicator.sendCommand(root, false, false, null, cfg, ServerTestSupport.LC);
	}

	static BxmlElement tvRow(TableVariable tv, String code, long id) {
		TVTableRow row = tv.createNewDatarow();
		row.getValueAt(0).setDefaultValue(code, ENV);
		BxmlElement el = new BxmlElement(857);
		el.addChild(84, id, ENV);
		el.addChild(858, 1, ENV);
		el.addChild(130, 1, ENV);
		el.addChild(68, row.getBxml(ENV, false).getBinary(null).getRealData());
		return el;
	}

	static TableVariable newTableVariable() {
		TableVariable tv = TableVariable.createNewTableVariable();
		tv.addColumns(new TVTableColumn("Code", 30, 10, null));
		tv.getProject().setName("Shops");
		tv.getProject().setIntegrationName("SHOPS");
		return tv;
	}

	/**
	 * Projects and table variables: save a table variable project, list, lock and unlock,
	 * read back; save rows, read them, force the image reload, build the SQLite image and read it,
	 * clear the rows.
	 */
	@Test
	@Order(2)
	void tableVariableProjectAndRows() throws Throwable {
		TableVariable tv = newTableVariable();
		// the structure a Windows builder compiles (element 830) stands in place of the error text
		BxmlElement tvel = tv.getBxml(ENV, "not compiled");
		tvel.getElement(875, 0).removeFromParent();
		tvel.addChild(830, new byte[] { 1, 2, 3, 4 });
		BxmlElement saved = send(831, tvel);
		assertEquals(832, saved.getTagId(), saved.getXml());
		Project p = new Project(saved.getElement(814, 0), ENV);
		tvId = p.getId();
		assertTrue(tvId > 0);

		BxmlElement list = send(695);
		assertTrue(list.getXml().contains("Shops"), list.getXml());
		BxmlElement read = send(839, new BxmlElement(84, tvId, ENV));
		assertTrue(read.getXml().contains("Shops"), read.getXml());
		assertNotNull(send(836, new BxmlElement(84, tvId, ENV)));
		assertNotNull(send(835, new BxmlElement(84, tvId, ENV)));
		assertNotNull(send(836, new BxmlElement(84, tvId, ENV)));

		BxmlElement rows = new BxmlElement(861);
		rows.addChild(tvRow(tv, "A1", -1));
		rows.addChild(tvRow(tv, "B2", -1));
		BxmlElement savedRows = send(860, rows, new BxmlElement(84, tvId, ENV));
		assertEquals(862, savedRows.getTagId(), savedRows.getXml());
		assertEquals(2, savedRows.getChildCount());

		BxmlElement got = send(869, new BxmlElement(84, tvId, ENV), new BxmlElement(870, -1L, ENV),
				new BxmlElement(871, 100000, ENV));
		assertEquals(861, got.getTagId(), got.getXml());
		assertEquals(2, got.getChildCount());
		BxmlElement dev = send(882, new BxmlElement(84, tvId, ENV), new BxmlElement(870, -1L, ENV),
				new BxmlElement(871, 100000, ENV));
		assertEquals(2, dev.getChildCount(), dev.getXml());

		assertEquals(931, send(929, new BxmlElement(84, tvId, ENV)).getTagId());

		BxmlElement img = send(877, new BxmlElement(84, tvId, ENV), new BxmlElement(1020, "SQLite", ENV));
		assertEquals(878, img.getTagId(), img.getXml());
		int session = img.getElementDataAsInteger(84, 0, ENV);
		int size = img.getElementDataAsInteger(125, 0, ENV);
		assertTrue(size > 0);
		BxmlElement chunk = send(879, new BxmlElement(84, session, ENV), new BxmlElement(538, 0, ENV),
				new BxmlElement(880, size, ENV));
		assertNotNull(chunk, "image chunk");

		// the web client's forms of the same commands
		assertEquals(931, sendWeb(930, new BxmlElement(84, tvId, ENV)).getTagId());
		BxmlElement webImg = sendWeb(1024, new BxmlElement(84, tvId, ENV), new BxmlElement(1020, "SQLite", ENV));
		assertEquals(878, webImg.getTagId(), webImg.getXml());

		// the Windows-only engine answers "not supported" here
		BxmlElement w32 = send(877, new BxmlElement(84, tvId, ENV), new BxmlElement(1020, "ap4_db_engine2", ENV));
		assertEquals(941, w32.getTagId(), w32.getXml());
	}

	static BxmlElement post(int cmd, String shop) throws Throwable {
		return post(cmd, shop, -1, -1);
	}

	static BxmlElement post(int cmd, String shop, int rspId, int headerId) throws Throwable {
		BxmlElement el = response(surveyId, shop, rspId, headerId);
		return cmd == 818 ? sendWeb(cmd, el) : send(cmd, el);
	}

	/** The post of one response to the last survey newSurvey made, the shop's name as its entry. */
	public static BxmlElement response(int survey, String shop, int rspId, int headerId) throws Exception {
		PostDataHeader pdh = new PostDataHeader(rspId, headerId);
		pdh.setSurveyId(survey);
		DateTime now = new DateTime(System.currentTimeMillis());
		pdh.setStartTime(now);
		pdh.setEndTime(now);
		pdh.setModificationTime(now);
		pdh.setClientData(ENV.getBytes(shop));
		PostDataSet set = new PostDataSet(questionsSetId, 1);
		set.addEntry(new PostDataEntry(questionId, 30, ENV.getBytes(shop), set));
		pdh.addTopLevelDataSet(set);
		BxmlElement el = pdh.getBxml(null, false, ENV);
		el.addChild(83, 0, ENV);
		return el;
	}

	/** Posted responses are stored, pass the type-8 interceptor and read back. */
	@Test
	@Order(3)
	void postedResponsesAreStoredAndReadBack() throws Throwable {
		BxmlElement uc = post(304, "Corner shop");
		assertEquals(373, uc.getTagId(), uc.getXml());
		responseId = uc.getElementDataAsInteger(208, 0, ENV);
		assertTrue(RecordingInterceptor.INTERCEPTED.contains(surveyId));

		BxmlElement wc = post(818, "Market stall");
		assertEquals(373, wc.getTagId(), wc.getXml());
		BxmlElement db = post(687, "Kiosk");
		assertEquals(373, db.getTagId(), db.getXml());

		BxmlElement back = send(702, new BxmlElement(208, responseId, ENV));
		assertTrue(back.getXml().contains("Corner shop"), back.getXml());

		// a device's change of the response makes a new active header with the merged data
		int headerId = uc.getElementDataAsInteger(311, 0, ENV);
		BxmlElement changed = post(304, "Corner shop 2", responseId, headerId);
		assertEquals(responseId, changed.getElementDataAsInteger(208, 0, ENV));
		assertNotEquals(headerId, changed.getElementDataAsInteger(311, 0, ENV));
		back = send(702, new BxmlElement(208, responseId, ENV));
		assertTrue(back.getXml().contains("Corner shop 2"), back.getXml());
		BxmlElement dev = send(316, new BxmlElement(208, responseId, ENV));
		assertTrue(dev.getXml().contains("Corner shop 2"), dev.getXml());
	}

	/** What a device user and the DB export service download. */
	@Test
	@Order(4)
	void deviceAndDbExportDownloads() throws Throwable {
		BxmlElement objects = send(201);
		assertTrue(objects.getXml().contains("Shop visit"), objects.getXml());
		assertTrue(objects.getXml().contains("Shops"), objects.getXml());
		BxmlElement survey = send(202, new BxmlElement(72, surveyId, ENV));
		assertNotNull(survey);
		BxmlElement project = send(872, new BxmlElement(84, tvId, ENV));
		assertTrue(project.getXml().contains("Shops"), project.getXml());

		BxmlElement dbProjects = send(899);
		assertTrue(dbProjects.getXml().contains("Shops"), dbProjects.getXml());
		BxmlElement dbObjects = send(688, new BxmlElement(72, surveyId, ENV));
		assertTrue(dbObjects.getXml().contains("" + responseId), dbObjects.getXml());
	}

	/** Clearing removes the rows of the table variable. */
	@Test
	@Order(5)
	void clearTableVariableData() throws Throwable {
		assertEquals(928, send(926, new BxmlElement(84, tvId, ENV)).getTagId());
		BxmlElement got = send(869, new BxmlElement(84, tvId, ENV), new BxmlElement(870, -1L, ENV),
				new BxmlElement(871, 100000, ENV));
		assertEquals(0, got.getChildCount());
	}

	/** A text search that also looks at data model ids still finds texts. */
	@Test
	@Order(6)
	void textSearchWithDatamodelIdOption() throws Throwable {
		BxmlElement so = new BxmlElement(580);
		so.addChild(581, 0, ENV);
		so.addChild(582, 2, ENV);
		so.addChild(583, "Shop", ENV);
		so.addChild(586, 0x80 | 0x04, ENV);
		BxmlElement found = send(592, so);
		assertTrue(found.getXml().contains("Shop name"), found.getXml());
	}

	/** The DB export service posts a response twice: a client data over the 128 bytes kept still finds it. */
	@Test
	@Order(7)
	void dbPostAgainWithLongClientDataChangesTheSameResponse() throws Throwable {
		StringBuilder shop = new StringBuilder("Kiosk");
		while (shop.length() < 200)
			shop.append(" by the station");
		BxmlElement first = post(687, shop.toString());
		BxmlElement again = post(687, shop.toString());
		assertEquals(first.getElementDataAsInteger(208, 0, ENV), again.getElementDataAsInteger(208, 0, ENV), again.getXml());
	}

	/** The user's details in the device's object list: CreatedBy of admin is the id of its creator. */
	@Test
	@Order(8)
	void objectListCarriesTheUsersDetails() throws Throwable {
		BxmlElement info = send(201).getElement(133, 0);
		String createdBy = null;
		for (int i = 0; i < info.getElementsCount(257); i++) {
			BxmlElement p = info.getElement(257, i);
			if ("AP4_Users__CreatedBy".equals(p.getElementDataAsString(84, 0, ENV)))
				createdBy = ENV.getString(p.getElementData(258, 0));
		}
		assertEquals("1", createdBy, info.getXml());
	}
}
