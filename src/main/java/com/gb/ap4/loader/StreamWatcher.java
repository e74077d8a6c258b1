/*
 * Copies one input stream byte by byte to standard output on its own thread, with a client id and
 * a marker that tell streams apart.
 */
package com.gb.ap4.loader;

import java.io.InputStream;

public class StreamWatcher extends Thread
{
	int			clientId;
	InputStream	is;
	String		preffix;

	public StreamWatcher (int _clientId, InputStream _isOut, boolean isOut)
	{
		clientId = _clientId;
		is = _isOut;
		// Only the non-out stream gets the "+" marker; the out stream's marker is empty.
		preffix = isOut ? "" : "+";
	}

	public void run ()
	{
		System.out.println("Stream watcher : isOut = " + preffix + " client=" + clientId);
		while(true)
		{
			try
			{
				// A read failure is printed and stops the thread, as does end of stream (-1).
				int data = is.read();
				if(data < 0)
					break;
				System.out.write(data);
				// After each newline println adds the marker and another line break, so the out
				// stream gets a blank line and the other a line holding "+".
				if(data == '\n')
					System.out.println(preffix);
			}
			catch(Exception ex1)	{ex1.printStackTrace(); break;}
		}
		System.out.println("Stream watcher client=" + clientId + " ended.");
	}
}
