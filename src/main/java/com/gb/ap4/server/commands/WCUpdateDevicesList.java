/*
 * Replaces a client's stored device list. Each child of the devices element becomes a
 * LicenseStorageObject keyed by its id, and the active ones are counted against the client's
 * device licence limit. Only when the limit holds are the devices saved as properties and the
 * in-memory devices hash updated. Failures are answered with code 220, or with 1028 when the limit
 * is exceeded.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBClient;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.ps.LicenseStorageObject;
import com.gb.ap4.server.sqls.PropertiesSql;
import com.gb.ap4.server.sqls.UserSqls;

import java.util.Hashtable;
import java.util.Iterator;

public class WCUpdateDevicesList extends _WCCommandProcessor
{
	public int getCommandId()
	{
		return 966;
	}

	public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds,
			int cmdIdx, ClientThread ct, ActivityLog al)
	{
		Hashtable devices = new Hashtable();
		int activeDevicesCount = 0;
		// Starts as the generic code and is switched to 1028 just before the licence exception is
		// thrown, so the catch reports which failure happened.
		int errorCode = 220;
		try
		{
			int clientId = cmds.getCommandAttrAsInt(cmdIdx, 135, getStrConversionEnv(), true);
			BxmlElement devicesEl = (BxmlElement)cmds.getCommandAttr(cmdIdx, 937, true);
			//Check if active client devices more than license allows
			SBClient client = UserSqls.readClient(clientId, ct.getSqlServer(), ct);
			if(client==null)
				throw new Exception("Client not found");
			Iterator it = devicesEl.getChildIterator();
			while(it.hasNext())
			{
				LicenseStorageObject lso = new LicenseStorageObject((BxmlElement)it.next(), StrConversionEnv.SCE_CLIENT);
				if(lso.isActive())
					activeDevicesCount++;
				// A later device with a repeated id replaces the earlier table entry, but both
				// were already counted if active.
				devices.put(lso.getId(), lso);
			}
			// Example: with 3 licences, 3 active devices pass and 4 fail; inactive devices never
			// count toward the limit.
			if(activeDevicesCount>client.getDeviceLicenses())
			{
				errorCode = 1028;
				throw new Exception("License Error");
			}			
			PropertiesSql.saveAllProperties(3, clientId, devices, ct);
			PropertiesSql.updateInternalDevicesHash(clientId, devices);
			rspRoot.addChild(862);
		}
		catch(Exception ex)
		{
			String msg = _T(1)+" : "+ex;
			ct.error(msg, ex);
			rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(errorCode, msg, ex, ct, getStrConversionEnv()));
		}
	}

	public String getDescription()
	{
		return "WC command: get devices list";
	}
}
