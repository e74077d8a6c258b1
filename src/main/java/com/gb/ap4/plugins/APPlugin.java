/*
 * Base type for plugins kept in a jar: each instance stores its jar file and starts with an empty
 * config that the subclass builds.
 */
package com.gb.ap4.plugins;

import com.gb.ap4.common.log.Log;

import java.io.File;
import java.lang.reflect.Constructor;

public abstract class APPlugin
{
	File x_myJarFile;
	PluginConfig x_cfg;

	public APPlugin(File jarFile)
	{
		x_myJarFile = jarFile;
		// This runs inside the base constructor, so fields the subclass declares are not yet
		// initialized when initEmptyConfig is called.
		x_cfg = initEmptyConfig();
	}

	public APPlugin copy()
	{
		try
		{
			Class c = getClass();
			// The concrete class needs a public constructor taking a File; the copy gets a fresh
			// empty config rather than this one's settings, and null is returned if reflection
			// fails.
			Constructor cons = c.getConstructor(new Class[] {File.class});
			APPlugin ret = (APPlugin)cons.newInstance(new Object[] {x_myJarFile});
			return ret;
		}
		catch(Exception ex)
		{
			Log.error("Unable to copy plugin : " + ex.getMessage(), ex);
			return null;
		}
	}

	public PluginConfig getConfig()	{return x_cfg;}

	public abstract String getName ();

	public String toString()	{return getName();}

	public abstract int getPluginType ();

	public abstract PluginConfig initEmptyConfig ();

	public abstract PluginConfigPanel getConfigPanel ();
}
