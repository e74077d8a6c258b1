/*
 * Base class for the per-survey exporters that OldResponseRemoverThread creates reflectively and
 * hands each whole response before deleting it. Subclasses implement processResponse and state
 * whether they need an output connection and which config to open it from. The helpers read typed
 * values from a PostDataSet by entry id, returning empty or zero values instead of failing.
 */
package com.gb.ap4.server.commonthread.oldrspremover;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.server.postdata.PostDataEntry;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.postdata.PostDataSet;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.types.DateTime;
import com.gb.ap4.types.Survey;

/**
 This class is base for all external response processors like CSV export, importing data to other DB tables.
 Every import/export task may have owns database connection belonging to this task.
 Database connection performed if 'isOutputDbConnectionRequired' returns TRUE
 */
public abstract class RecordImporter {

    DatabaseConfig x_dbCfg;

    /**
     * Subclasses need a public constructor with this signature, because initClass looks it up by
     * the DatabaseConfig parameter type.
     */
    public RecordImporter( DatabaseConfig dbCfg )
    {
        x_dbCfg = dbCfg;
    }

    /**
     * A maxlen of -1 means no limit; for example, "abcdef" with maxlen 3 returns "abc". A missing
     * entry or a failed conversion gives "".
     */
    public String getStringData( int id, PostDataSet pds, int maxlen )
    {
        PostDataEntry pde = pds.findEntry( id );

        if( pde == null )
            return "";

        String str = StrConversionEnv.SCE_CLIENT.getString( pde.getData() );

        if( str == null )
            return "";

        if( maxlen != -1 && str.length() > maxlen )
            str = str.substring( 0, maxlen );

        return str;
    }

    /**
     * Empty or non-numeric text, including a missing entry, yields 0; getDoubleData behaves the
     * same way.
     */
    public int getIntData( int id, PostDataSet pds )
    {
        String str = getStringData( id, pds, -1 );

        try
            {
                return Integer.parseInt( str );
            }
        catch( Exception ex )
            {
                return 0;
            }
    }

    public double getDoubleData( int id, PostDataSet pds )
    {
        String str = getStringData( id, pds, -1 );

        try
            {
                return Double.parseDouble( str );
            }
        catch( Exception ex )
            {
                return 0;
            }
    }

    /**
     * A missing entry or data that cannot be decoded gives DateTime.NO_DATETIME.
     */
    public DateTime getDateTimeData( int id, PostDataSet pds )
    {
        PostDataEntry pde = pds.findEntry( id );

        if( pde == null )
            return DateTime.NO_DATETIME;

        try
            {
                return new DateTime( pde.getData() );
            }
        catch( Exception ex )
            {
                return DateTime.NO_DATETIME;
            }
    }

    public byte [] getByteData( int id, PostDataSet pds )
    {
        PostDataEntry pde = pds.findEntry( id );

        if( pde == null )
            return new byte[0];

        return pde.getData();
    }

    /**
     * Returns the config passed to the constructor; the abstract overload below is the one
     * exportResponse uses to open the output connection.
     */
    public DatabaseConfig getDatabaseConfig()
    {
        return x_dbCfg;
    }

    /**
     Store post into external db, export to file, etc.
     */
    public abstract boolean processResponse( Survey surv, RecordInfo ri, PostDataHeader pdh,
                                             SqlServer output, LogClient log ) throws Exception;

    /**
     * When true, exportResponse opens one connection per survey and passes it as output; when
     * false, output is null.
     */
    public abstract boolean isOutputDbConnectionRequired();

    public abstract DatabaseConfig getDatabaseConfig( SurveyPropertiesHolder spp );

    public abstract boolean requiredSurvey();
}
