/*
 * Singleton around a protection library's license host. The constructor sets up either a GUI or a
 * non-GUI launcher, points the license reader at ./License and finds the native library folder
 * through the class path. Later calls read license properties, check or upgrade the license, and
 * decrypt Base64 strings with Blowfish under LKEY. The first getInstance call fixes the mode, and
 * later calls ignore their gui argument.
 */
package com.gb.ap4.server.ps;

import com.gb.ap4.common.Constant;
import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.util.Base64;
import com.gb.ap4.common.util.BlowFish;
import com.gb.ap4.common.util.StrUtil;
import com.jp.protection.pub.pro.LicenseHostPro;

import dev.gui.FakeOwnerFrame;

import java.io.File;
import java.util.StringTokenizer;

public class ProtectionSupport {

	static final String PROPERYNAME_TOTALNUMBEROFDEVICES = "ID_DT";
	static final String PROPERYNAME_DEVICESPERCLIENT = "ID_DPC";
	public static final String PROPERYNAME_PLUGINMASTERMODE = "ID_PMM";

	static final byte[] LKEY = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	private static final String launcherName = "VyINq24gR62mE7vHDptjhFAOlshN0npG";

	private static ProtectionSupport xs_instance = null;
	
	ProtectionSupportNoGui x_psng = null;
	ProtectionSupportWithGui x_psg = null;
	
	LicenseHostPro x_lh;

	private ProtectionSupport(boolean gui) {
		LicenseHostPro.setUseJava6Context(true);
		
		try {
			if (gui) {
				x_psg = new ProtectionSupportWithGui(new FakeOwnerFrame());
				x_psg.init(this.getClass(), ProtectionSupport.decryptString(launcherName));
				// Only the chosen launcher is created, so x_psg stays null in non-GUI mode and
				// x_psng in GUI mode; updateLicense needs the GUI launcher, while checkLicense and
				// getProperty need the non-GUI one.
				x_lh = (LicenseHostPro) (Object) x_psg.fProtectionLauncher.getLicenseHost();
			}
			else {
				x_psng = new ProtectionSupportNoGui();
				x_psng.init(this.getClass(), ProtectionSupport.decryptString(launcherName));
				x_lh = (LicenseHostPro) (Object) x_psng.fProtectionLauncher.getLicenseHost();
			}
		
			x_lh.getLicenseReader().setUserHomeRelative(false);
			x_lh.getLicenseReader().setLicenseFolder("./License");
			x_lh.getLicenseReader().setLicenseResourceFolder("./License");
			
	    	// The backslash form is tried first and the forward-slash form second, so both
	    	// separator styles in the class path can match.
	    	File foldername = getProtectionJarname("\\" + decryptString(""));
	    	if (foldername==null) {
		    	foldername = getProtectionJarname("/" + decryptString(""));
	    	}
	    	if (foldername==null) {
	    		throw new RuntimeException(ProtectionSupport.decryptString(""));
	        }
	        LicenseHostPro.setNativeLibFolder(foldername);
		}
		catch(Exception ex) {
			// Setup failures are only printed, so the instance is still created and cached, with
			// x_lh possibly null.
			System.err.println(ex.getMessage());
		}
	}
	
	File getProtectionJarname(String suffix) {
		String cp = System.getProperty("java.class.path");
		StringTokenizer st = new StringTokenizer(cp, Constant.pathSeparator);
		while(st.hasMoreElements()) {
			String name = st.nextToken();
			// Entries are uppercased before the test, so a suffix matches only in upper case; the
			// first match's parent folder is returned, or null when none match.
			if (name.toUpperCase().endsWith(suffix)) {
				File f = new File(name);
				return f.getParentFile();
			}
		}
		return null;
	}

	public static ProtectionSupport getInstance(boolean gui) {
		if (xs_instance==null) {
			xs_instance = new ProtectionSupport(gui);
		}
		return xs_instance;
	}

	public void updateLicense() {
		// An existing license file is upgraded; otherwise a fresh check runs through the GUI
		// launcher.
		if (x_lh.getLicenseReader().getLicenseFile().exists()) {
			x_psg.upgradeLicense(new FakeOwnerFrame());
		}
		else {
			x_psg.checkLicense();
		}
	}
	
	public void checkLicense(LogClient lc) {
		x_psng.setLogClient(lc);
		boolean rc = x_psng.checkLicense(true);
		// A failed check logs an error and ends the JVM with status -1.
		if (!rc) {
			lc.error(ProtectionSupport.decryptString(""));
			System.exit(-1);
		}
	}

	public String getProperty(String propertyname) {
		return x_psng.getProperty(propertyname);
	}

	public static String decryptString(String strdata) {
		byte[] data = Base64.base64ToByteArray(strdata);
		// Input that decodes to null yields an empty string instead of an exception.
		if (data==null) {
			return "";
		}
		byte[] decr = new byte[data.length];
		BlowFish.decryptDataWithKey(data, decr, LKEY, 0, data.length);
		return StrConversionEnv.SCE_CLIENT.getString(decr).trim();
	}

	private static byte[] encryptString(String str) {
		int len = str.length();
		// Pads to the next multiple of 8, as LicenseStorageObject does, so 10 characters become
		// 16.
		if ((len % 8) != 0) {
			str = StrUtil.adjustString(str, 8*(len/8 + 1));
		}
		
		byte[] encrdata = new byte[str.length()];
		BlowFish.encryptDataWithKey(StrConversionEnv.SCE_CLIENT.getBytes(str), encrdata, LKEY, str.length());
		return encrdata;
	}

}
