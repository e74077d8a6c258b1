// Stand-in for com.gb.framework (the MPOS application framework, not served on Maven Central):
// the database settings of the application configuration (its "hibernate" node, each child a
// property). No Hibernate is behind this stand-in.
package com.gb.framework.db;

import com.gb.framework.base.GBException;
import com.gb.framework.base.config.ConfigHolder;
import com.gb.framework.base.config.ConfigNode;

import java.util.Properties;

public class HibernateConfiguration {

	private Properties _properties = new Properties();

	public void initialize() throws GBException {
		ConfigNode cfg = ConfigHolder.getConfig();
		if (cfg == null) {
			throw new GBException("Application configuration is not loaded");
		}
		ConfigNode h = cfg.getChild("hibernate");
		if (h == null) {
			return;
		}
		for (ConfigNode p : h.getChildren()) {
			String name = p.getAttribute("name");
			_properties.setProperty(name != null ? name : p.getName(), p.getValue());
		}
	}
}
