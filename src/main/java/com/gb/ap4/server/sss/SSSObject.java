/*
 * Export record for one data entry: its index in the converter's list, its export length (0 until
 * setObjectLen), and a database length defaulting to 1 that setObjectLen uses for text entries
 * when no text field length is configured.
 */
package com.gb.ap4.server.sss;

import com.gb.ap4.types.DataEntry;

public class SSSObject {
	DataEntry x_dataEntry;
	int x_positionInSet;
	int x_len;
	int x_databaseLen;
	int x_dataPos;
	
	public SSSObject(DataEntry de, int pos) {
		x_dataEntry = de;
		x_positionInSet = pos;
		
		x_len = 0;
		x_dataPos = 0;
		
		x_databaseLen = 1;
	}

	public DataEntry getDataEntry() {
		return x_dataEntry;
	}

	public void setDataEntry(DataEntry val) {
		this.x_dataEntry = val;
	}

	public int getPositionInSet() {
		return x_positionInSet;
	}

	public void setPositionInSet(int val) {
		this.x_positionInSet = val;
	}

	public int getLen() {
		return x_len;
	}

	public void setLen(int val) {
		this.x_len = val;
	}

	public int getDatabaseLen() {
		return x_databaseLen;
	}

	public void setDatabaseLen(int val) {
		this.x_databaseLen = val;
	}

	public int getDataPos() {
		return x_dataPos;
	}

	public void setDataPos(int val) {
		this.x_dataPos = val;
	}
}
