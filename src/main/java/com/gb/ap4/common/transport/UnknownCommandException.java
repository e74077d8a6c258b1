package com.gb.ap4.common.transport;

/**
 * Thrown by Receiver when the acceptor does not serve the received command.
 */
public class UnknownCommandException extends Exception
{
	private static final long serialVersionUID = 1L;

	public UnknownCommandException(String command)
	{
		// A null command shows as "Unknown command: null".
		super("Unknown command: " + command);
	}
}
