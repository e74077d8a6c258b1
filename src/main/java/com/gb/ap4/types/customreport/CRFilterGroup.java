/*
 * Keeps CRFilter objects in order in a Vector. The element constructor turns each child element
 * into a filter in child order. getBxml writes element 1005 holding each filter's element in list
 * order, so reading and then writing keeps the order.
 */
package com.gb.ap4.types.customreport;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

import java.util.Iterator;
import java.util.Vector;

public class CRFilterGroup
{
	private Vector x_filters;

	public CRFilterGroup()
	{
		init();
	}

	public void init()
	{
		x_filters = new Vector();
	}

	public int getFiltersCount()
	{
		return x_filters.size();
	}
	
	public CRFilter getFilter( int idx )
	{
		return (CRFilter)x_filters.elementAt( idx );
	}
	
	public void addFilter( CRFilter val )
	{
		x_filters.add( val );
	}
	
	/**
	 * Inserting or removing shifts the later filters by one index, and an index out of range makes
	 * the Vector throw.
	 */
	public void insertFilters( int idx, CRFilter val )
	{
		x_filters.add( idx, val );
	}

	public CRFilter removeFilters( int idx )
	{
		return (CRFilter)x_filters.remove( idx );
	}

	public Iterator getFiltersIterator()
	{
		return x_filters.iterator();
	}
	
	public CRFilterGroup( BxmlElement el, StrConversionEnv env )
	{
		init();
		Iterator it = el.getChildIterator();
		while ( it.hasNext() )
		{
			CRFilter flt = new CRFilter( (BxmlElement)it.next(), env );
			addFilter( flt );
		}
	}

	public BxmlElement getBxml(StrConversionEnv env)
	{
		BxmlElement ret = new BxmlElement( 1005 );
		Iterator it = getFiltersIterator();
		while ( it.hasNext() )
		{
			CRFilter flt = (CRFilter)it.next();
			ret.addChild( flt.getBxml(env) );
		}

		return ret;
	}
}
