package com.gb.ap4.common.bxml;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.Version;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class to process BXML elements.
 */
public class BxmlUtil {

    // constants
    
	public static final int[] BXML_COMMAND_PATH = {
			1,
			2,
			138 
		};
	/**
	 * Path to the command container under the root; responds and login info are its children.
	 */
	public static final int[] BXML_COMMAND_ROOT = {
			1,
			2
		};
	public static final int BXML_COMMAND_ATTR_TAG = 140;


    //**************************************************************************
    // STATIC
    //**************************************************************************

	/**
	 * Adds the user authentication info to the BXML message.
	 * 
     * User informations is stored in:
     * topRoot -> COMMAND_TAG -> AuthenticationParams
     * 
	 * @param root Root BXML element.
     * @param username User name
     * @param pwd Password
	 * @return Added information element.
	 */
	public static BxmlElement addUserLoginInfo(BxmlElement root, String username,
			String pwd) {
		
		// remove the existing info
		removeUserLoginInfo(root);
		
		// Without the command container nothing is added and null is returned, even though the old
		// login info has already been removed.
		BxmlElement elem = root.getElement(BXML_COMMAND_ROOT, 0);
		if (elem == null) {
			return null;
		}
		BxmlElement usr = elem.addChild(new BxmlElement(
				133));
		// Only one login block stays in the message because removeUserLoginInfo() runs first.
		usr.addChild(9, username, StrConversionEnv.SCE_CLIENT);
		usr.addChild(10, pwd, StrConversionEnv.SCE_CLIENT);
        usr.addChild(136, Version.getVersion(), StrConversionEnv.SCE_CLIENT);
		// Records the local OS account name; if the property is absent the value passed is null.
		usr.addChild(85, System.getProperty("user.name"),
				StrConversionEnv.SCE_CLIENT);
		return usr;
	}


	/**
	 * Adds the user authentication info to the BXML message.
     * User informations is stored in:
     * topRoot -> COMMAND_TAG -> AuthenticationParams
     * 
	 * @param root Root BXML element
     * @param cliendId ClientId
     * @param userId UserId
	 */
	public static void addUserLoginInfo(BxmlElement root, int cliendId,
			int userId) {
		
		// remove the existing info
		removeUserLoginInfo(root);

		// Silently does nothing when the command container is missing.
		BxmlElement elem = root.getElement(BXML_COMMAND_ROOT, 0);
		if (elem == null) {
			return;
		}
		BxmlElement usr = elem.addChild(new BxmlElement(
				133));
		usr.addChild(134, userId, StrConversionEnv.SCE_CLIENT);
		usr.addChild(135, cliendId, StrConversionEnv.SCE_CLIENT);
	}

	
	// set property value if present in the Bxml element 'el'
	// removes property from ht if element does not have it
	private static void setProp(Hashtable<String, String> ht, BxmlElement el, int id, String propName, StrConversionEnv env) {
		// A missing child clears any earlier value for that name, so the table never holds stale
		// entries.
		String str = el.getElementDataAsString(id, 0, env);
		if (str != null) {
			ht.put(propName, str);
		} else {
			ht.remove(propName);
		}
		
	}
	
	/**
	 * Retrieve user login info from the Bxml message.
	 * 
	 * @param root Root BXML element.
	 * @param env String conversion environment.
	 * @return Table of properties. Properties: UserName, UserPwd, ClientId,
	 *         UserId, Device, Version, SourceIp and the login properties
	 */
	public static Hashtable<String, String> getUserLoginInfo(BxmlElement root,
			StrConversionEnv env) {
		
		Hashtable<String, String> ret = new Hashtable<String, String>();
		BxmlElement elem = root.getElement(BXML_COMMAND_ROOT, 0);
		if (elem == null) {
			return ret;
		}
		// Only the first login block (index 0) is read.
		BxmlElement el = elem.getElement(133, 0);
		if (el == null) {
			return ret;
		}
		// The keys used here are the exact strings callers must look up; changing a suffix breaks
		// that lookup.
		setProp(ret, el, 9, "UserName_VMaD15C3Kh36Bish", env);
		setProp(ret, el, 10, "UserPwd_VMaD15C3Kh36Bish", env);
		setProp(ret, el, 135, "ClientId_VMaD15C3Kh36Bish", env);
		setProp(ret, el, 134, "UserId_VMaD15C3Kh36Bish", env);
        setProp(ret, el, 94, "Device_VMaD15C3Kh36Bish", env);
        setProp(ret, el, 136, "Version", env);
		setProp(ret, el, 848, "SourceIp_VMaD15C3Kh36Bish", env);
        
        // go through all properties
		el = el.getElement(102, 0);
		if (el != null) {
			for (int i=0; i<el.getChildCount(); i++) {
				BxmlElement eltmp = el.getChildAt(i);
				// Only children tagged 257 are read as name/value pairs; other children are
				// skipped.
				if (eltmp.getTagId() != 257) {
					continue;
				}
				String pname = eltmp.getElementDataAsString(85, 0, env);
				String pvalue = eltmp.getElementDataAsString(258, 0, env);
				// A pair with no value removes the name, which can also drop a fixed property set
				// above with the same key.
				if (pvalue != null) {
					ret.put(pname, pvalue);
				} else {
					ret.remove(pname);
				}
			}
		}
		
		return ret;
	}
	
    /**
     * Retrieve user login properties [java object] from the Bxml message
     * @param root Root BXML element.
     * @return Login properties element, or null if not present.
     */
    public static BxmlElement getUserLoginPropertiesElement(BxmlElement root){
        // Returns null at the first missing level instead of throwing.
        BxmlElement elem = root.getElement(BXML_COMMAND_ROOT, 0);
        if (elem == null) {
            return null;
        }
        BxmlElement el = elem.getElement(133, 0);
        if (el == null) {
            return null;
        }
        return el.getElement(102, 0);
    }
    /**
     * Removes information about the user.
     * 
     * @param root Root BXML element.
     */
    public static void removeUserLoginInfo(BxmlElement root){
        
        // remove the existing info
        BxmlElement elem = root.getElement(BXML_COMMAND_ROOT, 0);
        if (elem == null) {
            return;
        }
        for (int i = 0; i < elem.getChildCount(); i++) {
            BxmlElement el = elem.getChildAt(i);
            if (el.getTagId() == 133) {
                // Stepping i back one after a removal rechecks the index that now holds the next
                // child; without it adjacent login blocks would be skipped.
                elem.removeChildAt(i);
                i--;
            }
        }
    }
    
    
    /**
     * Generates a root element for command with the given tag id.
     * The command can be added with addCommandAttribute().
     * 
     * @param cmd Command tag id.
     * @return Root message element for the command.
     */
    public static BxmlElement getCommand (int cmd) {
        
        BxmlElement elem;
        BxmlElement _root = null, _lastElem = null;
        
        // Builds a chain of nested elements, one per path entry, with the first as the root; for
        // {1, 2, 138} that gives 1 -> 2 -> 138 -> cmd.
        for (int i = 0; i < BXML_COMMAND_PATH.length; i++) {
            elem = new BxmlElement(BXML_COMMAND_PATH[i]);
            if (_root == null) {
                _root = elem;
            } else {
                _lastElem.addChild(elem);
            }
            _lastElem = elem;
        }
        _lastElem.addChild(new BxmlElement(cmd));
        
        return _root;
    }
    

    /**
     * Returns number of responds in the XML message.
     * 
     * @param el Root BXML element.
     * @return Number of responds.
     */
    public static int getRespondsCount (BxmlElement el) {
        
        BxmlElement elem = el.getElement(BXML_COMMAND_ROOT, 0);
        if (elem == null) {
            return 0;
        }
        
        // Every child of the command container counts as a respond, whatever its tag.
        return elem.getChildCount();
    }
    
    
    /**
     * Returns responds at the given array with index = idx. 
     * 
     * @param el root element of XML response.
     * @param idx index of data-element (usual 0). 
     * @return the respond with the given index.
     */
    public static BxmlElement getRespond (BxmlElement el, int idx) {
        
        BxmlElement elem = el.getElement(BXML_COMMAND_ROOT, 0);
        if (elem == null) { return null; }
        // A negative idx is not checked here and is passed on to getChildAt().
        if (idx < elem.getChildCount()) {
            return elem.getChildAt(idx);
        }
        return null;
    }
    
    
    /**
     * Add command attribute to XML message.
     * 
     * @param rootElem Root BXML element.
     * @param tagId Parameter tag id.
     * @param attr Attribute value.
     * @param env String conversion environment.
     */
    public static void addCommandAttribute (BxmlElement rootElem, int tagId, String attr, StrConversionEnv env) {
        
        addCommandAttribute(rootElem, tagId, env.getBytes(attr));
    }
    
    
    /**
     * Add command attribute to XML message.
     * 
     * @param rootElem Root BXML element.
     * @param tagId Parameter tag id.
     * @param attr Attribute value.
     */
    public static void addCommandAttribute (BxmlElement rootElem, int tagId, byte[] attr) {
        
        BxmlElement attribute = new BxmlElement(tagId, attr);
        addCommandAttribute(rootElem, attribute);
    }
    
    
    /**
     * Add command attribute to XML message.
     * 
     * @param rootElem Root BXML element.
     * @param attribute 'Attribute-Child' element
     */
    public static void addCommandAttribute (BxmlElement rootElem, BxmlElement attribute) {
        
        // Attributes always go under the first respond; with no respond the attribute is silently
        // dropped.
        BxmlElement root = getRespond(rootElem, 0);
        if (root == null) { return; }
        
        BxmlElement attrRoot = root.getElement(new int[] {BXML_COMMAND_ATTR_TAG}, 0);
        // The attribute container is created once and reused for later attributes.
        if (attrRoot == null) {
            attrRoot = new BxmlElement(BXML_COMMAND_ATTR_TAG);
            root.addChild(attrRoot);
        }
        
        attrRoot.addChild(attribute);
    }
    
    
    /**
     * Parse XML message and create corresponding binary view.
     *  
     * @param payload XML message (byte array).
     * @param exceptionForUnknownTag <code>true</code> - raise exception if unknown tag is found.<br>
     *                               <code>false</code> - just ignore unknown tag.  
     * @return BxmlElement loaded from this xml.
     * @throws Exception 
     */
    public static BxmlElement parseXml (byte[] payload, boolean exceptionForUnknownTag) throws Exception {

        ByteArrayInputStream bis = new ByteArrayInputStream (payload);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        
        dbf.setValidating(false);
        // keep external entities and DTDs out of the parse
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(bis);
        Element el = doc.getDocumentElement();
        XmlElement xel = new XmlElement(el);
        // First copies the DOM into XmlElement nodes, then maps names to tag ids.
        parseXml(xel, el, 0);
        BxmlElement bxmlEl = prepareBxml(xel, null, exceptionForUnknownTag);
        
        return bxmlEl;
    }
    
    
    /**
     * Recourse loading XML structure to memory.
     *  
     * @param xel
     * @param parr
     * @param exceptionForUnknownTag <code>true</code> - raise exception if unknown tag is found.<br>
     *                               <code>false</code> - just ignore unknown tag.  
     * @return
     * @throws Exception 
     */
    static BxmlElement prepareBxml(XmlElement xel, BxmlElement parr, boolean exceptionForUnknownTag) throws Exception {
        
        BxmlElement el, el2;
        int id;
        
        String name = xel.getName();
        // Names starting with '#' are DOM text, comment and similar nodes; they produce no
        // element.
        if (name.startsWith("#")) {
            return null;
        }
        
        id = BxmlC.getId(name);
        if (id == -1) {
            // In lenient mode an unknown element is dropped together with its whole subtree, since
            // its children are never visited.
            if (!exceptionForUnknownTag) {
                return null;
            } else {
                throw new Exception ("Unknown TAG : '" + name + "'");
            }
        }
        // Each XML attribute becomes a child element with the attribute's tag id, placed before
        // the element's own children.
        el = new BxmlElement(id, xel.getValue(), StrConversionEnv.SCE_CLIENT);
        if (parr != null) {
            parr.addChild(el);
        }

        Enumeration en = xel.getPropertyNames();
        while (en.hasMoreElements())  {
            String propName = (String)en.nextElement();
            id = BxmlC.getId(propName);
            if (id == -1) {
                if (!exceptionForUnknownTag) {
                    continue;
                } else {
                    throw new Exception ("Unknown TAG : '" + propName + "'");
                }
            }
            el2 = new BxmlElement(id, xel.getPropertyValue(propName), StrConversionEnv.SCE_CLIENT);
            el.addChild(el2);
        }
        
        for (int i = 0; i < xel.getChildCount(); i++) {
            XmlElement el1 = xel.getChild(i);
            prepareBxml(el1, el, exceptionForUnknownTag);
        }
        
        return el;
    }
    
    
    /**
     * Recourse loading XML structure to memory.
     *  
     * @param root XmlElement root
     * @param el currenst processing element.
     */
    static void parseXml(XmlElement root, Node el, int level) {
        
        NodeList nl = el.getChildNodes();
        
        for (int j = 0; j < nl.getLength(); j++) {
            Node cn = nl.item(j);
            XmlElement child = new XmlElement(cn);
            // Only real elements are kept; text is read separately through XmlElement's value.
            if (child.getName().startsWith("#")) {
                continue;
            }
            root.addChild(child);
            parseXml(child, cn, level + 1);
        }
    }
    
    
	/**
	 * Removes non-required tags for some commands.
	 * Removes given tags from 'el' and all its descendants.
	 * 
	 * @param el Bxml to process
	 * @param tagList List of tags to remove
	 */
	public static void removeNotRequiredTags(BxmlElement el, int[] tagList) {

		for (int i=0; i<el.getChildCount(); i++) {
			BxmlElement child = el.getChildAt(i);
			// Removing a matching child also drops its subtree, so there is no need to recurse
			// into it.
			if (isTagNotRequiredInForm(child.getTagId(), tagList)) {
				el.removeChildAt(i);
				// recheck the same element as in next run others getChildAt(i) returns are actually
				// element i+1
				i--;
				continue;
			}
			
			removeNotRequiredTags(child, tagList);
		}
	}	
	
	// simple check for element existence in array
	private static boolean isTagNotRequiredInForm(int tag, int[] tagList) {
		for (int i=0; i<tagList.length; i++) {
			if (tag == tagList[i]) {
				return true;
			}
		}
		return false;
	}
}
