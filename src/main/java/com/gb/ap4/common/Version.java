/*
 * Reads the product version and build date from the manifest of the jar that holds this class. It
 * also turns a dotted or dashed version string into one long, so versions can be compared as
 * numbers.
 */
package com.gb.ap4.common;

import com.gb.ap4.common.external.ExternalData;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class Version {
	
	private static final String PROPERTY_VERSION = "Version";
	private static final String PROPERTY_BUILDDATE = "Build-Date";
	
	private static Properties sysProp = null;
	
	private static String getSystemProperty(String name) {
		// The manifest attributes are loaded on the first lookup and reused for every later one.
		if (sysProp == null) sysProp = ExternalData.loadManifestFromJar(Version.class);
		return sysProp.getProperty(name);
	}
	
	/** get product version */
	public static String getVersion() { return getSystemProperty(PROPERTY_VERSION); }
	
	/** get build date */
	public static String getDate() { return getSystemProperty(PROPERTY_BUILDDATE); }
	
	public static String getVersionDate() { return getVersion() + " " + getDate(); }
	
	/**
	 * Weights the numeric parts from the right by powers of 10000, so "1.2.3" gives 3 + 2*10000 +
	 * 1*100000000 = 100020003. Parsing stops at the first non-numeric part from the right, so
	 * "1.2-beta" gives 0, and null gives 0.
	 */
	public static long convertVersionToLong(String ver) {
		long ret = 0;
		long multiplier = 1;
		if (ver == null) return 0;
		StringTokenizer st = new StringTokenizer(ver, ".-");
		Vector elements = new Vector();
		while (st.hasMoreTokens()) elements.add(st.nextToken().trim());
		for (int i = elements.size() - 1; i >= 0; i--) {
			String str = (String) elements.elementAt(i);
			try {
				long lval = Long.parseLong(str);
				ret += lval * multiplier;
				multiplier *= 10000;
			} catch (Exception ex) {break;}
		}
		return ret;
	}

}
