// Stand-in for the licence host type of the licence library (not served on Maven Central).
package com.jp.protection.pub;

public interface LicenseHost {

	/** True when a valid licence is loaded; the stand-in never has one. */
	boolean isLicenseValid();

	/** A property of the loaded licence, null without a licence. */
	String getLicenseProperty(String name);
}
