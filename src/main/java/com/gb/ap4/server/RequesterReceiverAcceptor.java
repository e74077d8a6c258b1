/*
 * Tells the transport layer which HTTP packets this server takes and whether to read their bodies.
 * Headers are always read. Bodies are always read while the exchange status is 0; otherwise only
 * the trimmed command /mc_bxmldata gets its body read. A command is accepted when it matches one
 * of HttpPacket's known commands, ignoring case.
 */
package com.gb.ap4.server;

import com.gb.ap4.common.transport.HttpPacket;
import com.gb.ap4.common.transport.ReceiverAcceptor;

public class RequesterReceiverAcceptor implements ReceiverAcceptor {

	ServerConfig cfg;
	Server rserv;

	public RequesterReceiverAcceptor(Server _rserv, ServerConfig _cfg) {
		cfg = _cfg;
		rserv = _rserv;
	}

	@Override
	public boolean isPerformHeaderReceiving() {
		return true;
	}

	@Override
	public boolean isPerformPayloadReceiving(HttpPacket hdr) {

		int status = rserv.getExchangeStatus();

		if ( status == 0 ) {
			return true;
		}

		String command = hdr.getCommand();
		if ( command == null ) {
			return false;
		}

		command = command.trim();
		return (command.equals("/mc_bxmldata"));
	}

	@Override
	public boolean isMyCommand(HttpPacket hdr) {
		String command = hdr.getCommand();
		if ( command == null ) {
			return false;
		}

		for(int i=0; i < HttpPacket.COMMSTRING_AVAILABLE_COMMANDS.length; i++) {
			if ( command.equalsIgnoreCase(HttpPacket.COMMSTRING_AVAILABLE_COMMANDS[i])) {
				return true;
			}
		}
		return false;
	}

}
