/*
 * Reads every database-integration descriptor stored in AP4_DataBaseIntegration on a SQL Server
 * database and writes each one back as an AP4 project. readOld loads the rows and joins any
 * continuation chunks from AP4_DataBaseIntegrationData. It parses the BXML into descriptors and
 * copies the row's id, name, type, creator and dates onto each descriptor's project. The
 * constructor turns on identity insert for AP4_Projects, then for each descriptor inserts a
 * project row that keeps the old id, creates the header, saves the project data and associates the
 * project with a user. It commits once at the end. The class is its own LogClient and prints log
 * lines to standard output.
 */
package com.gb.ap4.tools.dbiexport;

import com.gb.ap4.common.CommonSql;
import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.ResizableByteArray;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.plugins.externaldbi.DataBaseIntegrationDescriptor;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqlbase.mssql2005.MsSql2005Server;
import com.gb.ap4.server.sqls.ProjectsSql;
import com.gb.ap4.types.DateTime;
import com.gb.ap4.types.Project;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Vector;

public class DbiExport implements LogClient
{
    public DbiExport ( MsSql2005Server  serv ) throws Throwable
    {
        Vector  ldbi = new Vector ();
        Iterator    it;

        ldbi = this.readOld ( serv );
        it = ldbi.iterator ();

        // Identity insert has to be on so that createNewProjectRecord can write the old descriptor
        // id into the Id column; it is turned off again after the loop.
        serv.getConnection ().createStatement ().execute ( "SET IDENTITY_INSERT AP4_Projects ON" );

        while ( it.hasNext ())
        {
            DataBaseIntegrationDescriptor   dbi;
            Project     proj;
            int         clientid;
            BxmlElement el;
            BxmlElement elproject;
            SBUser      usr;

            dbi = ( DataBaseIntegrationDescriptor )it.next ();
            this.log ( 1,"Save DBI " + dbi.getProject ().getName () );

            // Before BXML packaging we need to correct some fields for compatibility with AP4

            proj = dbi.getProject ();
            // readOld stored the row's ClientId in ModifiedBy. It is taken out here for the SBUser
            // below, and ModifiedBy is set to -1 before packaging.
            clientid = proj.getModifiedBy ();
            proj.setModifiedBy ( -1 );
            proj.getId ();

            // Packaging into BXML

            el = dbi.getBxml ( null,StrConversionEnv.SCE_CLIENT );

            // Then fields must be changed for AP4 presentation

            elproject = el.getElement ( 814,0 );
            // The child element returned by getElement(814, 0) is detached from the package, so
            // the project data saved below holds the package without it.
            elproject.removeFromParent ();

            // Save changed object and tasks

            usr = new SBUser ( clientid,proj.getCreatedBy ());
            // Four steps in this order: the project row with its old id, the header, the data from
            // el, and finally the association with the user built from the client id and the
            // creator.
            this.createNewProjectRecord ( proj.getCreatedBy (),proj,serv,this );
            ProjectsSql.createNewProjectHeaderRecord ( proj,true,serv,this );
            ProjectsSql.saveProjectData ( proj,proj.getType (),null,null,el,false,serv,this );
            ProjectsSql.associateProject ( usr,proj,serv,this );
        }

        serv.getConnection ().createStatement ().execute ( "SET IDENTITY_INSERT AP4_Projects OFF" );
        // A single commit covers all descriptors; main rolls back if anything fails before this
        // point.
        serv.commit ();
    }

    /**
     * Inserts the AP4_Projects row with an explicit Id taken from the project; userId fills both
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

        ps = serv.getPreparedStatement(sql);

        ps.setInt(1, prj.getType());
        ps.setString(2, prj.getName());
        ps.setString(3, prj.getIntegrationName ());
        ps.setInt(4, prj.getFlags ());
        ps.setString(5, prj.getUin ());
        // CreatedOn is bound through CommonSql.setDatetime, which converts the project's DateTime
        // for parameter 6.
        CommonSql.setDatetime(prj.getCreatedOn (), 6, ps);
        ps.setInt(7, userId);
        ps.setInt(8, userId);
        ps.setInt(9, prj.getId ());

        ps.executeUpdate();

        ps.close ();
    }

    /**
     * Returns one descriptor for each AP4_DataBaseIntegration row, in result order. A single
     * prepared statement for the continuation chunks is reused for every row and closed at the
     * end.
     */
    Vector readOld ( MsSql2005Server server ) throws Throwable
    {
        Vector          ret = new Vector ();
        String          sql = "SELECT Id, Name, Type, ClientId, DataSizeTotal, CreatedBy, CreatedOn, Data FROM AP4_DataBaseIntegration";
        String          sql2 = "SELECT Data FROM AP4_DataBaseIntegrationData where DBIid=? order by Id";
        int             id;
        String          name;
        int             type;
        int             datasize;
        int             createdBy;
        int             clientid;
        Timestamp       createdOn;
        DBPreparedStatement   ps;
        ResultSet       rs1;
        ResultSet       rs;
        byte[]          data;
        ResizableByteArray  rba;
        BxmlElement     el;
        DataBaseIntegrationDescriptor   dbi;

        Statement st = server.getConnection ().createStatement ();
        ps = server.getPreparedStatement ( sql2 );
        rs = st.executeQuery ( sql );

        while ( rs.next ())
        {
            id = rs.getInt ( 1 );
            name = rs.getString ( 2 );
            type = rs.getInt ( 3 );
            clientid = rs.getInt ( 4 );
            datasize = rs.getInt ( 5 );
            createdBy = rs.getInt ( 6 );
            createdOn = rs.getTimestamp ( 7 );
            data = rs.getBytes ( 8 );

            this.log ( 1,"Read DBI id=" + id + " name=" + name );

            // Larger descriptors continue in AP4_DataBaseIntegrationData
            if ( datasize <= 7700 )
            {
                // When DataSizeTotal is at most 7700, the Data column alone holds the whole BXML
                // package and is parsed directly.
                el = BxmlElement.parseBinary ( data,0,data.length );
                dbi = new DataBaseIntegrationDescriptor ( el,StrConversionEnv.SCE_CLIENT );
            }
            else
            {
                // Otherwise the continuation rows for this id are appended after the Data column
                // in Id order. A total of 9000, for example, takes this branch and parses the
                // joined bytes.
                ps.setInt ( 1,id );
                rs1 = ps.executeGet ();
                rba = new ResizableByteArray ( data );

                while ( rs1.next ())
                    rba.append ( rs1.getBytes ( 1 ));

                data = rba.getRealData ();
                el = BxmlElement.parseBinary ( data,0,data.length );
                dbi = new DataBaseIntegrationDescriptor ( el,StrConversionEnv.SCE_CLIENT );
            }

            // The project fields come from the row, not from the parsed package. Id and name are
            // copied, the integration name is taken from the package's Uin, the creator also
            // becomes the locker, and CreatedOn is used for both dates. ClientId is parked in
            // ModifiedBy until the constructor takes it out.
            dbi.getProject ().setId ( id );
            dbi.getProject ().setName ( name );
            dbi.getProject ().setIntegrationName ( dbi.getProject ().getUin ());
            dbi.setIntegrationType ( type );
            dbi.getProject ().setCreatedBy ( createdBy );
            dbi.getProject ().setLockedBy ( createdBy );
            dbi.getProject ().setCreatedOn ( new DateTime ( createdOn.getTime ()));
            dbi.getProject ().setModifiedBy ( clientid );
            dbi.getProject ().setModifiedOn ( new DateTime ( createdOn.getTime ()));

            ret.add ( dbi );
        }

        ps.close ();
        rs.close ();

        return ret;
    }

    /**
     * Expects exactly five arguments: host, port, database, user and password. Any other count
     * prints usage and returns. A non-numeric port throws NumberFormatException, which the catch
     * below handles.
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
            new DbiExport ( server );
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

    /**
     * Prints the text and returns it unchanged, so callers can reuse the logged string.
     */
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
