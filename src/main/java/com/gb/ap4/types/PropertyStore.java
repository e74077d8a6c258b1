/*
 * Keeps an owner's properties in insertion order in a list and indexed by property id in a map.
 * Both must be updated together, as addProperty and removePropertyById do. Flag, ext-flag and
 * logic-flag properties are not written as Bxml children: getBxml ORs their values into ints and
 * pushes them to the owner, and setFlagsProperties splits ints back into them through each
 * property's mask. getCommonProperties finds the property types shared by a group of holders.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.types.properties.APProperty;
import com.gb.ap4.types.properties.PropFlag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class PropertyStore {
	public static boolean xs_templateMode = false;
	PropertyHolder x_storeOwner;
	ArrayList x_properties = new ArrayList();
	HashMap x_propertiesHm = new HashMap();

	public PropertyStore(PropertyHolder storeOwner) {
		x_storeOwner = storeOwner;
	}

	/**
	 * Overwrites the owner's flags, ext flags and logic flags as a side effect. For example, two
	 * flag properties with values 0x1 and 0x4 give setFlags(0x5), and with no flag properties the
	 * owner's flags become 0.
	 */
	public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {
		int ownerExtFlags = 0;
		int ownerFlags = 0;
		int ownerLogicFlags = 0;
		if (el == null)
			el = new BxmlElement(102);
		Iterator it = getPropertiesIterator();
		while (it.hasNext()) {
			APProperty prop = (APProperty) it.next();
			if (prop.isFlagProperty()) {
				ownerFlags |= ((PropFlag) prop).getFlagValue();
			} else if (prop.isExtFlagProperty()) {
				ownerExtFlags |= ((PropFlag) prop).getFlagValue();
			} else if (prop.isLogicFlagProperty()) {
				ownerLogicFlags |= ((PropFlag) prop).getFlagValue();
			} else {
				el.addChild(prop.getBxml(null, env));
			}
		}

		x_storeOwner.setFlags(ownerFlags);
		x_storeOwner.setExtFlags(ownerExtFlags);
		x_storeOwner.setLogicFlags(ownerLogicFlags);
		return el;
	}

	public void parseBxml(BxmlElement el, StrConversionEnv env) {
		if (el != null && el.getTagId() == 102) {
			// Values of existing properties are cleared first but the properties stay, so each
			// parsed property with a known id takes addProperty's existing-id path instead of
			// being added twice.
			clearAllPropertiesValue();
			Iterator it = el.getChildIterator();
			while (it.hasNext()) {
				BxmlElement el2 = (BxmlElement) it.next();
				APProperty prop = APProperty.createProperty(el2, env);
				addProperty(prop);
			}
		}
	}

	/**
	 * Each updated property keeps only its masked bits; for example, flags 0x6 with mask 0x4 sets
	 * the value to 0x4.
	 */
	public void setFlagsProperties(int flags, int extFlags, int logicFlag) {
		Iterator it = getPropertiesIterator();
		while (it.hasNext()) {
			APProperty prop = (APProperty) it.next();
			if (prop.isFlagProperty() || prop.isExtFlagProperty() || prop.isLogicFlagProperty()) {
				PropFlag pf = (PropFlag) prop;
				// properties carrying flag 0x40 keep their flag and ext-flag values
				if (prop.isFlagProperty() && (prop.getFlag() & 0x40) != 64)
					pf.setFlagValue(flags & pf.getFlagMask());
				if (prop.isExtFlagProperty() && (prop.getFlag() & 0x40) != 64)
					pf.setFlagValue(extFlags & pf.getFlagMask());
				if (prop.isLogicFlagProperty())
					pf.setFlagValue(logicFlag & pf.getFlagMask());
			}
		}
	}

	public PropertyHolder getStoreOwner() {
		return x_storeOwner;
	}

	public void clearAllPropertiesValue() {
		Iterator it = getPropertiesIterator();
		while (it.hasNext()) {
			APProperty prop = (APProperty) it.next();
			prop.clearValue();
		}
	}
	/**
	 * Unlike clearAllPropertiesValue, drops the properties themselves by replacing both
	 * collections.
	 */
	public void removeAllProperties()
    {
        x_properties = new ArrayList();
        x_propertiesHm = new HashMap();
    }

	public Iterator getPropertiesIterator() {
		return x_properties.iterator();
	}

	public int getPropertiesCount() {
		return x_properties.size();
	}

	public APProperty getPropertyByIdx(int idx) {
		if (idx < 0 || idx >= x_properties.size())
			return null;
		return (APProperty) x_properties.get(idx);
	}

	/**
	 * A null property is ignored. When the id is already present, the new object is not stored and
	 * prop.clone is called with the existing one. Only a newly stored property is given the store
	 * owner.
	 */
	public void addProperty(APProperty prop) {
		if (prop == null)
			return;
		APProperty oldp = getPropertyById(prop.getPropertyId());
		if (oldp != null) {
			prop.clone(oldp);
		} else {
			x_properties.add(prop);
			x_propertiesHm.put(new Integer(prop.getPropertyId()), prop);
			prop.setPropertyOwner(x_storeOwner);
		}
	}

	public APProperty getPropertyById(int id) {
		Integer key = new Integer(id);
		APProperty ret = (APProperty) x_propertiesHm.get(key);
		return ret;
	}

	public void removePropertyById(int id) {
		APProperty prop = (APProperty) x_propertiesHm.remove(new Integer(id));
		if (prop != null)
			x_properties.remove(prop);
	}

	/**
	 * The returned store has owner ph and no properties.
	 */
	public PropertyStore clone(PropertyHolder ph) {
		PropertyStore ret = new PropertyStore(ph);
		return ret;
	}

	/**
	 * Returns, as Integers, the property types present in every holder in objects, sorted by
	 * CommonPropertyComparator using the positions in hmpropsPos. For example, if A has types 5
	 * and 7 and B has type 7, the counts are 5 to 1 and 7 to 2, so only 7 is returned. An empty
	 * list gives an empty result.
	 */
	public static ArrayList getCommonProperties(ArrayList objects) {
		HashMap hmprops = new HashMap();
		HashMap hmpropsPos = new HashMap();
		Iterator it = objects.iterator();
		ArrayList ret = new ArrayList();
		while (it.hasNext()) {
			PropertyHolder ph = (PropertyHolder) it.next();
			PropertyStore ps = ph.getPropertyStore();
			Iterator itprop = ps.getPropertiesIterator();
			int pos = 0;
			HashMap seenTypes = new HashMap();
			while (itprop.hasNext()) {
				APProperty prop = (APProperty) itprop.next();
				if (objects.size() > 1 && !prop.isCommonProperty()) {
					continue;
				}
				int flag = prop.getFlag();
				// Evaluated as (a FormObject whose control says the property is not editable) or
				// (flag bit 0x10 set), so the 0x10 check applies to every holder.
				if (ph instanceof FormObject && !((FormObject) ph).getOriginalControl().isPropertyEditable((FormObject) ph, prop) || (flag & 0x10) == 16) {
					continue;
				}

				Integer key = new Integer(prop.getPropertyType());
				Integer counter = (Integer) hmprops.get(key);
				if (counter == null)
					counter = new Integer(0);
				if (seenTypes.put(key, key) == null)
					counter = new Integer(counter.intValue() + 1);
				hmprops.put(key, counter);
				// Each later holder that has the type overwrites this position, and pos counts
				// only properties that pass the filters above.
				hmpropsPos.put(key, new Integer(pos));

				pos++;
			}
		}
		it = hmprops.keySet().iterator();
		while (it.hasNext()) {
			Integer key = (Integer) it.next();
			int cnt = ((Integer) hmprops.get(key)).intValue();
			// Each type counts at most once per object, so the count equals the object total only
			// when every object has it.
			if (cnt == objects.size())
				ret.add(key);
		}
		Collections.sort(ret, new CommonPropertyComparator(hmpropsPos));
		return ret;
	}
}
