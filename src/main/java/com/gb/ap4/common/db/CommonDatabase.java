/*
 * Presents one set of database calls over either of two engine classes, choosing Database or
 * DatabaseV2 once in the constructor by comparing the given library name with DatabaseV2.DLLNAME,
 * ignoring case. Each public method switches on x_version and forwards to the matching engine
 * object. openDb must run before the record and set calls, because they use the object it creates.
 */
package com.gb.ap4.common.db;

public class CommonDatabase {

	static final int VERSION_1 = 1;
	static final int VERSION_2 = 2;
	
	int x_version;
	
	String x_dllName;
	Database x_db;
	DatabaseV2 x_dbV2;

	public CommonDatabase(String dllname) {
		
		x_dllName = dllname;
		
		// Any name other than DatabaseV2.DLLNAME, including the Database one, selects version 1.
		if (dllname.equalsIgnoreCase(DatabaseV2.DLLNAME)) {
			x_version = VERSION_2;
		} else {
			x_version = VERSION_1;
		}
	}

	public void loadLib() {
		switch (x_version) {
		case VERSION_1: {
			Database.loadLib();
			break;
		}
		case VERSION_2: {
			DatabaseV2.loadLib();
			break;
		}
		default:
			break;
		}
	}

	public void openDb(byte[] struct, String dbpath) throws Exception {
		
		switch (x_version) {
		case VERSION_1: {
			openDbV1(struct, dbpath);
			break;
		}
		case VERSION_2: {
			openDbV2(struct, dbpath);
			break;
		}
		default:
			break;
		}
	}
	
	void openDbV1(byte[] struct, String dbpath) throws Exception {
		// The transaction file name is dbpath followed by __TRANSACTION__.TR, and the path is set
		// before dbCreate is called.
		x_db = new Database(struct, 16, dbpath + "__TRANSACTION__.TR");
		x_db.dbSetPath(dbpath);
		x_db.dbCreate();
	}

	void openDbV2(byte[] struct, String dbpath) throws Exception {
		x_dbV2 = new DatabaseV2(struct, 16, dbpath + "__TRANSACTION__.TR");
		x_dbV2.dbSetPath(dbpath);
		x_dbV2.dbCreate();
	}
	
	public void dbClose() throws Throwable {
		switch (x_version) {
		case VERSION_1: {
			x_db.dbClose();
			break;
		}
		case VERSION_2: {
			x_dbV2.dbClose();
			break;
		}
		default:
			break;
		}
	}

	public void dbRecFillNew(int recType, byte[] data) throws DatabaseEngineException {
		switch (x_version) {
		case VERSION_1: {
			x_db.dbRecFillNew(recType, data);
			break;
		}
		case VERSION_2: {
			x_dbV2.dbRecFillNew(recType, data);
			break;
		}
		default:
			break;
		}
	}

	public long dbRecGet() throws DatabaseEngineException {
		switch (x_version) {
		case VERSION_1: {
			return x_db.dbRecGet();
		}
		case VERSION_2: {
			return x_dbV2.dbRecGet();
		}
		default:
			break;
		}
		// Reached only when x_version matches neither constant, in which case -1 is returned in
		// place of an address.
		return -1;
	}

	public void dbSetOr(int setId) throws DatabaseEngineException {
		switch (x_version) {
		case VERSION_1: {
			x_db.dbSetOr(setId);
			break;
		}
		case VERSION_2: {
			x_dbV2.dbSetOr(setId);
			break;
		}
		default:
			break;
		}
	}

	public void dbConnect(int setId) throws DatabaseEngineException {
		switch (x_version) {
		case VERSION_1: {
			x_db.dbConnect(setId);
			break;
		}
		case VERSION_2: {
			x_dbV2.dbConnect(setId);
			break;
		}
		default:
			break;
		}
	}
}
