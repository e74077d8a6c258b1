/*
 * Sends command 223 with the fixed web login values and id1 as attribute 72; a reply with tag 100
 * counts as success.
 */
package com.gb.ap4.tools.cmdtester;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlUtil;

public class WCGetSurvey__Command extends Command {

  public BxmlElement getBxmlData(int counter, CmdTester tester) {
    BxmlElement el = getCommandWithoutAttr4Web(tester);

    // Required for every message; its absence throws and ends the run through usage.
    if( tester.x_id1==null ){
      throw new RuntimeException("ID1 is missing");
    }
    BxmlUtil.addCommandAttribute(el, 72, tester.x_id1, StrConversionEnv.SCE_CLIENT );

    return el;
  }

  public int getCommandId() {
    return 223;
  }
  
  public int[] getGoodResponsesIds() {
    return new int[]{100};
  }

  public String getIdsDescription() {
    return "ID1 - survey id";
  }

}
