/*
 * Purges rows of AP4_TableVariableData that have Flags bit value 2 set and an UpdateDt older than
 * the configured keep time, running as a common server task. action opens its own SqlServer
 * connection and lets runNow decide from the scan interval whether this wake-up does any work. It
 * then calls processRemoveOutdated and records the run with updatePrevRuntime.
 * processRemoveOutdated first reads the max TimeStampValue of qualifying rows for each TvarId,
 * then processOneTable deletes that table's rows and stores TVLASTDELETED_TIMESTAMP in its project
 * properties. Each table is committed or rolled back on its own, so a failure on one table keeps
 * the deletions already committed for earlier tables.
 */
package com.gb.ap4.server.commonthread.tvcleanup;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.util.ClassesUtil;
import com.gb.ap4.server.Server;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.commonthread.CommonServerThread;
import com.gb.ap4.server.commonthread.CommonThreadTask;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.ProjectsSql;
import com.gb.ap4.types.ProjectProperties;

import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The thread checks every GBSS.ini.TvRemovalScanIterval milliseconds for rows in
 * AP4_TableVariableData flagged as deleted (Flags&2=2) whose UpdateDt is less than
 * (currentTime - GBSS.ini.TvMaxDeletedRowKeep) and removes such rows.
 */
public class TVCleanUpThread extends CommonThreadTask {


   public TVCleanUpThread(CommonServerThread cst) {
      super(cst);
   }

   /**
    * 4 * 60 * 60 * 1000 = 14,400,000 ms; whether a run actually deletes anything is further
    * decided by runNow in action.
    */
   public long getRunInterval() {
      return 4 * 60 * 60 * 1000;    //4 hours
   }

   public void action(ServerConfig cfg, Server s) {

      long interval = cfg.getTvMaxDeletedRowKeep();
      // Zero is accepted: the cutoff is then the current time, so every flagged row updated before
      // now qualifies.
      if (interval < 0) {
         log(4, "TvMaxDeletedRowKeep=" + interval + " - processing disabled");
         return;
      }

      SqlServer serv = null;
      try {
         serv = SqlServer.createSqlServer(cfg);
         serv.connect(ClassesUtil.getClassShortName(this), this);

         // When runNow returns false the connection is closed, and neither deletion nor
         // updatePrevRuntime happens.
         if (!runNow(serv, cfg.getTvRemovalScanIterval())) {
            serv.close();
            return;
         }

         // The cutoff is computed once and reused for the read and for every delete; for example,
         // now = 1,000,000,000 and keep = 86,400,000 gives 913,600,000.
         processRemoveOutdated(serv, System.currentTimeMillis() - interval, this);
         // Reached even when the cleanup failed, because processRemoveOutdated catches its own
         // exceptions and returns normally.
         updatePrevRuntime(serv);

         serv.close();
         serv = null;

      } catch (Exception ex) {
         // A failure while closing is dropped, so the original exception is the one reported.
         try {
            if (serv != null)
               serv.close();
         } catch (Exception exx) {
         }
         error("Error in removing TV oudated data: " + ex.getMessage(), ex);
      }
   }

   /**
    * Public and static, so it works on any open connection with any LogClient; returns the
    * TvarId-to-max-timestamp map that was read, or an empty map if the read itself failed.
    */
   public static Hashtable processRemoveOutdated(SqlServer serv, long maxage, LogClient lc) {

      Hashtable timestampsToRemove = new Hashtable();

      try {
         lc.log(4, "Reading max(Timestamps) from AP4_TableVariableData");

         timestampsToRemove = readTimestampsToRemove(serv, maxage);

         lc.log(4, "Done. RC=" + timestampsToRemove.size());

         // Hashtable key order is unspecified, so tables are processed in no fixed order.
         Enumeration en = timestampsToRemove.keys();
         while (en.hasMoreElements()) {
            Integer tvarid = (Integer) en.nextElement();
            long maxts = (Long) timestampsToRemove.get(tvarid);
            processOneTable(tvarid.intValue(), maxage, maxts, serv, lc);
         }
         return timestampsToRemove;

      } catch (Exception ex) {
         lc.error("Error in removing outdated TV data: " + ex.getMessage(), ex);
         return timestampsToRemove;
      }

   }

   /**
    * Other failures are caught inside, so this throws only if the rollback itself fails; the catch
    * in processRemoveOutdated then stops the remaining tables.
    */
   static void processOneTable(int tvarid, long maxage, long maxts, SqlServer serv, LogClient lc) throws Exception {

      // Taken before the delete, so TVLASTDELETED_TIMESTAMP marks when this pass started on the
      // table.
      long currentTime = System.currentTimeMillis();

      lc.log(4, "Processing TV with ID=" + tvarid + " Max TS=" + maxts);

      try {
         lc.log(4, "Removing rows...");

         // The delete re-applies the read's filter for one TvarId instead of using the read
         // result, so it removes whatever rows match at this moment.
         DBPreparedStatement ps = serv.getPreparedStatement(
               "delete from AP4_TableVariableData where Flags&2=2 and UpdateDt<? and TvarId=?");
         ps.setTimestamp(1, maxage);
         ps.setInt(2, tvarid);
         int rc = ps.executeUpdate();
         ps.close();

         lc.log(4, "Removing rows completed. RC=" + rc + ". Updating Project properties. " +
               "LastDeletedTimestamp property set to current time = " + currentTime);

         // The property write shares the delete's transaction: commit applies both, and rollback
         // undoes both.
         ProjectProperties pp = ProjectsSql.readProjectProperty(tvarid, serv, lc);
         pp.putProperty("TVLASTDELETED_TIMESTAMP", currentTime);
         ProjectsSql.insertOrUpdateProjectProperty(pp, serv, lc);

         lc.log(4, "Updating Project properties complete for TV with id=" + tvarid);

         serv.commit();
      } catch (Exception ex) {
         lc.error("Error processing TV with ID=" + tvarid + ":" + ex.getMessage(), ex);
         serv.rollback();
      }

   }

   /**
    * Find, group by TvarID, max timestamp of rows that must be removed Returns
    * map: Key - TvarID, Value - Long (max timestamp)
    *
    * @throws Exception
    */
   static Hashtable readTimestampsToRemove(SqlServer serv, long maxage) throws Exception {
      Hashtable ret = new Hashtable();

      // Grouping yields one row per TvarId, so each table appears once in the returned map.
      String sql = "select TvarId,max(TimeStampValue) from "
            + "AP4_TableVariableData where Flags&2=2 and UpdateDt<? group by TvarId";

      DBPreparedStatement ps = serv.getPreparedStatement(sql);
      ps.setTimestamp(1, maxage);
      ResultSet rs = ps.executeGet();

      while (rs.next()) {
         ret.put(new Integer(rs.getInt(1)), new Long(rs.getLong(2)));
      }
      ps.close();

      return ret;
   }

   public boolean delayRunUntillNextDay() {
      return false;
   }

   public boolean requiredMasterModeToExecute() {
      return true;
   }
}
