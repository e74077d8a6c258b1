/*
 * Strips a trailing zero byte from ClientData values in AP4_ResponseHeader. readOld maps
 * ResponseHeaderID to the bytes of every row whose ClientData is non-empty and ends in a zero
 * byte. The constructor writes each value back one byte shorter through a single reused update
 * statement and commits once. main connects from five command-line arguments, and the class prints
 * its own log lines as a LogClient.
 */
package com.gb.ap4.tools.dbiexport;

import com.gb.ap4.common.CommonSql;
import com.gb.ap4.common.LogClient;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqlbase.mssql2005.MsSql2005Server;
import com.gb.ap4.types.Project;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;

public class DbiExport2 implements LogClient
{
    public DbiExport2 ( MsSql2005Server  serv ) throws Throwable
    {
        Hashtable   ids;
        Enumeration     en;
        DBPreparedStatement     ps;
        byte[]          data;

        ids = this.readOld ( serv );
        en = ids.keys ();
        ps = serv.getPreparedStatement ( "update AP4_ResponseHeader set ClientData=? where ResponseHeaderID=?" );

        // Rewrite each record without its trailing zero byte
        while ( en.hasMoreElements ())
        {
            Integer id = ( Integer )en.nextElement ();
            data = ( byte[] )ids.get ( id );
            // Writes all bytes except the last, so a 5-byte value ending in 0 is stored as its
            // first 4 bytes. readOld only keeps values of at least one byte, so the length passed
            // is never negative. Only one byte is removed per run, so a value ending in two zeros
            // still ends in one.
            ps.setBytes ( 1,data,0,data.length - 1 );
            ps.setInt ( 2,id.intValue ());
            ps.executeUpdate ();
        }

        ps.close ();
        // One commit covers every update; main rolls back if any update fails first.
        serv.commit ();
    }

    /**
     * Inserts an AP4_Projects row with an explicit Id taken from the project, with userId in both
     * CreatedBy and LockedBy.
     */
    public void createNewProjectRecord ( int         userId, 
                                final Project   prj, 
                                SqlServer       serv, 
                                LogClient       lc )
                                           throws Exception
    {
        String          sql="INSERT INTO AP4_Projects(Type, Name, IntegrationName, Flags, Uin, CreatedOn, CreatedBy, LockedBy, Id)"+
                            " values (?,?,?,?,?,?,?,?,?)";
        DBPreparedStatement   ps;

        this.log ( 1, "Create new PROJECT record." );

        ps = serv.getPreparedStatement( sql );

        ps.setInt(1, prj.getType());
        ps.setString(2, prj.getName());
        ps.setString(3, prj.getIntegrationName ());
        ps.setInt(4, prj.getFlags ());
        ps.setString(5, prj.getUin ());
        CommonSql.setDatetime(prj.getCreatedOn (), 6, ps);
        ps.setInt(7, userId);
        ps.setInt(8, userId);
        ps.setInt(9, prj.getId ());

        ps.executeUpdate();

        ps.close ();
    }

    /**
     * Returns a table from Integer id to the full stored bytes. Null and empty values, and values
     * whose last byte is not zero, are left out, so the constructor rewrites only rows that really
     * end in a zero byte.
     */
    Hashtable readOld ( MsSql2005Server server ) throws Throwable
    {
        Hashtable       ret = new Hashtable ();
        String          sql = "SELECT ResponseHeaderID, ClientData from AP4_ResponseHeader";
        int             id;
        DBPreparedStatement   ps;
        ResultSet       rs;
        byte[]          data;

        Statement st = server.getConnection ().createStatement ();
        ps = server.getPreparedStatement ( sql );
        rs = st.executeQuery ( sql );

        while ( rs.next ())
        {
            id = rs.getInt ( 1 );
            data = rs.getBytes ( 2 );

            if ( data != null && data.length != 0 )
            {
                // Only a zero last byte qualifies; for example bytes 1, 2, 0 are kept and bytes 1,
                // 2, 3 are skipped.
                if ( data[data.length - 1] == 0 )
                {
                    ret.put ( new Integer ( id ),data );
                }
            }
        }

        ps.close ();
        rs.close ();

        return ret;
    }

    /**
     * Expects exactly five arguments: host, port, database, user and password; any other count
     * prints usage and returns.
     */
    public static void main ( String    args[] )
    {
        MsSql2005Server     server = null;
        DatabaseConfig      cfg;

        if ( args.length != 5 )
        {
            System.out.println ( "Usage: DbiExport <ip> <port> <base> <username> <password>" );
            return;
        }

        try
        {
            cfg = new DatabaseConfig ();
            cfg.setHost ( args[0] );
            cfg.setPort ( Integer.parseInt ( args[1] ));
            cfg.setBase ( args[2] );
            cfg.setUser ( args[3] );
            cfg.setPassword ( args[4] );

            server = new MsSql2005Server ( cfg );

            logs ( "Connecting" );
            server.connect ( "",null );
            logs ( "Connected" );
            new DbiExport2 ( server );
            logs ( "Close connection" );
            server.close ();
        }
        catch ( Throwable ex )
        {
            System.out.println ( "Exception: " + ex.getMessage () );
            ex.printStackTrace ();

            // After any failure an open connection is rolled back and closed, and errors raised
            // while doing so are ignored.
            if ( server != null && server.getConnection () != null )
            {
                try
                {
                    server.rollback ();
                    server.close ();
                }
                catch ( Exception ex2 )
                {
                }
            }
        }
    }

    public static void logs ( String str )
    {
        System.out.println ( str );
    }

    public String log ( String str )
    {
        System.out.println ( str );
        return str;
    }

    @Override
    public String log ( int level,String str )
    {
        return log ( str );
    }

    @Override
    public String error ( String error )
    {
        return "Error: " + error;
    }

    @Override
    public String error ( String error,Throwable ex )
    {
        return log ( 1,"Error: " + error );
    }
}
