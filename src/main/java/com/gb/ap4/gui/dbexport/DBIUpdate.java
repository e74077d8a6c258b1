/*
 * Command-line run that fetches database-integration profiles from the sync server and prepares
 * each profile's external SQL database. Any profile that handles the active flag gets
 * GB_RESPONSE_ID (with an index) and ACTIVE_STATUS_FLD columns on every mapped table that lacks
 * them, then a modification-time update in the local HeaderInfo table. The constructor drives
 * everything: queryDbiList gives the project list, querryDbi loads one descriptor per project, and
 * processOneDbi finds the plugin, connects, reads the live structure, recurses through
 * processOneTable, updates the local time, then commits and disconnects. A failure inside one
 * profile is logged and the next profile still runs, while a failure while listing or loading
 * profiles ends the run.
 */
package com.gb.ap4.gui.dbexport;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.plugins.PluginLoader;
import com.gb.ap4.plugins.externaldbi.DataBaseIntegrationDescriptor;
import com.gb.ap4.plugins.externaldbi.EDDatabase;
import com.gb.ap4.plugins.externaldbi.EDField;
import com.gb.ap4.plugins.externaldbi.EDTable;
import com.gb.ap4.plugins.externaldbi.ExternalDbi;
import com.gb.ap4.plugins.externaldbi.JdbcDatabaseUtils;
import com.gb.ap4.types.Project;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Vector;

public class DBIUpdate implements LogClient
{
    /**
     * All descriptors are loaded before any is processed, so a load error stops the run before any
     * external database is changed.
     */
    public DBIUpdate(String args[])
    {
        Vector<DataBaseIntegrationDescriptor> dbis = new Vector<DataBaseIntegrationDescriptor>();
        DBEConfig cfg;
        try {
            cfg = new DBEConfig(args,true);
            log("Requesting profiles from Sync. server");
            // The raw Vector holds Project entries, one per profile, and is cast back to Project
            // below.
            Vector dbisp=queryDbiList(cfg);
            log("Done. Number of profiles: "+dbisp.size());
            Project p;
            Iterator it;
            it=dbisp.iterator();
            while (it.hasNext()) {
                p=(Project) it.next();
                // A null response makes querryDbi return null, and that null is kept in the list
                // so the loop below can skip it.
                dbis.add(querryDbi(p,cfg));
            }
            DataBaseIntegrationDescriptor dbi;
            it=dbis.iterator();
            while (it.hasNext()) {
                dbi=(DataBaseIntegrationDescriptor) it.next();
                // profiles that could not be loaded are skipped
                if (dbi != null)
                    processOneDbi(dbi);
            }
        } catch(Throwable ex){
            // Reached on any failure in config parsing, listing or loading; only the message and
            // stack trace are printed.
            System.out.println("Exception : "+ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Builds command 899 from the configured user and password, serializes it with the device id,
     * and sends it with 696. A null response gives an empty list, so the run then processes
     * nothing.
     */
    Vector queryDbiList(DBEConfig cfg) throws Throwable
    {
        BxmlElement root = ApCommunicator.getCommandBxml(899,null,cfg.getUserName(),cfg.getPassword());
        byte[] data2send = BxmlBinaryData.getBinaryData(root, true, false, null,cfg.getDeviceId(),1);
        BxmlElement rsp = ApCommunicator.sendCommand(cfg,data2send,696,this);
        if (rsp==null)
            return new Vector();
        return DBExportImport.parseDbiList(rsp);
    }

    DataBaseIntegrationDescriptor querryDbi(Project p, DBEConfig cfg) throws Throwable
    {

        // The project id travels as element 84 inside the command; sending below goes through
        // DBEConfig.getInstance(), not the cfg argument.
        BxmlElement root = ApCommunicator.getCommandBxml(839,new BxmlElement(84, p.getId(), StrConversionEnv.SCE_CLIENT),cfg.getUserName(),cfg.getPassword());
        log("Loading DBI with ID=" + p.getId() + " name='" + p.getName() + "'");
        byte[] data2send = BxmlBinaryData.getBinaryData(root,true,false,null,cfg.getDeviceId(),1);
        BxmlElement rsp = ApCommunicator.sendCommand(DBEConfig.getInstance(), data2send, 637, this);
        if (rsp==null) {
            log("Response is null!");
            return null;
        }
        DataBaseIntegrationDescriptor ret= new DataBaseIntegrationDescriptor(rsp, StrConversionEnv.SCE_CLIENT);
        // The descriptor's modification time is taken from the project-list entry, not from the
        // loaded response.
        ret.setModifiedOn(p.getModifiedOn());
        return ret;
    }

    public static void main(String[] args)
    {
        new DBIUpdate(args);
    }

    public String log(String msg)
    {
        return log(0,msg);
    }

    /**
     * The level is ignored; every message gets a date-time prefix and goes to standard output.
     */
    public String log(int level,String msg)
    {
        String ret = TimeUtil.getDateTimeString()+" "+msg;
        System.out.println(ret);
        return ret;
    }

    public String error(String msg)
    {
        // processOneDbi also adds "Error: ", so its messages print as "Error: Error: ...".
        return log(0,"Error: "+msg);
    }

    public String error(String msg,Throwable ex)
    {
        String ret=error(msg);
        ex.printStackTrace();
        return ret;
    }

    /**
     * Clears the database's plugin first so no earlier plugin survives, then takes the first
     * loaded plugin whose fully qualified class name equals getDatabaseType(). It throws when none
     * matches, which ends processing of that profile.
     */
    void loadRequiredPlugin(DataBaseIntegrationDescriptor dbi) throws Exception
    {
        Vector availDatabases;
        availDatabases = PluginLoader.getInstance().getPluginsCopyByType(1);
        EDDatabase db = dbi.getDatabase();
        db.setDbi(null);
        Iterator it = availDatabases.iterator();
        while (it.hasNext()) {
            ExternalDbi edbi = (ExternalDbi)it.next();
            if (edbi.getClass().getName().equals(dbi.getDatabaseType())) {
                db.setDbi(edbi);
                break;
            }
        }
        if (db.getDbi()==null) {
            throw new Exception("Unable to find required DB plugin for class: "+dbi.getDatabaseType());
        }
    }

    void processOneDbi(DataBaseIntegrationDescriptor dbi)
    {
        log("Processing DBI profile: "+dbi.getName()+". Project ID="+dbi.getProject().getId());
        // Only profiles with the handle-active flag set are changed; others are logged and left
        // alone.
        if (!dbi.isHandleActiveFlag()) {
            log("Skipping this profile; integration type is not AP2DB");
            return ;
        }

        try {
            loadRequiredPlugin(dbi);
            EDDatabase db = dbi.getDatabase();
            ExternalDbi extdbi = db.getDbi();
            // The plugin's config must be initialized before connect, and the connection must
            // exist before the structure read, which uses dbi.getConnector().
            extdbi.getConfig().init(dbi.getDatabaseConfig());
            log("Connecting to the SQL DB");
            extdbi.connect(dbi);
            log("Connected");
            log("Reading DB structure");

            // The structure comes from the live connection, so the column checks in
            // processOneTable see what really exists now. The plugin is attached so getSafeName
            // can quote names in the create methods.
            EDDatabase currentdb =
                    JdbcDatabaseUtils.getDatabaseDescription((Connection) dbi.getConnector(),extdbi,
                    extdbi.getSchemaName(dbi));
            currentdb.setDbi(extdbi);
            log("Done");
            EDTable tblInDbi = dbi.getMapper().getToplevelDataTable();
            if (tblInDbi == null)
            {
                // The connection is closed before throwing so that the empty-mapper case does not
                // leave it open.
                extdbi.disconnect(dbi);
                throw new Exception("Empty mapper");
            }
            processOneTable(tblInDbi,currentdb,dbi);
            // The local modification time is updated before the external commit, and each of the
            // two connections is committed on its own.
            changeModificationTime(dbi);
            extdbi.commit(dbi);
            extdbi.disconnect(dbi);
        } catch(Exception ex) {
            error("Error: "+ex.getMessage(),ex);
        }
    }

    void changeModificationTime(DataBaseIntegrationDescriptor dbi) throws Exception
    {
        log("Updating internal database...");
        // Reuses the shared DBEDatabaseWork instance when one exists, otherwise creates one with
        // null.
        DBEDatabaseWork dbw = DBEDatabaseWork.getInstance() != null ? DBEDatabaseWork.getInstance() : new DBEDatabaseWork(null);
        Statement st = dbw.getConnection().createStatement();
        // Sets a fixed timestamp on every HeaderInfo row whose DBIId equals the profile's project
        // id. rc is 0 when no row matches.
        int rc=st.executeUpdate("update HeaderInfo set AP_ModificationTime=TIMESTAMP('2000-12-25', '17.12.30') where DBIId="+dbi.getProject().getId());
        dbw.getConnection().commit();
        log("Done. "+rc+" row(s) updated");
    }

    void processOneTable(EDTable tblInDbi,EDDatabase currentdb,DataBaseIntegrationDescriptor dbi)
        throws Exception
    {
        // Tables are matched by the mapper's table name. A missing table throws, which stops the
        // whole profile, including its children and the commit.
        EDTable tbl = currentdb.findTable(tblInDbi.getName());
        log("Processing table '"+tblInDbi.getName()+"'");
        if (tbl==null) {
            throw new Exception("Unable to find table '"+tblInDbi.getName()+"'");
        }
        EDField fldRspId =  tbl.getFieldByName("GB_RESPONSE_ID");
        EDField fldActivity = tbl.getFieldByName("ACTIVE_STATUS_FLD");

        if (fldRspId==null) {
            log("\tCreating column :GB_RESPONSE_ID");
            // The dialect is picked by substring: a type containing "MySqlExternal" uses MySQL
            // syntax, and any other type uses MS SQL syntax.
            if (dbi.getDatabaseType().indexOf("MySqlExternal") != -1) {
                createResponseIdColumnMySql(tbl,currentdb,dbi);
            } else
                createResponseIdColumnMsSql(tbl,currentdb,dbi);
        } else
            log("\tColumn GB_RESPONSE_ID already exists");
        if (fldActivity==null) {
            log("\tCreating column :ACTIVE_STATUS_FLD");
            if (dbi.getDatabaseType().indexOf("MySqlExternal") != -1) {
                createActiveColumnMySql(tbl,currentdb,dbi);
            } else
                createActiveColumnMsSql(tbl,currentdb,dbi);
        } else
            log("\tColumn ACTIVE_STATUS_FLD already exists");
        // Recursion walks the mapper's child tables, not the live ones, and only those that have a
        // data set in the mapper. tbl is reused to hold each mapper child.
        for (int i=0; i < tblInDbi.getChildTablesCount();i++) {
            tbl=tblInDbi.getChildTable(i);
            if (dbi.getMapper().getDataSetByTableName(tbl.getName())!=null)
                processOneTable(tbl,currentdb,dbi);
        }
    }


    void createResponseIdColumnMySql(EDTable tbl,EDDatabase currentdb,DataBaseIntegrationDescriptor dbi)
        throws Exception
    {
        // The index name appends the current milliseconds, so for table ORDERS it reads
        // IDX_ORDERS_ followed by that number. The ALTER must run before the index statement,
        // because the index needs the column.
        String sql2 = "create index "+currentdb.getDbi().getSafeName("IDX_"+tbl.getName()+"_"+System.currentTimeMillis())+" ON "+currentdb.getDbi().getSafeName(tbl.getName())+"("+currentdb.getDbi().getSafeName("GB_RESPONSE_ID")+")";
        String sql = "ALTER TABLE "+currentdb.getDbi().getSafeName(tbl.getName())+" ADD COLUMN "+ currentdb.getDbi().getSafeName("GB_RESPONSE_ID") + " INTEGER NULL";
        Statement st = ((Connection)dbi.getConnector()).createStatement();
        st.execute(sql);
        st.execute(sql2);
        st.close();
    }
    void createResponseIdColumnMsSql(EDTable tbl,EDDatabase currentdb,DataBaseIntegrationDescriptor dbi)
        throws Exception
    {
        String sql2 = "create index "+currentdb.getDbi().getSafeName("IDX_"+tbl.getName()+"_"+System.currentTimeMillis())+" ON "+currentdb.getDbi().getSafeName(tbl.getName())+"("+currentdb.getDbi().getSafeName("GB_RESPONSE_ID")+")";
        // MS SQL form: ADD without the COLUMN keyword and with type INT; the index is built the
        // same way as in the MySQL variant.
        String sql = "ALTER TABLE "+currentdb.getDbi().getSafeName(tbl.getName())+" ADD "+ currentdb.getDbi().getSafeName("GB_RESPONSE_ID") + " INT NULL";
        Statement st = ((Connection)dbi.getConnector()).createStatement();
        st.execute(sql);
        st.execute(sql2);
        st.close();
    }

    void createActiveColumnMySql(EDTable tbl,EDDatabase currentdb,DataBaseIntegrationDescriptor dbi)
        throws Exception
    {
        // The activity column gets no index, unlike GB_RESPONSE_ID.
        String sql = "ALTER TABLE "+currentdb.getDbi().getSafeName(tbl.getName())+" ADD COLUMN "+ currentdb.getDbi().getSafeName("ACTIVE_STATUS_FLD") + " INTEGER NULL";
        Statement st = ((Connection)dbi.getConnector()).createStatement();
        st.execute(sql);
        st.close();
    }
    void createActiveColumnMsSql(EDTable tbl,EDDatabase currentdb,DataBaseIntegrationDescriptor dbi)
        throws Exception
    {
        String sql = "ALTER TABLE "+currentdb.getDbi().getSafeName(tbl.getName())+" ADD "+ currentdb.getDbi().getSafeName("ACTIVE_STATUS_FLD") + " INT NULL";
        Statement st = ((Connection)dbi.getConnector()).createStatement();
        st.execute(sql);
        st.close();
    }
}
