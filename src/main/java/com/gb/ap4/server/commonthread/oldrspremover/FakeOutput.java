/*
 * A RecordImporter that exports nothing. Every response counts as converted, no output database
 * connection is requested and no Survey is loaded, so OldResponseRemover only deletes the old
 * responses and purges the recycle bin.
 */
package com.gb.ap4.server.commonthread.oldrspremover;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.types.Survey;

public class FakeOutput extends RecordImporter {

  public FakeOutput(DatabaseConfig dbCfg) {
    super(dbCfg);
  }

  public boolean processResponse(Survey surv, RecordInfo ri, PostDataHeader pdh,
      SqlServer serv, LogClient lc) throws Exception {
    return true;
  }

  public boolean isOutputDbConnectionRequired() {
    return false;
  }

  public DatabaseConfig getDatabaseConfig(SurveyPropertiesHolder spp) {
    return null;
  }

  public boolean requiredSurvey() {
    return false;
  }

}
