package com.gb.ap4.common;

import com.gb.ap4.types.ScriptHolder;

/**
 * A script names an object (control, screen, dataset) that does not exist; sh is the script
 * holder whose script holds the name.
 */
public class ObjectNotFoundException extends Exception
{
	public ObjectNotFoundException(String message, ScriptHolder sh)
	{
		// Only the message is passed on; it becomes the detail message.
		super(message);
	}
}
