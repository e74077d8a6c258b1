package com.gb.ap4.common.external;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers for loading external (script include) files.
 */
public class StreamUtil
{
	/** Reads the stream to its end; the stream stays open. */
	public static byte[] toByteArray(InputStream in) throws IOException
	{
		// Blocks until the stream ends and holds all of it in memory.
		return in.readAllBytes();
	}
}
