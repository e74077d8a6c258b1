/*
 * Holds one listening endpoint, built either from fixed defaults or from the numbered keys of the
 * data-exchange config section, so several endpoints come from one section by index. The getters
 * expose it, equal tells whether two entries claim the same address and port, and toString gives
 * ip:port with an SSL marker.
 */
package com.gb.ap4.common;

import com.gb.ap4.common.util.IniWork;

/**
 * One address the server listens on: [DataExchange] BindIp<i>, BindPort<i>, SSL<i> and, for SSL,
 * the keystore file and its passwords.
 */
public class Ips2Bind
{
	public static final String DEFAULT_IP = "0.0.0.0";
	public static final int DEFAULT_PORT = 81;

	String x_ip;
	int x_port;
	boolean x_ssl;
	String x_sslKeystoreFile;
	String x_sslKeystorePassword;
	String x_sslKeyPassword;

	/**
	 * All interfaces, port 81, no SSL.
	 */
	public Ips2Bind()
	{
		x_ip = DEFAULT_IP;
		x_port = DEFAULT_PORT;
		x_ssl = false;
	}

	public Ips2Bind(IniWork iw, int idx)
	{
		String sec = Constant.DATAXCH_SECTION_NAME;
		x_ip = iw.getStringProperties(sec, Constant.DATAXCH_BINDIP_NAME + idx, DEFAULT_IP).trim();
		x_port = iw.getIntProperties(sec, Constant.DATAXCH_BINDPORT_NAME + idx, DEFAULT_PORT);
		x_ssl = iw.getBooleanProperties(sec, Constant.DATAXCH_SSL_NAME + idx);
		x_sslKeystoreFile = iw.getStringProperties(sec, Constant.DATAXCH_SSL_KEYSTOREFILE_NAME + idx);
		x_sslKeystorePassword = iw.getStringProperties(sec, Constant.DATAXCH_SSL_KEYSTOREPASSWORD_NAME + idx, "");
		x_sslKeyPassword = iw.getStringProperties(sec, Constant.DATAXCH_SSL_KEYPASSWORD_NAME + idx, "");
	}

	public String getStringIp()
	{
		return x_ip;
	}

	public int getPort()
	{
		return x_port;
	}

	public boolean isSSL()
	{
		return x_ssl;
	}

	public String getSslKeystoreFile()
	{
		return x_sslKeystoreFile;
	}

	public String getSslKeystorePassword()
	{
		return x_sslKeystorePassword;
	}

	public String getSslKeyPassword()
	{
		return x_sslKeyPassword;
	}

	/**
	 * Same address and port (SSL settings are not compared).
	 */
	public boolean equal(Ips2Bind ips)
	{
		if (ips == null)
			return false;
		// Two entries that differ only in SSL or keystore settings still count as equal here.
		return (x_port == ips.x_port) && x_ip.equals(ips.x_ip);
	}

	public String toString()
	{
		return x_ip + ":" + x_port + (x_ssl ? " (SSL)" : "");
	}
}
