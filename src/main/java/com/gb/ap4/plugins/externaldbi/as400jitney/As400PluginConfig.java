/*
 * Holds the five connection settings as string properties of PluginConfig, each under its own
 * integer tag, so they can be round-tripped through the byte form that the DBI's connect method
 * and the panel's refresh button use.
 */
package com.gb.ap4.plugins.externaldbi.as400jitney;

import com.gb.ap4.plugins.PluginConfig;

public class As400PluginConfig extends PluginConfig{
	private static final int TAG_HOST = 0;
	private static final int TAG_PORT = 1;
	private static final int TAG_DB = 2;
	private static final int TAG_USER = 3;
	private static final int TAG_PWD  = 4;
	
	/**
	 * A new config starts with blank strings everywhere except the port, which defaults to "446".
	 */
	public As400PluginConfig() {
		setHost("");
		setPort("446");
		setDb("");
		setUser("");
		setPassword("");
	}
	
	/**
	 * Restores settings from serialized PluginConfig bytes, as the DBI does with the descriptor's
	 * database config.
	 */
	public As400PluginConfig( byte[] data ) throws Exception{
		super( data );
	}
	
	public void setHost( String host ) {
		super.setStringProperty( TAG_HOST, host );
	}
	
	public String getHost() {
		return super.getStringProperty( TAG_HOST );
	}

	public void setPort( String port ) {
		super.setStringProperty( TAG_PORT, port );
	}
	
	public String getPort() {
		return super.getStringProperty( TAG_PORT );
	}
	
	public void setDb( String db ) {
		super.setStringProperty( TAG_DB, db );
	}
	
	public String getDb() {
		return super.getStringProperty( TAG_DB );
	}
	
	public void setUser( String user ) {
		super.setStringProperty( TAG_USER, user );
	}
	
	public String getUser() {
		return super.getStringProperty( TAG_USER );
	}

	public void setPassword( String pwd ) {
		super.setStringProperty( TAG_PWD, pwd );
	}
	
	public String getPassword() {
		return super.getStringProperty( TAG_PWD );
	}
}
