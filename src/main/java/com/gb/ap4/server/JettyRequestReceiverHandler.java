/*
 * Routes every HTTP request Jetty passes in. The request is marked handled at once, and the custom
 * context handler gets the first chance at it. Any request it declines becomes a ClientThread,
 * which is registered with the current JettyRequestReceiver and then run directly on Jetty's
 * request thread, not started as a new thread.
 */
package com.gb.ap4.server;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class JettyRequestReceiverHandler extends AbstractHandler {

	ServerConfig _cfg;
	JettyCustomContextRequestReceiver _customContextHandler;
	public JettyRequestReceiverHandler(ServerConfig cfg) {
		_cfg = cfg;
		_customContextHandler = new JettyCustomContextRequestReceiver(cfg);
	}

	public void handle(String target, Request baseRequest, HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		((Request)request).setHandled(true);
		if(_customContextHandler.handle(target, baseRequest, request, response)) return;
		ClientThread ct = new ClientThread(ServerConfig.getInstance(), new DataExchange(target, request, response));
		JettyRequestReceiver.getInstance().startNewClientThread(ct, request.getRemoteHost());
		ct.run();
	}

}
