/*
 * Compares the table and column structure of two databases described in an INI file and prints the
 * differences to standard output. main reads the INI file and passes it to the constructor, which
 * does all the work. For the "Src" and "Dst" sections it picks a loaded JDBC plugin and builds a
 * connection descriptor, then reads each database's structure in a short connect-read-disconnect
 * cycle, and finally calls compare. compare checks source tables and fields against the
 * destination, reporting missing and changed items, then walks the destination to report items the
 * source lacks. The plugins stay in fields because changedField uses them for type replacements
 * after both databases are disconnected.
 */
package com.gb.ap4.tools.dbcmp;

import com.gb.ap4.common.log.Log;
import com.gb.ap4.common.util.IniWork;
import com.gb.ap4.plugins.PluginConfig;
import com.gb.ap4.plugins.PluginLoader;
import com.gb.ap4.plugins.externaldbi.DataBaseIntegrationDescriptor;
import com.gb.ap4.plugins.externaldbi.EDDatabase;
import com.gb.ap4.plugins.externaldbi.EDField;
import com.gb.ap4.plugins.externaldbi.EDTable;
import com.gb.ap4.plugins.externaldbi.JdbcDatabaseUtils;
import com.gb.ap4.plugins.externaldbi.JdbcExternalDbi;

import java.sql.Connection;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Comparator for database structure.
 */

public class DbCmp
{
    /**
     * Property indexes in the PluginConfig built by initDbi, one for each of the INI keys Host,
     * Port, Base, User and Password.
     */
    static private final int     TAG_HOST                   = 0;
    static private final int     TAG_PORT                   = 1;
    static private final int     TAG_DB                     = 2;
    static private final int     TAG_USER                   = 3;
    static private final int     TAG_PWD                    = 4;

    /**
     * Plugins chosen for each side; changedField calls them during the comparison, so both must be
     * set before compare runs.
     */
    JdbcExternalDbi     x_src;
    JdbcExternalDbi     x_dst;
    EDDatabase          x_srcdb; 
    EDDatabase          x_dstdb; 
        
    public DbCmp ( IniWork    iw )
    {
        DataBaseIntegrationDescriptor   srcDbi;
        DataBaseIntegrationDescriptor   dstDbi;

        // Logging is set up first because plugin loading and readDbStruct come after it and
        // readDbStruct writes debug lines.
        Log.initLogSystem ( 1, 4, 0,0,true,null );
        PluginLoader    pl = PluginLoader.getInstance ();
        try
        {
            // Plugins must be loaded before initDbPlugin searches the loaded list by class name.
            pl.loadAvailablePlugins ();

            x_src  = initDbPlugin ( iw,"Src" );
            x_dst  = initDbPlugin ( iw,"Dst" );

            srcDbi  = initDbi ( iw,"Src" );
            dstDbi  = initDbi ( iw,"Dst" );

            // Both structures are read in full before compare, so each connection is open only
            // while its own structure is read.
            x_srcdb = readDbStruct ( srcDbi,x_src,"Src" );
            x_dstdb = readDbStruct ( dstDbi,x_dst,"Dst" );

            compare ( x_srcdb,x_dstdb );
        }
        catch ( Exception ex )
        {
            // Any failure in loading, connecting or reading ends the run here with the message and
            // stack trace, and no comparison output follows it.
            System.out.println ( "Error: " + ex.getMessage () );
            ex.printStackTrace ();
        }
    }
 
    /**
     * Connects with the descriptor, reads the whole database description from the descriptor's
     * connector cast to a JDBC Connection, then disconnects; type only labels the log lines. If
     * the description call throws, the exception propagates before disconnect is reached.
     */
    EDDatabase readDbStruct ( DataBaseIntegrationDescriptor dbi,JdbcExternalDbi plugin,String type ) throws Exception
    {
        EDDatabase      ret;

        Log.debug ( "Reading db structure for " + type );

        plugin.connect ( dbi );
        ret = JdbcDatabaseUtils.getDatabaseDescription ( ( Connection )dbi.getConnector (),plugin,null );
        plugin.disconnect ( dbi );

        Log.debug ( "Done" );

        return ret;
    }

    /**
     * Copies Host, Port, Base, User and Password from the given INI section into a PluginConfig
     * and stores its serialized bytes as the descriptor's database config; a missing key is passed
     * on as null.
     */
    DataBaseIntegrationDescriptor   initDbi ( IniWork   iw,String sectionName ) throws Exception
    {
        PluginConfig    cfg = new PluginConfig ();
        DataBaseIntegrationDescriptor   ret;
        
        ret = new DataBaseIntegrationDescriptor ();

        cfg.setStringProperty     ( TAG_HOST,iw.getStringProperties ( sectionName,"Host",null ));
        cfg.setStringProperty     ( TAG_PORT,iw.getStringProperties ( sectionName,"Port",null ));
        cfg.setStringProperty     ( TAG_DB  ,iw.getStringProperties ( sectionName,"Base",null ));
        cfg.setStringProperty     ( TAG_USER,iw.getStringProperties ( sectionName,"User",null ));
        cfg.setStringProperty     ( TAG_PWD ,iw.getStringProperties ( sectionName,"Password",null ));

        ret.setDatabaseConfig ( cfg.getBytes () );

        return ret;
    }

    /**
     * Returns the loaded plugin whose class name exactly equals the section's Driver value, so
     * Driver must hold the fully qualified class name. Each listed plugin is cast to
     * JdbcExternalDbi, which throws ClassCastException for any other kind. Throws when nothing
     * matches, including when Driver is absent.
     */
    JdbcExternalDbi initDbPlugin ( IniWork    iw,String sectionName ) throws Exception
    {
        String      classname;
        Vector      plugins;
        String      cn;
        JdbcExternalDbi     obj;

        classname = iw.getStringProperties ( sectionName,"Driver",null );
        plugins = PluginLoader.getInstance ().getPluginsCopyByType ( 1 );

        for ( int i = 0;i < plugins.size ();i++ )
        {
            obj = ( JdbcExternalDbi )plugins.elementAt ( i );
            cn = obj.getClass ().getName ();
            if ( cn.equals ( classname ))
                return obj;
        }

        throw new Exception ( "Unable to find '" + sectionName + "' plugin for class " + classname );
    }

    void compare ( EDDatabase  srcdb,EDDatabase dstdb )
    {
        Iterator            it;
        EDTable             tblSrc;
        EDTable             tblDst;
        Hashtable           processed; 
        
        // The source tables are flattened together with their child tables, so nested tables are
        // compared too.
        it = allTables ( srcdb.getTablesIterator (),new Vector ()).iterator ();
        processed = new Hashtable ();

        while ( it.hasNext ())
        {
            tblSrc = ( EDTable )it.next ();
            tblDst = dstdb.findTable ( tblSrc.getName ());
            // Names are recorded in upper case so the second pass matches destination tables
            // regardless of letter case.
            processed.put ( tblSrc.getName ().toUpperCase (),"" );

            if ( tblDst == null )
                out ( "Missing table : " + tblSrc.getName ());
            else
                compareTables ( tblSrc,tblDst );
        }

        // Second pass: a destination table is reported as outdated only if its upper-cased name
        // was never seen in the source. For source ORDERS and destination Orders and Archive, only
        // Archive is reported.
        it = allTables ( dstdb.getTablesIterator (),new Vector ()).iterator ();

        while ( it.hasNext ())
        {
            tblDst = ( EDTable )it.next ();
            if ( processed.get ( tblDst.getName ().toUpperCase ()) == null )
                out ( "Outdated table : " + tblDst.getName ());
        }
    }

    /**
     * Adds each table, then its child tables (a table with a foreign key is kept only as a child of
     * the table it refers to), to ret and returns ret.
     */
    Vector  allTables ( Iterator    it,Vector   ret )
    {
        while ( it.hasNext ())
        {
            EDTable     tbl = ( EDTable )it.next ();
            ret.add ( tbl );
            allTables ( tbl.getChildTablesIterator (),ret );
        }
        return ret;
    }

    /**
     * Applies the same two-pass scheme as compare to the fields of one matched table pair: missing
     * and changed fields first, then destination fields the source lacks.
     */
    void compareTables ( EDTable    tblSrc,EDTable  tblDst )
    {
        Iterator            it;
        EDField             fldsrc;
        EDField             flddst;
        Hashtable           processed; 
        String              diffInField;

        processed = new Hashtable (); 
        it = tblSrc.getFieldsIterator ();

        while ( it.hasNext ())
        {
            fldsrc = ( EDField )it.next ();
            // Stored in upper case so the second loop matches destination fields regardless of
            // letter case.
            processed.put ( fldsrc.getName ().toUpperCase (),"" );
            flddst = tblDst.getFieldByName ( fldsrc.getName ());
            
            if ( flddst == null )
                out ( "Missing field : " + tblSrc.getName () + "." + fldsrc.getName ());
            else
            {
                // changedField returns null when the two fields agree, otherwise a short
                // description of the first difference.
                diffInField = changedField ( fldsrc,flddst );
                if ( diffInField != null )
                    System.out.println ( "Changed field : " + tblSrc.getName () + "." + fldsrc.getName ()
                        + ".    Diff=" + diffInField );
            }
        }

        it = tblDst.getFieldsIterator ();

        while ( it.hasNext ())
        {
            flddst = ( EDField )it.next ();
            // A destination field whose upper-cased name was never seen in the source table is
            // reported as outdated.
            if ( processed.get ( flddst.getName ().toUpperCase ()) == null )
                System.out.println ( "Outdated field : " + tblDst.getName () + "." + flddst.getName ());
        }
    }

    /**
     * Checks the type first and the size second, and returns at the first difference, so a field
     * that differs in both is reported only for its type.
     */
    String  changedField ( EDField  fldsrc,EDField  flddst )
    {
        int     dstType;
        int     srcType;

        dstType = flddst.getJdbcDataType ().getType ();
        srcType = fldsrc.getJdbcDataType ().getType ();

        // When the raw JDBC type codes differ, each code goes through a plugin's
        // getTypeReplacement: the destination code through the source plugin and the source code
        // through the destination plugin. The fields count as equal if the replaced codes match.
        // The message shows the original codes.
        if ( srcType != dstType )
        {
            dstType = x_src.getTypeReplacement ( dstType );
            srcType = x_dst.getTypeReplacement ( srcType );

            if ( dstType != srcType )
                return ( "SRC TYPE " + fldsrc.getJdbcDataType ().getType () + " != " +
                    flddst.getJdbcDataType ().getType ());
        }

        // Size differences are ignored when the source field is DATE, TIME or TIMESTAMP. Sizes 8
        // and 16 give no report for a TIMESTAMP source, but give "SIZE : 8 != 16" for a VARCHAR.
        if ( !( fldsrc.getSize () == flddst.getSize ()))
        {
            if ( !(fldsrc.getJdbcDataType ().getType () == Types.DATE ||
                   fldsrc.getJdbcDataType ().getType () == Types.TIME ||
                   fldsrc.getJdbcDataType ().getType () == Types.TIMESTAMP ))
                return ( "SIZE : " + fldsrc.getSize () + " != " + flddst.getSize ());
        }

        return null;
    }

    void out ( String str )
    {
        System.out.println ( str );
    }

    /**
     * Needs the INI file path as its first argument; exits with status 1 when it is missing and
     * with status 0 when the file cannot be read.
     */
    public static void main ( String    args[] )
    {
        IniWork     iw;

        if ( args.length < 1 )
        {
            System.out.println ( "Usage: DbCmp <inifile>" );
            System.exit ( 1 );
        }

        iw = new IniWork ( args[0] );

        if ( !iw.isPropertiesReaded ())
        {
            System.out.println ( "Unable to read ini file." );
            System.exit ( 0 );
        }

        new DbCmp ( iw );
    }
}
