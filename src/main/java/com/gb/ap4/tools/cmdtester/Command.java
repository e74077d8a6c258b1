/*
 * Base for the commands CmdTester can send. Each subclass supplies its command id, a message
 * builder, the reply tags that count as success, and a help text for the id options. The two
 * helpers build the command element with either user credentials or fixed web login values.
 */
package com.gb.ap4.tools.cmdtester;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlUtil;
import com.gb.ap4.common.util.PWDUtil;

public abstract class Command  {

  Object x_commandKey;
  
  public Command(){
    // Runs before subclass fields are initialized, so getCommandId must return a constant.
    x_commandKey = new Integer(getCommandId());
  }

  public abstract int getCommandId();
   
  public abstract BxmlElement getBxmlData(int counter, CmdTester tester);

  public Object getCommandKey(){
    return x_commandKey;
  }

  public abstract int[] getGoodResponsesIds();
  
  BxmlElement getCommandWithoutAttr(CmdTester tester){
    BxmlElement root = BxmlUtil.getCommand( getCommandId() );
    // Login info is the user name plus the MD5 value PWDUtil derives from user name and password.
    BxmlUtil.addUserLoginInfo(root, tester.x_username, PWDUtil.getMd5ForPwd(tester.x_username, tester.x_pwd));
    return root;
  }
  

  BxmlElement getCommandWithoutAttr4Web(CmdTester tester){
    BxmlElement root = BxmlUtil.getCommand( getCommandId() );
    // Uses fixed values 1 and 1 instead of the tester's credentials.
    BxmlUtil.addUserLoginInfo(root, 1, 1);
    return root;
  }
  
    
  public abstract String getIdsDescription();
}
