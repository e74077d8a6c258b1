/*
 * Base for per-type license limits: subclasses give their type and default limits, while shared
 * helpers build container keys, count active entries in nested tables and read license properties
 * through ProtectionSupport.
 */
package com.gb.ap4.server.ps;

import java.util.Hashtable;
import java.util.Iterator;

public abstract class LicenseObject {
	
	private String x_licenseOwner;

	public LicenseObject() {
		// initDefault runs before the subclass constructor body, so a subclass constructor can
		// overwrite the defaults it sets.
		initDefault();
		x_licenseOwner = null;
	}
	
	public LicenseObject(String initialData) {
	}
	
	public void setLicenseOwner(String name) {
		x_licenseOwner = name;
	}
	
	public String getLicenseOwner() {
		return x_licenseOwner;
	}

	public abstract int getLicenseType();
	public abstract void initDefault();
	
	/**
	 * Type 2 with owner "A" gives "2::A"; a null or empty owner gives just "2".
	 */
	static Object getLicObjectKey(int licenseType, String licenseOwner) {
		String ret = String.valueOf(licenseType);
		if (licenseOwner!=null && licenseOwner.length() > 0) {
			ret += "::" + licenseOwner;
		}
		return ret;
	}

	/**
	 * Values that are tables are summed recursively; any other value must be a
	 * LicenseStorageObject and counts only when not disabled.
	 */
	public static int countActiveObject(Hashtable ht) {
		int ret = 0;
		
		for(Iterator it=ht.values().iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof Hashtable) {
				ret += countActiveObject((Hashtable) o);
			}
			else {
				LicenseStorageObject lso = (LicenseStorageObject) o;
				if (lso.isActive()) {
					ret++;
				}
			}
		}
		
		return ret;
	}

	public int getIntPropertyFromLicense(String name) {
		String str = getStringPropertyFromLicense(name);
		try {
			return Integer.parseInt(str);
		}
		catch(Exception ex) {
			// -1, returned for a missing or non-numeric property, is what the check methods treat
			// as no cap.
			return -1;
		}
	}

	public String getStringPropertyFromLicense(String name) {
		String str =ProtectionSupport.getInstance(false).getProperty(name);
		
		return str;
	}
	

}
