/*
 * Describes one server plugin by class name, alias and ini file name, plus the loaded ServerPlugin
 * once it is set. A PluginInfo can be built from a text description or from a BxmlElement.
 * toString and getBxml write it back out in those two forms.
 */
package com.gb.ap4.server;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.plugins.ServerPlugin;

import java.util.StringTokenizer;

public class PluginInfo {

	private String STRSEPARATOR = "::";
	private String NULLSTR = "null";
	private String x_className;
	private String x_alias;
	private String x_iniName;
	ServerPlugin x_instance;

	public PluginInfo(String description) {
		init();

		// StringTokenizer treats "::" as a set of delimiter characters, so any run of colons
		// splits and empty fields vanish. "a.B::x::null" gives alias x and no ini name, while
		// "a.B::x" throws.
		StringTokenizer st = new StringTokenizer(description, "::");
		x_className = st.nextToken();
		if ( st.hasMoreTokens()) {
			x_alias = st.nextToken();
			if ( ! st.hasMoreTokens()) {
				throw new RuntimeException("Invalid plugin description '"+ description +"'. Should be :   1. <class name>  or  2. <class name>::<alias name>::<ini name>");
			}
			x_iniName = st.nextToken();
			if ( x_iniName.equals(NULLSTR)) {
				x_iniName = null;
			}
		}
		else {
			// 1st format : only class name
			int idx = x_className.lastIndexOf(".");
			if ( idx == -1 ) {
				x_alias = x_className;
			} else {
				x_alias = x_className.substring(idx+1);
			}

			x_iniName = x_alias + ".ini";
		}
	}

	public PluginInfo (BxmlElement el, StrConversionEnv env) {
		init();
		x_className = el.getElementDataAsString(85, 0, env);
		x_alias = el.getElementDataAsString(412, 0, env);
		x_iniName = el.getElementDataAsString(891, 0, env);
	}

	public BxmlElement getBxml(StrConversionEnv env) {
		BxmlElement ret = new BxmlElement(890);
		ret.addChild(85, x_className, env);
		ret.addChild(412, x_alias, env);
		ret.addChild(891, x_iniName, env);
		return ret;
	}

	@Override
	public String toString () {
		// A null ini name prints as "null", which the string constructor turns back into null. The
		// output therefore parses back to the same values when no field contains a colon and the
		// alias is set.
		String ret = x_className + STRSEPARATOR + x_alias + STRSEPARATOR + x_iniName;
		return ret;
	}

	public String getClassName() {
		return x_className;
	}

	public void setClassName(String val) {
		x_className = val;
	}

	public String getAlias() {
		return x_alias;
	}

	public void setAlias(String val) {
		x_alias = val;
	}

	public String getIniName() {
		return x_iniName;
	}

	public void setIniName(String val) {
		x_iniName = val;
	}

	public ServerPlugin getInstance() {
		return x_instance;
	}

	public void setInstance(ServerPlugin val) {
		x_instance = val;
	}

	public void init() {
		x_className = null;
		x_alias = null;
		x_iniName = null;
		x_instance = null;
	}

}
