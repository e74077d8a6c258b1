/*
 * Copies one DOM node into a small tree node with a trimmed name, the trimmed text of its first
 * child and its attributes as Properties. The constructor never fills the child list; parseXml in
 * BxmlUtil and Xml2Bxml adds children through addChild or the package-visible childs field.
 */
package com.gb.ap4.common.bxml;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XmlElement {

    String name;
    String value;
    Properties prop;
    Vector childs = new Vector();
    
    public XmlElement(Node el) {
        
        name = el.getNodeName().trim();
        value = getNodeTextValue(el);
        if (value != null) {
            value = value.trim();
        }
        
        prop = new Properties();
        prepareProperties(el);
    }
    
    private void prepareProperties(Node el) {
    
        NamedNodeMap map = el.getAttributes();
        // DOM returns null attributes for nodes that are not elements, so such nodes get an empty
        // Properties.
        if (map == null) {
            return;
        }
        int cnt = map.getLength();
        for (int i = 0; i < cnt; i++) {
            Node nod = map.item(i);
            String _pn = nod.getNodeName();
            String _pv = nod.getNodeValue();
            prop.setProperty(_pn, _pv);
        }
    }
    
    
    public String getName() { return name; }
    public void addChild(XmlElement child) { childs.add(child); }
    /**
     * Only the first child's value is used. For example, <a>hi<b/></a> gives "hi", <a/> gives "",
     * and <a><b/>x</a> gives null because an element node has a null value. The constructor skips
     * trimming when the value is null.
     */
    String getNodeTextValue(Node nod) {
        Node n = nod.getFirstChild();
        if (n == null) { return ""; }
        return n.getNodeValue();
    }

    public String getValue() { return value; }

    public Enumeration getPropertyNames() {
        return prop.propertyNames();
    }
    
    public String getPropertyValue(String name) {
        return prop.getProperty(name);
    }

    public int getChildCount() { return childs.size(); }
    
    public XmlElement getChild(int idx) {
        return (XmlElement)childs.elementAt(idx);
    }
}
