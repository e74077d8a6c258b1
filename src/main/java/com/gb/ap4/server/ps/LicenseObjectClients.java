/*
 * Caps the number of active clients; -1, set by initDefault, means no cap.
 */
package com.gb.ap4.server.ps;

import java.util.Hashtable;

public class LicenseObjectClients extends LicenseObject {
	
	int x_clientsTotal;

	public LicenseObjectClients(String initialData) {
		super(initialData);
	}
	
	public LicenseObjectClients() {
		
	}
	
	public int getLicenseType() {
		return License.CLIENTS_ID;
	}

	public boolean check(Hashtable clients) {
		if (x_clientsTotal==-1) {
			return true;
		}
		// With a cap of 3 and 3 active clients, a new client is refused.
		return countActiveObject(clients) < x_clientsTotal;
	}

	public void initDefault() {
		x_clientsTotal = -1;
	}

}
