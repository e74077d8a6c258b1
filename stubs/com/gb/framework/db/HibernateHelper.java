// Stand-in for com.gb.framework (the MPOS application framework, not served on Maven Central):
// hands out the database session of the current thread. The stand-in's session is only a mark.
package com.gb.framework.db;

public class HibernateHelper {

	private static HibernateHelper xs_instance = new HibernateHelper();

	private static ThreadLocal<Object> xs_session = new ThreadLocal<Object>();

	private HibernateConfiguration _cfg;
	private boolean _initialized;

	public static HibernateHelper getInstance() {
		return xs_instance;
	}

	public void setHibernateConfig(HibernateConfiguration cfg) {
		_cfg = cfg;
	}

	public void initialize() {
		_initialized = _cfg != null;
	}

	/**
	 * Ends the current thread's session, if it has one.
	 */
	public static void closeSession() {
		xs_session.remove();
	}
}
