// Stand-in for com.gb.framework (the MPOS application framework, not served on Maven Central):
// maps the framework's model objects on the configured database.
package com.gb.framework.model.objects;

import com.gb.framework.db.HibernateConfiguration;

public class ObjectHelper {

	private HibernateConfiguration _cfg;
	private boolean _initialized;

	public void setHibernateConfig(HibernateConfiguration cfg) {
		_cfg = cfg;
	}

	public void initialize() {
		_initialized = _cfg != null;
	}
}
