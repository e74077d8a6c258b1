package com.gb.ap4.gui.dbexport;

import static org.junit.jupiter.api.Assertions.*;

import com.gb.ap4.common.NamedObject;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlHeader;
import com.gb.ap4.plugins.PluginLoader;
import com.gb.ap4.plugins.externaldbi.DataBaseIntegrationDescriptor;
import com.gb.ap4.plugins.externaldbi.ExternalDbi;
import com.gb.ap4.plugins.externaldbi.JdbcDatabaseUtils;
import com.gb.ap4.plugins.externaldbi.MapObject;
import com.gb.ap4.plugins.externaldbi.mysql.MySqlExternalDbi;
import com.gb.ap4.plugins.externaldbi.mysql.MySqlPluginConfig;
import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.DataModel;
import com.gb.ap4.types.DataSet;
import com.gb.ap4.types.DateTime;
import com.gb.ap4.types.Project;
import com.gb.ap4.types.Survey;
import com.gb.ap4.types.TypesConstant;
import com.gb.ap4.types.device.APDeviceLayout;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The service as it runs, headless, against a small HTTP server answering /bxmldata as the sync
 * server does: the ini, one thread per DBI profile, run reports, the shutdown file, and a Database
 * to Survey profile on MariaDB through the MySQL plug-in: new rows posted, the conflict rule, rows
 * deleted from the database removed from AP.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DBExportImportTest {
    /**
     * The same conversion env is used on the service side and in the fake server.
     */
    static final StrConversionEnv ENV = StrConversionEnv.SCE_CLIENT;
    static final String DB = "ap4test_dbexport_d3";
    /**
     * Every command element the fake server has parsed, in arrival order; the tests scan only
     * snapshots of it.
     */
    static final Vector<BxmlElement> requests = new Vector<>();
    /** the fake server's responses of survey 50: id -> modification time bytes; posted 305 elements */
    static final Hashtable<Integer, byte[]> apResponses = new Hashtable<>();
    static final Vector<BxmlElement> posted = new Vector<>();
    /**
     * New responses get ids 1, 2, … in posting order, so the first two SRC rows become responses 1
     * and 2.
     */
    static int nextResponseId = 1;
    /** when set, the list request (688) is answered with a request error */
    static volatile boolean failList = false;
    static HttpServer srv;
    static File tmp, ini, sf;
    static DBExportImport dbei;
    static DataBaseIntegrationDescriptor d3Profile;
    /**
     * One instance, so AfterAll can remove exactly the object that BeforeAll added.
     */
    static final MySqlExternalDbi mysqlPlugin = new MySqlExternalDbi(null);

    /**
     * Wraps a reply as root 1 / 2 / reply, the shape that answer unwraps from requests, with
     * device id SRV-test and no password.
     */
    static byte[] packet(BxmlElement respond) throws Exception {
        BxmlElement root = new BxmlElement(1);
        root.addChild(2).addChild(respond);
        return BxmlBinaryData.getBinaryData(root, true, false, null, "SRV-test", 1);
    }

    static Project project(int id, int type, String name) {
        // The header id is id × 10 (project 7 → 70); the uin, e.g. uin-7, is what tests 1 checks.
        Project p = new Project(type);
        p.setId(id);
        p.setName(name);
        p.setUin("uin-" + id);
        p.setHeaderId(id * 10);
        return p;
    }

    /**
     * Synchronized so concurrent handler calls do not interleave their updates to the shared
     * fields. Requests are parsed without a password, unwrapped through 2 and 138, and dispatched
     * on the tag of the command's first child; its attributes sit under 140.
     */
    static synchronized byte[] answer(byte[] req) throws Exception {
        BxmlHeader hdr = BxmlBinaryData.getBxmlHeader(req, 0, req.length);
        BxmlElement cmd = BxmlBinaryData.parseBinaryData(req, 0, req.length, hdr, null).getElement(2, 0).getElement(138, 0);
        requests.add(cmd);
        BxmlElement attrs = cmd.getElement(140, 0);
        switch (cmd.getChildAt(0).getTagId()) {
        // Three projects: 7 and 8 of type 637, and 9 of type 819, which test 1 expects to get no
        // thread.
        case 899: {
            BxmlElement list = new BxmlElement(696);
            list.addChild(project(7, 637, "Orders").getBxml(ENV));
            list.addChild(project(8, 637, "Shops in").getBxml(ENV));
            list.addChild(project(9, 819, "a survey project").getBxml(ENV));
            return packet(list);
        }
        case 839: {
            // Project 8 gets the full profile; any other id, here project 7, gets an empty
            // descriptor of the same database type.
            if (attrs.getElementDataAsInteger(84, 0, ENV) == 8)
                return packet(d3Profile.getBxml(null, ENV));
            DataBaseIntegrationDescriptor dbid = new DataBaseIntegrationDescriptor();
            dbid.setDatabaseType(MySqlExternalDbi.class.getName());
            return packet(dbid.getBxml(null, ENV));
        }
        // Each stored response becomes a 210 record with 208 and 311 set to its id and 312 set to
        // its stored time bytes.
        case 688: {
            if (failList) {
                BxmlElement err = new BxmlElement(150);
                err.addChild(203, "database unavailable", ENV);
                return packet(err);
            }
            BxmlElement list = new BxmlElement(205);
            BxmlElement recs = list.addChild(206);
            for (Integer id : apResponses.keySet()) {
                BxmlElement r = recs.addChild(210);
                r.addChild(208, id.intValue(), ENV);
                r.addChild(311, id.intValue(), ENV);
                r.addChild(312, apResponses.get(id));
            }
            return packet(list);
        }
        case 687: {
            BxmlElement rsp = attrs.getElement(305, 0);
            posted.add(rsp);
            int id = rsp.getElementDataAsInteger(208, 0, ENV);
            // An id of -1 marks a new response, which takes the next free id; any other id
            // overwrites that entry.
            if (id == -1)
                id = nextResponseId++;
            apResponses.put(id, rsp.getElementData(312, 0));
            BxmlElement saved = new BxmlElement(373);
            saved.addChild(208, id, ENV);
            saved.addChild(311, id, ENV);
            return packet(saved);
        }
        case 898: {
            // The ids come as one comma-separated string, e.g. "2".
            for (String id : attrs.getElementDataAsString(208, 0, ENV).split(","))
                apResponses.remove(Integer.valueOf(id));
            return packet(new BxmlElement(448));
        }
        }
        // Any other command gets an error element, so an unexpected request does not go
        // unanswered.
        BxmlElement err = new BxmlElement(150);
        err.addChild(203, "unknown", ENV);
        return packet(err);
    }

    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Polls every 100 ms for up to 15 s and returns silently on timeout; the assertion after
        // each call is what fails.
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end)
            Thread.sleep(100);
    }

    static void sql(String url, String... stmts) throws Exception {
        // Runs the statements in order on one connection, which is closed at the end.
        try (Connection c = DriverManager.getConnection(url)) {
            Statement st = c.createStatement();
            for (String s : stmts)
                st.execute(s);
        }
    }

    /** A Database to Survey profile: table SRC (NAME) to a survey's text entry, every minute. */
    static DataBaseIntegrationDescriptor makeD3Profile() throws Exception {
        // The root login with no password is used to create and drop the test database.
        String root = "jdbc:mysql://127.0.0.1:3306/?user=root";
        // Dropping first lets a rerun start clean. Grants go to both host spellings so the ap4test
        // login matches however the connection's host is resolved. TS defaults to a fixed 2020
        // value, and the two inserted rows get IDs 1 and 2.
        sql(root, "DROP DATABASE IF EXISTS " + DB, "CREATE DATABASE " + DB,
                "CREATE USER IF NOT EXISTS 'ap4test'@'127.0.0.1' IDENTIFIED BY 'ap4test'",
                "CREATE USER IF NOT EXISTS 'ap4test'@'localhost' IDENTIFIED BY 'ap4test'",
                "GRANT ALL ON " + DB + ".* TO 'ap4test'@'127.0.0.1'", "GRANT ALL ON " + DB + ".* TO 'ap4test'@'localhost'",
                "CREATE TABLE " + DB + ".SRC (ID int auto_increment primary key, NAME varchar(50), TS timestamp not null default '2020-01-01 00:00:00')",
                "INSERT INTO " + DB + ".SRC(NAME) VALUES ('Corner shop'), ('Kiosk')");

        Survey s = Survey.createNewSurvey(APDeviceLayout.xs_layouts[0], "Shops");
        DataModel dm = s.getDataModel();
        DataSet ds = DataSet.createNewDataset("Shops", 277, dm);
        dm.addDataSet(ds);
        DataEntry de = new DataEntry();
        de.setEntryType(TypesConstant.DATAMODEL_AVAILABLE_USERTYPES[0]);
        de.setInputType(TypesConstant.DATAMODEL_AVAILABLE_USERTYPES[0].getInputTypes()[0]);
        // Assigns the entry's id within the model before the entry is added to the dataset.
        dm.getNextDataModelId(de, ds);
        de.setText("Name");
        dm.addDataEntry(ds, de);

        DataBaseIntegrationDescriptor dbid = new DataBaseIntegrationDescriptor();
        dbid.setProject(project(8, 637, "Shops in"));
        dbid.setIntegrationType(639);
        // 698 is the rule that test 2 relies on: when both sides changed, the database version
        // wins.
        dbid.setConflictResolutionType(698);
        // Enables the removal that test 2 checks after deleting row 2.
        dbid.setRemoveObsoleteApRecords(true);
        dbid.setDatabaseType(MySqlExternalDbi.class.getName());
        MySqlPluginConfig pc = new MySqlPluginConfig();
        pc.setHost("127.0.0.1");
        pc.setDb(DB);
        pc.setUser("ap4test");
        pc.setPassword("ap4test");
        dbid.setDatabaseConfig(pc.getBytes());
        BxmlElement survey = new BxmlElement(100);
        // Survey 50 is the survey whose responses apResponses stands for.
        survey.addChild(84, 50, ENV);
        survey.addChild(130, 2, ENV); // selected
        dbid.addSurveys(new NamedObject(survey, ENV));
        dbid.setDataModel(dm);
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + DB + "?user=root")) {
            // The table description is read live from the new database through a root connection.
            dbid.setDatabase(JdbcDatabaseUtils.getDatabaseDescription(c, new MySqlExternalDbi(null), null));
        }
        // the map as the service gets it: in the profile's BXML; the default schedule runs every 60 minutes
        BxmlElement el = dbid.getBxml(null, ENV);
        // The SRC.NAME map is added into element 670 of the profile's BXML. The binary round trip
        // then gives a descriptor parsed the way the service receives it, and checkIntegrity is
        // run on it.
        el.getElement(670, 0).addChild(new MapObject(de, "SRC", "NAME").getBxml(ENV));
        byte[] bin = el.getBinary(null).getRealData();
        dbid = new DataBaseIntegrationDescriptor(BxmlElement.parseBinary(bin, 0, bin.length), ENV);
        dbid.checkIntegrity();
        return dbid;
    }

    static Field pluginsField() throws Exception {
        // x_plugins is private, so it is reached by reflection.
        Field f = PluginLoader.class.getDeclaredField("x_plugins");
        f.setAccessible(true);
        return f;
    }

    @BeforeAll
    static void startService() throws Exception {
        tmp = Files.createTempDirectory("dbe").toFile();
        d3Profile = makeD3Profile();
        // the MySQL plug-in as PluginLoader registers it from plugins/mysql
        Hashtable byType = (Hashtable) pluginsField().get(PluginLoader.getInstance());
        byType.putIfAbsent(Integer.valueOf(ExternalDbi.MY_TYPE), new Vector());
        ((Vector) byType.get(Integer.valueOf(ExternalDbi.MY_TYPE))).add(mysqlPlugin);

        srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Any failure is answered with 500 and no body (length -1); the exchange is closed either
        // way.
        srv.createContext("/bxmldata", ex -> {
            try {
                byte[] out = answer(ex.getRequestBody().readAllBytes());
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
            } catch (Exception e) {
                ex.sendResponseHeaders(500, -1);
            }
            ex.close();
        });
        srv.start();
        // Set before the service starts.
        System.setProperty("derby.system.home", tmp.getPath());
        // the log stays in the (shared) log system after the test, so it goes to target/, not to tmp
        ini = new File(tmp, "dbe.ini");
        sf = new File(tmp, "stop.now");
        try (FileWriter w = new FileWriter(ini)) {
            // RunningDbi=8 makes profile 8 run and leaves profile 7 paused. The shutdown path is
            // written with forward slashes, the same form test 4 compares against. The port is the
            // fake server's.
            w.write("[Common]\nHost=127.0.0.1\nPort=" + srv.getAddress().getPort() + "\nUser=admin\nPassword=admin\n"
                    + "LogFolder=target/dbexport-test-log\nLogLevel=4\nShutdownfile=" + sf.getPath().replace('\\', '/')
                    + "\nTimeoutOnExit=10000\nRunningDbi=8\n");
        }
        // Created only once the ini file and the fake server are ready.
        dbei = new DBExportImport(new String[] { ini.getPath() });
        dbei.start();
    }

    @AfterAll
    static void stopServer() throws Exception {
        // The service may already have stopped in test 4.
        if (dbei.isAlive()) {
            dbei.stopRunning();
            dbei.join(15000);
        }
        ((Vector) ((Hashtable) pluginsField().get(PluginLoader.getInstance())).get(Integer.valueOf(ExternalDbi.MY_TYPE))).remove(mysqlPlugin);
        srv.stop(0);
        sql("jdbc:mysql://127.0.0.1:3306/?user=root", "DROP DATABASE IF EXISTS " + DB,
                "DROP USER IF EXISTS 'ap4test'@'127.0.0.1'", "DROP USER IF EXISTS 'ap4test'@'localhost'");
        try (var files = Files.walk(tmp.toPath())) {
            // Reverse order deletes the deepest paths first, so each directory is empty by the
            // time it is deleted.
            files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    @Test
    @Order(1)
    void startsOneThreadPerProfileAndReportsRuns() throws Exception {
        assertSame(dbei, DBExportImport.getInstance());
        // Two threads, one each for projects 7 and 8.
        waitFor(() -> dbei.getThreadsCount() == 2);
        assertEquals(2, dbei.getThreadsCount(), "one thread per DBI profile; the survey project is skipped");
        DBEThread thr = (DBEThread) dbei.x_threads.get(Integer.valueOf(7));
        assertEquals("uin-7", thr.getDbid().getProject().getUin());
        assertTrue(thr.isPaused(), "not listed in RunningDbi");

        // a run is reported with the next list request
        dbei.startRunning(thr);
        dbei.stopRunning(thr);
        // Only requests after this index are searched, so earlier list requests do not count.
        int before = requests.size();
        dbei.runMannually();
        // new ArrayList copies the Vector, so the stream does not iterate a list the handler
        // thread is still adding to.
        waitFor(() -> new ArrayList<>(requests).stream().skip(before).anyMatch(r -> r.getChildAt(0).getTagId() == 899));
        BxmlElement list = new ArrayList<>(requests).stream().skip(before).filter(r -> r.getChildAt(0).getTagId() == 899).findFirst().get();
        // The run report travels as element 900 in the attributes of the next 899 request.
        BxmlElement executed = list.getElement(140, 0).getElement(900, 0);
        assertNotNull(executed);
        assertTrue(executed.getXml().contains("uin-7"), executed.getXml());
    }

    @Test
    @Order(2)
    void databaseToSurveyPostsRowsAndFollowsTheConflictRule() throws Exception {
        DBEThread thr = (DBEThread) dbei.x_threads.get(Integer.valueOf(8));
        assertFalse(thr.isPaused(), "listed in RunningDbi");
        // Both SRC rows are posted as new responses on the thread's first run.
        waitFor(() -> posted.size() == 2);
        assertEquals(2, posted.size(), "both rows posted as new responses");
        // Waits until the current run has finished, so the manual run below starts a fresh one.
        waitFor(() -> !thr.getQuerryData());

        String url = "jdbc:mysql://127.0.0.1:3306/" + DB + "?user=root";
        // changed on both sides: the database wins (698) and its version goes to response 1 again
        sql(url, "UPDATE SRC SET NAME='Corner shop 2', TS='2021-01-01 00:00:00' WHERE ID=1");
        apResponses.put(1, new DateTime(System.currentTimeMillis()).getBytesData());
        thr.runMannually();
        waitFor(() -> posted.size() == 3);
        assertEquals(3, posted.size());
        // 208 = 1 means response 1 was overwritten rather than a new response (-1) created.
        assertEquals(1, posted.lastElement().getElementDataAsInteger(208, 0, ENV));
        waitFor(() -> !thr.getQuerryData());

        // a row deleted from the database is removed from AP
        sql(url, "DELETE FROM SRC WHERE ID=2");
        thr.runMannually();
        waitFor(() -> !apResponses.containsKey(2));
        assertFalse(apResponses.containsKey(2));
        assertEquals(3, posted.size(), "nothing else posted");
    }

    @Test
    @Order(3)
    void aFailedListRequestKeepsUpdatedRowsForTheNextRun() throws Exception {
        DBEThread thr = (DBEThread) dbei.x_threads.get(Integer.valueOf(8));
        waitFor(() -> !thr.getQuerryData());
        String url = "jdbc:mysql://127.0.0.1:3306/" + DB + "?user=root";
        sql(url, "UPDATE SRC SET NAME='Corner shop 3', TS='2022-01-01 00:00:00' WHERE ID=1");
        // Counts the earlier 688 requests, so the wait below ends once a new one arrives.
        long lists = new ArrayList<>(requests).stream().filter(r -> r.getChildAt(0).getTagId() == 688).count();
        failList = true;
        try {
            thr.runMannually();
            waitFor(() -> new ArrayList<>(requests).stream().filter(r -> r.getChildAt(0).getTagId() == 688).count() > lists);
            waitFor(() -> !thr.getQuerryData());
        } finally {
            // Reset in finally so later runs get a working list even if a wait or assertion above
            // fails.
            failList = false;
        }
        assertEquals(3, posted.size(), "nothing sent while the server cannot list the responses");

        // The 2022 update to row 1 must be posted on the next good run, again to response 1.
        thr.runMannually();
        waitFor(() -> posted.size() == 4);
        assertEquals(4, posted.size(), "the update is sent once the list request works again");
        assertEquals(1, posted.lastElement().getElementDataAsInteger(208, 0, ENV));
        waitFor(() -> !thr.getQuerryData());
    }

    @Test
    @Order(4)
    void stopsOnTheShutdownFile() throws Exception {
        // createNewFile returning true shows the file did not already exist; the service must then
        // stop, end with run status 2 and no threads, and delete the file.
        assertTrue(sf.createNewFile());
        dbei.join(15000);
        assertFalse(dbei.isAlive());
        assertEquals(2, dbei.getRunStatus());
        assertEquals(0, dbei.getThreadsCount());
        assertFalse(sf.exists(), "the shutdown file is consumed");

        // what saveIni writes (Start/Stop in the dialog) is read back at the next start
        dbei.x_cfg.addRunningDbi(7);
        dbei.x_cfg.addRunningDbi(12);
        dbei.x_cfg.saveIni();
        DBEConfig again = new DBEConfig(new String[] { ini.getPath() }, true);
        assertTrue(again.isRunningDbi(7) && again.isRunningDbi(12));
        assertEquals(sf.getPath().replace('\\', '/'), again.getShutdownFilename());
    }
}
