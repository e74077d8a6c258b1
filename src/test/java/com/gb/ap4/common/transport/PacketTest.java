/*
 * Round-trips BXML request trees through the binary packet format and the transport receivers.
 * request builds a fixed tree holding a non-ASCII string, a long and a 3000-byte blob.
 * BxmlBinaryData.getBinaryData turns that tree into packets, which are read back through
 * Receiver.receiveContent or, over a loopback socket, Receiver.receiveData; readBack checks the
 * header before parsing. The tests cover the session password agreed through Password, the refusal
 * of damaged packets, wrong passwords and short bodies, command filtering by a ReceiverAcceptor,
 * and the default https port.
 */
package com.gb.ap4.common.transport;

import static org.junit.jupiter.api.Assertions.*;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlHeader;
import com.gb.ap4.common.util.Huffman;
import com.gb.ap4.server.common.Password;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.apache.commons.httpclient.protocol.Protocol;
import org.junit.jupiter.api.Test;

class PacketTest {

	/**
	 * Fixed session password for the tests that do not derive one through Password; both ends of
	 * each of those round trips use these same bytes.
	 */
	static final byte[] PWD = StrConversionEnv.SCE_UTF7.getBytes("Q7ka02LmZx9Tb4Wc");

	/** A request as ApSyncServerCommunicator builds it: 1 / 2 / 138 / command 142 with attribute 9. */
	static BxmlElement request() {
		BxmlElement root = new BxmlElement(1);
		BxmlElement cmd = root.addChild(2).addChild(138).addChild(142);
		cmd.addChild(9, "user\u00e9 \u0434", StrConversionEnv.SCE_CLIENT);
		cmd.addChild(10, 123456789L, StrConversionEnv.SCE_CLIENT);
		byte[] big = new byte[3000];
		// i * 7 % 13 repeats every 13 bytes with values 0 to 12 (i = 2 gives 14 % 13 = 1), so the
		// blob is long and repetitive.
		for (int i = 0; i < big.length; i++) big[i] = (byte) (i * 7 % 13);
		cmd.addChild(11, big);
		return root;
	}

	static BxmlElement readBack(byte[] payload, byte[] pwd) throws Exception {
		HttpPacket p = new HttpPacket();
		// The declared length equals the array length, so the whole packet is expected;
		// receiveContent is given only the body, with no HTTP header.
		p.setPayload(Receiver.receiveContent(payload.length, new ByteArrayInputStream(payload), 5000, null));
		// The command is set by hand because no header was parsed, and isBxmlData below depends on
		// it.
		p.setCommand(HttpPacket.COMMSTRING_BXMLDATA);
		assertTrue(p.isBxmlData());
		assertTrue(p.isEncryptedData());
		byte[] data = p.getPayload();
		// The device id comes out of the header before any password is applied; every packet in
		// this file is built with DEV-0001.
		assertEquals("DEV-0001", BxmlBinaryData.getDeviceIdFromBinaryData(data, 0, data.length));
		BxmlHeader hdr = BxmlBinaryData.getBxmlHeader(data, 0, data.length);
		assertTrue(hdr.isZipped());
		return BxmlBinaryData.parseBinaryData(data, 0, data.length, hdr, pwd);
	}

	@Test
	void zippedEncryptedRequestReadsBack() throws Exception {
		// GeneratePassword: the server makes the session password for the device id of the
		// (plain) request header and sends it Huffman packed; the device unpacks and un-xors it
		byte[] plain = BxmlBinaryData.getBinaryData(request(), false, false, null, "DEV-0001", 1);
		String devId = BxmlBinaryData.getBxmlHeader(plain, 0, plain.length).getDeviceId();
		assertEquals("DEV-0001", devId);
		Password server = new Password(devId);
		byte[] wire = server.encryptPassword();
		byte[] sess = new byte[16];
		// Unpacks exactly 16 bytes, the length of sess.
		Huffman.unpack(wire, sess, sess.length);
		byte[] did = StrConversionEnv.SCE_UTF7.getBytes("DEV-0001");
		// i % did.length cycles through the device id bytes: with an 8-byte id, sess[9] is xored
		// with did[1].
		for (int i = 0; i < sess.length; i++) sess[i] ^= did[i % did.length];

		BxmlElement root = request();
		byte[] packet = BxmlBinaryData.getBinaryData(root, true, true, sess, "DEV-0001", BxmlBinaryData.DATA_ZIPPED_ZIP);
		// The packet is encrypted with the device's derived bytes but read with the server's own
		// password, so it parses only if both sides reach the same value.
		BxmlElement back = readBack(packet, server.getPassword());
		assertArrayEquals(root.getBinary(null).getRealData(), back.getBinary(null).getRealData());
		assertEquals(root.getXml(), back.getXml());
	}

	@Test
	void damagedOrWrongPacketsAreRefused() throws Exception {
		byte[] packet = BxmlBinaryData.getBinaryData(request(), true, true, PWD, "DEV-0001", BxmlBinaryData.DATA_ZIPPED_ZIP);
		// one flipped bit in the body: the CRC16 check refuses it
		byte[] bad = packet.clone();
		// Flips bit 4 of the third byte from the end; the message must name CRC16.
		bad[bad.length - 3] ^= 0x10;
		Exception ex = assertThrows(Exception.class, () -> readBack(bad, PWD));
		assertTrue(ex.getMessage().contains("CRC16"), ex.getMessage());
		// a wrong stored checksum is refused too
		byte[] badCrc = packet.clone();
		// Changes byte 17, which the comment above takes to be part of the stored checksum, and
		// leaves the body untouched.
		badCrc[4 + 1 + 12] ^= 0x01;
		assertThrows(Exception.class, () -> readBack(badCrc, PWD));
		// the wrong session password does not give the tree back
		byte[] other = PWD.clone();
		// Differs from PWD in a single bit.
		other[0] ^= 1;
		assertThrows(Exception.class, () -> readBack(packet, other));
		// a body shorter than its Content-Length
		assertThrows(EOFException.class, () -> Receiver.receiveContent(packet.length + 1, new ByteArrayInputStream(packet), 5000, null));
	}

	@Test
	void socketPathParsesHeaderAndRefusesUnknownCommand() throws Exception {
		byte[] body = BxmlBinaryData.getBinaryData(request(), false, true, PWD, "DEV-0001", 1);
		ReceiverAcceptor acc = new ReceiverAcceptor() {
			public boolean isPerformHeaderReceiving() { return true; }
			public boolean isPerformPayloadReceiving(HttpPacket hdr) { return true; }
			public boolean isMyCommand(HttpPacket hdr) { return hdr.isBxmlData(); }
		};
		// Port 0 picks a free port; a backlog of 1 and the loopback address keep the socket local
		// to this test.
		try (ServerSocket ss = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			HttpPacket p = exchange(ss, "POST /bxmldata HTTP/1.0\r\nContent-Length: " + body.length + "\r\n\r\n", body, acc);
			assertEquals(HttpPacket.COMMSTRING_BXMLDATA, p.getCommand());
			assertArrayEquals(body, p.getPayload());
			BxmlHeader hdr = BxmlBinaryData.getBxmlHeader(p.getPayload(), 0, body.length);
			assertFalse(hdr.isZipped());
			assertEquals(request().getXml(), BxmlBinaryData.parseBinaryData(p.getPayload(), 0, body.length, hdr, PWD).getXml());
			// isMyCommand accepts only packets whose command isBxmlData, so the /other request is
			// expected to end in UnknownCommandException.
			assertThrows(UnknownCommandException.class,
				() -> exchange(ss, "POST /other HTTP/1.0\r\nContent-Length: 1\r\n\r\n", new byte[1], acc));
		}
	}

	/** An https server address without a port goes to the default port 443. */
	@Test
	void httpsUrlWithoutPortIsAccepted() throws Exception {
		ApSyncServerCommunicator.registerProtocolIfRequired(new URL("https://127.0.0.1/mc_bxmldata"));
		assertEquals(443, Protocol.getProtocol("https").getDefaultPort());
	}

	private static HttpPacket exchange(ServerSocket ss, String header, byte[] body, ReceiverAcceptor acc) throws Exception {
		// Both sockets live on the test thread: the listening socket queues the connection, so
		// accept returns without a second thread, and the whole request is written before
		// receiveData reads it.
		try (Socket client = new Socket(ss.getInetAddress(), ss.getLocalPort()); Socket server = ss.accept()) {
			OutputStream os = client.getOutputStream();
			os.write(StrConversionEnv.SCE_UTF7.getBytes(header));
			os.write(body);
			os.flush();
			return Receiver.receiveData(server, 5000, acc, null);
		}
	}
}
