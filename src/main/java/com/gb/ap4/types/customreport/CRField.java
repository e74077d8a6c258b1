/*
 * Holds one custom report field as an id, a type code and a name, which init sets to -1, -1 and an
 * empty string. The element constructor reads child tags 84, 83 and 85, and getBxml writes the
 * same three tags under element 1008, so the output can be read back in.
 */
package com.gb.ap4.types.customreport;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

public class CRField
{
	int						x_id;
	int						x_type;
	String					x_name;

	public CRField()
	{
		init();
	}

	public CRField(BxmlElement el, StrConversionEnv env)
	{
		init();
		x_id = el.getElementDataAsInteger( 84, 0, env );
		x_type = el.getElementDataAsInteger( 83, 0, env );
		x_name = el.getElementDataAsString( 85, 0, env );
	}

	public BxmlElement getBxml(StrConversionEnv env)
	{
		BxmlElement ret = new BxmlElement( 1008 );
		ret.addChild( 84, x_id, env );
		ret.addChild( 83, x_type, env );
		ret.addChild( 85, x_name, env );
		return ret;
	}

	public void init()
	{
		x_id = -1;
		x_type = -1;
		x_name = "";
	}

	public int getId()
	{
		return x_id;
	}
	
	public void setId( int val )
	{
		x_id = val;
	}
	
	public int getType()
	{
		return x_type;
	}
	
	public void setType( int val )
	{
		x_type = val;
	}

	public String getName()
	{
		return x_name;
	}
	
	public void setName( String val )
	{
		x_name = val;
	}
}
