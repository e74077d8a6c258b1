/*
 * Holds MySQL connection settings (host, port, database, user, password) as string properties in
 * the PluginConfig base, each under its own integer tag. The no-argument constructor sets port
 * "3306" and every other setting to an empty string. The byte-array constructor rebuilds the
 * settings from stored data, as connect does with the descriptor's config.
 */
package com.gb.ap4.plugins.externaldbi.mysql;

import com.gb.ap4.plugins.PluginConfig;

public class MySqlPluginConfig extends PluginConfig {
	/**
	 * Each tag names one property in the base class store, and a value shared by two accessors
	 * would make them overwrite each other.
	 */
	private static final int TAG_HOST = 0;
	private static final int TAG_PORT = 1;
	private static final int TAG_DB = 2;
	private static final int TAG_USER = 3;
	private static final int TAG_PWD = 4;

	public MySqlPluginConfig() {
		setHost("");
		setPort("3306");
		setDb("");
		setUser("");
		setPassword("");
	}

	public MySqlPluginConfig(byte[] data) throws Exception {
		super(data);
	}

	public void setHost(String host) {
		super.setStringProperty(TAG_HOST, host);
	}

	public String getHost() {
		return super.getStringProperty(TAG_HOST);
	}

	public void setPort(String port) {
		super.setStringProperty(TAG_PORT, port);
	}

	public String getPort() {
		return super.getStringProperty(TAG_PORT);
	}

	public void setDb(String db) {
		super.setStringProperty(TAG_DB, db);
	}

	public String getDb() {
		return super.getStringProperty(TAG_DB);
	}

	public void setUser(String user) {
		super.setStringProperty(TAG_USER, user);
	}

	public String getUser() {
		return super.getStringProperty(TAG_USER);
	}

	public void setPassword(String pwd) {
		super.setStringProperty(TAG_PWD, pwd);
	}

	public String getPassword() {
		return super.getStringProperty(TAG_PWD);
	}
}
