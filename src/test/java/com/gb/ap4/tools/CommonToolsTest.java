/*
 * Runs command-line tools through their main methods on small inputs built in temporary folders,
 * then checks what they print or write. The out helper swaps System.out for an in-memory stream
 * around one call and returns the text, so most checks are on captured output. save and
 * transaction write BxmlElement trees as binary files for the tools that read them. The only state
 * the tests share is the process-wide System.out, which out puts back after every call.
 */
package com.gb.ap4.tools;

import static org.junit.jupiter.api.Assertions.*;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.FileUtil;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.common.util.Zip;
import com.gb.ap4.gui.manager.ExtractCommands;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file-transforming tools, run through their mains. */
class CommonToolsTest {

	static final StrConversionEnv ENV = StrConversionEnv.SCE_CLIENT;

	/**
	 * Lets a test hand over a main call that throws checked exceptions as a lambda.
	 */
	interface Run { void run() throws Exception; }

	/**
	 * The finally block restores the previous stream even when r throws, so a failing tool cannot
	 * leave later output going into this buffer; the bytes are decoded with the platform charset.
	 */
	static String out(Run r) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(bos, true));
			r.run();
		} finally {
			System.setOut(old);
		}
		return bos.toString();
	}

	/**
	 * Creates missing parent folders first, which transaction relies on for its per-time
	 * subfolders; a failed write stops the test here rather than inside a tool.
	 */
	static void save(File f, BxmlElement el) {
		f.getParentFile().mkdirs();
		assertTrue(FileUtil.saveFile(f, el.getBinary(null).getRealData()));
	}

	/**
	 * The folder is searched recursively, and the method bodies are laid out three ways: one line,
	 * brace on its own line, and tabs. C.java has no getCommandId and adds no line. Lines ending
	 * in a comma are sorted as strings, so "0x8D," comes before "144," and "144," before "77,"
	 * because '0' < '1' < '7'. The hex literal is printed as written.
	 */
	@Test
	void extractCommandsListsCommandIds(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("sub"));
		Files.write(dir.resolve("A.java"), "class A { public int getCommandId() { return 144; } }".getBytes());
		Files.write(dir.resolve("sub/B.java"), "class B {\n public int getCommandId()\n {\n  return 0x8D;\n }\n}".getBytes());
		Files.write(dir.resolve("sub/C.java"), "class C {}".getBytes());
		Files.write(dir.resolve("sub/D.java"), "class D {\n\tpublic int getCommandId() {\n\t\treturn 77;\n\t}\n}".getBytes());
		String s = out(() -> ExtractCommands.main(new String[] {dir.toString()}));
		String[] ids = s.lines().filter(l -> l.endsWith(",")).sorted().toArray(String[]::new);
		assertArrayEquals(new String[] {"0x8D,", "144,", "77,"}, ids, s);
	}

	/**
	 * Takes fully qualified class names and prints generated getters and Bxml read/write code; in
	 * the printed code a char field's default appears as the escape '\0'.
	 */
	@Test
	void createAccessorFuncsWritesAccessorsAndBxmlCode() throws Exception {
		String s = out(() -> CreateAccessorFuncs.main(new String[] {"com.gb.ap4.common.Ips2Bind"}));
		assertTrue(s.contains("public int getPort(){"), s);
		assertTrue(s.contains("x_port = el.getElementDataAsInteger(BxmlC.BD_PORT, 0 ,env);"));
		assertTrue(s.contains("if(x_ssl)ret.addChild(BxmlC.BD_SSL);"));
		s = out(() -> CreateAccessorFuncs.main(new String[] {"com.gb.ap4.server.sss.SSSConfig"}));
		assertTrue(s.contains("x_csvSeparator = '\\0';"), s);
	}

	/**
	 * The ini mixes comment lines, an inline "; text" comment, a section name with a space and a
	 * key ending in "@". The class is written beside the ini under the ini's base name. Keys
	 * become lowercased x_ fields, the "@" key becomes a Vector, and the spaced section becomes a
	 * DATAEXCHANGE constant holding the original name.
	 */
	@Test
	void iniClassCreatorWritesCompilableReader(@TempDir Path dir) throws Exception {
		File ini = dir.resolve("SampleCfg.ini").toFile();
		Files.write(ini.toPath(), "; types\n[Common]\nLogLevel=1\nServerName=A ; text\n[Data Exchange]\nBindPort@=1\n".getBytes());
		IniClassReaderWriterCreator.main(new String[] {ini.getPath()});
		String java = new String(Files.readAllBytes(dir.resolve("SampleCfg.java")));
		assertTrue(java.contains("public class SampleCfg{"), java);
		assertTrue(java.contains("Vector x_bindport = new Vector();"));
		assertTrue(java.contains("x_loglevel=iw.getIntProperties(COMMON_SECTIONNAME , COMMON_LOGLEVEL_NAME);"));
		assertTrue(java.contains("DATAEXCHANGE_SECTIONNAME=\"Data Exchange\""));
		// getSystemJavaCompiler returns null on a runtime without a compiler, and then only the
		// text checks run. The classpath is where IniWork was loaded from, so the generated code
		// can find it; a nonzero result reports the compiler's messages.
		javax.tools.JavaCompiler jc = javax.tools.ToolProvider.getSystemJavaCompiler();
		if (jc != null)
		{
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			String cp = new File(com.gb.ap4.common.util.IniWork.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
			assertEquals(0, jc.run(null, null, err, "-proc:none", "-cp", cp, "-d", dir.toString(),
					dir.resolve("SampleCfg.java").toString()), err.toString());
		}
	}

	/**
	 * The same key in two sections: the first keeps x_port, the second gets the section folded
	 * into its field name, and the compile step proves the two do not clash.
	 */
	@Test
	void iniClassCreatorKeepsSameKeyOfTwoSectionsApart(@TempDir Path dir) throws Exception {
		File ini = dir.resolve("TwoCfg.ini").toFile();
		Files.write(ini.toPath(), "[Common]\nPort=1\n[Data Exchange]\nPort=1\n".getBytes());
		IniClassReaderWriterCreator.main(new String[] {ini.getPath()});
		String java = new String(Files.readAllBytes(dir.resolve("TwoCfg.java")));
		assertTrue(java.contains("x_port=iw.getIntProperties(COMMON_SECTIONNAME , COMMON_PORT_NAME);"), java);
		assertTrue(java.contains("x_dataexchange_port=iw.getIntProperties(DATAEXCHANGE_SECTIONNAME , DATAEXCHANGE_PORT_NAME);"), java);
		javax.tools.JavaCompiler jc = javax.tools.ToolProvider.getSystemJavaCompiler();
		if (jc != null)
		{
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			String cp = new File(com.gb.ap4.common.util.IniWork.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
			assertEquals(0, jc.run(null, null, err, "-proc:none", "-cp", cp, "-d", dir.toString(),
					dir.resolve("TwoCfg.java").toString()), err.toString());
		}
	}

	/**
	 * The log is packed into a buffer with 100 spare bytes and cut to the returned length n. The
	 * expected text ends in two newlines, the log's own and one from the tool. Stripping "\r"
	 * makes the check independent of the line separator. Without element 591 the tool must report
	 * "No log info found".
	 */
	@Test
	void extractProcessingErrorLogUnpacksServerLog(@TempDir Path dir) throws Exception {
		byte[] log = StrUtil.getBytes("12:00:02 Error: table missing\n");
		byte[] z = new byte[log.length + 100];
		int n = Zip.packNoZip(log, z, log.length);
		BxmlElement root = new BxmlElement(1);
		root.addChild(2).addChild(150).addChild(591, Arrays.copyOf(z, n));
		File f = dir.resolve("err.OutBxml").toFile();
		save(f, root);
		assertEquals("12:00:02 Error: table missing\n\n", out(() -> ExtractProcessingErrorLog.main(new String[] {f.getPath()})).replace("\r", ""));
		BxmlElement none = new BxmlElement(1);
		none.addChild(2).addChild(150);
		save(f, none);
		assertTrue(out(() -> ExtractProcessingErrorLog.main(new String[] {f.getPath()})).startsWith("No log info found"));
	}

	/**
	 * Each channel becomes two hex digits: 212, 208, 200 give D4D0C8, and 0, 0, 10 gives 00000A.
	 * The blank line prints nothing, and both the Color and ColorUIResource forms are read.
	 */
	@Test
	void colorDefaultsBecomeHexPairs(@TempDir Path dir) throws Exception {
		File f = dir.resolve("c.txt").toFile();
		Files.write(f.toPath(), "Button.background = javax.swing.plaf.ColorUIResource[r=212,g=208,b=200]\n\nLabel.foreground = java.awt.Color[r=0,g=0,b=10]\n".getBytes());
		assertEquals("\"Button.background\" , \"#D4D0C8\",\n\"Label.foreground\" , \"#00000A\",\n",
				out(() -> LFColorDefaults2Prop.main(new String[] {f.getPath()})).replace("\r", ""));
	}

	/**
	 * Writes a request/response pair: survey goes into element 72 of the .InBxml, rsp and hdr into
	 * elements 208 and 311 of the .OutBxml.
	 */
	static void transaction(File dir, String base, int survey, int rsp, int hdr) {
		BxmlElement in = new BxmlElement(1);
		in.addChild(2).addChild(138).addChild(140).addChild(305).addChild(72, survey, ENV);
		save(new File(dir, base + ".InBxml"), in);
		BxmlElement outEl = new BxmlElement(1);
		BxmlElement r = outEl.addChild(2).addChild(373);
		r.addChild(208, rsp, ENV);
		r.addChild(311, hdr, ENV);
		save(new File(dir, base + ".OutBxml"), outEl);
	}

	/**
	 * Inputs come from two subfolders and go to one flat output folder, and only the PostResponses
	 * pairs come out. Each new name is the -so fields in order, padded to twelve digits, followed
	 * by the old base name: survey 5 with response 100 gives
	 * 000000000005-000000000100-200-PostResponses-PPC2. The last check shows the file content is
	 * copied byte for byte.
	 */
	@Test
	void postTransactionsSorterRenamesBySortFields(@TempDir Path dir) throws Exception {
		File in = dir.resolve("in").toFile();
		transaction(new File(in, "10-00"), "100-PostResponses-PPC1", 7, 300, 42);
		transaction(new File(in, "10-30"), "200-PostResponses-PPC2", 5, 100, 43);
		transaction(new File(in, "10-30"), "300-GetSurvey-PPC1", 7, 1, 1);
		File o = dir.resolve("out").toFile();
		out(() -> PostTransactionsSorter.main(new String[] {"-if", in.getPath(), "-of", o.getPath(), "-so", "SurveyId", "-so", "ResponseId"}));
		String[] names = o.list();
		Arrays.sort(names);
		assertArrayEquals(new String[] {"000000000005-000000000100-200-PostResponses-PPC2.InBxml",
				"000000000005-000000000100-200-PostResponses-PPC2.OutBxml",
				"000000000007-000000000300-100-PostResponses-PPC1.InBxml",
				"000000000007-000000000300-100-PostResponses-PPC1.OutBxml"}, names);
		assertArrayEquals(FileUtil.readFile(new File(in, "10-00/100-PostResponses-PPC1.OutBxml").getPath()),
				FileUtil.readFile(new File(o, names[3]).getPath()));
	}

	/**
	 * The first device's element 108 is empty, so it prints only its header. The others store a
	 * serialized Wizard as the bytes of 108, and that Wizard is printed as XML.
	 */
	@Test
	void scriptViewerShowsEachDevicesWizard(@TempDir Path dir) throws Exception {
		BxmlElement root = new BxmlElement(100);
		BxmlElement ds = root.addChild(93);
		BxmlElement empty = ds.addChild(94);
		empty.addChild(95).addChild(96, "Empty", ENV);
		empty.addChild(new BxmlElement(108, new byte[0]));
		for (int i = 0; i < 2; i++) {
			BxmlElement dev = ds.addChild(94);
			dev.addChild(95).addChild(96, "Layout" + i, ENV);
			BxmlElement wiz = new BxmlElement(108);
			wiz.addChild(107, "f" + i + "();", ENV);
			dev.addChild(108, wiz.getBinary(null).getRealData());
		}
		File f = dir.resolve("s.bxml").toFile();
		save(f, root);
		assertEquals(" *** Empty ***\n *** Layout0 ***\n<Wizard><Script>f0();</Script></Wizard>\n *** Layout1 ***\n<Wizard><Script>f1();</Script></Wizard>\n",
				out(() -> ScriptViewer.main(new String[] {f.getPath()})).replace("\r", ""));
	}

	/**
	 * \R splits on any line break. The first two lines must differ.
	 */
	@Test
	void uinGeneratorPrintsRequestedCount() throws Exception {
		String[] lines = out(() -> UinGenerator.main(new String[] {"3"})).trim().split("\\R");
		assertEquals(3, lines.length);
		for (String l : lines)
			assertTrue(l.matches("UIN=[0-9a-f]{16}_[0-9a-f]{7}_[0-9a-f]{11}_[0-9a-f]{4}"), l);
		assertNotEquals(lines[0], lines[1]);
	}
}
