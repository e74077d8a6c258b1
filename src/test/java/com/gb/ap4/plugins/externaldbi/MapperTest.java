/*
 * Integration tests of the external database export against a MySQL-protocol server on the
 * loopback address, reached as root without a password. Each test creates its own database or user
 * and drops it when done. The main test builds a survey whose top data set has a child set, reads
 * a table description over JDBC and maps entries to columns with MapObject. The descriptor is
 * round-tripped through binary BXML before Mapper lookups and integrity checks are run on it. The
 * other tests cover reading a timestamp with quoted names, a SQL NULL column and connecting with a
 * password that holds URL characters.
 */
package com.gb.ap4.plugins.externaldbi;

import static org.junit.jupiter.api.Assertions.*;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.plugins.externaldbi.mysql.MySqlExternalDbi;
import com.gb.ap4.plugins.externaldbi.mysql.MySqlPluginConfig;
import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.DataModel;
import com.gb.ap4.types.DataSet;
import com.gb.ap4.types.Survey;
import com.gb.ap4.types.TypesConstant;
import com.gb.ap4.types.device.APDeviceLayout;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The map of a profile as the export uses it: a survey's data sets (a top set and a child set) on
 * two MariaDB tables read through the MySQL plug-in's database description.
 */
class MapperTest {
    static final StrConversionEnv ENV = StrConversionEnv.SCE_CLIENT;
    /**
     * No database is named, so the statements below qualify tables with their database.
     */
    static final String URL = "jdbc:mysql://127.0.0.1:3306/?user=root";

    /**
     * Gives the entry the first available user type and that type's first input type.
     * getNextDataModelId is called with the entry and its set before addDataEntry, and its return
     * value is not used.
     */
    static DataEntry entry(DataModel dm, DataSet ds, String text) {
        DataEntry de = new DataEntry();
        de.setEntryType(TypesConstant.DATAMODEL_AVAILABLE_USERTYPES[0]);
        de.setInputType(TypesConstant.DATAMODEL_AVAILABLE_USERTYPES[0].getInputTypes()[0]);
        dm.getNextDataModelId(de, ds);
        de.setText(text);
        dm.addDataEntry(ds, de);
        return de;
    }

    /** The descriptor saved with these map objects added and loaded again, as the service reads a profile. */
    static DataBaseIntegrationDescriptor load(DataBaseIntegrationDescriptor dbid, MapObject... add) throws Exception {
        // The map objects are appended under element 670 of the descriptor's BXML. That tree is
        // written to binary and parsed into a new descriptor, as a stored profile would be read.
        BxmlElement el = dbid.getBxml(null, ENV);
        for (MapObject mo : add)
            el.getElement(670, 0).addChild(mo.getBxml(ENV));
        byte[] bin = el.getBinary(null).getRealData();
        return new DataBaseIntegrationDescriptor(BxmlElement.parseBinary(bin, 0, bin.length), ENV);
    }

    @Test
    void mapsDataSetsToTablesAndSurvivesSaving() throws Exception {
        try (Connection c = DriverManager.getConnection(URL)) {
            Statement st = c.createStatement();
            // Dropping first lets a leftover database from an aborted run not stop the CREATE.
            st.execute("DROP DATABASE IF EXISTS ap4test_dbexport");
            st.execute("CREATE DATABASE ap4test_dbexport");
            // VISIT gets an auto-updating timestamp column, and ITEM points to it through a
            // foreign key.
            st.execute("CREATE TABLE ap4test_dbexport.VISIT (ID int auto_increment primary key, SHOP varchar(50), CITY varchar(50),"
                    + " TS timestamp not null default current_timestamp on update current_timestamp)");
            st.execute("CREATE TABLE ap4test_dbexport.ITEM (ID int auto_increment primary key, VISIT_ID int, NAME varchar(50),"
                    + " FOREIGN KEY (VISIT_ID) REFERENCES ap4test_dbexport.VISIT(ID))");
        }
        Survey s = Survey.createNewSurvey(APDeviceLayout.xs_layouts[0], "Visits");
        DataModel dm = s.getDataModel();
        DataSet visit = DataSet.createNewDataset("Visit", 277, dm);
        dm.addDataSet(visit);
        DataEntry shop = entry(dm, visit, "Shop");
        DataEntry city = entry(dm, visit, "City");
        DataSet items = DataSet.createNewDataset("Items", 277, dm);
        // Items is registered as the child of visit, which makes VISIT the expected top table.
        dm.addChildDataSet(visit, items);
        DataEntry name = entry(dm, items, "Item");

        DataBaseIntegrationDescriptor dbid = new DataBaseIntegrationDescriptor();
        dbid.setDataModel(dm);
        MySqlExternalDbi dbi = new MySqlExternalDbi(null);
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/ap4test_dbexport?user=root")) {
            // The description is read over a connection to the new database itself.
            dbid.setDatabase(JdbcDatabaseUtils.getDatabaseDescription(c, dbi, null));
        }
        Mapper m = dbid.getMapper();
        assertThrows(ExternalDbiException.class, m::checkIntegrity, "an empty map");

        // the child set is mapped first: the top table is found by the data sets, not the order
        DataBaseIntegrationDescriptor mapped = load(dbid, new MapObject(name, "ITEM", "NAME"),
                new MapObject(shop, "VISIT", "SHOP"), new MapObject(city, "VISIT", "CITY"));
        m = mapped.getMapper();
        // The filter is set with surrounding blanks. After reloading it is expected back without
        // them.
        m.getFilter().setSql(" CITY like 'L%' ");
        m.checkIntegrity();

        assertEquals("VISIT", m.getToplevelDataTable().getName());
        assertEquals("ITEM", m.getDbTableByDsId(items.getId()).getName());
        // Lookups by table and column name are expected to ignore case: "item" finds ITEM and
        // "visit"/"city" finds the CITY mapping.
        assertEquals(items.getId(), m.getDataSetByTableName("item").getId());
        assertEquals(city.getId(), m.findMapObject("visit", "city").getDataEntryId());
        assertEquals(2, m.getMapObjectsForDataset(visit.getId()).size());
        assertEquals(2, m.getMapObjectsForTable("Visit").size());
        assertEquals(2, Collections.list(m.getTablesEnumerarion()).size());

        // saved with the profile and loaded again (what the service reads from the server)
        DataBaseIntegrationDescriptor back = load(mapped);
        Mapper m2 = back.getMapper();
        assertEquals(3, m2.getMapObjectsCount());
        assertEquals("CITY like 'L%'", m2.getFilter().getSql());
        assertEquals("VISIT", m2.getToplevelDataTable().getName());
        assertEquals(name.getId(), m2.findMapObject(name.getId()).getDataEntryId());
        back.getMapper().checkIntegrity();

        // a mapped column the database does not have
        m = load(mapped, new MapObject(city, "VISIT", "NO_SUCH_COLUMN")).getMapper();
        assertThrows(ExternalDbiException.class, m::checkIntegrity);

        try (Connection c = DriverManager.getConnection(URL)) {
            c.createStatement().execute("DROP DATABASE ap4test_dbexport");
        }
    }

    @Test
    void readsTheTimestampOfATableWhoseNamesNeedQuoting() throws Exception {
        try (Connection c = DriverManager.getConnection(URL)) {
            Statement st = c.createStatement();
            st.execute("DROP DATABASE IF EXISTS ap4test_dbexport_q");
            st.execute("CREATE DATABASE ap4test_dbexport_q");
            // ORDER and KEY are reserved words and "LAST CHANGE" holds a blank, so every statement
            // on this table needs backtick quoting.
            st.execute("CREATE TABLE ap4test_dbexport_q.`ORDER` (`KEY` int primary key,"
                    + " `LAST CHANGE` timestamp not null default '2021-01-01 00:00:00')");
            st.execute("INSERT INTO ap4test_dbexport_q.`ORDER`(`KEY`) VALUES (7)");
        }
        MySqlExternalDbi dbi = new MySqlExternalDbi(null);
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/ap4test_dbexport_q?user=root")) {
            DataBaseIntegrationDescriptor dbid = new DataBaseIntegrationDescriptor();
            dbid.setDatabase(JdbcDatabaseUtils.getDatabaseDescription(c, dbi, null));
            dbid.getDatabase().setDbi(dbi); // as DBEThread sets it
            dbid.setConnector(c);
            APDataHeader hdr = new APDataHeader();
            // The key value 7 is stored under KEY so readTimestampField can find the inserted row.
            JdbcDataObject key = new JdbcDataObject();
            key.setIntegerData(7);
            hdr.addJdbcObject("KEY", key);
            // what a write does after storing the row
            dbi.readTimestampField(hdr, dbid.getDatabase().findTable("ORDER"), dbid);
            assertNotNull(hdr.getTimestampValue());
        } finally {
            try (Connection c = DriverManager.getConnection(URL)) {
                c.createStatement().execute("DROP DATABASE ap4test_dbexport_q");
            }
        }
    }

    @Test
    void nullColumnGivesNullBytes() throws Exception {
        try (Connection c = DriverManager.getConnection(URL)) {
            // Yields one row whose single column is SQL NULL. The data object for it must give
            // null bytes rather than an empty array.
            java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT CAST(NULL AS SIGNED)");
            rs.next();
            assertNull(new JdbcDataObject(rs, 1, java.sql.Types.INTEGER, null).getByteRepresentation());
        }
    }

    @Test
    void connectsWithAPasswordHoldingUrlCharacters() throws Exception {
        try (Connection c = DriverManager.getConnection(URL)) {
            Statement st = c.createStatement();
            st.execute("CREATE USER IF NOT EXISTS 'ap4test_pw'@'127.0.0.1' IDENTIFIED BY 'tom&jerry=1'");
            st.execute("CREATE USER IF NOT EXISTS 'ap4test_pw'@'localhost' IDENTIFIED BY 'tom&jerry=1'");
        }
        try {
            MySqlPluginConfig cfg = new MySqlPluginConfig();
            cfg.setHost("127.0.0.1");
            cfg.setPort("3306");
            cfg.setUser("ap4test_pw");
            cfg.setPassword("tom&jerry=1");
            DataBaseIntegrationDescriptor dbid = new DataBaseIntegrationDescriptor();
            // The plug-in settings reach the descriptor as bytes, and connect reads the host, user
            // and password from them.
            dbid.setDatabaseConfig(cfg.getBytes());
            MySqlExternalDbi dbi = new MySqlExternalDbi(null);
            dbi.connect(dbid);
            assertNotNull(dbid.getConnector());
            dbi.disconnect(dbid);
        } finally {
            try (Connection c = DriverManager.getConnection(URL)) {
                Statement st = c.createStatement();
                st.execute("DROP USER IF EXISTS 'ap4test_pw'@'127.0.0.1'");
                st.execute("DROP USER IF EXISTS 'ap4test_pw'@'localhost'");
            }
        }
    }
}
