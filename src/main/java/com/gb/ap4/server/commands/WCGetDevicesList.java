/*
 * Lists one client's devices and merges extra per-device info into each device element. It reads
 * the client id from the command, then loads the device elements and a table of extra info keyed
 * by device id. The extra info's children are moved into the matching device element, and each
 * device goes under a single container element. Any failure, including a Throwable, is logged and
 * written to the response as a processing-error element.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.DevicesSql;
import com.gb.ap4.server.sqls.PropertiesSql;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class WCGetDevicesList
  extends _WCCommandProcessor
{
  public int getCommandId()
  {
    return 965;
  }
  
  public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al)
  {
    try
    {
      int clientId = cmds.getCommandAttrAsInt(cmdIdx, 135, getStrConversionEnv(), false);
      Vector devices = PropertiesSql.readAllDevices(clientId, ct.getSqlServer(), ct);
      Hashtable addInfo = DevicesSql.readDeviceInfo(clientId, ct.getSqlServer());
      // The container is added before the loop, so a client with no devices still gets an empty
      // 937 element.
      BxmlElement el = rspRoot.addChild(937);
      for (Iterator it = devices.iterator(); it.hasNext();)
      {
        BxmlElement elLso = (BxmlElement)it.next();
        // The first child of each device element holds the device id, read with client conversion.
        // It is the key into addInfo, and a device with no entry is attached unchanged.
        String deviceId = elLso.getChildAt(0).getDataAsString(StrConversionEnv.SCE_CLIENT);
        BxmlElement addInfoEl = (BxmlElement)addInfo.get(deviceId);
        if (addInfoEl != null) {
          // the iterator is fetched anew after each move, as adding a child takes it out of addInfoEl
          for (Iterator it2 = addInfoEl.getChildIterator(); it2.hasNext(); it2 = addInfoEl.getChildIterator()) {
            elLso.addChild((BxmlElement)it2.next());
          }
        }
        el.addChild(elLso);
      }
    }
    catch (Throwable ex)
    {
      String msg = _T(1) + " : " + ex;
      ct.error(msg, ex);
      rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
    }
  }
  
  public String getDescription()
  {
    return "WC command: get devices list";
  }
}
