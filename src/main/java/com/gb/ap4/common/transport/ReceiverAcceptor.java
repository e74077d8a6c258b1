package com.gb.ap4.common.transport;

/**
 * Lets the receiving side decide, packet by packet, what Receiver reads.
 */
public interface ReceiverAcceptor
{
	/** true when the stream starts with an HTTP header to parse. */
	boolean isPerformHeaderReceiving();

	/** true when the body of the packet whose header was read is to be read too. */
	boolean isPerformPayloadReceiving(HttpPacket hdr);

	/** true when the packet's command is served here. */
	boolean isMyCommand(HttpPacket hdr);
}
