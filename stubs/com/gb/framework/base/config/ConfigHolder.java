// Stand-in for com.gb.framework (the MPOS application framework, not served on Maven Central):
// holds the application configuration for the whole process.
package com.gb.framework.base.config;

public class ConfigHolder {

	private static ConfigNode xs_config;

	public static synchronized void setConfig(ConfigNode node) {
		xs_config = node;
	}

	public static synchronized ConfigNode getConfig() {
		return xs_config;
	}
}
