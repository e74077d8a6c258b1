/*
 * Runs the XML and binary tree converters both ways on small files in a temporary directory. The
 * first test checks that the dictionary file agrees with the built-in tag table, converts an XML
 * document with escaped characters to binary and back, and requires that encoding the regenerated
 * XML gives the same bytes. The second writes a password-encoded binary file and checks that
 * Bxml2Xml decodes it when given that password.
 */
package com.gb.ap4.common.bxml;

import static org.junit.jupiter.api.Assertions.*;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.util.StrUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Xml2Bxml then Bxml2Xml, with the shipped tag dictionary BxmlDict.ini, which matches BxmlC. */
class XmlBxmlRoundTripTest {

	@TempDir
	File dir;

	@Test
	void xmlToBxmlToXmlRoundTrip() throws Exception {
		try {
			// Every tag known to BxmlC must have the same id in the dictionary, or the converters
			// would disagree on tags.
			Properties p = BxmlDictionary.read();
			for (Enumeration en = BxmlC.getTags(); en.hasMoreElements();) {
				String tag = (String) en.nextElement();
				assertEquals("" + BxmlC.getId(tag), p.getProperty(tag), tag);
			}

			File xml = new File(dir, "in.xml"), bxml = new File(dir, "out.bxml"), back = new File(dir, "back.xml");
			Files.write(xml.toPath(), ("<gb><ap4><command><GeneratePassword>"
				+ "<UserName>anna</UserName><UserPwd>a&amp;b &lt;c&gt;</UserPwd></GeneratePassword>"
				+ "<UserName/></command></ap4></gb>").getBytes(StandardCharsets.UTF_8));

			// Xml2Bxml.main ends with System.exit: its steps are run here
			BxmlDictionary.read();
			BxmlElement el = Xml2Bxml.process(xml.getPath(), true, StrConversionEnv.SCE_CLIENT);
			Xml2Bxml.outBxml(el, bxml.getPath());

			Bxml2Xml.main(new String[] {"-if", bxml.getPath(), "-of", back.getPath()});
			String backXml = new String(Files.readAllBytes(back.toPath()), StandardCharsets.UTF_8);
			assertTrue(backXml.contains("<UserPwd>a&amp;b &lt;c"), backXml);
			// The path of ids from the root reaches the UserPwd text, which holds plain characters
			// once the entities are decoded on input.
			assertEquals("a&b <c>", el.getElement(new int[] {2, 138, 142, 10}, 0).getDataAsString(StrConversionEnv.SCE_CLIENT));

			BxmlElement again = Xml2Bxml.process(back.getPath(), true, StrConversionEnv.SCE_CLIENT);
			// Re-encoding the regenerated XML must give the bytes of the first encoding, so
			// nothing was lost or reordered on the way.
			assertArrayEquals(Files.readAllBytes(bxml.toPath()), again.getBinary(null).getRealData());
		} finally {
			// Clears the statically loaded dictionary so other tests start without it.
			BxmlDictionary.dict = null;
		}
	}

	@Test
	void encodedFileIsReadWithItsPassword() throws Exception {
		BxmlElement root = new BxmlElement(1);
		root.addChild(85, "secret name", StrConversionEnv.SCE_CLIENT);
		File in = new File(dir, "enc.bxml"), out = new File(dir, "enc.xml");
		Files.write(in.toPath(), BxmlBinaryData.getBinaryData(root, true, true, StrUtil.getBytes("password"), "DEV-1", 1));
		// The same password used for encoding is given with -pwd; tag 85 then comes out as a Name
		// element.
		Bxml2Xml.main(new String[] {"-if", in.getPath(), "-of", out.getPath(), "-pwd", "password"});
		assertTrue(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).contains("<Name>secret name</Name>"));
	}
}
