/*
 * Sends command 695 carrying only the user login info and no attributes or id options; a reply
 * with tag 696 counts as success.
 */
package com.gb.ap4.tools.cmdtester;

import com.gb.ap4.common.bxml.BxmlElement;

public class SBGetProjectsList__Command extends Command {

  public SBGetProjectsList__Command(){
    super();
  }
  
  public int getCommandId() {
    return 695;
  }

  public int[] getGoodResponsesIds() {
    return new int[]{696};
  }
  
  public BxmlElement getBxmlData(int counter, CmdTester tester) {
    BxmlElement el = getCommandWithoutAttr(tester);
    return el;
  }

  public String getIdsDescription() {
    return "";
  }

}
