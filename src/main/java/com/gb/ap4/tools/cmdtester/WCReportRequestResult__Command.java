/*
 * Sends command 368 with the fixed web login values and three attributes taken from id1, id2 and
 * id3 (report id, start index and row count, by its description). A reply with tag 392 counts as
 * success.
 */
package com.gb.ap4.tools.cmdtester;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlUtil;

public class WCReportRequestResult__Command extends Command {

  public BxmlElement getBxmlData(int counter, CmdTester tester) {
    BxmlElement el = getCommandWithoutAttr4Web(tester);
    
    // Checked in order, so the first missing id is the one reported.
    if( tester.x_id1==null ){
      throw new RuntimeException("ID1 is missing");
    }

    if( tester.x_id2==null ){
      throw new RuntimeException("ID2 is missing");
    }

    if( tester.x_id3==null ){
      throw new RuntimeException("ID3 is missing");
    }

    // Values are passed on as given strings; no numeric check is made here on start index or row
    // count.
    BxmlUtil.addCommandAttribute(el, 369, tester.x_id1, StrConversionEnv.SCE_CLIENT );
    BxmlUtil.addCommandAttribute(el, 370, tester.x_id2, StrConversionEnv.SCE_CLIENT );
    BxmlUtil.addCommandAttribute(el, 371, tester.x_id3, StrConversionEnv.SCE_CLIENT );
    
    return el;
  }

  public int getCommandId() {
    return 368;
  }

  public int[] getGoodResponsesIds() {
    return new int[]{ 392 };
  }

  public String getIdsDescription() {
    return "ID1 - report id, ID2 - startidx, ID3 - rowcount"; 
  }

}
