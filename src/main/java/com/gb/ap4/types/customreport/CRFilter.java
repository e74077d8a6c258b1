/*
 * Represents one report filter condition as a field id, an operator index and a value held as
 * bytes. It is built either by parsing a text expression, which may ask for the value on the
 * console, or from a BXML element. getBxml writes element 1006 with children 84, 1007 and 258, the
 * same tags the element constructor reads.
 */
package com.gb.ap4.types.customreport;

import com.gb.ap4.common.Constant;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.types.DateTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class CRFilter
{
	static String 					SPECIAL_PREFIX = "@@";
	/**
	 * An operator's index in this array is its OPERATION_ constant; for example, ">=" sits at
	 * index 3, which is OPERATION_GTE. The order here must stay in step with those constants.
	 */
	final static String[]			OPERATIONS_STR = new String[] { "=", "!=", ">", ">=", "<", "<=" };
	public static final int			OPERATION_INVALID = -1;

	public static final int			OPERATION_EQUAL = 0;
	public static final int			OPERATION_NOTEQUAL = 1;
	public static final int			OPERATION_GT = 2;
	public static final int			OPERATION_GTE = 3;
	public static final int			OPERATION_LT = 4;
	public static final int			OPERATION_LTE = 5;

	private int						x_id;
	private int						x_logicOperation;
	private byte[]					x_value;

	/**
	 * Splits the expression on whitespace into id, operator and value, and rejoins the remaining
	 * tokens with single spaces. For example, "12 >= New  York" gives id 12, operation 3 and value
	 * "New York". A non-numeric id or a missing token throws, and "12>=5" fails because the
	 * operator must stand apart.
	 */
	public CRFilter( String expression ) throws java.lang.RuntimeException
	{
		StringTokenizer st = new StringTokenizer( expression );
		x_id = Integer.parseInt( st.nextToken() );

		x_logicOperation = OPERATION_INVALID;
		String str = st.nextToken();
		str = str.trim();
		for ( int i = 0; i < OPERATIONS_STR.length; i ++ )
		{
			if ( str.equalsIgnoreCase( OPERATIONS_STR[i] ) )
			{
				x_logicOperation = i;
				break;
			}
		}
		if ( x_logicOperation == OPERATION_INVALID )
			throw ( new java.lang.RuntimeException( "Invalid operation: " + str ) );

		String value = st.nextToken();
		while ( st.hasMoreTokens() )
		{
			value += " ";
			value += st.nextToken();
		}
		if ( value.startsWith( SPECIAL_PREFIX ) )
			processSpecialValue( value );
		else
			x_value = StrConversionEnv.SCE_CLIENT.getBytes( value );
	}

	public void init()
	{
		x_id = -1;
		x_logicOperation = -1;
		x_value = new byte[0];
	}

	public CRFilter( BxmlElement el, StrConversionEnv env )
	{
		init();
		x_id = el.getElementDataAsInteger( 84, 0, env );
		x_logicOperation = el.getElementDataAsInteger( 1007, 0, env );
		x_value = el.getElementData( 258, 0 );
	}

	public BxmlElement getBxml(StrConversionEnv env)
	{
		BxmlElement ret = new BxmlElement( 1006 );
		ret.addChild( 84, x_id, env );
		ret.addChild( 1007, x_logicOperation, env );
		ret.addChild( 258, x_value );

		return ret;
	}

	public int getId()
	{
		return x_id;
	}

	public void setId( int val )
	{
		x_id = val;
	}

	public int getLogicOperation()
	{
		return x_logicOperation;
	}

	public void setLogicOperation( int val )
	{
		x_logicOperation = val;
	}

	public byte[] getValue()
	{
		return x_value;
	}

	public void setValue( byte[] val )
	{
		x_value = val;
	}

	public boolean isSystemField()
	{
		for ( int i = 0; i < Constant.SYSFIELD_FQN.length; i ++ )
		{
			if ( x_id == Constant.SYSFIELD_FQN[i] )
				return true;
		}
		return false;
	}

	// Value form: "@@type,prompt", or "@@type,dateFormat,prompt" for date/time types;
	// the actual value is asked for on the console.
	void processSpecialValue( String value )
	{
		String formatStr = null;

		String str = value.substring( SPECIAL_PREFIX.length() );
		str = str.trim();

		String promtStr;
		int idx = str.indexOf( ',' );
		// If there is no comma, idx is -1 and substring throws. For example, "@@34,Enter id" gives
		// type 34 and the prompt "Enter id".
		String typestr = str.substring( 0, idx );

		int type = Integer.parseInt( typestr );
		if ( type == 47 || type == 46 || type == 44 )
		{
			// For the three date codes, a second comma ends the format, so the format cannot
			// itself contain a comma. For example, "@@44,yyyy-MM-dd,Start" yields the format
			// "yyyy-MM-dd" and the prompt "Start".
			int idx2 = str.indexOf( ',', idx+1 );
			formatStr = str.substring( idx+1, idx2 );
			formatStr = formatStr.trim();
			promtStr = str.substring( idx2+1 );
		}
		else
			promtStr = str.substring( idx+1 );

		promtStr = promtStr.trim();

		// Keeps prompting until the input passes its check; an empty line ends the program inside
		// getFromConsole.
		while ( true )
		{
			String data = getFromConsole( promtStr );
			if ( type == 47 || type == 46 || type == 44 )
			{
				SimpleDateFormat sdf = new SimpleDateFormat( formatStr );
				try
				{
					Date dt = sdf.parse( data );
					DateTime dtout = new DateTime( dt.getTime() );
					// Code 47 keeps both date and time, 44 clears the time part and 46 clears the
					// date part, before the bytes are stored.
					if ( type == 47 )
						;
					else if ( type == 44 )
						dtout.setNoTime();
					else
						dtout.setNoDate();
					x_value = dtout.getBytesData();
					break;
				}
				catch ( Exception ex )
				{
					System.out.println("Invalid data entered. Please try again");
				}
			}
			else
			{
				// Code 34 must parse as an int, 37 as a double, and 43 must be "1" or "0"; any
				// other code accepts any text. In every case the text as entered is stored, not
				// the parsed number.
				if ( type == 34 )
				{
					try
					{
						int tmp = Integer.parseInt( data );
					}
					catch ( Exception ex )
					{
						System.out.println("Invalid data entered. Please try again");
						continue;
					}
				}
				else if ( type == 37 )
				{
					try
					{
						double tmp = Double.parseDouble( data );
					}
					catch ( Exception ex )
					{
						System.out.println("Invalid data entered. Please try again");
						continue;
					}
				}
				else if ( type == 43 )
				{
					if ( data.equalsIgnoreCase("1") || data.equalsIgnoreCase( "0" ) )
						;
					else
					{
						System.out.println("Invalid data entered. Please try again");
						continue;
					}
				}

				x_value = StrConversionEnv.SCE_CLIENT.getBytes( data );
				break;
			}
		}
	}

	/**
	 * Reads bytes until end of input, CR or LF, turning each byte into one char, then throws away
	 * anything already buffered, such as the LF after a CR. Read errors are ignored, and an empty
	 * trimmed line calls System.exit(0).
	 */
	String getFromConsole( String title )
	{
		String ret = "";
		System.out.print( title );
		try
		{
			while ( true )
			{
				int c = System.in.read();
				if ( c == -1 || c == '\r' || c == '\n' )
					break;
				ret += new Character( (char)c );
			}
			while ( System.in.available() != 0 )
				System.in.read();
		}
		catch ( Exception ex )
		{
		}

		ret = ret.trim();
		if ( ret == null || ret.length() == 0 )
			System.exit(0);

		return ret;
	}
}
