/*
 * Unit tests for several small classes of the common package: the binary tree writer and its
 * growing byte buffer, moving a tree node between parents, integer lists in CSV form and id
 * counters, the selection flag of named objects, indexed bind settings read from an ini file, a
 * failing ini save, script macro expansion and the timed semaphore wait. Each test builds its
 * input in place, and the two that touch files work in a JUnit temporary directory.
 */
package com.gb.ap4.common;

import static org.junit.jupiter.api.Assertions.*;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.IniWork;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommonRulesTest {

	/** BxmlElement.getBinary fills the bytes append(n) reserves; a tree far larger than the start buffer must survive growth. */
	@Test
	void bxmlTreeWrittenThroughGrowingByteArrayParsesBack() throws Exception {
		StrConversionEnv env = StrConversionEnv.SCE_CLIENT;
		BxmlElement root = new BxmlElement(1);
		BxmlElement ap4 = root.addChild(2);
		StringBuilder big = new StringBuilder();
		// The text is 300 "x" characters plus 790 digits, 1090 characters in all.
		for (int i = 0; i < 300; i++)
			big.append("x").append(i);
		for (int i = 0; i < 200; i++)
			ap4.addChild(133).addChild(85, "user" + i, env);
		ap4.addChild(107, big.toString(), env);	// 2-byte size field
		ResizableByteArray rba = root.getBinary(null);
		// Offset equal to size shows that every byte reserved while writing was filled.
		assertEquals(rba.getDataSize(), rba.getCurrentOffset());
		byte[] data = rba.getRealData();
		assertEquals(rba.getDataSize(), data.length);
		BxmlElement back = BxmlElement.parseBinary(data, 0, data.length);
		assertEquals("user199", back.getElement(2, 0).getElement(133, 199).getElementDataAsString(85, 0, env));
		assertEquals(big.toString(), back.getElement(2, 0).getElementDataAsString(107, 0, env));

		// ranges are clamped to the used bytes; a byte after getRealData still appends
		ResizableByteArray r = new ResizableByteArray("abc".getBytes(), 1, 2);
		// The array starts as the window "bc" of "abc", and the appended 'd' makes "bcd".
		r.appendByte((byte) 'd');
		assertArrayEquals("bcd".getBytes(), r.getRealData());
		assertArrayEquals("cd".getBytes(), r.getRealData(1, 10));
		// append reserves 4 bytes and returns the old size 3 as their start, so the size becomes 3
		// + 4 = 7.
		assertEquals(3, r.append(4));
		assertEquals(7, r.getDataSize());
	}

	/** A node added under another parent leaves its old parent, and only that node leaves. */
	@Test
	void bxmlChildMovesToNewParent() {
		StrConversionEnv env = StrConversionEnv.SCE_CLIENT;
		BxmlElement from = new BxmlElement(133);
		BxmlElement first = from.addChild(85, "first", env);
		BxmlElement second = from.addChild(85, "second", env);
		BxmlElement to = new BxmlElement(133);
		to.addChild(second);
		assertEquals(1, from.getChildCount());
		assertSame(first, from.getChildAt(0));
		assertSame(to, second.getParent());
		assertEquals("second", to.getElementDataAsString(85, 0, env));
	}

	/** SearchResult stores positions as CSV: bad tokens are skipped, the text survives a round trip. */
	@Test
	void intArrayCsvAndIdCounters() {
		// " x" and the empty token are not numbers and are dropped, leaving 3, -7 and 12.
		ResizableIntArray a = new ResizableIntArray("3, x,-7,,12");
		assertEquals("3,-7,12", a.toCsvString());
		for (int i = 0; i < 40; i++)
			a.append(i);
		// 3 parsed values plus 40 appended ones give 43.
		assertEquals(43, a.getRealData().length);
		assertEquals(0, new ResizableIntArray((String) null).getDataSize());

		// ids saved with getCurrentId and restored with setInitialValue continue without reuse
		IdProcessor idp = new IdProcessor(2, 100);
		// Counter 0 starts at 100 and getNextId advances it first, giving 101; getCurrentId then
		// repeats that value without advancing it.
		assertEquals(101, idp.getNextId(0));
		assertEquals(101, idp.getCurrentId(0));
		assertEquals(100, idp.getCurrentId(1));
		// After restoring 150, the next id is 151, so an id issued before saving is never
		// reissued.
		idp.setInitialValue(1, 150);
		assertEquals(151, idp.getNextId(1));
	}

	/** Selection of database-integration users and surveys is bit 1 of the Flags element. */
	@Test
	void namedObjectSelectionBit() {
		StrConversionEnv env = StrConversionEnv.SCE_CLIENT;
		BxmlElement el = new BxmlElement(133);
		el.addChild(85, "bob", env);
		el.addChild(84, 7, env);
		NamedObject plain = new NamedObject(el, env);
		assertFalse(plain.isBitSet(1), "no Flags element means nothing selected");

		// Flags value 2 has only bit 1 set, since 2 = 1 << 1.
		el.addChild(130, 2, env);
		NamedObject sel = new NamedObject(el, env);
		assertTrue(sel.isBitSet(1));
		// Writing the object out and reading it back keeps id, name and the flag bit.
		NamedObject copy = new NamedObject(sel.getBxmlElement(100, env), env);
		assertEquals(7, copy.getId());
		assertEquals("bob", copy.getName());
		assertTrue(copy.isBitSet(1));
		copy.clearBit(1);
		assertFalse(new NamedObject(copy.getBxmlElement(100, env), env).isBitSet(1));
	}

	@Test
	void ips2BindReadsIndexedDataExchangeKeys(@TempDir Path dir) throws Exception {
		File ini = dir.resolve("s.ini").toFile();
		Files.write(ini.toPath(), ("[DataExchange]\nBindIp0=127.0.0.1\nBindPort0=8081\n"
				+ "BindIp1=0.0.0.0\nBindPort1=8443\nSSL1=true\nSSLKeystoreFile1=ks.jks\n"
				+ "SSLKeystorePassword1=sp\nSSLKeyPassword1=kp\n").getBytes());
		IniWork iw = new IniWork(ini.getPath());
		// The index picks the keys with that suffix, so object 0 reads BindIp0 and BindPort0 and
		// finds no SSL0 key.
		Ips2Bind a = new Ips2Bind(iw, 0);
		Ips2Bind b = new Ips2Bind(iw, 1);
		assertEquals("127.0.0.1:8081", a.getStringIp() + ":" + a.getPort());
		assertFalse(a.isSSL());
		assertTrue(b.isSSL());
		assertEquals("ks.jks|sp|kp", b.getSslKeystoreFile() + "|" + b.getSslKeystorePassword() + "|" + b.getSslKeyPassword());
		assertTrue(a.equal(new Ips2Bind(iw, 0)));
		assertFalse(a.equal(b));
		Ips2Bind def = new Ips2Bind();
		assertEquals("0.0.0.0", def.getStringIp());
		assertEquals(81, def.getPort());
	}

	@Test
	void iniThatCannotBeSavedIsReported(@TempDir Path dir) {
		java.util.Properties p = new java.util.Properties();
		p.setProperty("Common::LogLevel", "1");
		// The parent folder does not exist, so saving must throw instead of failing silently.
		assertThrows(RuntimeException.class, () -> IniWork.saveProperties(p, dir.resolve("missing/s.ini").toString()));
	}

	/** Text before a "handler" that is not a declaration, or before an unclosed macro, is copied once. */
	@Test
	void scriptMacrosCopyPlainTextOnce() throws Exception {
		// Only "handler onClick(a)" is a declaration; "handlers" in the first line is copied once,
		// unchanged.
		assertEquals("var handlers = 1;\nexport function onClickOID(a) {}",
				ScriptTools.replaceHandlerMacro(null, "var handlers = 1;\nhandler onClick(a) {}", null));
		assertEquals("x = 1; handler", ScriptTools.replaceHandlerMacro(null, "x = 1; handler", null));
		// The macro has no closing parenthesis, so the text comes back unchanged.
		assertEquals("x = $DS(Questions", ScriptTools.replaceOneMacro(null, "x = $DS(Questions", null, "$DS(", 1, null));
	}

	@Test
	void semaphoreWakesEarlyOrTimesOut() throws Exception {
		Semaphore s = new Semaphore(0);
		long t0 = System.currentTimeMillis();
		// No permit exists, so the wait runs out; the 45 ms bound leaves room for timer
		// granularity.
		assertFalse(s.attempt(50));
		assertTrue(System.currentTimeMillis() - t0 >= 45);
		s.release();
		// With a permit released, the wait succeeds long before the 10000 ms limit.
		assertTrue(s.attempt(10000));
	}
}
