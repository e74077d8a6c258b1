package com.gb.ap4.server.ps;

/**
 * Process-wide registry of license objects, one per license type and optional owner.
 */
public class License {
	
	static final byte[] LKEY = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	public static final int USERS_ID = 1;
	public static final int CLIENTS_ID = 2;
	public static final int DEVICES_ID = 3;
	public static final int BUILDERS_ID = 4;
	
	private static License xs_instance = null;
	
	LicenseContainer x_lc = new LicenseContainer();
	
	/**
	 * Lazily created singleton; creation is not synchronized, so the first call decides the
	 * instance.
	 */
	private static License getInstance() {
		if (xs_instance==null) {
			xs_instance = new License();			
		}
		return xs_instance;
	}
	
	/**
	 * Lookup order is the exact owner first, then the ownerless license of the same type. Only
	 * ownerless licenses are ever created here, so an owner without its own entry shares the
	 * type's common one.
	 */
	private LicenseObject getLicenseObject(int licenseType, String licenseOwnerName) {
		LicenseObject ret;
		
		// Does the required license object exist?
		ret = x_lc.getLicense(licenseType, licenseOwnerName);
		if (ret != null) {
			return ret;
		}
		// No; If the required license object has no owner, ...
		if (licenseOwnerName==null) {
			// ..., it must be created now.
			return addNewLicense(licenseType);
		}
		ret = x_lc.getLicense(licenseType, null);
		if (ret != null) {
			return ret;
		}
		// We allow only one license object per type if no owner is available. This is
		// the one. Create it now.
		return addNewLicense(licenseType);
	}
	
	/**
	 * Only USERS_ID, CLIENTS_ID and DEVICES_ID are handled; any other type, BUILDERS_ID included,
	 * returns null and stores nothing.
	 */
	private LicenseObject addNewLicense(int licenseType) {
		LicenseObject ret = null;

		switch (licenseType) {
			case USERS_ID: {
				ret = new LicenseObjectUsers();
				x_lc.addLicense(ret);
				break;
			}
			case CLIENTS_ID: {
				ret = new LicenseObjectClients();
				x_lc.addLicense(ret);
				break;
			}
			case DEVICES_ID: {
				ret = new LicenseObjectDevices();
				x_lc.addLicense(ret);
				break;
			}
		}
		return ret;
	}

	public static LicenseObject getLic(int licType, String licenseOwnerName) {
		License lic = getInstance();
		return lic.getLicenseObject(licType, licenseOwnerName);
	}
	
	public void guiGenerate() {
		System.out.println("AA");
	}
	
}
