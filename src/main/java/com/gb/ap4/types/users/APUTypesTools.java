package com.gb.ap4.types.users;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class APUTypesTools
{
	public static final String FQN_PREFIX_SUFIX = "#";

	/**
	 *
	 * Parses the input text for valid
	 * answers for a question with either
	 * single or multi choice question
	 */
	public static Vector parseMultiSingleChoiceAnswers (String inData)
	{
		Vector ret = new Vector();
		if (inData != null && inData.length() != 0)
		{
			// Splitting on '#' as well as space, comma and tab lets both "#a#b#" and "a, b" parse
			// to [a, b].
			StringTokenizer st = new StringTokenizer(inData, " ,\t" + FQN_PREFIX_SUFIX);
			while (st.hasMoreElements())
			{
				String id = st.nextToken().trim();
				if (id.length() != 0) ret.add(id);
			}
		}
		return ret;
	}

	/**
	 *
	 * Creates a single string list out of all response.ids,
	 * prefixing it and appending it also with a termination char on the end of it
	 * thus the string may look something like "#k4jkl4#kj5kl3#k4l5k#"
	 */
	public static String createMultiSingleChoiceAnswers (Vector ids)
	{
		StringBuffer sb = new StringBuffer();
		Iterator it = ids.iterator();
		int cnt = 0;
		// The leading '#' is always written, so the buffer is never empty below and the closing
		// '#' is always added.
		sb.append(FQN_PREFIX_SUFIX);
		while (it.hasNext())
		{
			String id = ((String)it.next()).trim();
			// Blank ids are skipped without a separator, so ["a", " ", "b"] gives "#a#b#", and an
			// empty vector gives "##".
			if (id.length() == 0) continue;
			if (cnt != 0) sb.append(FQN_PREFIX_SUFIX);
			sb.append(id);
			cnt++;
		}
		if (sb.length() != 0)
			sb.append(FQN_PREFIX_SUFIX);
		return sb.toString();
	}

	/**
	 * Wraps a stored list in '#' only where missing: "a#b" becomes "#a#b#". Null or empty input is
	 * returned unchanged.
	 */
	public static String prepareMultiSingleChoiceAnswer (String inData)
	{
		if (inData != null && inData.length() != 0)
		{
			if (!inData.startsWith(FQN_PREFIX_SUFIX))
				inData = FQN_PREFIX_SUFIX + inData;
			if (!inData.endsWith(FQN_PREFIX_SUFIX))
				inData = inData + FQN_PREFIX_SUFIX;
		}
		return inData;
	}

} // end of class
