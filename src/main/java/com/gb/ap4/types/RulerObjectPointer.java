/*
 * Stores a ruler position, its orientation and a map from object id to a Boolean, and writes and
 * reads them as a Bxml element of tag 376, the value getType also returns. The Bxml constructor
 * expects the same child layout that getBxml writes.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

import java.util.HashMap;
import java.util.Iterator;

public class RulerObjectPointer extends APAtom {
	int x_pos;
	boolean x_vertical;
	HashMap x_objects;//key is object id, value is a boolean flag

	public RulerObjectPointer(int pos, boolean vertical) {
		x_pos = pos;
		x_vertical = vertical;
		x_objects = new HashMap();
	}

	public RulerObjectPointer(BxmlElement el, StrConversionEnv env) {
		BxmlElement tmp = el.getElement(205, 0);
		Iterator it = tmp.getChildIterator();
		x_objects = new HashMap();

		x_pos = el.getElementDataAsInteger(126, 0, env);
		// Orientation and each object's Boolean come from whether an empty child element is
		// present, not from its data.
		x_vertical = el.getElement(377, 0) != null;
		while (it.hasNext()) {
			BxmlElement tmp2 = (BxmlElement) it.next();
			x_objects.put(new Integer(tmp2.getElementDataAsInteger(84, 0, env)), new Boolean(tmp2.getElement(379, 0) != null));
		}
	}

	/**
	 * Reuses ob when given, and copies position, orientation and the object map into it.
	 */
	@Override
	public APAtom clone(APAtom ob, boolean processParentChild) {
		RulerObjectPointer ret = (RulerObjectPointer) ob;
		if (ret == null)
			ret = new RulerObjectPointer(x_pos, x_vertical);
		ret.x_pos = x_pos;
		ret.x_vertical = x_vertical;
		ret.x_objects = cloneHashMap(x_objects);
		return ret;
	}

	@Override
	public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {

		if (el == null) {
			el = new BxmlElement(376);
		}
		el.addChild(new BxmlElement(126, x_pos, env));
		if (x_vertical) {
			el.addChild(new BxmlElement(377));
		}
		BxmlElement obj = el.addChild(new BxmlElement(205));
		Iterator it = x_objects.keySet().iterator();
		while (it.hasNext()) {
			Integer key = (Integer) it.next();
			Boolean val = (Boolean) x_objects.get(key);
			BxmlElement obj1 = obj.addChild(new BxmlElement(378));
			obj1.addChild(new BxmlElement(84, key.intValue(), env));
			// This auto-unboxes the value, so every map value must be a non-null Boolean even
			// though putObjects accepts any Object.
			if (val) {
				obj1.addChild(new BxmlElement(379));
			}
		}

		return el;
	}

	@Override
	public int getType() {
		return 376;
	}

	/**
	 * Resets to position 0, horizontal, with an empty map.
	 */
	@Override
	public void init() {
		x_pos = 0;
		x_vertical = false;
		x_objects = new HashMap();

	}

	public int getPos() {
		return x_pos;
	}

	public void setPos(int val) {
		x_pos = val;
	}

	public boolean isVertical() {
		return x_vertical;
	}

	public int getObjectsCount() {
		return x_objects.size();
	}

	public void putObjects(int pos, Object val) {
		x_objects.put(new Integer(pos), val);
	}

}
