/*
 * Prints the number of random UINs given in args[0]. The count defaults to 1, and 1 is also used
 * when parsing fails.
 */
package com.gb.ap4.tools;

import java.util.Random;

public class UinGenerator
{
	public UinGenerator()
	{
	}

	public static void main( String[] args )
	{
		int	cnt = 1;
		if( args.length > 0 )
		{
			try
			{
				cnt = Integer.parseInt( args[0] );
			}
			catch( Exception ex )
			{
				ex.printStackTrace();
				cnt = 1;
			}
		}

		for( int i = 0; i < cnt; i++ )
		{
			String	uin = getUin();
			System.out.println(  "UIN=" + uin );
		}
	}

	/**
	 * Builds groups of 16, 7, 11 and 4 lowercase hex digits joined by underscores, 41 characters
	 * in all.
	 */
	public static String getUin()
	{
		String	uin;

		uin = "";
		int[]	partsizes = { 16,  7, 11, 4 };
		Random	rnd = new Random();

		for( int i = 0; i < partsizes.length; i++ )
		{
			if( i != 0 )
			{
				uin += "_";
			}
			for( int	j = 0; j < partsizes[i]; j++ )
			{
				uin += Integer.toHexString( rnd.nextInt( 16 ) ).toLowerCase();
			}
		}

		return uin;
	}

}
