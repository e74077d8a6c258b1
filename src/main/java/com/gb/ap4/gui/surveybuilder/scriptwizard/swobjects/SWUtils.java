package com.gb.ap4.gui.surveybuilder.scriptwizard.swobjects;

/**
 * Helpers of the script wizard objects.
 */
public class SWUtils
{
	/**
	 * Makes text safe inside a double-quoted script string literal: backslash, quote, line breaks
	 * and tabs become escape sequences, e.g. He said "hi" becomes He said \"hi\". Null gives "".
	 */
	public static String escapeText(String text)
	{
		if (text == null)
			return "";
		// Eight extra characters cover a few escapes. The buffer grows when more are needed.
		StringBuffer sb = new StringBuffer(text.length() + 8);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
			// Backslashes are doubled so that every backslash in the result starts an escape
			// sequence. a\b gives a\\b.
			case '\\':
				sb.append("\\\\");
				break;
			case '"':
				sb.append("\\\"");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			// Every other character, including other control characters, is copied unchanged.
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
