/*
 * User limits with a per-client and a total cap, both set to -1 (no cap) by initDefault.
 */
package com.gb.ap4.server.ps;

import java.util.Hashtable;

public class LicenseObjectUsers extends LicenseObject {

	int x_usersPerClient;
	int x_usersTotal;

	public LicenseObjectUsers(String initialData) {
		super(initialData);
	}
	
	public LicenseObjectUsers() {
		
	}

	public int getLicenseType() {
		return License.USERS_ID;
	}

	public boolean check(Hashtable usersPerClient, Hashtable curClientUsersCount) {
		int cnt = 0;
		
		// Each cap passes only while the active count is below it, per client first, then in
		// total.
		if (x_usersPerClient!=-1 && 
			countActiveObject(curClientUsersCount) >= x_usersPerClient) {
			return false;
		}
		if (x_usersTotal==-1) {
			return true;
		}
		cnt = countActiveObject(usersPerClient);
		return cnt < x_usersTotal;
	}

	public void initDefault() {
		x_usersPerClient = -1;
		x_usersTotal = -1;
	}

}
