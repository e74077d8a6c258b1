/*
 * Sends command 319 with the fixed web login values, id1 as attribute 72, and three elements: 320
 * holding an empty child 322, 324 listing two field definitions, and an empty 346. A reply with
 * tag 391 counts as success.
 */
package com.gb.ap4.tools.cmdtester;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlUtil;

public class WCReportViewRequest__Command extends Command {

  
  public BxmlElement getBxmlData(int counter, CmdTester tester) {
    BxmlElement rt = new BxmlElement(320);
    BxmlElement f2s = new BxmlElement(324);
    BxmlElement el = getCommandWithoutAttr4Web(tester);
    
    // id1 is the only option this command reads; its absence throws and ends the run through
    // usage.
    if( tester.x_id1==null ){
      throw new RuntimeException("ID1 is missing");
    }

    BxmlUtil.addCommandAttribute(el, 72, tester.x_id1, StrConversionEnv.SCE_CLIENT );

    
    rt.addChild( 322);
    
    BxmlUtil.addCommandAttribute(el, rt );
    BxmlUtil.addCommandAttribute(el, f2s );

    // Same ids and types as the two entries DBPostResponses__Command sends.
    addField(500002, 34, f2s);
    addField(500003, 30, f2s);
    
    BxmlUtil.addCommandAttribute(el, new BxmlElement(346) );
    
    return el;
  }

  /**
   * Builds a 325 element holding the field id and a 327 child that wraps an empty element whose
   * tag is the type number itself, e.g. type 34 gives an element with tag 34.
   */
  void addField(int id, int type, BxmlElement f2s){
    
    BxmlElement field = new BxmlElement(325);
    field.addChild(84, id, StrConversionEnv.SCE_CLIENT);
    field.addChild(327).addChild(type);
    
    f2s.addChild(field);
    
  }
  
  public int getCommandId() {
    return 319;
  }
  
  public int[] getGoodResponsesIds() {
    return new int[]{ 391 };
  }

  public String getIdsDescription() {
    return "ID1 - SurveyId";
  }

  

}
