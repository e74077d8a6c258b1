package com.gb.ap4.common.transport;

import com.gb.ap4.common.StrConversionEnv;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Reads one HTTP request: the header lines (from a raw socket) and the body of Content-Length bytes.
 */
public class Receiver
{
	private static final int MAX_HEADER = 64 * 1024;

	/**
	 * Reads a request from the socket. The acceptor decides whether a header is read, whether the
	 * command is served (UnknownCommandException otherwise) and whether the body is read.
	 * timeout: socket timeout in ms, 0 or less keeps the socket's own.
	 */
	public static HttpPacket receiveData(Socket sock, int timeout, ReceiverAcceptor acceptor, DebugInputDataSaver dids)
		throws Exception
	{
		// The timeout stays set on the socket after this call returns.
		if (timeout > 0) sock.setSoTimeout(timeout);
		InputStream is = sock.getInputStream();
		HttpPacket packet = new HttpPacket();
		SocketAddress sa = sock.getRemoteSocketAddress();
		// An unconnected socket gives a null address, so the packet keeps no source ip.
		if (sa instanceof InetSocketAddress && ((InetSocketAddress) sa).getAddress() != null)
			packet.setSourceIp(((InetSocketAddress) sa).getAddress().getHostAddress());

		int headerSize = 0;
		if (acceptor.isPerformHeaderReceiving()) {
			byte[] header = readHeader(is);
			headerSize = header.length;
			if (dids != null) dids.saveHeader(header);
			packet.stringHeader = StrConversionEnv.SCE_UTF7.getString(header);
			// Accepts both CRLF and bare LF line ends.
			String[] lines = packet.stringHeader.split("\r?\n");
			for (int i = 0; i < lines.length; i++) {
				packet.setHeaderProperty(lines[i]);
			}
			// Special commands are served whatever the acceptor says about the command.
			if (!packet.isSpecialCommand() && !acceptor.isMyCommand(packet))
				throw new UnknownCommandException(packet.getCommand());
		}

		if (acceptor.isPerformPayloadReceiving(packet)) {
			// Without a header there is no Content-Length, so -1 makes receiveContent read to the
			// end of the stream.
			int len = acceptor.isPerformHeaderReceiving() ? packet.getContentLength() : -1;
			packet.setPayload(receiveContent(len, is, timeout, dids));
			// The header size leaves out the last '\n' of the blank line, which readHeader does
			// not store.
			packet.setReceivedSize(headerSize + packet.getPayload().length);
		} else {
			packet.setReceivedSize(headerSize);
		}
		return packet;
	}

	/**
	 * Reads a body of len bytes (to the end of the stream when len is negative). Fails when the
	 * stream ends early. A stalled read is ended by the idle timeout of the stream's source (the
	 * socket timeout set by receiveData, Jetty's max idle time on the servlet path), so timeout
	 * is not applied again here.
	 */
	public static byte[] receiveContent(int len, InputStream is, int timeout, DebugInputDataSaver dids)
		throws Exception
	{
		byte[] ret;
		if (len < 0) {
			ret = is.readAllBytes();
		} else {
			// readNBytes blocks until len bytes arrive or the stream ends; len 0 gives an empty
			// array.
			ret = is.readNBytes(len);
			if (ret.length < len) throw new EOFException("Stream ended after " + ret.length + " of " + len + " bytes");
		}
		if (dids != null) dids.savePayload(ret);
		return ret;
	}

	/** Reads up to and including the empty line that ends the header; returns the header without it. */
	private static byte[] readHeader(InputStream is) throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int prev = -1, c;
		// If the stream ends before the blank line, whatever was read so far is returned as the
		// header.
		while ((c = is.read()) != -1) {
			if (c == '\n') {
				// Handles "\n\n" (bare LF headers).
				if (prev == '\n') break;
				byte[] sofar = bos.toByteArray();
				int l = sofar.length;
				// At the second '\n' of "\r\n\r\n" the buffer ends with "\n\r". l == 1 covers a
				// header that is only "\r\n".
				if (l > 0 && sofar[l - 1] == '\r' && (l == 1 || sofar[l - 2] == '\n')) break;
			}
			bos.write(c);
			prev = c;
			// Counts bytes written so far; one byte more than 64 KiB fails the request.
			if (bos.size() > MAX_HEADER) throw new Exception("HTTP header too long");
		}
		return bos.toByteArray();
	}
}
