package com.gb.ap4.server.ps;

import com.gb.ap4.common.LogClient;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.ProtectionLauncher;

/**
 * Licence checks without windows, through the licence library's launcher; the reason of a
 * refusal goes to the log client.
 */
public class ProtectionSupportNoGui {

	public ProtectionLauncher fProtectionLauncher;

	LogClient x_lc;

	public ProtectionSupportNoGui() {
	}

	/**
	 * Must be called before checkLicense or getProperty, which use fProtectionLauncher.
	 */
	public void init(Class owner, String launcherName) {
		fProtectionLauncher = new ProtectionLauncher(owner, launcherName);
	}

	public void setLogClient(LogClient lc) {
		x_lc = lc;
	}

	/**
	 * True when the licence is valid; with logRefusal the library's reason for a refusal is logged.
	 */
	public boolean checkLicense(boolean logRefusal) {
		// A null owner: no window is shown.
		boolean ok = fProtectionLauncher.checkLicense(null);
		// Without a log client a refusal is not logged at all.
		if (!ok && logRefusal && x_lc != null) {
			x_lc.log(1, "Licence check: " + fProtectionLauncher.getLastError());
		}
		return ok;
	}

	/**
	 * A property of the licence, null when there is no valid licence.
	 */
	public String getProperty(String name) {
		// Asks the library every time; nothing is kept between calls.
		LicenseHost lh = (LicenseHost) fProtectionLauncher.getLicenseHost();
		if (!lh.isLicenseValid()) {
			return null;
		}
		return lh.getLicenseProperty(name);
	}
}
