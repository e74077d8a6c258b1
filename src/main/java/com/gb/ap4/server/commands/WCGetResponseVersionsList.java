/*
 * Lists every stored version of one response for a client. It reads all headers for the response
 * id and writes one 313 element per header. Each element holds the header id, creation,
 * modification and upload times, user names, device ids and a version number. An empty result
 * becomes a not-found error, reported through the shared catch as a processing error.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.ResponseNotFoundException;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.sqls.ResponsesSql;
import com.gb.ap4.server.sqls.UserSqls;

import java.util.Iterator;
import java.util.Vector;

public class WCGetResponseVersionsList
  extends _WCCommandProcessor
{
  public int getCommandId() {
    return 567;
  }
  
  public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al) {
    // Versions are numbered from 1 in the order the query returns the headers, so three headers
    // get 1, 2 and 3.
    int ver = 1;
    try {
      int responseId = cmds.getCommandAttrAsInt(cmdIdx, 208, getStrConversionEnv(), true);
      ct.log(3, "RresponseId=" + responseId);
      al.setObject(313, responseId);
      
      Vector rsps = ResponsesSql.getResponsesHeaderList(responseId, ct.getSqlServer(), ct);
      // The throw happens before the 569 container is added, so a missing response produces only
      // the error element.
      if (rsps.size() == 0) {
        throw new ResponseNotFoundException(responseId);
      }
      BxmlElement el1 = rspRoot.addChild(new BxmlElement(569));
      for (Iterator it = rsps.iterator(); it.hasNext();) {
        PostDataHeader pdh = (PostDataHeader)it.next();
        BxmlElement el = el1.addChild(313);
        el.addChild(311, pdh.getResponseHeaderId(), getStrConversionEnv());
        el.addChild(74, pdh.getCreationTime().getBytesData());
        // The creator and modifier names are looked up separately for each header, which means two
        // user queries per version.
        el.addChild(75, UserSqls.getUserName(pdh.getCreationUserId(), ct.getSqlServer(), ct), getStrConversionEnv());
        el.addChild(451, pdh.getCreationDeviceId(), getStrConversionEnv());
        
        el.addChild(76, pdh.getModificationTime().getBytesData());
        el.addChild(77, UserSqls.getUserName(pdh.getModificationUserId(), ct.getSqlServer(), ct), getStrConversionEnv());
        el.addChild(570, pdh.getModificationDeviceId(), getStrConversionEnv());
        el.addChild(572, pdh.getUploadTime().getBytesData());
        el.addChild(136, ver, getStrConversionEnv());
        // An empty 573 marker is added only when the header's active value is non-zero.
        if (pdh.getActive() != 0) {
          el.addChild(573);
        }
        ver++;
      }
    }
    catch (Exception ex) {
      String msg = _T(1) + " : " + ex;
      ct.error(msg, ex);
      rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
    }
  }
  
  public String getDescription()
  {
    return "WC command: get response versions list";
  }
}
