// Stand-in for com.jp.protection.pub.pro.LicenseHostPro of the licence library (not served on
// Maven Central). It holds no licence, so every check made through it is refused.
package com.jp.protection.pub.pro;

import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseReader;

import java.io.File;

public class LicenseHostPro implements LicenseHost {

	private static boolean xs_useJava6Context = false;
	private static File xs_nativeLibFolder = null;

	private LicenseReader x_reader = new LicenseReader();

	public static void setUseJava6Context(boolean val) {
		xs_useJava6Context = val;
	}

	public static void setNativeLibFolder(File folder) {
		xs_nativeLibFolder = folder;
	}

	public LicenseReader getLicenseReader() {
		return x_reader;
	}

	public boolean isLicenseValid() {
		return false;
	}

	public String getLicenseProperty(String name) {
		return null;
	}
}
