// Stand-in for the licence reader of the licence library (not served on Maven Central): it only
// knows where the licence file would be; the stand-in library accepts no licence.
package com.jp.protection.pub;

import java.io.File;

public class LicenseReader {

	public static final String LICENSE_FILENAME = "license.lic";

	private boolean x_userHomeRelative = true;
	private String x_licenseFolder = ".";

	public void setUserHomeRelative(boolean val) {
		x_userHomeRelative = val;
	}

	public void setLicenseFolder(String folder) {
		x_licenseFolder = folder;
	}

	public void setLicenseResourceFolder(String folder) {
	}

	/**
	 * The licence file: under the user's home when the folder is home relative, else as given.
	 */
	public File getLicenseFile() {
		File folder = new File(x_licenseFolder);
		if (x_userHomeRelative) {
			folder = new File(System.getProperty("user.home"), x_licenseFolder);
		}
		return new File(folder, LICENSE_FILENAME);
	}
}
