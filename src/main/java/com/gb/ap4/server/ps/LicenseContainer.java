/*
 * Keeps license objects in a table keyed by LicenseObject.getLicObjectKey, so adding an object
 * whose type and owner match an existing one replaces it.
 */
package com.gb.ap4.server.ps;

import java.util.Hashtable;

public class LicenseContainer {

	private Hashtable x_licenses = new Hashtable();
	
	public LicenseObject getLicense(int licenseId, String licenseOwnerName) {
		Object key = LicenseObject.getLicObjectKey(licenseId, licenseOwnerName);
		LicenseObject ret = (LicenseObject) x_licenses.get(key);
		
		return ret;
	}
	
	void addLicense(LicenseObject lo) {
		x_licenses.put(LicenseObject.getLicObjectKey(lo.getLicenseType(), lo.getLicenseOwner()), lo);
	}

}
