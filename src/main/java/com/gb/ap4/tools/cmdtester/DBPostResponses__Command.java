/*
 * Builds command 687 carrying one survey response element for the survey given in id1. The element
 * holds a start and end timestamp 10 seconds apart, the loop counter (occasionally replaced by a
 * random smaller value), the user name and a response data set with two entries derived from the
 * counter. Reply tag 373 counts as success.
 */
package com.gb.ap4.tools.cmdtester;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlUtil;
import com.gb.ap4.common.util.Util;
import com.gb.ap4.types.DateTime;

public class DBPostResponses__Command extends Command {

  public DBPostResponses__Command(){
    super();
  }
  
  public int getCommandId() {
    return 687;
  }

  public BxmlElement getBxmlData(int counter, CmdTester tester) {
    
    BxmlElement el = getCommandWithoutAttr(tester);
    
    BxmlElement survRsp = new BxmlElement(305);
    
    // A missing id1 throws here; process catches it and exits through usage.
    if( tester.x_id1==null ){
      throw new RuntimeException("ID1 is missing");
    }
    
    survRsp.addChild( 72, tester.x_id1, StrConversionEnv.SCE_CLIENT );
    
    survRsp.addChild(307, new DateTime(System.currentTimeMillis()).getBytesData());
    survRsp.addChild(308, new DateTime(System.currentTimeMillis()+10000L).getBytesData());
    survRsp.addChild(83,0, StrConversionEnv.SCE_CLIENT);
    // occasionally send a random value instead of the counter
    if( CmdTester.xs_rnd.nextInt(10000) < 100 ){
      survRsp.addChild(309, StrConversionEnv.SCE_CLIENT.getBytes( "" + (counter > 0 ? CmdTester.xs_rnd.nextInt(counter) : 0)));
    }else{
      survRsp.addChild(309, StrConversionEnv.SCE_CLIENT.getBytes( "" + counter));
    }
    survRsp.addChild(208,"-1", StrConversionEnv.SCE_CLIENT);
    // Carries the no-datetime marker rather than a real time.
    survRsp.addChild(312, DateTime.NO_DATETIME.getBytesData() );
    survRsp.addChild(310,"2", StrConversionEnv.SCE_CLIENT);

    survRsp.addChild(520).addChild(133, tester.x_username, StrConversionEnv.SCE_CLIENT);
    BxmlElement responseDs = survRsp.addChild(313).addChild(82);
    responseDs.addChild(84,"500000", StrConversionEnv.SCE_CLIENT);
    responseDs.addChild(315,"1", StrConversionEnv.SCE_CLIENT);
    responseDs.addChild(92);
    BxmlElement entries = responseDs.addChild(86);
    
    // With counter 7 this entry's data is "7".
    addEntry(entries, 500002, 34,""+counter);
    // The random suffix length argument ranges from 5 to 24 (nextInt(20) + 5).
    addEntry(entries, 500003, 30,"Counter #"+counter+" " + Util.getNextRandomString(CmdTester.xs_rnd.nextInt(20)+5));
    
    BxmlUtil.addCommandAttribute(el, survRsp );
    return el;
  }

  /**
   * Adds one entry element under entries with id, type and data children, all converted with the
   * client string environment.
   */
  void addEntry(BxmlElement entries, int id, int type, String data){
    BxmlElement de = entries.addChild(87);
    de.addChild(84,id, StrConversionEnv.SCE_CLIENT);
    de.addChild(83,type, StrConversionEnv.SCE_CLIENT);
    de.addChild(68,data, StrConversionEnv.SCE_CLIENT);
    
  }

  public int[] getGoodResponsesIds() {
    return new int[]{373};
  }

  public String getIdsDescription() {
    return "ID1 - SurveyId";
  }

}
