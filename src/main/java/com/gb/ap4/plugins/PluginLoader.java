package com.gb.ap4.plugins;

import com.gb.ap4.common.log.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Scans each subfolder of "plugins" in the working directory for jars and registers those whose
 * manifest marks them as GB plugins, grouped by plugin type.
 */
public class PluginLoader
{
	private static final String PLUGIN_TYPE_PROP_NAME            = "Specification-Title";
	private static final String PLUGIN_TYPE_BY_GLOBALBAY         = "GB AP Plugin";
	private static final String PLUGIN_NAME_PROP_NAME            = "Implementation-Title";
	private static final String MAINCLASS_PROP_NAME              = "Main-Class";

	private static PluginLoader xs_instance = null;
	public static PluginLoader getInstance()
	{
		if(xs_instance == null)
			xs_instance = new PluginLoader();
		return xs_instance;
	}

	private PluginClassLoader pcl;			// holds all urls forever
	Hashtable	x_plugins;			// Vector of APPlugin by plugin type

	// use this to determine if a class is already registered as a plugin
	Hashtable	x_pluginsByClassname;

	private PluginLoader()
	{
		x_plugins = new Hashtable();
		x_pluginsByClassname = new Hashtable();
		// now create the class loader
		pcl = PluginClassLoader.getInstance();
	}

	/**
	 * A missing or unreadable plugins directory gives null from listFiles and is logged as no
	 * plugins.
	 */
	public void loadAvailablePlugins()
	{
		File f = new File("plugins");		// this is the plugin directory
		Log.log(1, "Loading plugin(s)");
		File[] dirs = f.listFiles();
		if(dirs == null)
		{
			Log.log(1, "No plugin(s) found");
			return;
		}
		for(int i = 0 ; i < dirs.length ; i++)
			if(dirs[i].isDirectory())
				loadPluginFolder(dirs[i]);
		Log.log(1, "Loading plugin(s) done");
	}

	void loadPluginFolder(File dir)
	{
		File[] f = dir.listFiles();

		if(f == null)	return;

		for(int i = 0 ; i < f.length ; i++)
		{
			// Only the ".jar" suffix is checked, in any case; a file that fails to open is logged
			// and skipped.
			if(!isJar(f[i]))	continue;

			try
			{
				// Every readable jar is added to the class loader, plugin or not, so plugin jars
				// can load classes from library jars in the same folders.
				JarFile jf = new JarFile(f[i]);
				Manifest mf = jf.getManifest();
				// add this url to our classloader
				pcl.addURL(f[i].toURL());

				if(isGbPluginJar(mf))
				{
					// we have a plugin. Register.
					registerPlugin(f[i], jf, mf);
				}
			}
			catch(IOException ex1)
			{
				Log.log(1, "Invalid jar file: " + f[i].getPath());
			}
		}
	}

	/**
	 * Needs both Implementation-Title and Main-Class. The first jar registering a given main class
	 * wins; later ones return true without loading.
	 */
	boolean registerPlugin(File f, JarFile jf, Manifest mf)
	{
		Attributes ma = mf.getMainAttributes();
		String pluginName = ma.getValue(PLUGIN_NAME_PROP_NAME);
		String mainClass = ma.getValue(MAINCLASS_PROP_NAME);

		if((pluginName == null) ||
		   (mainClass == null))
		{
			Log.log(1, "Invalid GB plugin in file " + f);
			return(false);
		}
		// check to see if this plugin has already been registered.
		// in that case skip
		if(x_pluginsByClassname.get(mainClass) != null)
		{
			return(true);
		}

		// looks like a good plugin lets load it up
		try
		{
			// Loads from the jar URLs added to the plugin class loader, so the jar must have been
			// added first.
			Class cl = pcl.findClass(mainClass);
			if(!APPlugin.class.isAssignableFrom(cl))
				throw new Exception("Invalid plugin");
			// Each plugin needs a public constructor taking its jar File; copy() relies on the
			// same one.
			Constructor cons = cl.getConstructor(new Class[] {File.class});
			APPlugin plugin = (APPlugin)cons.newInstance(new Object[] {f});
			Vector v = (Vector)x_plugins.get(new Integer(plugin.getPluginType()));
			if(v == null)
			{
				v = new Vector();
				x_plugins.put(new Integer(plugin.getPluginType()), v);
			}
			v.add(plugin);
			x_pluginsByClassname.put(mainClass, plugin);
		}
		catch(Exception ex)	// this is not a plugin class
		{
			Log.log(1, "Unable to register plugin: " + mainClass + ". " + ex.getMessage());
			return(false);
		}
		Log.log(1, "Plugin registered: " + pluginName);
		return(true);
	}

	boolean isGbPluginJar(Manifest mf)
	{
		// check that "Specification-Title" names the GB plugin type
		if(mf == null)	return(false);
		Attributes ma = mf.getMainAttributes();
		if(ma == null)	return(false);
		String type = ma.getValue(PLUGIN_TYPE_PROP_NAME);
		if(type == null)	return(false);
		return(type.equals(PLUGIN_TYPE_BY_GLOBALBAY));
	}

	boolean isJar(File f)
	{
		String name = f.toString().toUpperCase();
		return(name.endsWith(".JAR"));
	}
	
	/**
	 * Returns new instances rather than the registered ones, so callers can configure them freely;
	 * a failed copy adds a null entry.
	 */
	public Vector getPluginsCopyByType(int type)
	{
		Vector ret = new Vector();
		Vector v = (Vector)x_plugins.get(new Integer(type));
		if(v == null)	return new Vector();		// none of that type

		Iterator it = v.iterator();
		while(it.hasNext())
		{
			APPlugin plugin = (APPlugin)it.next();
			APPlugin newplugin = plugin.copy();
			ret.add(newplugin);
		}
		return ret;
	}
}
