/*
 * Device limits with a per-client and a total cap, read from license properties, where -1 means no
 * cap.
 */
package com.gb.ap4.server.ps;

import java.util.Hashtable;

public class LicenseObjectDevices extends LicenseObject {

	int x_devicesTotal;
	int x_devicesPerClient;
	
	public LicenseObjectDevices(String initialData) {
		super(initialData);
	}
	
	public LicenseObjectDevices() {
		// A missing or unparseable property gives -1 here, which removes that cap.
		x_devicesTotal = getIntPropertyFromLicense(ProtectionSupport.PROPERYNAME_TOTALNUMBEROFDEVICES);
		x_devicesPerClient = getIntPropertyFromLicense(ProtectionSupport.PROPERYNAME_DEVICESPERCLIENT);		
	}

	public int getLicenseType() {
		return License.DEVICES_ID;
	}

	public boolean check(Hashtable devicesPerClient, Hashtable curClientDevicesCount) {
		int cnt = 0;

		// The per-client cap is checked first, so a full client is refused even with no total cap;
		// a cap of 2 with 2 active devices returns false.
		if (x_devicesPerClient!=-1 && 
			countActiveObject(curClientDevicesCount) >= x_devicesPerClient) {
			return false;
		}
		if (x_devicesTotal==-1) {
			return true;
		}
		cnt = countActiveObject(devicesPerClient);
		return cnt < x_devicesTotal;
	}

	public void initDefault() {
		x_devicesPerClient = -1;
		x_devicesTotal = -1;
	}

}
