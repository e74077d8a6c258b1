package com.gb.ap4.gui.dbexport;

import static org.junit.jupiter.api.Assertions.*;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlHeader;
import com.gb.ap4.plugins.externaldbi.DataBaseIntegrationDescriptor;
import com.gb.ap4.types.Project;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * D1 headless: the service starts from its ini, reads the DBI profiles from the server
 * (DBGetProjectsList, SBGetProject), keeps one profile thread per profile, reports the profiles
 * run with the next list request, and stops on the shutdown file. A small HTTP server answers as
 * the sync server does on /bxmldata.
 */
class DBExportImportTest {
    static final StrConversionEnv ENV = StrConversionEnv.SCE_CLIENT;
    final Vector<BxmlElement> requests = new Vector<>();

    static byte[] packet(BxmlElement respond) throws Exception {
        BxmlElement root = new BxmlElement(1);
        root.addChild(2).addChild(respond);
        return BxmlBinaryData.getBinaryData(root, true, false, null, "SRV-test", 1);
    }

    byte[] answer(byte[] req) throws Exception {
        BxmlHeader hdr = BxmlBinaryData.getBxmlHeader(req, 0, req.length);
        BxmlElement root = BxmlBinaryData.parseBinaryData(req, 0, req.length, hdr, null);
        BxmlElement cmd = root.getElement(2, 0).getElement(138, 0);
        requests.add(cmd);
        Project p = new Project(637);
        p.setId(7);
        p.setName("Orders");
        p.setUin("uin-7");
        p.setHeaderId(70);
        switch (cmd.getChildAt(0).getTagId()) {
        case 899: {
            BxmlElement list = new BxmlElement(696);
            list.addChild(p.getBxml(ENV));
            Project survey = new Project(819);
            survey.setId(8);
            list.addChild(survey.getBxml(ENV));
            return packet(list);
        }
        case 839: {
            DataBaseIntegrationDescriptor dbid = new DataBaseIntegrationDescriptor();
            dbid.setDatabaseType("com.gb.ap4.plugins.externaldbi.mysql.MySqlExternalDbi");
            return packet(dbid.getBxml(null, ENV));
        }
        }
        BxmlElement err = new BxmlElement(150);
        err.addChild(203, "unknown", ENV);
        return packet(err);
    }

    @Test
    void startsProfileThreadsAndStopsOnShutdownFile(@TempDir File tmp) throws Exception {
        HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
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
        System.setProperty("derby.system.home", tmp.getPath());
        File ini = new File(tmp, "dbe.ini");
        File sf = new File(tmp, "stop.now");
        try (FileWriter w = new FileWriter(ini)) {
            w.write("[Common]\nHost=127.0.0.1\nPort=" + srv.getAddress().getPort() + "\nUser=admin\nPassword=admin\n"
                    + "LogFolder=" + tmp.getPath().replace('\\', '/') + "\nLogLevel=4\nShutdownfile=" + sf.getPath().replace('\\', '/')
                    + "\nTimeoutOnExit=10000\nRunningDbi=\n");
        }
        try {
            DBExportImport dbei = new DBExportImport(new String[] { ini.getPath() });
            assertSame(dbei, DBExportImport.getInstance());
            dbei.start();
            long end = System.currentTimeMillis() + 10000;
            while (dbei.getThreadsCount() == 0 && System.currentTimeMillis() < end)
                Thread.sleep(100);
            assertEquals(1, dbei.getThreadsCount(), "one thread for the one DBI profile; the survey project is skipped");
            DBEThread thr = (DBEThread) dbei.x_threads.get(Integer.valueOf(7));
            assertEquals("uin-7", thr.getDbid().getProject().getUin());
            assertTrue(thr.isPaused(), "not listed in RunningDbi");

            // a run is reported with the next list request
            dbei.startRunning(thr);
            dbei.stopRunning(thr);
            int before = requests.size();
            dbei.runMannually();
            end = System.currentTimeMillis() + 10000;
            while (requests.size() == before && System.currentTimeMillis() < end)
                Thread.sleep(100);
            BxmlElement attrs = requests.lastElement().getElement(140, 0);
            assertEquals("uin-7", attrs.getElement(900, 0).getElementDataAsString(278, 0, ENV));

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
        } finally {
            srv.stop(0);
        }
    }
}
