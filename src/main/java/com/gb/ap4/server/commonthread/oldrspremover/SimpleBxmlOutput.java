/*
 * RecordImporter that needs no output connection or config, so exportResponse passes it a null
 * connection. Choosing it lets expired responses be removed without any export work.
 */
package com.gb.ap4.server.commonthread.oldrspremover;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.types.Survey;

/**
 Response output that accepts every response without writing it anywhere.
 */
public class SimpleBxmlOutput extends RecordImporter {

    /**
     * Kept public with a DatabaseConfig parameter because initClass creates importers through that
     * constructor.
     */
    public SimpleBxmlOutput( DatabaseConfig dbCfg )
    {
        super( dbCfg );
    }

    public boolean processResponse( Survey surv, RecordInfo ri, PostDataHeader pdh,
                                             SqlServer output, LogClient log )
    {
        return true;
    }

    public boolean isOutputDbConnectionRequired()
    {
        return false;
    }

    public DatabaseConfig getDatabaseConfig( SurveyPropertiesHolder spp )
    {
        return null;
    }

    public boolean requiredSurvey()
    {
        return false;
    }
}
