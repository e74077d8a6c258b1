package com.gb.ap4.common.transport;

import java.io.OutputStream;
import java.net.Socket;

/**
 * Writes a whole packet to a socket.
 */
public class Sender
{
	/** timeout: socket timeout in ms, 0 or less keeps the socket's own. */
	public static void sendData(byte[] data, Socket sock, int timeout) throws Exception
	{
		// The timeout stays on the socket afterwards, and it also applies to later reads.
		if (timeout > 0) sock.setSoTimeout(timeout);
		OutputStream os = sock.getOutputStream();
		os.write(data);
		os.flush();
	}
}
