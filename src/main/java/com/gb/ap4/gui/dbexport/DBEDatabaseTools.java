/*
 * A command-line tool for an embedded Apache Derby database whose path main takes from args[0],
 * throwing ArrayIndexOutOfBoundsException when no argument is given. The constructor loads the
 * driver, opens the existing database with autocommit off and sets AP_ModificationTime in
 * HeaderInfo for two fixed AP_ResponseId values. Both updates are then committed together and the
 * connection is closed. Messages go to standard output, and errors also print a stack trace.
 */
package com.gb.ap4.gui.dbexport;

import com.gb.ap4.common.util.TimeUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Date;

public class DBEDatabaseTools
    {
public DBEDatabaseTools(String dbpath)
    {
    try
        {
        initLib();
        Connection conn = openDb(dbpath);
        updateOneRec(conn, 21216, "05/17/2010 16:53:28.000");
        updateOneRec(conn, 24258, "06/30/2010 19:15:31.000");        
        conn.commit();
        conn.close();
        }
    catch (Throwable ex)
        {
        error(ex.getMessage(), ex);
        }
    }

void updateOneRec (Connection conn, int rspId, String timeStr)
                                   throws Exception 
    {
    // The row count logged below is 0 when no row has that response id, and that case is not
    // treated as an error.
    Date dt = TimeUtil.parseFullDateTimeString(timeStr);
    log("Change date/time to " + TimeUtil.getDateTimeString(dt) 
                                      + " for RspID=" + rspId);
    PreparedStatement st = conn.prepareStatement(
    "update HeaderInfo set AP_ModificationTime=? where AP_ResponseId=?");
    
    st.setTimestamp(1, new Timestamp(dt.getTime()));
    st.setInt(2, rspId);
    int rc = st.executeUpdate();
    log("Done. Row count=" + rc);    
    st.close();
    }

private Connection openDb(String dbpath)
    {
    Connection conn = null;
    // With create=false the connection fails when no database exists at dbpath, and the program
    // exits with status 1.
    String url = "jdbc:derby:" + dbpath + ";create=false";
    
    log("Open database: " + url);
    
    try
        {
        conn = DriverManager.getConnection(url);
        conn.setAutoCommit(false);
        log("Open database - done");
        }
    catch (Exception ex)
        {
        conn = null;
        String msg = "Unable to create connection" + ex;
        error(msg, ex);
        System.exit(1);
        }
    return conn;
    }

private void initLib()
                   throws Throwable
    {
    try
        {
        Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
        log("DB Driver loaded");
        }
    catch (Exception ex)
        {
        error("Unable to load apache driver", ex);
        // A driver that cannot be loaded ends the program with exit status 0.
        System.exit(0);
        }
    }

void log(String str)
    {
    System.out.println(str);
    }

void error(String str, Throwable ex)
    {
    log("Error: " + str);
    ex.printStackTrace();
    }

public static void main(String [] args)
    {
    new DBEDatabaseTools(args[0]);
    }
}
