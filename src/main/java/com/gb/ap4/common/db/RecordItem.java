/*
 * Pairs an engine record address with a Record object; both fields are public and mutable.
 */
package com.gb.ap4.common.db;

public class RecordItem {
	public long address;
	public Record record;

	public RecordItem(long address, Record record) {
		this.address = address;
		this.record = record;
	}
}
