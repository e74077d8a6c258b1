// Stand-in for com.gb.framework (the MPOS application framework, not served on Maven Central):
// one element of the application configuration: name, attributes, text and child nodes.
package com.gb.framework.base.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigNode {

	private String _name;
	private String _value;
	private Map<String, String> _attributes = new HashMap<String, String>();
	private List<ConfigNode> _children = new ArrayList<ConfigNode>();

	public ConfigNode(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		_value = value;
	}

	public String getAttribute(String name) {
		return _attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		_attributes.put(name, value);
	}

	public List<ConfigNode> getChildren() {
		return _children;
	}

	public void addChild(ConfigNode child) {
		_children.add(child);
	}

	/**
	 * The first child with that name, or null.
	 */
	public ConfigNode getChild(String name) {
		for (ConfigNode n : _children) {
			if (n.getName().equals(name)) {
				return n;
			}
		}
		return null;
	}
}
