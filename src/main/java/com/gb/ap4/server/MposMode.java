/*
 * Sets up the MPOS-mode data layer in a fixed sequence. It loads ./app-config.xml into the global
 * ConfigHolder, then builds and initializes one HibernateConfiguration. That same configuration is
 * then given to a new ObjectHelper and to the HibernateHelper singleton, and each is initialized.
 * Any failure is rethrown unchecked with its cause attached.
 */
package com.gb.ap4.server;

import com.gb.framework.base.config.ConfigHolder;
import com.gb.framework.base.config.ConfigNode;
import com.gb.framework.base.config.impl.DOMConfigLoader;
import com.gb.framework.db.HibernateConfiguration;
import com.gb.framework.db.HibernateHelper;
import com.gb.framework.model.objects.ObjectHelper;

public class MposMode {

	public static void initMposMode(ServerConfig cfg) {
		
		try {
			
			DOMConfigLoader loader = new DOMConfigLoader();
			ConfigNode node = loader.loadConfiguration("./app-config.xml");
			ConfigHolder.setConfig(node);

			
			HibernateConfiguration hcfg = new HibernateConfiguration();
			hcfg.initialize();
			ObjectHelper helper = new ObjectHelper();
			
			helper.setHibernateConfig(hcfg);
			helper.initialize();
	
			HibernateHelper.getInstance().setHibernateConfig(hcfg);
			HibernateHelper.getInstance().initialize();
			
		}
		catch(Exception ex) {
			throw new RuntimeException("Unable to init MPOS mode : " + ex.getMessage(), ex);
		}
	}
	
	
}
