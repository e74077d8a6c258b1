/*
 * Abstract base for form types that can be serialized to Bxml, initialized, deep-copied and
 * identified by a type number. It also offers helpers that copy vectors, array lists and hash maps
 * element by element. All of them pass each element, key and value through cloneHashKeyValue,
 * which handles only null, String, Integer, Long and other APAtom instances.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.StrUtil;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public abstract class APAtom
{
public abstract BxmlElement getBxml(BxmlElement parentEl,StrConversionEnv strConversionEnviropment);
public abstract void init();
public abstract APAtom clone(APAtom parent,boolean createForSurveySave);
public abstract int getType();

public APAtom()
	{}

/**
 * Neither the element nor the conversion environment is read here; any parsing is left to
 * subclasses.
 */
public APAtom(BxmlElement el,StrConversionEnv strConversionEnviropment)
	{
	}

public Vector cloneVector(Vector v)
	{
	// The copy is presized to the source size and keeps the source's element order.
	Vector ret=new Vector(v.size());
	return (Vector)cloneAbstractList(v,ret);
	}
public ArrayList cloneArrayList(ArrayList al)
	{
	ArrayList ret=new ArrayList(al.size());
	return (ArrayList)cloneAbstractList(al,ret);
	}
private AbstractList cloneAbstractList(AbstractList al,AbstractList dst)
	{
	Iterator it=al.iterator();
	while (it.hasNext())
		{
		dst.add(cloneHashKeyValue(it.next()));
		}
	return dst;
	}

public HashMap cloneHashMap(HashMap hm)
	{
	// Capacity is twice the entry count, so the copy fits without rehashing under the default load
	// factor.
	HashMap ret=new HashMap(hm.size()*2);
	Set keys=hm.keySet();
	Iterator is=keys.iterator();
	while (is.hasNext())
		{
		Object key=is.next();
		Object value=hm.get(key);
		
		Object cknew=cloneHashKeyValue(key);
		Object cvnew=cloneHashKeyValue(value);

		ret.put(cknew,cvnew);
		}
	return ret;
	}

/**
 * Null stays null, and an APAtom is cloned with no parent and createForSurveySave set to true. Any
 * other class is reported on standard output and becomes null. A list then holds null at that
 * position, a map gets a null value, and all such keys merge into one null-keyed entry.
 */
static private Object cloneHashKeyValue(Object value)
	{
	Object cknew;
	if (value==null)
		return null;
	if (value instanceof String)
		cknew=StrUtil.copyString((String)value);
	else if (value instanceof Integer)
		cknew=new Integer(((Integer)value).intValue());	
	else if (value instanceof Long)
		cknew=new Long(((Long)value).longValue());	
	else if (value instanceof APAtom)
		cknew=((APAtom)value).clone(null,true);
	else 
		{
		System.out.println("Unknown class : "+value.getClass().getName()+ " in APAtom.cloneHtKeyValue");
		cknew=null;
		}
	return cknew;
	}

}
