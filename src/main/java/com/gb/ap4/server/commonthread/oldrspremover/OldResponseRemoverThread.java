/*
 * Periodically deletes response headers and whole responses whose upload time is older than the
 * retention age set for their survey's project. Before a whole response is deleted, it can be
 * handed to a per-survey RecordImporter. action opens a database connection; process then reads
 * every header joined to its response, sorted by survey and then by response, and passes each run
 * of rows for one response to processOneResponse. When the survey id changes, the previous
 * survey's output connection is committed and closed and a new SurveyPropertiesHolder is loaded.
 * That holder carries the age limit, the lazily created importer and its output connection until
 * endWorkWithSurvey releases them.
 */
package com.gb.ap4.server.commonthread.oldrspremover;

import com.gb.ap4.common.log.Log;
import com.gb.ap4.common.util.ClassesUtil;
import com.gb.ap4.server.Server;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.commonthread.CommonServerThread;
import com.gb.ap4.server.commonthread.CommonThreadTask;
import com.gb.ap4.server.exceptions.SurveyNotFoundException;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.ProjectsSql;
import com.gb.ap4.server.sqls.SurveySql;
import com.gb.ap4.server.sqls.UserSqls;
import com.gb.ap4.types.ProjectProperties;
import com.gb.ap4.types.Survey;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Vector;

public class OldResponseRemoverThread extends CommonThreadTask {

    /**
     * Set once at the start of each process run, in milliseconds, so every header in that run is
     * aged against the same moment.
     */
    long x_currentTime;

    public OldResponseRemoverThread( CommonServerThread cst )
    {
        super(cst);
    }

    /**
     * Four hours: 4 * 60 * 60 * 1000 = 14,400,000 ms.
     */
    public long getRunInterval() {
        return 4 * 60 * 60 * 1000;
    }

    public void action( ServerConfig cfg, Server s )
    {
        // If the connection cannot be made, the run is skipped without logging. Otherwise process
        // runs only when runNow, given this connection and the configured scan interval, returns
        // true, and the connection is closed afterwards either way.
        SqlServer serv = null;

        try
            {
                serv = SqlServer.createSqlServer(cfg);
                serv.connect( ClassesUtil.getClassShortName( this ), this );
            }
        catch( Exception ex )
            {
                return;
            }

        if( runNow( serv, cfg.getResponseRemovalScanIterval() ) )
            process( serv );
        
        try
            {
                serv.close();
            }
        catch( Exception ex )
            {
                Log.error( "Error in close DB: " + ex.getMessage() );
            }
    }

    void process( SqlServer serv )
    {
        Vector recordinfos = new Vector();
        // Both start at -1, so the first row always opens a new survey and a new response group.
        int prevRecordId = -1;
        int prevSurveyId = -1;
        SurveyPropertiesHolder spp = null;
        // The ordering is what makes the grouping below work: the rows of one response are
        // adjacent, and all responses of a survey come together, so each response is processed as
        // one group under its survey's holder.
        String sql = "SELECT SurveyId, AP4_Response.ResponseId, AP4_ResponseHeader.ResponseHeaderID, AP4_ResponseHeader.UploadDateTime, AP4_ResponseHeader.Active "
            + "FROM AP4_Response, AP4_ResponseHeader where AP4_Response.ResponseId = AP4_ResponseHeader.ResponseId order by SurveyId, AP4_Response.ResponseId";

        x_currentTime = System.currentTimeMillis();
        
        try
            {
                PreparedStatement ps = serv.getConnection().prepareStatement( sql );
                ResultSet rs = ps.executeQuery();
                RecordInfo ri;

                while( rs.next() )
                    {
                        // Column 5 equal to 1 marks the active header; the upload timestamp
                        // becomes milliseconds for the age check.
                        ri = new RecordInfo( rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getTimestamp(4).getTime(),  rs.getInt(5) == 1 );

                        // On a survey change, flush the last response of the previous survey while
                        // its holder is still loaded, then release that holder's output connection
                        // before loading the next one.
                        if( prevSurveyId != ri.x_surveyId )
                            {
                                //process survey here
                                if( recordinfos.size() != 0 )
                                    processOneResponse( spp, recordinfos, serv );

                                recordinfos.clear();
                                // Reset so that the response check below always starts a new
                                // group; the list is already empty, so nothing is processed twice.
                                prevRecordId = -1;
                                prevSurveyId = ri.x_surveyId;
                                endWorkWithSurvey( spp );
                                spp = loadSurveyInfo( ri.x_surveyId, serv );

                                // A null holder makes processOneResponse use an age limit of -1,
                                // which expires every header of this survey's responses.
                                if( spp == null )
                                    log( 4, "Survey with ID = " + ri.x_surveyId + " not exists. All responses will be removed" );
                            }

                        if( prevRecordId != ri.x_recordId )
                            {
                                if( recordinfos.size() != 0 )
                                    processOneResponse( spp, recordinfos, serv );

                                recordinfos.clear();
                                prevRecordId = ri.x_recordId;
                            }

                        recordinfos.add( ri );
                    }

                // Flush the final group, which the loop only handles when a later row differs from
                // it.
                if( recordinfos.size() != 0 )
                    processOneResponse( spp, recordinfos, serv );

                endWorkWithSurvey( spp );
            }
        catch( Exception ex )
            {
                // Any failure ends the whole scan; the current holder's output connection is still
                // committed and closed, and updatePrevRuntime below runs either way.
                error( "Error in processing : " + ex.getMessage(), ex );

                try
                    {
                        endWorkWithSurvey( spp );
                    }
                catch( Exception ex2 )
                    {
                        error( "Error in closing output DB : " + ex2.getMessage(), ex2 );
                    }
            }

        updatePrevRuntime(serv);
    }

    /**
     * Resolves the retention settings for a survey in three steps: the project properties stored
     * for the survey's uin, then the default properties of the client that owns the survey's
     * creator, then built-in defaults. Returns null only when the survey cannot be read.
     */
    SurveyPropertiesHolder loadSurveyInfo( int surveyId, SqlServer serv ) throws Exception
    {
        Survey s;

        try
            {
                s = SurveySql.readSurvey( surveyId, 5, serv, this );
            }
        catch( SurveyNotFoundException ex )
            {
                s = null;
            }
        
        if( s == null )
            {
                error( "Unable to read survey with id=" + surveyId );
                return null;
            }

        ProjectProperties pp = ProjectsSql.readProjectProperty( s.getUin(), serv, this );
        
        if( pp == null )
            {
                SBUser usr = UserSqls.getSBUser( s.getCreatedBy(), serv, this );                

                if( usr == null )
                    {
                        error( "Unable to load user for username='" + s.getCreatedBy() + "'. Using default system settings." );
                        return getDefaultProjectProperties( s.getUin() );
                    }

                pp = ProjectsSql.readDefaulProjectPropertyForClient( usr.getClientId(), serv, this );
                
                if( pp == null )
                    {
                        error( "Unable to load clients default system properties. Using default system settings." );
                        return getDefaultProjectProperties( s.getUin() );
                    }
            }

        // The uin is taken from the properties found, which may be the client default rather than
        // the survey's own.
        SurveyPropertiesHolder ret = new SurveyPropertiesHolder( pp, surveyId, pp.getUin() );

        ret.setSurvey(s);
        
        return ret;
    }

    /**
     * Fallback holder built from fresh properties for the uin, with survey id -1, an empty uin and
     * no Survey attached.
     */
    SurveyPropertiesHolder getDefaultProjectProperties( String uin )
    {
        ProjectProperties pp = ProjectProperties.createNewProjectPropertiesForSurvey( uin );
        return new SurveyPropertiesHolder( pp, -1, "" );
    }

    /**
     * Removes the expired headers of one response; the whole response is
     * exported and removed when all its headers or its active header expired.
     */
    void processOneResponse( SurveyPropertiesHolder spp, Vector recordinfos, SqlServer serv ) throws Exception
    {
        Vector ri2remove = new Vector( recordinfos.size() * 2 );
        boolean activeRemoved = false;
        RecordInfo ri = null;
        // Stays -1 when there is no holder, so any header uploaded no later than now counts as
        // expired. Example: with a 14-day limit (1,209,600,000 ms), a header uploaded 15 days ago
        // expires and one from 13 days ago stays.
        long maxAge = -1;

        if( spp != null )
            maxAge = spp.getMaxRecordAge();
        
        for( int i = 0; i < recordinfos.size(); i ++ )
            {
                ri = (RecordInfo) recordinfos.elementAt(i);
                if( x_currentTime - ri.x_modificationTime > maxAge )
                    {
                        if( ri.x_active )
                            activeRemoved = true;
                        ri2remove.add( ri );
                    }
            }

        //no record for removing
        if( recordinfos.size() == 0 || ri2remove.size() == 0 )
            return;
        
        // Built from every header of the response, not only the expired ones, for the full-removal
        // branch.
        String headerIds = prepareHeaderIds( recordinfos );

        // Example: if active header 7 is recent and header 9 is old, only 9 is deleted; if 7 is
        // old, both go together with the response row.
        if( activeRemoved || ri2remove.size() == recordinfos.size() )
            {
                if( spp != null )
                    {
                        // The importer is created at most once per holder, on the first response
                        // that needs exporting; ri here is the last header of the group.
                        if( !spp.isClassInited() )
                            initClass( spp );

                        exportResponse( spp, ri, serv );
                    }
                
                // Deletes from binary data through data and headers up to the response row itself;
                // this goes ahead whatever exportResponse returned.
                OldResponseRemover.deleteResponseBinaryData( headerIds, serv );
                OldResponseRemover.deleteResponseData( headerIds, serv );
                OldResponseRemover.deleteResponseHeaders( headerIds, serv );
                OldResponseRemover.deleteResponse( "" + ((RecordInfo)recordinfos.elementAt(0)).x_recordId, serv );
            }
        else
            {
                // Otherwise only the expired headers, none of them active, are deleted, and the
                // response row stays.
                String expiredHeaderIds = prepareHeaderIds( ri2remove );

                OldResponseRemover.deleteResponseBinaryData( expiredHeaderIds, serv );
                OldResponseRemover.deleteResponseData( expiredHeaderIds, serv );
                OldResponseRemover.deleteResponseHeaders( expiredHeaderIds, serv );
            }
    }

    /**
     * headerId1,headerId2,...,headerIdN
     */
    String prepareHeaderIds( Vector ris )
    {
        // Example: headers 7, 9 and 12 give "7,9,12"; an empty vector gives an empty string, which
        // processOneResponse never reaches because it returns early.
        String ret = "";
        Iterator it = ris.iterator();
        RecordInfo ri;

        while( it.hasNext() ) {
            ri = (RecordInfo) it.next();

            if( ret.length() != 0 )
                ret += ",";

            ret += ri.x_recordHeaderId;
        }

        return ret;
    }

    /**
     * Loads the importer class through the holder, which is itself a ClassLoader defining the
     * configured class from its CLASS_DATA bytes, then instantiates it with the server's database
     * config.
     */
    void initClass( SurveyPropertiesHolder spp )
    {
        log( 4, "Create an instance of custom response converter : " + spp.getClassName() );

        try
            {
                // Marked before loading so that a failed load is not retried for this survey; the
                // importer then stays null and exportResponse returns false.
                spp.setClassInited(true);
                Class c = spp.loadClass( spp.getClassName() );
                // Importers take a DatabaseConfig: the output database defaults to the server's own.
                RecordImporter ri = (RecordImporter) c.getConstructor( DatabaseConfig.class ).newInstance( x_cst.getServer().getConfig().getDbCfg() );
                spp.setRecordImporter( ri );
                log( 4, "Instance created." );
            }
        catch( Exception ex )
            {
                error( "Unable to create instance of class '" + spp.getClassName() + "' : " + ex.getMessage() );
                spp.setRecordImporter( null );
            }
    }

    /**
     * Reads the full response for rinfo's record id and passes it to the importer. An output
     * connection is opened only when the importer asks for one, using the config it returns for
     * this holder, and is cached on the holder for the rest of the survey; otherwise the importer
     * receives null. Any failure is logged and yields false.
     */
    boolean exportResponse( SurveyPropertiesHolder spp, RecordInfo rinfo, SqlServer s )
    {
        SqlServer serv = null;
        RecordImporter ri = spp.getRecordImporter();

        if( spp.getRecordImporter() == null )
            return false;

        PostDataHeader pdh;
        
        try
            {
                pdh = OldResponseRemover.readSingleResponse( rinfo.x_recordId, s, this );
            }
        catch( Exception ex )
            {
                error( "Unable to read response with id=" + rinfo.x_recordId + ": " + ex.getMessage(), ex );
                return false;
            }

        if( ri.isOutputDbConnectionRequired() )
            {
                serv = spp.getSqlSever();
                
                if( serv == null )
                    {
                        DatabaseConfig dbcfg = ri.getDatabaseConfig( spp );

                        try
                            {
                                serv = SqlServer.createSqlServer( dbcfg );
                                serv.connect( ClassesUtil.getClassShortName( this ), this );
                            }
                        catch( Exception ex )
                            {
                                error( "Unable to connect to output DBto convert response with id=" + rinfo.x_recordId + ": " + ex.getMessage(), ex );
                                return false;
                            }
                        
                        spp.setSqlSever( serv );
                    }
            }

        try
            {
                return ri.processResponse( spp.getSurvey(), rinfo, pdh, serv, this );
            }
        catch( Exception ex )
            {
                error( "Unable to convert response with id=" + rinfo.x_recordId + ": " + ex.getMessage(), ex );
            }

        return false;
    }

    /**
     * Commits and closes the holder's output connection, so an importer's writes for one survey
     * are committed together. Does nothing for a null holder or one without a connection, and
     * clearing the field makes a repeated call a no-op.
     */
    void endWorkWithSurvey( SurveyPropertiesHolder spp ) throws Exception
    {
        if( spp != null && spp.getSqlSever() != null )
            {
                spp.getSqlSever().commit();
                spp.getSqlSever().close();
                spp.setSqlSever( null );
            }
    }

    public boolean delayRunUntillNextDay()
    {
        return true;
    }

    public boolean requiredMasterModeToExecute()
    {
        return true;
    }
}
