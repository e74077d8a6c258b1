// Stand-in for the protection launcher of the licence library (not served on Maven Central).
// It always refuses: no licence is ever found valid, read or upgraded.
package com.jp.protection.pub;

import com.jp.protection.pub.pro.LicenseHostPro;

public class ProtectionLauncher {

	public static final String REFUSED = "No valid licence (licence library stand-in)";

	private Class x_owner;
	private String x_name;
	private LicenseHostPro x_host = new LicenseHostPro();

	public ProtectionLauncher(Class owner, String name) {
		x_owner = owner;
		x_name = name;
	}

	public Object getLicenseHost() {
		return x_host;
	}

	/**
	 * Checks the licence; the owner window (may be null) would own any licence window.
	 */
	public boolean checkLicense(Object owner) {
		return x_host.isLicenseValid();
	}

	/**
	 * Replaces the licence from the licence file; refused by the stand-in.
	 */
	public boolean upgradeLicense(Object owner) {
		return false;
	}

	public String getLastError() {
		return REFUSED;
	}
}
