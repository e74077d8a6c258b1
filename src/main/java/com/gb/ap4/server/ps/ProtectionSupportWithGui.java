package com.gb.ap4.server.ps;

import com.jp.protection.pub.ProtectionLauncher;

import dev.gui.FakeOwnerFrame;

/**
 * Licence check and upgrade with the licence library's windows, owned by a fake owner frame.
 * The outcome is also printed on standard output (the log system swallows System.err), as the
 * caller may have no log.
 */
public class ProtectionSupportWithGui {

	public ProtectionLauncher fProtectionLauncher;

	FakeOwnerFrame x_owner;

	public ProtectionSupportWithGui(FakeOwnerFrame owner) {
		x_owner = owner;
	}

	/**
	 * Must be called before checkLicense or upgradeLicense.
	 */
	public void init(Class owner, String launcherName) {
		fProtectionLauncher = new ProtectionLauncher(owner, launcherName);
	}

	public boolean checkLicense() {
		boolean ok = fProtectionLauncher.checkLicense(x_owner.getFrame());
		report("Licence check", ok);
		return ok;
	}

	/**
	 * Replaces the licence from the licence file, asking through windows owned by owner.
	 */
	public boolean upgradeLicense(FakeOwnerFrame owner) {
		// Uses the owner given here, not x_owner.
		boolean ok = fProtectionLauncher.upgradeLicense(owner.getFrame());
		report("Licence upgrade", ok);
		// The owner is disposed after the upgrade, whatever its outcome; the caller must not use
		// it again.
		owner.dispose();
		return ok;
	}

	void report(String what, boolean ok) {
		// On failure the library's last error is printed with the outcome.
		System.out.println(what + (ok ? ": OK" : " failed: " + fProtectionLauncher.getLastError()));
	}
}
