/*
 * Typed accessors for the Oracle connection settings, each kept as a string property of the base
 * config under its own numeric tag. The no-argument constructor fills defaults (port 1521, every
 * other value empty), while the byte-array constructor rebuilds a saved config.
 */
package com.gb.ap4.plugins.externaldbi.oracle;

import com.gb.ap4.plugins.PluginConfig;

public class OraclePluginConfig extends PluginConfig {
	/**
	 * Each tag is the key its setting is stored and read under. The six values are distinct so
	 * that settings never overwrite one another.
	 */
	private static final int	TAG_HOST		= 0;
	private static final int	TAG_PORT		= 1;
	private static final int	TAG_SCHEMA		= 2;
	private static final int	TAG_USER		= 3;
	private static final int	TAG_PWD			= 4;
	private static final int TAG_SID		= 5;

	public OraclePluginConfig() {
		setHost("");
		setPort("1521");
		setSchema("");
		setUser("");
		setPassword("");
		setSid("");
	}

	/**
	 * Rebuilds a config from stored bytes, such as those the panel's refresh writes from getBytes.
	 * No defaults are applied, so values come only from the data.
	 */
	public OraclePluginConfig(byte[] data) throws Exception {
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

	public void setSchema(String db) {
		super.setStringProperty(TAG_SCHEMA, db);
	}

	public String getSchema() {
		return super.getStringProperty(TAG_SCHEMA);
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

	public void setSid(String sid){
		super.setStringProperty(TAG_SID, sid);
	}

	public String getSid(){
		return super.getStringProperty(TAG_SID);
	}
}
