// Stand-in for com.gb.framework (the MPOS application framework, not served on Maven Central):
// reads the application configuration XML file into ConfigNode objects with the JDK's DOM parser.
package com.gb.framework.base.config.impl;

import com.gb.framework.base.GBException;
import com.gb.framework.base.config.ConfigNode;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMConfigLoader {

	public ConfigNode loadConfiguration(String fileName) throws GBException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			Element root = f.newDocumentBuilder().parse(new File(fileName)).getDocumentElement();
			return toNode(root);
		}
		catch (Exception ex) {
			throw new GBException("Unable to load configuration '" + fileName + "': " + ex.getMessage(), ex);
		}
	}

	ConfigNode toNode(Element el) {
		ConfigNode node = new ConfigNode(el.getTagName());
		NamedNodeMap attrs = el.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			node.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		StringBuilder text = new StringBuilder();
		NodeList list = el.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				node.addChild(toNode((Element) n));
			}
			else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
			}
		}
		node.setValue(text.toString().trim());
		return node;
	}
}
