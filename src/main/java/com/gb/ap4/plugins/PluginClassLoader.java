/*
 * One shared class loader, made on the first getInstance call, which starts with no URLs and has
 * jar URLs added at run time so their classes can be found.
 */
package com.gb.ap4.plugins;

import java.net.URL;
import java.net.URLClassLoader;

public class PluginClassLoader extends URLClassLoader
{
	private static PluginClassLoader xs_instance = null;

	public static PluginClassLoader getInstance()
	{
		if(xs_instance == null)
			xs_instance = new PluginClassLoader(new URL[0]);
		return xs_instance;
	}

	private PluginClassLoader(URL[] list)	{super(list);}

	/**
	 * Being public, this lets other classes search only the added URLs directly, skipping the
	 * parent-first lookup that loadClass does.
	 */
	public Class findClass(String name) throws ClassNotFoundException
	{
		return super.findClass(name);
	}

	// add anything to be an URL
	public void addURL(URL u)	{super.addURL(u);}

	// add anything to be an URL
	public void addURLs(URL[] u)
	{
		// A null array adds nothing.
		if(u == null)	return;
		for(int i = 0 ; i < u.length ; i++)
			super.addURL(u[i]);
	}

	public void addPluginFolderJars(APPlugin plugin)
	{
	}
}
